/* Stand-in for nice-spinner (org.angmarch.views): a TextView that drops down a list of items on click; only the members this app calls. */
package org.angmarch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 点击后在下方弹出全部选项，选中的一项显示为文字。
 */
public class NiceSpinner extends TextView {

    private final List<Object> items = new ArrayList<>();

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(v -> showDropDown());
    }

    /** 设置选项，并显示第一项 */
    public <T> void attachDataSource(List<T> list) {
        items.clear();
        items.addAll(list);
        setTextInternal(items.isEmpty() ? "" : String.valueOf(items.get(0)));
    }

    /** 只改显示的文字 */
    public void setTextInternal(String text) {
        setText(text);
    }

    private void showDropDown() {
        if (items.isEmpty()) {
            return;
        }
        final ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        popup.setOnItemClickListener((parent, view, position, id) -> {
            setTextInternal(String.valueOf(items.get(position)));
            popup.dismiss();
        });
        popup.show();
    }
}
