/*
 * Runs a fragment's loadData once, lazily, when its view exists and it is visible to the user,
 * whichever of the two happens last. setUserVisibleHint records visibility and onActivityCreated
 * records view creation; each then calls lazyLoad, which loads only when both flags are set and
 * firstLoad is still true. The root view is cached, so a recreated view reuses it. Page tracking
 * with MobclickAgent follows onResume and onPause.
 */
package com.jalsatro.feihuaclient.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;

/**
 * Description:Fragment的基类,便于统一管理
 */

public abstract class BaseFragment extends Fragment{

    /**
     * Fragment的根布局view
     */
    private View rootView;
    /**
     * 标志位，标志是否是第一次加载数据
     */
    protected boolean firstLoad=true;
    /**
     * 标志位，标志界面是否可见
     */
    private boolean userVisible;
    /**
     *标志位，标志当前布局是否已经创建
     */
    private boolean viewCreated;
    /**
     * 上下文,便于方面调用
     */
    protected Context context;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreate, so context is filled here as well.
        if (context==null){
            context=getActivity();
        }
        if (getUserVisibleHint()){
            userVisible=true;
            lazyLoad();
        }else {
            userVisible=false;
            onUserInvisible();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=getActivity();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the cached view means that when a fragment's view is destroyed and recreated,
        // its layout is not built again.
        if (rootView==null){
            rootView=createContentView();
        }
        return rootView;
    }

    /**
     * 通过setUserVisibleHint()、onCreateView()、onActivityCreated()、配合viewCreated、userVisible两个boolean类型
     * 这里有四种情况，因为这两个方法的调用先后并无规律，所以这四种情况都要考虑。
     * 当setUserVisibleHint()先调用的时候，此时视图还没有初始化完成，所有没法加载数据。
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewCreated=true;
        lazyLoad();
    }

    protected void onUserInvisible() {

    }

    protected void lazyLoad() {
        // Example: if the hint comes first, userVisible is true but viewCreated is false, so
        // nothing loads; onActivityCreated then finds both flags true and loads, and after that
        // firstLoad blocks any repeat.
        if (viewCreated&&userVisible&&firstLoad){
            loadData();
            firstLoad=false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    /**
     * 创建Fragment布局
     * @return
     */
    public abstract View createContentView();

    public abstract void loadData();
    /**
     * 关联数据
     */
    public abstract void setData(BaseModel model);

}
