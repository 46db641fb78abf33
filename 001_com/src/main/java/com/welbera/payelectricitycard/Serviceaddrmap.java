/*
 * Shows a service location on an AMap map and plans a driving or bus route to it from the device's
 * current position. The destination comes from the "posX" and "posY" string extras and is drawn as
 * one POI whose icon is an inflated view filled from the branch extras. Route requests go through
 * locHandler, where message 0 means driving and 1 means bus. If no start point is known yet,
 * location updates start; onLocationChanged then posts to locationHandler, which stops the
 * updates, draws the current-position marker and re-sends the stored routeMode to locHandler.
 * Search callbacks cache the result, draw the route overlay and open a Mapluxianpop popup listing
 * the paths.
 */
package com.welbera.payelectricitycard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.base.android.location.LocationHelper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnInfoWindowClickListener;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.AMap.OnMarkerDragListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.overlay.BusRouteOverlay;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.maps.overlay.PoiOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.RouteSearch.OnRouteSearchListener;
import com.amap.api.services.route.WalkRouteResult;
import com.welbera.payelectricitycard.base.BaseActivity;
import com.welbera.payelectricitycard.widget.Mapluxianpop;
import com.welbera.payelectricitycard.widget.Mapluxianpop.DismissCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 营业厅地图导航窗体
 * @ClassName: Serviceaddrmap 
 */
public class Serviceaddrmap extends BaseActivity implements Callback,
		OnClickListener, OnRouteSearchListener, OnMarkerClickListener,
		InfoWindowAdapter, OnInfoWindowClickListener, LocationListener,
		OnMapLoadedListener, OnMarkerDragListener, DismissCallback {
	static  LatLng destination;
	

	private double destX;
	private double destY;
	private MapView mapView;
	private Button backButton;
	private ImageView relocateButton,driveButton,busButton;
	AMap aMap;
	/**
	 * Wraps this activity as a Handler.Callback, so messages sent here reach handleMessage on the
	 * main thread.
	 */
	Handler locHandler;
	
	private DriveRouteResult driveResult;
	private BusRouteResult busResult;
	LatLonPoint startPoint;//起始位置
	private LatLonPoint targetPoint;//目标位置
	
	/**
	 * Holds the pending route kind: 0 drive, 1 bus, -1 when only relocating.
	 */
	int routeMode = -1;
	private RelativeLayout popupLayout;
	View anchorView;
	/**
	 * The last route popup; the popupLayout tap handler reopens it.
	 */
	Mapluxianpop mPopupWindow = null;
	private LocationHelper requestLocationUpdate = null;
		

	private ProgressDialog progDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serviceaddr_map);
		locHandler = new Handler(this);
		// Both extras must be numeric strings; Double.valueOf throws on null or non-numeric input.
		destX = Double.valueOf(getIntent().getStringExtra("posX"));
		destY = Double.valueOf(getIntent().getStringExtra("posY"));
		// LatLng takes latitude first, so posY is treated as latitude and posX as longitude.
		destination=new LatLng(destY,destX);
		targetPoint = new LatLonPoint(destY, destX);
		mapView = (MapView) findViewById(R.id.serviceaddr_route_map);
		backButton = (Button) findViewById(R.id.title_btn_back);
		relocateButton = (ImageView) findViewById(R.id.route_iv_reloc);
		driveButton = (ImageView) findViewById(R.id.route_btn_drive);
		busButton = (ImageView) findViewById(R.id.route_btn_bus);
		
		busButton.setOnClickListener(this);
		driveButton.setOnClickListener(this);
		relocateButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
		mapView.onCreate(savedInstanceState);
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.setMapType(AMap.MAP_TYPE_NORMAL);
			aMap.getUiSettings().setZoomControlsEnabled(false);
		}

		aMap.setOnMarkerDragListener(this);// 设置marker可拖拽事件监听器
		aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
		aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
		aMap.clear();
		PoiItem poiItem = new PoiItem("", targetPoint, "", "");
		List<PoiItem> items = new ArrayList<PoiItem>();
		// Centres the camera on the destination at zoom 15, with no tilt and no bearing.
		CameraPosition cameraPosition = new CameraPosition(
				toLatLng(targetPoint), 15, 0, 0);
		aMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		items.add(poiItem);
		PoiOverlay poiOverlay = new PoiOverlay(aMap, items) {

			@Override
			protected BitmapDescriptor getBitmapDescriptor(int index) {
				Activity activity = Serviceaddrmap.this;
				LayoutInflater inflater = activity.getLayoutInflater();
				View infoWindow = inflater.inflate(
						R.layout.custom_info_window_dealer_service,
						null);
				TextView tvtitle = (TextView) infoWindow
						.findViewById(R.id.title);
				TextView tvtel = (TextView) infoWindow.findViewById(R.id.tel);
				TextView tvaddr = (TextView) infoWindow
						.findViewById(R.id.address);
				TextView tvbusinesdesc = (TextView) infoWindow
						.findViewById(R.id.businesdesc);
				Intent intent = activity.getIntent();
				String title = intent.getStringExtra("branchName");
				String tel = intent.getStringExtra("branchTel");
				String addr = intent.getStringExtra("branchAddr");
				String date = intent.getStringExtra("branchType");
				tvtitle.setText(title);
				tvtel.setText(tel);
				tvaddr.setText(addr);
				tvbusinesdesc.setText(date);
				return BitmapDescriptorFactory
						.fromView(infoWindow);
			}
		};
		// Removing before adding keeps the overlay's own markers from being drawn twice.
		poiOverlay.removeFromMap();
		poiOverlay.addToMap();
		requestLocationUpdate = LocationHelper.getInstance(this);
		popupLayout = (RelativeLayout) findViewById(R.id.popup_layout);
		// Tapping the collapsed popup area reopens the last route popup at the bottom of the route
		// logo view; nothing happens before any route has been shown.
		popupLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mPopupWindow != null) {
					mPopupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
				}
			}
		});
	}
	
	
	Handler locationHandler = new Handler() {
		// Runs for every location fix. Stopping updates here means each startLocating call
		// produces a single handled fix.
		public void handleMessage(Message msg) {
			dismissProgress();
			stopLocating();//停止定位
			if (startPoint != null) {
				// Clearing the map also removes the destination POI drawn in onCreate.
				aMap.clear();// 清理地图上的所有覆盖物
				CameraPosition cameraPosition = new CameraPosition(toLatLng(startPoint), 15, 0, 0);
				aMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));	
				aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
				MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.position(toLatLng(startPoint));
			    markerOptions.perspective(true);
			    markerOptions.draggable(true);
			    markerOptions.title("我的当前位置");
			    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_current_loc_nocir));
			    aMap.addMarker(markerOptions);
			    currentMarker = aMap.addMarker(markerOptions);
			    currentMarker.showInfoWindow();
				// 处理定位点 
				locHandler.sendEmptyMessage(routeMode);
			}
		}
	};
	
	private LatLng toLatLng(LatLonPoint latLonPoint) {
		return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
	}
	/** marker图标 */
    Marker currentMarker;
    /**
	 * 展示公交结果
	 * 
	 * @param busRouteResult
	 */
	private void showBusRoute(BusRouteResult busRouteResult) {
		if (busRouteResult != null) {

			// Only the first returned path is drawn; callers pass results that have already been
			// checked to hold at least one path.
			BusPath busPath = busRouteResult.getPaths().get(0);

			aMap.clear();// 清理地图上的所有覆盖物
			BusRouteOverlay busRouteOverlay = new BusRouteOverlay(this, aMap,
					busPath, busRouteResult.getStartPos(),
					busRouteResult.getTargetPos());
			busRouteOverlay.removeFromMap();
			busRouteOverlay.addToMap();
			busRouteOverlay.zoomToSpan();
			/**准备popwin显示路线结果*/
			mPopupWindow = new Mapluxianpop(this, busRouteResult.getPaths(), null);
			anchorView = findViewById(R.id.route_logo);
			mPopupWindow.setDismissCllback(this);
			mPopupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
		} else {
			Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 展示驾车结果
	 * 
	 * @param driveRouteResult
	 */
	private void showDriveRoute(DriveRouteResult driveRouteResult) {
		if (driveRouteResult != null) {
			aMap.clear();// 清理地图上的所有覆盖物
			aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
			aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
			aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
			DrivePath drivePath = driveRouteResult.getPaths().get(0);
			DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
					this, aMap, drivePath,
					driveRouteResult.getStartPos(),
					driveRouteResult.getTargetPos());
			drivingRouteOverlay.removeFromMap();
			drivingRouteOverlay.addToMap();
			drivingRouteOverlay.zoomToSpan();
			/**路线结果*/
			mPopupWindow = new Mapluxianpop(this, null, driveRouteResult.getPaths());
			anchorView = findViewById(R.id.route_logo);
			mPopupWindow.setDismissCllback(this);
			mPopupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
		} else {
			Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
		}
	}

	
	/**
	 * 隐藏进度条
	 */
	final void dismissProgress() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}
	
    /**
	 * 显示进度框
	 */
	private void showProgress() {
		// The same dialog is reused across calls, so repeated show requests do not stack dialogs.
		if (progDialog == null) {
			progDialog = new ProgressDialog(this);
		}
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setMessage("");
		progDialog.show();
	}
	
	/**
	 * Returning false tells Handler the message was not fully handled, so its own handleMessage
	 * also runs.
	 */
	public boolean handleMessage(Message msg) {
		/** msg的what为路线模式：0驾车，1公交 */
		switch (msg.what) {
		case 1:
		case 0:
			showProgress();
			/** 保持当前模式 */
			routeMode = msg.what;
			// Without a start point, the search is deferred. The location fix later re-sends
			// routeMode to this handler, and that second pass finds startPoint set.
			if (startPoint == null) {
				startLocating();//开始定位，开始定位回调locationHandler,处理路线规划操作
				break;
			} 
			RouteSearch mRourteSearch = new RouteSearch(this);
			if (startPoint != null && targetPoint != null) {
				mRourteSearch.setRouteSearchListener(this);
				RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
						startPoint, targetPoint);
				switch (msg.what) {
				case 0:
					// The query uses drive mode 0 with no passing points and no avoid areas, plus
					// an empty avoid-road string.
					RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
							fromAndTo, /** 出行策略 */
							0,
							null,
							null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，自定义模式 第四个参数表示避让区域，第五个有限表示避让道路
					mRourteSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
					break;
				case 1:
					// The bus search is limited to the city passed in the "cityName" extra.
					RouteSearch.BusRouteQuery query2 = new RouteSearch.BusRouteQuery(
							fromAndTo,/** 出行策略 */
							0,/** 分区域 */
							getIntent().getStringExtra("cityName"),
							0);
					mRourteSearch.calculateBusRouteAsyn(query2);// 异步路径规划公交模式查询
					break;
				}

			}
			break;
		}

		return false;
	}
	
	/*
	 * 开始定位
	 */
	public boolean startLocating() {
		showProgress();
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(false);
		// Asks for the best enabled provider that meets coarse accuracy and needs no altitude,
		// bearing or cost.
		String provider = requestLocationUpdate.getBestProvider(criteria, true);
		// Requests updates no more than every 2000 ms or 10 m of movement, delivered to
		// onLocationChanged.
		requestLocationUpdate.requestLocationUpdates(provider, 2000, 10, this);
		return true;
	}
	
	/*
	 * 停止定位
	 */
	public void stopLocating() {
		// Called after each handled fix and again from finish, so updates stop when the screen
		// closes.
		requestLocationUpdate.removeUpdates((LocationListener) this);
	}

	public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
		try {
			dismissProgress();
			String errorInfo = "";
			// Only error code 0 with a non-empty path list draws a route. Every other case shows a
			// toast with empty text, and any exception is swallowed.
			if (errorCode == 0) {
				if (result != null && result.getPaths() != null
						&& result.getPaths().size() > 0) {
					driveResult = result;
					showDriveRoute(result);
					return;
				} else {
					errorInfo = "";
				}
			} 
			Toast.makeText(this, errorInfo, 200).show();
		} catch (Exception e) {
			
		}
	}
	
	public void onBusRouteSearched(BusRouteResult result, int errorCode) {
		try {
			dismissProgress();
			String errorInfo = "";
			if (errorCode == 0) {
				if (result != null && result.getPaths() != null
						&& result.getPaths().size() > 0) {
					busResult = result;
					showBusRoute(result);
					return;
				} else {
					errorInfo = "";
				}
			} 
			Toast.makeText(this, errorInfo, 200).show();
		} catch (Exception e) {

		}
	}
	
	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {

	}

	@Override
	public View getInfoContents(Marker arg0) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker arg0) {
		return null;
	}

	@Override
	public void onProviderDisabled(String arg0) {

	}

	@Override
	public void onProviderEnabled(String arg0) {

	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

	}

	public void onInfoWindowClick(Marker arg0) {//点击窗口
		
		
		
	}

	public void onLocationChanged(Location location) {
		if (location != null) {
			// A new fix drops both cached routes, so the next drive or bus tap runs a fresh search
			// from the new start point.
			driveResult = null;
			busResult = null;
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			startPoint = new LatLonPoint(geoLat, geoLng);
			String desc = "" + geoLng + "," + geoLat + ")";
			Message locationMsg = new Message();
			locationMsg.obj = desc;
			if (locationHandler != null) {
				locationHandler.sendMessage(locationMsg);
			}
		}
	}

	public void onMapLoaded() {

	}

	public boolean onMarkerClick(Marker marker) {
		// Only the current-position marker bounces. Returning false leaves the click to the map's
		// default marker handling.
		if (marker.equals(currentMarker)) {
			if(null!=aMap){
				animateMarker(marker);
			}
		}
		return false;
	}
	
	
	
	public void onMarkerDrag(Marker marker) {

	}

	public void onMarkerDragEnd(Marker marker) {

	}

	public void onMarkerDragStart(Marker marker) {

	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_btn_back:
			onBackPressed();
		break;
		case R.id.route_iv_reloc:
			// Setting -1 makes the resulting fix redraw the position marker without starting a
			// route search.
			routeMode = -1;//设当路线模式变量为默认值
			startLocating();//开始定位
		break;
		case R.id.route_btn_drive:
			/** 路线规划  -- 驾车模式 */
			routeMode = 0;
			/** 如果定位点有变化，才通知Handler进行查询 */
			if(null!=driveResult){
				showDriveRoute(driveResult);
			}
			else{
				locHandler.sendEmptyMessage(routeMode);
			}
		break;
		case R.id.route_btn_bus:
			/** 路线规划  -- 公交模式 */
			routeMode = 1;
			if(null!=busResult){
				showBusRoute(busResult);
			}
			else{
				locHandler.sendEmptyMessage(routeMode);
			}
		break;
		}

	}

	
	@Override
	public boolean callback(boolean isExpanded) {
		if(isExpanded){
			popupLayout.setVisibility(View.VISIBLE);
		}else {
			popupLayout.setVisibility(View.GONE);
		}
		return false;
	}
	
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public void finish() {
		// Back presses also pass through here, so location updates are removed whenever the screen
		// closes.
		stopLocating();
		super.finish();
	}
	
	/**
	 * Bounces the marker down from a point 100 screen pixels above it to its real position over
	 * 1500 ms, repeating every 16 ms. At t=0 it sits at the raised point, and at t=1 it is back at
	 * the original position; for example, t=0.5 places it halfway along that line.
	 */
	public void animateMarker(final Marker marker) {  
        final Handler handler = new Handler();  
        final long start = SystemClock.uptimeMillis();  
        Projection proj = aMap.getProjection();  
        final LatLng position = marker.getPosition();
        Point startPoint = proj.toScreenLocation(position);  
        startPoint.offset(0, -100);  
        final LatLng targetPosition = proj.fromScreenLocation(startPoint);  
        final long duration = 1500;
  
        final Interpolator interpolator = new BounceInterpolator();  
        handler.post(new Runnable() {  
            @Override  
            public void run() {  
                long elapsed = SystemClock.uptimeMillis() - start;  
                float t = interpolator.getInterpolation((float) elapsed  
                        / duration);  
                double lng = t * position.longitude + (1 - t)  
                        * targetPosition.longitude;  
                double lat = t * position.latitude + (1 - t)  
                        * targetPosition.latitude;  
                marker.setPosition(new LatLng(lat, lng));  
  
                // Stops rescheduling once the interpolated value reaches 1, which leaves the
                // marker at its original position.
                if (t < 1.0) {  
                    handler.postDelayed(this, 16);  
                }  
            }  
        });  
    }
  
	
	
	/**
	 * 方法必须重写
	 */
	protected void onResume() {
		super.onResume();
		// AMap's MapView needs each activity lifecycle call forwarded to it to manage its
		// rendering and resources.
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	public void onPause() {
		super.onPause();
		mapView.onPause();

	}

	/**
	 * 方法必须重写
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
