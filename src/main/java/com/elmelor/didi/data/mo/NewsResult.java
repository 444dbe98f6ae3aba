/*
 * Holds one item. Only title, pic, yizan and jine have setters, so those four can be changed on
 * the client after arrival while the rest stay as received. Every value is a string, counts and
 * amounts included.
 */
package com.elmelor.didi.data.mo;

import java.io.Serializable;

/**
 * One item or charity project as the server sends it. For a charity project (typeid 207) station
 * holds its state "1", "2" or "3"; otherwise it is "success", or "fail" for a refused request.
 */
public class NewsResult implements Serializable {
	private String id;
	private String title;
	private String author;
	private String pic;
	private String wall;
	private String content;
	/**
	 * Parse this as a number only when typeid is "207"; for any other type it holds a word.
	 */
	private String station;
	private String yizan;
	private String jine;
	private String typeid;
	private String zan;
	private String jubao;
	private String color;

	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAuthor() {
		return author;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getWall() {
		return wall;
	}
	public String getContent() {
		return content;
	}
	public String getStation() {
		return station;
	}
	public String getYizan() {
		return yizan;
	}
	public void setYizan(String yizan) {
		this.yizan = yizan;
	}
	public String getJine() {
		return jine;
	}
	public void setJine(String jine) {
		this.jine = jine;
	}
	public String getTypeid() {
		return typeid;
	}
	public String getZan() {
		return zan;
	}
	public String getJubao() {
		return jubao;
	}
	public String getColor() {
		return color;
	}
}
