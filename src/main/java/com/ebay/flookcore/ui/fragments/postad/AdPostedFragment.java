/*
 * Confirms that an ad was posted, choosing between a free and a payable layout based on the ad
 * passed in the arguments under ARG_CURRENT_AD. onCreate reads that ad and logs analytics.
 * onCreateView, onResume and onClick all branch on the same test, where a missing ad counts as
 * free. The buttons route through the screen manager to posting another ad, sharing this one or
 * opening My Flook.
 */
package com.ebay.flookcore.ui.fragments.postad;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AnalyticsTracker;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.ui.fragments.BaseFragment;
import com.network.manager.networking.model.Ad;

public class AdPostedFragment extends BaseFragment implements
        View.OnClickListener {

    public static final String ARG_CURRENT_AD = "currentAd";

    private Button mBtnPostAnotherAd;
    private Button mBtnShareThisAd;
    private Button mBtnGoToMyFlook;
    private TextView adPostedPayableMessage;

    private Ad mPostedAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle postedAd = getArguments();

        if(postedAd != null) {
            mPostedAd = postedAd.getParcelable(ARG_CURRENT_AD);
        }

        AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.ScreenName.POST_AD_SUCCESS);
        // The free-post event goes to Facebook analytics only for free or missing ads; payable ads
        // get just the screen view.
        if (mPostedAd == null || !mPostedAd.isPayable()) {
            AnalyticsTracker.getInstance().trackFacebookEvent(AnalyticsTracker.EventAction.POST_AD_FREE_SUCCESS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = null;

        if (mPostedAd == null || !mPostedAd.isPayable()) {
            rootView = inflater.inflate(
                    R.layout.fragment_ad_posted, container,
                    false);
            mBtnShareThisAd = (Button) rootView.findViewById(R.id.btnShareThisAd);
            // Only the free layout has a share button. Without an ad there is nothing to share, so
            // the button is disabled rather than wired.
            if(mPostedAd != null) {
                mBtnShareThisAd.setOnClickListener(this);
            } else {
                mBtnShareThisAd.setEnabled(false);
            }
        } else {
            rootView = inflater.inflate(
                    R.layout.fragment_ad_posted_is_payable, container,
                    false);
            adPostedPayableMessage = (TextView) rootView.findViewById(R.id.ad_posted_payable_message);
            // The message string is parsed as HTML, and LinkMovementMethod makes any links in it
            // clickable.
            adPostedPayableMessage.setText(Html.fromHtml(getResources().getString(R.string.ad_payable_posted_message)));
            adPostedPayableMessage.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // Both layouts must contain these two buttons, since they are looked up and wired after
        // either branch.
        mBtnPostAnotherAd = (Button) rootView.findViewById(R.id.btnPostAnotherAd);
        mBtnGoToMyFlook = (Button) rootView.findViewById(R.id.btnGoToMyFlook);

        mBtnPostAnotherAd.setOnClickListener(this);
        mBtnGoToMyFlook.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPostedAd == null || !mPostedAd.isPayable()) {
            // The title follows the same free-or-payable test as the layout choice.
            getActivity().setTitle(getResources().getString(R.string.ad_posted_title));
        } else {
            getActivity().setTitle(getResources().getString(R.string.ad_posted_title_payable));
        }
    }

    @Override
    public void onClick(View v) {
        int btn_id = v.getId();
        if (btn_id == R.id.btnPostAnotherAd) {
            AppHelper.screenManager.showPostAdScreen(getActivity());
        } else if (btn_id == R.id.btnShareThisAd) {
            if (mPostedAd != null) {
                if (!mPostedAd.isPayable()) {
                    // A free ad that is not yet ready for sharing gets a message dialog titled
                    // with the app name instead of the share options.
                    if(mPostedAd.isReadyForShare()) {
                        AppHelper.screenManager.showShareOptions(mPostedAd, getActivity());
                    } else {
                        AppHelper.dialogManager.showMessage(getActivity(), getString(R.string.app_name),
                                getString(R.string.share_ad_cannot_share_this_ad_momentarily));
                    }
                }
            }
        } else if (btn_id == R.id.btnGoToMyFlook) {
            AppHelper.screenManager.showMyFlookScreen(getActivity());
        }
    }

    private void deletePreviousAdPosted() {
        AppHelper.postAdController.getPostAd();
    }
}
