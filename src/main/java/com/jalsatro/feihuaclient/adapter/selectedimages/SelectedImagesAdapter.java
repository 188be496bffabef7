/*
 * Shows picked images as tiles, followed by one trailing entry in the same list whose text is a
 * drawable resource id. The caller's list is kept by reference, not copied, so the caller must
 * notify the adapter after changing it. Binding loads the last element as a resource and every
 * other element as an image path, hides tiles from position 3 onward, and reports taps with their
 * position to the listener.
 */
package com.jalsatro.feihuaclient.adapter.selectedimages;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.listener.OnItemClickListener;

import java.util.List;

public class SelectedImagesAdapter extends RecyclerView.Adapter {
    private Context context;

    public void setOnItemClickListener(OnItemClickListener listener) {
        // A null listener makes tile taps do nothing.
        this.itemClickListener = listener;
    }

    private OnItemClickListener itemClickListener;
    private List<String> imagePaths;

    public SelectedImagesAdapter(Context context,  List<String> imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_selectedimages_image, parent, false);
        return new ImageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ImageViewHolder imageHolder = (ImageViewHolder) holder;
        // With an empty list, nothing is loaded.
        if (imagePaths.size() >= 1) {
            //最后一项保存的是占位图的资源id，按资源加载
            if (position == imagePaths.size() - 1) {
                // The last element must be a decimal integer string, because it is parsed into a
                // resource id.
                int resId = Integer.valueOf(imagePaths.get(imagePaths.size() - 1));
                Glide.with(context).load(resId).into(imageHolder.imageView);
            } else {
                //按图片路径加载
                Glide.with(context).load(imagePaths.get(position))
                        .into(imageHolder.imageView);
            }
        }
        // For example, with five entries, positions 0 to 2 are visible and positions 3 and 4 are
        // hidden, so no more than three tiles appear.
        if (position>=3){
            imageHolder.imageView.setVisibility(View.GONE);
        }else {
            // Visibility is set in both branches because a recycled holder may still be hidden
            // from a previous position.
            imageHolder.imageView.setVisibility(View.VISIBLE);
        }
        imageHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The position reported is the one captured at bind time, including the
                    // trailing resource entry.
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return imagePaths.size();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_selectedimages_image);
        }
    }
}
