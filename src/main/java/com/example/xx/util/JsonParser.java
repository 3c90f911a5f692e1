/*
 * Turns JSON response text into the lists, maps and entity objects the app shows, with one static
 * method per response shape. Each method parses the text with org.json, copies chosen fields into
 * fresh HashMaps (often under renamed keys) or into OnlineConsultation, UserProfile and Post
 * objects, and returns them. Most list methods catch parse failures and return the entries built
 * before the failure. The store, gym and service detail methods return null instead. Several
 * static fields act as shared scratch space that later calls overwrite: goodsList and dataCount
 * keep results of the last goods and record parses, and the drug, message and moment parsers reuse
 * extentJson, imageUrls, thumbUrls and lastRecord.
 */
package com.example.xx.util;

import android.content.Context;

import com.example.xx.entity.OnlineConsultation;
import com.example.xx.entity.Post;
import com.example.xx.entity.UserProfile;
import com.example.xx.prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
    /**
     * Set by parseMessages to each record as it is built. After a call it holds the final message,
     * or the earlier value if the array was empty.
     */
    private static OnlineConsultation lastRecord;
    /**
     * The current drug's extent object, shared by the two try blocks of each drug parser.
     * optJSONObject leaves it null when the key is absent or not an object, which sends both
     * blocks to their placeholder branches.
     */
    private static JSONObject extentJson;
    /**
     * Raw length of the last record array from parseRecordList. It is left unchanged when the
     * response carries a non-zero error.
     */
    public static int dataCount;
    /**
     * Scratch arrays that parseMessages and parseMomentList replace with a fresh array for each
     * record, so each built entity keeps its own array.
     */
    private static String[] imageUrls,thumbUrls;
    /**
     * Holds the whole goods array of the last response whose error was 0, including entries that
     * parseGoodsList dropped.
     */
    public static JSONArray goodsList;
    public static boolean fallbackEnabled=true;
    /**
     * Converts each element with toString, so 5 becomes "5" and a nested object becomes its JSON
     * text. If anything throws, including a null array, the elements collected so far are
     * returned.
     */
    public static ArrayList<String> toStringList(JSONArray jArray) {
        ArrayList<String> listdata = new ArrayList<>();
        try {
            for (int i = 0; i < jArray.length(); i++){
                listdata.add(jArray.get(i).toString());
            }
            return listdata;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listdata;
    }
    /**
     * When error is 0 the result holds the accepted goods, possibly preceded by the two built-in
     * free items. Any JSON failure yields those two items, either alone or in front of the goods
     * already read.
     */
    public static List<Map<String, String>> parseGoodsList(String jsonvalue, Context context){
        List<Map<String, String>> dataList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonvalue);
            int index = 0;
            // A missing error key throws, and the catch below handles it rather than the else
            // branch.
            if (jsonObject.getInt("error") == 0) {
                JsonParser.goodsList=jsonObject.getJSONArray("goodsList");
                for (int i = 0; i < JsonParser.goodsList.length(); i++) {
                    JSONObject goods = JsonParser.goodsList.getJSONObject(i);
                    Map<String, String> map = new HashMap<>();
                    // Only objects with exactly four keys are kept, so one carrying a fifth field
                    // is skipped silently. A four-key object with a differently named key still
                    // throws from getString and ends the parse.
                    if (goods.length() == 4) {
                        map.put("name", goods.getString("name"));
                        map.put("discount", goods.getString("discount"));
                        map.put("intro", goods.getString("intro"));
                        map.put("imageKey", goods.getString("imageKey"));
                        // Because index grows with each kept item, this is an append, and list
                        // order follows response order.
                        dataList.add(index, map);
                        index++;
                    }
                }
                // Prepend the two built-in items unless they are already first or disabled in preferences
                if (dataList.size() == 0) {
                    if (!PrefsHelper.getGarsString(context,"map").equals("false")) {
                        Map<String, String> map1 = new HashMap<>();
                        map1.put("name", "3M 口罩 KN90 防颗粒物呼吸器 有呼气阀 3只/包 9001V");
                        map1.put("discount", "免费");
                        map1.put("intro", "3M颗粒物防护口罩俗称3M防尘口罩。防颗粒物口罩用于降低通过呼吸道吸入空气中悬浮的各类有害颗粒物（从粗的沙尘、扬尘，到各种生产过程产生的微细粉尘、烟雾、烟尘，空气污染物PM2.5，也包括细小的病原体）。");
                        map1.put("imageKey", "");
                        // Inserting at 0 and then at 1 puts the first built-in on top and the
                        // second right after it, ahead of any parsed goods.
                        dataList.add(0, map1);
                        Map<String, String> map2 = new HashMap<>();
                        map2.put("name", "云麦好轻mini 智能体脂秤");
                        map2.put("discount", "免费");
                        map2.put("intro", "好轻mini，不仅是一台精准的体重秤，它还能通过BIA生物电阻测量法精准测量体重、BMI（身体质量指数）、脂肪、肌肉、骨量、水分、代谢率、身体年龄、内脏脂肪、蛋白质等身体数据并跟踪记录。好轻mini创新的使用了环保有机聚合物材料与钢筋混合结构，彻底摆脱钢化玻璃面板，形态及其小巧，功能极其强大，是对好轻所有精华的浓缩！");
                        map2.put("imageKey", "");
                        dataList.add(1, map2);
                    }
                }
                else {
                    // Only the first entry's name is compared. A list that already starts with
                    // either built-in name gets no additions, while one holding them further down
                    // gets them prepended again.
                    if (!(dataList.get(0).get("name").equals("3M 口罩 KN90 防颗粒物呼吸器 有呼气阀 3只/包 9001V") || dataList.get(0).get("name").equals("云麦好轻mini 智能体脂秤"))){
                        if (!PrefsHelper.getGarsString(context,"map").equals("false")) {
                            Map<String, String> map1 = new HashMap<>();
                            map1.put("name", "3M 口罩 KN90 防颗粒物呼吸器 有呼气阀 3只/包 9001V");
                            map1.put("discount", "免费");
                            map1.put("intro", "3M颗粒物防护口罩俗称3M防尘口罩。防颗粒物口罩用于降低通过呼吸道吸入空气中悬浮的各类有害颗粒物（从粗的沙尘、扬尘，到各种生产过程产生的微细粉尘、烟雾、烟尘，空气污染物PM2.5，也包括细小的病原体）。");
                            map1.put("imageKey", "");
                            dataList.add(0, map1);
                            Map<String, String> map2 = new HashMap<>();
                            map2.put("name", "云麦好轻mini 智能体脂秤");
                            map2.put("discount", "免费");
                            map2.put("intro", "好轻mini，不仅是一台精准的体重秤，它还能通过BIA生物电阻测量法精准测量体重、BMI（身体质量指数）、脂肪、肌肉、骨量、水分、代谢率、身体年龄、内脏脂肪、蛋白质等身体数据并跟踪记录。好轻mini创新的使用了环保有机聚合物材料与钢筋混合结构，彻底摆脱钢化玻璃面板，形态及其小巧，功能极其强大，是对好轻所有精华的浓缩！");
                            map2.put("imageKey", "");
                            dataList.add(1, map2);
                        }
                    }
                }
                return dataList;
            }
            else {
                // A non-zero error returns the empty list with no built-ins and leaves goodsList
                // as it was.
                return dataList;
            }
        }
        catch (JSONException e) {
            // On any JSON failure the built-ins are inserted regardless of the preference, ahead
            // of any goods parsed before the failure.
            Map<String, String> map1 = new HashMap<>();
            map1.put("name", "3M 口罩 KN90 防颗粒物呼吸器 有呼气阀 3只/包 9001V");
            map1.put("discount", "免费");
            map1.put("intro", "3M颗粒物防护口罩俗称3M防尘口罩。防颗粒物口罩用于降低通过呼吸道吸入空气中悬浮的各类有害颗粒物（从粗的沙尘、扬尘，到各种生产过程产生的微细粉尘、烟雾、烟尘，空气污染物PM2.5，也包括细小的病原体）。");
            map1.put("imageKey", "");
            dataList.add(0, map1);
            Map<String, String> map2 = new HashMap<>();
            map2.put("name", "云麦好轻mini 智能体脂秤");
            map2.put("discount", "免费");
            map2.put("intro", "好轻mini，不仅是一台精准的体重秤，它还能通过BIA生物电阻测量法精准测量体重、BMI（身体质量指数）、脂肪、肌肉、骨量、水分、代谢率、身体年龄、内脏脂肪、蛋白质等身体数据并跟踪记录。好轻mini创新的使用了环保有机聚合物材料与钢筋混合结构，彻底摆脱钢化玻璃面板，形态及其小巧，功能极其强大，是对好轻所有精华的浓缩！");
            map2.put("imageKey", "");
            dataList.add(1, map2);
            return dataList;
        }
    }
    /**
     * Reads at most the first 50 entries of data and drops GIF images. For example, 60 entries
     * with 5 GIFs among the first 50 give 45 maps, because the cap counts raw entries.
     */
    public static List<Map<String, String>> parseDrugList(String jsonvalue){
        List<Map<String, String>> dataList = new ArrayList<>();
        Map<String, String> map;
        try {
            JSONObject jsonObject = new JSONObject(jsonvalue);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            int length=jsonArray.length();
            if (length>50){
                length=50;
            }
            for (int i = 0; i < length; i++) {
                JSONObject drugInfo = jsonArray.getJSONObject(i);
                String relativeImageUrl = drugInfo.getString("pic");
                // Takes the last three characters as the image suffix, and compares shorter paths
                // whole so the substring start is never negative. The test is case-sensitive, so
                // "a.GIF" is kept.
                String urlSuffix = relativeImageUrl.length() < 3 ? relativeImageUrl : relativeImageUrl.substring(relativeImageUrl.length() - 3, relativeImageUrl.length());
                if (!urlSuffix.equals("gif")) {
                    map = new HashMap<>();
                    // A missing field throws JSONException out of the loop, which ends the whole
                    // parse with only the drugs already added.
                    map.put("id",drugInfo.getString("Id"));
                    map.put("registered_number",drugInfo.getString("registered_number"));
                    map.put("product_name", drugInfo.getString("drugs_name"));
                    map.put("factory", drugInfo.getString("factory"));
                    map.put("pic", drugInfo.getString("pic"));
                    map.put("medicine_type", drugInfo.getString("medicine_type"));
                    map.put("medical_insurance", drugInfo.getString("medical_insurance"));
                    map.put("prescription", drugInfo.getString("prescription"));
                    map.put("indication",drugInfo.getString("indication"));

                    try {
                        // optJSONObject returns null for an absent or non-object extent. The next
                        // line then throws, and the catch sets both placeholders.
                        extentJson = drugInfo.optJSONObject("extent");
                        String  trim = extentJson.getString("零售价");
                        // An empty retail price is shown with the negotiable-price placeholder,
                        // the same as a missing one.
                        if (trim.equals("")) {
                            trim = "面议";
                        }
                        map.put("retail_price", trim);
                    }
                    catch (Exception e2) {
                        e2.printStackTrace();
                        // Both price and standard get placeholders here, because a missing extent
                        // means neither can be read.
                        String trim = "面议";
                        map.put("retail_price", trim);
                        String standard = "规格不详";
                        map.put("standard", standard);
                    }
                    try {
                        // Uses the extent stored above. When it is null this throws again, and the
                        // placeholder standard is written a second time.
                        String standard = extentJson.getString("规格");
                        map.put("standard", standard);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        String standard = "规格不详";
                        map.put("standard", standard);
                    }
                    dataList.add(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataList;
    }
    /**
     * Uses the same fields and GIF filter as parseDrugList, but has no 50-entry cap and adds a
     * vip_price entry.
     */
    public static List<Map<String, String>> parseDrugListWithVip(String jsonvalue){
        List<Map<String, String>> dataList = new ArrayList<>();
        Map<String, String> map;
        try {
            JSONObject jsonObject = new JSONObject(jsonvalue);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject drugInfo = jsonArray.getJSONObject(i);
                String relativeImageUrl = drugInfo.getString("pic");
                String urlSuffix = relativeImageUrl.length() < 3 ? relativeImageUrl : relativeImageUrl.substring(relativeImageUrl.length() - 3, relativeImageUrl.length());
                if (!urlSuffix.equals("gif")) {
                    map = new HashMap<>();
                    map.put("id",drugInfo.getString("Id"));
                    map.put("registered_number",drugInfo.getString("registered_number"));
                    map.put("product_name", drugInfo.getString("drugs_name"));
                    map.put("factory", drugInfo.getString("factory"));
                    map.put("pic", drugInfo.getString("pic"));
                    map.put("medicine_type", drugInfo.getString("medicine_type"));
                    map.put("medical_insurance", drugInfo.getString("medical_insurance"));
                    map.put("prescription", drugInfo.getString("prescription"));
                    map.put("indication",drugInfo.getString("indication"));

                    try {
                        String trim;
                        extentJson = drugInfo.optJSONObject("extent");
                        trim = extentJson.getString("零售价");
                        if (trim.equals("")) {
                            trim = "面议";
                        }
                        map.put("retail_price", trim);
                    }
                    catch (Exception e2) {
                        // Unlike parseDrugList, this catch leaves standard unset, and the block
                        // below fills it.
                        String trim = "面议";
                        map.put("retail_price", trim);
                    }

                    try {
                        String standard;
                        String trim;
                        try {
                            // A missing member price yields the no-price placeholder without
                            // skipping the standard lookup that follows.
                            trim = extentJson.getString("会员价");
                            map.put("vip_price", trim);
                        }
                        catch (Exception e) {
                            trim = "无售价";
                            map.put("vip_price", trim);
                        }
                        // With a null extent, the member-price lookup falls back to its
                        // placeholder, then this line throws and the outer catch sets the unknown
                        // standard. All three extent values then end as placeholders.
                        standard = extentJson.getString("规格");
                        map.put("standard", standard);
                    }
                    catch (Exception e) {
                        String standard = "规格不详";
                        map.put("standard", standard);
                    }
                    dataList.add(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataList;
    }
    /**
     * Returns an empty list when error is non-zero. Otherwise each record becomes a map, with
     * cname and img left out when their value is the text "null".
     */
    public static List<Map<String, String>> parseRecordList(String jsonvalue){
        List<Map<String, String>> dataList = new ArrayList<>();
        Map<String, String> map;
        try {
            JSONObject jsonObject = new JSONObject(jsonvalue);
            int index = 0;
            if (jsonObject.getInt("error") == 0) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // Counted before the loop, so dataCount gives the full array length even when a
                // later record fails and the list comes back shorter.
                dataCount = jsonArray.length();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject record = jsonArray.getJSONObject(i);
                    map = new HashMap<>();
                    map.put("tel", record.getString("tel"));
                    String cname = record.getString("cname");
                    // getString returns a JSON null as the text "null", so the key is omitted, and
                    // readers must treat a missing cname as absent.
                    if (!cname.equals("null"))
                        map.put("cname", cname);
                    map.put("marks", record.getString("marks"));
                    map.put("ip", record.getString("ip"));
                    if (!record.getString("img").equals("null"))
                        map.put("img", record.getString("img"));
                    // This is an append, since index tracks the list size.
                    dataList.add(index, map);
                    index++;
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return dataList;
    }
    /**
     * Returns an empty map on a non-zero error or unreadable text. A missing field stops filling
     * at that key, and the keys put before it remain.
     */
    public static Map<String,String> parseUserInfo(String jsonvalue){
        Map<String,String> map=new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonvalue);
            if (jsonObject.getInt("error") == 0) {
                map.put("img",jsonObject.getString("img"));
                map.put("cname",jsonObject.getString("cname"));
                map.put("gender",jsonObject.getString("gender"));
                map.put("usertype",jsonObject.getString("usertype"));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }
    /**
     * Expects a bare JSON array rather than an object holding data. A failure returns the stores
     * read so far.
     */
    public static List<Map<String, String>> parseCommunityStores(String jsonvalue){
        List<Map<String, String>> dataList = new ArrayList<>();
        Map<String, String> map;
        try {
            JSONArray jsonArray = new JSONArray(jsonvalue);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject record = jsonArray.getJSONObject(i);
                map = new HashMap<>();
                map.put("storename", record.getString("storename"));
                map.put("addr", record.getString("addr"));
                map.put("img", record.getString("img"));
                map.put("tel", record.getString("tel"));
                map.put("communitys", record.getString("communitys"));
                map.put("Id", record.getString("Id"));
                map.put("type", record.getString("type"));
                dataList.add(map);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return dataList;
    }
    /**
     * Accepts both gym records and store records and maps them onto the same name, img and id
     * keys, so one list layout can show either kind.
     */
    public static List<Map<String, String>> parseGymList(String jsonvalue){
        List<Map<String, String>> dataList = new ArrayList<>();
        Map<String, String> map;
        try {
            JSONArray jsonArray = new JSONArray(jsonvalue);
            for (int i = 0; i < jsonArray.length(); i++) {
                map = new HashMap<>();
                JSONObject record = jsonArray.getJSONObject(i);
                // gymname wins over storename, img1 over img, and Id over id. A record with
                // neither key of a pair throws and ends the parse.
                if (record.has("gymname"))
                    map.put("name", record.getString("gymname"));
                else map.put("name", record.getString("storename"));
                map.put("addr", record.getString("addr"));
                if (record.has("img1"))
                    map.put("img", record.getString("img1"));
                else map.put("img", record.getString("img"));
                map.put("x", record.getString("x"));
                map.put("y", record.getString("y"));
                // distance, x and y are stored as the response's text, without conversion.
                map.put("distance", record.getString("distance"));
                if (record.has("Id"))
                    map.put("id", record.getString("Id"));
                else map.put("id", record.getString("id"));
                dataList.add(map);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return dataList;
    }
    /**
     * Returns null, not a partial map, when any field is missing, so callers must check for null.
     */
    public static Map<String, String> parseStoreDetail(String jsonvalue) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonvalue);
            map.put("storename", jsonObject.getString("storename"));
            map.put("tel", jsonObject.getString("tel"));
            map.put("addr", jsonObject.getString("addr"));
            map.put("speciality", jsonObject.getString("speciality"));
            map.put("note", jsonObject.getString("note"));
            map.put("department", jsonObject.getString("department"));
            map.put("x", jsonObject.getString("x"));
            map.put("y", jsonObject.getString("y"));
        } catch (JSONException e) {
            e.printStackTrace();
            map = null;
        }
        return map;
    }
    /**
     * Reads only the first element of data. An empty array throws and yields null.
     */
    public static Map<String, String> parseGymDetail(String jsonvalue) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonvalue);
            JSONArray jsonArray=jsonObject.getJSONArray("data");
            System.out.print(jsonArray.toString());
            JSONObject object =jsonArray.getJSONObject(0);
            // The gym name goes under storename, so this map shares storename, tel, addr, x and y
            // keys with parseStoreDetail.
            map.put("storename", object.getString("gymname"));
            map.put("tel", object.getString("tel"));
            map.put("addr", object.getString("addr"));
            map.put("img1", object.getString("img1"));
            map.put("x", object.getString("x"));
            map.put("y", object.getString("y"));
        } catch (JSONException e) {
            e.printStackTrace();
            map = null;
        }
        return map;
    }
    /**
     * Returns null when any of the seven fields is missing. Id is stored under lowercase id.
     */
    public static Map<String, String> parseStoreService(String jsonvalue) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonvalue);
            map.put("id",jsonObject.getString("Id"));
            map.put("storename", jsonObject.getString("storename"));
            map.put("tel", jsonObject.getString("tel"));
            map.put("addr", jsonObject.getString("addr"));
            map.put("note", jsonObject.getString("note"));
            map.put("news", jsonObject.getString("news"));
            map.put("service", jsonObject.getString("service"));
        } catch (JSONException e) {
            e.printStackTrace();
            map = null;
        }
        return map;
    }
    /**
     * Builds one OnlineConsultation per entry of message and passes the image and thumbnail URL
     * lists as string arrays. A failure returns the entries built before it.
     */
    public static List<OnlineConsultation> parseMessages(String jsonvalue) {
        List<OnlineConsultation> messages = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonvalue);
            JSONArray jsonArray = jsonObject.getJSONArray("message");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject onlineConsultation = jsonArray.getJSONObject(i);
                String content = onlineConsultation.getString("content");
                String bytrusteeid = onlineConsultation.getString("bytrusteeid");
                String bodystate = onlineConsultation.getString("bodystate");
                String spiritstate = onlineConsultation.getString("spiritstate");
                String eattype = onlineConsultation.getString("eattype");
                // The response key is NursingLevel with capitals, unlike the other lowercase keys
                // read here.
                String nursinglevel = onlineConsultation.getString("NursingLevel");
                String createtime = onlineConsultation.getString("createtime");
                JSONArray jimgs = onlineConsultation.getJSONArray("imgs");
                JSONArray jThumbs = onlineConsultation.getJSONArray("thumbs");
                if (jimgs.length() != 0) {
                    // A new array for each record stops earlier consultations from sharing one
                    // array with later ones.
                    imageUrls = new String[jimgs.length()];
                    for (int j = 0; j < jimgs.length(); j++)
                        imageUrls[j] = jimgs.getString(j);
                } else imageUrls = new String[0];
                if (jThumbs.length() != 0) {
                    thumbUrls = new String[jThumbs.length()];
                    for (int j = 0; j < jThumbs.length(); j++)
                        thumbUrls[j] = jThumbs.getString(j);
                } else thumbUrls = new String[0];
                lastRecord = new OnlineConsultation(content, bytrusteeid, bodystate, spiritstate, eattype, nursinglevel, createtime, imageUrls, thumbUrls);
                messages.add(lastRecord);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return messages;
    }
    /**
     * Each banner map holds img, thumb and content. Any exception, not only JSON ones, ends
     * parsing with the banners read so far.
     */
    public static List<HashMap<String ,String >> parseBannerList(String jsonvalue){
        List<HashMap<String ,String>> banners=new ArrayList<>();
        HashMap<String,String> data;
        try {
            JSONObject jsonObject = new JSONObject(jsonvalue);
            JSONArray list = jsonObject.getJSONArray("data");
            for (int i = 0; i < list.length(); i++) {
                data = new HashMap<String, String>();
                data.put("img",list.getJSONObject(i).getString("img"));
                data.put("thumb",list.getJSONObject(i).getString("thumb"));
                data.put("content",list.getJSONObject(i).getString("content"));
                banners.add(data);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return banners;
    }
    /**
     * Some product fields are stored under map keys that differ from their JSON keys: expiry as
     * youxiaoqi, bespeak as yuyuexinxi and applynum as shiyongrenshu. Readers must use the map
     * keys.
     */
    public static ArrayList<Map<String ,String >> parseProductList(String jsonvalue){
        ArrayList<Map<String ,String>> product=new ArrayList<>();
        Map<String ,String > data;
        try {
            JSONObject jsonObject = new JSONObject(jsonvalue);
            JSONArray list = jsonObject.getJSONArray("data");
            for (int i = 0; i < list.length(); i++) {
                data = new HashMap<String, String>();
                data.put("name",list.getJSONObject(i).getString("name"));
                data.put("price",list.getJSONObject(i).getString("price"));
                data.put("youxiaoqi",list.getJSONObject(i).getString("expiry"));
                data.put("yuyuexinxi",list.getJSONObject(i).getString("bespeak"));
                data.put("shiyongrenshu",list.getJSONObject(i).getString("applynum"));
                data.put("content",list.getJSONObject(i).getString("content"));
                data.put("numbers",list.getJSONObject(i).getString("numbers"));
                data.put("img",list.getJSONObject(i).getString("img"));
                data.put("thumb",list.getJSONObject(i).getString("thumb"));
                product.add(data);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return product;
    }
    /**
     * seniority is stored as zili and specialty as techang, while the other keys keep their JSON
     * names.
     */
    public static ArrayList<Map<String ,String >> parseDoctorList(String jsonvalue){
        ArrayList<Map<String ,String >> doctorList = new ArrayList<>();
        Map<String ,String > doctorInfo;
        try {
            JSONObject jsonObject = new JSONObject(jsonvalue);
            JSONArray list = jsonObject.getJSONArray("data");
            for (int i = 0; i < list.length(); i++) {
                doctorInfo=new HashMap<String ,String >();
                doctorInfo.put("name", list.getJSONObject(i).getString("name"));
                doctorInfo.put("zili",list.getJSONObject(i).getString("seniority"));
                doctorInfo.put("techang",list.getJSONObject(i).getString("specialty"));
                doctorInfo.put("img",list.getJSONObject(i).getString("img"));
                doctorInfo.put("thumb",list.getJSONObject(i).getString("thumb"));
                doctorList.add(doctorInfo);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return doctorList;
    }
    /**
     * The constructor arguments are positional, and "beds" travels in the bed slot. This
     * order must match the UserProfile constructor.
     */
    public static ArrayList<UserProfile> parseNursingHomes(String jsonvalue){
        // Each data entry becomes one UserProfile. A failure returns the profiles built before it.
        ArrayList<UserProfile> nursingHomes=new ArrayList<>();
        String nhId;
        String img;
        String tel;
        String addr;
        String cname;
        String gender;
        String thumb;
        String room;
        String beds;
        try {
            JSONObject jsonObject = new JSONObject(jsonvalue);
            JSONArray list = jsonObject.getJSONArray("data");
            for (int i = 0; i < list.length(); i++) {
                JSONObject nursingHome = list.getJSONObject(i);
                nhId=nursingHome.getString("Id");
                img=nursingHome.getString("img");
                tel=nursingHome.getString("tel");
                addr=nursingHome.getString("addr");
                cname=nursingHome.getString("cname");
                thumb=nursingHome.getString("thumb");
                room=nursingHome.getString("room");
                beds=nursingHome.getString("beds");
                gender=nursingHome.getString("gender");
                // gender is read last but passed sixth, between cname and thumb. Only the argument
                // order matters, not the reading order.
                nursingHomes.add(new UserProfile(nhId,img,tel,addr,cname,gender,thumb,room,beds));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return nursingHomes;
    }
    /**
     * Each moment lists its images under numbered keys img1 to imgN, where N is imgnum. For
     * example, imgnum "3" reads img1, img2 and img3.
     */
    public static ArrayList<Post> parseMomentList(String jsonvalue){
        ArrayList<Post> posts=new ArrayList<>();
        String moId;
        String time;
        String content;
        String imgNum;
        try {
            JSONObject jsonObject = new JSONObject(jsonvalue);
            JSONArray list = jsonObject.getJSONArray("data");
            JSONObject momentInfo;
            for (int i = 0; i < list.length(); i++) {
                momentInfo=list.getJSONObject(i);
                moId=momentInfo.getString("id");
                time=momentInfo.getString("time");
                content=momentInfo.getString("content");
                imgNum=momentInfo.getString("imgnum");
                // imgnum arrives as text. A non-numeric value throws NumberFormatException, which
                // the broad catch turns into an early return with the posts built so far.
                if (Integer.parseInt(imgNum)!=0) {
                    imageUrls = new String[Integer.parseInt(imgNum)];
                    for (int j=0;j<Integer.parseInt(imgNum);j++) {
                        imageUrls[j] = momentInfo.getString("img"+(j+1));
                    }
                } else imageUrls = new String[0];
                // imgNum is passed on as the original string alongside the array built from it.
                posts.add(new Post(moId,time,content,imgNum,imageUrls));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return posts;
    }
    /**
     * Expects a bare JSON array, and each store's Id is stored as drugstoreid. A failure returns
     * the stores read so far.
     */
    public static List<Map<String, String>> parseDrugstores(Context context,String jsonvalue){
        List<Map<String, String>> dataList = new ArrayList<>();
        Map<String, String> map;
        try {
            JSONArray jsonArray = new JSONArray(jsonvalue);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject record = jsonArray.getJSONObject(i);
                map = new HashMap<>();
                map.put("storename", record.getString("storename"));
                map.put("drugstoreid",record.getString("Id"));
                map.put("type",record.getString("type"));
                dataList.add(map);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return dataList;
    }
}
