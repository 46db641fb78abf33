/*
 * Shows a fixed list of three entries, each a text and an image, built in memory and bound to the
 * item_textimageview row layout through SimpleAdapter. Tapping any row opens
 * ElectitydetailActivity, and the back button leaves the screen.
 */
package com.welbera.payelectricitycard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ElectricalActivity extends Activity implements View.OnClickListener {
    private ListView listView;
    private SimpleAdapter listAdapter;
    private Button backButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_electrical);
        backButton = (Button) findViewById(R.id.btn_back);
        listView = (ListView) findViewById(R.id.listview);
        backButton.setOnClickListener(this);
        // Each map is one row; its "content" and "image" keys must match the from array below.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map=new HashMap<String, Object>();
        map.put("content", "百万手机全场5折起");
        map.put("image", R.drawable.ptr_rotate_arrow);
        list.add(map);
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("content", "聚划算，品牌团");
        map2.put("image", R.drawable.back);
        list.add(map2);
        Map<String, Object> map3=new HashMap<String, Object>();
        map3.put("content","沟通是无尽想象");
        map3.put("image", R.drawable.listview_default);
        list.add(map3);
        String []from={"content","image"};
        // from and to pair up by index: "content" fills R.id.content and "image" fills R.id.image.
        int []to={R.id.content,R.id.image};
        listAdapter = new SimpleAdapter(this, list, R.layout.item_textimageview, from, to);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position and id are ignored, so every row opens the same detail screen with no
                // extras.
                Intent intent = new Intent(ElectricalActivity.this, ElectitydetailActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The clicked view is compared by reference, because backButton is the only view
        // registered with this listener.
        if(backButton == v){
            onBackPressed();
        }
    }

}
