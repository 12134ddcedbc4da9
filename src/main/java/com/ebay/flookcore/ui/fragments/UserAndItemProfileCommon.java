/*
 * Maps a profile color index to matching resource ids for avatars, backgrounds, buttons, arrows
 * and price badges, and builds a display name for a user. Every table holds eight entries in the
 * same order, so one index picks a consistent set across tables. A new color must be added at the
 * same slot in each of them. The single-index getters read the tables with no bounds check, and
 * two getters hand back whole arrays. getUserNameForDisplay falls back to a placeholder string
 * when the user has no name.
 */
package com.ebay.flookcore.ui.fragments;

import android.content.Context;
import android.text.TextUtils;

import com.ebay.flookcore.R;
import com.network.manager.networking.model.UserProfile;

/**
 *
 * Common methods to retrieve decorators based on a profile color
 *
 */
public abstract class UserAndItemProfileCommon {

	/**
	 * Package-private, unlike the other tables, so classes in this package can read it directly.
	 * Index 2 is green and 5 to 7 are pink, purple and teal, the same slots as in every table
	 * here.
	 */
	static final int[] bgAvatars = {
			R.drawable.bg_avatar_blue_2,
			R.drawable.bg_avatar_orange_2,
			R.drawable.bg_avatar_green,
			R.drawable.bg_avatar_blue_1,
			R.drawable.bg_avatar_orange_1,
			R.drawable.bg_avatar_pink,
			R.drawable.bg_avatar_purple,
			R.drawable.bg_avatar_teal };

	/**
	 * Holds color resource ids, not drawables, so the result must be resolved as a color.
	 */
	private static final int[] separatorColors = {
			R.color.dark_blue,
			R.color.dark_orange,
			R.color.green,
			R.color.light_blue,
			R.color.orange,
			R.color.pink,
			R.color.purple,
			R.color.teal };

	/**
	 * Holds the same eight ids as defaultAvatars in the same order, so getBgDefaultAvatars and
	 * getDefaultAvatars return equal values for any index.
	 */
	private static final int[] bgDefaultAvatars = {
			R.drawable.default_avatar_80_05_dark_blue,
			R.drawable.default_avatar_80_05_dark_orange,
			R.drawable.default_avatar_80_05_green,
			R.drawable.default_avatar_80_05_light_blue,
			R.drawable.default_avatar_80_05_orange,
			R.drawable.default_avatar_80_05_pink,
			R.drawable.default_avatar_80_05_purple,
			R.drawable.default_avatar_80_05_teal };

	private static final int[] headerBackgrounds = {
			R.drawable.bg_prof_dark_blue,
			R.drawable.bg_prof_dark_orange,
			R.drawable.bg_prof_green,
			R.drawable.bg_prof_light_blue,
			R.drawable.bg_prof_orange,
			R.drawable.bg_prof_pink,
			R.drawable.bg_prof_purple,
			R.drawable.bg_prof_teal };

	private static final int[] sortDownArrow = {
			R.drawable.icon_sort_arrow_dark_blue_down,
			R.drawable.icon_sort_arrow_dark_orange_down,
			R.drawable.icon_sort_arrow_green_down,
			R.drawable.icon_sort_arrow_light_blue_down,
			R.drawable.icon_sort_arrow_orange_down,
			R.drawable.icon_sort_arrow_pink_down,
			R.drawable.icon_sort_arrow_purple_down,
			R.drawable.icon_sort_arrow_teal_down };

	private static final int[] containerBackgrounds = {
			R.drawable.bg_dropdown_dark_blue,
			R.drawable.bg_dropdown_dark_orange,
			R.drawable.bg_dropdown_green,
			R.drawable.bg_dropdown_light_blue,
			R.drawable.bg_dropdown_orange,
			R.drawable.bg_dropdown_pink,
			R.drawable.bg_dropdown_purple,
			R.drawable.bg_dropdown_teal };

	/**
	 * Handed out whole by getFollowGridBackgroundsArrowRight, so callers index it themselves and
	 * must keep to 0 to 7.
	 */
	private static final int[] followGridBackgroundsArrowRight = {
			R.drawable.bg_follow_w_arrow_blue_2_right,
			R.drawable.bg_follow_w_arrow_orange_2_right,
			R.drawable.bg_follow_w_arrow_green_right,
			R.drawable.bg_follow_w_arrow_blue_1_right,
			R.drawable.bg_follow_w_arrow_orange_1_right,
			R.drawable.bg_follow_w_arrow_pink_right,
			R.drawable.bg_follow_w_arrow_purple_right,
			R.drawable.bg_following_w_arrow_teal_right };

	/**
	 * Left-pointing counterparts of the right-arrow table, slot for slot.
	 */
	private static final int[] followGridBackgroundsArrowLeft = {
			R.drawable.bg_follow_w_arrow_blue_2_left,
			R.drawable.bg_follow_w_arrow_orange_2_left,
			R.drawable.bg_follow_w_arrow_green_left,
			R.drawable.bg_follow_w_arrow_blue_1_left,
			R.drawable.bg_follow_w_arrow_orange_1_left,
			R.drawable.bg_follow_w_arrow_pink_left,
			R.drawable.bg_follow_w_arrow_purple_left,
			R.drawable.bg_following_w_arrow_teal_left };

	private static final int[] followGridBackgrounds = {
			R.drawable.bg_follow_blue_2,
			R.drawable.bg_follow_orange_2,
			R.drawable.bg_follow_green,
			R.drawable.bg_follow_blue_1,
			R.drawable.bg_follow_orange_1,
			R.drawable.bg_follow_pink,
			R.drawable.bg_follow_purple,
			R.drawable.bg_follow_teal };

	private static final int[] headerGradients = {
			R.drawable.gradient_dark_blue,
			R.drawable.gradient_dark_orange,
			R.drawable.gradient_green,
			R.drawable.gradient_light_blue,
			R.drawable.gradient_orange,
			R.drawable.gradient_pink,
			R.drawable.gradient_purple,
			R.drawable.gradient_teal };

	private static final int[] buttonBackgrounds = {
			R.drawable.sel_btn_dark_blue,
			R.drawable.sel_btn_dark_orange,
			R.drawable.sel_btn_green,
			R.drawable.sel_btn_light_blue,
			R.drawable.sel_btn_orange,
			R.drawable.sel_btn_pink,
			R.drawable.sel_btn_purple,
			R.drawable.sel_btn_teal };

	private static final int[] profileContainers = {
			R.drawable.prof_color_dark_blue_active_cam,
			R.drawable.prof_color_dark_orange_active_cam,
			R.drawable.prof_color_green_active_cam,
			R.drawable.prof_color_light_blue_active_cam,
			R.drawable.prof_color_orange_active_cam,
			R.drawable.prof_color_pink_active_cam,
			R.drawable.prof_color_purple_active_cam,
			R.drawable.prof_color_teal_active_cam };

	private static final int[] defaultAvatars = {
			R.drawable.default_avatar_80_05_dark_blue,
			R.drawable.default_avatar_80_05_dark_orange,
			R.drawable.default_avatar_80_05_green,
			R.drawable.default_avatar_80_05_light_blue,
			R.drawable.default_avatar_80_05_orange,
			R.drawable.default_avatar_80_05_pink,
			R.drawable.default_avatar_80_05_purple,
			R.drawable.default_avatar_80_05_teal};

	/**
	 * Price badge ids for items without video; the with-video table below runs parallel to it, so
	 * one index gives the matching badge either way.
	 */
	private static int[] randomImagesAdsWithoutVideo = {
			R.drawable.badge_price_blue_2,
			R.drawable.badge_price_orange_2,
			R.drawable.badge_price_green,
			R.drawable.badge_price_blue_1,
			R.drawable.badge_price_orange_1,
			R.drawable.badge_price_pink,
			R.drawable.badge_price_purple,
			R.drawable.badge_price_teal};

	private static int[] randomImagesAdsWithVideo = {
			R.drawable.badge_price_w_video_blue_2,
			R.drawable.badge_price_w_video_orange_2,
			R.drawable.badge_price_w_video_green,
			R.drawable.badge_price_w_video_blue_1,
			R.drawable.badge_price_w_video_orange_1,
			R.drawable.badge_price_w_video_pink,
			R.drawable.badge_price_w_video_purple,
			R.drawable.badge_price_w_video_teal};


    /**
     * Like each single-index getter here, returns the entry at color with no range check: 0 to 7
     * are valid, while 8 or -1 throws ArrayIndexOutOfBoundsException.
     */
    public static int getProfileContainers(int color) {
        return profileContainers[color];
    }

    public static int getDefaultAvatars(int color) {
        return defaultAvatars[color];
    }

    public static int getRandomImagesAdsWithoutVideo(int color) {
        return randomImagesAdsWithoutVideo[color];
    }

    public static int getRandomImagesAdsWithVideo(int color) {
        return randomImagesAdsWithVideo[color];
    }

    public static int getSeparatorColor( int color ){
		return separatorColors[color];
	}

	public static int getHeaderBackgrounds( int color ){
		return headerBackgrounds[ color ];
	}

	public static int getContainerBackground( int color ){
		return containerBackgrounds[ color ];
	}

	public static int getHeaderGradients( int color ){
		return headerGradients[ color ];
	}

	public static int getBgDefaultAvatars( int color ) {
		return bgDefaultAvatars[color];
	}

	public static int getBgAvatars( int color ) {
		return bgAvatars[color];
	}

	/**
	 * Inactive buttons get one shared disabled drawable whatever the color, and the array is never
	 * read. So getBtnBackgrounds(9, false) returns that drawable, while getBtnBackgrounds(9, true)
	 * throws.
	 */
	public static int getBtnBackgrounds( int color , boolean active) {
		return active ? buttonBackgrounds[color] : R.drawable.btn_rounded_corner_disabled;
	}

	public static int getSortDownArrow( int color ) {
		return sortDownArrow[color];
	}

	/**
	 * Returns the array itself, so a caller writing into it changes what every later caller sees.
	 */
	public static int[] getFollowGridBackgroundsArrowRight() {
		return followGridBackgroundsArrowRight;
	}

	/**
	 * Same shared-array return as above, for the follow backgrounds without arrows.
	 */
	public static int[] getFollowGridBackgrounds() {
		return followGridBackgrounds;
	}


	/**
	 * Return the display name of the user, followed by a space.
	 * @param context Context used to resolve the placeholder string
	 * @param user    User to extract name from
	 * @return If the display name exists on the user object, it is returned.  A default value
	 * 		(R.string.placeholder_user_name)
	 * 		is retrieved and returned if the display name doesn't exist.
	 */
	public static String getUserNameForDisplay(final Context context, final UserProfile user) {
		// user must be non-null. Null and empty names both become the placeholder, so "" yields
		// the placeholder plus a space, and "Ann" yields "Ann ". A name made only of spaces is not
		// empty, so it is returned as it is, with the extra space added.
		String displayName = user.getDisplayName();
		if (user.getDisplayName() == null || TextUtils.isEmpty(displayName)) {
			displayName = null;
		}
		if (displayName == null) {
			displayName = context.getString(R.string.placeholder_user_name);
		}
		return displayName + " ";
	}
}
