/*
 * Lets a signed-in user report a parking lot by choosing a point on a map and answering a short
 * series of questions on a ViewFlipper. The map's camera center is the reported location: each
 * time a camera move finishes, its coordinates are stored and reverse-geocoded into an address
 * shown on screen. Button clicks move the flipper forward through the steps: location, capacity
 * range, charged or free, then one follow-up question for the chosen branch. A rightward swipe
 * steps back and clears the answer of the step being left. Submit checks the follow-up answer and
 * the login, then ReportParkingTask sends the collected fields in the background and closes the
 * screen on success.
 */
package com.bribetor.icity.ui.parking;

import android.content.Intent;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.LoginActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class IcParkingReportNewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds this activity. It serves as the Context for animations, toasts and resources, and
     * ReportParkingTask uses it to read the user id and account.
     */
    private BaseActivity context;

    private MapView mapView;
    private AMap aMap;
    private TextView centerTitle;
    private TextView searchBtn;
    private ViewFlipper viewFlipper;
    private Button parkingNum020;
    private Button parkingNum2040;
    private Button parkingNum4060;
    private Button parkingNum6080;
    private Button parkingNum80100;
    private Button parkingNum100;
    private Button parkingCharge;
    private Button parkingFree;
    private Button chargeSubmit;
    private Button freeSubmit;
    private Button easyBtn;
    private Button notEasyBtn;
    private Button easyStickBtn;
    private Button notEasyStickBtn;

    private TextView centerAddress;
    private TextView parkingAddress;

    private Button parkingNext;

    /**
     * X positions of the last touch down and touch up on the flipper. An up farther right than the
     * down counts as a back swipe; for example, down at 100 and up at 300 goes back one step.
     */
    private float startX;
    private float endX;

    /**
     * Capacity label chosen on the capacity step, sent to the server exactly as written. It stays
     * null until a capacity button is tapped and is reset to null when swiping back to the first
     * step.
     */
    private String parkingNumber = null;

    /**
     * Follow-up answers, where -1 means unanswered, 1 means the first button and 0 the second.
     * isEasyPark belongs to the charged branch and isStick to the free branch; each submit button
     * requires its own answer.
     */
    private int isEasyPark = -1;
    private int isStick = -1;

    private View mapTop;
    private TextView selectAddressTip;

    /**
     * Also decides which follow-up child is shown (3 or 4) and which code pair ReportParkingTask
     * sends.
     */
    private boolean isCharge;// 停车场是否收费

    /**
     * Coordinates of the report as strings. They start empty, are seeded from the intent extras,
     * and are overwritten by every finished camera move.
     */
    private String centerLat = "";
    private String centerLng = "";

    private GeocodeSearch geocoderSearch;
    /**
     * Latest reverse-geocoded address. It is null until the first lookup answers and becomes an
     * empty string when a lookup fails or returns no address.
     */
    private String centerFomatAddress;
    /**
     * Set only when both extras are present; setUpMap reads it once to center the map.
     */
    private LatLng myLocal;

    /**
     * Flipper step the user is on, so the swipe handler knows where to go back. Values are 0 to 4,
     * with 3 and 4 being the charged and free follow-ups.
     */
    private int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_report_new);
        // Fills the shared city name with a default when nothing has set it yet.
        if (TextUtils.isEmpty(Cache.CITY_NAME)) {
            Cache.CITY_NAME = "兰州市";
        }
        context = this;

        // 获得地图对象
        mapView = (MapView) findViewById(R.id.map);
        // Passing the saved state lets the map restore itself. The remaining lifecycle calls are
        // forwarded in onResume, onPause and onDestroy.
        mapView.onCreate(savedInstanceState);// 此方法必须调用

        // When both extras are present, a non-numeric value makes parseDouble throw here.
        String lat = getIntent().getStringExtra("myLocalLat");
        String lng = getIntent().getStringExtra("myLocalLng");
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
            centerLat = lat;
            centerLng = lng;
            myLocal = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        }

        // Order matters here. The geocoder must exist before initView, because setUpMap installs
        // the camera listener that calls geoSearch. myLocal must also be set before initView,
        // since setUpMap reads it.
        initGeoSearch();
        initView();
    }

    private void initView() {

        // 实例化地图对象
        if (aMap == null) {
            // The null check keeps the map set up only once for this activity.
            aMap = mapView.getMap();
            setUpMap();
        }

        centerTitle = (TextView) findViewById(R.id.centerTitle);
        searchBtn = (TextView) findViewById(R.id.searchButton);

        viewFlipper = (ViewFlipper) findViewById(R.id.report_step);

        parkingNum020 = (Button) findViewById(R.id.parking_num_0_20);
        parkingNum2040 = (Button) findViewById(R.id.parking_num_20_40);
        parkingNum4060 = (Button) findViewById(R.id.parking_num_40_60);
        parkingNum6080 = (Button) findViewById(R.id.parking_num_60_80);
        parkingNum80100 = (Button) findViewById(R.id.parking_num_80_100);
        parkingNum100 = (Button) findViewById(R.id.parking_num_100);
        parkingCharge = (Button) findViewById(R.id.parking_charge);
        parkingFree = (Button) findViewById(R.id.parking_free);
        chargeSubmit = (Button) findViewById(R.id.chargeSubmit);
        freeSubmit = (Button) findViewById(R.id.freeSubmit);

        easyBtn = (Button) findViewById(R.id.easyBtn);
        notEasyBtn = (Button) findViewById(R.id.notEasyBtn);
        easyStickBtn = (Button) findViewById(R.id.easyStickBtn);
        notEasyStickBtn = (Button) findViewById(R.id.notEasyStickBtn);

        centerAddress = (TextView) findViewById(R.id.centerAddress);
        parkingAddress = (TextView) findViewById(R.id.address);
        parkingNext = (Button) findViewById(R.id.parking_next);

        selectAddressTip = (TextView) findViewById(R.id.select_address_tip);
        mapTop = findViewById(R.id.mapTop);
        centerTitle.setText("上报停车场");
        searchBtn.setVisibility(View.GONE);

        // The default forward animation has pages enter from the right and leave to the left. The
        // back swipe swaps it temporarily.
        viewFlipper.setInAnimation(context, R.anim.view_flipper_in_right);// 添加切换动画
        viewFlipper.setOutAnimation(context, R.anim.view_flipper_out_left);
        viewFlipper.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = event.getX();// 获取点击时的x轴坐标
                    break;

                case MotionEvent.ACTION_UP:
                    endX = event.getX();// 获取点击Up时的x轴坐标
                    // Only back swipes are handled here; forward moves come from the buttons. Any
                    // rightward movement counts, with no minimum distance, and a tap with no
                    // movement does nothing.
                    if (currentIndex > 0 && endX > startX) {
                        viewFlipper.setInAnimation(context, R.anim.view_flipper_in_left);
                        viewFlipper.setOutAnimation(context, R.anim.view_flipper_out_right);

                        // Going back from capacity to location hides the map header, shows the tip
                        // again and clears the chosen capacity, so no capacity button stays
                        // highlighted.
                        if (currentIndex == 1) {
                            viewFlipper.setDisplayedChild(0);
                            currentIndex = 0;
                            mapTop.setVisibility(View.GONE);
                            selectAddressTip.setVisibility(View.VISIBLE);
                            parkingNumber = null;
                            initParkingNumBg();
                        } else if (currentIndex == 2) {
                            viewFlipper.setDisplayedChild(1);
                            currentIndex = 1;

                            parkingCharge.setBackgroundResource(R.drawable.parking_button_selector);
                            parkingFree.setBackgroundResource(R.drawable.parking_button_selector);
                            parkingCharge.setTextColor(getResources().getColor(R.color.ic_parking_f54a26_color));
                            parkingFree.setTextColor(getResources().getColor(R.color.ic_parking_f54a26_color));

                        } else if (currentIndex == 3) {
                            viewFlipper.setDisplayedChild(2);
                            currentIndex = 2;

                            // The colors are reset only when an answer was made, and the answer is
                            // then cleared. A return to the charged follow-up therefore starts
                            // unanswered.
                            if (isEasyPark != -1) {
                                easyBtn.setBackgroundResource(R.drawable.ic_parking_button1_bg);
                                easyBtn.setTextColor(context.getResources().getColor(
                                        R.color.ic_parking_f54a26_color));
                                notEasyBtn.setBackgroundResource(R.drawable.ic_parking_button1_bg);
                                notEasyBtn.setTextColor(context.getResources().getColor(
                                        R.color.ic_parking_f54a26_color));
                            }
                            isEasyPark = -1;
                        } else if (currentIndex == 4) {
                            // The free follow-up also goes back to child 2, clearing the stick
                            // answer in the same way as the charged branch.
                            viewFlipper.setDisplayedChild(2);
                            currentIndex = 2;
                            if (isStick != -1) {
                                easyStickBtn.setBackgroundResource(R.drawable.ic_parking_button1_bg);
                                easyStickBtn.setTextColor(context.getResources().getColor(
                                        R.color.ic_parking_f54a26_color));
                                notEasyStickBtn.setBackgroundResource(R.drawable.ic_parking_button1_bg);
                                notEasyStickBtn.setTextColor(context.getResources().getColor(
                                        R.color.ic_parking_f54a26_color));
                            }
                            isStick = -1;
                        }

                        // Restores the forward animation so the next button-driven step slides in
                        // from the right again.
                        viewFlipper.setInAnimation(context, R.anim.view_flipper_in_right);
                        viewFlipper.setOutAnimation(context, R.anim.view_flipper_out_left);

                    }
                    break;
                default:
                    break;
                }

                // Consuming every event is what makes ACTION_UP arrive; returning false on
                // ACTION_DOWN would stop the rest of the gesture from reaching this listener.
                return true;
            }
        });

        // All these views share the single onClick below, which dispatches on the view id.
        parkingNum020.setOnClickListener(this);
        parkingNum2040.setOnClickListener(this);
        parkingNum4060.setOnClickListener(this);
        parkingNum6080.setOnClickListener(this);
        parkingNum80100.setOnClickListener(this);
        parkingNum100.setOnClickListener(this);
        parkingCharge.setOnClickListener(this);
        parkingFree.setOnClickListener(this);
        chargeSubmit.setOnClickListener(this);
        freeSubmit.setOnClickListener(this);
        easyBtn.setOnClickListener(this);
        notEasyBtn.setOnClickListener(this);
        easyStickBtn.setOnClickListener(this);
        notEasyStickBtn.setOnClickListener(this);
        parkingNext.setOnClickListener(this);
        mapTop.setOnClickListener(this);
    }

    /**
     * 停车场数量选择按钮的初始化
     */
    private void initParkingNumBg() {
        // Resets all six capacity buttons first, then highlights the one matching parkingNumber.
        // With null, or a label not listed here, none stays highlighted.
        parkingNum020.setBackgroundResource(R.drawable.parking_number_btn_selector);
        parkingNum2040.setBackgroundResource(R.drawable.parking_number_btn_selector);
        parkingNum4060.setBackgroundResource(R.drawable.parking_number_btn_selector);
        parkingNum6080.setBackgroundResource(R.drawable.parking_number_btn_selector);
        parkingNum80100.setBackgroundResource(R.drawable.parking_number_btn_selector);
        parkingNum100.setBackgroundResource(R.drawable.parking_number_btn_selector);

        if (parkingNumber != null) {
            if (parkingNumber.equals("0-20")) {
                parkingNum020.setBackgroundResource(R.drawable.ic_parking_number_bg);
            } else if (parkingNumber.equals("20-40")) {
                parkingNum2040.setBackgroundResource(R.drawable.ic_parking_number_bg);
            } else if (parkingNumber.equals("40-60")) {
                parkingNum4060.setBackgroundResource(R.drawable.ic_parking_number_bg);
            } else if (parkingNumber.equals("60-80")) {
                parkingNum6080.setBackgroundResource(R.drawable.ic_parking_number_bg);
            } else if (parkingNumber.equals("80-100")) {
                parkingNum80100.setBackgroundResource(R.drawable.ic_parking_number_bg);
            } else if (parkingNumber.equals("100以上")) {
                parkingNum100.setBackgroundResource(R.drawable.ic_parking_number_bg);
            }
        }

    }

    /**
     * 收费按钮的初始化
     */
    private void initParkingCharge() {
        // Resets both charge buttons, then highlights one from isCharge: filled background and
        // white text for the chosen one.
        parkingCharge.setBackgroundResource(R.drawable.parking_button_selector);
        parkingFree.setBackgroundResource(R.drawable.parking_button_selector);
        parkingCharge.setTextColor(getResources().getColor(R.color.ic_parking_f54a26_color));
        parkingFree.setTextColor(getResources().getColor(R.color.ic_parking_f54a26_color));

        if (isCharge) {
            parkingCharge.setBackgroundResource(R.drawable.ic_parking_button_bg);
            parkingCharge.setTextColor(getResources().getColor(R.color.white));
        } else {
            parkingFree.setBackgroundResource(R.drawable.ic_parking_button_bg);
            parkingFree.setTextColor(getResources().getColor(R.color.white));
        }
    }

    private void initGeoSearch() {
        geocoderSearch = new GeocodeSearch(this);
        // Reverse-geocode results arrive here asynchronously, some time after geoSearch returns.
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // Only result code 1000 is treated as usable. Every other path stores an empty
                // address and leaves both text views as they were.
                if (rCode == 1000) {
                    RegeocodeAddress address = result.getRegeocodeAddress();
                    if (address != null) {
                        centerFomatAddress = address.getFormatAddress();
                        centerAddress.setText(centerFomatAddress);
                        // Fills the address line of a later step through a formatted string
                        // resource that takes the address as its argument.
                        parkingAddress
                                .setText(context.getResources().getString(R.string.ic_parking_address_txt,
                                        centerFomatAddress));
                    } else {
                        centerFomatAddress = "";
                    }
                } else {
                    centerFomatAddress = "";
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
            }
        });
    }

    /**
     * 响应逆地理编码
     */
    private void geoSearch(LatLonPoint llPoint) {
        // 第一个参数表示一个Latlng
        // 第二参数表示范围多少米
        // 第三个参数表示是火系坐标系还是GPS原生坐标系
        RegeocodeQuery query = new RegeocodeQuery(llPoint, 200, GeocodeSearch.AMAP);
        // Returns at once; the address is written later by onRegeocodeSearched.
        geocoderSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.parking_next:
            // Leaves the location step. It shows the map header with the current address and hides
            // the selection tip.
            viewFlipper.setDisplayedChild(1);
            mapTop.setVisibility(View.VISIBLE);
            selectAddressTip.setVisibility(View.INVISIBLE);
            currentIndex = 1;
            break;
        case R.id.parking_num_0_20:
            // Each capacity button stores its label, refreshes the highlight and jumps straight to
            // the charged-or-free step.
            parkingNumber = "0-20";
            initParkingNumBg();
            viewFlipper.setDisplayedChild(2);
            currentIndex = 2;
            break;

        case R.id.parking_num_20_40:
            parkingNumber = "20-40";
            initParkingNumBg();
            viewFlipper.setDisplayedChild(2);
            currentIndex = 2;
            break;
        case R.id.parking_num_40_60:
            parkingNumber = "40-60";
            initParkingNumBg();
            viewFlipper.setDisplayedChild(2);
            currentIndex = 2;
            break;
        case R.id.parking_num_60_80:
            parkingNumber = "60-80";
            initParkingNumBg();
            viewFlipper.setDisplayedChild(2);
            currentIndex = 2;
            break;
        case R.id.parking_num_80_100:
            parkingNumber = "80-100";
            initParkingNumBg();
            viewFlipper.setDisplayedChild(2);
            currentIndex = 2;
            break;
        case R.id.parking_num_100:
            parkingNumber = "100以上";
            initParkingNumBg();
            viewFlipper.setDisplayedChild(2);
            currentIndex = 2;
            break;

        case R.id.parking_charge:
            // Charged goes to child 3 and free to child 4; each child has its own follow-up
            // question and submit button.
            isCharge = true;
            viewFlipper.setDisplayedChild(3);
            initParkingCharge();
            currentIndex = 3;
            break;
        case R.id.parking_free:
            isCharge = false;
            viewFlipper.setDisplayedChild(4);
            initParkingCharge();
            currentIndex = 4;
            break;
        case R.id.easyBtn:
            // Selecting one answer unhighlights the other. Tapping the already selected answer
            // changes nothing.
            if (isEasyPark == -1 || isEasyPark == 0) {
                isEasyPark = 1;
                notEasyBtn.setBackgroundResource(R.drawable.ic_parking_button1_bg);
                notEasyBtn.setTextColor(context.getResources().getColor(R.color.ic_parking_f54a26_color));
                easyBtn.setBackgroundResource(R.drawable.ic_parking_button_bg);
                easyBtn.setTextColor(context.getResources().getColor(R.color.white));
            }
            break;
        case R.id.notEasyBtn:
            if (isEasyPark == -1 || isEasyPark == 1) {
                isEasyPark = 0;
                easyBtn.setBackgroundResource(R.drawable.ic_parking_button1_bg);
                easyBtn.setTextColor(context.getResources().getColor(R.color.ic_parking_f54a26_color));
                notEasyBtn.setBackgroundResource(R.drawable.ic_parking_button_bg);
                notEasyBtn.setTextColor(context.getResources().getColor(R.color.white));
            }
            break;
        case R.id.chargeSubmit:
            // Submission needs the follow-up answer first, then a logged-in user.
            if (isEasyPark == -1) {
                Toast.makeText(context, "请选择是否好停~~", Toast.LENGTH_LONG).show();
                break;
            }
            // When the user id is blank, the report is not sent. Confirming opens the login
            // screen, cancelling does nothing, and submit must be tapped again afterwards.
            if (StringUtils.isBlank(getUserId_2())) {
                this.showConfirm(new ConfirmInterface() {

                    @Override
                    public void confirm() {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void cancle() {
                    }
                }, "没登录不能发布哦！赶快去登录一下吧");
                break;
            }
            // A fresh task is created on each tap, because an AsyncTask instance can be executed
            // only once.
            new ReportParkingTask().execute();
            break;
        case R.id.easyStickBtn:
            // Same toggle rules as the easy-parking pair, for the free branch's question.
            if (isStick == -1 || isStick == 0) {
                isStick = 1;
                notEasyStickBtn.setBackgroundResource(R.drawable.ic_parking_button1_bg);
                notEasyStickBtn.setTextColor(context.getResources().getColor(R.color.ic_parking_f54a26_color));
                easyStickBtn.setBackgroundResource(R.drawable.ic_parking_button_bg);
                easyStickBtn.setTextColor(context.getResources().getColor(R.color.white));
            }
            break;
        case R.id.notEasyStickBtn:
            if (isStick == -1 || isStick == 1) {
                isStick = 0;
                easyStickBtn.setBackgroundResource(R.drawable.ic_parking_button1_bg);
                easyStickBtn.setTextColor(context.getResources().getColor(R.color.ic_parking_f54a26_color));
                notEasyStickBtn.setBackgroundResource(R.drawable.ic_parking_button_bg);
                notEasyStickBtn.setTextColor(context.getResources().getColor(R.color.white));
            }
            break;
        case R.id.freeSubmit:
            // Mirrors chargeSubmit but checks the free branch's answer.
            if (isStick == -1) {
                Toast.makeText(context, "请选择是否容易贴条~~", Toast.LENGTH_LONG).show();
                break;
            }
            if (StringUtils.isBlank(getUserId_2())) {
                this.showConfirm(new ConfirmInterface() {

                    @Override
                    public void confirm() {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void cancle() {
                    }
                }, "没登录不能发布哦！赶快去登录一下吧");
                break;
            }
            new ReportParkingTask().execute();
            break;
        default:
            break;
        }
    }

    /**
     * 设置地图属性
     */
    private void setUpMap() {
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);// 设置地图展示模式
        aMap.setTrafficEnabled(true);// 显示实时路况图层
        if (myLocal != null) {
            // Centers on the passed-in location at zoom 15. Without the extras, the camera keeps
            // the map's default position.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocal, 15));
        }
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.getUiSettings().setZoomControlsEnabled(false);// 设置地图缩放控件是否显示
        aMap.getUiSettings().setScrollGesturesEnabled(true);// 设置是否可以通过手势移动地图
        aMap.getUiSettings().setZoomGesturesEnabled(true);// 设置地图是否可以通过手势缩放大小

        aMap.setMyLocationEnabled(true);// 显示我的位置

        // The report location is the map center at the end of the last camera move. While the map
        // moves, the address is hidden. When the move finishes, the center is stored and looked
        // up, with a loading text shown until the answer arrives.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChangeFinish(CameraPosition position) {
                centerAddress.setVisibility(View.VISIBLE);
                centerAddress.setText("正在加载...");
                LatLng ll = position.target;
                centerLat = String.valueOf(ll.latitude);
                centerLng = String.valueOf(ll.longitude);
                LatLonPoint llp = new LatLonPoint(ll.latitude, ll.longitude);
                geoSearch(llp);
            }

            @Override
            public void onCameraChange(CameraPosition arg0) {
                centerAddress.setVisibility(View.GONE);
            }
        });
    }

    private void showProgressDialog() {
        // Created on first use and then reused. It cannot be cancelled by the user, so it stays up
        // until closeProgressDialog runs when the task ends.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("正在上报停车场信息，请稍侯...");
            progressDialog.show();
        } else if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void closeProgressDialog() {
        // Dismisses only a visible dialog, so calling it when nothing is showing has no effect.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view gets each lifecycle call after the activity's own, keeping its rendering in
        // step with the screen.
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Sends the report off the UI thread. The dialog is shown before the request and closed after
     * it, and the result decides whether the screen closes.
     */
    class ReportParkingTask extends AsyncTask<String, Void, List<Map<String, Object>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected List<Map<String, Object>> doInBackground(String... params) {

            System.out.println("ReportParkingTask............");
            // Reads the activity's fields directly, so it sends whatever values they hold when the
            // background work runs.
            IcityDataApi api = new IcityDataApi();
            List<Map<String, Object>> list = null;
            String isFree;// 是否收费
            // Charged sends "00A" and free sends "00B".
            if (isCharge) {// 收费
                isFree = "00A";
            } else {
                isFree = "00B";
            }

            String praiseType;// 好评字段
            // Picks the answer code from the active branch only. Charged uses isEasyPark (1 gives
            // "B11", otherwise "B22"); free uses isStick (1 gives "A11", otherwise "A22"). For
            // example, a free lot answered with the second button sends "00B" and "A22".
            if (isCharge) {// 收费
                if (isEasyPark == 1) {// 好停
                    praiseType = "B11";
                } else {
                    praiseType = "B22";
                }
            } else { // 免费
                if (isStick == 1) {
                    praiseType = "A11";// 容易贴条
                } else {
                    praiseType = "A22";// 不容易贴条
                }
            }

            try {
                Map<String, Object> result = api.reportParking(context.getUserId_2(), context.getUserAccount(),
                        centerLng, centerLat, centerFomatAddress, parkingNumber, isFree, praiseType);
                String resultCode = StringHelper.convertToString(result.get("res_code"));
                // Success requires res_code to be exactly "0", and then report_list becomes the
                // result. Any other code logs res_msg and returns null. A thrown exception also
                // leaves null, as does a successful response without report_list.
                if (StringUtils.isNotBlank(resultCode) && "0".equals(resultCode)) {
                    list = (List<Map<String, Object>>) result.get("report_list");
                } else {
                    Log.e("GetNearParkingInfoTask", StringHelper.convertToString(result.get("res_msg")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<Map<String, Object>> result) {
            super.onPostExecute(result);
            closeProgressDialog();
            // A null result shows an error toast and keeps the screen open so the user can submit
            // again. Any non-null list, even an empty one, shows the thank-you toast and finishes
            // the activity.
            if (result != null) {
                Toast.makeText(context, "停车场已经上报，谢谢您的支持~~", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(context, "上报信息出错~~", Toast.LENGTH_SHORT).show();
            }

        }

    }

}
