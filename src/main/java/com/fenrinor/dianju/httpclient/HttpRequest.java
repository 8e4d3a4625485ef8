/*
 * Sends HTTP requests and turns each reply into one call to BaseRequestCallBack.onSuccess or
 * onFail. get and the JSON post go through one shared FinalHttp client and read a JSON reply whose
 * "status" of 1 means success; "data" is passed on as text, plus "count" for PagerRequestCallBack.
 * The multipart post parses with Gson and takes "error" 0 as success. uploadFile writes a
 * multipart body by hand over HttpURLConnection on its own thread and returns to the UI thread
 * through the activity. Codes set here are -1 for parse or upload failure and -2 for transport
 * failure or an empty reply; other codes come from the server.
 */
package com.fenrinor.dianju.httpclient;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.ParseException;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {
	/**
	 * One client shared by all get and post calls.
	 */
	public static FinalHttp http = new FinalHttp();

	/**
	 * Example: {"status":1,"data":[...],"count":"35"} gives onSuccess of the array text with "35"
	 * for a PagerRequestCallBack. {"status":0,"msg":"x"} gives onFail(0, "x").
	 */
	public static void get(String url,AjaxParams params,final BaseRequestCallBack callBack,final boolean showProgress){
		http.get(url, params,new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Transport errors become -2 with FinalHttp's message. errorNo is not passed on.
				callBack.onFail(-2, strMsg);
			}
			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}	
			@Override
			public AjaxCallBack<Object> progress(boolean progress, int rate) {
				return super.progress(progress, rate);
			}	
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if(t!=null){
                    try {
                    	
						JSONObject obj = new JSONObject((String)t);
						// A reply without "status" throws here and ends in onFail(-1, ...).
						int ret = obj.getInt("status");
						String errmsg = "";
						// data starts as "", so a success without "data" delivers "".
						Object data = errmsg;
						if(ret == 1){
							String count = "0";
							if(obj.has("data")){
								data = obj.get("data");
							}
							if(obj.has("count")){
								count = obj.getString("count");
							}
					 
							if(callBack instanceof PagerRequestCallBack ){
								((PagerRequestCallBack) callBack).onSuccess(data.toString(), count);
							}else
								callBack.onSuccess(data.toString());
						}else{
							// Without "msg", the failure carries the server's status with an empty
							// message.
							if(obj.has("msg")){
								errmsg = obj.getString("msg");
								data = errmsg;
							}
								
							callBack.onFail(ret, errmsg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						callBack.onFail(-1, "json解析出错");
					}
				}else{
					// A null reply body becomes -2.
					callBack.onFail(-2, "数据为空");
				}
			}
		});
	}
	
	/**
	 * The body is the JSON object's text, sent as UTF-8 with content type application/json. The
	 * reply is handled exactly as in get.
	 */
	public static void post(String url,JSONObject params,final BaseRequestCallBack callBack,final boolean showProgress){
        StringEntity paramsEnt =null;
		try {
			paramsEnt = new StringEntity(params.toString(),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		http.post(url,paramsEnt,"application/json",new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				callBack.onFail(-2, strMsg);
				if(showProgress){
					
				}
			}
			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}	
			@Override
			public AjaxCallBack<Object> progress(boolean progress, int rate) {
				return super.progress(progress, rate);
			}	
			@Override
			public void onStart() {
				super.onStart();
				if(showProgress){
					
				}
			}
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);		
				if(showProgress){
					
				}
				if(t!=null){
                    try {
                    	
						JSONObject obj = new JSONObject((String)t);
						int ret = obj.getInt("status");
						String errmsg = "";
						Object data = errmsg;
						if(ret == 1){
							String count = "0";
							if(obj.has("data")){
								data = obj.get("data");
							}
							if(obj.has("count")){
								count = obj.getString("count");
							}
					 
							if(callBack instanceof PagerRequestCallBack ){
								((PagerRequestCallBack) callBack).onSuccess(data.toString(), count);
							}else
								callBack.onSuccess(data.toString());
						}else{
							if(obj.has("msg")){
								errmsg = obj.getString("msg");
								data = errmsg;
							}
								
							callBack.onFail(ret, errmsg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						callBack.onFail(-1, "json解析出错");
					}
				}else{
					callBack.onFail(-2, "数据为空");
				}
			}
		});
	}
	
	/**
	 * An empty path fails at once with -1 on the UI thread, with no network call.
	 */
	static public void uploadFile(final Activity activity,final String uploadUrl,final String imgPath,final BaseRequestCallBack callBack){
		if(TextUtils.isEmpty(imgPath)){
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					callBack.onFail(-1, "上传失败");					
				}
			});
			return;
		}
		
		// The blocking connection runs on a new thread. Every outcome is posted back with
		// runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String end = "\r\n";
				String twoHyphens = "--";
		    	// The file part is framed by "--" + boundary before it and "--" + boundary + "--"
		    	// after it, with CRLF line ends.
		    	String boundary =  "******";
		    	InputStream inputStream = null;
		    	DataOutputStream dos;
				try{
					URL url = new URL(uploadUrl);
					HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
					httpURLConnection.setDoInput(true);
					httpURLConnection.setDoOutput(true);
					httpURLConnection.setUseCaches(false);
					
					httpURLConnection.setRequestMethod("POST");
					httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
					httpURLConnection.setRequestProperty("Charset", "UTF-8");
					httpURLConnection.setRequestProperty("Content-Type",
					                        "multipart/form-data;boundary="+boundary);
					dos = new DataOutputStream(httpURLConnection.getOutputStream());
					dos.writeBytes(twoHyphens + boundary + end);
					// The form filename is the text after the last "/", e.g. "/sdcard/a/b.jpg"
					// gives "b.jpg". A path with no "/" gives lastIndexOf -1, so the whole path is
					// used.
					dos.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + imgPath.substring(imgPath.lastIndexOf("/") + 1) +"\"" + end);
					dos.writeBytes(end);
					
					FileInputStream fis = new FileInputStream(imgPath);
					byte[] buffer = new byte[8192]; // 8k  
					int count = 0;
					// 读取文件  
					while ((count = fis.read(buffer)) != -1)
					{
					   dos.write(buffer, 0, count);
					}
					fis.close();
					System.out.println("file send to server............");
					
					
					
					// CRLF ends the file data before the closing boundary line.
					dos.writeBytes(end);
					dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
					dos.flush();
					inputStream = httpURLConnection.getInputStream();
					InputStreamReader  isr = new InputStreamReader(inputStream, "utf-8");
					BufferedReader buffr = new BufferedReader(isr);
					// Only the first line is read, so the JSON reply must fit on one line.
					String firstLine = buffr.readLine();
					
					dos.close();
					inputStream.close();
					
					JSONObject jsonObject = new JSONObject(firstLine);
					// "error" 0 is success, and "data" is passed on through toString().
					final int error = jsonObject.getInt("error");
					if(error==0){
						final Object data = jsonObject.get("data");
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								callBack.onSuccess(data.toString());
							}
						});
					}else
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								callBack.onFail(error, "上传失败");
							}
						});
				} catch (Exception e) {
					e.printStackTrace();
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							callBack.onFail(-1, "上传失败");
						}
					});
				}
			}
		}).start();
		
	}
	
	/**
	 * Gson target for the multipart reply. Its field names match the JSON keys error, page_count
	 * and data.
	 */
	class BaseRespose{
		public int error;
		public int page_count;
		public Object data;
	}
	
	/**
	 * Same shape as BaseRespose, but page_count is held as text.
	 */
	class Base2Respose{
		public int error;
		public String page_count;
		public Object data;
	}
	
  /**
   * Sends a multipart entity. Success is "error" == 0, and the data is passed on through
   * toString(), or as "" when absent.
   */
  public static void post(String url,MultipartEntity params,final BaseRequestCallBack callBack){

	  // The whole entity is written out and logged before it is sent.
	  print(params);
	  http.post(url, params, "multipart/form-data", new AjaxCallBack<Object>() {

		  @Override
		  public void onFailure(Throwable t, int errorNo, String strMsg) {
			  super.onFailure(t, errorNo, strMsg);
			  callBack.onFail(-2, strMsg);
          }
		  @Override
		  public void onLoading(long count, long current) {
			  super.onLoading(count, current);
		  }	
		  @Override
		  public AjaxCallBack<Object> progress(boolean progress, int rate) {
			  return super.progress(progress, rate);
		  }	
		  @Override
		  public void onStart() {
			  super.onStart();

		  }

		  @Override
		  public void onSuccess(Object t) {
			  super.onSuccess(t);
			  Log.d("fbb" , "result: "+t);
			  if(t!=null){
				  Gson gson = new Gson();
				  BaseRespose response;
				  try {
					  // Gson fills only the matching fields; other keys are ignored.
					  response = gson.fromJson((String)t, BaseRespose.class);
				  } catch (JsonParseException e) {
					  callBack.onFail(-1, "json解析出错");
					  return;
				  }
				  // A null result is reported as -2, and a non-zero error is passed on with an
				  // empty message.
				  if (response == null)
					  callBack.onFail(-2, "数据为空");
				  else if (response.error == 0)
					  callBack.onSuccess(response.data == null ? "" : response.data.toString());
				  else
					  callBack.onFail(response.error, "");
			  }
	  }
	  });
  }
  
  /**
   * Writes the entity into memory and logs it as UTF-8 text. A write error is logged and whatever
   * was written is still printed; if decoding fails, the log gets "".
   */
  private static void print(MultipartEntity entity){
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      String content = "";
      try {
          entity.writeTo(bos);
          bos.flush();
      } catch (IOException e) {
          Log.e("", "IOException writing to ByteArrayOutputStream");
      }
      try {
            byte[] msg = bos.toByteArray();
            content = new String(msg,"UTF-8");

      } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
      }


      Log.d("bbb" , content);
	  
  }
}
