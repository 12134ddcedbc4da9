/*
 * Shows a two-column grid of one user's achievements and opens a detail screen for the tapped one.
 * onViewCreated binds the grid to an adapter seeded with the initial list and asks the achievement
 * controller to load that user's achievements, with this fragment as the NetworkCallback.
 * onSuccess stores the GetAchievementsForUser result in the controller, and updateView reads it
 * back, hides the progress bar and pushes the items to the grid. onResume registers the fragment
 * as a tag observer and resumes the general network manager, onPause undoes both, and onResume
 * also picks the action bar title by comparing the shown user with the logged-in one.
 */
package com.ebay.flookcore.ui.fragments.achievements;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.ui.activities.BaseActivity;
import com.ebay.flookcore.ui.adapters.AchievementsViewAdapter;
import com.ebay.flookcore.ui.fragments.BaseFragment;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.NetworkCallback;
import com.network.manager.networking.model.purchases.Achievement;
import com.network.manager.networking.model.purchases.AchievementsList;
import com.network.manager.networking.request.GetAchievementsForUser;

public class AchievementsFragment extends BaseFragment implements NetworkCallback, AdapterView.OnItemClickListener {
    private static final String ARGS_USER_ID = "user_id";
    private String mUserId;
    private AchievementsViewAdapter mAdapter;
    /**
     * Starts as a new instance so getItems() can be called when the adapter is first bound, before
     * any load has finished.
     */
    private AchievementsList achievementsList = new AchievementsList();
    private ProgressBar mProgressBar;
    private RecyclerView mGrid;

    public static AchievementsFragment getInstance(String userId) {
        AchievementsFragment myFragment = new AchievementsFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_USER_ID, userId);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads getArguments() unconditionally, so the fragment must be created through
        // getInstance.
        mUserId = getArguments().getString(ARGS_USER_ID);

        // On recreation the id saved by onSaveInstanceState replaces the one from the arguments;
        // on first creation the arguments supply it.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            if (args != null) {
                mUserId = args.getString(ARGS_USER_ID);
            }
        } else {
            mUserId = savedInstanceState.getString(ARGS_USER_ID);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(ARGS_USER_ID, mUserId);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_achievements, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        mGrid = (RecyclerView) view.findViewById(R.id.grdAchievements);
        mAdapter = new AchievementsViewAdapter(getActivity());
        mAdapter.setAchievementsList(achievementsList.getItems());
        mGrid.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        // Two columns, and the span lookup gives every position a span of 1, so each achievement
        // takes exactly one cell.
        final GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        mGrid.setLayoutManager(mLayoutManager);
        // The load starts each time the view is created; its result arrives in onSuccess or
        // onError.
        AppHelper.achievementController.loadUserAchievements(this, mUserId);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Register tag observer
        AppHelper.getInstance().getGeneralNetworkManager().addTagObserver(TAG, this);
        // Paired with removeTagObserver and pauseNetwork in onPause, both keyed by the same TAG.
        AppHelper.getInstance().getGeneralNetworkManager().resumeNetwork(TAG, true, true, null);

        // equals is called on this id, so the logged-in user id must be non-null; the cast also
        // requires the host to be a BaseActivity.
        String userId = AppHelper.userController.getProfile().getLoggedInUserId();

        if (userId.equals(mUserId))
            ((BaseActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.my_achievements_title));
        else
            ((BaseActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.achievements_title));
    }

    @Override
    public void onPause() {
        super.onPause();

        // Deregister tag observer
        AppHelper.getInstance().getGeneralNetworkManager().removeTagObserver(this);
        AppHelper.getInstance().getGeneralNetworkManager().pauseNetwork(TAG);
    }


    @Override
    public void onSuccess(ClassifiedsApi<?> api) {
        // Only GetAchievementsForUser results are handled; any other api delivered to this
        // callback is ignored.
        if (api instanceof GetAchievementsForUser) {
            // The result is kept in the controller, not in this fragment; updateView reads it back
            // from there.
            AppHelper.achievementController.setUserAchievementsList(((GetAchievementsForUser) api).getResult());
            updateView();
        }
    }

    @Override
    public void onError(ClassifiedsApi<?> api) {
        if (api instanceof GetAchievementsForUser) {
            // On failure only the progress bar is hidden, and the grid keeps whatever it already
            // showed.
            mProgressBar.setVisibility(View.GONE);
        }
    }

    private void updateView() {
        // The field is reassigned, so onItemClick indexes the list that the controller holds after
        // the latest load.
        achievementsList = AppHelper.achievementController.getUserAchievementsList();

        // The progress bar is hidden once the load completes; the grid is updated only
        // once at least one item exists.
        mProgressBar.setVisibility(View.GONE);
        if (achievementsList != null) {
            if (!achievementsList.getItems().isEmpty()){
                mAdapter.setAchievementsList(achievementsList.getItems());
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position indexes achievementsList's items, which are the adapter's rows once
        // updateView has pushed a non-empty list.
        Achievement achievement = achievementsList.getItems().get(position);
        // The shown user's id is passed along with the achievement, not the logged-in user's.
        AppHelper.screenManager.showAchievementDetailScreen(getActivity(), achievement, mUserId);
    }
}
