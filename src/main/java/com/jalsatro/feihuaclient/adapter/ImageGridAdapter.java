/*
 * Shows a grid of picked images in which an entry equal to "add" acts as an add button and every
 * other entry is loaded with Glide. Tapping the add entry opens a photo picker for up to three
 * photos, with the camera, GIFs and preview enabled. The result goes back to the hosting activity
 * under PhotoPicker.REQUEST_CODE, so that activity has to handle it and refresh the list.
 */
package com.jalsatro.feihuaclient.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseRecyclerAdapter;

public class ImageGridAdapter extends BaseRecyclerAdapter<String> {
	private  Activity activity;
	public ImageGridAdapter(Activity activity){
		this.activity = activity;

	}
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		
		// Only view type 0 gets a holder; any other type yields null.
		if(viewType == 0){
			View itemView = View.inflate(activity, R.layout.item_missiondetail_pic, null);
			return new ImageHolder(itemView);
		}
		return null;
	}

	@Override
	public int getItemCount() {
		return dataList.size();
	}

	class ImageHolder extends RecyclerView.ViewHolder {

		public ImageView imageView;

		public ImageHolder(View itemView) {
			super(itemView);
			imageView = itemView.findViewById(R.id.iv_missiondetail_pic);

		}
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof ImageHolder){
			ImageHolder imageHolder = (ImageHolder) holder;
			final String item = dataList.get(position);
			// The add entry is matched by exact string, so it is recognised only by this value.
			if ("add".equals(item)){
				imageHolder.imageView.setImageResource(R.drawable.addimage_icon);
				imageHolder.imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						me.iwf.photopicker.PhotoPicker.builder()
								.setPhotoCount(3)
								.setShowCamera(true)
								.setShowGif(true)
								.setPreviewEnabled(true)
								.start(activity, me.iwf.photopicker.PhotoPicker.REQUEST_CODE);
					}
				});

			}else {
				Glide.with( activity ).load( item )
						.error(R.drawable.logo)
						.into(imageHolder.imageView);
				// Cleared because holders are reused; a holder that once showed the add entry
				// would otherwise still open the picker.
				imageHolder.imageView.setOnClickListener(null);
			}
			
			

		}
	}
}
