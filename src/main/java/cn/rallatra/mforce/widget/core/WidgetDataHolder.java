package cn.rallatra.mforce.widget.core;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.common.table.TableDataSource;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 此类指定了消息内容和widget列表中的Adapter数据项.
 */
public final class WidgetDataHolder {
	
	public MqttMessage getMsgData() {
		return msgData;
	}
	
	/**
	 * 默认Empty
	 */
	private MqttMessage msgData = new MqttMessage();
	
	/**
	 * Held weakly: once no one else keeps the list, getItems returns null.
	 */
	private WeakReference<List<TableDataSource>> items;

	public void setItems(List<TableDataSource> items) {
		this.items = new WeakReference<List<TableDataSource>>(items);
	}
	
	WidgetDataHolder(WidgetContext context){
		msgData.setId(context.getMsgId());
		msgData.setAppId(context.getAppId());
	}
	
	final void setMsgData(MqttMessage msgData) {
		this.msgData = msgData;
	}
	
	/**
	 * If cloning is not supported, the holder's own instance is returned, so changes to it affect
	 * the holder.
	 */
	public final MqttMessage copyMsgData(){
		MqttMessage msgData0;
		try {
			msgData0 = msgData.copyMessage();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			msgData0 = msgData;
		}
		return msgData0;
	}
	
	/**
	 * A new message of the page's app and message, as a reply is: the content that the page's
	 * inputs wrote (applyFlag), and nothing of the page's own message (title, attachments, times).
	 */
	public final MqttMessage newMessage(){
		MqttMessage message = new MqttMessage();
		message.setId(msgData.getId());
		message.setAppId(msgData.getAppId());
		message.setContent(msgData.getRawContent());
		return message;
	}
	
	public final List<TableDataSource> getItems() {
		return items == null ? null : items.get();
	}
	
}
