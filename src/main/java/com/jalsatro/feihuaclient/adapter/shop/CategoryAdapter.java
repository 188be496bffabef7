/*
 * Shows category names in a RecyclerView, colouring the row at selectedIndex red and every other
 * row dark grey. A tap on a name is passed to the CategoryClickListener with the row's position.
 * The adapter does not move the highlight itself; the host moves it by calling setSelectedIndex,
 * which redraws all rows.
 */
package com.jalsatro.feihuaclient.adapter.shop;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseRecyclerAdapter;
import com.jalsatro.feihuaclient.listener.CategoryClickListener;
import com.jalsatro.feihuaclient.model.CategoryInfo;

public class CategoryAdapter extends BaseRecyclerAdapter<CategoryInfo> {
    private Context context;
    private CategoryClickListener listener;
    /**
     * Starts at 0, so the first row is highlighted before any call; an index outside the list
     * highlights no row.
     */
    private int selectedIndex=0;
    public CategoryAdapter(Context context){
        this.context=context;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder=null;
        View view;
        switch (viewType){
            case 0:
                 view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shoplist_category,parent,false);
                 holder=new CategoryViewHolder(view);
                 break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof CategoryViewHolder){
            CategoryViewHolder viewHolder=(CategoryViewHolder)holder;
            String name=dataList.get(position).getName();
            viewHolder.nameView.setText(name);
            // The listener is attached on every bind, so a recycled view reports the position it
            // shows now; the first argument to onItemClick is always 0.
            viewHolder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.onItemClick(0,v,position);
                    }
                }
            });
            // highlight the selected category
            if(position==selectedIndex){
                // Both branches set a colour because row views are recycled; without the else
                // branch, a view that once showed the selected row would stay red.
                viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.tabColorRed));
            }else{
                viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.color333333));
            }
        }
    }

    public void setListener(CategoryClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Rebinding every row lets the old selection turn grey and the new one turn red in one
        // pass.
        notifyDataSetChanged();
    }

    public int getSelectedIndex(){
        return selectedIndex;
    }

    class  CategoryViewHolder extends RecyclerView.ViewHolder{
          private TextView nameView;
        public CategoryViewHolder(View view){
            super(view);
            nameView=view.findViewById(R.id.tv_shoplist_category);
        }
    }
}
