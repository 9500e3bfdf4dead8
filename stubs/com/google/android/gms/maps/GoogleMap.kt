// Stand-in for the Google map, whose renderer lives in the device's Google Play services app,
// which Robolectric lacks: only the members MainActivity calls. It draws nothing and keeps what
// it is given (markers, map type, camera, flags, info window adapter) for a run or test to read.
package com.google.android.gms.maps

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

/** Hands its map to getMapAsync's callback on the main thread, as the real one does once ready. */
class SupportMapFragment : Fragment() {
    val map = GoogleMap()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        View(inflater.context)

    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }
}

class UiSettings {
    var isCompassEnabled = true
    var isMapToolbarEnabled = true
}

class CameraUpdate(val move: (GoogleMap) -> Unit)

object CameraUpdateFactory {
    fun zoomTo(zoom: Float) = CameraUpdate { it.zoom = zoom }
    fun newLatLng(latLng: LatLng) = CameraUpdate { it.target = latLng }
}

class GoogleMap {
    interface InfoWindowAdapter {
        fun getInfoWindow(marker: Marker): View?
        fun getInfoContents(marker: Marker): View?
    }

    companion object {
        const val MAP_TYPE_NORMAL = 1
        const val MAP_TYPE_SATELLITE = 2
        const val MAP_TYPE_TERRAIN = 3
        const val MAP_TYPE_HYBRID = 4
    }

    var mapType = MAP_TYPE_NORMAL
    var traffic = false
    var isBuildingsEnabled = false
    var isIndoorEnabled = true
    val uiSettings = UiSettings()
    var adapter: InfoWindowAdapter? = null
    var target: LatLng? = null
    var zoom = 0f
    val markers = mutableListOf<Marker>()

    fun setTrafficEnabled(enabled: Boolean) {
        traffic = enabled
    }

    fun setInfoWindowAdapter(adapter: InfoWindowAdapter) {
        this.adapter = adapter
    }

    fun moveCamera(update: CameraUpdate) = update.move(this)

    fun addMarker(options: MarkerOptions) = Marker(this, options).also { markers += it }

    fun clear() = markers.clear()
}
