/*
 * Drives LoginActivity against the stub server: a full sign-in and the automatic one that follows,
 * and the error shown for each kind of bad input or failed server. It also covers a login with no
 * push token, the saved server and account lists read from DBHelper, and the two-press Back exit.
 * Helpers type into the form, read a field's error, tap list rows, and write or read the account
 * table directly, so tests can seed and check it.
 */
package com.pridelix.schoolbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelix.schoolbus.database.DBHelper;

import java.net.ServerSocket;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    @Test
    public void signInOpensTheMainScreenAndTheSavedAccountLogsInNextTime() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.server, address());
        fill(login, "912345671", "123456");
        // Remember and auto-login are both ticked so a later start can sign in on its own.
        click(login, R.id.remember);
        click(login, R.id.auto);
        click(login, R.id.sign_in_button);
        // The screen finishes once it has started the main screen, whose intent Robolectric
        // records.
        waitUntil(login::isFinishing);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(address(), main.getStringExtra("loginserver"));
        assertEquals("912345671", main.getStringExtra("list_phone"));
        assertTrue(main.getBooleanExtra("set_push_sates", false));
        // A nonzero handle shows that a session was opened.
        assertNotEquals(0L, main.getLongExtra("handle", 0L));

        // A fresh login screen signs in by itself from the saved account and finishes.
        LoginActivity again = start(LoginActivity.class, new Intent());
        waitUntil(again::isFinishing);
        assertEquals("912345671", shadowOf(again).getNextStartedActivity().getStringExtra("list_phone"));
    }

    @Test
    public void loginAnswersShowOnTheForm() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        // With the form empty, all three field errors are set in one press.
        click(login, R.id.sign_in_button);
        assertEquals(login.getString(R.string.error_null_server), error(login, R.id.server));
        assertEquals(login.getString(R.string.error_null_username), error(login, R.id.user_phone));
        assertEquals(login.getString(R.string.error_null_password), error(login, R.id.password));

        // This server text is rejected at once, without waiting on the network.
        type(login, R.id.server, "school.bus");
        fill(login, "912345671", "123456");
        click(login, R.id.sign_in_button);
        assertEquals(login.getString(R.string.error_invalid_server), error(login, R.id.server));

        type(login, R.id.server, address());
        fill(login, "912345671", "wrong1");
        click(login, R.id.sign_in_button);
        // A wrong password is answered by the server, so the error shows only after a wait.
        waitUntil(() -> login.getString(R.string.error_incorrect_password).equals(error(login, R.id.password)));

        // The stub server lets this account log in but fails the GPS server step, which is shown
        // as a toast.
        fill(login, "912345673", "112233");
        click(login, R.id.sign_in_button);
        waitUntil(() -> login.getString(R.string.error_login_gps_server_failed).equals(ShadowToast.getTextOfLatestToast()));

        int closed;
        // Binding port 0 picks a free port that try-with-resources closes again, so connecting to
        // it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        type(login, R.id.server, "127.0.0.1:" + closed);
        fill(login, "912345671", "123456");
        click(login, R.id.sign_in_button);
        waitUntil(() -> login.getString(R.string.error_login_server_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Issue 7 item 8: a login without a push token tells the user so. */
    @Test
    public void loginWithoutPushTokenTellsTheUser() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        // The task is built directly with null as the token argument instead of through the form.
        login.new UserLoginTask(address(), "+95", "912345672", "654321", null)
                .executeOnExecutor(SchoolBusApp.getMultiExecutorService());
        waitUntil(login::isFinishing);
        assertEquals(login.getString(R.string.login_no_push_token), ShadowToast.getTextOfLatestToast());
        // "remember" was left unchecked: the account is saved, its password is not
        assertEquals(List.of("912345672 " + address() + " "), rows(new DBHelper(RuntimeEnvironment.getApplication())));
    }

    @Test
    public void savedServersAndAccountsFillTheForm() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        save(db, "900000001", "10.0.0.9:8080", "111111");
        save(db, "912345671", address(), "old");
        // replace keeps one row per phone and server, so "old" is overwritten by "123456", leaving
        // two servers and three accounts.
        save(db, "912345671", address(), "123456");
        save(db, "912345672", address(), "654321");
        LoginActivity login = start(LoginActivity.class, new Intent());
        // The form starts filled with 912345672, the last row saved.
        waitUntil(() -> "912345672".equals(text(login, R.id.user_phone)));

        click(login, R.id.server_down);
        ListView servers = login.findViewById(R.id.server_list);
        assertEquals(2, servers.getAdapter().getCount());
        tap(servers, 0);
        assertEquals("10.0.0.9:8080", text(login, R.id.server));
        assertEquals("900000001", text(login, R.id.user_phone));
        assertEquals("111111", text(login, R.id.password));

        type(login, R.id.server, address());
        // Typing a different server clears the phone field.
        assertEquals("", text(login, R.id.user_phone));
        click(login, R.id.phone_down);
        ListView phones = login.findViewById(R.id.phone_list);
        assertEquals(2, phones.getAdapter().getCount());
        tap(phones, 0);
        assertEquals("912345671", text(login, R.id.user_phone));
        assertEquals("123456", text(login, R.id.password));

        click(login, R.id.phone_down);
        deleteIcon(phones, 1).performClick();
        assertEquals(1, phones.getAdapter().getCount());
        click(login, R.id.server_down);
        deleteIcon(servers, 0).performClick();
        assertEquals(1, servers.getAdapter().getCount());
        assertEquals(List.of("912345671 " + address() + " 123456"), rows(db));
        deleteIcon(servers, 0).performClick(); // the shown server's accounts leave the phone list too
        assertEquals(0, phones.getAdapter().getCount());
        assertEquals(List.of(), rows(db));
    }

    @Test
    public void backOnceWarnsAndBackAgainLeaves() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        pressBack(login);
        assertEquals(login.getString(R.string.main_one_key_out_content), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        SecurityManager before = System.getSecurityManager();
        // Every permission is allowed and only exit throws, so System.exit becomes a catchable
        // exception; the old manager is put back in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkPermission(Permission permission, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            pressBack(login);
            fail("the second Back did not leave the app");
        } catch (SecurityException e) {
            // The second Back is expected to exit with status 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
    }

    private static void fill(LoginActivity login, String phone, String password) {
        type(login, R.id.login_tv_country_code, "+95");
        type(login, R.id.user_phone, phone);
        type(login, R.id.password, password);
    }

    private static String error(LoginActivity login, int id) {
        CharSequence error = ((TextView) login.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private static void pressBack(LoginActivity login) {
        // Back is sent as a down and an up event, as a real key press would be.
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static void tap(ListView list, int position) {
        // getView with null builds a fresh row, and performItemClick calls the list's item
        // listener with it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static View deleteIcon(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.login_listview_item_imgbtn);
    }

    private static void save(DBHelper db, String phone, String server, String password) {
        ContentValues values = new ContentValues();
        values.put("phone", phone);
        values.put("server", server);
        values.put("password", password);
        values.put("countrycode", "+95");
        values.put("auto", 0);
        values.put("remember", 1);
        // replace inserts the row or overwrites the one it clashes with.
        db.replace(values);
    }

    private static List<String> rows(DBHelper db) {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = db.query()) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(cursor.getColumnIndex("phone")) + " "
                        + cursor.getString(cursor.getColumnIndex("server")) + " "
                        + cursor.getString(cursor.getColumnIndex("password")));
            }
        }
        // A null comparator sorts naturally, so the check does not depend on the query's row
        // order.
        rows.sort(null);
        return rows;
    }
}
