package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tabs over a ViewPager: one tab per page, titled with the adapter's page title. Tapping a tab
 * shows its page; the selected tab is marked by an indicator line under it and its own text
 * colour, and the strip scrolls to keep it in view. Underline and dividers run across the strip
 * and between the tabs.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint();
    private ViewPager pager;
    private int tabCount;
    private int currentPosition;
    private float currentOffset;

    private int indicatorColor = 0xFF666666;
    private int indicatorHeight;
    private int underlineColor = 0x1A000000;
    private int underlineHeight;
    private int dividerColor = 0x1A000000;
    private int dividerWidth;
    private int dividerPadding;
    private int tabPadding;
    private int textColor = 0xFF666666;
    private int selectedTextColor = 0xFF666666;
    private boolean shouldExpand;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        indicatorHeight = dp(3);
        underlineHeight = dp(2);
        dividerWidth = dp(1);
        dividerPadding = dp(12);
        tabPadding = dp(24);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /** Shows the pages of this pager as tabs and follows its page changes. */
    public final void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.setOnPageChangeListener(new PageListener());
        notifyDataSetChanged();
    }

    /** Builds the tabs again from the pager's adapter. */
    public final void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title != null ? title : "");
        }
        currentPosition = pager.getCurrentItem();
        currentOffset = 0f;
        updateTabStyles();
        scrollToChild(currentPosition, 0);
        invalidate();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        LinearLayout.LayoutParams params = shouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        tabsContainer.addView(tab, position, params);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextColor(i == pager.getCurrentItem() ? selectedTextColor : textColor);
        }
    }

    private void scrollToChild(int position, int offset) {
        if (tabCount == 0) {
            return;
        }
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= tabPadding * 2;
        }
        scrollTo(newScrollX, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        int height = getHeight();
        // the indicator under the selected tab, sliding towards the next one while the page moves
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        if (currentOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            left = currentOffset * nextTab.getLeft() + (1f - currentOffset) * left;
            right = currentOffset * nextTab.getRight() + (1f - currentOffset) * right;
        }
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);

        paint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);

        paint.setColor(dividerColor);
        paint.setStrokeWidth(dividerWidth);
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding,
                    paint);
        }
    }

    public final void setIndicatorColor(int color) {
        this.indicatorColor = color;
        invalidate();
    }

    public final void setIndicatorHeight(int heightPx) {
        this.indicatorHeight = heightPx;
        invalidate();
    }

    public final void setUnderlineHeight(int heightPx) {
        this.underlineHeight = heightPx;
        invalidate();
    }

    public final void setDividerColor(int color) {
        this.dividerColor = color;
        invalidate();
    }

    /** With true, the tabs share the strip's width equally instead of taking their text's. */
    public final void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        if (pager != null) {
            notifyDataSetChanged();
        }
    }

    public final void setTextColor(int color) {
        this.textColor = color;
        if (pager != null) {
            updateTabStyles();
        }
    }

    public final void setSelectedTextColor(int color) {
        this.selectedTextColor = color;
        if (pager != null) {
            updateTabStyles();
        }
    }

    private final class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (position >= tabCount) {
                return;
            }
            currentPosition = position;
            currentOffset = positionOffset;
            scrollToChild(position,
                    (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
        }

        @Override
        public void onPageSelected(int position) {
            updateTabStyles();
        }
    }
}
