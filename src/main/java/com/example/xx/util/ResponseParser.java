/*
 * Turns JSON response strings into lists of string maps, single maps, entity objects, strings and
 * ints, with one static method per response shape. Several methods let JSON errors reach the
 * caller. Others catch them and return what was built before the failure, an empty result or fixed
 * fallback values. Some methods also write shared state: the static lastError and type fields,
 * YunhuiActivity.sumMark, static ShopInfo setters and a stored preference. Nested payloads are
 * parsed by hand: an order's billinfo string goes through stripBom and is then parsed a second
 * time.
 */
package com.example.xx.util;

import android.content.Context;
import android.util.Log;

import com.example.xx.activity.YunhuiActivity;
import com.example.xx.entity.OrderDetail;
import com.example.xx.entity.OrderItem;
import com.example.xx.entity.ShopInfo;
import com.example.xx.entity.ShopItem;
import com.example.xx.entity.TextHolder;
import com.example.xx.entity.VersionInfo;
import com.example.xx.prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

	/**
	 * Holds the text from the last successful parseErrorMessage call. It stays set across calls
	 * and is returned again when a later parse fails.
	 */
	private static String lastError;
	/**
	 * The usertype that parseUsersByType wants. Each call writes it and then reads it in its
	 * filter loop, and every caller of that method shares it.
	 */
	private static String type;
	
	/**
	 * Reads the "rows" array and keeps only each row's "jsonid" and "data" as strings. A row that
	 * lacks either key makes the whole call throw.
	 */
	public static List<Map<String,String>> parseRowsJsonIdData(String json) throws Exception
	{
		List<Map<String,String>> maps = null;
		JSONObject object = new JSONObject(json);
		JSONArray array = null;
		
		array = object.getJSONArray("rows");
		
		maps = new ArrayList<Map<String,String>>(){};  
		String str[] = new String[array.length()];
	       
	        for(int i=0; i<array.length(); i++){  
	            Map<String,String> map = new HashMap<String,String>();  
	            JSONObject jSONObject = array.getJSONObject(i);  
	            map.put("jsonid", jSONObject.getString("jsonid"));  
	            map.put("data", jSONObject.getString("data"));  
	            maps.add(map);  
	        }
				
		return maps;
 	}
	
	
	public static List<HashMap<String, String>> parseContentList(String json) throws Exception
	{
		List<HashMap<String, String>> maps = new ArrayList<HashMap<String,String>>();
		JSONObject jSONObject1 = new JSONObject(json);
		// The path is showapi_res_body, then pagebean, then contentlist. A missing level throws to
		// the caller.
		JSONObject jSONObject2 = jSONObject1.getJSONObject("showapi_res_body");
		JSONObject jSONObject3 = jSONObject2.getJSONObject("pagebean");
		
		JSONArray array = jSONObject3.getJSONArray("contentlist");
		
		if(array == null)
		{
			maps = null;
			
		}
		else
		{
			// Only the first five entries are kept: 8 entries give 5 maps, and 3 entries give 3.
			int end = array.length()>5 ? 5:array.length();
			for(int i = 0; i < end; i++)
			{
				JSONObject jSONObject = array.getJSONObject(i);  
	            HashMap<String, String> map = new HashMap<String, String>();
	            map.put("author", jSONObject.getString("author"));
	            map.put("id", jSONObject.getString("id"));
	            map.put("img", jSONObject.getString("img"));
	            map.put("tid", jSONObject.getString("tid"));
	            map.put("time", jSONObject.getString("time"));
	            map.put("title", jSONObject.getString("title"));
	            map.put("tname", jSONObject.getString("tname"));
	            maps.add(map);
			}
		}
	
		return maps;
	}

	/**
	 * Uses the same envelope as parseContentList but reads one "item" object, which also carries
	 * "content". Every key must be present or the call throws.
	 */
	public static HashMap<String, String> parseContentItem(String json) throws Exception
	{
		HashMap<String, String> maps = new HashMap<String, String>();
	
		JSONObject jSONObject1 = new JSONObject(json);
		JSONObject jSONObject2 = jSONObject1.getJSONObject("showapi_res_body");
		JSONObject jSONObject3 = jSONObject2.getJSONObject("item");
		
		maps.put("author", jSONObject3.getString("author"));
		maps.put("content", jSONObject3.getString("content"));
		maps.put("id", jSONObject3.getString("id"));
		maps.put("img", jSONObject3.getString("img"));
		maps.put("tid", jSONObject3.getString("tid"));
		maps.put("time", jSONObject3.getString("time"));
		maps.put("title", jSONObject3.getString("title"));
		maps.put("tname", jSONObject3.getString("tname"));
		
		return maps;
	}

	/**
	 * Unlike the methods above, this one catches any failure. Orders built before the failure are
	 * returned, and the failing order and every later one are dropped.
	 */
	public static List<OrderDetail> parseOrders(String jsonData)
	{
		List<OrderDetail> items = new ArrayList<>();
		 try {
			 JSONObject  object = new JSONObject (jsonData);
	     JSONArray array = object.getJSONArray("data");
	    
	         for (int i = 0; i < array.length(); i++) {
	         	HashMap<String,String> map=new HashMap<String,String>();
	             JSONObject jsonObject = array.getJSONObject(i);
	             // An entry whose product reads as the text "null" is skipped and produces no
	             // OrderDetail.
	             if (!jsonObject.getString("product").equals("null")) {
	             	OrderDetail item = new OrderDetail();
	             	JSONArray arrayCommodity = jsonObject.getJSONArray("product");
	             	// billinfo is itself a JSON string. Its BOM is removed and it is parsed again
	             	// to reach addressinfo, which supplies the contact name, address and phone.
	             	String content = jsonObject.getString("billinfo");
	             	content = stripBom(content);
	             	JSONObject addressInfo = new JSONObject(content).getJSONObject("addressinfo");
	             	// The server sends the status under the key "stata".
	             	item.setStatus(jsonObject.getString("stata"));
	             	item.setId(jsonObject.getString("Id"));
	             	item.setStoreName(jsonObject.getString("storename"));
	             	item.setCreateTime(jsonObject.getString("createtime"));
	             	item.setPrice(jsonObject.getString("price"));
	             	item.setCname(addressInfo.getString("cname"));
	             	item.setAddress(addressInfo.getString("address"));
	             	item.setPhone(addressInfo.getString("phone"));
	             	List<OrderItem> orderItems = new ArrayList<>();
	             	for (int j = 0; j < arrayCommodity.length(); j++) {
	             		OrderItem orderItem = new OrderItem();
	             		JSONObject jsonCommodity = arrayCommodity.getJSONObject(j);
	             		orderItem.setQuantity(jsonCommodity.getString("count"));
	             		orderItem.setIcon(jsonCommodity.getString("icon"));
	             		orderItem.setName(jsonCommodity.getString("name"));
	             		orderItem.setPrice(jsonCommodity.getString("price"));
	             		orderItems.add(orderItem);
	             	}
	             	item.setCommodity(orderItems);
	             	items.add(item);
	             }

	         }
	     }

	     catch (Exception e) {
					 e.printStackTrace();
	     }
    return items;
	}
	//去除UTF-8 BOM头
	public static String stripBom(String string) {  
    if (string != null && string.startsWith("\uFEFF")) {  
      return string.substring(1);  
    }  
   
    return string; 
	}

	public static HashMap<String, String> parseDefaultAddress(String json) throws Exception
	{
		HashMap<String, String> item = new HashMap<String, String>();
		JSONObject jsonObject = new JSONObject(json);
		JSONArray jSONArray = jsonObject.getJSONArray("data");
		
		for(int i = 0; i < jSONArray.length(); i++)
		{
			JSONObject jObject = jSONArray.getJSONObject(i);
			// Returns the first entry whose flag is "1", so flags "0", "1", "1" return the second
			// entry. The result is null when nothing matches or the array is empty.
			if(jObject.getString("flag").equals("1"))
			{
				item.put("phone", jObject.getString("phone"));
				item.put("cname", jObject.getString("cname"));
				item.put("address", jObject.getString("address"));
				item.put("x", jObject.getString("x"));
				item.put("y", jObject.getString("y"));
				return item;
			}
		}
		item = null;

		return item;
	}
	
	/**
	 * Returns "affected" when it is 1, and otherwise the value of "stata". Example: affected 0 and
	 * stata 2 give 2. A missing key throws.
	 */
	public static int parseUpdateResult(String jsonData) throws Exception
	{
		JSONObject object = new JSONObject(jsonData);
		int affected = object.getInt("affected");
		if(affected != 1)
		{
			affected = object.getInt("stata");
		}
		return affected;
	}

	/**
	 * Applies the same rule as parseUpdateResult: affected when it is 1, otherwise stata.
	 */
	public static int parseDeleteResult(String jsonData) throws Exception
	{
		JSONObject object = new JSONObject(jsonData);
		int affected = object.getInt("affected");
		if(affected != 1)
		{
			affected = object.getInt("stata");
		}
		return affected;
	}
	/**
	 * Applies the same rule as parseUpdateResult: affected when it is 1, otherwise stata.
	 */
	public static int parseModifyResult(String jsonData) throws Exception
	{
		JSONObject object = new JSONObject(jsonData);
		int affected = object.getInt("affected");
		if(affected != 1)
		{
			affected = object.getInt("stata");
		}
		return affected;
	}
	public static TextHolder parseNoticeResult(String jsonData) throws Exception
	{
		JSONObject object = new JSONObject(jsonData);
		
		int error = object.getInt("error");
		TextHolder item = new TextHolder();
		// When error is not 0, the TextHolder is returned without setText having been called.
		if(error == 0)
		{
			item.setText(object.getString("notices"));
		}
		
		return item;
	}
	/**
	 * Failures are caught, and the entries completed before one fails are returned.
	 */
	public static List<Map<String, String>> parseTrainingLogs(String jsonData)
	{
		List<Map<String, String>> items = new ArrayList();
		try {
			JSONObject object = new JSONObject(jsonData);
			JSONArray array = object.getJSONArray("data");

			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				Map<String, String> item = new HashMap<>();
				item.put("content", jsonObject.getString("content"));
				item.put("time", jsonObject.getString("time"));
				item.put("locus", jsonObject.getString("locus"));
				item.put("trainees", jsonObject.getString("trainees"));
				item.put("id", jsonObject.getString("id"));
				item.put("process", jsonObject.getString("process"));
				item.put("result", jsonObject.getString("result"));
				item.put("director", jsonObject.getString("director"));
				int slotCount = 9;
				String lastImageIndex="-1";
				// Up to nine image slots are read. Slot 0 uses the keys "img" and "thumb", and
				// slot j uses "img"+j and "thumb"+j; all are stored as img0 to img8 and thumb0 to
				// thumb8. Scanning stops at the first empty img, and imgnum holds the last filled
				// index, not a count. Example: img "a", img1 "b", img2 "" store img0 and img1 and
				// set imgnum to "1". An empty img gives "-1".
				for(int j=0;j<slotCount;j++)
				{
					if(j==0)
					{
						if(jsonObject.get("img").equals(""))
						{
							break;
						}
						item.put("img0", jsonObject.getString("img"));
						item.put("thumb0", jsonObject.getString("thumb"));
						lastImageIndex="0";
					}
					else
					{
						// get throws when the key is absent, so every slot up to the first empty
						// one must exist. That throw ends parsing for this entry and every later
						// one.
						if(jsonObject.get("img"+j).equals(""))
						{
							break;
						}
						item.put("img"+j, jsonObject.getString("img"+j));
						item.put("thumb"+j, jsonObject.getString("thumb"+j));
						lastImageIndex=j+"";
					}
				}
				item.put("imgnum",lastImageIndex);
				items.add(item);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return items;
	}
	/**
	 * Here imgnum comes from the server and is a count, so "2" reads img0 and img1. Failures,
	 * including a non-numeric imgnum, are dropped without logging, and the rows read so far are
	 * returned.
	 */
	public static List<Map<String, String>> parseTrainingRecordRows(String jsonData)
	{
		List<Map<String, String>> items = new ArrayList();
		try {
			JSONObject object = new JSONObject(jsonData);
			JSONArray array = object.getJSONArray("rows");

			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				Map<String, String> item = new HashMap<>();
				item.put("content", jsonObject.getString("content"));
				item.put("imgnum", jsonObject.getString("imgnum"));
				if(!jsonObject.getString("imgnum").equals("0")) {
					int k = Integer.parseInt(jsonObject.getString("imgnum"));

					for (int j = 0; j < k; j++) {
						item.put("img" + j, jsonObject.getString("img" + j));
					}
				}
				item.put("organizer", jsonObject.getString("organizer"));
				item.put("title", jsonObject.getString("title"));
				item.put("time", jsonObject.getString("time"));
				item.put("locus", jsonObject.getString("locus"));
				item.put("trainees", jsonObject.getString("trainees"));
				item.put("Id", jsonObject.getString("Id"));
				item.put("_mtime", jsonObject.getString("_mtime"));
				item.put("_ctime", jsonObject.getString("_ctime"));
				item.put("week", jsonObject.getString("week"));
				item.put("mtime", jsonObject.getString("mtime"));
				item.put("ctime", jsonObject.getString("ctime"));
				item.put("data_len", jsonObject.getString("data_len"));

				items.add(item);
			}
		} catch (Exception e)
		{

		}

		return items;
	}
	/**
	 * Uses the same nine-slot image scan as parseTrainingLogs. imgnum is again the last filled
	 * index, or "-1" when there is none.
	 */
	public static List<Map<String, String>> parseCourseRecords(String jsonData)
	{
		List<Map<String, String>> items = new ArrayList();
		try {
			JSONObject object = new JSONObject(jsonData);
			JSONArray array = object.getJSONArray("data");

			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				Map<String, String> item = new HashMap<>();
				item.put("content", jsonObject.getString("content"));

				item.put("course", jsonObject.getString("course"));
				item.put("period", jsonObject.getString("period"));
				item.put("form", jsonObject.getString("form"));
				item.put("process", jsonObject.getString("process"));
				item.put("result", jsonObject.getString("result"));
				item.put("problem", jsonObject.getString("problem"));
				item.put("director", jsonObject.getString("director"));

				item.put("locus", jsonObject.getString("locus"));
				item.put("teacher", jsonObject.getString("teacher"));
				item.put("time", jsonObject.getString("time"));
				item.put("title", jsonObject.getString("title"));
				item.put("trainees", jsonObject.getString("trainees"));
				item.put("id", jsonObject.getString("id"));
				item.put("trainname", jsonObject.getString("trainname"));
				int slotCount = 9;
				String lastImageIndex="-1";
				for(int j=0;j<slotCount;j++)
				{
					if(j==0)
					{
						if(jsonObject.get("img").equals(""))
						{
							break;
						}
						item.put("img0", jsonObject.getString("img"));
						item.put("thumb0", jsonObject.getString("thumb"));
						lastImageIndex="0";
					}
					else
					{
						if(jsonObject.get("img"+j).equals(""))
						{
							break;
						}
						item.put("img"+j, jsonObject.getString("img"+j));
						item.put("thumb"+j, jsonObject.getString("thumb"+j));
						lastImageIndex=j+"";
					}
				}
				item.put("imgnum", lastImageIndex);
				items.add(item);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return items;
	}
	/**
	 * Copies fifteen fields from each "data" entry. A missing field ends the loop, and the
	 * appointments read so far are returned.
	 */
	public static List<Map<String, String>> parseAppointments(String await_jsonArray)
	{
		List<Map<String, String>> items = new ArrayList<>();
		try {
			JSONObject object = new JSONObject(await_jsonArray);
			JSONArray array = object.getJSONArray("data");

			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				Map<String, String> item = new HashMap<>();

				item.put("Id", jsonObject.getString("Id"));
				item.put("hospital", jsonObject.getString("hospital"));
				item.put("room", jsonObject.getString("room"));
				item.put("name", jsonObject.getString("name"));
				item.put("gender", jsonObject.getString("gender"));
				item.put("startTime", jsonObject.getString("startTime"));
				item.put("endTime", jsonObject.getString("endTime"));
				item.put("oneself", jsonObject.getString("oneself"));
				item.put("demand", jsonObject.getString("demand"));
				item.put("phoneNumber", jsonObject.getString("phoneNumber"));
				item.put("await", jsonObject.getString("await"));
				item.put("userid", jsonObject.getString("userid"));
				item.put("createtime", jsonObject.getString("createtime"));
				item.put("price", jsonObject.getString("price"));
				item.put("out_trade_no", jsonObject.getString("out_trade_no"));

				items.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return items;
	}

	/**
	 * Reads "rows" rather than "data", and reads finishTime where parseAppointments reads endTime.
	 */
	public static List<Map<String, String>> parseConfirmedAppointments(String today_jsonArray)
	{
		List<Map<String, String>> items = new ArrayList<>();
		try {
			JSONObject object = new JSONObject(today_jsonArray);
			JSONArray array = object.getJSONArray("rows");

			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				Map<String, String> item = new HashMap<>();
				String await = jsonObject.getString("await");
				// Only entries whose await equals "确认" are kept. Every entry must still carry
				// "await", because it is read before this test.
				if(await.equals("确认"))
				{

					item.put("Id", jsonObject.getString("Id"));
					item.put("city", jsonObject.getString("city"));
					item.put("hospital", jsonObject.getString("hospital"));
					item.put("room", jsonObject.getString("room"));
					item.put("name", jsonObject.getString("name"));
					item.put("gender", jsonObject.getString("gender"));
					item.put("startTime", jsonObject.getString("startTime"));
					item.put("finishTime", jsonObject.getString("finishTime"));
					item.put("oneself", jsonObject.getString("oneself"));
					item.put("demand", jsonObject.getString("demand"));
					item.put("phoneNumber", jsonObject.getString("phoneNumber"));
					item.put("week", jsonObject.getString("week"));
					item.put("_mtime", jsonObject.getString("_mtime"));
					item.put("_ctime", jsonObject.getString("_ctime"));
					item.put("data_len", jsonObject.getString("data_len"));
					item.put("await", jsonObject.getString("await"));
					item.put("device_token", jsonObject.getString("device_token"));

					items.add(item);
				}
			}
		} catch (Exception e)
		{

		}

		return items;
	}

	/**
	 * The input is a bare JSON array, not an object. Each storename is stored under "name", and
	 * only JSONException is caught.
	 */
	public static List<Map<String, String>> parseDrugstoreStatuses(String jsonData)
	{
		List<Map<String, String>> items = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(jsonData);

			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				Map<String, String> item = new HashMap<>();

				item.put("name", jsonObject.getString("storename"));
				item.put("status", jsonObject.getString("status"));

				items.add(item);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();

		}

		return items;
	}

	public static HashMap<String, String> parseDrugstoreInfo(String jsonData)
	{
		HashMap<String, String> item = new HashMap<>();
		try {
			JSONObject object = new JSONObject(jsonData);
			item.put("type", object.getString("type"));
			// The server's "Id" is stored under the key "drugstoreid".
			item.put("drugstoreid", object.getString("Id"));
			item.put("storename", object.getString("storename"));
		} catch (JSONException e)
		{
			e.printStackTrace();
			// Any parse failure overwrites all three keys with fixed fallback values, including
			// keys put before the failure.
			item.put("type", "6");
			item.put("drugstoreid", "465");
			item.put("storename", "示例药房");
		}
		return item;
	}

	public static String parseFirstDrugstoreId(String jsonData)
	{
		String drustoreid="";
		try {
			JSONObject object = new JSONObject(jsonData);
			JSONArray array = object.getJSONArray("rows");
			// Returns the first row's "drustoreid". The result is an empty string when parsing
			// fails or rows is empty, because index 0 then throws JSONException.
			drustoreid = array.getJSONObject(0).getString("drustoreid");

		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return drustoreid;
	}
	public static String parseImg(String jsonData) throws Exception
	{
		JSONObject object = new JSONObject(jsonData);
		String img = object.getString("img");
		return img;
	}

	/**
	 * Server keys and setter names differ, for example "addr" goes to setAddress and "communitys"
	 * goes to setCommunity. Any missing key throws.
	 */
	public static ShopInfo parseDrugstoreDetail(String jsonData) throws Exception
	{
		JSONObject object = new JSONObject(jsonData);
		ShopInfo item = new ShopInfo();
		item.setId(object.getString("Id"));
		item.setCreateTime(object.getString("createtime"));
		item.setStoreName(object.getString("storename"));
		item.setImg(object.getString("img"));
		item.setTel(object.getString("tel"));
		item.setAddress(object.getString("addr"));
		item.setSalesman(object.getString("salesman"));
		item.setCommunity(object.getString("communitys"));
		item.setType(object.getString("type"));
		item.setImg1(object.getString("img1"));
		item.setImg2(object.getString("img2"));
		item.setX(object.getString("x"));
		item.setY(object.getString("y"));
		// Logo, chain flag, insurance, delivery, note, open time and range go through static
		// ShopInfo setters called on the class, so these calls do not write to item.
		ShopInfo.setLogo(object.getString("logo"));
		item.setWorkingTime(object.getString("workingtime"));
		ShopInfo.setChainFlag(object.getString("isChain"));
		item.setDoctorFlag(object.getString("hasDoctor"));
		item.setHerbalFlag(object.getString("hasHerbal"));
		item.setBoilFlag(object.getString("hasBoil"));
		ShopInfo.setInsuranceFlag(object.getString("isInsurance"));
		ShopInfo.setDeliveryFlag(object.getString("isDelivere"));
		ShopInfo.setNote(object.getString("note"));
		ShopInfo.setOpentime(object.getString("opentime"));
		ShopInfo.setRange(object.getString("ranges"));
		Log.i("===","0000000v"+object.getString("ranges"));
		return item;
	}
	public static boolean isSuccessMessage(String jsonData) throws Exception
	{
		boolean isSuccess = false;
		
		JSONObject object = new JSONObject(jsonData);
		String message = object.getString("message");
		// Returns true only when message is exactly "OK". Other casing or spacing gives false, and
		// a missing key throws.
		if(message.equals("OK"))
		{
			isSuccess = true;
		}
		
		return isSuccess;
	}
	
	public static HashMap<String, String> parseLoginResult(String jsonData)
	{
		HashMap<String, String> bundle = new HashMap<>();
		try {
			JSONObject object = new JSONObject(jsonData);
			String message = object.getString("message");
			// Keys are put in this order: drugstoreid, message, usertype, then Uid when message is
			// "OK". A missing key stops the parse there, so a partial map is returned. The map is
			// empty if drugstoreid or message is absent.
			bundle.put("drugstoreid", object.getString("drugstoreid"));
			bundle.put("message", message);
			bundle.put("usertype", object.getString("usertype"));
			if (message.equals("OK"))
			{
				bundle.put("Uid", object.getString("Id"));
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return bundle;
	}

	public static String parseDrugstoreIdValue(String jsonData) throws Exception
	{
		JSONObject object = new JSONObject(jsonData);
		String drugstoreid= object.getString("drugstoreid");
		return drugstoreid;
	}
	public static String parseUserType(String jsonData) throws Exception
	{
		JSONObject object = new JSONObject(jsonData);
		String usertype= object.getString("usertype");
		return usertype;
	}

	public static String parseErrorMessage(String jsonData)
	{
		try {
			JSONObject object = new JSONObject(jsonData);
			lastError = object.getString("error");
		} catch (Exception e)
		{
			e.printStackTrace();		
		}
		// On failure this returns the lastError from an earlier call, or null if no call has
		// succeeded yet, so the text may belong to an older response.
		return lastError;
	}

	/**
	 * Both "message" and "error" must exist, or the call throws.
	 */
	public static Map<String, String> parseMessageAndError(String jsonData) throws Exception
	{
		JSONObject object = new JSONObject(jsonData);
		Map<String, String> items = new HashMap<String, String>();
		items.put("message", object.getString("message"));
		items.put("error", object.getString("error"));
		return items;
	}
	public static List<Map<String, String>> parseSumMarkRecords(String jsonData)
	{
		List<Map<String, String>> items = new ArrayList<>();
		try {
			JSONObject object = new JSONObject(jsonData);
			// This test passes only when error is 0. Any other value, or any failure, yields an
			// empty list, and exceptions are dropped without logging.
			if(object.getInt("error")!=1&&object.getInt("error") == 0){
			String sumMark=object.getString("sum_mark");
			// Sets the shared static sumMark even when it is "0", before any rows are read.
			YunhuiActivity.sumMark=sumMark;
	            // When sum_mark is "0", the empty list is returned without reading "data".
	            if (!sumMark.equals("0"))
	            {
					JSONArray array = object.getJSONArray("data");
	                for (int i = 0; i < array.length(); i++) {
	                    JSONObject jsonObject = array.getJSONObject(i);
	                    Map<String, String> item = new HashMap<>();
						item.put("createtime", jsonObject.getString("createtime"));
						item.put("mark", jsonObject.getString("mark"));
						item.put("product", jsonObject.getString("product"));
						item.put("price", jsonObject.getString("price"));
						item.put("num", jsonObject.getString("num"));
	                    items.add(item);
	                }


	            }
			} 
		} catch (Exception e)
		{

		}
		
		return items;
	}

	public static String parseSumMark(String jsonData) throws Exception
	{
		JSONObject object = new JSONObject(jsonData);
		if(object.getInt("error")==0){
			// sum_mark is read as an int and turned back into text. A nonzero error gives "0".
			return object.getInt("sum_mark")+"";
		}else {
			return 0+"";
		}
	}
	/**
	 * "style" is stored as the update mode. A non-numeric "code" throws NumberFormatException to the
	 * caller.
	 */
	public static VersionInfo parseVersionInfo(String jsonData) throws Exception
	{
		VersionInfo item = new VersionInfo();
		JSONObject object = new JSONObject(jsonData);
		item.setVersion(object.getString("version"));
		item.setUrl(object.getString("url"));
		item.setNote(object.getString("note"));
		item.setUpdateMode(object.getString("style"));
		item.setCode(Integer.parseInt(object.getString("code")));
		return item;
	}
	public static String parsePath(String jsonData) throws Exception
	{
		JSONObject object = new JSONObject(jsonData);
		String path = object.getString("path");
		return path;
	}
	public static ShopItem parseDiseaseInfo(String json) throws Exception
	{
		JSONObject object = new JSONObject(json);
		ShopItem item = new ShopItem();
		item.setDescription(object.getString("description"));
		// disease maps to title, causetext to subtitle and detailtext to tag.
		item.setTitle(object.getString("disease"));
		item.setSubtitle(object.getString("causetext"));
		item.setTag(object.getString("detailtext"));
		item.setImg(object.getString("img"));
		
		return item;
	}
	public static List<Map<String, String>> parseUsersByType(Context context, String jsonData, String usertype)
	{
		List<Map<String, String>> items = new ArrayList<>();
		try {
			JSONObject object = new JSONObject(jsonData);
			// row_count is saved to preferences before error is checked, so it is stored even when
			// no users are returned.
			PrefsHelper.saveGarsString(context, "row_count", object.getString("row_count"));

			// The wanted type is the opposite of the caller's: "1" selects users of type "0". Any
			// other value, "0" included, selects "1".
			if (usertype.equals("1"))
			{
				type = "0";
			}
			else if(usertype.equals("0")) {
				type = "1";
			} else
			{
				type = "1";
			}
			if (object.getInt("error") == 0)
			{
				JSONArray array = object.getJSONArray("data");

				for (int i = 0; i < array.length(); i++)
				{
					JSONObject jsonObject = array.getJSONObject(i);
					// get returns the raw value, so a usertype sent as a JSON number never equals
					// the string and that entry is skipped. A missing usertype throws and ends the
					// loop.
					if (jsonObject.get("usertype").equals(type))
					{
						Map<String, String> item = new HashMap<>();
						item.put("usertype", jsonObject.getString("usertype"));
						item.put("tel", jsonObject.getString("tel"));
						item.put("cname", jsonObject.getString("cname"));
						item.put("img", jsonObject.getString("img"));
					
						items.add(item);
					}
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return items;
	}
	public synchronized static List<Map<String, String>> parseUsers(String jsonData, String type)
	{
		List<Map<String, String>> items = new ArrayList<>();
		try {
			JSONObject object = new JSONObject(jsonData);
			// Unlike parseUsersByType, no usertype filter is applied here: every entry of data is
			// returned when error is 0. The method holds the class lock while it parses.
			if (object.getInt("error") == 0)
			{
				JSONArray array = object.getJSONArray("data");

				for (int i = 0; i < array.length(); i++)
				{
					JSONObject jsonObject = array.getJSONObject(i);
				
						Map<String, String> item = new HashMap<>();
						item.put("usertype", jsonObject.getString("usertype"));
						item.put("tel", jsonObject.getString("tel"));
						item.put("cname", jsonObject.getString("cname"));
						item.put("img", jsonObject.getString("img"));
					
						items.add(item);
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return items;
	}

	public static int parseRowCount(String jsonData, String type)
	{
		int rowCount = 0;
		try {
			JSONObject object = new JSONObject(jsonData);
			// Returns row_count, or 0 when the key is missing or its value cannot be read as an
			// int.
			rowCount = object.getInt("row_count");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return rowCount;
	}

}
