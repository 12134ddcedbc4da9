/*
 * Holds the filters of one ad search and carries them between several forms: a nested request
 * Bundle (writeToBundle), a saved-search URL turned into a flat Bundle
 * (getBundleFromSearchParametersUrl) and back into an instance (getSearchParametersFromUrlBundle),
 * a Parcel, and recent-search storage through SearchDBWorker. All of these paths share the public
 * fields. A price of -1 and an empty maximumDistance mean no limit. attrs holds per-attribute
 * filter values, which loadAttributes pushes into AttributeData lists.
 */
package com.network.manager.networking.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.network.manager.data.workers.CategoryDBWorker;
import com.network.manager.data.workers.LocationDBWorker;
import com.network.manager.data.workers.SearchDBWorker;
import com.network.manager.util.StateUtils;
import com.network.manager.util.Utils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class SearchParameters implements Parcelable{

    /**
     * Set only through setId or a Parcel, and written to the request Bundle under "ID" when
     * present.
     */
    private String _id;
    public String locationId;
    public String categoryId;
    public String latitude;
    public String longitude;
    /**
     * minPrice and maxPrice use -1 for no bound; writeToBundle sends a price whenever it is 0 or
     * more, so 0 is a real lower bound while -1 leaves the key out.
     */
    public int minPrice;
    public int maxPrice;
    /**
     * Kept as text; writeToBundle sends it only when it parses as a positive whole number.
     */
    public String maximumDistance;
    public String searchTitle;
    public String keyword;
    public boolean requireImages;
    public String distanceUnit;
    /**
     * These initializers also run before the Parcel constructor, which then overwrites them with
     * the parcel's values.
     */
    public String sortType = "DATE_DESCENDING";
    public String adType = "ALL";
    public String priceType = "ALL";

    // maps of ad attribute data
    public Hashtable<String, String> attrs;
    /**
     * Only printed by toString and carried through the Parcel; neither the request path nor the
     * URL path reads it.
     */
    public Hashtable<String, String> attrDisplay;

    /**
     * Takes the saved search category and the current location at construction time, so instances
     * made at different moments can start differently; every other filter starts unset.
     */
    public SearchParameters()
    {
        categoryId = StateUtils.getSavedSearchCategoryId();
        locationId = LocationDBWorker.getCurrentLocationId();
        maximumDistance = "";
        sortType = "DATE_DESCENDING";
        adType = "ALL";
        priceType = "ALL";
        minPrice = -1;
        maxPrice = -1;
        keyword = "";
        requireImages = false;
        attrs = new Hashtable<String, String>();
        attrDisplay = new Hashtable<String, String>();
    }

    /**
     * Debug text of the filters. Attribute pairs follow Hashtable key order, which is not fixed,
     * so equal parameter sets can print in different orders; latitude, longitude and _id are left
     * out.
     */
    @Override
    public String toString()
    {
        String attrString = "";
        String attrDisplayString = "";
        Iterator<String> iter = attrs.keySet().iterator();
        while (iter.hasNext())
        {
            String key = iter.next();
            attrString += " attr: " + key + " = " + attrs.get(key);
        }

        Iterator<String> iterDisplay = attrDisplay.keySet().iterator();
        while (iterDisplay.hasNext())
        {
            String displayKey = iterDisplay.next();
            attrDisplayString += " display_attr: " + displayKey + " = " + attrDisplay.get(displayKey);
        }

        return "category: '" + categoryId + "' location: '" + locationId + "' maximumDistance: '" + maximumDistance +
                "' sortType: '" + sortType + "' adType: '" + adType + "' priceType: '" + priceType + "' minPrice: " + minPrice +
                " maxPrice: " + maxPrice + " keyword: '" + keyword + "' requireImages: " + requireImages +
                 attrDisplayString + attrString;
    }

    public void setAttributes(ArrayList<AttributeData> attrList)
    {
    }


    /**
     * Selects, on each AttributeData whose name is a key in attrs, the stored value for that name.
     * Attributes with no stored value are left as they are, and a null list does nothing. Example:
     * with attrs {color=red}, the entry named color gets "red" selected.
     */
    public void loadAttributes(ArrayList<AttributeData> attrList)
    {
        if (attrList != null)
        {
            for (AttributeData attr : attrList)
            {
                if (attrs.containsKey(attr.getName()))
                {
                    attr.setSelectedOption(attrs.get(attr.getName()));
                }
            }
        }
    }

    /**
     * Puts the identity values at the top level of b and the query options in a nested Bundle
     * under "args". keyword must be non-null, because it is passed straight to URLEncoder.encode;
     * the default constructor sets it to an empty string.
     */
    public void writeToBundle(Bundle b)
    {
        Bundle opts = new Bundle();

        b.putString("?locationId=", locationId);
        b.putString("?categoryId=", categoryId);
        b.putBoolean("RequireImages", requireImages);


        if (searchTitle != null)
            b.putString("searchTitle", searchTitle);

        if (_id != null)
            b.putString("ID", _id);

        // The keyword is URL-encoded and then HTML-escaped. Example: "red car & van" is sent as
        // "red+car+%26+van".
        opts.putString("q", TextUtils.htmlEncode(URLEncoder.encode(keyword)));
        // For categoryId "55555", the stored adType and priceType are ignored and OFFERED and FREE
        // are sent instead.
        if (categoryId != null && categoryId.equals("55555"))
        {
            opts.putString("adType", "OFFERED");
            opts.putString("priceType", "FREE");
        }
        else
        {
            opts.putString("priceType", priceType);
            opts.putString("adType", adType);
        }
        if (minPrice > -1)
        {
            opts.putString("minPrice", Integer.toString(minPrice));
        }
        if (maxPrice > -1)
        {
            opts.putString("maxPrice", Integer.toString(maxPrice));
        }
        // Only a positive whole number passes, and the original text is what gets sent. "25" is
        // sent, while "0", "abc" and "2.5" are left out, since a failed parse leaves the value at
        // 0.
        if (maximumDistance != null && maximumDistance.length() > 0)
        {
            int maximumDistanceInt = 0;
            try { maximumDistanceInt = Integer.parseInt(maximumDistance);  } catch (NumberFormatException e) {};
            if (maximumDistanceInt > 0) {
                opts.putString("distance", maximumDistance);
            }
        }

        // Each attribute becomes a key such as "attr[color]", with its value encoded the same way
        // as the keyword.
        for (Map.Entry<String, String> e : attrs.entrySet())
        {
            opts.putString("attr[" + e.getKey() + "]", TextUtils.htmlEncode(URLEncoder.encode(e.getValue())));
        }

        opts.putString("sortType", sortType);

        // location parameters
        if(latitude!=null)
            opts.putString("latitude",latitude);
        if(longitude!=null)
            opts.putString("longitude",longitude);

        if (distanceUnit!=null)
            opts.putString("distanceUnit",distanceUnit);

        b.putBundle("args", opts);
    }

    /**
     * Parses a saved-search URL into a flat Bundle whose keys getSearchParametersFromUrlBundle
     * reads back. Each recognised key is copied and then removed from the working map, so the
     * pairs left at the end are the ones not understood; these are added to unusedUrlArgs when it
     * is non-null. A null URL gives an empty Bundle.
     */
    public static Bundle getBundleFromSearchParametersUrl(String savedSearchUrl, HashMap<String, String> unusedUrlArgs, boolean isForRefine) {
        Bundle b;
        if(savedSearchUrl == null) {
            b = new Bundle();
        } else {
            b = new Bundle();

            HashMap<String, String> urlArgs = new HashMap<String, String>();
            // Every lookup below reads only urlArgs, so this call has to place the query pairs of
            // savedSearchUrl into it.
            Utils.fixSavedSearchURL(savedSearchUrl, urlArgs);

            String featuredWith = urlArgs.get("featuredWith");
            if(featuredWith != null)
                b.putString("featuredWith", featuredWith);
            urlArgs.remove("featuredWith");

            String locationId = urlArgs.get("locationId");
            // Put even when the URL has no locationId. The Bundle then holds the key with a null
            // value, and getSearchParametersFromUrlBundle sets locationId to null rather than
            // keeping the current location.
            b.putString("locationId", locationId);
            urlArgs.remove("locationId");

            String categoryId = urlArgs.get("categoryId");
            // A URL without a category falls back to the root category, not to the saved one the
            // default constructor would use.
            if(categoryId == null)
                categoryId = CategoryDBWorker.rootCategoryId;
            b.putString("categoryId", categoryId);
            urlArgs.remove("categoryId");

            // maximum distance
            String distance = urlArgs.get("distance");
            if(distance != null)
                b.putString("distance", distance);
            urlArgs.remove("distance");

            // lat
            String latitude = urlArgs.get("latitude");
            if(latitude != null)
                b.putString("latitude", latitude);
            urlArgs.remove("latitude");

            // long
            String longitude = urlArgs.get("longitude");
            if(longitude != null)
                b.putString("longitude", longitude);
            urlArgs.remove("longitude");

            String distanceUnit = urlArgs.get("distanceUnit");
            if(distanceUnit != null)
                b.putString("distanceUnit", distanceUnit);
            urlArgs.remove("distanceUnit");

            String sortType = urlArgs.get("sortType");
            if(sortType != null)
                b.putString("sortType", sortType);
            urlArgs.remove("sortType");

            String adType = urlArgs.get("adType");
            if(adType != null)
                b.putString("adType", adType);
            urlArgs.remove("adType");

            String priceType = urlArgs.get("priceType");
            if(priceType != null)
                b.putString("priceType", priceType);
            urlArgs.remove("priceType");

            String minPrice = urlArgs.get("minPrice");
            if(minPrice != null)
                b.putString("minPrice", minPrice);
            urlArgs.remove("minPrice");

            String maxPrice = urlArgs.get("maxPrice");
            if(maxPrice != null)
                b.putString("maxPrice", maxPrice);
            urlArgs.remove("maxPrice");

            // Only the keyword is URL-decoded here. "red+car" becomes "red car", and a missing q
            // becomes an empty string.
            String keyword = urlArgs.get("q");
            if(keyword != null)
                keyword = URLDecoder.decode(keyword);
            b.putString("q", keyword == null ? "" : keyword);
            urlArgs.remove("q");

            String pictureRequired = urlArgs.get("pictureRequired");
            if(pictureRequired != null)
                b.putString("pictureRequired", pictureRequired);
            urlArgs.remove("pictureRequired");

            // Attribute keys keep their "attr[...]" form and raw value. Removing through the
            // iterator lets entries be dropped during the loop without a
            // ConcurrentModificationException.
            Iterator<Map.Entry<String, String>> i = urlArgs.entrySet().iterator();
            while(i.hasNext())
            {
                Map.Entry<String, String> e = i.next();
                String key = e.getKey();
                if(key.startsWith("attr["))
                {
                    b.putString(key, urlArgs.get(key));
                    i.remove();
                }
            }

            // save the key/value pairs we didn't grok
            if(unusedUrlArgs != null)
                unusedUrlArgs.putAll(urlArgs);
        }

        return b;
    }

    /**
     * Expects a Bundle shaped like the one getBundleFromSearchParametersUrl returns. Starts from
     * the default constructor, so an absent key keeps its default, while a key that is present is
     * applied even when its value is null.
     */
    public static SearchParameters getSearchParametersFromUrlBundle(Bundle urlBundle) {
        SearchParameters sp = new SearchParameters();

        if (urlBundle.keySet().contains("categoryId"))
        {
            sp.categoryId = urlBundle.getString("categoryId");
        }
        if (urlBundle.keySet().contains("locationId"))
        {
            sp.locationId = urlBundle.getString("locationId");
        }
        if (urlBundle.keySet().contains("latitude"))
        {
            sp.latitude = urlBundle.getString("latitude");
        }
        if (urlBundle.keySet().contains("longitude"))
        {
            sp.longitude = urlBundle.getString("longitude");
        }
        if (urlBundle.keySet().contains("distance"))
        {
            sp.maximumDistance = urlBundle.getString("distance");
        }
        if (urlBundle.keySet().contains("distanceUnit"))
        {
            sp.distanceUnit = urlBundle.getString("distanceUnit");
        }
        if (urlBundle.keySet().contains("sortType"))
        {
            sp.sortType = urlBundle.getString("sortType");
        }
        if (urlBundle.keySet().contains("adType"))
        {
            sp.adType = urlBundle.getString("adType");
        }
        if (urlBundle.keySet().contains("priceType"))
        {
            sp.priceType = urlBundle.getString("priceType");
        }
        if (urlBundle.keySet().contains("q"))
        {
            sp.keyword = urlBundle.getString("q");
        }
        if (urlBundle.keySet().contains("pictureRequired"))
        {
            // Only "true", in any letter case, turns image filtering on; any other value,
            // including null, turns it off.
            sp.requireImages = Boolean.parseBoolean(urlBundle.getString("pictureRequired"));
        }
        if (urlBundle.keySet().contains("minPrice"))
        {
            String sMinPrice = urlBundle.getString("minPrice");
            // Prices go through parseInt, so "100.0" gives 100 and unreadable text gives -1,
            // meaning no bound.
            sp.minPrice = SearchParameters.parseInt(sMinPrice);
        }
        if (urlBundle.keySet().contains("maxPrice"))
        {
            String sMaxPrice = urlBundle.getString("maxPrice");
            sp.maxPrice = SearchParameters.parseInt(sMaxPrice);
        }
        for (String key : urlBundle.keySet())
        {
            // Example: the key "attr[color]" is stored in attrs under "color" with the Bundle's
            // string value.
            if (key.startsWith("attr[") && key.endsWith("]"))
            {
                // TODO: this fails if an attribute name contains the chars "attr[" or "]"
                String trueKey = key.replaceAll("attr\\[", "").replaceAll("]", "");
                sp.attrs.put(trueKey, urlBundle.getString(key));
            }
        }
        return sp;
    }

    /**
     * Returns -1 for null or unparseable text. A whole number parses directly; anything else is
     * read as a float and cast, which truncates toward zero. So "12.7" gives 12, "1e3" gives 1000,
     * and "3000000000" gives Integer.MAX_VALUE because the cast saturates.
     */
    private static int parseInt(String str) {
        try {
            return Integer.parseInt(str != null ? str : "-1");
        } catch(NumberFormatException firstError) {
            try { // fall back to decimal values such as "100.0"
                return (int)Float.parseFloat(str != null ? str : "-1");
            } catch(NumberFormatException error) {
                return -1;
            }
        }
    }

    /**
     * Each call creates its own SearchDBWorker and hands it this instance; update does the same
     * with the update call.
     */
    public void save()
    {
        SearchDBWorker w = new SearchDBWorker();
        w.saveRecentSearchIfEnabled(this);
    }

    public void update()
    {
        SearchDBWorker w = new SearchDBWorker();
        w.updateRecentSearchIfEnabled(this);
    }


    /**
     * Android finds this factory by the field name CREATOR when rebuilding instances from a
     * Parcel.
     */
    public static final Parcelable.Creator<SearchParameters> CREATOR
            = new Parcelable.Creator<SearchParameters>() {
        @Override
        public SearchParameters createFromParcel(Parcel in) {
            return new SearchParameters(in);
        }

        @Override
        public SearchParameters[] newArray(int size) {
            return new SearchParameters[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to either method
     * must be made in the other. latitude, longitude, distanceUnit and searchTitle are not in the
     * parcel and stay null here.
     */
    public SearchParameters(Parcel in) {
        _id = in.readString();
        categoryId =in.readString();
        keyword = in.readString();
        locationId = in.readString();
        maximumDistance = in.readString();
        maxPrice = in.readInt();
        minPrice = in.readInt();
        requireImages = in.readInt() == 1 ? true: false;
        sortType = in.readString();
        adType = in.readString();
        priceType = in.readString();
        attrs = Utils.loadStringHashtable(in);
        attrDisplay = Utils.loadStringHashtable(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(categoryId);
        dest.writeString(keyword);
        dest.writeString(locationId);
        dest.writeString(maximumDistance);
        dest.writeInt(maxPrice);
        dest.writeInt(minPrice);
        // requireImages travels as an int, 1 for true and 0 for false, matching the read in the
        // Parcel constructor.
        dest.writeInt(requireImages? 1 : 0);
        dest.writeString(sortType);
        dest.writeString(adType);
        dest.writeString(priceType);
        Utils.saveStringHashtable(dest, attrs);
        Utils.saveStringHashtable(dest, attrDisplay);
    }

    public String getId()
    {
        return _id;
    }

    public void setId(String id)
    {
        _id = id;
    }
}
