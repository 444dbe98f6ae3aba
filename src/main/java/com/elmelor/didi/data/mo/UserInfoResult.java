package com.elmelor.didi.data.mo;

import java.io.Serializable;

/**
 * Accessor names do not always match fields: getUserName and setUserName use the field user.
 * Setters store values unchanged, including null.
 */
public class UserInfoResult implements Serializable
{	
	private String station;
	private String user;
	private String shijian;
	private String wall;
	private String touxiang;
	private String phone;
	private String lastlogin;
    
	public void setStation(String ss)
	{
		station = ss;
	}
	public String getStation() 
	{
		return station;
	}
	public void setUserName(String uu)
	{
		user = uu;
	}
	public String getUserName() 
	{
		return user;
	}
	public void setWall(String ww)
	{
		wall = ww;
	}
	public String getWall() 
	{
		return wall;
	}
	public void setTouxiang(String tt)
	{
		touxiang = tt;
	}
	public String getTouxiang() 
	{
		return touxiang;
	}
	public void setPhone(String hh)
	{
		phone = hh;
	}
	public String getPhone() 
	{
		return phone;
	}
	public void setLastlogin(String addr)
	{
		lastlogin = addr;
	}
	public String getLastlogin() 
	{
		return lastlogin;
	}
	public void setShijian(String time)
	{
		shijian = time;
	}
	public String getShijian() 
	{
		return shijian;
	}
}
