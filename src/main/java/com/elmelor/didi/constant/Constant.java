/*
 * Plain static fields that any screen can read and write with no locking. Values last for the life
 * of the process unless something resets them.
 */
package com.elmelor.didi.constant;

/**
 * Booking state shared between screens; SuperActivity.clearAll puts it back to its defaults.
 */
public class Constant {

	public static String addressPickBooking = "";
	public static String addressDropBooking = "";
	public static double pick_lat = 0;
	public static double pick_lon = 0;
	public static double drop_lat = 0;
	public static double drop_lon = 0;
	public static String editMapAddress = "";
	public static String editDropMapAddress = "";
	public static int type = 1;
	public static String pickUpPoint = "";
}
