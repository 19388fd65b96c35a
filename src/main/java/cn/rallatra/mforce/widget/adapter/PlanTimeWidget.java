/*
 * A form item that picks one week from a fixed list and broadcasts its date range. loadView posts
 * a message that builds 52 weekly entries centred on the current week and broadcasts the current
 * week's keys. The arrows and child events move the selection one entry at a time. A result from
 * the list screen selects the entry whose title and start match. Each change runs showItem, which
 * sets the caption and sends event 1020 with start, end and month keys, plus event 1022 with the
 * index.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.transport.data.EventInfo;
import cn.rallatra.mforce.utils.DateRange;
import cn.rallatra.mforce.utils.DateUtils;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PlanTimeWidget extends BaseFormWidget implements Handler.Callback, View.OnClickListener {
	/**
	 * Copies the range title and the formatted start and end dates into the entry, so entries can
	 * later be matched by title and start.
	 */
	private static void applyRange(DateRange range, EventInfo eventInfo) {
		eventInfo.setTitle(range.getTitle());
		eventInfo.setStart(DateUtils.formatDate(range.getStartDate()));
		eventInfo.setEnd(DateUtils.formatDate(range.getEndDate()));
	}
	
	// --------------------------------------------------------------------------
	// 内部成员
	private String startTime;
	private String endTime;
	/**
	 * Month keys cover the whole calendar month that holds the selected week's start date.
	 */
	private String monthStartTime;
	private String monthEndTime;
	
	/**
	 * Built once in handleMessage and needed by every index-based method, so those methods expect
	 * it to be filled first.
	 */
	private ArrayList<EventInfo> items;
	private EventInfo selectedItem;
	/**
	 * Starts at 26, which is the current-week entry: 25 earlier weeks fill indices 0 to 24, last
	 * week is 25 and this week is 26.
	 */
	private int selectedIndex = 26;
	/**
	 * Bound to the looper of the thread that creates the widget. Messages are handled by this
	 * widget's handleMessage.
	 */
	private Handler fillItem = new Handler(this);
	
	// --------------------------------------------------------------------------
	// 内部方法
	private void showItem(int index) {
		// The index must be within items. An index outside 0 to size-1 throws from ArrayList.get.
		selectedItem = items.get(index);
		if (selectedItem != null) {
			String title = selectedItem.getContent();
			String start = selectedItem.getStart();
			String end = selectedItem.getEnd();
			// The caption uses the entry's content label, such as "this week", when it has one,
			// and falls back to the date-range title.
			if (StringUtils.isEmpty(title)) {
				setCaption(selectedItem.getTitle());
			}else {
				setCaption(title);
			}
			
			Date startDate = DateUtils.parseDate(start);
			Date endDate = DateUtils.parseDate(end);
			
			// The start key comes from the date's milliseconds, while the end key goes through the
			// formatted date string.
			long keyStart = DateUtils.toKey(DateUtils.fromMillis(startDate.getTime()));
			startTime = String.valueOf(keyStart);
			
			long keyEnd = DateUtils.toKeyFromString(DateUtils.formatDate(endDate));
			endTime = String.valueOf(keyEnd);
			
			// The month range is taken from the month of the selected week's start date.
			Calendar cal = Calendar.getInstance();
			cal.setTime(startDate);
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			keyStart = DateUtils.toKeyFromString(DateUtils.formatDate(DateUtils.monthStart(year, month)));
			monthStartTime = String.valueOf(keyStart);
			keyEnd = DateUtils.toKeyFromString(DateUtils.formatDate(DateUtils.monthEnd(year, month)));
			monthEndTime = String.valueOf(keyEnd);
			
			// 广播选中的时间
			Bundle bundle = new Bundle();
			bundle.putString("start_time", startTime);
			bundle.putString("end_time", endTime);
			bundle.putString("month_start_time", monthStartTime);
			bundle.putString("month_end_time", monthEndTime);
			WidgetContext widgetContext = getWidgetContext();
			widgetContext.sendEvent(this, 1020, bundle);
			widgetContext.sendEvent(this, 1022, selectedIndex);
		}
	}

	// --------------------------------------------------------------------------
	// 父方法
	@Override
	protected final View loadView(View view, LayoutInflater inflater,
			ViewGroup group) {
		if (view == null) {
			view = super.loadView(view, inflater, group);
			
			View arrow = view.findViewById(R.id.widget_form_item_arrow);
			arrow.setOnClickListener(this);
			arrow = view.findViewById(R.id.widget_form_item_left_arrow);
			arrow.setOnClickListener(this);
		
			// 创建数据
			fillItem.sendEmptyMessage(1);
		}
		return view;
	}
	
	@Override
	protected final void onActivityResult(int requestCode, int result, Intent data) {
		if (result == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
			case 3039:
				if (data.hasExtra("plan_time_info")) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						String value = bundle.getString("plan_time_info");
						if (!StringUtils.isEmpty(value)) {
							EventInfo eventInfo = EventInfo.parse(value);
							if (eventInfo != null) {
								int index = 0;
								// Matching needs both title and start to be equal. If no entry
								// matches, the selection stays as it was.
								for (EventInfo info : items) {
									if (StringUtils.isEqual(eventInfo.getTitle(), info.getTitle()) 
											&& StringUtils.isEqual(eventInfo.getStart(), info.getStart())) {
										selectedIndex = index;
										getWidgetContext().getContext();
										showItem(selectedIndex);
										break;
									}
									++index;
								}
							}
						}
					}
				} 
				break;
			default:
				super.onActivityResult(requestCode, result, data);
				break;
			}
		} else {
			super.onActivityResult(requestCode, result, data);
		}
	}
	
	@Override
	protected final void onChildEvent(Widget widget, int action, Object param) {
		switch (action) {
		case 1022:
			// The parameter must be an Integer index. Only the caption is updated here, and no
			// events are sent again.
			selectedIndex = (Integer) param;
			EventInfo item = items.get(selectedIndex);
			if (item != null) {
				String title = item.getContent();
				if (StringUtils.isEmpty(title)) {
					setCaption(item.getTitle());
				} else {
					setCaption(title);
				}
			}
			break;
		case 1028:
			// 下一周
			if (selectedIndex != (items.size() - 1)) {
				++selectedIndex;
			}
			getWidgetContext().getContext();
			showItem(selectedIndex);
			break;
		case 1029:
			// 上一周
			if (selectedIndex != 0) {
				--selectedIndex;
			}
			getWidgetContext().getContext();
			showItem(selectedIndex);
			break;
		default:
			super.onChildEvent(widget, action, param);
			break;
		}
	}
	
	@Override
	protected final void release() {
		super.release();
		
		// An empty list is kept as is and is not set to null.
		if (null != items && !items.isEmpty()) {
			items.clear();
			items = null;
		}
	}
	
	@Override
	protected final int getLayoutId() {
		return R.layout.widget_calendar_btn;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Message 1 sets the caption and keys for the current week. The list is built only when it
		// is missing or empty. Only event 1020 is broadcast, not 1022.
		case 1:
			WidgetContext widgetContext = getWidgetContext();
			Context context = widgetContext.getContext();
			// 本周
			Date date = DateUtils.currentWeekStart();
			Date endDate = DateUtils.currentWeekEnd();
			setCaption(context.getString(R.string.plan_current_week));
			
			long keyStart = DateUtils.toKey(DateUtils.fromMillis(date.getTime()));
			startTime = String.valueOf(keyStart);
			
			long keyEnd = DateUtils.toKeyFromString(DateUtils.formatDate(endDate));
			endTime = String.valueOf(keyEnd);
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			keyStart = DateUtils.toKeyFromString(DateUtils.formatDate(DateUtils.monthStart(year, month)));
			monthStartTime = String.valueOf(keyStart);
			keyEnd = DateUtils.toKeyFromString(DateUtils.formatDate(DateUtils.monthEnd(year, month)));
			monthEndTime = String.valueOf(keyEnd);
			
			if (items == null || items.isEmpty()) {
				items = new ArrayList<EventInfo>();
				// 本周
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new Date());
				Date current = calendar.getTime();
				DateRange range = null;
				EventInfo eventInfo = null;
				Context appContext = getWidgetContext().getContext();
				// 之前的各周
				int len = 26;
				// Offsets run from -26 to -2 from today, giving 25 earlier weeks in order from
				// oldest to newest.
				for (int i = len;i >= 2;--i) {
					range = DateUtils.dateRangeOffset(appContext, current, -i);
					eventInfo = new EventInfo();
					applyRange(range, eventInfo);
					items.add(eventInfo);
				}
				// 上一周
				calendar.add(Calendar.DATE, -7);
				Date lastWeek = calendar.getTime();
				range = DateUtils.dateRange(appContext, lastWeek);
				eventInfo = new EventInfo();
				eventInfo.setContent(appContext.getString(R.string.plan_last_week));
				applyRange(range, eventInfo);
				items.add(eventInfo);
				// 本周
				range = DateUtils.dateRangeOffset(appContext, lastWeek, 1);
				eventInfo = new EventInfo();
				applyRange(range, eventInfo);
				eventInfo.setContent(appContext.getString(R.string.plan_current_week));
				items.add(eventInfo);
				// 下一周
				range = DateUtils.dateRangeOffset(appContext, lastWeek, 2);
				eventInfo = new EventInfo();
				applyRange(range, eventInfo);
				eventInfo.setContent(appContext.getString(R.string.plan_next_week));
				items.add(eventInfo);
				// 之后的各周
				for (int i = 3;i < len + 1;++i) {
					range = DateUtils.dateRangeOffset(appContext, lastWeek, i);
					eventInfo = new EventInfo();
					applyRange(range, eventInfo);
					items.add(eventInfo);
				}
			}

			// 广播选中的时间
			Bundle bundle = new Bundle();
			bundle.putString("start_time", startTime);
			bundle.putString("end_time", endTime);
			bundle.putString("month_start_time", monthStartTime);
			bundle.putString("month_end_time", monthEndTime);
			widgetContext.sendEvent(this, 1020, bundle);
			break;
		default:
			break;
		}
		// Returning false leaves the message unmarked as handled.
		return false;
	}
	
	// --------------------------------------------------------------------------
	// 接口实现
	@Override
	public void onClick(View view) {
		WidgetContext widgetContext = getWidgetContext();
		switch (view.getId()) {
		case R.id.widget_form_item_arrow:
			// 下一周
			if (selectedIndex != (items.size() - 1)) {
				++selectedIndex;
			}
			widgetContext.getContext();
			showItem(selectedIndex);
			break;
		case R.id.widget_form_item_left_arrow:
			// 上一周
			if (selectedIndex != 0) {
				--selectedIndex;
			}
			widgetContext.getContext();
			showItem(selectedIndex);
			break;
		default:
			// 显示列表
			Bundle bundle = new Bundle();
			if (selectedItem != null) {
				bundle.putString("start_time", selectedItem.getTitle());
			}
			ActionRouter.runActionForResult(getProperty(), widgetContext, 
					bundle, 3039);
			break;
		}
	}
}
