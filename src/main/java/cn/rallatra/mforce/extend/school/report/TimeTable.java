/*
 * One timetable with a type, title, subtitle, column titles, data keys, time data keys and rows,
 * where each row is a list of cell strings.
 */
package cn.rallatra.mforce.extend.school.report;

import java.util.List;

public final class TimeTable {
    /**
     * A nested list: rows.get(i).get(j) is cell j of row i, and every cell is a string.
     */
    private List<List<String>> rows;
    private List<String> tableTitle;
    private List<String> dataMapKey;
    private String type;
    private String title;
    private String subTitle;
    private List<String> timeDataMapKey;

    public final String getType() {
        return type;
    }

    public final List<List<String>> getRows() {
        return rows;
    }

    public final List<String> getTableTitle() {
        return tableTitle;
    }

    public final List<String> getDataMapKey() {
        return dataMapKey;
    }

    public final String getTitle() {
        return title;
    }

    public final String getSubTitle() {
        return subTitle;
    }

    public final List<String> getTimeDataMapKey() {
        return timeDataMapKey;
    }
}
