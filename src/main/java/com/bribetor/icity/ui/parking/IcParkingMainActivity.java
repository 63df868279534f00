/*
 * Shows a map of nearby car parks. It centres on the device location, or on a cached or fixed
 * point, and asks a backend for parking lots around a point. It draws one marker per lot and pages
 * through their details in a swipeable strip, which stays in step with the highlighted marker by
 * sharing list indices. A search overlay runs AMap keyword POI searches limited to the current
 * city and shows either the results or up to ten saved history entries; picking one re-centres the
 * map and repeats the parking query there. Panning far enough from the last query point
 * reverse-geocodes the new centre and offers a prompt that queries there. Integer messages to
 * mHandler bring work onto the main thread, toggle progress indicators and switch the lists.
 */
package com.bribetor.icity.ui.parking;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener;
import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.ViewFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 停车场地图
 */
@SuppressLint("HandlerLeak")
public class IcParkingMainActivity extends BaseActivity implements OnClickListener {
    /**
     * The activity itself, kept as a BaseActivity so inner classes and callbacks can call
     * inherited methods such as getUserId_2, toLogin and viewH5Url on it.
     */
    private BaseActivity context;
    private MapView mapView;
    private AMap aMap;
    /**
     * Starts as the cached coordinates set in onCreate and is replaced by each successful location
     * fix. It is the query point for gotoMyPoint and the origin passed to the navigation screen.
     */
    private LatLng myLatLng = null;// 我的位置
    private AMapLocationClient mLocationClient;
    /**
     * Listener the map hands to MyLocalSource.activate; forwarding fixes to it draws the location
     * dot. onPause keeps a copy so onResume can reactivate with the same listener.
     */
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClientOption mLocationOption;
    private ImageButton myPointBtn;
    private LinearLayout reportLayout;
    private MyAMapLocationListener myAMapLocationListener = new MyAMapLocationListener();
    private LayoutInflater mInflater;
    /**
     * One page per entry of parkings. The page index equals the index in parkings and in
     * parkingMarkerList, and page switches and marker clicks rely on that.
     */
    private ViewFlow parkingLv;
    private ParkingInfoListAdapter parkingAdapter;
    /**
     * Lots returned for the last query point. After the first task completes it is only cleared
     * and refilled in place, and the strip adapter reads this field directly.
     */
    private List<Map<String, Object>> parkings;
    private EditText topSearch;
    private TextView centerTitle, searchButton, feedBackButton, listTitle, empty, centerAddress;
    private ImageView editClear, centerImg, centerGotoImg;
    private View footerView, clearText;
    private ResultListAdapter resultAdapter;
    private ListView resultList;
    private RelativeLayout searchLayout;
    private MyLocalSource myLocalSource = new MyLocalSource();
    /**
     * Shared by reference with resultAdapter, so it must be changed in place (clear, add) rather
     * than reassigned, or the list view would keep showing the old list.
     */
    private List<Map<String, String>> results = new ArrayList<Map<String, String>>();
    private PoiSearch poiSearch;// 文字检索类
    /**
     * Same in-place rule as results: shared with historyAdapter and refilled from preferences by
     * getSearchHistory.
     */
    private List<Map<String, String>> historys = new ArrayList<Map<String, String>>();
    private ResultListAdapter historyAdapter;
    private ListView historyList;
    private ProgressBar searchProgress;
    /**
     * Marker for a searched place or the chosen map centre. Every path that adds one removes the
     * previous one first, so at most one exists.
     */
    private Marker resultMarker = null;
    /**
     * bigMarker and bigMap are the currently enlarged lot marker and its data, kept so the next
     * page switch can turn it back into the small icon.
     */
    private Marker bigMarker = null;
    private RelativeLayout mapLayout, searchResultLayout;
    /**
     * Zoom used by every camera animation to a searched place, a lot or the current position.
     */
    private static final float MAP_ZOOM = 16f;// 定位地图缩放级别
    /**
     * Six frames that mymarker cycles through to animate itself.
     */
    private ArrayList<BitmapDescriptor> giflist;
    /**
     * Animated marker at the current position. setUpMap creates it, and gotoMyPoint removes and
     * recreates it, so setUpMap must have run before gotoMyPoint.
     */
    private Marker mymarker;
    private RelativeLayout centerLayout;
    /**
     * centerLat and centerLng hold the map centre as strings. They are written when a camera move
     * finishes and read by searchParkingOnCenter, and stay empty until the first move ends.
     */
    private String centerLat = "";
    private String centerLng = "";
    private GeocodeSearch geocoderSearch;
    /**
     * Point of the most recent parking query, written by GetNearParkingInfoTask. Camera moves are
     * measured against it to decide whether to offer a search at the new centre.
     */
    private LatLng oldSearchLL;
    /**
     * Markers for the lots in parkings, built in the same order so marker i belongs to page i.
     * Each carries its index as its object for click handling.
     */
    private List<Marker> parkingMarkerList;
    private Map<String, Object> bigMap;
    private ProgressDialog progressDialog;
    /**
     * Name of the map centre from the last reverse geocode: the first nearby POI title, else the
     * township. It becomes the title of the centre marker.
     */
    private String centerFomatAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, so this comes before
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_main);
        context = this;
        mInflater = getLayoutInflater();
        // Seeds the position from the cached coordinates, so the map and queries have a point
        // before any fix arrives.
        myLatLng = new LatLng(Cache.LOCATION_LATITUDE, Cache.LOCATION_LONGITUDE);
        mapView = (MapView) findViewById(R.id.map);
        // The MapView must receive the activity lifecycle calls, starting here with the saved
        // state; the matching calls are in onResume, onPause, onSaveInstanceState and onDestroy.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        // POI searches are limited to Cache.CITY_NAME, so a fixed default city is filled in here,
        // before any search can run, when none is cached.
        if (TextUtils.isEmpty(Cache.CITY_NAME)) {
            Cache.CITY_NAME = "兰州市";
        }
        initView();
        initGeoSearch();
        getLocalInfo();
    }

    private void getLocalInfo() {
        // Waits 500 ms after creation, then asks for location permission. Only when it is granted
        // does it jump to the current position and query lots there.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                IcParkingMainActivity.this.getLocationPermission(new PermissionSuccessListener() {

                    @Override
                    public void getPermissionSuccess() {
                        gotoMyPoint();
                    }
                });

            }
        }, 500);
    }

    private void initView() {
        // setUpMap runs once, when the map is first obtained.
        if (aMap == null) {
            aMap = mapView.getMap();// 初始化地图
            setUpMap();
        }
        myPointBtn = (ImageButton) findViewById(R.id.myPoint);
        reportLayout = (LinearLayout) findViewById(R.id.reportLayout);
        parkingLv = (ViewFlow) findViewById(R.id.parkingList);
        topSearch = (EditText) findViewById(R.id.top_search);
        centerTitle = (TextView) findViewById(R.id.centerTitle);
        searchButton = (TextView) findViewById(R.id.searchButton);
        searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
        feedBackButton = (TextView) findViewById(R.id.feedBackButton);
        feedBackButton.setVisibility(View.VISIBLE);
        searchResultLayout = (RelativeLayout) findViewById(R.id.search_result_layout);
        mapLayout = (RelativeLayout) findViewById(R.id.map_layout);
        resultList = (ListView) findViewById(R.id.result_list);
        historyList = (ListView) findViewById(R.id.history_list);
        listTitle = (TextView) findViewById(R.id.popup_title);
        editClear = (ImageView) findViewById(R.id.edit_clear);
        searchProgress = (ProgressBar) findViewById(R.id.search_porgress);
        empty = (TextView) findViewById(R.id.empty);
        centerAddress = (TextView) findViewById(R.id.centerAddress);
        centerImg = (ImageView) findViewById(R.id.centerImg);
        centerLayout = (RelativeLayout) findViewById(R.id.centerLayout);
        centerGotoImg = (ImageView) findViewById(R.id.addressSelect);
        footerView = mInflater.inflate(R.layout.smart_bus_clear_history_footer_layout, null);
        clearText = footerView.findViewById(R.id.clear_tv);
        // The footer is added as not selectable, so taps reach clearText's own listener rather
        // than the item click listener.
        historyList.addFooterView(footerView, null, false);
        topSearch.addTextChangedListener(textWatcher);
        centerTitle.setText("停车场");
        // Message 6 is queued, so the history list is loaded, shown and given its adapter once the
        // main thread handles it, after this method returns.
        mHandler.sendEmptyMessage(6);
        if (resultAdapter == null) {
            resultAdapter = new ResultListAdapter(results, R.layout.parking_search_result_item_layout);
            resultList.setAdapter(resultAdapter);
        }
        // On each page switch the previously enlarged marker is shrunk back, the camera moves to
        // the new lot, and that lot's marker is enlarged and raised above the others. This needs
        // parkingMarkerList index to match the page index.
        parkingLv.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {

            @Override
            public void onSwitched(View view, int position) {
                Map<String, Object> park = parkings.get(position);
                if (bigMarker != null && bigMap != null) {
                    bigMarker.setIcon(BitmapDescriptorFactory.fromView(getMarkerView(bigMap, false)));
                }
                if (parkingMarkerList != null && parkingMarkerList.size() > 0) {
                    double lat = StringHelper.convertToDouble(park.get("PARKING_LAT"));
                    double lng = StringHelper.convertToDouble(park.get("PARKING_LNG"));
                    LatLng ll = new LatLng(lat, lng);
                    // CameraPosition takes target, zoom, tilt and bearing: zoom MAP_ZOOM, tilt 0
                    // and bearing 30, the same pose as every other camera jump in this class.
                    aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(ll, MAP_ZOOM, 0, 30)),
                            null);
                    Marker mr = parkingMarkerList.get(position);
                    mr.setIcon(BitmapDescriptorFactory.fromView(getMarkerView(park, true)));
                    mr.setToTop();
                    bigMarker = mr;
                    bigMap = park;
                }
            }

        });
        // Tapping a result moves the map there and queries lots around it. The entry is then saved
        // to history unless one with the same address is already stored; coordinates are not
        // compared.
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> map = results.get(position);
                searchAddressOnMap(map);
                boolean isEist = isHistoryExist(map.get("address"));
                if (!isEist) {
                    String info = JSONUtil.writeMapSJSON(map);
                    saveSearchHistory(info);
                }

            }
        });
        // History entries are the same key maps as results (address, lat, lng, snippet), rebuilt
        // from JSON, so the same map search applies.
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> map = historys.get(position);
                searchAddressOnMap(map);
            }
        });
        editClear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text also fires the text watcher, which puts the panel back on the
                // history list.
                topSearch.setText("");
                if (results != null && resultAdapter != null) {
                    results.clear();
                    resultAdapter.notifyDataSetChanged();
                }
            }
        });
        feedBackButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a user id the login screen opens. Otherwise the shown lot's name and
                // address are URL-encoded into the feedback page query, and nothing happens when
                // no lot is selected.
                if (StringHelper.isBlank(context.getUserId_2())) {
                    toLogin(context);
                } else {
                    if (parkingLv != null) {
                        Map<String, Object> map = (Map<String, Object>) parkingLv.getSelectedItem();
                        if (map != null && !map.isEmpty()) {
                            viewH5Url(context,
                                    Configuration.getFeedBackParkingUrl()
                                    + "?name="
                                    + Uri.encode(StringHelper.convertToString(map.get("PARKING_NAME")))
                                    + "&address="
                                    + Uri.encode(StringHelper.convertToString(map.get("PARKING_ADDRESS"))),
                                "停车场纠错");
                        }
                    }
                }
            }
        });
        myPointBtn.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        clearText.setOnClickListener(this);
        centerImg.setOnClickListener(this);
        centerLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myPoint:// 我的位置
                // Same permission gate as at start-up before returning to the current position.
                getLocationPermission(new PermissionSuccessListener() {

                    @Override
                    public void getPermissionSuccess() {
                        gotoMyPoint();
                    }
                });

                break;
            case R.id.centerLayout:
                searchParkingOnCenter();
                break;
            case R.id.reportLayout:
                Intent intent = new Intent();
                // Prefers the map's latest my-location and falls back to myLatLng. Both
                // coordinates go to the report screen as strings.
                Location myLocation = aMap.getMyLocation();
                double fromLat = myLocation != null ? myLocation.getLatitude() : myLatLng.latitude;
                double fromLng = myLocation != null ? myLocation.getLongitude() : myLatLng.longitude;
                intent.putExtra("myLocalLat", String.valueOf(fromLat));
                intent.putExtra("myLocalLng", String.valueOf(fromLng));
                intent.setClass(context, IcParkingReportNewActivity.class);
                context.startActivity(intent);
                break;
            case R.id.clear_tv:
                // Wipes the whole preferences file, counters included; message 6 then reloads the
                // now empty history.
                removeSearchHistory();
                mHandler.sendEmptyMessage(6);
                break;
            case R.id.searchButton:
                // The search button toggles the overlay, using the visibility of searchLayout as
                // its state.
                if (searchLayout.getVisibility() == View.GONE) {
                    showSearchResultView();
                } else {
                    hideSearchResultView();
                }
                break;
            default:
                break;
        }
    }

    private void searchParkingOnCenter() {
        // Hides the prompt and treats the saved map centre like a searched place. centerLat and
        // centerLng are set before centerLayout can be tapped, because the camera-finish callback
        // is the only code that shows it and it writes them first.
        centerLayout.setVisibility(View.GONE);
        centerImg.setVisibility(View.GONE);
        double lat = Double.parseDouble(centerLat);
        double lng = Double.parseDouble(centerLng);
        LatLng ll = new LatLng(lat, lng);
        if (resultMarker != null)
            resultMarker.remove();
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(ll, MAP_ZOOM, 0, 30)), null);
        resultMarker = addMarkersToMap(ll, getBikeMeView(), centerFomatAddress);
        new GetNearParkingInfoTask().execute(new String[]{centerLat, centerLng});
    }

    /**
     * 地图找地址
     * 
     * @param map
     */
    private void searchAddressOnMap(Map<String, String> map) {
        // Closes the overlay, places the single result marker titled with the entry's address, and
        // queries lots around it. "lat" and "lng" must hold numeric strings or parseDouble throws.
        hideSearchResultView();
        double lat = Double.parseDouble(map.get("lat"));
        double lng = Double.parseDouble(map.get("lng"));
        String title = map.get("address");
        LatLng ll = new LatLng(lat, lng);
        if (resultMarker != null)
            resultMarker.remove();
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(ll, MAP_ZOOM, 0, 30)), null);
        resultMarker = addMarkersToMap(ll, getBikeMeView(), title);
        new GetNearParkingInfoTask().execute(new String[]{String.valueOf(lat), String.valueOf(lng)});
    }

    /**
     * 中间图标
     * 
     * @return
     */
    private View getBikeMeView() {
        // Inflated fresh on each call, because the view is only turned into a marker bitmap.
        return mInflater.inflate(R.layout.parking_bike_me_marker_layout, null);
    }

    /**
     * 图标
     * 
     * @param park
     * @return
     */
    private View getMarkerView(Map<String, Object> park, boolean isBig) {
        // Uses the big layouts for the selected marker and the small ones otherwise. IS_FREE "00A"
        // picks the no-charge drawable, and any other value picks the charge drawable.
        String isFree = StringHelper.convertToString(park.get("IS_FREE"));
        View view = null;
        if (isBig) {
            view = mInflater.inflate(R.layout.parking_big_marker_layout, null);
            if ("00A".equals(isFree)) {
                view.findViewById(R.id.marker_img).setBackgroundResource(R.drawable.ic_parking_no_charge_selected);
            } else {
                view.findViewById(R.id.marker_img).setBackgroundResource(R.drawable.ic_parking_charge_selected);
            }
        } else {
            view = mInflater.inflate(R.layout.parking_small_marker_layout, null);
            if ("00A".equals(isFree)) {
                view.findViewById(R.id.marker_img).setBackgroundResource(R.drawable.ic_parking_no_charge);
            } else {
                view.findViewById(R.id.marker_img).setBackgroundResource(R.drawable.ic_parking_charge);
            }
        }
        return view;
    }

    /**
     * 更新停车场信息
     */
    private void updateParkingResult() {
        // Reset first because the old markers are destroyed below; a stale reference would
        // otherwise be shrunk on the next page switch.
        bigMarker = null;
        if (parkingAdapter == null) {
            parkingAdapter = new ParkingInfoListAdapter();
            parkingLv.setAdapter(parkingAdapter);
        }
        // The strip is shown only when there are lots. Page 0 is selected to match the first
        // marker, which is drawn enlarged below.
        if (parkings.size() > 0) {
            parkingLv.setVisibility(View.VISIBLE);
            parkingLv.setSelection(0);
        } else {
            parkingLv.setVisibility(View.GONE);
        }
        parkingAdapter.notifyDataSetChanged();
        // Previous markers are removed and destroyed before rebuilding, so markers do not pile up
        // across queries.
        if (parkingMarkerList == null) {
            parkingMarkerList = new ArrayList<Marker>();
        } else {
            for (Marker marker : parkingMarkerList) {
                marker.remove();
                marker.destroy();
            }
            parkingMarkerList.clear();
        }

        // One marker per lot in list order, each with its index attached. The first one is created
        // large and recorded as bigMarker and bigMap.
        for (int i = 0; i < parkings.size(); i++) {
            Map<String, Object> park = parkings.get(i);
            double lat = StringHelper.convertToDouble(park.get("PARKING_LAT"));
            double lng = StringHelper.convertToDouble(park.get("PARKING_LNG"));
            LatLng ll = new LatLng(lat, lng);
            Marker marker = null;
            if (i == 0) {
                marker = addMarkersToMap(ll, getMarkerView(park, true), i);
                bigMarker = marker;
                bigMap = park;
            } else {
                marker = addMarkersToMap(ll, getMarkerView(park, false), i);
            }
            parkingMarkerList.add(marker);
        }

    }

    private void initGeoSearch() {
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(new OnGeocodeSearchListener() {

            @Override
            public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
            }

            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // Only code 1000 is read. Any other code clears centerFomatAddress and leaves the
                // prompt showing its in-progress text.
                if (rCode == 1000) {
                    try {
                        RegeocodeAddress address = result.getRegeocodeAddress();
                        if (address != null) {
                            List<PoiItem> pois = address.getPois();
                            // Prefers the title of the first nearby POI, and uses the township
                            // name when there is none.
                            if (pois.size() > 0) {
                                centerFomatAddress = pois.get(0).getTitle();
                            } else {
                                centerFomatAddress = address.getTownship();
                            }
                            // The arrow icon appears only once a name is known; the format string
                            // puts the name into the prompt text.
                            centerGotoImg.setVisibility(View.VISIBLE);
                            centerAddress.setText(getResources().getString(R.string.ic_parking_map_search_txt,
                                centerFomatAddress));
                        } else {
                            centerFomatAddress = "";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    centerFomatAddress = "";
                }
            }
        });
    }

    /**
     * 中心点地址
     * 
     * @param llPoint
     */
    private void geoSearch(LatLonPoint llPoint) {
        // Reverse-geocodes within a radius of 100 around the point, using "autonavi" coordinates.
        // The answer arrives asynchronously in onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(llPoint, 100, "autonavi");
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * 文本查询
     * 
     * @param key
     */
    private void toPoiSearch(String key) {
        // Keyword query with an empty category, limited to Cache.CITY_NAME, first page of up to 50
        // items. A new PoiSearch is made on each call, so every text change issues its own
        // request.
        PoiSearch.Query query = new PoiSearch.Query(key, "", Cache.CITY_NAME);
        query.setPageSize(50);
        query.setPageNum(0);
        poiSearch = new PoiSearch(context, query);
        poiSearch.setOnPoiSearchListener(new OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int rcode) {
                // Message 2 stops the spinner and shows the clear icon whatever the outcome.
                mHandler.sendEmptyMessage(2);// 结束进度条
                if (rcode == 1000) {
                    if (result != null && result.getQuery() != null) {
                        List<PoiItem> poiItems = result.getPois();
                        // Each POI becomes a map with address, lat, lng and snippet, the keys read
                        // by searchAddressOnMap, history storage and the adapter. Message 7 then
                        // switches the panel to the results list.
                        if (poiItems != null && poiItems.size() > 0) {
                            if (results == null) {
                                results = new ArrayList<Map<String, String>>();
                            } else {
                                results.clear();
                            }
                            for (PoiItem poi : poiItems) {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("address", poi.getTitle());
                                map.put("lng", String.valueOf(poi.getLatLonPoint().getLongitude()));
                                map.put("lat", String.valueOf(poi.getLatLonPoint().getLatitude()));
                                map.put("snippet", poi.getSnippet());
                                results.add(map);
                            }
                            mHandler.sendEmptyMessage(7);
                            resultAdapter.notifyDataSetChanged();
                            mHandler.sendEmptyMessage(2);
                        } else {
                            // A successful search with no items only shows a toast, and the
                            // previous results stay in the list.
                            Toast.makeText(context, "未搜索到该地址信息，请重新输入！", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
        poiSearch.searchPOIAsyn();
        // Message 0 hides the clear icon and shows the spinner while the search runs.
        mHandler.sendEmptyMessage(0);
    }

    /**
     * 添加带标题的标记
     * 
     * @param ll
     * @param view
     * @param titleName
     * @return
     */
    private Marker addMarkersToMap(LatLng ll, View view, String titleName) {
        // Titled marker with no object attached, so markerClickListener ignores taps on it.
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(ll);
        markerOption.title(titleName);
        markerOption.draggable(false);
        markerOption.icon(BitmapDescriptorFactory.fromView(view));
        markerOption.setFlat(true);
        return aMap.addMarker(markerOption);
    }

    /**
     * Untitled lot marker that carries its page index, which markerClickListener uses to select
     * the matching page.
     */
    private Marker addMarkersToMap(LatLng ll, View view, int position) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(ll);
        markerOption.draggable(false);
        markerOption.icon(BitmapDescriptorFactory.fromView(view));
        markerOption.setFlat(true);
        Marker marker = aMap.addMarker(markerOption);
        marker.setObject(position);
        return marker;
    }

    private void gotoMyPoint() {
        // Message 3 opens the blocking progress dialog; GetNearParkingInfoTask closes it with
        // message 4 when it finishes.
        mHandler.sendEmptyMessage(3);
        if (resultMarker != null) {
            resultMarker.remove();
        }
        mymarker.remove();
        // Restarts a one-shot fix through the location source, passing the map's listener.
        myLocalSource.activate(mListener);
        if (myLatLng != null) {
            // Queries around the current myLatLng (cached or last fix), not around the fix just
            // requested.
            new GetNearParkingInfoTask()
                .execute(new String[]{String.valueOf(myLatLng.latitude), String.valueOf(myLatLng.longitude)});
        }
        // Recreates the animated marker at myLatLng, cycling the six frames with period 50.
        mymarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icons(giflist).period(50));
        mymarker.setPosition(myLatLng);
        // Keeps the location icon's rotation in line with the map's current bearing before
        // animating there.
        float bearing = aMap.getCameraPosition().bearing;
        aMap.setMyLocationRotateAngle(bearing);
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(myLatLng, MAP_ZOOM, 0, 30)), null);
    }

    /**
     * 显示搜索界面
     */
    private void showSearchResultView() {
        // The panel slides in over the map, and mapLayout is hidden only when the animation ends,
        // so the map stays visible behind it.
        feedBackButton.setVisibility(View.GONE);
        searchResultLayout.setVisibility(View.VISIBLE);
        Animation as = AnimationUtils.loadAnimation(context, R.anim.parking_search_result_in);
        as.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mapLayout.setVisibility(View.GONE);
                searchButton.setText("取消");
                centerTitle.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                topSearch.requestFocus();// 动画结束后再获取焦点
            }
        });
        searchResultLayout.startAnimation(as);
    }

    /**
     * 隐藏搜索界面
     */
    private void hideSearchResultView() {
        // Header controls switch back at once. mapLayout reappears as the slide-out starts, while
        // the panel is hidden, the text cleared and the keyboard closed only at its end.
        searchButton.setText("搜索");
        feedBackButton.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);
        centerTitle.setVisibility(View.VISIBLE);
        Animation as = AnimationUtils.loadAnimation(context, R.anim.parking_search_result_out);
        as.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mapLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                searchResultLayout.setVisibility(View.GONE);
                // This setText("") fires the text watcher, which switches the lists back to
                // history.
                topSearch.setText("");
                if (results != null && resultAdapter != null && results.size() > 0) {
                    results.clear();
                    resultAdapter.notifyDataSetChanged();
                }
                hideSoftInput(searchButton);
            }
        });
        searchResultLayout.startAnimation(as);
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // Frames for the animated position marker.
        giflist = new ArrayList<BitmapDescriptor>();
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point1));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point2));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point3));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point4));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point5));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point6));
        // mymarker is created here, before any location fix, so later code can always move or
        // remove it.
        mymarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icons(giflist).period(50));
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // 自定义定位蓝点图标
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
        // 设置圆形的边框颜色
        myLocationStyle.strokeColor(Color.BLACK);
        // An alpha of 0 makes the accuracy circle's fill transparent; with a stroke width of 0 the
        // circle is not drawn visibly.
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 180));
        // 设置圆形的边框粗细
        myLocationStyle.strokeWidth(0.0f);
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        aMap.setTrafficEnabled(true);
        // Cached coordinates are used only when both are positive; otherwise the camera starts at
        // a fixed point.
        if (Cache.LOCATION_LONGITUDE > 0 && Cache.LOCATION_LATITUDE > 0) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Cache.LOCATION_LATITUDE,
                Cache.LOCATION_LONGITUDE), 17.5f));
        } else {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(36.059167, 103.826615), 17.5f));
        }
        aMap.setMyLocationStyle(myLocationStyle);
        // The source is set before my-location is enabled, so enabling it makes the map call
        // MyLocalSource.activate with its listener, which fills mListener.
        aMap.setLocationSource(myLocalSource);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_MAP_FOLLOW);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setScrollGesturesEnabled(true);
        aMap.getUiSettings().setZoomGesturesEnabled(true);
        aMap.setMyLocationEnabled(true);
        aMap.setOnMarkerClickListener(markerClickListener);
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChangeFinish(CameraPosition position) {
                LatLng ll = position.target;
                centerLat = String.valueOf(ll.latitude);
                centerLng = String.valueOf(ll.longitude);
                // With no earlier query the prompt stays hidden. Example: last query at A and a
                // pan ending 1500 m away gives 1500 ≥ 1100, so the prompt shows and a reverse
                // geocode starts; a pan ending 800 m away hides it.
                if (oldSearchLL != null) {
                    float distance = AMapUtils.calculateLineDistance(oldSearchLL, ll);
                    if (distance >= 1100) {
                        centerImg.setVisibility(View.VISIBLE);
                        centerLayout.setVisibility(View.VISIBLE);
                        centerGotoImg.setVisibility(View.GONE);
                        centerAddress.setText("正在检索...");
                        LatLonPoint llp = new LatLonPoint(ll.latitude, ll.longitude);
                        geoSearch(llp);
                    } else {
                        centerLayout.setVisibility(View.GONE);
                        centerImg.setVisibility(View.GONE);
                    }
                } else {
                    centerLayout.setVisibility(View.GONE);
                    centerImg.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCameraChange(CameraPosition position) {
                // Hides the prompt while the camera moves, so an address for the old centre is not
                // shown.
                centerLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Receives fixes from the location client started in MyLocalSource.
     */
    class MyAMapLocationListener implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation aLocation) {
            if (aLocation != null) {
                if (aLocation != null && aLocation.getErrorCode() == 0) {
                    // Coordinates that are both zero are replaced with a fixed point before use.
                    if (aLocation.getLatitude() == 0 && aLocation.getLongitude() == 0) {
                        aLocation.setLatitude(36.058039);
                        aLocation.setLongitude(103.823557);
                    }
                    // Forwarding draws the map's location dot. mListener is null between
                    // deactivate and the next activate.
                    if (mListener != null) {
                        mListener.onLocationChanged(aLocation);// 显示系统小蓝点
                    }
                    if (myLatLng == null) {
                        new GetNearParkingInfoTask().execute(new String[]{String.valueOf(aLocation.getLatitude()),
                            String.valueOf(aLocation.getLongitude())});
                    }
                    // Every successful fix updates myLatLng, moves the animated marker and matches
                    // the icon's rotation to the map bearing.
                    myLatLng = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
                    mymarker.setPosition(new LatLng(aLocation.getLatitude(), aLocation.getLongitude()));
                    float bearing = aMap.getCameraPosition().bearing;
                    aMap.setMyLocationRotateAngle(bearing);// 设置当前地图旋转角度
                } else {
                    aLocation.setLatitude(36.058039);
                    aLocation.setLongitude(103.823557);
                }
            }
        }
    }

    /**
     * Bridges the map's my-location layer and the AMap location client.
     */
    class MyLocalSource implements LocationSource {
        @Override
        public void activate(OnLocationChangedListener listener) {
            mListener = listener;
            // The client is created only when absent. deactivate destroys it and sets it to null,
            // so each activate after a pause builds a new one.
            if (mLocationClient == null) {
                mLocationClient = new AMapLocationClient(context);
                mLocationClient.setLocationListener(myAMapLocationListener);
            }
            // A fresh option on each activation: high accuracy and a single fix, so each activate
            // yields one location; the 10000 interval is set as well.
            mLocationOption = new AMapLocationClientOption();
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setOnceLocation(true);
            mLocationOption.setInterval(10000);
            mLocationOption.setKillProcess(true);
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.startLocation();
        }

        @Override
        public void deactivate() {
            // Drops the map listener, stops and destroys the client, and sets it to null so the
            // next activate creates a new one.
            mListener = null;
            if (mLocationClient != null) {
                mLocationClient.stopLocation();
                mLocationClient.onDestroy();
            }
            mLocationClient = null;
        }
    }

    /**
     * 地点搜索
     */
    class ResultListAdapter extends BaseAdapter {

        /**
         * Held by reference to the activity's results or historys list, so changes made there show
         * up after notifyDataSetChanged.
         */
        private List<Map<String, String>> list;
        private int layoutId;

        public ResultListAdapter() {
            super();
        }

        public ResultListAdapter(List<Map<String, String>> list, int layoutId) {
            super();
            this.list = list;
            this.layoutId = layoutId;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for an empty list or a position past the end instead of throwing.
            return list == null || list.size() == 0 || position >= list.size() ? null : list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reads the backing list directly and shows only the "address" value of each entry.
            final Map<String, String> map = list.get(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(layoutId, null);
                holder.addressTv = (TextView) convertView.findViewById(R.id.address);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.addressTv.setText(map.get("address"));
            return convertView;
        }

        class ViewHolder {
            public TextView addressTv;
        }
    }

    /**
     * Lot markers carry their page index. A tap fades the strip out and back in when the fade-out
     * ends, while the page jumps at once. Returning true marks the tap as handled; markers without
     * an object are handled with no change.
     */
    OnMarkerClickListener markerClickListener = new OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker marker) {
            Object markerO = marker.getObject();
            if (markerO != null) {
                final int position = (Integer) markerO;
                Animation as = AnimationUtils.loadAnimation(context, R.anim.parking_search_result_out);
                as.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Animation as = AnimationUtils.loadAnimation(context, R.anim.parking_search_result_in);
                        parkingLv.startAnimation(as);
                    }
                });
                parkingLv.startAnimation(as);
                parkingLv.setSelection(position);
            }
            return true;
        }
    };

    /**
     * Pages read the activity's parkings field directly, so any change there shows up after
     * notifyDataSetChanged.
     */
    class ParkingInfoListAdapter extends BaseAdapter {

        private class Holder {
            public TextView parkingName;
            public RatingBar parkStart;
            public TextView parkingPrice;
            public TextView parkingNum;
            public TextView parkingDistance;
            public TextView parkingReception;
            public TextView reportInfo;
        }

        @Override
        public int getCount() {
            return parkings == null ? 0 : parkings.size();
        }

        @Override
        public Object getItem(int position) {
            return parkings == null || parkings.size() == 0 ? null : parkings.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Binds one lot page, reusing the Holder stored in the view's tag when the strip
            // recycles a view.
            final Map<String, Object> map = parkings.get(position);
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = mInflater.inflate(R.layout.parking_info_item_layout, null);
                holder.parkingName = (TextView) convertView.findViewById(R.id.parkingName);
                holder.reportInfo = (TextView) convertView.findViewById(R.id.reportInfo);
                holder.parkStart = (RatingBar) convertView.findViewById(R.id.park_start);
                holder.parkingReception = (TextView) convertView.findViewById(R.id.parkingReception);
                holder.parkingNum = (TextView) convertView.findViewById(R.id.parkingNum);
                holder.parkingDistance = (TextView) convertView.findViewById(R.id.parking_distance);
                holder.parkingPrice = (TextView) convertView.findViewById(R.id.price);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            String isFree = StringHelper.convertToString(map.get("IS_FREE"));
            holder.parkingName.setText(StringHelper.convertToString(map.get("PARKING_NAME")));
            String userNick = StringHelper.convertToString(map.get("USER_NICK"));
            // The reporter line shows only when USER_NICK is non-empty; INVISIBLE keeps its space
            // in the layout.
            if (userNick != null && !"".equals(userNick)) {
                holder.reportInfo.setVisibility(View.VISIBLE);
                holder.reportInfo.setText(context.getString(R.string.ic_parking_reprot_txt, userNick));
            } else {
                holder.reportInfo.setVisibility(View.INVISIBLE);
            }
            holder.parkingDistance.setText(context.getString(R.string.ic_parking_distance_txt,
                StringHelper.convertDoubleToString(map.get("DISTANCE"))));
            // PRAISE is used twice: as a star count through getStarRating and as a percentage in
            // the reception text.
            holder.parkStart.setRating(getStarRating(map.get("PRAISE")));
            String lot = StringHelper.convertToString(map.get("PARKING_LOT"));
            if (lot != null && !"".equals(lot)) {
                holder.parkingNum.setText(context.getString(R.string.ic_parking_number_txt, lot));
            } else {
                holder.parkingNum.setText("未知");
            }
            // "00A" shows the free label and its own praise string. Any other value shows the
            // starting and additional price.
            if ("00A".equals(isFree)) {
                holder.parkingPrice.setText("免费");
                holder.parkingReception.setText(context.getString(R.string.ic_parking_priase1_txt,
                    StringHelper.convertToString(map.get("PRAISE")) + "%"));
            } else {
                holder.parkingPrice.setText(context.getString(R.string.ic_parking_price_txt,
                    StringHelper.convertToString(map.get("STARTING_PRICE")),
                    StringHelper.convertToString(map.get("ADD_PRICE"))));
                holder.parkingReception.setText(context.getString(R.string.ic_parking_priase_txt,
                    StringHelper.convertToString(map.get("PRAISE")) + "%"));
            }
            String startingPrice = StringHelper.convertToString(map.get("STARTING_PRICE"));
            String addPrice = StringHelper.convertToString(map.get("ADD_PRICE"));
            // When either price is "-1" the price text is replaced with a pending label. This runs
            // after the branch above, so it applies to free lots too.
            if ("-1".equals(startingPrice) || "-1".equals(addPrice)) {
                holder.parkingPrice.setText("价格 : 待定");
            }
            // Tapping a page asks for location permission and, once granted, opens navigation with
            // the lot as JSON and myLatLng as the origin.
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (map != null) {

                        getLocationPermission(new PermissionSuccessListener() {

                            @Override
                            public void getPermissionSuccess() {
                                String parking = JSONUtil.writeMapJSON(map);
                                Intent intent = new Intent();
                                intent.putExtra("fromLat", String.valueOf(myLatLng.latitude));
                                intent.putExtra("fromLng", String.valueOf(myLatLng.longitude));
                                intent.putExtra("parkinfo", parking);
                                intent.setClass(context, IcParkingNavigationActivity.class);
                                startActivity(intent);
                            }
                        });

                    }
                }
            });
            return convertView;
        }
    }

    /**
     * 根据后台的分数获取星星个数
     * 
     * @param number
     * @return
     */
    private int getStarRating(Object number) {
        // Maps a 0–100 score to stars in bands of 20. Examples: 55 gives 2, 80 gives 4, 99 gives
        // 4, only exactly 100 gives 5, and anything below 20 gives 0.
        int i = 0;
        int num = StringHelper.convertToInt(number);
        // 星星个数
        if (num >= 20) {
            if (num >= 20 && num < 40) {
                i = 1;
            } else if (num >= 40 && num < 60) {
                i = 2;
            } else if (num >= 60 && num < 80) {
                i = 3;
            } else if (num >= 80 && num < 100) {
                i = 4;
            } else if (num == 100) {
                i = 5;
            }
        }
        return i;
    }

    /**
     * 保存查询历史
     * 
     * @param info
     */
    private void saveSearchHistory(String info) {
        // Ten-slot ring, history_1 to history_10: next_count is the slot to write and history_size
        // the number filled, capped at 10. From fresh, a save writes history_1, sets next_count 2
        // and size 1; after the tenth save next_count wraps to 1, so the eleventh overwrites
        // history_1.
        SharedPreferences sp = context.getSharedPreferences("ic_parking_search_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        int size = sp.getInt("history_size", 0);
        int count = sp.getInt("next_count", 1);
        ed.putString("history_" + count, info);
        count++;
        if (count <= 10) {
            ed.putInt("next_count", count);
        } else {
            count = 1;
            ed.putInt("next_count", count);
        }
        if (size < 10) {
            size++;
            ed.putInt("history_size", size);
        }
        // Written synchronously, so the history reloaded by message 6 sees the new entry.
        ed.commit();
    }

    /**
     * 历史查询过滤
     * 
     * @param title
     * @return
     */
    private boolean isHistoryExist(String title) {
        // Scans the filled slots and compares each stored address exactly with title; title must
        // not be null because equals is called on it.
        boolean flag = false;
        SharedPreferences sp = context.getSharedPreferences("ic_parking_search_info", Context.MODE_PRIVATE);
        int historySize = sp.getInt("history_size", 0);
        for (int i = 1; i <= historySize; i++) {
            String info = sp.getString("history_" + i, null);
            if (info != null) {
                Map<String, Object> map = JSONUtil.readJsonMapObject(info);
                String address = StringHelper.convertToString(map.get("address"));
                if (title.equals(address)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * Reads the slots in slot order 1 to size, not by age, so after the ring wraps the list is not
     * newest-first.
     */
    private void getSearchHistory() {
        SharedPreferences sp = context.getSharedPreferences("ic_parking_search_info", Context.MODE_PRIVATE);
        int historySize = sp.getInt("history_size", 0);
        if (historys != null) {
            historys.clear();
        } else {
            historys = new ArrayList<Map<String, String>>();
        }
        for (int i = 1; i <= historySize; i++) {
            String info = sp.getString("history_" + i, null);
            if (info != null) {
                Map<String, String> map = JSONUtil.readJsonMap(info);
                historys.add(map);
            }
        }
    }

    private void removeSearchHistory() {
        SharedPreferences sp = context.getSharedPreferences("ic_parking_search_info", Context.MODE_PRIVATE);
        // Clears every key, counters included, so the next save starts again at slot 1.
        sp.edit().clear().commit();
    }

    /**
     * Every non-blank change starts a new POI search. Blank text switches back to history. A
     * programmatic setText("") fires this too.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Trimmed text is used, so typing only whitespace never starts a search.
            String newText = s.toString().trim();
            try {
                if (newText.length() > 0) {
                    toPoiSearch(newText);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Message 1 hides both the spinner and the clear icon, and message 6 shows the history
            // list.
            if (s == null || s.toString().trim().length() == 0) {
                mHandler.sendEmptyMessage(1);
                mHandler.sendEmptyMessage(6);
            }
        }

    };
    /**
     * Built as a field of the activity on the main thread, so messages sent from the background
     * task and search callbacks run on the UI thread. Codes: 0 searching, 1 idle with empty text,
     * 2 search finished, 3 and 4 open and close the dialog, 5 rebuild lots, 6 history list, 7
     * results list.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    editClear.setVisibility(View.GONE);
                    searchProgress.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    searchProgress.setVisibility(View.GONE);
                    editClear.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    searchProgress.setVisibility(View.GONE);
                    editClear.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    // 显示进度框
                    showProgressDialog();
                    break;
                case 4:
                    // 关闭进度框
                    closeProgressDialog();
                    break;
                case 5:
                    updateParkingResult();
                    break;
                case 6:
                    resultList.setVisibility(View.GONE);
                    historyList.setVisibility(View.VISIBLE);
                    listTitle.setText("搜索历史记录");
                    listTitle.setTextColor(context.getResources().getColor(R.color.ic_parking_434343_color));
                    // History is reloaded from preferences each time the panel switches to it.
                    getSearchHistory();
                    if (historyAdapter == null) {
                        historyAdapter = new ResultListAdapter(historys, R.layout.parking_search_history_item_layout);
                        historyList.setAdapter(historyAdapter);
                    } else {
                        historyAdapter.notifyDataSetChanged();
                    }
                    break;
                case 7:
                    historyList.setVisibility(View.GONE);
                    resultList.setVisibility(View.VISIBLE);
                    listTitle.setText("搜索结果");
                    listTitle.setTextColor(context.getResources().getColor(R.color.ic_parking_f54b27_color));
                    break;
            }
        }
    };

    /**
     * Fetches lots around a latitude and longitude passed as strings, in that order.
     */
    class GetNearParkingInfoTask extends AsyncTask<String, Void, List<Map<String, Object>>> {

        @Override
        protected List<Map<String, Object>> doInBackground(String... params) {
            // Sent from the worker thread; the handler opens the dialog on the main thread.
            mHandler.sendEmptyMessage(3);
            List<Map<String, Object>> data = null;
            IcityDataApi api = new IcityDataApi();
            String lat = params[0];
            String lng = params[1];
            // Recorded before the request, so the camera distance check measures from this point
            // even if the request fails.
            oldSearchLL = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
            try {
                Map<String, Object> result =
                        api.getParkingInfoList(context.getUserId_2(), context.getUserAccount(), lat, lng);
                String resultCode = StringHelper.convertToString(result.get("res_code"));
                // Only res_code "0" yields the "parking_list" value. Any other code logs res_msg
                // and returns null, and an exception also ends in null.
                if (StringUtils.isNotBlank(resultCode) && "0".equals(resultCode)) {
                    data = (List<Map<String, Object>>) result.get("parking_list");
                } else {
                    Log.e("GetNearParkingInfoTask", StringHelper.convertToString(result.get("res_msg")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(List<Map<String, Object>> result) {
            super.onPostExecute(result);
            // Runs on the main thread. Null shows an error toast and an empty list a no-lots
            // toast. In every case the strip and markers are rebuilt, so a failed query clears the
            // old lots, and message 4 closes the dialog.
            if (parkings == null) {
                parkings = new ArrayList<Map<String, Object>>();
            } else {
                parkings.clear();
            }
            if (result != null) {
                if (result.size() <= 0) {
                    Toast.makeText(context, "该位置附近未找到停车场~~", Toast.LENGTH_SHORT).show();
                } else {
                    parkings.addAll(result);
                }
            } else {
                Toast.makeText(context, "查询出错~~", Toast.LENGTH_SHORT).show();
            }
            updateParkingResult();
            mHandler.sendEmptyMessage(4);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Restarts location with the map listener kept across onPause.
        myLocalSource.activate(mListener);
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // deactivate sets mListener to null; restoring the copy lets onResume hand the same map
        // listener back to activate.
        LocationSource.OnLocationChangedListener listener = mListener;
        myLocalSource.deactivate();
        mListener = listener;
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Releases the location client if one is still held.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

    /**
     * 显示进度框
     */
    private void showProgressDialog() {
        // Created lazily and not cancelable, and shown only when not already showing, so repeated
        // message 3 does not stack dialogs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("正在查询请稍后...");
            progressDialog.show();
        } else if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * 关闭进度框
     */
    private void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only while an input method is active.
        if (imm.isActive()) {// 隐藏软件盘
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // 物理返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes the search overlay; only when it is hidden does the default
            // handling run.
            if (searchLayout.getVisibility() == View.VISIBLE) {
                hideSearchResultView();
                flag = true;
            } else {
                flag = super.onKeyDown(keyCode, event);
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

}
