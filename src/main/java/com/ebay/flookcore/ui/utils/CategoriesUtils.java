/*
 * Maps category ids to drawable resources and answers id membership questions. buildCategory runs
 * two parallel switches, getSelectedImage and getUnselectedImage, which pick the same index into
 * the white and color icon arrays, and wraps the resulting pair in a CategoryFeed. The static
 * block fills three lookup maps once at class load. getIconCategory, getExpandedIconCategory and
 * getIconAllForCategory only read those maps and fall back to a default drawable when a key is
 * missing. hasAttributes and isCategoryForPersonalize are standalone switches over fixed id sets.
 */
package com.ebay.flookcore.ui.utils;

import android.text.TextUtils;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.models.feeds.CategoryFeed;
import com.network.manager.networking.model.Category;

import java.util.HashMap;

import org.apache.commons.lang.WordUtils;

public class CategoriesUtils {
    /**
     * Color icons are indexed by position, not by id. Each case in getUnselectedImage picks an
     * index here, and the matching case in getSelectedImage picks the same index in
     * mSelectedImages. Both arrays must therefore keep the same order and length (30); reordering
     * one without the other pairs a white icon with the wrong color icon.
     */
    private static int[] mUnselectedImages = {
        R.drawable.icon_cat_artcollectibles_color,
        R.drawable.icon_cat_atvsnowmobiles_color,
        R.drawable.icon_cat_babyitems_color,
        R.drawable.icon_cat_bikes_color,
        R.drawable.icon_cat_boats_color,
        R.drawable.icon_cat_books_color,
        R.drawable.icon_cat_camerascamcorders_color,
        R.drawable.icon_cat_carsandtrucks_color,
        R.drawable.icon_cat_cds_color,
        R.drawable.icon_cat_classiccars_color,
        R.drawable.icon_cat_clothing_color,
        R.drawable.icon_cat_computeraccesories_color,
        R.drawable.icon_cat_computers_color,
        R.drawable.icon_cat_electronics_color,
        R.drawable.icon_cat_furniture_color,
        R.drawable.icon_cat_garagesale_color,
        R.drawable.icon_cat_hobbiescrafts_color,
        R.drawable.icon_cat_homeappliances_color,
        R.drawable.icon_cat_homeindoor_color,
        R.drawable.icon_cat_homeoutdoors_color,
        R.drawable.icon_cat_ipodmp3_color,
        R.drawable.icon_cat_jewellerywatches_color,
        R.drawable.icon_cat_motorcycles_color,
        R.drawable.icon_cat_musicalinstruments_color,
        R.drawable.icon_cat_pets_color,
        R.drawable.icon_cat_phones_color,
        R.drawable.icon_cat_realestate_color,
        R.drawable.icon_cat_sportinggoods_color,
        R.drawable.icon_cat_toys_color,
        R.drawable.icon_cat_videogames_color
    };

    /**
     * White counterparts of mUnselectedImages, entry for entry. For example, index 0 holds the
     * artcollectibles white drawable and mUnselectedImages[0] holds the artcollectibles color one;
     * id 12 selects both.
     */
    private static int[] mSelectedImages = {
        R.drawable.icon_cat_artcollectibles_white,
        R.drawable.icon_cat_atvsnowmobiles_white,
        R.drawable.icon_cat_babyitems_white,
        R.drawable.icon_cat_bikes_white,
        R.drawable.icon_cat_boats_white,
        R.drawable.icon_cat_books_white,
        R.drawable.icon_cat_camerascamcorders_white,
        R.drawable.icon_cat_carsandtrucks_white,
        R.drawable.icon_cat_cds_white,
        R.drawable.icon_cat_classiccars_white,
        R.drawable.icon_cat_clothing_white,
        R.drawable.icon_cat_computeraccesories_white,
        R.drawable.icon_cat_computers_white,
        R.drawable.icon_cat_electronics_white,
        R.drawable.icon_cat_furniture_white,
        R.drawable.icon_cat_garagesale_white,
        R.drawable.icon_cat_hobbiescrafts_white,
        R.drawable.icon_cat_homeappliances_white,
        R.drawable.icon_cat_homeindoor_white,
        R.drawable.icon_cat_homeoutdoors_white,
        R.drawable.icon_cat_ipodmp3_white,
        R.drawable.icon_cat_jewellerywatches_white,
        R.drawable.icon_cat_motorcycles_white,
        R.drawable.icon_cat_musicalinstruments_white,
        R.drawable.icon_cat_pets_white,
        R.drawable.icon_cat_phones_white,
        R.drawable.icon_cat_realestate_white,
        R.drawable.icon_cat_sportinggoods_white,
        R.drawable.icon_cat_toys_white,
        R.drawable.icon_cat_videogames_white
    };

    /**
     * Keyed by category id as a decimal string. getIconCategory returns explore_purple for any key
     * not put here, including null.
     */
    private static HashMap<String, Integer>  iconsCategory = new HashMap<>();
    /**
     * Holds only the four ids 10, 27, 112 and 34. Every other id gets the buy_sell white 60
     * default from getExpandedIconCategory.
     */
    private static HashMap<String, Integer>  expandedIconsCategory = new HashMap<>();
    /**
     * Keyed by the lowercase ALL_CATEGORIES values, which is why getIconAllForCategory lowercases
     * its argument before the lookup.
     */
    private static HashMap<String, Integer>  allIcons = new HashMap<>();

    static {
        // Runs once, when the class is first used, so the maps are complete before any public
        // static method reads them.
        initializeIconsCategory();
    }

    /**
     * Returns null for ids with no icon, so callers must check the result. Example: id 12 hits
     * case 12 in both switches, giving mSelectedImages[0] and mUnselectedImages[0], and the feed
     * gets id 12 and the capitalized name. Id 35 matches no case, so both lookups return 0 and the
     * result is null.
     */
    public static CategoryFeed buildCategory(Category category) {
        int selectedImageResource = getSelectedImage(category);
        int unselectedImageResource = getUnselectedImage(category);
        CategoryFeed customCategoryFeed;

        // Zero is the no-match value from both switches. Since the switches list the same ids, a
        // given id yields either two zeros or two nonzero values.
        if(selectedImageResource == 0 && unselectedImageResource == 0) {
            customCategoryFeed = null;
        } else {
            // WordUtils.capitalize upper-cases the first letter of each space-separated word and
            // leaves the rest as is, so "cars & trucks" becomes "Cars & Trucks".
            customCategoryFeed = new CategoryFeed(false, selectedImageResource,
                                                  unselectedImageResource, Integer.valueOf(category.getCategoryId()), WordUtils.capitalize(category.getCategoryName()));
        }

        return customCategoryFeed;
    }

    /**
     * Returns the color icon for an id, or 0. Its case list and indices must stay in step with
     * getSelectedImage. Ids 27 and 174 both land on index 7 and so share one icon pair.
     */
    private static int getUnselectedImage(Category category) {
        int unselectedImage = 0;

        switch(Integer.valueOf(category.getCategoryId())) {
        case 12:
            unselectedImage = mUnselectedImages[0];
            break;

        case 27:
            unselectedImage = mUnselectedImages[7];
            break;

        case 30:
            unselectedImage = mUnselectedImages[22];
            break;

        case 29:
            unselectedImage = mUnselectedImages[4];
            break;

        case 34:
            unselectedImage = mUnselectedImages[26];
            break;

        case 107:
            unselectedImage = mUnselectedImages[17];
            break;

        case 103:
            unselectedImage = mUnselectedImages[6];
            break;

        case 104:
            unselectedImage =   mUnselectedImages[8];
            break;

        case 16:
            unselectedImage = mUnselectedImages[12];
            break;

        case 17:
            unselectedImage = mUnselectedImages[23];
            break;

        case 19:
            unselectedImage = mUnselectedImages[19];
            break;

        case 139:
            unselectedImage = mUnselectedImages[16];
            break;

        case 108:
            unselectedImage = mUnselectedImages[28];
            break;

        case 111:
            unselectedImage = mUnselectedImages[27];
            break;

        case 109:
            unselectedImage = mUnselectedImages[5];
            break;

        case 141:
            unselectedImage = mUnselectedImages[29];
            break;

        case 174:
            unselectedImage = mUnselectedImages[7];
            break;

        case 171:
            unselectedImage =   mUnselectedImages[1];
            break;

        case 122:
            unselectedImage = mUnselectedImages[9];
            break;

        case 132:
            unselectedImage = mUnselectedImages[25];
            break;

        case 235:
            unselectedImage = mUnselectedImages[14];
            break;

        case 253:
            unselectedImage =   mUnselectedImages[2];
            break;

        case 767:
            unselectedImage =   mUnselectedImages[20];
            break;

        case 644:
            unselectedImage = mUnselectedImages[3];
            break;

        case 717:
            unselectedImage = mUnselectedImages[18];
            break;

        case 638:
            unselectedImage = mUnselectedImages[15];
            break;

        case 133:
            unselectedImage = mUnselectedImages[21];
            break;

        case 274:
            unselectedImage =   mUnselectedImages[10];
            break;

        case 128:
            unselectedImage = mUnselectedImages[11];
            break;

        case 15:
            unselectedImage = mUnselectedImages[13];
            break;

        case 112:
            unselectedImage = mUnselectedImages[24];
            break;

        // Unknown ids yield 0, which buildCategory treats as "no icon".
        default:
            unselectedImage = 0;
        }

        return unselectedImage;
    }

    /**
     * Mirror of getUnselectedImage that returns the white icon. Any id added to one switch needs
     * the same case and index here; otherwise buildCategory builds a feed with a 0 resource on one
     * side.
     */
    private static int getSelectedImage(Category category) {
        int selectedImage = 0;

        switch(Integer.valueOf(category.getCategoryId())) {
        case 12:
            selectedImage = mSelectedImages[0];
            break;

        case 27:
            selectedImage = mSelectedImages[7];
            break;

        case 30:
            selectedImage = mSelectedImages[22];
            break;

        case 29:
            selectedImage = mSelectedImages[4];
            break;

        case 34:
            selectedImage = mSelectedImages[26];
            break;

        case 107:
            selectedImage = mSelectedImages[17];
            break;

        case 103:
            selectedImage = mSelectedImages[6];
            break;

        case 104:
            selectedImage =   mSelectedImages[8];
            break;

        case 16:
            selectedImage = mSelectedImages[12];
            break;

        case 17:
            selectedImage = mSelectedImages[23];
            break;

        case 19:
            selectedImage = mSelectedImages[19];
            break;

        case 139:
            selectedImage = mSelectedImages[16];
            break;

        case 108:
            selectedImage = mSelectedImages[28];
            break;

        case 111:
            selectedImage = mSelectedImages[27];
            break;

        case 109:
            selectedImage = mSelectedImages[5];
            break;

        case 141:
            selectedImage = mSelectedImages[29];
            break;

        case 174:
            selectedImage = mSelectedImages[7];
            break;

        case 171:
            selectedImage =   mSelectedImages[1];
            break;

        case 122:
            selectedImage = mSelectedImages[9];
            break;

        case 132:
            selectedImage = mSelectedImages[25];
            break;

        case 235:
            selectedImage = mSelectedImages[14];
            break;

        case 253:
            selectedImage =   mSelectedImages[2];
            break;

        case 767:
            selectedImage =   mSelectedImages[20];
            break;

        case 644:
            selectedImage = mSelectedImages[3];
            break;

        case 717:
            selectedImage = mSelectedImages[18];
            break;

        case 638:
            selectedImage = mSelectedImages[15];
            break;

        case 133:
            selectedImage = mSelectedImages[21];
            break;

        case 274:
            selectedImage =   mSelectedImages[10];
            break;

        case 128:
            selectedImage = mSelectedImages[11];
            break;

        case 15:
            selectedImage = mSelectedImages[13];
            break;

        case 112:
            selectedImage = mSelectedImages[24];
            break;

        default:
            selectedImage = 0;
        }

        return selectedImage;
    }

    /**
     * True only for the ids listed. A null or empty id returns false before any parsing, and a
     * non-numeric string makes Integer.valueOf throw NumberFormatException. This set differs from
     * the icon set: 35 returns true here but has no switch icon, while 12 has an icon and returns
     * false.
     */
    public static boolean hasAttributes(String categoryId) {
        boolean flag = false;

        if(!(categoryId == null || TextUtils.isEmpty(categoryId))) {
            switch(Integer.valueOf(categoryId)) {
            case 29:
            case 30:
            case 35:
            case 36:
            case 37:
            case 42:
            case 43:
            case 122: //Classic Cars
            case 132: //Phones
            case 171: //Snowmobiles
            case 174: //Cars
            case 638:
            case 643:
            case 211:
            case 212:
            case 213:
            case 214:
            case 215:
            case 216:
            case 303:
            case 304:
            case 305:
            case 306:
            case 307:
            case 308:
            case 309:
            case 310:
            case 311:
            case 313:
            case 327:
            case 328:
            case 329:
            case 330:
            // Every listed case falls through to this single assignment.
            flag = true;
            break;

            default:
            flag = false;
            }
        }

        return flag;
    }

    /**
     * True for every id that buildCategory gives icons to except 174, and false otherwise. Unlike
     * hasAttributes, it has no null or empty guard and converts the id straight away.
     */
    public static boolean isCategoryForPersonalize(Category category) {
        boolean isPersonalize = false;

        switch(Integer.valueOf(category.getCategoryId())) {

        case 15:
        case 12:
        case 16:
        case 17:
        case 19:
        case 27:
        case 29:
        case 34:
        case 103:
        case 104:
        case 107:
        case 108:
        case 109:
        case 111:
        case 112:
        case 128:
        case 133:
        case 139:
        case 141:
        case 274:
        case 253:
        case 644:
        case 638:
        case 767:
        case 122: //Classic Cars
        case 235: //Furniture
        case 132: //Phones
        case 717://home Indoor
        case 30: //Motorcycles
        case 171: //Snowmobiles
        isPersonalize = true;

        break;

        default:
        break;
        }

        return isPersonalize;
    }

    /**
     * A key not in iconsCategory, such as "999" or null, yields explore_purple. HashMap accepts a
     * null key in containsKey, so no exception is thrown.
     */
    public static Integer getIconCategory (String catId){
        return (iconsCategory.containsKey(catId)) ? iconsCategory.get(catId) : R.drawable.explore_purple;
    }

    /**
     * Only 10, 27, 112 and 34 have entries; any other id, for example "12", gets the buy_sell
     * white 60 drawable.
     */
    public static Integer getExpandedIconCategory (String catId){
        return (expandedIconsCategory.containsKey(catId)) ? expandedIconsCategory.get(catId) : R.drawable.icon_catcol_hl_buy_sell_white_60;
    }

    /**
     * Called only from the static block. Keys are matched as exact strings, so "012" or " 12"
     * would not match "12". A later put with a key already present would replace the earlier icon.
     */
    private static void initializeIconsCategory (){
        // The four top-level ids get _60-sized icons here, and their full-size variants go into
        // expandedIconsCategory below.
        iconsCategory.put("10", R.drawable.icon_catcol_hl_buy_sell_white_60);
        iconsCategory.put("27", R.drawable.icon_catcol_hl_cars_vehicles_white_60);
        iconsCategory.put("112", R.drawable.icon_catcol_hl_pets_white_60);
        iconsCategory.put("34", R.drawable.icon_catcol_hl_real_estate_white_60);

        //Expanded Icons
        expandedIconsCategory.put("10", R.drawable.icon_catcol_hl_buy_sell_white);
        expandedIconsCategory.put("27", R.drawable.icon_catcol_hl_cars_vehicles_white);
        expandedIconsCategory.put("112", R.drawable.icon_catcol_hl_pets_white);
        expandedIconsCategory.put("34", R.drawable.icon_catcol_hl_real_estate_white);

        // Child ids that also appear in the icon switches, each mapped to its grid icon.
        iconsCategory.put("12", R.drawable.icon_catcol_art_collectibles);
        iconsCategory.put("253", R.drawable.icon_catcol_baby_items);
        iconsCategory.put("644", R.drawable.icon_catcol_bikes);
        iconsCategory.put("109", R.drawable.icon_catcol_books);
        iconsCategory.put("103", R.drawable.icon_catcol_cameras_camcorders);
        iconsCategory.put("104", R.drawable.icon_catcol_cds_dvds_brs);
        iconsCategory.put("274", R.drawable.icon_catcol_clothing);
        iconsCategory.put("128", R.drawable.icon_catcol_computer_accesories);
        iconsCategory.put("16", R.drawable.icon_catcol_computers);
        iconsCategory.put("15", R.drawable.icon_catcol_electronics);
        iconsCategory.put("235", R.drawable.icon_catcol_furniture);
        iconsCategory.put("638", R.drawable.icon_catcol_garage_sales);
        iconsCategory.put("139", R.drawable.icon_catcol_hobbies_crafts_1);
        iconsCategory.put("717", R.drawable.icon_catcol_home_indoor);
        iconsCategory.put("19", R.drawable.icon_catcol_home_outdoor);
        iconsCategory.put("107" , R.drawable.icon_catcol_home_appliances_2);
        iconsCategory.put("767", R.drawable.icon_catcol_ipods_mp3_headphones);
        iconsCategory.put("133", R.drawable.icon_catcol_jewellery_watches);
        iconsCategory.put("17", R.drawable.icon_catcol_musical_instruments);
        iconsCategory.put("132", R.drawable.icon_catcol_phones);
        iconsCategory.put("111", R.drawable.icon_catcol_sporting_goods);
        iconsCategory.put("108", R.drawable.icon_catcol_toys_games);
        iconsCategory.put("141", R.drawable.icon_catcol_video_games_consoles);


        //Cars And Vehicles
        iconsCategory.put("171", R.drawable.icon_catcol_atvs_snowmobiles);
        // In this map 174 has its own icon, unlike the switches, which give it the same pair as
        // 27.
        iconsCategory.put("29", R.drawable.icon_catcol_boats_watercraft);
        iconsCategory.put("174", R.drawable.icon_catcol_cars_trucks);
        iconsCategory.put("122", R.drawable.icon_catcol_classical_cars);
        iconsCategory.put("30", R.drawable.icon_catcol_motorcycles);

        //Pets
        iconsCategory.put("135", R.drawable.icon_catcol_birds);
        // The pet ids in this group, starting with 135 above, appear in no switch. They have grid
        // icons here, but buildCategory returns null for them.
        iconsCategory.put("125", R.drawable.icon_catcol_cats);
        iconsCategory.put("126", R.drawable.icon_catcol_dogs);
        iconsCategory.put("217", R.drawable.icon_catcol_livestock);
        iconsCategory.put("114", R.drawable.icon_catcol_other_pets);
        iconsCategory.put("791", R.drawable.icon_catcol_lost_and_found);

        //Real Estate
        iconsCategory.put("37", R.drawable.icon_catcol_apartment_condo_rent);
        // Every real-estate id in this group, 37 above included, is also in the hasAttributes set.
        iconsCategory.put("643", R.drawable.icon_catcol_condo_sale);
        iconsCategory.put("43", R.drawable.icon_catcol_house_rental);
        iconsCategory.put("35", R.drawable.icon_catcol_house_sale);
        iconsCategory.put("36", R.drawable.icon_catcol_room_rental);
        iconsCategory.put("42", R.drawable.icon_catcol_short_term_rent);

        //ALL
        allIcons.put(ALL_CATEGORIES.ALL.getValue(), R.drawable.icon_browse_all_catgs);
        // Keys come from ALL_CATEGORIES, so the enum values and these puts must stay aligned. The
        // ALL entry put just above is the fallback for names that match no key.
        allIcons.put(ALL_CATEGORIES.BUY_AND_SELL.getValue(), R.drawable.icon_browse_all_orange);
        allIcons.put(ALL_CATEGORIES.CARS_AND_VEHICLES.getValue(), R.drawable.icon_browse_all_green);
        allIcons.put(ALL_CATEGORIES.PETS.getValue(), R.drawable.icon_browse_all_purple);
        allIcons.put(ALL_CATEGORIES.REAL_ESTATE.getValue(), R.drawable.icon_browse_all_blue);
    }

    /**
     * Lowercases the name and looks it up. "Cars & Vehicles" becomes "cars & vehicles" and returns
     * the green icon, while an unmatched name such as "Boats" falls back to the entry for "view
     * all ads".
     */
    public static int getIconAllForCategory(String categoryName){
        return allIcons.containsKey(categoryName.toLowerCase()) ? allIcons.get(categoryName.toLowerCase()) : allIcons.get(ALL_CATEGORIES.ALL.getValue());
    }

    /**
     * Each value doubles as an allIcons key. Values must stay lowercase, because lookups lowercase
     * the input first and a mixed-case value could never match.
     */
    public enum ALL_CATEGORIES {
        ALL("view all ads"),
        BUY_AND_SELL("buy and sell"),
        CARS_AND_VEHICLES("cars & vehicles"),
        PETS("pets"),
        REAL_ESTATE("real estate");

        private String value;

        ALL_CATEGORIES(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

}
