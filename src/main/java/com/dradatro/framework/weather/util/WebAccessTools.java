/*
 * Fetches text over HTTP GET and turns a weather JSON reply into stored preference values through
 * GlobalInfo. getWebContent returns the response body or null. setWeatherSituation takes such a
 * string plus a city code and writes each field under a key made from the city code and a suffix.
 * It then records an expiry time one hour ahead.
 */
package com.dradatro.framework.weather.util;

import android.content.Context;

import com.dradatro.framework.base.GlobalInfo;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取web内容
 *
 */
public class WebAccessTools {
    
    private Context context;

    public WebAccessTools(Context context) {
        this.context = context;
    }
    /**
     * Returns the body as a string only for status 200. It returns null for a null URL, a non-200
     * status, or any exception thrown while executing the request or reading the body.
     */
    public String getWebContent(String urlString) {
        
        if (null == urlString) {
            return null;
        }
        
        HttpGet get = new HttpGet(urlString);
        HttpParams httpParams = new BasicHttpParams();
        // A new client is built on every call, so connections are never reused between calls.
        HttpClient client = new DefaultHttpClient(httpParams);
        try {
            HttpResponse response = client.execute(get);
            
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                
                return null;
            }
            
            return EntityUtils.toString(response.getEntity());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit path, including the early returns. By then the body has already
            // been read into a string, so shutting down here only releases the client's
            // connections.
            client.getConnectionManager().shutdown();
        }

        return null;
    }
    
    /**
     * Keys are cityCode followed by a suffix, e.g. code "A" gives "Acity". A missing field throws
     * JSONException, which is caught after earlier keys were already written, so a partial update
     * can remain.
     */
    public void setWeatherSituation(String jsonString, String cityCode) {
        try {
            if (null == jsonString) {
                return;
            }
            JSONObject jsonObj = new JSONObject(jsonString);
            JSONObject realObject = jsonObj.getJSONObject("weatherinfo");
            
            GlobalInfo.setStringSharedPre(cityCode + "city", realObject.getString("city"));
            String date_y = realObject.getString("date_y");
            String week = realObject.getString("week");
            // Appends the weekday in parentheses, so "D" and "W" become "D(W)".
            date_y += "(" + week + ")";
            GlobalInfo.setStringSharedPre(cityCode + "date_y", date_y);
            GlobalInfo.setStringSharedPre(cityCode + "date_old", realObject.getString("date"));
            GlobalInfo.setStringSharedPre(cityCode + "temp_today", realObject.getString("temp1"));
            GlobalInfo.setStringSharedPre(cityCode + "weather_today", realObject.getString("weather1"));
            String img_title1 = realObject.getString("img_title1");
            GlobalInfo.setStringSharedPre(cityCode + "wind_today", realObject.getString("wind1"));
            GlobalInfo.setStringSharedPre(cityCode + "advise", realObject.getString("index_d"));
            
            GlobalInfo.setStringSharedPre(cityCode + "weather_tomorrow", realObject.getString("weather2"));
            String img_title2 = realObject.getString("img_title2");
            GlobalInfo.setStringSharedPre(cityCode + "temp_tomorrow", realObject.getString("temp2"));
            GlobalInfo.setStringSharedPre(cityCode + "wind_tomorrow", realObject.getString("wind2"));

            GlobalInfo.setStringSharedPre(cityCode + "weather_aftertom", realObject.getString("weather3"));
            String img_title3 = realObject.getString("img_title3");
            GlobalInfo.setStringSharedPre(cityCode + "temp_aftertom", realObject.getString("temp3"));
            GlobalInfo.setStringSharedPre(cityCode + "wind_aftertom", realObject.getString("wind3"));
            
            // 设置获取时间
            long currentTime = System.currentTimeMillis();
            // 60 * 60 * 1000 = 3,600,000 ms, one hour after the current time.
            currentTime = currentTime + 60 * 60 * 1000; // 设置过期时间为一个小时
            // This key carries no city prefix, so the latest parse for any city sets the one
            // shared expiry.
            GlobalInfo.setLongSharedPre("validTime", currentTime);
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
}
