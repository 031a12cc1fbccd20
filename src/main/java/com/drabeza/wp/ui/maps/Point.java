/*
 * Value key for a map position, used by MapOverlaySet to find markers at the same place. The
 * constructor stores latitude and longitude as given, and equality compares them together with
 * count.
 */
package com.drabeza.wp.ui.maps;

public class Point {
	private final double lat;
	private final double lon;

	public Point(double latE6, double lonE6, int count) {
		this.lat = latE6;
		this.lon = lonE6;
		this.count = count;
	}

	private final int count;

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		Point point = (Point) o;

		// Double.compare makes NaN equal itself and tells 0.0 from -0.0.
		return count == point.count
				&& Double.compare(point.lat, lat) == 0
				&& Double.compare(point.lon, lon) == 0;
	}

	@Override
	public int hashCode() {
		int result;
		long temp;
		// Both 0.0 and -0.0 hash as 0, which keeps equal points on equal hashes.
		temp = lat != 0.0 ? Double.doubleToLongBits(lat) : 0L;
		result = (int) (temp ^ (temp >>> 32));
		temp = lon != 0.0 ? Double.doubleToLongBits(lon) : 0L;
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31 * result + count;
		return result;
	}

	@Override
	public String toString() {
		// count is left out of the text.
		return "Point{" + "lat=" + lat + ", lon=" + lon + '}';
	}
}
