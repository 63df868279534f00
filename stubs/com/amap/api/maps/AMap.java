// Stand-in for AMap's map (a native renderer): holds the markers, lines, circles and camera the code sets, calls the camera listener when the camera moves, starts the location source when the own-location layer is enabled, and shows the info window adapter's view inside the MapView.
package com.amap.api.maps;

import android.location.Location;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.MyTrafficStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LocalData;

import java.util.ArrayList;
import java.util.List;

public class AMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int LOCATION_TYPE_MAP_FOLLOW = 2;

	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private final List<Circle> circles = new ArrayList<Circle>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10, 0, 0);
	private OnCameraChangeListener cameraListener;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnMapClickListener mapClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private Marker infoWindowMarker;
	private View infoWindow;
	private LocationSource locationSource;
	private boolean locationEnabled;
	private boolean locationActive;
	private Location myLocation;
	private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			myLocation = location;
		}
	};

	AMap(MapView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline line = new Polyline(this, options);
		polylines.add(line);
		return line;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(options);
		circles.add(circle);
		return circle;
	}

	public void remove(Marker marker) {
		if (marker == infoWindowMarker) {
			showInfoWindow(null);
		}
		markers.remove(marker);
	}

	public void remove(Polyline line) {
		polylines.remove(line);
	}

	public void clear() {
		showInfoWindow(null);
		markers.clear();
		polylines.clear();
		circles.clear();
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.applyTo(camera);
		final CameraPosition moved = camera;
		LocalData.post(new Runnable() {
			@Override
			public void run() {
				if (cameraListener != null) {
					cameraListener.onCameraChange(moved);
					cameraListener.onCameraChangeFinish(moved);
				}
			}
		});
	}

	/**
	 * There is no animation in this stub: the camera jumps as moveCamera does, whereas AMap eases
	 * it over time.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	/**
	 * In this stub onFinish is always posted after the jump and onCancel is never called, whereas
	 * AMap calls onCancel when another camera change interrupts the animation.
	 */
	public void animateCamera(CameraUpdate update, final CancelableCallback callback) {
		moveCamera(update);
		if (callback != null) {
			LocalData.post(new Runnable() {
				@Override
				public void run() {
					callback.onFinish();
				}
			});
		}
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	/**
	 * In this stub the listener is stored but never called, because the stub takes no touches;
	 * AMap calls it when a marker is tapped.
	 */
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	/**
	 * This listener is likewise never called here, whereas AMap reports taps on the map.
	 */
	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	/** Shows the adapter's window for the marker inside the MapView (null hides it); a click on it goes to the info window listener. */
	public void showInfoWindow(final Marker marker) {
		if (infoWindow != null) {
			view.removeView(infoWindow);
		}
		infoWindowMarker = marker;
		infoWindow = null;
		if (marker != null && infoWindowAdapter != null) {
			infoWindow = infoWindowAdapter.getInfoWindow(marker);
			if (infoWindow == null) {
				infoWindow = infoWindowAdapter.getInfoContents(marker);
			}
		}
		if (infoWindow != null) {
			infoWindow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (infoWindowClickListener != null) {
						infoWindowClickListener.onInfoWindowClick(marker);
					}
				}
			});
			view.addView(infoWindow);
		}
	}

	public Marker getInfoWindowMarker() {
		return infoWindowMarker;
	}

	/** With the own-location layer on, the old source is deactivated and the new one activated. */
	public void setLocationSource(LocationSource source) {
		boolean enabled = locationEnabled;
		setMyLocationEnabled(false);
		locationSource = source;
		setMyLocationEnabled(enabled);
	}

	/** Enabling activates the location source, whose fixes become getMyLocation; disabling deactivates it. */
	public void setMyLocationEnabled(boolean enabled) {
		locationEnabled = enabled;
		if (enabled && !locationActive && locationSource != null) {
			locationActive = true;
			locationSource.activate(myLocationListener);
		} else if (!enabled && locationActive) {
			locationActive = false;
			locationSource.deactivate();
		}
	}

	public Location getMyLocation() {
		return myLocation;
	}

	/** The plain map draws nothing, so its type, layers and styles are taken and dropped. */
	public void setMapType(int type) {
	}

	public void setTrafficEnabled(boolean enabled) {
	}

	public void setMyTrafficStyle(MyTrafficStyle style) {
	}

	public void setMyLocationStyle(MyLocationStyle style) {
	}

	public void setMyLocationType(int type) {
	}

	public void setMyLocationRotateAngle(float angle) {
	}

	public interface InfoWindowAdapter {

		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMarkerClickListener {

		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {

		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {

		void onMapClick(LatLng latLng);
	}

	public interface OnCameraChangeListener {

		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface CancelableCallback {

		void onFinish();

		void onCancel();
	}
}
