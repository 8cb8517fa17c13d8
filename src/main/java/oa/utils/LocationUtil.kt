package oa.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import java.util.Locale

class LocationUtil(private val activity: Activity) {
    private val locationManager by lazy { activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager }
    private var callBack: ((Location) -> Unit)? = null
    private var location: Location? = null

    private val listener: LocationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            locationManager.removeUpdates(this)
            activity.application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
            onLocation(location)
        }
    }

    private val lifecycleCallbacks: Application.ActivityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityDestroyed(a: Activity) {
            if (a !== activity) return
            locationManager.removeUpdates(listener)
            a.application.unregisterActivityLifecycleCallbacks(this)
        }
        override fun onActivityCreated(a: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(a: Activity) {}
        override fun onActivityResumed(a: Activity) {}
        override fun onActivityPaused(a: Activity) {}
        override fun onActivityStopped(a: Activity) {}
        override fun onActivitySaveInstanceState(a: Activity, outState: Bundle) {}
    }

    private fun onLocation(location: Location) {
        this.location = location
        callBack?.invoke(location)
    }

    /** Takes the last known position at once, then asks for one fresh fix. Needs the location permission. */
    @SuppressLint("MissingPermission")
    fun initLocationManager() {
        val provider = listOf(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER)
                .firstOrNull { locationManager.isProviderEnabled(it) } ?: return
        locationManager.getLastKnownLocation(provider)?.let { onLocation(it) }
        activity.application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        activity.application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        locationManager.requestLocationUpdates(provider, 1000L, 0f, listener)
    }

    /** The callback also gets a position found before it was set. */
    fun setLocationCallBack(callBack: (Location) -> Unit) {
        this.callBack = callBack
        location?.let { callBack(it) }
    }

    fun getAddress(context: Context, location: Location): Address? {
        return try {
            Geocoder(context, Locale.getDefault()).getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull()
        } catch (e: Exception) {
            null
        }
    }
}
