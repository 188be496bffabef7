/*
 * Drives the home screen as a fixed four-row list: a banner header with three shortcut entries, a
 * masters row, a shops row, and a two-column grid of recommended products. setHomeInfo stores the
 * data and rebinds every row, and each bind reads its own slice of HomeInfo. Rows 1 and 2 share
 * one holder type that contains a nested horizontal list, so their binds swap that list's
 * decoration and child adapter according to the position. The header's Banner is kept in a field
 * so the host can pause and resume it through stopAutoPlay and startAutoPlay. The three shortcut
 * taps are routed to this class's onClick by view id.
 */
package com.jalsatro.feihuaclient.adapter.home;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.decoration.GridEdgeDecoration;
import com.jalsatro.feihuaclient.decoration.GridSpacingDecoration;
import com.jalsatro.feihuaclient.decoration.HorizontalSpaceDecoration;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.model.BannerInfo;
import com.jalsatro.feihuaclient.model.HomeInfo;
import com.jalsatro.feihuaclient.ui.activity.BannerH5Acitivity;
import com.jalsatro.feihuaclient.ui.activity.FactoryListActivity;
import com.jalsatro.feihuaclient.ui.activity.MasterListActivity;
import com.jalsatro.feihuaclient.ui.activity.ShopListActivity;
import com.jalsatro.feihuaclient.ui.widget.BannerImageLoader;
import com.jalsatro.feihuaclient.ui.widget.NoScrollRecyclerView;
import com.jalsatro.feihuaclient.utils.DimenUtils;
import com.jalsatro.feihuaclient.utils.LogUtils2;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter implements View.OnClickListener{

    /**
     * View type 1 covers both position 1 and position 2. onBindViewHolder tells those two rows
     * apart by position.
     */
    private final int TYPE_HEADER = 0;
    private final int TYPE_MASTER_SHOP = 1;
    private final int TYPE_RECOMMEND = 2;

    /**
     * Replaced on every header bind and null until the first one. Until then, startAutoPlay and
     * stopAutoPlay do nothing.
     */
    private Banner bannerView;
    private Context context;
    /**
     * Null until setHomeInfo is called. The header case reads it without a check, while the other
     * rows test it for null.
     */
    private HomeInfo homeInfo;
    /**
     * Layout managers, decorations and child adapters are set on a holder's first bind for its row
     * and then reused, so later binds only push new data. Rows 1 and 2 share a view type, so a
     * holder that served the other row gets its row's set again.
     */
    private LinearLayoutManager masterLayoutManager;
    private LinearLayoutManager shopLayoutManager;
    /**
     * Doubles as the recommend row's setup flag. The grid and spacing are attached only on the
     * first recommend bind, and later binds just push data.
     */
    private GridLayoutManager productLayoutManager;
    private HorizontalSpaceDecoration masterDecoration;
    private GridEdgeDecoration shopDecoration;
    private GridSpacingDecoration productDecoration;
    private MasterAdapter masterAdapter;
    private ShopAdapter shopAdapter;
    private RecommendProductAdapter productAdapter;

    public HomeAdapter(Context context) {
        this.context = context;
        // The three decorations are built once with spacings of 8, 3 and 6 dp converted to pixels.
        // Because the same instances are reused, removeItemDecoration in the row binds can find
        // and remove them by identity.
        masterDecoration = new HorizontalSpaceDecoration(DimenUtils.dpToPx(context, 8.0F));
        shopDecoration = new GridEdgeDecoration(DimenUtils.dpToPx(context, 3.0F));
        productDecoration = new GridSpacingDecoration(DimenUtils.dpToPx(context, 6.0F));
    }

    public void setHomeInfo(HomeInfo homeInfo) {
        this.homeInfo = homeInfo;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the three declared types create a holder. getItemViewType yields one of them for
        // each position from 0 to 3.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TYPE_HEADER) {
            View holderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_header, parent, false);
            viewHolder = new HomeHeaderViewHolder(holderView);
        } else if (viewType == TYPE_MASTER_SHOP) {
            View holderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_masterandshop, parent, false);
            viewHolder = new HomeMasterShopViewHolder(holderView);
        } else if (viewType == TYPE_RECOMMEND) {
            View holderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_recommend, parent, false);
            viewHolder = new HomeRecommendViewHolder(holderView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on view type. The masters and shops rows both land in TYPE_MASTER_SHOP.
        switch (holder.getItemViewType()) {
            case TYPE_HEADER:
                //banner 图
                final List<BannerInfo> bannerList = homeInfo.getBannerList();
                List<String> bannerImageList = new ArrayList<>();
                bannerImageList.clear();
                // Each banner URL is the base URL plus the entry's picture path, kept in the same
                // order as bannerList. For example, a pic of "a.jpg" becomes BANNER_IMAGE_URL +
                // "a.jpg".
                for (int i = 0; i < bannerList.size(); i++) {
                    String imageUrl = ApiUrls.BANNER_IMAGE_URL + bannerList.get(i).getPic();
                    bannerImageList.add(imageUrl);
                }
                HomeHeaderViewHolder homeHeaderViewHolder = (HomeHeaderViewHolder) holder;

                //设置banner
                bannerView = homeHeaderViewHolder.bannerView.setImages(bannerImageList)                  //设置图片集合
                        .setImageLoader(new BannerImageLoader())    //图片加载器
                        .isAutoPlay(true)                           //设置自动轮播
                        .setIndicatorGravity(6)                     //设置指示器的位置
                        .setIndicatorGravity(1)
                        .setOnBannerListener(new OnBannerListener() {
                            @Override
                            public void OnBannerClick(int position) {
                                // The click position indexes bannerList directly, which works
                                // because the image list was built from it one-to-one. A null
                                // entry ignores the tap; otherwise the whole entry is passed to
                                // BannerH5Acitivity.
                                BannerInfo info = bannerList.get(position);
                                if (info != null) {
                                    Intent intent = new Intent(context,BannerH5Acitivity.class);
                                    intent.putExtra("bannerInfo",info);
                                    context.startActivity(intent);
                                }
                            }
                        })
                        .start();

                // All three shortcut layouts share this adapter as their listener. onClick tells
                // them apart by view id.
                homeHeaderViewHolder.factoryLayout.setOnClickListener(this);
                homeHeaderViewHolder.shopLayout.setOnClickListener(this);
                homeHeaderViewHolder.masterLayout.setOnClickListener(this);


                break;

            case TYPE_MASTER_SHOP:
                //师傅
                if (position == 1) {

                    HomeMasterShopViewHolder masterShopViewHolder = (HomeMasterShopViewHolder) holder;
                    masterShopViewHolder.titleView.setText(context.getResources().getString(R.string.master));

                    // Both rows share a view type, so this holder may have served the shops row.
                    // The shop spacing is removed, and the layout manager and spacing are attached
                    // only while the holder has no spacing, so the decoration is never added twice.
                    masterShopViewHolder.recyclerView.removeItemDecoration(shopDecoration);
                    if (masterShopViewHolder.recyclerView.getItemDecorationCount() == 0) {
                        masterLayoutManager = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
                        masterShopViewHolder.recyclerView.setLayoutManager(masterLayoutManager);
                        masterShopViewHolder.recyclerView.addItemDecoration(masterDecoration);
                    }

                    // All three levels must be non-null. Otherwise the nested list keeps whatever
                    // adapter and items it already showed.
                    if (homeInfo != null && homeInfo.getWorkerList() != null && homeInfo.getWorkerList().getList() != null) {
                        // A holder that does not show the master adapter yet gets a new one; later
                        // binds only replace its data.
                        if (masterAdapter == null || masterShopViewHolder.recyclerView.getAdapter() != masterAdapter) {
                            masterAdapter = new MasterAdapter(context);
                            masterAdapter.replaceData(homeInfo.getWorkerList().getList());
                            masterShopViewHolder.recyclerView.setAdapter(masterAdapter);
                        } else {
                            masterAdapter.replaceData(homeInfo.getWorkerList().getList());
                        }
                    }

                    // A new listener is set on every bind, so a holder moved between rows 1 and 2
                    // opens the list that matches its current row.
                    masterShopViewHolder.moreView.setOnClickListener(new View.OnClickListener() {
                        Intent intent;

                        @Override
                        public void onClick(View v) {
                            intent = new Intent(context, MasterListActivity.class);
                            context.startActivity(intent);
                        }
                    });
                }

                //商家
                if (position == 2) {
                    HomeMasterShopViewHolder masterShopViewHolder = (HomeMasterShopViewHolder) holder;
                    masterShopViewHolder.titleView.setText(context.getResources().getString(R.string.shop));

                    // This mirrors the masters row: the masters spacing is removed first, so the
                    // zero-count check attaches the shop layout and spacing exactly once.
                    masterShopViewHolder.recyclerView.removeItemDecoration(masterDecoration);
                    if (masterShopViewHolder.recyclerView.getItemDecorationCount() == 0) {
                        shopLayoutManager = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
                        masterShopViewHolder.recyclerView.setLayoutManager(shopLayoutManager);
                        masterShopViewHolder.recyclerView.addItemDecoration(shopDecoration);
                    }

                    if (homeInfo != null && (homeInfo.getShopList() != null && homeInfo.getShopList().getList() != null)) {
                        // The same rule as the masters row: a new ShopAdapter is made when this
                        // holder is not already showing the current one, and otherwise only its
                        // data is replaced.
                        if (shopAdapter == null || masterShopViewHolder.recyclerView.getAdapter() != shopAdapter) {
                            shopAdapter = new ShopAdapter(context);
                            shopAdapter.replaceData(homeInfo.getShopList().getList());
                            masterShopViewHolder.recyclerView.setAdapter(shopAdapter);
                        } else {
                            shopAdapter.replaceData(homeInfo.getShopList().getList());
                        }

                    }

                    masterShopViewHolder.moreView.setOnClickListener(new View.OnClickListener() {

                        Intent intent;
                        @Override
                        public void onClick(View v) {
                            intent = new Intent(context, ShopListActivity.class);
                            context.startActivity(intent);
                        }
                    });

                    // A debug log is written on each shops-row bind.
                    LogUtils2.log("HOMEAdapter","shop");
                }
                break;

            case TYPE_RECOMMEND:
                HomeRecommendViewHolder homeRecommendViewHolder = (HomeRecommendViewHolder) holder;
                homeRecommendViewHolder.titleView.setText(context.getResources().getString(R.string.recommend));

                if (productLayoutManager == null) {
                    productLayoutManager = new GridLayoutManager(context,2);
                    homeRecommendViewHolder.recyclerView.setLayoutManager(productLayoutManager);
                    homeRecommendViewHolder.recyclerView.addItemDecoration(productDecoration);
                }

                // A null product list leaves the grid as it was. Only one row uses this adapter,
                // so the check is just whether it exists yet.
                if (homeInfo != null && homeInfo.getProList() != null ) {
                    if (productAdapter == null) {
                        productAdapter = new RecommendProductAdapter(context);
                        productAdapter.replaceData(homeInfo.getProList());
                        homeRecommendViewHolder.recyclerView.setAdapter(productAdapter);
                    } else {
                        productAdapter.replaceData(homeInfo.getProList());
                    }
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The count is fixed at four whatever the data holds. Each row shows empty content when
        // its part of homeInfo is missing.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else if (position == 1 || position == 2) {
            return TYPE_MASTER_SHOP;
        } else if (position == 3) {
            return TYPE_RECOMMEND;
        }
        return super.getItemViewType(position);
    }

    class HomeHeaderViewHolder extends RecyclerView.ViewHolder {
        private Banner bannerView;
        private LinearLayout factoryLayout;
        private LinearLayout shopLayout;
        private LinearLayout masterLayout;
        public HomeHeaderViewHolder(View itemView) {
            super(itemView);
            bannerView = (Banner) itemView.findViewById(R.id.banner_home_banner);
            factoryLayout = (LinearLayout) itemView.findViewById(R.id.linear_home_factory);
            masterLayout = (LinearLayout) itemView.findViewById(R.id.linear_home_master);
            shopLayout = (LinearLayout) itemView.findViewById(R.id.linear_home_shop);
        }
    }

    class HomeMasterShopViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView moreView;
        private RecyclerView recyclerView;
        public HomeMasterShopViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_home_itemName);
            moreView = (TextView) itemView.findViewById(R.id.tv_home_more);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_home_item);
            recyclerView.setFocusable(false);
        }

    }

    class HomeRecommendViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView moreView;
        private NoScrollRecyclerView recyclerView;

        public HomeRecommendViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_home_recommend);
            moreView = (TextView) itemView.findViewById(R.id.tv_home_recommendmore);
            recyclerView = (NoScrollRecyclerView) itemView.findViewById(R.id.recycler_home_recommend);
            recyclerView.setFocusable(false);

        }
    }

    /**
     * Stops autoplay when a header bind has already stored the banner; otherwise nothing happens.
     */
    public void stopAutoPlay() {
        if (bannerView != null) {
            bannerView.stopAutoPlay();
        }
    }

    /**
     * Resumes autoplay when a header bind has already stored the banner; otherwise nothing
     * happens.
     */
    public void startAutoPlay() {
        if (bannerView != null) {
            bannerView.startAutoPlay();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the three shortcut ids set up in the header bind are handled. Any other view passed
        // in is ignored.
        switch (v.getId()) {
            //厂家
            case R.id.linear_home_factory:
                Intent factoryIntent = new Intent(context, FactoryListActivity.class);
                context.startActivity(factoryIntent);
                break;
            //商家
            case R.id.linear_home_shop:
                Intent shopIntent = new Intent(context, ShopListActivity.class);
                context.startActivity(shopIntent);
                break;
            //师傅
            case R.id.linear_home_master:
                Intent masterIntent = new Intent(context, MasterListActivity.class);
                context.startActivity(masterIntent);
                break;
        }

    }
}
