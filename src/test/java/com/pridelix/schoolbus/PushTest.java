/*
 * Checks push handling. A JPush custom message broadcast makes the app post a notification, and
 * tapping it opens the card tab at the named child, or the bus tab for apstype 1. Registration
 * tokens from JPush and Firebase are passed on to the app. The push helper cancels earlier
 * notifications, so each call sees only the one it caused.
 */
package com.pridelix.schoolbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.pridelix.schoolbus.services.MyFirebaseInstanceIDService;
import com.pridelix.schoolbus.utils.PushUtil;
import com.symetia.basemapsdk.MsgEvent;

import java.time.Duration;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTestBase {

    @Test
    public void notificationOpensTheCardTabAtTheChildOrTheBusTab() throws Exception {
        MainActivity main = loginAs("912345671", "123456");
        // The child list must be loaded before a tap: the card tab's page is chosen by card id,
        // and C1002, the second child, gives page 1.
        waitUntil(() -> main.mStudentEntity != null);
        // Opening the card tab and going back leaves both fragments added, with the bus tab shown,
        // before the first tap.
        click(main, R.id.btn_card);
        click(main, R.id.btn_bus);
        FragmentManager fragments = main.getSupportFragmentManager();

        Notification notice = push("Su Su got off the bus", "{\"apstype\":0,\"cardid\":\"C1002\"}");
        assertEquals("Su Su got off the bus", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        notice.contentIntent.send();
        // The tab switch is checked only after the clock runs 2.1 s on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(fragments.findFragmentByTag("mapfragment").isHidden());
        assertFalse(fragments.findFragmentByTag("cardviewpagerfragment").isHidden());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());

        push("Su Su got on the bus", "{\"apstype\":0,\"cardid\":\"C1002\"}"); // left unopened
        // apstype 1 carries no card id and brings back the bus tab, even though a later child
        // notice was posted.
        push("Bus YGN 1A-2345 is offline", "{\"apstype\":1}").contentIntent.send();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertFalse(fragments.findFragmentByTag("mapfragment").isHidden());
        assertTrue(fragments.findFragmentByTag("cardviewpagerfragment").isHidden());
    }

    @Test
    public void pushTokensReachTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        Intent registration = new Intent("cn.jpush.android.intent.REGISTRATION");
        // The JPush registration broadcast's id is re-posted as a sticky EventBus PushToken, so it
        // can be read without a subscriber.
        registration.putExtra("cn.jpush.android.REGISTRATION_ID", "190e35f7e0a3c1b9");
        app.sendBroadcast(registration);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("190e35f7e0a3c1b9", EventBus.getDefault().getStickyEvent(MsgEvent.PushToken.class).getToken());

        // Firebase is initialised before the instance-ID service runs, so a token can be fetched.
        FirebaseApp.initializeApp(app);
        Robolectric.buildService(MyFirebaseInstanceIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        assertNotNull(FirebaseInstanceId.getInstance().getToken());
        // The service stores the Firebase token as PushUtil's register id.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), PushUtil.INSTANCE.getRegisterId());
    }

    /** JPush hands a custom message to the app's receiver; answers the notification it posts. */
    private static Notification push(String message, String extra) {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        Intent intent = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
        intent.putExtra("cn.jpush.android.MESSAGE", message);
        intent.putExtra("cn.jpush.android.EXTRA", extra);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Exactly one notification per message; a second one would mean an earlier notice was not
        // cleared.
        assertEquals(1, posted.size());
        return posted.get(0);
    }
}
