package com.amap.api.services.geocoder;

/**
 * Stand-in for the AMap search SDK's geocoding answer (the place service is not rebuilt). The app asks
 * only reverse questions, so none is ever made.
 */
public class GeocodeResult {
}
