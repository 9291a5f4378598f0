/*
 * Robolectric test of the agreement flow, built on AppTestBase. It starts the login screen, allows
 * the location, and shows the agreement dialog by hand. It then checks that the privacy link opens
 * UserAgreementDetail, and that agreeing closes the dialog, stores the consent and lets the
 * country code appear.
 */
package com.pridelix.schoolbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.pridelix.schoolbus.fragment.UserAgreementDialog;
import com.pridelix.schoolbus.utils.SharedPreferencesUtil;

import java.io.InputStream;

import org.junit.Test;

public class AgreementTest extends AppTestBase {

    @Test
    public void agreementPageShowsAndAgreeingLetsTheLoginContinue() throws Exception {
        // The login screen waits for the agreement; meanwhile the parent allows the location.
        LoginActivity login = start(LoginActivity.class, new Intent());
        // No "+95" yet: the country code is expected only once the agreement is accepted.
        assertNotEquals("+95", text(login, R.id.login_tv_country_code));
        allowLocation();
        UserAgreementDialog agreement = new UserAgreementDialog();
        agreement.show(login.getSupportFragmentManager(), "UserAgreementDialog");
        // The paused main looper has to run for the dialog fragment's transaction to show the
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = agreement.getDialog();
        assertTrue(dialog.isShowing());

        // the privacy link opens the agreement page from the assets
        TextView bottom = dialog.findViewById(R.id.tv_user_agreement_bottom);
        ((Spanned) bottom.getText()).getSpans(0, bottom.length(), ClickableSpan.class)[0].onClick(bottom);
        // The click only records the intent, so the test starts the detail activity from it.
        UserAgreementDetail detail = start(UserAgreementDetail.class, shadowOf(login).getNextStartedActivity());
        String url = shadowOf((WebView) detail.findViewById(R.id.user_agreement_webview)).getLastLoadedUrl();
        assertEquals("file:///android_asset/en/user_agreement.html", url);
        // The page has to exist in the assets and hold at least one byte.
        try (InputStream page = detail.getAssets().open("en/user_agreement.html")) {
            assertTrue(page.read() >= 0);
        }
        click(detail, R.id.iv_user_agreement_back);
        assertTrue(detail.isFinishing());

        dialog.findViewById(R.id.btn_agreement_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(SharedPreferencesUtil.getInstance().isAgreedUserPrivacy());
        // The country code is filled in asynchronously, hence waiting rather than asserting at
        // once.
        waitUntil(() -> "+95".equals(text(login, R.id.login_tv_country_code)));
    }
}
