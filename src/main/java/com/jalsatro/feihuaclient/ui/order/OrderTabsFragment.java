/*
 * Hosts three order tabs in a pager that is switched through a radio group: two
 * MasterOrderFragment lists (types 1 and 2) and a PickMissionFragment. Checking a radio button,
 * whether by the user or by selectTab, reaches onCheckedChanged. That maps it to a page index and
 * jumps the pager there without animation. setData lets a caller pick a tab with an IndexBean. Tab
 * fragments come from the static FragmentCache, which is cleared when the view is built and when
 * the fragment is destroyed, so a new child FragmentManager does not receive fragments created for
 * an earlier one.
 */
package com.jalsatro.feihuaclient.ui.order;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseFragment;
import com.jalsatro.feihuaclient.base.BaseModel;
import com.jalsatro.feihuaclient.bean.IndexBean;
import com.jalsatro.feihuaclient.ui.widget.CustomNestRadioGroup;
import com.jalsatro.feihuaclient.ui.widget.NoScrollViewPager;

public class OrderTabsFragment extends BaseFragment implements View.OnClickListener, CustomNestRadioGroup.OnCheckedChangeListener {
    private View rootView;
    private CustomNestRadioGroup stateGroup;
    private NoScrollViewPager viewPager;

    /**
     * These values double as pager positions and match the positions FragmentCache builds.
     */
    private final int STATE_ONGOING = 0;
    private final int STATE_FINISH = 1;
    private final int STATE_MISSION = 2;
    /**
     * -1 until the first checked change arrives.
     */
    private int selectedState = -1;


    @Override
    public View createContentView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_masterorder, null);
        stateGroup = (CustomNestRadioGroup) rootView.findViewById(R.id.rg_masterOrder_states);
        viewPager = (NoScrollViewPager) rootView.findViewById(R.id.vp_order_orders);
        // Checked before the listener is bound, so the first page is set explicitly below rather
        // than through onCheckedChanged.
        stateGroup.check(R.id.rbtn_masterOrder_ongoing);
        bindListeners();
        // 缓存是静态的，新的页面不能复用上一个 FragmentManager 的子页面
        FragmentCache.cache.clear();
        viewPager.setAdapter(new OrderPagerAdapter(getChildFragmentManager()));
        // With three pages, a limit of 3 keeps every tab's fragment alive once created instead of
        // destroying the off-screen ones.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(0);
        return rootView;
    }

    private void bindListeners() {
        stateGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void loadData() {

    }

    @Override
    public void setData(BaseModel baseModel) {
        if (baseModel instanceof IndexBean) {
            IndexBean bean = (IndexBean) baseModel;
            // Index 1 selects the first tab and index 2 the third; any other index, or the tab
            // already showing, changes nothing.
            if (bean.getIndex() == 1 && viewPager.getCurrentItem() != STATE_ONGOING) {
                selectTab(STATE_ONGOING);
            } else if (bean.getIndex() == 2 && viewPager.getCurrentItem() != STATE_MISSION) {
                selectTab(STATE_MISSION);
            }
        }
    }

    /**
     * Switches by checking a radio button so the group and the pager stay in step through
     * onCheckedChanged.
     */
    private void selectTab(int state) {
        switch (state) {
            case STATE_ONGOING:
                stateGroup.check(R.id.rbtn_masterOrder_ongoing);
                break;
            case STATE_FINISH:
                stateGroup.check(R.id.rbtn_masterOrder_finish);
                break;
            case STATE_MISSION:
                stateGroup.check(R.id.rbtn_masterOrder_mission_list);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CustomNestRadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rbtn_masterOrder_ongoing:
                selectedState = STATE_ONGOING;
                break;

            case R.id.rbtn_masterOrder_finish:
                selectedState = STATE_FINISH;
                break;

            case R.id.rbtn_masterOrder_mission_list:
                selectedState = STATE_MISSION;
                break;
        }
        // An id not listed above keeps the previous selectedState.
        viewPager.setCurrentItem(selectedState, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FragmentCache.cache.clear();
    }

    class OrderPagerAdapter extends FragmentPagerAdapter {

        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for an item only when its FragmentManager holds no
            // fragment for that position, and the cache returns the same instance on repeat calls.
            return FragmentCache.getFragment(position);
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    // Creates each tab's fragment once and reuses it by position
    static class FragmentCache {
        /**
         * Static, so it is shared by every OrderTabsFragment; keyed by pager position.
         */
        private static SparseArray<Fragment> cache = new SparseArray<>();
        private static Fragment currentFragment;

        /**
         * Example: the first call with 1 builds MasterOrderFragment.newInstance(2) and stores it;
         * the next call with 1 returns that same object until the cache is cleared.
         */
        public static Fragment getFragment(int position) {
            currentFragment = cache.get(position);
            if (currentFragment == null) {
                switch (position) {
                    case 0:
                        currentFragment = MasterOrderFragment.newInstance(1);
                        break;

                    case 1:
                        currentFragment = MasterOrderFragment.newInstance(2);
                        break;

                    case 2:
                        currentFragment = new PickMissionFragment();
                        break;
                }
                cache.put(position, currentFragment);
            }
            return currentFragment;
        }

    }
}
