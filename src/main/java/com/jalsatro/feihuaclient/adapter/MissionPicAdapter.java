/*
 * Shows a mission's demand pictures. Each entry is a file name that is appended to
 * ApiUrls.ORDER_DEMAND_IMAGE_URL and loaded with Glide. Tapping a picture opens a preview of all
 * of them, starting at the tapped one. The full-URL list used by that preview is shared by every
 * holder and rebuilt on each bind, so it always matches the current data.
 */
package com.jalsatro.feihuaclient.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseRecyclerAdapter;
import com.jalsatro.feihuaclient.global.ApiUrls;

import java.util.ArrayList;

public class MissionPicAdapter extends BaseRecyclerAdapter<String>
{
    private Activity activity;
    /**
     * There is one list for the whole adapter, and every click listener passes this same instance
     * to the preview.
     */
    private ArrayList<String> imageUrls = new ArrayList<String>();//用于点击后查看大图

    public MissionPicAdapter(  Activity activity )
    {
        this.activity = activity;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(  ViewGroup parent, int viewType )
    {
        if( viewType == 0 )
        {
            View itemView = View.inflate( activity, R.layout.item_missiondetail_pic, null );
            return new PicHolder( itemView );
        }
        return null;
    }

    @Override
    public int getItemCount()
    {
        return dataList.size();
    }

    @Override
    public void onBindViewHolder(  RecyclerView.ViewHolder holder, final int position )
    {
        if( holder instanceof PicHolder )
        {
            PicHolder picHolder = ( PicHolder ) holder;
            Glide.with( activity )
                    .load( ApiUrls.ORDER_DEMAND_IMAGE_URL + dataList.get( position ) )
                    .into( picHolder.imageView );
            // Rebuilt from scratch on each bind. Entries "a.jpg" and "b.jpg" become the base URL
            // plus each name, in order, so preview index 1 is the second entry.
            imageUrls.clear();
            for( int i = 0; i < dataList.size(); i++ )
            {
                imageUrls.add(ApiUrls.ORDER_DEMAND_IMAGE_URL + dataList.get( i ) );
            }
            picHolder.imageView.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick(  View v )
                {
                    me.iwf.photopicker.PhotoPreview.builder()
                            .setPhotos( imageUrls )
                            .setCurrentItem( position )
                            .setShowDeleteButton( false )
                            .start( activity, 1001 );

                }
            } );

        }
    }
}
