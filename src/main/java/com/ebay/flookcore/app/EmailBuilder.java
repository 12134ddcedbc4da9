/*
 * Builds a send intent for a support email whose body comes from a bundled HTML asset.
 * Placeholders in the asset are filled with the app version, device, OS version and an area name
 * taken from AppHelper, and the result is passed as formatted text. The private constructor means
 * the class is used only through its static method.
 */
package com.ebay.flookcore.app;

import android.content.Intent;
import android.content.res.AssetManager;
import android.support.v4.app.FragmentActivity;
import android.text.Html;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.utils.NetworkUtils;
import com.ebay.flookcore.core.logger.Logger;

import java.io.IOException;
import java.io.InputStream;

public class EmailBuilder {

    private EmailBuilder() {
    }

    public static Intent buildSupportEmail(FragmentActivity context, String areaName) {
        Intent i = new Intent(Intent.ACTION_SEND);
        // The "message/rfc822" type asks the chooser to offer email apps rather than any
        // text-sharing target.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getResources().getString(R.string.contact_support_to_mail)});
        i.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.contact_support_subject_mail));

        AssetManager assetManager = context.getAssets();
        String html = null;
        String mAreaText = null;
        // The caller's area name is used only when GPS is enabled; otherwise a fixed text is used
        // instead.
        if (!NetworkUtils.isGPSEnabled(context)) {
            mAreaText = "Vancouver, VA";
        }
        else
        {
            mAreaText = areaName;
        }
        //input stream
        InputStream inData = null;

        try {
            inData = assetManager.open("contact_suport.html");
            // Reads the whole asset in one read into a buffer sized by available(), then decodes
            // it with the platform default charset. The stream is closed in the finally block
            // whether or not the read succeeds.
            byte[] buffer = new byte[inData.available()];
            inData.read(buffer);
            html = new String(buffer);

        } catch (IOException e){
            Logger.error(e.getMessage());
            e.printStackTrace();
        } finally {
            if (inData != null) {
                try {
                    inData.close();
                } catch (IOException e) {
                    Logger.error(e.getMessage());
                }
            }
        }

        // Each placeholder is replaced with its value preceded by a space. For example,
        // "[OSVERSION]" becomes " 13" on a device that reports release 13.
        html = html.replace("[APPVERSION]", " " + AppHelper.getInstance().getAppVersion());
        html = html.replace("[DEVICE]", " " + AppHelper.getInstance().getDevice());
        html = html.replace("[OSVERSION]", " " + AppHelper.getInstance().getOsVersion());
        html = html.replace("[AREA]", " " + mAreaText);
        // Converts the filled-in markup into a styled CharSequence, so the mail app receives
        // formatted text instead of raw tags.
        CharSequence htmlText = Html.fromHtml(html);

        i.putExtra(Intent.EXTRA_TEXT, htmlText);

        return i;
    }

}
