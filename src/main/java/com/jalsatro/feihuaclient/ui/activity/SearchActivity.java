/*
 * Search screen with a keyword box, three mutually exclusive tabs and a cancel action. A text
 * watcher shows the clear icon while the box holds text and hides it when the box is empty, and
 * tapping the icon empties the box. selectTab keeps exactly one tab selected and records it in
 * currentTab, and initViews selects the factory tab at start-up. Pressing the keyboard's search
 * action only shows a toast. Cancel hides the soft keyboard and finishes the screen.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseActivity;
import com.jalsatro.feihuaclient.global.FeiHuaClientAplicaton;
import com.jalsatro.feihuaclient.utils.ToastUtils2;

/**
 * 搜索
 */

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private EditText searchInput;
    private TextView cancelView;
    private TextView factoryTab;
    private TextView shopTab;
    private TextView masterTab;
    private RecyclerView historyRecycler;
    private ImageView deleteIcon;
    private ImageView clearIcon;
    private InputMethodManager inputMethodManager;

    /**
     * The three tab constants map to the position argument of selectTab.
     */
    private final int TAB_FACTORY = 0;
    private final int TAB_SHOP = 1;
    private final int TAB_MASTER = 2;
    /**
     * Starts at -1, which matches no tab, so the first selectTab(TAB_FACTORY) call in initViews
     * passes the change guard.
     */
    private int currentTab = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initViews();
        setListeners();
    }

    @Override
    public void onContentViewSet() {
        setTitleLayoutVisible(false);
    }

    private void initViews() {
        searchInput = (EditText) findViewById(R.id.et_search_searchKeyWord);
        cancelView = (TextView) findViewById(R.id.tv_search_cancel);
        factoryTab = (TextView) findViewById(R.id.tv_search_factory);
        shopTab = (TextView) findViewById(R.id.tv_search_shop);
        masterTab = (TextView) findViewById(R.id.tv_search_master);
        deleteIcon = (ImageView) findViewById(R.id.iv_search_delete);
        historyRecycler = (RecyclerView) findViewById(R.id.recycler_search_history);
        clearIcon = (ImageView) findViewById(R.id.iv_search_clear);
        // Kept so that cancel can hide the soft keyboard.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        selectTab(TAB_FACTORY);
    }

    private void setListeners() {
        factoryTab.setOnClickListener(this);
        shopTab.setOnClickListener(this);
        masterTab.setOnClickListener(this);
        clearIcon.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only for IME_ACTION_SEARCH, so any other editor action falls
                // through to the default handling.
                boolean isConsumed = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    isConsumed = true;
                    ToastUtils2.show(FeiHuaClientAplicaton.getAppContext(), "搜索啦");
                }
                return isConsumed;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear icon as soon as the text is non-empty; hiding it is left to
                // afterTextChanged.
                if (!TextUtils.isEmpty(s)) {
                    clearIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, after a clear tap sets the text to "", the icon becomes GONE;
                // typing "a" makes it VISIBLE again.
                if (!TextUtils.isEmpty(s)) {
                    clearIcon.setVisibility(View.VISIBLE);
                } else {
                    clearIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            //删除搜索框中的keyword
            case R.id.iv_search_clear:
                // Emptying the text fires the watcher, which then hides the clear icon.
                searchInput.setText("");
                break;

            //取消搜索
            case R.id.tv_search_cancel:

                // The keyboard is hidden when the input method manager reports active; the screen
                // is finished either way.
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                }
                searchInput.clearFocus();
                finish();
                break;

            case R.id.tv_search_factory:
                selectTab(TAB_FACTORY);
                break;

            case R.id.tv_search_shop:
                selectTab(TAB_SHOP);
                break;

            case R.id.tv_search_master:
                selectTab(TAB_MASTER);
                break;

            default:
                break;
        }
    }

    //选择tab
    private void selectTab(int position) {

        // Selecting the tab that is already current does nothing. Otherwise exactly one of the
        // three tabs ends up selected.
        if (position != currentTab) {

            if (position == TAB_FACTORY) {
                factoryTab.setSelected(true);
                shopTab.setSelected(false);
                masterTab.setSelected(false);
            }

            if (position == TAB_SHOP) {
                factoryTab.setSelected(false);
                shopTab.setSelected(true);
                masterTab.setSelected(false);
            }

            if (position == TAB_MASTER) {
                factoryTab.setSelected(false);
                shopTab.setSelected(false);
                masterTab.setSelected(true);
            }
            // A position other than the three constants selects no tab here, but it still becomes
            // currentTab.
            currentTab = position;
        }
    }
}
