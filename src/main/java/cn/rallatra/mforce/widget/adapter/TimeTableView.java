/*
 * Shows a table whose content is the preview JSON of a stored app message, parsed into a
 * TimeTableResp. loadTable finds that message, either the latest one or the child of a parent id.
 * It reads column headers, titles and subtitles from the first time table and schedules a
 * mark-read step; if there is no content, or the content does not parse, it asks the server
 * through a ListLoader and clears the adapter. setupTable turns the parsed tables into rows with
 * buildTableRows. A Handler runs message 1 to mark the message read and message 2 to reload and
 * refresh the adapter in place. release cancels the request, drops pending messages and
 * unregisters the content observer.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.report.TimeTable;
import cn.rallatra.mforce.extend.school.report.TimeTableResp;
import cn.rallatra.mforce.logic.MessageManager;
import cn.rallatra.mforce.logic.MessageUris;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.ChatSender;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ListLoader;
import cn.rallatra.mforce.utils.LoaderContext;
import cn.rallatra.mforce.utils.Logger;
import cn.rallatra.mforce.utils.JsonDataSource;
import cn.rallatra.mforce.utils.ColumnTableModel;
import cn.rallatra.mforce.utils.TextTableHeader;
import cn.rallatra.mforce.utils.JsonRowDataSource;
import cn.rallatra.mforce.widget.common.table.TableAdapter;
import cn.rallatra.mforce.widget.common.table.TableBuilder;
import cn.rallatra.mforce.widget.common.table.TableColumn;
import cn.rallatra.mforce.widget.common.table.TableDataSource;
import cn.rallatra.mforce.widget.core.WidgetContext;

import java.util.ArrayList;
import java.util.List;

public class TimeTableView extends BaseTableWidget implements Handler.Callback {

    /**
     * Created in the constructor with this as callback, so messages run on the looper of the
     * constructing thread; set to null in release.
     */
    private Handler handler;
    private ListLoader dataRequest;
    /**
     * Message id of the loaded table; used as the parent id for reloads and server requests, and
     * as the key of the observed content URI.
     */
    private String tableId;

    private TimeTableObserver contentObserver;
    private TableAdapter tableAdapter;
    private TimeTableResp tableData;
    private List<String> titles;
    private List<String> subtitles;

    public TimeTableView() {
        handler = new Handler(this);
    }

    /**
     * Returns null when there is no parsed data or no time tables; otherwise one list holding the
     * rows of every table in order. Each table's non-empty title is also sent as event 1005.
     */
    private ArrayList<TableDataSource> buildTableRows() {
        ArrayList<TableDataSource> tableRows = null;
        List<String> messageTitles = null;

        if (tableData != null) {
            List<TimeTable> timeTables = tableData.getTimeTables();
            if (timeTables != null && !timeTables.isEmpty()) {
                tableRows = new ArrayList<>();

                for (TimeTable timeTable : timeTables) {
                    String subtitle = timeTable.getTitle();
                    String tag = timeTable.getType();

                    if (!StringUtils.isEmpty(subtitle)) {
                        getWidgetContext().sendEvent(this, 1005, subtitle);
                    }

                    // A timeTable-typed table starts with a header row built from the columns read
                    // in loadTable, provided columns is set.
                    if (columns != null && "timeTable".equals(tag)) {
                        ColumnTableModel headerRow = new ColumnTableModel();
                        headerRow.setColumns(columns);
                        tableRows.add(headerRow);
                    }

                    // Button-typed tables supply the keys for message rows, and the table gets
                    // this widget as item-click listener; the keys stay in force for later tables
                    // of other types.
                    if ("button".equals(tag)) {
                        messageTitles = timeTable.getDataMapKey();
                        getTable().setOnItemClickListener(this);
                    }

                    List<List<String>> rows = timeTable.getRows();
                    if (rows == null || rows.isEmpty()) {
                        continue;
                    }

                    // Inserting an empty row at the top of a button table's rows produces a blank,
                    // non-selectable text row before its entries, through the empty-row branch
                    // below.
                    if ("button".equals(tag)) {
                        rows.add(0, new ArrayList<String>());
                    }

                    for (List<String> rowSet : rows) {
                        if ("timeTable".equals(tag)) {
                            // In a time table, a row with exactly one cell becomes a non-clickable
                            // text row. Every other shape, including null or empty, becomes a
                            // JsonRowDataSource.
                            if (rowSet == null || rowSet.isEmpty() || rowSet.size() != 1) {
                                tableRows.add(new JsonRowDataSource(rowSet));
                            } else {
                                TextTableHeader textRow = new TextTableHeader(rowSet.get(0));
                                textRow.setSelectable(false);
                                tableRows.add(textRow);
                            }
                        } else if (rowSet.isEmpty()) {
                            // Outside timeTable tables an empty row becomes a blank text row, and
                            // any other row becomes a JsonDataSource keyed by the latest button
                            // table's keys; those keys are null if no button table came before.
                            TextTableHeader textRow = new TextTableHeader("");
                            textRow.setSelectable(false);
                            tableRows.add(textRow);
                        } else {
                            JsonDataSource messageRow = new JsonDataSource();
                            messageRow.setKeys(messageTitles);
                            messageRow.setRows(rowSet);
                            tableRows.add(messageRow);
                        }
                    }
                }
            }
        }

        return tableRows;
    }

    /**
     * Sends type 3005 with the parent id when one is given, otherwise type 3008 with no id, and
     * each call gets a fresh ref id. The ListLoader is created once, with this widget as listener,
     * and reused.
     */
    private void sendRequest(String parentId, String appId) {
        WidgetContext widgetContext = getWidgetContext();

        if (dataRequest == null) {
            dataRequest = new ListLoader(widgetContext.getContext(), new LoaderContext(widgetContext.getContext()), this);
        }

        MqttMessage postMsg = new MqttMessage();
        ErrorHandler.prepare(postMsg);
        postMsg.setAppId(appId);

        if (!StringUtils.isEmpty(parentId)) {
            postMsg.setId(parentId);
            postMsg.setType("3005");
        } else {
            postMsg.setType("3008");
        }

        postMsg.getAppId();
        postMsg.setRefId(MessageUris.generateId());
        dataRequest.send(postMsg, false);
    }

    private void loadTable(String parentId) {
        WidgetContext widgetContext = getWidgetContext();
        String appId = widgetContext.getAppId();
        String userId = UserInfo.getInstance().getUserId();
        String content = null;
        AppMessage tableMessage;

        // An empty parent id loads the latest table message for this app and user; otherwise the
        // child of that parent is loaded.
        if (StringUtils.isEmpty(parentId)) {
            tableMessage = AppMessage.queryLatest(widgetContext.getContext(), appId, userId);
        } else {
            tableMessage = AppMessage.queryByParent(widgetContext.getContext(), appId, parentId, userId);
        }

        // The observer is registered once, under the tableId from an earlier load, because tableId
        // is set from this query only further down; with no tableId yet, nothing is registered.
        if (!StringUtils.isEmpty(tableId) && contentObserver == null) {
            widgetContext = getWidgetContext();
            if (contentObserver == null) {
                contentObserver = new TimeTableObserver(handler);
            }
            widgetContext.getContext().getContentResolver().registerContentObserver(
                    MessageUris.getUri(widgetContext.getAppId(), tableId), false, contentObserver);
        }

        if (tableMessage != null) {
            // Removing pending message 1 before posting it again means several loads within 500 ms
            // lead to a single mark-read step.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 500L);
            content = tableMessage.getPreview();
            tableId = tableMessage.getMsgId();
        }

        // Without content, or if parsing fails below, the server is asked for the table and the
        // list is emptied; columns, titles and subtitles keep their earlier values.
        if (StringUtils.isEmpty(content)) {
            sendRequest(tableId, appId);
            getTable().setAdapter(null);
            return;
        }

        tableData = TimeTableResp.parse(content);
        if (tableData == null) {
            sendRequest(tableId, appId);
            getTable().setAdapter(null);
            return;
        }

        List<TimeTable> timeTables = tableData.getTimeTables();
        ArrayList<TableColumn> tableColumnList = new ArrayList<>();

        // Every column header comes from the first time table's titles, with each title used as
        // both name and title; with no time tables, columns becomes an empty array.
        if (timeTables != null && !timeTables.isEmpty()) {
            for (String tableTitle : timeTables.get(0).getTableTitle()) {
                TableColumn tableColumn = new TableColumn();
                tableColumnList.add(tableColumn);
                tableColumn.setName(tableTitle);
                tableColumn.setTitle(tableTitle);
            }
            titles = timeTables.get(0).getDataMapKey();
            subtitles = timeTables.get(0).getTimeDataMapKey();
        }
        columns = tableColumnList.toArray(new TableColumn[tableColumnList.size()]);
    }

    @Override
    protected final void release() {
        // Each resource is nulled after it is released, so a second call skips these steps.
        super.release();

        if (dataRequest != null) {
            dataRequest.cancel();
            dataRequest = null;
        }
        if (handler != null) {
            handler.removeMessages(1);
            handler.removeMessages(2);
            handler = null;
        }
        if (contentObserver != null) {
            getWidgetContext().getContext().getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handle = false;
        final WidgetContext widgetContext = getWidgetContext();

        switch (msg.what) {
            // Uses the app config's parent id as the sign, calls syncRead only when markRead
            // returns true, and logs a failing sync instead of throwing it.
            case 1:
                // mark the table message as read and sync the read state
                MqttMessage appMsg = widgetContext.getAppConfig();
                String msgSign = appMsg != null ? appMsg.getParentId() : null;
                final Context context = widgetContext.getContext();
                MessageManager msgUris = MessageManager.getInstance(context.getApplicationContext());
                String appId = widgetContext.getAppId();
                String msgId = widgetContext.getMsgId();
                String userId = UserInfo.getInstance().getUserId();

                if (msgUris.markRead(appId, msgId, msgSign, userId)) {
                    try {
                        ChatSender.syncRead(new String[] {widgetContext.getAppId()});
                    } catch (Exception e) {
                        Logger.error("TimeTable", "syncRead error", e);
                    }
                }
                handle = true;
                break;
            // Message 2 reloads under the current tableId and, once setupTable has built an
            // adapter, swaps in new titles, subtitles and rows; it returns false, while message 1
            // returns true.
            case 2:
                loadTable(tableId);
                if (tableAdapter != null) {
                    tableAdapter.setTitles(titles);
                    tableAdapter.setSubtitles(subtitles);
                    tableAdapter.setRows(buildTableRows());
                    tableAdapter.notifyDataSetChanged();
                    break;
                }
            default:
                break;
        }
        return handle;
    }

    @Override
    protected final String getEmptyTitle() {
        return null;
    }

    @Override
    protected final void setupTable() {
        // Builds the adapter from the columns and rows prepared by loadTable; resetTable runs
        // before the adapter is attached.
        TableBuilder builder = new TableBuilder(getTable().getContext());
        builder.setColumns(columns);
        builder.setRows(buildTableRows());
        tableAdapter = (TableAdapter) builder.build().getAdapter();

        if (tableAdapter != null) {
            tableAdapter.setTitles(titles);
            tableAdapter.setSubtitles(subtitles);
            resetTable();
            getTable().setAdapter(tableAdapter);
            ActionRouter.setupListView(getTable());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only JsonDataSource rows open a behaviour, using their own message and behaviour ids;
        // header and text rows do nothing.
        TableDataSource item = (TableDataSource) parent.getItemAtPosition(position);
        if (item instanceof JsonDataSource) {
            WidgetContext widgetContext = getWidgetContext();
            ActionRouter.startBehavior(widgetContext, widgetContext.getAppId(), ((JsonDataSource) item).getMsgId(), ((JsonDataSource) item).getBehaviorId());
        }
    }

    @Override
    protected final void refreshData() {
        // loadTable must run first because setupTable reads the columns, titles and subtitles that
        // it sets.
        loadTable(getWidgetContext().getMsgId());
        setupTable();
    }

    @Override
    protected final void onResume() {
        super.onResume();
        ensureLoaded();
        WidgetContext widgetContext = getWidgetContext();
        // After ensureLoaded, the first table's subtitle is sent again as event 1005 when a
        // message id is set and tables were parsed.
        if (!StringUtils.isEmpty(widgetContext.getMsgId()) && tableData != null
                && tableData.getTimeTables() != null && !tableData.getTimeTables().isEmpty()) {
            widgetContext.sendEvent(this, 1005, tableData.getTimeTables().get(0).getSubTitle());
        }
    }

}
