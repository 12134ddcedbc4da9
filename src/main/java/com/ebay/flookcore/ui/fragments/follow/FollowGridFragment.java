/*
 * Shows a grid of user profiles, either the followers or the followings of one user, picked by the
 * mode and user id stored in the fragment arguments. Each resume registers the fragment as network
 * observer under TAG, clears the grid, shows a progress bar and asks the follow controller for the
 * list. The answer comes back through onSuccess or onError and ends in refreshView, which shows
 * either the grid or an empty-state view. Follow buttons in rows send follow or unfollow requests.
 * Their results update the shared feed, following count and follow list, then redraw only the
 * affected visible row.
 */
package com.ebay.flookcore.ui.fragments.follow;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.ui.activities.BaseActivity;
import com.ebay.flookcore.ui.adapters.FollowGridViewAdapter;
import com.ebay.flookcore.ui.fragments.BaseFragment;
import com.facebook.Session;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.NetworkCallback;
import com.network.manager.networking.model.Feed;
import com.network.manager.networking.model.UserProfile;
import com.network.manager.networking.request.FollowUserRequest;
import com.network.manager.networking.request.GetFollowersRequest;
import com.network.manager.networking.request.GetFollowingRequest;
import com.network.manager.networking.request.UnFollowUserRequest;
import com.network.manager.networking.request.UserInformationRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as its own grid item listener, click listener, network callback and row follow-button
 * listener, so all request results for this screen return here.
 */
public class FollowGridFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, NetworkCallback, View.OnClickListener, FollowGridViewAdapter.OnFollowButtonClickListener {

    /**
     * Argument keys written by getInstance and read back in onViewCreated.
     */
    protected static final String MODE_KEY = "mode_class";
    protected static final String USER_ID_KEY = "user_id";

    private GridView mGridView;
    private ProgressBar mProgressBar;
    private FollowGridViewAdapter mAdapter;
    private FrameLayout mEmpty;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Id of the user whose followers or followings are listed; passed unchanged to the follow
     * controller.
     */
    private String mUserId;

    /**
     * Chooses the empty layout, the list request and the action bar title.
     */
    private MODE mMode;

    public enum MODE {
        FOLLOWERS, FOLLOWING
    }

    @Override
    public void onFollowButtonClicked(Button button, final UserProfile user, int position) {

        // The current follow state comes from the shared follow controller, not from the row's own
        // data.
        if (AppHelper.followController.isFollowedByMe(user.getUserId())) {
            button.setEnabled(false);
            button.setText(getText(R.string.followers_follow_seller));
            AppHelper.followController.sendUnFollowUser(user.getUserId(), this);
        } else {
            button.setEnabled(false);
            button.setText(getText(R.string.followers_unfollow_seller));
            AppHelper.followController.sendFollowUser(user.getUserId(), this);
        }

    }

    /**
     * Mode and id go into the arguments bundle rather than fields, so they survive the fragment
     * being recreated by the system.
     */
    public static FollowGridFragment getInstance(MODE mode, String userId) {
        FollowGridFragment fragment = new FollowGridFragment();

        Bundle args = new Bundle();
        args.putString(USER_ID_KEY, userId);
        args.putSerializable(MODE_KEY, mode);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without this, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);

        // getEmptyView switches on mMode, so the arguments must be read before the empty view is
        // built below.
        if (getArguments() != null) {
            mMode = (MODE) getArguments().getSerializable(MODE_KEY);
            mUserId = getArguments().getString(USER_ID_KEY);
        }

        mEmpty = (FrameLayout) view.findViewById(R.id.empty);
        // Hidden until refreshView finds the adapter empty.
        mEmpty.setVisibility(View.GONE);
        final View empty = getEmptyView();
        mEmpty.addView(empty);

        // Only the followers empty layout gets these button handlers; the following layout is
        // added with none.
        if (mMode == MODE.FOLLOWERS) {
            empty.findViewById(R.id.button_post_an_ad).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppHelper.screenManager
                            .showPostAdScreen(getActivity());
                }
            });

            empty.findViewById(R.id.button_edit_profile).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppHelper.screenManager
                            .showEditProfileScreen(getActivity(), AppHelper.userController.getProfile(),
                                    Session.getActiveSession());
                }
            });

            empty.findViewById(R.id.button_invite_friends).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppHelper.screenManager
                            .showShareAppOptions(getActivity(), true);
                }
            });
        }

        mGridView = (GridView) view.findViewById(R.id.gridViewMyAds);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);

        // Pull-to-refresh drops the list and stops the swipe spinner at once, then falls back to
        // the full-screen progress until refreshView runs again.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mAdapter.clear();
                mSwipeRefreshLayout.setRefreshing(false);
                showInitialProgress();
                loadSellers();
            }
        });

        mGridView.invalidateViews();

        mGridView.setOnItemClickListener(this);
        mProgressBar.setVisibility(View.GONE);

        // The adapter routes each row's follow button to onFollowButtonClicked through this
        // listener.
        mAdapter = getAdapter();
        mGridView.setAdapter(mAdapter);
        mAdapter.setFollowListener(this);

        // Progress stays up until onResume's load answers; the load itself is started in onResume,
        // not here.
        showInitialProgress();
    }

    private void loadSellers() {
        // The answer arrives later at onSuccess or onError, because this fragment is passed as the
        // callback.
        switch (mMode) {
            case FOLLOWERS:
                AppHelper.followController.retrieveOtherUserFollowers(mUserId, this);
                break;
            case FOLLOWING:
                AppHelper.followController.retrieveOtherUserFollowings(mUserId, this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_follow_grid, container, false);
    }

    /**
     * Inflated with mEmpty as parent only for layout parameters; attachToRoot is false, so the
     * caller adds the view itself. An unexpected mode falls back to the followers layout.
     */
    protected View getEmptyView() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View view;

        switch (mMode) {
            case FOLLOWERS:
                view = inflater.inflate(R.layout.fragment_no_followers, mEmpty, false);
                break;
            case FOLLOWING:
                view = inflater.inflate(R.layout.fragment_no_following, mEmpty, false);
                break;
            default:
                view = inflater.inflate(R.layout.fragment_no_followers, mEmpty, false);
        }

        return view;
    }

    /**
     * Protected so a subclass can supply another adapter.
     */
    protected FollowGridViewAdapter getAdapter() {
        return new FollowGridViewAdapter(getActivity());
    }

    /**
     * Hides the whole swipe layout; refreshView reverses both visibility changes.
     */
    private void showInitialProgress() {
        mProgressBar.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_home, menu);
        MenuItem postAddMenuItem = menu.findItem(R.id.post_add_menu_item);
        MenuItem profileMenuItem = menu.findItem(R.id.profile_menu_item);

        // When logged out the items stay in the menu but are disabled.
        if (!AppHelper.userController.isLoggedIn()) {
            postAddMenuItem.setEnabled(false);
            profileMenuItem.setEnabled(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true for the three handled ids; any other id is left to the superclass.
        boolean dispatched = true;

        final int item_id = item.getItemId();

        if (item_id == R.id.profile_menu_item) {
            AppHelper.screenManager
                    .showMyFlookScreen(getActivity());

        } else if (item_id == R.id.post_add_menu_item) {
            AppHelper.screenManager
                    .showPostAdScreen(getActivity());

        } else if (item_id == R.id.search_menu_item) {
            AppHelper.screenManager
                    .showSearchScreen(getActivity());

        } else {
            dispatched = super.onOptionsItemSelected(item);
        }
        return dispatched;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The observer is registered before the network is resumed, so responses for TAG reach
        // this fragment.
        AppHelper.getInstance().getGeneralNetworkManager().addTagObserver(TAG, this);
        AppHelper.getInstance().getGeneralNetworkManager().resumeNetwork(TAG, true, true, null);

        // Stays blank if the mode matches neither case.
        String title = "";

        switch (mMode) {
            case FOLLOWERS:
                title = this.getResources().getString(R.string.followers_action_bar_title);
                break;
            case FOLLOWING:
                title = getResources().getString(R.string.following_action_bar_title);
                break;
            default:
                break;
        }

        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(title);

        // refreshView appends, so the list is cleared first; every resume reloads the list from
        // scratch.
        mAdapter.clear();
        mSwipeRefreshLayout.setRefreshing(false);
        showInitialProgress();
        loadSellers();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Reverses onResume, so no results are delivered while the fragment is paused.
        AppHelper.getInstance().getGeneralNetworkManager().removeTagObserver(this);
        AppHelper.getInstance().getGeneralNetworkManager().pauseNetwork(TAG);
    }

    @Override
    public void onSuccess(ClassifiedsApi<?> api) {

        // Dispatches on the concrete request type. Following a user takes two steps: the follow
        // response updates the feed and count, then a user-information request fetches the profile
        // that is added to the follow list.
        if (api instanceof GetFollowingRequest) {
            GetFollowingRequest response = (GetFollowingRequest) api;
            List<UserProfile> sellerList = response.getResult();
            refreshView(sellerList);
        } else if (api instanceof GetFollowersRequest) {
            GetFollowersRequest response = (GetFollowersRequest) api;
            List<UserProfile> sellerList = response.getResult();
            refreshView(sellerList);
        } else if (api instanceof FollowUserRequest) {
            Feed updatedFeed = ((FollowUserRequest) api).getResult();
            AppHelper.userController.setUserFeed(updatedFeed);

            // The count is adjusted locally rather than fetched again; unfollow subtracts one in
            // the same way.
            AppHelper.userController.getProfile().setFollowingCount(AppHelper.userController.getProfile().getFollowingCount() + 1);

            UserInformationRequest request = new UserInformationRequest(((FollowUserRequest) api).getUserFollow());
            // Tagging with TAG sends the response back to this observer, where it reaches the
            // UserInformationRequest branch.
            request.setTag(TAG)
                    .sendMessage();

        } else if (api instanceof UserInformationRequest) {
            // The profile is added before the redraw, so isFollowedByMe already sees the new state
            // when the row is rebuilt.
            AppHelper.followController.addFollowingToMe(((UserInformationRequest) api).getResult());

            updateOnlyNeeded(((UserInformationRequest) api).getResult().getUserId());

        } else if (api instanceof UnFollowUserRequest) {
            String unfollowedUser = ((UnFollowUserRequest) api).getUnfollowUser();

            Feed feed = AppHelper.userController.getUserFeed();

            // The feed keeps followed ids as one comma-separated string. The whole id is removed
            // and the rest rejoined. For example, unfollowing "b" from "a,b,c" leaves "a,c".
            List<String> users = new ArrayList<String>(Arrays.asList(feed.getUsers().getValue().split(",")));
            // remove(Object) drops only the first equal id; an id not in the list leaves the
            // string unchanged.
            users.remove(unfollowedUser);
            feed.getUsers().setValue(TextUtils.join(",", users));

            AppHelper.userController.getProfile().setFollowingCount(AppHelper.userController.getProfile().getFollowingCount() - 1);

            // The stored profile is looked up by id and then removed from the follow list.
            AppHelper.followController.removeFollowingToMe(AppHelper.followController.getMyFollowingById(((UnFollowUserRequest) api).getUnfollowUser()));

            updateOnlyNeeded(((UnFollowUserRequest) api).getUnfollowUser());
        }

    }

    /**
     * Scans only the visible positions and rebinds the first row whose user id matches. Child
     * views are indexed from the first visible position: with positions 6 to 11 on screen, a match
     * at 8 uses child 2. A user who is not on screen is not redrawn here.
     */
    private void updateOnlyNeeded(String profile) {
        // VIEW Visible
        int start = mGridView.getFirstVisiblePosition();
        int end = mGridView.getLastVisiblePosition();

        for (int i = start; i <= end; i++) {
            // While the initial progress hides the swipe layout, no row is touched.
            if (mSwipeRefreshLayout.getVisibility() == View.VISIBLE) {

                String viewUserId = ((UserProfile) mGridView.getItemAtPosition(i)).getUserId();
                if (profile.equals(viewUserId)) {
                    // Passing the existing child view lets the adapter rebuild that row's contents
                    // in place.
                    mAdapter.getRowView(i, mGridView.getChildAt(i - start), mGridView);
                    break;
                }
            }
        }
    }

    /**
     * List failures show a toast and still call refreshView, which removes the progress and shows
     * the empty view if nothing is loaded. The activity check skips UI work once the screen is
     * gone.
     */
    @Override
    public void onError(ClassifiedsApi<?> api) {
        if (api instanceof GetFollowingRequest) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                Toast.makeText(getActivity(), getString(R.string.error_getting_following), Toast.LENGTH_LONG).show();
                refreshView(new ArrayList<UserProfile>());
            }
        } else if (api instanceof GetFollowersRequest) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                Toast.makeText(getActivity(), getString(R.string.error_getting_following), Toast.LENGTH_LONG).show();
                refreshView(new ArrayList<UserProfile>());
            }
        } else if (api instanceof FollowUserRequest) {
            // The row is drawn again from the unchanged follow state, which enables its button.
            updateOnlyNeeded(((FollowUserRequest) api).getUserFollow());
        } else if (api instanceof UnFollowUserRequest) {
            // Redrawing from the unchanged follow state restores the button label and enables it.
            updateOnlyNeeded(((UnFollowUserRequest) api).getUnfollowUser());
        }
    }

    /**
     * Null or empty input adds nothing but still ends the loading state. For example, after an
     * error on a cleared adapter, the count is 0, so the empty view shows and the grid hides.
     */
    protected void refreshView(List<UserProfile> sellers) {
        if (sellers != null && !sellers.isEmpty()) {
            mAdapter.addAll(sellers);
            mAdapter.notifyDataSetChanged();
        }
        if (mAdapter.getCount() == 0) {
            mEmpty.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
        } else {
            mGridView.setVisibility(View.VISIBLE);
            mEmpty.setVisibility(View.GONE);
        }
        // Progress always ends here, whatever the result, and the swipe layout becomes visible
        // again.
        mProgressBar.setVisibility(View.GONE);
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
    }
}
