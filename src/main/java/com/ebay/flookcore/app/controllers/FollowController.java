/*
 * Keeps the signed-in user's list of followed profiles, cached in memory and persisted through the
 * shared storage under a single key, and sends the follow, unfollow and follower/following lookup
 * requests. The list is loaded lazily on first use, and each local change is written back to
 * storage at once. When a follow or unfollow is sent without a caller callback, this controller is
 * the callback. Its onSuccess then updates the user's feed and following count before passing the
 * result to the one registered listener.
 */
package com.ebay.flookcore.app.controllers;

import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.utils.Storage;
import com.google.gson.reflect.TypeToken;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.NetworkCallback;
import com.network.manager.networking.model.Feed;
import com.network.manager.networking.model.UserProfile;
import com.network.manager.networking.request.FollowUserRequest;
import com.network.manager.networking.request.GetFollowersRequest;
import com.network.manager.networking.request.GetFollowingRequest;
import com.network.manager.networking.request.UnFollowUserRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class FollowController extends BaseController implements NetworkCallback {
    private static final String FOLLOWING_USERS_KEY = "following_users_key";

    private NetworkCallback fragmentListener;
    private List<UserProfile> mFollowingUsers;
    /**
     * Declared but not read or written anywhere in this class.
     */
    private List<UserProfile> followerUsers;

    public static FollowController getInstance(Storage storage) {
        return new FollowController(storage);
    }

    public FollowController(Storage storage) {
        super(storage);
    }

    /**
     * Needs a loaded profile in the user controller, because the request is built from that
     * profile's user id.
     */
    public void retrieveMyFollowings(NetworkCallback callback) {
        GetFollowingRequest request = new GetFollowingRequest(AppHelper.userController.getProfile().getUserId());
        request.sendMessage(callback);
    }

    public void retrieveOtherUserFollowings(String userId, NetworkCallback callback) {
        GetFollowingRequest request = new GetFollowingRequest(userId);
        request.sendMessage(callback);
    }

    public void retrieveOtherUserFollowers(String userId, NetworkCallback callback) {
        GetFollowersRequest request=new GetFollowersRequest(userId);
        request.sendMessage(callback);
    }

    public void clear() {

    }

    /**
     * Only the following-list key is persisted; any other key is ignored.
     */
    protected void save(String key) {
        if (key.equals(FOLLOWING_USERS_KEY)) {
            mStorage.save(mFollowingUsers, FOLLOWING_USERS_KEY);
        }
    }

    /**
     * Replaces the cached list as a whole and persists it at once, so storage matches memory.
     */
    public void setFollowingUsers(List<UserProfile> followingUsers) {
        mFollowingUsers = followingUsers;
        save(FOLLOWING_USERS_KEY);
    }

    @SuppressWarnings("unchecked")
    private List<UserProfile> getMyFollowingUsers() {
        if (mFollowingUsers == null) {
            mFollowingUsers = (List<UserProfile>) mStorage.load(FOLLOWING_USERS_KEY, new TypeToken<List<UserProfile>>() {
            }.getType());
            if (mFollowingUsers == null) {
                mFollowingUsers = new ArrayList<UserProfile>();
            }
        }
        return mFollowingUsers;
    }

    /**
     * Joins the followed user ids with commas, for example ids 12 and 34 give "12,34". An empty
     * list gives "".
     */
    public String getMyFollowingUsersIds() {
        List<UserProfile> followingUserProfiles = getMyFollowingUsers();
        String catString = "";
        if (followingUserProfiles != null && !followingUserProfiles.isEmpty()) {
            List<String> followingIds = new ArrayList<>();
            for (UserProfile userProfile : followingUserProfiles) {
                followingIds.add(String.valueOf(userProfile.getUserId()));
            }
            catString = StringUtils.join(followingIds.iterator(), ',');
        }
        return catString;
    }

    /**
     * The lookup matches on user id, not object identity, so a profile rebuilt from the network
     * still matches its cached entry.
     */
    public synchronized boolean isFollowedByMe(String userId) {
        return getMyFollowingUsers() != null && userId != null && getMyFollowingById(userId) != null;
    }

    public void addFollowingToMe(UserProfile profile) {
        getMyFollowingUsers().add(profile);
        save(FOLLOWING_USERS_KEY);
    }

    /**
     * Removes the cached entry that has the same id, not the passed object itself, and then
     * persists the list.
     */
    public void removeFollowingToMe(UserProfile profile) {
        if (profile != null && profile.getUserId() != null) {
            getMyFollowingUsers().remove(getMyFollowingById(profile.getUserId()));
            save(FOLLOWING_USERS_KEY);
        }
    }

    /**
     * Linear scan that returns the first profile with an equal non-null id, or null.
     */
    public UserProfile getMyFollowingById(String userId) {
        if (getMyFollowingUsers() != null && userId != null) {
            for (UserProfile profile : getMyFollowingUsers()) {
                if (profile.getUserId() != null && profile.getUserId().equals(userId)) {
                    return profile;
                }
            }
        }
        return null;
    }

    /**
     * This overload and the matching unfollow overload report straight to the caller, so this
     * controller's feed and count updates do not run for them.
     */
    public void sendFollowUser(String userId, NetworkCallback callback) {
        FollowUserRequest followUserRequest = new FollowUserRequest(userId, AppHelper.userController.getUserLoggedFeedId());
        followUserRequest.sendMessage(callback);
    }

    public void sendUnFollowUser(String userId, NetworkCallback callback) {
        UnFollowUserRequest unFollowUserRequest = new UnFollowUserRequest(userId, AppHelper.userController.getUserLoggedFeedId());
        unFollowUserRequest.sendMessage(callback);
    }

    /**
     * Sends with this controller as callback, so onSuccess updates the feed and count and then
     * notifies the registered listener.
     */
    public void sendFollowUser(String userId) {
        FollowUserRequest followUserRequest = new FollowUserRequest(userId, AppHelper.userController.getUserLoggedFeedId());
        followUserRequest.sendMessage(this);
    }

    public void sendUnFollowUser(String userId) {
        UnFollowUserRequest unFollowUserRequest = new UnFollowUserRequest(userId, AppHelper.userController.getUserLoggedFeedId());
        unFollowUserRequest.sendMessage(this);
    }

    /**
     * Holds only one listener, so each registration replaces the previous one.
     */
    public void registerForNetworkCallbacks(NetworkCallback callback) {
        fragmentListener = callback;
    }

    @Override
    public void onSuccess(ClassifiedsApi<?> api) {
        // On a follow, the server returns the updated feed, so it replaces the stored one, and the
        // following count goes up by one.
        if (api instanceof FollowUserRequest) {
            UserProfile mProfile = AppHelper.userController.getProfile();
            Feed updatedFeed = ((FollowUserRequest) api).getResult();
            AppHelper.userController.setUserFeed(updatedFeed);
            mProfile.setFollowingCount(mProfile.getFollowingCount() + 1);
        } else if (api instanceof UnFollowUserRequest) {

            // Drop the unfollowed user from the comma-separated user list of the feed
            String unfollowedUser = ((UnFollowUserRequest) api).getUnfollowUser();
            Feed feed = AppHelper.userController.getUserFeed();
            // For example, users "5,7,9" with user 7 unfollowed are written back as "5,9".
            String[] users = feed.getUsers().getValue().split(",");
            List<String> list = new LinkedList<String>(Arrays.asList(users));
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(unfollowedUser)) {
                    list.remove(i);
                }
            }
            feed.getUsers().setValue(StringUtils.join(list.iterator(), ','));
            AppHelper.userController.setUserFeed(feed);
            UserProfile mProfile = AppHelper.userController.getProfile();
            mProfile.setFollowingCount(mProfile.getFollowingCount() - 1);
        }

        // Other request types get no local update and are only forwarded.
        if (fragmentListener != null) {
            fragmentListener.onSuccess(api);
        }

    }

    @Override
    public void onError(ClassifiedsApi<?> api) {
        if (fragmentListener != null) {
            fragmentListener.onError(api);
        }
    }
}
