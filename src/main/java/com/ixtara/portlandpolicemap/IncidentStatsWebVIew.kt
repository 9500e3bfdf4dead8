/*
 * Shows a remote incident-count web page in a WebView under a toolbar titled "Latest Incident
 * Counts". The toolbar's up arrow closes the activity.
 */
package com.ixtara.portlandpolicemap

import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

class IncidentStatsWebVIew : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_incident_stats_web_view)

        val toolbar = findViewById<Toolbar>(R.id.readme_toolbar)
        setSupportActionBar(toolbar)

        val myWebView: WebView = findViewById(R.id.webview)
        myWebView.loadUrl("https://pdxmaps.example/latest_portland_police_stats.html")

        super.setTitle("Latest Incident Counts")
        // The non-null assertion relies on setSupportActionBar having just installed the toolbar
        // as the action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow reports android.R.id.home. finish() returns to the activity underneath
        // instead of starting a new one.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }

}
