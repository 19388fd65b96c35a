/*
 * Activity that lets a user pick a top-level course from a title-bar popup and shows that course's
 * sub-courses as swipeable tabs. At startup it restores the last choice saved per user in Setting.
 * It fills both lists from cached Setting JSON, then asks CourseRequestHelper for fresh data,
 * passing the cached update time. Replies come back through onResponse, which replaces
 * primaryCourses or allCourses and calls refreshViews to rebuild the pager. selectedCourseId is
 * the shared state: saveSelectedCourse, loadCourses and the parent-id check in onResponse all read
 * it, so it must be set before those calls.
 */
package cn.rallatra.mforce.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.api.CourseRequest;
import cn.rallatra.mforce.extend.school.api.CourseRequestHelper;
import cn.rallatra.mforce.extend.school.api.model.course.CourseItem;
import cn.rallatra.mforce.extend.school.api.model.course.CourseListResponse;
import cn.rallatra.mforce.extend.school.ui.fragment.CourseFragment;
import cn.rallatra.mforce.logic.AccountUtils;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.Setting;
import cn.rallatra.mforce.logic.store.SettingContract;
import cn.rallatra.mforce.ui.base.MFExtendFragmentActivity;
import cn.rallatra.mforce.ui.view.PagerSlidingTabStrip;
import cn.rallatra.mforce.utils.DateUtils;
import cn.rallatra.mforce.utils.ToastHelper;
import cn.rallatra.mforce.widget.base.popup.PopupMenuListener;
import cn.rallatra.mforce.widget.base.popup.PopupMenuWidget;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 课程主界面：通过标题栏选择上级分类，标签页显示其下的课程列表
 */
public class VCTabCourseMain extends MFExtendFragmentActivity implements View.OnClickListener, PopupMenuListener {
    /**
     * Builds the launch intent. The "app_id" extra is required: onCreate finishes the activity
     * when it is empty.
     */
    public static Intent newIntent(Context context, String appId) {
        final Intent intent = new Intent(context, VCTabCourseMain.class);
        intent.putExtra("app_id", appId);
        return intent;
    }

    /**
     * Created on the first title or arrow click, then reused and refilled with primaryCourses on
     * each later click.
     */
    private CourseSelectorPopup courseSelectorPopup;
    private TextView titleText;
    private ImageView downButton;
    private String appId;
    private String schoolId;
    /**
     * Id of the chosen top-level course. It stays null until it is restored from Setting, picked
     * in the popup, or defaulted to the first primary course.
     */
    private Long selectedCourseId = null;
    private View emptyView;
    private TextView emptyText;
    /**
     * Top-level courses, which are the ones requested with type "1" and offered in the popup.
     */
    private ArrayList<CourseItem> primaryCourses;
    /**
     * Sub-courses of the selected top-level course, one pager tab each.
     */
    private ArrayList<CourseItem> allCourses;
    private CourseRequestHelper courseHelper;
    private ArrayList<Fragment> fragments;
    /**
     * Fragments keyed by course id as a string, kept across refreshes so a returning tab reuses
     * its fragment instead of a new one.
     */
    private HashMap<String, Fragment> fragmentCache;
    private ViewPager viewPager;
    private PagerSlidingTabStrip pagerTabStrip;
    private CourseTabAdapter pagerAdapter;
    ArrayList<String> titles;

    /**
     * Creates the helper lazily on first use, so every request in this activity goes through one
     * instance.
     */
    private CourseRequestHelper getCourseHelper(Context context) {
        if (courseHelper == null) {
            courseHelper = new CourseRequestHelper(context);
        }
        return courseHelper;
    }

    /**
     * Rebuilds the pager from allCourses. The empty view shows instead if either list is null or
     * empty, because tabs are only meaningful once a top-level course is known. The view fields
     * may still be null when this runs early from onCreate, hence the null checks.
     */
    private void refreshViews() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        if (allCourses == null || allCourses.isEmpty()
                || primaryCourses == null || primaryCourses.isEmpty()) {
            if (emptyView != null) emptyView.setVisibility(View.VISIBLE);
            if (emptyText != null) emptyText.setVisibility(View.VISIBLE);
            if (pagerTabStrip != null) pagerTabStrip.setVisibility(View.GONE);
            if (viewPager != null) viewPager.setVisibility(View.GONE);

        } else {
            if (emptyView != null) emptyView.setVisibility(View.GONE);
            if (emptyText != null) emptyText.setVisibility(View.GONE);
            if (pagerTabStrip != null) pagerTabStrip.setVisibility(View.VISIBLE);
            if (viewPager != null) viewPager.setVisibility(View.VISIBLE);

            // Falls back to the first primary course when nothing is selected yet, and shows its
            // name.
            if (selectedCourseId == null) {
                CourseItem courseItem = primaryCourses.get(0);
                selectedCourseId = courseItem.getId();
                String name = courseItem.getName();
                showMessage(name != null ? name : "");
            }

            fragments = new ArrayList<Fragment>();
            fragments.clear();
            if (fragmentCache == null) {
                fragmentCache = new HashMap<String, Fragment>();
            }

            if (titles == null) {
                titles = new ArrayList<String>();
            }
            titles.clear();

            // Set when at least one cached fragment is reused. In that case this is a refresh of
            // the same kind of content, so the previous tab position is restored below.
            boolean isUpdate = false;
            for (CourseItem item : allCourses) {
                // Items without an id are skipped for both titles and fragments, so the two lists
                // stay the same length and in the same order.
                if(item.getId() == null) continue;

                String key = String.valueOf(item.getId());
                titles.add(item.getName());

                if (fragmentCache.containsKey(key)) {
                    Fragment fragment = fragmentCache.get(key);
                    fragments.add(fragment);
                    isUpdate = true;
                } else {
                    // New fragments get the app id, their own course id and the currently selected
                    // parent id.
                    CourseFragment fragment = CourseFragment.newInstance(appId, String.valueOf(item.getId()), String.valueOf(selectedCourseId));
                    fragments.add(fragment);
                    fragmentCache.put(key, fragment);
                }
            }
            // The current position is read before the new adapter is set, because setting an
            // adapter can reset the pager's position.
            int index = viewPager.getCurrentItem();

            pagerAdapter = new CourseTabAdapter(VCTabCourseMain.this, getSupportFragmentManager(), fragments);
            viewPager.setAdapter(pagerAdapter);

            // The old index is reapplied only if it still fits the new list. For example, index 4
            // is kept when there are 5 sub-courses but dropped when there are 3.
            if (isUpdate && index < allCourses.size() ) {
                viewPager.setCurrentItem(index);
            }

            if (pagerTabStrip != null) {
                pagerTabStrip.setViewPager(viewPager);
            }
        }
    }

    /**
     * Shows the course name, then saves the course as JSON under key "VCTabCourseMain" for the
     * current user, inserting a row the first time and updating it afterwards. Finally it loads
     * sub-courses for selectedCourseId, not for the argument, so callers set selectedCourseId
     * first.
     */
    private void saveSelectedCourse(CourseItem courseItem) {
        // 显示在title中
        String name = courseItem.getName();
        showMessage(name != null ? name : "");

        // 保存于本地数据库，供其下次使用
        String userId = UserInfo.getInstance().getUserId();
        Setting cacheDao = Setting.findByUserAndKey(this, userId, "VCTabCourseMain");
        ContentValues values = new ContentValues();
        // Both branches write the same four values. Only the row's prior existence decides between
        // insert and update.
        String createTime = DateUtils.format(new Date());

        if (cacheDao == null) {
            values.put("key", "VCTabCourseMain");
            values.put("value", courseItem.toJson());
            values.put("userId", userId);
            values.put("createTime", createTime);
            Setting.insert(this, SettingContract.CONTENT_URI, values);
        } else {
            values.put("key", "VCTabCourseMain");
            values.put("value", courseItem.toJson());
            values.put("userId", userId);
            values.put("createTime", createTime);

            // Limits the update to this user's row for this key, so other users' saved choices are
            // left alone.
            String selection = "key=? AND "
                    + "userId=?";
            String[] selectionArgs = new String[]{"VCTabCourseMain", userId};

            Setting.update(this, SettingContract.CONTENT_URI, values, selection, selectionArgs);
        }

        loadCourses(String.valueOf(selectedCourseId));
    }

    /**
     * An empty message is replaced by a prompt string resource. The arrow is made visible to show
     * the selector can be opened. This dereferences downButton, so it must only run after that
     * view is bound.
     */
    private void showMessage(String message) {
        if (StringUtils.isEmpty(message)) {
            message = getString(R.string.widget_please_grade);
        }

        downButton.setVisibility(View.VISIBLE);

        if (message == null) message = "";
        ToastHelper.show(this, message);
    }

    /**
     * Loads the sub-course list for courseId in two steps. Cached JSON is shown at once, and a
     * network request is sent with the cached update time. With no cache row, allCourses is
     * cleared and the time sent is 0. The pager is then refreshed from whatever is in memory, and
     * each CourseFragment is told the new selection. The fresh list arrives later through
     * onResponse.
     */
    private void loadCourses(String courseId) {
        String userId = UserInfo.getInstance().getUserId();

        long updateTime = 0;
        if (selectedCourseId != null) {
            // The cache key is built from the same arguments as the request, so this reads the
            // entry stored for that exact app, user, school and parent course.
            final String key = CourseRequestHelper.buildSubListKey(null, appId, userId, schoolId, courseId);
            Setting cacheDao = Setting.findByUserAndKey(this, userId, key);

            if (cacheDao != null) {
                String jsonString = cacheDao.getValue();
                if (!StringUtils.isEmpty(jsonString)) {

                    CourseListResponse response = CourseListResponse.fromJson(jsonString);
                    if (response != null) {
                        if (response.getUpdateTime() != null) {
                            updateTime = response.getUpdateTime();
                        }
                        allCourses = response.getItems();
                    }
                }
            } else {
                if (allCourses != null) {
                    allCourses.clear();
                }
                updateTime = 0;
            }

            // The activity is passed as the listener, so the reply is delivered to onResponse.
            getCourseHelper(this).requestSubList(appId, schoolId, courseId, userId, updateTime, this);
        }

        // 刷新当前界面
        refreshViews();

        // 修改当前的fragment的显示
        if (fragments != null && !fragments.isEmpty()) {
            // Fragments reused from the cache keep their old parent id, so each one is told the
            // new selection here.
            for (Fragment fragment : fragments) {
                if (fragment instanceof CourseFragment) {
                    ((CourseFragment) fragment).setSelectedCourseId(courseId);
                }
            }
        }
    }

    /**
     * Closes the popup, then acts only when the chosen id differs from the current one. Picking
     * the already selected course therefore saves and reloads nothing. The comparison unboxes
     * selectedCourseId to a long, so values are compared, not object references.
     */
    @Override
    public final void onItemClick(PopupMenuWidget<?> source, int id, Object data) {
        CourseItem courseItem = (CourseItem) data;
        courseSelectorPopup.close();

        if (courseItem != null) {
            long selectedId = courseItem.getId();
            if ((selectedCourseId == null) || (selectedId != selectedCourseId)) {
                selectedCourseId = selectedId;
                saveSelectedCourse(courseItem);
            }
        }
    }

    /**
     * Handles course-list replies. Both response type codes share one branch, and the request's
     * type tells the primary list apart from a sub list. A reply is used only when its result code
     * is 1 and it has at least one item, so an empty or failed reply leaves the current lists as
     * they are. Nothing is done once the activity is finishing.
     */
    @Override
    public final void onResponse(Response response) {
        super.onResponse(response);

        if (isFinishing()) return;

        ResponseHeader result = response.getHeader();
        switch (result.getType()) {
            case 6144:
            case 6145: {
                CourseRequest request = (CourseRequest) result.getParams();
                if (request != null) {
                    CourseListResponse courseListResponse = (CourseListResponse) response.getData();
                    if (courseListResponse != null && courseListResponse.getResultCode() == 1) {
                        ArrayList<CourseItem> courses = courseListResponse.getItems();
                        if (courses != null && !courses.isEmpty()) {
                            // A type "1" reply replaces the popup's top-level list. If nothing has
                            // been chosen yet, its first entry becomes the selection and is saved,
                            // which also starts the sub-list load.
                            if ("1".equals(request.getType())) {
                                primaryCourses = courses;
                                // 如果没有选择课程，选择默认显示第一条
                                if (selectedCourseId == null && !primaryCourses.isEmpty()) {
                                    CourseItem courseItem = primaryCourses.get(0);
                                    selectedCourseId = courseItem.getId();
                                    saveSelectedCourse(courseItem);
                                }

                            } else {
                                // A sub list is accepted only if its parent id matches the current
                                // selection. For example, with course 12 selected, a late reply
                                // for parent "7" is dropped instead of overwriting the tabs.
                                if (!StringUtils.isEmpty(request.getParentId())
                                        && request.getParentId().equals(String.valueOf(selectedCourseId))) {
                                    allCourses = courses;
                                }
                            }
                            refreshViews();
                        }
                    }
                }
            }
            break;
        }
    }

    /**
     * The title text and the arrow both toggle the course selector. They do nothing until the
     * primary list has loaded. The left title button acts as back.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_text:
            case R.id.down:
                if (primaryCourses == null || primaryCourses.isEmpty()) return;

                if (courseSelectorPopup == null) {
                    courseSelectorPopup = new CourseSelectorPopup(this, titleText, this);
                }

                // Prepares the popup and refills it with the current primary list before toggling,
                // so it reflects any reply that arrived since the last opening.
                courseSelectorPopup.prepare();
                courseSelectorPopup.setItems(primaryCourses);

                if (courseSelectorPopup.isShowing()) {
                    courseSelectorPopup.dismiss();
                } else {
                    courseSelectorPopup.show();
                }
                break;
            case R.id.title_left_btn:
                onBackPressed();
                break;
        }
    }

    /**
     * Startup order matters here. Access and the app id are checked first. downButton is bound
     * before any showMessage call. The saved selection is restored before the sub-list request
     * that depends on it. The tab strip is styled just before the final refresh.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String userId = UserInfo.getInstance().getUserId();
        // Restricted users and launches without an app id close the activity before any layout is
        // set.
        if (AccountUtils.isRestricted(this, userId)) {
            finish();
            return;
        }
        appId = getIntent().getStringExtra("app_id");
        if (StringUtils.isEmpty(appId)) {
            finish();
            return;
        }

        setContentView(R.layout.vc_course_selector_main);

        downButton = (ImageView) findViewById(R.id.down);
        downButton.setOnClickListener(this);

        // Restores the last chosen top-level course from this user's saved setting. With no saved
        // row, the prompt text is shown instead of a course name.
        Setting dao = Setting.findByUserAndKey(this, UserInfo.getInstance().getUserId(), "VCTabCourseMain");
        if (dao != null) {
            String json = dao.getValue();
            if (!StringUtils.isEmpty(json)) {
                CourseItem item = CourseItem.fromJson(json);
                if (item != null) {
                    selectedCourseId = item.getId();
                    String name = item.getName();
                    showMessage(name != null ? name : "");
                }
            }
        } else {
            showMessage(null);
        }

        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setOnClickListener(this);

        ToastHelper.setClickListener(this, this);

        emptyView = findViewById(R.id.empty_item);
        emptyText = (TextView) findViewById(R.id.empty_text);

        emptyView.setVisibility(View.GONE);
        // The school id is needed for the cache keys and requests below, so it is read before
        // them.
        schoolId = AccountUtils.getSchoolId(this, UserInfo.getInstance().getUserId());
        //请求所有课程列表
        if (selectedCourseId != null) {
            Setting cacheDao = Setting.findByUserAndKey(this, userId,
                    CourseRequestHelper.buildSubListKey(null, appId, userId, schoolId, String.valueOf(selectedCourseId)));
            long updateTime = 0;
            if (cacheDao != null) {
                String json = cacheDao.getValue();
                if (!StringUtils.isEmpty(json)) {
                    CourseListResponse response = CourseListResponse.fromJson(json);
                    if (response != null) {
                        if (response.getUpdateTime() != null) {
                            updateTime = response.getUpdateTime();
                        }
                        allCourses = response.getItems();

                    }

                }
            }
            // The cached update time is sent, or 0 when there is no usable cache entry.
            getCourseHelper(this).requestSubList(appId, schoolId, String.valueOf(selectedCourseId), userId, updateTime, this);
        }

        //请求初级课程列表
        Setting primaryCacheDao = Setting.findByUserAndKey(this, UserInfo.getInstance().getUserId(), CourseRequestHelper.buildListKey("1", appId, userId, schoolId));
        long primaryUpdateTime = 0;
        if (primaryCacheDao != null) {
            String json = primaryCacheDao.getValue();
            if (!StringUtils.isEmpty(json)) {
                CourseListResponse response = CourseListResponse.fromJson(json);
                if (response != null) {
                    if (response.getUpdateTime() != null) {
                        primaryUpdateTime = response.getUpdateTime();
                    }
                    primaryCourses = response.getItems();
                    // 如果没有选择课程，选择默认显示第一条
                    if (selectedCourseId == null && primaryCourses != null && !primaryCourses.isEmpty()) {
                        CourseItem courseItem = primaryCourses.get(0);
                        selectedCourseId = courseItem.getId();
                        saveSelectedCourse(courseItem);
                    }

                }
            }
        }
        getCourseHelper(this).requestList(appId, schoolId, "1", userId, primaryUpdateTime, this);

        //刷新界面
        pagerTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pagerTabStrip.setShouldExpand(true);
        pagerTabStrip.setUnderlineHeight(0);
        pagerTabStrip.setDividerColor(Color.TRANSPARENT);
        Resources resources = getResources();
        pagerTabStrip.setIndicatorColor(resources.getColor(R.color.widget_tab_line_color_press));
        pagerTabStrip.setIndicatorHeight(resources.getDimensionPixelOffset(R.dimen.widget_tab_heiht));
        pagerTabStrip.setSelectedTextColor(resources.getColor(R.color.widget_tab_text_color_press));
        pagerTabStrip.setTextColor(resources.getColor(R.color.widget_tab_text_color_normal));
        // First full render, from cached data only. Fresh lists arrive later through onResponse.
        refreshViews();
    }
}
