/*
 * Shows the unfinished payment orders of the default bound consumer and lets the user pick one to
 * continue. onCreate builds the screen and a right-side sliding menu, then posts request flag 1
 * for the bound consumer list. onResume and the CHANGE_BINDCONS_DEFU receiver call refreshDefCons,
 * which reads the default consumer from shared preferences and posts flag 0 for its orders.
 * Replies reach OnResultStr or OnResultErr under the same flag: 0 refills orders and the list, 1
 * builds the menu, and 2 only reports a server message. Choosing a menu entry stores a new
 * default, posts flag 2 and reloads the orders.
 */
package com.welbera.payelectricitycard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.welbera.payelectricitycard.adapter.MenuAdapter;
import com.welbera.payelectricitycard.adapter.UnfinishAdapter;
import com.welbera.payelectricitycard.base.BaseCardActivity;
import com.welbera.payelectricitycard.ble.UnifyOrderForBluetoothActivity;
import com.welbera.payelectricitycard.entity.ConsData;
import com.welbera.payelectricitycard.entity.UnfinishOrder;
import com.welbera.payelectricitycard.util.BindConsJsonParse;
import com.welbera.payelectricitycard.widget.RefreshListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnfinishedOrderActivity extends BaseCardActivity implements
        View.OnClickListener {
    private Button addConsButton;
    private Button backButton;
    /**
     * Reassigned from sharedPrefs on each menu item click, and committed in the same handler
     * before the broadcast goes out.
     */
    SharedPreferences.Editor editor;
    private Button helpButton;
    private TextView unsettledText;
    private TextView overdueText;
    private Button menuButton;// 获取菜单按钮
    SlidingMenu slidingMenu;// 滑动菜单
    private RefreshListView orderListView;
    /**
     * Raw list of UnfinishOrder shared by the parser, the adapter and the item click handler.
     * OnResultStr clears it before each parse, so it only ever holds the latest reply.
     */
    List orders;
    private UnfinishAdapter orderAdapter;
    /**
     * Set by a tap on an open order and later placed in the extras under "order" by both option
     * buttons in onClick.
     */
    UnfinishOrder selectedOrder = null;
    private TextView emptyText;
    /**
     * An empty value means there is no default consumer, and the reply handlers then skip loading
     * orders.
     */
    String defConsNo = "";
    TextView defConsNoText;
    TextView defConsNameText;
    private String phoneNum = "";
    /**
     * Bound consumers from the flag 1 reply. Its size decides where the add button leads, and the
     * menu indexes into it when no search filter applies.
     */
    ArrayList<ConsData> consList = new ArrayList<ConsData>();
    Context mContext;
    ListView menuListView;
    SharedPreferences sharedPrefs;
    MenuAdapter menuAdapter;
    /**
     * Reacts only to CHANGE_BINDCONS_DEFU, which this activity also broadcasts itself after a menu
     * pick, so its own sends come back here as well.
     */
    BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            if (arg1.getAction().equals("CHANGE_BINDCONS_DEFU")) {
                refreshDefCons();
            }

        }

    };
    /**
     * Kept as a field so onClick can dismiss it when either option button is pressed.
     */
    AlertDialog optionsDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_unfinishedorder);
        backButton = (Button) findViewById(R.id.unfinishorder_button_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                UnfinishedOrderActivity.this.onBackPressed();

            }
        });
        menuButton = (Button) findViewById(R.id.unfinishorder_button_menu);
        // All defaults (phonenum, defconsno, defconsname and the others) are read from and written
        // to this one private preferences file.
        sharedPrefs = getSharedPreferences(
                "com.welbera.payelectricitycard.sharedpreferences", Context.MODE_PRIVATE);
        phoneNum = sharedPrefs.getString("phonenum", "");
        LinearLayout addLayout = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.bindcons_menu, null);
        addConsButton = (Button) addLayout.findViewById(R.id.addconstobind_button);

        addConsButton.setOnClickListener(this);
        searchEdit = (EditText) addLayout.findViewById(R.id.bindcons_search_Edit);
        searchEdit.addTextChangedListener(new UnfinishedOrderActivityClosure7(this));
        WindowManager wm = this.getWindowManager();

        DisplayMetrics metrics = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;
        System.out.println("---------1---width:" + width);
        // The menu layout comes from the inflated addLayout, whose add button and search field
        // were wired above.
        slidingMenu = new SlidingMenu(this, null, 0);
        slidingMenu.setMode(SlidingMenu.RIGHT);
        // Screens 720 px or wider get a 600 px menu and narrower ones get 400 px. For example, a
        // 1080 px screen gives 600 and a 480 px screen gives 400.
        if (width >= 720) {

            slidingMenu.setBehindWidth(600);
        } else {
            slidingMenu.setBehindWidth(400);
        }
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setMenu(addLayout);
        defConsNameText = (TextView) findViewById(R.id.payorderflow_defconsname);
        emptyText = (TextView) findViewById(R.id.showNoMsgView_unifyorder);
        defConsNoText = (TextView) findViewById(R.id.payorderflow_defconsno);
        unsettledText = (TextView) findViewById(R.id.unfinish_order_unsettled);
        SpannableStringBuilder builder = new SpannableStringBuilder(
                "未办结 : 缴费或购电支付成功但由于网络故障等原因电力公司未及时记账成功的订单。可以在此尝试继续联系电力记账。");
        ForegroundColorSpan redSpan = new ForegroundColorSpan(
                Color.parseColor("#618a97"));
        // Colours only the first three characters, the label before the colon.
        builder.setSpan(redSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        unsettledText.setText(builder);
        overdueText = (TextView) findViewById(R.id.unfinish_order_overdue);
        SpannableStringBuilder overdueBuilder = new SpannableStringBuilder(
                "未办结过期 : 未在电力公司规定清算日期内记账成功的订单，此类订单缴费人可联系电力公司或银联商务办理退款。");
        ForegroundColorSpan redSpan2 = new ForegroundColorSpan(
                Color.parseColor("#618a97"));
        // Here the label is five characters long, so the span ends at 5.
        overdueBuilder.setSpan(redSpan2, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        overdueText.setText(overdueBuilder);
        helpButton = (Button) findViewById(R.id.unfinishorder_button_help);
        helpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMessageDialog("未办结 : "
                        + "缴费或购电支付成功但由于网络故障等原因电力公司未及时记账成功的订单。可以在此尝试继续联系电力记账。\n"
                        + "未办结过期 : "
                        + "未在电力公司规定清算日期内记账成功的订单，此类订单缴费人可联系电力公司或银联商务办理退款。");

            }
        });
        orders = new ArrayList();
        orderListView = (RefreshListView) findViewById(R.id.unfinishorder_listview);
        orderListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Position 0 is not an order, so list positions are offset by one. For
                        // example, position 3 reads orders[2].
                        if (position < 1) {
                            return;
                        }
                        selectedOrder = (UnfinishOrder) orders.get(position - 1);
                        selectedOrder.getOrderCardType();
                        // Only an isEnd of "0" counts as still open; any other value just shows a
                        // toast.
                        if (selectedOrder.getIsEnd().equals("0")) {
                            orderDialog = createConfirmDialog();
                            orderDialog.show();
                        } else {
                            Toast.makeText(mContext, "该订单已处理完结", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        orderListView
                .setonRefreshListener(new RefreshListView.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // A pull-to-refresh re-reads the default consumer and requests its orders
                        // again.
                        refreshDefCons();

                    }

                    @Override
                    public void onNextPage() {

                    }
                });
        menuButton.setOnClickListener(this);
        System.out.println("-------context-----:" + mContext);
        LinkedHashMap<String, String> pairs = new LinkedHashMap<String, String>();
        pairs.put("loginName", phoneNum);
        // Flag 1 is the bound consumer list, handled in case 1 of OnResultStr and OnResultErr.
        requestPost(app.loginWebservicesUrl + "getBindConsInfo.do", pairs, 1);
        IntentFilter intentFilter = new IntentFilter("CHANGE_BINDCONS_DEFU");
        // Paired with the unregister call in onDestroy.
        registerReceiver(changeReceiver, intentFilter);

    }

    Dialog orderDialog;
    EditText searchEdit;

    /**
     * Both buttons use the activity as their listener, and onClick tells them apart by view id.
     */
    final void showOptionsDialog() {
        View optionLayout = LayoutInflater.from(this).inflate(
                R.layout.orderoptions_dialog, null);
        optionLayout.findViewById(R.id.orderoptions_dialog_button_mt)
                .setOnClickListener(UnfinishedOrderActivity.this);
        optionLayout.findViewById(R.id.orderoptions_dialog_button_bt)
                .setOnClickListener(UnfinishedOrderActivity.this);

        optionsDialog = new AlertDialog.Builder(UnfinishedOrderActivity.this)
                .setView(optionLayout).create();
        optionsDialog.show();

    }

    /**
     * Updates the header from the preferences and then always requests orders, even when no
     * default is set.
     */
    final void refreshDefCons() {
        // 更新默认用电户的编号和名称
        String userId = sharedPrefs.getString("phonenum", "");
        defConsNo = sharedPrefs.getString("defconsno", "");
        // A missing login or a missing default consumer both clear the number and show a prompt to
        // bind a user.
        if (userId.equals("") || "".equals(defConsNo)) {
            defConsNoText.setText("");
            defConsNameText.setText("请先绑定用户");
        } else {
            defConsNoText.setText(defConsNo);
            defConsNameText.setText(sharedPrefs.getString("defconsname", ""));
        }
        // 加载未办结订单

        loadUmsOrders(defConsNo);

    }

    /**
     * Posts under flag 0, so the reply reaches case 0, which clears and refills orders.
     */
    final void loadUmsOrders(String defConsNo) {
        LinkedHashMap<String, String> pairs;
        pairs = new LinkedHashMap<String, String>();
        pairs.put("consNo", defConsNo);
        pairs.put("loginName", phoneNum);

        requestPost(app.umsPayWebservicesUrl + "getUmsOrder.do", pairs, 0);
    }

    /**
     * The dialog is built fresh on every tap, and the tap handler stores it in orderDialog.
     */
    final Dialog createConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle("提示").setMessage("是否现在处理该未完成订单?")
                .setPositiveButton("现在处理", new UnfinishedOrderActivityClosure9(this))
                .setNegativeButton("暂不处理", new UnfinishedOrderActivityClosure8(this));
        return builder.create();
    }

    /**
     * Posts under flag 2. Case 2 only shows the server message when the code is not "0000".
     */
    final void setDefBindCons(String consNo) {
        LinkedHashMap<String, String> pairs;
        pairs = new LinkedHashMap<String, String>();
        pairs.put("consNo", consNo);
        pairs.put("loginName", phoneNum);

        requestPost(app.loginWebservicesUrl + "setDefBindConsInfo.do", pairs, 2);
    }

    /**
     * The single button has an empty handler, so pressing it just closes the dialog.
     */
    final void showMessageDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle("提示").setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }

                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Centres the toast on screen, unlike the plain toasts used elsewhere in this class.
     */
    private void showToast(String EditString) {
        Toast toast = Toast.makeText(UnfinishedOrderActivity.this, EditString,
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Stops the refresh indicator when the order request fails. When the consumer list request
     * fails, orders are still loaded if a default is already known.
     */
    @Override
    public void OnResultErr(int resultFlag) {
        switch (resultFlag) {
            case 0:
                orderListView.onRefreshComplete();
                break;

            case 1:
                if (!defConsNo.equals("")) {
                    loadUmsOrders(defConsNo);
                }

        }
    }

    @Override
    public void OnResultStr(String result, int resultFlag) {
        // The base class sees every reply before the flag-specific handling below runs.
        super.OnResultStr(result, resultFlag);
        switch (resultFlag) {

            case 0:
                orderListView.onRefreshComplete();
                // Clearing before parsing is what keeps repeated refreshes from duplicating rows.
                orders.clear();

                String msg = parseUnfinishOrders(result);
                // A non-empty return is the server message from a reply whose code is not "0000".
                if (!msg.equals("")) {
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
                if (orders.size() != 0) {
                    orderListView.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                    // A new adapter is created on every reply instead of reusing the old one.
                    orderAdapter = new UnfinishAdapter(mContext, orders);
                    orderListView.setAdapter(orderAdapter);

                    orderAdapter.notifyDataSetChanged();
                } else {
                    orderListView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText("查询0条数据,该用户目前没有订单");
                }
                break;

            // 加载用电户列表
            case 1:
                // A code other than "0000" shows its msg, and unparsable JSON shows a load-failure
                // toast. In both cases the steps below still run.
                String code = "";
                try {

                    JSONObject resultJsonO = new JSONObject(result);
                    code = resultJsonO.getString("code");
                    if (!code.equals("0000")) {
                        String msg1 = resultJsonO.getString("msg");
                        showToast(msg1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("加载用户列表失败");
                }
                // Orders load here because the default may already be known from the preferences
                // before the consumer list arrives.
                if (!defConsNo.equals("")) {
                    loadUmsOrders(defConsNo);
                }
                // The menu list and its adapter are rebuilt on every flag 1 reply.
                consList = BindConsJsonParse.parseConsDataList(result);

                // 加载菜单
                menuListView = (ListView) findViewById(R.id.home_bindconsname_listview);
                menuAdapter = new MenuAdapter(UnfinishedOrderActivity.this,
                        consList);

                menuListView.setAdapter(menuAdapter);
                menuListView.setOnItemClickListener(menuItemClickListener);
                break;
            // Only the result of setting the default is checked; there is nothing to display on
            // success.
            case 2:
                try {
                    JSONObject resultJsonO = new JSONObject(result);
                    String code1 = resultJsonO.getString("code");
                    if (!code1.equals("0000")) {
                        String msg1 = resultJsonO.getString("msg");
                        showToast(msg1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }

    }

    /**
     * Appends to orders and returns the server msg, or "" on success or on a JSON error. A record
     * is added only after all its fields are read, so if the third of three records lacks
     * areaCode, the first two stay in orders and "" is returned.
     */
    public String parseUnfinishOrders(String result) {

        JSONObject resultJsonO;
        String msg = "";
        try {
            resultJsonO = new JSONObject(result);
            String code = resultJsonO.getString("code");
            if (code.equals("0000")) {
                JSONArray dataList = (JSONArray) resultJsonO.get("data");
                JSONObject orderJsonO;
                for (int i = 0; i < dataList.length(); i++) {
                    UnfinishOrder order = new UnfinishOrder();
                    orderJsonO = (JSONObject) dataList.get(i);
                    // getString throws when a key is absent, which stops parsing at that record.
                    order.setAreaCode(orderJsonO.getString("areaCode"));
                    order.setBankAcctDate(orderJsonO.getString("bankAcctDate"));
                    order.setCardSerialNo(orderJsonO.getString("cardSerialNo"));
                    order.setOrderCons(orderJsonO.getString("consNo"));
                    order.setEffectiveTime(orderJsonO.getString("effectiveTime"));
                    order.setIsCharge(orderJsonO.getString("isCharge"));
                    order.setIsEnd(orderJsonO.getString("isEnd"));
                    order.setIsPay(orderJsonO.getString("isPay"));
                    order.setIsTimeOut(orderJsonO.getString("isTimeOut"));
                    order.setOrderLiqDate(orderJsonO.getString("liqDate"));
                    order.setLoginName(orderJsonO.getString("loginName"));
                    order.setMerId(orderJsonO.getString("merId"));
                    order.setMerOrderId(orderJsonO.getString("merOrderId"));
                    // From here on, optString turns absent keys into "" instead of throwing.
                    order.setMerSign(orderJsonO.optString("merSign"));
                    order.setMerTermId(orderJsonO.optString("merTermId"));
                    order.setMerTermType(orderJsonO.optString("merTermType") + "");
                    order.setMeterId(orderJsonO.optString("meterID") + "");
                    order.setOrderDate(orderJsonO.optString("orderDate"));
                    order.setOrderDesc(orderJsonO.optString("orderDesc"));
                    order.setOrderTime(orderJsonO.optString("ordertime"));
                    order.setOrgNo(orderJsonO.optString("orgNo") + "");
                    order.setOrderPayMoney(orderJsonO.optString("payAmt"));
                    order.setPayOrderNo(orderJsonO.optString("payOrderNo"));
                    // payOrderNo fills both the pay order number and the order id.
                    order.setOrderId(orderJsonO.optString("payOrderNo"));
                    order.setTransId(orderJsonO.optString("transId"));
                    order.setTransType(orderJsonO.optString("transType"));
                    order.setUserName(orderJsonO.optString("userName"));
                    order.setUserType(orderJsonO.optString("userType"));
                    order.setPayChannel(orderJsonO.optString("payChannel"));
                    // userType also sets the card type, and isTimeOut also sets overdue.
                    order.setOrderCardType(orderJsonO.optString("userType"));
                    order.setOverdue(orderJsonO.optString("isTimeOut"));

                    orders.add(order);

                }

            } else {
                msg = resultJsonO.getString("msg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msg;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The add button, the menu button and both option dialog buttons all share this handler.
        if (addConsButton == v) {
            // With no bound consumers yet, the add button opens LoginActivity instead of the bind
            // screen.
            if (consList.size() == 0) {
                intent = new Intent(this, LoginActivity.class);
            } else {
                intent = new Intent(this, BindConsAddActivity.class);

            }
            startActivity(intent);
        } else if (menuButton == v) {
            if (slidingMenu != null) {
                slidingMenu.toggle();
            }
        } else if (v.getId() == R.id.orderoptions_dialog_button_mt) {
            if (optionsDialog != null) {
                optionsDialog.dismiss();
            }
            // Only the first option stores carddriverstype "02"; the second option leaves that
            // preference as it was.
            sharedPrefs.edit().putString("carddriverstype", "02").commit();
            Intent order = new Intent(mContext,
                    UnifyOrderForMTActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("order", selectedOrder);
            order.putExtras(bundle);
            startActivity(order);

        } else if (v.getId() == R.id.orderoptions_dialog_button_bt) {
            if (optionsDialog != null) {
                optionsDialog.dismiss();
            }

            Intent order = new Intent(mContext,
                    UnifyOrderForBluetoothActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("order", selectedOrder);
            order.putExtras(bundle);
            startActivity(order);
        }

    }

    // 滑动菜单的哪个listview的点击事件
    private AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {

        // Writes the chosen consumer as the default, broadcasts the change, closes the menu, posts
        // flag 2 and reloads orders for the new default.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // Returns only when the position is past the size of consList.
            if (consList.size() < position) {
                return;
            }
            String editString = searchEdit.getText().toString().trim();
            System.out.println("------1---editstring:" + editString + ":size:"
                    + filteredConsList.size());
            // The filtered list is used only when search text is present and the filtered list has
            // entries; otherwise the position indexes consList.
            if (editString != null && editString.length() > 0
                    && filteredConsList.size() > 0) {
                editor = sharedPrefs.edit();
                editor.putString("defconsno", filteredConsList.get(position)
                        .getConsNo());
                editor.putString("defconsname",
                        filteredConsList.get(position).getConsName());

                editor.putString("defareacode",
                        filteredConsList.get(position).getAreaCode());
                editor.putString("deforgno", filteredConsList.get(position)
                        .getOrgNo());
                editor.putString("defprovinceno",
                        filteredConsList.get(position).getProvinceNo());
                // Re-reads the stored phonenum and writes it back under the same key.
                String phoneNum = sharedPrefs.getString("phonenum", "");
                editor.putString("phonenum", phoneNum);
                editor.putString("consType", filteredConsList.get(position)
                        .getConsType().toString().trim());
                // An empty orgName leaves the previously stored orgName unchanged.
                if (!filteredConsList.get(position).getOrgName().equals("")) {
                    editor.putString("orgName", filteredConsList.get(position)
                            .getOrgName().toString().trim());

                }

                // The commit comes before the broadcast, so the receiver's refreshDefCons reads
                // the new values.
                editor.commit();
                Intent intent = new Intent();
                intent.setAction("CHANGE_BINDCONS_DEFU");
                sendBroadcast(intent);
                if (slidingMenu != null) {
                    slidingMenu.toggle();
                }

                setDefBindCons(filteredConsList.get(position).getConsNo());

                defConsNo = filteredConsList.get(position).getConsNo();
                filteredConsList.get(position).getAreaCode();
                defConsNameText.setText(filteredConsList.get(position)
                        .getConsName());
                defConsNoText.setText(defConsNo);
                // This reload is in addition to the one the broadcast triggers through the
                // receiver.
                loadUmsOrders(defConsNo);
            } else {

                // This branch mirrors the filtered branch above, but reads every value from
                // consList.
                editor = sharedPrefs.edit();
                editor.putString("defconsno", consList.get(position).getConsNo());
                editor.putString("defconsname", consList.get(position)
                        .getConsName());
                editor.putString("defareacode",
                        consList.get(position).getAreaCode());
                editor.putString("deforgno", consList.get(position).getOrgNo());
                editor.putString("defprovinceno",
                        consList.get(position).getProvinceNo());
                String phoneNum = sharedPrefs.getString("phonenum", "");
                editor.putString("phonenum", phoneNum);
                editor.putString("consType", consList.get(position)
                        .getConsType().toString().trim());

                if (!consList.get(position).getOrgName().equals("")) {
                    editor.putString("orgName", consList.get(position)
                            .getOrgName().toString().trim());

                }

                editor.commit();
                Intent intent = new Intent();
                intent.setAction("CHANGE_BINDCONS_DEFU");
                sendBroadcast(intent);
                if (slidingMenu != null) {
                    slidingMenu.toggle();
                }

                setDefBindCons(consList.get(position).getConsNo());

                defConsNo = consList.get(position).getConsNo();
                consList.get(position).getAreaCode();
                defConsNameText.setText(consList.get(position).getConsName());
                defConsNoText.setText(defConsNo);
                loadUmsOrders(defConsNo);

            }
        }
    };
    /**
     * Read only by the menu click handler, and only when the search text is non-empty and this
     * list has entries.
     */
    ArrayList<ConsData> filteredConsList = new ArrayList<ConsData>();

    @Override
    protected void onDestroy() {
        // changeReceiver is assigned at construction, so this branch always runs and undoes the
        // registration made in onCreate.
        if (changeReceiver != null) {
            unregisterReceiver(changeReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // refreshDefCons re-reads defconsno itself, so the header and the order request always
        // follow the stored default.
        defConsNo = sharedPrefs.getString("defconsno", "");
        refreshDefCons();
        super.onResume();
    }

}
