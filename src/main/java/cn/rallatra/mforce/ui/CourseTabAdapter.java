package cn.rallatra.mforce.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The course tabs of VCTabCourseMain: its fragments, titled with the course names it keeps in
 * the same order.
 */
final class CourseTabAdapter extends FragmentPagerAdapter {

    private final VCTabCourseMain owner;
    private final ArrayList<Fragment> fragments;

    CourseTabAdapter(VCTabCourseMain owner, FragmentManager fragmentManager, ArrayList<Fragment> fragments) {
        super(fragmentManager);
        this.owner = owner;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /** One id per fragment, so a course keeps its own page when the course list changes. */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(fragments.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return owner.titles.get(position);
    }
}
