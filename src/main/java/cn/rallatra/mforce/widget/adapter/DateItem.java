package cn.rallatra.mforce.widget.adapter;

import java.util.Date;

/**
 * Holds a date.
 */
interface DateItem {

    Date getDate();
}
