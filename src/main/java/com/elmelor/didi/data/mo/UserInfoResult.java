/*
 * Serializable mutable bean of seven profile strings, with a setter and a getter for each field.
 */
package com.elmelor.didi.data.mo;

import java.io.Serializable;

public class UserInfoResult implements Serializable
{	
	private String station;
	/**
	 * Accessed as setUserName/getUserName, so property-name mapping sees "userName" rather than
	 * "user".
	 */
	private String user;
	private String shijian;
	private String wall;
	private String touxiang;
	private String phone;
	private String lastlogin;
    
	public void setStation(String station)
	{
		this.station = station;
	}
	public String getStation() 
	{
		return station;
	}
	public void setUserName(String userName)
	{
		this.user = userName;
	}
	public String getUserName() 
	{
		return user;
	}
	public void setWall(String wall)
	{
		this.wall = wall;
	}
	public String getWall() 
	{
		return wall;
	}
	public void setTouxiang(String touxiang)
	{
		this.touxiang = touxiang;
	}
	public String getTouxiang() 
	{
		return touxiang;
	}
	public void setPhone(String phone)
	{
		this.phone = phone;
	}
	public String getPhone() 
	{
		return phone;
	}
	public void setLastlogin(String lastlogin)
	{
		this.lastlogin = lastlogin;
	}
	public String getLastlogin() 
	{
		return lastlogin;
	}
	public void setShijian(String shijian)
	{
		this.shijian = shijian;
	}
	public String getShijian() 
	{
		return shijian;
	}
}
