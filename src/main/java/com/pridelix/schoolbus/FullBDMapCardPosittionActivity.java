/*
 * Shows one card's position on a full-screen Baidu map, reading a "lat,lng" string and the
 * student's details from the launching intent. onCreate sets up the map, places a single marker
 * and zooms to it. Tapping the marker opens an info window built from those intent values and
 * recentres on the marker. Tapping elsewhere on the map closes the window, and a location button
 * recentres on the marker. The map view's resume, pause and destroy calls follow the activity's
 * own.
 */
package com.pridelix.schoolbus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

public class FullBDMapCardPosittionActivity extends Activity {
    /**
     * Text for the on/off-car state, picked once in onCreate and read later by the marker click
     * listener; it stays empty for status codes other than 0 or 1.
     */
    private String status = "";
    private BaiduMap mBaiduMap;
    private Marker mMarker;
    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /***
         * 使用百度地图sdk前，需要先初始化context信息
         *
         */
        SDKInitializer.initialize(getApplicationContext());
        // The layout holds the MapView, so it is inflated only after the SDK has been initialised.
        setContentView(R.layout.activity_full_bdmap_card_posittion);
        Intent intent = getIntent();
        //地图
        String position_map = intent.getStringExtra("position_map");
        // The extra is split at its first comma, so "22.54,113.95" gives lat "22.54" and lng
        // "113.95"; a missing extra or one without a comma throws here and the screen never opens.
        String lat = position_map.substring(0, position_map.indexOf(","));
        String lng = position_map.substring(position_map.indexOf(",") + 1, position_map.length());
        String name = intent.getStringExtra("student_position_map_name");
        String id = intent.getStringExtra("student_position_map_id");
        String cardid = intent.getStringExtra("student_position_map_cardid");
        String plate = intent.getStringExtra("student_position_map_plate");
        // A missing status extra defaults to 0, which shows the off-car text.
        int status_int = intent.getIntExtra("student_position_map_status", 0);
        String time = intent.getStringExtra("student_position_map_time");
        Log.e("lake", "full map onCreate: lat=" + lat + "lng=" + lng);
        if (status_int == 0) {
            status = getString(R.string.card_off_car);
        } else if (status_int == 1) {
            status = getString(R.string.card_on_car);
        }

        mapView = findViewById(R.id.full_bmap_view);
        mBaiduMap = mapView.getMap();
        //设置地图模型 普通模式
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.getUiSettings().setCompassEnabled(false);
        mapView.showZoomControls(false);
        // The listener keeps the intent values from onCreate and builds a new info window view on
        // each click, so the window always shows the same details for the one marker.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                View view = getLayoutInflater().inflate(R.layout.full_map_infowindow_info, null);
                TextView full_info_window_name = view.findViewById(R.id.full_info_window_name);
                TextView full_info_window_id = view.findViewById(R.id.full_info_window_id);
                TextView full_info_window_cardid = view.findViewById(R.id.full_info_window_cardid);
                TextView full_info_window_plate = view.findViewById(R.id.full_info_window_plate);
                TextView full_info_window_status = view.findViewById(R.id.full_info_window_status);
                TextView full_info_window_time = view.findViewById(R.id.full_info_window_time);
                full_info_window_name.setText(name);
                full_info_window_id.setText(id);
                full_info_window_cardid.setText(cardid);
                full_info_window_plate.setText(plate);
                full_info_window_status.setText(status);
                full_info_window_time.setText(time);
                // The -110 is the window's y offset from the marker's position; the map shows only
                // one info window at a time.
                InfoWindow mInfoWindow = new InfoWindow(view, marker.getPosition(), -110);
                mBaiduMap.showInfoWindow(mInfoWindow);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(marker.getPosition(), 15.0F));
                // Returning true marks the click as handled by this listener.
                return true;
            }
        });

        /**
         * 地图点击
         */
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                //提示框信息框消失
                mBaiduMap.hideInfoWindow();
            }

            @Override
            public void onMapPoiClick(MapPoi mapPoi) {
            }
        });

        if (null != mBaiduMap) {
            // parseDouble throws on text that is not a number, so both halves of position_map must
            // be plain decimals.
            LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
            if (mMarker == null) {
                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
                        .fromResource(R.mipmap.coord);
                MarkerOptions options = new MarkerOptions()
                        .icon(bitmapDescriptor)
                        .position(latLng)
                        .title("Card Location");

                // The overlay is kept as a Marker so the location button can read its position
                // later.
                mMarker = (Marker) mBaiduMap.addOverlay(options);
                // Zoom level 15 is also used by the marker click and the location button, so every
                // recentring looks the same.
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, 15.0F));
            } else {
                mMarker.setPosition(latLng);
            }
        }
        ImageView full_bdmap_location = findViewById(R.id.full_bmap_location);
        // Closes the screen with a fade rather than the default transition.
        findViewById(R.id.full_bmap_card_back).setOnClickListener(v -> {
            this.finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        });
        full_bdmap_location.setOnClickListener(v -> {
            // Does nothing until the marker has been placed.
            if (mBaiduMap != null && mMarker != null) {
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(mMarker.getPosition(), 15.0F));
            }
        });
    }

    // The map view is told of each lifecycle step, so that it can release what it holds.
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
