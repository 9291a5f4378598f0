/*
 * Builds alarm payloads by hand and feeds them to the main screen's session callback, then checks
 * how the card page and the bus GPS subscriptions react. A once-per-class step releases the
 * server's live swipes first, so the child's latest record reads off the bus. Each test logs in,
 * opens the card tab and waits for the page to load from the server. It then injects an alarm and
 * asserts the page text, the followed buses and the map intent that the position row starts.
 */
package com.pridelix.schoolbus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.nio.charset.StandardCharsets;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/** Alarms handed to the main screen as the Ceiba SDK hands them (receviceSessionInfo, message 5). */
public class CardAlarmStateTest extends CardTestBase {

    @BeforeClass
    public static void swipeBeforeLogin() {
        // Su Su left the bus before anyone listened: her last record is off the bus, no alarm is pending
        server.releaseLiveSwipes();
    }

    private void alarm(String cardId, int state, String lat, String lng) {
        // The alarm is a one-element array: "y" 503, "t" the current time in whole seconds, "d"
        // the bus device, and "s" with the card id, latitude "w", longitude "j" and state "ss".
        byte[] json = ("[{\"y\":503,\"t\":\"" + System.currentTimeMillis() / 1000 + "\",\"d\":\"T001\",\"s\":{\"ic\":\""
                + cardId + "\",\"w\":\"" + lat + "\",\"j\":\"" + lng + "\",\"ss\":" + state + "}}]")
                .getBytes(StandardCharsets.UTF_8);
        // The callback takes the byte count alongside the array, so the payload's length is passed
        // in too.
        main.receviceSessionInfo(5, json, json.length);
    }

    @Test
    public void alarmOnBusShowsOnBusAndKeepsOnlyThatBus() {
        login();
        follow("Su Su");
        openCards();
        View page = page("C1002").getView();
        // Both must hold at once: with the child followed and off the bus, both of her buses are
        // subscribed; waiting lets delayed posts on the main looper run.
        waitWithClock(() -> server.gpsSubscriptions().equals(Set.of("T001", "T002"))
                && "Off the bus".equals(text(page, R.id.card_tv_status)));
        // State 1 puts her on bus T001, the alarm's "d", so the subscriptions are then expected to
        // narrow to T001 alone.
        alarm("C1002", 1, "16.8380", "96.1702");
        assertEquals("On the bus", text(page, R.id.card_tv_status));
        waitWithClock(() -> server.gpsSubscriptions().equals(Set.of("T001")));
    }

    @Test
    public void alarmKeepsTheChildOnThePage() {
        login();
        openCards();
        View page = page("C1002").getView();
        // Waiting for the plate makes sure the server record has filled the page before the alarm
        // overwrites part of it.
        waitWithClock(() -> "YGN 1A-2345".equals(text(page, R.id.card_tv_licence)));
        alarm("C1002", 1, "16.8400", "96.1750");
        // The position reads "N" + latitude + " W" + longitude, so 16.8400 and 96.1750 give
        // "N16.8400 W96.1750".
        assertEquals("N16.8400 W96.1750", text(page, R.id.card_tv_map_position));
        // the alarm carries no temperature: the record's stays shown
        assertEquals(View.VISIBLE, page.findViewById(R.id.lay_card_student_temperature).getVisibility());
        page.findViewById(R.id.card_map_position).performClick();
        // Robolectric records started activities instead of launching them; the next one is the
        // map intent from the click.
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals("Su Su", map.getStringExtra("student_position_map_name"));
        assertEquals("S002", map.getStringExtra("student_position_map_id"));
        assertEquals("C1002", map.getStringExtra("student_position_map_cardid"));
        assertEquals("YGN 1A-2345", map.getStringExtra("student_position_map_plate"));
        // Latitude and longitude are joined by a comma and come from the alarm, not from the
        // earlier record.
        assertEquals("16.8400,96.1750", map.getStringExtra("position_map"));
    }
}
