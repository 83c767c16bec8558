/*
 * Shows a map with live traffic, follows the device's location fixes, and draws nearby traffic
 * reports as markers whose info window lets the user send a correction. The user reports a road
 * state after a network check, a five-minute throttle and a confirm dialog. One result listener
 * handles the answers to submit, correction and lottery requests: code 1 queries the lottery state
 * after a one-second animation, code 3 arms a shake listener, and a shake leads to a prize
 * request. The last fix in mLatitude/mLongitude feeds submit, refresh and re-centering. Each
 * successful fetch replaces listTrafficInfo and markers together, and getInfoWindow reads them.
 */
package com.meldevo.wificlient.activity.traffic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.meldevo.owificlient.R;
import com.meldevo.wificlient.activity.luckydetail.LuckRestltActivity;
import com.meldevo.wificlient.app.BaseActivity;
import com.meldevo.wificlient.app.MyApplication;
import com.meldevo.wificlient.app.core.OnGetListDataCallback;
import com.meldevo.wificlient.app.core.OnResultListener;
import com.meldevo.wificlient.common.annotation.FindViewById;
import com.meldevo.wificlient.entity.TrafficInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The map calls activate and deactivate through LocationSource, fixes arrive through the
 * AMapLocation overload of onLocationChanged, and getInfoWindow supplies the marker window;
 * onCheckedChanged and onInfoWindowClick are empty.
 */
public class TrafficActivity extends BaseActivity implements LocationSource, AMapLocationListener, RadioGroup.OnCheckedChangeListener,AMap.InfoWindowAdapter,AMap.OnInfoWindowClickListener, AMap.OnMarkerClickListener {

    @FindViewById(R.id.show_draw_View)
    private TextView show_draw_View;
    @FindViewById(R.id.show_resultLuckBtn)
    private Button show_resultLuckBtn;
    @FindViewById(R.id.show_result_View)
    private TextView show_result_View;
    @FindViewById(R.id.traffic_jamBtn)
    private Button traffic_jamBtn;
    @FindViewById(R.id.traffic_congestionBtn)
    private Button traffic_congestionBtn;
    @FindViewById(R.id.traffic_unobstructedBtn)
    private Button traffic_unobstructedBtn;
    @FindViewById(R.id.refreshBtn)
    private Button refreshBtn;
    @FindViewById(R.id.settingCenterBtn)
    private Button settingCenterBtn;
    @FindViewById(R.id.animationLayout)
    private RelativeLayout animationLayout;
    /**
     * Loaded in onCreate and played on animationLayout only after result code 1.
     */
    private Animation animation;
    @FindViewById(R.id.progressView)
    private ProgressBar progressView;
    private MapView mapView;
    /**
     * Stays null until result code 3 arrives while armed, so onResume, onStop and onDestroy check
     * it before use.
     */
    WaveListener mShakeListener = null;
    Vibrator mVibrator;
    /**
     * Created in activate and destroyed and set to null in deactivate, so the next activate builds
     * a new one.
     */
    private LocationManagerProxy mAMapLocationManager;
    private AMap aMap;
    /**
     * The map's own listener, handed over in activate and cleared in deactivate; a fix draws the
     * location dot only while it is set.
     */
    private LocationSource.OnLocationChangedListener mListener;
    /**
     * Set true by result code 3 and consumed at once by setShakeListener, which resets it; codes 4
     * and 5 also clear it.
     */
    Boolean shakeDrawArmed = false;
    /**
     * Hold the latest fix and stay 0.0 until one arrives, so a submit, refresh or re-center before
     * the first fix uses the point (0, 0).
     */
    double mLatitude = 0.0;
    double mLongitude = 0.0;
    /**
     * Set on result code 1 and also persisted as "pressed_time", which JudgePressedTime reads to
     * throttle submissions.
     */
    long lastSubmitTime = 0;
    // 缓行
    public static final int TRAFFIC_STATE_CONGESTION = 1;
    // 通畅
    public static final int TRAFFIC_STATE_UNOBSTRUCTED = 0;
    // 堵车
    public static final int TRAFFIC_STATE_JAM = 2;
    //消息延时处理
    public static final int MSG_DISMISS_ERROR_INFO = 0X0C;
    String address;
    /**
     * Inflated once in onCreate and reused for every marker, so getInfoWindow must overwrite its
     * texts and click listener each time.
     */
    View infoWindowView;
    List<TrafficInfo> listTrafficInfo = new ArrayList<TrafficInfo>();
    // 地图上当前列表的标记，换新列表时先移除
    List<Marker> markers = new ArrayList<Marker>();

    // 提交、修正及抽奖请求的服务器返回结果
    private OnResultListener onResultListener = new OnResultListener() {
        // The loading dialog is dismissed for every code before the switch. Red (234, 75, 50)
        // marks failures and green (77, 200, 125) marks successes. Code -3 changes nothing visible
        // beyond closing the dialog.
        public void onResult(int result) {
            dismissLoadingDialog();
            switch (result) {
                case -100:
                    show_result_View.setBackgroundColor(Color.rgb(234, 75, 50));
                    showResultMessage(R.string.traffic_submit_failed);
                    break;
                case -4:
                    show_result_View.setVisibility(View.GONE);
                    show_result_View.setBackgroundColor(Color.rgb(234, 75, 50));
                    showResultMessage(R.string.traffic_submit_failed);
                    break;
                case -3:
                    break;
                // 上传数据成功
                case 1:
                    // A successful report starts the throttle window: the stored millisecond time
                    // blocks new submits for five minutes.
                    lastSubmitTime = System.currentTimeMillis();
                    getMyApplication().putSetting("pressed_time", String.valueOf(lastSubmitTime));
                    animationLayout.setVisibility(View.VISIBLE);
                    animationLayout.startAnimation(animation);
                    // The lottery query waits 1000 ms so it follows the end of the animation that
                    // was just started.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // 动画执行完毕后，隐藏
                            animationLayout.setVisibility(View.GONE);
                            JudgeLuckInfo();
                        }
                    }, 1000);
                    // Fetches again so the map picks up reports near the current fix, which may
                    // include the one just sent.
                    onSetMark(mLatitude, mLongitude);
                    break;
                // 数据更新，前端提示
                case 2:
                    show_result_View.setBackgroundColor(Color.rgb(77, 200, 125));
                    showResultMessage(R.string.traffic_correct_success);
                    break;
                // 满足抽奖状态
                case 3:
                    // Arming comes before setShakeListener because that method does nothing unless
                    // the flag is true.
                    shakeDrawArmed = true;
                    show_draw_View.setVisibility(View.VISIBLE);
                    setShakeListener();
                    break;
                // 没有中奖
                case 4:
                    shakeDrawArmed = false;
                    show_result_View.setBackgroundColor(Color.rgb(77, 200, 125));
                    showResultMessage(R.string.traffic_luck_normal);
                    break;
                // 已抽中大奖，按钮提示
                case 5:
                    shakeDrawArmed = false;
                    show_resultLuckBtn.setBackgroundColor(Color.rgb(77, 200, 125));
                    show_resultLuckBtn.setVisibility(View.VISIBLE);
                    break;
                // Shows the same green success text as code 2.
                case 6:
                    show_result_View.setBackgroundColor(Color.rgb(77, 200, 125));
                    showResultMessage(R.string.traffic_correct_success);
                    break;
                // Any code not listed, including 0, is treated as a submit failure.
                default:
                    show_result_View.setBackgroundColor(Color.rgb(234, 75, 50));
                    showResultMessage(R.string.traffic_submit_failed);
                    break;
            }
        }
    };
    //handler延时处理消息
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DISMISS_ERROR_INFO:
                    show_result_View.setVisibility(View.GONE);
                    break;

            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffic);
        animation = AnimationUtils.loadAnimation(this, R.anim.traffic_animation);
        // 隐藏结果提示
        show_result_View.setVisibility(View.GONE);
        // 隐藏摇晃提示View
        show_draw_View.setVisibility(View.GONE);
        // 隐藏刷新按钮
        refreshBtn.setVisibility(View.GONE);
        // 隐藏进度条
        progressView.setVisibility(View.GONE);
        // 隐藏我已抽中奖按钮
        show_resultLuckBtn.setVisibility(View.GONE);
        mapView = (MapView) findViewById(R.id.map);
        // initMap calls getMap on this view, so the view must have its onCreate first.
        mapView.onCreate(savedInstanceState);// 此方法必须调用
        mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
        initMap();
        infoWindowView = getLayoutInflater().inflate(R.layout.marke_title_layout, null);

    }


    // 满足抽奖条件时开启摇一摇监听
    public void setShakeListener() {
        if (shakeDrawArmed) {
            shakeDrawArmed = false;
            MyApplication.getInstance().putSetting("key_luck", "");
            // 摇一摇监听器
            mShakeListener = new WaveListener(this);
            mShakeListener
                    .setOnWaveListener(new WaveListener.OnWaveListener() {
                        @Override
                        public void onWave() {
                            mShakeListener.stop();
                            startVibrato();
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    show_draw_View.setVisibility(View.GONE);
                                    // 调用抽奖方法
                                    getLockPrize();
                                }
                            }, 2000);
                        }
                    });
        }
    }

    // 抽奖请求方法
    public void getLockPrize() {
        // The dialog closes in onResult whatever code the prize request returns.
        showLoadingDialog(R.string.traffic_lucking);
        new PrizeTrafficInfo(onResultListener).execute();
    }

    // 震动（抽奖）
    public void startVibrato() {
        // In Android's pattern the entries alternate off and on: 500 ms wait, 200 ms buzz, 500 ms
        // wait, 200 ms buzz, 1400 ms in all.
        mVibrator.vibrate(new long[]{500, 200, 500, 200}, -1); // 第一个｛｝里面是节奏数组，第二个参数-1为不重复
    }

    /**
     * aMap is null only on the first call, so the map is configured once per activity instance.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            // 普通地图
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            aMap.setTrafficEnabled(true);// 显示实时交通状况
            setUpMap();
        }
    }

    /**
     * Enabling the location layer with this class as the source makes the map call activate.
     * Restoring the last persisted fix at zoom 15 lets the map open near the user before a new fix
     * arrives.
     */
    private void setUpMap() {
        // 自定义系统定位小蓝点
        aMap.setLocationSource(this);
        // 设置默认定位按钮是否显示
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationEnabled(true);
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        String savedLat = MyApplication.getInstance().getSetting("map_lat", "");
        String savedLng = MyApplication.getInstance().getSetting("map_lng", "");
        // onLocationChanged writes both keys together, so a non-empty latitude comes with a
        // longitude. A malformed value makes parseDouble throw NumberFormatException.
        if (savedLat != null && !savedLat.isEmpty()) {
            Double lat = Double.parseDouble(savedLat);
            Double lng = Double.parseDouble(savedLng);
            LatLng lastFix = new LatLng(lat, lng);
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastFix, 15));
        }

        // 设置定位的类型为定位模式
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
    }

    //设置中心按钮
    public void onSettingCenterClick(View v) {
        LatLng current = new LatLng(mLatitude, mLongitude);
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(current));    //位置改变
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15f));
    }

    @Override
    protected void onResume() {
        super.onResume();
        String luckFlag = MyApplication.getInstance().getSetting("key_luck", "");
        if (mShakeListener != null && luckFlag.equals("1")) {
            mShakeListener.start();
        }
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        deactivate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (mShakeListener != null) {
            mShakeListener.stop();
        }
    }

    /**
     * The plain Android Location callbacks are left empty; fixes are handled by the AMapLocation
     * overload below.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    //刷新按钮
    public void onRefreshData(View v) {
        progressView.setVisibility(View.VISIBLE);
        refreshBtn.setVisibility(View.GONE);
        onSetMark(mLatitude, mLongitude);
    }

    //帮助按钮
    public void onHelpClick(View v) {
        startActivity(new Intent(this, MapHelpActivity.class));
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {

        mLatitude = amapLocation.getLatitude();
        mLongitude = amapLocation.getLongitude();
        address = amapLocation.getAddress();
        // Concatenation with "" uses Double.toString, which setUpMap's parseDouble reads back.
        String lat = "" + mLatitude;
        String lng = "" + mLongitude;
        if (mLatitude > 0 && mLongitude > 0) {
            refreshBtn.setVisibility(View.VISIBLE);
            settingCenterBtn.setVisibility(View.VISIBLE);
            getMyApplication().putSetting("map_lat", lat);
            getMyApplication().putSetting("map_lng", lng);
        }
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getAMapException().getErrorCode() == 0) {
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
            }
        }
        // Every fix starts a new fetch of nearby reports, and each fetch replaces the markers.
        onSetMark(mLatitude, mLongitude);
    }

    //获取周边交通信息并在地图上标注
    private void onSetMark(double mLatitude, double mLongitude) {
        // On ret_code 1 the list replaces listTrafficInfo, which getInfoWindow and the correction
        // click read, and its markers replace the earlier ones.
        OnGetListDataCallback<TrafficInfo> onGetListDataCallback = new OnGetListDataCallback<TrafficInfo>() {
            // The progress bar and refresh button are reset for every ret_code, but any code other
            // than 1 keeps the previous list and markers.
            public void onGetDataCallback(int ret_code, boolean eof, List<TrafficInfo> list) {
                progressView.setVisibility(View.GONE);
                refreshBtn.setVisibility(View.VISIBLE);
                if (ret_code == 1) {
                    int i = list.size();
                    listTrafficInfo = list;
                    // Old markers go first, so the map shows only the latest list, even when it is
                    // empty.
                    for (Marker marker : markers) {
                        marker.remove();
                    }
                    markers.clear();
                    if (i > 0) {
                        for (int j = 0; j < i; j++) {
                            MarkerOptions markerOptions = new MarkerOptions();
                            LatLng latlng = new LatLng(list.get(j).getLat(), list.get(j).getLng());
                            String title;
                            // States 2, 1 and 0 choose the jam, crowded and unobstructed icons.
                            // The title set here is what getInfoWindow shows, and any other state
                            // keeps stateImg at 0 with a failure title.
                            int stateImg = 0;
                            int state = list.get(j).getState();
                            if (state == TRAFFIC_STATE_JAM) {
                                title = "拥堵";
                                stateImg = R.drawable.icon_stare_jam;
                            } else if (state == TRAFFIC_STATE_CONGESTION) {
                                title = "缓行";
                                stateImg = R.drawable.icon_state_crowded;
                            } else if (state == TRAFFIC_STATE_UNOBSTRUCTED) {
                                title = "通畅";
                                stateImg = R.drawable.icon_stare_unobstructed;
                            } else {
                                title = "获取失败";
                            }
                            markerOptions.position(latlng)
                                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), stateImg)))
                                    .title(title).perspective(true);
                            // The click and window handlers are registered only once a successful
                            // fetch returns at least one item.
                            markers.add(aMap.addMarker(markerOptions));
                            aMap.setOnMarkerClickListener(TrafficActivity.this);
                            aMap.setOnInfoWindowClickListener(TrafficActivity.this);
                            aMap.setInfoWindowAdapter(TrafficActivity.this);
                        }
                    }
                }
            }
        };
        // The request uses the parameters, which here are the current fix. Like the other requests
        // in this class, it gets setDelay(1000) before execute.
        ObtainTrafficInfo obtainRequest = new ObtainTrafficInfo(mLatitude, mLongitude, onGetListDataCallback);
        obtainRequest.setDelay(1000);
        obtainRequest.execute();

    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
            // 每隔60秒、移动10米发起一次网络定位请求
            mAMapLocationManager.requestLocationData("lbs",
                    60 * 1000, 10, this);
        }
    }

    @Override
    public void deactivate() {
        mListener = null;
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destroy();
        }
        mAMapLocationManager = null;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    /**
     * Returning null here has no effect because getInfoWindow already supplies the whole window.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(final Marker marker) {
        final Double lat = marker.getPosition().latitude;
        final Double lng = marker.getPosition().longitude;
        TextView timeView = (TextView) infoWindowView.findViewById(R.id.makeTimeView);
        TextView stateView = (TextView) infoWindowView.findViewById(R.id.stateView);
        ImageView correctImgView = (ImageView) infoWindowView.findViewById(R.id.correctImgView);
        int i = listTrafficInfo.size();
        // 视图是共用的：没有对应的路况时不留上一个标记的时间
        timeView.setText("");
        for (int j = 0; j < i; j++) {
            Double itemLat = listTrafficInfo.get(j).getLat();
            Double itemLng = listTrafficInfo.get(j).getLng();
            if (lat.equals(itemLat) && lng.equals(itemLng)) {
                Long addTime = listTrafficInfo.get(j).getAdd_time();
                ConversionData mConversionData = new ConversionData();
                // add_time is in seconds and is multiplied by 1000 to give milliseconds; 60
                // becomes 60000.
                timeView.setText(mConversionData.fomartDate(addTime * 1000, this));
            }
        }
        stateView.setText(marker.getTitle());
        // A new listener is set on every call, since the view is shared, so it captures this
        // marker's lat/lng.
        correctImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends one correction request for every report at exactly this marker's point;
                // the loading dialog shows only when a request goes out.
                for (int index = 0; index < listTrafficInfo.size(); index++) {
                    double itemLat = listTrafficInfo.get(index).getLat();
                    double itemLng = listTrafficInfo.get(index).getLng();
                    // The boxed lat and lng are unboxed here, so this is the same exact comparison
                    // used when filling the time.
                    if (itemLat == lat && itemLng == lng) {
                        showLoadingDialog(R.string.traffic_correcting);
                        String id = listTrafficInfo.get(index).getId();
                        CorrectTrafficInfo mCorrectTrafficInfo = new CorrectTrafficInfo(id, onResultListener);
                        mCorrectTrafficInfo.setDelay(1000);
                        mCorrectTrafficInfo.execute();
                    }
                }
            }
        });
        return infoWindowView;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    //根据数据状态对应提交
    public void onSubmitClick(View v) {
        show_draw_View.setVisibility(View.GONE);
        if (isNetworkConnected()) {
            if (JudgePressedTime()) {
                switch (v.getId()) {
                    case R.id.traffic_jamBtn:
                        OnConfirmData(TRAFFIC_STATE_JAM);
                        break;
                    case R.id.traffic_congestionBtn:
                        OnConfirmData(TRAFFIC_STATE_CONGESTION);
                        break;
                    case R.id.traffic_unobstructedBtn:
                        OnConfirmData(TRAFFIC_STATE_UNOBSTRUCTED);
                        break;
                    default:
                        break;
                }
            } else {
                // A throttled submit shows a red message and sends nothing.
                show_result_View.setBackgroundColor(Color.rgb(234, 75, 50));
                showResultMessage(R.string.traffic_submit_more);
            }
        } else {
            show_result_View.setBackgroundColor(Color.rgb(234, 75, 50));
            showResultMessage(R.string.traffic_net_error);
        }
    }

    // 提交前弹出确认对话框
    public void OnConfirmData(final int state) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View confirmView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_traffic_confrim_dialog, null);
        builder.setView(confirmView);
        builder.setPositiveButton(R.string.main_unlock_not_dialog_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        //将中奖信息按钮隐藏，点击确定后，前往交通上传数据
                        show_resultLuckBtn.setVisibility(View.GONE);
                        onSubmitData(state);
                    }
                });
        builder.setNegativeButton(R.string.main_unlock_not_dialog_no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                    }
                });
        builder.create().show();
    }

    //提交交通数据
    public void onSubmitData(int state) {
        showLoadingDialog(R.string.traffic_submiting);
        SubmitTrafficInfo submitRequest = new SubmitTrafficInfo(mLatitude, mLongitude, state, onResultListener);
        submitRequest.setDelay(1000);
        submitRequest.execute();
    }

    // 检查上次提交时间，超过5分钟才允许再次提交
    public Boolean JudgePressedTime() {
        String pressed_time = MyApplication.getInstance().getSetting("pressed_time", "");
        Boolean canSubmit;
        if (pressed_time != null && !pressed_time.isEmpty()) {
            long storedTime = Long.valueOf(pressed_time);
            if (System.currentTimeMillis() - storedTime > 5 * 60 * 1000) {
                canSubmit = true;
            } else {
                canSubmit = false;
            }
        } else {
            canSubmit = true;
        }
        return canSubmit;
    }

    // 查询抽奖状态
    public void JudgeLuckInfo() {
        LuckTrafficInfo luckTrafficInfo = new LuckTrafficInfo(
                onResultListener);
        luckTrafficInfo.setDelay(1000);
        luckTrafficInfo.execute();
    }

    // 数据消息显示2秒自动隐藏
    private void showResultMessage(int res) {
        handler.removeMessages(MSG_DISMISS_ERROR_INFO);
        handler.sendEmptyMessageDelayed(MSG_DISMISS_ERROR_INFO, 2 * 1000);
        show_result_View.setVisibility(View.VISIBLE);
        show_result_View.setText(res);
    }

    // 网络连接判断
    public boolean isNetworkConnected() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isAvailable();
        } else {
            return false;
        }
    }

    // 按钮点击跳转
    public void onLuckResultClick(View v) {
        show_resultLuckBtn.setVisibility(View.GONE);
        startActivity(new Intent(this, LuckRestltActivity.class));
    }

    //停止摇一摇监听
    @Override
    protected void onStop() {
        super.onStop();
        if (mShakeListener != null) {
            mShakeListener.stop();
        }
    }

}
