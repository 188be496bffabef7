/*
 * Binds the grab-order list. View type 0 rows show one mission's creation time, grab count, work
 * type, order time, demand and address, and tapping a row opens the detail screen with that
 * mission's order id. View type 1 is an empty-state row whose tap opens the screen for posting a
 * new mission. Which type each position gets comes from getItemViewType in the base adapter, not
 * from this class. The stored activity starts the detail screen, while the stored context starts
 * the posting screen.
 */
package com.jalsatro.feihuaclient.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseRecyclerAdapter;
import com.jalsatro.feihuaclient.model.PickMissionInfo;
import com.jalsatro.feihuaclient.ui.activity.EditNewMissionActivity;
import com.jalsatro.feihuaclient.ui.activity.PickMissionDetailActivity;

/**
 * 抢单页面adapter
 */
public class MissionListAdapter extends BaseRecyclerAdapter<PickMissionInfo>
{
    private Context context;
    private int type;
    private Activity activity;


    public MissionListAdapter(  Context context, Activity activity, int type )
    {
        this.context = context;
        this.activity = activity;
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(  ViewGroup parent, int viewType )
    {
        // Views are inflated against parent with attachToRoot false, so the RecyclerView supplies
        // the layout params; an unknown view type returns null.
        switch( viewType )
        {
            case 0:
                View missionView = LayoutInflater.from( parent.getContext() )
                        .inflate( R.layout.item_pick_mission, parent, false );
                return new MissionHolder( missionView );
            case 1:
                View emptyView = LayoutInflater.from( parent.getContext() )
                        .inflate( R.layout.layout_home_noorder, parent, false );
                return new EmptyHolder( emptyView );
        }
        return null;
    }

    @Override
    public void onBindViewHolder(  RecyclerView.ViewHolder holder, final int position )
    {
        if( holder instanceof MissionHolder )
        {
            MissionHolder missionHolder = ( MissionHolder ) holder;
            PickMissionInfo pickMissionInfo = dataList.get( position );
            // A null entry skips every setter, so a recycled row keeps the previous mission's text
            // and click target.
            if( pickMissionInfo != null )
            {
                // Each label is a fixed prefix plus the raw getter value; string concatenation
                // prints a null field as "null".
                missionHolder.dateText
                        .setText( "发布时间：" + pickMissionInfo.getCreateTime() );
                missionHolder.peopleText
                        .setText( pickMissionInfo.getGrabCount() + "人抢单" );
                missionHolder.shopNameText
                        .setText( "施工工种：" + pickMissionInfo.getWorkTypeName() );
                missionHolder.orderTimeText
                        .setText( "施工时间：" + pickMissionInfo.getOrderTime() );
                missionHolder.demandText
                        .setText( "任务需求：" + pickMissionInfo.getDemand() );
                missionHolder.locationText
                        .setText( "施工地区：" + pickMissionInfo.getAddress() );
                missionHolder.itemView.setOnClickListener( new View.OnClickListener()
                {
                    @Override
                    public void onClick(  View v )
                    {
                        Intent intent = new Intent( context, PickMissionDetailActivity.class );
                        // The order id is read from dataList at tap time, using the position
                        // captured when the row was bound.
                        intent.putExtra( "mission",
                                dataList.get( position ).getOrderId() );
                        activity.startActivity( intent );
                    }
                } );
            }

        }
        else
        {
            // EmptyHolder keeps no view references, so both tip views are looked up on every bind.
            // The second tip is hidden, and the first says no missions are posted yet and that
            // tapping the screen posts one.
            TextView tipText = ( TextView ) holder.itemView.findViewById( R.id.home_noOrde_tip );

            TextView secondTipText = ( TextView ) holder.itemView.findViewById( R.id.home_noOrde_tip2 );
            tipText.setText( "暂时没有发布抢单任务\n点击屏幕发布任务" );
            secondTipText.setVisibility( View.GONE );
            holder.itemView.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick(  View v )
                {
                    // 跳转发布新订单
                    context.startActivity( new Intent( context, EditNewMissionActivity.class ) );
                }
            } );
        }


    }


    /**
     * Finds the six text views of one mission row once per inflated view, so binding does not
     * repeat the lookups.
     */
    class MissionHolder extends RecyclerView.ViewHolder
    {

        public TextView dateText;
        public TextView peopleText;
        public TextView shopNameText;
        public TextView orderTimeText;
        public TextView demandText;
        public TextView locationText;

        public MissionHolder(  View itemView )
        {
            super( itemView );
            dateText = itemView.findViewById( R.id.pick_mission_date );
            peopleText = itemView.findViewById( R.id.pick_mission_people );
            shopNameText = itemView.findViewById( R.id.item_pick_mission_shop_name );
            orderTimeText = itemView.findViewById( R.id.item_pick_missione_time );
            demandText = itemView.findViewById( R.id.item_pick_mission_require );
            locationText = itemView.findViewById( R.id.item_pick_mission_loction );
        }
    }


    /**
     * Holds only the item view; its child views are found during binding.
     */
    class EmptyHolder extends RecyclerView.ViewHolder
    {

        public EmptyHolder(  View itemView )
        {
            super( itemView );
        }
    }
}
