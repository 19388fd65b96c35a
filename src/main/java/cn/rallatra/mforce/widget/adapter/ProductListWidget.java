/*
 * List row that holds the products chosen in a ProductTable screen, as a list of strings and a
 * total count. onClick opens ProductTable with the current selection under request 3005.
 * onActivityResult stores the returned datas and total_count, and onMessage loads both from the
 * message's items section. onTaskDone writes the selection and the value text back into that
 * section, so the last value given to setValueText is what gets saved as the total count.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.transport.data.ItemsSection;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.ProductTable;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

import java.util.ArrayList;
import java.util.List;

public class ProductListWidget extends ListWidget {
    private long totalCount = 0;
    private ArrayList<String> selectedDatas;
    
    @Override
    protected final boolean isCustomBackHandled() {
        // A back press counts as custom-handled only while at least one item is selected.
        return selectedDatas != null && selectedDatas.size() > 0;
    }
    
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        
        switch (requestCode) {
        case 3005:
            
            if (data == null) {
                break;
            }
            
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // getLong gives 0 when total_count is missing, which blanks the value text; the
                // selection is replaced even when datas is absent, leaving it null.
                totalCount = bundle.getLong("total_count");
                if (totalCount > 0) {
                    setValueText(String.valueOf(totalCount));
                } else {
                    setValueText("");
                }
                selectedDatas = bundle.getStringArrayList("datas");
            }
            break;
            
        default:
            break;
        }
    }
    
    @Override
    protected final void onMessage(WidgetDataHolder data) {
        MqttMessage msg = data.getMsgData();
        if (msg != null) {
            // The section is applied only once the list view exists.
            if (getListView() != null) {
                ItemsSection section = msg.getTable();
                if (section != null) {
                    List<String> datas = section.getDatas();
                    if (datas != null) {
                        // Copied into a new list so that the selection is kept apart from the
                        // message's own list; a null datas keeps the previous selection.
                        selectedDatas = new ArrayList<String>(datas);
                    }
                    String totalCountStr = section.getTotalCount();
                    setValueText((totalCountStr!=null) ? totalCountStr : "");
                    
                    if (!StringUtils.isEmpty(totalCountStr)) {
                        // Long.parseLong throws NumberFormatException if the count text is not a
                        // whole number.
                        totalCount = Long.parseLong(totalCountStr);
                    }

                }
            }
        }
    }
    
    @Override
    protected final boolean onTaskDone(WidgetDataHolder data, boolean shouldValidate) {
        // When validating a required list, an empty selection warns and blocks the save.
        if (shouldValidate && ActionRouter.isRequired(getProperty())) {
            // 非校验必填状态，容许列表中普通字段为空
            if (selectedDatas == null || selectedDatas.isEmpty()) {
                ActionRouter.showRequiredHint(getProperty(), getWidgetContext());
                return false;
            }
        }
        
        MqttMessage msg = data.getMsgData();
        // A message without a section gets a new one, so the selection is always written.
        ItemsSection section = msg.getTable();
        if (section == null) {
            section = new ItemsSection();
        }
        
        section.setDatas(selectedDatas);
        // Example: after a result with total_count 5, the value text is "5" and that string is
        // saved; after a result with 0, an empty string is saved.
        section.setTotalCount(getValueText());
        msg.setTable(section);
        
        return true;
    }
    
    @Override
    protected final boolean isMultiValue() {
        return true;
    }
    
    @Override
    public void onClick(View v) {
        WidgetContext context = getWidgetContext();
        Intent intent = new Intent(context.getContext(), ProductTable.class);
        intent.putExtra("appId", context.getAppId());
        intent.putExtra("flag", 1);
        intent.putExtra("datas", selectedDatas);
        ActionRouter.startActivityForResult(context, intent, 3005);
    }
}
