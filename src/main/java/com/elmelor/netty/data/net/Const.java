package com.elmelor.netty.data.net;

public class Const {
	public static String SERVER_URL = "http://service.example";

	/**
	 * Built once when the class loads. Changing SERVER_URL later does not change this value.
	 */
	private static String SERVER_BASE_URL = SERVER_URL + "/api.php";
	private static String SERVER_IMAGE_URL = SERVER_URL;

	public static String getRequestServerUrl() {
		return SERVER_BASE_URL;
	}

	public static String getImageUrl() {
		return SERVER_IMAGE_URL;
	}
}
