package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * Stand-in for the AMap search SDK's reverse geocoding question (the place service is not rebuilt): the
 * point, the radius in metres around it and the coordinate system. The stand-in answers every such
 * question with the address that the settings give (see GeocodeSearch).
 */
public class RegeocodeQuery {

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
	}
}
