/*
 * Shows a single screen whose "got it" button opens the create-profile screen with the return
 * fragment, display name, email, user id, promotional flag and the active Facebook session.
 * getInstance packs these values and the session into the arguments. The fields read in the click
 * handler are inherited from InputProfileFragment and are not assigned in this class. The
 * inherited profile-editing hooks are overridden with empty bodies or fixed results.
 */
package com.ebay.flookcore.ui.fragments.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.ui.fragments.profile.InputProfileFragment;
import com.facebook.Session;
import com.network.manager.networking.ClassifiedsApi;

public class RegisterYourEmailFragment extends InputProfileFragment  {

    private Button mGotItButton;

    /**
     * Uses the keys "fname", "email", "userid", "check" and "fragment_to_return", and leaves out
     * the last when fragmentToReturn is null; Session.saveSession writes the session state into
     * the same bundle.
     */
    public static RegisterYourEmailFragment getInstance(Class<?> fragmentToReturn, String fName, String email,
        String userId, boolean isPromotionalChecked,
                                        Session session) {
        RegisterYourEmailFragment myFragment = new RegisterYourEmailFragment();
        Bundle args = new Bundle();
        args.putString("fname", fName);
        args.putString("email", email);
        args.putString("userid", userId);
        args.putBoolean("check", isPromotionalChecked);
        if (fragmentToReturn != null) {
            args.putSerializable("fragment_to_return", fragmentToReturn);
        }
        // put the session in the Bundle
        Session.saveSession(session, args);

        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_register_your_email, container, false);
        mGotItButton = (Button) rootView.findViewById(R.id.got_it_button);

        mGotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes on the session that is active when the button is tapped, not the one
                // stored in the arguments.
                Session session = Session.getActiveSession();

                AppHelper.screenManager.showCreateProfileScreen(getActivity(), mFragmentToReturn, mDisplayName, mEmail, mUserId, mIsPromotionalChecked, session);



            }
        });

        return rootView;
    }

    @Override
    protected int getRootViewResourceId() {
        // No root layout id and canSave false; the remaining hooks below have empty bodies.
        return 0;
    }


    @Override
    protected boolean canSave() {
        return false;
    }

    @Override
    public void launchProfileRequest(String imageURL) {

    }

    @Override
    protected void onDoneButtonClicked() {

    }

    @Override
    public void updateDoneButtonCaption() {

    }

    @Override
    public void onSuccess(ClassifiedsApi<?> api) {

    }

    @Override
    public void onError(ClassifiedsApi<?> api) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set again on every resume.
        getActivity().setTitle(getString(R.string.register_email_welcome_to_flook));

    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
