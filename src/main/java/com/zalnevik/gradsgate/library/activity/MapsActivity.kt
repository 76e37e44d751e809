/*
 * Puts one marker on a map at coordinates passed in the intent. The map fragment comes from the
 * shared toolbar screen, and the marker and camera are set once the map is ready.
 */
package com.zalnevik.gradsgate.library.activity

import android.os.Bundle

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.zalnevik.gradsgate.library.R

/**
 * Shows the "lat"/"lon" extras as one marker titled with the "name" extra.
 */
class MapsActivity : FragmentHostActivity() {
    override fun createFragment() = SupportMapFragment.newInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        // On a first start, the base onCreate adds the map fragment with commitNow, so
        // findFragmentById below finds it.
        super.onCreate(savedInstanceState)
        val name = intent.getStringExtra("name")
        // The base sets no title for this screen, so the name extra alone sets one, and only when
        // present.
        name?.let { title = it }
        // A missing extra defaults to 0.0, so the marker then sits at latitude 0, longitude 0.
        val position = LatLng(intent.getDoubleExtra("lat", 0.0), intent.getDoubleExtra("lon", 0.0))
        (supportFragmentManager.findFragmentById(R.id.container) as SupportMapFragment).getMapAsync { map ->
            map.addMarker(MarkerOptions().position(position).title(name))
            // Moves the camera at zoom 15 without animation.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15f))
        }
    }
}
