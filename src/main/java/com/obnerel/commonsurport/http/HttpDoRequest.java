/*
 * Wraps the HttpClient from HttpClientManager in blocking GET and POST helpers that return the
 * response body as a String. One lazily built instance keeps the first Context it is given. Each
 * method builds a query string or body, logs it, runs the request and returns the body. Any
 * exception is logged and "" is returned, so callers cannot tell a failure apart from an empty
 * reply. The POST methods add headers through addNewHeaders before sending.
 */
package com.obnerel.commonsurport.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obnerel.commonsurport.MLog;
import com.obnerel.commonsurport.util.NullUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpDoRequest {
    private static final String TAG = "HttpDoRequest";
    
    private static HttpDoRequest instance = null;

    private Context mContext;
    Handler mainHandler;

    private HttpDoRequest(Context context) {
        this.mContext = context;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Later calls return the same object whatever Context they pass.
     */
    public static HttpDoRequest getInstance(Context context) {
        if (instance == null)
            instance = new HttpDoRequest(context);
        return instance;
    }
    
    public String doGetRequest(String urlHost,HashMap<String, String> fieldsMap) {
        String result = "";
        HttpClient httpClient = HttpClientManager.getInstance(mContext).getHttpClient();
        // Parameter order follows HashMap iteration, which is unspecified. An empty map leaves the
        // URL ending in "?". Example: {appoid="a b"} gives "host?appoid=a%20b".
        String url = urlHost + "?" + getUrlParams(fieldsMap).toString();
        MLog.d(TAG, "doGetRequest url = " + url);
        HttpGet httpGet = new HttpGet(url);
        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            result = EntityUtils.toString(httpResponse.getEntity());
        } catch (Exception e) {
            MLog.e(TAG, "",e);
        }
        MLog.i(TAG, "doGetRequest result=" + result);
        return result;
    }
    
    /**
     * Fields are sent form-style in the body. When NullUtil judges the encoded body null, or it is
     * the text "null", no request is made and "" is returned.
     */
    public String doPostRequest(String urlHost,HashMap<String, String> fieldsMap) {
        String result = "";
        HttpClient httpClient = HttpClientManager.getInstance(mContext).getHttpClient();
        String urlBodyStr =  getUrlParams(fieldsMap).toString();
        MLog.d(TAG, "doPostRequest url = " + urlHost + " urlBodyStr=" + urlBodyStr);
        if(!NullUtil.isNull(urlBodyStr) && !"null".equals(urlBodyStr))
        {
	        HttpPost httpPost = new HttpPost(urlHost);
	        try {
	            addNewHeaders(httpPost);
	            // The entity is written as UTF-8 text, and the content encoding is set on the
	            // entity as well as in the headers added above.
	            StringEntity formEntity = new StringEntity(urlBodyStr, HTTP.UTF_8);
	            formEntity.setContentEncoding(HTTP.UTF_8);
	            httpPost.setEntity(formEntity);
	            HttpResponse httpResponse = httpClient.execute(httpPost);
	            result = EntityUtils.toString(httpResponse.getEntity());
	        } catch (Exception e) {
		           MLog.e(TAG, "",e);
	        }
	        MLog.i(TAG, "doPostRequest result=" + result);
        }
        return result;
    }
    
    /**
     * Fields go in the query string while postBody is URL-encoded as one value into the body.
     * Example: {"a":1} is sent as %7B%22a%22%3A1%7D. Spaces here become "+", because the %20
     * rewrite in getUrlParams is not applied.
     */
    public String doPostRequest(String urlHost,HashMap<String, String> fieldsMap, String postBody) {
        String result = "";
        HttpClient httpClient = HttpClientManager.getInstance(mContext).getHttpClient();
        String url = urlHost + "?" + getUrlParams(fieldsMap).toString();
        MLog.d(TAG, "doPostRequest url = " + url + " postBody=" + postBody);
        if(!NullUtil.isNull(postBody) && !"null".equals(postBody))
        {
        	String urlBodyStr = null;
			try {
				// UTF-8 is a charset every Java platform must support, so this catch is not
				// expected to run.
				urlBodyStr = URLEncoder.encode(postBody, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
	    	HttpPost httpPost = new HttpPost(url);
	        try {
	            addNewHeaders(httpPost);
	            StringEntity formEntity = new StringEntity(urlBodyStr, HTTP.UTF_8);
	            formEntity.setContentEncoding(HTTP.UTF_8);
	            httpPost.setEntity(formEntity);
	            HttpResponse httpResponse = httpClient.execute(httpPost);
	            result = EntityUtils.toString(httpResponse.getEntity());
	        } catch (Exception e) {
		           MLog.e(TAG, "",e);
	        }
	        MLog.i(TAG, "doPostRequest result=" + result);
        }
        return result;
    }
    
    /**
     * The text is encoded before the check. A null postMessStr makes URLEncoder throw, which
     * leaves urlBodyStr null, so nothing is sent and "" is returned.
     */
    public String doPostRequest(String urlHost, String postMessStr) {
        String result = "";
        HttpClient httpClient = HttpClientManager.getInstance(mContext).getHttpClient();
        String urlBodyStr = null;
        try {
			urlBodyStr = URLEncoder.encode(postMessStr, "UTF-8");
		} catch (Exception e) {
		}
        MLog.d(TAG, "doPostRequest url = " + urlHost + " urlBodyStr=" + urlBodyStr);
        if(!NullUtil.isNull(urlBodyStr) && !"null".equals(urlBodyStr))
        {
        	HttpPost httpPost = new HttpPost(urlHost);
	        try {
	            addNewHeaders(httpPost);
	            StringEntity formEntity = new StringEntity(urlBodyStr, HTTP.UTF_8);
	            formEntity.setContentEncoding(HTTP.UTF_8);
	            httpPost.setEntity(formEntity);
	            HttpResponse httpResponse = httpClient.execute(httpPost);
	            result = EntityUtils.toString(httpResponse.getEntity());
	        } catch (Exception e) {
		           MLog.e(TAG, "",e);
	        }
	        MLog.i(TAG, "doPostRequest result=" + result);
        }
        return result;
    }
    
    /**
     * Joins key=value pairs with "&". Only values are encoded; keys go in as they are.
     */
    private StringBuffer getUrlParams(HashMap<String, String> fieldsMap) {
        StringBuffer body = new StringBuffer();
        Set<String> keyset = fieldsMap.keySet();
        ArrayList<String> keyList = new ArrayList<String>(keyset);
        try {
        	int size = keyList.size();
        	for (int i = 0; i < size; i++) {
                String value = fieldsMap.get(keyList.get(i));
                // URLEncoder output is turned into percent-encoding: "a b*~" becomes "a+b*%7E"
                // from URLEncoder and then "a%20b%2A~". A null value is appended as the text
                // "null".
                if (value != null)
                	value = URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
                body.append(keyList.get(i) + "=" + value);
                // Prevents a trailing "&" after the last pair.
                if (i != keyList.size() - 1)
                    body.append("&");
            }
        } catch (UnsupportedEncodingException e) {
            MLog.e(TAG, "getUrlBody()",e);
        }
        return body;
    }

    /**
     * Every request gets the User-Agent header. doGetRequest does not call this method, so here
     * only the POST branch, with its gzip headers, takes effect.
     */
    private void addNewHeaders(HttpRequest httpRequest){
        if (httpRequest instanceof HttpGet) {
            httpRequest.addHeader("Content-Type", "text/json");
        } else if (httpRequest instanceof HttpPost){
            httpRequest.addHeader("Content-Type", "application/x-gzip");
            httpRequest.addHeader("Content-Encoding", "gzip");
        }
        httpRequest.addHeader("User-Agent", "Android/1.0");
    }

}
