/*
 * Lists the payment records of the default bound account and refreshes on pull-down or when the
 * default account changes. loadDefaults reads the account from shared preferences and calls
 * queryRecords, which clears the list and sends a GET with flag 1. OnResultStr parses that reply
 * into records, drops zero-amount rows and posts to the handler. The handler redraws the adapter
 * and ends the refresh. The "CHANGE_BINDCONS_DEFU" broadcast reruns loadDefaults until onDestroy
 * unregisters it.
 */
package com.welbera.payelectricitycard;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbera.payelectricitycard.adapter.HistoryAdapter;
import com.welbera.payelectricitycard.base.BaseApplication;
import com.welbera.payelectricitycard.base.BaseSafeActivity;
import com.welbera.payelectricitycard.entity.PaymentRecords;
import com.welbera.payelectricitycard.entity.PaymentRecordsHead;
import com.welbera.payelectricitycard.util.UnionPayUtils;
import com.welbera.payelectricitycard.widget.MyListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends BaseSafeActivity
{
	// 默认绑定户号信息
	private String consNo = "", orgNo = "", provinceNo = "";
	
	private RelativeLayout resultLayout;
	private TextView resultText;
	MyListView listView;
	HistoryAdapter adapter;

	// 缴费记录列表
	private ArrayList records = new ArrayList();
	
	private SharedPreferences prefs;

	@Override
	public void OnResultStr(String result, int requestFlag)
	{
		// Flag 1 is the query sent by queryRecords; other flags are ignored.
		if(requestFlag == 1)
		{
			this.records.clear();
			
			/*
			 * 将返回的JSON解析到自定义实体类中
			 */
			PaymentRecordsHead phead = new PaymentRecordsHead();
			ArrayList<PaymentRecords> list = new ArrayList<PaymentRecords>();
			try
			{
				JSONObject jo = new JSONObject(result);
				phead.setHeadCode(jo.getString("code"));
				phead.setHeadMsg(jo.getString("message"));
				phead.setHeadDesc(jo.getString("totalNum"));
				// Rows are parsed only when totalNum is above zero.
				if (Integer.parseInt(jo.getString("totalNum")) > 0)
				{
					JSONArray array = new JSONArray(jo.getString("listData"));
					for (int i = 0; i < array.length(); i++)
					{
						PaymentRecords en = new PaymentRecords();
						JSONObject jsonEle = (JSONObject) array.get(i);

						// JSON fields go into setters whose names differ from them; for example,
						// rcvAmt is stored through setPayStatus, and the zero filter below reads
						// it back.
						en.setPayTime(jsonEle.getString("chargeDate"));
						en.setPayOrderNo(jsonEle.getString("chargeEmpName"));
						en.setPayAmount(jsonEle.getString("payMode"));
						en.setRecordAmount(jsonEle.getString("prepayAmt"));
						en.setPayStatus(jsonEle.getString("rcvAmt"));
						en.setRecordNo(jsonEle.getString("thisPenalty"));
						en.setRecordType(jsonEle.getString("thisRcvedAmt"));
						en.setRecordRemark(jsonEle.getString("typeCode"));

						list.add(en);
					}
					phead.setRecords(list);
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

			
			
			// Records are shown only when the head code is "00".
			if("00".equals(phead.getHeadCode()))
			{
				ArrayList array = phead.getRecords();
				this.records.addAll(array);
				
				//剔除金额为0的缴费记录
				for(int i = 0; i < this.records.size(); i++)
				{
					PaymentRecords record = (PaymentRecords)records.get(i);
					if(Double.parseDouble(record.getPayStatus()) == 0)
					{
						records.remove(record);
						i--;
					}
				}
				

				Message message = Message.obtain();
				message.what = 1;
				this.handler.sendMessage(message);
				// The count is taken after filtering, so removed zero-amount rows are not counted.
				this.resultText.setText("本次共查询到" + records.size() + "条缴费信息");
			}
			else
			{
				// The records were cleared at the start of this method, so this branch always
				// reports 0.
				this.resultText.setText("本次共查询到" + records.size() + "条缴费信息");
				Message message = Message.obtain();
				message.what = 2;
				this.handler.sendMessage(message);
			}
		
			this.resultLayout.setVisibility(View.VISIBLE);
			
			return ;
		}
	}
	
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Both outcomes redraw the list and end the pull-to-refresh state.
			if(msg.what == 1 || msg.what == 2)
			{
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		// Unregisters the receiver that onCreate registered, so no broadcasts arrive after the
		// activity is gone.
		if (bindReceiver != null)
			unregisterReceiver(bindReceiver);
		super.onDestroy();

	}

	/**
	 * Does nothing when no default account number is stored. Otherwise it empties the list on
	 * screen and shows a zero count before the reply arrives.
	 */
	final void queryRecords()
	{
		if(this.consNo.equals(""))
			return;

		this.records.clear();
		this.adapter.notifyDataSetChanged();
		this.resultText.setText("本次共查询到0条缴费信息");
		this.resultLayout.setVisibility(View.VISIBLE);
		

		LinkedHashMap<String,String> pairs = new LinkedHashMap<String, String>();
		pairs.put("consNo", this.consNo);
		pairs.put("orgNo", this.orgNo);
		pairs.put("provinceNo", this.provinceNo);
		pairs.put("beginDate", UnionPayUtils.getBeginDate());
		pairs.put("endDate", UnionPayUtils.getEndDate());

		// Flag 1 routes the reply to the records branch of OnResultStr.
		this.requestGet(BaseApplication.SERVER_URL + "CSUPS/95598/app/" + ("queryPaymentRecords"),
				pairs, 1);
	}
	
	/**
	 * Reloads the default account and queries again whenever the default binding changes.
	 */
	BroadcastReceiver bindReceiver = new BroadcastReceiver(){
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("CHANGE_BINDCONS_DEFU")){
				loadDefaults();
			}
			
		}
	};
	
	@SuppressLint("WorldWriteableFiles")
	final void loadDefaults()
	{
		// The three default keys are written elsewhere; each missing key reads as "".
		prefs = getSharedPreferences("com.welbera.payelectricitycard.sharedpreferences",Context.MODE_PRIVATE);
		
		this.consNo = prefs.getString("defconsno", "");
		this.orgNo = prefs.getString("deforgno", "");
		this.provinceNo = prefs.getString("defprovinceno", "");
		System.out.println(consNo+orgNo+provinceNo);
		this.queryRecords();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_history);
		
		this.resultLayout = (RelativeLayout) this.findViewById(R.id.historyTopResultLayout);
		
		this.resultText = (TextView) this.findViewById(R.id.historyResultText);
		
		this.listView = (MyListView) this.findViewById(R.id.historyListView);
		
		// The adapter receives the same records list that OnResultStr fills, so
		// notifyDataSetChanged shows the new rows.
		this.adapter = new HistoryAdapter(this, records);
		
		this.listView.setAdapter(adapter);
		
		this.listView.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				queryRecords();
				
			}
		});
		
		// The first query runs here, before the receiver is registered.
		this.loadDefaults();
		
		
		
		IntentFilter filter = new IntentFilter("CHANGE_BINDCONS_DEFU");
		registerReceiver(bindReceiver,filter);

	}
	
	

	/**
	 * Ends the refresh on failure too, so the pull indicator does not stay spinning.
	 */
	@Override
	public void OnResultErr(int requestFlag)
	{
		Toast.makeText(this, "网络不稳定，请重试", Toast.LENGTH_SHORT).show();
		listView.onRefreshComplete();
	}

}
