/*
 * Lists which banks support credit and debit cards. onCreate parses the bundled
 * umspay_supportbanklist.xml asset with XmlParser under the "supportbank" tag. buildBankItems then
 * turns ResponseXmlHandler's static bankNames, creditCards and debitCards arrays into rows for a
 * SimpleAdapter. Both the back key and the title back button just finish the screen.
 */
package com.lanvilio.umspay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.lanvilio.umspay.other.AppContext;
import com.lanvilio.umspay.other.ResponseXmlHandler;
import com.lanvilio.umspay.other.XmlParser;
import com.lanvilio.umspay.util.Utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

//银行卡列表

public class SustainBankList extends Activity implements View.OnClickListener
{

	private ListView bankListView;

	// 说明ListView中某项的图片所对应的key值
	private String[] mapKeys = new String[] { "icon", "title", "goto" };
	// mapKeys对应控件的ID
	private int[] mapViewIds = new int[] { Utils.getConstantInt(Utils.rPackage, "id", "bankname"),
			Utils.getConstantInt(Utils.rPackage, "id", "ig_xin"),
			Utils.getConstantInt(Utils.rPackage, "id", "ig_jie") };

	private Button backBtn;

	/**
	 * 从assest文件夹中读取银行卡
	 */
	private String readBankListXml()
	{
		// 以流的形式读入
		InputStream inputStream = null;
		try
		{
			inputStream = AppContext.appContext.getResources().getAssets().open("umspay_supportbanklist.xml");
			DataInputStream dataInputStream = new DataInputStream(inputStream);
			// Reads the asset in one call into a buffer sized by available() and decodes it as
			// UTF-8. On IOException the trace is printed and null is returned.
			byte[] partData = new byte[dataInputStream.available()];
			dataInputStream.read(partData);
			dataInputStream.close();
			inputStream.close();
			return new String(partData, "UTF-8");
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 组装ListView所需的列表
	 */
	private ArrayList buildBankItems()
	{

		// Each row map matches mapKeys and mapViewIds by position. "icon" puts the bank name into
		// the bankname view, "title" puts the credit check drawable into ig_xin, and "goto" puts
		// the debit check drawable into ig_jie.
		ArrayList list = new ArrayList();
		// 列表基本信息来源于ResponseXmlHandler，需要设置不同的drawable资源以实现对号或者叉号效果

		for (int i = 0; i < ResponseXmlHandler.creditCards.length; i++)
		{
			// 定义显示图片数据
			HashMap map = new HashMap();
			// 第一项为银行名称，直接获得即可
			map.put("icon", ResponseXmlHandler.bankNames[i]);

			/**
			 * 信用卡处理
			 */
			if ("1".equals(ResponseXmlHandler.creditCards[i]))
			{
				// Only the value "1" adds the check image. Any other value leaves the key out, so
				// no drawable is given for that column.
				map.put("title", Utils.getConstantInt(Utils.rPackage, "drawable", "umspay_checkbox_select"));
			}

			/**
			 * 储蓄卡处理
			 */
			if ("1".equals(ResponseXmlHandler.debitCards[i]))
			{
				map.put("goto", Utils.getConstantInt(Utils.rPackage, "drawable", "umspay_checkbox_select"));
			}
			// Rows whose creditCards entry is null are dropped. The loop runs to
			// creditCards.length, so bankNames and debitCards must be at least that long.
			if (ResponseXmlHandler.creditCards[i] != null)
			{
				list.add(map);
			}
		}
		return list;
	}

	@Override
	public void onBackPressed()
	{
		finish();
	}

	@Override
	public void onClick(View v)
	{
		// 返回键
		if (v.getId() == Utils.getConstantInt(Utils.rPackage, "id", "btn_back"))
		{
			this.finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_sustainbanklist"));
		// 保存当前Activity为最上层Activity
		AppContext.currentActivity = this;
		AppContext.appContext = this;
		// 查询列表
		XmlParser.currentTag = "supportbank";
		// The parse runs before the adapter is built below, so buildBankItems reads
		// ResponseXmlHandler's arrays after this asset has been parsed.
		XmlParser.parse(readBankListXml(), new ResponseXmlHandler());

		RelativeLayout rl = (RelativeLayout) findViewById(Utils.getConstantInt(Utils.rPackage, "id", "re_main_log"));
		// 返回键
		backBtn = (Button) rl.findViewById(Utils.getConstantInt(Utils.rPackage, "id", "btn_back"));
		backBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);
		bankListView = (ListView) findViewById(Utils.getConstantInt(Utils.rPackage, "id", "lv_search"));
		// 设置列表
		SimpleAdapter adapter = new SimpleAdapter(this, buildBankItems(),
				Utils.getConstantInt(Utils.rPackage, "layout", "umspay_bank_item"), mapKeys, mapViewIds);
		// 列表底部分隔线
		View bottomLine = new View(this);
		bottomLine.setBackgroundResource(Utils.getConstantInt(Utils.rPackage, "drawable", "umspay_home_item_bg"));
		// The footer is added before setAdapter, which older Android versions require for
		// addFooterView.
		bankListView.addFooterView(bottomLine);
		bankListView.setAdapter(adapter);
	}

	@Override
	protected void onResume()
	{
		// Re-registers this screen because other screens overwrite these shared AppContext fields
		// while they are in front.
		super.onResume();
		// 保存当前Activity为最上层Activity
		AppContext.currentActivity = this;
		AppContext.appContext = this;
	}
}
