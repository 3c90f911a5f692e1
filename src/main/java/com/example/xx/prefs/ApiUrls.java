/*
 * Holds the HTTP endpoints the app calls. Some are fixed base strings whose trailing query
 * parameter the caller appends; others are static builders that concatenate their arguments into a
 * query string. Nothing here sends a request: callers pass the returned string to their own
 * network code.
 */
package com.example.xx.prefs;

import android.util.Log;

public class ApiUrls {

	/**
	 * Ends with an open escortid parameter for the caller to append.
	 */
	public static String escortTestUrl="http://www.api-service.example/yijianbao/api/api-get-escorttest.php?escortid=";
    /**
     * bytrusteeid is fixed at 1 in the query.
     */
    public static String visitGetUrl="http://www.api-service.example/yjgj-ly/drugs/index.php/Home/BeadhouseApi/GetVisit.html?bytrusteeid=1";//(返回回访记录列表接口)
    public static String visitInsertUrl="http://www.api-service.example/yjgj-ly/drugs/index.php/Home/BeadhouseApi/InsertVisit.html";//(回访数据录入接口)
    /**
     * This field and the next three end with an open parameter (tel or drugstoreid) that the
     * caller fills in.
     */
    public static String setConcernUrl= "http://www.api-service.example/yijianbao/api/api-set-concern.php?tel=";
    public static String concernDrugstoresUrl= "http://www.api-service.example/yijianbao/api/api-get-concern-drugstores.php?tel="; //返回关注的药房列表
    public static String drugslistUrl = "http://www.api-service.example/yijianbao/api/api-get-drugslist.php?drugstoreid="; //返回药房药品列表
    /**
     * The key parameter already holds a prefix, so the caller appends only its suffix.
     */
    public static String qrcodeRegisterUrl = "http://data-service.example:8080/cgi/owifi-get.php?token=YOUR_QRCODE_TOKEN&key=qrcode-register-"; //二维码首次使用注册
    public static String drugstoreInfoUrl = "http://www.api-service.example/yijianbao/api/api-get-durgstoreinfo-by-drugstoreid.php?drugstoreid=";//返回药房信息
    /**
     * Ends with an open tel parameter.
     */
    public static String urlString = "http://www.api-service.example/yijianbao/api/api-user.php?tel=";
    /**
     * A complete address with no query string.
     */
    public static String weixinPayUrl = "http://www.api-service.example/yijianbao/api/weixinpay.php";

    /**
     * Argument order differs from query order: isChain is the third argument but the last
     * parameter, and isBall is the fifth but comes first. For example, ("1","2","a","b","c") gives
     * x=1&y=2&isBall=c&isSwim=b&isChain=a.
     */
    public static String distanceGymUrl(String x,String y,String isChain,String isSwim,String isBall) {
        String url ="http://www.api-service.example/yijianbao/api/api-get-distancegym.php?x=" +x +"&y=" +y + "&isBall=" + isBall + "&isSwim=" + isSwim + "&isChain=" + isChain;
        // Logs each built address at info level under the tag Tagsss.
        Log.i("Tagsss", url);
        return url;
    }

    /**
     * The wifi get, insert and delete builders share host, port and token, and differ only in
     * script and extra parameters.
     */
    public static String wifiGetUrl(String key) {
        return "http://www.data-service.example:8080/cgi/owifi-get.php?token=YOUR_WIFI_TOKEN&key=" + key;
    }

   public static String wifiInsertUrl(String key) {
        return "http://www.data-service.example:8080/cgi/owifi-insert.php?token=YOUR_WIFI_TOKEN&key=" +key;
    }

    public static String gymServiceUrl(String gymid) {
        return "http://www.api-service.example/yijianbao/api/api-get-gymservice-bygymid.php?gymid=" + gymid;

    }

    public static String gymCoachUrl(String gymid) {
        return "http://www.api-service.example/yijianbao/api/api-get-gymcoach-bygymid.php?gymid=" + gymid;
    }

    public static String drugstoreBillsUrl(String drugstoreid,int stata) {
        // Ends with an empty page parameter for the caller to append. stata is written in decimal,
        // so 2 gives stata=2&page=.
        return "http://www.api-service.example/yijianbao/api/api-get-bills-list.php?drugstoreid=" + drugstoreid + "&stata=" + stata + "&page=";
    }

    public static String userBillsUrl(String userid,int stata) {
       // Same endpoint as drugstoreBillsUrl, but the query uses userid instead of drugstoreid.
       return "http://www.api-service.example/yijianbao/api/api-get-bills-list.php?userid=" + userid + "&stata=" + stata + "&page=";
    }


    public static String endowmentDistanceUrl(String x,String y,String isHigh,String isPublic) {
        return "http://www.api-service.example/yijianbao/api/api-get-distanceendowment.php?x=" + x + "&y=" + y + "&isHigh="+isHigh + "&isPublic="+ isPublic;
    }

    public static String wifiDeleteUrl(String key,int delKey) {
        // delKey is sent as the id parameter alongside key.
        return "http://www.data-service.example:8080/cgi/owifi-delete.php?token=YOUR_WIFI_TOKEN&key="+ key +"&id=" +delKey;
    }

    public static String checkDistanceUrl(String x,String y,String isChain,String isSpecial) {
        return "http://www.api-service.example/yijianbao/api/api-get-distancecheck.php?x=" + x + "&y=" + y + "&isChain=" + isChain + "&isSpecial=" + isSpecial;
    }

    public static String orderPushUrl(String text,String drugstoreid) {
        // ticker and title are fixed text; only text and drugstoreid vary.
        return "http://www.api-service.example/yijianbao/umeng.php?ticker=订单&title=订单&text=" + text + "&drugstoreid=" + drugstoreid;
    }

    public static String messagePushUrl(String text,String device_tokens) {
        // Addresses device_tokens instead of a drugstore, with its own fixed ticker and title.
        return "http://www.api-service.example/yijianbao/umeng-002d7d.php?ticker=您有新的消息通知！&title=通知&text=" + text + "&device_tokens=" + device_tokens;
    }

    public static String setUserTokenUrl(String tel,String token) {
        return "http://www.api-service.example/yijianbao/api/api-set-user-token.php?tel=" + tel + "&token=" + token;
    }

    public static String gymFacilityUrl(String gymid,String type) {
        return "http://www.api-service.example/yijianbao/api/get-gymfacility-bygymid.php?gymid=" + gymid + "&type=" + type;
    }
}
