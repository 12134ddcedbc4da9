/*
 * Builds user-facing strings from search filters, ads, app-share resources and distances, mostly
 * by filling and joining localized resource strings. Several methods first assemble an HTML
 * fragment using <br> and <a> tags and pass it through Html.fromHtml. Most of them then call
 * toString, which keeps the line breaks but drops link spans, while generateShareAppLongText
 * returns the styled CharSequence itself. The filter summary builds its result one segment at a
 * time, and getSeparator inserts " / " only once a segment exists. Category and location names
 * come from the shared controllers on AppHelper.
 */
package com.ebay.flookcore.ui.utils;

import android.content.Context;
import android.text.Html;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.utils.search.Filter;
import com.network.manager.networking.model.Ad;

import org.apache.commons.lang.WordUtils;

public class TextGenerator {

    /**
     * Builds a readable filter summary in a fixed order: price, then category, then location. A
     * segment is added only when its data is present. For example, a filter with min 100, max 0
     * and a location gives the "more than" text for 100, then " / ", then the location hierarchy.
     * A filter with nothing set gives "".
     */
    public static String toString(Context context, Filter filter) {
        String ret = "";

        // A zero bound counts as unset. With both bounds set, the range text is used. With only
        // one set, the "more than" or "below" text is used.
        if (filter.getPriceRangeMin() != 0 && filter.getPriceRangeMax() != 0) {
            ret += getSeparator(ret) + context.getString(R.string.search_filter_range, filter.getPriceRangeMin(), filter.getPriceRangeMax());

        } else if (filter.getPriceRangeMin() != 0) {
            ret += getSeparator(ret) + context.getString(R.string.search_filter_more_than, filter.getPriceRangeMin());

        } else if (filter.getPriceRangeMax() != 0) {
            ret += getSeparator(ret) + context.getString(R.string.search_filter_below, filter.getPriceRangeMax());
        }

        //category
        if (filter.getCategory() != null && filter.getCategory().getCategoryId() != null && !filter.getCategory().getCategoryId().isEmpty()) {
            // A category id takes priority over a category name. A parent category gets the
            // all_sufix text appended to its hierarchy string.
            if (AppHelper.categoriesController.isParentCategory(filter.getCategory().getCategoryId())) {
                ret += getSeparator(ret) + AppHelper.categoriesController.getCategoryHierarchyString(filter.getCategory().getCategoryId()) + context.getString(R.string.all_sufix);

            } else {
                ret += getSeparator(ret) + AppHelper.categoriesController.getCategoryHierarchyString(filter.getCategory().getCategoryId());
            }

        } else if (filter.getCategory() != null && filter.getCategory().getCategoryName() != null && !filter.getCategory().getCategoryName().isEmpty()){
            ret += getSeparator(ret) + WordUtils.capitalize(context.getString(R.string.all_ads));
        }

        //location
        if (filter.getLocation() != null) {
            // WordUtils.capitalize upper-cases the first letter of each whitespace-separated word
            // of the location hierarchy.
            ret += getSeparator(ret) + WordUtils.capitalize(AppHelper.locationController.getLocationHierarchy(filter.getLocation()));
        }

        return ret;
    }

    /**
     * Concatenates the set filter values with no delimiters into one key. Unset parts are left
     * out: zero prices, a null category id, a null keyword and a null location. For example, min
     * 10, max 50, category "5" and keyword "bike" give "min10max505bike". The location string form
     * is appended last when present.
     */
    public static String toTag(Filter filter) {
        String value = "";
        if (filter.getPriceRangeMin() != 0) {
            value += "min" + filter.getPriceRangeMin();
        }
        if (filter.getPriceRangeMax() != 0) {
            value += "max" + filter.getPriceRangeMax();
        }
        if(filter.getCategory().getCategoryId() != null) {
            value += filter.getCategory().getCategoryId();
        }
        if (filter.getSearchKeyWord() != null) {
            value += filter.getSearchKeyWord();
        }
        if (filter.getLocation() != null) {
            value += filter.getLocation();
        }
        return value;
    }

    /**
     * Returns " / " only when text is already present, so the first segment of a summary never
     * starts with a separator.
     */
    private static String getSeparator(String current) {
        return (current != null && !current.equals("")) ? " / " : "";
    }

    /**
     * Joins the price and title with one space, then adds a fixed two-space-prefixed suffix.
     */
    public static String toShareSubject(String adPrice, String adTitle) {

        return adPrice + " " + adTitle + "  on Flook";
    }

    /**
     * The intro line is the "my ad" variant when actualUser equals the ad's owner id, and the
     * general variant otherwise. The body then adds the title, price, the public website link, the
     * closing text and both store links.
     */
    public static String toShareBody(Context context, Ad adToShare, String actualUser) {
        String price = adToShare.formatPostPrice(adToShare.getPriceValue());
        String introText;
        if (actualUser.equals(adToShare.getUserId())) {
            introText = context.getResources().getString(R.string.email_body_my_ad);
        } else {
            introText = context.getResources().getString(R.string.email_body_ad);
        }
        String finalText = context.getResources().getString(R.string.email_body_ad_final);
        String text = introText + "<br>" + adToShare.getTitle() + " " +
                context.getResources().getString(R.string.email_body_title) + "<br>" +
                price + " " + adToShare.getLinks().get("self-public-website") + "<br> "
                + finalText + "<br> " + context.getResources().getString(R.string.flook_link_android)
                + "<br> " + context.getResources().getString(R.string.flook_link_ios);
        // Html.fromHtml turns each <br> into a line break. toString then returns plain text
        // without spans.
        CharSequence seq = Html.fromHtml(text);
        return seq.toString();
    }

    /**
     * Gives the one-line price-and-title share text followed by the ad's public website link. The
     * <br> becomes a newline after the HTML pass.
     */
    public static String toShareAd(Ad adToShare) {
        String price = adToShare.formatPostPrice(adToShare.getPriceValue());
        String text = price + " " + adToShare.getTitle() + "  on Flook!<br>" + adToShare.getLinks().get("self-public-website");
        CharSequence seq = Html.fromHtml(text);
        return seq.toString();
    }

    public static String toShareAppSubject(Context context) {
        return context.getResources().getString(R.string.share_app_subject);
    }

    /**
     * Returns the Spanned result itself, so the <a> tags remain clickable spans. With
     * showLinksAsHtml, the store links are hidden behind "Click Here" anchors, the privacy help
     * text is included, and the copy text comes before the footer links. Otherwise, the raw store
     * URLs follow ": " and are shown as text, the privacy help text is left out, and the copy text
     * comes after the footer links.
     */
    public static CharSequence generateShareAppLongText(Context context, boolean showLinksAsHtml) {
        String text;
        if (showLinksAsHtml){
            text = context.getResources().getString(R.string.intro_share_app) +
                    "<br><br> " + context.getResources().getString(R.string.you_have_iphone) + " <a href=\"" +
                    context.getResources().getString(R.string.flook_link_ios) + "\">Click Here</a><br>" +
                    context.getResources().getString(R.string.you_have_android) + " <a href=\"" +
                    context.getResources().getString(R.string.flook_link_android) + "\">Click Here</a><br>" +
                    context.getResources().getString(R.string.ending_share_mail) + "<br><br>" +
                    context.getResources().getString(R.string.gratitude_ending_share_email) + "<br><br>" +
                    context.getResources().getString(R.string.help_privacy_share_email) + "<br><br>" +
                    context.getResources().getString(R.string.copy_share_mail) + "<br>" +
                    "<a href=\"" + context.getResources().getString(R.string.help_cta_link) + "\">" +
                    context.getResources().getString(R.string.help_cta) + "</a> " +
                    "<a href=\"" + context.getResources().getString(R.string.about_cta_link) + "\">" +
                    context.getResources().getString(R.string.about_cta) + "</a> " +
                    "<a href=\"" + context.getResources().getString(R.string.privacy_cta_link) + "\">" +
                    context.getResources().getString(R.string.privacy_cta) + "</a> " +
                    "<a href=\"" + context.getResources().getString(R.string.terms_cta_link) + "\">" +
                    context.getResources().getString(R.string.terms_cta) + "</a> " +
                    "<a href=\"" + context.getResources().getString(R.string.contact_kijiji_link) + "\">" +
                    context.getResources().getString(R.string.contact_kijiji) + "</a>";
        } else {
            text = context.getResources().getString(R.string.intro_share_app) +
                    "<br><br> " + context.getResources().getString(R.string.you_have_iphone) + ": " +
                    context.getResources().getString(R.string.flook_link_ios) + "<br>" +
                    context.getResources().getString(R.string.you_have_android) + ": " +
                    context.getResources().getString(R.string.flook_link_android) + "<br><br>" +
                    context.getResources().getString(R.string.ending_share_mail) + "<br><br>" +
                    context.getResources().getString(R.string.gratitude_ending_share_email) + "<br><br>" +
                    "<a href=\"" + context.getResources().getString(R.string.help_cta_link) + "\">" +
                    context.getResources().getString(R.string.help_cta) + "</a> " +
                    "<a href=\"" + context.getResources().getString(R.string.about_cta_link) + "\">" +
                    context.getResources().getString(R.string.about_cta) + "</a> " +
                    "<a href=\"" + context.getResources().getString(R.string.privacy_cta_link) + "\">" +
                    context.getResources().getString(R.string.privacy_cta) + "</a> " +
                    "<a href=\"" + context.getResources().getString(R.string.terms_cta_link) + "\">" +
                    context.getResources().getString(R.string.terms_cta) + "</a> " +
                    "<a href=\"" + context.getResources().getString(R.string.contact_kijiji_link) + "\">" +
                    context.getResources().getString(R.string.contact_kijiji) + "</a><br><br>" + context.getResources().getString(R.string.copy_share_mail);
        }
        return Html.fromHtml(text);
    }

    /**
     * Facebook and Twitter each get their own intro with the Android link listed first. Any other
     * app value uses the general intro with the iPhone link listed first.
     */
    public static String generateShareAppShortText(Context context, String app) {
        CharSequence seq;
        switch (app) {
            case "facebook":
                // text is declared in this case, but its scope is the whole switch block, so the
                // later cases assign to it instead of declaring it again.
                String text = context.getResources().getString(R.string.intro_share_app_facebook) +
                        "<br><br>" + context.getResources().getString(R.string.for_android) + " " +
                        context.getResources().getString(R.string.flook_link_android) + "<br>" +
                        context.getResources().getString(R.string.for_iphone) + " " +
                        context.getResources().getString(R.string.flook_link_ios);
                seq = Html.fromHtml(text);
                break;
            case "twitter":
                text = context.getResources().getString(R.string.intro_share_app_twitter) +
                        "<br><br>" + context.getResources().getString(R.string.for_android) + " " +
                        context.getResources().getString(R.string.flook_link_android) + "<br>" +
                        context.getResources().getString(R.string.for_iphone) + " " +
                        context.getResources().getString(R.string.flook_link_ios);
                seq = Html.fromHtml(text);
                break;
            default:
                text = context.getResources().getString(R.string.intro_share_app) +
                        "<br><br>" + context.getResources().getString(R.string.for_iphone) + " " +
                        context.getResources().getString(R.string.flook_link_ios) + "<br>" +
                        context.getResources().getString(R.string.for_android) + " " +
                        context.getResources().getString(R.string.flook_link_android);
                seq = Html.fromHtml(text);
                break;
        }
        return seq.toString();
    }

    /**
     * Maps a distance in kilometres to the label of the smallest bucket it fits. Each bucket's
     * upper bound is inclusive: 3.0 gives the 3 km label and 3.01 gives the 5 km label. Any value
     * of 1 or less, including negatives, gives the 1 km label. NaN matches no branch and gives "".
     */
    public static String generateDistanceText (Context context, Double distanceToAd){
        String textToShow = "";
        if (distanceToAd <= 1){
            textToShow = context.getResources().getString(R.string.within_1_km);
        } else if (distanceToAd > 1 && distanceToAd <= 3){
            textToShow = context.getResources().getString(R.string.within_3_km);
        } else if (distanceToAd > 3 && distanceToAd <= 5){
            textToShow = context.getResources().getString(R.string.within_5_km);
        } else if (distanceToAd > 5 && distanceToAd <= 10){
            textToShow = context.getResources().getString(R.string.within_10_km);
        } else if (distanceToAd > 10 && distanceToAd <= 20){
            textToShow = context.getResources().getString(R.string.within_20_km);
        } else if (distanceToAd > 20 && distanceToAd <= 50){
            textToShow = context.getResources().getString(R.string.within_50_km);
        } else if (distanceToAd > 50 && distanceToAd <= 100){
            textToShow = context.getResources().getString(R.string.within_100_km);
        } else if (distanceToAd > 100 && distanceToAd <= 250){
            textToShow = context.getResources().getString(R.string.within_250_km);
        } else if (distanceToAd > 250){
            textToShow = context.getResources().getString(R.string.more_250_km);
        }

        return textToShow;
    }
}
