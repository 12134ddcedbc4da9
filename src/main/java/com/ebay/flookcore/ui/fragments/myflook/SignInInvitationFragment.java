/*
 * Shows a sign-in invitation whose sign-in button logs analytics and then asks the screen manager
 * to open the login screen for the host activity, passing the My Flook tabs fragment class along.
 */
package com.ebay.flookcore.ui.fragments.myflook;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AnalyticsTracker;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.ui.fragments.BaseFragment;

public class SignInInvitationFragment extends BaseFragment {
	public SignInInvitationFragment(){
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_signin_invitation, container, false);
		rootView.findViewById(R.id.singIn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Both analytics calls run before the login screen opens: first a home feed screen
				// view, then a login-begin event tagged as forced from My Flook with value 1.
				AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.ScreenName.HOME_FEED);
				AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.LOGIN, AnalyticsTracker.EventAction.LOGIN_BEGIN,
						AnalyticsTracker.Forced.FORCED_BEGIN_FROM_MY_FLOOK.getValue(), 1);
				AppHelper.screenManager.showLoginScreen(SignInInvitationFragment.this.getActivity(), MyFlookTabsFragment.class);
			}
		});
		return rootView;
	}
}
