package cn.rallatra.mforce.utils;

import java.util.Date;

/**
 * A titled span of days, as DateUtils.dateRange builds it.
 */
public final class DateRange
{

    private final String title;

    private final Date startDate;

    private final Date endDate;

    public DateRange(String title, Date startDate, Date endDate)
    {
        this.title = title;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public String getTitle()
    {
        return title;
    }

    public Date getStartDate()
    {
        return startDate;
    }

    public Date getEndDate()
    {
        return endDate;
    }
}
