package com.elmelor.netty.data.net;

public class Const {
	/**
	 * The system property server.url, when set, names another server.
	 */
	public static String SERVER_URL = System.getProperty("server.url", "http://service.example");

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
