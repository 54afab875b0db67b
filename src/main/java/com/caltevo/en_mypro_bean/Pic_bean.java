/*
 * Holds one headline picture entry as strings: id, main title, content, picture name, channel and
 * publish time. Each setter stores the given value unchanged, with no validation or derived
 * fields.
 */
package com.caltevo.en_mypro_bean;

//头图bean
public class Pic_bean {
	private String id;
	private String maintitle;
	private String content;
	private String picname;
	private String channel;
	private String pubtime;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getMaintitle() {
		return maintitle;
	}
	public void setMaintitle(String maintitle) {
		this.maintitle = maintitle;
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
	public String getChannel() {
		return channel;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}
	public void setPubtime(String pubtime) {
		this.pubtime = pubtime;
	}
}
