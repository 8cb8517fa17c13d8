/*
 * Obtains one current device location, hands it to a registered callback, and turns a location
 * into a postal address. initLocationManager picks a provider and passes on any last-known fix at
 * once. It then asks for updates; the listener unregisters itself on the first update, and a
 * lifecycle observer unregisters it if the hosting context is destroyed first. The latest fix is
 * kept in a field, so a callback set after a fix arrived still receives it, whichever of the two
 * calls comes first.
 */
package main.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.List;
import java.util.Locale;

/**
 * 定位：取一次当前位置，交给回调；由位置查城市
 */
public class LocationUtil {

    public interface LocationCallBack {
        void onLocation(Location location);
    }

    private final Context context;
    /**
     * Null until initLocationManager runs; listener and releaseOnDestroy both dereference it, so
     * updates can only be handled after that call.
     */
    private LocationManager locationManager;
    private LocationCallBack callBack;
    private Location location;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Removing itself before delivering makes the request one-shot: only the first update
            // after requestLocationUpdates reaches the callback.
            locationManager.removeUpdates(this);
            setLocation(location);
        }
    };

    /** 界面销毁时还没等到位置，就不再请求 */
    private final LifecycleEventObserver releaseOnDestroy = (source, event) -> {
        if (event == Lifecycle.Event.ON_DESTROY) locationManager.removeUpdates(listener);
    };

    public LocationUtil(Context context) {
        this.context = context;
    }

    /** 先用最近一次的位置，再请求一次新的位置（需定位权限） */
    @SuppressLint("MissingPermission")
    public void initLocationManager() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = null;
        // The network provider wins when both are enabled. With neither enabled the method returns
        // here, nothing is requested, and the callback is never called.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        }
        if (provider == null) return;
        Location last = locationManager.getLastKnownLocation(provider);
        if (last != null) setLocation(last);
        if (context instanceof LifecycleOwner) ((LifecycleOwner) context).getLifecycle().addObserver(releaseOnDestroy);
        // The 1000 ms interval and 0 m distance matter little, because the first update already
        // ends the request through the listener.
        locationManager.requestLocationUpdates(provider, 1000L, 0f, listener);
    }

    /** 回调也会收到设置之前已取得的位置 */
    public void setLocationCallBack(LocationCallBack callBack) {
        this.callBack = callBack;
        if (location != null) callBack.onLocation(location);
    }

    private void setLocation(Location location) {
        this.location = location;
        if (callBack != null) callBack.onLocation(location);
    }

    public Address getAddress(Context context, Location location) {
        try {
            // At most one result is asked for. A null or empty list, or any exception from the
            // geocoder call, yields null, so callers must handle null.
            List<Address> list = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return list == null || list.isEmpty() ? null : list.get(0);
        } catch (Exception e) {
            return null;
        }
    }
}
