package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * Stand-in for the AMap map SDK's map view (the map renderer is not rebuilt): a plain view that keeps the
 * camera and markers of its AMap. It draws no map tiles: a plain background with the marker images at
 * their places (Web Mercator, 256 px tiles, at the camera's zoom). Dragging moves the camera; a tap on a
 * clickable marker goes to the marker click listener; every touch goes to the map touch listener.
 */
public class MapView extends FrameLayout {

	private static final double TILE = 256;

	private final AMap map;
	private float downX;
	private float downY;
	private float lastX;
	private float lastY;

	public MapView(Context context, AMapOptions options) {
		super(context);
		map = new AMap(this, options.camera);
		setWillNotDraw(false);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	/** World pixel (x, y) of a coordinate at the zoom level. */
	private static double[] world(LatLng latLng, float zoom) {
		double size = TILE * Math.pow(2, zoom);
		double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latLng.latitude))));
		return new double[] {(latLng.longitude + 180) / 360 * size,
				(0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size};
	}

	/** Where a coordinate is on this view under the current camera. */
	private PointF screen(LatLng latLng) {
		CameraPosition camera = map.getCameraPosition();
		double[] point = world(latLng, camera.zoom);
		double[] center = world(camera.target, camera.zoom);
		return new PointF((float) (point[0] - center[0]) + getWidth() / 2f,
				(float) (point[1] - center[1]) + getHeight() / 2f);
	}

	private ArrayList<Marker> markers() {
		synchronized (map.markers) {
			return new ArrayList<Marker>(map.markers);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xE8, 0xEC, 0xE4));
		for (Marker marker : markers()) {
			MarkerOptions options = marker.getOptions();
			if (options.getPosition() == null || options.getIcon() == null) {
				continue;
			}
			Bitmap icon = options.getIcon().getBitmap();
			PointF at = screen(options.getPosition());
			canvas.drawBitmap(icon, at.x - icon.getWidth() * options.getAnchorU(),
					at.y - icon.getHeight() * options.getAnchorV(), null);
		}
	}

	private Marker markerAt(float x, float y) {
		ArrayList<Marker> markers = markers();
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			MarkerOptions options = marker.getOptions();
			if (!marker.isClickable() || options.getPosition() == null || options.getIcon() == null) {
				continue;
			}
			Bitmap icon = options.getIcon().getBitmap();
			PointF at = screen(options.getPosition());
			float left = at.x - icon.getWidth() * options.getAnchorU();
			float top = at.y - icon.getHeight() * options.getAnchorV();
			if (x >= left && x <= left + icon.getWidth() && y >= top && y <= top + icon.getHeight()) {
				return marker;
			}
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = event.getX();
				downY = lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				CameraPosition camera = map.getCameraPosition();
				double size = TILE * Math.pow(2, camera.zoom);
				double[] center = world(camera.target, camera.zoom);
				double x = center[0] - (event.getX() - lastX);
				double y = center[1] - (event.getY() - lastY);
				double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
				map.setCameraPosition(new CameraPosition(new LatLng(latitude, x / size * 360 - 180),
						camera.zoom, camera.tilt, camera.bearing));
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				float slop = 8 * getResources().getDisplayMetrics().density;
				if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop
						&& map.markerClickListener != null) {
					Marker marker = markerAt(event.getX(), event.getY());
					if (marker != null) {
						map.markerClickListener.onMarkerClick(marker);
					}
				}
				break;
			default:
				break;
		}
		if (map.touchListener != null) {
			map.touchListener.onTouch(event);
		}
		return true;
	}
}
