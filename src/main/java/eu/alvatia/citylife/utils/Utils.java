/*
 * Stateless static helpers for Android screens. They convert dp to pixels, read the screen size,
 * pick a photo link, and format a post time with Russian wording. They also derive a zodiac sign
 * and an age from day, month and year, parse dot-separated birth dates, build pager fragment tags,
 * and start activities with a transition where the API allows. The day, month and year that
 * BirthDate exposes match the parameters of the sign and age helpers. The year is present only
 * when hasYear is true.
 */
package eu.alvatia.citylife.utils;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;

import eu.alvatia.citylife.PhotoObject;

import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class Utils {

    public static int convertDpToPixel(float dp, Context context){
        // A null context yields 1 rather than 0, so callers never receive a zero size from this
        // path.
        if (context == null) return 1;

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales against the 160 dpi baseline. For example, 10 dp at 480 dpi gives 10 × 3 = 30 px.
        float px = dp * (metrics.densityDpi / 160f);
        // The cast truncates, so 1.5 dp at 240 dpi gives 2.25, which becomes 2.
        return (int) px;
    }

    public static int getScreenWidth(Activity context) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Unlike convertDpToPixel, a null activity is not guarded and fails here.
        context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    public static int getScreenHeight(Activity context) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }

    public static long takeUserIdIfNotOwnerId(PhotoObject po){
        // An owner id of 0 is treated as absent, so the user id is returned instead.
        return po.getOwnerId() == 0 ? po.getUserId() : po.getOwnerId();
    }

    public static String getHighestResolutionPhoto(PhotoObject po) {
        String link;

        // Indices 0 to 3 select the 604, 807, 1280 and 130 links in turn. Any other value also
        // falls back to the 130 link.
        switch (po.getHighestResolution()) {
            case 0:
                link = po.getPhoto604();
                break;
            case 1:
                link = po.getPhoto807();
                break;
            case 2:
                link = po.getPhoto1280();
                break;
            case 3:
                link = po.getPhoto130();
                break;
            default:
                link = po.getPhoto130();
                break;
        }

        return link;
    }

    public static String getDateFromMillis(long date_milliseconds) {
        String date = "";

        // Set the cal to the current date and time
        Calendar currentCal = Calendar.getInstance();

        // Set the cal to when you need to compare to
        Calendar theDayOfPostCal = Calendar.getInstance();
        theDayOfPostCal.setTimeInMillis(date_milliseconds);

        // Both year and day-of-year must match, so the same calendar day in an earlier year takes
        // the dated branch.
        if (currentCal.get(Calendar.YEAR) == theDayOfPostCal.get(Calendar.YEAR)
                && currentCal.get(Calendar.DAY_OF_YEAR) == (theDayOfPostCal.get(Calendar.DAY_OF_YEAR))) {
            // Same-day posts show only the time, prefixed with the Russian for "today at".
            date = "сегодня в "+DateFormat.format("HH:mm", theDayOfPostCal).toString();
        }
        else {
            // Other days show day and month name, then the time. The month name depends on the
            // device locale, and both parts use the default time zone.
            date = DateFormat.format("dd MMMM", theDayOfPostCal).toString() + " в "+ DateFormat.format("HH:mm", theDayOfPostCal).toString();
        }

        return date;
    }

    /**
     * The date parameter is the day of month, and month is one-based.
     */
    public static String getHoroscopeSignForDate(int date, int month) {
        Map<Integer, String> horoscopeSignsMap = getHoroscopeSigns();

        Log.i("ZoomActivity", "Magic number string: "+month + date);
        int dateInt;
        boolean isMonthTwoDigits = month > 9;
        boolean isDateTwoDigits = date > 9;

        // MMDD as a number, e.g. 5 March -> 305
        dateInt = Integer.parseInt((isMonthTwoDigits ? "" : 0) + String.valueOf(month)
                + (isDateTwoDigits ? "" : 0) + String.valueOf(date));

        Log.i("ZoomActivity", "Magic number: "+dateInt);
        int previousSignDateKey = 0;
        int currentSignDate;
        for (Iterator<Integer> iterator = horoscopeSignsMap.keySet().iterator(); iterator.hasNext();) {
            currentSignDate = iterator.next();
            // Keys are walked in insertion order. The first key at or above dateInt and above the
            // previous key wins. For 305, the 218 key is passed and 320 matches.
            if (dateInt <= currentSignDate && dateInt > previousSignDateKey) {
                return horoscopeSignsMap.get(currentSignDate);
            }
            previousSignDateKey = currentSignDate;
        }

        // Reached only when dateInt exceeds every key, for example month 13 giving 1301.
        return "";
    }

    // keys are the last day (MMDD) of each sign, in calendar order
    private static Map<Integer, String> getHoroscopeSigns() {
        // A LinkedHashMap keeps insertion order, which the range search depends on.
        Map<Integer, String> horoscopeSignsMap = new LinkedHashMap<>();

        horoscopeSignsMap.put(120, "Козерог");
        horoscopeSignsMap.put(218, "Водолей");
        horoscopeSignsMap.put(320, "Рыбы");
        horoscopeSignsMap.put(420, "Овен");
        horoscopeSignsMap.put(521, "Телец");
        horoscopeSignsMap.put(621, "Близнецы");
        horoscopeSignsMap.put(722, "Рак");
        horoscopeSignsMap.put(823, "Лев");
        horoscopeSignsMap.put(923, "Дева");
        horoscopeSignsMap.put(1023, "Весы");
        horoscopeSignsMap.put(1122, "Скорпион");
        horoscopeSignsMap.put(1222, "Стрелец");
        // Covers the days after 1222 up to year end, repeating the value stored under 120.
        horoscopeSignsMap.put(1231, "Козерог");

        return horoscopeSignsMap;
    }

    public static int getPersonAge(int birthDay, int birthMonth, int birthYear) {
        Calendar myCal = Calendar.getInstance();

        long curTimeInMillis = System.currentTimeMillis();
        myCal.setTimeInMillis(curTimeInMillis);
        int curYear = myCal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based while birthMonth is 1-based, so one is added to compare
        // them on the same base.
        int curMonth = myCal.get(Calendar.MONTH) + 1;
        int curDay = myCal.get(Calendar.DAY_OF_MONTH);


        // Starts from the difference in years, then subtracts one if this year's birthday has not
        // yet come.
        int age = curYear - birthYear;

        // On the birthday itself no decrement happens. For birth month 10 day 5 and current month
        // 6, the age is reduced by one.
        if (  birthMonth > curMonth || (  curMonth == birthMonth && birthDay > curDay))
            age--;

        return age;
    }


    public static class BirthDate {
        private int birthdayDay;
        private int birthdayMonth;
        private int birthdayYear;

        public BirthDate(String bDate) {
            Log.d("Utils.BirthDate", "bDate: "+bDate);
            // Pattern.quote is needed because split takes a regex, where a bare dot matches any
            // character.
            final String[] date = bDate.split(Pattern.quote("."));
            this.birthdayDay = Integer.parseInt(date[0]);
            this.birthdayMonth = Integer.parseInt(date[1]);
            // Without a third part the year stays 0. Fewer than two parts throw
            // ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
            if (date.length > 2) {
                this.birthdayYear = Integer.parseInt(date[2]);
            }
        }

        public int getBirthdayDay() {
            return birthdayDay;
        }

        public void setBirthdayDay(int birthdayDay) {
            this.birthdayDay = birthdayDay;
        }

        public int getBirthdayMonth() {
            return birthdayMonth;
        }

        public void setBirthdayMonth(int birthdayMonth) {
            this.birthdayMonth = birthdayMonth;
        }

        public int getBirthdayYear() {
            return birthdayYear;
        }

        public void setBirthdayYear(int birthdayYear) {
            this.birthdayYear = birthdayYear;
        }
    }

    public static boolean hasYear(String bDate) {
        final String[] date = bDate.split("\\.");
        // True only for exactly three dot-separated parts. Like the BirthDate split, the dot is
        // escaped.
        return date.length == 3;
    }

    public static String makeFragmentName(int viewId, int index) {
        // Matches the tag format FragmentPagerAdapter gives its fragments, so a pager fragment can
        // be looked up by tag.
        return "android:switcher:" + viewId + ":" + index;
    }

    public static void startActivity(Activity context, Intent intent) {
        // Greater than KITKAT_WATCH means API 21 or higher, where makeSceneTransitionAnimation
        // exists. Older devices start the activity without options.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            context.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(context).toBundle());
        } else {
            context.startActivity(intent);
        }
    }
}
