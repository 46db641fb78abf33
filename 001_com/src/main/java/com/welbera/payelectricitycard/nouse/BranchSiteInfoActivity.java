/*
 * Branch-office search screen with two modes, by area or by keyword, switched by two tabs. The
 * selected province, city, county and branch type are kept as codes in their buttons' view tags.
 * The search button turns these into a Bundle of paging and filter values and opens the area or
 * keyword result list. The locate button asks for location updates: the listener posts the first
 * fix to handler, which saves the coordinates to SharedPreferences, reads them back and opens the
 * nearby-branch list. The locationFixed flag makes the handler act only once per locate press.
 */
package com.welbera.payelectricitycard.nouse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.base.android.location.LocationHelper;

import com.amap.api.services.core.LatLonPoint;
import com.welbera.payelectricitycard.AreaListUtil;
import com.welbera.payelectricitycard.base.BaseActivity;
import com.welbera.payelectricitycard.entity.SelectData;
import com.welbera.payelectricitycard.util.AppUtils;
import com.welbera.payelectricitycard.widget.Alert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.welbera.payelectricitycard.R;

@SuppressLint({"WorldWriteableFiles"}) public class BranchSiteInfoActivity extends BaseActivity implements View.OnClickListener {
    // Short city name passed as "cityName" to both result lists; it is worked out again on every
    // search click from the province and city button texts.
    private String cityName = "";
    Context context;
    private Button countyButton;
    // Rows for the city picker, one map per area with keys name, value and p_code, filled in
    // onCreate and passed to Alert.showAlert when the city button is tapped.
    private List cityItems;
    // 1 means search by area and 2 by keyword; the tabs set it and the search button reads it.
    private int searchMode = 1;
    private EditText keywordInput;
    private Button backButton;
    private RelativeLayout areaTab;
    private RelativeLayout keywordTab;
    private TextView areaTabText;
    private TextView keywordTabText;
    private RelativeLayout areaTabBar;
    private RelativeLayout keywordTabBar;
    private RelativeLayout keywordLayout;
    // These buttons carry their selected codes in their view tags, and both the search and the
    // location paths read those tags as query values.
    Button provinceButton;
    Button cityButton;
    Button branchTypeButton;
    private ArrayList<SelectData> areaList;
    private Button searchButton;
    LocationHelper locationManager;
    private Button locateButton;
    // Turns the first non-null fix into a message for handler and then stops updates, so each
    // locate press delivers at most one fix through this listener.
    LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location paramLocation) {
            if (paramLocation != null) {
                Double localDouble1 = Double.valueOf(paramLocation.getLatitude());
                Double localDouble2 = Double.valueOf(paramLocation.getLongitude());
                // The fix is kept in lastLocation and is also the message payload the handler
                // casts back to LatLonPoint.
                BranchSiteInfoActivity.this.lastLocation = new LatLonPoint(localDouble1.doubleValue(), localDouble2.doubleValue());
                Message localMessage = new Message();
                localMessage.obj = BranchSiteInfoActivity.this.lastLocation;
                BranchSiteInfoActivity.this.handler.sendMessage(localMessage);
                // Updates are removed only after the message is queued, so one fix is still
                // delivered.
                BranchSiteInfoActivity.this.locationManager.removeUpdates(this);
            }
        }

        public void onProviderDisabled(String paramString) {
        }

        public void onProviderEnabled(String paramString) {
        }

        public void onStatusChanged(String paramString, int paramInt, Bundle paramBundle) {
            // Status 0 and 1 are the LocationProvider out-of-service and temporarily-unavailable
            // codes; each shows a toast, and any other status is ignored.
            switch (paramInt) {
                case 0:
                    Toast.makeText(BranchSiteInfoActivity.this.context, "暂时无法获取定位信息", Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    Toast.makeText(BranchSiteInfoActivity.this.context, "暂时无法获取定位信息,请稍后再试", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };
    LatLonPoint lastLocation;
    // Set to false by the locate button and to true once the handler has used a fix; while it is
    // true, further messages are ignored.
    boolean locationFixed = false;
    Handler handler;

    static {
        Color.parseColor("#000000");
        Color.parseColor("#828282");
    }

    public BranchSiteInfoActivity() {
        this.cityItems = new ArrayList<Map<String, String>>();
        this.areaList = new ArrayList<SelectData>();
        // Runs on the thread that created the activity and handles the location message from the
        // listener.
        this.handler = new Handler() {
            public void handleMessage(Message paramMessage) {
                if (!locationFixed) {
                    LatLonPoint localLatLonPoint = (LatLonPoint) paramMessage.obj;
                    //存读GPS数据
                    SharedPreferences.Editor localEditor = BranchSiteInfoActivity.this.context.getSharedPreferences("com.welbera.payelectricitycard.locationMapInfo",
                            0).edit();
                    // Coordinates are stored as decimal strings under locationLat and locationLng,
                    // then read back below, so the nearby search uses the saved values.
                    localEditor.putString("locationLat", "" + localLatLonPoint.getLatitude());
                    localEditor.putString("locationLng", "" + localLatLonPoint.getLongitude());
                    localEditor.commit();
                    if (BranchSiteInfoActivity.this.progressDialog != null) {
                        BranchSiteInfoActivity.this.progressDialog.dismiss();
                    }
                    //读取经纬度
                    SharedPreferences localSharedPreferences = BranchSiteInfoActivity.this.context.getSharedPreferences("com.welbera.payelectricitycard.locationMapInfo",
                            0);
                    String str1 = localSharedPreferences.getString("locationLat", "");
                    String str2 = localSharedPreferences.getString("locationLng", "");

                    // The nearby search starts only when both saved coordinates are non-empty;
                    // otherwise a retry toast is shown.
                    if (!"".equals(str1) && !"".equals(str2)) {//两个均不为空
                        Intent localIntent = new Intent(BranchSiteInfoActivity.this, BranchSiteInfoListForNearActivity.class);
                        Bundle localBundle = new Bundle();
                        localBundle.putString("udid", "7cfad4cf12f0371c");
                        localBundle.putString("timestamp", AppUtils.getCurrentTimestamp());
                        localBundle.putString("pageSize", 5 + "");
                        localBundle.putString("page", 1 + "");
                        localBundle.putString("provinceNo", (String) provinceButton.getTag());
                        localBundle.putString("citycode", (String) cityButton.getTag());
                        localBundle.putString("branchType", (String) branchTypeButton.getTag());
                        // posX gets the longitude and posY the latitude.
                        localBundle.putString("posX", str2);
                        localBundle.putString("posY", str1);
                        localBundle.putString("sign", "");
                        System.out.println("bundle:" + localBundle.toString());
                        localIntent.putExtras(localBundle);
                        BranchSiteInfoActivity.this.startActivity(localIntent);
                    } else {
                        Toast.makeText(BranchSiteInfoActivity.this, "暂时无法获取定位信息,请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                    // After one fix is used, the flag is set and queued messages are dropped, so a
                    // second fix can't open the nearby list again until locate is pressed.
                    BranchSiteInfoActivity.this.locationFixed = true;
                    BranchSiteInfoActivity.this.handler.removeCallbacksAndMessages(null);
                    return;
                }
            }
        };
    }

    @Override
    public void OnResultStr(String orderStr, int paramInt) {
    }

    /**********
     * 获取当前位置经纬度信息
     ***********/

    public void requestLocation() {
        // Shows the progress dialog unless it is already up or has been released in onDestroy; the
        // handler dismisses it when the fix arrives.
        if ((this.progressDialog != null) && (!this.progressDialog.isShowing())) {
            this.progressDialog.show();
        }

        Criteria localCriteria = new Criteria();
        // Accuracy 2 is Criteria.ACCURACY_COARSE; altitude, bearing and paid providers are not
        // required.
        localCriteria.setAccuracy(2);
        localCriteria.setAltitudeRequired(false);
        localCriteria.setBearingRequired(false);
        localCriteria.setCostAllowed(false);
        // The true argument restricts the choice to enabled providers.
        String str = this.locationManager.getBestProvider(localCriteria, true);//获取定位提供者
        // Asks for updates with 2000 ms as the minimum interval and 0 m as the minimum distance;
        // the listener stops them after the first fix.
        this.locationManager.requestLocationUpdates(str, 2000L, 0.0F, this.locationListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location updates first so no new fix arrives, then removes queued messages so
        // a pending fix can't start the nearby list after destroy.
        if (this.locationManager != null) {
            this.locationManager.removeUpdates(this.locationListener);
        }
        this.handler.removeCallbacksAndMessages(null);
        // The dialog is set to null after dismissal, so the null checks in requestLocation and the
        // handler skip it from here on.
        if (this.progressDialog != null) {
            progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    // One handler for every clickable view, dispatched by comparing the clicked view with each
    // stored reference.
    @Override
    public void onClick(View paramView) {
        //点击后退按钮
        if (this.backButton == paramView) {
            finish();
            return;
        } else if (provinceButton == paramView) {
            return;
            //点击地市按钮
        } else if (cityButton == paramView) {
            // The picker lists cityItems and writes the chosen name and code onto cityButton.
            Alert.showAlert(this, this.cityItems, cityButton, "", "请选择网点地市");
            return;
        } else if (countyButton == paramView) {
            return;
        } else if (branchTypeButton == paramView) {
            // The branch type picker writes its choice onto branchTypeButton the same way.
            Alert.showAlert(this, AreaListUtil.getOrgTypeList(), branchTypeButton, "", "请选择网点类型");
            //查询按钮
        } else if (searchButton == paramView) {
            //网点地市为空
            if ("000000".equals(cityButton.getTag())) {
                // "000000" is the placeholder tag set in onCreate, so a search before a city is
                // picked stops here.
                Toast.makeText(this, "请先选择所属地市", Toast.LENGTH_SHORT).show();
                return;
            }//查询网点信息
            String provinceStr = this.provinceButton.getText().toString();
            String cityStr = cityButton.getText().toString();
            // The four municipalities map to fixed two-character names; for any other province,
            // cityName is the first two characters of the city button text, so "西安市" becomes "西安".
            if ("北京市".equals(provinceStr)) {
                cityName = "北京";
            } else if ("天津市".equals(provinceStr)) {
                cityName = "天津";
            } else if ("上海市".equals(provinceStr)) {
                cityName = "上海";
            } else if ("重庆市".equals(provinceStr)) {
                cityName = "重庆";
            } else {
                cityName = cityStr.substring(0, 2);
            }
            // Area mode sends the province, city and county codes; an empty county tag stands for
            // all counties.
            if (searchMode == 1) {
                Intent intent = new Intent(BranchSiteInfoActivity.this, BranchSiteInfoListForAreaActivity.class);
                Bundle b = new Bundle();
                b.putString("udid", "7cfad4cf12f0371c");
                b.putString("timestamp", AppUtils.getCurrentTimestamp());
                b.putString("pageSize",  5 + "");
                b.putString("page", 1+ "");
                // The default province tag is "61102", so this toast appears only if the tag has
                // been set to an empty string.
                if (!provinceButton.getTag().equals("")) {
                    b.putString("provinceNo", (String) provinceButton.getTag());
                    b.putString("citycode", (String) cityButton.getTag());
                } else {
                    Toast.makeText(context, "请输入省份", Toast.LENGTH_SHORT).show();
                    return;
                }
                b.putString("countycode", (String) this.countyButton.getTag());
                b.putString("branchType", (String) this.branchTypeButton.getTag());
                b.putString("sign", "");
                b.putString("cityName", cityName);
                intent.putExtras(b);
                startActivity(intent);
            }
            else if (searchMode == 2) {
                // Keyword mode sends the trimmed keyword as "search" and no county code; a blank
                // or whitespace-only keyword stops with a toast.
                String keyword = keywordInput.getText().toString().trim();
                if (!"".equals(keyword)) {
                    Intent localIntent = new Intent(BranchSiteInfoActivity.this, BranchSiteInfoListForKeywordActivity.class);
                    Bundle localBundle = new Bundle();
                    localBundle.putString("udid", "7cfad4cf12f0371c");
                    localBundle.putString("timestamp", AppUtils.getCurrentTimestamp());
                    localBundle.putString("pageSize", 5 + "");
                    localBundle.putString("page", 1 + "");
                    localBundle.putString("provinceNo", (String) provinceButton.getTag());
                    localBundle.putString("citycode", (String) cityButton.getTag());
                    localBundle.putString("branchType", (String) this.branchTypeButton.getTag());
                    localBundle.putString("search", keyword);
                    localBundle.putString("sign", "");
                    localBundle.putString("cityName", cityName);
                    localIntent.putExtras(localBundle);
                    BranchSiteInfoActivity.this.startActivity(localIntent);
                } else {
                    Toast.makeText(this, "查询关键字不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
            }//定位按钮
        } else if (locateButton == paramView) {
            // Clearing the flag lets the handler accept the fix produced by this request.
            locationFixed = false;
            requestLocation();
            //点击标签
        } else if (areaTab == paramView) {
            // The area tab is highlighted, the keyword row is hidden and any typed keyword is
            // cleared.
            areaTabText.setTextColor(Color.rgb(36, 103, 95));
            keywordTabText.setTextColor(Color.rgb(158, 158, 158));
            areaTabBar.setBackgroundColor(Color.rgb(36, 103, 95));
            keywordTabBar.setBackgroundColor(Color.rgb(238, 238, 217));
            searchMode = 1;
            keywordLayout.setVisibility(View.GONE);
            keywordInput.setText("");
        } else if (keywordTab == paramView) {
            areaTabText.setTextColor(Color.rgb(158, 158, 158));
            keywordTabText.setTextColor(Color.rgb(36, 103, 95));
            areaTabBar.setBackgroundColor(Color.rgb(238, 238, 217));
            keywordTabBar.setBackgroundColor(Color.rgb(36, 103, 95));
            // Keyword mode also resets the county to all, because keyword searches don't use it.
            searchMode = 2;
            keywordLayout.setVisibility(View.VISIBLE);
            countyButton.setText("　全部");
            countyButton.setTag("");
        }
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // Feature 1 is Window.FEATURE_NO_TITLE; it must be requested before setContentView.
        requestWindowFeature(1);
        this.context = this;
        setContentView(R.layout.activity_branch_site_info);//网点查询页面

        areaTab = (RelativeLayout) findViewById(R.id.branch_area_tab);
        areaTab.setOnClickListener(this);//网点查询标签
        keywordTab = (RelativeLayout) findViewById(R.id.branch_keyword_tab);//关键字查询
        keywordTab.setOnClickListener(this);
        areaTabText = (TextView) findViewById(R.id.branch_area_tab_text);
        keywordTabText = (TextView) findViewById(R.id.branch_keyword_tab_text);
        areaTabBar = (RelativeLayout) findViewById(R.id.branch_area_tab_bar);
        keywordTabBar = (RelativeLayout) findViewById(R.id.branch_keyword_tab_bar);//定义颜色
        this.areaTabText.setTextColor(Color.rgb(36, 103, 95));
        this.keywordTabText.setTextColor(Color.rgb(158, 158, 158));
        this.areaTabBar.setBackgroundColor(Color.rgb(36, 103, 95));
        this.keywordTabBar.setBackgroundColor(Color.rgb(238, 238, 217));
        this.backButton = (Button) findViewById(R.id.title_back_button);
        this.backButton.setOnClickListener(this);
        this.keywordLayout = ((RelativeLayout) findViewById(R.id.branch_keyword_layout));

        // Defaults: branch type "01" shown as 供电营业厅, province "61102" shown as 陕西省, city "000000"
        // meaning none yet, and county "" meaning all.
        this.branchTypeButton = ((Button) findViewById(R.id.branch_type_button));
        this.branchTypeButton.setText("供电营业厅");
        this.branchTypeButton.setTag("01");
        this.branchTypeButton.setOnClickListener(this);

        this.provinceButton = ((Button) findViewById(R.id.branch_province_button));
        this.provinceButton.setText("陕西省");
        this.provinceButton.setTag("61102");
        //市级编码
        this.cityButton = ((Button) findViewById(R.id.branch_city_button));
        this.cityButton.setText("　地市");
        this.cityButton.setTag("000000");
        this.cityButton.setOnClickListener(this);

        this.countyButton = ((Button) findViewById(R.id.branch_county_button));
        this.countyButton.setText("　全部");
        this.countyButton.setTag("");
        this.countyButton.setOnClickListener(this);
        //关键字输入框
        this.keywordInput = ((EditText) findViewById(R.id.branch_keyword_input));
        //以下部分为搜索按钮，以及定位按钮
        this.searchButton = ((Button) findViewById(R.id.branch_search_button));
        this.searchButton.setOnClickListener(this);
        this.locateButton = ((Button) findViewById(R.id.branch_locate_button));
        this.locateButton.setOnClickListener(this);

        this.keywordLayout.setVisibility(View.GONE);

        this.cityItems = new ArrayList<Map<String, String>>();
        // locationManager must be set here, before the locate button can call requestLocation.
        this.locationManager = LocationHelper.getInstance(this);
        //城市列表
        this.areaList = AreaListUtil.getConsAreaList();
        //获取城市名称，还有编号
        for (int i = 0; i < this.areaList.size(); i++) {
            // Each area becomes a picker row: name is the item name, value the item number, and
            // p_code a fixed "999999".
            Map<String, String> item = new HashMap<String, String>();
            item.put("name", "" + ((SelectData) this.areaList.get(i)).getItemName());
            item.put("p_code","999999");
            item.put("value", "" + ((SelectData) this.areaList.get(i)).getItemNo());
            this.cityItems.add(item);
        }
        AreaListUtil.getOrgTypeList();
    }

}
