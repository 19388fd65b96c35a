package cn.rallatra.mforce.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.mforce.logic.transport.data.ContactItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/**
 * The views under and over posts: the liked-person grid names its people through the name
 * provider, reports the tapped one and hides when empty; the tab strip selects the tapped page
 * and marks it with its own text colour.
 */
@RunWith(RobolectricTestRunner.class)
public class PostViewsTest {

    private ActivityController<Activity> activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void tearDown() {
        activity.pause().stop().destroy();
    }

    private static ContactItem person(String userId, String name) {
        ContactItem item = new ContactItem();
        item.setUserId(userId);
        item.setName(name);
        return item;
    }

    @Test
    public void likedPersonGridNamesPeopleAndReportsTheTappedOne() {
        LikedPersonGrid grid = new LikedPersonGrid(activity.get());
        grid.init();
        assertEquals(View.GONE, grid.getVisibility());
        grid.setNameProvider(new NameProvider() {
            @Override
            public String getDisplayName(Object person) {
                return "[" + ((ContactItem) person).getName() + "]";
            }
        });
        final Object[] tapped = new Object[1];
        grid.setPersonClickListener(new PersonClickListener() {
            @Override
            public void onPersonClick(Object person) {
                tapped[0] = person;
            }
        });
        ArrayList<ContactItem> persons = new ArrayList<ContactItem>();
        persons.add(person("u1", "Ann"));
        ContactItem bob = person("u2", "Bob");
        persons.add(bob);
        grid.setPersons(persons);

        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals("[Ann], [Bob]", grid.getText().toString());
        Spanned text = (Spanned) grid.getText();
        int bobStart = text.toString().indexOf("[Bob]");
        ClickableSpan[] spans = text.getSpans(bobStart, bobStart + 1, ClickableSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(grid);
        assertSame(bob, tapped[0]);

        grid.clear();
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals("", grid.getText().toString());
    }

    @Test
    public void tabStripSelectsTheTappedPageAndMarksIt() {
        Activity context = activity.get();
        ViewPager pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        final String[] titles = {"Maths", "Art", "Music"};
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        PagerSlidingTabStrip strip = new PagerSlidingTabStrip(context);
        LinearLayout root = new LinearLayout(context);
        root.addView(strip);
        root.addView(pager);
        context.setContentView(root);
        strip.setTextColor(0xFF000000);
        strip.setSelectedTextColor(0xFFFF0000);
        strip.setViewPager(pager);

        LinearLayout tabs = (LinearLayout) strip.getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("Art", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals(0xFFFF0000, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());

        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(0xFF000000, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());
        assertEquals(0xFFFF0000, ((TextView) tabs.getChildAt(2)).getCurrentTextColor());
    }
}
