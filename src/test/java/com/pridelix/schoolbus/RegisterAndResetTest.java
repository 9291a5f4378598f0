/*
 * Drives parent registration, the QR scan of the server address and the password reset through
 * their screens, checking the field error, toast or dialog shown for each server answer. Screens
 * are chained as the app chains them. next() waits for an activity to start a given screen and
 * takes that intent, the test starts the screen itself, and results are handed back with
 * receiveResult. Verification codes are read back from the server once sent, keyed by country code
 * and phone.
 */
package com.pridelix.schoolbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 (register a parent, with the QR scan of the server) and 7 (reset a forgotten password). */
public class RegisterAndResetTest extends AppTestBase {

    @Test
    public void parentRegistersWithTheSentCodeAndLogsIn() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.login_register);
        Intent toRegister = next(login, RegisterActivity.class);
        RegisterActivity register = start(RegisterActivity.class, toRegister);
        type(register, R.id.register_server_et, address());
        type(register, R.id.register_phone_et, "912340001");
        // SMS is chosen before asking for the code. With no country picked, the code is filed
        // under 86, which matches the +86 the login form gets later.
        click(register, R.id.ll_sms);
        click(register, R.id.register_sendCode);
        waitUntil(() -> server.lastAuthCode("86", "912340001") != null);
        type(register, R.id.register_sendCode_et, server.lastAuthCode("86", "912340001"));
        type(register, R.id.register_password_et, "246810");
        click(register, R.id.register_btn_register);
        // Success is a dialog whose message is awaited. Pressing OK finishes the register screen
        // at once.
        waitUntil(() -> register.getString(R.string.register_register_success).equals(dialogMessage()));
        pressOk();
        assertTrue(register.isFinishing());
        assertEquals("246810", server.parentPassword("86", "912340001"));

        // Handing the register result back fills the login form with server, country code, phone
        // and password, so signing in needs no typing.
        shadowOf(login).receiveResult(toRegister, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals(address(), text(login, R.id.server));
        assertEquals("+86", text(login, R.id.login_tv_country_code));
        assertEquals("912340001", text(login, R.id.user_phone));
        assertEquals("246810", text(login, R.id.password));
        click(login, R.id.sign_in_button);
        waitUntil(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scannedQrCodeGivesTheServer() throws Exception {
        // The camera permission is granted first, so the capture screen goes straight to the
        // camera intent taken below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        RegisterActivity register = start(RegisterActivity.class, new Intent());
        click(register, R.id.register_qr_code_btn);
        Intent toCapture = next(register, CaptureActivity.class);
        CaptureActivity capture = start(CaptureActivity.class, toCapture);
        Intent camera = shadowOf(capture).getNextStartedActivity();

        // The server address is drawn as a 200×200 QR code. Pixel i is column i % 200 and row i /
        // 200 of the matrix, so i = 201 is the point (1, 1).
        BitMatrix code = new QRCodeWriter().encode(address(), BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = code.get(i % 200, i / 200) ? Color.BLACK : Color.WHITE;
        }
        Bitmap picture = Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888);
        // The picture comes back in the "data" extra with RESULT_OK. Decoding finishes the capture
        // screen at once, with no wait.
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        assertTrue(capture.isFinishing());
        // The capture result handed to the register screen fills its server field with the decoded
        // address.
        shadowOf(register).receiveResult(toCapture, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals(address(), text(register, R.id.register_server_et));
    }

    @Test
    public void codeRequestsAndRegisterAnswers() {
        RegisterActivity register = start(RegisterActivity.class, new Intent());
        click(register, R.id.register_country);
        // The country picker's result uses code 0 and gives 95 and Myanmar.
        shadowOf(register).receiveResult(next(register, CountryCodeActivity.class), 0,
                new Intent().putExtra("country_code", "95").putExtra("country_name", "Myanmar"));
        type(register, R.id.register_server_et, address());

        // each answer differs from the one the field shows before it
        sendCode(register, "912345671");
        // 912345671 already has an account, so asking for a code gets the has-phone error.
        waitForError(register, R.id.register_phone_et, R.string.register_has_phone_error);
        register(register, "12");
        // "12" gets the no-phone error on the phone field.
        waitForError(register, R.id.register_phone_et, R.string.register_no_phone_error);
        register(register, "912345671");
        waitForError(register, R.id.register_phone_et, R.string.register_has_phone_error);
        sendCode(register, "912340002");
        // For a new number the code request is answered with a toast, not a field error.
        waitUntil(() -> register.getString(R.string.verification_no_email_error).equals(ShadowToast.getTextOfLatestToast()));
        register(register, "912340002");
        // A new number with the unsent code 000000 gets the code error on the code field.
        waitForError(register, R.id.register_sendCode_et, R.string.register_authcode_error);
        type(register, R.id.register_password_et, "123");
        // A three-digit password is rejected as too short.
        click(register, R.id.register_btn_register);
        waitForError(register, R.id.register_password_et, R.string.error_short_legth_password);
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneLogsIn() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        // Server and country code are typed before "forgot password", so both are passed on to the
        // reset screens.
        type(login, R.id.server, address());
        type(login, R.id.login_tv_country_code, "+95");
        click(login, R.id.login_forget_password);
        ForgetPassWordActivity forget = start(ForgetPassWordActivity.class, next(login, ForgetPassWordActivity.class));
        type(forget, R.id.forget_passwrod_phone_et, "912345672");
        click(forget, R.id.ll_sms);
        click(forget, R.id.forget_password_sendCode);
        // The code is filed under 95, the "+95" typed without its plus sign.
        waitUntil(() -> server.lastAuthCode("95", "912345672") != null);
        type(forget, R.id.forget_password_sendCode_et, server.lastAuthCode("95", "912345672"));
        click(forget, R.id.forget_password__btn_next);
        Intent toSet = next(forget, SetPassWordActivity.class);
        SetPassWordActivity set = start(SetPassWordActivity.class, toSet);
        newPassword(set, "135790", "135790");
        waitUntil(() -> set.getString(R.string.code_set_password_success).equals(dialogMessage()));
        pressOk();
        assertTrue(set.isFinishing());
        // Handing the set-password result back finishes the forgot-password screen as well,
        // leaving the login form with its server and country code.
        shadowOf(forget).receiveResult(toSet, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        assertTrue(forget.isFinishing());

        type(login, R.id.user_phone, "912345672");
        // The login only succeeds if the reset password took effect.
        type(login, R.id.password, "135790");
        click(login, R.id.sign_in_button);
        waitUntil(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** A balance reply without its web client block: the reset goes to the server's host at the default web port. */
    @Test
    public void forgottenPasswordWithoutWebClientInTheBalanceReply() throws Exception {
        // Port 0 takes any free loopback port. Every path is answered with "{}", whose two bytes
        // match the declared length.
        HttpServer balance = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        balance.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("{}".getBytes());
            ex.close();
        });
        balance.start();
        try {
            LoginActivity login = start(LoginActivity.class, new Intent());
            type(login, R.id.server, "127.0.0.1:" + balance.getAddress().getPort());
            click(login, R.id.login_forget_password);
            // The typed port is not kept: the forgot-password screen gets the same host at 12056.
            assertEquals("127.0.0.1:12056", next(login, ForgetPassWordActivity.class).getStringExtra("forget_password_server"));
        } finally {
            // Stopping in finally frees the port even when the assertion fails.
            balance.stop(0);
        }
    }

    @Test
    public void forgottenPasswordCodeAnswers() {
        // The forgot-password screen is started directly, with the server and country code that
        // login would pass.
        ForgetPassWordActivity forget = start(ForgetPassWordActivity.class,
                new Intent().putExtra("forget_password_server", address()).putExtra("country_code", "+95"));
        type(forget, R.id.forget_passwrod_phone_et, "912340003");
        click(forget, R.id.forget_password_sendCode);
        // 912340003 has no account, so the code request gets an error on the phone field.
        waitForError(forget, R.id.forget_passwrod_phone_et, R.string.register_has_no_phone_error);
        type(forget, R.id.forget_passwrod_phone_et, "912345672");
        click(forget, R.id.forget_password_sendCode);
        waitUntil(() -> forget.getString(R.string.verification_no_email_error).equals(ShadowToast.getTextOfLatestToast()));

        type(forget, R.id.forget_password_sendCode_et, "000000");
        click(forget, R.id.forget_password__btn_next);
        // Moving on with 000000 gets the code error, since the server never sent that code.
        waitForError(forget, R.id.forget_password_sendCode_et, R.string.register_authcode_error);
    }

    @Test
    public void newPasswordChecksAndResetAnswers() {
        SetPassWordActivity set = setPassword("912345671");
        // Empty, short and mismatched passwords are each rejected on the first password field.
        // Only a matching valid pair reaches the server, which rejects the unsent code.
        newPassword(set, "", "");
        waitForError(set, R.id.reset_password_et, R.string.error_null_password);
        newPassword(set, "123", "123");
        waitForError(set, R.id.reset_password_et, R.string.error_short_legth_password);
        newPassword(set, "123456", "123465");
        waitForError(set, R.id.reset_password_et, R.string.error_set_password_not_same);
        newPassword(set, "135790", "135790");
        waitUntil(() -> set.getString(R.string.code_invalid).equals(dialogMessage()));

        SetPassWordActivity stranger = setPassword("912340003");
        newPassword(stranger, "135790", "135790");
        // An unknown number gets the user-not-found dialog. set is used here only to look up the
        // string.
        waitUntil(() -> set.getString(R.string.user_is_not_here).equals(dialogMessage()));
    }

    /** The reset screen as ForgetPassWordActivity opens it, for a code the server never sent. */
    private static SetPassWordActivity setPassword(String phone) {
        return start(SetPassWordActivity.class, new Intent()
                .putExtra("forget_password_server", address())
                .putExtra("reset_password_auth_code", "000000")
                .putExtra("reset_password_ccode", "+95")
                .putExtra("reset_password_phone", phone));
    }

    private static void newPassword(SetPassWordActivity set, String password, String again) {
        type(set, R.id.reset_password_et, password);
        type(set, R.id.reset_password_reInput_et, again);
        click(set, R.id.reset_password_btn);
    }

    /** Waits for the activity to start that screen, and takes its intent. */
    private static Intent next(Activity from, Class<?> to) {
        waitUntil(() -> {
            // peek leaves the intent queued, so the get below takes the same intent that matched.
            Intent intent = shadowOf(from).peekNextStartedActivity();
            return intent != null && intent.getComponent() != null && to.getName().equals(intent.getComponent().getClassName());
        });
        return shadowOf(from).getNextStartedActivity();
    }

    private static void sendCode(RegisterActivity register, String phone) {
        type(register, R.id.register_phone_et, phone);
        click(register, R.id.register_sendCode);
    }

    private static void register(RegisterActivity register, String phone) {
        type(register, R.id.register_phone_et, phone);
        type(register, R.id.register_password_et, "246810");
        type(register, R.id.register_sendCode_et, "000000");
        click(register, R.id.register_btn_register);
    }

    private static void waitForError(Activity activity, int field, int message) {
        waitUntil(() -> {
            CharSequence error = ((TextView) activity.findViewById(field)).getError();
            // getError stays null until the screen sets an error, so the wait keeps polling until
            // then.
            return error != null && activity.getString(message).equals(error.toString());
        });
    }

    private static void pressOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // null while no dialog has been shown, so waits compare against null until one appears.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
