package com.pridelix.schoolbus;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ceiba.apis.CeibaAPIs;
import com.pridelix.schoolbus.utils.MyCeibaAPIs;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

/** The card tests' steps: log in as the parent of C1001 and C1002, open the card tab, read a child's page. */
abstract class CardTestBase extends AppTestBase {
    protected MainActivity main;

    /**
     * As in a new process: no main screen of an earlier test listens to the SDK (the stub servers
     * hand out the same session handles, so an old screen would steer this test's session).
     */
    @Before
    public void noOneListens() throws Exception {
        Field listeners = CeibaAPIs.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(MyCeibaAPIs.getInstance())).clear();
    }

    @After
    public void stopListening() {
        if (main != null) MyCeibaAPIs.getInstance().unregisterIOListener(main);
    }

    /** Logs in and waits for the children to be listed. */
    protected void login() {
        main = loginAs("912345671", "123456");
        waitUntil(() -> main.mStudentEntity != null);
    }

    protected void openCards() {
        click(main, R.id.btn_card);
    }

    /** Ticks the child in the drawer, as the user does to follow its buses. */
    protected void follow(String name) {
        ListView list = main.findViewById(R.id.main_draw_listview);
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(text(row, R.id.student_listview_item_tv))) {
                row.findViewById(R.id.student_listview_item_checkbox).performClick();
            }
        }
    }

    /** The card page of that child. */
    protected Fragment page(String cardId) {
        Fragment cards = main.getSupportFragmentManager().findFragmentByTag("cardfragment");
        for (Fragment page : cards.getChildFragmentManager().getFragments()) {
            if (cardId.equals(text(page.getView(), R.id.card_tv_cardid))) return page;
        }
        throw new AssertionError("no page for " + cardId);
    }

    /** Lets the main thread's clock run on while waiting (the app's delayed posts come due). */
    protected static void waitWithClock(BooleanSupplier condition) {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
