/*
 * Holds one achievement record that Gson fills from JSON through the SerializedName keys and that
 * Android can pass between components as a Parcelable. The copy constructor clones the descriptive
 * text and image fields. writeToParcel and the Parcel constructor move the fields through a Parcel
 * in one fixed order. Equality and hashing look only at achievementKey, so objects with the same
 * key collapse together in sets and maps whatever their id or ownership.
 */
package com.network.manager.networking.model.purchases;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class Achievement implements Parcelable {
    @SerializedName("_id")
    private String id;

    @SerializedName("_parent_id")
    private String parentId;

    @SerializedName("created_at")
    private long createdAt;

    @SerializedName("updated_at")
    private long updatedAt;

    @SerializedName("kijiji_user_id")
    private int kijijiUserId;

    @SerializedName("user_id")
    private int userId;

    @SerializedName("unit")
    private int unit;

    @SerializedName("is_primary")
    private boolean isPrimary;

    @SerializedName("achievement_key")
    private String achievementKey;

    @SerializedName("key")
    private String key;

    @SerializedName("name_en")
    private String nameEn;

    @SerializedName("description_en")
    private String descriptionEn;

    @SerializedName("criteria_en")
    private String[] criteriaEn;

    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("image_url_inactive")
    private String imageUrlInactive;

    @SerializedName("profile_image_url")
    private String profileImageUrl;

    /**
     * With no SerializedName, Gson matches this field by its Java name; the copy constructor does
     * not carry it over.
     */
    private boolean isOwned;

    /**
     * Starts nameEn and achievementKey as empty strings rather than null, so equals and hashCode
     * can read the key on an object built here before any key is set.
     */
    public Achievement() {
        nameEn = "";
        achievementKey = "";
    }

    /**
     * Copies only id, the two keys, the English texts, criteria and the three image URLs;
     * parentId, timestamps, user ids, unit, isPrimary and isOwned keep their Java defaults of
     * null, 0 or false. The criteria array is shared with the source, not cloned, so changing an
     * element through one object shows in the other.
     */
    public Achievement(Achievement achievement) {
        id = achievement.getId();
        achievementKey = achievement.getAchievementKey();
        key = achievement.getKey();
        nameEn = achievement.getNameEn();
        descriptionEn = achievement.getDescriptionEn();
        criteriaEn = achievement.getCriteriaEn();
        imageUrl = achievement.getImageUrl();
        imageUrlInactive = achievement.getImageUrlInactive();
        profileImageUrl = achievement.getProfileImageUrl();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getAchievementKey() {
        return achievementKey;
    }

    public void setAchievementKey(String achievementKey) {
        this.achievementKey = achievementKey;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getDescriptionEn() {
        return descriptionEn;
    }

    public void setDescriptionEn(String descriptionEn) {
        this.descriptionEn = descriptionEn;
    }

    public String[] getCriteriaEn() {
        return criteriaEn;
    }

    public void setCriteriaEn(String[] criteriaEn) {
        this.criteriaEn = criteriaEn;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrlInactive() {
        return imageUrlInactive;
    }

    public void setImageUrlInactive(String imageUrlInactive) {
        this.imageUrlInactive = imageUrlInactive;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public int getKijijiUserId() {
        return kijijiUserId;
    }

    public void setKijijiUserId(int kijijiUserId) {
        this.kijijiUserId = kijijiUserId;
    }

    public boolean isPrimary() {
        return isPrimary;
    }

    public void setPrimary(boolean isPrimary) {
        this.isPrimary = isPrimary;
    }

    public boolean isOwned() {
        return isOwned;
    }

    public void setOwned(boolean isOwned) {
        this.isOwned = isOwned;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Reads in exactly the order writeToParcel writes; moving, adding or removing a read or write
     * on one side without the other shifts every later value into the wrong field.
     */
    protected Achievement(Parcel in) {
        id = in.readString();
        parentId = in.readString();
        createdAt = in.readLong();
        achievementKey = in.readString();
        key = in.readString();
        nameEn = in.readString();
        descriptionEn = in.readString();
        // readArray yields an Object[], which cannot be cast to String[]; copying into a String[]
        // of the same length fixes the type, and a null array that was written comes back null.
        Object[] criteria = in.readArray(String.class.getClassLoader());
        criteriaEn = criteria == null ? null : Arrays.copyOf(criteria, criteria.length, String[].class);
        imageUrl = in.readString();
        imageUrlInactive = in.readString();
        profileImageUrl = in.readString();
        updatedAt = in.readLong();
        kijijiUserId = in.readInt();
        unit = in.readInt();
        // Booleans travel as one byte each, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        isOwned = in.readByte() != 0;
        isPrimary = in.readByte() != 0;
    }

    /**
     * Parcelable requires this public static CREATOR; it rebuilds an Achievement through the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<Achievement> CREATOR = new Parcelable.Creator<Achievement>() {
        @Override
        public Achievement createFromParcel(Parcel in) {
            return new Achievement(in);
        }

        @Override
        public Achievement[] newArray(int size) {
            return new Achievement[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero says the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(parentId);
        dest.writeLong(createdAt);
        dest.writeString(achievementKey);
        dest.writeString(key);
        dest.writeString(nameEn);
        dest.writeString(descriptionEn);
        dest.writeArray(criteriaEn);
        dest.writeString(imageUrl);
        dest.writeString(imageUrlInactive);
        dest.writeString(profileImageUrl);
        dest.writeLong(updatedAt);
        dest.writeInt(kijijiUserId);
        dest.writeInt(unit);
        dest.writeByte((byte)(isOwned ? 1:0));     //if myBoolean == true, byte == 1
        dest.writeByte((byte)(isPrimary ? 1:0));
    }

    @Override
    public boolean equals(Object o) {
        // Two achievements are equal when their achievementKey strings match, so two objects with
        // key "a" but different ids compare equal.
        boolean result = true;

        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else {
            Achievement that = (Achievement) o;

            if (!achievementKey.equals(that.achievementKey)) {
                result = false;
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, giving 0 for a null key, so equal
        // objects share a hash.
        return achievementKey != null ? achievementKey.hashCode() : 0;
    }
}
