/*
 * Robolectric checks of the opening map screen and of the screens reached from it. Each test
 * launches the app afresh or builds one screen on its own, then drives it through the tap and open
 * helpers and reads the resulting map or WebView state back.
 */
package com.ixtara.portlandpolicemap

import android.graphics.Typeface
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun startShowsMapOfPortland() {
        val main = launch().get()
        assertEquals("Portland Incident Map", main.supportActionBar!!.title)
        assertEquals(Typeface.BOLD, main.findViewById<TextView>(R.id.lastupdatedtextview).typeface.style)
        val map = main.map
        assertEquals(LatLng(45.517905, -122.669747), map.target)
        assertEquals(11f, map.zoom)
        // Each expected flag is the opposite of its initial value in GoogleMap, so every entry
        // passes only if the app sets that flag itself.
        assertEquals(
            listOf(true, true, false, false, false),
            listOf(map.traffic, map.isBuildingsEnabled, map.isIndoorEnabled, map.uiSettings.isCompassEnabled, map.uiSettings.isMapToolbarEnabled)
        )
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.mapType)
    }

    /**
     * Taps one item on the main toolbar, opens the intent it started and checks the new screen's
     * title and the URL its WebView loaded; the !! fails at once if the tap started nothing.
     */
    private fun page(item: Int, title: String, url: String) {
        val screen = open(launch().get().tap(R.id.mapToolbar, item)!!).get()
        assertEquals(title, screen.title)
        assertEquals(url, shadowOf(screen.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun statsPage() = page(R.id.stats, "Latest Incident Counts", "https://pdxmaps.example/latest_portland_police_stats.html")

    @Test
    fun termsPage() = page(R.id.terms, "EULA & Terms of Service", "https://pdxmaps.example/terms/tos-portland-incident-map.html")

    @Test
    fun privacyPage() = page(R.id.privacy, "Privacy Policy", "https://pdxmaps.example/privacy/privacy-policy-portland-incident-map.html")

    @Test
    fun readmePage() = page(R.id.readme, "Readme", "https://pdxmaps.example/readme/readme-portland-incident-map.html")

    @Test
    fun upClosesEachSubScreen() {
        // Each screen is built directly rather than reached from the map, and its class name is
        // the assertion message, so a failure names the screen.
        for (screen in listOf(SettingsActivity::class.java, IncidentStatsWebVIew::class.java, TermsEULA::class.java, PrivacyPolicy::class.java, Readme::class.java)) {
            val activity = Robolectric.buildActivity(screen).setup().get()
            val up = ArrayList<View>()
            // The up button is found by its content description, and single() fails if the screen
            // shows none or more than one.
            activity.window.decorView.findViewsWithText(up, "Navigate up", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
            up.single().performClick()
            assertTrue(screen.simpleName, activity.isFinishing)
        }
    }
}
