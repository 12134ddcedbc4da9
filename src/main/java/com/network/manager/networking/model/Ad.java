/*
 * Carries one listing's data (id, title, price, address, location, pictures, attribute maps,
 * features, status and ranking counters), mostly through plain getters and setters, and moves it
 * between Android components as a Parcelable. Start and end date strings are passed through
 * Utils.normalizedDateTime and parsed with one shared formatter. Those dates feed the post-age,
 * expiry and formatted-date methods. The pictures map, keyed by NetworkConfig size keys, feeds the
 * picture lists and picture count, and the ranking strings become display strings: "-" for pending
 * or delayed ads, and capped with R.string.BigStat. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order, and a stub ad sends only its stub flag. Equality and
 * hashing go by mId alone.
 */
package com.network.manager.networking.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.network.manager.R;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.util.Utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Instances are mutable and unsynchronized; every setter replaces the field directly, except the
 * two feature setters, which merge into an existing set.
 */
public class Ad implements Parcelable {

	private static final String TAG = Ad.class.getSimpleName();

	/**
	 * Shared by every instance and by each date method: start and end strings are first normalized
	 * by Utils.normalizedDateTime, then parsed against this pattern with milliseconds and a
	 * general time-zone suffix.
	 */
	private final static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz");

	/**
	 * Each price kind carries a fixed label that getValue returns; the specified-amount kind
	 * carries an empty label.
	 */
	public enum AdPrice {
		PRICE_TYPE_SPECIFIED_AMOUT(""),
		PRICE_TYPE_FREE("Contact"),
		PRICE_TYPE_CONTACT("Contact"),
		PRICE_TYPE_SWAP_TRADE("Swap/Trade");

		private String value;

		AdPrice(String v) {
			this.value = v;
		}

		public String getValue() {
			return this.value;
		}
	}

	private String mId;
	private String mPriceValue;
	private String mPriceType;
	private String mTitle;
	private String description;

	// address
	private String mAddressCity;
	private String mAddressState;
	private String mFullAddress;
	private String mNeighborhood;
	private String mExternalReferenceId;
	private String mAddressStreet;
	private String mAddressZipCode;
	private String mAddressLatitude;
	private String mAddressLongitude;

	private String mLocationId;
	private String mLocationName;
	private String mLocationLocalizedName;
	private String mLocationLatitude;
	private String mLocationLongitude;

	private ArrayList<AttributeData> attributeDataList;

	private VideoInfo mVideoInfo;

	private Hashtable<String, ArrayList<String> > mHtpictures;

	private int mHtVideoId;

	private String mCurrencySymbol;
	private String mCurrencyCode;

	private Hashtable<String, String> mHtLinks;

	/**
	 * Start and end default to empty strings rather than null; text that fails to parse drives
	 * each date method into its own fallback (now, null, 0 or the raw string).
	 */
	private String mStartDateTime = "";

	private String mEndDateTime = "";

	private String mModificationDateTime;

	private String mCategoryId = "";
	private String mCategoryName = "";

	private String mUserId;
	private String mUserEmail;

	private String mPhone;

	private boolean mCheckedFlag;

	private String mAdType;
	/**
	 * -1 marks an ad that has not been given a list position.
	 */
	private int position = -1;
	private String feedSource;
	private String feedSourceGATag;
	private String viewLikeCount;

	private LinkedHashMap<String, String> mHtAttributes;
	private Hashtable<String, String> mHtAttributesContent;
	private Hashtable<String, String> mHtAttributesTypes;
	private Hashtable<String, String> mHtAttributesSubTypes;
	private Hashtable<String, String> mHtAttributesStartValues;
	private Hashtable<String, String> mHtAttributesEndValues;
	private Hashtable<String, String> mHtAttributeNames;

	private AdStatus status = AdStatus.ACTIVE;

	private boolean mAddedToWachtlist = false;

	// ranking
	private int userAdCount = -1;
	private String rank;
	private String viewAdCount;
	private String pageNumber;
	private String replyCount;
	/**
	 * Starts at "0", so getDisplayAdWatchlistCount shows "0" rather than "-" until a count is set,
	 * unless the ad is pending or delayed.
	 */
	private String watchlistAdCount = "0";
	private Hashtable<String, String> moreInfo;

	private HashSet<String> activeFeatures;
	private HashSet<String> purchasedFeatures;

	private boolean hasVideo = false;
	private int pictureCount = 0;
	private String errorMessage = null;
	private String replyTemplateName;

	// query limit check
	private boolean rateLimitState = false;
	/**
	 * Written to a parcel by constant name and read back with valueOf, so the names must match
	 * exactly between the writing and reading sides.
	 */
	private RateLimitStatus rateLimitStatus = RateLimitStatus.NOT_CHECKED;

	public enum RateLimitStatus {
		NOT_CHECKED, IN_PROCESS, CHECKED
	}

	private boolean isStub = false;
	private boolean detailsLoaded = false;

	/**
	 * The numbers run 0 to 6 in declaration order, so each value equals its ordinal. The Parcel
	 * constructor relies on this, because it reads status back with values()[n] after
	 * writeToParcel writes getValue(); renumbering or reordering constants breaks that round trip.
	 */
	public enum AdStatus {
		ACTIVE(0),
		PENDING(1),
		DELAYED(2),
		DELETED(3),
		INACTIVE(4),
		PAUSED(5),
		PAYABLE(6);

		private int val;

		AdStatus(int v) {
			this.val = v;
		}

		public int getValue() {
			return this.val;
		}
	}

	/**
	 * A new ad starts as ACTIVE with every other field at its declared default.
	 */
	public Ad() {
		status = AdStatus.ACTIVE;
	}

	// deserialize
	public Ad(Parcel parcel) {
		// The read order mirrors writeToParcel exactly, and the Utils load helpers must pair with
		// the matching save helpers. For a stub only the flag is read, so all other fields keep
		// their field-initializer defaults (ACTIVE status, position -1, empty dates).
		isStub = (parcel.readInt() == 1);
		if (!isStub) {
			description = parcel.readString();
			detailsLoaded = (parcel.readInt() == 1);

			mAddressCity = parcel.readString();
			mAddressLatitude = parcel.readString();
			mAddressLongitude = parcel.readString();
			mAddressState = parcel.readString();
			mAddressStreet = parcel.readString();
			mAddressZipCode = parcel.readString();

			mCategoryId = parcel.readString();
			mCategoryName = parcel.readString();
			mCheckedFlag = (parcel.readInt() == 1);

			mCurrencyCode = parcel.readString();
			mCurrencySymbol = parcel.readString();

			mHtLinks = Utils.loadStringHashtable(parcel);
			mHtpictures = Utils.loadStringListHashtable(parcel);

			mId = parcel.readString();

			mLocationId = parcel.readString();
			mLocationLatitude = parcel.readString();
			mLocationLocalizedName = parcel.readString();
			mLocationLongitude = parcel.readString();
			mLocationName = parcel.readString();

			mModificationDateTime = parcel.readString();

			moreInfo = Utils.loadStringHashtable(parcel);

			mPhone = parcel.readString();
			mPriceType = parcel.readString();
			mPriceValue = parcel.readString();

			mStartDateTime = parcel.readString();
			mEndDateTime = parcel.readString();

			userAdCount = parcel.readInt();
			rank = parcel.readString();
			viewAdCount = parcel.readString();
			pageNumber = parcel.readString();
			replyCount = parcel.readString();
			watchlistAdCount = parcel.readString();

			hasVideo = (parcel.readInt() == 1);
			mTitle = parcel.readString();
			pictureCount = parcel.readInt();
			// Indexes values() directly, so an int outside 0 to 6 throws
			// ArrayIndexOutOfBoundsException.
			status = AdStatus.values()[parcel.readInt()];

			position = parcel.readInt();
			// The state flag travels as the text "true" or "false"; Boolean.parseBoolean turns any
			// other text into false.
			this.rateLimitStatus = RateLimitStatus.valueOf(parcel.readString());
			rateLimitState = Boolean.parseBoolean(parcel.readString());

			this.mUserId = parcel.readString();
			this.mUserEmail = parcel.readString();
			mHtVideoId = parcel.readInt();
			mVideoInfo = parcel.readParcelable(VideoInfo.class.getClassLoader());
			mHtAttributes = Utils.loadStringLinkedHashMap(parcel);
			mHtAttributesContent = Utils.loadStringHashtable(parcel);
			mHtAttributesTypes = Utils.loadStringHashtable(parcel);
			mHtAttributesSubTypes = Utils.loadStringHashtable(parcel);
			mHtAttributesStartValues = Utils.loadStringHashtable(parcel);
			mHtAttributesEndValues = Utils.loadStringHashtable(parcel);
			mHtAttributeNames = Utils.loadStringHashtable(parcel);
			activeFeatures = Utils.loadStringHashSet(parcel);
			purchasedFeatures = Utils.loadStringHashSet(parcel);
		}
	}

	/**
	 * Used to make a placeholder ad; writeToParcel sends only the stub flag for it, so nothing
	 * else survives parceling.
	 */
	public Ad(boolean isStub) {
		status = AdStatus.ACTIVE;

		this.isStub = isStub;
	}

	@Override
	public String toString() {
		// Builds "id: title", printing "null" for any unset part.
		return mId + ": "+mTitle;
	}

	public final String getErrorMessage(){
		return this.errorMessage;
	}

	public final void setErrorMessage(String errorMessage){
		this.errorMessage = errorMessage;
	}

	/**
	 * True only when a message is set and non-empty; an empty string counts as no error.
	 */
	public final boolean getErrorState(){
		return (this.errorMessage != null) && (this.errorMessage.length() > 0);
	}

	public boolean isAddedToWachtlist() {
		return mAddedToWachtlist;
	}

	public void setAddedToWachtlist(boolean addedToWachtlist) {
		mAddedToWachtlist = addedToWachtlist;
	}

	public final String getTitle() {
		return mTitle;
	}

	public final void setTitle(String title) {
		this.mTitle = title;
	}

	public final String getId() {
		return mId;
	}

	public final void setId(String id) {
		this.mId = id;
	}

	public final String getPriceValue() {
		return mPriceValue;
	}

	public final void setPriceValue(String price) {
		this.mPriceValue = price;
	}

	public final String getPriceType() {
		return mPriceType;
	}

	public final void setPriceType(String priceType) {
		this.mPriceType = priceType;
	}

	public final String getFullAddress() {
		return this.mFullAddress;
	}

	public final void setFullAddress(String fulladdress) {
		this.mFullAddress = fulladdress;
	}

	public String getExternalReferenceId() {
		return this.mExternalReferenceId;
	}

	public void setExternalReferenceId(String mExternalReferenceId) {
		this.mExternalReferenceId = mExternalReferenceId;
	}

	public final String getNeighborhood(){
		return this.mNeighborhood;
	}

	public final void setNeighborhood(String neighborhood){
		this.mNeighborhood = neighborhood;
	}

	public final String getAddressCity() {
		return mAddressCity;
	}

	public final void setAddressCity(String mAddressCity) {
		this.mAddressCity = mAddressCity;
	}

	public final String getAddressLatitude() {
		return mAddressLatitude;
	}

	public final String getAddressLongitude() {
		return mAddressLongitude;
	}

	public final String getAddressState() {
		return mAddressState;
	}

	public final void setAddressState(String mAddressState) {
		this.mAddressState = mAddressState;
	}

	public final String getAddressStreet() {
		return mAddressStreet;
	}

	public final void setAddressStreet(String mAddressStreet) {
		this.mAddressStreet = mAddressStreet;
	}

	public final String getAddressZipCode() {
		return mAddressZipCode;
	}

	public final void setAddressZipCode(String mAddressZipCode) {
		this.mAddressZipCode = mAddressZipCode;
	}

	public final String getCurrencySymbol() {
		return mCurrencySymbol;
	}

	public final void setCurrencySymbol(String mCurrencySymbol) {
		this.mCurrencySymbol = mCurrencySymbol;
	}

	public final String getCurrencyCode() {
		return mCurrencyCode;
	}

	public final void setCurrencyCode(String mCurrencySymbol) {
		this.mCurrencyCode = mCurrencySymbol;
	}

	public final Hashtable<String, String> getLinks() {
		return mHtLinks;
	}

	public final void setLinks(Hashtable<String, String> mHtLinks) {
		this.mHtLinks = mHtLinks;
	}

	/**
	 * These city accessors read and write the same mAddressLatitude and mAddressLongitude fields
	 * as the address getters, so setting either pair changes both.
	 */
	public String getCityLatitude() {
		return this.mAddressLatitude;
	}

	public void setCityLatitude(String cityLatitude) {
		this.mAddressLatitude = cityLatitude;
	}

	public String getCityLongitude() {
		return this.mAddressLongitude;
	}

	public void setCityLongitude(String cityLongitude) {
		this.mAddressLongitude = cityLongitude;
	}

	public final String getLocationLatitude() {
		return mLocationLatitude;
	}

	public final void setLocationLatitude(String mLocationLatitude) {
		this.mLocationLatitude = mLocationLatitude;
	}

	public final String getLocationLongitude() {
		return mLocationLongitude;
	}

	public final void setLocationLongitude(String mLocationLongitude) {
		this.mLocationLongitude = mLocationLongitude;
	}

	public String getFeedSource(){
		return this.feedSource;
	}

	public void setFeedSource(String src){
		this.feedSource = src;
	}

	public String getFeedSourceGATag(){
		return this.feedSourceGATag;
	}

	public void setFeedSourceGATag(String src){
		this.feedSourceGATag = src;
	}

	public final Hashtable<String, ArrayList<String> > getPictures() {
		return mHtpictures;
	}

	public final boolean hasPictures(){
		Hashtable<String, ArrayList<String> > pics = getPictures();
		return ((pics != null) && (pics.size() > 0));
	}

	/**
	 * The stored int is autoboxed; it stays 0 until setVideoId runs.
	 */
	public final Integer getVideoId() {
		return mHtVideoId;
	}

	/**
	 * Creates an empty VideoInfo on first call and keeps it, so this never returns null, but
	 * calling it can change what writeToParcel sends.
	 */
	public final VideoInfo getVideoInfo() {
		if(mVideoInfo == null){
			mVideoInfo = new VideoInfo();
		}
		return mVideoInfo;
	}

	public void setVideoInfo(VideoInfo videoInfo) {
		this.mVideoInfo = videoInfo;
	}

	public final void setPictures(Hashtable<String, ArrayList<String> > picture) {
		this.mHtpictures = picture;
	}

	/**
	 * The Integer is unboxed into an int field, so passing null throws NullPointerException.
	 */
	public final void setVideoId(Integer iVideoId) {
		this.mHtVideoId = iVideoId;
	}

	public final String getLocationName() {
		return mLocationName;
	}

	public final void setLocationName(String locationName) {
		this.mLocationName = locationName;
	}

	public final String getLocationLocalizedName() {
		return mLocationLocalizedName;
	}

	public final void setLocationLocalizedName(String mLocationLocalizedName) {
		this.mLocationLocalizedName = mLocationLocalizedName;
	}

	public void setCheckedFlag(boolean checkedFlag) {
		mCheckedFlag = checkedFlag;
	}

	public boolean isCheckedFlag() {
		return mCheckedFlag;
	}

	public void setAdType(String adType) {
		mAdType = adType;
	}

	public String getAdType() {
		return mAdType;
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

	public String getUserId(){
		return mUserId;
	}

	public void setUserEmail(String userEmail) {
		mUserEmail = userEmail;
	}

	public String getUserEmail() {
		return mUserEmail;
	}

	/**
	 * true gives ACTIVE and false gives INACTIVE; no other status can be set through this method.
	 */
	public void setActive(boolean status) {
		this.status = status ? AdStatus.ACTIVE : AdStatus.INACTIVE;
	}

	// Returns an empty string when no extra info has been stored.
	public String getMoreInfo(String key) {
		// A missing or empty map gives "", but a non-empty map without the key gives null, so
		// callers must handle both. Hashtable also throws NullPointerException for a null key once
		// the map holds anything.
		return (moreInfo==null || moreInfo.size()==0)? "" : moreInfo.get(key);
	}

	public void putMoreInfo(String key, String value) {
		if (moreInfo == null) {
			moreInfo = new Hashtable<String, String>();
		}
		// The map is a Hashtable, so a null key or null value throws NullPointerException here.
		moreInfo.put(key, value);
	}

	public boolean isActive() {
		return status == AdStatus.ACTIVE;
	}

	public boolean isPending() {
		return status == AdStatus.PENDING;
	}

	public boolean isDelayed() {
		return status == AdStatus.DELAYED;
	}

	public boolean isPaused() {
		return status == AdStatus.PAUSED;
	}

	public boolean isPayable() { return status == AdStatus.PAYABLE; }

	public boolean isDeleted() {
		return status == AdStatus.DELETED;
	}

	public void setLocationId(String mLocationId) {
		this.mLocationId = mLocationId;
	}

	public String getLocationId(){
		return mLocationId;
	}

	public void setCategoryId(String categoryId) {
		this.mCategoryId = categoryId;
	}

	public String getCategoryId(){
		return mCategoryId;
	}

	public void setCategoryName(String categoryName) {
		this.mCategoryName = categoryName;
	}

	public String getCategoryName(){
		return mCategoryName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription(){
		return this.description;
	}

	public void setPhoneNumber(String mPhoneNumber) {
		this.mPhone = mPhoneNumber;
	}

	public String getPhoneNumber(){
		return mPhone;
	}

	public final LinkedHashMap<String, String> getAttributes() {
		return mHtAttributes;
	}

	public final void setAttributes(LinkedHashMap<String, String> htAttributes) {
		this.mHtAttributes = htAttributes;
	}

	public final Hashtable<String, String> getAttributesContent() {
		return mHtAttributesContent;
	}

	public final void setAttributesContent(Hashtable<String, String> htAttributesContent) {
		this.mHtAttributesContent = htAttributesContent;
	}

	public final Hashtable<String, String> getAttributesTypes() {
		return mHtAttributesTypes;
	}

	public final void setAttributesTypes(Hashtable<String, String> htAttributesTypes) {
		mHtAttributesTypes = htAttributesTypes;
	}

	public final Hashtable<String, String> getAttributesSubTypes() {
		return mHtAttributesSubTypes;
	}

	public final void setAttributesSubTypes(Hashtable<String, String> htAttributesSubTypes) {
		mHtAttributesSubTypes = htAttributesSubTypes;
	}

	public final Hashtable<String, String> getAttributesStartValues() {
		return mHtAttributesStartValues;
	}

	public final void setAttributesStartValues(Hashtable<String, String> htAttributesStartValues) {
		mHtAttributesStartValues = htAttributesStartValues;
	}

	public final Hashtable<String, String> getAttributesEndValues() {
		return mHtAttributesEndValues;
	}

	public final void setAttributesEndValues(Hashtable<String, String> htAttributesEndValues) {
		mHtAttributesEndValues = htAttributesEndValues;
	}

	public final Hashtable<String, String> getAttributesNames() {
		return mHtAttributeNames;
	}

	public final void setAttributesNames(Hashtable<String, String> htAttributeNames) {
		mHtAttributeNames = htAttributeNames;
	}

	public void setAttributeDataList(ArrayList<AttributeData> attributeDataList) {
		this.attributeDataList = attributeDataList;
	}

	public List<AttributeData> getAttributeDataList() {
		return attributeDataList;
	}

	public void setStatus(AdStatus s) {
		status = s;
	}

	public void setStatus(String sval) {
		try {
			// Enum.valueOf matches exact, case-sensitive constant names, so "ACTIVE" works and
			// "active" falls to PENDING. A null string throws NullPointerException, which the
			// general catch also turns into PENDING.
			status = AdStatus.valueOf(sval);
		} catch (IllegalArgumentException iae) {
			Log.w(TAG, "setStatus of '"+sval+"' is not valid; setting to PENDING");
			status = AdStatus.PENDING;
		} catch (Exception e) {
			Log.w(TAG, "setStatus failure (exception "+e.getClass().getSimpleName()+"); setting to PENDING");
			status = AdStatus.PENDING;
		}
	}

	public AdStatus getStatus() {
		return status;
	}

	public void setStartDateTime(String mStartDate) {
		this.mStartDateTime = mStartDate;
	}

	public String getStartDateTime() {
		return this.mStartDateTime;
	}

    public void setEndDateTime(String mStartDate) {
        this.mEndDateTime = mStartDate;
    }

    public String getEndDateTime() {
        return this.mEndDateTime;
    }

	/**
	 * Any text that fails to parse yields the current time, so callers cannot tell a bad start
	 * date from one set just now.
	 */
	public Date getStartDateTimeAsDate() {
		Date date;
		try {
			date = formatter.parse(Utils.normalizedDateTime(mStartDateTime));
		} catch(ParseException pe) {
			date = new Date();
		}
		return date;
	}

    /**
     * Unlike the start date, a parse failure yields null, which isExpiring treats as not expiring;
     * only ParseException is caught, so other exceptions propagate.
     */
    public Date getEndDateTimeAsDate() {
        Date date = null;
        try {
            date = formatter.parse(Utils.normalizedDateTime(mEndDateTime));
        } catch(ParseException pe) {
        }
        return date;
    }

	public final String getModificationDateTime() {
		return this.mModificationDateTime;
	}

	public final void setModificationDateTime(String mModificationDateTime) {
		this.mModificationDateTime = mModificationDateTime;
	}

	public final int getUserAdCount(){
			return userAdCount;
	}

	public final void setUserAdCount(int count) {
		this.userAdCount = count;
	}

	public final String getAdRank(){
			return rank;
	}

	public final void setAdRank(String r) {
		this.rank = r;
	}

	public final String getAdViewCount(){
		return viewAdCount;
	}

	public final void setAdViewCount(String c) {
		this.viewAdCount = c;
	}

	public String getViewLikeCount() {
		return viewLikeCount;
	}

	public void setViewLikeCount(String viewLikeCount) {
		this.viewLikeCount = viewLikeCount;
	}

	public final String getAdPageNumber(){
		return pageNumber;
	}

	public final void setAdPageNumber(String c) {
		this.pageNumber = c;
	}

	public final String getAdReplyCount(){
        return replyCount;
	}

	public final void setAdReplyCount(String c) {
		this.replyCount = c;
	}

	public final String getAdWatchlistCount() {
		return watchlistAdCount;
	}

	public final void setAdWatchlistCount(String c) {
		watchlistAdCount = c;
	}

	public final HashSet<String> getActiveFeatures() {
		return activeFeatures;
	}

	public final void setActiveFeatures(HashSet<String> activeFeatures) {
		// The first non-null set is adopted as is, not copied, so later changes to the caller's
		// set show up here. After that, sets are merged with addAll, a null argument changes
		// nothing, and no call ever removes a feature.
		if (this.activeFeatures == null) {
			this.activeFeatures = activeFeatures;
		} else if (activeFeatures != null) {
			this.activeFeatures.addAll(activeFeatures);
    	}
	}

	public final HashSet<String> getPurchasedFeatures() {
		return purchasedFeatures;
	}

	public final void setPurchasedFeatures(HashSet<String> purchasedFeatures) {
		if (this.purchasedFeatures == null) {
			this.purchasedFeatures = purchasedFeatures;
		} else if (purchasedFeatures != null) {
			this.purchasedFeatures.addAll(purchasedFeatures);
		}
	}

	public final String getReplyTemplateName(){
		return replyTemplateName;
	}

	public final void setReplyTemplateName(String s) {
		this.replyTemplateName = s;
	}

	public boolean isStub() {
		return isStub;
	}

	// An ad is a top ad when the "AD_GP_TOP_AD" feature is active.
	public final boolean isTopAd() {
		// Needs the active set to contain the exact string; purchased but inactive features do not
		// count.
		return (activeFeatures != null && activeFeatures.contains("AD_GP_TOP_AD"));
	}

	/**
	 * Get best localized location for display purposes. Looks at localizedName, city, state.
	 * @return localized location (if possible)
	 */
	public final String getBestLocalizedLocation() {
		// Returns the localized name whenever it is non-null, even if it is empty. Otherwise city
		// "Toronto" with state "ON" gives "Toronto, ON", city alone gives "Toronto", and state
		// alone gives "ON".
		if (getLocationLocalizedName() != null)
			return getLocationLocalizedName();
		else if ((getAddressCity() != null) && (getAddressCity().length() > 0))
			return ((getAddressState() != null) && (getAddressState().length() > 0)) ?
					getAddressCity() + ", " + getAddressState() : getAddressCity();
		else if ((getAddressState() != null) && (getAddressState().length() > 0))
			return getAddressState();
		else
			return "UNKNOWN LOCATION";
	}

	/**
	 * Formats the start date-time with the given pattern; falls back to the raw start date-time.
	 */
	public String getFormattedDateTime(String format) {
		String out;
		try {
			// The output pattern is applied in the default locale and time zone. Any failure,
			// including a bad pattern string, which SimpleDateFormat rejects with
			// IllegalArgumentException, returns the raw start string instead.
			Date date = formatter.parse(Utils.normalizedDateTime(mStartDateTime));
			SimpleDateFormat FORMATTER = new SimpleDateFormat(format);
			out = FORMATTER.format(date);
		} catch (Exception e) {
			out = getStartDateTime();
		}
		return out;
	}

	/**
	 * Get start-date time since start of epoch. Use getPostAge if want age of ad at current time.
	 * @return start-date time (milliseconds since start of epoch), 0 if it cannot be parsed
	 */
	public long getPostDateInSeconds() {
		// Any exception during parsing is logged and gives 0, so 0 means the date could not be
		// read.
		Date date = null;
		try {
			date = formatter.parse(Utils.normalizedDateTime(mStartDateTime));
		} catch (Exception e) {
			Log.e(TAG,"getPostDateInSeconds exception: '"+mStartDateTime+"'", e);
		}

		return (date == null) ? 0L : date.getTime();
	}

	/**
	 * Get age (date time) of ad.
	 * @return age of ad in milliseconds
	 */
	public long getPostAge() {
		// Returns now minus the start time; a start three hours ago gives 10,800,000. A start in
		// the future gives a negative value, and a parse failure is logged and gives 0.
		long ret = 0;
		long curTime = System.currentTimeMillis();
		try {
			Date date = formatter.parse(Utils.normalizedDateTime(mStartDateTime));
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
			ret = curTime - cal.getTime().getTime();
		} catch(Exception e) {
			Log.w(TAG, "getPostDateSeconds exception: '"+mStartDateTime+"'", e);
		}
		return ret;
	}

	public long getPostAgeInDays() {
		// Subtracts Utils.secondsInToday() from the age, then counts whole 86,400,000 ms days plus
		// one. An adjusted age of 0 gives 1, 90,000,000 gives 2, and any negative result gives 0.
		long adjustedAge = (getPostAge() - Utils.secondsInToday());
		return (adjustedAge >= 0) ? ((adjustedAge / 86400000L)+1L) : 0L;
	}

	public boolean getDetailsLoaded() {
		return detailsLoaded;
	}

	public void setDetailsLoaded(boolean dl) {
		detailsLoaded = dl;
	}

	public void setPictureCount(int cnt) {
		this.pictureCount = cnt;
	}

	public int getPictureCount() {
		// Counts only the extra-large list and ignores the stored pictureCount, so setPictureCount
		// does not change this result.
		ArrayList<String> pictures = getImagePanelPictureList();
		return (pictures != null) ? pictures.size() : 0;
	}

	/**
	 * Returns the stored list itself, so changes to it alter the ad. When the key is absent it
	 * returns a fresh empty list, whereas the two methods below return null.
	 */
	public ArrayList<String> getImagePanelPictureList() {
		return ((mHtpictures != null) && mHtpictures.containsKey(NetworkConfig.getInstance().EXTRA_LARGE)) ?
				mHtpictures.get(NetworkConfig.getInstance().EXTRA_LARGE) :
				new ArrayList<>();
	}

	public List<String> getAdDetailsPictureUrlList() {
		return ((mHtpictures != null) && mHtpictures.containsKey(NetworkConfig.getInstance().AD_DETAILS_PICTURE_REL)) ?
				mHtpictures.get(NetworkConfig.getInstance().AD_DETAILS_PICTURE_REL) :
				null;
	}

	public List<String> getAdThumbnailPictureUrlList() {
		return ((mHtpictures != null) && mHtpictures.containsKey(NetworkConfig.getInstance().THUMBNAIL)) ?
				mHtpictures.get(NetworkConfig.getInstance().THUMBNAIL) :
				null;
	}

	/**
	 * Returns the first details-size URL, or null when the list is missing or empty.
	 */
	public String getAdDetailsPictureUrl() {
		List<String> urls = getAdDetailsPictureUrlList();
		return ((urls != null) && (urls.size() > 0)) ? urls.get(0) : null;
	}

	public void setPosition(int p) {
		position = p;
	}

	public int getPosition() {
		return position;
	}

	public void setRateLimitStatus(RateLimitStatus s) {
		this.rateLimitStatus = s;
	}

	public RateLimitStatus getRateLimitStatus() {
		return this.rateLimitStatus;
	}

	public boolean isRateLimitChecked() {
		return this.rateLimitStatus == RateLimitStatus.CHECKED;
	}

	public void setRateLimitState(boolean rl) {
		this.rateLimitState = rl;
	}

	public boolean getRateLimitState() {
		return this.rateLimitState;
	}

	/**
	 * Reads the link stored under "self"; this is null when there are no links or no such key.
	 */
	public String extractSelfLink() {
		return (getLinks() != null) ? getLinks().get("self") : null;
	}

	public String getDisplayAdRank() {
			String rank;
			if (isPending() || isDelayed()){
					rank = "-";
			}else{
					rank = this.rank;
					// Text that does not parse, including a null rank, leaves 0 and so is never
					// capped; the raw rank, possibly null, is returned.
					int rankNumeric = 0;
					try {
							rankNumeric = Integer.parseInt(rank);
					} catch (Exception e) {
				/* pass */
					}
					// Uses strict greater-than: if the maximum were 100, "100" is shown as is and
					// "101" becomes the BigStat string built from 100.
					if (rankNumeric > NetworkConfig.getInstance().MAXIMUM_AD_RANK){
						rank =
							NetworkConfig.getAppContext().getString(R.string.BigStat,
									NetworkConfig.getInstance().MAXIMUM_AD_RANK);
					}
			}
			return rank;
	}

	public String getDisplayAdPageNumber(){
			String displayPageNumberString;
			if (isPending() || isDelayed() || pageNumber == null || pageNumber.equals("")){
					displayPageNumberString = "-";
			}else{
					int adPage = 0;
					try {
							adPage = Integer.parseInt(pageNumber);
					} catch (Exception e) {
				/* pass */
					}

					// Uses greater-or-equal, unlike the rank check, and writes the capped text
					// back into pageNumber. Later calls then parse that text as 0 and return the
					// stored text, and it is what gets parceled.
					if(adPage >= NetworkConfig.getInstance().MAXIMUM_AD_PAGE_NUMBER){
						pageNumber = NetworkConfig.getAppContext().getString(R.string.BigStat,
								NetworkConfig.getInstance().MAXIMUM_AD_PAGE_NUMBER);
					}

					displayPageNumberString = pageNumber;
			}
			return displayPageNumberString;
	}

	/**
	 * Pending or delayed ads, and missing or empty counts, show "-"; otherwise the stored text is
	 * returned unchanged.
	 */
	public String getDisplayAdViewCount() {
			String viewCount;
			if (isPending() || isDelayed() || viewAdCount == null || viewAdCount.equals("")){
					viewCount = "-";
			}else{
					viewCount = viewAdCount;
			}
			return viewCount;
	}

	public String getDisplayAdReplyCount() {
			String replyCountString;
			if (isPending() || isDelayed() || replyCount == null || replyCount.equals("")){
					replyCountString = "-";
			}else{
					replyCountString = replyCount;
			}
			return replyCountString;
	}

	public String getDisplayAdWatchlistCount() {
			String watchlistCount;
			if (isPending() || isDelayed() || watchlistAdCount == null || watchlistAdCount.equals("")){
				watchlistCount = "-";
			}else{
				watchlistCount = watchlistAdCount;
			}
			return watchlistCount; 
	}

	// implementation of Parcelable

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order must stay identical to the Parcel constructor. Full address, neighborhood,
	 * external reference id, attribute data list, ad type, feed source and tag, like count,
	 * watchlist flag, error message and reply template name are not written, so a parceled copy
	 * has them at their defaults.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(isStub ? 1 : 0);
		if (!isStub) {
			parcel.writeString(description);
			parcel.writeInt(detailsLoaded ? 1 : 0);

			parcel.writeString(mAddressCity);
			parcel.writeString(mAddressLatitude);
			parcel.writeString(mAddressLongitude);
			parcel.writeString(mAddressState);
			parcel.writeString(mAddressStreet);
			parcel.writeString(mAddressZipCode);

			parcel.writeString(mCategoryId);
			parcel.writeString(mCategoryName);
			parcel.writeInt(mCheckedFlag ? 1 : 0);

			parcel.writeString(mCurrencyCode);
			parcel.writeString(mCurrencySymbol);

			Utils.saveStringHashtable(parcel, mHtLinks);
			Utils.saveStringListHashtable(parcel, mHtpictures);

			parcel.writeString(mId);

			parcel.writeString(mLocationId);
			parcel.writeString(mLocationLatitude);
			parcel.writeString(mLocationLocalizedName);
			parcel.writeString(mLocationLongitude);
			parcel.writeString(mLocationName);

			parcel.writeString(mModificationDateTime);

			Utils.saveStringHashtable(parcel, moreInfo);

			parcel.writeString(mPhone);
			parcel.writeString(mPriceType);
			parcel.writeString(mPriceValue);

			parcel.writeString(mStartDateTime);
			parcel.writeString(mEndDateTime);

			parcel.writeInt(userAdCount);
			parcel.writeString(rank);
			parcel.writeString(viewAdCount);
			parcel.writeString(pageNumber);
			parcel.writeString(replyCount);
			parcel.writeString(watchlistAdCount);

			parcel.writeInt(hasVideo ? 1 : 0);
			parcel.writeString(mTitle);
			parcel.writeInt(pictureCount);
			// Writes the status number, which the reader uses as an index into values(); see
			// AdStatus.
			parcel.writeInt(status.getValue());

			parcel.writeInt(this.position);
			// rateLimitStatus must be non-null here, since toString is called on it.
			parcel.writeString(this.rateLimitStatus.toString());
			parcel.writeString(Boolean.toString(this.rateLimitState));

			parcel.writeString(this.mUserId);
			parcel.writeString(this.mUserEmail);

			parcel.writeInt(mHtVideoId);
			// Sends mVideoInfo as it stands, so an ad whose getVideoInfo was never called travels
			// with a null video.
			parcel.writeParcelable(this.mVideoInfo, 0);
			Utils.saveStringLinkedHashMap(parcel, mHtAttributes);
			Utils.saveStringHashtable(parcel, mHtAttributesContent);
			Utils.saveStringHashtable(parcel, mHtAttributesTypes);
			Utils.saveStringHashtable(parcel, mHtAttributesSubTypes);
			Utils.saveStringHashtable(parcel, mHtAttributesStartValues);
			Utils.saveStringHashtable(parcel, mHtAttributesEndValues);
			Utils.saveStringHashtable(parcel, mHtAttributeNames);
			Utils.saveStringHashSet(parcel, activeFeatures);
			Utils.saveStringHashSet(parcel, purchasedFeatures);
		}
	}

	/**
	 * Required by Parcelable; it rebuilds each ad through the Parcel constructor.
	 */
	public static final Parcelable.Creator<Ad> CREATOR = new Parcelable.Creator<Ad>() {
		@Override
		public Ad createFromParcel(Parcel parcel) {
			return new Ad(parcel);
		}

		@Override
		public Ad[] newArray(int size) {
			return new Ad[size];
		}
	};

	/**
	 * The four known tokens map to themselves, and matching is case-sensitive. A null token gives
	 * "SPECIFIED_AMOUNT", while any other text, for example "free", is logged and gives "FREE".
	 */
	public static String getApiPriceTypeName(String requestedName) {
		String rc;
		if (requestedName == null) {
			Log.e(TAG, "getApiPriceTypeName(): Price type token was null - returning SPECIFIED_AMOUNT");
			rc = "SPECIFIED_AMOUNT";
		} else if (requestedName.equals("FREE")) {
			rc = "FREE";
		} else if (requestedName.equals("SWAP_TRADE")) {
			rc = "SWAP_TRADE";
		} else if (requestedName.equals("PLEASE_CONTACT")) {
			rc = "PLEASE_CONTACT";
		} else if (requestedName.equals("SPECIFIED_AMOUNT")) {
			rc = "SPECIFIED_AMOUNT";
		} else {
			Log.e(TAG, "getApiPriceTypeName(): Price type name look-up failed - returning FREE");
			rc = "FREE";
		}

		return rc;
	}

	/**
	 * mId must be set before equals or hashCode is used, for example before adding to a HashSet,
	 * because both call methods on it and a null id throws NullPointerException.
	 */
	@Override
	public boolean equals(Object o) {
		return ((o instanceof Ad) && this.mId.equals(((Ad) o).mId));
	}

	@Override
	public int hashCode() {
		// Equal ads share mId, so they hash alike.
		return mId.hashCode();
	}

	public boolean hasVideo() {
		return hasVideo;
	}

	public void setHasVideo(boolean hasVideo) {
		this.hasVideo = hasVideo;
	}


	public String formatPostPrice(String price) {
		String retPrice = "Contact";

		if (!TextUtils.isEmpty(price)) {
			// Thousands separators are dropped before parsing, so "1,234.99" gives "$1,234.99" in
			// the Canadian format. A null or empty price returns "Contact".
			String cleanValue = price.replace(",", "");

			// This local formatter shadows the static date formatter. It uses Canadian currency
			// formatting with a dollar sign and two decimals.
			DecimalFormat formatter = (DecimalFormat)DecimalFormat.getCurrencyInstance(Locale.CANADA);

			// Text that is still not a plain number after removing commas, such as "12 OBO", makes
			// new BigDecimal throw NumberFormatException out of this method.
			retPrice = formatter.format(new BigDecimal(cleanValue));
		}

		return retPrice;
	}

	public boolean isExpiring() {
		final int DAYS_TO_SHOW_EXPIRATION_BADGE = 5;

		Date mCurrentDate = Calendar.getInstance().getTime();

		if (getEndDateTimeAsDate() != null) {
			// TimeUnit.DAYS.convert truncates toward zero: an end 5 days 23 hours away gives 5 and
			// shows the badge, while 6 days 1 hour gives 6 and does not. An end already past gives
			// 0 or less, which also counts as expiring.
			int days = (int) TimeUnit.DAYS.convert(getEndDateTimeAsDate().getTime()  - mCurrentDate.getTime(), TimeUnit.MILLISECONDS);
			return (days <= DAYS_TO_SHOW_EXPIRATION_BADGE);
		}

		return false;
	}

	/**
	 * True only when the "self-public-website" link exists and is non-empty; the "self" link alone
	 * is not enough.
	 */
	public boolean isReadyForShare() {

		boolean hasDetails = getLinks() != null && !getLinks().isEmpty()
				&& getLinks().get("self-public-website") != null
				&& !getLinks().get("self-public-website").isEmpty();

		return hasDetails;
	}
}
