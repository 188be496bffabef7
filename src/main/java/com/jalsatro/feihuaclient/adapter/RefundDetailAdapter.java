/*
 * Renders the timeline of one refund. Each entry is a refund record whose status code, 0 to 7,
 * picks the avatar, title, status line and detail text from fixed string arrays. onBindViewHolder
 * hides the picture strip and lets bindStatus fill the per-status content. It then writes the
 * amount from the shared RefundInfo, the time and the status description. For statuses 1 and 3 it
 * calls bindDeadline last, so the deadline text replaces the plain text just set. Only a status-1
 * record shows pictures, which bindPictures places into up to three slots that open a preview when
 * tapped.
 */
package com.jalsatro.feihuaclient.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseRecyclerAdapter;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.model.RefoundItemInfo;
import com.jalsatro.feihuaclient.model.RefundInfo;
import com.jalsatro.feihuaclient.utils.CircleCropTransformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RefundDetailAdapter extends BaseRecyclerAdapter<RefoundItemInfo>
{
    /**
     * statusTexts, statusDescriptions and stepDescriptions each hold eight entries indexed
     * directly by status 0-7. autoTexts index 0 is the suffix for waiting on confirmation, and
     * index 1 is the suffix for a rejection.
     */
    String[] statusTexts = {"取消退款", "申请", "同意", "拒绝", "自动退款", "平台同意", "平台拒绝", "平台审核中"};
    String[] statusDescriptions = {"取消退款", "发起退款申请，待大师傅确认", "已同意", "大师傅拒绝",
            "已超时", "平台介入", "平台介入", "平台介入"};
    String[] stepDescriptions = {"取消", "", "师傅已同意退款申请，退款金额将退回到您的支付账户。",
            "大师傅拒绝了退款申请，您可以申请平台介入或致电示例公司", "师傅超时未操作，退款金额将退回到您的支付账户。",
            "平台同意退款申请，退款金额将退回您账户，退款完成后，订单将自动关闭",
            "平台拒绝退款申请，该申请将自动关闭，订单将回到原有状态，谢谢支持",
            "您已申请平台介入，请等待平台裁决。"};
    String[] autoTexts = {"后自动通过", "后退款申请将自动关闭"};
    Activity activity;
    /**
     * Shared by all rows: its price is shown as the amount on every entry, and its name and worker
     * picture fill the worker rows.
     */
    RefundInfo refundInfo;
    private ArrayList<String> items;


    public RefundDetailAdapter( RefundInfo refundInfo, Activity activity )
    {
        this.activity = activity;
        this.refundInfo = refundInfo;
        this.items = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(  ViewGroup parent, int viewType )
    {
        RecyclerView.ViewHolder viewHolder = null;
        // Only view type 0 gets a holder; any other type leaves it null.
        switch( viewType )
        {
            case 0:
                View view = LayoutInflater.from( parent.getContext() )
                        .inflate( R.layout.item_refound_detail, parent, false );
                viewHolder = new RefundDetailHolder( view );
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(  RecyclerView.ViewHolder holder, int position )
    {
        if( holder instanceof RefundDetailHolder )
        {
            RefundDetailHolder detailHolder = ( RefundDetailHolder ) holder;
            RefoundItemInfo refoundItemInfo = dataList.get( position );
            if( refoundItemInfo != null )
            {
                int status = refoundItemInfo.getStatus();
                // Hidden first on every bind because holders are recycled; only the status-1
                // branch of bindStatus makes it visible again.
                detailHolder.imagesView.setVisibility( View.GONE );
                bindStatus( detailHolder, refoundItemInfo, status );
                String amountText = "退款金额：" + refundInfo.getPrice() + "元";
                detailHolder.amountText.setText( amountText );
                detailHolder.timeText.setText( refoundItemInfo.getCreateTime() );
                // status must be within 0-7, since it indexes the eight-entry array directly.
                detailHolder.statusText.setText( statusDescriptions[status] );
                // Runs after the status text above is set, so the deadline version overwrites it;
                // if the time cannot be parsed, the plain text stays.
                if( status == 1 || status == 3 )
                    bindDeadline( refoundItemInfo, detailHolder );

            }
        }


    }



    /**
     * 更新界面状态
     *
     * @param holder holder
     * @param refoundItemInfo 退款记录
     * @param status 状态
     */
    private void bindStatus(  RefundDetailHolder holder,
            RefoundItemInfo refoundItemInfo,
            int status )
    {
        // 头像
        String userName = UserSession.getUserName();
        // User rows use the session user's name and picture, and worker rows use the refund's name
        // and worker picture.
        String userPic = UserSession.getUserPic();

        String workerName = "";
        String workerPic = "";

        String headUrl = "";

        workerName = refundInfo.getName();
        workerPic = refundInfo.getWorkerPic();


        // User types 1 and 2 both take the session user's picture and type 3 takes the worker's,
        // all under ApiUrls.WORKER_HEAD_URL; any other type leaves headUrl empty.
        if( refoundItemInfo.getUserType() == 1 )
        {

            headUrl = ApiUrls.WORKER_HEAD_URL + userPic;
        }
        else if( refoundItemInfo.getUserType() == 2 )
        {

            headUrl = ApiUrls.WORKER_HEAD_URL + userPic;
        }
        else if( refoundItemInfo.getUserType() == 3 )
        {

            headUrl = ApiUrls.WORKER_HEAD_URL + workerPic;
        }


        switch( status )
        {
            // Cases 0 and 1 fall back to the user avatar drawable and cases 2-7 to the master
            // avatar drawable; every avatar is cropped to a circle.
            case 0:
                // 取消退款  退单
                holder.statusDetailText.setText( "您已经取消退款申请" );
                // This title comes from refundInfo.getName(), the same source as workerName.
                holder.titleText.setText( refundInfo.getName() );
                Glide.with( activity )
                        .load( headUrl )
                        .transform( new CircleCropTransformation( activity ) )
                        .error( R.drawable.user_head_img )
                        .into( holder.headView );
                break;
            case 1:
                // 申请退款
                holder.imagesView.setVisibility( View.VISIBLE );
                String reason = refoundItemInfo.getReason();
                String remark = refoundItemInfo.getRemark();
                bindPictures( refoundItemInfo, holder );
                String statusText = "退款原因：" + refoundItemInfo.getReason()
                        + "\n备注：" + refoundItemInfo.getRemark();
                holder.statusDetailText.setText( statusText );
                // A null session name shows as an empty title.
                holder.titleText.setText( userName != null ? userName : "" );
                Glide.with( activity )
                        .load( headUrl )
                        .transform( new CircleCropTransformation( activity ) )
                        .error( R.drawable.user_head_img )
                        .into( holder.headView );
                break;
            case 2:
                // 师傅同意退款
                Glide.with( activity )
                        .load( headUrl )
                        .error( R.drawable.master_head_img )
                        .transform( new CircleCropTransformation( activity ) )
                        .into( holder.headView );
                holder.titleText.setText( workerName != null ? workerName : "" );
                holder.statusDetailText.setText( stepDescriptions[status] );
                break;
            case 3:
                // 师傅拒绝
                Glide.with( activity )
                        .load( headUrl )
                        .error( R.drawable.master_head_img )
                        .transform( new CircleCropTransformation( activity ) )
                        .into( holder.headView );
                holder.titleText.setText( workerName != null ? workerName : "" );
                holder.statusDetailText.setText( stepDescriptions[status] );
                break;
            case 4:
                // 自动退款
                Glide.with( activity )
                        .load( headUrl )
                        .error( R.drawable.master_head_img )
                        .transform( new CircleCropTransformation( activity ) )
                        .into( holder.headView );
                holder.titleText.setText( workerName != null ? workerName : "" );
                holder.statusDetailText.setText( stepDescriptions[status] );
                break;
            case 5:
                // 平台同意
                Glide.with( activity )
                        .load( "" )
                        .error( R.drawable.master_head_img )
                        .transform( new CircleCropTransformation( activity ) )
                        .into( holder.headView );
                holder.titleText.setText( "系统通知" );
                holder.statusDetailText.setText( stepDescriptions[status] );
                break;
            case 6:
                // 平台拒绝
                Glide.with( activity )
                        .load( "" )
                        .error( R.drawable.master_head_img )
                        .transform( new CircleCropTransformation( activity ) )
                        .into( holder.headView );
                holder.titleText.setText( "系统通知" );
                holder.statusDetailText.setText( stepDescriptions[status] );
                break;
            case 7:
                // 平台介入
                Glide.with( activity )
                        .load( "" )
                        .error( R.drawable.master_head_img )
                        .transform( new CircleCropTransformation( activity ) )
                        .into( holder.headView );
                holder.titleText.setText( "系统通知" );
                holder.statusDetailText.setText( stepDescriptions[status] );
                break;
        }


    }

    /**
     * 显示时间
     *
     * @param refoundItemInfo 退款记录
     * @param holder holder
     */
    private void bindDeadline(  RefoundItemInfo refoundItemInfo, RefundDetailHolder holder )
    {
        try
        {
            String time = refoundItemInfo.getCreateTime();
            // The creation time is parsed in the "yyyy-MM-dd HH:mm:ss.S" form and reformatted
            // without the fraction. The output pattern starts with a space to separate the date
            // from the prefix text.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.S" );
            SimpleDateFormat dateFormat = new SimpleDateFormat( " yyyy-MM-dd HH:mm:ss" );
            Date date = simpleDateFormat.parse( time );
            // This is 72 hours in milliseconds: 72*60*60*1000 = 259,200,000, which fits in an int
            // before widening to long. A record created at 09:30:00.0 therefore gets a deadline of
            // 09:30:00 three days later.
            long lastTime = 72 * 60 * 60 * 1000;//最后期限时间 3天
            long targetTime = date.getTime() + lastTime;//最后时间
            date.setTime( targetTime );
            String format = dateFormat.format( date );
            // Status 1 replaces the status line with the waiting-confirmation text, the deadline
            // and autoTexts[0]. Status 3 replaces the detail text with the rejection text, the
            // deadline and autoTexts[1].
            if( refoundItemInfo.getStatus() == 1 )
            {
                //待大师傅确认
                holder.statusText
                        .setText( statusDescriptions[1] + format + autoTexts[0] );
            }
            else if( refoundItemInfo.getStatus() == 3 )
            {
                //大师傅拒绝
                holder.statusDetailText
                        .setText( stepDescriptions[3] + format + autoTexts[1] );
            }
        }
        catch( Exception e )
        {
            // 时间解析失败时保留原有文字
        }

    }

    /**
     * 显示图片
     *
     * @param refoundItemInfo 退款记录
     * @param holder holder
     */
    private void bindPictures(  RefoundItemInfo refoundItemInfo, RefundDetailHolder holder )
    {
        // With no picture list yet, the record's getPic() value is passed to setImages before the
        // list is read again.
        if( refoundItemInfo.getPics() == null )
        {
            refoundItemInfo.setImages( refoundItemInfo.getPic() );
        }
        final ArrayList<String> list = refoundItemInfo.getPics();
        // A recycled holder's slots are emptied first, so slots this record doesn't fill keep no
        // earlier pictures or listeners.
        for( ImageView slot : holder.images )
        {
            Glide.clear( slot );
            slot.setOnClickListener( null );
        }
        try
        {
            // A null or empty list leaves all three slots cleared.
            if( list != null && list.size() > 0 )
            {
                for( int i = 0; i < list.size(); i++ )
                {
                    // Slots map to list indices 0-2 and the loop ends at the fourth picture, so at
                    // most three are shown. The preview still receives the whole list.
                    ImageView imageView = holder.getImageView( i );
                    // 最多显示三张图片
                    if( i == 3 )
                    {
                        break;
                    }
                    Glide.with( activity ).load( list.get( i ) ).into( imageView );

                    // Copied into a final local so the listener opens the preview at the tapped
                    // picture's index.
                    final int position = i;
                    imageView.setOnClickListener( new View.OnClickListener()
                    {
                        @Override
                        public void onClick(  View v )
                        {
                            me.iwf.photopicker.PhotoPreview.builder()
                                    .setPhotos( list )
                                    .setCurrentItem( position )
                                    .setShowDeleteButton( false )
                                    .start( activity, 1001 );
                        }
                    } );
                }
            }

        }
        catch( Exception e )
        {
            // 图片加载异常时忽略
        }

    }


}
