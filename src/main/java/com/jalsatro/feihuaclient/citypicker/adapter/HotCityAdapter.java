/*
 * Supplies a fixed list of nine hot city names to the grid in the city list's second row, one text
 * cell per name, and reuses cells through a view holder.
 */
package com.jalsatro.feihuaclient.citypicker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsatro.feihuaclient.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:热门城市的适配器
 */

public class HotCityAdapter extends BaseAdapter {
    private Context context;
    private List<String> cities;

    public HotCityAdapter(Context context){
        this.context=context;

        // The list is built here and never changed afterward, so getCount is always nine.
        cities=new ArrayList<>();
        cities.add("北京");
        cities.add("上海");
        cities.add("广州");
        cities.add("深圳");
        cities.add("杭州");
        cities.add("南京");
        cities.add("天津");
        cities.add("武汉");
        cities.add("重庆");
    }

    @Override
    public Object getItem(int i) {
        return getCity(i);
    }

    @Override
    public int getCount() {
        return cities == null ? 0 : cities.size();
    }

    /**
     * The grid click in CityListAdapter uses this to turn a tapped index into the name it reports.
     */
    public String getCity(int position) {
        return cities == null ? null : cities.get(position);
    }


    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HotCityViewHolder hotCityViewHolder;
        // A new cell stores its holder as the view tag, and a recycled cell reads its holder back,
        // so only the text is rebound.
        if (null==view){
            view= LayoutInflater.from(context).inflate(R.layout.cp_item_hot_city_gridview,viewGroup,false);
            hotCityViewHolder=new HotCityViewHolder();
            hotCityViewHolder.nameView= (TextView) view.findViewById(R.id.tv_hot_city_name);
            view.setTag(hotCityViewHolder);
        }else{
            hotCityViewHolder= (HotCityViewHolder) view.getTag();
        }
        hotCityViewHolder.nameView.setText(cities.get(i));
        return view;
    }


    public static class HotCityViewHolder{
        TextView nameView;
    }
}
