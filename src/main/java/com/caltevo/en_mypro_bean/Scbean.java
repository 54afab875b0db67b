/*
 * Carries six string fields of one document, each with a plain getter and setter; nothing is
 * parsed, so counts and times stay as the text they were set with.
 */
package com.caltevo.en_mypro_bean;

public class Scbean {
	private String doctitle;
	private String docpuburl;
	/**
	 * commentcount is a String, so a count that is missing or not a number is stored as it is.
	 */
	private String commentcount;
	private String doc_id;
	private String docchannel;
	private String createtime;
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getCommentcount() {
		return commentcount;
	}
	public void setCommentcount(String commentcount) {
		this.commentcount = commentcount;
	}
	public String getDoctitle() {
		return doctitle;
	}
	public void setDoctitle(String doctitle) {
		this.doctitle = doctitle;
	}

	public String getDoc_id() {
		return doc_id;
	}
	public void setDoc_id(String doc_id) {
		this.doc_id = doc_id;
	}
	public String getDocpuburl() {
		return docpuburl;
	}
	public void setDocpuburl(String docpuburl) {
		this.docpuburl = docpuburl;
	}
	public String getDocchannel() {
		return docchannel;
	}
	public void setDocchannel(String docchannel) {
		this.docchannel = docchannel;
	} 
}
