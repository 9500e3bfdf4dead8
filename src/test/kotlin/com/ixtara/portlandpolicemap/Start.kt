/*
 * Drives the app by hand rather than testing it: it serves a feed folder, launches the app, prints
 * the screen, then carries out the comma-separated taps from the taps property one by one. The
 * screens list is a stack of controllers whose last entry is the shown screen; after each tap the
 * run pops a finishing screen, pushes a new screen of the app, or prints an intent aimed
 * elsewhere, then prints the top screen.
 */
package com.ixtara.portlandpolicemap

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import feed.FeedServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Not a test but the start: opens the app from the manifest's launcher entry in Robolectric, with
 * the feed server stand-in serving the folder -Dfeed, taps in turn what -Dtaps names (menu items,
 * buttons, marker titles or Up, comma-separated) and prints each screen.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    private val screens = mutableListOf<ActivityController<out Activity>>()

    @Test
    fun run() {
        FeedServer.start(File(System.getProperty("feed", "target/feed")))
        screens += launch()
        show()
        for (name in System.getProperty("taps", "").split(",").map { it.trim() }.filter { it.isNotEmpty() }) {
            val screen = screens.last().get()
            println("-- tap $name")
            tap(screen, name)
            val next = shadowOf(screen).nextStartedActivity
            // Finishing is checked first, so a tap that both finishes and starts something counts
            // as going back, and the screen below is resumed.
            if (screen.isFinishing) {
                screens.removeAt(screens.size - 1)
                screens.last().resume()
            } else if (next?.component?.packageName == screen.packageName) {
                screens.last().pause()
                screens += open(next)
            } else if (next != null) {
                val sent = next.getParcelableExtra(Intent.EXTRA_INTENT) ?: next
                println("sent $next " + sent.extras?.keySet()?.associateWith { sent.extras!!.get(it).let { v -> if (v is Array<*>) v.toList() else v } })
            }
            show()
        }
    }

    private fun views(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun items(menu: Menu): List<MenuItem> =
        (0 until menu.size()).map { menu.getItem(it) }.flatMap { listOf(it) + (it.subMenu?.let(::items) ?: emptyList()) }

    /**
     * Resolves a name in a fixed order: Up, a menu item title, a marker title on the map screen,
     * then any text view with exactly that text. single() needs exactly one toolbar, and first()
     * throws and ends the run when nothing matches.
     */
    private fun tap(screen: Activity, name: String) {
        val views = views(screen.window.decorView)
        val menu = views.filterIsInstance<Toolbar>().single().menu
        val item = items(menu).firstOrNull { it.title == name }
        val marker = (screen as? MainActivity)?.map?.markers?.firstOrNull { it.title == name }
        when {
            name == "Up" -> views.first { it.contentDescription == "Navigate up" }.performClick()
            item != null -> menu.performIdentifierAction(item.itemId, 0)
            marker != null -> {
                marker.showInfoWindow()
                views(marker.infoWindow!!).filterIsInstance<TextView>().forEach { println("info: ${it.text}") }
            }
            else -> views.filterIsInstance<TextView>().first { it.text == name }.performClick()
        }
    }

    private fun show() {
        // A fixed wait of about one second lets replies from background threads reach the main
        // looper, since there is no condition to wait for.
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(25)
        }
        val screen = screens.last().get()
        println("== ${screen.title}")
        // RadioButton must come before TextView because it is a TextView too.
        for (v in views(screen.window.decorView)) when (v) {
            is Toolbar -> println("menu: " + items(v.menu).joinToString { it.title })
            is RadioButton -> println((if (v.isChecked) "(x) " else "( ) ") + v.text)
            is TextView -> if (v.text.isNotEmpty()) println(v.text)
            is WebView -> println("page: " + shadowOf(v).lastLoadedUrl)
        }
        if (screen is MainActivity) with(screen.map) {
            println("map type $mapType at $target zoom $zoom")
            markers.forEach { println("marker at ${it.position}, hue ${it.icon?.hue}: ${it.title}\n${it.snippet}") }
        }
        // The latest toast is kept, so it prints again after each later tap until another replaces
        // it.
        ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
    }
}
