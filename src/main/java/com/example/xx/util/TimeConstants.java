/*
 * Holds one day's length in milliseconds: 86,400,000, which fits in an int.
 */
package com.example.xx.util;

public class TimeConstants {
    /**
     * 一天的毫秒数
     */
    public static int MS_PER_DAY =1000*60*60*24;

}
