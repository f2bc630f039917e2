package com.amap.api.services.geocoder;

/**
 * Stand-in for the AMap search SDK's reverse geocoding address (the place service is not rebuilt): the
 * parts of an address and the whole of it.
 */
public class RegeocodeAddress {

	private final String province;
	private final String city;
	private final String district;
	private final String township;
	private final String neighborhood;

	RegeocodeAddress(String province, String city, String district, String township, String neighborhood) {
		this.province = province;
		this.city = city;
		this.district = district;
		this.township = township;
		this.neighborhood = neighborhood;
	}

	public String getFormatAddress() {
		return province + (city.equals(province) ? "" : city) + district + township + neighborhood;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getTownship() {
		return township;
	}

	public String getNeighborhood() {
		return neighborhood;
	}
}
