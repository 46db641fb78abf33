/*
 * Drives the app's home screen: a two-tab host (index and account), a right-hand sliding menu
 * listing the user's bound accounts, buttons that lead to smart-card or non-smart-card payment
 * screens, and a sliding drawer. On a normal launch it chains network requests through requestPost
 * and the OnResultStr/OnResultErr callbacks, which are keyed by an integer action code: 0 checks
 * the app version, 3 fetches a service status XML, 4 fetches tip messages, 1 loads the bound list
 * and 2 sets a default account. Results that must reach the UI go through messageHandler, whose
 * what codes select tips, toasts or status handling. Shared state lives in SharedPreferences
 * (login phone number, card driver type, privacy flag) and in the bound-list fields that the
 * search filter and the broadcast receivers reuse. When launched with an applink extra, it skips
 * these requests and opens the matching screen instead.
 */
package com.welbera.payelectricitycard;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.welbera.payelectricitycard.adapter.MenuAdapter;
import com.welbera.payelectricitycard.base.BaseApplication;
import com.welbera.payelectricitycard.base.BaseSlidingActivity;
import com.welbera.payelectricitycard.ble.UnifyBuWriteCardForBluetoothActivity;
import com.welbera.payelectricitycard.ble.UnifyPayElecForBluetoothActivity;
import com.welbera.payelectricitycard.entity.AppInfo;
import com.welbera.payelectricitycard.entity.ConsData;
import com.welbera.payelectricitycard.entity.ServerStatusMessage;
import com.welbera.payelectricitycard.entity.TipMessage;
import com.welbera.payelectricitycard.util.BindConsJsonParse;
import com.welbera.payelectricitycard.util.HeadsetPlugInterface;
import com.welbera.payelectricitycard.util.VersionInfoXmlParse;
import com.welbera.payelectricitycard.widget.DarkenButton;
import com.tencent.android.tpush.XGPushManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Extends the sliding-menu base activity, from which getTabHost, getSlidingMenu, toggle,
 * requestPost and the overridden result callbacks are inherited. A single onClick handles every
 * button, tab bar and chooser view registered with this listener.
 */
public class HomeActivity extends BaseSlidingActivity implements View.OnClickListener {
    /**
     * Tags that identify the two tabs. refreshTabSelection and onClickView switch tabs by these
     * tags, so they must match the tags passed to createTabSpec in onCreate.
     */
    public static String INDEX_TAB_TAG = "index";
    public static String ACCOUNT_TAB_TAG = "account";
    /**
     * Static handle to this activity's tab host. It is assigned in onCreate before any tab is
     * added or selected.
     */
    public static TabHost tabHost;
    /**
     * Value of the "activity" extra read in onCreate. refreshTabSelection uses it to pick the
     * first tab: "account" selects the account tab, and anything else, including null, selects the
     * index tab.
     */
    private String activityFrom;
    /**
     * index页的背景
     */
    private RelativeLayout indexTabBackground;
    /**
     * account页的背景
     */
    private RelativeLayout accountTabBackground;

    /**
     * index页的图标
     */
    private ImageView indexTabIcon;
    /**
     * account页的图标
     */
    private ImageView accountTabIcon;

    private TextView indexTabLabel;
    private TextView accountTabLabel;
    private Intent indexIntent;
    private Intent accountIntent;

    private Button settingsButton;
    private Button menuToggleButton; //sliding menu toggle button
    private Button loginOrBindButton; // login and add bind button

    /**
     * Two-line buttons that lead to the smart-card and non-smart-card payment flows. Both require
     * a stored phone number before they open anything other than login.
     */
    private DarkenButton smartCardButton;
    private DarkenButton nonSmartCardButton;

    /**
     * Application object holding the server addresses read here (uctipServer,
     * loginWebservicesUrl). It also provides the setters that status codes 2 and 4 use to replace
     * those addresses.
     */
    private BaseApplication app;

    SlidingDrawer drawer;
    ImageView drawerHandleImage;

    /**
     * Login phone number, cached by loadBindConsList from preferences. An empty value means not
     * logged in. The login/bind button and the default-account request read this cached value, not
     * the preferences.
     */
    private String phoneNum = "";
    /**
     * Resource id of the tab bar currently shown. onClickView compares it with the clicked id both
     * to ignore repeat clicks and to choose the slide direction.
     */
    private int currentTabId = R.id.index_tab;
    /**
     * Full bound-account list from the last action-1 result, held as a raw ArrayList of ConsData.
     * The search filter scans it, and the change receiver sets it to null before reloading.
     */
    ArrayList bindConsList = new ArrayList();
    ArrayList filterConsList = new ArrayList();
    MenuAdapter menuAdapter;
    ListView bindConsListView;
    EditText searchEditText;

    /**
     * Tab label colors: green marks the selected tab, gray marks the other one.
     */
    final static int GRAY_COLOR = Color.parseColor("#919184");
    final static int GREEN_COLOR = Color.parseColor("#24675F");

    /**
     * Overlay shown while the drawer is closed and hidden while it is open. Because it is
     * clickable, taps that land on it stop there instead of reaching views beneath it.
     */
    RelativeLayout hiddenLayout;

    public int selectedPosition;
    public int selectedCount;

    /**
     * Guards the version-check request in onCreate so it is sent at most once per activity
     * instance.
     */
    private boolean firstLaunch = true;
    /**
     * True while the privacy statement is pending. requestTipMessages sends nothing while it is
     * set, so no tip request goes out during that dialog.
     */
    private boolean privacyShown = false;
    /**
     * Chooser dialog between audio jack and Bluetooth card writing. It is kept in a field so that
     * either choice in onClick can dismiss it.
     */
    AlertDialog cardTypeDialog;
    /**
     * Private preferences file holding the keys phonenum, carddriverstype and privicyread.
     * prefsEditor is the single editor created in onCreate and reused by the receivers and the
     * dialog listeners.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    boolean unusedFlag = false;
    public Dialog progressDialog;
    Context context;
    AlertDialog.Builder tipDialogBuilder;
    /**
     * Download progress dialog, shared by the download thread in downloadApk and by installApk,
     * which cancels it after launching the installer.
     */
    ProgressDialog downloadProgressDialog;
    private Animation slideInNextAnim;
    private Animation slideOutNextAnim;
    private Animation slideInPrevAnim;
    private Animation slideOutPrevAnim;

    /**
     * Built without a looper argument, so it binds to the looper of the thread that constructs the
     * activity (the main thread), and its cases run there. what 0 shows a tip list, 1 shows a
     * toast string, and 2 acts on a parsed ServerStatusMessage.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showTipMessages((List) msg.obj);
                    break;
                case 1:
                    showToast((String) msg.obj);
                    break;

                case 2:
                    final ServerStatusMessage serverStatusMessage =
                            (ServerStatusMessage) msg.obj;
                    String statusCode = serverStatusMessage.getStatusCode();
                    // When the code is 2 or 4, the content text is an ampersand-separated record.
                    // It is trimmed once here and split below.
                    final String downloadUrl = serverStatusMessage.getStatusMessage().trim();
                    // Status codes: 0 and 3 continue to the tip request; 1 only shows a
                    // maintenance toast, which ends the chain; 2 replaces the server addresses and
                    // forces an upgrade; 4 only replaces the addresses. Any other code does
                    // nothing.
                    switch (statusCode) {
                        case "0":
                            requestTipMessages();
                            break;
                        case "1":
                            showToast("服务升级中，请稍后使用");
                            break;
                        case "2":
                            showToast("强制升级，升级地址为:" + downloadUrl);
                            // Fields 3 to 6 of the split content are the login service base URL,
                            // the card API URL, the tip URL and the APK download URL, stored on
                            // the application object. For content a&b&c&L&C&T&D, parts[3] is L and
                            // parts[6] is D, and D is also handed to the forced upgrade dialog.
                            String[] messageParts = downloadUrl.split("&");
                            app.setLoginWebservicesUrl(messageParts[3]);
                            app.setCardApiUrl(messageParts[4]);
                            app.setTipUrl(messageParts[5]);
                            app.setDownloadApkUrl(messageParts[6]);
                            showForcedUpgradeDialog(messageParts[6]);
                            break;
                        case "3":
                            requestTipMessages();
                            break;
                        case "4":// 地址更换
                            // Same field layout as code 2, but without the upgrade dialog. Later
                            // requests built from these application fields use the new addresses,
                            // while the tip chain stops here.
                            String[] messageParts4 = downloadUrl.split("&");
                            app.setLoginWebservicesUrl(messageParts4[3]);
                            app.setCardApiUrl(messageParts4[4]);
                            app.setTipUrl(messageParts4[5]);
                            app.setDownloadApkUrl(messageParts4[6]);
                            break;
                    }

                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Tip list from the last action-4 result. showTipMessages removes entries from this same list
     * as the user steps through them.
     */
    private List tipMessages = null;
    /**
     * Handles the CHANGE_BINDCONS_LIST broadcast by dropping the list and requesting it again. The
     * fresh list arrives later in OnResultStr action 1, which installs a new adapter, so the
     * notify here only refreshes the adapter already attached.
     */
    BroadcastReceiver bindConsChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context,
                              Intent intent) {
            bindConsList = null;
            loadBindConsList();
            if (menuAdapter != null) {
                menuAdapter.notifyDataSetChanged();
            }
        }

    };

    /**
     * On CHANGE_CARD_DRIVERS, writes "02" as the card driver type only when no type is stored, so
     * an existing choice is left untouched.
     */
    BroadcastReceiver cardDriversChangeReceiver =
            new BroadcastReceiver() {

                @Override
                public void onReceive(Context context,
                                      Intent intent) {
                    if (prefs.getString("carddriverstype", "").equals("")) {
                        prefsEditor.putString("carddriverstype", "02");
                        prefsEditor.commit();
                    }

                }

            };
    /**
     * Opens the sliding drawer when another screen broadcasts OPEN_SLIDINGDRAWER. The drawer's
     * open listener then hides the overlay and swaps the handle icon.
     */
    BroadcastReceiver drawerOpenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,
                              Intent intent) {
            drawer.open();
        }
    };

    // 已连接WIFI时返回"2"，否则返回"0"
    private static String getNetworkType(Context context) {
        // Walks every network the connectivity service reports and returns on the first one whose
        // type name is WIFI and that is connected. A missing service or a null network array falls
        // through to "0", and so does a connected mobile network.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        String networkType = "0";
        if (connectivityManager != null) {
            NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
            if (allNetworkInfo != null) {
                for (int i = 0; i < allNetworkInfo.length; i++) {
                    if (allNetworkInfo[i].getTypeName().equals("WIFI") && allNetworkInfo[i].isConnected()) {
                        return "2";
                    }
                }
                return networkType;
            }
        }
        return networkType;
    }

    /**
     * Shows or hides the shared loading dialog. It does nothing until onCreate has created
     * progressDialog.
     */
    private void showLoadingDialog(boolean show) {
        if (progressDialog != null) {
            if (show) {
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * 覆写接口中的方法,处理具体的网络请求
     */
    @SuppressWarnings({"unchecked", "unused"})
    @Override
    public void OnResultStr(String resultStr, int actionType) {
        // Action 0 answers the version.xml request. As used below, the server version is read from
        // the AppInfo appId field, the download link from appKey and the forced flag from
        // appSecret.
        if (actionType == 0) {
            try {
                AppInfo appInfo = VersionInfoXmlParse.parseAppInfo(resultStr);
                System.out.println("-------compare version；" + getVersionName() + ":server:" + appInfo.getAppId());
                System.out.println("-------compare version；" + getVersionName() + ":server:" + appInfo.getAppId());
                // Versions are compared part by part. A negative result means the installed
                // version is older, so an upgrade dialog is shown; otherwise the chain continues
                // to the service status check.
                int compareResult =
                        compareVersions(getVersionName(), appInfo.getAppId());
                if (compareResult < 0) {
                    // Appends the local version name and a 14-digit timestamp to the download link
                    // as query parameters, giving link?version=<local>&date=<timestamp>.
                    String timeString =
                            "?version=" + getVersionName() + "&date="
                                    + currentTimestamp();
                    // Only the exact string "1" selects the non-cancelable dialog. Any other value
                    // gets the optional dialog, which has a later button.
                    if (appInfo.getAppSecret().equals("1")) { // 强制升级
                        showForcedUpgradeDialog(appInfo.appKey + timeString);
                    } else {
                        showOptionalUpgradeDialog(appInfo.appKey + timeString);
                    }
                } else {
                    requestServiceUpdate();
                }
            } catch (Exception e) {
                e.printStackTrace();
                requestServiceUpdate();
            }
        } else if (actionType == 1) {

            try {
                // A code other than "0000" only produces a toast with the server's msg. The list
                // is parsed and shown below either way, and a JSON error is just logged.
                JSONObject consPrefJsonObject = new JSONObject(resultStr);
                if (!consPrefJsonObject.getString("code").equals("0000")) {
                    showToast(consPrefJsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Builds a fresh adapter over the parsed list, looks the ListView up by id each time,
            // and attaches the item click listener that sets the default account.
            bindConsList =
                    (ArrayList) BindConsJsonParse.parseConsDataList(resultStr);
            menuAdapter = new MenuAdapter(HomeActivity.this, bindConsList);
            bindConsListView = (ListView) findViewById(R.id.cons_menu_list);
            bindConsListView.setAdapter(menuAdapter);
            bindConsListView.setOnItemClickListener(menuItemClickListener);
        } else if (actionType == 2) {
            // Action 2 answers setDefBindConsInfo.do. Only a failure message is surfaced; nothing
            // is reloaded here.
            try {
                JSONObject consPrefJsonObject = new JSONObject(resultStr);
                if (!consPrefJsonObject.getString("code").equals("0000")) {
                    showToast(consPrefJsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (actionType == 3) {
            // Action 3 parses the serviceupdate.xml reply with a pull parser. The string is turned
            // into bytes with the platform default charset, and the parser then reads those bytes
            // as UTF-8.
            ByteArrayInputStream inputStream =
                    new ByteArrayInputStream(resultStr.getBytes());
            ServerStatusMessage serverStatusMessage = null;
            XmlPullParserFactory parserFactory;
            try {
                parserFactory = XmlPullParserFactory.newInstance();
                XmlPullParser pullParser = parserFactory.newPullParser();
                pullParser.setInput(inputStream, "UTF-8");
                int eventType = pullParser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_DOCUMENT) {

                    } else if (eventType == XmlPullParser.START_TAG) {
                        String nodeName = pullParser.getName();

                        // A message element starts a new status object. updateflag and content
                        // values are recorded only after one has been seen, and a later message
                        // element replaces the earlier object.
                        if ("message".equals(nodeName)) {
                            serverStatusMessage = new ServerStatusMessage();
                        }

                        if (serverStatusMessage != null) {
                            if ("updateflag".equals(nodeName)) {

                                // nextText returns the element's text and leaves the parser on its
                                // end tag, so the following next() call continues after that
                                // element.
                                serverStatusMessage.setStatusCode(pullParser.nextText());
                            }
                            if ("content".equals(nodeName)) {

                                serverStatusMessage.setStatusMessage(pullParser.nextText());
                            }
                        }

                    }
                    eventType = pullParser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A parsed status is posted as what 2 so its toasts and dialogs run on
            // messageHandler's thread. With no message element, or a parse error before one, the
            // chain goes straight to the tip request.
            if (serverStatusMessage != null) {
                Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = serverStatusMessage;
                messageHandler.sendMessage(msg);
            } else {
                requestTipMessages();
            }
        } else if (actionType == 4) {
            try {
                // ParserByPULL turns the tip XML into a list whose entries showTipMessages reads
                // as TipMessage. A non-null result is posted as what 0, and any exception becomes
                // a what 1 network-error toast.
                tipMessages =
                        ParserByPULL.parseMessages(new ByteArrayInputStream(resultStr.getBytes()));

                if (tipMessages != null) {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.obj = tipMessages;
                    messageHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = "访问网络出错,请稍后再试";
                messageHandler.sendMessage(msg);
            }

        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before super.onCreate and setContentView, because
        // window features must be set before content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_home);
        activityFrom = this.getIntent().getStringExtra("activity");
        app = (BaseApplication) this.getApplication();
        
        // Every preference read and write in this class goes through this private file.
        prefs =
                getSharedPreferences("com.welbera.payelectricitycard.sharedpreferences",
                        Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
         
        // Four slide animations used by onClickView: the next pair when moving to a tab bar with a
        // higher view id, the prev pair otherwise.
        slideInNextAnim =
                AnimationUtils.loadAnimation(this, R.anim.tab_slide_in_next);
         
        slideOutNextAnim =
                AnimationUtils.loadAnimation(this, R.anim.tab_slide_out_next);
        
        slideInPrevAnim =
                AnimationUtils.loadAnimation(this, R.anim.tab_slide_in_prev);
        
        slideOutPrevAnim =
                AnimationUtils.loadAnimation(this, R.anim.tab_slide_out_prev);
        
        // Each tab hosts a whole activity, started from these intents.
        indexIntent = new Intent(this, IndexActivity.class);
        
        accountIntent =
                new Intent(this, AccountActivity.class);

        tabHost = getTabHost();
          
        // The index tab is added first, so it is the host's current tab until refreshTabSelection
        // selects one by tag.
        tabHost.addTab(createTabSpec(INDEX_TAB_TAG, R.drawable.index_tab_selected, indexIntent));
        tabHost.addTab(createTabSpec(ACCOUNT_TAB_TAG, R.drawable.account_tab_icon, accountIntent));

        settingsButton = (Button) this.findViewById(R.id.settings_button);
        settingsButton.setOnClickListener(this);

        menuToggleButton =
                (Button) this.findViewById(R.id.menu_toggle_button);
        menuToggleButton.setOnClickListener(this);

        smartCardButton =
                (DarkenButton) this.findViewById(R.id.smart_card_pay_elec);
        smartCardButton.setOnClickListener(this);
        // Two-line button text built from HTML: a dark title over a smaller gray hint.
        smartCardButton.setText(Html.fromHtml("<font color=\"#292929\">智能卡购电</font>"
                + "<br><font color=\"#BEBEBE\"><small>已进行智能表改造户，请用智能电卡购电</small></font>"));
        nonSmartCardButton =
                (DarkenButton) this.findViewById(R.id.non_smart_card_pay_elec);
        nonSmartCardButton.setText(Html.fromHtml("<font color=\"#292929\">非智能卡缴费</font>"
                + "<br><font color=\"#BEBEBE\"><small>未进行智能电表改造户，直接进入缴费</small></font>"));
        nonSmartCardButton.setOnClickListener(this);
        // Starts invisible and clickable. The drawer listeners below switch its visibility.
        hiddenLayout =
                (RelativeLayout) this.findViewById(R.id.non_smart_hidden_layout);
        hiddenLayout.setVisibility(View.INVISIBLE);
        hiddenLayout.setClickable(true);
        drawer = (SlidingDrawer) this.findViewById(R.id.drawer);
        drawerHandleImage =
                (ImageView) this.findViewById(R.id.drawerHandleImageView);
        // The drawer listeners keep the overlay and the handle icon in step with the drawer:
        // opening hides the overlay and shows the close icon, closing shows the overlay and the
        // open icon.
        drawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                hiddenLayout.setVisibility(View.INVISIBLE);
                drawerHandleImage.setImageResource(R.drawable.menu_close_big_2);
            }
        });
        drawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                hiddenLayout.setVisibility(View.VISIBLE);
                drawerHandleImage.setImageResource(R.drawable.menu_open_big_2);
            }
        });

        indexTabBackground = (RelativeLayout) this.findViewById(R.id.index_tab);
        accountTabBackground = (RelativeLayout) this.findViewById(R.id.account_tab);
        indexTabIcon = (ImageView) this.findViewById(R.id.index_tab_icon);
        accountTabIcon = (ImageView) this.findViewById(R.id.account_tab_icon);


        // The tab bars are plain views routed through onClick, which forwards them to onClickView.
        this.findViewById(R.id.index_tab).setOnClickListener(this);
        this.findViewById(R.id.account_tab).setOnClickListener(this);


        indexTabLabel = (TextView) this.findViewById(R.id.index_tab_label);
        accountTabLabel = (TextView) this.findViewById(R.id.account_tab_label);
        // Initial label colors. refreshTabSelection resets them right away according to the launch
        // extra.
        indexTabLabel.setTextColor(GREEN_COLOR);
        accountTabLabel.setTextColor(GRAY_COLOR);
        refreshTabSelection();

        //设置侧滑菜单
        LayoutInflater inflater = LayoutInflater.from(this);
        // The sliding menu content is inflated on its own and set as the behind view. Its
        // login/bind button and search box are looked up in this inflated tree rather than through
        // the activity.
        LinearLayout slidingMenuEntry = (LinearLayout) inflater.inflate(R.layout.sliding_menu_entry, null);
        loginOrBindButton = (Button) slidingMenuEntry.findViewById(R.id.login_or_bind);
        loginOrBindButton.setOnClickListener(this);
        this.setBehindContentView(slidingMenuEntry);

        SlidingMenu sm = getSlidingMenu();
        // The menu slides in from the right. A screen 1080 px wide gives a 600 px menu and one 480
        // px wide gives 400 px, with 720 px as the cut-off.
        sm.setMode(SlidingMenu.RIGHT);
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        System.out.println("------------width:" + width);
        sm.setBehindWidth(width >= 720 ? 600 : 400);

        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setFadeDegree(0.35f);
        // Full-screen touch mode lets a swipe anywhere on the content pull the menu open.
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        searchEditText = (EditText) slidingMenuEntry.findViewById(R.id.search_edittext);
        searchEditText.addTextChangedListener(new TextWatcher() {

            // Empty text restores an adapter over the full bound list. Otherwise an item is kept
            // when its getConsNo or getConsName value starts with the typed text, so "12" matches
            // "1234" but not "3125". If nothing matches, the list keeps showing its previous
            // adapter.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 0) {
                    menuAdapter = new MenuAdapter(HomeActivity.this, bindConsList);
                    bindConsListView.setAdapter(menuAdapter);
                    return;
                }
                // Reads the full list each time, so every keystroke filters all bound items rather
                // than the previous filtered result.
                List<ConsData> rawList = bindConsList;
                List<ConsData> filterList =
                        new ArrayList<ConsData>();
                for (ConsData item : rawList) {
                    if (item.getConsNo().startsWith(s.toString()) || item.getConsName().startsWith(s.toString())) {
                        filterList.add(item);
                    }
                }
                if (filterList.size() >= 1) {
                    // The old adapter is detached and invalidated before the filtered adapter
                    // takes its place.
                    bindConsListView.setAdapter(null);
                    menuAdapter.notifyDataSetInvalidated();
                    menuAdapter =
                            new MenuAdapter(HomeActivity.this, filterList);
                    bindConsListView.setAdapter(menuAdapter);
                    menuAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence text,
                                          int start,
                                          int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence text,
                                      int start,
                                      int before,
                                      int count) {

            }
        });

        // Three receivers are registered here and unregistered in onDestroy. The action strings
        // must match the broadcasts other screens send.
        IntentFilter bindConsFilter = new IntentFilter("CHANGE_BINDCONS_LIST");
        this.registerReceiver(bindConsChangeReceiver, bindConsFilter);
        IntentFilter changeCardDriversFilter =
                new IntentFilter("CHANGE_CARD_DRIVERS");
        this.registerReceiver(cardDriversChangeReceiver, changeCardDriversFilter);
        IntentFilter drawerFilter = new IntentFilter("OPEN_SLIDINGDRAWER");
        this.registerReceiver(drawerOpenReceiver, drawerFilter);

        // Loading dialog built once with a transparent style. showLoadingDialog and mainHandler
        // show and dismiss it.
        progressDialog = new Dialog(this, R.style.transparent_dialog_style);
        progressDialog.setContentView(R.layout.page_loading);
        // A non-empty applink extra routes straight to a target screen. Otherwise the normal
        // startup chain runs: version check, bound list and privacy statement.
        String fromNotifi = this.getIntent().getStringExtra("applink");
        if (TextUtils.isEmpty(fromNotifi)) {
            if (firstLaunch) {
                // First request of the startup chain, using action 0. Its reply or error arrives
                // in OnResultStr or OnResultErr.
                requestPost("http://" + app.uctipServer + "/version.xml", null, 0);
                firstLaunch = false;
            }
            // The bound list is requested right after the version check is sent. It needs a stored
            // phone number; without one, an empty adapter is shown at once.
            loadBindConsList();
            // The privacy statement appears on each launch until the read checkbox has been ticked
            // once. privacyShown holds back tip requests in the meantime.
            if (!prefs.getBoolean("privicyread", false)) {
                privacyShown = true;
                AlertDialog.Builder privacyBuilder = new AlertDialog.Builder(context);
                privacyBuilder.setTitle("隐私声明");
                View privacyStatementView = View.inflate(context, R.layout.privacy_statement_view, null);
                TextView privacyText = (TextView) privacyStatementView.findViewById(R.id.privacy_statement);
                privacyText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(HomeActivity.this, PrivacyActivity.class));

                    }
                });
                CheckBox readCheck = (CheckBox) privacyStatementView.findViewById(R.id.private_check);
                readCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            prefsEditor.putBoolean("privicyread", true);
                            prefsEditor.commit();
                        }

                    }
                });
                privacyBuilder.setView(privacyStatementView);
                privacyBuilder.setCancelable(false);
                privacyBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    // Confirming without the stored read flag opens a second dialog: continue
                    // clears privacyShown and shows the statement again, while exit finishes the
                    // activity. With the flag set, the statement simply closes and privacyShown
                    // keeps its value.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final DialogInterface privacyDialog = dialog;
                        if (!prefs.getBoolean("privicyread", false)) {
                            AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(context);
                            confirmBuilder.setTitle("提示");
                            confirmBuilder.setMessage("请浏览并勾选阅读隐私声明");
                            confirmBuilder.setPositiveButton("继续浏览", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    privacyShown = false;
                                    dialog.dismiss();
                                    ((Dialog) privacyDialog).show();
                                    return;
                                }
                            });
                            confirmBuilder.setNegativeButton("退出", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                            confirmBuilder.setCancelable(false);
                            confirmBuilder.create().show();
                            return;
                        }
                        dialog.dismiss();
                    }
                });
                privacyBuilder.create().show();
            }
        } else {
            // Maps the applink value orders, consno, eleccard, bucard or setting to a screen. Any
            // other value returns from onCreate without starting anything.
            if (fromNotifi != null && !fromNotifi.equals("")) {
                Intent appLinkIntent = new Intent();
                if (fromNotifi.equals("orders")) {
                    appLinkIntent.setClass(context, UnfinishedOrderActivity.class);
                } else if (fromNotifi.equals("consno")) {
                    appLinkIntent.setClass(context, UnifyPayElecForAmtActivity.class);
                } else if (fromNotifi.equals("eleccard")) {
                    appLinkIntent.setClass(context, UnifyPayElecForBluetoothActivity.class);
                } else if (fromNotifi.equals("bucard")) {
                    appLinkIntent.setClass(context, UnifyBuWriteCardForBluetoothActivity.class);
                } else if (fromNotifi.equals("setting")) {
                    appLinkIntent.setClass(context, SettingsActivity.class);
                } else {
                    return;
                }
                startActivity(appLinkIntent);
            }
        }

    }

    /**
     * Builds a tab whose indicator is only the given drawable, with a null label, and whose
     * content is the given activity intent. The first argument is the tag that setCurrentTabByTag
     * looks up.
     */
    private TabHost.TabSpec createTabSpec(String indicator,int trackId, Intent content) {
        return tabHost.newTabSpec(indicator).setIndicator(null,getResources().getDrawable(trackId)).setContent(content);
    }

    private void postUiUpdate(final int position) {
        this.runOnUiThread(new Runnable() {

            public void run() {
                switch (position) {
                    case 0:
                        break;
                    case 1:

                        break;
                    case 3:

                        break;
                    case 4:

                        break;

                    default:
                        break;
                }

            }
        });
    }

    /**
     * Shows the first tip in a non-cancelable dialog, with getTipText as the title and getTipLevel
     * as the message. With more than one tip, a next button removes the head of the same list and
     * recurses, so three tips give three dialogs in turn and the last has only OK. OK at any point
     * drops the remaining tips.
     */
    private void showTipMessages(final List list) {
        final TipMessage tipMessage = (TipMessage) list.get(0);
        tipDialogBuilder = new AlertDialog.Builder(this);
        tipDialogBuilder.setTitle(tipMessage.getTipText())
                .setMessage(tipMessage.getTipLevel())
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false);
        if (list.size()>1) {
            tipDialogBuilder
                    .setNeutralButton("下一条", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            list.remove(0);
                            showTipMessages(list);
                        }
                    });

        }

        tipDialogBuilder.create();
        tipDialogBuilder.show();
    }

    /**
     * Step after the version check: asks the tip server for serviceupdate.xml as action 3.
     */
    final void requestServiceUpdate() {
        requestPost("http://" + app.uctipServer + "/serviceupdate.xml", null, 3);
    }

    /**
     * 下载安装文件
     *
     */
    final void downloadApk(final String downloadUrl) {
        // Horizontal progress dialog that the user cannot dismiss. Progress starts at 1, and the
        // download thread adds each chunk's byte count.
        downloadProgressDialog = new ProgressDialog(this);
        downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadProgressDialog.setTitle("提示");
        downloadProgressDialog.setMessage("正在下载中，请稍等...");
        downloadProgressDialog.setIndeterminate(false);
        downloadProgressDialog.setCancelable(false);
        downloadProgressDialog.setCanceledOnTouchOutside(false);
        downloadProgressDialog.setProgress(0);
        downloadProgressDialog.incrementProgressBy(1);
        downloadProgressDialog.show();

        new Thread() {

            public void run() {
                try {
                    // Runs on a new thread, with connect and read timeouts of 20 seconds each.
                    HttpURLConnection connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
                    connection.setConnectTimeout(20000);
                    connection.setReadTimeout(20000);
                    // getContentLength returns -1 when the size is unknown, so the maximum is
                    // clamped to at least 1.
                    downloadProgressDialog.setMax(Math.max(connection.getContentLength(), 1));
                    // The APK is written under a fixed name in the app cache directory,
                    // overwriting any earlier download.
                    File apkFile = new File(getCacheDir(), "PayElectricityCard.apk");
                    InputStream in = connection.getInputStream();
                    FileOutputStream out = new FileOutputStream(apkFile);
                    byte[] buffer = new byte[4096];
                    int length;
                    // Copies in 4096-byte chunks until read returns -1 at end of stream, advancing
                    // progress by the bytes written. A 10000-byte file takes reads of 4096, 4096
                    // and 1808.
                    while ((length = in.read(buffer)) > 0) {
                        out.write(buffer, 0, length);
                        downloadProgressDialog.incrementProgressBy(length);
                    }
                    out.close();
                    in.close();
                    // The installer is launched from the download thread once both streams are
                    // closed.
                    installApk(apkFile.getPath());
                } catch (IOException e) {
                    e.printStackTrace();
                    downloadProgressDialog.cancel();
                    messageHandler.sendMessage(messageHandler.obtainMessage(1, "下载失败，请稍后再试"));
                }
            }

        }.start();

    }

    /**
     * Final step of the startup chain, using action 4. The request is held back while the privacy
     * dialog is pending and is sent to BaseApplication.TIP_URL.
     */
    final void requestTipMessages() {
        if(!privacyShown) {
            requestPost(BaseApplication.TIP_URL, null, 4);
        }
    }

    /**
     * 安装APK程序
     *
     */
    final void installApk(String filePath) {
        // Opens the APK with the package-archive MIME type. Below API 24 a plain file Uri is used.
        // From 24 on, file Uris may not leave the app, so a FileProvider content Uri is built
        // instead, and its authority string must match the provider declared for the app.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File apkFile = new File(filePath);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = null;
        if(Build.VERSION.SDK_INT<24){
            uri = Uri.fromFile(apkFile);
        } else {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction("android.intent.action.INSTALL_PACKAGE");
            uri = FileProvider.getUriForFile(context, "com.welbera.payelectricitycard.fileprovider", apkFile);
        }
        intent.setDataAndType(uri,"application/vnd.android.package-archive");
        startActivity(intent);
        // The progress dialog is cancelled once the installer activity has been started.
        if (downloadProgressDialog != null) {
            downloadProgressDialog.cancel();
        }

    }

    /**
     * Returns the installed versionName from the package manager, or an empty string if the lookup
     * fails.
     */
    private String getVersionName()  {
        String localVersionName = "";

        PackageManager pm = this.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(this.getPackageName(), 0);
            localVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersionName;
    }

    /**
     * Splits both strings on dots and compares them part by part, padding the shorter one with
     * "0", so "1.2" equals "1.2.0". Numeric parts compare as longs, so "1.2" against "1.10" gives
     * -1 at the second part. A non-numeric pair falls back to string order, so an empty local name
     * against "1.0" compares "" with "1" and returns a negative value.
     */
    private static int compareVersions(String local, String server) {
        String[] localParts = local.split("\\.");
        String[] serverParts = server.split("\\.");
        for (int i = 0; i < Math.max(localParts.length, serverParts.length); i++) {
            String l = i < localParts.length ? localParts[i].trim() : "0";
            String r = i < serverParts.length ? serverParts[i].trim() : "0";
            int result;
            try {
                long a = Long.parseLong(l);
                long b = Long.parseLong(r);
                result = a < b ? -1 : (a > b ? 1 : 0);
            } catch (NumberFormatException e) {
                result = l.compareTo(r);
            }
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    /**
     * Bound explicitly to the main looper, so a message sent from any thread dismisses the loading
     * dialog on the UI thread. what 1 and 2 both dismiss it, and other codes are ignored.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 2:
                    progressDialog.dismiss();
                    break;
                case 1:
                    progressDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Sends the chosen account and the cached login number to setDefBindConsInfo.do as action 2.
     * The LinkedHashMap keeps the parameters in insertion order.
     */
    final void setDefaultBindCons(String bindCons) {
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<String, String>();
        paramsMap.put("consNo", bindCons);
        paramsMap.put("loginName", phoneNum);
        String url = app.loginWebservicesUrl + "setDefBindConsInfo.do";

        requestPost(url, paramsMap, 2);
    }

    /**
     * Reads the phone number from preferences again on each call, so a login made on another
     * screen takes effect on the next reload. With a number, it requests getBindConsInfo.do as
     * action 1; without one, it attaches an adapter over null at once.
     */
    final void loadBindConsList() {
        System.out.println("------mContext------:" + context);
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<String, String>();
        phoneNum = prefs.getString("phonenum", "");
        String url = "";
        if (!phoneNum.equals("")) {
            paramsMap.put("loginName", phoneNum);
            url = app.loginWebservicesUrl + "getBindConsInfo.do";
            requestPost(url, paramsMap, 1);

        } else {
            menuAdapter = new MenuAdapter(HomeActivity.this, null);
            bindConsListView = (ListView) findViewById(R.id.cons_menu_list);
            bindConsListView.setAdapter(menuAdapter);
        }

    }

    /**
     * Skips null and the literal text "null". Other messages are shown as short toasts centred on
     * the screen.
     */
    private void showToast(String msg) {
        if (msg == null || "null".equals(msg)) {
            return;
        }
        Toast toast = Toast.makeText(HomeActivity.this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Reads the account number from the tapped row's view tree (the row's second child, then that
     * layout's third child), so it depends on the menu item layout. It then requests that account
     * as the default and toggles the sliding menu.
     */
    private AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LinearLayout itemLayout = (LinearLayout) view;
            RelativeLayout contentLayout = (RelativeLayout) itemLayout.getChildAt(1);
            TextView consNo = (TextView) contentLayout.getChildAt(2);
            String bindCons = consNo.getText().toString().trim();
            setDefaultBindCons(bindCons);
            toggle();
        }

    };


    /**
     * Finishes the activity on what 0. It is used to exit 1500 ms after a failed version check.
     */
    private Handler exitHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    finish();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * 覆写接口中的方法,处理具体的网络请求
     */
    @Override
    public void OnResultErr(int actionType) {
        // Error codes mirror OnResultStr: a failed version check shows a toast and schedules the
        // exit, and a failed status check still moves on to the tips. The remaining codes only
        // show a network toast.
        if (actionType == 0) {
            showToast("网络异常，即将退出");
            Message msg = Message.obtain();
            msg.what = 0;
            exitHandler.sendMessageDelayed(msg, 1500);
        } else if (actionType == 1) {
            showToast("网络异常，请检查网络");
        } else if (actionType == 2) {
            showToast("网络异常，请检查网络");
        } else if (actionType == 3) {
            requestTipMessages();
        } else if (actionType == 4) {
            showToast("网络异常，请检查网络");
        }

    }

    //获取当前时间，格式：yyyyMMddHHmmss
    public String currentTimestamp() {
        // Formats the current time in the device's default time zone as 14 digits, from year down
        // to seconds.
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateString = formatter.format(currentTime);
        return dateString;
    }

    /**
     * 强制升级时执行弹出对话框
     */
    public void showForcedUpgradeDialog(final String downloadUrl) {
        // Non-cancelable and with only an upgrade button, so the dialog cannot be closed without
        // starting the download.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("发现新版本，建议您立即更新使用。");
        builder.setTitle("升级提示");
        builder.setCancelable(false);
        builder.setPositiveButton("现在升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                downloadApk(downloadUrl);
            }
        });
        builder.create().show();
    }

    /**
     * 自愿升级时执行弹出对话框
     */
    public void showOptionalUpgradeDialog(final String downloadUrl) {
        // Cancelable, with a later button that only closes the dialog. On this path OnResultStr
        // does not go on to the service status request.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("发现新版本，建议您立即更新使用。");
        builder.setTitle("升级提示");
        builder.setPositiveButton("现在升级", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                downloadApk(downloadUrl);

            }
        });
        builder.setNegativeButton("下次升级", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first back-key down event, with no repeats, opens the exit confirmation, so
        // holding the key does not stack dialogs. Confirming finishes the activity, and cancelling
        // closes the dialog.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.welbera_dialog_titile))
                        .setMessage(getString(R.string.welbera_dialog_msg))
                        .setPositiveButton(getString(R.string.welbera_dialog_sure),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                        .setNegativeButton(getString(R.string.welbera_dialog_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .create()
                        .show();

            }
            // Returning true for both down and up events keeps the default back handling from
            // finishing the activity directly.
            return true;

        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Resets both tabs to their unselected icons and gray labels, then marks one tab according to
     * activityFrom. Only the account branch updates currentTabId; the index branches rely on its
     * initial value already being the index tab id.
     */
    public void refreshTabSelection(){
        indexTabIcon.setImageResource(R.drawable.index_tab_icon);
        accountTabIcon.setImageResource(R.drawable.account_tab_icon);

        indexTabLabel.setTextColor(GRAY_COLOR);
        accountTabLabel.setTextColor(GRAY_COLOR);

        if("index".equals(activityFrom)){
            tabHost.setCurrentTabByTag(INDEX_TAB_TAG);
            indexTabIcon.setImageResource(R.drawable.index_tab_selected);
            indexTabBackground.setBackgroundResource(R.drawable.tab_selected_bg);
            indexTabLabel.setTextColor(GREEN_COLOR);
        } else if("account".equals(activityFrom)){
            tabHost.setCurrentTabByTag(ACCOUNT_TAB_TAG);
            currentTabId = R.id.account_tab;
            accountTabIcon.setImageResource(R.drawable.account_tab_selected);
            accountTabBackground.setBackgroundResource(R.drawable.tab_selected_bg);
            accountTabLabel.setTextColor(GREEN_COLOR);
        } else {
            tabHost.setCurrentTabByTag(INDEX_TAB_TAG);
            indexTabIcon.setImageResource(R.drawable.index_tab_selected);
            indexTabBackground.setBackgroundResource(R.drawable.tab_selected_bg);
            indexTabLabel.setTextColor(GREEN_COLOR);
        }

    }

    @Override
    public void onClick(View v) {
            // Buttons held in fields are matched by identity. The chooser's audio_jack and
            // bluetooth views and the tab bars are matched by id instead, because they are not
            // stored in fields.
            Intent changeIntent = null;
            if (settingsButton == v) {
                changeIntent = new Intent(this, SettingsActivity.class);
                startActivity(changeIntent);

            } else if (menuToggleButton == v) {
                toggle();
            } else if (loginOrBindButton == v) {
                // Uses the number cached by the last loadBindConsList: an empty number opens
                // login, otherwise the add-binding screen opens.
                String phoneNumber = phoneNum;
                if (phoneNumber.equals("")) {
                    changeIntent = new Intent(this, LoginActivity.class);
                } else {
                    changeIntent = new Intent(this, BindConsAddActivity.class);

                }
                startActivity(changeIntent);
            } else if (smartCardButton == v) {
                // The smart-card path needs a stored phone number. Driver type "02", which is also
                // the default, opens the MT screen. "03" opens Bluetooth directly, or asks the
                // user to choose when a headset is plugged in. Any other stored value does
                // nothing.
                if (prefs.getString("phonenum", "").equals("")) {
                    Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                    changeIntent = new Intent(this, LoginActivity.class);
                    startActivity(changeIntent);
                } else {
                    String cardDrivers = prefs.getString("carddriverstype","02");
                    System.out.println("carddriverstype:"+cardDrivers);
                    if (cardDrivers.equals("02")) {
                        changeIntent = new Intent(this, UnifyPayElecForMTActivity.class);
                        startActivity(changeIntent);
                    } else if (cardDrivers.equals("03")) {
                        //插入耳机时，需要弹出选择对话框来选择用音频头还是蓝牙写卡
                        Log.i("=================>","HeadsetPlugInterface.getHeadsetState() = " + HeadsetPlugInterface.isHeadsetPlugged());
                        if(HeadsetPlugInterface.isHeadsetPlugged() ) {
                            View view = LayoutInflater.from(HomeActivity.this).inflate(R.layout.dialog_choose_card_type_layout,null);
                            view.findViewById(R.id.audio_jack).setOnClickListener(this);
                            view.findViewById(R.id.bluetooth).setOnClickListener(this);
                            // The chooser's two views use this activity as their listener, so
                            // their taps come back into onClick through the id branches below.
                            cardTypeDialog = new AlertDialog.Builder(HomeActivity.this).setView(view).create();
                            cardTypeDialog.show();
                        } else {
                            changeIntent = new Intent(this,UnifyPayElecForBluetoothActivity.class);
                            startActivity(changeIntent);
                        }
                        
                    }
                }
            } else if (nonSmartCardButton == v) {
                if (prefs.getString("phonenum", "").equals("")) {
                    Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                    changeIntent = new Intent(this, LoginActivity.class);
                } else {
                    changeIntent =
                            new Intent(this, UnifyPayElecForAmtActivity.class);
                }
                startActivity(changeIntent);
            } else if(v.getId() == R.id.audio_jack) {
                if (cardTypeDialog != null) {
                    cardTypeDialog.dismiss();
                }
                // Choosing the audio jack stores "02", so later taps go straight to that screen.
                // Choosing Bluetooth leaves the stored type unchanged.
                prefs.edit().putString("carddriverstype","02") .commit();
                
                changeIntent = new Intent(this,UnifyPayElecForMTActivity.class);
                startActivity(changeIntent);
            } else if(v.getId() == R.id.bluetooth) {
                if (cardTypeDialog != null) {
                    cardTypeDialog.dismiss();
                }
                
                changeIntent = new Intent(this,UnifyPayElecForBluetoothActivity.class);
                startActivity(changeIntent);
            }

        // The tab bars match none of the branches above and are handled here.
        if (v.getId() == R.id.index_tab || v.getId() == R.id.account_tab) {
            onClickView(v);
        }

    }

    /**
     * 点击tab的响应函数
     */
    public void onClickView(View v) {
        //如果点击的是之前选中的tab栏，直接返回
        if (currentTabId == v.getId()) {
            return;
        }

        // Both tabs are cleared to their normal look before the new one is marked.
        indexTabIcon.setImageResource(R.drawable.index_tab_icon);
        accountTabIcon.setImageResource(R.drawable.account_tab_icon);

        indexTabBackground.setBackgroundResource(R.drawable.tab_normal_bg);
        accountTabBackground.setBackgroundResource(R.drawable.tab_normal_bg);

        indexTabLabel.setTextColor(GRAY_COLOR);
        accountTabLabel.setTextColor(GRAY_COLOR);

        int nextId = v.getId();

        // The direction comes from comparing the numeric view ids, so the slide follows id order
        // rather than on-screen position.
        boolean isSlideInNext = currentTabId < nextId;
         
        if(isSlideInNext) {// 将要去的Tab在右边
            tabHost.getCurrentView().startAnimation(
                    slideOutNextAnim);// 移出左面
        } else{// 将要去的Tab在左边
            tabHost.getCurrentView().startAnimation(
                    slideOutPrevAnim);
        } 
        // The out animation has already started on the old tab's view. After setCurrentTabByTag,
        // the in animation below runs on the new current view.
        switch (nextId) {
            case R.id.index_tab:
                tabHost.setCurrentTabByTag(INDEX_TAB_TAG);
                indexTabIcon.setImageResource(R.drawable.index_tab_selected);

                indexTabBackground.setBackgroundResource(R.drawable.tab_selected_bg);

                indexTabLabel.setTextColor(GREEN_COLOR);
                break;
            case R.id.account_tab:
                tabHost.setCurrentTabByTag(ACCOUNT_TAB_TAG);
                accountTabIcon.setImageResource(R.drawable.account_tab_selected);

                accountTabBackground.setBackgroundResource(R.drawable.tab_selected_bg);

                accountTabLabel.setTextColor(GREEN_COLOR);
                break;
            default:
                break;
        }      
          
        if(isSlideInNext) {// 将要去的Tab在右边
            tabHost.getCurrentView().startAnimation(
                    slideInNextAnim);// 移到视野
        } else{// 将要去的Tab在左边
            tabHost.getCurrentView().startAnimation(
                    slideInPrevAnim);
        } 
        
        // Recorded last, so the next click is compared against this tab.
        currentTabId = nextId;

    }

    @Override
    protected void onDestroy() {
        System.out.println("home activity ondestroy=================");
        // Unregisters the three receivers registered in onCreate before the activity goes away, so
        // none outlives it.
        if (bindConsChangeReceiver != null) {
            this.unregisterReceiver(bindConsChangeReceiver);
        }
        if (cardDriversChangeReceiver != null) {
            this.unregisterReceiver(cardDriversChangeReceiver);
        }
        if (drawerOpenReceiver != null) {
            this.unregisterReceiver(drawerOpenReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume: the push manager is told each time this activity stops and starts.
        XGPushManager.onActivityStoped(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        XGPushManager.onActivityStarted(this);
    }

}
