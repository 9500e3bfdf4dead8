package com.ixtara.portlandpolicemap

import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

/**
 * Shows the privacy policy page in a WebView, with an up arrow in the toolbar.
 */
class PrivacyPolicy : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_privacy_policy)

        // Get the toolbar view inside the activity layout
        val toolbar = findViewById<Toolbar>(R.id.readme_toolbar)
        // Sets the Toolbar
        setSupportActionBar(toolbar)

        val myWebView: WebView = findViewById(R.id.webview)
        myWebView.loadUrl("https://pdxmaps.example/privacy/privacy-policy-portland-incident-map.html")

        super.setTitle("Privacy Policy")
        // supportActionBar is non-null only after the setSupportActionBar call above.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    // Handle menu when clicked.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow arrives as android.R.id.home and simply closes this screen.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }
}
