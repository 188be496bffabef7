/*
 * Lets the user rate and comment on one product order, then posts the review. onCreate binds the
 * views, registers the title bar's right text as the submit action, and fills in the product
 * summary from the intent extras. The orderId read there is the one submitComment sends later. A
 * rating below one whole star is refused on the device. Otherwise the rating, the trimmed text and
 * the order id go to the server, and a successful reply closes the screen.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseActivity;
import com.jalsatro.feihuaclient.callback.ResponseCallback;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.jalsatro.feihuaclient.utils.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.lang.reflect.Type;

public class ProductCommentActivity extends BaseActivity {
    private ImageView productImage;
    private RatingBar ratingBar;//评分
    private EditText commentEdit;//评语

    /**
     * Set from the "orderId" extra. -1 means the extra was missing, and initData then finishes the
     * activity.
     */
    private int orderId;
    private String productName;
    /**
     * Price and count default to -1 when their extras are missing. These values are only
     * displayed.
     */
    private double productPrice;
    private int productCount;
    private String productField;
    private String productColor;
    private String productImageUrl;
    private TextView productNameView;
    private TextView productColorView;
    private TextView productFieldView;
    private TextView productPriceView;
    private TextView productCountView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productcomment);
        findViews();
        // initListener runs before initData, but the click handler reads orderId only when
        // pressed, and by then initData has set it.
        initListener();
        initData();
    }

    private void initListener() {
        setRightTextClickListener(new RightTextClickListener() {
            @Override
            public void onRightTextClick() {

                // The cast drops the fraction. 3.5 stars sends 3, while 0.5 stars becomes 0 and is
                // refused below.
                int rate = (int) ratingBar.getRating();
                if (rate <= 0) {
                    ToastUtils.showShort("请选择评分");
                } else {
                    // The text is trimmed and may be empty; only the rating is required.
                    String comment = commentEdit.getText().toString().trim();
                    submitComment(rate, comment);
                }
            }
        });

    }

    private void findViews() {
        productImage = findViewById(R.id.iv_productImage);
        ratingBar = findViewById(R.id.rating_productcomment_rate);
        commentEdit = findViewById(R.id.et_productcomment_comment);
        productNameView = findViewById(R.id.tv_productName);
        productColorView = findViewById(R.id.tv_productColor);
        productFieldView = findViewById(R.id.tv_productField);
        productPriceView = findViewById(R.id.tv_productPrice);
        productCountView = findViewById(R.id.tv_productCount);


    }

    @Override
    public void onContentViewSet() {
        // The status bar takes the same colour as the title layout set on the next line.
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.colorfafafa));
        setTitleLayoutBackgroundResource(R.color.colorfafafa);
        setTitleTextColor(getResources().getColor(R.color.color333333));
        setLeftIconVisible(true);
        setTitleText(getResources().getString(R.string.comment));
        setRightTextVisible(true);
        setRightText(getResources().getString(R.string.releaseComment));
    }

    private void submitComment(int rate, String comment) {
        // The loading indicator appears before the request is built and sent.
        CommonUtils.showLoading(this);
        // The rating goes as commtGrade and the text as commtDesc, together with the session's
        // user id and token and the order id from initData.
        PostRequest<String> request = OkGo.<String>post(ApiUrls.SHOP_ORDER_COMMENT_URL)
                .params("userId", UserSession.getUserId())
                .params("token", UserSession.getToken())
                .params("commtGrade", rate)
                .params("commtDesc", comment)
                .params("orderId", orderId);
       request.execute(new ResponseCallback() {
            @Override
            public void onResult(Response<String> response) {
                // Raw BaseResponseData type, because only the success flag and the message are
                // read.
                Type type = new TypeToken<BaseResponseData>() {
                }.getType();
                BaseResponseData responseData = JsonParser.parseResponse(response.body(), type);
                if (responseData != null) {
                    if (responseData.isSuccess()) {
                        ToastUtils.showShort("评价成功");
                        finish();
                    } else {
                        // On failure the server message and this activity go to checkToken, and
                        // the screen stays open for another try.
                        CommonUtils.checkToken(responseData.getMessage(), ProductCommentActivity.this);
                    }
                }
            }
        });
    }

    private void initData() {
        orderId = getIntent().getIntExtra("orderId", -1);
        productName = getIntent().getStringExtra("productName");
        productPrice = getIntent().getDoubleExtra("productPrice", -1);
        productCount = getIntent().getIntExtra("productCount", -1);
        productField = getIntent().getStringExtra("productField");
        productColor = getIntent().getStringExtra("productColor");
        productImageUrl = getIntent().getStringExtra("productImage");

        // Only orderId is validated. The other extras are shown as they arrive, so a missing count
        // appears as "X-1".
        if (orderId == -1) {
            finish();
        } else {
            productNameView.setText(productName);
            productColorView.setText("颜色:" + productColor);
            productFieldView.setText("规格:" + productField);
            productCountView.setText("X" + productCount);
            productPriceView.setText("￥" + CommonUtils.formatTwoDecimals(productPrice));

            // The image URL is the fixed base joined to the file name from the "productImage"
            // extra. The placeholder shows until the image loads.
            com.bumptech.glide.Glide.with(this)
                    .load(ApiUrls.PRODUCT_MAIN_IMAGE_URL + productImageUrl)
                    .placeholder(R.drawable.product_detail_img)
                    .into(productImage);
        }
    }
}
