/* Stand-in for Google Maps' OnMapReadyCallback, which is not served here. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
