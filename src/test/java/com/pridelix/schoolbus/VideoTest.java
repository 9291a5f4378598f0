/*
 * Drives RealTimeVideoActivity under Robolectric through device login, channel playback across
 * four surface slots, sound, snapshots, aspect ratio, orientation, paging and single mode. Each
 * test opens the screen with open(), which keeps the ActivityController in a field for the After
 * method and for turn(). Playback state is read from the SDK STNetStream array held by the
 * activity's preview object, fetched by reflection; index i is channel i+1, so streams[2] is CH3.
 * The test fires each slot's surfaceCreated callbacks itself after opening and after paging, since
 * the streams are bound to those surfaces.
 */
package com.pridelix.schoolbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pridelix.schoolbus.realtime.biz.LoginViewModel;
import com.pridelix.schoolbus.realtime.biz.PreviewImpl;
import com.pridelix.schoolbus.realtime.entity.NetDevice;
import com.pridelix.schoolbus.realtime.utils.FileUtils;
import com.pridelix.schoolbus.realtime.view.RealTimeVideoActivity;
import com.pridelix.schoolbus.utils.PermissionsChecker;
import com.pridelix.schoolbus.utils.SharedPreferencesUtil;
import com.pridelix.schoolbus.view.AspectRadioPopWnd;
import com.pridelix.schoolbus.view.VideoSurfaceLayout;
import com.symetia.netstream.STNetStream;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;

public class VideoTest extends AppTestBase {
    /**
     * Slot order is left top, right top, left bottom, right bottom, and an index into this array
     * is the slot position used by slot() and title().
     */
    private static final int[] SLOTS = {R.id.video_surface_lefttop_layout, R.id.video_surface_righttop_layout,
            R.id.video_surface_leftbottom_layout, R.id.video_surface_rightbottom_layout};
    /**
     * Set by open() and used by destroy() and turn().
     */
    private ActivityController<RealTimeVideoActivity> controller;

    @After
    public void destroy() {
        // Runs the rest of the lifecycle after each test so the activity ends destroyed.
        controller.pause().stop().destroy();
    }

    @Test
    public void busVideoPlaysItsChannelsSnapsAndLeaves() throws Exception {
        LoginViewModel device = new LoginViewModel(RuntimeEnvironment.getApplication());
        int closed;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there.
        try (ServerSocket nobody = new ServerSocket(0)) {
            closed = nobody.getLocalPort();
        }
        device.loginDevice("T001", "127.0.0.1", closed); // no transmit server there
        waitUntil(() -> device.getLoginLiveData().getValue() != null);
        // A non-zero login value means failure; 0 means success.
        assertNotEquals(Integer.valueOf(0), device.getLoginLiveData().getValue());
        device.loginDevice("T001", "127.0.0.1", server.httpPort());
        waitUntil(() -> Integer.valueOf(0).equals(device.getLoginLiveData().getValue()));
        assertTrue(NetDevice.newSingletonInstance().isLoggedIn());
        assertEquals("T001", NetDevice.newSingletonInstance().getDeviceInfo().deviceIP);

        // Storage is granted up front so the snapshot below is taken without a permission prompt,
        // unlike in firstSnapshotAfterGrantingStorageIsTaken.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RealTimeVideoActivity video = open();
        STNetStream[] streams = streams(video);
        // CH1 opens by itself in slot 0, with sound on.
        waitUntil(() -> streams[0].isOpen() && streams[0].isSoundOpen());
        assertSame(slot(video, 0).getVideoSurfaceView(), streams[0].getSurface());
        assertEquals("YGN 1A-2345 CH1", title(video, 0));

        // channel 3, tapped twice before it plays, joins in the second slot
        ViewGroup channels = video.findViewById(R.id.video_channelcount_container);
        channels.getChildAt(2).performClick();
        channels.getChildAt(2).performClick();
        // The second tap comes before CH3 plays, and it must not undo the first: the checkbox ends
        // checked.
        waitUntil(() -> ((CheckBox) channels.getChildAt(2).findViewById(R.id.video_channel_cb)).isChecked());
        assertTrue(streams[2].isOpen());
        assertSame(slot(video, 1).getVideoSurfaceView(), streams[2].getSurface());
        assertEquals("YGN 1A-2345 CH3", title(video, 1));

        // The sound toggle turns off CH1's sound.
        click(video, R.id.cb_video_sound);
        waitUntil(() -> !streams[0].isSoundOpen());

        File folder = new File(FileUtils.INSTANCE.getFileBasePath(video) + "/school_bus/snapshot/");
        int before = count(folder);
        click(video, R.id.iv_video_snapshot);
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        // Two files appear, matching the two playing channels, before the preview is confirmed.
        assertEquals(before + 2, count(folder));
        PopupWindow preview = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        preview.getContentView().findViewById(R.id.preview_capture_save).performClick();
        // Saving sends one media-scanner broadcast per file, two in all, and closes the preview
        // while keeping the files.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).count() == 2);
        assertFalse(preview.isShowing());
        assertEquals(before + 2, count(folder));

        click(video, R.id.iv_header_right);
        PopupWindow ratios = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(ratios instanceof AspectRadioPopWnd && ratios.isShowing());
        RadioButton wide = ratios.getContentView().findViewById(R.id.rb_scale_16match9);
        // The button is marked pressed, as a real touch would leave it, before the click.
        wide.setPressed(true);
        wide.performClick();
        assertFalse(ratios.isShowing());
        // Choosing 16:9 stores scale 1 in shared preferences; the main looper is then idled so the
        // new layout applies.
        assertEquals(1, SharedPreferencesUtil.getInstance().getVideoScale());
        shadowOf(Looper.getMainLooper()).idle();
        View surface = slot(video, 0).getVideoSurfaceView();
        // With integer division, a 1000 px wide surface must be 562 px tall.
        assertEquals(surface.getWidth() * 9 / 16, surface.getHeight());

        click(video, R.id.iv_video_fullscreen);
        // Fullscreen only requests landscape; turn() then delivers the configuration change the
        // rotation would bring.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
        turn(Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(View.VISIBLE, video.findViewById(R.id.iv_header_left_land).getVisibility());
        click(video, R.id.iv_header_left_land);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, video.getRequestedOrientation());
        turn(Configuration.ORIENTATION_PORTRAIT);

        click(video, R.id.iv_header_left);
        waitUntil(video::isFinishing);
        // Leaving the screen closes every stream it opened.
        assertFalse(streams[0].isOpen() || streams[2].isOpen());
    }

    @Test
    public void theBoundControlsReachTheirHandlers() throws Exception {
        RealTimeVideoActivity video = open();
        STNetStream[] streams = streams(video);
        waitUntil(() -> streams[0].isOpen());

        // the channel strip's arrows
        View strip = video.findViewById(R.id.video_videochannelhorizontalscrollview);
        // The right arrow scrolls the channel strip forward, and the left arrow returns it to the
        // start.
        click(video, R.id.iv_video_right);
        assertTrue(strip.getScrollX() > 0);
        click(video, R.id.iv_video_left);
        assertEquals(0, strip.getScrollX());

        // CH6 first, then all: page 2 shows CH4 in the focused slot 0, and the sound follows it
        ViewGroup channels = video.findViewById(R.id.video_channelcount_container);
        channels.getChildAt(5).performClick();
        waitUntil(() -> streams[5].isOpen());
        // Open-all opens the remaining channels, including CH2 and CH3, in addition to the ones
        // playing.
        click(video, R.id.cb_video_open_all);
        waitUntil(() -> streams[1].isOpen() && streams[2].isOpen());
        slideToNextPage(video);
        surfacesAppear(video); // shown again, the four surfaces are created anew
        waitUntil(() -> streams[3].isOpen() && streams[3].isSoundOpen());
        assertEquals("YGN 1A-2345 CH4", title(video, 0));
        // Only the focused slot plays sound, so CH5 on the same page stays silent.
        assertFalse(streams[4].isSoundOpen());
        click(video, R.id.cb_video_open_all);
        // A second open-all click closes the channels again.
        waitUntil(() -> !streams[0].isOpen() && !streams[3].isOpen());

        turn(Configuration.ORIENTATION_LANDSCAPE);
        // Landscape hides the channel strip until the open-channel button shows it.
        assertEquals(View.GONE, video.findViewById(R.id.include_channel_scrollview).getVisibility());
        click(video, R.id.cb_video_open_channel);
        assertEquals(View.VISIBLE, video.findViewById(R.id.include_channel_scrollview).getVisibility());
    }

    @Test
    public void firstSnapshotAfterGrantingStorageIsTaken() throws Exception {
        RealTimeVideoActivity video = open();
        STNetStream[] streams = streams(video);
        waitUntil(() -> streams[0].isOpen());
        File folder = new File(FileUtils.INSTANCE.getFileBasePath(video) + "/school_bus/snapshot/");
        int before = count(folder);

        // Without storage permission, the first snapshot only asks for it and writes no file.
        click(video, R.id.iv_video_snapshot);
        ShadowActivity.PermissionsRequest asked = shadowOf(video).getLastRequestedPermission();
        assertEquals(PermissionsChecker.REQUEST_CODE, asked.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        assertEquals(before, count(folder));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission answer is delivered by hand; once granted, the pending snapshot is taken.
        video.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Only CH1 is playing, so one file is written.
        waitUntil(() -> count(folder) == before + 1);

        // cancelled in the preview, the picture goes and the gallery gets no copy
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.preview_capture_cancel).performClick();
        waitUntil(() -> count(folder) == before);
        // No row was inserted through the content resolver.
        assertTrue(shadowOf(video.getContentResolver()).getInsertStatements().isEmpty());
    }

    @Test
    public void singleModeSlidesToTheChannelOpenedNext() throws Exception {
        RealTimeVideoActivity video = open();
        STNetStream[] streams = streams(video);
        waitUntil(() -> streams[0].isOpen());
        ViewGroup channels = video.findViewById(R.id.video_channelcount_container);
        channels.getChildAt(5).performClick();
        waitUntil(() -> streams[5].isOpen());
        // CH6 is opened before CH3, so it follows CH1 in opening order.
        channels.getChildAt(2).performClick();
        waitUntil(() -> streams[2].isOpen());

        // CH1 alone, then the next page: CH6, opened second, plays with its sound; the others pause
        View surface = slot(video, 0).getVideoSurfaceView();
        long now = SystemClock.uptimeMillis();
        // Two taps 100 ms apart on slot 0's surface make a double tap, which switches to single
        // mode showing CH1 alone.
        for (long down : new long[] {now, now + 100}) {
            surface.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
            surface.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        assertEquals(View.GONE, slot(video, 1).getVisibility());
        slideToNextPage(video);
        // The next page in single mode shows CH6 (index 5), the channel opened after CH1, in slot
        // 1.
        assertEquals(5, slot(video, 1).getChannel());
        // The shown channel gets the sound while CH1 and CH3 are paused, not closed.
        waitUntil(() -> streams[5].isSoundOpen() && streams[0].isPaused() && streams[2].isPaused());
        assertFalse(streams[5].isPaused());
    }

    /** Starts the video screen of bus YGN 1A-2345, as the card page does, and lets its four surfaces appear. */
    private RealTimeVideoActivity open() {
        // The deviceName extra supplies the prefix of each slot's title, as in "YGN 1A-2345 CH1".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RealTimeVideoActivity.class)
                .putExtra("deviceName", "YGN 1A-2345");
        // setup() runs create, start, resume and visible, so views exist before the surfaces are
        // announced.
        controller = Robolectric.buildActivity(RealTimeVideoActivity.class, intent).setup();
        RealTimeVideoActivity video = controller.get();
        surfacesAppear(video);
        return video;
    }

    private static void surfacesAppear(RealTimeVideoActivity video) {
        for (int i = 0; i < SLOTS.length; i++) {
            // Each slot's surface view has a fake holder whose registered callbacks are invoked
            // directly.
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(slot(video, i).getVideoSurfaceView()).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
        }
    }

    private static void slideToNextPage(RealTimeVideoActivity video) {
        View area = video.findViewById(R.id.video_container);
        long now = SystemClock.uptimeMillis();
        // A drag from 80% to 20% of the container's width, right to left on one row, is read as
        // moving to the next page.
        area.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, area.getWidth() * 0.8f, 10, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, area.getWidth() * 0.2f, 10, 0));
    }

    private void turn(int orientation) {
        // The current configuration is copied so that only the orientation changes in the one
        // passed to the controller.
        Configuration config = new Configuration(controller.get().getResources().getConfiguration());
        config.orientation = orientation;
        controller.configurationChange(config);
    }

    private static VideoSurfaceLayout slot(RealTimeVideoActivity video, int index) {
        return video.findViewById(SLOTS[index]);
    }

    private static String title(RealTimeVideoActivity video, int index) {
        // The title is the slot's second child view.
        return ((TextView) slot(video, index).getChildAt(1)).getText().toString();
    }

    private static int count(File folder) {
        // list() gives null when the folder does not exist yet, counted as zero files.
        String[] names = folder.list();
        return names == null ? 0 : names.length;
    }

    /** The SDK streams of the screen's channels (the stand-in keeps their state). */
    private static STNetStream[] streams(RealTimeVideoActivity video) throws Exception {
        // Reads the private previewImpl field, then its mStNetStreams array; renaming either field
        // breaks every test that calls this.
        Field preview = RealTimeVideoActivity.class.getDeclaredField("previewImpl");
        preview.setAccessible(true);
        Field streams = PreviewImpl.class.getDeclaredField("mStNetStreams");
        streams.setAccessible(true);
        return (STNetStream[]) streams.get(preview.get(video));
    }
}
