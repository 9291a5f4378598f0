/*
 * Exercises the card tab against the stub server while no alarm can arrive. Pages are filled by
 * firing the pull-to-refresh listener, or by advancing a test scheduler past the minute poll.
 * Tests check each child's page fields and the history fragment swap. They also cover the
 * full-screen Google and Baidu maps opened from the swipe position, the full-screen picture
 * viewer, and how the temperature and mask rows follow a record. Every test starts by logging in
 * and opening the tab, then reaches a child's page through the base class's card-id lookup.
 */
package com.pridelix.schoolbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.baidu.mapapi.map.BaiduMap;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.pridelix.schoolbus.entity.StudentCardInfo;
import com.pridelix.schoolbus.fragment.CardFragment;
import com.pridelix.schoolbus.utils.MyCeibaAPIs;
import com.pridelix.schoolbus.view.GuidePointView;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The card tab (the pages get their data by a pull to refresh or the minute poll; the main clock is never run on, so no alarm comes). */
public class CardPageTest extends CardTestBase {

    /** The user's pull: the listener the page set on its SwipeRefreshLayout. */
    private View pullAndWait(String cardId) throws Exception {
        // The listener is read from SwipeRefreshLayout's private field by reflection, because
        // setRefreshing does not call it; renaming that field in the library breaks this helper.
        SwipeRefreshLayout refresh = main.findViewById(R.id.refresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        View page = page(cardId).getView();
        // Refreshing is done only when the spinner has stopped and the plate from the fetched
        // record shows.
        waitUntil(() -> !refresh.isRefreshing() && "YGN 1A-2345".equals(text(page, R.id.card_tv_licence)));
        return page;
    }

    /**
     * Child index stands for adapter position only while the gallery is laid out from its first
     * item, which holds for the one- or two-picture galleries used here.
     */
    private static ImageView picture(RecyclerView gallery, int position) {
        return gallery.getChildAt(position).findViewById(R.id.gallery_item_image);
    }

    @Test
    public void cardPageShowsTheLastSwipeOfEachChild() throws Exception {
        login();
        openCards();
        View page = pullAndWait("C1001");
        assertEquals("Aung Aung", text(page, R.id.card_tv_name));
        assertEquals("S001", text(page, R.id.card_tv_number));
        assertEquals("On the bus", text(page, R.id.card_tv_status));
        // The swipe time must start with today's date in "yyyy-MM-dd" under the default locale, so
        // the server's record has to carry today's date.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        assertTrue(text(page, R.id.card_tv_time).startsWith(today));
        assertEquals("N16.8380 W96.1702", text(page, R.id.card_tv_map_position));
        // Temperature is shown with a "℃" suffix appended to the record's value.
        assertEquals("36.5℃", text(page, R.id.card_tv_body_temp));
        assertEquals("Wearing a mask", text(page, R.id.card_tv_wear_mask));
        assertEquals("Su Su", text(page("C1002").getView(), R.id.card_tv_name));
        RecyclerView gallery = page.findViewById(R.id.card_student_imageview);
        assertEquals(1, gallery.getAdapter().getItemCount());
        ImageView head = page.findViewById(R.id.card_img_head);
        // Pictures load asynchronously: the gallery item and the round head image only have
        // drawables once loading ends.
        waitUntil(() -> gallery.getChildCount() == 1 && picture(gallery, 0).getDrawable() != null
                && head.getDrawable() instanceof RoundedBitmapDrawable);
    }

    @Test
    public void pagesAreFetchedAgainEveryMinute() {
        TestScheduler clock = new TestScheduler();
        // The handler must be set before login so the poll's interval is created on the test
        // scheduler and moves only when the test advances it.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        try {
            login();
            openCards();
            View page = page("C1002").getView();
            waitWithClock(() -> "On the bus".equals(text(page, R.id.card_tv_status)));
            // the swipe reaches the page by the poll alone, not as an alarm
            MyCeibaAPIs.getInstance().unregisterIOListener(main);
            server.releaseLiveSwipes();
            // Sixty seconds is one poll period, enough for exactly one more fetch.
            clock.advanceTimeBy(60, TimeUnit.SECONDS);
            waitUntil(() -> "Off the bus".equals(text(page, R.id.card_tv_status)));
        } finally {
            // Resetting in finally restores the default schedulers for later tests even when an
            // assertion fails.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void historyButtonShowsTheHistoryAndBack() {
        login();
        openCards();
        FragmentManager fm = main.getSupportFragmentManager();
        click(main, R.id.card_btn_history);
        // The history and card fragments are found by tag and swapped by hide and show, so both
        // stay attached.
        Fragment history = fm.findFragmentByTag("cardhistoryfragment");
        assertTrue(history.isVisible() && fm.findFragmentByTag("cardfragment").isHidden());
        assertEquals(View.VISIBLE, main.findViewById(R.id.card_btn_history_back).getVisibility());
        RecyclerView rows = history.getView().findViewById(R.id.card_history_list);
        assertEquals("lake 1号", text(rows.getChildAt(0), R.id.card_history_item_student));
        click(main, R.id.card_btn_history_back);
        assertTrue(history.isHidden() && fm.findFragmentByTag("cardfragment").isVisible());
        assertEquals(View.VISIBLE, main.findViewById(R.id.card_btn_history).getVisibility());
    }

    /**
     * Both map activities fill the same info-window fields, so one check serves both; the time is
     * passed in as the page's shown swipe time.
     */
    private static void assertInfoWindow(View window, String time) {
        assertEquals("Aung Aung", text(window, R.id.full_info_window_name));
        assertEquals("S001", text(window, R.id.full_info_window_id));
        assertEquals("C1001", text(window, R.id.full_info_window_cardid));
        assertEquals("YGN 1A-2345", text(window, R.id.full_info_window_plate));
        assertEquals("On the bus", text(window, R.id.full_info_window_status));
        assertEquals(time, text(window, R.id.full_info_window_time));
    }

    @Test
    public void swipePositionOpensTheFullScreenMaps() throws Exception {
        login();
        openCards();
        View page = pullAndWait("C1001");
        page.findViewById(R.id.card_map_position).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        FullMapCardPositionActivity full = start(FullMapCardPositionActivity.class, intent);
        GoogleMap map = ((MapView) full.findViewById(R.id.full_map_view)).getMap();
        assertEquals(1, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        // Coordinates are doubles, so they are compared within 1e-9.
        assertEquals(16.8380, marker.getPosition().latitude, 1e-9);
        assertEquals(96.1702, marker.getPosition().longitude, 1e-9);
        map.clickMarker(marker);
        assertInfoWindow(map.getInfoWindowView(), text(page, R.id.card_tv_time));

        // The same extras, redirected by setClass to the Baidu activity, check that it reads them
        // the same way.
        FullBDMapCardPosittionActivity baidu = start(FullBDMapCardPosittionActivity.class,
                new Intent(intent).setClass(main, FullBDMapCardPosittionActivity.class));
        BaiduMap bmap = ((com.baidu.mapapi.map.MapView) baidu.findViewById(R.id.full_bmap_view)).getMap();
        // The marker is taken as overlay 0, so this relies on it being the first overlay the
        // activity adds.
        com.baidu.mapapi.map.Marker bmarker = (com.baidu.mapapi.map.Marker) bmap.getOverlays().get(0);
        assertEquals(new com.baidu.mapapi.model.LatLng(16.8380, 96.1702), bmarker.getPosition());
        bmap.clickMarker(bmarker);
        assertInfoWindow(bmap.getInfoWindow().getView(), text(page, R.id.card_tv_time));
    }

    @Test
    public void tappingAPictureOpensItFullScreen() throws Exception {
        login();
        openCards();
        RecyclerView gallery = pullAndWait("C1002").findViewById(R.id.card_student_imageview);
        // The second child's record has two pictures, and both item views must exist before the
        // second can be tapped.
        waitUntil(() -> gallery.getChildCount() == 2);
        gallery.getChildAt(1).performClick();
        FullPictureActivity full = start(FullPictureActivity.class, shadowOf(main).getNextStartedActivity());
        ViewPager pager = full.findViewById(R.id.full_imag_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager opens on the tapped picture, position 1.
        assertEquals(1, pager.getCurrentItem());
        waitUntil(() -> pager.getChildCount() == 2 && ((ImageView) pager.getChildAt(0)).getDrawable() != null
                && ((ImageView) pager.getChildAt(1)).getDrawable() != null);
        // two guide points, the second (the last drawn) in the focus colour
        GuidePointView guide = full.findViewById(R.id.full_picture_guide);
        // Drawing into a bitmap-backed canvas lets Robolectric's shadow record each circle and its
        // paint.
        Canvas canvas = new Canvas(Bitmap.createBitmap(guide.getWidth(), guide.getHeight(), Bitmap.Config.ARGB_8888));
        guide.draw(canvas);
        assertEquals(2, shadowOf(canvas).getCirclePaintHistoryCount());
        // Index 1 is the second circle drawn, the one expected in the focus colour.
        assertEquals(0xFFFF6600, shadowOf(canvas).getDrawnCircle(1).paint.getColor());
        // A tap on a picture closes the viewer.
        pager.getChildAt(0).performClick();
        assertTrue(full.isFinishing());
    }

    @Test
    public void temperatureAndMaskRowsFollowTheRecord() {
        login();
        openCards();
        // The page is driven directly through refreshCardInfo with a hand-made record, without the
        // server.
        CardFragment.CardChildFragment page = (CardFragment.CardChildFragment) page("C1001");
        View view = page.getView();
        // no record yet: neither is reported
        assertEquals(View.GONE, view.findViewById(R.id.lay_card_student_temperature).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.lay_card_student_wear_mask).getVisibility());
        StudentCardInfo.DataBean record = new StudentCardInfo.DataBean();
        // setTemp(1) turns the temperature row on and setMask(1) is expected to read "No mask",
        // unlike the server record's "Wearing a mask".
        record.setTemp(1);
        record.setCurtemp("37.9");
        record.setMask(1);
        page.refreshCardInfo(record);
        assertEquals(View.VISIBLE, view.findViewById(R.id.lay_card_student_temperature).getVisibility());
        assertEquals("37.9℃", text(view, R.id.card_tv_body_temp));
        assertEquals("No mask", text(view, R.id.card_tv_wear_mask));
    }
}
