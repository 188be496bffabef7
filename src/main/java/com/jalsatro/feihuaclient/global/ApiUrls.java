/*
 * Collects every server address the client uses, each built by prefixing baseUrl. The first group
 * are image folder prefixes, each ending in a slash so a file name can be appended. The rest are
 * request endpoints ending in ".app", grouped by server module: appUser for login, profile and
 * collections; appAddress for addresses; appCusIndex for home, city, shop, product and worker
 * browsing; appWorkerOrder for worker orders, grab orders and refunds; appShopOrder for carts,
 * shop orders and payment; appComment for comment lists. All members are static, so callers read
 * the fields directly and never create an instance.
 */
package com.jalsatro.feihuaclient.global;

/**
 * Because baseUrl is not final, none of the URL fields are compile-time constants. Java computes
 * them once, in declaration order, when the class initializes. Several fields carry the same
 * comment but point to different modules, for example SHOP_ORDER_DETAIL_URL,
 * WORKER_ORDER_DETAIL_URL and ORDER_DETAIL_URL, or ORDER_PAY_URL and WORKER_ORDER_PAY_URL. Choose
 * by the path, not by the comment.
 */
public class ApiUrls {

    /**
     * Declared above every field that reads it, so it is already set when they are built.
     * Assigning a new value at runtime changes only this field: each URL field keeps the string it
     * got at class initialization. To point at another server, change this initializer.
     */
    public static String baseUrl = "http://www.appserver.example:8080/";
    /* 分类图片地址 */
    public static final String CATEGORY_IMAGE_URL = baseUrl + "fm/src/main/webapp/upload/img/category/";
    /* 技工头像地址 */
    public static final String WORKER_HEAD_URL = baseUrl + "fm/src/main/webapp/upload/img/worker/head/";
    /* 焦点图片地址 */
    public static final String BANNER_IMAGE_URL = baseUrl + "fm/src/main/webapp/upload/img/banner/";
    /* 技工案例图片地址 */
    public static final String WORKER_CASE_IMAGE_URL = baseUrl + "fm/src/main/webapp/upload/img/worker/case/";
    /** 商品主图 */
    public static final String PRODUCT_MAIN_IMAGE_URL = baseUrl + "fm/src/main/webapp/upload/img/product/main/";
    /** 商品详情图 */
    public static final String PRODUCT_DETAIL_IMAGE_URL = baseUrl + "fm/src/main/webapp/upload/img/product/detail/";
    /** 商店LOGO */
    public static final String SHOP_LOGO_URL = baseUrl + "fm/src/main/webapp/upload/img/shop/logo/";
    /** 商店标识 */
    public static final String SHOP_SIGN_URL = baseUrl + "fm/src/main/webapp/upload/img/shop/sign/";
    /* 订单需求图片 */
    public static final String ORDER_DEMAND_IMAGE_URL = baseUrl + "fm/src/main/webapp/upload/img/order/demand/";

    /** 获取软件版本 */
    public static final String VERSION_URL = baseUrl + "appVersion/getVersion.app";
    /* 发送手机验证码 */
    public static final String SEND_SMS_URL = baseUrl + "appUser/sendSms.app";
    /* 注册用户 */
    public static final String REGISTER_URL = baseUrl + "appUser/register.app";
    /* 用户登陆 */
    public static final String LOGIN_URL = baseUrl + "appUser/login.app";
    /* 用户登出 */
    public static final String LOGOUT_URL = baseUrl + "appUser/logout.app";
    /* 编辑用户密码 */
    public static final String EDIT_PASSWORD_URL = baseUrl + "appUser/editPwd.app";
    /* 获取用户信息 */
    public static final String USER_INFO_URL = baseUrl + "appUser/info.app";
    /* 提交意见反馈 */
    public static final String FEEDBACK_SUBMIT_URL = baseUrl + "appFeedBack/submit.app";
    /* 地址列表 */
    public static final String ADDRESS_LIST_URL = baseUrl + "appAddress/addressList.app";
    /* 编辑地址 */
    public static final String EDIT_ADDRESS_URL = baseUrl + "appAddress/editAddress.app";
    /* 获取技工列表 */
    public static final String WORKER_LIST_URL = baseUrl + "appCusIndex/workerList.app";
    /* 获取工类列表 */
    public static final String WORK_TYPE_LIST_URL = baseUrl + "appWorkType/workTypeList.app";
    /* 技工下单 */
    public static final String WORKER_ORDER_URL = baseUrl + "appWorkerOrder/order.app";
    /* 技工评论列表 */
    public static final String WORKER_COMMENT_LIST_URL = baseUrl + "appComment/workerCommentList.app";
    /* 订单评论列表 */
    public static final String ORDER_COMMENT_LIST_URL = baseUrl + "appComment/orderCommentList.app";
    /* 订单列表 */
    public static final String STATUS_ORDER_LIST_URL = baseUrl + "appWorkerOrder/statusOrderList.app";
    /* 订单详情 */
    public static final String WORKER_ORDER_DETAIL_URL = baseUrl + "appWorkerOrder/workerOrderDetail.app";
    /* 客户修改订单 */
    public static final String CUSTOMER_UPDATE_ORDER_URL = baseUrl + "appWorkerOrder/customerUpdateOrder.app";
    /* 商品分类 */
    public static final String CATEGORY_LIST_URL = baseUrl + "appCusIndex/categoryList.app";
    /* 获取树形列表 */
    public static final String TREE_LIST_URL = baseUrl + "appCusIndex/treeList.app";
    /* 主页信息 */
    public static final String INDEX_URL = baseUrl + "appCusIndex/index.app";
    /* 开放城市 */
    public static final String OPEN_CITY_URL = baseUrl + "appCusIndex/openCity.app";
    /* 查询是否城市开放 */
    public static final String IS_OPEN_URL = baseUrl + "appCusIndex/isOpen.app";
    /** 商店列表 */
    public static final String SHOP_LIST_URL = baseUrl + "appCusIndex/shopList.app";
    /** 商店详情 */
    public static final String SHOP_DETAIL_URL = baseUrl + "appCusIndex/shopDetail.app";
    /** 商店评论列表 */
    public static final String SHOP_COMMENT_URL = baseUrl + "appCusIndex/shopComment.app";
    /** 商品详情 */
    public static final String PRODUCT_DETAIL_URL = baseUrl + "appCusIndex/productDetail.app";
    /** 规格详情 */
    public static final String ITEM_DETAIL_URL = baseUrl + "appCusIndex/itemDetail.app";
    /** 商品下单 */
    public static final String SHOP_ORDER_URL = baseUrl + "appShopOrder/order.app";
    /** 购物车列表 */
    public static final String CARTS_LIST_URL = baseUrl + "appShopOrder/cartsList.app";
    /** 添加购物车 */
    public static final String ADD_CARTS_URL = baseUrl + "appShopOrder/addCarts.app";
    /** 删除购物车 */
    public static final String DEL_CARTS_URL = baseUrl + "appShopOrder/delCarts.app";
    /** 修改购物车 */
    public static final String UPDATE_CARTS_URL = baseUrl + "appShopOrder/updateCarts.app";
    /* 技工订单支付 */
    public static final String WORKER_ORDER_PAY_URL = baseUrl + "appWorkerOrder/pay.app";
    /** 支付列表 */
    public static final String PAY_LIST_URL = baseUrl + "appShopOrder/payList.app";
    /** 订单列表 */
    public static final String SHOP_ORDER_LIST_URL = baseUrl + "appShopOrder/shopOrderList.app";
    /** 技工详情 */
    public static final String WORKER_DETAIL_URL = baseUrl + "appCusIndex/workerDetail.app";
    /** 评论列表 */
    public static final String COMMENT_LIST_URL = baseUrl + "appCusIndex/commentList.app";
    /** 商品评论 */
    public static final String PRODUCT_COMMENT_URL = baseUrl + "appCusIndex/productComment.app";
    /** 订单支付 */
    public static final String ORDER_PAY_URL = baseUrl + "appShopOrder/orderPay.app";
    /** 订单详情 */
    public static final String SHOP_ORDER_DETAIL_URL = baseUrl + "appShopOrder/shopOrderDetail.app";
    /* 订单评论 */
    public static final String WORKER_COMMENT_URL = baseUrl + "appWorkerOrder/comment.app";
    /** 确认订单 */
    public static final String CONFIRM_ORDER_URL = baseUrl + "appShopOrder/confirmOrder.app";
    /** 订单评论 */
    public static final String SHOP_ORDER_COMMENT_URL = baseUrl + "appShopOrder/comment.app";
    /** 取消订单 */
    public static final String CANCEL_ORDER_URL = baseUrl + "appShopOrder/cancelOrder.app";
    /** 上传头像 */
    public static final String UPLOAD_HEAD_PIC_URL = baseUrl + "appUser/uploadHeadPic.app";
    /** 编辑昵称 */
    public static final String EDIT_NICK_NAME_URL = baseUrl + "appUser/editNickName.app";
    /** 商品列表 */
    public static final String PRODUCT_LIST_URL = baseUrl + "appCusIndex/productList.app";
    /** 搜索商品 */
    public static final String SEARCH_PRODUCT_URL = baseUrl + "appCusIndex/searchProduct.app";
    /** 删除收藏 */
    public static final String DEL_COLLECTION_URL = baseUrl + "appUser/delCollection.app";
    /** 添加收藏 */
    public static final String ADD_COLLECTION_URL = baseUrl + "appUser/addCollection.app";
    /** 收藏列表 */
    public static final String COLLECTION_LIST_URL = baseUrl + "appUser/getCollectionList.app";
    /** 获取用户昵称 */
    public static final String GET_NICK_NAME_URL = baseUrl + "appCusIndex/getNickName.app";
    /** 抢单 */
    public static final String GRAB_ORDER_URL = baseUrl + "appWorkerOrder/grabOrder.app";
    /** 用户抢单列表 */
    public static final String USER_GRAB_LIST_URL = baseUrl + "appWorkerOrder/userGrab/list.app";
    /** 订单详情 */
    public static final String ORDER_DETAIL_URL = baseUrl + "appWorkerOrder/orderDetail.app";
    /** 抢单技工列表 */
    public static final String GRAB_ORDER_WORKER_LIST_URL = baseUrl + "appWorkerOrder/grabOrder/workerList.app";
    /** 选择技工 */
    public static final String CHOICE_WORKER_URL = baseUrl + "appWorkerOrder/grabOrder/choiceWorker.app";
    /** 申请退款 */
    public static final String REFUND_APPLY_URL = baseUrl + "appWorkerOrder/refund/apply.app";
    /** 用户退款列表 */
    public static final String USER_REFUND_LIST_URL = baseUrl + "appWorkerOrder/userRefund/list.app";
    /** 取消退款 */
    public static final String REFUND_CANCEL_URL = baseUrl + "appWorkerOrder/refund/cancel.app";
    /** 介入处理 */
    public static final String REFUND_INTERVENTION_URL = baseUrl + "appWorkerOrder/refund/intervention.app";
}
