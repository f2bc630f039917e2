package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Stand-in for the AMap search SDK's place search (the place service is not rebuilt). It answers, on the
 * main thread with result code 1000, from the places that the system property memory.pois gives
 * ("name|latitude|longitude[|typeCode[|address]]", entries separated by ';'; unset: none): those whose
 * name or address holds the keyword (an empty keyword takes all) and that lie within the bound, nearest
 * first, one page of them. When no given place matches, the answer is the one place that the input names:
 * the keyword (or, with no keyword, the street that the settings give) at the bound's centre.
 * Province, city and the default address come from the location settings (see AMapLocation).
 */
public class PoiSearch {

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int resultCode);

		void onPoiItemSearched(PoiItem item, int resultCode);
	}

	public static class Query {
		private final String keyword;
		private int pageSize = 20;
		private int pageNum = 1;

		/** Type and city narrow nothing here: the given places have no more than a type code. */
		public Query(String keyword, String type, String city) {
			this.keyword = keyword == null ? "" : keyword.trim();
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		/** A place found always comes with all that the stand-in knows of it. */
		public void setExtensions(String extensions) {
		}
	}

	public static class SearchBound {
		private final LatLonPoint center;
		private final int radiusInMeters;

		public SearchBound(LatLonPoint center, int radiusInMeters) {
			this.center = center;
			this.radiusInMeters = radiusInMeters;
		}
	}

	private final Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void searchPOIAsyn() {
		final PoiResult result = new PoiResult(query, search());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onPoiSearched(result, 1000);
				}
			}
		});
	}

	private ArrayList<PoiItem> search() {
		AMapLocation here = new AMapLocation();
		LatLonPoint center = bound != null ? bound.center : new LatLonPoint(here.getLatitude(), here.getLongitude());
		ArrayList<PoiItem> found = new ArrayList<PoiItem>();
		for (String entry : AMapLocation.setting("memory.pois", "").split(";")) {
			String[] fields = entry.split("\\|");
			if (fields.length < 3 || fields[0].trim().isEmpty()) {
				continue;
			}
			String name = fields[0].trim();
			String typeCode = fields.length > 3 ? fields[3].trim() : "";
			String address = fields.length > 4 ? fields[4].trim() : here.getDistrict() + here.getStreet();
			if (!query.keyword.isEmpty() && !name.contains(query.keyword) && !address.contains(query.keyword)) {
				continue;
			}
			LatLonPoint point = new LatLonPoint(Double.parseDouble(fields[1].trim()), Double.parseDouble(fields[2].trim()));
			int distance = distance(center, point);
			if (bound == null || distance <= bound.radiusInMeters) {
				found.add(place(name, point, address, typeCode, here, distance));
			}
		}
		if (found.isEmpty()) {
			String name = query.keyword.isEmpty() ? here.getStreet() : query.keyword;
			found.add(place(name, center, here.getDistrict() + here.getStreet(), "", here, 0));
		}
		Collections.sort(found, new Comparator<PoiItem>() {
			@Override
			public int compare(PoiItem a, PoiItem b) {
				return a.getDistance() - b.getDistance();
			}
		});
		int from = Math.min(found.size(), Math.max(0, query.pageNum - 1) * query.pageSize);
		return new ArrayList<PoiItem>(found.subList(from, Math.min(found.size(), from + query.pageSize)));
	}

	private static int distance(LatLonPoint a, LatLonPoint b) {
		return (int) AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
				new LatLng(b.getLatitude(), b.getLongitude()));
	}

	private static PoiItem place(String name, LatLonPoint point, String address, String typeCode, AMapLocation here,
			int distance) {
		String id = String.format("B%08X", (name + point.getLatitude() + "," + point.getLongitude()).hashCode());
		return new PoiItem(id, point, name, address, typeCode, here.getProvince(), here.getCity(), distance);
	}
}
