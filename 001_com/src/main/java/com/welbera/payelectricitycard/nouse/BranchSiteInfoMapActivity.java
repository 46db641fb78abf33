/*
 * Shows one branch site on an AMap map and plans bus or driving routes to it from the device's
 * saved position. onCreate reads the branch details from the launching Intent and the last saved
 * position from private SharedPreferences. It then adds a site marker, plus a second marker when a
 * position is saved. onMapLoaded centres on the branch and registers this activity as the location
 * source, so activate starts updates whose callbacks store each fix. The route buttons start
 * asynchronous RouteSearch queries whose callbacks redraw the map and list the steps through
 * Alert.
 */
package com.welbera.payelectricitycard.nouse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnInfoWindowClickListener;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.AMap.OnMarkerDragListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.overlay.BusRouteOverlay;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.RouteSearch.BusRouteQuery;
import com.amap.api.services.route.RouteSearch.DriveRouteQuery;
import com.amap.api.services.route.RouteSearch.FromAndTo;
import com.amap.api.services.route.RouteSearch.OnRouteSearchListener;
import com.amap.api.services.route.WalkRouteResult;
import com.welbera.payelectricitycard.R;
import com.welbera.payelectricitycard.widget.Alert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 网点地图显示及路线查询
 */
@SuppressLint("WorldWriteableFiles")
public class BranchSiteInfoMapActivity extends Activity implements OnMarkerClickListener, OnInfoWindowClickListener,
		OnMarkerDragListener, OnMapLoadedListener, OnRouteSearchListener, View.OnClickListener,
		InfoWindowAdapter, LocationSource, AMapLocationListener {

	private MapView mapView;
	private AMap aMap;
	private MarkerOptions markerOptions;
	private String branchName;
	private String branchAddr;
	private String branchTel;
	private String branchType;
	private Marker siteMarker;
	private Marker myMarker;
	private String cityName;
	/**
	 * Raw coordinate strings from the Intent; onCreate parses posX as longitude and posY as
	 * latitude.
	 */
	private String posX;
	private String posY;
	private double latitude;
	private double longitude;

	/**
	 * Device position read from preferences in onCreate and refreshed by
	 * onLocationChanged(AMapLocation); 0 or below on either axis counts as no fix, which blocks
	 * route search and skips myMarker.
	 */
	private double myLongitude;
	private double myLatitude;
	// 定位信息的 SharedPreferences 及其 Editor
	private SharedPreferences locationPrefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Listener handed in by the map through activate; location callbacks only save or forward a
	 * fix while it is non-null, and deactivate clears it.
	 */
	private OnLocationChangedListener locationListener;
	/**
	 * Created lazily in activate; onPause and onResume only remove or re-request updates once it
	 * exists.
	 */
	private LocationManagerProxy locationManager;
	
	/**
	 * Static target shared with bounceMarker, which always animates toward it; set from the Intent
	 * in onCreate.
	 */
	static LatLng branchLatLng;
	private static LatLng myLatLng;

	private Button backButton;
	private Button busRouteButton;
	private Button driveRouteButton;
	private Button alertButton;

	private RouteSearch routeSearch;
	private DriveRouteResult driveRouteResult;// 驾车模式查询结果
	private BusRouteResult busRouteResult;// 公交模式查询结果

	private LatLonPoint fromPoint = null;// 起点
	private LatLonPoint toPoint = null;// 终点

	private ProgressDialog progressDialog = null;// 搜索时进度条

	private int busMode = 0;// 公交默认模式
	private int driveMode = 0;// 驾车默认模式

	/**
	 * Scratch row reused as a field; a fresh HashMap is assigned for each step, so the rows added
	 * to the lists stay distinct objects.
	 */
	private HashMap stepItem;
	/**
	 * Rows for Alert.showAlert, each keyed name, p_code and value; cleared before each new route
	 * result is listed.
	 */
	private List busStepList;
	private List driveStepList;

	/**
	 * RouteSearch calls this when calculateBusRouteAsyn finishes. Error code 0 with at least one
	 * path draws only the first path and lists its steps; every other case ends in a Toast.
	 */
	public void onBusRouteSearched(BusRouteResult result, int errorCode) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		String title = "";

		if (errorCode == 0) { // 返回码正确
			if (result != null && result.getPaths() != null) {
				if (result.getPaths().size() > 0) {
					busRouteResult = result;
					BusPath busPath = busRouteResult.getPaths().get(0);

					aMap.clear();// 清理地图上的所有覆盖物
					BusRouteOverlay busRouteOverlay = new BusRouteOverlay(this, aMap, busPath,
							busRouteResult.getStartPos(), busRouteResult.getTargetPos());
					// removeFromMap runs before addToMap so the overlay holds nothing old when it
					// draws; zoomToSpan then fits the camera to the drawn route.
					busRouteOverlay.removeFromMap();
					busRouteOverlay.addToMap();
					busRouteOverlay.zoomToSpan();

					List<BusStep> tempList = busPath.getSteps();
					busStepList.clear();
					// The loop stops one short of the step count, so the last step gets no row:
					// with 3 steps, rows 1 and 2 are built, with values "010" and "011" ("01" plus
					// the index).
					for (int i = 0; i < tempList.size() - 1; i++) {
						stepItem = new HashMap<String, String>();
						// The station count shown is getPassStationNum() + 1, so a line passing 4
						// stations is shown as 5.
						stepItem.put("name", (i + 1) + "、"
								+ tempList.get(i).getBusLine().getBusLineName() + "，"
								+ "由" + tempList.get(i).getBusLine().getDepartureBusStation().getBusStationName()
								+ "(上车)到" + tempList.get(i).getBusLine().getArrivalBusStation().getBusStationName()
								+ "(下车)，经过" + (tempList.get(i).getBusLine().getPassStationNum() + 1) + "站。");
						stepItem.put("p_code", "999999");
						stepItem.put("value", "01" + i);
						busStepList.add(stepItem);
					}
					
					// The dialog is anchored on alertButton; the return below skips the failure
					// Toast.
					Alert.showAlert(BranchSiteInfoMapActivity.this, busStepList, alertButton, "", "公交线路信息");
					
					return;
				} else {
					title = "暂无公交线路信息!";
				}
			} else {
				title = "暂无公交线路信息!";
			}
		} else {
			title = "网路故障 , 线路查询失败!";
		}

		Toast.makeText(this, title, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Same flow as onBusRouteSearched, for driving: only the first path is drawn, each step's
	 * instruction becomes a row, and an error or empty result ends in a Toast.
	 */
	public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		String title = "";

		if (errorCode == 0) { // 返回码正确
			if (result != null && result.getPaths() != null) {
				if (result.getPaths().size() > 0) {
					driveRouteResult = result;
					DrivePath drivePath = driveRouteResult.getPaths().get(0);
					aMap.clear();// 清理地图上的所有覆盖物
					DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(this, aMap, drivePath,
							driveRouteResult.getStartPos(), driveRouteResult.getTargetPos());
					drivingRouteOverlay.removeFromMap();
					drivingRouteOverlay.addToMap();
					drivingRouteOverlay.zoomToSpan();

					List<DriveStep> tempList = drivePath.getSteps();
					driveStepList.clear();
					// As in the bus case, the last step gets no row; row values are "01" followed
					// by the index.
					for (int i = 0; i < tempList.size() - 1; i++) {
						stepItem = new HashMap<String, String>();
						stepItem.put("name", (i + 1) + "、" + tempList.get(i).getInstruction().toString());
						stepItem.put("p_code", "999999");
						stepItem.put("value", "01" + i);
						driveStepList.add(stepItem);
					}

					Alert.showAlert(BranchSiteInfoMapActivity.this, driveStepList, alertButton, "", "驾驶线路信息");
					
					return;
				} else {
					title = "暂无驾驶线路信息!";
				}
			} else {
				title = "暂无驾驶线路信息!";
			}
		} else {
			title = "网路故障 , 线路查询失败!";
		}

		Toast.makeText(this, title, Toast.LENGTH_SHORT).show();
	}

	/**
	 * No walking query is ever started here, so this callback has nothing to handle.
	 */
	public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
	}

	/**
	 * Order matters: the Intent values and the saved position must be parsed before the markers
	 * are built, and mapView.onCreate must run before getMap. A missing extras Bundle or a
	 * non-numeric posX or posY throws here.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_branch_map);

		// 返回按钮，初始化
		backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);

		// 公交路线导航，按钮初始化
		busRouteButton = (Button) findViewById(R.id.bus_route_button);
		busRouteButton.setOnClickListener(this);

		// 驾车路线导航，按钮初始化
		driveRouteButton = (Button) findViewById(R.id.drive_route_button);
		driveRouteButton.setOnClickListener(this);

		// 线路信息弹出框按钮，初始化
		alertButton = (Button) findViewById(R.id.alert_button);

		// 获取Intent对象携带的数据
		Bundle extras = this.getIntent().getExtras();
		branchName = extras.getString("branchName");
		branchAddr = extras.getString("branchAddr");
		branchTel = extras.getString("branchTel");
		branchType = extras.getString("branchType");
		cityName = extras.getString("cityName");
		posX = extras.getString("posX");
		posY = extras.getString("posY");
		// LatLng takes latitude first, so posY goes first and posX second.
		longitude = Double.parseDouble(posX);
		latitude = Double.parseDouble(posY);
		branchLatLng = new LatLng(latitude,longitude);
		
		busStepList = new ArrayList<HashMap<String, String>>();
		driveStepList = new ArrayList<HashMap<String, String>>();

		// 读取已保存的定位坐标
		locationPrefs = getSharedPreferences("com.welbera.payelectricitycard.locationMapInfo", MODE_PRIVATE);
		// The "0" defaults parse to 0.0, which the > 0 checks treat as no saved position.
		myLatitude = Double.parseDouble(locationPrefs.getString("locationLat", "0"));
		myLongitude = Double.parseDouble(locationPrefs.getString("locationLng", "0"));

		// 获取地图控件引用
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		// aMap starts null on each new instance, so the listeners and markers are set up once per
		// onCreate.
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.setOnMarkerDragListener(this);// 设置marker可拖拽事件监听器
			aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
			aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
			aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
			aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式

			markerOptions = new MarkerOptions();// 设置Marker覆盖物的参数
			markerOptions.position(branchLatLng);// 设置Marker覆盖物的位置坐标
			markerOptions.perspective(true);// 设置Marker覆盖物是否随地图旋转
			markerOptions.draggable(true); // 设置marker可拖拽
			// The branch details are drawn into the marker icon itself, so they show on the map
			// without a popup; getInfoWindow and getInfoContents both return null.
			View infoWindow = createInfoView(branchName, "电话 : " + branchTel, "地址 : " + branchAddr,
					"网点类型 : " + branchType);
			markerOptions.icon(BitmapDescriptorFactory.fromView(infoWindow));

			siteMarker = aMap.addMarker(markerOptions);
			siteMarker.showInfoWindow();
			
			// 如果已经获取到定位信息，则在地图上显示当前位置信息信息
			if(myLatitude > 0 && myLongitude > 0){
				myLatLng = new LatLng(myLatitude,myLongitude);
				markerOptions = new MarkerOptions();// 设置Marker覆盖物的参数
				markerOptions.position(myLatLng);// 设置Marker覆盖物的位置坐标
				markerOptions.title("我的当前位置");
				markerOptions.perspective(true);// 设置Marker覆盖物是否随地图旋转
				markerOptions.draggable(true); // 设置marker可拖拽
				markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_green));
				
				myMarker = aMap.addMarker(markerOptions);
				myMarker.showInfoWindow();
			}
		}

		// Results come back to onBusRouteSearched or onDriveRouteSearched on this activity.
		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
	}

	/**
	 * 显示进度条对话框
	 */
	private void showProgressDialog() {
		// One dialog is created and reused; each call resets its style and message and shows it
		// again, and the route callbacks dismiss it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setMessage("　请稍等 , 路线查找中...　");
		progressDialog.show();
	}

	/**
	 * 点击事件回调方法
	 */
	public boolean onMarkerClick(Marker marker) {

		if (marker.equals(siteMarker)) {
			if (aMap != null) {
				bounceMarker(marker);
			}
		}
		
		return false;
	}

	/**
	 * 监听点击infowindow窗口事件回调
	 */
	public void onInfoWindowClick(Marker marker) {
	}

	/**
	 * 监听拖动marker时事件回调
	 */
	public void onMarkerDrag(Marker marker) {
	}

	/**
	 * 监听拖动marker结束事件回调
	 */
	public void onMarkerDragEnd(Marker marker) {
	}

	/**
	 * 监听开始拖动marker事件回调
	 */
	public void onMarkerDragStart(Marker marker) {
	}

	/**
	 * 自定义infowinfow窗口
	 */
	public View getInfoContents(Marker marker) {
		return null;
	}

	/**
	 * 自定义infowinfow窗口
	 */
	public View getInfoWindow(Marker marker) {
		return null;
	}

	/**
	 * 自定义view
	 * 
	 * @param name
	 *            名称
	 * @param tel
	 *            电话
	 * @param addr
	 *            地址
	 * @param type
	 *            类型
	 * @return infoWindow
	 */
	public View createInfoView(String name, String tel, String addr, String type) {
		View infoWindow = getLayoutInflater().inflate(R.layout.view_branch_infowindow, null);
		TextView nameText = (TextView) infoWindow.findViewById(R.id.name_text);
		TextView telText = (TextView) infoWindow.findViewById(R.id.tel_text);
		TextView addrText = (TextView) infoWindow.findViewById(R.id.addr_text);
		TextView typeText = (TextView) infoWindow.findViewById(R.id.type_text);
		nameText.setText(name);
		telText.setText(tel);
		addrText.setText(addr);
		typeText.setText(type);
		
		return infoWindow;
	}

	/**
	 * marker 跳动动画
	 * 
	 * @param marker
	 *            覆盖物
	 */
	public void bounceMarker(Marker marker) {
		final Marker mark = marker;
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		Projection proj = aMap.getProjection();
		Point startPoint = proj.toScreenLocation(branchLatLng);
		startPoint.offset(0, -100);
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final long duration = 1500;

		final Interpolator interpolator = new BounceInterpolator();
		handler.post(new Runnable() {

			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				float t = interpolator.getInterpolation((float) elapsed / duration);
				// Linear blend of start and target: t = 0 gives startLatLng, t = 1 gives
				// branchLatLng, t = 0.5 a point halfway between.
				double lng = t * branchLatLng.longitude + (1 - t) * startLatLng.longitude;
				double lat = t * branchLatLng.latitude + (1 - t) * startLatLng.latitude;
				mark.setPosition(new LatLng(lat, lng));
				// Re-posts itself on the same Handler about every 16 ms while the bounce fraction
				// is below 1.
				if (t < 1.0) {
					handler.postDelayed(this, 16);
				}
			}
		});
	}

	/**
	 * 激活定位
	 */
	public void activate(OnLocationChangedListener listener) {
		// Updates are requested only when no proxy exists yet; a later call just swaps the
		// listener.
		this.locationListener = listener;
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
			// 网络定位，时间间隔5000毫秒，距离间隔15米
			locationManager.requestLocationUpdates("lbs", 5000, 15, this);
		}
	}

	/**
	 * Updates stop but the proxy is kept, so onResume can request them again with the same
	 * settings.
	 */
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}

	/**
	 * 停止定位
	 */
	public void deactivate() {
		// Unlike onPause, this destroys the proxy and nulls it, so the next activate builds a new
		// one.
		locationListener = null;
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destory();
		}
		locationManager = null;
	}

	/**
	 * 按钮点击事件
	 */
	public void onClick(View v) {
		// 返回按钮事件
		if (backButton == v) {
			finish();
		} else if (busRouteButton == v) {// 公交模式路线规划
			if(myLatitude > 0 && myLongitude > 0){
				showProgressDialog();
				myLatLng = new LatLng(myLatitude,myLongitude);
				fromPoint = toLatLonPoint(myLatLng);
				toPoint = toLatLonPoint(branchLatLng);
				FromAndTo fromAndTo = new FromAndTo(fromPoint, toPoint);
				// The bus query is scoped to the city name passed in the Intent.
				BusRouteQuery query = new BusRouteQuery(fromAndTo, busMode, cityName, 0);
				routeSearch.calculateBusRouteAsyn(query);// 异步路径规划公交模式查询
			}else{
				Toast.makeText(this, "定位失败,路线获取失败!", Toast.LENGTH_SHORT).show();
			}
		} else if (driveRouteButton == v) {// 驾车模式路线规划
			if(myLatitude > 0 && myLongitude > 0){
				showProgressDialog();
				myLatLng = new LatLng(myLatitude,myLongitude);
				fromPoint = toLatLonPoint(myLatLng);
				toPoint = toLatLonPoint(branchLatLng);
				FromAndTo fromAndTo = new FromAndTo(fromPoint, toPoint);
				DriveRouteQuery query = new DriveRouteQuery(fromAndTo, driveMode, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
				routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
			}else{
				Toast.makeText(this, "定位失败,路线获取失败!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * LatLng 转换为 LatLonPoint
	 * @param loc
	 * @return
	 */
	public static LatLonPoint toLatLonPoint(LatLng loc) {
		return new LatLonPoint(loc.latitude, loc.longitude);
	}

	protected void onSaveInstanceState(Bundle outState) { // 跟随父Activity生命周期
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// Only re-requests updates if activate already created the proxy; the interval and
		// distance match activate.
		if (locationManager != null) {
			locationManager.requestLocationUpdates("lbs", 5000, 15, this);
		}
	}

	
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * Stores the fix in preferences and forwards it, but does not set myLatitude or myLongitude,
	 * so the route buttons keep their older position until an AMapLocation fix or the next
	 * onCreate.
	 */
	public void onLocationChanged(Location location) {
		if (locationListener != null) {
			// 保存定位坐标到Preference
			locationPrefs = getSharedPreferences("com.welbera.payelectricitycard.locationMapInfo", MODE_PRIVATE);
			prefsEditor = locationPrefs.edit();
			prefsEditor.putString("locationLat", "" + location.getLatitude());
			prefsEditor.putString("locationLng", "" + location.getLongitude());
			// commit writes synchronously, so the next onCreate of this screen reads the new
			// position.
			prefsEditor.commit();

			locationListener.onLocationChanged(location);
		}
	}

	public void onProviderDisabled(String provider) {}

	public void onProviderEnabled(String provider) {}

	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onMapLoaded() {
		// Centres on the branch at zoom 15 with tilt and bearing both 0.
		aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(branchLatLng, 15, 0, 0)));
		// 设置定位图标旋转角度
		aMap.setMyLocationRotateAngle(180);

		// Makes the map drive activate and deactivate on this activity; the location button shown
		// below is how the user starts locating.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (locationListener != null) {
			// 保存定位坐标到Preference
			locationPrefs = getSharedPreferences("com.welbera.payelectricitycard.locationMapInfo", MODE_PRIVATE);
			prefsEditor = locationPrefs.edit();
			prefsEditor.putString("locationLat", "" + amapLocation.getLatitude());
			prefsEditor.putString("locationLng", "" + amapLocation.getLongitude());
			prefsEditor.commit();
			myLatitude = amapLocation.getLatitude();
			myLongitude = amapLocation.getLongitude();

			locationListener.onLocationChanged(amapLocation);// 显示系统小蓝点
		}
	}
}
