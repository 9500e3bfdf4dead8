/*
 * Helpers shared by the tests and the Start run: serve writes the two feed files the app fetches,
 * launch and open build activities from intents, tap presses a toolbar item, and waitFor polls the
 * main looper.
 */
package com.ixtara.portlandpolicemap

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.maps.SupportMapFragment
import feed.FeedServer
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

// Helpers that drive the app as the launcher and a user do, against the feed server stand-in.

private val feedDir = File("target/feed").apply { mkdirs() }
/**
 * Lazy, so the HTTPS server starts once per JVM, at the first serve call.
 */
private val server by lazy { FeedServer.start(feedDir) }

fun serve(markers: String, updated: String) {
    server
    File(feedDir, "latest_portland_police_color.txt").writeText(markers)
    File(feedDir, "latest_portland_police_last_updated.txt").writeText(updated)
}

/**
 * The intent must name a component; setup() takes the new screen through create, start, resume and
 * visible.
 */
@Suppress("UNCHECKED_CAST")
fun open(intent: Intent) =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()

@Suppress("UNCHECKED_CAST")
fun launch(): ActivityController<MainActivity> {
    val context = RuntimeEnvironment.getApplication()
    return open(context.packageManager.getLaunchIntentForPackage(context.packageName)!!) as ActivityController<MainActivity>
}

/** Taps a toolbar menu item and returns the intent it started, if any. */
fun Activity.tap(toolbar: Int, item: Int): Intent? {
    findViewById<Toolbar>(toolbar).menu.performIdentifierAction(item, 0)
    // Returns the oldest started intent not yet taken, which need not be one this tap started.
    return shadowOf(this).nextStartedActivity
}

val MainActivity.map get() = (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).map

fun waitFor(done: () -> Boolean) {
    // Up to 200 rounds of 25 ms, about five seconds, running due main-looper work before each
    // check.
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(25)
    }
    fail("timed out")
}
