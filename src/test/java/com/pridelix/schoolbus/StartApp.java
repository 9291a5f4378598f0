/*
 * Starts the app against the stub server as the launcher would and prints the visible text of the
 * first screen. It makes no assertions beyond waiting for the screen to fill in. Location is
 * allowed first so the country code can be filled in.
 */
package com.pridelix.schoolbus;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: the stub server on loopback, then the app as Android starts it
 * (SchoolBusApp, then the manifest's launcher activity) under Robolectric; prints the first screen.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        System.out.println("stub server: " + address() + " (type it in the server field)");
        allowLocation();
        // The package manager's launch intent selects the activity the manifest marks as launcher.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        LoginActivity login = start(LoginActivity.class, launcher);
        // The country code is filled in after start, so printing waits until it reads like "+…".
        waitUntil(() -> text(login, R.id.login_tv_country_code).startsWith("+"));
        System.out.println("first screen: " + login.getClass().getSimpleName());
        print(login.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Hidden views are skipped along with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty EditText prints its hint in brackets, and an empty plain TextView prints
            // nothing.
            String shown = textView.getText().length() > 0 || !(view instanceof EditText)
                    ? textView.getText().toString() : "[" + textView.getHint() + "]";
            if (!shown.isEmpty()) {
                System.out.println("  " + shown);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
