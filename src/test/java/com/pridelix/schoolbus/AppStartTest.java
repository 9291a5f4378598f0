/*
 * Starts the app with the launcher intent and checks that the login form is empty. It then checks
 * that an allowed location decides the country code on the login, register and forgotten-password
 * screens, and that the register screen's code request reaches the stub server with that code.
 */
package com.pridelix.schoolbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;

public class AppStartTest extends AppTestBase {

    @Test
    public void appStartsAtTheLoginForm() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SchoolBusApp);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.pridelix.schoolbus");
        LoginActivity login = start(LoginActivity.class, launcher);
        assertEquals(View.VISIBLE, login.findViewById(R.id.sign_in_button).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.user_phone).getVisibility());
        assertEquals("", text(login, R.id.user_phone));
    }

    @Test
    public void countryCodeComesFromTheLocation() {
        allowLocation(1.29, 103.85); // Singapore
        LoginActivity login = start(LoginActivity.class, new Intent());
        waitUntil(() -> "+65".equals(text(login, R.id.login_tv_country_code)));
        RegisterActivity register = start(RegisterActivity.class, new Intent());
        waitUntil(() -> "SG +65".equals(text(register, R.id.register_country_code_tv)));
        type(register, R.id.register_server_et, address());
        type(register, R.id.register_phone_et, "912340001");
        click(register, R.id.ll_sms);
        click(register, R.id.register_sendCode);
        // The stub server is expected to record an auth code for country 65 and that phone, so the
        // request carried the location's code without the plus sign.
        waitUntil(() -> server.lastAuthCode("65", "912340001") != null);
        // The "+95" extra is overridden: the screen is expected to end up showing the location's
        // "+65".
        ForgetPassWordActivity forget = start(ForgetPassWordActivity.class, new Intent().putExtra("country_code", "+95"));
        waitUntil(() -> "+65".equals(text(forget, R.id.forget_password_tv_country_code)));
    }
}
