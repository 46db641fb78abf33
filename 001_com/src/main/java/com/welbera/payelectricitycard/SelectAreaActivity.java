/*
 * Shows the area list passed in by the caller and hands the stored "areacodetype" to
 * SelectAdapter. A tap saves the chosen item number, broadcasts CHANGE_UNIFY_AREACODE and returns
 * RESULT_OK. The back button finishes without setting a result, so the caller then gets
 * RESULT_CANCELED.
 */
package com.welbera.payelectricitycard;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welbera.payelectricitycard.adapter.SelectAdapter;
import com.welbera.payelectricitycard.entity.SelectData;

import java.util.ArrayList;

/**
 * 选择所在地区：保存为 areacodetype，并广播 CHANGE_UNIFY_AREACODE 通知购电页面
 */
public class SelectAreaActivity extends Activity implements AdapterView.OnItemClickListener {
	private ArrayList areaList;
	private SharedPreferences sharedPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_area);
		// The caller must put a "reselectAreaData" list in the extras; with no extras at all,
		// getExtras() is null and this throws. Every element must be a SelectData, because
		// onItemClick casts it.
		areaList = (ArrayList) getIntent().getExtras().getSerializable("reselectAreaData");
		sharedPrefs = getSharedPreferences("com.welbera.payelectricitycard.sharedpreferences", MODE_PRIVATE);
		ListView areaListView = (ListView) findViewById(R.id.select_area_list);
		areaListView.setAdapter(new SelectAdapter(this, areaList, sharedPrefs.getString("areacodetype", "")));
		areaListView.setOnItemClickListener(this);
		findViewById(R.id.select_area_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString("areacodetype", ((SelectData) areaList.get(position)).getItemNo());
		// commit writes synchronously, so receivers of the broadcast below already read the new
		// code.
		editor.commit();
		sendBroadcast(new Intent("CHANGE_UNIFY_AREACODE"));
		setResult(RESULT_OK, new Intent());
		finish();
	}
}
