package cn.rallatra.android.framework.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical bar of section characters (search, A to Z, others) beside a list; touching or
 * dragging along it reports the section under the finger to an OnSectionTouchListener.
 */
public class IndexBar extends View
{

    private static final char[] SECTIONS = "@ABCDEFGHIJKLMNOPQRSTUVWXYZ#".toCharArray();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnSectionTouchListener listener;

    public IndexBar(Context context)
    {
        super(context);
        init();
    }

    public IndexBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        paint.setColor(0xff666666);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnSectionTouchListener(OnSectionTouchListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        float height = (float) getHeight() / SECTIONS.length;
        float x = getWidth() / 2f;
        for (int i = 0; i < SECTIONS.length; i++) {
            canvas.drawText(String.valueOf(SECTIONS[i]), x, height * i + (height + paint.getTextSize()) / 2,
                    paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int index = (int) (event.getY() / getHeight() * SECTIONS.length);
                index = Math.max(0, Math.min(SECTIONS.length - 1, index));
                if (listener != null) {
                    listener.onSectionTouch(SECTIONS[index]);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onSectionTouchEnd();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
