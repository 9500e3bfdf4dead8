/*
 * Robolectric checks of how the map screen turns the two files that serve writes into markers,
 * detail windows and a last-updated line, and of how refresh replaces them. The data arrives over
 * the network on other threads, so each test polls with waitFor before asserting.
 */
package com.ixtara.portlandpolicemap

import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.android.volley.NetworkDispatcher
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeedTest {
    /**
     * A feed line splits on | into case number, latitude and longitude joined by a space, origin,
     * time, title and colour; the snippet check below shows where the first, third and fourth
     * fields go.
     */
    private val theft = "A1|45.51 -122.61|Central|10:01|Theft|red\n"

    @Test
    fun markersOfEachColour() {
        // The first line has a one-number position, the second a non-numeric latitude and the last
        // no colour, so only the five lines between them may become markers, in feed order.
        serve(
            "A0|45.50|Central|10:00|Fire|red\n" + "A0|north -122.6|Central|10:00|Fire|red\n" +
                theft + "A2|45.52 -122.62|North|10:02|Assault|orange\n" +
                "A3|45.53 -122.63|East|10:03|Burglary|gold\n" + "A4|45.54 -122.64|South|10:04|Alarm|#d3d3d3\n" +
                "A5|45.55 -122.65|West|10:05|Vandalism|blue\n" + "A6|45.56 -122.66|West|10:06|Fraud\n",
            "10:06"
        )
        val map = launch().get().map
        waitFor { map.markers.isNotEmpty() }
        assertEquals(listOf("Theft", "Assault", "Burglary", "Alarm", "Vandalism"), map.markers.map { it.title })
        assertEquals(listOf(0f, 30f, 60f, 210f, 270f), map.markers.map { it.icon!!.hue })
        assertEquals(LatLng(45.55, -122.65), map.markers[4].position)
        assertEquals("Updated: 10:01\nOrigin: Central\nPPD Case #: A1", map.markers[0].snippet)
    }

    @Test
    fun tapShowsDetails() {
        serve(theft, "10:01")
        val map = launch().get().map
        waitFor { map.markers.isNotEmpty() }
        map.markers[0].showInfoWindow()
        val window = map.markers[0].infoWindow as LinearLayout
        val title = window.getChildAt(0) as TextView
        val snippet = window.getChildAt(1) as TextView
        assertEquals("Theft", title.text.toString())
        assertEquals(Typeface.BOLD, title.typeface.style)
        assertEquals(Gravity.CENTER, title.gravity)
        assertEquals(Color.BLACK, title.currentTextColor)
        assertEquals(map.markers[0].snippet, snippet.text.toString())
        assertEquals(Color.GRAY, snippet.currentTextColor)
    }

    @Test
    fun lastUpdatedShown() {
        serve(theft, "2026-12-16 10:00")
        val text = launch().get().findViewById<TextView>(R.id.lastupdatedtextview)
        waitFor { text.text.isNotEmpty() }
        assertEquals("Last updated: 2026-12-16 10:00", text.text.toString())
    }

    @Test
    fun refreshReplacesMarkersAndTime() {
        serve(theft, "one")
        val main = launch().get()
        val text = main.findViewById<TextView>(R.id.lastupdatedtextview)
        waitFor { main.map.markers.isNotEmpty() && text.text.endsWith("one") }
        // Counts Volley network dispatcher threads alive in the JVM; an equal count after the
        // refresh means the refresh starts no more of them.
        val dispatchers = { Thread.getAllStackTraces().keys.count { it is NetworkDispatcher } }
        val before = dispatchers()
        serve("B1|45.6 -122.7|North|11:00|Fire|gold\n", "two")
        main.tap(R.id.mapToolbar, R.id.refresh)
        waitFor { main.map.markers[0].title == "Fire" && text.text.endsWith("two") }
        // Exactly one marker shows that the old theft marker was cleared rather than kept beside
        // the new one.
        assertEquals(1, main.map.markers.size)
        assertEquals(before, dispatchers())
    }
}
