/*
 * Lets the user drag this layout's content vertically past either edge with resistance, and starts
 * a PullScroller from the current offset on release. onInterceptTouchEvent claims a mostly
 * vertical move beyond touch slop and picks the mode from the direction of the drag. onTouchEvent
 * then scrolls by the total drag divided by 3.5 and reports PULL to the listener. Up or cancel
 * ends the pull and reports RESET. Subclasses can refuse a direction through canPullFromStart or
 * canPullFromEnd and replace how the offset is applied through scrollToOffset.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

public class PullView extends RelativeLayout {

    /** RESET: at rest or springing back; PULL: being pulled. */
    public enum State {
        RESET, PULL
    }

    /** The edge the content is pulled from. */
    public enum Mode {
        PULL_FROM_START, PULL_FROM_END
    }

    /**
     * Scaled system distance in pixels that a move must exceed before it counts as a pull; read
     * once in init.
     */
    private int touchSlop;

    /**
     * True from the moment a pull is detected until up, cancel or the next down.
     */
    private boolean pulling = false;

    private float startX;

    private float startY;

    private float lastY;

    private PullScroller scroller;

    /**
     * Created lazily on the first release that leaves a non-zero offset.
     */
    Interpolator interpolator;

    private State state = State.RESET;

    private Mode mode;

    private PullListener listener;

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Reports every change to the listener together with the current mode.
     */
    private void setState(State state) {
        this.state = state;
        if (listener != null) {
            listener.onPullStateChanged(this.state, mode);
        }
    }

    /**
     * Pulling from the start gives a negative value, which shifts the content down; pulling from
     * the end shifts it up.
     */
    protected void scrollToOffset(int value) {
        scrollTo(0, value);
    }

    public final void setListener(PullListener listener) {
        this.listener = listener;
    }

    protected boolean canPullFromStart() {
        return true;
    }

    protected boolean canPullFromEnd() {
        return true;
    }

    public PullView(Context context) {
        super(context);
        init(context);
    }

    public PullView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Up and cancel end any pull and are never intercepted.
        if (MotionEvent.ACTION_CANCEL == event.getAction()
                || MotionEvent.ACTION_UP == event.getAction()) {
            pulling = false;
            return false;
        }

        // Once a pull is detected, every later event except down is intercepted so that
        // onTouchEvent receives it.
        if (MotionEvent.ACTION_DOWN != event.getAction() && pulling) {
            return true;
        }

        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastY = startY = event.getY();
                startX = event.getX();
                pulling = false;
                break;

            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                float dy = y - lastY;
                float absDy = Math.abs(dy);
                float dx = event.getX() - startX;

                // if the user has scrolled different axis to the one we're
                // listening for, don't try pulling
                if (absDy > touchSlop && absDy > Math.abs(dx)) {
                    // For example, with a touch slop of 8, dy 12 and dx 5 start a pull from the
                    // start if it is allowed, while dy -12 would start a pull from the end.
                    if (dy >= 1f && canPullFromStart()) {
                        lastY = y;
                        pulling = true;
                        mode = Mode.PULL_FROM_START;
                    }
                    else if (dy <= -1f && canPullFromEnd()) {
                        lastY = y;
                        pulling = true;
                        mode = Mode.PULL_FROM_END;
                    }
                }
                break;
        }

        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A down that arrives with edge flags set is refused.
        if (MotionEvent.ACTION_DOWN == event.getAction()
                && event.getEdgeFlags() != 0) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (!pulling) {
                    // When no child took the down event, moves arrive here directly, so the same
                    // detection is run on them.
                    onInterceptTouchEvent(event);
                }
                if (pulling) {
                    // A spring-back still running would fight the pull for scrollY.
                    if (scroller != null) {
                        scroller.stop();
                    }
                    lastY = event.getY();
                    // Calculate the scroll offset to apply, we divide by 3.5 to
                    // simulate a more resistant effect during pull.
                    int value;
                    // Measured from startY rather than lastY, so the offset tracks the whole drag.
                    // For example, a pull from the start that goes from y 100 to 450 gives diff
                    // -350, which becomes a value of -100. A pull from the end that is dragged
                    // back past its start clamps to 0.
                    float diff = startY - lastY;
                    switch (mode) {
                        case PULL_FROM_END:
                            value = Math.round(Math.max(diff, 0f)
                                    / 3.5f);
                            break;
                        default:
                            value = Math.round(Math.min(diff, 0f)
                                    / 3.5f);
                            break;
                    }

                    // Scroll the view by the offset
                    scrollToOffset(value);

                    if (value != 0 && state != State.PULL) {
                        setState(State.PULL);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                lastY = startY = event.getY();
                // Returning true keeps the following move and up events coming to this view.
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (scroller != null) {
                        scroller.stop();
                    }

                    // The scroller is created only when the content is actually displaced.
                    if (getScrollY() != 0) {
                        if (interpolator == null) {
                            interpolator = new AccelerateInterpolator();
                        }
                        scroller = new PullScroller(this, getScrollY());
                        post(scroller);
                    }

                    setState(State.RESET);

                    return true;
                }
                break;
        }

        return false;
    }
}
