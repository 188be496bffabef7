/*
 * Hosts the app's four bottom tabs in a pager and ties in location, a version check and event-bus
 * messages. A tap on the switcher row picks a tab, sending logged-out users to login for the
 * second and third. The chosen tab's views are disabled and the pager moves without animation.
 * Location runs from onStart, and each good fix is saved to shared preferences; onDestroy stops
 * it, removes that entry and ends the process. A version reply may open an update dialog that asks
 * for storage permission and passes the download link to a service. Bus events either show the
 * order dot or jump to the third tab and hand their data to the shown page.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseActivity;
import com.jalsatro.feihuaclient.base.BaseFragment;
import com.jalsatro.feihuaclient.base.BaseModel;
import com.jalsatro.feihuaclient.bean.IndexBean;
import com.jalsatro.feihuaclient.bean.OrderBean;
import com.jalsatro.feihuaclient.factory.FragmentFactory;
import com.jalsatro.feihuaclient.global.FeiHuaClientAplicaton;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.jalsatro.feihuaclient.model.VersionResponseInfo;
import com.jalsatro.feihuaclient.service.DownloadService;
import com.jalsatro.feihuaclient.ui.home.HomeFragment;
import com.jalsatro.feihuaclient.ui.home.MessageFragment;
import com.jalsatro.feihuaclient.ui.home.MineFragment;
import com.jalsatro.feihuaclient.ui.home.OrderFragment;
import com.jalsatro.feihuaclient.ui.widget.NoScrollViewPager;
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.jalsatro.feihuaclient.utils.CustomDialog;
import com.jalsatro.feihuaclient.utils.DoubleBackExit;
import com.jalsatro.feihuaclient.utils.JsonParser;
import com.jalsatro.feihuaclient.utils.LocationHelper;
import com.jalsatro.feihuaclient.utils.LogUtils2;
import com.jalsatro.feihuaclient.utils.SpUtils;
import com.jalsatro.feihuaclient.utils.ToastUtils2;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener, MultiplePermissionsListener {

    private LinearLayout switcherLayout;
    private NoScrollViewPager viewPager;
    private MainPagerAdapter pagerAdapter;
    private DoubleBackExit keyHandler;
    /**
     * Uses the tapped child's position in the row as the tab index. Positions 1 and 2 open the
     * login screen for a logged-out user and leave the current tab as it is. Every other case
     * updates the row state and the pager. Repeating that pair is harmless, because setCurrentTab
     * skips an index the pager already shows.
     */
    private View.OnClickListener switcherClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean loggedIn = UserSession.isLoggedIn();
            int index = switcherLayout.indexOfChild(v);

            if (index == 1 || index == 2) {
                if (!loggedIn) {// 消息和订单，只能在登录后才能访问
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    return;
                } else {
                    updateSwitcherState(index);
                    setCurrentTab(index);
                }
            }
            updateSwitcherState(index);
            setCurrentTab(index);
        }
    };
    /**
     * Filled with one page per tab, but here only its size is read, to set the pager's off-screen
     * limit; the pages themselves come from FragmentFactory.
     */
    private List<BaseFragment> fragments;
    /**
     * Dot on the order tab: shown when an OrderBean event arrives and hidden when the user moves
     * to position 2.
     */
    private View redPoint;
    private View newMissionView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initViews();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil.setTranslucentForImageViewInFragment(this, 50, null);
    }

    @Override
    public void onContentViewSet() {
        setTitleLayoutVisible(false);
    }

    /**
     * Listeners must be on every switcher child before the first child is clicked in code, and
     * that click happens before the pager has an adapter.
     */
    protected void initViews() {
        newMissionView = findViewById(R.id.activity_main_new_mission);
        newMissionView.setOnClickListener(this);

        viewPager = (NoScrollViewPager) findViewById(R.id.vp_main_container);
        switcherLayout = (LinearLayout) findViewById(R.id.linear_main_switchers);
        redPoint = findViewById(R.id.view_main_redPoint);

        // 双击返回退出应用
        keyHandler = new DoubleBackExit(this);

        // 切换按钮
        for (int i = 0, len = switcherLayout.getChildCount(); i < len; i++) {
            switcherLayout.getChildAt(i).setOnClickListener(switcherClickListener);
        }

        // 加载四个主要的页面：首页，消息，订单，我的
        fragments = new ArrayList<>();
        fragments.add(new HomeFragment());
        fragments.add(new MessageFragment());
        fragments.add(new OrderFragment());
        fragments.add(new MineFragment());

        // With no adapter yet the pager reports item 0, so setCurrentTab(0) does nothing here;
        // this call only disables the first tab's views to mark it as selected.
        switcherClickListener.onClick(switcherLayout.getChildAt(0));// 首先选中第一个

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count (4) keeps every tab's page attached, so switching tabs
        // does not rebuild pages.
        viewPager.setOffscreenPageLimit(fragments.size());

        // 检测版本更新状态
        checkAppVersion();
    }

    /**
     * Disables every view inside the chosen tab and enables all the others. The selected tab can
     * therefore be styled through its disabled state, and because a disabled view takes no clicks,
     * tapping it again does nothing.
     */
    private void updateSwitcherState(int index) {
        for (int i = 0, len = switcherLayout.getChildCount(); i < len; i++) {
            if (index == i) {
                setViewEnabledRecursive(switcherLayout.getChildAt(i), false);
            } else {
                setViewEnabledRecursive(switcherLayout.getChildAt(i), true);
            }
        }
    }

    /**
     * Goes depth-first, setting each child before its group, so an icon and label inside one tab
     * always change state together.
     */
    private void setViewEnabledRecursive(View view, boolean enabled) {
        if (view instanceof ViewGroup) {
            int childCount = ((ViewGroup) view).getChildCount();
            for (int i = 0; i < childCount; i++) {
                setViewEnabledRecursive(((ViewGroup) view).getChildAt(i), enabled);
            }
        }
        view.setEnabled(enabled);
    }

    /**
     * Does nothing when the pager already shows this index. Moving to position 2 also hides the
     * order dot, and passing false turns off the scroll animation.
     */
    private void setCurrentTab(int index) {
        if (viewPager.getCurrentItem() != index) {
            if (index == 2) redPoint.setVisibility(View.GONE);
            viewPager.setCurrentItem(index, false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyHandler.handleBackKey(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v == newMissionView) {
            if (CommonUtils.isLoggedIn()) {
                startActivity(new Intent(this, EditNewMissionActivity.class));
            } else {
                ToastUtils.showShort("请先登录");
                startActivity(new Intent(this, LoginActivity.class));
            }
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location != null) {
            if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                StringBuilder sb = new StringBuilder();
                sb.append(location.getProvince()).append(location.getCity()).append(location.getDistrict()).append(location.getStreet());

                SpUtils.put(this, "location", sb.toString() + "/" + location.getCity());
            }
        }
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        if (report.areAllPermissionsGranted()) { // permission granted
            // start request location
            LocationHelper.getInstance(this).start();
        } else { // permission was rejected
            ToastUtils2.show(FeiHuaClientAplicaton.getAppContext(), "定位权限被拒绝，无法定位");
        }
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
        // just continue
        token.continuePermissionRequest();
    }

    /**
     * Pages come from FragmentFactory by position, and the count is the number of switcher
     * children. The adapter remembers the page the pager last made primary, so bus events can
     * reach the visible page.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {
        private BaseFragment currentFragment;

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public BaseFragment createFragment(int position) {
            return FragmentFactory.getFragment(position);
        }

        @Override
        public int getCount() {
            return switcherLayout.getChildCount();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager calls this as the shown page changes, so currentFragment follows the
            // visible page; it starts out null.
            currentFragment = (BaseFragment) object;
            super.setPrimaryItem(container, position, object);
        }

        public BaseFragment getCurrentFragment() {
            return currentFragment;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LocationHelper.getInstance(this).start();
    }

    @Override
    protected void onStop() {
        keyHandler.cancelToast();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocationHelper.getInstance(this).stop();
        SpUtils.remove(this, "location");
        keyHandler.cancelToast();
        android.os.Process.killProcess(android.os.Process.myPid());
        EventBus.getDefault().unregister(this);
    }

    /**
     * Posts id=4 to the version endpoint and parses the reply as
     * BaseResponseData<VersionResponseInfo>. A null reply, a failed flag or an empty URL ends
     * without a dialog. Versions are compared by plain string equality, so any difference, older
     * or newer, opens the dialog: server "1.2.0" against installed "1.1.9" does, and "1.2.0"
     * against "1.2.0" does not. The raw body is logged afterwards, except when the model or
     * version info is missing and the method returns early.
     */
    private void checkAppVersion() {
        OkGo.<String>post(ApiUrls.VERSION_URL)
            .tag(this)
            .params("id", 4)
            .execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    Type type = new TypeToken<BaseResponseData<VersionResponseInfo>>() {
                    }.getType();
                    BaseResponseData<VersionResponseInfo> data = JsonParser.parseResponse(response.body(), type);
                    if (data != null) {
                        if (data.isSuccess()) {
                            VersionResponseInfo model = data.getModel();
                            if (model == null) return;
                            VersionResponseInfo.VersionInfo versionInfo = model.getVersion();
                            if (versionInfo == null) return;
                            if (!TextUtils.equals(versionInfo.getVersion(), AppUtils.getAppVersionName())) {
                                String url = versionInfo.getUrl();
                                if (!TextUtils.isEmpty(url)) {
                                    showForceUpdateDialog(url, versionInfo.isCompel());
                                }
                            }
                        }
                    }
                    LogUtils2.log(response.body());
                }
            });
    }

    /**
     * A compulsory update cannot be dismissed by Back or by touching outside. Confirm asks for
     * read and write storage. If both are granted, the dialog closes and DownloadService starts
     * with the URL in the extra "downloadUrl". If not, a toast says the update needs storage
     * access.
     */
    private void showForceUpdateDialog(final String url, final boolean isCompel) {
        new CustomDialog.CustomDialogBuilder(this)
            .setLayoutResId(R.layout.dialog_version_force)
            .setGravity(Gravity.CENTER)
            .setWidth(270)
            .setCanceledOnTouchOutside(!isCompel)
            .setCancelable(!isCompel)
            .setClickListener(new CustomDialog.ViewClickListener() {
                @Override
                public void onViewClick(View v, final CustomDialog dialog) {
                    switch (v.getId()) {
                        case R.id.tv_confirm:
                            Dexter.withActivity(MainActivity.this)
                                .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .withListener(new MultiplePermissionsListener() {
                                    @Override
                                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                                        if (report.areAllPermissionsGranted()) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(MainActivity.this, DownloadService.class);
                                            intent.putExtra("downloadUrl", url);
                                            startService(intent);
                                        } else {
                                            ToastUtils.showShort("需要授予存储权限，否则无法更新");
                                        }
                                    }

                                    @Override
                                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
                                        token.continuePermissionRequest();
                                    }
                                })
                                .check();
                            // check() returns before the user answers. An optional update closes at
                            // once; a compulsory one closes only when the permissions are granted, so
                            // it stays until the download starts.
                            if (!isCompel) dialog.dismiss();
                            break;
                    }
                }
            })
            .build()
            .show();
    }

    /**
     * Runs on the main thread for each BaseModel posted to the default bus while this activity is
     * registered. An OrderBean shows the order dot. An IndexBean first switches to position 2 if
     * the pager is elsewhere, then passes the model to the page the adapter last made primary.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBaseEvent(BaseModel model) {
        if (model instanceof OrderBean) {
            if (redPoint != null) {
                redPoint.setVisibility(View.VISIBLE);
            }
        } else if (model instanceof IndexBean) {
            if (viewPager.getCurrentItem() != 2) {
                updateSwitcherState(2);
                setCurrentTab(2);
            }
            pagerAdapter.getCurrentFragment().setData(model);
        }
    }
}
