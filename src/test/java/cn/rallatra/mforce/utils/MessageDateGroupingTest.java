package cn.rallatra.mforce.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.rallatra.android.framework.ui.grouping.CategoryKeyResolver;
import cn.rallatra.android.framework.ui.grouping.ItemCategoryResolver;
import cn.rallatra.android.framework.ui.grouping.ItemGrouper;
import cn.rallatra.mforce.widget.adapter.ItemStatusKeyResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The date rules the message lists group by (weeks from Monday to Sunday, stored date forms,
 * day keys) and the grouping of a list into titled groups.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDateGroupingTest {

    private static Date day(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, dayOfMonth);
        return calendar.getTime();
    }

    @Test
    public void weeksRunFromMondayToSunday() {
        // 2024-05-05 is a Sunday: it ends the week that starts on Monday 2024-04-29
        assertEquals(day(2024, Calendar.APRIL, 29), DateUtils.getWeekStart(day(2024, Calendar.MAY, 5)));
        assertEquals(day(2024, Calendar.MAY, 6), DateUtils.getWeekStart(day(2024, Calendar.MAY, 6)));
        assertEquals(day(2024, Calendar.MAY, 12), DateUtils.getWeekEnd(day(2024, Calendar.MAY, 8)));

        DateRange next = DateUtils.dateRangeOffset(RuntimeEnvironment.getApplication(),
                day(2024, Calendar.DECEMBER, 31), 1);
        assertEquals(day(2025, Calendar.JANUARY, 6), next.getStartDate());
        assertEquals(day(2025, Calendar.JANUARY, 12), next.getEndDate());
        assertEquals("01-06 - 01-12", next.getTitle());
    }

    @Test
    public void datesRelativeToThisWeek() {
        Calendar lastSunday = Calendar.getInstance();
        DateUtils.moveToWeekStart(lastSunday);
        lastSunday.add(Calendar.DATE, -1);
        assertFalse(DateUtils.isInOtherWeek(lastSunday.getTime()));
        assertFalse(DateUtils.isThisWeek(DateUtils.format(lastSunday.getTime())));
        lastSunday.add(Calendar.DATE, 1);
        assertTrue(DateUtils.isInOtherWeek(lastSunday.getTime()));
        assertTrue(DateUtils.isThisWeek(DateUtils.format(lastSunday.getTime())));
        lastSunday.add(Calendar.DATE, 30);
        assertTrue(DateUtils.isInOtherWeek(lastSunday.getTime()));
        assertFalse(DateUtils.isThisWeek(DateUtils.formatDate(lastSunday.getTime())));
        assertTrue(DateUtils.isToday(new Date()));
    }

    @Test
    public void storedDateFormsAndDayKeys() {
        Date time = DateUtils.parse("2024-05-06 08:30:15");
        assertEquals("2024-05-06 08:30:15", DateUtils.format(time));
        assertEquals("08:30", DateUtils.formatTime(time));
        assertEquals(DateUtils.parse("2024-05-06 08:30"), DateUtils.parse("2024-05-06 08:30:00"));
        assertEquals(day(2024, Calendar.MAY, 6), DateUtils.parseDate("2024-05-06 08:30:15"));
        assertNull(DateUtils.parse("2024-13-06"));
        assertNull(DateUtils.parse("06/05/2024"));
        assertNull(DateUtils.parseDate(null));
        assertEquals(0, DateUtils.parseTime(""));
        assertEquals(20240506L, DateUtils.toKeyFromString("2024-05-06 08:30"));
        assertEquals(0L, DateUtils.toKeyFromString("soon"));
        assertEquals(13, DateUtils.daysBetween("2024-04-29", "2024-05-12"));
        assertEquals(-2, DateUtils.daysBetween("2024-03-01", "2024-02-28"));
        assertEquals(day(2024, Calendar.FEBRUARY, 29), DateUtils.monthEnd(2024, Calendar.FEBRUARY));
    }

    @Test
    public void itemsAreSortedAndGroupedUnderTheirCategory() {
        // the items are their own sort keys; the status key is a lone 0 to 4 itself, else the
        // key's second character
        List<Object> list = new ArrayList<Object>(Arrays.asList("c1", "b2", "x9", "0", "a1"));
        ItemCategoryResolver<Object> sortKeys = new ItemCategoryResolver<Object>() {
            @Override
            public String getCategoryKey(Object item) {
                return (String) item;
            }
        };
        CategoryKeyResolver<Object> categories = new CategoryKeyResolver<Object>() {
            @Override
            public String resolveCategoryKey(Object item, String statusKey, String sortKey) {
                return "0".equals(statusKey) ? "today" : "1".equals(statusKey) ? "week" : "later";
            }
        };

        ItemGrouper.groupItems(list, sortKeys, new ItemStatusKeyResolver(), categories);

        assertEquals(Arrays.<Object>asList("today", "0", "week", "a1", "c1", "later", "b2", "x9"), list);
    }
}
