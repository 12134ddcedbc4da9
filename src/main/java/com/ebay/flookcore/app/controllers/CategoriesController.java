package com.ebay.flookcore.app.controllers;

import android.database.Cursor;

import com.ebay.flookcore.app.models.feeds.CategoryFeed;
import com.ebay.flookcore.app.utils.Storage;
import com.ebay.flookcore.ui.utils.CategoriesUtils;
import com.google.gson.reflect.TypeToken;
import com.network.manager.data.workers.CacheDBWorker;
import com.network.manager.data.workers.CategoryDBWorker;
import com.network.manager.networking.NetworkCallback;
import com.network.manager.networking.model.Category;
import com.network.manager.networking.request.GetCategoriesRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Answers category look-ups from the local category database (filled by GetCategoriesRequest at
 * splash) and keeps, per user in Storage, the recently browsed categories and the categories of
 * the user's feed.
 */
public class CategoriesController extends BaseController {
    public static final String RECENT_CATEGORIES_KEY = "RECENT_CATEGORIES";
    public static final String CATEGORY_FEED_LIST_KEY = "CATEGORY_FEED_LIST";
    private static final int MAX_RECENT_CATEGORIES = 3;

    public interface OnCategoriesLoadedListener {
        void onCategoriesLoading();

        void onCategoriesLoaded(List<Category> categories);
    }

    private CategoryDBWorker mDbWorker;
    private List<Category> mRecentCategories;
    private CategoryFeed.List mCategoryFeedList;

    private CategoriesController(Storage storage) {
        super(storage);
    }

    public static CategoriesController getInstance(final Storage storage) {
        return new CategoriesController(storage);
    }

    private CategoryDBWorker getDbWorker() {
        if (mDbWorker == null) {
            mDbWorker = new CategoryDBWorker();
        }
        return mDbWorker;
    }

    @Override
    public void clear() {
        mRecentCategories = null;
        mCategoryFeedList = null;
    }

    @Override
    protected void save(final String key) {
        if (key.equals(RECENT_CATEGORIES_KEY)) {
            mStorage.save(mRecentCategories, RECENT_CATEGORIES_KEY);
        } else if (key.equals(CATEGORY_FEED_LIST_KEY)) {
            mStorage.save(mCategoryFeedList, CATEGORY_FEED_LIST_KEY);
        }
    }

    /**
     * Returns false only when it started a refetch: a 304 with no category rows for the current
     * locale resets the cached etag and asks for the whole list again.
     */
    public boolean handleCategoriesResult(GetCategoriesRequest result, NetworkCallback callback) {
        if (result.httpStatus == 304) {
            int count = getDbWorker().getAllCategoriesByLocaleCount(Locale.getDefault().toString());
            if (count == 0) {
                CacheDBWorker worker = new CacheDBWorker();
                worker.updateValue("category", "0");
                worker.close();
                GetCategoriesRequest request = new GetCategoriesRequest();
                request.setProgressTag("progress_" + callback.getClass().getSimpleName());
                request.setTag(callback.getClass().getSimpleName()).sendMessage();
                return false;
            }
        }
        return true;
    }

    /**
     * The category with that id for the current locale, or null when it is not stored.
     */
    public Category findCategoryById(String categoryId) {
        List<Category> found = readAll(getDbWorker().getCategoryCursor(categoryId));
        return found.isEmpty() ? null : found.get(0);
    }

    public boolean isParentCategory(String categoryId) {
        Category category = findCategoryById(categoryId);
        return category != null && category.getChildCount() > 0;
    }

    public List<Category> getChildCategories(String parentCategoryId, boolean isPost) {
        return readAll(getDbWorker().getChildCategoryCursor(parentCategoryId, isPost));
    }

    public List<Category> getChildCategories(String parentCategoryId, boolean isPost, String[] excludedIds) {
        return readAll(getDbWorker().getChildCategoryCursor(parentCategoryId, isPost, excludedIds));
    }

    /** e.g. "Buy and sell > Bikes". */
    public String getCategoryHierarchyString(String categoryId) {
        return getDbWorker().getCategoryHierarchyString(categoryId);
    }

    /** The ancestor of the category that sits right under the root. */
    public String getSuperCategory(String categoryId) {
        return getDbWorker().getSuperCategoryId(categoryId);
    }

    /**
     * The top-level categories and their children; the root's children come twice.
     */
    public List<Category> getCategoriesForPersonalize() {
        List<Category> result = new ArrayList<>();
        for (Category top : readAll(getDbWorker().getTopLevelCategoryCursor())) {
            result.add(top);
            result.addAll(getChildCategories(top.getCategoryId(), false));
        }
        return result;
    }

    /**
     * Most recent first, without repeated ids, at most MAX_RECENT_CATEGORIES.
     */
    public List<Category> getRecentCategories() {
        if (mRecentCategories == null) {
            Type listType = new TypeToken<ArrayList<Category>>() {}.getType();
            mRecentCategories = mStorage.load(RECENT_CATEGORIES_KEY, listType);
            if (mRecentCategories == null) {
                mRecentCategories = new ArrayList<>();
            }
        }
        return mRecentCategories;
    }

    public void saveBrowsedCategory(String categoryName, String categoryId) {
        List<Category> recent = getRecentCategories();
        for (int i = recent.size() - 1; i >= 0; i--) {
            if (recent.get(i).getCategoryId() != null && recent.get(i).getCategoryId().equals(categoryId)) {
                recent.remove(i);
            }
        }
        Category browsed = findCategoryById(categoryId);
        if (browsed == null) {
            browsed = new Category(categoryName, categoryId);
        }
        browsed.setCategoryName(categoryName);
        recent.add(0, browsed);
        while (recent.size() > MAX_RECENT_CATEGORIES) {
            recent.remove(recent.size() - 1);
        }
        save(RECENT_CATEGORIES_KEY);
    }

    /**
     * The categories of the user's feed; empty, never null, when none are stored.
     */
    public CategoryFeed.List getCategoryFeedList() {
        if (mCategoryFeedList == null) {
            mCategoryFeedList = mStorage.load(CATEGORY_FEED_LIST_KEY, CategoryFeed.List.class);
            if (mCategoryFeedList == null) {
                mCategoryFeedList = new CategoryFeed.List();
            }
        }
        return mCategoryFeedList;
    }

    public void setCategoryFeedList(CategoryFeed.List categoryFeedList) {
        mCategoryFeedList = categoryFeedList;
        save(CATEGORY_FEED_LIST_KEY);
    }

    /**
     * Builds the feed list from the category ids of the user's feed; ids not stored locally or
     * without an icon are left out.
     */
    public void loadCategoriesFeedList(List<String> categoryIds) {
        CategoryFeed.List list = new CategoryFeed.List();
        if (categoryIds != null) {
            for (String id : categoryIds) {
                Category category = findCategoryById(id);
                CategoryFeed feed = category != null ? CategoriesUtils.buildCategory(category) : null;
                if (feed != null && !list.contains(feed)) {
                    feed.setSelected(true);
                    list.add(feed);
                }
            }
        }
        setCategoryFeedList(list);
    }

    private static List<Category> readAll(Cursor c) {
        List<Category> list = new ArrayList<>();
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    list.add(new Category(c));
                }
            } finally {
                c.close();
            }
        }
        return list;
    }
}
