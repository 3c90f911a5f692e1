// Stand-in for AMap's POI detail (a callback's parameter type; the stand-in never sends one).
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
