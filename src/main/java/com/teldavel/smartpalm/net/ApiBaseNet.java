/*
 * Base for API calls that send one HTTP request described by mRequest and turn the reply into a
 * BaseResponse. getHttpResponse runs requestHttp, which picks POST, GET, DELETE or PUT from the
 * request type; getHttpContent then reads the body as UTF-8 text, writing cacheable GET bodies to
 * a file first and reading them back from there. getCacheResponse reads that same file, named by
 * the request's cache key, without touching the network. Both paths end in Response2BaseResponse,
 * which parses the text as JSON. Subclasses must set mRequest before calling either; mContext
 * supplies the cache directory and the network check.
 */
package com.teldavel.smartpalm.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.teldavel.smartpalm.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;

public abstract class ApiBaseNet {

	public final static String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
	private static final String TAG = "ApiBaseNet";
	private final static String CONTENT_TYPE_TEXT_JSON = "text/json";
	private static final boolean DEBUG = true;
	private static final String APPLICATION_JSON = "application/json";
	private static final String APPLICATION_URL = "application/x-www-form-urlencoded";
	/**
	 * Shared by all instances and incremented once for each requestHttp call that has a request
	 * set.
	 */
	public static int sequenceId = 0;
	public static final int BUFFER_SIZE = 4 * 1024;

	protected Request mRequest;
	protected Context mContext;

	public ApiBaseNet(Context context) {
		this.mContext = context;
	}

	/**
	 * Encodes one value of a form-urlencoded body as UTF-8. A null value is sent as the text
	 * "null", as plain concatenation gave it.
	 */
	protected static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 获取response输入流(处理Post和Get数据)
	 * 
	 * @param response
	 * @return response的字节流
	 */
	private InputStream getISFromRespone(HttpResponse response) {
		InputStream is = null;
		try {
			// Type 1 is GET; only cacheable GETs go through the cache file, which lets a later
			// getCacheResponse replay this body.
			if ((mRequest.getmRequestType() == 1)
					&& mRequest.bCacheable()) {// get请求
				// 将请求结果写入到缓存中
				String cacheFile = writeInputSteamToCache(response.getEntity()
						.getContent());
				// If writing the cache fails, this stays null and getHttpContent reports a failure.
				if (!TextUtils.isEmpty(cacheFile)) {
					is = new BufferedInputStream(new FileInputStream(cacheFile));
				}
			} else {
				is = new BufferedInputStream(response.getEntity().getContent());
			}
		} catch (Exception e) {
			Log.d(TAG, "write-cache--error" + e.toString());
			is = null;
		}
		return is;
	}
	
	/*
	 * 将InputStream 转换成 String
	 */
	private String inputStream2String(InputStream is) {
		String content = null;
		if (is != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[BUFFER_SIZE];
			int len = 0;

			try {

				// A read error ends the loop quietly, so the bytes already received are still
				// decoded and returned; null comes back only when no stream was passed in.
				while ((len = is.read(buf)) != -1) {
					baos.write(buf, 0, len);
				}
			} catch (Exception e) {

			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					content = baos.toString("UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} finally {
					if (baos != null) {
						try {
							baos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return content;
	}

	/**
	 * 获取网络返回结果
	 * 
	 * @return
	 */
	private HttpResponse requestHttp(boolean delay, boolean autoSequence) {

		HttpResponse response = null;
		// Null is returned when no request is set, when the URL is empty or when execution throws;
		// getHttpContent turns that null into a failure status.
		if (mRequest == null) {
			return response;
		}
		sequenceId++;

		String requestUrl = mRequest.getmUrl();
		int reqType = mRequest.getmRequestType();

		String params = mRequest.getmParams();
		Log.d(TAG, "requestUrl--" + requestUrl);
		Log.d(TAG, "request_params--" + params);
		Log.d(TAG, "request_type--" + reqType);
		try {
			if (!TextUtils.isEmpty(requestUrl)) {
				// Request type codes are 0 for POST, 1 for GET, 2 for DELETE, and any other value
				// for PUT.
				if (reqType == 0) {
					HttpPost request = new HttpPost(requestUrl);
					// The POST body is labelled JSON only for RequestType.JSON; every other type
					// sends the params string as a form-urlencoded body.
					if(mRequest.getType()==Request.RequestType.JSON)
						request.addHeader("Content-Type", "application/json");
					else{
						Log.d(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!"+APPLICATION_URL);
						request.addHeader("Content-Type",
								APPLICATION_URL);
					}
					request.addHeader("User-Agent", "imgfornote");

					StringEntity se = new StringEntity(params, "UTF-8");
					if(mRequest.getType()==Request.RequestType.JSON)
						se.setContentType(CONTENT_TYPE_TEXT_JSON);

					request.setEntity(se);
					response = SmartPalmHttpClient.execute(mContext, request);
				} else if (reqType == 1) {
					HttpGet myGet = new HttpGet(requestUrl);
					myGet.addHeader(HEADER_ACCEPT_ENCODING, "gzip");
					response = SmartPalmHttpClient.execute(mContext, myGet);
				} else if (reqType == 2) {
					HttpDelete delete = new HttpDelete(requestUrl);
					response = SmartPalmHttpClient.execute(mContext, delete);
				} else {
					// PUT always sends a JSON body, whatever the request's type.
					HttpPut request = new HttpPut(requestUrl);
					request.addHeader("Content-Type", APPLICATION_JSON);

					request.addHeader("User-Agent", "imgfornote");

					StringEntity se = new StringEntity(params, "UTF-8");
					se.setContentType(CONTENT_TYPE_TEXT_JSON);

					request.setEntity(se);
					response = SmartPalmHttpClient.execute(mContext, request);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;

	}

	private InputStream getISFromCache() {
		InputStream is = null;
		// With no cache key, or no file under that key, the stream stays null and getCacheContent
		// reports -1.
		if (!TextUtils.isEmpty(mRequest.getApiCacheKey())) {
			Log.d(TAG, "cache_file--" + mRequest.getApiCacheKey());
			String cachedir = getCacheDir();
			File cacheFile = new File(cachedir, mRequest.getApiCacheKey());
			try {
				if (cacheFile.exists()) {
					is = new BufferedInputStream(new FileInputStream(cacheFile));
				}
			} catch (Exception e) {
				is = null;
			}
		}
		return is;
	}

	private String writeInputSteamToCache(InputStream is) {
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		String cachedir = getCacheDir();
		try {
			File catchdir = new File(cachedir);
			// mkdir creates only the last directory level, which is enough because its parent is
			// the app's cache or data directory.
			if (!catchdir.exists())
				catchdir.mkdir();
			bis = new BufferedInputStream(is);
			File cacheFile = new File(cachedir, mRequest.getApiCacheKey());
			if (cacheFile.exists()) {
				cacheFile.delete();
			}
			bos = new BufferedOutputStream(new FileOutputStream(cacheFile));
			int length = -1;
			byte[] temp = new byte[BUFFER_SIZE];
			while (-1 != (length = bis.read(temp, 0, temp.length))) {
				bos.write(temp, 0, length);
			}
			bos.close();
			bis.close();
			// The absolute path lets getISFromRespone reopen the file; null on any failure makes
			// that caller report missing content.
			return cacheFile.getAbsolutePath();
		} catch (Exception e) {
			Log.d(TAG, "writecache" + e.toString());
			return null;
		} finally {
			try {
				if (bos != null)
					bos.close();
			} catch (IOException e) {
			}
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
		}
	}

	private String getCacheDir() {
		String cachedir = "";
		try {
			// The text "smartpalm" is appended without a separator, so a path ending in cache
			// becomes one ending in cachesmartpalm, beside the cache directory itself.
			// getExternalCacheDir returns null when external storage is unavailable; the call then
			// throws, and the private app directory http_request_cache (mode 0) is used instead.
			cachedir = mContext.getExternalCacheDir().getAbsolutePath()
					+ "smartpalm";
			
		} catch (Exception e) {
			cachedir = mContext.getDir("http_request_cache", 0)
					.getAbsolutePath() + "smartpalm";
		}
		return cachedir;
	}

	protected Response getHttpContent() {
		Response response = new Response();
		HttpResponse httpResponse = requestHttp(true, true);
		try {
			// A null response from requestHttp throws here and falls into the catch like any other
			// failure.
			int iRet = httpResponse.getStatusLine().getStatusCode();
			response.setmStatusCode(iRet);
			Log.d(TAG, "http-statusCode" + iRet);
			// Only 200 reads the body and maps the status to 0; any other code is kept as the raw
			// HTTP status with no content, so 404 stays 404.
			switch (iRet) {
			case 200:
				InputStream is = getISFromRespone(httpResponse);
				if (is == null)
					throw new IOException("no response content");
				response.setContent(inputStream2String(is));
				response.setmStatusCode(0);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			Log.d(TAG, "HttpContent--exception--"+e.toString());
			// After an exception the code is -3 when the device has no network connection and -5
			// otherwise.
			if(!Utils.isNetworkConnected(mContext))
				response.setmStatusCode(-3);
			else
				response.setmStatusCode(-5);
		}
		Log.d(TAG, "Response"+response.getmStatusCode());
		Log.d(TAG, "Response--content"+response.getContent());
		return response;
	}

	protected Response getCacheContent() {
		Response response = new Response();
		try {
			InputStream is = getISFromCache();
			String result = inputStream2String(is);
			response.setContent(result);
		} catch (Exception e) {
			Log.d(TAG, "getLocalContent--exception--" + e.toString());
		}
		// A missing or empty cache gives -1 and any text gives 0, whether or not that text parses
		// later.
		if (TextUtils.isEmpty(response.getContent())) {
			response.setmStatusCode(-1);
		} else {
			response.setmStatusCode(0);
		}
		return response;
	}

	private BaseResponse Response2BaseResponse(Response response) {
		BaseResponse baseResponse = null;
		try {
			baseResponse = new Gson().fromJson(response.getContent(),
					BaseResponse.class);
		} catch (Exception e) {
		}

		// Gson returns null for null or empty content. The fallback carries the transport status
		// (-1, -3, -5 or a raw HTTP code) with "http error"; content that came with status 0 but
		// did not parse gives -5, so it is not taken as success.
		if (baseResponse == null) {
			baseResponse = new BaseResponse();
			baseResponse.setRetCode(response.getFailureCode());
			baseResponse.setRetInfo("http error");
		}
		return baseResponse;
	}
	
	/**
	 * This call blocks on network I/O, so it must run off Android's main thread.
	 */
	public BaseResponse getHttpResponse(){		
		Response response = getHttpContent();
		return Response2BaseResponse(response);
	}
	public BaseResponse getCacheResponse(){
		Response response = getCacheContent();
		return Response2BaseResponse(response);
	}
	
}
