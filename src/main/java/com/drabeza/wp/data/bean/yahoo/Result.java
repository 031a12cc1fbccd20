/*
 * Holds one place match as public fields: a quality score, coordinates and their offsets,
 * formatted address lines, the address split into parts and codes, and identifier strings.
 */
package com.drabeza.wp.data.bean.yahoo;

public class Result {
	public double quality;
	public double latitude;
	public double longitude;
	public double offsetlat;
	public double offsetlon;
	/**
	 * The name raidus is the field's name as it stands, and toString prints it under that label.
	 */
	public double raidus;
	public String name;
	/**
	 * The four line fields hold text separately from the split fields below; nothing here keeps
	 * the two in step.
	 */
	public String line1;
	public String line2;
	public String line3;
	public String line4;
	public String house;
	public String street;
	public String xstreet;
	public String unittype;
	public String unit;
	public String postal;
	public String neighborhood;
	public String city;
	public String county;
	public String state;
	public String country;
	public String countrycode;
	public String statecode;
	public String countycode;
	public String uzip;
	public String hash;
	public String woeid;
	public String woetype;


	/**
	 * Lists every field in declaration order; a null string field shows as 'null' inside the
	 * quotes, since string concatenation writes null that way.
	 */
	@Override
	public String toString() {
		return "Result{" +
				"quality=" + quality +
				", latitude=" + latitude +
				", longitude=" + longitude +
				", offsetlat=" + offsetlat +
				", offsetlon=" + offsetlon +
				", raidus=" + raidus +
				", name='" + name + '\'' +
				", line1='" + line1 + '\'' +
				", line2='" + line2 + '\'' +
				", line3='" + line3 + '\'' +
				", line4='" + line4 + '\'' +
				", house='" + house + '\'' +
				", street='" + street + '\'' +
				", xstreet='" + xstreet + '\'' +
				", unittype='" + unittype + '\'' +
				", unit='" + unit + '\'' +
				", postal='" + postal + '\'' +
				", neighborhood='" + neighborhood + '\'' +
				", city='" + city + '\'' +
				", county='" + county + '\'' +
				", state='" + state + '\'' +
				", country='" + country + '\'' +
				", countrycode='" + countrycode + '\'' +
				", statecode='" + statecode + '\'' +
				", countycode='" + countycode + '\'' +
				", uzip='" + uzip + '\'' +
				", hash='" + hash + '\'' +
				", woeid='" + woeid + '\'' +
				", woetype='" + woetype + '\'' +
				'}';
	}
}
