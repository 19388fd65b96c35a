package cn.rallatra.mforce.utils;

import android.content.Context;

import cn.ixdevan.sxyf.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the app stores, sends and shows them. Stored and sent times read "yyyy-MM-dd HH:mm:ss",
 * days "yyyy-MM-dd"; day keys are the number yyyyMMdd. Weeks run from Monday to Sunday.
 */
public final class DateUtils
{

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    private static final String DATE = "yyyy-MM-dd";

    private static final String[] PARSE_FORMS = {DATE_TIME, "yyyy-MM-dd HH:mm", DATE};

    private DateUtils()
    {
    }

    private static String format(String pattern, Date date)
    {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * The instant that text gives in the form "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or
     * "yyyy-MM-dd" (midnight); null for null, "" or another form.
     */
    public static Date parse(String text)
    {
        if (text == null) {
            return null;
        }
        text = text.trim();
        for (String pattern : PARSE_FORMS) {
            if (text.length() == pattern.length()) {
                SimpleDateFormat form = new SimpleDateFormat(pattern, Locale.US);
                form.setLenient(false);
                try {
                    return form.parse(text);
                } catch (ParseException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Midnight of the day that text starts with ("yyyy-MM-dd", any time after it is ignored);
     * null when text doesn't start with a day.
     */
    public static Date parseDate(String text)
    {
        if (text == null || text.trim().length() < DATE.length()) {
            return null;
        }
        return parse(text.trim().substring(0, DATE.length()));
    }

    /**
     * The instant of text (see parse) in milliseconds; 0 when text holds none.
     */
    public static long parseTime(String text)
    {
        Date date = parse(text);
        return date == null ? 0 : date.getTime();
    }

    /**
     * date as "yyyy-MM-dd HH:mm:ss".
     */
    public static String format(Date date)
    {
        return format(DATE_TIME, date);
    }

    /**
     * millis as "yyyy-MM-dd HH:mm:ss".
     */
    public static String format(long millis)
    {
        return format(new Date(millis));
    }

    /**
     * The day of date as "yyyy-MM-dd".
     */
    public static String formatDate(Date date)
    {
        return format(DATE, date);
    }

    /**
     * The day of millis as "yyyy-MM-dd".
     */
    public static String formatDate(long millis)
    {
        return formatDate(new Date(millis));
    }

    /**
     * The clock time of date, "HH:mm".
     */
    public static String formatTime(Date date)
    {
        return format("HH:mm", date);
    }

    /**
     * The clock time of millis, "HH:mm".
     */
    public static String formatTime(long millis)
    {
        return formatTime(new Date(millis));
    }

    /**
     * millis as a list shows it: the clock time today, month, day and time in this year, the full
     * date and time before; "" for 0 or less.
     */
    public static String formatTime(Context context, long millis)
    {
        if (millis <= 0) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Date date = then.getTime();
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return format("yyyy-MM-dd HH:mm", date);
        }
        if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            return format("MM-dd HH:mm", date);
        }
        return formatTime(date);
    }

    /**
     * The month and day of date, "MM-dd".
     */
    public static String formatDayLabel(Date date)
    {
        return format("MM-dd", date);
    }

    /**
     * The day key (yyyyMMdd, e.g. 20240501) of the day text starts with; 0 when it starts with
     * none.
     */
    public static long toKeyFromString(String text)
    {
        Date date = parseDate(text);
        if (date == null) {
            return 0;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return toKey(calendar);
    }

    /**
     * A calendar set to millis.
     */
    public static Calendar fromMillis(long millis)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /**
     * The day key (yyyyMMdd) of the calendar's day.
     */
    public static long toKey(Calendar calendar)
    {
        return calendar.get(Calendar.YEAR) * 10000L + (calendar.get(Calendar.MONTH) + 1) * 100L
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The number of days from the day of start to the day of end ("yyyy-MM-dd"); negative when
     * end comes first, 0 when either holds no day.
     */
    public static int daysBetween(String start, String end)
    {
        Date from = parseDate(start);
        Date to = parseDate(end);
        if (from == null || to == null) {
            return 0;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(from);
        int days = 0;
        int step = from.before(to) ? 1 : -1;
        while (calendar.getTime().compareTo(to) * step < 0) {
            calendar.add(Calendar.DATE, step);
            days += step;
        }
        return days;
    }

    /**
     * Sets the calendar to midnight of its day.
     */
    public static void normalize(Calendar calendar)
    {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Sets the calendar to midnight of the Monday of its week (a Sunday belongs to the week
     * before).
     */
    public static void moveToWeekStart(Calendar calendar)
    {
        normalize(calendar);
        int fromMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        calendar.add(Calendar.DATE, -fromMonday);
    }

    /**
     * Midnight of the Monday of the week of date.
     */
    public static Date getWeekStart(Date date)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        moveToWeekStart(calendar);
        return calendar.getTime();
    }

    /**
     * Midnight of the Sunday of the week of date.
     */
    public static Date getWeekEnd(Date date)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        moveToWeekStart(calendar);
        calendar.add(Calendar.DATE, 6);
        return calendar.getTime();
    }

    /**
     * Midnight of this week's Monday.
     */
    public static Date currentWeekStart()
    {
        return getWeekStart(new Date());
    }

    /**
     * Midnight of this week's Sunday.
     */
    public static Date currentWeekEnd()
    {
        return getWeekEnd(new Date());
    }

    /**
     * This week's Monday, "yyyy-MM-dd".
     */
    public static String getWeekStartText()
    {
        return formatDate(currentWeekStart());
    }

    /**
     * This week's Sunday, "yyyy-MM-dd".
     */
    public static String getWeekEndText()
    {
        return formatDate(currentWeekEnd());
    }

    /**
     * Midnight of the first day of the month (0 = January) of year.
     */
    public static Date monthStart(int year, int month)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.getTime();
    }

    /**
     * Midnight of the last day of the month (0 = January) of year.
     */
    public static Date monthEnd(int year, int month)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    /**
     * True when date falls on today; false for null.
     */
    public static boolean isToday(Date date)
    {
        return date != null && formatDate(date).equals(formatDate(new Date()));
    }

    /**
     * True when the day that text starts with lies in this week; false when it holds no day.
     */
    public static boolean isThisWeek(String text)
    {
        Date date = parseDate(text);
        return date != null && getWeekStart(date).equals(currentWeekStart());
    }

    /**
     * True when date lies in this week or a later one; false for null and for earlier weeks.
     */
    public static boolean isInOtherWeek(Date date)
    {
        return date != null && !date.before(currentWeekStart());
    }

    /**
     * The week (Monday to Sunday) of date, titled with its first and last day.
     */
    public static DateRange dateRange(Context context, Date date)
    {
        return dateRangeOffset(context, date, 0);
    }

    /**
     * The week that lies weeks weeks after the week of date (before it when negative).
     */
    public static DateRange dateRangeOffset(Context context, Date date, int weeks)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        moveToWeekStart(calendar);
        calendar.add(Calendar.DATE, weeks * 7);
        Date start = calendar.getTime();
        calendar.add(Calendar.DATE, 6);
        Date end = calendar.getTime();
        String title = context.getString(R.string.date_range_title, formatDayLabel(start),
                formatDayLabel(end));
        return new DateRange(title, start, end);
    }
}
