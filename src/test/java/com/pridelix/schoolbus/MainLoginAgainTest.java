package com.pridelix.schoolbus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Issue 7 item 3: the main screen's device-server calls still go out after logging out and in again. */
public class MainLoginAgainTest extends AppTestBase {

    @Test
    public void busesAreFollowedAgainAfterLoggingOutAndIn() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, logIn(new Intent())).setup();
        click(first.get(), R.id.map_btn_studentGroup);
        ListView list = first.get().findViewById(R.id.main_draw_listview);
        waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(0).findViewById(R.id.student_listview_item_checkbox).performClick();
        waitFor(() -> server.gpsSubscriptions().equals(Set.of("T001")));

        first.get().exit();
        waitFor(first.get()::isFinishing);
        first.pause().stop().destroy();
        waitFor(() -> server.ceibaSessions() == 0 && server.gpsSubscriptions().isEmpty());

        // The saved tick follows the parent to the next login, whose calls must reach the server again.
        Intent loginAgain = shadowOf(first.get()).getNextStartedActivity();
        Robolectric.buildActivity(MainActivity.class, logIn(loginAgain)).setup();
        waitFor(() -> server.gpsSubscriptions().equals(Set.of("T001"))
                && server.alarmSubscribed() && server.onlineSubscribed());
    }

    /** Logs in through the login form started with that intent; answers the intent it sends. */
    private static Intent logIn(Intent intent) {
        LoginActivity login = start(LoginActivity.class, intent);
        type(login, R.id.server, address());
        type(login, R.id.login_tv_country_code, "+95");
        type(login, R.id.user_phone, "912345671");
        type(login, R.id.password, "123456");
        click(login, R.id.sign_in_button);
        waitUntil(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    private static void waitFor(BooleanSupplier condition) {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }
}
