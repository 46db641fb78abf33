/*
 * Stand-in for the AMap SDK's map view (the map service and its renderer can't be had here): a plain
 * FrameLayout holding its AMap, which keeps markers, camera and the load listener without drawing a map.
 * Once created it tells the map's OnMapLoadedListener that the map has loaded, as the SDK does.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final AMap map = new AMap(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				map.loaded();
			}
		});
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		map.clear();
	}
}
