/*
 * Serializable result bean of six strings, each with a getter and setter, so callers fill and read
 * it field by field. Fields stay null until set.
 */
package com.elmelor.didi.data.mo;

import java.io.Serializable;

public class TotleZanResult implements Serializable{
	private String station;
	private String loginstation;
	/**
	 * Counts such as totlezan, totlebeizan and totlejubao are kept as strings, so any arithmetic
	 * must parse them and handle null or non-numeric text.
	 */
	private String totlezan;
	private String totlebeizan;
	private String totlejubao;
	private String message;
    
	public String getStation() {
		return station;
	}
	public void setStation(String station) {
		this.station = station;
	}
	public String getLoginstation() {
		return loginstation;
	}
	public void setLoginstation(String loginstation) {
		this.loginstation = loginstation;
	}
	public String getTotlezan() {
		return totlezan;
	}
	public void setTotlezan(String totlezan) {
		this.totlezan = totlezan;
	}
	public String getTotlebeizan() {
		return totlebeizan;
	}
	public void setTotlebeizan(String totlebeizan) {
		this.totlebeizan = totlebeizan;
	}
	public String getTotlejubao() {
		return totlejubao;
	}
	public void setTotlejubao(String totlejubao) {
		this.totlejubao = totlejubao;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
}
