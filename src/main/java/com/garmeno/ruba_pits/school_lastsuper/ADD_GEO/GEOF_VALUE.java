/*
 * Holds one location record as plain strings: a student id, longitude, latitude, a name, a
 * location time and an id, with no parsing or validation of any value.
 */
package com.garmeno.ruba_pits.school_lastsuper.ADD_GEO;

public class GEOF_VALUE {
	private String stdid;
	private String lon;
	private String lat;
	private String geonmae;
	private String location_time;
	private String geof_id;
	
	/**
	 * The argument order is id, lon, lat, name, time, id, with lon before lat, so swapped
	 * coordinates at a call site still compile.
	 */
	public GEOF_VALUE (String STDID,String lon,String lat,String geonmae,String location_time,String geof_id){
		this.lon=lon;
		this.lat=lat;
		this.stdid=STDID;
		this.geonmae=geonmae;
		this.location_time=location_time;
		this.geof_id=geof_id;
		
		
		
	}
	public String getGeonmae() {
		return geonmae;
	}
	public String getLat() {
		return lat;
	}
	public String getLocation_time() {
		return location_time;
	}
	public String getLon() {
		return lon;
	}
	public String getStdid() {
		return stdid;
	}
	/**
	 * geof_id has no setter, so only the constructor can set it.
	 */
	public String getGeof_id() {
		return geof_id;
	}
	public void setGeonmae(String geonmae) {
		this.geonmae = geonmae;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public void setLocation_time(String location_time) {
		this.location_time = location_time;
	}
	public void setLon(String lon) {
		this.lon = lon;
	}
	public void setStdid(String stdid) {
		this.stdid = stdid;
	}

}
