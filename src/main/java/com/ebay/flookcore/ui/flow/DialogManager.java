package com.ebay.flookcore.ui.flow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AnalyticsTracker;
import com.ebay.flookcore.app.AppHelper;

/**
 * Dialogue manager
 */
public class DialogManager {

    /**
     * Opens up an alert dialog window showing a message
     *
     * @param origin Activity onto which the dialog will be posted
     * @param msj    Message to be displayed in the alert dialog
     */
    public void showMessage(Activity origin, int msj) {
        showMessage(origin, origin.getResources().getString(msj));
    }


    /**
     * Opens up an alert dialog window showing a message
     *
     * @param origin Activity onto which the dialog will be posted
     * @param msj    Message to be displayed in the alert dialog
     */
    public void showMessage(Activity origin, String msj) {
        // The cast picks the listener overload. A bare null would be ambiguous with
        // showMessage(Activity, String, String) and would not compile.
        showMessage(origin, msj, (DialogInterface.OnClickListener) null);
    }


    /**
     * Opens up an alert dialog window showing a message
     *
     * @param origin Activity onto which the dialog will be posted
     * @param title  Title to be displayed in the alert dialog
     * @param msj    Message to be displayed in the alert dialog
     */
    public void showMessage(Activity origin, int title, int msj) {
        showMessage(origin, origin.getResources().getString(title), origin.getResources().getString(msj));
    }


    /**
     * Opens up an alert dialog window showing a message
     *
     * @param origin Activity onto which the dialog will be posted
     * @param title  Title to be displayed in the alert dialog
     * @param msj    Message to be displayed in the alert dialog
     */
    public void showMessage(Activity origin, String title, String msj) {
        showMessage(origin, title, msj, null, null, true);
    }


    /**
     * Opens up an alert dialog window showing a message
     *
     * @param origin Activity onto which the dialog will be posted
     * @param msj    Message to be displayed in the dialog
     * @param l      OnClickListener for the OK button
     */
    public void showMessage(Activity origin, String msj, DialogInterface.OnClickListener l) {
        // The title is always the app name here.
        showMessage(origin, origin.getResources().getString(R.string.app_name), msj, l, null, true);
    }


    /**
     * Opens up an alert dialog window showing a message
     *
     * @param context    Activity onto which the dialog will be posted
     * @param msj        Message to be displayed in the dialog
     * @param l          OnClickListener for the OK button, null if no listener desired
     * @param cancelable boolean indicating whether this dialog should be canceleable by pressing Back
     */
    public void showMessage(FragmentActivity context, String msj, DialogInterface.OnClickListener l, boolean cancelable) {
        showMessage(context, context.getResources().getString(R.string.app_name), msj, l, null, cancelable);
    }


    /**
     * Opens up an alert dialog window showing a message
     *
     * @param origin    Activity onto which the dialog will be posted
     * @param title     Tittle of the dialog box
     * @param msg       Message to be displayed in the dialog
     * @param positive A custom string to be used as the "positive" button in the dialog (usually "Ok"). If null, default = Ok
     */
    public void showMessage(Activity origin, String title, String msg, String positive) {
        showMessage(origin, title, msg, null, positive, true);
    }

    /**
     * Passing a bare null as the fourth argument is ambiguous with the String overload, so cast
     * it.
     */
    public void showMessage(Activity origin, String title, String msg, DialogInterface.OnClickListener listener) {
        showMessage(origin, title, msg, listener, null, true);
    }

    /**
     * Opens up an alert dialog window showing a message
     *
     * @param origin           Activity onto which the dialog will be posted
     * @param title            String value
     * @param msj              String value to be displayed in the dialog
     * @param positiveListener OnClickListener for the positive button, null if no listener desired
     * @param positiveButton A custom string to be used as the "positive" button in the dialog (usually "Ok"). If null, default = Ok
     * @param cancelable       Whether the dialog can be cancelled
     */
    private void showMessage(final Activity origin, final String title, final String msj, final DialogInterface.OnClickListener positiveListener, final String positiveButton, final boolean cancelable) {
        // A null title becomes the app name and a null button label becomes the "ok" resource.
        // With a null listener the button only dismisses the dialog.
        origin.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = getBuilder(origin);
                if (title != null) {
                    builder.setTitle(title);
                } else {
                    builder.setTitle(origin.getResources().getString(R.string.app_name));
                }

                builder.setMessage(msj);
                if (positiveButton != null) {
                    builder.setPositiveButton(positiveButton, positiveListener);
                } else {
                    builder.setPositiveButton(origin.getResources().getString(R.string.ok), positiveListener);
                }
                builder.setCancelable(cancelable);
                builder.show();
            }
        });

    }


    /**
     * Opens up an alert dialog window showing a message with 2 buttons
     *
     * @param origin           Activity onto which the dialog will be posted
     * @param title            Alert title to be displayed in the dialog
     * @param msj              Message to be displayed in the dialog
     * @param positive         Positive button option title
     * @param positiveListener OnClickListener for the Yes button, null if no listener desired
     * @param negative         Negative button option title
     * @param negativeListener OnClickListener for the Cancel button, null if no listener desired
     * @param isCancelable     Shows whether the dialog can be cancelled or not
     */
    public void showDialog(final Activity origin, final String title, final String msj, final String positive, final DialogInterface.OnClickListener positiveListener, final String negative,
                           final DialogInterface.OnClickListener negativeListener, final boolean isCancelable) {
        origin.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = getBuilder(origin);

                // Unlike showMessage, a null title here is not replaced by the app name.
                builder.setTitle(title);
                builder.setMessage(msj);
                // The builder starts non-cancelable, but setCancelable after show overrides it, so
                // isCancelable decides the final behaviour.
                builder.setCancelable(false);
                builder.setPositiveButton(positive, positiveListener);
                builder.setNegativeButton(negative, negativeListener);

                AlertDialog dialog = builder.show();

                dialog.setCancelable(isCancelable);
                // The message view can only be found after show. The null check covers a dialog
                // without a message view.
                TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
                if (messageText != null) {
                    messageText.setGravity(Gravity.CENTER);
                }
            }
        });
    }

    /**
     * Opens up an alert dialog window showing a multiple option message
     *
     * @param origin    Activity onto which the dialog will be posted
     * @param title     Tittle of the dialog box
     * @param options   String[] with the text for the options displayed in the dialog
     * @param l         OnClickListener for the options, null if no listener desired
     * @param onCancelL Listener called when the dialog is cancelled
     * @param negative  String to be used as the "negative" button in the dialog. If null or empty, no button is added to the dialog
     * @param negativeL OnClickListener for the negative button. If null, no button is added to the dialog
     */
    public void showOptionDialog(final Activity origin, final String title, final String[] options, final DialogInterface.OnClickListener l, final DialogInterface.OnCancelListener onCancelL, final String negative, final DialogInterface.OnClickListener negativeL) {
        origin.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = getBuilder(origin);
                if (title != null) {
                    builder.setTitle(title);
                } else {
                    builder.setTitle(origin.getResources().getString(R.string.app_name));
                }

                // Tapping an item calls l with the item index in "which" and dismisses the dialog.
                builder.setItems(options, l);
                builder.setOnCancelListener(onCancelL);

                // The negative button is added only when both the label is non-empty and the
                // listener is non-null.
                if (negative != null && !negative.isEmpty() && negativeL != null) {
                    builder.setNegativeButton(negative, negativeL);
                }
                builder.show();
            }
        });
    }

    /**
     * Opens up an alert dialog window showing a multiple option message
     *
     * @param origin  Activity onto which the dialog will be posted
     * @param options Options to be displayed in the dialog
     * @param l       OnClickListener for the options, null if no listener desired
     */
    public void showOptionDialog(final Activity origin, final String[] options, final DialogInterface.OnClickListener l) {
        showOptionDialog(origin, null, options, l, null, null, null);
    }


    /**
     * Opens up an alert dialog window showing a multiple option message
     *
     * @param origin        Activity onto which the dialog will be posted
     * @param options       String[] with the text for the options displayed in the dialog
     * @param l             OnClickListener for the options, null if no listener desired
     * @param title         Dialog title string value
     */
    public void showOptionDialog(final Activity origin, final String title, final String[] options, final DialogInterface.OnClickListener l) {
        showOptionDialog(origin, title, options, l, null, null, null);
    }

    private AlertDialog.Builder getBuilder(Activity origin) {
        return new AlertDialog.Builder(origin);
    }


    /**
     * Opens up an alert dialog window showing a message with 2 buttons and a checkbox
     *
     * @param origin               Activity onto which the dialog will be posted
     * @param title                Alert title to be displayed in the dialog
     * @param message              Message to be displayed in the dialog
     * @param checkboxAlertLayout  CheckBox layout
     * @param positive             Positive button option title
     * @param positiveListener     OnClickListener for the Yes button, null if no listener desired
     * @param negative             Negative button option title
     * @param negativeListener     OnClickListener for the Cancel button, null if no listener desired
     * @param isCancelable         Shows whether the dialog can be cancelled or not
     */
    public void showOptionDialogWithCheckbox(final Activity origin, final String title, final String message, final View checkboxAlertLayout, final String positive, final DialogInterface.OnClickListener positiveListener, final String negative,
                                             final DialogInterface.OnClickListener negativeListener, final boolean isCancelable) {
        origin.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder;
                builder = getBuilder(origin);
                // The given View must not already have a parent. Reusing it while it is still
                // attached to an earlier dialog fails when this one is shown.
                builder.setView(checkboxAlertLayout);

                if (title != null) {
                    builder.setTitle(title);
                } else {
                    builder.setTitle(origin.getResources().getString(R.string.app_name));
                }

                if (message != null) {
                    builder.setMessage(message);
                } else {
                    // A null message is replaced by the app name, the same fallback as the title.
                    builder.setMessage(origin.getResources().getString(R.string.app_name));
                }

                builder.setPositiveButton(positive, positiveListener);
                builder.setNegativeButton(negative, negativeListener);
                builder.setCancelable(isCancelable);

                // Kept in a field so dismissOptionDialogWithCheckBox can close it. Each call
                // replaces the previous reference, so only the newest dialog can be closed that
                // way.
                dialog = builder.create();
                dialog.show();
            }
        });

    }

    /**
     * Dialog component instantiation
     */
    private AlertDialog dialog;

    /**
     * Does nothing before the first showOptionDialogWithCheckbox. The field is not cleared, so
     * later calls dismiss the same, already closed, dialog again.
     */
    public void dismissOptionDialogWithCheckBox() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Opens up an alert dialog window showing a message with 2 buttons and an EditText field
     *
     * @param origin           Activity onto which the dialog will be posted
     * @param title            Alert title to be displayed in the dialog
     * @param editText         EditText component
     * @param positive         Positive button option title
     * @param positiveListener OnClickListener for the Yes button, null if no listener desired
     * @param negative         Negative button option title
     * @param negativeListener OnClickListener for the Cancel button, null if no listener desired
     */
    public void showInputMessage(final Activity origin, String title, final EditText editText, String positive, DialogInterface.OnClickListener positiveListener, String negative,
                                 DialogInterface.OnClickListener negativeListener) {
        // Unlike the other methods, this runs on the calling thread, so it must be called on the
        // UI thread. The EditText must not already have a parent.
        AlertDialog.Builder ad = new AlertDialog.Builder(origin);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        editText.setLayoutParams(lp);

        ad.setPositiveButton(positive, positiveListener).setNegativeButton(negative, negativeListener).setTitle(title).setView(editText);
        ad.show();
    }


    /**
     * Opens up an image toast.
     *
     * @param context      Context
     * @param upperMessage First row toast string resource, -1 for none.
     * @param lowerMessage Second row toast String.
     * @param background   The drawable id for the layout background. (Usually a png)
     * @param icon         The drawable id for the middle Imageview icon. (Usually a png)
     * @param duration     Toast duration
     */
    public void showImageToast(final Context context, final int upperMessage, final String lowerMessage, final int background, final int icon, final int duration) {
        // Creating a Toast requires a thread with a Looper. duration takes Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        final Toast toast = new Toast(context);
        toast.setView(buildLayoutForToast(context, upperMessage, lowerMessage, background, icon));
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.show();

    }

    /**
     * Opens up an image toast.
     *
     * @param context      Context
     * @param message      First row string resource of the toast.
     * @param background   The drawable id for the layout background. (Usually a png)
     * @param icon         The drawable id for the middle Imageview icon. (Usually a png)
     */
    @SuppressLint("ShowToast")
    public void showImageToast(Context context, int message, int background, int icon) {

        // No duration is set, so the Toast default is used.
        final Toast toast = new Toast(context);

        toast.setView(buildLayoutForToast(context, message, null, background, icon));

        final int marginBottom = context.getResources().getDimensionPixelOffset(R.dimen.image_toast_margin_bottom);

        // Offsets the toast marginBottom pixels up from the bottom edge, centred horizontally.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, marginBottom);  // x, y is the position offset

        toast.show();

    }


    /**
     * Builds the toast's layout.
     */
    public LinearLayout buildLayoutForToast(Context context, int upperMessage, String lowerMessage, int background, int icon) {

        // Children are stacked top to bottom in this order: optional upper text, icon, optional
        // lower text.
        LinearLayout layout = null;


        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        //Load background image.
        if (Build.VERSION.SDK_INT < 16) {
            // setBackground exists only from API 16; older devices need the deprecated
            // setBackgroundDrawable.
            layout.setBackgroundDrawable(context.getResources().getDrawable(background));
        } else {
            layout.setBackground(context.getResources().getDrawable(background));
        }
        //Load icon
        final ImageView im = new ImageView(context);

        final int imagePaddingTop = context.getResources().getDimensionPixelOffset(R.dimen.build_layout_for_toast_image_top_padding);

        im.setPadding(0, imagePaddingTop, 0, 0);
        im.setImageResource(icon);

        //Load text views if needed.
        if (upperMessage != -1) {

            final TextView upperTv = new TextView(context);
            upperTv.setTextColor(Color.WHITE);

            final int messagePaddingTop = context.getResources().getDimensionPixelOffset(R.dimen.build_layout_for_toast_messages_top_padding);

            upperTv.setPadding(0, messagePaddingTop, 0, 0);
            upperTv.setGravity(Gravity.CENTER);
            upperTv.setText(upperMessage);
            layout.addView(upperTv);
        }

        // Insert image view into toast
        layout.addView(im);

        // Null and empty strings both omit the lower row.
        if (lowerMessage != null && !lowerMessage.equals("")) {
            final TextView lowerTv = new TextView(context);
            lowerTv.setTextColor(Color.WHITE);

            final int messagePaddingTop = context.getResources().getDimensionPixelOffset(R.dimen.build_layout_for_toast_messages_top_padding);

            lowerTv.setPadding(0, messagePaddingTop, 0, 0);
            lowerTv.setGravity(Gravity.CENTER);
            lowerTv.setText(lowerMessage);
            layout.addView(lowerTv);

        }


        final int left = context.getResources().getDimensionPixelOffset(R.dimen.build_layout_for_toast_linear_left_padding);
        final int top = context.getResources().getDimensionPixelOffset(R.dimen.build_layout_for_toast_linear_top_padding);
        final int ri = context.getResources().getDimensionPixelOffset(R.dimen.build_layout_for_toast_linear_ritgh_padding);
        final int bottom = context.getResources().getDimensionPixelOffset(R.dimen.build_layout_for_toast_linear_bottom_padding);

        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(left, top, ri, bottom);

        return layout;
    }

    /**
     * Shows the Custom alert dialog.
     */
    public void showCustomDialog(final Activity origin) {
        origin.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(origin);
                // A transparent window background leaves only the custom layout visible, without
                // the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.setContentView(R.layout.layout_custom_alert_dialog);
                // Looked up by name because the id is not in the public R class. getIdentifier
                // returns 0 when the name does not exist, and then the divider is left alone.
                final int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                if (dialog.findViewById(dividerId) != null) {
                    View divider = dialog.findViewById(dividerId);
                    divider.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                }
                dialog.setTitle("");
                // The dialog is not cancelable, so only btn_ok closes it. The layout must contain
                // that button or the next line fails.
                dialog.setCancelable(false);

                Button button = (Button) dialog.findViewById(R.id.btn_ok);
                button.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }


    /**
     * Opens up an alert dialog window showing a message asking to log in
     * <p/>
     *
     * @param context Activity onto which the dialog will be posted
     */
    public void showLogInDialog(final FragmentActivity context, final Class<?> fragmentToReturn) {

        // The title is an empty string, not the app name. Cancelling with Back calls neither
        // listener, so no analytics event is sent.
        showDialog(context, "", context.getString(R.string.alert_dialog_prompt_to_login_message_like),
                context.getResources().getString(R.string.alert_dialog_prompt_to_login_positive), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.LOGIN, AnalyticsTracker.EventAction.LOGIN_BEGIN, AnalyticsTracker.Forced.FORCED_BEGIN_FROM_ITEM_DETAILS.getValue(), 1);
                        AppHelper.screenManager.showLoginScreen(context, fragmentToReturn);
                    }
                },
                context.getResources().getString(R.string.alert_dialog_watchlist_on_negative),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.LOGIN, AnalyticsTracker.EventAction.LOGIN_CANCEL, AnalyticsTracker.Forced.FORCED_CANCEL_FROM_ITEM_DETAILS.getValue(), 1);
                    }
                },
                true);
    }


    /**
     * Generates a non cancelable progress dialog.
     *
     * @param context         Context
     * @param title           Dialog title as CharSequence
     * @param message         Dialog message as CharSequence
     * @param isIndeterminate If the progress dialog should be of a determinate or indeterminate style
     * @return The created, not yet shown, progress dialog
     */
    public ProgressDialog createProgressDialog(Context context, CharSequence title, CharSequence message, boolean isIndeterminate) {
        // The caller must show and dismiss the dialog; Back does not close it.
        ProgressDialog dialog = new ProgressDialog(context);

        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(isIndeterminate);
        dialog.setCancelable(false);

        return dialog;
    }


    /**
     * Opens up an alert dialog window showing a linkified message
     *
     * @param origin Activity onto which the dialog will be posted
     * @param msg    Message to display
     */
    public void showLinkifiedMessage(final Activity origin, final String msg) {
        origin.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Spanned text = Html.fromHtml(msg);
                // The HTML link spans are collected first. Linkify.addLinks removes any existing
                // URLSpans while adding web links, so they are re-attached in the loop below.
                final URLSpan[] currentSpans = text.getSpans(0, text.length(), URLSpan.class);

                SpannableString linkified = new SpannableString(text);
                Linkify.addLinks(linkified, Linkify.WEB_URLS);

                // Keep the links that came from the HTML markup
                for (URLSpan span : currentSpans) {
                    final int end = text.getSpanEnd(span);
                    final int start = text.getSpanStart(span);
                    // Positions come from the original text and stay valid because the
                    // SpannableString copies the same characters.
                    linkified.setSpan(span, start, end, 0);
                }

            final AlertDialog d = new AlertDialog.Builder(origin)
                    .setTitle(origin.getResources().getString(R.string.app_name))
                    .setPositiveButton(origin.getResources().getString(R.string.ok), null)
                    .setMessage(linkified)
                    .create();

            // The message view exists only after show. Its movement method must be set for the
            // links to respond to taps.
            d.show();

            ((TextView) d.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
            }
        });

    }


    /**
     * Item clicks go only to environmentListener and do not close the dialog. It is not
     * cancelable, so only the hard-coded "OK" button closes it.
     */
    public void showCustomEnvironmentDialog(final FragmentActivity origin, final String title, final String[] options, final AdapterView.OnItemClickListener environmentListener, final DialogInterface.OnClickListener okOnClickListener) {
        origin.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = getBuilder(origin);
                LayoutInflater inflater = origin.getLayoutInflater();
                View v = inflater.inflate(R.layout.environment_layout, null);
                ListView listView = (ListView) v.findViewById(R.id.environments_list);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(origin, android.R.layout.simple_list_item_1, options);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                listView.setOnItemClickListener(environmentListener);

                builder.setCancelable(false);
                builder.setPositiveButton("OK", okOnClickListener);

                AlertDialog alertDialog = builder.create();
                // The title is set on the created dialog; a null title falls back to the app name.
                if (title != null) {
                    alertDialog.setTitle(title);
                } else {
                    alertDialog.setTitle(origin.getResources().getString(R.string.app_name));
                }
                alertDialog.setView(v);
                alertDialog.show();
            }
        });
    }
}
