/*
 * Lets the user choose a product's specification and color from two rows of tags. Row 0 is titled
 * "规格" (specification) and row 1 "颜色" (color). Each row fills a TagFlowLayout with one TextView
 * tag per string in its list. Both rows' selection callbacks write the shared selectedSpec and
 * selectedColor fields, and once a selection leaves both set, the OnTagSelectedListener receives
 * the two values together.
 */
package com.jalsatro.feihuaclient.productdetail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.listener.OnTagSelectedListener;
import com.jalsatro.feihuaclient.ui.widget.FlowLayout;
import com.jalsatro.feihuaclient.ui.widget.FlowTagAdapter;
import com.jalsatro.feihuaclient.ui.widget.TagFlowLayout;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ProductAttrAdapter extends RecyclerView.Adapter{
    /**
     * Outer index is the row: index 0 holds specification strings and index 1 color strings.
     * getItemCount counts every inner list, so a third list would get a row with no title or tags
     * bound.
     */
    private List<List<String>> data;
    private Context context;
    private OnTagSelectedListener listener;

    /**
     * Hold the last chosen values across both rows. An empty selection set leaves them unchanged,
     * and rebinding does not reset them.
     */
    private String selectedSpec;
    private String selectedColor;

    public ProductAttrAdapter(Context context, List<List<String>> data) {
        this.data = data;
        this.context = context;
    }

    public void setListener(OnTagSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, and viewType is not consulted.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_productdetail_flowlayout, parent, false);
        return new AttrViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AttrViewHolder attrHolder = (AttrViewHolder) holder;
        final List<String> list = data.get(position);
        // Rows 0 and 1 run the same steps and differ only in the title and the field they write.
        if (position == 0){
            attrHolder.title.setText("规格");
            attrHolder.tagLayout.setAdapter(new FlowTagAdapter<String>(list) {
                @Override
                public View createView(FlowLayout parent, int position, String data) {
                    // Inside createView, data is the tag string and position is the tag index.
                    // Both shadow the adapter's field and the row position.
                    TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_flowlayout_tag, attrHolder.tagLayout, false);
                    textView.setText(data);
                    return textView;
                }
            });
            attrHolder.tagLayout.setOnSelectListener(new TagFlowLayout.TagSelectCallback() {
                @Override
                public void onTagSelected(Set<Integer> positions) {
                    // Only the first index in the set is used.
                    Iterator<Integer> iterator = positions.iterator();
                    if (iterator.hasNext()){
                        int newPosition = iterator.next();
                        // Example: with specs ["S","M"] and no color chosen yet, tapping index 1
                        // stores "M" and reports nothing. A later color tap on "Red" then reports
                        // ("M","Red").
                        selectedSpec = list.get(newPosition);
                        // notify only once both spec and color are chosen
                        if (!TextUtils.isEmpty(selectedColor) && listener != null){
                            listener.onTagSelected(selectedSpec, selectedColor);
                        }
                    }
                }
            });
        }

        if (position == 1){
            attrHolder.title.setText("颜色");
            attrHolder.tagLayout.setAdapter(new FlowTagAdapter<String>(list) {
                @Override
                public View createView(FlowLayout parent, int position, String data) {
                    TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_flowlayout_tag, attrHolder.tagLayout, false);
                    textView.setText(data);
                    return textView;
                }
            });
            attrHolder.tagLayout.setOnSelectListener(new TagFlowLayout.TagSelectCallback() {
                @Override
                public void onTagSelected(Set<Integer> positions) {
                    Iterator<Integer> iterator = positions.iterator();
                    if (iterator.hasNext()){
                        int newPosition = iterator.next();
                        // Once a spec is stored, every color change reports both values, and every
                        // later spec change reports them with the stored color.
                        selectedColor = list.get(newPosition);
                        if (!TextUtils.isEmpty(selectedSpec) && listener != null){
                            listener.onTagSelected(selectedSpec, selectedColor);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class AttrViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TagFlowLayout tagLayout;

        public AttrViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_productDetail_tagName);
            tagLayout = itemView.findViewById(R.id.flow_productDetail_tags);
        }
    }

}
