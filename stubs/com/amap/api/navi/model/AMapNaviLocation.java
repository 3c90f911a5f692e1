// Stand-in for AMap's AMapNaviLocation (a navigation callback's parameter type; the stand-in never sends one).
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
