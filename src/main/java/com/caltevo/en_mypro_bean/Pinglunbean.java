/*
 * Holds one comment as strings: date, content, author, icon, record id and flag, plus the username
 * and content of another comment that it refers to.
 */
package com.caltevo.en_mypro_bean;

//评论bean，flag为"0"时有被回复的评论
public class Pinglunbean {
	private String comment_date;
	private String comment_content;
	private String comment_oper;
	private String icon;
	private String record_id;
	/**
	 * A string, so compare it with "0".equals(flag); == would compare references.
	 */
	private String flag;
	/**
	 * Set independently of flag; this class does not keep the two consistent.
	 */
	private String parent_username;
	private String parent_content;
	public String getComment_date() {
		return comment_date;
	}
	public void setComment_date(String comment_date) {
		this.comment_date = comment_date;
	}
	public String getComment_content() {
		return comment_content;
	}
	public void setComment_content(String comment_content) {
		this.comment_content = comment_content;
	}
	public String getComment_oper() {
		return comment_oper;
	}
	public void setComment_oper(String comment_oper) {
		this.comment_oper = comment_oper;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getRecord_id() {
		return record_id;
	}
	public void setRecord_id(String record_id) {
		this.record_id = record_id;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public String getParent_username() {
		return parent_username;
	}
	public void setParent_username(String parent_username) {
		this.parent_username = parent_username;
	}
	public String getParent_content() {
		return parent_content;
	}
	public void setParent_content(String parent_content) {
		this.parent_content = parent_content;
	}
}
