/*
 * Collects a new job order (work type, construction time, owner name and phone, region plus
 * detailed address, a free-text demand and photos) and uploads it as one multipart request.
 * onCreate takes the work-type list from the intent or fetches it, and fillWorkTypes builds the
 * name and id tables on a worker thread before the handler fills the spinner on the main thread.
 * The time, city and contact pickers write their results into the form views. submitForm later
 * reads those views back and rejects the first missing field, and publishMission compresses the
 * photos off the main thread and posts everything. On success an IndexBean is broadcast and
 * MainActivity is brought back to the front.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.adapter.ImageGridAdapter;
import com.jalsatro.feihuaclient.base.BaseActivity;
import com.jalsatro.feihuaclient.bean.IndexBean;
import com.jalsatro.feihuaclient.callback.ResponseCallback;
import com.jalsatro.feihuaclient.decoration.GridLeftEdgeDecoration;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.global.FeiHuaClientAplicaton;
import com.jalsatro.feihuaclient.global.UserSession;
import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.jalsatro.feihuaclient.model.ProfessionInfo;
import com.jalsatro.feihuaclient.model.ProfessionListInfo;
import com.jalsatro.feihuaclient.ui.widget.NoScrollRecyclerView;
import com.jalsatro.feihuaclient.ui.widget.TimePickerDialog;
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.jalsatro.feihuaclient.utils.DimenUtils;
import com.jalsatro.feihuaclient.utils.ImageCompressor;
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
import com.lljjcoder.citypickerview.widget.CityPicker;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import me.iwf.photopicker.PhotoPicker;

public class EditNewMissionActivity extends BaseActivity implements View.OnClickListener, CityPicker.OnCityItemClickListener {

    EditText missionEdit;
    /**
     * Maps each work-type name to its server id; fillWorkTypes fills it and submitForm reads it to
     * turn the chosen spinner label into the id that is sent.
     */
    HashMap<String, Integer> workTypeIds = new HashMap<>();
    /**
     * Source for both work-type tables, either taken from the intent or replaced by the server
     * response in loadProfessions.
     */
    private List<ProfessionInfo> professionList;
    private Spinner workTypeSpinner;

    String defaultTime;
    private TextView timeText;
    private TimePickerDialog timePicker;

    private NoScrollRecyclerView photoRecycler;
    private ImageGridAdapter photoAdapter;
    private ArrayList<String> photoPaths;
    private TextView submitButton;
    private CityPicker cityPicker;
    private ImageView contactButton;
    private EditText phoneEdit;
    private TextView addressText;
    private InputMethodManager inputMethodManager;
    private EditText receiverEdit;
    private EditText detailEdit;
    /**
     * Starts as the placeholder label, so submitForm refuses to publish until the user has picked
     * a real work type in the spinner.
     */
    private String selectedWorkType = "请选择工种";
    /**
     * Spinner labels in list order with the placeholder appended last; onItemSelected indexes this
     * same list, so its positions must stay aligned with the adapter's.
     */
    final ArrayList<String> workTypeNames = new ArrayList<>();
    /**
     * Second element of the last city-picker selection, sent as the cityName parameter when
     * publishing.
     */
    private String cityName;
    /**
     * Time in milliseconds of the last click that isFastClick accepted.
     */
    private long lastClickTime;
    private Context context = this;

    @Override
    public void onContentViewSet() {
        setLeftIconVisible(true);
        setLeftIconResource(R.drawable.back_arrow_white);
        setTitleText("发布任务");
    }

    @Override
    protected void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_mission);
        // The list may be absent from the intent; initViews then loads it from the server
        // instead.
        professionList = (List<ProfessionInfo>) getIntent().getSerializableExtra("list");
        initViews();
    }

    /**
     * Runs only when no list came with the intent. Only a parsed, successful response replaces
     * professionList and refills the spinner, so on a failed or unparsable reply the spinner stays
     * empty.
     */
    private void loadProfessions() {
        OkGo.<String>post(ApiUrls.WORK_TYPE_LIST_URL).tag(this)
                .execute(new ResponseCallback() {
                    @Override
                    public void onResult(Response<String> response) {
                        Type type = new TypeToken<BaseResponseData<ProfessionListInfo>>() {
                        }.getType();
                        BaseResponseData<ProfessionListInfo> responseInfo = JsonParser.parseResponse(response.body(), type);
                        if (responseInfo != null && responseInfo.isSuccess()) {
                            professionList = responseInfo.getModel().getList();

                            fillWorkTypes();
                        }
                    }
                });
    }

    /**
     * Rebuilds both tables from professionList, skipping null names and the all-types entry. A
     * repeated name keeps only the last id in the map but appears twice in the label list.
     */
    private void fillWorkTypes() {
        if (professionList != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    workTypeIds.clear();
                    workTypeNames.clear();
                    for (ProfessionInfo e : professionList) {
                        String workTypeName = e.getWorkTypeName();
                        if (!"全部".equals(workTypeName) && workTypeName != null) {
                            workTypeIds.put(e.getWorkTypeName(), e.getWorkTypeId());
                            workTypeNames.add(e.getWorkTypeName());
                        }
                    }
                    // placeholder entry, hidden from the dropdown by SpinnerAdapter
                    workTypeNames.add("请选择工种");
                    // The worker thread must not touch views, so it signals the handler, which
                    // runs setupWorkTypeSpinner on the main thread after both tables are complete.
                    handler.sendEmptyMessage(1001);
                }
            }).start();
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there;
     * message 1001 from fillWorkTypes is the only one it acts on.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==1001){
                setupWorkTypeSpinner();
            }
        }
    };

    private void setupWorkTypeSpinner() {
        if (workTypeNames.size() >= 1) {
            SpinnerAdapter spinnerAdapter = new SpinnerAdapter(this, workTypeNames);
            workTypeSpinner.setAdapter(spinnerAdapter);
            // Preselects the placeholder, which the adapter's getCount leaves out of the dropdown.
            // With three real names the list holds four entries: the dropdown shows three and
            // position 3 is selected.
            workTypeSpinner.setSelection(workTypeNames.size()-1, true);
            workTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes workTypeNames directly because the adapter wraps that
                    // same list.
                    selectedWorkType = workTypeNames.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    /**
     * Looks up the form views, routes their clicks to onClick, sets up the four-column photo grid,
     * then fills or loads the work types and prepares the time picker.
     */
    private void initViews() {
        addressText = findViewById(R.id.tv_editNewAddress_selectLocation);
        contactButton = findViewById(R.id.iv_editNewAddress_openContact);
        phoneEdit = findViewById(R.id.et_editNewAddress_phone);
        receiverEdit = findViewById(R.id.et_editnewaddress_receiver);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        detailEdit = (EditText) findViewById(R.id.et_editnewaddress_detail);
        addressText.setOnClickListener(this);

        contactButton.setOnClickListener(this);
        submitButton = findViewById(R.id.activity_new_mission_btn);
        submitButton.setOnClickListener(this);
        missionEdit = (EditText) findViewById(R.id.activity_new_mission_edit);
        workTypeSpinner = (Spinner) findViewById(R.id.activity_new_mission_spinner);
        timeText = findViewById(R.id.activity_new_mission_time);         // 选择施工时间
        timeText.setOnClickListener(this);

        photoRecycler = findViewById(R.id.recycler_new_misssion);
        photoRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        photoRecycler.addItemDecoration(new GridLeftEdgeDecoration(DimenUtils.dpToPx(this, 5.0F)));
        photoAdapter = new ImageGridAdapter(this);
        photoPaths = new ArrayList<>();
        // The grid starts with only the "add" marker entry; onActivityResult re-appends it after
        // every picked set so it stays last.
        photoPaths.add("add");
        photoAdapter.replaceData(photoPaths);
        photoRecycler.setAdapter(photoAdapter);
        if (professionList != null) {
            fillWorkTypes();
        } else {
            loadProfessions();          // 加载职位列表,填充工种栏
        }

        initTimePicker();
    }

    private void initTimePicker() {
        // The picker's lower bound is the current minute in the picker's format. The same string
        // is passed to show(), so the dialog opens at the time the activity was created.
        defaultTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());

        // A chosen time goes straight into timeText; submitForm then treats any text other than
        // the prompt as a chosen time. The end of the range is the fixed value in this call.
        timePicker = new TimePickerDialog(this, "请选择时间", new TimePickerDialog.OnTimeSelectListener() {
            @Override
            public void onTimeSelected(String time) {
                timeText.setText(time);
            }
        }, defaultTime, "2027-12-31 23:59");

        timePicker.setCancelable(true);
        // Lets the picker wheels wrap around from their last value to their first.
        timePicker.setCyclic(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles two results: photos from PhotoPicker, which replace the selection, and a contact
        // picked under request code 1200, started from onClick.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == PhotoPicker.REQUEST_CODE) {
                ArrayList<String> paths = data.getStringArrayListExtra("SELECTED_PHOTOS");
                if (requestCode == PhotoPicker.REQUEST_CODE && paths != null) {
                    // Replacing rather than appending means picking again discards the earlier
                    // set; the "add" marker is re-added at the end.
                    photoPaths.clear();
                    photoPaths.addAll(paths);
                    photoPaths.add("add");
                    photoAdapter.replaceData(photoPaths);
                }
            } else if (requestCode == 1200) {
                ContentResolver contentResolver = getContentResolver();
                Uri contactData = data.getData();
                @SuppressLint("Recycle") Cursor cursor =
                        contentResolver.query(contactData, null, null, null, null);
                cursor.moveToFirst();
                // The picked contact's id is then used to query its phone rows, and only the first
                // row found fills the phone field.
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                cursor.close();
                Cursor phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                if (phone.moveToFirst()) {
                    String phoneNum = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Dashes and spaces are removed, so "123-456 789" becomes "123456789".
                    phoneNum = phoneNum.replace("-", "");
                    phoneNum = phoneNum.replace(" ", "");
                    phoneEdit.setText(phoneNum);
                }
                phone.close();

            }
        }

    }

    /**
     * Reads every field, then checks them in a fixed order and toasts only the first problem
     * found. Only when every check passes does it show the loading dialog and publish.
     */
    private void submitForm() {

        String address = addressText.getText().toString().trim();
        String detailAddress = detailEdit.getText().toString().trim();

        String receiver = receiverEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        String demand = missionEdit.getText().toString().trim();
        String time = timeText.getText().toString().trim();
        // Stays 0 when the chosen label is not in the table, as with the placeholder.
        int workTypeId = 0;
        {
            if (workTypeIds.containsKey(selectedWorkType))
                workTypeId = workTypeIds.get(selectedWorkType);
        }

        if (TextUtils.equals(selectedWorkType, "请选择工种")) {
            ToastUtils.showShort("请选择工种");
        } else if (TextUtils.equals(time, "请选择时间")) {
            ToastUtils.showShort("请选择施工时间");
        } else if (TextUtils.isEmpty(receiver)) {
            ToastUtils.showShort("请填写业主姓名");
        } else if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort("联系电话不能为空");
        } else if (TextUtils.equals(address, "请选择")) {
            ToastUtils.showShort("请选择所在地区");
        } else if (TextUtils.isEmpty(detailAddress)) {
            ToastUtils.showShort("请填写详细地址");
        } else {
            CommonUtils.showLoading(this);
            // Region and detail are joined with no separator, so "AB" and "12 Road" become "AB12
            // Road"; the photo list is passed with its "add" marker still in it.
            publishMission(workTypeId, time, address + detailAddress, receiver, phone, demand, photoPaths);
        }

    }

    /**
     * Reads the user id and token on the calling thread, then on a worker thread compresses the
     * images and sends a multipart post whose callback handles the reply.
     */
    private void publishMission(int workTypeId, String date, String address, String receiver, String phone, String demand, ArrayList<String> paths) {
        List<File> list = new ArrayList<>();
        int userId = UserSession.getUserId();
        String token = UserSession.getToken();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (paths.size() > 0) {
                    for (String path : paths) {
                        File f = new File(path);
                        // Paths that do not name an existing file are skipped, and this is how the
                        // trailing "add" marker is left out of the upload.
                        if (f.exists()) {
                            File compressed = ImageCompressor.compress(ImageCompressor.toFile(path));
                            //convert to file
                            list.add(compressed);
                            try {
                                // Pauses half a second after each compressed image, so five photos
                                // add about 2.5 seconds before the upload starts.
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }


                // Sends the form fields and every compressed image under the single "file" key.
                OkGo.<String>post(ApiUrls.GRAB_ORDER_URL)
                        .tag(this)
                        .isMultipart(true)
                        .params("workTypeId", workTypeId)
                        .params("userId", userId)
                        .params("token", token)
                        .params("addName", receiver)
                        .params("addAddress", address)
                        .params("addMobile", phone)
                        .params("orderTime", date)
                        .params("demand", demand)
                        .params("cityName", cityName)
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
                                        ToastUtils.showShort("发布成功");
                                        IndexBean indexBean = new IndexBean();
                                        // Subscribers receive index 2 before MainActivity is
                                        // started; CLEAR_TOP removes the activities above an
                                        // existing MainActivity, including this one.
                                        indexBean.setIndex(2);
                                        EventBus.getDefault().post(indexBean);
                                        Intent intent = new Intent(EditNewMissionActivity.this, MainActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    } else {
                                        // On a non-success reply, the server's message is handed
                                        // to CommonUtils.checkToken together with this activity.
                                        CommonUtils.checkToken(responseInfo.getMessage(), EditNewMissionActivity.this);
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

    // ignores clicks arriving within one second of the last accepted one
    public synchronized boolean isFastClick() {
        long time = System.currentTimeMillis();
        // For example, clicks at 0 ms and 800 ms: the second is ignored. A click at 1200 ms is
        // accepted and moves lastClickTime to 1200.
        if (time - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @Override
    public void onClick(View v) {
        // Every click goes through the same guard, so a quick tap on a different view is dropped
        // as well.
        if (!isFastClick()) {
            if (v == timeText) {
                timePicker.show(defaultTime);
            } else if (v == submitButton) {
                submitForm();
            } else if (v == addressText) {
                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0); //强制隐藏键盘

                // The picker is built on first use and then reused, keeping its listener and its
                // last selection.
                if (cityPicker == null) {
                    cityPicker = new CityPicker.Builder(this).title("地址选择")
                            .backgroundPop(0xa0000000)
                            .titleBackgroundColor("#fafafa")
                            .titleTextColor("#019eeb")
                            .backgroundPop(0xa0000000)
                            .confirTextColor("#019eeb")
                            .cancelTextColor("#019eeb")
                            .province("浙江省")
                            .city("杭州市")
                            .district("滨江区")
                            .textColor(getResources().getColor(R.color.color333333))
                            .provinceCyclic(true)
                            .cityCyclic(false)
                            .districtCyclic(false)
                            .visibleItemsCount(7)
                            .itemPadding(10)
                            .onlyShowProvinceAndCity(false)
                            .build();
                    cityPicker.setOnCityItemClickListener(this);
                }
                cityPicker.show();
            } else if (v == contactButton) {
                // Requests READ_CONTACTS at runtime; only when it is granted does the contact
                // picker start under request code 1200.
                Dexter.withActivity(this)
                        .withPermission(Manifest.permission.READ_CONTACTS)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                                startActivityForResult(intent, 1200);
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                ToastUtils2.showToast(FeiHuaClientAplicaton.getAppContext(), "无读取通讯录的权限，请到设置中添加权限");
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                // Continues the permission request without showing any explanation
                                // first.
                                token.continuePermissionRequest();
                            }
                        }).check();

            }
        }

    }

    /**
     * citySelected holds province, city and district in that order; a province equal to its city
     * is written once. ("P","P","D") gives "PD", and ("P","C","D") gives "PCD".
     */
    @Override
    public void onSelected(String... citySelected) {
        String goodsAddress = TextUtils.equals(citySelected[0], citySelected[1]) ?
                citySelected[0] : citySelected[0] + citySelected[1];
        String address = goodsAddress + citySelected[2];
        cityName = citySelected[1];
        addressText.setText(address);
    }

    @Override
    public void onCancel() {
    }

    /**
     * Dropdown adapter over workTypeNames; it keeps a reference to the same list rather than a
     * copy of its own.
     */
    private class SpinnerAdapter extends ArrayAdapter<String> {

        private List<String> items;

        public SpinnerAdapter(Context context, List<String> objects) {
            super(context, android.R.layout.simple_spinner_dropdown_item, objects);
            this.items = objects;
        }

        // the last item is the "please choose" placeholder and is not listed
        @Override
        public int getCount() {
            int count = items.size();
            // Guards against an empty list so the count never goes negative.
            return count > 0 ? count - 1 : count;
        }
    }
}
