/*
 * Shows a row of picked images from a caller-owned list of strings. Every entry but the last is a
 * path or URL for Glide, and the last is a drawable resource id written as a decimal string. The
 * adapter keeps the caller's list reference, so the item count follows that list. Image taps are
 * forwarded with their position to an optional OnItemClickListener. Positions 9 and beyond stay in
 * the count but are hidden.
 */
package com.jalsatro.feihuaclient.adapter.selectedimages2;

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
    /**
     * The caller's list, held by reference. getItemCount and binding read it directly, so its last
     * element must parse with Integer.valueOf.
     */
    private List<String> imagePaths;
    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public SelectedImagesAdapter(Context context, List<String> imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selectedimages_image, parent, false);
        return new ImageHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ImageHolder imageHolder = (ImageHolder) holder;
        // Guards the size()-1 lookup. An empty list has no rows anyway, since getItemCount returns
        // 0.
        if (imagePaths.size() >= 1) {
            // The last entry is loaded as an integer id instead of a path
            if (position == imagePaths.size() - 1) {
                int picId = Integer.valueOf(imagePaths.get(imagePaths.size() - 1));
                Glide.with(context).load(picId).into(imageHolder.image);
            } else {
                Glide.with(context).load(imagePaths.get(position)).into(imageHolder.image);
            }
        }

        // Positions 0 to 8 show, so at most nine images are visible. With 11 entries, rows 9 and
        // 10 are set to GONE while still counted. Visibility is set in both directions because
        // holders are recycled.
        if (position >= 9) {
            imageHolder.image.setVisibility(View.GONE);
        } else {
            imageHolder.image.setVisibility(View.VISIBLE);
        }

        // The position is the bind-time value. The listener gets the tapped ImageView and that
        // index, including the last, resource-id entry.
        imageHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return imagePaths.size();
    }

    /**
     * Holds the single ImageView of a thumbnail row.
     */
    class ImageHolder extends RecyclerView.ViewHolder {
        private ImageView image;

        public ImageHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_selectedimages_image);
        }
    }
}
