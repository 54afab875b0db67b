/*
 * Holds one post as strings: id, main title, publish time, username, content, picture name and
 * icon. Setters store values unchanged, with no validation or derived fields.
 */
package com.caltevo.en_mypro_bean;

//我与环境bean
public class Wyhjbean {
	private String id;
	private String maintitle;
	private String pubtime;
	private String username;
	private String content;
	private String picname;
	private String icon;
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
}
