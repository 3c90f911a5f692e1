// Stand-in for AMap's reverse-geocode result (a callback's parameter type; the stand-in never sends one).
package com.amap.api.services.geocoder;

public class RegeocodeResult {
}
