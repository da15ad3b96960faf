/* Plain stand-in for the AMap 2D SDK's map UI settings; not the SDK. */
package com.amap.api.maps2d;

/** Two on/off switches of the map's controls, kept as given. */
public class UiSettings {

	public boolean zoomControlsEnabled = true;
	public boolean myLocationButtonEnabled = true;

	/** Shows or hides the zoom controls. */
	public void a(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	/** Shows or hides the my-location button. */
	public void b(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
