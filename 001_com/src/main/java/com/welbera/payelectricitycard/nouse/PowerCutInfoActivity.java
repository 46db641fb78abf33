/*
 * Lets the user pick a province and a power supply company from asset XML lists, then opens
 * PowerCutInfoListActivity with the query parameters. The current choice is held in each button's
 * tag, and "000000" on the company button means nothing is chosen yet. The province tag filters
 * orgno.xml for the company list, and both tags go into the query Bundle. alertItems is the one
 * row list that both pickers reuse.
 */
package com.welbera.payelectricitycard.nouse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welbera.payelectricitycard.R;
import com.welbera.payelectricitycard.base.BaseActivity;
import com.welbera.payelectricitycard.entity.OrgNoInfo;
import com.welbera.payelectricitycard.util.AppUtils;
import com.welbera.payelectricitycard.util.DataXmlParse;
import com.welbera.payelectricitycard.widget.Alert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 停电信息查询
 */
public class PowerCutInfoActivity extends BaseActivity implements View.OnClickListener{

	private Button backButton;
	private Button provinceButton;
	private Button orgButton;
	private Button queryButton;
	private EditText searchInput;
	/**
	 * Rows keyed name, p_code and value for Alert.showAlert; cleared before each refill.
	 */
	private List alertItems;

	@Override
	public void onClick(View v) {
		/*
		 * 返回按钮事件
		 */
		if(backButton == v){
			finish();
		
		/*
		 * 省名按钮事件
		 */
		}else if(provinceButton == v){
			// Changing province resets the company to the unchosen marker "000000", so a query
			// needs a new company choice.
			orgButton.setText("　请选择供电公司");
			orgButton.setTag("000000");
			alertItems.clear();// 清空Item组合
			
			DataXmlParse parser = new DataXmlParse();
			try{
				List<OrgNoInfo> OrgNoInfoList = parser.parseOrgNoList(this.getResources().getAssets().open("provinceno.xml"));
				
				for(int i = 0; i < OrgNoInfoList.size(); i++){
					// Only the entry whose org code equals "陕西省" is kept, so the list holds at
					// most that row; its name is the org code and its value the org name.
					if(OrgNoInfoList.get(i).getOrgCode().equals("陕西省")){
						HashMap alertItem = new HashMap<String, String>();
						alertItem.put("name", "" + OrgNoInfoList.get(i).getOrgCode());
						alertItem.put("p_code", "999999");
						alertItem.put("value", "" + OrgNoInfoList.get(i).getOrgName());
						
						alertItems.add(alertItem);
					}
				}
				
				// 调用客户端Alert弹出框,省份
				Alert.showAlert(PowerCutInfoActivity.this, alertItems, provinceButton, "", "请选择省份");
			}catch(Exception e){
				// Asset or parse failures are only printed, so no dialog appears.
				e.printStackTrace();
			}
			
		/*
		 * 供电公司按钮事件
		 */
		}else if(orgButton == v){
			// The company list opens only when the province tag is not "000000"; that tag is the
			// filter passed to parseFilteredOrgNoList.
			if ("000000".equals(provinceButton.getTag().toString())) {
				Toast.makeText(this, "请选择供电公司", Toast.LENGTH_SHORT).show();
			} else {
				// 定义ALERT对话框
				alertItems.clear();// 清空Item组合
				
				DataXmlParse parser = new DataXmlParse();
				try{
					List<OrgNoInfo> OrgNoInfoList = parser.parseFilteredOrgNoList(this.getResources().getAssets().open("orgno.xml"), provinceButton.getTag().toString());
					
					for(int i = 0; i < OrgNoInfoList.size(); i++){
						HashMap alertItem = new HashMap<String, String>();
						alertItem.put("name", "" + OrgNoInfoList.get(i).getOrgCode());
						alertItem.put("p_code", "999999");
						alertItem.put("value", "" + OrgNoInfoList.get(i).getOrgName());
						
						alertItems.add(alertItem);
					}
					
					// 调用客户端Alert弹出框,供电公司
					Alert.showAlert(PowerCutInfoActivity.this, alertItems, orgButton, "", "请选择供电公司");
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		
		/*
		 * 查询按钮事件
		 */
		}else if(queryButton == v){
			
			// A company tag still at "000000" means nothing is chosen, so no query is sent.
			if ("000000".equals(orgButton.getTag())) {
				Toast.makeText(this, "请选择供电公司", Toast.LENGTH_SHORT).show();
			} else {
				String searchValue = searchInput.getText().toString();

				Intent intent = new Intent(PowerCutInfoActivity.this, PowerCutInfoListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("udid", "YOUR_UDID");
				bundle.putString("timestamp", AppUtils.getCurrentTimestamp());
				bundle.putString("pageSize", "5");// 一页显示5条
				bundle.putString("page", "1");
				// The province and company codes are read back from the button tags as strings.
				bundle.putString("provinceNo", (String) provinceButton.getTag());// 省份代码
				bundle.putString("citycode", (String) orgButton.getTag());

				bundle.putString("datetype", "1");
				bundle.putString("search", searchValue);
				// Sign
				String sign = "";
				bundle.putString("sign", sign);

				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.query_info_layout);

		// 返回按钮，初始化
		backButton = (Button) findViewById(R.id.nav_back_button);
		backButton.setOnClickListener(this);

		// The province button gets no click listener here, so its preset value is what the screen
		// uses.
		provinceButton = (Button) findViewById(R.id.provinceName);
		// 获取测试地区：陕西省
		String orgProvinceNo = "610000";
		String orgProvinceName = "陕西省";
		provinceButton.setText(orgProvinceName);
		provinceButton.setTag(orgProvinceNo);

		orgButton = (Button) findViewById(R.id.orgName);
		orgButton.setText("　请选择供电公司");
		orgButton.setTag("000000");
		orgButton.setOnClickListener(this);

		searchInput = (EditText) findViewById(R.id.searchInput);
		queryButton = (Button) findViewById(R.id.queryButton);
		queryButton.setOnClickListener(this);
		
		alertItems = new ArrayList<HashMap<String, String>>();// Alert的Item队列

		provinceButton.setText("陕西省");
		// This replaces the tag set above, so the province code used for the company filter and
		// the query is "61102".
		provinceButton.setTag("61102");
	}
}
