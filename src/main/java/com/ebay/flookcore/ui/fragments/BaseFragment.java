package com.ebay.flookcore.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AnalyticsTracker;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.ui.activities.BaseActivity;
import com.ebay.flookcore.ui.activities.SearchActivity;
import com.ebay.flookcore.ui.fragments.feeds.AdGridFragment;
import com.ebay.flookcore.ui.fragments.feeds.HomeTabsFragment;
import com.ebay.flookcore.ui.fragments.search.SearchTabsFragment;
import com.ebay.flookcore.ui.utils.FontHelper;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ApiErrorCode;

/**
 * This fragment is just to implement common behaviour.
 */
public class BaseFragment extends Fragment {
    protected TextView message_counter = null;
    protected String TAG;

    /**
     * Login state last seen by this fragment. Used to check if the user state changes during the lifetime of this fragment.
     */
    private boolean mOriginalLoginState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOriginalLoginState = AppHelper.userController.isLoggedIn();
        TAG = getClass().getName();
    }

    /**
     * Shows a message and returns true if a network failure was detected.
     *
     * @param api The ClassifiedsApi containing information about the message
     * @return True if the error was a network failure, false otherwise.
     */
    public boolean onNetworkFailureError(ClassifiedsApi<?> api) {
        boolean result = false;
        if (api.getErrorCode() != null && api.getErrorCode() == ApiErrorCode.NetworkFailureError) {
            result = true;
            AppHelper.dialogManager.showMessage(getActivity(), getResources().getString(R.string.NetworkFailureTitle), api.getErrorString(),
                    getString(R.string.OK));
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppHelper.userController.isLoggedIn() != mOriginalLoginState) {
            mOriginalLoginState = AppHelper.userController.isLoggedIn();
            onLoginSuccessful();
        }

        AppHelper.screenManager.hideSoftKeyboard(getActivity());
        updateCounterMessage();
    }

    /**
     * Called from onResume() if logged in state changes.
     */
    protected void onLoginSuccessful() {
    }

    @Override
    public void onPause() {
        super.onPause();
        AppHelper.screenManager.hideSoftKeyboard(getActivity());
    }

    /**
     * Empty implementation to be overridden by sub classes. Should call super.backPressedHandled(), and
     * return false if the super class returns false. Super classes returning true should take precedence.
     */
    public boolean backPressedHandled() {
        return false;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FontHelper.changeFontRecursive(getActivity(), view);

        if (getActivity() instanceof SearchActivity
                && !(this instanceof SearchTabsFragment) && !(this instanceof AdGridFragment)) {
            if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                marginLayoutParams.setMargins(
                        marginLayoutParams.leftMargin,
                        marginLayoutParams.topMargin + ((BaseActivity) getActivity()).getActionBarHeight(),
                        marginLayoutParams.rightMargin,
                        marginLayoutParams.bottomMargin
                );
                view.setLayoutParams(marginLayoutParams);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = true;

        // Handle presses on the compass
        if (item.getItemId() == R.id.main_compass_menu_item) {
            AppHelper.screenManager.showMyFeedsScreen(getActivity(), false, HomeTabsFragment.HOME_TAB_INDEX.MY_FEED);
        } // handle the profile button click
        else if (item.getItemId() == R.id.profile_menu_item) {
            AppHelper.screenManager.showMyFlookScreen(getActivity());
        } else if (item.getItemId() == R.id.search_menu_item) {
            AppHelper.screenManager.showSearchScreen(getActivity());
        } else if (item.getItemId() == R.id.post_add_menu_item) {
            AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.POST_AD_DETAILS,
                    AnalyticsTracker.EventAction.POST_AD_BEGIN, "", 1);
            AppHelper.screenManager.showPostAdScreen(getActivity());
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    protected void setCounterMessageUI(Menu menu) {
        // update the menu with the number of messages
        if (AppHelper.userController.isLoggedIn()) {
            final MenuItem profile = menu.findItem(R.id.profile_menu_item);
            if (profile != null) {
                profile.setActionView(R.layout.my_flook_menu_counter);
                message_counter = (TextView) profile.getActionView().findViewById(R.id.txt_new_message_counter);
                if (message_counter != null) {
                    updateCounterMessage();
                }

                profile.getActionView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onOptionsItemSelected(profile);
                    }
                });

                profile.getActionView().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Toast toast = Toast.makeText(getActivity(),
                                getActivity().getResources().getString(R.string.menu_profile),
                                Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.TOP | Gravity.RIGHT, 220, 145);
                        toast.show();
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Updates the message box counter text.
     */
    protected void updateCounterMessage() {
        if (message_counter != null) {
            message_counter.setText("" + AppHelper.messageboxController.getNumberOfUnreadMessages());

            if (AppHelper.messageboxController.getNumberOfUnreadMessages() < 1) {
                message_counter.setVisibility(View.INVISIBLE);
            } else {
                message_counter.setVisibility(View.VISIBLE);
            }
        }
    }
}
