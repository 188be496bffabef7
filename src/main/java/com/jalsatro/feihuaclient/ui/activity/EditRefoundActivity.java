/*
 * Lets the user apply for a refund on one order by showing the amount, offering a fixed list of
 * reasons in a spinner, and collecting a remark and photos. submitForm requires a reason and
 * blanks the catch-all choice, then submitRefund compresses the existing photo files on a worker
 * thread and posts them with the order id as a multipart request. On success an IndexBean with
 * index 1 is posted and MainActivity is brought back to the front.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.adapter.ImageGridAdapter;
import com.jalsatro.feihuaclient.base.BaseActivity;
import com.jalsatro.feihuaclient.bean.IndexBean;
import com.jalsatro.feihuaclient.callback.ResponseCallback;
import com.jalsatro.feihuaclient.decoration.GridLeftEdgeDecoration;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.jalsatro.feihuaclient.ui.widget.NoScrollRecyclerView;
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.jalsatro.feihuaclient.utils.DimenUtils;
import com.jalsatro.feihuaclient.utils.ImageCompressor;
import com.jalsatro.feihuaclient.utils.JsonParser;
import com.jalsatro.feihuaclient.utils.LogUtils2;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

import org.angmarch.views.NiceSpinner;
import org.greenrobot.eventbus.EventBus;

public class EditRefoundActivity extends BaseActivity implements View.OnClickListener {


    EditText remarkEdit;

    NiceSpinner reasonSpinner;
    TextView amountText;
    TextView submitButton;

    private NoScrollRecyclerView photoRecycler;
    private ImageGridAdapter photoAdapter;
    private ArrayList<String> photoPaths;

    /**
     * The order matters because submitForm compares the choice against reasons[5] by index.
     */
    private String[] reasons = {"师傅无法按约定时间上门", "约定时间有误，重新下单", "业主在约定时间不在家", "师傅要求加价", "施工时造成损失", "其他原因(请在备注中填写)"};
    /**
     * Id of the order being refunded, taken from the intent; it is 0 when the extra is missing.
     */
    private int orderId;
    /**
     * Amount string from the intent, used only for display.
     */
    private String amount;

    @Override
    public void onContentViewSet() {
        setLeftIconVisible(true);
        setLeftIconResource(R.drawable.back_arrow_white);
        setTitleText("申请退款");
    }

    @Override
    protected void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_refound);
        orderId = getIntent().getIntExtra("orderId", 0);
        amount = getIntent().getStringExtra("amount");
        initViews();
    }

    private void initViews() {
        submitButton = findViewById(R.id.activity_edit_refound_btn);
        submitButton.setOnClickListener(this);
        amountText = findViewById(R.id.activity_edit_refound_amount);
        // With no "amount" extra, string concatenation shows "¥null".
        amountText.setText("¥" + amount);
        remarkEdit = (EditText) findViewById(R.id.activity_edit_refound_edit);
        reasonSpinner = (NiceSpinner) findViewById(R.id.activity_edit_refound_spinner);
        reasonSpinner.attachDataSource(Arrays.asList(reasons));
        // The prompt set here is the exact text submitForm compares against to detect that no
        // reason was chosen.
        reasonSpinner.setTextInternal("请选择");
        reasonSpinner.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_dialog_bg));
        reasonSpinner.setGravity(Gravity.CENTER);
        reasonSpinner.setPadding(0, 0, 0, 0);

        photoRecycler = findViewById(R.id.activity_edit_refound_recycler);
        photoRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        photoRecycler.addItemDecoration(new GridLeftEdgeDecoration(DimenUtils.dpToPx(this, 5.0F)));
        photoAdapter = new ImageGridAdapter(this);
        photoPaths = new ArrayList<>();
        // The grid starts with only the "add" marker; onActivityResult re-appends it after each
        // picked set so it stays last.
        photoPaths.add("add");
        photoAdapter.replaceData(photoPaths);
        photoRecycler.setAdapter(photoAdapter);

    }

    /**
     * Only PhotoPicker results are handled, and they replace the whole selection rather than
     * adding to it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == PhotoPicker.REQUEST_CODE) {
                ArrayList<String> paths = data.getStringArrayListExtra("SELECTED_PHOTOS");
                if (requestCode == PhotoPicker.REQUEST_CODE && paths != null) {
                    photoPaths.clear();
                    photoPaths.addAll(paths);
                    photoPaths.add("add");
                    photoAdapter.replaceData(photoPaths);
                }
            }
        }

    }


    @Override
    public void onClick(View v) {
        // Each tap on the submit button runs submitForm.
        if (v == submitButton){
            submitForm();
        }
    }

    private void submitForm() {
        // Reads the spinner's visible text rather than an index, so both checks below compare
        // strings.
        String reason = reasonSpinner.getText().toString().trim();
        String remark = remarkEdit.getText().toString().trim();


        if (TextUtils.equals(reason,"请选择")){
            ToastUtils.showShort("请选择退款原因");
        }else{
            // When the choice is reasons[5] ("其他原因"), an empty reason is sent instead of its
            // text; the remark carries the reason.
            if (reasons[5].equals(reason)){
                reason = "";
            }
            // The photo list still contains the "add" marker; submitRefund skips it because it
            // names no existing file.
            submitRefund(reason, remark, orderId,photoPaths);
        }

    }

    /**
     * Shows the loading dialog on the calling thread before the worker thread starts compressing
     * and uploading.
     */
    private void submitRefund(String reason, String remark, int orderId, ArrayList<String> paths) {
        CommonUtils.showLoading(this);
        List<File> list = new ArrayList<>();
        int userId = UserSession.getUserId();
        String token = UserSession.getToken();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (paths.size() > 0) {
                    for (String path : paths) {
                        File f = new File(path);
                        // Paths that do not name an existing file are skipped, which is how the
                        // "add" marker is left out.
                        if (f.exists()) {
                            File compressed = ImageCompressor.compress(ImageCompressor.toFile(path));
                            //convert to file
                            list.add(compressed);
                            try {
                                // Pauses half a second after each compressed image, so four photos
                                // add about two seconds before the upload.
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }


                // Posts the reason, which is empty for the catch-all choice, along with the
                // remark, order id and the compressed images under the single "file" key.
                OkGo.<String>post(ApiUrls.REFUND_APPLY_URL)
                        .tag(this)
                        .isMultipart(true)
                        .params("userId", userId)
                        .params("token", token)
                        .params("reason", reason)
                        .params("remark", remark)
                        .params("orderId", orderId)
                        .addFileParams("file", list)
                        .execute(new ResponseCallback() {
                            @Override
                            public void onResult(Response<String> response) {
                                Type type = new TypeToken<BaseResponseData>() {
                                }.getType();
                                BaseResponseData responseInfo = JsonParser.parseResponse(response.body(), type);
                                // An unparsable body shows nothing to the user; the raw body is
                                // logged in every case.
                                if (responseInfo != null) {
                                    if (responseInfo.isSuccess()) {
                                        ToastUtils.showShort("申请提交成功");
                                        IndexBean indexBean = new IndexBean();
                                        // Subscribers receive index 1 before MainActivity is
                                        // started; CLEAR_TOP removes the activities above an
                                        // existing MainActivity, including this one.
                                        indexBean.setIndex(1);
                                        EventBus.getDefault().post(indexBean);
                                        Intent intent = new Intent(EditRefoundActivity.this, MainActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    } else {
                                        // On a non-success reply, the server's message is handed
                                        // to CommonUtils.checkToken together with this activity.
                                        CommonUtils.checkToken(responseInfo.getMessage(), EditRefoundActivity.this);
                                    }
                                }
                                LogUtils2.log(response.body());
                            }

                            @Override
                            public void onError(Response<String> response) {
                                ToastUtils.showLong("请检查您的网络");
                                super.onError(response);
                            }
                        });

            }
        }).start();

    }
}
