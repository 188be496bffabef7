/*
 * Holds the items behind a RecyclerView adapter, appending to the list or replacing it and then
 * refreshing the whole view; an empty list still reports one row, of view type 1.
 */
package com.jalsatro.feihuaclient.base;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter{

    protected List<T> dataList = new ArrayList<>();

    @Override
    public int getItemCount() {
        // With no data, one row is reported and getItemViewType gives it type 1; getItem has no
        // item for that row.
        return dataList.size() == 0 ? 1 : dataList.size();
    }

    /**
     * 在数据后面添加数据
     * @param addDataList
     */
    public void addData(List<T> addDataList){
        if (addDataList != null && addDataList.size() > 0){
            dataList.addAll(addDataList);
        }
        // Refreshes even when nothing was added.
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return dataList.get(position);
    }

    /**
     * 替换数据
     * @param addDataList
     */
    public void replaceData(List<T> addDataList){
        if (addDataList != null){
            dataList.clear();
            dataList.addAll(addDataList);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (dataList.size() > 0){
            return super.getItemViewType(position);
        }else{
            return 1;
        }
    }
}
