/*
 * Keeps at most one RadioButton checked among buttons placed anywhere inside this layout, nested
 * layouts included. When a child is added, trackButtons walks it, gives buttons without an id a
 * generated one and attaches one shared listener. That listener and check() both end in
 * setCheckedId, which records checkedId and notifies the group listener. protectFromCheckedChange
 * is raised while the group toggles a button itself, so the shared listener ignores those changes.
 */
package com.jalsatro.feihuaclient.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 单选按钮组：RadioButton可以嵌套在子布局中，同一时刻只有一个被选中。
 */
public class CustomNestRadioGroup extends LinearLayout {

    /**
     * -1 means nothing is checked, the same value as View.NO_ID.
     */
    private int checkedId = -1;
    private boolean protectFromCheckedChange;
    private OnCheckedChangeListener onCheckedChangeListener;

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (protectFromCheckedChange) {
                return;
            }
            // Clears checkedId only when the recorded button is unchecked; unchecking any other
            // button leaves the selection alone.
            if (!isChecked) {
                if (buttonView.getId() == checkedId) {
                    checkedId = -1;
                }
                return;
            }
            // Guards the old button's uncheck so its callback returns early instead of running
            // this logic again.
            protectFromCheckedChange = true;
            if (checkedId != -1 && checkedId != buttonView.getId()) {
                setCheckedStateForView(checkedId, false);
            }
            protectFromCheckedChange = false;
            // Records the new id and notifies only after the old button is unchecked, so the
            // listener sees a single checked button.
            setCheckedId(buttonView.getId());
        }
    };

    public CustomNestRadioGroup(Context context) {
        this(context, null);
    }

    public CustomNestRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only children added directly to this layout fire this callback, so buttons added later
        // inside an already attached nested layout are not tracked.
        setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                trackButtons(child);
            }

            // Removing a view leaves checkedId as it was, even when the removed view held the
            // checked button.
            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    /** 找出新加入的子View（含嵌套布局）中的RadioButton，监听其选中状态 */
    private void trackButtons(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            if (button.getId() == View.NO_ID) {
                button.setId(View.generateViewId());
            }
            button.setOnCheckedChangeListener(childListener);
            // A button already checked in XML becomes the selection; with two such buttons, the
            // later one wins and the earlier one is unchecked.
            if (button.isChecked()) {
                childListener.onCheckedChanged(button, true);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                trackButtons(group.getChildAt(i));
            }
        }
    }

    /** 选中id对应的RadioButton，并取消之前选中的 */
    public void check(int id) {
        // Checking the current id again does nothing, while check(-1) clears the selection and
        // still notifies the listener.
        if (id != -1 && id == checkedId) {
            return;
        }
        if (checkedId != -1) {
            setCheckedStateForView(checkedId, false);
        }
        if (id != -1) {
            setCheckedStateForView(id, true);
        }
        setCheckedId(id);
    }

    private void setCheckedId(int id) {
        checkedId = id;
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checkedId);
        }
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        // findViewById searches this group's whole subtree, so nested buttons are found; a missing
        // id or a view that is not a RadioButton is skipped.
        View view = findViewById(viewId);
        if (view instanceof RadioButton) {
            protectFromCheckedChange = true;
            ((RadioButton) view).setChecked(checked);
            protectFromCheckedChange = false;
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CustomNestRadioGroup group, int checkedId);
    }
}
