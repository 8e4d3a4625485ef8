/*
 * Sends HTTP requests with Apache HttpClient and returns the response body as text. Each method
 * builds its own client with the same connect and read timeouts and sends one request. The two
 * getInfoByPost overloads and getInfoByGet read the body only for status 200 with an entity, and
 * they log or print failures instead of throwing. A null result, or the fixed marker text from the
 * form overload, therefore stands for any failure, while get hands back the raw response and lets
 * exceptions reach the caller.
 */
package com.fenrinor.dianju.httpclient;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
	/**
	 * Both values are milliseconds as HttpConnectionParams expects: 10 seconds gives 10000 for
	 * connecting, and 60 seconds gives 60000 for the socket read timeout below.
	 */
	private static final int CONNECTION_TIMEOUT = (int)TimeUnit.SECONDS.toMillis(10L);
	private static final int SOCKET_TIMEOUT = (int)TimeUnit.SECONDS.toMillis(60L);
	
	/**
	 * Posts the object's JSON text as the body and returns the 200 response's body. It returns
	 * null for a null object, any other status, a missing entity or any exception, and each of
	 * these cases is only logged.
	 */
	public static String getInfoByPost(String url, JSONObject jsonObj) {
		if (jsonObj == null)
			return null;
		
		String result = null;
	    HttpEntity entity = null;

	    // A new client is built per call, so no connection is shared between requests; the finally
	    // block shuts its manager down on success and failure alike.
	    HttpParams httpParameters = new BasicHttpParams();
	    HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
	    HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
	    
	    HttpClient _httpClient = new DefaultHttpClient(httpParameters);
	  
		HttpPost post = new HttpPost(url);
		try
		{
		    // The JSON text is sent as UTF-8.
		    StringEntity inputStrEntity = new StringEntity(jsonObj.toString(), HTTP.UTF_8);
		    post.setEntity(inputStrEntity);
		    
		    HttpResponse response = _httpClient.execute(post);

			if (response == null) {
				Log.i("Asset", "get url failed, response is empty.");
			}
			else if (response.getStatusLine().getStatusCode() != 200) {
				Log.i("Asset", "get url failed, status code is not 200");
			}
			else {		
				entity = response.getEntity();
				if (entity == null) {
					Log.i("Asset", "get url failed, entity is null");
				}
				else{
					InputStream inputStream = entity.getContent();
					// convertStreamToString ends every line with a newline, so a one-line body
					// "ok" comes back as "ok\n".
					result = convertStreamToString(inputStream);
					inputStream.close();
				}
			}
		}
		catch (Exception e)
		{
			Log.e("Asset", "Exception = " + e.toString());
		}
		finally
		{
			ClientConnectionManager mgr = _httpClient.getConnectionManager();
			mgr.closeExpiredConnections();
			mgr.shutdown();
		}

		return result;
	}

	/**
	 * Checks no status, and any exception from execute propagates; the caller reads the response
	 * and its entity itself.
	 */
	public static HttpResponse get(String url) throws Exception {
		HttpParams httpParameters = new BasicHttpParams();
	    HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
	    HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
	    HttpClient _httpClient = new DefaultHttpClient(httpParameters);
	    HttpGet httpGet = new HttpGet(url);
	    HttpResponse response = _httpClient.execute(httpGet);
	    
	    return response;
	}
	
	/**
	 * Follows the same flow as the JSON post, but with a GET and no body: it returns null on a
	 * non-200 status, a missing entity or any exception.
	 */
	public static String getInfoByGet(String url) {
		String result = null;

	    HttpEntity entity = null;
	    HttpParams httpParameters = new BasicHttpParams();
	    HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
	    HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
	    HttpClient _httpClient = new DefaultHttpClient(httpParameters);
	    HttpGet httpGet = new HttpGet(url);

	    try {
	    	HttpResponse response = _httpClient.execute(httpGet);

			if (response == null) {
				Log.i("Asset", "get url failed, response is empty.");
			}
			else if (response.getStatusLine().getStatusCode() != 200) {
				Log.i("Asset", "get url failed, status code is not 200");
			}
			else {
				entity = response.getEntity();
				if (entity == null) {
					Log.i("Asset", "get url failed, entity is null");
				}
				else {
					InputStream inputStream = entity.getContent();
					result = convertStreamToString(inputStream);
					inputStream.close();
				}
			}
	    } catch (Exception e) {
	    	Log.e("Asset", "Exception = " + e.toString());
		}
	    finally {
	    	ClientConnectionManager mgr = _httpClient.getConnectionManager();
	 	    mgr.closeExpiredConnections();
	 	    mgr.shutdown();
		}
			
	    return result;
	}

	/**
	 * Decodes the stream as UTF-8 with readLine, appending "\n" after each line, so "a\r\nb"
	 * becomes "a\nb\n" and an empty stream gives "". On a read error it returns whatever was read
	 * so far, and it closes the stream before returning.
	 */
	private static String convertStreamToString(InputStream is) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	
    /**
     * Sends the pairs as a UTF-8 URL-encoded form and then post-processes the body. A result that
     * is not a JSON object, including the null left by any failure, becomes the fixed marker text,
     * so null comes back only when pairs is null.
     */
    public static String getInfoByPost(String url, List<NameValuePair> pairs) {
        String result = null;
        HttpEntity entity = null;
 
        if (pairs == null)
            return null;
 
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
        HttpClient client = new DefaultHttpClient(httpParameters);
 
        HttpPost post = new HttpPost(url);
        try {
            // Pairs name="a b" and id="1" are encoded into the body as "name=a+b&id=1".
            post.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
 
            HttpResponse response = client.execute(post);
            if (response == null){
                Log.i("Asset", "get url failed, response is empty.");
            }
            else if (response.getStatusLine().getStatusCode() != 200){
                Log.i("Asset", "get url failed, status code is not 200");
            }
            else {
                entity = response.getEntity();
                if (entity == null){
                    Log.i("Asset", "get url failed, entity is null");
                }
                else{
                    InputStream inputStream = entity.getContent();
                    result = convertStreamToString(inputStream);
                    inputStream.close();
                }
            }
            
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
 
        if (!isJson(result)) {
            result = "None Json String Returned";
        } else {
            // Keeps the span from the first "{" to the last "}", so "{\"a\":1}\n" becomes
            // "{\"a\":1}".
            result = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
        }
        return result;
    }
 
    /**
     * Returns true only when the text parses as a JSON object; null, empty text, a JSON array or
     * plain text all give false.
     */
    public static Boolean isJson(String value) {
        if (value == null || value.length() <= 0) {
            return false;
        }
        try {
            new JSONObject(value);
        } catch (JSONException e) {
            return false;
        }
        return true;
    }
	
	
}
