/*
 * Builds the user's personal page: login and register links or the user name and a logout entry,
 * shortcuts to the cart, collection, comments, address and personal center screens, feedback,
 * cache cleanup, a customer-service call dialog and an about page. updateLoginState reads
 * UserSession and switches the views to match. When the user is logged in, it also fetches the
 * profile from the server and writes the name, phone and picture back into UserSession. The
 * isLoggedIn field stores that state for the click handlers, so it is only as fresh as the last
 * call from loadData or from a ProductBean, CategoryBean or LogoutEvent. Logout calls the server,
 * clears the session on success and posts a CategoryBean, which both this fragment and
 * MessageFragment handle.
 */
package com.jalsatro.feihuaclient.ui.home;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.bean.CategoryBean;
import com.jalsatro.feihuaclient.bean.ProductBean;
import com.jalsatro.feihuaclient.base.BaseFragment;
import com.jalsatro.feihuaclient.base.BaseModel;
import com.jalsatro.feihuaclient.event.LogoutEvent;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.FeiHuaClientAplicaton;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.jalsatro.feihuaclient.model.UserInfo;
import com.jalsatro.feihuaclient.ui.activity.AboutUsActivity;
import com.jalsatro.feihuaclient.ui.activity.AddressManageActivity;
import com.jalsatro.feihuaclient.ui.activity.FeedBackActivity;
import com.jalsatro.feihuaclient.ui.activity.LoginActivity;
import com.jalsatro.feihuaclient.ui.activity.MyCollectionActivity;
import com.jalsatro.feihuaclient.ui.activity.MyCommentActivity;
import com.jalsatro.feihuaclient.ui.activity.PersonalCenterActivity;
import com.jalsatro.feihuaclient.ui.activity.RegisterActivity;
import com.jalsatro.feihuaclient.ui.activity.ShoppingCartActivity;
import com.jalsatro.feihuaclient.callback.ResponseCallback;
import com.jalsatro.feihuaclient.utils.CacheUtils;
import com.jalsatro.feihuaclient.utils.CircleCropTransformation;
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.jalsatro.feihuaclient.utils.DimenUtils;
import com.jalsatro.feihuaclient.utils.JsonParser;
import com.jalsatro.feihuaclient.utils.LogUtils2;
import com.jalsatro.feihuaclient.utils.ToastUtils2;
import com.google.gson.reflect.TypeToken;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseFragment implements View.OnClickListener{


  private TextView loginText;
  private TextView registerText;
  private FrameLayout cartLayout;
  private FrameLayout collectionLayout;
  private FrameLayout commentLayout;
  private TextView addressText;
  private ImageView messageSwitch;
  private TextView cacheText;
  private TextView logoutText;
  private TextView feedbackText;
  private View rootView;
  private LinearLayout loginRegisterLayout;
  private TextView personalCenterText;
  private LinearLayout backgroundLayout;
  private ImageView headImage;
  private TextView userNameText;
  private TextView customerServiceText;
  private TextView aboutUsText;
  private View statusBarView;

  @Override
  public View createContentView() {
    rootView =View.inflate(context, R.layout.fragment_mine,null);
    statusBarView = rootView.findViewById(R.id.fake_statusbar_view);
    loginText = rootView.findViewById(R.id.tv_mine_login);
    registerText = rootView.findViewById(R.id.tv_mine_register);
    loginRegisterLayout = rootView.findViewById(R.id.linear_mine_registerAndLogin);
    userNameText = rootView.findViewById(R.id.tv_mine_userName);
    cartLayout = rootView.findViewById(R.id.frame_mine_myCart);
    collectionLayout = rootView.findViewById(R.id.frame_mine_myCollection);
    commentLayout = rootView.findViewById(R.id.frame_mine_myComment);
    backgroundLayout = rootView.findViewById(R.id.linear_mine_bg);
    addressText = rootView.findViewById(R.id.tv_mine_addressmanage);
    messageSwitch = rootView.findViewById(R.id.rbtn_mine_messageSwitch);
    cacheText = rootView.findViewById(R.id.tv_mine_cleanCache);
    logoutText = rootView.findViewById(R.id.tv_mine_logout);
    feedbackText = rootView.findViewById(R.id.tv_mine_feedback);
    personalCenterText = rootView.findViewById(R.id.tv_mine_personalCenter);
    headImage = rootView.findViewById(R.id.iv_mine_headPic);
    customerServiceText = rootView.findViewById(R.id.tv_mine_customerService);
    aboutUsText = rootView.findViewById(R.id.tv_mine_aboutus);

    // All views are looked up before this point because showCacheSize and loadBackground write to
    // cacheText and backgroundLayout.
    showCacheSize();
    loadBackground();
    // Paired with the unregister call in onDestroy.
    EventBus.getDefault().register(this);
    bindClickListeners();
    // Sets the inherited firstLoad flag once the content view exists.
    onContentViewSet();

    return rootView;
  }

  private void showCacheSize() {
    try {
      // Shows the size text from CacheUtils; if that call fails, the error is printed and the old
      // text stays.
      String size = CacheUtils.getTotalCacheSize(context);
      cacheText.setText(size);
    }catch (Exception e){
      e.printStackTrace();
    }

  }

  private void loadBackground() {
      // Uses a custom ViewTarget because the image is set as the layout's background, not loaded
      // into an ImageView; getCurrent takes the drawable's current frame.
      ViewTarget target = new ViewTarget<LinearLayout, GlideDrawable>(backgroundLayout) {
        @Override
        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
          view.setBackgroundDrawable(resource.getCurrent());
        }
      };
      Glide.with(this).load(R.drawable.mine_bg).into(target);
  }

  private void bindClickListeners() {
    loginText.setOnClickListener(this);
    registerText.setOnClickListener(this);
    cartLayout.setOnClickListener(this);
    collectionLayout.setOnClickListener(this);
    commentLayout.setOnClickListener(this);
    addressText.setOnClickListener(this);
    messageSwitch.setOnClickListener(this);
    cacheText.setOnClickListener(this);
    logoutText.setOnClickListener(this);
    feedbackText.setOnClickListener(this);
    personalCenterText.setOnClickListener(this);
    customerServiceText.setOnClickListener(this);
    aboutUsText.setOnClickListener(this);
  }

  @Override
  public void loadData() {
    updateLoginState();
  }

  @Override
  public void setData(BaseModel ob) {

  }

  /**
   * Last value read by updateLoginState; the click handlers below rely on it instead of querying
   * UserSession again.
   */
  private boolean isLoggedIn;
  private void updateLoginState(){
    isLoggedIn = UserSession.isLoggedIn();
    if (isLoggedIn){
      loginRegisterLayout.setVisibility(View.GONE);
      userNameText.setVisibility(View.VISIBLE);
      logoutText.setVisibility(View.VISIBLE);
      // Profile data fills in later through the asynchronous fetchUserInfo response.
      fetchUserInfo();
    }else{
      loginRegisterLayout.setVisibility(View.VISIBLE);
      userNameText.setVisibility(View.GONE);
      logoutText.setVisibility(View.GONE);
      // After logout, resets the avatar to the default so the previous user's picture is not left
      // showing.
      headImage.setImageResource(R.drawable.user_head_img);
    }
  }

  /**
   * When the user is not logged in, shows a short "please log in first" toast and opens
   * LoginActivity in place of the requested screen.
   */
  private void startActivityIfLoggedIn(Class<?> cls){
    if (isLoggedIn){
      startActivity(new Intent(context,cls));
    }else{
      ToastUtils.showShort("请先登录");
      startActivity(new Intent(context,LoginActivity.class));
    }
  }


  @Override
  public void onClick(View v) {
    // Dispatches on view id; any id not listed does nothing.
    switch (v.getId()){
      case R.id.tv_mine_login:
        startActivity(new Intent(context, LoginActivity.class));
        break;
      case R.id.tv_mine_register:
        startActivity(new Intent(context, RegisterActivity.class));
        break;
      case R.id.frame_mine_myCart:
        startActivityIfLoggedIn(ShoppingCartActivity.class);
        break;
      case R.id.frame_mine_myCollection:
        startActivityIfLoggedIn(MyCollectionActivity.class);
        break;

      case R.id.frame_mine_myComment:
        startActivityIfLoggedIn(MyCommentActivity.class);
        break;
      case R.id.tv_mine_addressmanage:
        startActivityIfLoggedIn(AddressManageActivity.class);
        break;
      case R.id.tv_mine_personalCenter:
        startActivityIfLoggedIn(PersonalCenterActivity.class);
        break;
      case R.id.rbtn_mine_messageSwitch:
        // Only flips the selected state and toasts it as "true" or "false"; nothing is saved or
        // sent.
        messageSwitch.setSelected(!messageSwitch.isSelected());
        ToastUtils2.show(FeiHuaClientAplicaton.getAppContext(),messageSwitch.isSelected()+"");
        break;
      case R.id.tv_mine_cleanCache:
        showCleanCacheDialog();
        break;
      case R.id.tv_mine_feedback:
        // Unlike the other protected entries, a logged-out click here shows only the toast and
        // does not open LoginActivity.
        if (isLoggedIn){
          startActivity(new Intent(getActivity(), FeedBackActivity.class));
        }else{
          ToastUtils.showShort("请先登录");
        }
        break;
      case R.id.tv_mine_customerService:
        showContactDialog();
        break;
      case R.id.tv_mine_aboutus:
        startActivity(new Intent(context, AboutUsActivity.class));
        break;
      case R.id.tv_mine_logout:
        showLogoutDialog();
        break;

    }
  }

  private void showContactDialog() {
    // Bottom-anchored dialog at full width. Its contact row and cancel row are handled in the
    // click listener below.
    DialogPlus.newDialog(context).setContentHolder(new ViewHolder(R.layout.dialog_mine_contactus)).
            setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT).setCancelable(true).setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT).setGravity(Gravity.BOTTOM).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(DialogPlus dialog, final View view) {
        switch (view.getId()){
          case R.id.tv_mine_contactus:
            // The dialog closes before the permission check starts, so the system prompt appears
            // over the page.
            dialog.dismiss();
            Dexter.withActivity(getActivity()).withPermission(Manifest.permission.CALL_PHONE).withListener(new PermissionListener() {
              @Override
              public void onPermissionGranted(PermissionGrantedResponse response) {
                // The number comes from the clicked TextView's text, trimmed and with hyphens
                // removed; for example "400-123-4567" becomes tel:4001234567 for ACTION_CALL.
                String phone = ((TextView) view).getText().toString().trim().replace("-","");
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:"+phone));
                startActivity(intent);
              }

              // A denied permission silently ends the flow without a call or a message.
              @Override
              public void onPermissionDenied(PermissionDeniedResponse response) {

              }

              @Override
              public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                // Continues straight to the system prompt without showing a rationale of its own.
                token.continuePermissionRequest();
              }
            }).check();
            break;
          case R.id.tv_mine_cancel:
            dialog.dismiss();
            break;
        }
      }
    }).setGravity(Gravity.BOTTOM).create().show();

  }

  private void fetchUserInfo() {
    int userId = UserSession.getUserId();
    String token = UserSession.getToken();
    // Sends the session's user id and token as form parameters; tag(this) groups the request under
    // this fragment.
    PostRequest request = OkGo.<String>post(ApiUrls.USER_INFO_URL).tag(this)
            .params("userId",userId)
            .params("token",token);
    request.execute(new ResponseCallback() {
      @Override
      public void onResult(Response<String> response) {
        // The anonymous TypeToken subclass keeps the generic type BaseResponseData<UserInfo> for
        // JSON parsing.
        Type typeOfT = new TypeToken<BaseResponseData<UserInfo>>(){}.getType();
        BaseResponseData<UserInfo> baseResponseData = JsonParser.parseResponse(response.body(), typeOfT);

        // An unparseable body is ignored. A failure response passes its message to
        // CommonUtils.checkToken with the context.
        if (baseResponseData != null) {
          if (baseResponseData.isSuccess()){
            UserInfo userInfo = baseResponseData.getModel();
            showUserInfo(userInfo);
          }else{
            CommonUtils.checkToken(baseResponseData.getMessage(),context);
          }
        }
        // The raw body is logged whatever the outcome.
        LogUtils2.log(response.body());
      }
    });
  }

  private void showUserInfo(UserInfo userInfo) {
    String tel = userInfo.getTel();
    String userName = userInfo.getUserName();
    // Stores the profile in UserSession so other screens can read it without a new request.
    UserSession.setUserName(userName);
    UserSession.setTel(tel);
    UserSession.setUserPic(userInfo.getUserPic());

    userNameText.setText(userName);

    // The avatar URL is WORKER_HEAD_URL plus the returned picture path, shown with a placeholder
    // and cropped to a circle.
    Glide.with(context)
            .load(ApiUrls.WORKER_HEAD_URL+userInfo.getUserPic())
            .placeholder(R.drawable.user_head_img)
            .transform(new CircleCropTransformation(context))
            .into(headImage);
  }

  private void showLogoutDialog(){
    // Centered 270x140dp confirmation dialog.
    DialogPlus.newDialog(context).setContentHolder(new ViewHolder(R.layout.dialog_logout)).setContentHeight(DimenUtils.dpToPx(context,140))
            .setContentWidth(DimenUtils.dpToPx(context,270)).setGravity(Gravity.CENTER).setCancelable(true).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(DialogPlus dialog, View view) {
        // Any click in the dialog closes it; only tv_confirm starts the logout request.
        if (view.getId() == R.id.tv_confirm){
          logout();
        }
        dialog.dismiss();
      }
    }).create().show();
  }


  private void showCleanCacheDialog(){
    DialogPlus.newDialog(context).setContentHolder(new ViewHolder(R.layout.dialog_cleancache))
            .setGravity(Gravity.CENTER).setCancelable(true).setContentWidth(DimenUtils.dpToPx(context,270))
            .setContentHeight(DimenUtils.dpToPx(context,140)).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(DialogPlus dialog, View view) {
        if (view.getId() == R.id.tv_confirm){
          // Clears the cache, then recomputes the size so the label shows the new value.
          CacheUtils.clearCache(context);
          showCacheSize();
        }
        dialog.dismiss();
      }
    }).create().show();
  }




  private void logout() {
    int userId = UserSession.getUserId();
    String token = UserSession.getToken();
    // NO_CACHE makes each logout go to the server rather than reuse a stored response.
    PostRequest request = OkGo.<String>post(ApiUrls.LOGOUT_URL).tag(this).cacheMode(CacheMode.NO_CACHE)
            .params("userId",userId).params("token",token);

    request.execute(new ResponseCallback() {
      @Override
      public void onResult(Response<String> response) {
        Type typeOfT = new TypeToken<BaseResponseData>(){}.getType();
        BaseResponseData baseResponseData = JsonParser.parseResponse(response.body(), typeOfT);
        if (baseResponseData != null) {
          // The server message is toasted whether or not logout succeeded.
          ToastUtils.showShort(baseResponseData.getMessage());
          if (baseResponseData.isSuccess()){
            // On success: the analytics profile is signed off, the session is cleared, and a
            // CategoryBean is posted. That event resets this page through onBaseEvent and logs out
            // the chat client in MessageFragment.
            MobclickAgent.onProfileSignOff();
            UserSession.setLoggedIn(false,null);
            EventBus.getDefault().post(new CategoryBean());
          }
        }
      }
    });
  }


  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onBaseEvent(BaseModel event){
    // Any of these three events rereads the login state and refreshes the views; other BaseModel
    // events are ignored.
    if (event instanceof ProductBean||event instanceof CategoryBean||event instanceof LogoutEvent){
        updateLoginState();
    }


  }


  protected void onContentViewSet() {
    firstLoad = true;
  }

  @Override
  public void onDestroy() {
    // Unregisters before the base class tears down, mirroring the register call in
    // createContentView.
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }
}
