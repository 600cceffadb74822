/*
 * Plain holder filled from a city search reply; every field is null until set.
 */
package com.dl.nevermissfajr.Models;

/**
 * A place offered by the city search: its name and coordinates, as the web reply gives them.
 */
public class CityInfo {
	private String name;
	/**
	 * Coordinates stay text here; nothing in this class parses or checks them.
	 */
	private String latitude;
	private String longitude;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
