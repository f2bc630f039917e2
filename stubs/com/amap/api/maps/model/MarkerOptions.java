package com.amap.api.maps.model;

/**
 * Stand-in for the AMap map SDK's marker settings (the map renderer is not rebuilt): position, image and
 * the image's anchor (fractions of its width and height), which the plain map view draws by.
 */
public class MarkerOptions {

	private LatLng position;
	private BitmapDescriptor icon;
	private float anchorU = 0.5f;
	private float anchorV = 1f;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	/** The plain map view moves no marker and draws every one upright, so these two change nothing. */
	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	public MarkerOptions setFlat(boolean flat) {
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public float getAnchorU() {
		return anchorU;
	}

	public float getAnchorV() {
		return anchorV;
	}
}
