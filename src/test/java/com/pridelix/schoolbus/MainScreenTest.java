/*
 * Checks that ticking a child in the main screen's drawer makes the server subscribe to that
 * child's bus positions, alarms and online state, and that unticking drops the position
 * subscription again. The local waitFor idles the main looper in 100 ms steps between checks, so
 * callbacks posted by background network threads get to run before each condition is read.
 */
package com.pridelix.schoolbus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Test;

public class MainScreenTest extends AppTestBase {

    @Test
    public void tickingAChildFollowsItsBuses() {
        MainActivity main = loginAs("912345671", "123456");
        click(main, R.id.map_btn_studentGroup);
        ListView list = main.findViewById(R.id.main_draw_listview);
        // The drawer rows exist only once the child list has arrived, so the rows are counted
        // before they are read.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Aung Aung", name(list.getChildAt(0)));
        assertEquals("Su Su", name(list.getChildAt(1)));

        View tick = list.getChildAt(0).findViewById(R.id.student_listview_item_checkbox);
        tick.performClick();
        // Position, alarm and online subscriptions are all awaited together, since a position
        // subscription alone would pass too early.
        waitFor(() -> server.gpsSubscriptions().equals(Set.of("T001"))
                && server.alarmSubscribed() && server.onlineSubscribed());
        tick.performClick(); // no child ticked: the subscription is replaced by "-1"
        waitFor(() -> server.gpsSubscriptions().isEmpty());
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.student_listview_item_tv)).getText().toString();
    }

    /** Runs the main looper's clock on while background threads answer, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }
}
