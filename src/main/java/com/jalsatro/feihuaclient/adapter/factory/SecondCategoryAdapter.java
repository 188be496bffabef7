/*
 * Builds one section of a sectioned list. A header shows the parent category's name, followed by
 * one item for each child in parentInfo.getSon(). The section machinery inflates the two layouts
 * given to the constructor, asks getContentItemsTotal for the item count, and then calls the
 * matching holder factories and bind methods. Each item shows the child's name and an image built
 * from CATEGORY_IMAGE_URL plus the child's picture path. Tapping an item opens
 * FactoryProductActivity with the child's id and name. Several such sections can be stacked in one
 * list, and only a header at the very top of the list hides its divider line.
 */
package com.jalsatro.feihuaclient.adapter.factory;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.adapter.section.Section;
import com.jalsatro.feihuaclient.adapter.section.SectionParameters;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.FeiHuaClientAplicaton;
import com.jalsatro.feihuaclient.model.ChildTreeInfo;
import com.jalsatro.feihuaclient.model.ParentTreeInfo;
import com.jalsatro.feihuaclient.ui.activity.FactoryProductActivity;

public class SecondCategoryAdapter extends Section {

    private ParentTreeInfo parentInfo;
    private Context context;

    public SecondCategoryAdapter(Context context, ParentTreeInfo info) {
        // The first layout is used for every child item and the header layout for the single
        // header row. These must match the holders returned by getItemViewHolder and
        // getHeaderViewHolder.
        super(new SectionParameters.Builder(R.layout.item_factorylist_product).headerResourceId(R.layout.item_header_categorylist_prduct).build());
        this.context = context;
        parentInfo = info;
    }

    @Override
    public int getContentItemsTotal() {
        // The son list must be non-null; its size is the number of item rows after the header.
        return parentInfo.getSon().size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View itemView) {
        return new SecondCategoryProductViewHolder(itemView);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        SecondCategoryProductViewHolder productViewHolder = (SecondCategoryProductViewHolder) holder;
        // The position here indexes the son list, whose size is the count reported above. A null
        // child leaves whatever text, image and click listener the recycled holder already had.
        final ChildTreeInfo childInfo = parentInfo.getSon().get(position);
        if (childInfo != null) {
            productViewHolder.nameView.setText(childInfo.getName());
            // The image is loaded through the application context rather than the section's
            // context. The same drawable is shown while loading and when the load fails.
            Glide.with(FeiHuaClientAplicaton.getApplication())
                    .load(ApiUrls.CATEGORY_IMAGE_URL + childInfo.getPicUrl())
                    .placeholder(R.drawable.factory_category_img)
                    .error(R.drawable.factory_category_img)
                    .into(productViewHolder.imageView);
            productViewHolder.containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The child is captured as final, so the tap always uses the item bound at
                    // this time even if the holder is later rebound.
                    Intent intent = new Intent(context, FactoryProductActivity.class);
                    intent.putExtra("categoryId", childInfo.getId());
                    intent.putExtra("categoryName", childInfo.getName());
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View headerView) {
        return new SecondCategoryHeaderViewHolder(headerView);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        super.onBindHeaderViewHolder(holder);
        // This is the position in the whole adapter, not within the section. For example, a first
        // section with 3 items fills positions 0 to 3, so its header is at 0 and hides the line,
        // while the next header sits at 4 and shows it.
        int position = holder.getAdapterPosition();
        SecondCategoryHeaderViewHolder headerViewHolder = (SecondCategoryHeaderViewHolder) holder;
        if (position == 0) {
            headerViewHolder.lineView.setVisibility(View.GONE);
        } else {
            headerViewHolder.lineView.setVisibility(View.VISIBLE);
        }
        headerViewHolder.titleView.setText(parentInfo.getName());

    }

    class SecondCategoryProductViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView nameView;
        private LinearLayout containerLayout;

        public SecondCategoryProductViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_factorylist_productIamge);
            nameView = (TextView) itemView.findViewById(R.id.tv_factorylist_productName);
            containerLayout = (LinearLayout) itemView.findViewById(R.id.linear_factorylist_product);
        }
    }

    class SecondCategoryHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private View lineView;

        public SecondCategoryHeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_factorylist_secondCategory);
            lineView = itemView.findViewById(R.id.view_line);
        }
    }
}
