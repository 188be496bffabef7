/*
 * Search box for picking a location, with a clear icon and a cancel action. A text watcher shows
 * the clear icon while the box has text and hides it when the box is empty, and tapping the icon
 * empties the box. Cancel only hides the soft keyboard and leaves the screen open. The title bar
 * shows the choose-location title with a white back arrow.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseActivity;

/**
 * 选择地址
 */
public class SelectLocationActivity extends BaseActivity implements View.OnClickListener {

    private EditText searchInput;
    private ImageView clearIcon;
    private TextView cancelView;
    private InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectlocation);
        initViews();
        setListeners();
    }

    private void initViews() {
        searchInput = (EditText) findViewById(R.id.et_selectlocation_searchKeyWord);
        clearIcon = (ImageView) findViewById(R.id.iv_selectlocation_clear);
        cancelView = (TextView) findViewById(R.id.tv_selectlocation_cancel);
        // Kept so that cancel can hide the soft keyboard.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void setListeners() {
        cancelView.setOnClickListener(this);
        clearIcon.setOnClickListener(this);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear icon as soon as the text is non-empty; afterTextChanged handles
                // hiding it.
                if (!TextUtils.isEmpty(s)) {
                    clearIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box, for example after a clear tap, sets the icon to GONE.
                if (!TextUtils.isEmpty(s)) {
                    clearIcon.setVisibility(View.VISIBLE);
                } else {
                    clearIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onContentViewSet() {
        setLeftIconVisible(true);
        setTitleText(getResources().getString(R.string.chooseLocation));
        setLeftIconResource(R.drawable.back_arrow_white);
    }

    @Override
    public void onClick(View v) {
        // Clicks from views other than these two are ignored, because there is no default branch.
        switch (v.getId()) {

            //取消
            case R.id.tv_selectlocation_cancel:
                if (inputMethodManager.isActive()) {
                    // Uses the decor view's window token, so the keyboard is hidden for the whole
                    // window whichever view has focus.
                    inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                break;

            //删除搜索框中的keyword
            case R.id.iv_selectlocation_clear:
                // Setting empty text triggers the watcher, which hides the clear icon.
                searchInput.setText("");
                break;
        }
    }


}
