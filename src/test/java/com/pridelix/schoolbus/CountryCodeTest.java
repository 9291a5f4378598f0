/*
 * Covers the country-code picker. The login screen starts it, a touch on the letter strip scrolls
 * the list, and the chosen country's result is handed back to the login, registration and
 * forgot-password screens. A second test shuffles the bundled country list plus an extra "#"
 * entry. It then checks that the adapter regroups that list into lettered sections, each with a
 * disabled header row.
 */
package com.pridelix.schoolbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pridelix.schoolbus.adapter.CountryCodeAdapter;
import com.pridelix.schoolbus.entity.CountryCodeEntity;
import com.pridelix.schoolbus.utils.AssetsUtil;
import com.pridelix.schoolbus.view.WordNavView;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class CountryCodeTest extends AppTestBase {

    @Test
    public void pickedCountryGoesBackToTheCaller() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.login_tv_country_code);
        Intent pick = shadowOf(login).getNextStartedActivity();
        CountryCodeActivity countries = start(CountryCodeActivity.class, pick);
        ListView list = countries.findViewById(R.id.country_code_list);
        WordNavView letters = countries.findViewById(R.id.wordNavView);

        // The strip is read as 26 equal bands; the middle of band 12 counted from zero is M, so on
        // a 520-pixel strip y = 520 × 12.5 / 26 = 250.
        float y = letters.getHeight() * (12 + 0.5f) / 26; // "M", the 13th letter
        letters.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        // Idling the main looper lets the posted scroll to the letter take effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The jump puts the letter's first row at the top, so visible child 1 is adapter position
        // first visible + 1.
        int first = list.getFirstVisiblePosition() + 1;
        assertEquals("Macau", ((TextView) list.getChildAt(1).findViewById(R.id.countryName)).getText().toString());
        list.performItemClick(list.getChildAt(1), first, first);
        assertTrue(countries.isFinishing());
        ShadowActivity answer = shadowOf(countries);
        // Robolectric does not pass results between activities, so the picker's result code and
        // intent are delivered to the login screen by hand.
        shadowOf(login).receiveResult(pick, answer.getResultCode(), answer.getResultIntent());
        assertEquals("+853", text(login, R.id.login_tv_country_code));

        RegisterActivity register = start(RegisterActivity.class, new Intent());
        // The same recorded answer is replayed to the other callers, each of which must first
        // start the picker from its own field.
        answer(register, R.id.register_country, answer);
        assertEquals("Macau +853", text(register, R.id.register_country_code_tv));
        ForgetPassWordActivity forget = start(ForgetPassWordActivity.class,
                new Intent().putExtra("forget_password_server", address()).putExtra("country_code", "+95"));
        answer(forget, R.id.forget_password_tv_country_code, answer);
        assertEquals("+853", text(forget, R.id.forget_password_tv_country_code));
    }

    @Test
    public void everyCountryStandsUnderItsLetter() {
        // replaceFirst puts an extra "#" entry at the front of the array; "[" is escaped because
        // it is a regex metacharacter.
        String json = AssetsUtil.getJson("englishCountryJson.json", RuntimeEnvironment.getApplication()).replaceFirst("\\[",
                "[{\"countryCode\":\"ZZ\",\"countryName\":\"Other\",\"phoneCode\":\"0\",\"countryPinyin\":\"#\"},");
        CountryCodeEntity entity = new Gson().fromJson(json, CountryCodeEntity.class);
        List<CountryCodeEntity.DataBean> data = entity.getData();
        // A fixed seed makes the shuffle the same on each run; the loop below reads the same list,
        // so the adapter is expected to reorder it in place.
        Collections.shuffle(data, new Random(7));
        CountryCodeAdapter adapter = new CountryCodeAdapter(RuntimeEnvironment.getApplication(), entity);

        // The "#" entry must end up last, after all lettered sections.
        assertEquals("Other", data.get(data.size() - 1).getCountryName());
        String letter = null;
        for (int i = 0; i < data.size() - 1; i++) {
            CountryCodeEntity.DataBean bean = data.get(i);
            // A code of "-1" marks a header row; its name is the letter, its position is in the
            // position map and it cannot be clicked.
            if (bean.getCountryCode().equals("-1")) {
                letter = bean.getCountryName();
                assertEquals(Integer.valueOf(i), adapter.getPositionMap().get(letter));
                assertFalse(adapter.isEnabled(i));
            } else {
                // Each country must sit under the header whose letter starts its pinyin, and be
                // found by its position.
                assertTrue(bean.getCountryName(), bean.getCountryPinyin().toUpperCase().startsWith(letter));
                assertEquals(bean, adapter.getPsitionNameMap().get(i));
            }
        }
        // The position map is expected to hold 25 letter headers.
        assertEquals(25, adapter.getPositionMap().size());
    }

    /** Taps the caller's country field and hands it the picker's answer. */
    private static void answer(Activity caller, int field, ShadowActivity answer) {
        click(caller, field);
        Intent pick = shadowOf(caller).getNextStartedActivity();
        // The click must start the picker itself, checked by its class name.
        assertEquals(CountryCodeActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(caller).receiveResult(pick, answer.getResultCode(), answer.getResultIntent());
    }
}
