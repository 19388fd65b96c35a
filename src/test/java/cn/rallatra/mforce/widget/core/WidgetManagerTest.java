package cn.rallatra.mforce.widget.core;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The page of a behavior, built and run by WidgetManager the way WidgetFragment does it (WidgetFragment
 * itself waits for ChatSender and MessageUris.getInstance).
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetManagerTest {

    private ActivityController<Activity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEdit(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void formPageShowsTheMessageCollectsTheInputAndReportsAnUnknownType() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        ShadowLog.clear();

        WidgetContext context = new WidgetContext();
        context.setContext(activity);
        context.setInflater(LayoutInflater.from(activity));
        context.setArgs(new Bundle());
        context.setAppId("100");
        context.setMsgId("m1");
        MqttMessage stored = new MqttMessage();
        stored.setId("m1");
        stored.setContent("hello");
        context.setAppConfig(stored);

        WidgetManager manager = WidgetManager.parseBehavior("{\"type\":\"page\",\"children\":["
                + "{\"type\":\"inputTextFragment\"},{\"type\":\"noSuchWidget\"}]}", context);
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(manager.buildUI(frame));
        activity.setContentView(frame);
        manager.loadData();

        EditText input = findEdit(frame);
        assertNotNull(input);
        assertEquals("hello", input.getText().toString());
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            reported |= item.msg != null && item.msg.contains("noSuchWidget");
        }
        assertTrue(reported);

        manager.startEditing();
        input.setText("changed");
        assertTrue(manager.applyFlag(true));
        assertEquals("changed", context.getCallback().getMsgData().getContent());
        assertTrue(manager.isActive());
    }
}
