/*
 * Builds table rows for the sub-groups that Contact.listSubGroups returns for a user and product
 * package. Each contact becomes a RowValues wrapped in a RowViewModel. The row's result is taken
 * from the table's JSON line whose contact id matches. When there are no sub-groups the method
 * returns null.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.transport.data.ItemsSection;
import cn.rallatra.mforce.logic.transport.data.RowRecord;
import cn.rallatra.mforce.utils.JsonUtils;
import cn.rallatra.mforce.utils.Logger;
import cn.rallatra.mforce.widget.common.table.TableDataSource;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public final class HealthTableBuilder extends ContextHolder {
	public HealthTableBuilder(Context ctx) {
		super(ctx);
	}

	public static ArrayList<TableDataSource> buildHealthRows(Context ctx, String userId, String productPkgId, String classId, String productName, ItemsSection table) {
		// Stays null unless at least one contact exists, so callers get null rather than an empty
		// list.
		ArrayList<TableDataSource> rows = null;

		ArrayList<Contact> borrowers = Contact.listSubGroups(ctx, userId, productPkgId);
		if ((borrowers != null) && !borrowers.isEmpty()) {
			ArrayList<RowRecord> data = null;

			List<String> lines = table == null ? null : table.getLines();
			if ((lines != null) && !lines.isEmpty()) {
				data = new ArrayList<RowRecord>();
				Gson gson = JsonUtils.getGson();
				for (String line: lines) {
					RowRecord record;
					// A line that throws while parsing is logged and skipped, and a null parse
					// result is dropped. Either way the other lines still count.
					try {
						record = gson.fromJson(line, RowRecord.class);
						if (record != null) {
							data.add(record);
						}
					} catch (Exception e) {
						Logger.error("HealthManager", "getRowDataByClassId fromJson error", e);
					}
				}
			}

			for (Contact item: borrowers) {
				String productId = item.getContactId();
				// When no record matches, result stays null.
				RowValues row = new RowValues();

				row.setClassId(classId);
				row.setProductName(productName);
				row.setProductId(productId);
				row.setName(item.getName());

				if ((data != null) && !data.isEmpty()) {
					// The first record with the same contact id supplies the result and is then
					// removed. So each record fills at most one row, and a second contact with
					// that id takes the next match. The break right after remove ends the for-each
					// before its iterator is used again, which would otherwise throw
					// ConcurrentModificationException.
					for (RowRecord r: data) {
						if (StringUtils.isEqual(productId, r.getContactId())) {
							row.setResult(r.getResult());

							data.remove(r);

							break;
						}
					}
				}

				if (rows == null)
					rows = new ArrayList<TableDataSource>();

				rows.add(new RowViewModel(ctx, row));
			}
		}

		return rows;
	}
}
