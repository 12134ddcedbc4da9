package com.ebay.flookcore;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xmlpull.v1.XmlPullParser;

/**
 * Host part: Android's search service gives SearchView the searchable configuration that the
 * manifest's "android.app.searchable" meta-data names for an activity; Robolectric's gives none.
 * This reads it the same way, from the app's manifest and resources.
 */
@Implements(SearchManager.class)
public class SearchableShadow {

    @Implementation
    protected SearchableInfo getSearchableInfo(ComponentName name) {
        Context app = RuntimeEnvironment.getApplication();
        try {
            ActivityInfo info = app.getPackageManager().getActivityInfo(name, PackageManager.GET_META_DATA);
            if (info.metaData == null || info.metaData.getInt("android.app.searchable") == 0) {
                return null;
            }
            XmlPullParser xml = app.getResources().getXml(info.metaData.getInt("android.app.searchable"));
            return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                    ClassParameter.from(Context.class, app), ClassParameter.from(XmlPullParser.class, xml),
                    ClassParameter.from(ComponentName.class, name));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
