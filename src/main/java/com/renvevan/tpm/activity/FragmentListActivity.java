/*
 * Hosts a list of BaseFragment pages in one container and swaps them as the inherited bottom tab
 * bar changes selection. onCreate has the subclass add its tabs and then its fragments, and then
 * selects index 0, so tab positions and list positions must line up. A fragment's view is built on
 * its first selection and after that is only hidden and shown. Pause and resume are passed on to
 * the visible fragment.
 */
package com.renvevan.tpm.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.renvevan.tpm.R;
import com.renvevan.tpm.ui.CTabBar;
import com.renvevan.tpm.ui.CTabBarBottom;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseFragment;

/**
 * 带多个Fragment， fragment随着tab变化而切换
 */
public abstract class FragmentListActivity extends SuperActivity implements CTabBar.OnTabSelectedListener {

    /**
     * fragment容器，用来装fragment View
     */
    protected ViewGroup contentContainer;

    /**
     * 当前展示的fragment
     */
    private BaseFragment currentFragment;

    /**
     * fragment列表
     */
    protected List<BaseFragment> fragments = new ArrayList<BaseFragment>();

    /**
     * 让tab处于选中状态
     * @param index tab的索引
     */
    public void selectTab(int index) {
        // Indices at or above the fragment count are ignored, so calling this before any fragment
        // is added does nothing.
        if (fragments.size() > index) {
            tabBar.setSelection(index);
            onTabSelected(index);
        }
    }

    /**
     * 添加一个fragment
     * @param fragment 新的fragment
     */
    protected void addFragment(BaseFragment fragment) {
        fragments.add(fragment);
    }

    /**
     * 添加tabs
     * @param tabBar tab bar对象
     */
    protected abstract void initTabs(CTabBarBottom tabBar);

    @Override
    public void onTabSelected(int index) {
        if (currentFragment != null) {
            currentFragment.hideView();
        }
        // The tab index is used directly on the list, so the n-th tab must match the n-th fragment
        // added.
        currentFragment = fragments.get(index);
        // The view is created lazily and added to the container once; later selections reuse that
        // same view through hide and show.
        if (!currentFragment.isViewCreated()) {
            View view = currentFragment.getView(contentContainer);
            contentContainer.addView(view);
        }
        currentFragment.showView();
    }

    /**
     * 初始化fragments
     */
    protected abstract void initFragments();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_list);
        contentContainer = (ViewGroup) findViewById(R.id.view_fragment_content);
        tabBarView.setVisibility(View.VISIBLE);
        // Tabs are added before the listener is attached, and fragments are added before
        // selectTab(0), which needs a non-empty list.
        initTabs(tabBar);
        tabBar.setOnTabBarSelectionListener(this);
        initFragments();
        selectTab(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (currentFragment != null) {
            currentFragment.onRefresh();
        }
        tabBar.setOnTabBarSelectionListener(null);
    }

    @Override
    public void onLeftClick(View v) {
        if (currentFragment != null) {
            currentFragment.onLeftClick(v);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (currentFragment != null) {
            currentFragment.hideView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every fragment is re-enabled, not only the visible one; only the current fragment's view
        // is shown again.
        for (BaseFragment fragment : fragments) {
            fragment.enable();
        }
        if (currentFragment != null) {
            currentFragment.showView();
        }
    }
}
