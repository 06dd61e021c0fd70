/*
 * Sets up the pager after BaseFragment has wrapped the layout, so both ids are searched in
 * rootView. Tab selection moves the pager and page swipes move the tab, but this two-way link
 * exists only when the layout has a tabLayout and the title list is non-empty. getCreateFragments
 * is called again for the page limit, the item count and each page, so each call's array decides
 * what is shown.
 */
package com.brilalor.pigeon.ui.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.brilalor.pigeon.R;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

/**
 * A ViewPager2 (id viewPager) over getCreateFragments, kept in step with a CommonTabLayout (id
 * tabLayout) built from getCreateTitles when the layout has one.
 */
public abstract class BaseViewPagerFragment extends BaseFragment {

    protected ViewPager2 viewPager;
    protected CommonTabLayout tabLayout;

    public abstract Fragment[] getCreateFragments();

    public abstract ArrayList<CustomTabEntity> getCreateTitles();

    @NonNull
    @Override
    public View onCreateView(@NonNull View view) {
        // super must run first: it sets rootView, which initVeiwPager searches.
        View root = super.onCreateView(view);
        initVeiwPager();
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The subclass hook runs once the view has been created.
        setupViews();
    }

    protected void initVeiwPager() {
        viewPager = getRootView().findViewById(R.id.viewPager);
        tabLayout = getRootView().findViewById(R.id.tabLayout);
        // Without a viewPager in the layout nothing is set up, and tab clicks have no pager to
        // move.
        if (viewPager == null) {
            return;
        }
        // A limit equal to the page count keeps every page alive; ViewPager2 accepts only 1 or
        // more here, so the array must not be empty.
        viewPager.setOffscreenPageLimit(getOffscreenPageLimit());
        viewPager.setAdapter(getAdapter());
        ArrayList<CustomTabEntity> titles = getCreateTitles();
        // Tab and page positions are used interchangeably, so titles must follow the same order as
        // the fragments.
        if (tabLayout != null && !titles.isEmpty()) {
            tabLayout.setTabData(titles);
            tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
                @Override
                public void onTabSelect(int position) {
                    viewPager.setCurrentItem(position);
                }

                @Override
                public void onTabReselect(int position) {
                }
            });
            viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    tabLayout.setCurrentTab(position);
                }
            });
        }
    }

    protected void setupViews() {
    }

    public ViewPager2 getViewPager() {
        return viewPager;
    }

    public int getOffscreenPageLimit() {
        return getCreateFragments().length;
    }

    public FragmentStateAdapter getAdapter() {
        return new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Each call rebuilds the array through getCreateFragments and takes the entry at
                // position.
                return getCreateFragments()[position];
            }

            @Override
            public int getItemCount() {
                return getCreateFragments().length;
            }
        };
    }
}
