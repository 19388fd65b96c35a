/*
 * Turns the JSON lines of an MqttMessage's table into rows for a table widget, and gathers those
 * lines as ids. buildTableRows groups the line objects by their "grouping" value in first-seen
 * order. For each group it emits a TableHeaderBase, followed by one TableItemRow per object.
 * collectIds merges the lines of a message, or of each of its nested messages, into a caller's
 * list without duplicates.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;

import cn.ixdevan.sxyf.R;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.transport.data.ItemsSection;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.common.table.TableDataSource;
import cn.rallatra.mforce.widget.common.table.TableHeaderBase;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TableRowBuilder {
	public static ArrayList<TableDataSource> buildTableRows(Context ctx, MqttMessage message) {
		// Stays null when the message has no table. A table with no lines yields a single
		// non-selectable header holding the no_field_work string.
		ArrayList<TableDataSource> rows = null;
		ItemsSection table = message.getTable();
		if (table != null) {
			List<String> lines = table.getLines();
			rows = new ArrayList<TableDataSource>();

			if (lines != null && !lines.isEmpty()) {
				JsonParser p = new JsonParser();
				JsonElement el;

				Map<String, List<JsonElement>> records = new LinkedHashMap<String, List<JsonElement>>();
				// Not reset for each line, so a line without "grouping" joins the group of the
				// last line that had one. Lines before any grouping value go to the "" group.
				// Example: {grouping:"A"}, {x:1}, {grouping:"B"} gives A two objects and B one.
				String class_id = "";
				for (String str: lines) {
					// parse throws on malformed text and getAsJsonObject throws for a line that is
					// not an object, so one bad line aborts the whole build.
					el = p.parse(str);
					String tagName = "grouping";
					JsonObject obj = el.getAsJsonObject();
					if (obj.has(tagName)) {
						class_id = obj.get(tagName).getAsString();
					}

					if (!StringUtils.isEmpty(class_id) && !records.containsKey(class_id)) {
						records.put(class_id, new ArrayList<JsonElement>());
					}

					// For the empty class id the block above never adds a list, so the group is
					// created here instead.
					ArrayList<JsonElement> classRecords = (ArrayList<JsonElement>) records.get(class_id);
					if (classRecords == null) {
						classRecords = new ArrayList<JsonElement>();
						records.put(class_id, classRecords);
					}
					if (el.isJsonObject()) {
						classRecords.add(el);
					}

				}
				// The line list obtained from the table is cleared once its contents have been
				// grouped.
				lines.clear();

				if (!records.isEmpty()) {
					Iterator iter = records.entrySet().iterator();
					Map.Entry entry;
					String classId;
					ArrayList<JsonElement> recordList;
					while (iter.hasNext()) {
						entry = (Map.Entry) iter.next();
						classId = (String) entry.getKey();
						recordList = (ArrayList<JsonElement>) entry.getValue();

						if ((recordList != null) && !recordList.isEmpty()) {
							// The "" group gets no header, so its objects appear without one.
							if (!StringUtils.isEmpty(classId)) {
								rows.add(new TableHeaderBase(classId));
							}

							for (JsonElement jsonElement : recordList) {
								if (jsonElement.isJsonObject()) {
									rows.add(new TableItemRow(jsonElement.getAsJsonObject()));
								}
							}
						}
					}

					records.clear();
				}
			} else {
				TableHeaderBase row = new TableHeaderBase(ctx.getString(R.string.no_field_work));
				row.setSelectable(false);
				rows.add(row);
			}
		}

		return rows;
	}
	
	/**
	 * Appends to and returns the given list, skipping ids already in it. For example, list [a]
	 * with lines [a, b, b] becomes [a, b]. When nested messages exist, only their tables are read
	 * and the outer message's own table is ignored.
	 */
	public static ArrayList<String> collectIds(ArrayList<String> list, MqttMessage message) {
		List<MqttMessage> messages = message.getMfAndroidContentMessageList();
		if ((messages != null) && !messages.isEmpty()) {
			for (MqttMessage m: messages) {
				List<String> ids = extractIds(m);
				
				if ((ids != null) && !ids.isEmpty()) {
					for (String idx: ids) {
						// contains scans the whole list, so the cost grows with the square of the
						// number of ids.
						if (!list.contains(idx)) {
							list.add(idx);
						}
					}
				}
			}
		} else {
			List<String> ids = extractIds(message);
			if ((ids != null) && !ids.isEmpty()) {
				for (String idx: ids) {
					if (!list.contains(idx)) {
						list.add(idx);
					}
				}
			}
		}
		
		return list;
	}

	/**
	 * Copies every line of the table, as is, into a new list. Returns null when there is no table
	 * or it has no lines.
	 */
	private static List<String> extractIds(MqttMessage message) {
		List<String> list = null;
		ItemsSection table = message.getTable();
		if (table != null) {
			List<String> lines = table.getLines();

			if (lines != null && !lines.isEmpty()) {
				list = new ArrayList<String>();
				for (String str: lines) {
					list.add(str);
				}
			}
		}

		return list;
	}
}
