/*
 * Checks the main screen's map: bus markers built from position frames, the device's own location
 * marker and camera, route polylines switched by the track button, and the marker icon chosen from
 * heading and online state. Tests log in, then either tick a child in the drawer or hand bus lists
 * straight to the map fragment through changeMapMark. Session messages are fed in through
 * receviceSessionInfo with a command number and UTF-8 bytes. Each wait idles the main looper in
 * 100 ms steps, so results from background threads are posted and run.
 */
package com.pridelix.schoolbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridelix.schoolbus.entity.StudentEntity.DataBean.BindBean;
import com.pridelix.schoolbus.fragment.MapFragment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MapTest extends AppTestBase {

    @Test
    public void liveBusIsDrawnWithItsHeadingAndPlate() {
        MainActivity main = loginAs("912345671", "123456");
        tickFirstChild(main);
        GoogleMap map = map(main);
        waitFor(() -> map.getMarkers().size() == 1);
        Marker bus = map.getMarkers().get(0);
        // The marker sits at the live position, and its title joins speed and plate with " | ". A
        // click opens an info window that shows the same title text.
        assertEquals(new LatLng(16.8409, 96.1735), bus.getPosition());
        assertEquals("35KM/H | YGN 1A-2345", bus.getTitle());
        assertEquals(R.mipmap.bus90, bus.getIcon().getResourceId());
        assertTrue(map.clickMarker(bus));
        assertSame(bus, map.getInfoWindowMarker());
        assertEquals("35KM/H | YGN 1A-2345", ((TextView) map.getInfoWindowView()).getText().toString());
    }

    @Test
    public void myLocationIsMarkedAndTheCameraGoesThere() {
        // Location is allowed and the network provider switched on before login, so both are in
        // place when the main screen starts.
        allowLocation();
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MainActivity main = loginAs("912345671", "123456");
        GoogleMap map = map(main);
        shadowOf(manager).simulateLocation(location(16.80, 96.15));
        // With no child ticked, the device's own marker is the only one on the map.
        waitFor(() -> map.getMarkers().size() == 1);
        assertEquals("MyLocation", map.getMarkers().get(0).getTitle());
        assertEquals(new LatLng(16.80, 96.15), map.getCameraPosition().target);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // fixes come at most every second
        // A later fix moves the same marker and adds no second one, but the camera stays where the
        // first fix put it. Only the my-location button re-centres it.
        shadowOf(manager).simulateLocation(location(16.81, 96.16));
        waitFor(() -> map.getMarkers().get(0).getPosition().equals(new LatLng(16.81, 96.16)));
        assertEquals(1, map.getMarkers().size());
        assertEquals(new LatLng(16.80, 96.15), map.getCameraPosition().target);
        click(main, R.id.map_btn_my_location); // no bus followed: street level around me
        assertEquals(new LatLng(16.81, 96.16), map.getCameraPosition().target);
        assertEquals(15f, map.getCameraPosition().zoom, 0f);
    }

    @Test
    public void routesOfTheFollowedBusesShowAndHide() {
        MainActivity main = loginAs("912345671", "123456");
        tickFirstChild(main);
        GoogleMap map = map(main);
        click(main, R.id.map_btn_track);
        // The track button fetches the route of each followed bus. The one ticked bus gives one
        // polyline of four points.
        waitFor(() -> map.getPolylines().size() == 1);
        Polyline route = map.getPolylines().get(0);
        assertEquals(Arrays.asList(new LatLng(16.8350, 96.1650), new LatLng(16.8409, 96.1735),
                new LatLng(16.8455, 96.1800), new LatLng(16.8512, 96.1862)), route.getPoints());
        assertTrue(route.isVisible());
        // Later presses only flip the visibility of that same polyline and fetch nothing new, as
        // the final count of one shows.
        click(main, R.id.map_btn_track);
        assertFalse(route.isVisible());
        click(main, R.id.map_btn_track);
        assertTrue(route.isVisible());
        assertEquals(1, map.getPolylines().size());
    }

    @Test
    public void eachBusGetsItsOwnRouteAndLosesItWhenDropped() {
        MainActivity main = loginAs("912345671", "123456");
        MapFragment fragment = (MapFragment) main.getSupportFragmentManager().findFragmentByTag("mapfragment");
        String t001 = "{\"terid\":\"T001\",\"vid\":101,\"carlicense\":\"YGN 1A-2345\"}";
        String t002 = "{\"terid\":\"T002\",\"vid\":102,\"carlicense\":\"YGN 2B-6789\"}";
        // Passing bus lists straight to changeMapMark changes the followed set without using the
        // drawer.
        fragment.changeMapMark(buses("[" + t001 + "]"));
        click(main, R.id.map_btn_track);
        GoogleMap map = map(main);
        waitFor(() -> map.getPolylines().size() == 1);
        Polyline first = map.getPolylines().get(0);
        fragment.changeMapMark(buses("[" + t001 + "," + t002 + "]")); // fetches every route again
        // Refetching for two buses adds two new lines and hides the first one, so three polylines
        // exist and two are visible.
        waitFor(() -> map.getPolylines().size() == 3);
        assertFalse(first.isVisible());
        // The two shown routes are told apart by point count. Exactly one of the two is green: the
        // comparison of the two green tests is true only when they differ.
        Polyline line1 = route(map, 4), line2 = route(map, 3);
        assertTrue((line1.getColor() == Color.GREEN) != (line2.getColor() == Color.GREEN));
        assertEquals(Arrays.asList(new LatLng(16.7990, 96.1490), new LatLng(16.8052, 96.1561),
                new LatLng(16.8110, 96.1622)), line2.getPoints());
        // Dropping T002 again hides its line at once, without a wait, while T001's line stays
        // shown.
        fragment.changeMapMark(buses("[" + t001 + "]"));
        assertTrue(line1.isVisible());
        assertFalse(line2.isVisible());
    }

    /** Course (x100) and online state of each bus, and the icon it must get. */
    @Test
    public void markerIconFollowsHeadingAndOnlineState() {
        // Each row holds the course times 100, the online state (-1 means no status is sent for
        // that bus) and the expected icon. The rows probe edges: 2699 still gives bus0 while 2700
        // gives bus45, and 34199 gives bus315 while 34200 wraps back to bus0. A negative course
        // gives busf0 even when online, and an offline or missing state gives the busf icon.
        int[][] cases = {
                {0, 1, R.mipmap.bus0}, {2699, 1, R.mipmap.bus0}, {2700, 1, R.mipmap.bus45},
                {7200, 1, R.mipmap.bus90}, {13500, 1, R.mipmap.bus135}, {18000, 1, R.mipmap.bus180},
                {22500, 1, R.mipmap.bus225}, {27000, 1, R.mipmap.bus270}, {34199, 1, R.mipmap.bus315},
                {34200, 1, R.mipmap.bus0}, {36000, 1, R.mipmap.bus0}, {-100, 1, R.mipmap.busf0},
                {22500, 0, R.mipmap.busf225}, {9000, -1, R.mipmap.busf90}};
        MainActivity main = loginAs("912345671", "123456");
        MapFragment fragment = (MapFragment) main.getSupportFragmentManager().findFragmentByTag("mapfragment");
        // Case i becomes bus D<i> with plate P<i> and longitude "96.1" followed by i, so each
        // marker can be found by its title. Only cases with a state of 0 or more go into the two
        // parallel status arrays.
        List<String> buses = new ArrayList<>(), frames = new ArrayList<>(), ids = new ArrayList<>(), states = new ArrayList<>();
        for (int i = 0; i < cases.length; i++) {
            buses.add("{\"terid\":\"D" + i + "\",\"vid\":" + i + ",\"carlicense\":\"P" + i + "\"}");
            // A speed of 3599 shows as 35KM/H in every title, so the fraction of 3599/100 is
            // dropped.
            frames.add("{\"d\":\"D" + i + "\",\"p\":{\"c\":" + cases[i][0] + ",\"s\":3599,\"j\":\"96.1" + i + "\",\"w\":\"16.8\"}}");
            if (cases[i][1] >= 0) {
                ids.add("\"D" + i + "\"");
                states.add(String.valueOf(cases[i][1]));
            }
        }
        fragment.changeMapMark(buses("[" + String.join(",", buses) + "]"));
        // Command 11 carries online states as terid and status arrays of equal length. Command 7
        // carries the position frames.
        send(main, 11, "{\"terid\":[" + String.join(",", ids) + "],\"status\":[" + String.join(",", states) + "]}");
        send(main, 7, "[" + String.join(",", frames) + "]");
        GoogleMap map = map(main);
        waitFor(() -> map.getMarkers().size() == cases.length);
        for (int i = 0; i < cases.length; i++) {
            Marker marker = marker(map, "35KM/H | P" + i);
            assertEquals("bus D" + i, cases[i][2], marker.getIcon().getResourceId());
            assertEquals(new LatLng(16.8, Double.parseDouble("96.1" + i)), marker.getPosition());
        }
        // A status message for D12 alone flips its icon from busf225 to bus225 with no new
        // position frame, so state changes redraw existing markers.
        send(main, 11, "{\"terid\":[\"D12\"],\"status\":[1]}");
        waitFor(() -> marker(map, "35KM/H | P12").getIcon().getResourceId() == R.mipmap.bus225);
    }

    private static List<BindBean> buses(String json) {
        // The anonymous TypeToken subclass keeps the List<BindBean> element type, which erasure
        // would otherwise lose, so Gson builds BindBean objects.
        return new Gson().fromJson(json, new TypeToken<List<BindBean>>() { }.getType());
    }

    /** The shown route with that many points. */
    private static Polyline route(GoogleMap map, int points) {
        // findFirst().get() throws if no visible line has that point count, so callers wait until
        // the lines are drawn.
        return map.getPolylines().stream().filter(line -> line.isVisible() && line.getPoints().size() == points).findFirst().get();
    }

    private static void send(MainActivity main, int command, String message) {
        byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
        main.receviceSessionInfo(command, bytes, bytes.length);
    }

    private static Marker marker(GoogleMap map, String title) {
        // Gives null when no marker has that title.
        return map.getMarkers().stream().filter(m -> m.getTitle().equals(title)).findFirst().orElse(null);
    }

    private static Location location(double lat, double lng) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The fix is stamped with the current elapsed realtime, so it carries the simulated
        // clock's present time.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private static GoogleMap map(MainActivity main) {
        return ((MapView) main.findViewById(R.id.map_view)).getMap();
    }

    /** Opens the children drawer and ticks Aung Aung, who rides T001. */
    private static void tickFirstChild(MainActivity main) {
        click(main, R.id.map_btn_studentGroup);
        ListView list = main.findViewById(R.id.main_draw_listview);
        // The two rows appear only after the child list loads, so they are counted before the
        // first one is ticked.
        waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(0).findViewById(R.id.student_listview_item_checkbox).performClick();
    }

    /** Runs the main looper's clock on while background threads answer, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }
}
