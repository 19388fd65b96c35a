/*
 * Wraps content in a FrameLayout that turns a fast rightward fling into an OnSwipeBackListener
 * callback without taking gestures that children consume. dispatchTouchEvent watches whether
 * children handle the moves and sets interceptDisabled once they take over. onInterceptTouchEvent
 * and onTouchEvent feed the gesture detector, and onFling applies the distance and velocity tests.
 * Fling starts inside views added with addHitView are ignored.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import cn.rallatra.android.framework.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public final class SwipeBackLayout extends FrameLayout
    implements GestureDetector.OnGestureListener
{
    /**
     * A swipe needs at least 116 dp of rightward travel and 600 pixels per second of horizontal
     * velocity.
     */
    private int minFlingDistance;
    private int minFlingVelocity;

    private boolean interceptDisabled;
    /**
     * -1 until the first move after a down, then 1 if children handled that move and 0 if they did
     * not.
     */
    private int touchState;

    private GestureDetectorCompat gestureDetector;

    private OnSwipeBackListener listener;
    private List<View> hitViews = new ArrayList<View>();

    public SwipeBackLayout(Context context, OnSwipeBackListener listener)
    {
        super(context);
        this.listener = listener;

        this.gestureDetector = new GestureDetectorCompat(context, this);

        minFlingDistance = DisplayUtils.dipToPx(context, 116.0F);
        minFlingVelocity = 600;
    }

    /**
     * getHitRect gives bounds in this layout's coordinates, matching the event's x and y, so hit
     * views need to be direct children.
     */
    private boolean isTouchInHitViews(MotionEvent e)
    {
        Rect bounds = new Rect();
        for (View view : hitViews)
        {
            view.getHitRect(bounds);
            if (bounds.contains((int) e.getX(), (int) e.getY()))
            {
                return true;
            }
        }

        return false;
    }

    public final void addHitView(View view)
    {
        if (!hitViews.contains(view))
            hitViews.add(view);
    }

    public final boolean dispatchTouchEvent(MotionEvent event)
    {
        int action = event.getAction();

        // Each gesture starts with interception allowed and the touch state unknown.
        if (action == MotionEvent.ACTION_DOWN)
        {
            this.interceptDisabled = false;
            this.touchState = -1;
        }

        // The detector sees ACTION_UP first, so a fling can be consumed before children receive
        // the up.
        if (action == MotionEvent.ACTION_UP)
        {
            if (this.interceptDisabled == false)
            {
                if (this.gestureDetector.onTouchEvent(event))
                {
                    return true;
                }
            }
        }

        boolean handled = super.dispatchTouchEvent(event);

        // A cancel disables interception for the rest of the gesture.
        if (event.getAction() == MotionEvent.ACTION_CANCEL)
        {
            this.interceptDisabled = true;
        }
        else if ((action == MotionEvent.ACTION_MOVE)
            && (this.interceptDisabled == false))
        {
            // If children ignored the first move but handle a later one, they have taken over and
            // swipe detection stops: states 0 then 1 disable it, while 1 then 1 do not.
            int newState = handled ? 1 : 0;
            if (this.touchState == -1)
            {
                this.touchState = newState;
            }
            else if (newState > this.touchState)
            {
                this.interceptDisabled = true;
            }
        }

        return handled;
    }

    public final boolean onDown(MotionEvent e)
    {
        return false;
    }

    /**
     * Needs e2.x - e1.x of at least minFlingDistance and |velocityX| of at least minFlingVelocity,
     * so a leftward fling fails whatever its speed. Example at density 2: about 232 px to the
     * right at 700 px/s calls onSwipeBack.
     */
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        if (isTouchInHitViews(e1)) return false;

        boolean handled = false;

        if ((e2.getX() - e1.getX() >= (float) minFlingDistance)
            && (Math.abs(velocityX) >= (float) minFlingVelocity))
        {
            handled = true;
            listener.onSwipeBack();
        }

        return handled;
    }

    public final void onLongPress(MotionEvent e)
    {
    }

    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        return false;
    }

    public final void onShowPress(MotionEvent e)
    {
    }

    public final boolean onSingleTapUp(MotionEvent e)
    {
        return false;
    }

    /**
     * Steals the gesture only when the detector reports a consumed event, which here means a
     * fling; an up after interception was disabled takes the normal FrameLayout path.
     */
    public final boolean onInterceptTouchEvent(MotionEvent event)
    {
        if ((event.getAction() == MotionEvent.ACTION_UP)
            && (this.interceptDisabled))
        {
            return super.onInterceptTouchEvent(event);
        }

        return this.gestureDetector.onTouchEvent(event);
    }

    public final boolean onTouchEvent(MotionEvent event)
    {
        // Touches inside hit views are left alone.
        if (isTouchInHitViews(event)) return false;

        // Claiming ACTION_DOWN keeps the rest of the gesture coming here when no child took the
        // down.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            this.gestureDetector.onTouchEvent(event);
            return true;
        }

        return this.gestureDetector.onTouchEvent(event);
    }
}
