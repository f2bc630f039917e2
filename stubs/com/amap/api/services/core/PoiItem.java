package com.amap.api.services.core;

import com.amap.api.services.poisearch.PoiItemExtension;

/**
 * Stand-in for the AMap search SDK's place (the place service is not rebuilt): a place that PoiSearch
 * found, with its distance in metres from the search's centre.
 */
public class PoiItem {

	private final String poiId;
	private final LatLonPoint latLonPoint;
	private final String title;
	private final String snippet;
	private final String typeCode;
	private final String provinceName;
	private final String cityName;
	private final int distance;

	public PoiItem(String poiId, LatLonPoint latLonPoint, String title, String snippet, String typeCode,
			String provinceName, String cityName, int distance) {
		this.poiId = poiId;
		this.latLonPoint = latLonPoint;
		this.title = title;
		this.snippet = snippet;
		this.typeCode = typeCode;
		this.provinceName = provinceName;
		this.cityName = cityName;
		this.distance = distance;
	}

	public String getPoiId() {
		return poiId;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public int getDistance() {
		return distance;
	}

	public PoiItemExtension getPoiExtension() {
		return new PoiItemExtension();
	}
}
