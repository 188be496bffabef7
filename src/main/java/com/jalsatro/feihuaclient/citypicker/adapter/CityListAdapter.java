/*
 * Feeds a city picker list whose first two rows are a location row and a hot-city grid, followed
 * by one row per city. The constructor inserts the two header entries into the given list. For
 * each run of cities that share a pinyin first letter, it records the row where the run starts,
 * and getPositionForLetter returns that row for letter jumps. getView picks the row layout by view
 * type, shows a letter header above the first city of each run, and reports taps through
 * OnCitySelectListener; setLocateState updates the status of the location row.
 */
package com.jalsatro.feihuaclient.citypicker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.citypicker.model.City;
import com.jalsatro.feihuaclient.citypicker.utils.PinyinUtils;
import com.jalsatro.feihuaclient.citypicker.view.WrapHeightGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description:城市列表的适配器
 */

public class CityListAdapter extends BaseAdapter {

    private Context context;
    private List<City> cities;
    /**
     * Same length as the list; only rows that start a new first letter get an entry, and the rest
     * stay null.
     */
    private String[] sections;// 字母集合
    /**
     * Maps each first letter to the row where its run begins.
     */
    private HashMap<String, Integer> alphaIndex;
    private LayoutInflater inflater;
    private OnCitySelectListener listener;

    /* 用来标识定位到的城市的状态 */
    private int locateStatus=111;// 初始状态为111
    /**
     * Shown, and reported as the selection, only once locateStatus is 888.
     */
    private String locatedCity;// 定位到的城市

    @Override
    public Object getItem(int i) {
        return getCity(i);
    }

    public CityListAdapter(Context context, List<City> cities) {
        this.context = context;
        this.cities = cities;
        this.inflater = LayoutInflater.from(context);
        if (cities==null){
            cities=new ArrayList<City>();
        }
        // Inserts into the caller's list, so the caller sees the two header entries too; real
        // cities start at position 2.
        cities.add(0,new City("定位","0"));
        cities.add(1,new City("热门","1"));
        int size=cities.size();
        alphaIndex=new HashMap<>();
        sections=new String[size];
        // Example: if rows 2 and 3 start with A and row 4 with B, and the header rows' letters
        // differ from these, alphaIndex maps A to 2 and B to 4, and sections[2] and sections[4]
        // are set.
        for (int i=0;i<size;i++){
            String letter= PinyinUtils.getFirstLetter(cities.get(i).getPinyin());
            String previousLetter=i>=1?PinyinUtils.getFirstLetter(cities.get(i-1).getPinyin()):"";
            if(!TextUtils.equals(letter,previousLetter)){
                alphaIndex.put(letter,i);
                sections[i]=letter;
            }
        }
    }

    /**
     * getView handles the states 111, 666 and 888; the full refresh redraws the location row.
     */
    public void setLocateState(int state,String city){
        this.locateStatus=state;
        this.locatedCity=city;
        notifyDataSetChanged();
    }

    public int getPositionForLetter(String letter){
        Integer position=alphaIndex.get(letter);
        // -1 tells the caller that no run of cities starts with this letter.
        return position==null?-1:position;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover all three types that getItemViewType returns, so recycling never hands a row
        // a view of another type.
        return 3;
    }

    /**
     * position为0,1是特殊的,其他位置都为2
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        return position >= 2 ? 2 : position;
    }

    @Override
    public int getCount() {
        return null == cities ? 0 : cities.size();
    }

    public City getCity(int position) {
        return null == cities ? null : cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows 0 and 1 are inflated fresh on every call and convertView is ignored, so no state
        // such as the red text color carries over; only city rows reuse views.
        switch (getItemViewType(position)) {
            case 0:
                convertView=inflater.inflate(R.layout.cp_view_locate_city,parent,false);
                ViewGroup locateLayout=(ViewGroup)convertView.findViewById(R.id.layout_locate);
                TextView locatedCityView=(TextView)convertView.findViewById(R.id.tv_located_city);
                // Any other status leaves the text as the layout sets it.
                switch (locateStatus){
                    case 111:
                        locatedCityView.setText(context.getString(R.string.cp_locating));// 加载中
                        break;
                    case 666:// 加载失败
                        locatedCityView.setText(R.string.cp_located_failed);
                        break;
                    case 888:// 成功
                        locatedCityView.setText(locatedCity);
                        locatedCityView.setTextColor(Color.RED);
                        break;
                }
                locateLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap while still locating (111) does nothing.
                        if (locateStatus==666){ // 加载失败
                            if (listener!=null){
                                listener.onRetryLocation();
                            }
                        }else if (locateStatus==888) {// 加载成功
                            if (listener!=null){
                                listener.onCitySelected(locatedCity);
                            }
                        }
                    }
                });
                break;
            case 1:
                convertView=inflater.inflate(R.layout.cp_view_hot_city,parent,false);
                WrapHeightGridView hotCityGrid= (WrapHeightGridView) convertView.findViewById(R.id.gridview_hot_city);
                // A new HotCityAdapter is made for each bind; the grid click turns the tapped
                // index back into a name through getCity.
                final HotCityAdapter hotCityAdapter=new HotCityAdapter(context);
                hotCityGrid.setAdapter(hotCityAdapter);
                hotCityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        if (listener!=null){ // 城市的点击事件
                            listener.onCitySelected(hotCityAdapter.getCity(i));
                        }
                    }
                });
                break;
            case 2:
                CityViewHolder cityViewHolder;
                if (null==convertView){
                    convertView=inflater.inflate(R.layout.cp_item_city_listview,parent,false);
                    cityViewHolder=new CityViewHolder();
                    cityViewHolder.letterView = (TextView) convertView.findViewById(R.id.tv_item_city_listview_letter);
                    cityViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_item_city_listview_name);
                    convertView.setTag(cityViewHolder);
                } else {
                    cityViewHolder= (CityViewHolder) convertView.getTag();
                }
                if (position >= 1) {
                    final String name = cities.get(position).getName();
                    cityViewHolder.nameView.setText(name);

                    String currentLetter = PinyinUtils.getFirstLetter(cities.get(position).getPinyin());
                    // Same rule as the constructor: the letter header shows only when this city's
                    // first letter differs from the row above. Both branches set visibility
                    // because the view may be recycled.
                    String previousLetter = (position - 1) >= 1 ? PinyinUtils.getFirstLetter(cities.get(position - 1).getPinyin()) : "";
                    if (!TextUtils.equals(currentLetter, previousLetter)) {
                        cityViewHolder.letterView.setVisibility(View.VISIBLE);
                        cityViewHolder.letterView.setText(currentLetter);
                    } else {
                        cityViewHolder.letterView.setVisibility(View.GONE);
                    }

                    // The listener is reattached on each bind, so a recycled view reports the name
                    // of its current row.
                    cityViewHolder.nameView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onCitySelected(name);
                            }
                        }
                    });
                }
                break;
        }
        return convertView;
    }

    public void setListener(OnCitySelectListener listener) {
        this.listener = listener;
    }

    public interface OnCitySelectListener {
        void onCitySelected(String city);

        void onRetryLocation();
    }

    public static class CityViewHolder {
        TextView letterView;
        TextView nameView;
    }
}
