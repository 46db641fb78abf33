/*
 * Lists the consumers bound to the logged-in phone number and lets the user add one, unbind one or
 * pick the default. Each onResume posts getBindConsInfo.do with request code 0; setting a default
 * uses code 1 and unbinding uses code 2, and OnResultStr branches on that code. The default
 * consumer is kept in the shared preferences file under keys such as defconsno, defareacode and
 * consType. Other screens read these keys after the CHANGE_BINDCONS_DEFU, CHANGE_BINDCONS_LIST and
 * CHANGE_CARD_DRIVERS broadcasts. After an unbind or a return from the add screen,
 * pendingBroadcast holds those broadcasts back until the reloaded list has been written to
 * preferences.
 */
package com.welbera.payelectricitycard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welbera.payelectricitycard.util.RegexUtil;

import com.welbera.payelectricitycard.adapter.ConsAdapter;
import com.welbera.payelectricitycard.base.BaseCardActivity;
import com.welbera.payelectricitycard.entity.ConsData;
import com.welbera.payelectricitycard.util.BindConsJsonParse;
import com.welbera.payelectricitycard.widget.SwipeListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"HandlerLeak"})
public class BindConsActivity extends BaseCardActivity implements View.OnClickListener{

    private Context mContext;
    private RelativeLayout addConsLayout;
    private Button addConsButton;
    private Button backButton;


    private RelativeLayout listLayout;
    private RelativeLayout emptyLayout;
    private Button bindAddButton;
    private SwipeListView consListView;
    private ConsAdapter consAdapter;
    SharedPreferences sharedPrefs;

    SharedPreferences.Editor editor;
    // Read once in onCreate and used as loginName in all three requests.
    private String phoneNum="";

    // Replaced by each successful list load. The swipe and item-click handlers index into
    // whichever list is current.
    ArrayList<ConsData> consList = new ArrayList<ConsData>();

    // set after a bind or unbind so the reloaded list is broadcast to other screens
    private boolean pendingBroadcast = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.bind_cons_page);
        // This is the same preferences file that BalanceActivity reads the default consumer from.
        sharedPrefs = this.getSharedPreferences("com.welbera.payelectricitycard.sharedpreferences", this.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        phoneNum = sharedPrefs.getString("phonenum", "");

        addConsLayout = (RelativeLayout) findViewById(R.id.btn_add_account);
        addConsLayout.setOnClickListener(this);
        backButton = (Button) findViewById(R.id.cons_yes_back_btn);
        backButton.setOnClickListener(this);
        addConsButton = (Button) findViewById(R.id.btn_cons_add);
        addConsButton.setOnClickListener(this);


        listLayout = (RelativeLayout) findViewById(R.id.cons_list_layout);
        emptyLayout= (RelativeLayout) findViewById(R.id.cons_none_layout);
        // The empty view starts hidden; each list reply decides which of the two layouts shows.
        emptyLayout.setVisibility(View.GONE);
        bindAddButton = (Button) findViewById(R.id.empty_add_cons_btn);
        bindAddButton.setOnClickListener(this);

    }
    // Called from onResume and after an add or an unbind. The reply arrives in OnResultStr with
    // request code 0.
    private void loadBindCons(){
        System.out.println("-----mContext-------:"+mContext);

        LinkedHashMap authMap = new LinkedHashMap();
        authMap = RegexUtil.addParam(authMap, "loginName", phoneNum);
        String totalURL = RegexUtil.buildUrl(authMap,app.loginWebservicesUrl, "getBindConsInfo.do");

        requestPost(totalURL, authMap, 0);
    }
    // Tells the server which consumer is the default. A 0000 reply closes this screen with
    // RESULT_OK.
    final void setDefaultCons(String cons_no){
        LinkedHashMap authMap = RegexUtil.pairMap("consNo", cons_no);
        authMap = RegexUtil.addParam(authMap, "loginName", phoneNum);
        String totalURL = RegexUtil.buildUrl(authMap, app.loginWebservicesUrl, "setDefBindConsInfo.do");

        requestPost(totalURL, authMap, 1);
    }
    // A 0000 reply to this request reloads the list with pendingBroadcast set.
    final void unbindCons(String cons_no){
        LinkedHashMap authMap = RegexUtil.pairMap("consNo", cons_no);
        authMap = RegexUtil.addParam(authMap, "loginName", phoneNum);
        String totalURL = RegexUtil.buildUrl(authMap, app.loginWebservicesUrl, "delBindConsInfo.do");

        requestPost(totalURL, authMap, 2);
    }
    private void showToast(String msg){
        Toast toast;
        toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void OnResultErr(int requestCode) {
        // Only the list load (request code 0) shows a toast when a request fails.
        if(requestCode == 0){
            showToast("服务器返回异常，请稍后再试");
        }
    }

    @Override
    public void OnResultStr(String result,int requestCode) {
        super.OnResultStr(result,requestCode);

        if(requestCode==0) {
            try {
                JSONObject obj = new JSONObject(result);
                String retMessgae = obj.getString("code");
                // A non-0000 code shows msg, skipping an empty value and the text null, and
                // returns. The current list, the preferences and pendingBroadcast all stay as they
                // were.
                if(!retMessgae.equals("0000")){
                    String msg = ""+obj.optString("msg");
                    if(!msg.equals("")&&!msg.equals("null"))
                        showToast(msg);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            consList = BindConsJsonParse.parseConsDataList(result);

            if (consList.size() != 0) {
                emptyLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
                consListView = (SwipeListView) findViewById(R.id.list_view);
                // The adapter gets the stored default number, which is read before the loop below
                // may replace it from this reply.
                consAdapter = new ConsAdapter(this, consList,sharedPrefs.getString("defconsno", ""),consListView.getRightViewWidth());
                // Swiping a row and tapping its action unbinds that row's consumer by its trimmed
                // number.
                consAdapter.setOnRightItemClickListener(new ConsAdapter.onRightItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        unbindCons(consList.get(position).getConsNo().toString().trim());
                    }
                });

                // Copies the first entry flagged "1" into the default keys. If no entry is
                // flagged, the previous default stays in preferences.
                for(int i=0;i<consList.size();i++){
                    if(consList.get(i).getDefaultFlag().equals("1")){
                        ConsData d =consList.get(i);
                        editor =sharedPrefs.edit();
                        editor.putString("defconsno", d.getConsNo().toString().trim());
                        editor.putString("defconsname", d.getConsName().toString().trim());
                        editor.putString("defareacode", d.getAreaCode().toString().trim());
                        editor.putString("deforgno", d.getOrgNo().toString().trim());
                        editor.putString("defprovinceno", d.getProvinceNo().toString().trim());
                        String phone = sharedPrefs.getString("phonenum", "");
                        editor.putString("phonenum", phone);
                        editor.putString("consType", d.getConsType().toString().trim());
                        // orgName is only overwritten when the entry has one, so an empty value
                        // keeps the previous name.
                        if (!d.getOrgName().equals(""))
                            editor.putString("orgName", d.getOrgName().toString().trim());
                        editor.commit();
                        break;
                    }
                }

                consListView.setAdapter(consAdapter);

                consListView.setOnItemClickListener(itemClickListener);

            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.GONE);
                // With no bound consumers the default keys are blanked. BalanceActivity then sees
                // an empty consType and shows the blank stored values.
                editor = sharedPrefs.edit();
                editor.putString("defconsno", "");
                editor.putString("defconsname", "");
                editor.putString("defareacode", "");
                editor.putString("deforgno", "");
                editor.putString("defprovinceno", "");
                editor.putString("consType", "");
                editor.putString("orgName", "");
                editor.commit();
            }
            // The broadcasts go out only after the preferences commit, so receivers read the
            // updated default. onActivityResult and the onResume that follows can both reload;
            // whichever reply arrives first sends the broadcasts and clears the flag.
            if(pendingBroadcast){
                Intent intent = new Intent();
                intent.setAction("CHANGE_BINDCONS_DEFU");
                sendBroadcast(intent);
                Intent intent2 = new Intent();
                intent2.setAction("CHANGE_BINDCONS_LIST");
                sendBroadcast(intent2);
                Intent intent3 = new Intent();
                intent3.setAction("CHANGE_CARD_DRIVERS");
                sendBroadcast(intent3);

                pendingBroadcast = false;
            }
            return;
        }
        // On success the screen closes with RESULT_OK. A failure only shows msg, and the
        // preferences written by the item click keep the new default.
        if(requestCode==1) {
            try {
                JSONObject obj = new JSONObject(result);
                String retMessgae = obj.getString("code");
                if(retMessgae.equals("0000")){
                    setResult(RESULT_OK, new Intent());
                    finish();
                    return;
                }
                String msg = ""+obj.optString("msg");
                if(!msg.equals("")&&!msg.equals("null"))
                    showToast(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        if(requestCode==2) {
            try {
                JSONObject obj = new JSONObject(result);
                String retMessgae = obj.getString("code");
                if(retMessgae.equals("0000")){
                    showToast("用户解绑成功");
                    // The flag is set before the reload so that the list reply sends the change
                    // broadcasts.
                    pendingBroadcast = true;
                    loadBindCons();
                    return;
                }
                String msg = ""+obj.optString("msg");
                if(!msg.equals("")&&!msg.equals("null"))
                    showToast(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_FIRST_USER from the add screen triggers a reload; requestCode is not
        // checked.
        if (resultCode == RESULT_FIRST_USER) {
            pendingBroadcast = true;
            loadBindCons();
        }
    }

    @Override
    public void onClick(View v) {
        // The back button closes with RESULT_OK. All three add controls open BindConsAddActivity
        // with request code 1, and other views are ignored.
        Intent intent = null;
        if (backButton == v) {
            setResult(RESULT_OK, new Intent());
            finish();
            return;
        } else if (addConsButton == v) {
            intent = new Intent(this, BindConsAddActivity.class);
        }else if (bindAddButton == v) {
            intent  = new Intent(this, BindConsAddActivity.class);
        }else if (addConsLayout == v) {
            intent  = new Intent(this, BindConsAddActivity.class);
        } else {
            return;
        }
        startActivityForResult(intent, 1);
    }



    // Makes the tapped row the default in preferences and broadcasts it before setDefaultCons asks
    // the server. The preferences keep the new default whatever the server replies.
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (consList.size() < position)
                return;

            editor = sharedPrefs.edit();

            editor.putString("defconsno", consList.get(position).getConsNo().toString().trim());
            editor.putString("defconsname", consList.get(position).getConsName().toString().trim());
            editor.putString("defareacode", consList.get(position).getAreaCode().toString().trim());
            editor.putString("deforgno", consList.get(position).getOrgNo().toString().trim());
            editor.putString("defprovinceno", consList.get(position).getProvinceNo().toString().trim());
            editor.putString("consType", consList.get(position).getConsType().toString().trim());
            if (!consList.get(position).getOrgName().equals(""))
                editor.putString("orgName", consList.get(position).getOrgName().toString().trim());
            editor.commit();

            Intent intent = new Intent();

            intent.setAction("CHANGE_BINDCONS_DEFU");
            sendBroadcast(intent);
            Intent intent2 = new Intent();
            intent2.setAction("CHANGE_BINDCONS_LIST");
            sendBroadcast(intent2);
            Intent intent3 = new Intent();
            intent3.setAction("CHANGE_CARD_DRIVERS");
            sendBroadcast(intent3);

            // The server's reply to this call arrives in OnResultStr as request code 1.
            setDefaultCons(consList.get(position).getConsNo().toString().trim());
        }
    };


    @Override
    protected void onResume() {
        // Reloads on every return to the screen, so the list reflects bindings changed elsewhere.
        loadBindCons();

        super.onResume();
    }
}
