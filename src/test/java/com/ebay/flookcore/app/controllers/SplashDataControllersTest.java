/*
 * Fills the category database through CategoryDBWorker before each test, and in one test the
 * location database through LocationDBWorker. It then reads them back through CategoriesController
 * and LocationController, each got with a Storage over the Robolectric application. The categories
 * form a small tree: root "0", "10" under it, and "12" and "27" under "10", where "27" is not
 * post-supported. Other tests save browsed categories and feed category ids through the controller
 * and read them back through another getInstance call.
 */
package com.ebay.flookcore.app.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;

import com.ebay.flookcore.app.models.feeds.CategoryFeed;
import com.ebay.flookcore.app.utils.Storage;
import com.network.manager.data.workers.CategoryDBWorker;
import com.network.manager.data.workers.LocationDBWorker;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.Category;
import com.network.manager.networking.model.Location;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The category and location databases the splash stores are read back by the controllers of a
 * later start, and the browsed categories and feed categories kept per user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SplashDataControllersTest {

    private Storage storage;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NetworkConfig.setAppContext(app);
        // One Storage over the application is passed to every controller in these tests.
        storage = new Storage(app);
        List<Category> rows = new ArrayList<>();
        rows.add(category("10", "0", 2, "buy and sell", true));
        rows.add(category("12", "10", 0, "bikes", true));
        rows.add(category("27", "10", 0, "boats", false));
        rows.add(category("0", null, 1, "all", true));
        // the worker moves the last row (the root) to the front, as the server lists it last
        new CategoryDBWorker().insertCategories(rows, new Handler(), null);
    }

    /**
     * The parent name is set to empty, and the child count is given outright rather than worked
     * out from the rows.
     */
    private static Category category(String id, String parent, int children, String name, boolean postSupported) {
        Category c = new Category(name, id);
        c.setParentId(parent);
        c.setChildCount(children);
        c.setParentCategoryName("");
        c.setPostSupported(postSupported);
        return c;
    }

    @Test
    public void categoriesAreLookedUpInTheDownloadedDatabase() {
        CategoriesController controller = CategoriesController.getInstance(storage);

        assertEquals("buy and sell", controller.findCategoryById("10").getCategoryName());
        assertNull(controller.findCategoryById("999"));
        // "10" was given a child count of 2 and counts as a parent; "12" with 0 does not, and an
        // unknown id gives false rather than an error.
        assertTrue(controller.isParentCategory("10"));
        assertFalse(controller.isParentCategory("12"));
        assertFalse(controller.isParentCategory("999"));
        // Without the posting filter, both "12" and "27" come back.
        assertEquals(2, controller.getChildCategories("10", false).size());
        // posting lists only post-supported children; banned ids are left out
        assertEquals("12", controller.getChildCategories("10", true).get(0).getCategoryId());
        assertEquals(1, controller.getChildCategories("10", true).size());
        // Banning "12" leaves "27", which is returned here because the posting flag is false, even
        // though "27" is not post-supported.
        List<Category> notBanned = controller.getChildCategories("10", false, new String[]{"12"});
        assertEquals(1, notBanned.size());
        assertEquals("27", notBanned.get(0).getCategoryId());
        // The parent of "12" comes back as its id string, "10".
        assertEquals("10", controller.getSuperCategory("12"));
    }

    @Test
    public void nearestLocationPassesOverALocationWithoutCoordinates() throws Exception {
        List<Location> rows = new ArrayList<>();
        rows.add(location("9008", "9007", "British Columbia", null, null));
        rows.add(location("9010", "9008", "Vancouver", "49.2827", "-123.1207"));
        rows.add(location("9007", null, "Canada", null, null));
        new LocationDBWorker().insertLocations(rows, new Handler(), null);

        // Worked: only Vancouver has coordinates, so the nearest to (49.2, -123.1) must be "9010".
        // "9008" and "9007" carry null latitude and longitude and have to be passed over without
        // stopping the search.
        assertEquals("9010", LocationController.getInstance(storage).getNearestLocation(49.2, -123.1).getLocationId());
    }

    private static Location location(String id, String parent, String name, String latitude, String longitude) {
        Location l = new Location();
        l.setLocationId(id);
        // The parent is set only when one is given, so the top row "9007" keeps Location's default
        // parent.
        if (parent != null) {
            l.setParentId(parent);
        }
        l.setLocationName(name);
        l.setIdName(name.toLowerCase());
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        return l;
    }

    @Test
    public void browsedCategoriesKeepTheLatestThreeWithoutRepeats() {
        CategoriesController controller = CategoriesController.getInstance(storage);
        assertTrue(controller.getRecentCategories().isEmpty());

        // Worked: saves come in the order 10, 12, 27, 12, 55. The second "12" is not stored twice,
        // and with a limit of three the oldest, "10", drops out. Newest first, that leaves 55,
        // then Bikes (12, saved again fourth), then 27.
        controller.saveBrowsedCategory("Buy and sell > All", "10");
        controller.saveBrowsedCategory("Bikes", "12");
        controller.saveBrowsedCategory("Boats", "27");
        controller.saveBrowsedCategory("Bikes", "12");
        controller.saveBrowsedCategory("Other", "55");

        List<Category> recent = CategoriesController.getInstance(storage).getRecentCategories();
        assertEquals(3, recent.size());
        assertEquals("55", recent.get(0).getCategoryId());
        assertEquals("Bikes", recent.get(1).getCategoryName());
        assertEquals("27", recent.get(2).getCategoryId());
    }

    @Test
    public void feedCategoriesAreBuiltFromTheFeedIdsAndStored() {
        // Worked: the repeated "12" gives one feed and the unknown "999" none, so the list holds a
        // single entry whose id is the number 12.
        CategoriesController.getInstance(storage).loadCategoriesFeedList(Arrays.asList("12", "12", "999"));

        CategoryFeed.List feeds = CategoriesController.getInstance(storage).getCategoryFeedList();
        assertEquals(1, feeds.size());
        assertEquals(12, feeds.get(0).getId());

        // Setting null resets the list; the getter then gives an empty list, not null.
        CategoriesController.getInstance(storage).setCategoryFeedList(null);
        assertTrue(CategoriesController.getInstance(storage).getCategoryFeedList().isEmpty());
    }
}
