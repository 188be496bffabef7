/*
 * Collects an appointment request for the worker whose id arrives as the "masterId" extra:
 * receiver, phone and address, a time from a picker, a free-text demand and photos, then posts
 * them all as one multipart order. The photo grid is backed by selectedImages, whose last entry is
 * an "add" tile holding a drawable resource id as a string. The picker and the preview both return
 * path lists in onActivityResult, which rebuilds selectedImages with the tile put back last and
 * refreshes previewPhotos from it. On confirm, the form is checked against its placeholder texts,
 * and submitAppointment compresses the photos on a worker thread before uploading.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.adapter.selectedimages.SelectedImagesAdapter;
import com.jalsatro.feihuaclient.base.BaseActivity;
import com.jalsatro.feihuaclient.decoration.TopRightSpaceDecoration;
import com.jalsatro.feihuaclient.listener.OnItemClickListener;
import com.jalsatro.feihuaclient.callback.ResponseCallback;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.model.AddressInfo;
import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.jalsatro.feihuaclient.ui.widget.NoScrollRecyclerView;
import com.jalsatro.feihuaclient.ui.widget.TimePickerDialog;
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.jalsatro.feihuaclient.utils.DimenUtils;
import com.jalsatro.feihuaclient.utils.ImageCompressor;
import com.jalsatro.feihuaclient.utils.JsonParser;
import com.jalsatro.feihuaclient.utils.LogUtils2;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

public class AppointmentActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener {

    private NoScrollRecyclerView imageRecycler;
    private GridLayoutManager gridLayoutManager;
    private SelectedImagesAdapter imageAdapter;

    /**
     * Photo paths shown in the grid, followed by one trailing tile entry. Every update in
     * onActivityResult removes or clears the tile first and re-adds it last, so position size()-1
     * is always the tile.
     */
    private ArrayList<String> selectedImages;
    /**
     * Holds the most recent "SELECTED_PHOTOS" list from the picker or the preview. It is read only
     * right after being assigned.
     */
    private ArrayList<String> photoResults;
    /**
     * selectedImages without the tile, handed to the preview so preview positions line up with
     * grid positions. It is rebuilt only at the end of onActivityResult.
     */
    private ArrayList<String> previewPhotos;
    private TextView pickTimeText;

    private TextView phoneText, addressText,receiverText;
    private LinearLayout addressLayout;

    private TextView confirmText;
    private EditText demandEdit;

    private TimePickerDialog timePicker;
    /**
     * Time in yyyy-MM-dd HH:mm form, taken when the picker was built. It is the picker's lower
     * bound and the time it opens at on every show, so it stays fixed for the life of the screen.
     */
    private String currentTime;

    /**
     * Worker id from the "masterId" extra, or -1 when the extra is absent. With -1, the confirm
     * button does nothing.
     */
    private int masterId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment);
        masterId = getIntent().getIntExtra("masterId",-1);
        initViews();
        initTimePicker();
        initListeners();
    }

    private void initViews() {
        imageRecycler = findViewById(R.id.recycler_appointment_images);
        pickTimeText = findViewById(R.id.tv_appointment_pickTime);
        phoneText = findViewById(R.id.tv_appointment_phone);
        addressText = findViewById(R.id.tv_appointment_address);
        receiverText = findViewById(R.id.tv_appointment_receiver);

        addressLayout = findViewById(R.id.linear_appointment_address);

        confirmText = findViewById(R.id.tv_appointment_confirm);

        demandEdit = findViewById(R.id.et_appointment_demand);

        gridLayoutManager = new GridLayoutManager(this, 4);

        selectedImages = new ArrayList<>();
        photoResults = new ArrayList<>();
        previewPhotos = new ArrayList<>();
        // Seeds the list with only the tile, so a fresh screen shows a single add button at
        // position 0.
        selectedImages.add(String.valueOf(R.drawable.selectimage_icon));
        imageAdapter = new SelectedImagesAdapter(this, selectedImages);

        imageRecycler.addItemDecoration(new TopRightSpaceDecoration(DimenUtils.dpToPx(this, 10.0F)));

        imageRecycler.setLayoutManager(gridLayoutManager);
        imageRecycler.setAdapter(imageAdapter);

        // Prefills the contact labels from the session's default address, with area and street
        // joined with no separator. Without a default address only the placeholder is set, which
        // the confirm check rejects.
        AddressInfo info = UserSession.getDefaultAddress();
        if (info != null) {
            receiverText.setText(info.getAddName());
            phoneText.setText(info.getAddMobile());
            addressText.setText(info.getAddArea() + info.getAddAddress());
        } else {
            // This literal must stay identical to the one onClick compares against, or an unchosen
            // address would pass validation.
            addressText.setText("请选择地址");
        }

    }

    private void initTimePicker() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        currentTime = sdf.format(new Date());
        // A selection only changes the label text; the confirm handler reads the time back from
        // pickTimeText rather than storing it.
        timePicker = new TimePickerDialog(this, "请选择时间", new TimePickerDialog.OnTimeSelectListener() {
            @Override
            public void onTimeSelected(String time) {
                pickTimeText.setText(time);
            }
        }, currentTime, "2027-12-31 23:59");
        timePicker.setCancelable(true);
        timePicker.showSpecificTime(true);
    }

    private void initListeners() {
        imageAdapter.setOnItemClickListener(this);

        pickTimeText.setOnClickListener(this);

        addressLayout.setOnClickListener(this);
        confirmText.setOnClickListener(this);
    }

    @Override
    public void onContentViewSet() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorfafafa));
        setLeftIconVisible(true);
        setTitleTextColor(getResources().getColor(R.color.color333333));
        setTitleLayoutBackgroundResource(R.color.colorfafafa);
        setTitleText("填写预约信息");
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id for the views registered in initListeners.
        switch (v.getId()) {
            case R.id.tv_appointment_pickTime:
                timePicker.show(currentTime);
                break;
            case R.id.linear_appointment_address:
                Intent intent = new Intent(this, AddressManageActivity.class);
                intent.setAction("PICK_ADDRESS");
                // Request code 1002 is matched in onActivityResult, which reads an "addressInfo"
                // extra from the result.
                startActivityForResult(intent, 1002);
                break;
            case R.id.tv_appointment_confirm:
                //提交
                int userId = UserSession.getUserId();
                String token = UserSession.getToken();

                String address = addressText.getText().toString().trim();
                String receiver = receiverText.getText().toString().trim();
                String phone = phoneText.getText().toString().trim();
                String demnd = demandEdit.getText().toString().trim();
                String orderTime = pickTimeText.getText().toString().trim();
                if (masterId != -1) {

                    // Both checks compare against placeholder literals; the time check relies on
                    // the label keeping its initial text until onTimeSelected replaces it.
                    if (TextUtils.equals(address, "请选择地址")) {
                        ToastUtils.showShort("请选择地址");
                        return;
                    }

                    if (TextUtils.equals(orderTime, "请选择")) {
                        ToastUtils.showShort("请选择预约时间");
                        return;
                    }

                    // A copy of the list is passed, tile included, so onDestroy clearing the list
                    // can't reach the upload loop. The loop keeps only entries that exist as files.
                    submitAppointment(userId, masterId, token, orderTime, address, receiver, phone, demnd, new ArrayList<>(selectedImages));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The last item is the "add image" placeholder
        if (position == selectedImages.size() - 1) {
            // Asks for at most 4 minus the list size photos. With only the tile (size 1) the
            // picker allows 3; after two photos are added (size 3) it allows 1.
            PhotoPicker.builder().setPhotoCount(4 - selectedImages.size()).setShowCamera(true).setShowGif(true).setPreviewEnabled(true).start(this, PhotoPicker.REQUEST_CODE);
        } else {
            // Opens the preview at the tapped index. This works because previewPhotos is
            // selectedImages without the trailing tile, so indexes match. Results come back under
            // request code 110.
            PhotoPreview.builder().setPhotos(previewPhotos).setCurrentItem(position).setShowDeleteButton(true).start(this, 110);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-renders the grid each time the screen returns to the foreground, such as after the
        // picker or preview closes.
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results skip all three branches but still reach the previewPhotos rebuild at
        // the end.
        if (resultCode == RESULT_OK) {
            if (requestCode == PhotoPicker.REQUEST_CODE) {
                photoResults = data.getStringArrayListExtra("SELECTED_PHOTOS");
                if (photoResults != null && photoResults.size() >= 0) {
                    // Picker results are appended. The tile is removed, the new paths follow the
                    // existing ones, and the tile goes back at the end: [a, tile] plus [b, c]
                    // becomes [a, b, c, tile].
                    selectedImages.remove(selectedImages.size() - 1);
                    selectedImages.addAll(photoResults);
                    selectedImages.add(String.valueOf(R.drawable.selectimage_icon));
                    imageAdapter.notifyDataSetChanged();
                }
            }
            if (requestCode == 110) {
                photoResults = data.getStringArrayListExtra("SELECTED_PHOTOS");
                if (photoResults != null && photoResults.size() >= 0) {
                    // Preview results replace the whole list, since the preview returns the photos
                    // left after deletions: [a, b, tile] with b deleted becomes [a, tile].
                    selectedImages.clear();
                    selectedImages.addAll(photoResults);
                    selectedImages.add(String.valueOf(R.drawable.selectimage_icon));
                    imageAdapter.notifyDataSetChanged();
                }
            }
            if (requestCode == 1002) {
                AddressInfo info = (AddressInfo) data.getSerializableExtra("addressInfo");
                if (info != null) {
                    receiverText.setText(info.getAddName());
                    phoneText.setText(info.getAddMobile());
                    addressText.setText(info.getAddArea() + info.getAddAddress());
                }
                // An address result returns early, so previewPhotos is not rebuilt for it; the
                // photo list is unchanged in that case anyway.
                return;
            }
        }
        // Keeps previewPhotos equal to selectedImages minus the tile. subList(0, size-1) needs the
        // tile to be present, and every branch above keeps it.
        previewPhotos.clear();
        previewPhotos.addAll(selectedImages.subList(0, selectedImages.size() - 1));
    }

    /**
     * Shows a loading indicator, then on a background thread compresses each entry that exists as
     * a file, pausing 500 ms after each one. It then posts the order as multipart, with the
     * compressed files under "file". Parameters are renamed to the server's field names: workerId
     * carries masterId, name goes to addName and mobile to addMobile. When the response parses,
     * the server message is toasted; success closes the screen and failure passes the message to
     * CommonUtils.checkToken. The raw body is logged in every case.
     */
    private void submitAppointment(int userId, int workerId, String token, String orderTime, String address, String name, String mobile, String demand, final ArrayList<String> images) {

        CommonUtils.showLoading(this);

        final List<File> files = new ArrayList<>();
        files.clear();

        // Compress the selected images off the main thread, then upload them with the order
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With no photos chosen, files stays empty and the order is still posted without
                // attachments.
                if (images.size() > 0)
                for (String imgPath : images) {
                    if (new File(imgPath).exists()) {
                        File file = ImageCompressor.saveToFile(ImageCompressor.compressImage(imgPath));
                        files.add(file);
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The request is built on the worker thread only after the loop finishes, so the
                // file list is complete when addFileParams reads it.
                OkGo.<String>post(ApiUrls.WORKER_ORDER_URL)
                        .tag(this)
                        .isMultipart(true)
                        .params("userId", userId)
                        .params("token", token)
                        .params("workerId", workerId)
                        .params("addName", name)
                        .params("addAddress", address)
                        .params("addMobile", mobile)
                        .params("orderTime", orderTime)
                        .params("demand", demand)
                        .addFileParams("file", files)
                        .execute(new ResponseCallback() {
                            @Override
                            public void onResult(Response<String> response) {
                                Type type = new TypeToken<BaseResponseData>() {
                                }.getType();
                                BaseResponseData responseData = JsonParser.parseResponse(response.body(), type);
                                // An unparseable body yields null, so no toast is shown and the
                                // screen stays open.
                                if (responseData != null) {
                                    ToastUtils.showShort(responseData.getMessage());
                                    if (responseData.isSuccess()) {
                                        finish();
                                    } else {
                                        CommonUtils.checkToken(responseData.getMessage(), AppointmentActivity.this);
                                    }
                                }
                                LogUtils2.log(response.body());
                            }
                        });
            }
        }).start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the lists are released here; nothing in this method stops an upload thread that is
        // still running.
        if (selectedImages != null) {
            selectedImages.clear();
            selectedImages = null;
        }
        if (previewPhotos != null) {
            previewPhotos.clear();
            previewPhotos = null;
        }

        if (photoResults != null) {
            photoResults.clear();
            photoResults = null;
        }

    }
}
