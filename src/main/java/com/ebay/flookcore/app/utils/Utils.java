/*
 * Static helpers for screens: great-circle distance between coordinates, a camera availability
 * check, relative-time text built from string and plural resources, Canadian-dollar price parsing
 * and formatting, day-of-week arithmetic and word capitalization. Most methods stand alone; the
 * time helpers chain, with timeAgoWordsForMessages handing recent times to timeAgoInWords, which
 * hands times under six days to getRelativeTimeSpanString. The time and day helpers read the
 * current clock on every call, so their results change as time passes. The private constructor
 * keeps the class from being instantiated.
 */
package com.ebay.flookcore.app.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.core.logger.Logger;
import com.ebay.flookcore.ui.widgets.attributes.WidgetEditText;
import com.network.manager.networking.model.Ad;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.WordUtils;

public class Utils {
    private Utils() {
    }

    /**
     * Spherical law of cosines: the sum is the dot product of the two points as unit vectors, acos
     * turns it into the central angle, and 3959 is the Earth's radius in miles. Math.min clamps
     * rounding above 1.0, which would make acos return NaN for identical points; those give
     * acos(1) = 0. Example: (0,0) to (0,90) gives a dot product of 0, an angle of about 1.5708 and
     * about 6219 miles.
     */
    public final static double distanceInMiles(double lat1, double lng1, double lat2, double lng2) {
        double a1 = degreesToRadians(lat1);
        double b1 = degreesToRadians(lng1);
        double a2 = degreesToRadians(lat2);
        double b2 = degreesToRadians(lng2);

        return Math.acos(Math.min(1.0, Math.cos(a1) * Math.cos(b1) * Math.cos(a2) * Math.cos(b2) + Math.cos(a1) * Math.sin(b1) * Math.cos(a2) * Math.sin(b2) + Math.sin(a1) * Math.sin(a2))) * 3959;
    }

    /**
     * Same formula as distanceInMiles, scaled by the 6371 km radius, so (0,0) to (0,90) gives
     * about 10007 km.
     */
    public final static double distanceInKilometers(double lat1, double lng1, double lat2, double lng2) {
        double a1 = degreesToRadians(lat1);
        double b1 = degreesToRadians(lng1);
        double a2 = degreesToRadians(lat2);
        double b2 = degreesToRadians(lng2);

        return Math.acos(Math.min(1.0, Math.cos(a1) * Math.cos(b1) * Math.cos(a2) * Math.cos(b2) + Math.cos(a1) * Math.sin(b1) * Math.cos(a2) * Math.sin(b2) + Math.sin(a1) * Math.sin(a2))) * 6371;
    }

    /**
     * Keeps the sign, so -45 gives about -0.785 and 45 gives about 0.785.
     */
    private static double degreesToRadians(double iDegrees) {
        return Math.PI / 180 * iDegrees;
    }


    /**
     * Check if the device phone has camera on device
     *
     * @param context Application context
     * @return True if at least one camera can be opened and an app handles image capture,
     * or if device features are enabled; false otherwise
     */
    public static boolean hasCamera(Context context) {
        PackageManager pm = context.getPackageManager();
        final boolean hasRearCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
        final boolean hasFrontCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);

        // Make some tests to see if we can open the camera
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Check if an app is installed to handle camera input
        final List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        final boolean hasIntent = !list.isEmpty();


        // Opens the first front-facing camera found and releases it at once, so nothing stays
        // held; an exception, for example when the camera is busy, leaves this false.
        boolean frontCameraCanOpen = false;
        if (hasFrontCamera) {
            try {
                int numberOfCameras = Camera.getNumberOfCameras();
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                for (int i = 0; i < numberOfCameras; i++) {
                    Camera.getCameraInfo(i, cameraInfo);
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        // Open it to be sure it's available
                        Camera camera = Camera.open(i);
                        camera.release();
                        frontCameraCanOpen = true;
                        break;
                    }
                }
            } catch (Exception e) {
                Logger.error("Exception triggered trying to open front camera");
            }
        }

        boolean rearCameraCanOpen = false;
        if (hasRearCamera) {
            try {
                // Open it to be sure it's available
                Camera camera = Camera.open();
                if (camera != null) {
                    camera.release();
                    rearCameraCanOpen = true;
                }
            } catch (Exception e) {
                Logger.error("Exception triggered trying to open rear camera");
            }
        }

        Logger.error("CAMERA", "hasCamera: hasRearCamera " + hasRearCamera
                        + " hasFrontCamera " + hasFrontCamera
                        + " rearCameraCanOpen " + rearCameraCanOpen
                        + " frontCameraCanOpen " + frontCameraCanOpen
                        + " hasIntent " + hasIntent
        );

        // A camera counts only if it both exists and opened, and an image-capture app must also be
        // installed; the device-features flag makes the result true regardless of those checks.
        return (((hasFrontCamera && frontCameraCanOpen) || (hasRearCamera && rearCameraCanOpen))
                && hasIntent) || AppHelper.getInstance().getDeviceFeaturesEnabled();
    }


    /**
     * Text under a minute old reads "just now", up to a day uses timeAgoInWords, and anything a
     * day or older gives an empty string. Future times give a negative difference and so also read
     * "just now".
     */
    public static String timeAgoWordsForMessages(Context context, long timeInPast) {
        String time = "";
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long timeDiff = currentTime - timeInPast;
        if (timeDiff < 60 * 1000) {
            time = context.getResources().getString(R.string.just_now);
        } else if (timeDiff < 24 * 60 * 60 * 1000) {
            time = timeAgoInWords(context, timeInPast);
        }
        return time;
    }

    /**
     * Describes how long ago the given time was, in weeks, months or years for older times.
     */
    public static String timeAgoInWords(Context context, long timeInPast) {
        String time = "";
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long timeDiff = currentTime - timeInPast;
        // Under six days the text comes from getRelativeTimeSpanString, which gives seconds or
        // minutes under an hour and a formatted date otherwise. 6 days in milliseconds
        // (518,400,000) still fits in an int, so this product does not overflow, unlike the larger
        // limits below, which use long literals.
        if (timeDiff < 6 * 24 * 60 * 60 * 1000) {// 6 days
            time = getRelativeTimeSpanString(timeInPast, Calendar.getInstance().getTimeInMillis(), 0, DateUtils.FORMAT_ABBREV_RELATIVE, context).toString();
        } else if (timeDiff < 14L * 24 * 60 * 60 * 1000) {//14 days
            time = context.getString(R.string.weekAgo);
        } else if (timeDiff < 30L * 24 * 60 * 60 * 1000) {//30 days
            final String weeksAgo = context.getString(R.string.weeksAgo);
            // 604800000 is one week in milliseconds and the cast truncates: 20 days gives 2.86 and
            // so 2 weeks, so this branch yields 2 to 4.
            final long numberOfWeeks = (long) (timeDiff / 604800000.);
            time = String.format(weeksAgo, Long.valueOf(numberOfWeeks));
        } else if (timeDiff < 60L * 24 * 60 * 60 * 1000) {//60 days
            time = context.getString(R.string.monthAgo);
        } else if (timeDiff < 364L * 24 * 60 * 60 * 1000) {//364 days
            final String monthsAgo = context.getString(R.string.monthsAgo);
            // 2592000000 is 30 days in milliseconds, truncated: 100 days gives 3 months and 363
            // days gives 12.
            final long numberOfMonths = (long) (timeDiff / 2592000000.);
            time = String.format(monthsAgo, Long.valueOf(numberOfMonths));
        } else if (timeDiff < 365L * 2 * 24 * 60 * 60 * 1000) {//730 days
            time = context.getString(R.string.yearAgo);
        } else {
            final String yearsAgo = context.getString(R.string.yearsAgo);
            // 31449600000 is 364 days in milliseconds, so exactly 730 days gives 2.005 and so 2
            // years.
            final long numberOfYears = (long) (timeDiff / 31449600000.);
            time = String.format(yearsAgo, Long.valueOf(numberOfYears));
        }
        return time;
    }

    /**
     * past is true when time is not after now, and it picks between the "ago" and "in" plural
     * resources. A duration under a minute counts seconds unless minResolution is a minute or
     * more; then it drops to the minute branch with a count of 0. Example: 150,000 ms in the past
     * gives count 2 with num_minutes_ago. An hour or more returns a formatted date, not a count.
     */
    public static CharSequence getRelativeTimeSpanString(long time, long now, long minResolution, int flags, Context context) {
        String result;
        int resId;
        long count;
        boolean past = (now >= time);

        long duration = Math.abs(now - time);
        if (duration < DateUtils.MINUTE_IN_MILLIS && minResolution < DateUtils.MINUTE_IN_MILLIS) {
            count = duration / DateUtils.SECOND_IN_MILLIS;
            if (past) {
                resId = R.plurals.num_seconds_ago;
            } else {
                resId = R.plurals.in_num_seconds;
            }
        } else if (duration < 60L * DateUtils.MINUTE_IN_MILLIS && minResolution < DateUtils.HOUR_IN_MILLIS) {
            count = duration / DateUtils.MINUTE_IN_MILLIS;
            if (past) {
                resId = R.plurals.num_minutes_ago;
            } else {
                resId = R.plurals.in_num_minutes;
            }
        } else {
            // An hour or more: fall back to a formatted date
            return DateUtils.formatDateRange(null, time, time, flags);
        }

        // The count both picks the plural form and is filled into it; it is always below 60 here,
        // so the int cast cannot overflow.
        final String format = context.getResources().getQuantityString(resId, (int) count);
        result = String.format(format, Long.valueOf(count));
        return result;
    }


    /**
     * A null type and any unknown type both fall back to the contact label; only SPECIFIED_AMOUNT
     * reads amount, formatting it as whole Canadian dollars.
     */
    public static String populatePrice(String priceType, String amount, Context context) {
        String priceTextToDisplay;
        if (priceType == null) {
            return Ad.AdPrice.PRICE_TYPE_CONTACT.getValue();
        }
        switch (priceType) {
            case "SPECIFIED_AMOUNT":
                priceTextToDisplay = formatPostPriceWithDots(amount, context);
                break;
            case "SWAP_TRADE":
                priceTextToDisplay = Ad.AdPrice.PRICE_TYPE_SWAP_TRADE.getValue();
                break;
            case "FREE":
                priceTextToDisplay = Ad.AdPrice.PRICE_TYPE_FREE.getValue();
                break;
            case "CONTACT":
                priceTextToDisplay = Ad.AdPrice.PRICE_TYPE_CONTACT.getValue();
                break;
            default://Like a Contact
                priceTextToDisplay = Ad.AdPrice.PRICE_TYPE_CONTACT.getValue();
        }
        return priceTextToDisplay;
    }

    public static String populatePriceWithDots(String amount, Context context) {
        String priceTextToDisplay;
        // Empty or null amount shows the contact string resource instead of a number.
        if (TextUtils.isEmpty(amount)) {//Like a Contact
            priceTextToDisplay = context.getString(R.string.ad_grid_item_information_contact);
        } else {
            priceTextToDisplay = formatPostPriceWithDots(amount, context);
        }
        return priceTextToDisplay;
    }

    /**
     * Text that does not parse as a number formats as zero. With Locale.CANADA and no fraction
     * digits, "1234.56" rounds half-even to "$1,235".
     */
    public static String formatPostPriceWithDots(String amount, Context context) {
        double cadDouble = 0;
        try {
            cadDouble = Double.parseDouble(amount);
        } catch (NumberFormatException e) {
        }
        NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.CANADA);
        nf.setMaximumFractionDigits(0);
        return nf.format(cadDouble);
    }


    public static String populatePrice(String amount, Context context) {
        String priceTextToDisplay;
        if (TextUtils.isEmpty(amount)) {//Like a Contact
            priceTextToDisplay = context.getString(R.string.ad_grid_item_information_contact);
        } else {
            priceTextToDisplay = formatPostPrice(amount, context);
        }
        return priceTextToDisplay;
    }


    /**
     * Cuts everything from the first dot, so "12.99" shows 12, a truncation, not a rounding. Text
     * that is not a plain integer after the cut, such as "1,200", makes Integer.valueOf throw
     * NumberFormatException to the caller.
     */
    public static String formatPostPrice(String amount, Context context) {
        String priceTextToDisplay;
        if (TextUtils.isEmpty(amount)) {
            priceTextToDisplay = "";
        } else {
            int cutIndex = amount.indexOf('.');
            if (cutIndex != -1) {
                amount = amount.substring(0, cutIndex);
            }
            priceTextToDisplay = String.format(context.getString(R.string.price), Integer.valueOf(amount));
        }
        return priceTextToDisplay;
    }

    public static void formatPriceValue(Context c, WidgetEditText etPrice, TextWatcher priceTextWatcher) {
        if (etPrice.getText() != null && etPrice.getText().length() > 0) {
            // The watcher is detached while the field is rewritten so that setText does not fire
            // it again on this method's own edit; it is attached again at the end.
            etPrice.removeTextChangedListener(priceTextWatcher);
            String regex = String.format("[%s,.\\s]", NumberFormat.getCurrencyInstance(Locale.CANADA).getCurrency().getSymbol());
            // The class strips the currency symbol, commas, dots and whitespace, so a typed
            // "$12.50" becomes "1250" and shows as "$1,250".
            String userInput = etPrice.getText().replaceAll(regex, "");
            double cadDouble = 0.0;
            try {
                cadDouble = Double.parseDouble(userInput);
            } catch (NumberFormatException e) {
            }
            NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.CANADA);
            nf.setMaximumFractionDigits(0);
            String formatted = nf.format(cadDouble);
            if (cadDouble > 0) {
                etPrice.setText(formatted);
                // Puts the cursor after the last character so typing continues at the end of the
                // formatted price.
                etPrice.setSelection(formatted.length());
            } else {
                etPrice.setText("");
            }
            etPrice.addTextChangedListener(priceTextWatcher);
        } else {
            // In this branch the watcher stays attached, so writing the price resource text does
            // notify it.
            etPrice.setText(c.getString(R.string.price));
        }
    }

    /**
     * Returns a Calendar day constant from 1 (Sunday) to 7 (Saturday) for the date that many days
     * ago. Adding to DAY_OF_WEEK moves the whole date, so from a Wednesday (4), 5 days back gives
     * the previous Friday (6).
     */
    public static int dayOfWeekSince(int days) {

        Date mCurrentDate = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mCurrentDate);
        calendar.add(Calendar.DAY_OF_WEEK, -days);
        int dayWeek = calendar.get(Calendar.DAY_OF_WEEK); //this will return a number between 1 ~ 7

        return dayWeek;
    }


    /**
     * Returns null for null or empty input; otherwise strips the same characters as
     * formatPriceValue, so "$1,234.50" becomes "123450".
     */
    public static String cleanPrice(String amount) {
        String cleanString = null;
        if (amount != null && !amount.isEmpty()) {
            String regex = String.format("[%s,.\\s]", NumberFormat.getCurrencyInstance(Locale.CANADA).getCurrency().getSymbol());
            cleanString = amount.replaceAll(regex, "");
        }
        return cleanString;
    }

    /**
     * Splits on single spaces, capitalizes the first and third words, leaves the second as it is
     * and drops any later words: "hello big world now" gives "Hello big World". A title with fewer
     * than three words throws ArrayIndexOutOfBoundsException.
     */
    public static String specialCapitalize(String title) {
        String[] items = title.split(" ");
        return WordUtils.capitalize(items[0]) + " " + items[1] + " " + WordUtils.capitalize(items[2]);
    }
}
