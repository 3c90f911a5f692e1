/*
 * Persists app data in private SharedPreferences files and reports network connectivity. A list of
 * string maps is stored as one JSON array string under a caller-chosen file and key. A boolean
 * list is stored as a count entry plus one numbered entry per element, and single floats, ints and
 * strings go in the fixed files car and gars. All writes use commit, so they finish before the
 * method returns. isNetworkConnected does no storage and only queries the connectivity service.
 */
package com.example.xx.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrefsHelper {

	private String name;
	private Context context;
	
	 public static List<Map<String, String>> loadMapList(String name,Context context,String key) {
	    List<Map<String, String>> slides = new ArrayList<Map<String, String>>();
	    // A missing key yields an empty string, which the JSONArray constructor rejects, so the
	    // method returns an empty list.
	    String jsonString = context.getSharedPreferences(
	      name, Context.MODE_PRIVATE).getString(key, "");
	    try {
	      JSONArray array = new JSONArray(jsonString);
	      for (int i = 0; i < array.length(); i++) {
	        JSONObject obj = array.getJSONObject(i);
	        Map<String, String> bundleBean = new HashMap<String, String>();
	        JSONArray keys = obj.names();
	        if (keys != null) {
	          for (int j = 0; j < keys.length(); j++) {
	            String skey = keys.getString(j);
	            // getString turns non-string values into text, so numbers and booleans come back
	            // as strings.
	            bundleBean.put(skey, obj.getString(skey));
	          }
	        }
	        slides.add(bundleBean);
	      }
	    } catch (JSONException jsone) {

	    }
	    // If parsing fails partway through, the maps read before the failure are returned.
	    return slides;
	  }
	
	public static void saveMapList(String name, Context context, String key, List<Map<String, String>> slideBundles) {

	    JSONArray array = new JSONArray();
	for (int i=0;i<slideBundles.size();i++) {
	      Map<String, String> bundle = slideBundles.get(i);
	      
	      Iterator<Map.Entry<String, String>> it = bundle.entrySet().iterator();
	      JSONObject obj = new JSONObject();
	      while(it.hasNext()){  
	    	  Map.Entry<String,String> entry=it.next();  
	          try {
	        	  
					// A put that throws is skipped silently, which drops only that entry.
					obj.put(entry.getKey(), entry.getValue());
				} catch (JSONException e) {
				}
	        }
	      array.put(obj);
	    }
	    SharedPreferences.Editor editor = context.getSharedPreferences(
	      name, Context.MODE_PRIVATE).edit();
	    // Replaces the whole stored array under key; commit writes synchronously.
	    editor.putString(key, array.toString());
	    editor.commit();
	  }

	 public void setup(String name, Context context) {
	        this.name = name;
	        this.context = context;
	    }
	 
	  public static boolean saveBooleanList(Context context, ArrayList<Boolean> array,  
	            String arrayName) {  
	        SharedPreferences prefs = context.getSharedPreferences("car", Context.MODE_PRIVATE);  
	        SharedPreferences.Editor editor = prefs.edit();  
	        // arrayName holds the count and arrayName+i holds each element, so [true,false] saved
	        // as flags gives flags=2, flags0=true, flags1=false. Entries past the new count from a
	        // longer earlier list remain, but they are never read, since getBooleanList stops at
	        // the count.
	        editor.putInt(arrayName, array.size());  
	        for (int i = 0; i < array.size(); i++) {  
	            editor.remove(arrayName + i);  
	            editor.putBoolean(arrayName + i, array.get(i));  
	        }  
	        // Returns commit's success flag.
	        return editor.commit();  
	    }  
	   
	    //car preference array
	    public static ArrayList<Boolean> getBooleanList(Context context,  
	            String arrayName) {  
	        SharedPreferences prefs = context.getSharedPreferences("car", Context.MODE_PRIVATE);  
	        ArrayList<Boolean> array = new ArrayList<Boolean>();  
	        // A missing count gives an empty list, and a missing element reads as true.
	        int size = prefs.getInt(arrayName, 0);  
	        for (int i = 0; i < size; i++) {  
	        	array.add(prefs.getBoolean(arrayName + i,true));  
	        }  
	        return array;  
	    } 
	    //string from the "gars" preferences
	    public static String getGarsString(Context context,  
	            String garsName) {  
	        SharedPreferences prefs = context.getSharedPreferences("gars", Context.MODE_PRIVATE);  
	        String gars=null;
	        // An absent key gives an empty string, not null.
	        gars =prefs.getString(garsName, "");
	        return gars;  
	    } 
	    
	    public static void clearCarPrefs(Context context) {  
	        SharedPreferences.Editor editor = context.getSharedPreferences("car",
	                Context.MODE_PRIVATE).edit();  
	        // Removes every key in car, including the boolean lists, floats and ints saved by the
	        // other helpers.
	        editor.clear();  
	        editor.commit();  
	    }  
	    
		public static void saveFloat(final Context context,final String key,  
				final float value) {  
			SharedPreferences.Editor editor = context.getSharedPreferences("car",
	                Context.MODE_PRIVATE).edit();
			editor.putFloat(key, value);  
			editor.commit();  
		}  
		
		public static void saveInt(final Context context, final String key,
				final int values) {
			SharedPreferences.Editor editor = context.getSharedPreferences("car",
	                Context.MODE_PRIVATE).edit();
			editor.putInt(key, values);
			editor.commit();
		}
		
		public static void saveGarsString(final Context context, final String key,
				final String values) {
			SharedPreferences.Editor editor = context.getSharedPreferences("gars",
	                Context.MODE_PRIVATE).edit();
			editor.putString(key, values);
			editor.commit();
		}
		
		public static float getFloat(final Context context, final String key) {  
			SharedPreferences prefs = context.getSharedPreferences("car",
	                Context.MODE_PRIVATE);  
			// 0 is both the default and a storable value, so callers can't tell an unset key from
			// a stored zero.
			return prefs.getFloat(key, 0.00f);  
		}  
	  
	
		public static int getInt(final Context context,final String key) {
			SharedPreferences prefs = context.getSharedPreferences("car",
	                Context.MODE_PRIVATE);
			// Same default as getFloat: an unset key returns 0.
			return prefs.getInt(key, 0);
		}
		
		  public static boolean isNetworkConnected(Activity activity) {
		        boolean state = false;
		        
		        ConnectivityManager connectivity = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		        if (connectivity != null) {      
		                //—– 获取所有网络连接的信息 –        
		                NetworkInfo[] infos = connectivity.getAllNetworkInfo();
		                if (infos != null && infos.length>0) {
		                        // Returns true at the first reported network in CONNECTED state,
		                        // whatever its type.
		                        for (int i = 0; i < infos.length; i++) {
		                                // Each network's index, state and type name go to standard
		                                // output before the check.
		                                System.out.println(i + "===状态===" + infos[i].getState());
		                                System.out.println(i + "===类型===" + infos[i].getTypeName());
		                                // 判断当前网络状态是否为连接状态
		                                if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
		                                        return true;
		                                }
		                        }
		                }
		        }
		        // state is never changed, so this returns false when the service or its network
		        // list is missing, or when nothing is connected.
		        return state;
		    }

}
