package oa.utils

import android.content.Context
import android.location.LocationManager

object WIFIManager {

    /** Whether location is on: without it Android does not give the connected Wi-Fi's SSID/BSSID. */
    @JvmStatic
    fun isOpen(context: Context): Boolean {
        // Either provider counts as on; only when GPS and network location are both off does this
        // return false.
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }
}
