/*
 * Gives every activity a shared frame with a title bar above its own content. onCreate installs
 * activity_base, locks the screen to portrait, registers the activity in ActivityStack, binds the
 * title views with the optional icons and texts hidden, and colors the status bar. A subclass then
 * calls setContentView(layoutId), which places its layout below the title bar and calls
 * onContentViewSet, where the subclass configures the title bar. onStart calls loadData on every
 * start, onResume and onPause report the page to MobclickAgent, and onDestroy unregisters the
 * activity and cancels OkGo requests tagged with it.
 */
package com.jalsatro.feihuaclient.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.global.ActivityStack;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.OkGo;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.AutoLayoutActivity;

/**
 * Description:所有Activity的基类
 */

public abstract class BaseActivity extends AutoLayoutActivity {

    /*布局中右侧的按钮的点击事件,切忌不要在这里滥用点击事件,注意需求!!!*/
    public RightIconClickListener rightIconClickListener;
    /**
     * When null, a tap on the back area simply finishes the activity; when set, it replaces that
     * default.
     */
    public BackClickListener backClickListener;

    /*所有标题控件,根据实际需要定制显示的内容*/
    private ImageView rightIcon,leftIcon;
    private TextView titleText,rightText,leftText;
    /**
     * The clickable area that holds the left icon; it is protected so subclasses can reach it, and
     * its taps are ignored while the left icon is GONE.
     */
    protected RelativeLayout backLayout;
    private LinearLayout titleLayout;
    private RelativeLayout rootLayout;
    /**
     * Set through setRightTextClickListener; the right text's click handler calls it without a
     * null check, so it must be set before the text is shown.
     */
    public RightTextClickListener rightTextClickListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass directly because the override below adds into rootLayout, which is
        // still null here, and would fire onContentViewSet before the title views exist.
        super.setContentView(R.layout.activity_base);
        // 禁止横屏
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Undone by removeActivity in onDestroy.
        ActivityStack.addActivity(this);
        // Must run after the base layout is set, since initViews looks up its views by id.
        initViews();
        applyStatusBarColor();
    }

    /**
     * 修改状态栏颜色
     */
    protected void applyStatusBarColor(){
        // Subclasses can override applyStatusBarColor to use another color; the base uses
        // color999999 without translucency.
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.color999999));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 初始化布局和监听
     */
    private void initViews() {
        // rootLayout is the container that later receives the subclass content, with ll_basetitle
        // above it.
        rootLayout= (RelativeLayout) findViewById(R.id.rl_root);
        titleLayout= (LinearLayout) findViewById(R.id.ll_basetitle);
        rightIcon= (ImageView) findViewById(R.id.iv_right);
        leftIcon= (ImageView) findViewById(R.id.iv_left);
        titleText= (TextView) findViewById(R.id.tv_title);
        rightText= (TextView) findViewById(R.id.tv_right);
        leftText= (TextView) findViewById(R.id.tv_left);
        backLayout= (RelativeLayout) findViewById(R.id.rl_back);

        // rightIconClickListener has no setter, so a subclass assigns the public field directly;
        // the handler calls it without a null check, so it must be set before the icon is shown.
        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {// 右侧的图标点击事件,切忌不要在这里滥用点击事件,注意需求!!!
                rightIconClickListener.onRightIconClick();
            }
        });
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {// 右侧的文字点击事件,注意需求!!!
                rightTextClickListener.onRightTextClick();
            }
        });

        // Because leftIcon starts hidden (below), a tap here does nothing until
        // setLeftIconVisible(true); after that it finishes the activity unless backClickListener
        // is set.
        backLayout.setOnClickListener(new View.OnClickListener() {// 用于回退
            @Override
            public void onClick(View view) {// 如果左边图标都隐藏了代表不想退出
                if (leftIcon.getVisibility()!=View.GONE){
                    if (backClickListener==null){
                        finish();// 默认就直接退出
                    }else {// 自定义
                        backClickListener.onBackClick();
                    }
                }
            }
        });

        //所有标题控件,根据实际需要定制显示的内容
        rightIcon.setVisibility(View.GONE);
        // The optional title views all start GONE, while the title text and the bar keep the
        // visibility set in the layout; subclasses reveal the others in onContentViewSet.
        leftIcon.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);
        leftText.setVisibility(View.GONE);
    }
    /**
     * Exposes the right text view for styling beyond what setRightText and setRightTextVisible
     * offer.
     */
    public TextView getRightText(){
        return this.rightText;
    }

    /* 右侧的文字点击事件,注意需求!!! */
    protected void setRightTextClickListener(RightTextClickListener rightTextClickListener){
        this.rightTextClickListener=rightTextClickListener;
    }

    /* 回退事件 */
    protected void setBackClickListener(BackClickListener backClickListener){
        this.backClickListener=backClickListener;
    }

    /**
     * 所有Activity都必须实现的一个回调方法---与setContentView(layoutId)配套
     */
    public abstract void onContentViewSet();

    @Override
    public void setContentView(@LayoutRes int layoutResId) {
        // Inflated with a null parent, so the layout's own root layout params are replaced by the
        // params built below.
        View v = getLayoutInflater().inflate(layoutResId, null);
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW,R.id.ll_basetitle);// 此处为了防止你的布局覆盖了
        // If this is called before super.onCreate, rootLayout is still null and the layout is not
        // added.
        if (rootLayout!=null){
            rootLayout.addView(v,params);
        }
        // Runs after the content is attached, so the subclass can set up the title and look up
        // views in its own layout here.
        onContentViewSet();// 子类需要去setRightIconResource,必须放在setContentView()之后
    }

    /**
     * 设置右侧图标
     * @param resId
     */
    public void setRightIconResource(int resId){
        // Each title setter null-checks its view, so calling it before initViews has run changes
        // nothing.
        if (rightIcon!=null){
            rightIcon.setImageResource(resId);
        }
    }

    /**
     * 设置左侧图标
     * @param resId
     */
    public void setLeftIconResource(int resId){
        if (leftIcon!=null){
            leftIcon.setImageResource(resId);
        }
    }

    /**
     * 设置标题内容
     */
    public void setTitleText(CharSequence charSequence){
        if (titleText!=null){
            titleText.setText(charSequence);
        }
    }
    /**
     * 设置右侧文字
     */
    public void setRightText(CharSequence charSequence){
        if (rightText!=null){
            rightText.setText(charSequence);
        }
    }

    /**
     * 是否显示左侧文字
     * @param visible
     */
    public void setLeftTextVisible(boolean visible){
        if (leftText!=null){
            if (visible){
                leftText.setVisibility(View.VISIBLE);
            }else {
                leftText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 是否显示右侧图标
     * @param visible
     */
    public void setRightIconVisible(boolean visible){
        if (rightIcon!=null){
            if (visible){
                rightIcon.setVisibility(View.VISIBLE);
            }else {
                rightIcon.setVisibility(View.GONE);
            }
        }
    }
    /**
     * 是否显示右侧文字
     * @param visible
     */
    public void setRightTextVisible(boolean visible){
        if (rightText!=null){
            if (visible){
                rightText.setVisibility(View.VISIBLE);
            }else {
                rightText.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 是否显示左侧图标
     * @param visible
     */
    public void setLeftIconVisible(boolean visible){
        if (leftIcon!=null){
            if (visible){
                leftIcon.setVisibility(View.VISIBLE);
                // Clickability follows the icon, so the back area reacts only while the icon is
                // visible.
                backLayout.setClickable(true);
            }else {
                leftIcon.setVisibility(View.GONE);
                backLayout.setClickable(false);// 以防中间穿透有点击动作
            }
        }
    }

    /**
     *是否显示标题栏
     * @param visible
     */
    public void setTitleLayoutVisible(boolean visible){
        if (titleLayout!=null){
            if (visible){
                titleLayout.setVisibility(View.VISIBLE);
            }else {
                titleLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate.
        ActivityStack.removeActivity(this);
        // Only requests that were started with this activity as their tag are cancelled.
        OkGo.getInstance().cancelTag(this); // 取消网络连接
    }

    /**
     * 设置标题背景颜色
     * @param colorId
     */
    public void setTitleLayoutBackgroundResource(int colorId){
        if (titleLayout!=null){
            titleLayout.setBackgroundResource(colorId);
        }
    }
    /**
     * colorId goes straight to TextView.setTextColor, which expects a resolved color value rather
     * than a resource id.
     */
    public void setTitleTextColor(int colorId){
        if (titleText!=null){
            titleText.setTextColor(colorId);
        }
    }

    /**
     * 默认在Activity显示前才加载数据
     */
    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on the first show and again on every return from another activity, so
        // loadData runs each time unless a subclass guards it.
        loadData();
    }

    /**
     * 用来加载数据
     */
    protected void loadData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The simple class name makes each subclass report as its own page.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);

    }


    /**
     * 右侧文字点击接口
     */
    public interface RightTextClickListener{
        void onRightTextClick();
    }

    /**
     * 回退
     */
    public interface BackClickListener{
        void onBackClick();
    }

    /**
     * 右侧图标点击接口
     */
    public interface RightIconClickListener{
        void onRightIconClick();
    }



}
