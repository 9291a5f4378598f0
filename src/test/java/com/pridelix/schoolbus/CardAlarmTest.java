package com.pridelix.schoolbus;

import android.view.View;

import java.util.Set;

import org.junit.Test;

/** A card swipe that happens while the app runs reaches it as a Ceiba alarm (message 5). */
public class CardAlarmTest extends CardTestBase {

    @Test
    public void liveSwipeAlarmUpdatesTheCardAndTheBuses() {
        login();
        follow("Su Su");
        openCards();
        View page = page("C1002").getView();
        // the morning swipe on T001: only that bus is followed
        waitWithClock(() -> server.alarmSubscribed() && server.gpsSubscriptions().equals(Set.of("T001"))
                && "On the bus".equals(text(page, R.id.card_tv_status)));
        server.releaseLiveSwipes();
        waitWithClock(() -> "Off the bus".equals(text(page, R.id.card_tv_status))
                && "N16.8512 W96.1862".equals(text(page, R.id.card_tv_map_position)));
        // off the bus: all her buses are followed again
        waitWithClock(() -> server.gpsSubscriptions().equals(Set.of("T001", "T002")));
    }
}
