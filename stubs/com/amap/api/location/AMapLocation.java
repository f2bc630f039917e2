package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the AMap location SDK's fix (a GPS device and its address service, not rebuilt): the
 * place that the system properties give. memory.latitude / memory.longitude (default 39.9087 / 116.3975)
 * and, for its address, memory.province, memory.city, memory.district, memory.township and memory.street
 * (defaults: the default point's address in Beijing).
 */
public class AMapLocation extends Location {

	private final String province = setting("memory.province", "北京市");
	private final String city = setting("memory.city", "北京市");
	private final String district = setting("memory.district", "东城区");
	private final String township = setting("memory.township", "东华门街道");
	private final String street = setting("memory.street", "天安门广场");

	/** The location that the settings give, fixed now. */
	public AMapLocation() {
		super("gps");
		setLatitude(Double.parseDouble(setting("memory.latitude", "39.9087")));
		setLongitude(Double.parseDouble(setting("memory.longitude", "116.3975")));
		setTime(System.currentTimeMillis());
	}

	/** A setting of the stand-ins: the system property, or the default when it is unset or blank. */
	public static String setting(String name, String defaultValue) {
		String value = System.getProperty(name, "").trim();
		return value.isEmpty() ? defaultValue : value;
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

	public String getStreet() {
		return street;
	}

	/** 0: the fix succeeded, as the stand-in's fix always does. */
	public int getErrorCode() {
		return 0;
	}

	/** Where the fix is, in words: "在" (at) the street "附近" (nearby). */
	public String getDescription() {
		return "在" + street + "附近";
	}
}
