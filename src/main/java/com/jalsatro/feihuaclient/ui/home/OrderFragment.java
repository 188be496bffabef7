/*
 * Hosts three order lists in a pager without swipe, switched by a radio group of three buttons. A
 * checked button maps to a tab index, and the pager jumps there without animation. checkTab works
 * the other way: it checks a button so that the same listener moves the pager. When setData
 * receives an IndexBean, it switches to the third tab and forwards the data to the page the
 * adapter tracks as current.
 */
package com.jalsatro.feihuaclient.ui.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseFragment;
import com.jalsatro.feihuaclient.base.BaseModel;
import com.jalsatro.feihuaclient.bean.IndexBean;
import com.jalsatro.feihuaclient.fragment.OrderListFactory;
import com.jalsatro.feihuaclient.ui.widget.CustomNestRadioGroup;
import com.jalsatro.feihuaclient.ui.widget.NoScrollViewPager;

public class OrderFragment extends BaseFragment implements View.OnClickListener,CustomNestRadioGroup.OnCheckedChangeListener {

    private View rootView;
    private View statusBarView;
    private CustomNestRadioGroup tabGroup;
    private NoScrollViewPager viewPager;
    private final int TAB_FACTORY = 0;
    private final int TAB_SHOP = 1;
    private final int TAB_MASTER = 2;
    /**
     * -1 until the first button check reaches onCheckedChanged.
     */
    private int selectedTab = -1;
    private OrderPagerAdapter pagerAdapter;


    @Override
    public View createContentView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_order, null);
        statusBarView = rootView.findViewById(R.id.fake_statusbar_view);
        statusBarView.setBackgroundColor(getResources().getColor(R.color.color999999));
        tabGroup = (CustomNestRadioGroup) rootView.findViewById(R.id.rg_order_orderTypes);
        viewPager = rootView.findViewById(R.id.vp_order_orders);
        // Checked before the listener is bound, so this does not call onCheckedChanged; the pager
        // reaches page 0 through setCurrentItem(0) below.
        tabGroup.check(R.id.rbtn_order_factory);

        bindListeners();
        pagerAdapter = new OrderPagerAdapter(getChildFragmentManager());

        // A limit of 3 is at least the page count, so all three list fragments stay alive while
        // switching tabs.
        viewPager.setOffscreenPageLimit(3);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        return rootView;
    }

    private void bindListeners() {
        tabGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void loadData() {
    }

    @Override
    public void setData(BaseModel ob) {
        if (ob instanceof IndexBean){
            IndexBean indexBean = (IndexBean) ob;
            if (viewPager.getCurrentItem()!=TAB_MASTER) {
                // Checking the button runs onCheckedChanged, which sets selectedTab to 2 and moves
                // the pager to page 2.
                checkTab(TAB_MASTER);
            }
            // This is whatever object the ViewPager last passed to setPrimaryItem; it is null
            // until that has happened.
            BaseFragment currentFragment = pagerAdapter.getCurrentFragment();
            currentFragment.setData(ob);
        }
    }


    @Override
    public void onCheckedChanged(CustomNestRadioGroup group, int checkedId) {
        switch (checkedId){
            case R.id.rbtn_order_factory:
                selectedTab = TAB_FACTORY;
                break;
            case R.id.rbtn_order_shop:
                selectedTab = TAB_SHOP;
                break;
            case R.id.rbtn_order_master:
                selectedTab = TAB_MASTER;
                break;
        }
        // An id not listed leaves selectedTab at its previous value, so the pager stays or returns
        // to that page.
        viewPager.setCurrentItem(selectedTab,false);
    }

    private void checkTab(int tab){
        switch (tab){
            case TAB_FACTORY:
                tabGroup.check(R.id.rbtn_order_factory);
                break;
            case TAB_SHOP:
                tabGroup.check(R.id.rbtn_order_shop);
                break;
            case TAB_MASTER:
                tabGroup.check(R.id.rbtn_order_master);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    class OrderPagerAdapter extends FragmentPagerAdapter{

        /**
         * Updated in setPrimaryItem; read by setData to forward data to the page that is showing.
         */
        BaseFragment currentFragment;
        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 2 match the TAB_FACTORY, TAB_SHOP and TAB_MASTER indexes.
            return OrderListFactory.newInstance(position);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The cast requires every fragment from OrderListFactory to be a BaseFragment.
            currentFragment = (BaseFragment) object;
            super.setPrimaryItem(container, position, object);
        }

        public BaseFragment getCurrentFragment() {
            return currentFragment;
        }
    }
}
