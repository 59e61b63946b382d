/*
 * Stand-in for the Google Maps map: it shows its markers as text; with my-location
 * on it passes the device's GPS fixes from LocationManager to the listener.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	private final Context context;
	private final TextView view;
	private OnMyLocationChangeListener myLocationListener;

	private final LocationListener gps = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (myLocationListener != null)
				myLocationListener.onMyLocationChange(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	GoogleMap(Context context, TextView view) {
		this.context = context;
		this.view = view;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		// This stub only appends the marker's title and snippet as a text line, whereas the Google
		// Maps map draws the marker at its position.
		view.append(marker.getTitle() + ": " + marker.getSnippet() + "\n");
		return marker;
	}

	public void setMyLocationEnabled(boolean enabled) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		lm.removeUpdates(gps);
		if (enabled)
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gps);
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		myLocationListener = listener;
	}
}
