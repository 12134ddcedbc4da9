/*
 * Holds a user's profile: counters, text fields, a nested picture-link structure and a
 * UserAuthentication record for the login. Picture URLs are found by rel name along Pictures,
 * UserPicture and its UserPictureLink list, and getProfilePictureUrl falls back to that lookup
 * when no explicit URL is set. toJsonString turns the profile into JSON, and the String
 * constructor rebuilds one, but it reads back only the counters, the tagline and the nested
 * userAuth object. Login name and id are read through getUserAuth, which creates an empty
 * UserAuthentication when none is set.
 */
package com.network.manager.networking.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class UserProfile {

    public final static String THUMBNAIL_NORMAL = "normal";
    public final static String THUMBNAIL_TEASER = "teaser";
    public final static String THUMBNAIL_XLARGE = "xlarge";
    public final static String THUMBNAIL_LARGE   = "large";
    private static final String TAG = UserProfile.class.getSimpleName();

    private UserAuthentication userAuth;
    private int userAdCount = 0;
    private int savedSearchCount = 0;
    private String userTagline;
    private String profilePictureUrl;
    private int followingCount,followerCount,achievementCount;
    private boolean isFollowByTheActualUser;
    private String mGreatestAchievement;

    private String userName;
    private String userNickname;
    private String userDisplayName;
    private String userEmail;
    /**
     * Separate from the userId inside userAuth: getUserId reads this field, while
     * getLoggedInUserId and setLoggedInUserId use the one in userAuth.
     */
    private String userId;
    private int qBUserId;
    private String userPhoneNumber;
    /**
     * The no-argument constructor sets this to a fresh Pictures, but the JSON constructor leaves
     * it null; getUserPicture checks each level for null before reading links.
     */
    private Pictures pictures;
    private String userRegistrationDate;

    public class UserPictureLink {
        private String rel;
        private String href;

        public UserPictureLink(String aRel, String aUrl) {
            this.rel = aRel;
            this.href = aUrl;
        }

        public String getRel() {
            return rel;
        }

        public void setRel(String rel) {
            this.rel = rel;
        }

        public String getHref() {
            return href;
        }

        public void setHref(String href) {
            this.href = href;
        }
    }

    /**
     * Links are kept in insertion order; addLink appends, so a rel added twice stays twice and
     * lookups find the earlier one.
     */
    public class UserPicture {
        private List<UserPictureLink> userPictureLinkList;

        public UserPicture(){
            userPictureLinkList = new ArrayList<UserPictureLink>();
        }

        public List<UserPictureLink> getUserPictureLinkList() {
            return userPictureLinkList;
        }

        public void setUserPictureLinkList(List<UserPictureLink> userPictureLinkList) {
            this.userPictureLinkList = userPictureLinkList;
        }


        public void addLink(String aRel, String aUrl) {
            UserPictureLink userPictureLink = new UserPictureLink(aRel, aUrl);
            userPictureLinkList.add(userPictureLink);
        }
    }

    public class Pictures {
        private UserPicture userPicture;
        public Pictures(){
            userPicture = new UserPicture();
        }
        public UserPicture getUserPicture() {
            return userPicture;
        }

        public void setUserPicture(UserPicture userPicture) {
            this.userPicture = userPicture;
        }


    }
    /**
     * isFollowByTheActualUser is a Boolean that is unboxed on assignment, so null throws
     * NullPointerException; the other defaults come from this().
     */
    public UserProfile(String name, int adCount, Boolean isFollowByTheActualUser){
        this();
        userName=name;
        this.isFollowByTheActualUser=isFollowByTheActualUser;
        userAdCount = adCount;
    }

    /**
     * The achievement text is stored wrapped in literal double quotes by addQuotes, so
     * getGreatestAchievement returns the quote characters as part of the value.
     */
    public UserProfile(){
        userAuth = new UserAuthentication();
        pictures = new Pictures();
        followingCount = 0;
        followerCount = 0;
        achievementCount = 0;
        isFollowByTheActualUser=false;
        mGreatestAchievement = addQuotes("Team Player");
    }

    /**
     * this() has already run, so pictures and the counters are set a second time before userAuth
     * is replaced. user must not be null, since its userNameLogin and email fill userName and
     * userEmail.
     */
    public UserProfile(UserAuthentication user){
        this();
        pictures = new Pictures();
        userAdCount = 0;
        savedSearchCount = 0;
        userAuth = user;
        this.userName=user.userNameLogin;
        this.userEmail=user.email;
    }

    /**
     * Returns the href of the first link whose rel equals aThumbnailName, or null when nothing
     * matches or any level is null. For links (teaser, a) and (normal, b), asking for normal
     * returns b.
     */
    public String getUserPicture(String aThumbnailName)
    {
        String url = null;
        if ((getPictures() != null) && (getPictures().getUserPicture() != null) && (getPictures().getUserPicture().getUserPictureLinkList() != null)) {
            List<UserPictureLink> linkList = getPictures().getUserPicture().getUserPictureLinkList();
            for (UserPictureLink link : linkList)
                if (link.getRel().equals(aThumbnailName)) {
                    url = link.getHref();
                    break;
                }
        }
        return url;
    }

    public String getDisplayName(){
        return userDisplayName;
    }

    public void setDisplayName(String aName){
        userDisplayName=aName;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public void setFollowingCount(int aCount) {
        this.followingCount = aCount;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(int aCount) {
        this.followerCount = aCount;
    }

    public int getAchievementCount() {
        return achievementCount;
    }

    public void setAchievementCount(int aAchievementCount) {
        this.achievementCount = aAchievementCount;
    }

    /**
     * An explicitly set, non-empty URL wins; otherwise the normal thumbnail from the link list is
     * used, which may itself be null.
     */
    public String getProfilePictureUrl(){
        if((profilePictureUrl==null) || (profilePictureUrl.isEmpty()))
            return getUserPicture(THUMBNAIL_NORMAL);
        else{
            return profilePictureUrl;
        }
    }

    public void setProfilePictureUrl(String url){
        profilePictureUrl=url;
    }

    /// methods to retrieve and update the respective counters for user ads and saved searches
    public int getUserAdCount() {
        return userAdCount;
    }
    public void setUserAdCount(int c) {
        userAdCount = c;
    }

    public void setSavedSearchCount(int c) {
        savedSearchCount = c;
    }
    public int getSavedSearchCount() {
        return savedSearchCount;
    }

    public void incrSavedSearchCount() {
        savedSearchCount++;
    }
    /**
     * No lower bound is applied; decrementing 0 gives -1.
     */
    public void decrSavedSearchCount() {
        savedSearchCount--;
    }


    /**
     * userAdCount, savedSearchCount and userAuth are required: getInt and getJSONObject throw when
     * a key is missing, and the catch only logs, leaving fields already set and all others at Java
     * defaults. Input that is not a JSON object fails the cast and ends the same way.
     */
    public UserProfile(String jsonProfile) {
        try {
            JSONObject json = (JSONObject) new JSONTokener(jsonProfile).nextValue();
            userAdCount=json.getInt("userAdCount");
            savedSearchCount=json.getInt("savedSearchCount");
            // Optional key: toJsonString leaves it out for a null tagline, because JSONObject.put
            // with a null value removes the key.
            if (json.has("userTagline")) {
                userTagline= json.getString("userTagline");
            }
            JSONObject objAuth = json.getJSONObject("userAuth");
            userAuth = new UserAuthentication(objAuth);
            // Both login fields are assigned straight from the nested object after
            // UserAuthentication is built from it; getString throws if either is missing.
            userAuth.userNameLogin = objAuth.getString("userNameLogin");
            userAuth.userPasswordLogin = objAuth.getString("userPasswordLogin");
        }catch(Exception ex) {
            // the profile JSON holds login credentials, so it is not logged
            Log.e(TAG, "unable to parse JSON UserProfile");
        }
    }
    /**
     * An exception part way, such as a null userAuth, is logged and the keys put so far are still
     * returned; for a null userAuth that is just the two counters.
     */
    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("userAdCount",userAdCount);
            json.put("savedSearchCount",savedSearchCount);
            JSONObject jUserAuth =  new JSONObject(userAuth.toJSON());
            json.put("userAuth",jUserAuth);
            json.put("userName",userName);
            json.put("displayName",userDisplayName);
            json.put("userTagline",userTagline);
            json.put("profilePictureUrl",profilePictureUrl);
            json.put("email",userEmail);
            json.put("followingCount",followingCount);
            json.put("followerCount",followerCount);
            json.put("achievementCount",achievementCount);
            json.put("mGreatestAchievement",mGreatestAchievement);
        } catch (Exception ex) {
            Log.e(TAG,"unable to create JSON UserProfile");
        }
        return json.toString();
    }

    /**
     * Never returns null, so the login getters and setLoggedInUserId work even on a profile whose
     * userAuth was never set.
     */
    public UserAuthentication getUserAuth() {
        if(userAuth==null)
            userAuth= new UserAuthentication();
        return userAuth;
    }

    public String getLocationForProfile(){
        return "Vancouver, CA";
    }

    public String getLoggedInUsername(){
        return getUserAuth().userNameLogin;
    }

    public String getLoggedInUserId(){
        return getUserAuth().userId;
    }

    public String getGreatestAchievement() {
        return mGreatestAchievement;
    }

    public void setGreatestAchievement(String mGreatestAchievement) {
        this.mGreatestAchievement = mGreatestAchievement;
    }

    public void setLoggedInUserId(String mLoggedInUserId) {
        getUserAuth().userId = mLoggedInUserId;
    }

    public String getEmail() {
        return userEmail;
    }

    public void setEmail(String email) {
        this.userEmail = email;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhoneNumer() {
        return userPhoneNumber;
    }

    public void setPhoneNumer(String phoneNumer) {
        this.userPhoneNumber = phoneNumer;
    }
    public Pictures getPictures() {
        return pictures;
    }
    /**
     * For Team Player the stored result is 13 characters: the 11 letters and spaces plus two quote
     * marks.
     */
    private String addQuotes(String aAttribute) {
        return "\"" + aAttribute + "\"";
    }

    public String getUserNickname() {
        return userNickname;
    }

    public void setUserNickname(String userNickname){
        this.userNickname = userNickname;
    }

    public String getUserRegistrationDate() {
        return userRegistrationDate;
    }

    public void setUserRegistrationDate(String aDate) {
        this.userRegistrationDate = aDate;
    }

    public String getUserTagline() {
        return userTagline;
    }

    public void setUserTagline(String userTagline) {
        this.userTagline = userTagline;
    }

    public void setPictures(Pictures pictures) {
        this.pictures = pictures;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getQbUserId() {
        return qBUserId;
    }

    /**
     * "42" stores 42. Non-numeric or null input raises NumberFormatException, which is printed and
     * leaves the previous value, 0 if never set.
     */
    public void setQbUserId(String qbUserId) {
        try {
            qBUserId = Integer.parseInt(qbUserId);
        }catch(NumberFormatException nfe ){
            nfe.printStackTrace();
        }
    }

    public void setUserAuth(UserAuthentication userAuth) {
        this.userAuth = userAuth;
    }
}
