/*
 * FragmentPagerAdapter over a fixed list of fragments supplied by the caller, and getItem returns
 * entries from that list. destroyItem only removes the view from the container and leaves the
 * fragment added. instantiateItem puts such a view back, and uses the standard path for fragments
 * that are not added yet.
 */
package cn.rallatra.mforce.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;

/**
 * 首页 Tab 的 pager adapter
 */
public final class TabPagerAdapter extends FragmentPagerAdapter {

    final TabIndex tabIndex;

    private ArrayList<Fragment> fragments;

    private FragmentManager fragmentManager;

    /**
     * The raw list is stored as given, and getCount follows its size.
     */
    public TabPagerAdapter(TabIndex tabIndex, FragmentManager fragmentManager, ArrayList cardviews) {
        super(fragmentManager);
        this.tabIndex = tabIndex;
        this.fragments = cardviews;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // super.destroyItem is not called, so the fragment keeps its view and only that view
        // leaves the pager.
        Fragment fragment = getItem(position);

        if(null != fragment){
            final View view = fragment.getView();
            if(null != view){
                container.removeView(view);
            }
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = getItem(position);

        if(fragment.isAdded()){
            View view = fragment.getView();
            if(view != null){
                ViewParent parent = view.getParent();
                // A view that still has a parent is not added again, because addView throws for a
                // view that already has a parent.
                if(parent == null){
                    // 已添加的 Fragment 直接通过 container.addView() 把它的视图放回去
                    container.addView(fragment.getView());
                }

                return fragment;
            }
        }

        // Reached when the fragment is not added or has no view yet.
        return super.instantiateItem(container, position);
    }

}
