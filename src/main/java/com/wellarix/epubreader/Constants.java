/*
 * Holds app-wide static settings: a base URL, paths relative to it, and asset paths whose query
 * parameter carries a timestamp.
 */
package com.wellarix.epubreader;

public class Constants {


	public static final boolean debugEnabled = false;

	public static String kBaseUrl = "https://www.lessonbooks.example";
	
	public static String kFreeBookJsonUrl = "/345khkjbl/freebooks.json";

	/**
	 * Copied once at class initialization, so reassigning kBaseUrl later does not change this or
	 * the two URLs built from it below.
	 */
	public static String kGetStartedUrl = kBaseUrl;

	public static String kConsumerKey = "YOUR_CONSUMER_KEY";
	public static String kConsumerSecret = "YOUR_CONSUMER_SECRET";
	
	public static String kForgotPassUrl = kBaseUrl+"/app-password-reset?utm_source=mobile&utm_medium=login%20screen&utm_content=lost%20password&utm_campaign=android-app";
	public static String kPrivacyPolicyUrl = kBaseUrl+"/app-privacy-policy";

	
	public static String kFilePath = "/lessonbooks/";

	public static String defaultBookUpdateTime = "1481328000";

	/**
	 * Each path ends with the time in milliseconds when this class was loaded, giving a new URL on
	 * each app start.
	 */
	public static String articleCSS = "/app/assets/css/ft-magazines-app.css?t=" + System.currentTimeMillis();
	public static String splideCSS = "/app/assets/css/splide-sea-green.min.css?t=" + System.currentTimeMillis();
	public static String splideJS = "/app/assets/js/splide.min.js?t=" + System.currentTimeMillis();
	public static String splideInitJS = "/app/assets/js/splide-init.js?t=" + System.currentTimeMillis();



}
