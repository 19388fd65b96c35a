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

import cn.rallatra.mforce.logic.transport.data.MqttMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules of a behavior's page that WidgetFragment leaves to WidgetManager: the input a submit
 * collects, and the page built again from the saved state.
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

    private WidgetManager page(WidgetContext context, Bundle saved, String behavior) {
        Activity activity = controller.get();
        context.setContext(activity);
        context.setInflater(LayoutInflater.from(activity));
        context.setArgs(new Bundle());
        context.setAppId("100");
        context.setMsgId("m1");
        MqttMessage stored = new MqttMessage();
        stored.setId("m1");
        stored.setContent("hello");
        context.setAppConfig(stored);
        WidgetManager manager = WidgetManager.parseBehavior(behavior, context);
        context.setExtraArgs(saved);
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(manager.buildUI(frame));
        context.setExtraArgs(null);
        activity.setContentView(frame);
        manager.loadData();
        return manager;
    }

    @Test
    public void submitCollectsTheEditedInputIntoACopyOfTheStoredMessage() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        WidgetContext context = new WidgetContext();
        WidgetManager manager = page(context, null, "{\"type\":\"page\",\"children\":[{\"type\":\"inputTextFragment\"}]}");

        manager.startEditing();
        findEdit(controller.get().getWindow().getDecorView()).setText("changed");
        assertTrue(manager.applyFlag(true));
        assertEquals("changed", context.getCallback().getMsgData().getContent());
        assertEquals("hello", context.getAppConfig().getContent());
    }

    @Test
    public void editedInputOutlivesTheRecreatedPageAndAHiddenNodeStartsHidden() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        String behavior = "{\"type\":\"page\",\"children\":[{\"type\":\"inputTextFragment\"},"
                + "{\"type\":\"textShow\",\"title\":\"Shown\",\"visible\":false}]}";
        WidgetContext context = new WidgetContext();
        WidgetManager manager = page(context, null, behavior);
        manager.startEditing();
        findEdit(controller.get().getWindow().getDecorView()).setText("changed");
        assertTrue(manager.applyFlag(true));
        Bundle saved = new Bundle();
        manager.onSaveInstanceState(saved);
        manager.destroy();

        WidgetContext again = new WidgetContext();
        page(again, saved, behavior);
        assertEquals("changed", again.getCallback().getMsgData().getContent());
        assertEquals("changed", findEdit(controller.get().getWindow().getDecorView()).getText().toString());
        ViewGroup root = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup pageView = (ViewGroup) root.getChildAt(0);
        assertEquals(View.GONE, pageView.getChildAt(1).getVisibility());
    }
}
