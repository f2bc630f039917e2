package com.amap.api.maps;

import android.view.MotionEvent;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap map SDK's map controller (the map renderer is not rebuilt): keeps the camera and
 * the markers of its plain MapView, which draws them, and reports touches and marker taps to the listeners.
 * Camera changes take effect at once and then finish their callback.
 */
public class AMap {

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	final List<Marker> markers = new ArrayList<Marker>();
	private int markerCount;
	private CameraPosition camera;
	OnMapTouchListener touchListener;
	OnMarkerClickListener markerClickListener;

	AMap(MapView view, CameraPosition camera) {
		this.view = view;
		this.camera = camera;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	void setCameraPosition(CameraPosition camera) {
		this.camera = camera;
		view.postInvalidate();
	}

	public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
		setCameraPosition(update.position);
		if (callback != null) {
			callback.onFinish();
		}
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker;
		synchronized (markers) {
			marker = new Marker("Marker" + (++markerCount), options);
			markers.add(marker);
		}
		view.postInvalidate();
		return marker;
	}

	public void clear() {
		synchronized (markers) {
			markers.clear();
		}
		view.postInvalidate();
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/** The plain map view draws no my-location dot: the style and the switch change nothing. */
	public void setMyLocationStyle(MyLocationStyle style) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		touchListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}
}
