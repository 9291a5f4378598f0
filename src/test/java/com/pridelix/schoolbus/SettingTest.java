/*
 * Drives the settings page of MainActivity and ChangePasswordActivity against the stub server,
 * checking what the server records after each action. A successful password change finishes the
 * change screen with result code 4. That code, handed back to MainActivity, logs the parent out
 * and reopens the login screen. The form tests rely on the helpers clearing old field errors
 * before each submission and waiting for the asynchronous answer dialog.
 */
package com.pridelix.schoolbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class SettingTest extends AppTestBase {

    @Test
    public void settingsShowTheAccountSwitchPushChangePasswordAndLogOut() {
        MainActivity main = loginAs("912345672", "654321");
        click(main, R.id.btn_setting);
        assertEquals(address(), text(main, R.id.setting_server));
        // The phone is masked by keeping the first three and last two digits and replacing the
        // five between them with asterisks.
        assertEquals("912****72", text(main, R.id.setting_phone));
        assertEquals("1.1.0", text(main, R.id.setting_version));

        click(main, R.id.setting_switch_notification);
        // Toggling push is sent to the server asynchronously, so the test polls the server's
        // record instead of asserting at once.
        waitUntil(() -> server.parentPush("95", "912345672") == 1);

        ShadowActivity.IntentForResult request = openChangePassword(main);
        ChangePasswordActivity change = start(ChangePasswordActivity.class, request.intent);
        // Old, new and verify fields all valid, so the request reaches the server and the password
        // is stored there before the dialog is dismissed.
        AlertDialog answer = changePassword(change, "654321", "abc123", "abc123");
        assertEquals("abc123", server.parentPassword("95", "912345672"));
        pressOk(answer);
        assertTrue(change.isFinishing());
        // The same code 4 is fed back to MainActivity below to trigger the logout path.
        assertEquals(4, shadowOf(change).getResultCode());

        // The changed password sends the parent back to log in again.
        int sessions = server.ceibaSessions();
        // Feeding the result back by hand stands for the system delivering it, since the change
        // activity was started separately.
        shadowOf(main).receiveResult(request.intent, 4, null);
        waitUntil(main::isFinishing);
        // Logging out ends exactly one server session.
        assertEquals(sessions - 1, server.ceibaSessions());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The extra defaults to true here, so the test fails if the flag is missing; the login
        // screen must not log in automatically.
        assertFalse(next.getBooleanExtra("isauto", true));
    }

    @Test
    public void pushSwitchGoesOffAndOnAgain() {
        MainActivity main = loginAs("912345671", "123456");
        click(main, R.id.btn_setting);
        assertTrue(((Switch) main.findViewById(R.id.setting_switch_notification)).isChecked());
        click(main, R.id.setting_switch_notification);
        // Push starts on for this account, so the first click turns it off.
        waitUntil(() -> server.parentPush("95", "912345671") == 0);
        // a balance reply with no web client ip sends the setting to the server's own host
        server.balanceWithoutWebclientIp(true);
        click(main, R.id.setting_switch_notification);
        waitUntil(() -> server.parentPush("95", "912345671") == 1);
        server.balanceWithoutWebclientIp(false);
    }

    @Test
    public void changePasswordRefusesBadFieldsAndAWrongOldPassword() {
        MainActivity main = loginAs("912345671", "123456");
        click(main, R.id.btn_setting);
        ChangePasswordActivity change = start(ChangePasswordActivity.class, openChangePassword(main).intent);

        // Empty fields get a null-password error on the old field, and the empty new password
        // counts as too short.
        fill(change, "", "", "");
        assertEquals(change.getString(R.string.error_null_password), error(change, R.id.change_password_old_et));
        assertEquals(change.getString(R.string.error_short_legth_password), error(change, R.id.change_password_new_et));
        // Five characters are still too short.
        fill(change, "123456", "abcde", "abcde");
        assertEquals(change.getString(R.string.error_short_legth_password), error(change, R.id.change_password_new_et));
        // Equal lengths but different text report the mismatch on the new-password field, not the
        // verify field.
        fill(change, "123456", "abcdef", "abcdeg");
        assertEquals(change.getString(R.string.error_set_password_not_same), error(change, R.id.change_password_new_et));
        // None of the refused forms reached the server, so no answer dialog was shown.
        assertNull(ShadowDialog.getLatestDialog());

        // A wrong old password passes local checks but the server refuses it, leaving the stored
        // password unchanged.
        AlertDialog answer = changePassword(change, "654321", "abcdef", "abcdef");
        assertEquals(change.getString(R.string.change_password_failed),
                ((TextView) answer.findViewById(android.R.id.message)).getText().toString());
        assertEquals("123456", server.parentPassword("95", "912345671"));
        pressOk(answer);
        // After a failed change the screen stays open with the default RESULT_OK, unlike the
        // result code 4 of a successful change.
        assertFalse(change.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
    }

    private static void pressOk(AlertDialog dialog) {
        // Clicks the dialog's negative-position button, then idles the main looper so the click
        // handler runs before the caller checks results.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowActivity.IntentForResult openChangePassword(MainActivity main) {
        click(main, R.id.setting_btn_change_password);
        // Returns the pending start-for-result so the caller can launch the change screen itself
        // and later pass its result back.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private static void fill(Activity activity, String old, String fresh, String verify) {
        // Errors are cleared first so that an error left from an earlier submission does not
        // satisfy the next assertion.
        for (int id : new int[] {R.id.change_password_old_et, R.id.change_password_new_et, R.id.change_password_verify_et}) {
            ((EditText) activity.findViewById(id)).setError(null);
        }
        type(activity, R.id.change_password_old_et, old);
        type(activity, R.id.change_password_new_et, fresh);
        type(activity, R.id.change_password_verify_et, verify);
        click(activity, R.id.change_password_btn);
    }

    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        // Null when the field has no error set.
        return error == null ? null : error.toString();
    }

    /** Fills in the form, sends it and waits for the answer dialog. */
    private static AlertDialog changePassword(Activity change, String old, String fresh, String verify) {
        fill(change, old, fresh, verify);
        // The answer comes back asynchronously, so this polls until an AlertDialog is the latest
        // dialog shown.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
