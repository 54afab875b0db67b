/*
 * Holds a province id together with a name and a city name as plain strings, each with a getter
 * and a setter.
 */
package com.caltevo.en_mypro_bean;

//省份城市bean
public class Citybean {
	private String provinceid;
	private String name;
	private String cityname;
	public String getProvinceid() {
		return provinceid;
	}
	public void setProvinceid(String provinceid) {
		this.provinceid = provinceid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCityname() {
		return cityname;
	}
	public void setCityname(String cityname) {
		this.cityname = cityname;
	}
}
