/*
 * Builds the invite screen in code as a vertical, horizontally centred column padded by the
 * activity margin. The column holds the generated invitation text above a share button. Tapping
 * the button passes the host activity to the screen manager's share options, and onResume sets the
 * activity title each time the fragment is shown.
 */
package com.ebay.flookcore.ui.fragments.settings;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.ui.fragments.BaseFragment;
import com.ebay.flookcore.ui.utils.TextGenerator;

/**
 * Settings item "Invite friends": shows the invitation text and a button that offers every app
 * able to send it (ScreenManager.showShareAppOptions).
 */
public class InviteFriendsFragment extends BaseFragment {

    /**
     * Returns a plain new fragment, since it takes no arguments.
     */
    public static InviteFriendsFragment getInstance() {
        return new InviteFriendsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        layout.setPadding(padding, padding, padding, padding);

        TextView text = new TextView(getActivity());
        // The text is generated once, when the view is made, not on each resume.
        text.setText(TextGenerator.generateShareAppLongText(getActivity(), false));
        layout.addView(text);

        Button invite = new Button(getActivity());
        // A fixed resource id lets the button be found by id.
        invite.setId(R.id.button_invite_friends);
        invite.setText(R.string.share_app);
        invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.screenManager.showShareAppOptions(getActivity(), true);
            }
        });
        layout.addView(invite);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set in onResume rather than once, so the title is restored whenever the fragment is
        // shown again.
        getActivity().setTitle(R.string.share_app);
    }
}
