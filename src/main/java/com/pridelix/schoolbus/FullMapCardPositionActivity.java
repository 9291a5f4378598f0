/*
 * Shows one card's position as a marker on a full-screen Google map and pans back to it on demand.
 * onCreate splits the "position_map" extra into the lat and lng strings and requests the map
 * asynchronously. onMapReady then reads the student details from the same intent, sets the shared
 * status text, installs the info window adapter, and places the marker. The adapter reads the
 * activity's status field each time it draws, while its other values are fixed when it is built.
 * Every lifecycle callback is forwarded to the MapView, which the map needs in order to render.
 */
package com.pridelix.schoolbus;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pridelix.schoolbus.utils.ScreenUtil;

public class FullMapCardPositionActivity extends AppCompatActivity implements OnMapReadyCallback {
    private MapView mMapView;
    private GoogleMap mMap;
    private String lat,lng;
    /**
     * Stays null until onMapReady adds the marker; the locate button checks this before moving the
     * camera.
     */
    private Marker mMarker; //图标
    /**
     * Written in onMapReady and read by CustomAdapter whenever the info window is drawn; it stays
     * empty for status codes other than 0 or 1.
     */
    private String status = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.INSTANCE.setCustomDensityByShortEdge(this, getApplication());
        setContentView(R.layout.activity_full_map_card_position);
        mMapView = findViewById(R.id.full_map_view);
        // MapView needs its own onCreate with the saved state before it can load, so the state
        // bundle is passed straight through.
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);

        Intent intent = getIntent();
        String map_position = intent.getStringExtra("position_map");
        // The extra must be "lat,lng" text and is split at the first comma, e.g. "22.5,114.1"
        // gives lat "22.5" and lng "114.1"; both stay strings until onMapReady parses them.
        lat = map_position.substring(0,map_position.indexOf(","));
        lng = map_position.substring(map_position.indexOf(",")+1,map_position.length());
        Log.e("lake", "full map onCreate: lat="+lat+"lng="+lng );

        ImageView full_map_location = findViewById(R.id.full_map_location);
        // Back closes the screen with a fade in place of the default transition.
        findViewById(R.id.full_map_card_back).setOnClickListener(view -> {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        });

        // Before the map is ready or the marker exists this tap does nothing; afterwards it
        // animates back to the marker at zoom 15.
        full_map_location.setOnClickListener(view -> {
            if (null != mMap) {
                if (null != mMarker) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mMarker.getPosition(), 15));
                }
            }
        });

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        UiSettings mUiSettings = mMap.getUiSettings();
        mUiSettings.setCompassEnabled(false);

        Intent intent = getIntent();
        String name = intent.getStringExtra("student_position_map_name");
        String id = intent.getStringExtra("student_position_map_id");
        String cardid = intent.getStringExtra("student_position_map_cardid");
        String plate = intent.getStringExtra("student_position_map_plate");
        // A missing status extra defaults to 0, which shows the off-car text.
        int item_status = intent.getIntExtra("student_position_map_status",0);
        String time = intent.getStringExtra("student_position_map_time");

        if (item_status==0){
            status = getString(R.string.card_off_car);
        }else if (item_status==1){
            status = getString(R.string.card_on_car);
        }


        // Name, id, card id, plate and time are copied into the adapter now, but status is read
        // from the field at draw time.
        mMap.setInfoWindowAdapter(new CustomAdapter(name,id,cardid,plate,time));
        // Returning true consumes the click, so the map's default handling is skipped; the handler
        // shows the info window and animates to zoom 15 itself.
        mMap.setOnMarkerClickListener(marker -> {
            marker.showInfoWindow ();
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 15));
            return true;
        });

        if (null != mMap) {
            // Double.parseDouble throws if either part of the position extra is not numeric.
            LatLng cardPosition = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
            // The first call adds the marker with the coord icon and jumps the camera there; if a
            // marker already exists it is only moved.
            if (null == mMarker) {
                BitmapDescriptor b_descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.coord);
                mMarker = mMap.addMarker(new MarkerOptions().icon(b_descriptor).position(cardPosition).title("Card Location"));
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cardPosition, 15));
            } else {
                mMarker.setPosition(cardPosition);
            }
        }

    }

    /**
     * onStart, onResume, onPause, onStop and onDestroy each forward to the MapView so the map
     * follows the activity's lifecycle.
     */
    @Override
    public void onStart() {
        super.onStart();
        mMapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mMapView.onStop();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    /**
     * Supplies the whole info window frame from a custom layout filled with the student details.
     */
    class CustomAdapter implements GoogleMap.InfoWindowAdapter {
        String name = "";
        String id = "";
        String cardid = "";
        String plate = "";
        String time = "";

        public CustomAdapter(String name, String id,String cardid,String plate,String time) {
            this.name = name;
            this.id = id;
            this.cardid = cardid;
            this.plate = plate;
            this.time = time;
        }
        @Override
        public View getInfoWindow(Marker marker) {
            // 获取自定义的气泡样式
            View view = getLayoutInflater().inflate(R.layout.full_map_infowindow_info, null);
            TextView name_textView = view.findViewById(R.id.full_info_window_name);
            TextView id_textView = view.findViewById(R.id.full_info_window_id);
            TextView cardid_textView = view.findViewById(R.id.full_info_window_cardid);
            TextView plate_textView = view.findViewById(R.id.full_info_window_plate);
            TextView status_textView = view.findViewById(R.id.full_info_window_status);
            TextView time_textView = view.findViewById(R.id.full_info_window_time);
            name_textView.setText(name);
            id_textView.setText(id);
            cardid_textView.setText(cardid);
            plate_textView.setText(plate);
            status_textView.setText(status);
            time_textView.setText(time);
            return view;
        }

        /**
         * The map asks for contents only when getInfoWindow returns null, which never happens
         * here.
         */
        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }
}
