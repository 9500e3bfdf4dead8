/*
 * Shows police incidents as colored markers on a map of Portland, with a toolbar menu that opens
 * the info screens, the map-type settings, an email chooser and a manual refresh. Once onMapReady
 * stores the map and sets mapLoaded, getData and getTimestamp run from there, from onResume and
 * from the refresh item, each adding a GET request to the shared Volley queue. getData applies the
 * map type that SettingsActivity saves under "mapType", then rebuilds every marker from a
 * pipe-separated text feed. getTimestamp writes the feed's update time into the label. The queue
 * is stopped in onDestroy.
 */
package com.ixtara.portlandpolicemap

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class MainActivity : AppCompatActivity(), OnMapReadyCallback {

    private lateinit var lastUpdatedTextView: TextView
    /**
     * Copy of the "mapType" preference, overwritten in onCreate and again on every getData. The
     * values 0, 1 and 2 select normal, satellite and hybrid; any other value selects terrain.
     */
    private var myMapType = 3
    private lateinit var mMap: GoogleMap
    /**
     * Stays false until onMapReady has assigned mMap. getData checks it because reading the
     * lateinit mMap earlier would throw, and onResume can run before the map callback arrives.
     */
    private var mapLoaded = false
    // One queue for every feed and timestamp request, stopped with the activity.
    private lateinit var queue: RequestQueue

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        queue = Volley.newRequestQueue(this)

        val preferences: SharedPreferences = applicationContext.getSharedPreferences(
            "MyPreferences",
            MODE_PRIVATE
        )
        // This read only primes the field. getData reads the preference again, so a choice made in
        // SettingsActivity takes effect when this activity resumes.
        myMapType = preferences.getInt("mapType", 0)

        val toolbar = findViewById<Toolbar>(R.id.mapToolbar)
        setSupportActionBar(toolbar)

        lastUpdatedTextView = findViewById(R.id.lastupdatedtextview)
        lastUpdatedTextView.setTypeface(null, Typeface.BOLD)

        super.setTitle("Portland Incident Map")

        val mapFragment =
            supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // onMapReady is called back later. Anything that touches mMap has to wait for it, which is
        // why mapLoaded exists.
        mapFragment.getMapAsync(this)

        val prefEditor = preferences.edit()
        prefEditor.apply()
    }

    // Inflate the toolbar menu.
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returning true for the overflow item consumes that click, leaving its sub-items to their
        // own handlers.
        return if (item.itemId == R.id.menu) {
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * Each clicked* handler is public and takes a MenuItem, which is the signature a menu item's
     * android:onClick attribute needs. This one opens the incident-count web page.
     */
    fun clickedAppStats(item: MenuItem) {
        val intent = Intent(this, IncidentStatsWebVIew::class.java)
        startActivity(intent)
    }

    fun clickedTermsEULA(item: MenuItem) {
        val intent = Intent(this, TermsEULA::class.java)
        startActivity(intent)
    }

    fun clickedPrivacyPolicy(item: MenuItem) {
        val intent = Intent(this, PrivacyPolicy::class.java)
        startActivity(intent)
    }

    fun clickedChangeMapType(item: MenuItem) {
        val intent = Intent(this, SettingsActivity::class.java)
        startActivity(intent)
    }

    /**
     * Re-requests both feeds. Before the map is ready, getData returns at once and only the
     * timestamp loads.
     */
    fun clickedRefresh(item: MenuItem) {
        getData()
        getTimestamp()
    }

    fun clickedReadme(item: MenuItem) {
        val intent = Intent(this, Readme::class.java)
        startActivity(intent)
    }

    fun clickedEmail(item: MenuItem) {
        // The message/rfc822 type limits the chooser to apps that accept email. The recipient,
        // subject and body are filled in ahead of time. If no app can handle the intent, the catch
        // shows a toast with the same contact details.
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "message/rfc822"
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("developer@pdxmaps.example"))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Contact the Developer Jordan Reyes")
        emailIntent.putExtra(
            Intent.EXTRA_TEXT,
            "App: Portland Incident Map, Android\n\nApp Version: 1.4\n\n\n" +
                    "Please write below:\n\n\n"
        )
        try {
            startActivity(
                Intent.createChooser(
                    emailIntent,
                    "Contact the Developer Jordan Reyes"
                )
            )
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                this,
                "Please email developer@pdxmaps.example App: Portland Incident Map, Android, App Version 1.4",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /********************
     * END: TOOLBAR MENU
     *********************/

    override fun onMapReady(googleMap: GoogleMap) {

        mMap = googleMap
        mMap.setTrafficEnabled(true)
        mMap.isBuildingsEnabled = true
        mMap.isIndoorEnabled = false

        mMap.uiSettings.isCompassEnabled = false
        mMap.uiSettings.isMapToolbarEnabled = false
        // Set only after mMap is assigned and configured, so any getData call that passes the
        // guard finds a usable map.
        mapLoaded = true
        // Returning null from getInfoWindow keeps the default window frame and asks
        // getInfoContents for the body. The body is a bold, centered title above a gray snippet,
        // so the three-line snippet built in getData shows as separate lines.
        mMap.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {

            // Return null here, so that getInfoContents() is called next.
            override fun getInfoWindow(marker: Marker): View? {
                return null
            }

            override fun getInfoContents(marker: Marker): View {
                // Build the info window contents: title and snippet.
                val container = LinearLayout(applicationContext)
                container.orientation = LinearLayout.VERTICAL
                val title = TextView(applicationContext)
                title.setTextColor(Color.BLACK)
                title.gravity = Gravity.CENTER
                title.setTypeface(null, Typeface.BOLD)
                title.text = marker.title
                val snippet = TextView(applicationContext)
                snippet.setTextColor(Color.GRAY)
                snippet.text = marker.snippet
                container.addView(title)
                container.addView(snippet)
                return container
            }
        })

        // Move the camera to Portland
        val portland = LatLng(45.517905, -122.669747)

        // Both moves are immediate, with no animation. Zooming first and then centering ends at
        // zoom 11 over the given coordinates.
        mMap.moveCamera(CameraUpdateFactory.zoomTo(11.0f))
        mMap.moveCamera(CameraUpdateFactory.newLatLng(portland))

        // The first real load happens here, because any earlier getData call returned while
        // mapLoaded was false.
        getData()
        getTimestamp()
    }

    /**
     * Runs every time the activity returns to the foreground, for example after the settings
     * screen, so a new map type and fresh markers appear without a manual refresh.
     */
    override fun onResume() {
        super.onResume()
        getData()
        getTimestamp()
    }

    override fun onDestroy() {
        // Stops the queue's dispatchers before the activity is torn down, so no further queued
        // requests are sent from it.
        queue.stop()
        super.onDestroy()
    }

    public override fun onActivityReenter(
        resultCode: Int,
        data: Intent
    ) {
        super.onActivityReenter(resultCode, data)
    }

    /**
     * Fetches a plain-text update time and passes the whole response body as the argument of the
     * last_updated_text_2 format string. The error listener is empty, so on failure the label
     * keeps its previous text. There is no mapLoaded check here, because the label is already set
     * in onCreate.
     */
    private fun getTimestamp() {
        val url =
            "https://pdxmaps.example/latest_portland_police_last_updated.txt"

        // Request a string response from the provided URL.
        val stringRequest = StringRequest(Request.Method.GET, url,
            Response.Listener<String> { last_updated ->
                lastUpdatedTextView.text = getString(R.string.last_updated_text_2, last_updated)
            }, Response.ErrorListener {
            })
        queue.add(stringRequest)
    }

    private fun getData() {

        // Returns early until onMapReady has run. Without this, mMap would be read before it is
        // initialized.
        if (!mapLoaded) {
            return
        }

        val preferences: SharedPreferences = applicationContext.getSharedPreferences(
            "MyPreferences",
            MODE_PRIVATE
        )
        myMapType = preferences.getInt("mapType", 0)
        // The map type is applied before the feed request is sent, so it changes even if the
        // request fails.
        when (myMapType) {
            0 -> mMap.mapType = GoogleMap.MAP_TYPE_NORMAL
            1 -> mMap.mapType = GoogleMap.MAP_TYPE_SATELLITE
            2 -> mMap.mapType = GoogleMap.MAP_TYPE_HYBRID
            else -> mMap.mapType = GoogleMap.MAP_TYPE_TERRAIN
        }

        val url =
            "https://pdxmaps.example/latest_portland_police_color.txt"

        // Request a string response from the provided URL.
        val stringRequest = StringRequest(
            Request.Method.GET, url,

            Response.Listener<String> { response ->

                val lines = response.split("\n".toRegex()).toTypedArray()
                // The map is cleared only when a response arrives, and before any line is parsed.
                // A failed request therefore keeps the old markers, while an empty or wholly
                // malformed response leaves the map blank.
                mMap.clear()
                for (line in lines) {
                    val fields = line.split("\\|".toRegex()).toTypedArray()
                    // A line must split on "|" into exactly six fields: case, "lat long", origin,
                    // update time, title and color. Blank lines and lines with more or fewer
                    // fields are skipped. For example, "C1|45.5 -122.6|O|T|Burglary|gold" becomes
                    // a marker at 45.5, -122.6 titled Burglary.
                    if (fields.size == 6) {
                        val ppd_case = fields[0]

                        // Latitude and longitude are separated by a single space. Two spaces would
                        // make the second element empty, and the line would then be dropped below.
                        val loc_lat_and_long =
                            fields[1].split(" ".toRegex()).toTypedArray()

                        val latString = loc_lat_and_long[0]
                        val longString = loc_lat_and_long.getOrElse(1) { "" }
                        val type = fields[4]
                        val origin = fields[2]
                        val last_updated = fields[3]
                        val color = fields[5]

                        // A line without two numeric coordinates is skipped.
                        val lat = latString.toDoubleOrNull()
                        val lng = longString.toDoubleOrNull()
                        if (lat == null || lng == null) continue
                        val point = LatLng(lat, lng)
                        // With the sample line above, the snippet has three lines: "Updated: T",
                        // "Origin: O" and "PPD Case #: C1".
                        val pinSnippet = "Updated: $last_updated" +
                                "\nOrigin: $origin" +
                                "\nPPD Case #: $ppd_case"

                        // Each of the four known color words picks a fixed hue for the default
                        // marker. Any other value, including an empty field, falls through to hue
                        // 270.
                        when (color) {
                            "red" -> mMap.addMarker(
                                MarkerOptions()
                                    .position(point).title(type)
                                    .snippet(pinSnippet)
                                    .icon(
                                        BitmapDescriptorFactory.defaultMarker(
                                            0.0f
                                        )
                                    )
                            )
                            "orange" -> mMap.addMarker(
                                MarkerOptions()
                                    .position(point).title(type)
                                    .snippet(pinSnippet)
                                    .icon(
                                        BitmapDescriptorFactory.defaultMarker(
                                            30.0f
                                        )
                                    )
                            )
                            "gold" -> mMap.addMarker(
                                MarkerOptions()
                                    .position(point).title(type)
                                    .snippet(pinSnippet)
                                    .icon(
                                        BitmapDescriptorFactory.defaultMarker(
                                            60.0f
                                        )
                                    )
                            )
                            "#d3d3d3" -> mMap.addMarker(
                                MarkerOptions()
                                    .position(point).title(type)
                                    .snippet(pinSnippet)
                                    .icon(
                                        BitmapDescriptorFactory.defaultMarker(
                                            210.0f
                                        )
                                    )
                            )
                            else -> mMap.addMarker(
                                MarkerOptions()
                                    .position(point).title(
                                        type
                                    )
                                    .snippet(pinSnippet)
                                    .icon(
                                        BitmapDescriptorFactory.defaultMarker(
                                            270.0f
                                        )
                                    )
                            )
                        }
                    }
                }
            }, Response.ErrorListener {
            })
        // Responses are delivered on the main thread, so the listener can update mMap directly.
        queue.add(stringRequest)
    }
}
