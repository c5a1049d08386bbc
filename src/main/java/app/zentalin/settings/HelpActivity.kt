/*
 * Shows the help pages in a WebView inside the help_view layout, under a fixed "Help" headline.
 */
package app.zentalin.settings

import android.os.Bundle
import android.webkit.WebView

import app.zentalin.R
import app.zentalin.common.ui.base.BaseActivity

class HelpActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.help_view)

        val webView = findViewById<WebView>(R.id.help_web_view)
        // DOM storage and JavaScript are switched on before loadUrl, so they apply to the page it
        // fetches.
        webView.settings.domStorageEnabled = true;
        webView.settings.javaScriptEnabled = true;
        webView.loadUrl("https://faq.example/de/index.html")

    }

    override fun headline(): String {
        return "Help"
    }
}
