package cn.rallatra.mforce.logic.transport.data;

import com.google.gson.JsonObject;

public class HtmlResp extends BaseResp {
	private JsonObject html;

	public final JsonObject getHtml() {
		return this.html;
	}
}
