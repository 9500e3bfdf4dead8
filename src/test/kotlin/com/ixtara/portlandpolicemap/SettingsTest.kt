/*
 * Robolectric checks of the map-type settings screen, its help item and the main toolbar's email
 * item. The map-type test keeps one main screen alive and opens a fresh settings screen from it
 * for each choice.
 */
package com.ixtara.portlandpolicemap

import android.content.Intent
import android.widget.RadioButton
import com.google.android.gms.maps.GoogleMap
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Test
    fun mapTypeFollowsSettings() {
        val main = launch()
        val openSettings = { open(main.get().tap(R.id.mapToolbar, R.id.map_type)!!).get() }
        var settings = openSettings()
        // Normal comes last because it is the map's initial type, so checking it first would pass
        // even if the choice were ignored.
        for ((radio, type) in listOf(
            R.id.radio_id2 to GoogleMap.MAP_TYPE_SATELLITE, R.id.radio_id3 to GoogleMap.MAP_TYPE_HYBRID,
            R.id.radio_id4 to GoogleMap.MAP_TYPE_TERRAIN, R.id.radio_id1 to GoogleMap.MAP_TYPE_NORMAL
        )) {
            settings.findViewById<RadioButton>(radio).performClick()
            // Pausing and resuming the main screen plays the return from settings; the new type
            // must be applied by the time it resumes.
            main.pause().resume()
            assertEquals(type, main.get().map.mapType)
            settings = openSettings()
            assertTrue(settings.findViewById<RadioButton>(radio).isChecked)
        }
    }

    @Test
    fun infoOpensHelpPage() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Only the action and the address of the started intent are checked.
        val intent = settings.tap(R.id.changeMapTypeToobar, R.id.info)!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://pdxmaps.example/app-help/wildfire-info.html", intent.dataString)
    }

    @Test
    fun emailChooserElseToast() {
        val main = launch().get()
        val chooser = main.tap(R.id.mapToolbar, R.id.email)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertArrayEquals(arrayOf("developer@pdxmaps.example"), email.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("Contact the Developer Jordan Reyes", email.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("App: Portland Incident Map, Android"))

        // With checkActivities on, starting an intent no installed activity can handle throws
        // ActivityNotFoundException, and none can here; the app must answer with a toast instead.
        shadowOf(main.application).checkActivities(true)
        main.tap(R.id.mapToolbar, R.id.email)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please email developer@pdxmaps.example"))
    }
}
