/*
 * Carries one air-quality record as plain strings. It has fields for the date, AQI, city, main
 * pollutant, rank, suggestion and similar readings, and fields for a post with id, title, time,
 * user, content, picture, icon and match degree. Every value, including numeric ones such as aqi
 * and rank, stays text, so callers have to parse it before comparing. Setters store exactly what
 * they are given, with no checks.
 */
package com.caltevo.en_mypro_bean;

//空气质量bean，头部为城市空气质量，列表为网友发布
public class Kqzlbean {
	private String curdate;
	/**
	 * Kept as text exactly as received; parse it before any numeric comparison.
	 */
	private String aqi;
	private String city;
	private String effect;
	private String mainpollutant;
	/**
	 * Also text, so sorting by it as a string orders 10 before 9.
	 */
	private String rank;
	private String grade;
	private String suggest;
	private String operdate;
	private String headpic;
	private String id;
	private String maintitle;
	private String pubtime;
	private String username;
	private String content;
	private String picname;
	private String icon;
	/**
	 * A string as well; no range or format is enforced here.
	 */
	private String match_degree;
	public String getCurdate() {
		return curdate;
	}
	public void setCurdate(String curdate) {
		this.curdate = curdate;
	}
	public String getAqi() {
		return aqi;
	}
	public void setAqi(String aqi) {
		this.aqi = aqi;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public void setEffect(String effect) {
		this.effect = effect;
	}
	public String getMainpollutant() {
		return mainpollutant;
	}
	public void setMainpollutant(String mainpollutant) {
		this.mainpollutant = mainpollutant;
	}
	public String getRank() {
		return rank;
	}
	public void setRank(String rank) {
		this.rank = rank;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	public String getSuggest() {
		return suggest;
	}
	public void setSuggest(String suggest) {
		this.suggest = suggest;
	}
	public String getOperdate() {
		return operdate;
	}
	public void setOperdate(String operdate) {
		this.operdate = operdate;
	}
	public String getHeadpic() {
		return headpic;
	}
	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setMaintitle(String maintitle) {
		this.maintitle = maintitle;
	}
	public String getPubtime() {
		return pubtime;
	}
	public void setPubtime(String pubtime) {
		this.pubtime = pubtime;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPicname() {
		return picname;
	}
	public void setPicname(String picname) {
		this.picname = picname;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getMatch_degree() {
		return match_degree;
	}
	public void setMatch_degree(String match_degree) {
		this.match_degree = match_degree;
	}
}
