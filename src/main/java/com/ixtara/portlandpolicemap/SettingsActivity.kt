/*
 * Lets the user choose the map type with four radio buttons, and stores the choice as an int from
 * 0 to 3 under "mapType" in the "MyPreferences" file that MainActivity reads. onCreate checks the
 * button that matches the stored value. Each click handler writes its own value straight away,
 * with no save step. The toolbar's up arrow closes the screen, and an info item opens a help page
 * in an external viewer.
 */
package com.ixtara.portlandpolicemap

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RadioGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

class SettingsActivity : AppCompatActivity() {

    /**
     * Initialized to 3, but onCreate replaces it with the stored value, which defaults to 0 when
     * nothing has been saved.
     */
    var myMapType = 3

    // Inflate the toolbar menu with its info item.
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_settings, menu)
        return true
    }

    // Handle menu when clicked.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow closes this screen. MainActivity's onResume then reads the new map type.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * Hands the help page to any app that accepts ACTION_VIEW for a web URI, usually a browser.
     */
    fun clickedInfo(item: MenuItem) {
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://pdxmaps.example/app-help/wildfire-info.html")
        )
        startActivity(intent)
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * MainActivity sees the new value as soon as it resumes. The other three handlers differ only
     * in the value they store.
     */
    fun clickedNormal(view: View) {
        val preferences: SharedPreferences = applicationContext.getSharedPreferences(
            "MyPreferences",
            MODE_PRIVATE
        )
        val editor = preferences.edit()
        editor.putInt("mapType", 0)
        editor.apply()
    }

    fun clickedSatellite(view: View) {
        val preferences: SharedPreferences = applicationContext.getSharedPreferences(
            "MyPreferences",
            MODE_PRIVATE
        )
        val editor = preferences.edit()
        editor.putInt("mapType", 1)
        editor.apply()
    }

    fun clickedHybrid(view: View) {
        val preferences: SharedPreferences = applicationContext.getSharedPreferences(
            "MyPreferences",
            MODE_PRIVATE
        )
        val editor = preferences.edit()
        editor.putInt("mapType", 2)
        editor.apply()
    }

    fun clickedTerrain(view: View) {
        val preferences: SharedPreferences = applicationContext.getSharedPreferences(
            "MyPreferences",
            MODE_PRIVATE
        )
        val editor = preferences.edit()
        editor.putInt("mapType", 3)
        editor.apply()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        val toolbar = findViewById<Toolbar>(R.id.changeMapTypeToobar)
        setSupportActionBar(toolbar)

        val preferences: SharedPreferences =
            applicationContext.getSharedPreferences(
                "MyPreferences",
                MODE_PRIVATE
            )
        myMapType = preferences.getInt("mapType", 0)

        super.setTitle("Map Type")
        val radioGroup = findViewById<RadioGroup>(R.id.groupRadio)

        // Stored values 0 to 2 check the first three buttons. Any other value, including 3, checks
        // the fourth, which matches MainActivity's rule that any other value means terrain.
        when (myMapType) {
            0 -> radioGroup.check(R.id.radio_id1)
            1 -> radioGroup.check(R.id.radio_id2)
            2 -> radioGroup.check(R.id.radio_id3)
            else -> radioGroup.check(R.id.radio_id4)
        }
        // Safe to assert non-null only because setSupportActionBar ran earlier in onCreate.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }
}
