package com.bribetor.basic.icityrequest.utils;

public class Constants {

    public static String CLIENT_TYPE = "2";
    public static int CONNECT_TIMEOUT = 30;
    public static int READ_TIMEOUT = 30;
    public static int WRITE_TIMEOUT = 60;


    // Each address is a setting: a system property of the same name overrides it.
    public static String SERVER_URL = System.getProperty("SERVER_URL", "http://api.example:8081/");
    public static String SMART_BUS_URL = System.getProperty("SMART_BUS_URL", "http://bus.example:8001/bus/");
    public static String SERVER_WARNING_WEATHER_URL = System.getProperty("SERVER_WARNING_WEATHER_URL", "http://203.0.113.10:8001/");
    public static String TEMP_URL = System.getProperty("TEMP_URL", "http://m.service.example:80/");

}
