/*
 * Shows one achievement in a dialog with a transparent window background: its icon, trimmed
 * English title, criteria list, a close button and a checkbox that sets it as the achievement
 * shown on the logged-in user's profile. The achievement and user id travel in the argument bundle
 * built by getInstance and are read back in onCreate. onCreateView only binds views and listeners;
 * onResume fills them through updateView, so the content is rebuilt each time the dialog resumes.
 */
package com.ebay.flookcore.ui.fragments.achievements;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.ui.adapters.AchievementRulesAdapter;
import com.ebay.flookcore.ui.views.TextViewFonted;
import com.network.manager.networking.model.purchases.Achievement;
import com.squareup.picasso.Picasso;

public class AchievementDetailFragment extends DialogFragment {
    private static final String ARGS_ACHIEVEMENT = "achievement";
    private static final String ARGS_USER_ID = "user_id";

    private Achievement achievement;
    private String mUserId;
    private ImageButton mCloseButton;
    private LinearLayout mAchievementControlLayout;
    private ImageView mAchievementIcon;
    private TextViewFonted mAchievementTitle;
    private CheckBox mDisplayInMyProfileCheckBox;
    private ListView mAchievementsRulesListView;
    private AchievementRulesAdapter achievementRulesAdapter;

    /**
     * The keys match the ones onCreate reads, so a fragment built here keeps its achievement and
     * user id when the framework recreates it from its arguments.
     */
    public static AchievementDetailFragment getInstance(Achievement achievement, String userId) {
        AchievementDetailFragment myFragment = new AchievementDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARGS_ACHIEVEMENT, achievement);
        args.putString(ARGS_USER_ID, userId);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is DialogFragment.STYLE_NORMAL; the theme gives the dialog a window with no
        // title bar.
        setStyle(0, android.R.style.Theme_Black_NoTitleBar);
        // getArguments() must be non-null here, so the fragment has to be created through
        // getInstance.
        achievement = getArguments().getParcelable(ARGS_ACHIEVEMENT);
        mUserId = getArguments().getString(ARGS_USER_ID);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(ARGS_ACHIEVEMENT, achievement);
        outState.putString(ARGS_USER_ID, mUserId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_achievement_detail, container, false);
        // Replaces the theme's window background with a transparent color so only the inflated
        // layout is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));

        mCloseButton = (ImageButton) v.findViewById(R.id.btnClose);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mAchievementControlLayout = (LinearLayout) v.findViewById(R.id.achievement_control_layout);
        mAchievementIcon = (ImageView) v.findViewById(R.id.achievement_icon);
        mAchievementTitle = (TextViewFonted) v.findViewById(R.id.achievement_title);
        mDisplayInMyProfileCheckBox = (CheckBox) v.findViewById(R.id.achievement_checkBox);
        // Only the checked state acts: ticking the box registers the achievement for the logged-in
        // user's id, not mUserId, and shows a long toast naming it; unticking calls nothing.
        mDisplayInMyProfileCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                if (checkBox.isChecked()) {
                    String userId = AppHelper.userController.getProfile().getLoggedInUserId();
                    AppHelper.achievementController.setProfileUserAchievement(userId, achievement.getId());

                    String message = String.format(
                            getString(R.string.achievement_display_below_name_on_profile_confirmation),
                            achievement.getNameEn());

                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
            }
        });

        mAchievementsRulesListView = (ListView) v.findViewById(R.id.achievements_list_rules);
        // The criteria rows are for reading only and are marked non-clickable.
        mAchievementsRulesListView.setClickable(false);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Filling the views here rather than in onCreateView refreshes them every time the dialog
        // returns to the foreground.
        updateView();
    }

    private void updateView() {
        // With a null achievement the views keep the layout's defaults.
        if (achievement != null) {
            String url;
            // Owned achievements show the active image, the rest the inactive one.
            if (achievement.isOwned()){
                url = achievement.getImageUrl();
            }
            else {
                url = achievement.getImageUrlInactive();
            }

            // RGB_565 decodes at two bytes per pixel with no alpha, half the memory of ARGB_8888.
            Picasso.with(getActivity()).load(url).config(Bitmap.Config.RGB_565).into(mAchievementIcon);
            mAchievementTitle.setText(achievement.getNameEn().trim());

            // A new adapter is built on every resume and replaces the previous one on the list
            // view.
            achievementRulesAdapter = new AchievementRulesAdapter(getActivity(), achievement.getCriteriaEn());
            achievementRulesAdapter.addAll(achievement.getCriteriaEn());
            mAchievementsRulesListView.setAdapter(achievementRulesAdapter);
            achievementRulesAdapter.notifyDataSetChanged();
        }
    }
}
