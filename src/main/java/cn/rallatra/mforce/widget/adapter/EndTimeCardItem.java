/*
 * Card row that shows a formatted deadline in place of the app config content, and hides itself
 * when there is none. It reuses QuestionCardItem's layout and onMessage, then overwrites the value
 * with the "end" status entry. shouldNotify returns false, so no 1005 event is sent for this row.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;

import java.util.Date;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.transport.data.AnswerData;
import cn.rallatra.mforce.utils.DateUtils;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

/**
 * 大卡片|截止时间
 */
public class EndTimeCardItem extends QuestionCardItem {

	@Override
	protected final boolean shouldNotify() {
		return false;
	}

	@Override
	protected final void onMessage(WidgetDataHolder holder) {
		// The superclass writes the config content first; the steps below must run after it so
		// they can overwrite that value.
		super.onMessage(holder);
		
		WidgetContext rootContext = getWidgetContext();
		
        AnswerData data = QuestionFinder.getStatusByType(rootContext, 
        		"end");
        
        // With no "end" status the whole row is hidden, not just its value.
        if (data == null) {
        	setRootVisibility(View.GONE);
        } else {
        	setRootVisibility(View.VISIBLE);
        	String s = null;
        	
        	final Context context = rootContext.getContext();
            final String endTimeStr = data.getValue();
            
    		if (!StringUtils.isEmpty(endTimeStr)) {
    			Date endDate = null;
    			
    			endDate = DateUtils.parse(endTimeStr);
    			if (endDate != null) {
    				s = DateUtils.formatTime(context, endDate.getTime());
    			}
    		}

        	// A missing, empty or unparseable end time shows blank text rather than leaving the
        	// config content in place.
        	setValue(s == null ? "" : s);
        }
	}

	
}
