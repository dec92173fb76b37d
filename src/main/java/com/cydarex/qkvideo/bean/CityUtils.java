package com.cydarex.qkvideo.bean;

/**
 * City tables of the location lookup, parallel arrays (index i is one city): map code, city
 * number and city name. IpLocator fills them when it starts locating; empty until then.
 */
public class CityUtils {
    public static String[] cityCodes = new String[0];
    public static String[] cityNum = new String[0];
    public static String[] cityNames = new String[0];
}
