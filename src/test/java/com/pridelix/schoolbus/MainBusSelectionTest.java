package com.pridelix.schoolbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.pridelix.schoolbus.entity.StudentEntity;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import org.junit.Test;

/**
 * The buses followed for a child: the working copy of the child list is trimmed to the bus the
 * child boarded (state 1) and given back all the child's buses when the child leaves (state 0).
 */
public class MainBusSelectionTest extends AppTestBase {

    @Test
    public void boardingTrimsAndLeavingRestoresTheChildsBuses() {
        MainActivity main = loginAs("912345671", "123456");
        // Today's face record (on YGN 1A-2345) trims the copy, never the list the server sent.
        waitFor(() -> main.mStudentEntityOfCopy != null && terids(main.mStudentEntityOfCopy).equals(Arrays.asList("T001")));
        assertEquals(Arrays.asList("T001", "T002"), terids(main.mStudentEntity));

        click(main, R.id.map_btn_studentGroup);
        ListView list = main.findViewById(R.id.main_draw_listview);
        waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(1).findViewById(R.id.student_listview_item_checkbox).performClick();
        GoogleMap map = ((MapView) main.findViewById(R.id.map_view)).getMap();
        waitFor(() -> plates(map).equals("[YGN 1A-2345]"));

        click(main, R.id.btn_card);
        server.releaseLiveSwipes(); // Su Su leaves the bus: state 0 by the platform's alarm
        waitFor(() -> plates(map).equals("[YGN 1A-2345, YGN 2B-6789]"));
        // Issue 7 item 5: boarding after a restore must not take buses from the server's list.
        alarm(main, "T002", 1);
        waitFor(() -> plates(map).equals("[YGN 2B-6789]"));
        alarm(main, "T001", 0);
        waitFor(() -> plates(map).equals("[YGN 1A-2345, YGN 2B-6789]"));
        assertEquals(Arrays.asList("T001", "T002"), terids(main.mStudentEntity));
    }

    @Test
    public void aCardSwipeWithNoFaceRecordKeepsTheBoardedBus() {
        MainActivity main = loginAs("912345674", "445566");
        // Hla Hla's only record today is a card swipe on YGN 3C-1122 (T003).
        waitFor(() -> main.mStudentEntityOfCopy != null && terids(main.mStudentEntityOfCopy, "C1004").equals(Arrays.asList("T003")));
    }

    @Test
    public void aRecycledRowShowsItsOwnChildsTick() {
        MainActivity main = loginAs("912345671", "123456");
        click(main, R.id.map_btn_studentGroup);
        ListView list = main.findViewById(R.id.main_draw_listview);
        waitFor(() -> list.getChildCount() == 2);
        View row = list.getChildAt(1);
        row.findViewById(R.id.student_listview_item_checkbox).performClick();
        // Su Su's ticked row scrolls away and the list hands its view to the other child
        list.getAdapter().getView(0, row, list);
        assertFalse(((CheckBox) row.findViewById(R.id.student_listview_item_checkbox)).isChecked());
        assertEquals(Set.of("C1002"), main.studentListAdapter.getCheckedId());
    }

    /** A card-swipe alarm (message 5) of Su Su on that bus, as the platform sends it. */
    private static void alarm(MainActivity main, String terid, int state) {
        byte[] message = ("[{\"y\":503,\"t\":\"" + System.currentTimeMillis() / 1000 + "\",\"d\":\"" + terid
                + "\",\"s\":{\"ic\":\"C1002\",\"ss\":" + state + "}}]").getBytes(StandardCharsets.UTF_8);
        main.receviceSessionInfo(5, message, message.length);
    }

    private static List<String> terids(StudentEntity entity) {
        return terids(entity, "C1002");
    }

    /** That child's buses in that child list (Su Su's by default). */
    private static List<String> terids(StudentEntity entity, String cardid) {
        List<String> terids = new ArrayList<>();
        for (StudentEntity.DataBean child : entity.getData()) {
            if (child.getCardid().equals(cardid)) {
                child.getBind().forEach(bus -> terids.add(bus.getTerid()));
            }
        }
        return terids;
    }

    private static String plates(GoogleMap map) {
        TreeSet<String> plates = new TreeSet<>();
        map.getMarkers().forEach(marker -> plates.add(marker.getTitle().replaceAll(".*\\| ", "")));
        return plates.toString();
    }

    private static void waitFor(BooleanSupplier condition) {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }
}
