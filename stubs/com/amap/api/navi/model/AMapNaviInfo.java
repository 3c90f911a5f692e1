// Stand-in for AMap's AMapNaviInfo (a navigation callback's parameter type; the stand-in never sends one).
package com.amap.api.navi.model;

public class AMapNaviInfo {
}
