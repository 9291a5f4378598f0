/*
 * Shows a localized HTML page bundled in the app's assets inside a WebView, with a back image that
 * closes the screen. onCreate calls ScreenUtil before inflating the layout. findViews then builds
 * the asset URL from a string resource, starts loading it, and sets layout and zoom options on the
 * same WebView.
 */
package com.pridelix.schoolbus

import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.pridelix.schoolbus.utils.ScreenUtil

import java.text.MessageFormat

class UserAgreementDetail : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ScreenUtil.setCustomDensityByShortEdge(this, application)
        setContentView(R.layout.activity_user_agreement_detail)
        findViews()
    }

    private fun findViews() {
        val language = resources.getString(R.string.user_agreement_language)
        val path = "file:///android_asset/{0}/user_agreement.html"
        val url = MessageFormat.format(path, language)
        findViewById<WebView>(R.id.user_agreement_webview).loadUrl(url)
        findViewById<WebView>(R.id.user_agreement_webview).settings.apply {
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        }
        findViewById<WebView>(R.id.user_agreement_webview).settings.apply {
            loadWithOverviewMode = true
        }
        findViewById<WebView>(R.id.user_agreement_webview).settings.apply {
            setSupportZoom(true)
        }
        findViewById<WebView>(R.id.user_agreement_webview).settings.apply {
            useWideViewPort = true
        }
        findViewById<WebView>(R.id.user_agreement_webview).settings.apply {
            builtInZoomControls = true
        }
        // finish() pops only this activity and returns to the screen that started it.
        findViewById<ImageView>(R.id.iv_user_agreement_back).setOnClickListener {
            finish()
        }
    }
}
