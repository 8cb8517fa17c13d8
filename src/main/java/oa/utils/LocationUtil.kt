/*
 * Gets the position once for an activity: initLocationManager passes on the last known fix, then
 * waits for one fresh fix and unregisters after it. setLocationCallBack replays a stored fix, so
 * either call may come first. If the activity is a LifecycleOwner, its destruction also removes
 * the update request, and getAddress maps a position to its first address or null.
 */
package oa.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.util.Locale

class LocationUtil(private val activity: Activity) {
    /**
     * The service is looked up only on first use.
     */
    private val locationManager by lazy { activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager }
    private var callBack: ((Location) -> Unit)? = null
    private var location: Location? = null

    private val listener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            locationManager.removeUpdates(this)
            onLocation(location)
        }
    }

    /** Stops asking for a fix when the activity is destroyed before one came. */
    private val releaseOnDestroy = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY) locationManager.removeUpdates(listener)
    }

    private fun onLocation(location: Location) {
        this.location = location
        callBack?.invoke(location)
    }

    /** Takes the last known position at once, then asks for one fresh fix. Needs the location permission. */
    @SuppressLint("MissingPermission")
    fun initLocationManager() {
        // Network is tried before GPS; with neither enabled nothing is stored, delivered or
        // registered.
        val provider = listOf(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER)
                .firstOrNull { locationManager.isProviderEnabled(it) } ?: return
        locationManager.getLastKnownLocation(provider)?.let { onLocation(it) }
        (activity as? LifecycleOwner)?.lifecycle?.addObserver(releaseOnDestroy)
        locationManager.requestLocationUpdates(provider, 1000L, 0f, listener)
    }

    /** The callback also gets a position found before it was set. */
    fun setLocationCallBack(callBack: (Location) -> Unit) {
        this.callBack = callBack
        location?.let { callBack(it) }
    }

    fun getAddress(context: Context, location: Location): Address? {
        return try {
            // A null or empty result and any exception from Geocoder all give null.
            Geocoder(context, Locale.getDefault()).getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull()
        } catch (e: Exception) {
            null
        }
    }
}
