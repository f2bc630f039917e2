package com.amap.api.services.poisearch;

/**
 * Stand-in for the AMap search SDK's extra place details (the place service is not rebuilt): the
 * stand-in knows no ratings, so the rating is empty.
 */
public class PoiItemExtension {

	public String getmRating() {
		return "";
	}
}
