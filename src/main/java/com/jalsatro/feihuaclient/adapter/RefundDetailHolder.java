/*
 * Holds the views of one refund record row: avatar, title, time, status, detail text, amount, the
 * picture strip container and its three picture slots. The slots are also gathered into an array,
 * so callers can reach them by index instead of by field name.
 */
package com.jalsatro.feihuaclient.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsatro.feihuaclient.R;

public class RefundDetailHolder extends RecyclerView.ViewHolder
{

    public ImageView headView;
    public TextView titleText;
    public TextView timeText;
    public TextView statusText;
    public TextView statusDetailText;
    public TextView amountText;
    public View imagesView;
    public ImageView img1, img2, img3;
    public ImageView[] images;

    public RefundDetailHolder(  View itemView )
    {
        super( itemView );
        headView = itemView.findViewById( R.id.item_refound_detail_head );
        titleText = itemView.findViewById( R.id.item_refound_detail_title );
        timeText = itemView.findViewById( R.id.item_refound_detail_time );
        statusText = itemView.findViewById( R.id.item_refound_detail_status );
        statusDetailText = itemView.findViewById( R.id.item_refound_detail_status_text );
        amountText = itemView.findViewById( R.id.item_refound_detail_amount );
        imagesView = itemView.findViewById( R.id.item_refound_detail_img_view );
        img1 = itemView.findViewById( R.id.item_refound_detail_img1 );
        img2 = itemView.findViewById( R.id.item_refound_detail_img2 );
        img3 = itemView.findViewById( R.id.item_refound_detail_img3 );
        // The order img1, img2, img3 matches indices 0, 1 and 2, as used by getImageView and the
        // picture-binding loop.
        images = new ImageView[]{img1, img2, img3};
    }
    /**
     * Valid indices are 0-2; any other index throws ArrayIndexOutOfBoundsException.
     */
    public ImageView getImageView(int i){
        return images[i];
    }
}
