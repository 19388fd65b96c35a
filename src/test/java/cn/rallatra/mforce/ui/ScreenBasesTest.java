package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.ui.base.BaseFragment;
import cn.rallatra.mforce.ui.fragment.ChoiceListFragment;
import cn.rallatra.mforce.ui.fragment.ItemFormatter;
import cn.rallatra.mforce.ui.fragment.SectionGroup;
import cn.rallatra.mforce.ui.fragment.SectionLabeler;
import cn.rallatra.mforce.ui.fragment.SectionProvider;
import cn.rallatra.mforce.ui.fragment.SectionedListAdapter;

/**
 * The screen bases through first-commit screens: the back press that the shown fragment may
 * consume (Register), the choice list's hooks (ChoiceListFragment) and the section list's item
 * types (SectionedListAdapter).
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenBasesTest {

    private ActivityController<? extends Activity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Context app = RuntimeEnvironment.getApplication();
        cn.rallatra.mforce.logic.store.DatabaseHelper.getInstance(app).close();
        cn.rallatra.mforce.logic.store.ListMessageDatabaseHelper.getInstance(app).close();
    }

    /** Consumes every back press while shown. */
    public static final class ConsumingFragment extends BaseFragment {
        int presses;

        @Override
        public boolean onBackPressed() {
            presses++;
            return true;
        }
    }

    @Test
    public void backPressFinishesRegisterUnlessTheShownFragmentConsumesIt() {
        ActivityController<Register> register = Robolectric.buildActivity(Register.class,
                Register.newIntent(RuntimeEnvironment.getApplication())).setup();
        controller = register;
        Register activity = register.get();

        ConsumingFragment consuming = new ConsumingFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, consuming).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.onBackPressed();
        assertEquals(1, consuming.presses);
        assertFalse(activity.isFinishing());

        // The intro page leaves the press to the activity, which closes.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, cn.rallatra.mforce.ui.fragment.RegisterIntroFragment
                        .newInstance()).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void choiceListShowsItsTitlesChecksTheSelectionAndReturnsTheTappedText() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller = host;
        FragmentActivity activity = host.get();
        FrameLayout frame = new FrameLayout(activity);
        frame.setId(R.id.content_frame);
        activity.setContentView(frame);
        ChoiceListFragment fragment = ChoiceListFragment.newInstance("Relation", "Pick one",
                new String[] {"Father", "Mother"}, "Uncle", false);
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.content_frame, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        View view = fragment.getView();

        assertEquals("Relation", ((TextView) view.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Pick one", ((TextView) view.findViewById(R.id.header_title)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.header).getVisibility());
        ListView list = (ListView) view.findViewById(R.id.list);
        // The header row, the two given texts and the selected text that none of them holds.
        assertEquals(4, list.getCount());
        assertEquals("Uncle", list.getItemAtPosition(3));
        assertTrue(list.isItemChecked(3));

        list.performItemClick(null, 2, 2);
        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("Mother", shadow.getResultIntent().getStringExtra("selected_text"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void selfOrganizationReturnsTheIdAndNameOfTheTappedRelation() {
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(),
                cn.rallatra.mforce.extend.school.ui.SetSelfOrganization.class).putExtra("person_info",
                "{\"id\":7,\"relations\":[{\"id\":\"o1\",\"name\":\"Grade 1\"},"
                        + "{\"id\":\"o2\",\"name\":\"Grade 2\"}]}");
        ActivityController<cn.rallatra.mforce.extend.school.ui.SetSelfOrganization> screen =
                Robolectric.buildActivity(cn.rallatra.mforce.extend.school.ui.SetSelfOrganization.class,
                        intent).setup();
        controller = screen;
        Activity activity = screen.get();
        assertEquals("Organisation", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.list);
        assertEquals("Grade 2", ((TextView) list.getAdapter().getView(2, null, list)
                .findViewById(R.id.text)).getText().toString());

        list.performItemClick(null, 2, 2);
        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertEquals("o2", shadow.getResultIntent().getStringExtra("selected_id"));
        assertEquals("Grade 2", shadow.getResultIntent().getStringExtra("selected_text"));
    }

    @Test
    public void sectionHeadersAreTheirOwnTypeAndCantBeTapped() {
        Context context = RuntimeEnvironment.getApplication();
        SectionedListAdapter adapter = new SectionedListAdapter(context);
        adapter.setHeaderClass(String.class);
        adapter.setItemClass(StringBuilder.class);
        adapter.setSections(new SectionProvider() {
            @Override
            public List<? extends SectionGroup> getSections() {
                return Arrays.asList(section("Base", new StringBuilder("Grades")),
                        section("Chosen", new StringBuilder("Notices"), new StringBuilder("Homework")));
            }

            @Override
            public SectionLabeler getLabeler() {
                return new SectionLabeler() {
                    @Override
                    public String getLabel(Object header) {
                        return header + " apps";
                    }
                };
            }

            @Override
            public ItemFormatter getFormatter() {
                return null;
            }
        });

        assertEquals(5, adapter.getCount());
        int[] types = new int[5];
        for (int i = 0; i < 5; i++) {
            types[i] = adapter.getItemViewType(i);
        }
        assertEquals("[0, 1, 0, 1, 1]", Arrays.toString(types));
        assertFalse(adapter.isEnabled(2));
        assertTrue(adapter.isEnabled(3));
        View header = adapter.getView(2, null, new FrameLayout(context));
        assertEquals("Chosen apps", ((TextView) header.findViewById(R.id.section_title)).getText().toString());
    }

    @Test
    public void cardTypeScreenReturnsTheTappedType() {
        ActivityController<cn.rallatra.mforce.extend.school.ui.SelectCardType> screen = Robolectric.buildActivity(
                cn.rallatra.mforce.extend.school.ui.SelectCardType.class).setup();
        controller = screen;
        Activity activity = screen.get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        assertEquals(2, list.getCount());
        list.performItemClick(null, 1, 1);
        assertEquals("Deputy card", Shadows.shadowOf(activity).getResultIntent().getStringExtra("title"));
    }

    @Test
    public void followerListShowsTheAppsStoredFollowersButNotTheDeletedOnes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        cn.rallatra.mforce.logic.UserInfo.getInstance().setUserId("u1");
        String[][] rows = {{"f2", "Zhang", "zhang", "1"}, {"f1", "Li", "li", "1"}, {"f3", "Wang", "wang", "d"}};
        for (String[] row : rows) {
            android.content.ContentValues values = new android.content.ContentValues();
            values.put("contactId", row[0]);
            values.put("name", row[1]);
            values.put("quanPin", row[2]);
            values.put("status", row[3]);
            values.put("cN", "Class 1");
            values.put("userId", "u1");
            values.put("appId", "a1");
            app.getContentResolver().insert(cn.rallatra.mforce.logic.store.ContactContract.CONTENT_URI, values);
        }
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller = host;
        FragmentActivity activity = host.get();
        FrameLayout frame = new FrameLayout(activity);
        frame.setId(R.id.content_frame);
        activity.setContentView(frame);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content_frame,
                cn.rallatra.mforce.extend.school.ui.fragment.FollowerContactListFragment.newInstance(
                        "Followers", "a1", "b1")).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        ListView list = ((com.handmark.pulltorefresh.library.MFPullToRefreshListView) activity
                .findViewById(R.id.widget_list)).getRefreshableView();
        List<String> names = new java.util.ArrayList<String>();
        for (int tries = 0; tries < 200 && names.isEmpty(); tries++) {
            Thread.sleep(20);
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            android.widget.ListAdapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (item instanceof cn.rallatra.mforce.logic.store.AppContact) {
                    names.add(((cn.rallatra.mforce.logic.store.AppContact) item).getName());
                }
            }
        }
        assertEquals(Arrays.asList("Li", "Zhang"), names);
    }

    @Test
    public void popGridShowsMenuItemsAndReportsTheTappedOne() {
        Context context = RuntimeEnvironment.getApplication();
        cn.rallatra.mforce.ui.view.PopGridView grid = new cn.rallatra.mforce.ui.view.PopGridView(context);
        java.util.ArrayList<cn.rallatra.mforce.logic.store.AppEntry> items =
                new java.util.ArrayList<cn.rallatra.mforce.logic.store.AppEntry>();
        for (String name : new String[] {"Picture", "Link"}) {
            cn.rallatra.mforce.logic.store.AppEntry item = new cn.rallatra.mforce.logic.store.AppEntry();
            item.setNotifyName(name);
            item.setNotifySort(R.drawable.ic_app_def);
            items.add(item);
        }
        final java.util.List<String> tapped = new java.util.ArrayList<String>();
        grid.setData(items, new cn.rallatra.mforce.ui.view.PopItemClickListener() {
            @Override
            public void onItemClicked(cn.rallatra.mforce.logic.store.AppEntry entry) {
                tapped.add(entry.getNotifyName());
            }
        });

        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("Link", ((TextView) cell.findViewById(R.id.name)).getText().toString());
        grid.performItemClick(cell, 1, 1);
        assertEquals(Arrays.asList("Link"), tapped);
    }

    @Test
    public void groupedListTitlesAGroupWithItsCountAndListsItsItems() {
        Context context = RuntimeEnvironment.getApplication();
        cn.rallatra.mforce.logic.loader.AppMsgGroup group = new cn.rallatra.mforce.logic.loader.AppMsgGroup();
        cn.rallatra.mforce.logic.loader.FeedGroupHeader header = new cn.rallatra.mforce.logic.loader.FeedGroupHeader();
        header.setTitle("Today");
        group.setHeader(header);
        java.util.ArrayList<cn.rallatra.mforce.logic.loader.AppMsgItem> items =
                new java.util.ArrayList<cn.rallatra.mforce.logic.loader.AppMsgItem>();
        items.add(new cn.rallatra.mforce.logic.loader.AppMsgItem());
        items.add(new cn.rallatra.mforce.logic.loader.AppMsgItem());
        group.setItems(items);
        java.util.ArrayList<Object> groups = new java.util.ArrayList<Object>();
        groups.add(group);
        cn.rallatra.mforce.ui.adapter.GroupedListAdapter adapter =
                new cn.rallatra.mforce.ui.adapter.GroupedListAdapter(context, groups);

        assertEquals(2, adapter.getChildrenCount(0));
        View row = adapter.getGroupView(0, true, null, new FrameLayout(context));
        assertEquals("Today (2)", ((TextView) row.findViewById(R.id.section_title)).getText().toString());
        assertTrue(adapter.getChild(0, 1) == items.get(1));
    }

    private static SectionGroup<String, StringBuilder> section(final String header,
            final StringBuilder... items) {
        return new SectionGroup<String, StringBuilder>() {
            @Override
            public String getHeader() {
                return header;
            }

            @Override
            public List<? extends StringBuilder> getItems() {
                return Arrays.asList(items);
            }
        };
    }
}
