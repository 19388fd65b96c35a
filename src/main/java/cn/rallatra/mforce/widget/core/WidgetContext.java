/*
 * Holds the shared state of one widget tree: the app, message and behavior ids, argument bundles,
 * inflater, app info and config, and the WidgetManager. Setters are package-private, so only the
 * core package fills it. Most public operations pass straight to the manager and throw
 * NullPointerException if setManager has not been called.
 */
package cn.rallatra.mforce.widget.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;

import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.base.PageInfo;
import cn.rallatra.mforce.utils.LoaderContext;

import java.lang.ref.WeakReference;

public final class WidgetContext extends LoaderContext {
    private String appId;
    private String msgId;
    private String behaviorId;
    /**
     * Held weakly so this object does not keep the Context alive.
     */
    private WeakReference<Context> contextRef;
    private Bundle args;
    private LayoutInflater inflater;
    private WidgetManager manager;
    private AppMessage appInfo;
    private MqttMessage appConfig;
    private Bundle extraArgs;
    private WidgetDataHolder callback;
    private WidgetContainer container;
    private WidgetStore store;

    WidgetContext() {

    }

    public final Context getContext() {
        // Null both before setContext and after the referenced Context has been collected.
        return contextRef != null ? contextRef.get() : null;
    }

    final void setContext(Context context) {
        this.contextRef = new WeakReference<Context>(context);
    }

    public final Bundle getArgs() {
        return args;
    }

    public final WidgetContainer getContainer() {
        return container;
    }

    final void setContainer(WidgetContainer container) {
        this.container = container;
    }

    public final void setBackground(Drawable background) {
        manager.setBackground(background);
    }

    final void setArgs(Bundle args) {
        this.args = args;
    }

    public final LayoutInflater getInflater() {
        return inflater;
    }

    final void setInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    final WidgetManager getManager() {
        return manager;
    }

    final void setManager(WidgetManager manager) {
        this.manager = manager;
    }

    public final AppMessage getAppInfo() {
        return appInfo;
    }

    final void setAppInfo(AppMessage appInfo) {
        this.appInfo = appInfo;
    }

    public final MqttMessage getAppConfig() {
        return appConfig;
    }

    final void setAppConfig(MqttMessage appConfig) {
        this.appConfig = appConfig;
    }

    final Bundle getExtraArgs() {
        return extraArgs;
    }

    final void setExtraArgs(final Bundle extraArgs) {
        this.extraArgs = extraArgs;
    }

    public final boolean isReady() {
        // Readiness is decided by a static check in WidgetManager.
        return WidgetManager.isReady(this);
    }

    public final boolean applyFlag(boolean flagValue) {
        return manager.applyFlag(flagValue);
    }

    public final void reset() {
        manager.reset();
    }

    final void initCallback() {
        // Created once on the first call and kept afterwards; getCallback returns null until this
        // has run.
        if (callback == null) {
            callback = new WidgetDataHolder(this);
        }
    }

    public final WidgetDataHolder getCallback() {
        return callback;
    }

    public final String getAppId() {
        return appId;
    }

    final void setAppId(String appId) {
        this.appId = appId;
    }

    public final String getMsgId() {
        return msgId;
    }

    final void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public final String getBehaviorId() {
        return behaviorId;
    }

    final void setBehaviorId(String behaviorId) {
        this.behaviorId = behaviorId;
    }

    public final String getBehaviorIdFrom() {
        // Reads the origin behavior id from the same key that WidgetActivity's factories write.
        return args != null ? args.getString("app_behavior_id_from") : null;
    }

    public final boolean isActive() {
        return manager.isActive();
    }

    public final void sendEvent(Widget source, int eventType) {
        manager.sendEvent(source, eventType, null);
    }

    public final void sendEvent(Widget source, int eventType, Object eventData) {
        manager.sendEvent(source, eventType, eventData);
    }

    public final PageInfo getPage(final String appId, final int pageId) {
        return manager.getPage(appId, pageId);
    }

    public final void onPause() {
        manager.pause();
    }

    public final boolean isForeground() {
        return manager.isForeground();
    }

    /**
     * Synchronized so that concurrent first calls create only one store.
     */
    public synchronized final WidgetStore getStore() {
        if (store == null) {
            store = new WidgetStore(this);
        }
        return store;
    }
}
