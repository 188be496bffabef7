/*
 * Holds the single image view of a picture cell, found once when the holder is created and reused
 * on every bind.
 */
package com.jalsatro.feihuaclient.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.jalsatro.feihuaclient.R;

class PicHolder extends RecyclerView.ViewHolder
{
    public ImageView imageView;

    public PicHolder(  View itemView )
    {
        super( itemView );
        imageView = itemView.findViewById( R.id.iv_missiondetail_pic );
    }
}
