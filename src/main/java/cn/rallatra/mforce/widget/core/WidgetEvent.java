package cn.rallatra.mforce.widget.core;

/**
 * An event dispatched from a widget up through its ancestors, each of which may stop it in
 * handleEvent.
 */
public final class WidgetEvent {
    private final Widget source;
    private final Object data;

    WidgetEvent(Widget source, Object data) {
        this.source = source;
        this.data = data;
    }

    public Widget getSource() {
        return source;
    }

    public Object getData() {
        return data;
    }
}
