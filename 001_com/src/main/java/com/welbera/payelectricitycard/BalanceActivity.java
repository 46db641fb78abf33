/*
 * Shows the default bound consumer's arrears and balance, refreshing when the screen is created
 * and whenever a CHANGE_BINDCONS_DEFU broadcast arrives. refreshBalance reads the default consumer
 * from the shared preferences file. For consType "2" it sends a getOweAmt.do GET with request code
 * 1; for any other type it only shows the stored name, number and organisation. The reply comes
 * back through OnResultStr, which fills the fields and makes the balance layout visible, or
 * through OnResultErr, which falls back to the stored values. shownConsNo records which consumer's
 * arrears are on screen, so repeated refreshes for that consumer skip the network.
 */
package com.welbera.payelectricitycard;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbera.payelectricitycard.util.RegexUtil;

import com.welbera.payelectricitycard.base.BaseSafeBalanceActivity;
import com.welbera.payelectricitycard.entity.UnifyBuyAmtQueryResponse;
import com.welbera.payelectricitycard.util.UnionPayJsonParse;
import com.welbera.payelectricitycard.util.UnionPayUtils;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"HandlerLeak", "DefaultLocale"})
public class BalanceActivity extends BaseSafeBalanceActivity{


    private SharedPreferences prefs;

    private  String consNo = "";
    private  String areaCode = "";
    private  String consType = "";
    // The current bill month, set once in onCreate and sent as rcvblYM. It is also the bill month
    // the result screen shows, not a value taken from the reply.
    private  String billMonth="";
    // consumer number whose arrears were last shown from a successful query
    private  String shownConsNo = "";

    private RelativeLayout balanceLayout;
    private TextView consNameText;
    private TextView orgNameText;
    private TextView consNoText;
    private TextView pastDueText;
    private TextView billMonthText;
    private TextView amountText;
    private TextView balanceText;
    private TextView errorText;

    // Registered in onCreate and unregistered in onDestroy. BindConsActivity sends this action
    // after the default consumer or the bound list changes.
    BroadcastReceiver consChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("CHANGE_BINDCONS_DEFU"))
                refreshBalance();
        }
    };


    @SuppressLint("WorldWriteableFiles")
    final void refreshBalance() {
        // prefs is assigned here and showDefaultCons reads it, so showDefaultCons must only run
        // after refreshBalance has run at least once. OnResultErr can only fire after the request
        // below is sent, which keeps that order.
        prefs = this.getSharedPreferences(
                "com.welbera.payelectricitycard.sharedpreferences",
                MODE_PRIVATE);
        consNo = prefs.getString("defconsno", "");
        areaCode = prefs.getString("defareacode", "");
        consType = prefs.getString("consType", "");
        System.out.println(consNo+areaCode);
        // only consumers of type "2" query the arrears online
        if(consType.equals("1") || !consType.equals("2")){
            showDefaultCons();
        } else {

            String defconsname = prefs.getString("defconsname", "");
            // Queries when the name on screen is empty or differs from the stored default, or when
            // the stored consumer's arrears have not been shown from a successful query. A
            // repeated refresh for the same consumer keeps the data already displayed.
            if (consNameText.getText().toString().equals("")
                    ||!consNameText.getText().toString().equals(defconsname)
                    ||!consNo.equals(shownConsNo)) {

                errorText.setText("");
                // The layout stays hidden until a successful reply. It also stays hidden when the
                // reply fails or its inner check does not pass.
                balanceLayout.setVisibility(View.INVISIBLE);

                LinkedHashMap authMap = new LinkedHashMap();
                authMap.put("areaCode", areaCode);
                authMap.put("queryNo", consNo);
                authMap = RegexUtil.addParam(authMap, "rcvblYM", billMonth);


                String totalURL = RegexUtil.buildUrl(authMap,app.newPayUnifyWebservicesUrl, "getOweAmt.do");

                // Request code 1 routes the reply to the requestCode == 1 branches of OnResultStr
                // and OnResultErr.
                requestGet(totalURL,authMap,1);


            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.elec_balance_page);

        balanceLayout = (RelativeLayout)findViewById(R.id.balance_layout);
        consNameText = (TextView)findViewById(R.id.balance_name_text);
        consNoText = (TextView)findViewById(R.id.balance_cons_no_text);
        orgNameText = (TextView)findViewById(R.id.balance_org_text);
        pastDueText = (TextView)findViewById(R.id.balance_past_due_text);
        billMonthText = (TextView)findViewById(R.id.balance_bill_month_text);
        amountText = (TextView)findViewById(R.id.balance_amount_due_text);
        balanceText = (TextView)findViewById(R.id.balance_recharge_money_text);
        errorText = (TextView)findViewById(R.id.balance_error_text);
        // billMonth must be set before the first refreshBalance, which sends it as rcvblYM. The
        // views are looked up before this call because refreshBalance reads consNameText.
        billMonth = UnionPayUtils.currentBillMonth();
        refreshBalance();

        IntentFilter filter = new IntentFilter("CHANGE_BINDCONS_DEFU");
        registerReceiver(consChangeReceiver,  filter);

    }

    // Falls back to the values stored in preferences and blanks the arrears fields. Clearing
    // shownConsNo makes the next refresh of a type "2" consumer query again.
    private void showDefaultCons(){
        consNo = prefs.getString("defconsno", "");
        consNoText.setText(consNo);
        String consName = prefs.getString("defconsname", "");
        consNameText.setText(consName);
        String orgName = prefs.getString("orgName", "");
        orgNameText.setText(orgName);
        pastDueText.setText("");
        billMonthText.setText("");
        amountText.setText("");
        balanceText.setText("");
        shownConsNo = "";
    }





    @Override
    public void OnResultErr(int requestCode) {

        if(requestCode == 1){
            showDefaultCons();
        }
    }

    @Override
    public void OnResultStr(String result,int requestCode) {
        if (requestCode == 1) {

            String code="";
            String data="";
            String msg = "";
            JSONObject jsonObject;
            try {
                // 将json字符串转换为json对象
                jsonObject = new JSONObject(result);
                // optString yields an empty string for a missing key. A reply without a code
                // therefore falls to the else branch below and shows msg.
                code = jsonObject.optString("code");

                data = jsonObject.optString("data");
                msg = jsonObject.optString("msg");

            } catch (JSONException e) {
                // A reply that is not JSON leaves the layout hidden and shownConsNo unchanged.
                errorText.setText("欠费查询失败");
                e.printStackTrace();
                return;
            }
            if(code.equals("0000")){
                UnifyBuyAmtQueryResponse response = UnionPayJsonParse.parseBuyAmtQueryResponse(data);

                // Both the outer code and this field must equal 0000. Otherwise nothing is shown
                // and shownConsNo is not updated, so the next refresh queries again.
                if("0000".equals(response.getOrderNo())) {
                    if(!"0".equals(response.getWriteStatus())){
                        consNoText.setText(UnionPayUtils.replaceChars(response.getQueryTime(), "F", ""));
                        consNameText.setText(UnionPayUtils.replaceChars(response.getCustName(), " ", ""));
                        pastDueText.setText(UnionPayUtils.replaceChars(response.getCustNo(), " ", ""));
                        billMonthText.setText(billMonth);
                        // Amounts are shown as a ￥ prefix followed by the value from
                        // UnionPayUtils.formatAmount.
                        amountText.setText(RegexUtil.newBuilder("￥").append(UnionPayUtils.formatAmount(response.getCardNo())).toString());
                        balanceText.setText(RegexUtil.newBuilder("￥").append(UnionPayUtils.formatAmount(response.getOrgNo())).toString());
                        orgNameText.setText(response.getElecAddr());
                    }else{
                        consNoText.setText(UnionPayUtils.replaceChars(response.getQueryTime(), "F", ""));
                        consNameText.setText(UnionPayUtils.replaceChars(response.getCustName(), " ", ""));
                        pastDueText.setText(UnionPayUtils.replaceChars(response.getCustNo(), " ", ""));
                        billMonthText.setText(billMonth);
                        amountText.setText(RegexUtil.newBuilder("￥").append(UnionPayUtils.formatAmount(response.getCardNo())).toString());
                        balanceText.setText(RegexUtil.newBuilder("￥").append(UnionPayUtils.formatAmount(response.getOrgNo())).toString());
                        orgNameText.setText(response.getElecAddr());
                    }
                    balanceLayout.setVisibility(View.VISIBLE);
                    // Marks this consumer as shown, so a later refresh for the same name and
                    // number skips the request.
                    shownConsNo = consNo;
                }
            }else{
                // A non-0000 code shows the server msg and leaves the layout hidden.
                errorText.setText(msg);
            }
        }
    }



    @Override
    protected void onDestroy() {
        // Undoes the registration from onCreate, so broadcasts stop reaching this activity once it
        // is destroyed.
        if (consChangeReceiver != null)
            unregisterReceiver(consChangeReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
