/*
 * Lists city search results by name, one row per City, and reuses rows through a view holder;
 * updateResults swaps in a new result set and refreshes the list.
 */
package com.jalsatro.feihuaclient.citypicker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.citypicker.model.City;

import java.util.List;

/**
 * Description:搜索结果的适配器
 */

public class SearchResultAdapter extends BaseAdapter {
    private List<City> results;
    private Context context;

    @Override
    public Object getItem(int i) {
        return getCity(i);
    }

    public SearchResultAdapter(Context context, List<City> results) {
        this.results = results;
        this.context = context;
    }

    /**
     * When a list already exists, its contents are replaced in place, so the list given to the
     * constructor is cleared and refilled; when there is no list yet, the new one is kept as it
     * is.
     */
    public void updateResults(List<City> results) {
        if (null == this.results) {
            this.results = results;
        } else {
            this.results.clear();
            this.results.addAll(results);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return results == null ? 0 : results.size();
    }

    public City getCity(int position) {
        // Returns null only when no list has been set; otherwise position must lie within the
        // results.
        return results == null ? null : results.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchResultViewHolder resultViewHolder;
        // Only a new row inflates and looks up its name view; a recycled row reads its holder back
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cp_item_search_result_listview, parent, false);
            resultViewHolder = new SearchResultViewHolder();
            resultViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_item_result_listview_name);
            convertView.setTag(resultViewHolder);
        } else {
            resultViewHolder = (SearchResultViewHolder) convertView.getTag();
        }

        //绑定数据
        resultViewHolder.nameView.setText(results.get(position).getName());

        return convertView;
    }

    public static class SearchResultViewHolder {
        TextView nameView;
    }
}
