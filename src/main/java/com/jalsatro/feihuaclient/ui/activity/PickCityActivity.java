/*
 * Lets the user pick a city from the server's list of open cities, either from the full list or
 * from a pinyin-prefix search, and returns the chosen name to the caller as the PICK_CITY extra
 * with RESULT_OK. loadCityList fills cityList and the main adapter. Each edit of the search box
 * converts the keyword to pinyin and filters cityList on a background thread into a list owned by
 * that edit. It then posts the matches to the main thread, where they are shown only if no later
 * edit has replaced searchResults. Clicks are routed by adapter type, so the same listener serves
 * both lists.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.citylist.CityListAdapter;
import com.jalsatro.feihuaclient.citylist.CityListAdapterAlt;
import com.jalsatro.feihuaclient.base.BaseActivity;
import com.jalsatro.feihuaclient.listener.OnItemClickListener2;
import com.jalsatro.feihuaclient.callback.ResponseCallback;
import com.jalsatro.feihuaclient.global.ApiUrls;
import com.jalsatro.feihuaclient.model.BaseResponseData;
import com.jalsatro.feihuaclient.model.CityListInfo;
import com.jalsatro.feihuaclient.utils.CommonUtils;
import com.jalsatro.feihuaclient.utils.JsonParser;
import com.jalsatro.feihuaclient.utils.PinyinUtils;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 选择城市
 */

public class PickCityActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener2 {
    private RecyclerView cityRecycler;
    private CityListAdapter cityAdapter;
    /**
     * Full city list from the last successful load; it is null until then, so a search run before
     * the load finds nothing and shows an empty list.
     */
    private List<CityListInfo.CityInfo> cityList;
    private EditText searchEdit;
    private ImageView backView;
    private TextView cancelView;
    private RecyclerView searchRecycler;
    /**
     * List for the current search text, replaced on every text change; the click handler reads
     * search-list positions from it.
     */
    private List<CityListInfo.CityInfo> searchResults = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickcity);
        initViews();
        setListeners();
    }

    private void initViews() {
        cityRecycler = (RecyclerView) findViewById(R.id.recycler_pickcity_cities);
        searchRecycler = (RecyclerView) findViewById(R.id.recycler_pickcity_selectedCity);
        // Both recyclers get their layout managers here, before any adapter is attached in
        // loadCityList or in the search callback.
        cityRecycler.setLayoutManager(new LinearLayoutManager(this));
        searchRecycler.setLayoutManager(new LinearLayoutManager(this));
        searchEdit = (EditText) findViewById(R.id.et_search);
        backView = (ImageView) findViewById(R.id.back);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
    }

    private void setListeners() {
        backView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text gets its own list, so a search still running for an earlier text
                // never adds to it.
                searchResults = new ArrayList<>();
            }

            @Override
            public void afterTextChanged(final Editable s) {
                String keyword = s.toString().trim();
                // A keyword that is empty after trimming, such as one made only of spaces, hides
                // the search list instead of searching.
                if (!TextUtils.isEmpty(keyword)) {
                    searchRecycler.setVisibility(View.VISIBLE);
                    // 拼音转换
                    final String pinyin = PinyinUtils.toPinyin(keyword);
                    // Captures the list created for this edit; the worker fills this reference,
                    // not the field, so a later edit that replaces the field cannot receive these
                    // matches.
                    final List<CityListInfo.CityInfo> results = searchResults;

                    // 遍历cityList 拿到符合条件的列表加入searchResults
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Each worker holds the activity's monitor for its whole scan and for
                            // queuing the main-thread post, so searches from quick successive
                            // edits run one at a time.
                            synchronized (PickCityActivity.this) {
                                if (cityList != null) {
                                    for (CityListInfo.CityInfo cityInfo : cityList) {
                                        String pinyinElement = cityInfo.getPinyin();
                                        // Prefix match on pinyin: if the keyword converts to "ha",
                                        // a city whose pinyin is "haerbin" matches, while
                                        // "shanghai" does not even though it contains "ha".
                                        if (pinyinElement.startsWith(pinyin)) {
                                            if (results != null) {
                                                // The contains check keeps a city from appearing
                                                // twice in one result list.
                                                if (!results.contains(cityInfo)) {
                                                    results.add(cityInfo);
                                                }
                                            }
                                        }
                                    }
                                }

                                CommonUtils.postToMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The results of an earlier text are dropped once the
                                        // text has changed again.
                                        if (results != searchResults) {
                                            return;
                                        }
                                        // A new adapter is created for every accepted result set
                                        // rather than updating the previous one.
                                        CityListAdapterAlt cityListAdapterAlt = new CityListAdapterAlt();

                                        searchRecycler.setAdapter(cityListAdapterAlt);
                                        cityListAdapterAlt.setListener(PickCityActivity.this);
                                        cityListAdapterAlt.replaceData(results);
                                    }
                                });
                            }
                        }
                    }).start();
                } else {
                    // Clearing the box, including through the cancel button, lands here;
                    // searchResults keeps the fresh empty list that onTextChanged set.
                    searchRecycler.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onContentViewSet() {
        setTitleLayoutVisible(false);
    }

    @Override
    protected void loadData() {
        // 加载城市列表
        loadCityList();
    }

    private void loadCityList() {
        CommonUtils.showLoading(this);
        PostRequest<String> request = OkGo.post(ApiUrls.OPEN_CITY_URL);
        request.execute(new ResponseCallback() {
            @Override
            public void onResult(Response<String> response) {
                Type type = new TypeToken<BaseResponseData<CityListInfo>>() {
                }.getType();
                BaseResponseData baseResponseData = JsonParser.parseResponse(response.body(), type);
                // A null parse, an unsuccessful reply or a null model leaves the list unchanged,
                // with no message to the user.
                if (baseResponseData != null) {
                    if (baseResponseData.isSuccess()) {
                        // 解析
                        CityListInfo model = (CityListInfo) baseResponseData.getModel();
                        if (model != null) {
                            cityList = model.getCityList();
                            // The first successful load creates and attaches the adapter and its
                            // listener; any later load only swaps the data.
                            if (cityAdapter == null) {
                                cityAdapter = new CityListAdapter();
                                cityAdapter.replaceData(cityList);
                                cityRecycler.setAdapter(cityAdapter);
                                cityAdapter.setListener(PickCityActivity.this);
                            } else {
                                cityAdapter.replaceData(cityList);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
        // The position is looked up in the list behind the clicked adapter: cityList for the full
        // list, searchResults for the search list.
        if (adapter instanceof CityListAdapter) {
            CityListInfo.CityInfo cityInfo = cityList.get(position);
            Intent intent = new Intent();
            intent.putExtra("PICK_CITY", cityInfo.getCityName());
            setResult(RESULT_OK, intent);
            finish();
        }
        if (adapter instanceof CityListAdapterAlt) {
            CityListInfo.CityInfo cityInfo = searchResults.get(position);
            Intent intent = new Intent();
            intent.putExtra("PICK_CITY", cityInfo.getCityName());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_cancel:
                // Emptying the text triggers the watcher, whose empty-keyword branch hides the
                // search list.
                searchEdit.setText("");
                break;
            default:
                break;
        }
    }
}
