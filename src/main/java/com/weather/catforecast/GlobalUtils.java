package com.weather.catforecast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class GlobalUtils {

    public static final String CYRRILIC_CHARS = "ЙЦУКЕНГШЩЗХЇФІВАПРЛОДЖЄЯЧСМИТЬБЮйцукенгшщзхїфівапролджєячсмитьбюЪъЫыЭэЁё";
    public static final String ENG_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    public static final String NUMERICAL_CHARS = "1234567890";

    public static int CurrentSeason;
    public static final int AMERICAN_UNITS = 0;
    public static final int EUROPEAN_UNITS = 1;

    private static float lat;
    public static String LiveTimeString;

    private static int CurrentUnits = AMERICAN_UNITS;
    private static boolean Is24HourFormat;
    private static final DateFormat dateFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
    private static final String[] TIME_IN_DAY_24 = {"0:00", "6:00", "12:00", "18:00", "24:00"};
    private static final String[] TIME_IN_DAY_12 = {"12:00 am", "6:00 am", "12:00 pm", "6:00 pm", "12:00 am"};

    /**
     * Use to define measures units
     *
     * @param units
     */
    public static void SetUnits(int units) {
        CurrentUnits = units;
    }

    /**
     * Set time format
     *
     * @param is_24HourFormat
     */
    public static void SetTimeFormat(boolean is_24HourFormat) {
        Is24HourFormat = is_24HourFormat;
    }

    /**
     * Return current time format
     *
     * @return Is24HourFormat
     */
    public static Boolean Is24HourFormat() {
        return Is24HourFormat;
    }

    /**
     * Return formated time by timezone.
     *
     * @return time string in the current time format
     */
    public static String GetFormatedTime(long timeInMills, String timeZone) {

        String formatedTime;
        final Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.setTimeZone(TimeZone.getTimeZone(timeZone));
        c.setTimeInMillis(timeInMills);
        if (Is24HourFormat) {
            formatedTime = GlobalUtils.GetFormatedTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        } else {
            dateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
            formatedTime = dateFormat.format(c.getTime());
        }
        return formatedTime;
    }

    /**
     * Return labels array
     *
     * @return time labels for the current time format
     */
    public static String[] GetTimeLabelsArray() {
        return Is24HourFormat ? TIME_IN_DAY_24 : TIME_IN_DAY_12;
    }

    /**
     * Return formated date
     *
     * @param hours
     * @param minutes
     * @return
     */
    private static String GetFormatedTime(int hours, int minutes) {
        return String.format(Locale.ENGLISH, "%02d:%02d", hours, minutes);
    }

    /**
     * Check if current units are American
     *
     * @return boolean
     */
    public static boolean IsAmericanUnits() {
        return CurrentUnits == AMERICAN_UNITS;
    }

    /**
     * Use to set latitude. Required for north and southern emisphere defining.
     *
     * @param lat
     */
    public static void SetLatitude(float lat) {
        GlobalUtils.lat = lat;
    }

    /**
     * Method for defining current season.
     * Northen emisphere:<br>
     * Spring — March, April, May<br>
     * Summer — June, July, August<br>
     * Autumn (Fall) — September, October, November<br>
     * Winter — December, January, February<br>
     * <p/>
     * Southern Emisphere:<br>
     * Spring — September, October, November<br>
     * Summer — December, January, February<br>
     * Autumn (Fall) — March, April, May<br>
     * Winter — June, July, August<br>
     * <p/>
     * Polar regions:<br>
     * 0 - winter is always used for lat > 70<br>
     * <p/>
     * Equator region:<br>
     * 2 - summer is always used for lat < 34
     *
     * @param timeInMills
     */
    public static void SetCurrentSeason(long timeInMills) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMills);
        int month = calendar.get(Calendar.MONTH);

        if (Math.abs(lat) > 70) {
            CurrentSeason = 0;
        } else if (Math.abs(lat) < 34) {
            CurrentSeason = 2;
        } else {
            if (lat >= 0) {
                CurrentSeason = month == Calendar.DECEMBER ? 0 : ((month + 1) / 3);
            } else {
                CurrentSeason = month == Calendar.DECEMBER ? 2 : ((((month + 1) / 3) + 2) % 4);
            }
        }
    }

}
