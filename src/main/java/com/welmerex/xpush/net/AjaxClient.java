/*
 * Makes the push client's network calls: a UDP probe that sends a device-info datagram and reads
 * one reply, and HTTP GET and POST calls over Apache HttpClient that pick a proxy from global
 * settings. Each call returns its status, lowercased headers and either a UTF-8 body or a saved
 * file path in an HttpResponse2. HTTP failures become status codes: 1000 for socket timeouts, 1001
 * for connection errors, 404 or 500 for other errors, and abortCode once abort() has run. post()
 * runs doPost on a fresh instance in worker threads, keeps it in a static list that shutdown() can
 * abort, and hands the result to a listener on the main looper. After every /poll GET, and after a
 * failed UDP probe, the background push service is restarted and pushState is reset.
 */
package com.welmerex.xpush.net;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welmerex.gaea.client.appmgr.TrustAllSslSocketFactory;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.xloc.locate.Log2;
import com.welmerex.xpush.BGForPushService;
import com.welmerex.xpush.BackgroundService;
import com.welmerex.xpush.model.HttpResponse2;
import com.welmerex.xpush.core.AppContextHolder;
import com.welmerex.xpush.core.ResponseListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

/**
 * Abort state belongs to each instance, while requestRunning and the post() registry are static
 * and shared by all instances.
 */
public class AjaxClient {
	/**
	 * Shared flag that getUdp and /poll GETs clear when they finish; it is not set anywhere in
	 * this class.
	 */
	public static boolean requestRunning = false;
	private static TrustAllSslSocketFactory sslFactory = null;
	/**
	 * Once true it stays true, so every later doPost or doGet on this instance returns abortCode
	 * without sending anything.
	 */
	private boolean aborted = false;  //手工停止
	private DefaultHttpClient httpClient = null;
	private HttpGet getRequest = null;
	private HttpPost postRequest = null;
	/**
	 * Status reported for aborted requests; abort() overwrites it, and 1002 is used when nothing
	 * else is given.
	 */
	private int abortCode = 1002;
	/**
	 * Copies the stream in 2048-byte chunks until read returns 0 or less, and returns the total
	 * byte count. For example, 5000 bytes are read as 2048, 2048 and 904, giving 5000. Only the
	 * output file is closed here, so the caller must close the input stream.
	 */
	private int writeToFile(InputStream in, String filepath) throws IOException {
		int ln = 0;
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(filepath));
			int bufsize = 2048;
			byte[] buf = new byte[bufsize];
			while (true) {
				int read = in.read(buf,0,buf.length);
				if (read<=0) {
					break;
				}
				out.write(buf,0,read);
				ln += read;
			}
		}
		finally { 
			if (out!=null) {
				out.close();
			}
		}
		return ln;
	}
	private byte[]  buildDeviceInfo() {
		String id = GlobalConfig.getInstance().deviceId;
		// A null or empty device id is replaced by a fixed placeholder id, so the first field is
		// never empty.
		if (id==null ||id.length()==0) {
			id = "s00000000000004";
		}
		String s = new StringBuffer(id).append("#")
				  .append(GlobalConfig.getInstance().subscriberId).append("#")
				  .append(AppUtils.getClientId()).append("#")
				  .append("#").append(AppContextHolder.deviceInfo.getValue()).toString();
		return s.getBytes();
	}
	/**
	 * Sends one datagram of device info and waits for a single reply. Any reply sets status 200,
	 * and the body is the decoded reply.
	 */
	public HttpResponse2 getUdp(String url){
		 HttpResponse2 resp = new HttpResponse2();
		 DatagramSocket dSocket = null;
		 try {
		    // The HttpGet is used only to parse the host and port out of the URL.
		    HttpGet request = new HttpGet(url);   
		    dSocket = new DatagramSocket();   
		    // The udpTimeout setting is in seconds, so it is multiplied by 1000. When the timeout
		    // expires, receive() throws and the restart logic below runs.
		    int connectTimeout = GlobalConfig.getSetting().udpTimeout*1000;  
		    dSocket.setSoTimeout(connectTimeout);  
		    byte[] q = new byte[2000];   
		    byte[] a = new byte[2000];   
		    DatagramPacket  question = new DatagramPacket(q, q.length);   
		    DatagramPacket answer = new DatagramPacket(a, a.length);
		    try{  
		        InetAddress serverIP = InetAddress.getByName(request.getURI().getHost());  
		        question.setAddress(serverIP);
		    }catch(UnknownHostException e){
		    	Log2.writeXpushLog("xpush---" + e.getMessage());
		      return resp;    
		    }   
		    // the UDP port is the HTTP port shifted by 10000
		    int iport = request.getURI().getPort();
		    iport += 10000;
		    Log2.writeXpushLog("xpush---doGetUdp--url--port===" + url + ":" + iport);
		    question.setPort(iport);   
		    question.setData(buildDeviceInfo());   
		    dSocket.send(question);   
		    dSocket.receive(answer);  
		    // The whole 2000-byte buffer is decoded, not just the received length. trim() then
		    // strips the unused trailing zero bytes, because they are control characters.
		    String result = new String(a,"utf-8").trim();  
		    resp.statusCode = 200;  
		    resp.body = result;
		    resp.contentLength = (result!=null)?result.length():0;  
		    System.out.println("服务器返回的数据 ： " + result);  
		    System.out.println(question.getAddress());  
		    dSocket.close();    
		 } catch (Exception e) {
		    e.printStackTrace();
		    // On any failure, each running service (up to 100) is checked. A service counts as the
		    // push service if its name contains the BackgroundService class name or its process is
		    // the package's ":push" process. For each match, BGForPushService is stopped,
		    // BackgroundService is started only when push is enabled, and pushState is reset.
		    ActivityManager am = (ActivityManager) AppContextHolder.context
		        .getSystemService(Context.ACTIVITY_SERVICE);
		    List<RunningServiceInfo> services = am.getRunningServices(100);
		    for (int i = 0, size = services.size(); i < size; i++) {
		     RunningServiceInfo info = services.get(i);
		     if (info.service.toString().indexOf(
		       "com.welmerex.xpush.BackgroundService") > 0
		       || (AppContextHolder.context.getApplicationInfo().packageName + ":push")
		         .equals(info.process)) {
		      Log2.writeXpushLog("running service name" + info.getClass().toString());
		      Log2.writeXpushLog("running service name" + info.service.toString());
		      AppContextHolder.pushState.reset();
		      
		      Intent intentService = new Intent("android.intent.action.RUN");
		      intentService
		        .setClass(AppContextHolder.context,
		          BGForPushService.class);
		      intentService.setAction("osboot");
		      AppContextHolder.context.stopService(intentService);
		      Intent intentService1 = new Intent(
		        "android.intent.action.RUN");
		      intentService1.putExtra("relesseWakeLock", true);
		      intentService1.setClass(AppContextHolder.context,
		        BackgroundService.class);
		      intentService1.setAction("osboot");
		      if (GlobalConfig.getSetting().pushEnabled) {
		       AppContextHolder.context.startService(intentService1);
		      }
		      AppContextHolder.pushState.reset();
		     }
		    }
		 } finally {
		    if (dSocket != null) {
		       dSocket.close();
		    }
		 }
		 synchronized (this) {
		    requestRunning = false;
		 }
		return resp;  
	 }
	/**
	 * Sends body as UTF-8 with the given headers and reads the reply. headers must be non-null,
	 * because it is iterated before the try block. Status 500 means a failure and abortCode means
	 * an abort, while only a 200 reply has its body read.
	 */
	public HttpResponse2 doPost(String url, LinkedHashMap headers, String body, boolean saveToFile) {
		Log2.writeXpushLog("Xpush---@@@@##### == URL===" + url);
		Log2.writeXpushLog("Xpush---@@@@##### == body===" + body);
		HttpHost httpproxy = null;
		int connectTimeout = 15000;
		// The read timeout is about 33 minutes, while connecting is limited to 15 seconds.
		int readTimeout = 2000000;
		HttpParams param = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(param, connectTimeout);
		HttpConnectionParams.setSoTimeout(param, readTimeout);
		
		HttpPost r = null;
		postRequest = null;
		DefaultHttpClient h = new DefaultHttpClient(param);
		// The request is kept in postRequest so that abort() on this instance can cancel it from
		// another thread.
		postRequest = new HttpPost(url);
		r = postRequest;
		if (body!=null) {
			byte[] b = null;
			try {
				b = body.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e1) {
				b = body.getBytes();
			}
			InputStreamEntity entity = new InputStreamEntity(new ByteArrayInputStream(b),b.length);
			r.setEntity(entity);
		}
		for (Iterator<Entry<String,String>> it = headers.entrySet().iterator();it.hasNext();) {
			Entry<String,String> en = it.next();
			r.addHeader(en.getKey(), en.getValue());
		}
		HttpResponse2 resp = new HttpResponse2();
		try {
			if (aborted) {
				resp.statusCode = abortCode;
				return resp;
			}  
			// An https URL registers the https scheme on the port given in the settings. If
			// registration fails, the response is returned with its default status.
			if (url.startsWith("https://")) {
				int port = GlobalConfig.getSetting().httpsPort;
				try {
					Scheme https = new Scheme("https", SSLSocketFactory.getSocketFactory(), port); 
					h.getConnectionManager().getSchemeRegistry().register(https);
				}catch(Exception e) {
					return resp;
				}
			} else {
				boolean sni = GlobalConfig.getSetting().useProxy;
				String phoneModel = GlobalConfig.getInstance().phoneModel;
				String ip = GlobalConfig.getSetting().proxyAddress;
				int port = GlobalConfig.getSetting().proxyPort;
				// The settings proxy is used when useProxy is on, unless the channel is "wap" and
				// the phone model matches one of the excluded models. Otherwise, any of the three
				// listed wap channel names routes through a fixed proxy address on port 80.
				if (sni && !("wap".equals(GlobalConfig.channel) && (phoneModel!=null&&phoneModel.toUpperCase().contains("MT810")||"OMS1_5".equalsIgnoreCase(phoneModel)))) {
					httpproxy = new HttpHost(ip,port,"http");
					HttpHost proxy = new HttpHost(ip, port, "http");
					h.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httpproxy);
				}else if(GlobalConfig.channel != null && GlobalConfig.channel.length() >0 && (GlobalConfig.channel.equalsIgnoreCase("cmwap") || GlobalConfig.channel.equalsIgnoreCase("3gwap") || GlobalConfig.channel.equalsIgnoreCase("uniwap"))){
						HttpHost proxy = new HttpHost("10.0.0.172",80,"http");
						httpproxy = new HttpHost("10.0.0.172",80,"http");
						h.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy );
					}
			}  
			HttpResponse hr = null;
			if (httpproxy!=null) {
				hr = h.execute(httpproxy,r);
			}else {
				hr = h.execute(r);
				
			}
			resp.statusCode = hr.getStatusLine().getStatusCode();
			resp.headers = new LinkedHashMap();
			Header[] ad = hr.getAllHeaders();
			for (int i=0;i<ad.length;i++) {
					// Header names are lowercased so that the lookups below can use
					// "content-length" and "content-type" whatever case the server used.
					resp.headers.put(ad[i].getName().toLowerCase(),ad[i].getValue());
			}
			if (resp.statusCode != 200)
				return resp;
			String clen = (String)resp.headers.get("content-length");
			if (clen!=null) {
				// A non-numeric length makes parseInt throw, which the catch turns into status
				// 500.
				resp.contentLength = Integer.parseInt(clen);
				if (resp.contentLength==0) {
					return resp;
				}
			}
			if (saveToFile) { 
				InputStream in = hr.getEntity().getContent();
				// Every saved POST goes to the same fixed path, which is deleted first, so each
				// download overwrites the previous one.
				String file = GlobalConfig.getFileRootPath()+"xpush/tmp.download";
				File f = new File(file);
				if (f.exists()) {
					f.delete();
				}
				resp.contentLength = writeToFile(in,file);
				resp.filePath = file;
				r = null;
				in.close();
			} else { 
				InputStream is = hr.getEntity().getContent();
				ByteArrayBuffer baf = new ByteArrayBuffer(1024);
				int current = 0; 
				int len = 0;
				byte[] data = new byte[1024];
				while (true) {
					current = is.read(data,0,data.length);
					if (current<=0) {
						break;
					}
					baf.append(data,0,current);
					len += current;
				}
				is.close();
				r = null;
				resp.body = new String(baf.toByteArray(), "UTF-8");
				// contentLength is the byte count, not the character count of body.
				resp.contentLength = baf.length();
			}
			return resp;
		} catch (Exception e) {
			Log.e("Ajax", "http post fail", e);
			// The abort check happens after the failure, so a request cancelled by abort() reports
			// abortCode and not 500.
			resp.statusCode = aborted ? abortCode : 500;
			return resp;
		}finally {
			// This block also runs after the early returns above, so the connection manager is
			// shut down on every path.
			postRequest = null;
			h.getParams().removeParameter("http.route.default-proxy");
			h.getConnectionManager().shutdown();
		}
	}
	/**
	 * Fetches url and maps failures to status codes. time is the number of 30-second retries made
	 * after a 1001 connection failure, and /poll URLs are never retried.
	 */
	public HttpResponse2 doGet(String url, LinkedHashMap headers, boolean saveToFile, int time) {
		int connectTimeout = 60000;
		int readTimeout = 120000;
		HttpParams param = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(param, connectTimeout);
		HttpConnectionParams.setSoTimeout(param, readTimeout);
		HttpGet r = null;
		DefaultHttpClient h = new DefaultHttpClient(param);
		HttpResponse2 resp = new HttpResponse2();
		try { 
			r = new HttpGet(url);
			for (Iterator<Entry<String,String>> it = headers.entrySet().iterator();it.hasNext();) {
				Entry<String,String> en = it.next();
				r.addHeader(en.getKey(), en.getValue());
			}
			if (aborted) {
				resp.statusCode = abortCode;
				return resp;
			}
			// A URL with no parsable host is reported as abortCode without any network call.
			if (r.getURI().getHost()==null) {
				resp.statusCode = abortCode;
				return resp;
			}
			HttpHost httpproxy = null;
			boolean sni = GlobalConfig.getSetting().useProxy;
			String phoneModel = GlobalConfig.getInstance().phoneModel;
			String ip = GlobalConfig.getSetting().proxyAddress;
			int port = GlobalConfig.getSetting().proxyPort;
			if (sni && !("wap".equals(GlobalConfig.channel) && (phoneModel!=null&&phoneModel.toUpperCase().contains("MT810")||"OMS1_5".equalsIgnoreCase(phoneModel)))) {
				httpproxy = new HttpHost(ip,port,"http");
				HttpHost proxy = new HttpHost(ip, port, "http");
				h.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httpproxy);
			}else if(GlobalConfig.channel != null && GlobalConfig.channel.length() >0 && (GlobalConfig.channel.equalsIgnoreCase("cmwap") || GlobalConfig.channel.equalsIgnoreCase("3gwap") || GlobalConfig.channel.equalsIgnoreCase("uniwap"))){
				HttpHost proxy = new HttpHost("10.0.0.172",80,"http");
				httpproxy = new HttpHost("10.0.0.172",80,"http");
				h.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy );
			}
			HttpResponse hr = null;
			if (httpproxy!=null) {
				hr = h.execute(httpproxy,r);
			}else {
				hr = h.execute(r);
			}
			resp.statusCode = hr.getStatusLine().getStatusCode();
			resp.headers = new LinkedHashMap();
			Header[] ad = hr.getAllHeaders();
			for (int i=0;i<ad.length;i++) {
				resp.headers.put(ad[i].getName().toLowerCase(),ad[i].getValue());
			}
			if (resp.statusCode != 200)
				return resp;  
			String clen = (String)resp.headers.get("content-length");
			if (clen!=null) {
				resp.contentLength = Integer.parseInt(clen);
				if (resp.contentLength==0) {
					h.getConnectionManager().shutdown(); 
					return resp;
				} 
			}
			String cType = (String)resp.headers.get("content-type"); 
			// The body goes to a file when a zip is asked for with saveToFile, or whenever the URL
			// has "/getdoc" or "/getDoc" past index 5. In every other case the body is read into
			// memory.
			if ((saveToFile && "application/zip".equals(cType)) || url.indexOf("/getdoc") > 5 || url.indexOf("/getDoc") > 5) {
				InputStream in = hr.getEntity().getContent();
				String file = GlobalConfig.getFileRootPath()+"newpushfile/tmp.download";
				File f = null;
				if(url.indexOf("/getDoc") > 5)
				{	file =file + url.substring(url.lastIndexOf("/")+1);	
				}
				if(url.indexOf("/getdoc") > 5)
				{	file =file + url.substring(url.indexOf("id=")+3);	
				}
				f = new File(file);
				if (f.exists()) {
					f.delete();
				}
				resp.contentLength = writeToFile(in,file);
				resp.filePath = file;
				r = null;
				in.close();
			} else {
				InputStream is = hr.getEntity().getContent();
				ByteArrayBuffer baf = new ByteArrayBuffer(1024);
				int current = 0; 
				int len = 0;
				byte[] data = new byte[1024];
				while (true) {
					current = is.read(data,0,data.length);
					if (current<=0) {
						break;
					}
					baf.append(data,0,current);
					len += current;
				}
				is.close();
				r = null;
				// skip a UTF-8 byte order mark
				if (baf.length() > 3) {
					if (baf.byteAt(0) == -17 && baf.byteAt(1) == -69 && baf.byteAt(2) == -65){ 
						resp.body = new String(baf.toByteArray(), 3,baf.length()-3, "UTF-8"); 
					} else {
						resp.body = new String(baf.toByteArray(), "UTF-8");
					}
				} else {
					resp.body = new String(baf.toByteArray(), "UTF-8");
				}
				resp.contentLength = baf.length();
			}
		}
		catch(ClientProtocolException e) {
			Log.w("xpush", "http get fail ClientProtocolException", e);
			resp.statusCode = 404;
		} catch (ConnectException e) {
			Log.w("xpush", "http get fail ConnectException", e); 
			resp.statusCode = 1001;
			r = null;
		} catch (SocketTimeoutException e) {
			Log.w("xpush", "http get fail SocketTimeoutException", e);
			resp.statusCode = 1000;
		} catch (SocketException e) {
			Log.w("xpush", "http get fail SocketException", e);
			resp.statusCode = 1001;
		} catch (ConnectTimeoutException e) {
			Log.w("xpush", "http get fail ConnectTimeoutException", e);
			resp.statusCode = 1001;
		} catch (Exception e) {
			Log.w("xpush", "http get fail", e); 
			resp.statusCode = 404;
		}
		finally {
			// Every /poll request, successful or not, clears requestRunning and restarts the push
			// service. Unlike getUdp, this stops after the first matching service, and a 1001
			// failure resets pushState one extra time before the restart.
			if (url.endsWith("/poll")) {
				synchronized (this) {
					requestRunning = false;
				}
				ActivityManager am = (ActivityManager)AppContextHolder.context.getSystemService(Context.ACTIVITY_SERVICE);
				List<RunningServiceInfo> services = am.getRunningServices(100);
				for (int i=0,size=services.size();i<size;i++) {
					RunningServiceInfo info = services.get(i);
					Log2.writeXpushLog("running service name" + info.getClass().toString());
					Log2.writeXpushLog("running service name" + info.service.toString());
					if(info.service.toString().indexOf("com.welmerex.xpush.BackgroundService")>0 || (AppContextHolder.context.getApplicationInfo().packageName+":push").equals(info.process)) {
						Intent intentService = new Intent("android.intent.action.RUN");
						if(resp.statusCode == 1001){
							AppContextHolder.pushState.reset();
						}
						intentService.setClass(AppContextHolder.context, BGForPushService.class);
						intentService.setAction("osboot");
						AppContextHolder.context.stopService(intentService);
						Intent intentService1 = new Intent("android.intent.action.RUN");
						intentService1.putExtra("relesseWakeLock", true);
						intentService1.setClass(AppContextHolder.context, BackgroundService.class);
						intentService1.setAction("osboot");
						if(GlobalConfig.getSetting().pushEnabled){
							AppContextHolder.context.startService(intentService1);
						}
						AppContextHolder.pushState.reset();
						break;
					}
				}
			}
			r = null;
			h.getParams().removeParameter("http.route.default-proxy");
			h.getConnectionManager().shutdown();
			// retry after connection failures, with a long pause once the retries are used up
			while(resp.statusCode==1001 && time > 0 && !url.endsWith("/poll")){
				time--;
				try {
					if(url.endsWith("/poll")) {
						Thread.sleep(30 * 1000);;
					}
					else {
						Thread.sleep(30 * 1000);;
					}
				
					Log2.writeXpushLog("xpush---============>Ajax.doget()------time="+time);
					resp = doGet( url, headers, saveToFile, 0 );
					if(time==0 && resp.statusCode==1001){
						Thread.sleep(60*60*1000);
						resp = doGet( url, headers, saveToFile, 1 );
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return resp;
	}
	/**
	 * A static registry of the instances post() has in flight, shared by every AjaxClient so that
	 * shutdown() on any instance reaches them all.
	 */
	private static final ArrayList<AjaxClient> sending = new ArrayList<AjaxClient>();
	/**
	 * Incremented under the sending lock, so request ids start at 1 and are unique within the
	 * process.
	 */
	private static int requestCount = 0;
	/**
	 * doPost on a worker thread; the listener gets the response on the main thread. A request
	 * still running after timeout ms is aborted and answered with status 1000.
	 */
	public void post(final String url, final LinkedHashMap headers, final String body, final boolean saveToFile,
			final ResponseListener listener, final int timeout) {
		// Each call runs on its own fresh instance, so aborting one request does not set the
		// aborted flag on this object.
		final AjaxClient client = new AjaxClient();
		final int requestId;
		synchronized (sending) {
			sending.add(client);
			requestId = ++requestCount;
		}
		new Thread() {
			public void run() {
				final HttpResponse2[] result = new HttpResponse2[1];
				Thread request = new Thread() {
					public void run() {
						result[0] = client.doPost(url, headers, body, saveToFile);
					}
				};
				request.start();
				try {
					// join(0) waits without limit, so a timeout of 0 turns off the abort.
					request.join(timeout);
					if (request.isAlive()) {
						// Status 1000 is used so that the in-flight doPost fails with the timeout
						// code. The second join waits for it to finish cleanup before the result
						// is read.
						client.abort(1000);
						request.join();
					}
				} catch (InterruptedException e) {
					client.abort(1002);
				}
				synchronized (sending) {
					sending.remove(client);
				}
				final HttpResponse2 resp = result[0] != null ? result[0] : new HttpResponse2();
				// result[0] stays null only when doPost never produced a result, for example when
				// this thread was interrupted while doPost was still running; that case is
				// reported as a timeout.
				if (result[0] == null) {
					resp.statusCode = 1000;
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						listener.onResponse(resp.statusCode, requestId, resp, AppContextHolder.context != null
								? AppContextHolder.context : GlobalConfig.appContext);
					}
				});
			}
		}.start();
	}
	/** Aborts every request post() has under way. */
	public void shutdown() {
		synchronized (sending) {
			for (int i = 0; i < sending.size(); i++) {
				// Code 1002 marks these requests as shut down. When post() later removes them from
				// the cleared list, nothing happens.
				sending.get(i).abort(1002);
			}
			sending.clear();
		}
	}
	/**
	 * Only the first call has any effect, so its code is the one reported. It cancels postRequest,
	 * and getRequest if set, and ignores exceptions from those cancels. It shuts down httpClient
	 * only when httpClient is non-null.
	 */
	public void abort(int code) {
		if (!aborted) { //非abort状态中
			this.abortCode = code;
			this.aborted = true;
			try {
				if (this.getRequest!=null) {
					this.getRequest.abort();
				}
				if (this.postRequest!=null) {
					this.postRequest.abort();
				}
			}
			catch(Exception e){}
			
			if (this.httpClient!=null) {
				this.httpClient.getParams().removeParameter("http.route.default-proxy");
				this.httpClient.getConnectionManager().shutdown();
			}
		}
	}
}
