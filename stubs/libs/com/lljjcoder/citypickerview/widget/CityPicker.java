/* Stand-in for CityPickerView 1.x (com.lljjcoder.citypickerview.widget.CityPicker): a province/city/district picker
   over the small region file com/lljjcoder/citypickerview/region.json, shown as a dialog with three lists and
   取消/确定 in place of the library's wheels; only the members this app calls. */
package com.lljjcoder.citypickerview.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CityPicker {

    public interface OnCityItemClickListener {
        /** citySelected: 省, 市, 区(只显示省市时为 "") */
        void onSelected(String... citySelected);

        void onCancel();
    }

    private static final String REGION_FILE = "/com/lljjcoder/citypickerview/region.json";

    /** 省 -> 市 -> 区 */
    private static JSONArray sRegions;

    private final Context context;
    private final Builder builder;
    private final JSONArray provinces;
    private OnCityItemClickListener listener;
    private Dialog dialog;
    private int provinceIndex;
    private int cityIndex;
    private int districtIndex;
    private ListView provinceList;
    private ListView cityList;
    private ListView districtList;

    private CityPicker(Builder builder) {
        this.context = builder.context;
        this.builder = builder;
        this.provinces = loadRegions();
        // 默认选中的省市区，找不到时选第一项
        provinceIndex = Math.max(0, indexOf(provinces, builder.defaultProvinceName));
        cityIndex = Math.max(0, indexOf(cities(), builder.defaultCityName));
        districtIndex = Math.max(0, indexOf(districts(), builder.defaultDistrict));
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (dialog == null) {
            dialog = createDialog();
        }
        refreshLists();
        dialog.show();
    }

    private Dialog createDialog() {
        Dialog d = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(builder.backgroundPop);
        root.setOnClickListener(v -> cancel());

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setClickable(true);

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(Color.parseColor(builder.titleBackgroundColorStr));
        TextView cancelText = titleButton("取消", builder.cancelTextColorStr);
        cancelText.setOnClickListener(v -> cancel());
        titleBar.addView(cancelText);
        TextView titleText = new TextView(context);
        titleText.setText(builder.mTitle);
        titleText.setTextColor(Color.parseColor(builder.titleTextColorStr));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleText.setGravity(Gravity.CENTER);
        titleBar.addView(titleText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView confirmText = titleButton("确定", builder.confirmTextColorStr);
        confirmText.setOnClickListener(v -> confirm());
        titleBar.addView(confirmText);
        panel.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

        LinearLayout lists = new LinearLayout(context);
        lists.setOrientation(LinearLayout.HORIZONTAL);
        provinceList = regionList("省", position -> {
            provinceIndex = position;
            cityIndex = 0;
            districtIndex = 0;
            refreshLists();
        });
        cityList = regionList("市", position -> {
            cityIndex = position;
            districtIndex = 0;
            refreshLists();
        });
        districtList = regionList("区", position -> {
            districtIndex = position;
            refreshLists();
        });
        lists.addView(provinceList, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        lists.addView(cityList, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        if (!builder.showProvinceAndCity) {
            lists.addView(districtList, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        int rowHeight = dp(builder.textSize + 8) + 2 * builder.padding;
        panel.addView(lists, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                rowHeight * builder.visibleItems));

        root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        d.setContentView(root);
        d.setOnCancelListener(di -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
        return d;
    }

    private void cancel() {
        dialog.cancel();
    }

    private void confirm() {
        String province = nameAt(provinces, provinceIndex);
        String city = nameAt(cities(), cityIndex);
        String district = builder.showProvinceAndCity ? "" : nameAt(districts(), districtIndex);
        dialog.dismiss();
        if (listener != null) {
            // Passes three values here, whereas the library's picker also passes the postcode as a
            // fourth.
            listener.onSelected(province, city, district);
        }
    }

    private void refreshLists() {
        ((RegionAdapter) provinceList.getAdapter()).setData(provinces, provinceIndex);
        ((RegionAdapter) cityList.getAdapter()).setData(cities(), cityIndex);
        ((RegionAdapter) districtList.getAdapter()).setData(districts(), districtIndex);
    }

    private JSONArray cities() {
        JSONObject province = provinces.optJSONObject(provinceIndex);
        return province == null ? new JSONArray() : province.optJSONArray("city");
    }

    private JSONArray districts() {
        JSONObject city = cities().optJSONObject(cityIndex);
        return city == null ? new JSONArray() : city.optJSONArray("area");
    }

    /** 省、市为 {"name":..}，区为字符串 */
    private static String nameAt(JSONArray array, int index) {
        Object item = array.opt(index);
        if (item instanceof JSONObject) {
            return ((JSONObject) item).optString("name");
        }
        return item == null ? "" : item.toString();
    }

    private static int indexOf(JSONArray array, String name) {
        for (int i = 0; i < array.length(); i++) {
            if (nameAt(array, i).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static synchronized JSONArray loadRegions() {
        if (sRegions == null) {
            try (InputStream in = CityPicker.class.getResourceAsStream(REGION_FILE)) {
                if (in == null) {
                    throw new IllegalStateException("missing " + REGION_FILE);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                sRegions = new JSONArray(out.toString("UTF-8"));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("cannot read " + REGION_FILE, e);
            }
        }
        return sRegions;
    }

    private TextView titleButton(String text, String color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.parseColor(color));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setPadding(dp(16), 0, dp(16), 0);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private interface OnRowClick {
        void onClick(int position);
    }

    private ListView regionList(String description, OnRowClick onRowClick) {
        ListView list = new ListView(context);
        list.setContentDescription(description);
        list.setAdapter(new RegionAdapter());
        list.setOnItemClickListener((parent, view, position, id) -> onRowClick.onClick(position));
        return list;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    private class RegionAdapter extends BaseAdapter {

        private final List<String> names = new ArrayList<>();
        private int selected;

        void setData(JSONArray array, int selected) {
            names.clear();
            for (int i = 0; i < array.length(); i++) {
                names.add(nameAt(array, i));
            }
            this.selected = selected;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public String getItem(int position) {
            return names.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = (TextView) convertView;
            if (row == null) {
                row = new TextView(context);
                row.setGravity(Gravity.CENTER);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.textSize);
                row.setPadding(0, builder.padding, 0, builder.padding);
            }
            row.setText(names.get(position));
            row.setTextColor(builder.textColor);
            row.setBackgroundColor(position == selected ? 0xffeeeeee : Color.TRANSPARENT);
            return row;
        }
    }

    public static class Builder {

        private final Context context;
        private int textSize = 18;
        private int textColor = 0xff585858;
        private int visibleItems = 5;
        private int padding = 5;
        private boolean showProvinceAndCity = false;
        private int backgroundPop = 0xa0000000;
        private String titleBackgroundColorStr = "#C7C7C7";
        private String titleTextColorStr = "#000000";
        private String confirmTextColorStr = "#0000FF";
        private String cancelTextColorStr = "#000000";
        private String mTitle = "选择地区";
        private String defaultProvinceName = "江苏省";
        private String defaultCityName = "常州市";
        private String defaultDistrict = "新北区";

        public Builder(Context context) {
            this.context = context;
        }

        /** 弹出层的背景色(含透明度) */
        public Builder backgroundPop(int backgroundPop) {
            this.backgroundPop = backgroundPop;
            return this;
        }

        public Builder titleBackgroundColor(String colorBg) {
            this.titleBackgroundColorStr = colorBg;
            return this;
        }

        public Builder titleTextColor(String titleTextColorStr) {
            this.titleTextColorStr = titleTextColorStr;
            return this;
        }

        public Builder title(String mTitle) {
            this.mTitle = mTitle;
            return this;
        }

        /** 只显示省、市两级 */
        public Builder onlyShowProvinceAndCity(boolean flag) {
            this.showProvinceAndCity = flag;
            return this;
        }

        public Builder province(String defaultProvinceName) {
            this.defaultProvinceName = defaultProvinceName;
            return this;
        }

        public Builder city(String defaultCityName) {
            this.defaultCityName = defaultCityName;
            return this;
        }

        public Builder district(String defaultDistrict) {
            this.defaultDistrict = defaultDistrict;
            return this;
        }

        public Builder confirTextColor(String color) {
            this.confirmTextColorStr = color;
            return this;
        }

        public Builder cancelTextColor(String color) {
            this.cancelTextColorStr = color;
            return this;
        }

        public Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        /** 同时可见的行数 */
        public Builder visibleItemsCount(int visibleItems) {
            this.visibleItems = visibleItems;
            return this;
        }

        /** 每行上下的间距(px) */
        public Builder itemPadding(int itemPadding) {
            this.padding = itemPadding;
            return this;
        }

        /** 循环滚动只对原库的滚轮有意义，这里的列表不循环，三个 *Cyclic 不起作用 */
        public Builder provinceCyclic(boolean isCyclic) {
            return this;
        }

        public Builder cityCyclic(boolean isCyclic) {
            return this;
        }

        public Builder districtCyclic(boolean isCyclic) {
            return this;
        }

        public CityPicker build() {
            return new CityPicker(this);
        }
    }
}
