/*
 * Holds the draft state of an ad being posted or edited: its text, category, location, per-field
 * support flags, length and digit limits, type lists, pictures, videos, attributes and a free-form
 * string dictionary. Instances travel between components as a Parcelable, so writeToParcel and the
 * Parcel constructor must write and read the same fields in the same order; cloneFromParcelable
 * relies on that round trip to build an independent copy. setCategoryId notifies the one
 * registered listener and marks attributes dirty when an existing category is replaced. Pictures
 * and videos can also be written to preferences as Base64 text of a Java-serialized stream, and
 * pictures can be read back.
 */
package com.network.manager.networking.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.util.Log;

import com.network.manager.networking.AttributesList;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.util.PrefixPreferences;
import com.network.manager.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class PostAdData implements Parcelable {

    /**
     * Local image paths; no setter exists, so this list is filled only by the Parcel constructor
     * or starts empty from the default constructor, and getImageCount adds its size to the picture
     * count.
     */
    private List<String> imagePaths;
    /**
     * The AdPicture list exposed through getAdImages and setAdImages, and the list that
     * saveAdImages and loadAdImages persist.
     */
    private List<AdPicture> cleanImages;
    private List<AdVideo> videos;

    /**
     * Not written to the parcel, so a parcelled or cloned instance comes back with false.
     */
    private boolean isAutoSave;

    /**
     * Not written to the parcel, so a parcelled or cloned instance has a null group name.
     */
    private String groupName;
    /**
     * Rebuilds an instance from a parcel written by writeToParcel and positioned at its start;
     * each read mirrors a write there, and any change in one order must be repeated in the other
     * or every later field is misread.
     */
    public PostAdData(Parcel in) {
        // Listeners are not parcelled, so a rebuilt instance starts with none registered and
        // category changes on it notify nobody.
        listeners = new LinkedList<>();
        dict = Utils.loadStringHashtable(in);

        // Every list is preceded by its count; a list that was null when written was counted as 0,
        // so it comes back as an empty list rather than null.
        int size = in.readInt();

        attributes = new AttributesList(size);
        for (int n = 0; n < size; n++) {
            attributes.add((AttributeData) in.readParcelable(AttributeData.class.getClassLoader()));
        }

        size = in.readInt();

        adTypes = new ArrayList<String>(size);
        for (int n = 0; n < size; n++) {
            adTypes.add(in.readString());
        }

        size = in.readInt();

        adTypesDisplay = new ArrayList<String>(size);
        for (int n = 0; n < size; n++) {
            adTypesDisplay.add(in.readString());
        }

        size = in.readInt();

        priceTypes = new ArrayList<String>(size);
        for (int n = 0; n < size; n++) {
            priceTypes.add(in.readString());
        }

        size = in.readInt();

        priceTypesDisplay = new ArrayList<String>(size);
        for (int n = 0; n < size; n++) {
            priceTypesDisplay.add(in.readString());
        }

        size = in.readInt();

        imagePaths = new ArrayList<String>(size);
        for (int n = 0; n < size; n++) {
            imagePaths.add(in.readString());
        }

        size = in.readInt();

        cleanImages = new ArrayList<AdPicture>(size);
        for (int n = 0; n < size; n++) {
            cleanImages.add((AdPicture) in.readParcelable(AdPicture.class.getClassLoader()));
        }

        size = in.readInt();

        videos = new ArrayList<>(size);
        for (int n = 0; n < size; n++) {
            videos.add((AdVideo) in.readParcelable(AdVideo.class.getClassLoader()));
        }

        size = in.readInt();

        // HashSet iteration order is not fixed, so the order of features after the round trip may
        // differ from the order in which they were added.
        activeFeatures = new HashSet<String>(size);
        for (int n = 0; n < size; n++) {
            activeFeatures.add(in.readString());
        }

        // Booleans travel as ints, 1 for true and 0 for false.
        dirtyAttributes = in.readInt() == 1;
        isEditAd = in.readInt() == 1;
        selectedCategoryId = in.readString();
        mSelectedCategoryName = in.readString();
        selectedLocation = in.readString();
        adTypeSupported = in.readString();
        priceTypeSupported = in.readString();
        emailSupported = in.readString();
        phoneSupported = in.readString();
        addressSupported = in.readString();
        fullAddressSupported = in.readString();
        streetSupported = in.readString();
        zipSupported = in.readString();
        mTitle = in.readString();
        mDescription = in.readString();
        mLocationName = in.readString();
        mLocationLatitude = in.readString();
        mLocationLongitude = in.readString();
        mPriceValue = in.readString();
        // A null ad id was written as an empty string, so after the round trip it is "" and no
        // longer null.
        adId = in.readString();

        // The -1 defaults set by the default constructor are written and read unchanged, so they
        // survive cloning.
        minTitleLength = in.readInt();
        maxTitleLength = in.readInt();
        minDescriptionLength = in.readInt();
        maxDescriptionLength = in.readInt();
        integerDigits = in.readInt();
        fractionDigits = in.readInt();

        // The UUID is carried over, so a clone reports the same identifier as its source.
        mUUID = in.readString();

        mChanged = in.readInt() == 1;
    }

    public interface PostAdCategoryListener {
        void onCategoryChanged();
    }

    /**
     * Creator the platform uses to rebuild instances and arrays from parcels; it delegates to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<PostAdData> CREATOR = new Parcelable.Creator<PostAdData>() {
        public PostAdData createFromParcel(Parcel in) {
            return new PostAdData(in);
        }

        public PostAdData[] newArray(int size) {
            return new PostAdData[size];
        }
    };

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Fresh draft with a random UUID and the numeric limits at -1; attributes, ad types, price
     * types and active features stay null until their setters run.
     */
    public PostAdData() {
        isAutoSave = false;

        minTitleLength = -1;
        maxTitleLength = -1;
        minDescriptionLength = -1;
        maxDescriptionLength = -1;
        integerDigits = -1;
        fractionDigits = -1;

        dirtyAttributes = false;
        dict = new Hashtable<>();

        imagePaths = new ArrayList<>();
        cleanImages = new ArrayList<>();

        videos = new ArrayList<>();

        listeners = new LinkedList<>();

        mUUID = UUID.randomUUID().toString();
    }

    public void setmLastEditItem(String mLastEditItem) {
        this.mLastEditItem = mLastEditItem;
    }

    public String getmLastEditItem() {
        return mLastEditItem;
    }

    public String getCategoryName() {
        return mSelectedCategoryName;
    }

    public void setCategoryName(String categoryName) {
        this.mSelectedCategoryName = categoryName;
    }

    private String mSelectedCategoryName;

    private String mPriceValue;

    public String getPriceValue() {
        return mPriceValue;
    }

    public void setPriceValue(String mPriceValue) {
        this.mPriceValue = mPriceValue;
    }

    public String getLocationLongitude() {
        return mLocationLongitude;
    }

    public void setLocationLongitude(String mLocationLongitude) {
        this.mLocationLongitude = mLocationLongitude;
    }

    public String getLocationLatitude() {
        return mLocationLatitude;
    }

    public void setLocationLatitude(String mLocationLatitude) {
        this.mLocationLatitude = mLocationLatitude;
    }

    private String mLocationLongitude;
    private String mLocationLatitude;

    public void setmLocationName(String mLocationName) {
        this.mLocationName = mLocationName;
    }

    public String getmLocationName() {
        return mLocationName;
    }

    private String mLocationName;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    private String mTitle;
    private String mDescription;

    public boolean isAutoSave() {
        return isAutoSave;
    }
    public void setIsAutoSave(boolean isAutoSave) {
        this.isAutoSave = isAutoSave;
    }

    private String mLastEditItem;
    /**
     * Copies by writing this instance into a pooled parcel and reading it back; the rewind to
     * position 0 is required because writing leaves the position at the end, and the parcel is
     * recycled only after the constructor has finished reading it.
     */
    public PostAdData cloneFromParcelable() {
        Parcel p = Parcel.obtain();
        this.writeToParcel(p, 0);
        p.setDataPosition(0);

        PostAdData clone = new PostAdData(p);
        p.recycle();
        return clone;
    }

    /**
     * Clears before adding, so at most one listener is kept and registering a new one drops the
     * previous.
     */
    public void registerCategoryListener(PostAdCategoryListener listener) {
        if (listeners != null) {
            listeners.clear();
            listeners.add(listener);
        }
    }

    private List<PostAdCategoryListener> listeners;

    private String mUUID;

    public String getUUID() {
        return mUUID;
    }

    /**
     * Backed by a Hashtable, so a null key, or a null value in put, throws NullPointerException.
     */
    public String get(String key) {
        return dict.get(key);
    }

    public void put(String key, String value) {
        dict.put(key, value);
    }

    private Hashtable<String, String> dict;

    /**
     * Marks the attributes as stale; setAttributes is what clears it again.
     */
    public void setDirty() {
        dirtyAttributes = true;
    }

    public boolean getDirty() {
        return dirtyAttributes;
    }

    public void setIsEditAd(boolean isEdit) {
        isEditAd = isEdit;
    }

    public boolean isEditAd() {
        return isEditAd;
    }

    public void setAdTypeSupported(String adTypeSupported) {
        this.adTypeSupported = adTypeSupported;
    }

    public String getAdTypeSupported() {
        return adTypeSupported;
    }

    public void setPriceTypeSupported(String priceTypeSupported) {
        this.priceTypeSupported = priceTypeSupported;
    }

    public String getPriceTypeSupported() {
        return priceTypeSupported;
    }

    public void setEmailSupported(String emailSupported) {
        this.emailSupported = emailSupported;
    }

    public String getEmailSupported() {
        return emailSupported;
    }

    public void setPhoneSupported(String phoneSupported) {
        this.phoneSupported = phoneSupported;
    }

    public String getPhoneSupported() {
        return phoneSupported;
    }


    public void setAddressSupported(String addressSupported) {
        this.addressSupported = addressSupported;
    }

    public String getAddressSupported() {
        return addressSupported;
    }

    public void setFullAddressSupported(String fullAddressSupported) {
        this.fullAddressSupported = fullAddressSupported;
    }

    public String getFullAddressSupported() {
        return fullAddressSupported;
    }

    public void setStreetSupported(String streetSupported) {
        this.streetSupported = streetSupported;
    }

    public String getStreetSupported() {
        return streetSupported;
    }

    public void setZipSupported(String zipSupported) {
        this.zipSupported = zipSupported;
    }

    public String getZipSupported() {
        return zipSupported;
    }

    private boolean isEditAd;


    public String getCatId() {
        return selectedCategoryId;
    }

    /**
     * Ignores null and an unchanged id, so neither marks dirty nor notifies; setting the first id
     * from null notifies without marking dirty, while replacing one does both, e.g. null to "5"
     * only notifies, then "5" to "7" marks dirty and notifies.
     */
    public void setCategoryId(String categoryId) {
        if (categoryId == null) {
            return;
        }
        if (categoryId.equals(selectedCategoryId)) {
            return;
        }
        if (selectedCategoryId != null) {
            setDirty();
        }

        this.selectedCategoryId = categoryId;
        // Listeners run after the field is updated, so getCatId inside onCategoryChanged already
        // returns the new id.
        if (listeners != null) {
            for(PostAdCategoryListener listener : listeners) {
                listener.onCategoryChanged();
            }
        }
    }
    public String getLocationId() {
        return selectedLocation;
    }

    public void setLocationId(String selectedLocation) {
        this.selectedLocation = selectedLocation;
    }

    public void setID(String id) {
        adId = id;
    }

    public String getID() {
        return adId;
    }

    /**
     * Stores the caller's set itself, so later changes the caller makes to that set show up here.
     */
    public void setActiveFeatures(HashSet<String> activeFeatures) {
        this.activeFeatures = activeFeatures;
    }

    public HashSet<String> getActiveFeatures() {
        return this.activeFeatures;
    }

    private String selectedCategoryId;
    private String selectedLocation;
    private String adTypeSupported;
    private String priceTypeSupported;
    private String emailSupported;
    private String phoneSupported;
    private String addressSupported;
    private String fullAddressSupported;
    private String streetSupported;
    private String zipSupported;
    private String adId;

    private boolean dirtyAttributes;

    /**
     * Null until setAttributes is called on a default-constructed instance; after a parcel round
     * trip it is never null.
     */
    public AttributesList getAttributes() {
        return attributes;
    }

    /**
     * Assigning a new attribute list resets the dirty flag that a category change may have set.
     */
    public void setAttributes(AttributesList attributes) {
        this.dirtyAttributes = false;
        this.attributes = attributes;
    }

    private AttributesList attributes;

    public List<String> getAdTypes() {
        return adTypes;
    }

    public List<String> getAdTypesDisplay() {
        return adTypesDisplay;
    }

    /**
     * The value list and its display list are kept as two parallel lists; nothing here checks that
     * their lengths match, and writeToParcel gives each its own count.
     */
    public void setAdTypes(ArrayList<String> types, ArrayList<String> typesDisplay) {
        adTypes = types;
        adTypesDisplay = typesDisplay;
    }
    private List<String> adTypes;
    private List<String> adTypesDisplay;

    public List<String> getPriceTypes() {
        return priceTypes;
    }

    public List<String> getPriceTypesDisplay() {
        return priceTypesDisplay;
    }

    /**
     * Same parallel-list arrangement as setAdTypes, for price types.
     */
    public void setPriceTypes(ArrayList<String> types, ArrayList<String> typesDisplay) {
        priceTypes = types;
        priceTypesDisplay = typesDisplay;
    }

    private HashSet<String> activeFeatures;
    private List<String> priceTypes;
    private List<String> priceTypesDisplay;

    public void setMinTitleLength(int minTitleLength) {
        this.minTitleLength = minTitleLength;
    }

    public int getMinTitleLength() {
        return minTitleLength;
    }

    public void setMaxTitleLength(int maxTitleLength) {
        this.maxTitleLength = maxTitleLength;
    }

    public int getMaxTitleLength() {
        return maxTitleLength;
    }

    public void setMinDescriptionLength(int minDescriptionLength) {
        this.minDescriptionLength = minDescriptionLength;
    }

    public int getMinDescriptionLength() {
        return minDescriptionLength;
    }

    public void setMaxDescriptionLength(int maxDescriptionLength) {
        this.maxDescriptionLength = maxDescriptionLength;
    }

    public int getMaxDescriptionLength() {
        return maxDescriptionLength;
    }

    public void setIntegerDigits(int integerDigits) {
        this.integerDigits = integerDigits;
    }

    public int getIntegerDigits() {
        return integerDigits;
    }

    public void setFractionDigits(int fractionDigits) {
        this.fractionDigits = fractionDigits;
    }

    public int getFractionDigits() {
        return fractionDigits;
    }

    private int minTitleLength;
    private int maxTitleLength;
    private int minDescriptionLength;
    private int maxDescriptionLength;
    private int integerDigits;
    private int fractionDigits;


    public List<String> getImagePaths() {
        return imagePaths;
    }

    public List<AdPicture> getAdImages() {
        return cleanImages;
    }
    public void setAdImages(List<AdPicture> cleanImages) {
        this.cleanImages = cleanImages;
    }

    public void setAdVideos(List<AdVideo> videos) {
        this.videos = videos;
    }

    /**
     * Creates an empty list when the field is null, so callers of this getter never receive null.
     */
    public List<AdVideo> getAdVideos() {
        if (videos == null) {
            videos = new ArrayList<>();
        }
        return videos;
    }

    /**
     * Persists the ad pictures as a Base64-encoded serialized list.
     *
     * @param editor to store the serialized/encoded images.
     */
    public void saveAdImages(PrefixPreferences.Editor editor) {

        // Chains an ObjectOutputStream through a Base64 encoder into a byte buffer; the stored
        // layout is an int count followed by each AdPicture object, and NO_WRAP keeps the text on
        // one line.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Base64OutputStream b64os = new Base64OutputStream(baos, Base64.NO_WRAP);

        try {
            ObjectOutputStream oos = new ObjectOutputStream(b64os);
            oos.writeInt(cleanImages.size());
            for (AdPicture picture : cleanImages) {
                oos.writeObject(picture);
            }
            // Closing the object stream also closes the Base64 stream, which writes the final
            // encoded bytes; the buffer must be read only after this.
            oos.close();

            b64os.flush();
            baos.flush();

        } catch (IOException e) {
            // A failure is only logged; execution continues and whatever was encoded so far,
            // possibly nothing, is still stored.
            Log.e(getClass().getSimpleName(), "I/O error.", e);
        }
        // loadAdImages reads this same key, so both methods must keep it identical.
        editor.putString("StepFourAttributePhotoSerial", baos.toString());
        try {
            baos.close();
        } catch (IOException e) {
            Log.e(getClass().getSimpleName(), "I/O error.", e);
        }
    }

    /**
     * Persists the ad videos as a Base64-encoded serialized list.
     *
     * @param editor to store the serialized/encoded videos.
     */
    public void saveAdVideos(PrefixPreferences.Editor editor) {

        // Same layout as saveAdImages, an int count followed by each AdVideo object, but stored
        // under its own key so pictures and videos do not overwrite each other.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Base64OutputStream b64os = new Base64OutputStream(baos, Base64.NO_WRAP);

        try {
            ObjectOutputStream oos = new ObjectOutputStream(b64os);
            // Reads the field directly rather than through getAdVideos, so a null list set through
            // setAdVideos is not replaced with an empty one here.
            oos.writeInt(videos.size());
            for (AdVideo video : videos) {
                oos.writeObject(video);
            }
            oos.close();

            b64os.flush();
            baos.flush();

        } catch (IOException e) {
            Log.e(getClass().getSimpleName(), "I/O error.", e);
        }
        editor.putString("StepFourAttributeVideoSerial", baos.toString());
        try {
            baos.close();
        } catch (IOException e) {
            Log.e(getClass().getSimpleName(), "I/O error.", e);
        }
    }
    /**
     * Restores the ad pictures persisted by saveAdImages.
     *
     * @param settings storing the encoded/serialized objects.
     */
    public void loadAdImages(PrefixPreferences settings) {

        // When nothing was saved the empty default yields no stream header, so creating the
        // ObjectInputStream throws and the list is left empty.
        String encodedVideoImagesSet = settings.getString("StepFourAttributePhotoSerial", "");

        ByteArrayInputStream bais = new ByteArrayInputStream(encodedVideoImagesSet.getBytes());
        Base64InputStream b64is = new Base64InputStream(bais, Base64.NO_WRAP);

        // The current list is replaced before reading, so previous pictures are gone even when
        // decoding fails.
        cleanImages = new ArrayList<>();
        try {
            ObjectInputStream ois = new ObjectInputStream(b64is);
            // The leading count written by saveAdImages decides how many objects are read.
            int size = ois.readInt();
            for (int i=0; i<size; i++) {
                cleanImages.add((AdPicture) ois.readObject());
            }
            ois.close();
        } catch (StreamCorruptedException e) {
            // the pictures read so far are kept
        } catch (IOException | ClassNotFoundException e) {
            // the pictures read so far are kept
        }
    }

    /**
     * Sums local paths and pictures, counting a null list as 0; for example 2 paths and 3 pictures
     * give 5.
     */
    public int getImageCount() {
        return ((imagePaths != null)? imagePaths.size():0) +
                ((cleanImages != null)? cleanImages.size():0);
    }

    /**
     * Any non-null value other than "unsupported" counts as supported; isAdTypeRequired returns
     * this same result.
     */
    public boolean isAdTypeSupported() {
        return adTypeSupported != null && !"unsupported".equals(adTypeSupported);
    }

    public boolean isAdTypeRequired() {
        return isAdTypeSupported();
    }

    /**
     * Same rule as isAdTypeSupported, applied to the price type flag; isPriceTypeRequired returns
     * this same result.
     */
    public boolean isPriceTypeSupported() {
        return priceTypeSupported != null && !"unsupported".equals(priceTypeSupported);
    }

    public boolean isPriceTypeRequired() {
        return isPriceTypeSupported();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here defines the parcel layout read by the Parcel constructor.
        Utils.saveStringHashtable(dest, dict);

        // A null list is written as count 0 with no elements so the reader never has to handle
        // null.
        dest.writeInt((attributes != null)? attributes.size():0);
        if (attributes != null) {
            for (AttributeData val : attributes) {
                dest.writeParcelable(val, 0);
            }
        }

        dest.writeInt((adTypes != null)? adTypes.size():0);
        if (adTypes != null) {
            for (String val : adTypes) {
                dest.writeString(val);
            }
        }

        dest.writeInt((adTypesDisplay != null)? adTypesDisplay.size():0);
        if (adTypesDisplay != null) {
            for (String val : adTypesDisplay) {
                dest.writeString(val);
            }
        }

        dest.writeInt((priceTypes != null)? priceTypes.size():0);
        if (priceTypes != null) {
            for (String val : priceTypes) {
                dest.writeString(val);
            }
        }

        dest.writeInt((priceTypesDisplay != null)? priceTypesDisplay.size():0);
        if (priceTypesDisplay != null) {
            for (String val : priceTypesDisplay) {
                dest.writeString(val);
            }
        }

        dest.writeInt((imagePaths != null)? imagePaths.size():0);
        if (imagePaths != null) {
            for (String val : imagePaths) {
                dest.writeString(val);
            }
        }

        dest.writeInt((cleanImages != null)? cleanImages.size():0);
        if (cleanImages != null) {
            for (AdPicture val : cleanImages) {
                dest.writeParcelable(val, 0);
            }
        }

        dest.writeInt((videos != null)? videos.size():0);
        if (videos != null) {
            for (AdVideo val : videos) {
                dest.writeParcelable(val, 0);
            }
        }

        dest.writeInt((activeFeatures != null)? activeFeatures.size():0);
        if (activeFeatures != null) {
            for (String val : activeFeatures) {
                dest.writeString(val);
            }
        }

        dest.writeInt(dirtyAttributes? 1:0);
        dest.writeInt(isEditAd? 1:0);

        dest.writeString(selectedCategoryId);
        dest.writeString(mSelectedCategoryName);
        dest.writeString(selectedLocation);

        dest.writeString(adTypeSupported);
        dest.writeString(priceTypeSupported);
        dest.writeString(emailSupported);
        dest.writeString(phoneSupported);
        dest.writeString(addressSupported);
        dest.writeString(fullAddressSupported);
        dest.writeString(streetSupported);
        dest.writeString(zipSupported);

        dest.writeString(mTitle);
        dest.writeString(mDescription);
        dest.writeString(mLocationName);
        dest.writeString(mLocationLatitude);
        dest.writeString(mLocationLongitude);
        dest.writeString(mPriceValue);

        // A null id is written as an empty string, since the reader expects a string here.
        dest.writeString((adId != null)? adId:"");
        dest.writeInt(minTitleLength);
        dest.writeInt(maxTitleLength);
        dest.writeInt(minDescriptionLength);
        dest.writeInt(maxDescriptionLength);
        dest.writeInt(integerDigits);
        dest.writeInt(fractionDigits);

        dest.writeString(mUUID);

        // Written last, matching the final read in the Parcel constructor.
        dest.writeInt(mChanged? 1:0);
    }

    /**
     * Counts filled sections rather than a percentage: pictures, videos, category name,
     * attributes, title, description and price, from 0 to 7; a draft with only title, description
     * and price yields 3.
     */
    public int completionCounter() {
        int completionPercentage = 0;

        if ((getAdImages() != null) && (!getAdImages().isEmpty())) {
            ++completionPercentage;
        }

        // getAdVideos never returns null, so only the empty check matters here.
        if ((getAdVideos() != null) && (!getAdVideos().isEmpty())) {
            ++completionPercentage;
        }

        if (!TextUtils.isEmpty(getCategoryName())) {
            ++completionPercentage;
        }

        if ((getAttributes() != null) && (!getAttributes().isEmpty())) {
            ++completionPercentage;
        }

        if (!TextUtils.isEmpty(getTitle())) {
            ++completionPercentage;
        }

        if (!TextUtils.isEmpty(getDescription())) {
            ++completionPercentage;
        }

        if (!TextUtils.isEmpty(getPriceValue())) {
            ++completionPercentage;
        }

        return completionPercentage;
    }

    /**
     * Marks every picture dirty so each is treated as needing work again.
     */
    public void restoreAdImagesStateAfterCancellingPost() {
        for (AdPicture adPicture : getAdImages()) {
            adPicture.setDirty();
        }
    }

    /**
     * Marks dirty only pictures that lack a URL for the configured list-picture relation; pictures
     * that have one are left as they are.
     */
    public void restoreAdImagesEditAd() {
        for (AdPicture adPicture : getAdImages()) {
            if (adPicture.getUrlForRel(NetworkConfig.getInstance().AD_LIST_PICTURE_REL) == null) {
                adPicture.setDirty();
            }
        }
    }
    public void setChanged(boolean changed) {
        mChanged = changed;
    }

    public boolean isChanged() {
        return mChanged;
    }

    /**
     * Only pictures count here; videos do not make the multimedia valid.
     */
    public boolean isValidMultimedia() {
        if (getAdImages() == null) {
            return false;
        }
        return getAdImages().size() > 0;
    }

    /**
     * Requires both a location name and a location id to be non-null; empty strings pass.
     */
    public boolean isValidLocation() {
        if (getmLocationName() == null) {
            return false;
        }

        return getLocationId() != null;
    }

    /**
     * Exposed through setChanged and isChanged and carried through the parcel as an int.
     */
    private boolean mChanged;
}
