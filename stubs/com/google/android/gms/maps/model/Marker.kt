// Stand-in for the Google map's marker classes (see GoogleMap.kt): a marker keeps its options,
// and a tap (showInfoWindow) asks the map's info window adapter for the view it shows.
package com.google.android.gms.maps.model

import android.view.View
import com.google.android.gms.maps.GoogleMap

data class LatLng(val latitude: Double, val longitude: Double)

class BitmapDescriptor(val hue: Float)

object BitmapDescriptorFactory {
    fun defaultMarker(hue: Float) = BitmapDescriptor(hue)
}

class MarkerOptions {
    var position: LatLng? = null
    var title: String? = null
    var snippet: String? = null
    var icon: BitmapDescriptor? = null

    fun position(position: LatLng) = apply { this.position = position }
    fun title(title: String) = apply { this.title = title }
    fun snippet(snippet: String) = apply { this.snippet = snippet }
    fun icon(icon: BitmapDescriptor) = apply { this.icon = icon }
}

class Marker(private val map: GoogleMap, options: MarkerOptions) {
    val position = options.position
    val title = options.title
    val snippet = options.snippet
    val icon = options.icon
    var infoWindow: View? = null

    fun showInfoWindow() {
        infoWindow = map.adapter?.let { it.getInfoWindow(this) ?: it.getInfoContents(this) }
    }
}
