package cn.rallatra.mforce.logic.transport.data;

import com.google.gson.JsonArray;

public class TableRowsResp extends BaseResp {
	private JsonArray rows;

	public final JsonArray getRows() {
		return this.rows;
	}
}
