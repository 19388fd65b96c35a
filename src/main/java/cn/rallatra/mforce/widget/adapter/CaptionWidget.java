package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rallatra.mforce.logic.TableRowBuilder;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.ColumnTableModel;
import cn.rallatra.mforce.widget.common.table.TableBuilder;
import cn.rallatra.mforce.widget.common.table.TableDataSource;
import cn.rallatra.mforce.widget.common.table.TableHeaderBase;
import cn.rallatra.mforce.widget.core.WidgetContext;

import java.util.ArrayList;

/**
 * A table of the page message's lines (TableRowBuilder: grouped under their section titles) under
 * the property's columns, headed by a row of the column titles unless isHeaderHidden. Tapping a
 * line opens the property's behavior for the line's key, with the caption that addCaptionTitle
 * gives it.
 */
public class CaptionWidget extends BaseTableWidget {

    private ArrayList<TableDataSource> rows;

    /**
     * No row of column titles over the lines.
     */
    protected boolean isHeaderHidden() {
        return true;
    }

    /**
     * Adds to caption ("caption_title", "caption_title_before") what the opened page shows as its
     * title for the tapped line.
     */
    protected void addCaptionTitle(TableDataSource data, Bundle caption) {
    }

    @Override
    protected void refreshData() {
        WidgetContext context = getWidgetContext();
        MqttMessage message = context.getAppConfig();
        rows = message != null ? TableRowBuilder.buildTableRows(context.getContext(), message) : null;
        if (rows != null && !rows.isEmpty() && !isHeaderHidden() && columns != null) {
            ColumnTableModel header = new ColumnTableModel();
            header.setColumns(columns);
            rows.add(0, header);
        }
        setupTable();
    }

    @Override
    protected void setupTable() {
        ListView table = getTable();
        TableBuilder builder = new TableBuilder(table.getContext());
        builder.setColumns(columns);
        builder.setRows(rows);
        table.setAdapter(builder.build().getAdapter());
        table.setOnItemClickListener(this);
        ActionRouter.setupListView(table);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TableDataSource item = (TableDataSource) parent.getItemAtPosition(position);
        if (item instanceof TableHeaderBase || item instanceof ColumnTableModel) {
            return;
        }
        Bundle caption = new Bundle();
        addCaptionTitle(item, caption);
        WidgetContext context = getWidgetContext();
        ActionRouter.startBehavior(context, context.getAppId(), item.getRowKey(),
                ActionRouter.getBehaviorId(getProperty()), caption);
    }
}
