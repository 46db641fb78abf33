/*
 * Lets the user pick a card reader from a list handed in by the launching intent, and keeps both
 * the choice and a polling on/off flag in the app's private SharedPreferences. The adapter is
 * given the stored "carddriverstype" so it can mark the current reader. Tapping a row saves that
 * row's item number, broadcasts "CHANGE_CARD_DRIVERS" and finishes with RESULT_OK. The buttons
 * either close the screen, open a Bluetooth device scan, or open the system wireless settings when
 * the device has NFC.
 */
package com.welbera.payelectricitycard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.welbera.payelectricitycard.adapter.SelectCardAdapter;
import com.welbera.payelectricitycard.base.BaseCardActivity;
import com.welbera.payelectricitycard.bleupdate.DeviceScanActivity;
import com.welbera.payelectricitycard.entity.SelectData;

import java.util.ArrayList;

/**
 *ClassName: SelectCardActivity 选择读卡器 
 */

@SuppressLint("HandlerLeak")
public class SelectCardActivity extends BaseCardActivity implements OnClickListener{
	/**
	 * Kept so the button handler can build an explicit intent from the activity itself.
	 */
	private Context mContext;
	private Button confirmButton,scanButton,wirelessButton;
	private RadioButton frequencyNoRadio,frequencyYesRadio;
	private ListView cardListView;
	private SelectCardAdapter cardAdapter;
	SharedPreferences sharedPrefs;
	/**缓存选择的读卡器*/
	SharedPreferences.Editor editor;
	/**轮询机制*/
	private RadioGroup frequencyGroup;
	/**
	 * Replaced in onCreate by the list from the intent; each entry is read as a SelectData.
	 */
	ArrayList cardList = new ArrayList();
	String selectedName="";
	String selectedTag="0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		setContentView(R.layout.activity_select_card);
		
		// The launching intent must carry extras with a serializable list under
		// "reselectCardData"; if the bundle is absent, getExtras() returns null and this line
		// throws.
		cardList=(ArrayList) getIntent().getExtras().getSerializable("reselectCardData");
		
		confirmButton=(Button)findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(this);
		
		wirelessButton=(Button)findViewById(R.id.wireless_selected_btn);
		wirelessButton.setOnClickListener(this);
		
		scanButton=(Button)findViewById(R.id.bluetooth_selected_btn);
		scanButton.setOnClickListener(this);
		
		sharedPrefs = getSharedPreferences("com.welbera.payelectricitycard.sharedpreferences",Context.MODE_PRIVATE);



		cardListView=(ListView)findViewById(R.id.yes_listview);
		// An empty string is passed when no reader type has been saved yet.
		cardAdapter=new SelectCardAdapter(this, cardList,sharedPrefs.getString("carddriverstype", ""));
		cardListView.setAdapter(cardAdapter);
		cardListView.setOnItemClickListener(itemClickListener);

		
		frequencyGroup = (RadioGroup)findViewById(R.id.group);
		frequencyYesRadio = (RadioButton)findViewById(R.id.yes);
		frequencyNoRadio = (RadioButton)findViewById(R.id.no);
		// The key defaults to true, so on first run the "yes" button is checked until the user
		// changes it.
		if (!sharedPrefs.getBoolean("frequency",true)) {
			frequencyNoRadio.setChecked(true);
			frequencyYesRadio.setChecked(false);
		}else {
			frequencyNoRadio.setChecked(false);
			frequencyYesRadio.setChecked(true);
		}

		frequencyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){  
			public void onCheckedChanged(RadioGroup group,int checkedId){
				// 获取变更后的选中项的ID  
				int radioButtonId = group.getCheckedRadioButtonId();
				
				// 根据ID获取RadioButton的实例  
				RadioButton rb = (RadioButton)findViewById(radioButtonId);  
				
				selectedName = rb.getText().toString();
				// The RadioButton tag encodes the choice: "1" stores frequency=true, and any other
				// tag (for example "0") stores false.
				selectedTag = rb.getTag().toString();
				
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putBoolean("frequency",selectedTag.equals("1")?true:false);
				editor.commit();
				
				System.out.println("str"+selectedName+":"+selectedTag);
				
			}
		});
	}
	
	/**
	 * 选择读卡器
	 */
	private OnItemClickListener itemClickListener=new OnItemClickListener() {
		
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {			
			if (cardList.size()<position) {
				return;
			}
			
			editor = sharedPrefs.edit();
			// Stores the trimmed item number of the tapped entry; this saved value is what the
			// rest of the app reads, not anything put in the result intent.
			editor.putString("carddriverstype",((SelectData)cardList.get(position)).getItemNo().toString().trim());
			editor.commit();
			System.out.println("carddriverstype:"+((SelectData)cardList.get(position)).getItemNo().toString().trim());
			Intent mIntent = new Intent(); 
			// Sends a broadcast so that any receiver registered for this action can switch to the
			// newly saved reader type.
			mIntent.setAction("CHANGE_CARD_DRIVERS");
			sendBroadcast(mIntent); 

			Intent intent=new Intent();
			// The result intent is empty; the caller only learns that a choice was made and must
			// read the reader type from preferences.
			setResult(RESULT_OK,intent);
			finish();
		}
	};


	@SuppressLint("NewApi")
	public void onClick(View v) {
		 Intent intent = null;
		if (confirmButton==v) {
	        intent = new Intent();
	        setResult(RESULT_OK, intent);
	        finish();
		}else if (scanButton == v) {
			intent = new Intent(mContext, DeviceScanActivity.class);
			startActivity(intent); 
		
		}else if (wirelessButton == v) {  //无线设置
			// A null adapter means the device has no NFC hardware, so a toast is shown and the
			// settings screen is not opened.
			NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(this); 
			// Check if NFC is available on device  
			if(mNfcAdapter == null) {  
		        Toast.makeText(this, "本机不支持NFC", Toast.LENGTH_SHORT).show();  
		        return;  
		    }  
			
				intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS); 
				startActivity(intent); 
			
		
		}
	}
}
