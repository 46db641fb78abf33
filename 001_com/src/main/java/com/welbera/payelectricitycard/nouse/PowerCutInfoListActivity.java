/*
 * Lists power-cut records fetched page by page from a remote endpoint, filtered by province, org
 * code, a URL-encoded keyword and a date window. onCreate reads the query parameters from the
 * intent extras and requests the first page. Both loader methods build an ordered parameter map
 * and post it with request type 0, and the base class returns the reply to OnResultStr or
 * OnResultErr. Those callbacks share pageNo, infoList, scrollPosition and queryMode with the
 * refresh listener and the buttons: page 1 replaces the list, later pages append to it, and a
 * failure rolls pageNo back. The previous-day, next-day and date-pick buttons switch to single-day
 * mode and only query dates from today up to the bound returned by CaleUtils.addSevenDays.
 */
package com.welbera.payelectricitycard.nouse;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.welbera.payelectricitycard.R;
import com.welbera.payelectricitycard.adapter.PowerCutInfoAdapter;
import com.welbera.payelectricitycard.base.BaseActivity;
import com.welbera.payelectricitycard.entity.PowerCutInfo;
import com.welbera.payelectricitycard.entity.PowerCutInfoHead;
import com.welbera.payelectricitycard.util.CaleUtils;
import com.welbera.payelectricitycard.widget.Alert;
import com.welbera.payelectricitycard.widget.RefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PowerCutInfoListActivity extends BaseActivity implements View.OnClickListener{

	int queryMode = 0;//0:范围查询 1：日期查询
	
	private Button prevDayButton;
	private Button weekAfterButton;
	Button dateButton;
	
	private Button backButton;
	private TextView resultView;
	RefreshListView listView;
	private PowerCutInfoAdapter adapter;

	private String pageSize;
	private String provinceNo;
	private String cityCode;
	private String searchKeyword;
	/**
	 * Start date of every request; it is compared as a string with today's date, so it must keep
	 * the same zero-padded year-month-day layout.
	 */
	String queryDate;
	/**
	 * One-based page counter, raised by onNextPage and lowered again by onLoadFailed.
	 */
	int pageNo =1;
	
	/**
	 * Rebuilt on each date-button click as seven maps holding name, p_code and value.
	 */
	private List dateOptions;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.get_powercutinfo);
		
		Bundle b = getIntent().getExtras();
		String udid = b.getString("udid");
		pageSize = b.getString("pageSize");
		provinceNo = b.getString("provinceNo");
		cityCode = b.getString("citycode");
		searchKeyword = b.getString("search");
		String sign = b.getString("sign");
		
		queryDate = CaleUtils.getCurrentDate();

		prevDayButton = (Button) this.findViewById(R.id.prevday);
		prevDayButton.setOnClickListener(this);
		weekAfterButton = (Button) this.findViewById(R.id.weekafter);
		weekAfterButton.setOnClickListener(this);
		dateButton = (Button) this.findViewById(R.id.query_date);
		dateButton.setOnClickListener(this);
		dateButton.setText(""+queryDate);
		backButton = (Button) this.findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		resultView = (TextView) this.findViewById(R.id.queryresult);
		listView = (RefreshListView)this.findViewById(R.id.listview);
		
		// queryMode starts at 0, so the first load uses range parameters.
		loadPageByRange(pageNo);
		adapter = new PowerCutInfoAdapter(PowerCutInfoListActivity.this,infoList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position < 1 || infoList.size() < position) {
					return;
				}
				// Item positions are one ahead of infoList indices, so position 1 maps to index 0.
				// The guard above returns for the header at position 0 or when position exceeds the list size.
				selectedInfo = (PowerCutInfo) infoList.get(position-1);
				Intent intent = new Intent(PowerCutInfoListActivity.this,PowerCutInfoContentActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("powerCutInfo", selectedInfo);
				intent.putExtras(b);
				
				startActivity(intent);
			}

		});
		
		listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull-to-refresh restarts at page 1 but keeps the current mode, so after a day
				// button it reloads that single day.
				pageNo = 1;
				if(queryMode == 0)
					loadPageByRange(pageNo);
				else
					loadPageByDate(pageNo);
			}
			@Override
			public void onNextPage() {
				pageNo ++;
				// Saved before the load so the list can be scrolled back here once the next page
				// is appended.
				scrollPosition = listView.getSelectedItemPosition();
				if(queryMode == 0)
					loadPageByRange(pageNo);
				else
					loadPageByDate(pageNo);
			}

		});
	}

	// 按时间范围查询
	final void loadPageByRange(int pageNo) {
		// Sends a window from queryDate at 00:00:00 to the end of the day returned by
		// CaleUtils.addSixDays; the date and clock time are joined with a plus sign.
		String key = null;
		try {
			// If encoding fails, a toast is shown and no request is sent.
			key = URLEncoder.encode(searchKeyword, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			Toast.makeText(PowerCutInfoListActivity.this, "搜索关键字异常", Toast.LENGTH_SHORT).show();
			return;
		}
		Log.v("search", searchKeyword);
		LinkedHashMap<String, String> params = new LinkedHashMap();
		
		params.put("pageSize", pageSize);
		params.put("page", "" + pageNo);
		params.put("provinceNo", provinceNo);
		params.put("orgNo", cityCode);
		params.put("startTime",queryDate+"+00:00:00");

		String dateString2 = CaleUtils.addSixDays(queryDate);
		params.put("endTime",dateString2+"+23:59:59");
		params.put("scope", key);
	
		// Type 0 routes the reply to the type-0 branches of OnResultStr and OnResultErr.
		saftrequestPost(app.testlocalstateGridUrl + "queryPowerCutInfo.do", params,0);
	}

	// 按时间日期查询
	final void loadPageByDate(int pageNo) {
		String key = null;
		try {
			key = URLEncoder.encode(searchKeyword, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			Toast.makeText(PowerCutInfoListActivity.this, "搜索关键字异常", Toast.LENGTH_SHORT).show();
			return;
		}
		Log.v("search", searchKeyword);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		
		params.put("pageSize", pageSize);
		params.put("page", "" + pageNo);
		params.put("provinceNo", provinceNo);
		params.put("orgNo", cityCode);
		params.put("startTime",queryDate+"+00:00:00");
		
		CaleUtils.addSixDays(queryDate);
		// Start and end both use queryDate, so this request covers only that one day, from
		// 00:00:00 to 23:59:59.
		params.put("endTime",queryDate+"+23:59:59");
		params.put("scope", key);
	
		saftrequestPost(app.testlocalstateGridUrl + "queryPowerCutInfo.do", params,0);
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		Calendar cal = Calendar.getInstance();
		switch (id) {
		// Only dialog id 0 builds a date picker; any other id returns null.
		case 0:
			dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					// DatePicker months are zero-based, so adding 1 turns month 0 into 1 before
					// padding.
					queryDate = "" + year + "-" + CaleUtils.padTwoDigits(monthOfYear+1) + "-" + CaleUtils.padTwoDigits(dayOfMonth) ;
					dateButton.setText(queryDate);
					pageNo = 1;
					// Reloads page 1 with range parameters starting at the picked date. queryMode
					// is left unchanged, so a later refresh follows whichever mode was already
					// set.
					loadPageByRange(1);
				}
				
			}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			break;
		}
		return dialog;
	}
	
	
	/**
	 * infoList is the list given to the adapter; OnResultStr fills it and then calls
	 * notifyDataSetChanged.
	 */
	int scrollPosition = 0;
	PowerCutInfo selectedInfo;
	ArrayList<PowerCutInfo> infoList = new ArrayList<PowerCutInfo>();

	@Override
	public void OnResultErr(int type) {
		// Other request types are ignored here.
		if(type == 0){
			Toast toast = Toast.makeText(PowerCutInfoListActivity.this, "网络不稳定，请重试", Toast.LENGTH_SHORT);
			toast.show();
			onLoadFailed();
		}
	}

	private void onLoadFailed() {
		// Undoes the increment made by onNextPage, so a retry asks for the same page: a failed
		// page 3 sets pageNo back to 2, and the next scroll asks for 3 again. Page 1 stays at 1.
		if (pageNo > 1) {
			pageNo--;
		}
		// Both indicators are closed because the failed load may have come from either a refresh
		// or a next page.
		listView.onNextPageComplete();
		listView.onRefreshComplete();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void OnResultStr(String result, int type) {
			if(type == 0){
				String code;
				String data;
				String msg;
				try {
					JSONObject jsonObject = new JSONObject(result);
					// optString returns an empty string for a missing key, so the equals check
					// below works even when code is absent.
					code = jsonObject.optString("code");
					data = jsonObject.optString("data");
					msg = jsonObject.optString("msg");
				} catch (JSONException e) {
					Toast.makeText(PowerCutInfoListActivity.this, "服务器返回错误", Toast.LENGTH_LONG).show();
					e.printStackTrace();
					return;
				}
				
				// The outer envelope must carry "0000", and the inner object's code must be "00"
				// before any records are shown.
				if(code.equals("0000")){
					// Because the list is cleared before parsing, a page-1 reply empties the list
					// even if the inner data then fails to parse.
					if (pageNo == 1) {
						infoList.clear();
					}
					PowerCutInfoHead powerCutInfoHead = new PowerCutInfoHead();
					try {
						JSONObject jsonObject = new JSONObject(data);
						powerCutInfoHead.setResultCode(jsonObject.getString("code"));;
						powerCutInfoHead.setResultMsg(jsonObject.getString("message"));;
						// totalNum is stored through setDateTime and is later shown as the record
						// count.
						powerCutInfoHead.setDateTime(jsonObject.getString("totalNum"));
						//list
						if(Integer.parseInt(jsonObject.getString("totalNum")) > 0){
							ArrayList<PowerCutInfo> cutInfos = new ArrayList<PowerCutInfo>();
							PowerCutInfo powerCutInfo;
							JSONArray array = new JSONArray(jsonObject.getString("listData"));
							 for (int i = 0; i < array.length(); i++) {
								 powerCutInfo=new PowerCutInfo();
								 JSONObject dataBean = (JSONObject) array.get(i);
								 // Fields are mapped by key: title to cutArea, startTime, stopTime
								 // to endTime, scope to reason and poweroffReason to remark.
								 powerCutInfo.setCutArea(dataBean.getString("title"));
								 powerCutInfo.setStartTime(dataBean.getString("startTime"));
								 powerCutInfo.setEndTime(dataBean.getString("stopTime"));
								 powerCutInfo.setReason(dataBean.getString("scope"));
								 powerCutInfo.setRemark(dataBean.getString("poweroffReason"));
			                     cutInfos.add(powerCutInfo);
			                 }
							 powerCutInfoHead.setCutInfos(cutInfos);
						}
					} catch (JSONException e) {
						
						// setCutInfos runs only after the loop, so an error partway through the
						// array drops every record. If code was already read as "00", the total is
						// still shown with no rows.
						e.printStackTrace();
					}
					if(powerCutInfoHead != null && "00".equals(powerCutInfoHead.getResultCode())){
						int resultCount = 0;
						if(powerCutInfoHead.getCutInfos() != null){
							resultCount = powerCutInfoHead.getCutInfos().size();
						}
						ArrayList<PowerCutInfo> cutInfos = powerCutInfoHead.getCutInfos();
						// Shows the server's totalNum, not the number of rows in this page.
						resultView.setText(new StringBuilder("查询到").append(powerCutInfoHead.getDateTime()).append("条停电记录").toString());
						if (cutInfos != null) {
							infoList.addAll(cutInfos);
							listView.onNextPageComplete();
							listView.onRefreshComplete();
							adapter.notifyDataSetChanged();
							listView.setSelection(scrollPosition);
							// An empty page removes the list footer.
							if (cutInfos.size() == 0) {
								listView.removeFooterView();
							}
						} else {
							listView.onNextPageComplete();
							listView.onRefreshComplete();
							adapter.notifyDataSetChanged();
						}
						
					}else{
						// Reached when the inner code is not "00", including when that code was
						// never parsed.
						Toast toast = Toast.makeText(PowerCutInfoListActivity.this, powerCutInfoHead.getResultMsg(), Toast.LENGTH_LONG);
						toast.show();
						onLoadFailed();
					}
				}else{
					Toast toast = Toast.makeText(PowerCutInfoListActivity.this, msg, Toast.LENGTH_LONG);
					toast.show();
					onLoadFailed();
				}
				
			}
	}

	@Override
	public void onClick(View v) {
		
		if(backButton == v){
			finish();
		}else if(prevDayButton == v){
			// Switches to single-day mode and moves queryDate back one day.
			queryMode = 1;
			pageNo =1;
			int day = 1;
			   
			String now123=CaleUtils.getCurrentDate();
			Date date = null;
			String currentDate;
			String curdate=queryDate;
		  
			   Calendar calendar = Calendar.getInstance();
		     
		    SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
		    try {
		      date = sdf.parse(curdate);
		    } catch (ParseException e) {
		      e.printStackTrace();
		    }

		    calendar.setTime(date);

		    // Calendar is lenient by default, so day 1 minus 1 sets DATE to 0, which rolls over to
		    // the last day of the previous month.
		    int last = calendar.get(Calendar.DATE) - day;
		    calendar.set(Calendar.DATE, last);
		    sdf = new SimpleDateFormat("yyyy-MM-dd");
		    currentDate = sdf.format(calendar.getTime());
		    queryDate=currentDate;
		    System.out.println("========nowdate:"+now123+"curdate:"+queryDate);
		    dateButton.setText(queryDate);
		    String dateString2 = CaleUtils.addSevenDays(now123);
		    // Loads only if today ≤ queryDate < the date returned by addSevenDays(today). The
		    // string comparison orders these correctly because both use the same zero-padded
		    // layout. Dates outside the window clear the list and hide it without sending a
		    // request.
		    if(queryDate.compareTo(now123)>= 0 && dateString2.compareTo(queryDate)>0){
		    	listView.setVisibility(View.VISIBLE);
				loadPageByDate(1);
		    }else{
				resultView.setText("查询到0条停电记录");
				infoList.clear();
				adapter.notifyDataSetChanged();
				listView.setVisibility(View.INVISIBLE);
		    }
		}else if(weekAfterButton == v){
			queryMode = 1;
			pageNo =1;
			String currentDate;
			String curdate=queryDate;			  
		    // Moves one day forward and applies the same window check as the previous-day button.
		    currentDate =CaleUtils.addOneDay(curdate);
		    queryDate=currentDate;
		    String now123=CaleUtils.getCurrentDate();  
		    String dateString4 = CaleUtils.addSevenDays(now123);
		    System.out.println("========sevendaysafter:"+dateString4+"curdate:"+queryDate);
		    dateButton.setText(queryDate);
		    if(dateString4.compareTo(queryDate)> 0 && queryDate.compareTo(now123)>= 0){
		    	listView.setVisibility(View.VISIBLE);
				loadPageByDate(1);
		    }else{
				resultView.setText("查询到0条停电记录");
				infoList.clear();
				adapter.notifyDataSetChanged();
				listView.setVisibility(View.INVISIBLE);
		    }
		}else if(dateButton == v){
			queryMode = 1;
			pageNo =1;
			listView.setVisibility(View.VISIBLE);
			
			String txt= dateButton.getText().toString();//初始日期
			dateOptions = new ArrayList();
			try {
				String now = CaleUtils.getCurrentDate();
				// Offers today and the next six days, each made by applying addOneDay to the one
				// before.
				for (int i = 0; i < 7; i++) {
					HashMap map = new HashMap();
					String[] a = now.split("-");
					// The displayed name is built from the split year, month and day parts, while
					// value keeps the raw date string.
					map.put("name", a[0]+"年"+a[1]+"月"+a[2]+"日");
					map.put("p_code", "999999");
					map.put("value", now+"");
					dateOptions.add(map);
					now = CaleUtils.addOneDay(now);
				}

				Alert.showAlert(this, dateOptions,dateButton, "", "请选择日期").setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface v) {
						// The new query date is read from dateButton's tag, whatever was last
						// stored there, and page 1 is then loaded in single-day mode.
						queryDate=dateButton.getTag().toString();
						System.out.println("dismiss==============:"+queryDate);
						listView.setVisibility(View.VISIBLE);
						loadPageByDate(1);
					}
				});
				
			} catch (Exception e) {
				// Any exception while building or showing the options is only printed, and no
				// dialog appears.
				e.printStackTrace();
			}
			
		}
	}
	
}
