/*
 * Shows a Google map with the user's own position, one heading-shaped marker per selected bus that
 * has GPS data, and, on demand, the route line bound to each selected bus. changeMapMark takes the
 * selected buses and fills the terid and vid lists. parseGpsInfo and parseDevInfo fill mGpsMap and
 * mDevOnlineMap. refreshMapMarker turns those into one background icon task per bus, and each task
 * adds its marker on the main thread. Route lines come from a server request in
 * DrawCarLineInMapTask, are kept in polylineMap by vid, and are shown or hidden by the track
 * button. Location updates are registered in onResume and removed in onPause.
 */
package com.pridelix.schoolbus.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ceiba.common.OSIGPSInfo;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.pridelix.schoolbus.MainActivity;
import com.pridelix.schoolbus.R;
import com.pridelix.schoolbus.common.Contant;
import com.pridelix.schoolbus.common.ErrorCode;
import com.pridelix.schoolbus.entity.SchoolBusBindLineEntity;
import com.pridelix.schoolbus.entity.SchoolBusEntity;
import com.pridelix.schoolbus.entity.StudentEntity;
import com.pridelix.schoolbus.utils.HttpUtils;
import com.pridelix.schoolbus.utils.LogManager;
import com.pridelix.schoolbus.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own map-ready callback, location listener and click listener, so it passes
 * this to the map view, the location manager and the three buttons.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback, LocationListener ,View.OnClickListener {
    private static final String TAG = MapFragment.class.getSimpleName();
    private MapView mMapView;
    private ImageView mBtnTrack;
    /**
     * Fetched once in onCreate, then used by checkEnableLocation to register this listener and by
     * onPause to unregister it.
     */
    private LocationManager mLocationManager;
    /**
     * Stays null until onMapReady runs; onLocationChanged, the my-location button and the marker
     * task check for null before using it.
     */
    private GoogleMap mMap;
    //用于绘制我的位置的marker
    private Marker mMarker = null;    //用于绘制车在地图中的位置的维护的Marker队列
    /**
     * Keyed by device id (terid), with one marker per bus; entries are written by
     * DrawCarMakerInMapTask.onPostExecute and pruned by refreshMapMarker when a bus is deselected.
     */
    private final Map<String, Marker> mCarMarkerMap = new HashMap<>();
    /**
     * Track button state; while true, changeMapMark also keeps the drawn lines in step with the
     * selection.
     */
    private boolean isShowLine = false;
    /**
     * Drawn route lines keyed by vid, the key that DrawCarLineInMapTask produces from the bind
     * list.
     */
    private Map<Integer, Polyline> polylineMap = new HashMap<>();
    /**
     * Terids of the currently selected buses, rebuilt by changeMapMark in the same order as the
     * vid list below.
     */
    private final List<String> mListSchoolBusId = new ArrayList<>();
    private final List<Integer> mListSchoolBusVid = new ArrayList<>();
    /**
     * Latest parsed fix per device id; each parseGpsInfo call overwrites the entry for its device.
     */
    private final Map<String, OSIGPSInfo> mGpsMap = new HashMap<>();
    /**
     * Online status per terid from parseDevInfo; a status of 0 selects the busf icon set. It is
     * also the lock object for readers on other threads.
     */
    private final Map<String, Integer> mDevOnlineMap = new HashMap<>();
    /**
     * Last non-empty selection, kept only so getCarLicenseFromDevid can label markers.
     */
    private List<StudentEntity.DataBean.BindBean> mListBusId = new ArrayList<>();
    /**
     * Only the latest line task is kept; starting a new one cancels the previous one first.
     */
    private DrawCarLineInMapTask mDrawCarLineInMapTask = null;
    /**
     * Together with showInfoWindowName, records which marker's info window the user opened,
     * matched by the marker title, so marker refreshes can reopen it.
     */
    public boolean isShowInfoWindow = false;
    public String showInfoWindowName = "";

    /**
     * The arguments bundle is empty; the fragment takes all its data later through public methods.
     */
    public static Fragment newInstance() {
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_map, container, false);

        mMapView = view.findViewById(R.id.map_view);
        // MapView needs each lifecycle call forwarded; this one is paired with the onStart,
        // onResume, onPause, onStop and onDestroy forwards below.
        mMapView.onCreate(savedInstanceState);

        ImageView btnMyLocation = view.findViewById(R.id.map_btn_my_location);
        ImageView btnSelectStudent = view.findViewById(R.id.map_btn_studentGroup);
        mBtnTrack = view.findViewById(R.id.map_btn_track);
        btnSelectStudent.setOnClickListener(this);
        btnMyLocation.setOnClickListener(this);
        mBtnTrack.setOnClickListener(this);

        // The map arrives later in onMapReady, so location fixes and marker results that come
        // before it find mMap null and are skipped.
        mMapView.getMapAsync(this);

        return view;
    }

    @Override
    public void onMapReady( GoogleMap googleMap ) {
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.getUiSettings().setCompassEnabled(false);
        //设置标记点击监听
        mMap.setOnMarkerClickListener(marker -> {
            marker.showInfoWindow();
            isShowInfoWindow = true;
            showInfoWindowName = marker.getTitle();
            return true;
        });
        //设置空白处点击监听
        mMap.setOnMapClickListener(latLng -> {
            isShowInfoWindow = false;
            showInfoWindowName = "";
        });
    }

    /**
     * Without fine location permission it only requests it and returns. Otherwise it registers
     * this fragment for network-provider updates at most every 1000 ms or every 10 m of movement.
     */
    private void checkEnableLocation() {
        if (ContextCompat.checkSelfPermission(
                getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Contant.REQUEST_PERMISSION_LOCATION);
        } else {
            Log.e(TAG, "checkEnableLocation: 开启定位服务");
            // Only the network provider is used, so a device without it gets no own-location
            // marker.
            if (!mLocationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                //设备不支持网络定位
                LogManager.d(TAG, "isContains not network");
                return;
            }

            // Called on each onResume; registering the same listener again replaces the earlier
            // request, and onPause removes it.
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000,
                    10, this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // The request code must match the one passed in checkEnableLocation. A grant retries the
        // registration; a denial only shows a toast until the next onResume.
        if (requestCode == Contant.REQUEST_PERMISSION_LOCATION) {
            // grantResults can be empty when the request is interrupted, which is treated as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkEnableLocation();
            } else {
                Toast.makeText(getActivity(), getString(
                        R.string.map_location_no_permission), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mMapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();

        // Re-registers on every resume, since onPause drops the updates.
        checkEnableLocation();
    }

    @Override
    public void onLocationChanged( Location location ) {
        Log.e(TAG, "onLocationChanged: lat==" + location.getLatitude() + " lng==" + location.getLongitude());

        if (mMap != null) {
            // Fixes that arrive before the map is ready are dropped rather than queued.
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            // Only the first fix centres the camera; later fixes just move the marker, so the view
            // is not pulled back while the user pans.
            if (mMarker == null) {
                //画标记，Marker
                final BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.coord);
                mMarker = mMap.addMarker(
                        new MarkerOptions().icon(descriptor).position(latLng).title("MyLocation"));

                mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));//定位到中心点
            } else {
                mMarker.setPosition(latLng);
            }
        }
    }

    /**
     * The three provider callbacks below only log; a provider turning on or off does not change
     * the map.
     */
    @Override
    public void onStatusChanged( String provider, int status, Bundle bundle ) {
        Log.e(TAG, "onStatusChanged: " + provider);
    }

    @Override
    public void onProviderEnabled( String provider ) {
        Log.e(TAG, "onProviderEnabled: " + provider);
    }

    @Override
    public void onProviderDisabled( String provider ) {
        Log.e(TAG, "onProviderDisabled: " + provider);
    }

    @Override
    public void onClick( View view ) {
        switch (view.getId()) {
            case R.id.map_btn_my_location:
                // Does nothing until the map is ready and the first own-location fix has placed
                // mMarker.
                if (mMap == null) return;
                if (mMarker == null) return;
                // With no cars, the map zooms to the user's own point instead.
                if (mCarMarkerMap != null && mCarMarkerMap.size() > 0) {
                    // Builds a box centred on the user that reaches the farthest car in each axis.
                    // For example, with the user at (10, 20) and cars at (10.3, 19.9) and (9.8,
                    // 20.1), tempIat is 0.3 and tempIng 0.1, so the box runs from (9.7, 19.9) to
                    // (10.3, 20.1).
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    double tempIat = 0.0;//纬度
                    double tempIng = 0.0;//经度
                    builder.include(mMarker.getPosition());//中心点
                    for (Map.Entry<String, Marker> entry : mCarMarkerMap.entrySet()) {
                        LatLng carPosition = entry.getValue().getPosition();
                        // Taking the largest absolute offset makes the box symmetric, which keeps
                        // the user at its centre instead of just fitting the cars.
                        if (tempIat < Math.abs(carPosition.latitude - mMarker.getPosition().latitude)) {
                            tempIat = Math.abs(carPosition.latitude - mMarker.getPosition().latitude);
                        }
                        if (tempIng < Math.abs(carPosition.longitude - mMarker.getPosition().longitude)) {
                            tempIng = Math.abs(carPosition.longitude - mMarker.getPosition().longitude);
                        }
                    }
                    //西南
                    builder.include(new LatLng(mMarker.getPosition().latitude - tempIat, mMarker.getPosition().longitude - tempIng));
                    //东北
                    builder.include(new LatLng(mMarker.getPosition().latitude + tempIat, mMarker.getPosition().longitude + tempIng));
                    // Padding is 100 pixels on each side of the bounds.
                    mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));//前一个参数是地理位置，后一个是两边的边际
                } else {
                    // Zoom level 15 around the user when no car marker exists.
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mMarker.getPosition(), 15f));//根据中心点缩放比列缩放
                }
                break;
            case R.id.map_btn_studentGroup:
                ((MainActivity) getActivity()).openDrawLayout(true);
                break;
            case R.id.map_btn_track:
                //切换路线
                if (!isShowLine) {
                    isShowLine = true;
                    mBtnTrack.setImageResource(R.mipmap.track_press);
                    if (polylineMap != null && polylineMap.size() > 0) {
                        for(Map.Entry<Integer,Polyline> m : polylineMap.entrySet()){
                            polylineMap.get(m.getKey()).setVisible(true);
                        }
                        return;
                    }else {
                        //开始绘制
                        if (mDrawCarLineInMapTask != null) {
                            mDrawCarLineInMapTask.cancel(true);
                            mDrawCarLineInMapTask = null;
                        }
                        mDrawCarLineInMapTask = new DrawCarLineInMapTask();
                        mDrawCarLineInMapTask.execute();
                    }
                } else {
                    // Hiding keeps the polyline handles, so the next toggle on shows them again
                    // without a new request.
                    isShowLine = false;
                    mBtnTrack.setImageResource(R.mipmap.track);
                    //隐藏所有线路
                    if (polylineMap != null && polylineMap.size() > 0) {
                        for(Map.Entry<Integer,Polyline> m : polylineMap.entrySet()){
                            polylineMap.get(m.getKey()).setVisible(false);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Fetches the lines bound to a snapshot of the selected vids on a worker thread, converts each
     * line's point string into PolylineOptions keyed by vid, then replaces polylineMap with newly
     * drawn lines on the main thread.
     */
    class DrawCarLineInMapTask extends AsyncTask<Void, Void, Map<Integer, PolylineOptions>> {
        private MainActivity mainActivity;
        private List<Integer> vids;
        /**
         * Set per task instance, so each fresh draw starts with a green first line.
         */
        boolean isFirst = true;

        public DrawCarLineInMapTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Captured on the main thread so the worker can read mServer without calling
            // getActivity.
            mainActivity = ((MainActivity) MapFragment.this.getActivity());
            // The worker reads this copy; the selection may change on the main thread meanwhile.
            vids = new ArrayList<>(mListSchoolBusVid);
        }

        @Override
        protected Map<Integer, PolylineOptions> doInBackground( Void... voids ) {
            // The request runs on the worker thread; a null response gives an empty map, and
            // onPostExecute then leaves the current lines alone.
            SchoolBusBindLineEntity schoolBusBindLine = HttpUtils.getInstance().getBindLine(mainActivity.mServer, vids);
            Map<Integer, PolylineOptions> polylineOptions = new HashMap<>();
            if (schoolBusBindLine == null) return polylineOptions;
            PolylineOptions mPolylineOptions;
            if (schoolBusBindLine.getErrorcode() == ErrorCode.REQUEST_SUCCESS) {
                //解析出车辆ID与路线ID之间的关系
                Map<Integer, Integer> vidOfLine = new HashMap<>();
                for (int i = 0; i < schoolBusBindLine.getData().getBind().size(); i++) {
                    vidOfLine.put(schoolBusBindLine.getData().getBind().get(i).getLineid(), schoolBusBindLine.getData().getBind().get(i).getVid());
                }
                //解析出各条线路的绘图路线
                for (int i = 0; i < schoolBusBindLine.getData().getLine().size(); i++) {
                    mPolylineOptions = new PolylineOptions();
                    // Points are stored as "lat,lng" pairs joined by semicolons, for example
                    // "22.5,113.9;22.6,114.0" gives two LatLng vertices in that order.
                    String[] points = schoolBusBindLine.getData().getLine().get(i).getPoints().split(";");
                    for (String point : points) {
                        String[] coordinates = point.split(",");
                        double lat = Double.parseDouble(coordinates[0]);
                        double lng = Double.parseDouble(coordinates[1]);
                        Log.e(TAG, "doInBackground: LatLng=(" + lat + "," + lng + ")");
                        LatLng latLng = new LatLng(lat, lng);
                        mPolylineOptions.add(latLng);
                    }
                    //"{vid:PolylineOptions}"
                    polylineOptions.put(vidOfLine.get(schoolBusBindLine.getData().getLine().get(i).getLineid()), mPolylineOptions);
                }
            }
            return polylineOptions;
        }

        @Override
        protected void onPostExecute( Map<Integer, PolylineOptions> polylineOptionsOfVid ) {
            super.onPostExecute(polylineOptionsOfVid);
            if (polylineOptionsOfVid == null) return;

            if (polylineOptionsOfVid.size() <= 0) return;
            // An empty result returns early, so lines already drawn stay in place. Old lines are
            // hidden before their handles are dropped.
            for (Polyline old : MapFragment.this.polylineMap.values()) {
                old.setVisible(false);
            }
            MapFragment.this.polylineMap.clear();
            // Colours are picked with replacement, so two lines may share a colour, including
            // green only for the first.
            int[] colors = new int[]{Color.BLUE, Color.RED, Color.BLACK, Color.GRAY, Color.YELLOW, Color.CYAN, Color.DKGRAY};
            Random random = new Random();
            int currentColor = Color.GREEN;
            for (Map.Entry<Integer, PolylineOptions> entry : polylineOptionsOfVid.entrySet()) {
                // The first line is green, the others take a random colour from the palette.
                if (!isFirst) {
                    currentColor = colors[random.nextInt(colors.length)];
                }
                isFirst = false;
                // color() sets the colour on the same options object, which is then drawn.
                Polyline polyline = MapFragment.this.mMap.addPolyline(entry.getValue().color(currentColor));
                MapFragment.this.polylineMap.put(entry.getKey(), polyline);
            }
        }
    }

    /**
     * Syncs car markers with the current selection. An empty selection removes every marker.
     * Otherwise each selected bus that has a fix gets an icon task, and markers of deselected
     * buses are removed. It locks mGpsMap and then mDevOnlineMap, in that order.
     */
    public void refreshMapMarker() {
        if (mMapView == null) return;
        synchronized (mGpsMap) {
            synchronized (mDevOnlineMap) {
                if (mListSchoolBusId.size() <= 0) {
                    //没有任何车辆勾选，则移除所有Marker
                    for (Map.Entry<String, Marker> entry : mCarMarkerMap.entrySet()) {
                        //移除出地图
                        Log.e(TAG, "removeMapMarker: 移除出地图：" + entry.getKey());
                        entry.getValue().remove();
                    }
                    mCarMarkerMap.clear();
                    return;
                }
                // Returning here also skips the pruning step below while no fix has been parsed
                // yet.
                if (mGpsMap.size() <= 0) return;

                for (int i = 0; i < mListSchoolBusId.size(); i++) {
                    Log.e(TAG, "refreshMapMarker: id=" + mListSchoolBusId.get(i));
                    if (mGpsMap.containsKey(mListSchoolBusId.get(i))) {//车辆有GPS数据
                        Log.e(TAG, "refreshMapMarker: 画到地图上 ：" + mListSchoolBusId.get(i));
                        OSIGPSInfo info = mGpsMap.get(mListSchoolBusId.get(i));
                        SchoolBusEntity item = new SchoolBusEntity();
                        item.setID(info.DeviceId);
                        String carLicense = getCarLicenseFromDevid(info.DeviceId);
                        if(!TextUtils.isEmpty(carLicense)){
                            item.setName(carLicense);
                        }else {
                            item.setName(info.DeviceId);
                        }
                        // Course and speed arrive scaled by 100. For example, course 9000 becomes
                        // angle 90, which selects the 90-degree icon, and speed 4500 shows as
                        // 45KM/H.
                        item.setAngle(info.course / 100);
                        item.setSpeed(info.speed / 100);
                        item.setPosition(new LatLng(info.latitude, info.logitude));
                        // Each bus gets its own task on the shared pool, so markers appear after
                        // this method returns and in no fixed order; the pruning below runs before
                        // they are placed.
                        new MapFragment.DrawCarMakerInMapTask(item, mDevOnlineMap)
                                .executeOnExecutor(ThreadPoolManager.getInstance().getMutilExecute());
                    }
                }
                //更新完后移除不对的
                List<String> removedIds = new ArrayList<>();
                for (Map.Entry<String, Marker> entry : mCarMarkerMap.entrySet()) {//维护的数据中
                    if (!mListSchoolBusId.contains(entry.getKey())) {//请求的数据中是否有该标记点，没有则移除
                        //移除出地图
                        Log.e(TAG, "removeMapMarker: 移除出地图：" + entry.getKey());
                        removedIds.add(entry.getKey());
                        // Removing the marker whose info window is open clears the open-window
                        // state; another car's open window stays.
                        if(isShowInfoWindow){
                            // Titles include the speed, so the match is against the full title
                            // text that was recorded when the window was opened.
                            if(entry.getValue().getTitle().equals(showInfoWindowName)){
                                //关闭当前显示的InfoWindow
                                entry.getValue().hideInfoWindow();
                                isShowInfoWindow = false;
                                showInfoWindowName = "";
                            }
                        }
                        entry.getValue().remove();
                    }
                }
                if (removedIds.size() > 0) {
                    for (int i = 0; i < removedIds.size(); i++) {
                        mCarMarkerMap.remove(removedIds.get(i));
                    }
                }
            }
        }
    }

    /**
     * Chooses the icon for one bus off the main thread from its angle and online status, then
     * replaces that bus's marker on the main thread.
     */
    class DrawCarMakerInMapTask extends AsyncTask<Void, Void, BitmapDescriptor> {
        private final SchoolBusEntity schoolBusEntity;
        private final Map<String, Integer> devOnlineMap;

        public DrawCarMakerInMapTask(SchoolBusEntity schoolBusEntity, Map<String, Integer> devOnlineMap) {
            this.schoolBusEntity = schoolBusEntity;
            this.devOnlineMap = devOnlineMap;
        }

        @Override
        protected BitmapDescriptor doInBackground( Void... voids ) {
            //生成用于显示的图标
            int statusOnline = 0;
            // The online map is read on a worker thread while parseDevInfo may be writing to it,
            // so both hold its lock.
            synchronized (devOnlineMap) {
                if (devOnlineMap.containsKey(schoolBusEntity.getID())) {
                    statusOnline = devOnlineMap.get(schoolBusEntity.getID());
                }
            }
            // A device missing from the online map keeps status 0 and gets the busf icon variant.
            return BitmapDescriptorFactory.fromResource(getResourceOfAngle(schoolBusEntity.getAngle(), statusOnline));
        }

        @Override
        protected void onPostExecute( BitmapDescriptor bitmapDescriptor ) {
            super.onPostExecute(bitmapDescriptor);
            // Results that arrive before the map is ready are dropped; the next refresh creates
            // them.
            if (MapFragment.this.mMap == null) return;
            boolean reopenInfoWindow = false;
            //维护MarkerMap,描点，如果已有该点则先移除，再重新创建
            if (MapFragment.this.mCarMarkerMap.size() > 0) {
                // Updating a car means removing its old marker and adding a new one. If that car's
                // info window was open, reopenInfoWindow reopens it on the new marker so the user keeps
                // seeing it across refreshes.
                if (MapFragment.this.mCarMarkerMap.containsKey(schoolBusEntity.getID())) {//Marker队列中有该Marker，则更新
                    Marker marker = MapFragment.this.mCarMarkerMap.get(schoolBusEntity.getID());
                    if(MapFragment.this.isShowInfoWindow && MapFragment.this.showInfoWindowName.equals(marker.getTitle())){
                        reopenInfoWindow = true;
                        marker.hideInfoWindow();
                    }
                    marker.remove();
                }
            }
            // The title is both the visible label and the key used to match the open info window,
            // so the reopened window takes the new title (its speed may have changed).
            MarkerOptions markerOptions = new MarkerOptions().icon(bitmapDescriptor).position(schoolBusEntity.getPosition()).title(schoolBusEntity.getSpeed()+"KM/H | "+schoolBusEntity.getName());
            Marker marker = MapFragment.this.mMap.addMarker(markerOptions);
            if(reopenInfoWindow){
                marker.showInfoWindow();
                MapFragment.this.showInfoWindowName = marker.getTitle();
            }
            // put replaces the entry for the removed marker, so the map keeps exactly one marker
            // per device id.
            MapFragment.this.mCarMarkerMap.put(schoolBusEntity.getID(), marker);
        }
    }

    /**
     * Expects a JSON array of objects with a device id under "d" and a position object under "p".
     * In "p", "j" and "w" hold the longitude and latitude as strings, and "c", "h", "s", "t" and
     * "v" hold integers. Keys that are absent leave the field at its default. It only updates
     * mGpsMap; markers change on the next refreshMapMarker.
     */
    public void parseGpsInfo( String result ) {
        OSIGPSInfo item;
        List<OSIGPSInfo> listGpsInfo = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(result);
            JSONObject item_pos;
            for (int i = 0; i < array.length(); i++) {
                item = new OSIGPSInfo();
                if (array.getJSONObject(i).has("d")) {
                    item.DeviceId = array.getJSONObject(i).getString("d");
                }
                if (array.getJSONObject(i).has("p")) {
                    item_pos = array.getJSONObject(i).getJSONObject("p");
                    if (item_pos.has("c")) {
                        item.course = item_pos.getInt("c");
                    }
                    if (item_pos.has("h")) {
                        item.high = item_pos.getInt("h");
                    }
                    if (item_pos.has("j")) {
                        item.logitude = Double.parseDouble(item_pos.getString("j"));
                    }
                    if (item_pos.has("s")) {
                        item.speed = item_pos.getInt("s");
                    }
                    if (item_pos.has("t")) {
                        item.timeInfo = item_pos.getInt("t");
                    }
                    if (item_pos.has("v")) {
                        item.locationState = item_pos.getInt("v");
                    }
                    if (item_pos.has("w")) {
                        item.latitude = Double.parseDouble(item_pos.getString("w"));
                    }
                }
                // A later element for the same device replaces the earlier fix.
                mGpsMap.put(item.DeviceId,item);
                listGpsInfo.add(item);
            }
        } catch (JSONException e) {
            // A bad element ends parsing, but fixes stored before it stay in mGpsMap.
            LogManager.e("parseGpsInfo", "JSONException err:" + e);
        }
    }

    /**
     * Reads "terid" and "status" as parallel arrays paired by index. For example, terid ["A","B"]
     * with status [1,0] stores A as 1 and B as 0, and B then gets the busf icons. If status is
     * shorter, getInt throws and the pairs already stored stay.
     */
    public void parseDevInfo( String result ) {
        Map<String, Integer> map = new HashMap<>();
        try {
            JSONObject obj = new JSONObject(result);
            if (obj.has("terid") && obj.has("status")) {
                JSONArray arrayID = obj.getJSONArray("terid");
                JSONArray arrayStatus = obj.getJSONArray("status");
                for (int i = 0; i < arrayID.length(); i++) {
                    String devID = arrayID.getString(i);
                    int status = arrayStatus.getInt(i);
                    map.put(devID, status);
                    // Locked per put because DrawCarMakerInMapTask reads this map on pool threads.
                    synchronized (mDevOnlineMap) {
                        mDevOnlineMap.put(devID,status);
                    }
                }
            }
        } catch (JSONException e) {
            LogManager.e("parseDevInfo", "JSONException err:" + e);
        }
    }

    /**
     * Splits the heading into eight sectors around multiples of 45 degrees and picks the busf icon
     * when the status is 0. For example, angle 200 falls in 162 to 206 and gives bus180, or
     * busf180 when offline.
     */
    private int getResourceOfAngle( int angle, int OnlineStatus ) {
        // && binds tighter than ||, so this is 342 to 360 or 0 to 26, the sector that wraps around
        // north.
        if (angle >= 342 && angle <= 360 || angle >= 0 && angle < 27) {
            if (OnlineStatus == 0) {
                return R.mipmap.busf0;
            }
            return R.mipmap.bus0;

        } else if (angle >= 27 && angle < 72) {
            if (OnlineStatus == 0) {
                return R.mipmap.busf45;
            }
            return R.mipmap.bus45;

        } else if (angle >= 72 && angle < 117) {
            if (OnlineStatus == 0) {
                return R.mipmap.busf90;
            }
            return R.mipmap.bus90;

        } else if (angle >= 117 && angle < 162) {
            if (OnlineStatus == 0) {
                return R.mipmap.busf135;
            }
            return R.mipmap.bus135;

        } else if (angle >= 162 && angle < 207) {
            if (OnlineStatus == 0) {
                return R.mipmap.busf180;
            }
            return R.mipmap.bus180;

        } else if (angle >= 207 && angle < 252) {
            if (OnlineStatus == 0) {
                return R.mipmap.busf225;
            }
            return R.mipmap.bus225;

        } else if (angle >= 252 && angle < 297) {
            if (OnlineStatus == 0) {
                return R.mipmap.busf270;
            }
            return R.mipmap.bus270;


        } else if (angle >= 297 && angle < 342) {
            if (OnlineStatus == 0) {
                return R.mipmap.busf315;
            }
            return R.mipmap.bus315;

        }
        // Angles outside 0 to 360, such as negative values, fall back to busf0 whatever the
        // status.
        return R.mipmap.busf0;
    }

    /**
     * Rebuilds the terid and vid lists from the new selection, brings the drawn lines into line
     * with it when lines are shown, and then refreshes the car markers.
     */
    public void changeMapMark( List<StudentEntity.DataBean.BindBean> listBusId ) {
        mListSchoolBusVid.clear();
        mListSchoolBusId.clear();
        // For an empty selection, lines are hidden and forgotten, and refreshMapMarker, seeing an
        // empty id list, removes every car marker; mListBusId keeps the previous selection.
        if (listBusId == null || listBusId.size() <= 0) {//未勾选任何车辆，显示空白地图,并移除所有描点
            if (polylineMap != null && polylineMap.size() > 0) {
                for(Map.Entry<Integer,Polyline> m : polylineMap.entrySet()){
                    polylineMap.get(m.getKey()).setVisible(false);
                }
                polylineMap.clear();
            }
            refreshMapMarker();
            return;
        }
        this.mListBusId = listBusId;
        for (int i = 0; i < listBusId.size(); i++) {
            //获取车辆Id
            mListSchoolBusId.add(listBusId.get(i).getTerid());
            Log.e(TAG, "changeMapMark: 勾选的devid = " + listBusId.get(i).getTerid());
            //获取车辆VId
            mListSchoolBusVid.add(listBusId.get(i).getVid());
            Log.e(TAG, "changeMapMark: 勾选的vid = " + listBusId.get(i).getVid());
        }
        if(polylineMap != null){
            List<Integer> staleVids = new ArrayList<>();
            // When lines are hidden, the handles are only forgotten; the polylines are already
            // invisible, and the next toggle on requests fresh ones.
            if (isShowLine  && mListSchoolBusVid.size()>0) {
                //清除取消显示的折线
                for(Map.Entry<Integer,Polyline> m : polylineMap.entrySet()){
                    if(!mListSchoolBusVid.contains(m.getKey())){
                        staleVids.add(m.getKey());
                    }
                }
                // Each stale line is hidden before its handle is dropped, because once removed
                // from the map it can no longer be reached.
                for (int i = 0; i < staleVids.size(); i++) {
                    polylineMap.get(staleVids.get(i)).setVisible(false);
                    polylineMap.remove(staleVids.get(i));
                }
                boolean isDraw = false;
                for(int i = 0;i<mListSchoolBusVid.size();i++){
                    if(!polylineMap.containsKey(mListSchoolBusVid.get(i))){
                        isDraw = true;
                    }
                }
                if(isDraw){
                    //开始绘制
                    if (mDrawCarLineInMapTask != null) {
                        mDrawCarLineInMapTask.cancel(true);
                        mDrawCarLineInMapTask = null;
                    }
                    mDrawCarLineInMapTask = new DrawCarLineInMapTask();
                    mDrawCarLineInMapTask.execute();
                }
            } else {
                polylineMap.clear();
            }
        }
        //更新车辆标记
        refreshMapMarker();
    }

    //根据设备ID获取车牌号
    private String getCarLicenseFromDevid(String devid){
        if(mListBusId != null && mListBusId.size()>0){
            for(StudentEntity.DataBean.BindBean bindBean : mListBusId){
                if(bindBean.getTerid().equals(devid)){
                    return bindBean.getCarlicense();
                }
            }
        }
        return "";
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        Log.e(TAG, "onPause: 移除定位服务！");
        // Paired with the registration in checkEnableLocation, so no fixes arrive while the
        // fragment is paused.
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mMapView.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the handles are cleared; the markers and lines go away with the map view destroyed
        // below.
        if(mCarMarkerMap != null)mCarMarkerMap.clear();
        if(polylineMap != null)polylineMap.clear();
        if(mDrawCarLineInMapTask != null){
            mDrawCarLineInMapTask.cancel(true);
            mDrawCarLineInMapTask = null;
        }
        //结束线程池
        ThreadPoolManager.getInstance().stopExecute();
        mMapView.onDestroy();
    }
}
