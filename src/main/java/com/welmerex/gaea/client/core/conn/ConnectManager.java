/*
 * Queues HTTP requests built from several kinds of events, turns each one's fields and files into
 * a body of name:value records ended by NUL bytes, and hands the requests one at a time to a
 * looper worker thread. Each add method copies an event into an HttpRequestInfo and puts it in
 * requestList under lock; with connectType 2 new requests are grouped by adTag near the front of
 * the list. sendRequests first re-sends one started request as a type 9 RequestEvent through
 * dispatcher handler 3, then attaches a connection and entity to the first unsent entry and posts
 * it to workerThread. handleEvent, finishRequest, cancelAppRequests and cancelRequests mark,
 * cancel or remove entries. The static hasPendingUpload flag stops the second phase of
 * sendRequests once a command 12 request has been scanned, until a list clear resets it.
 */
package com.welmerex.gaea.client.core.conn;

import android.content.Context;
import android.os.Message;

import com.welmerex.gaea.client.appmgr.ClientManager;
import com.welmerex.gaea.client.appmgr.DownloadRecord;
import com.welmerex.gaea.client.appmgr.HttpRequestInfo;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.http.HttpRequest;
import com.welmerex.gaea.client.config2.AppConfig;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.event.BaseEvent;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.FileDownloadMessage;
import com.welmerex.gaea.client.core.event.FormMessage;
import com.welmerex.gaea.client.core.event.FormRequest;
import com.welmerex.gaea.client.core.event.JsCallMessage;
import com.welmerex.gaea.client.core.event.JsonDocMessage;
import com.welmerex.gaea.client.core.event.PageIndexMessage;
import com.welmerex.gaea.client.core.event.RequestEvent;
import com.welmerex.gaea.client.core.event.ToggleMessage;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.xloc.locate.Log2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

import org.apache.http.HttpVersion;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectManager {
	/**
	 * Shared by every instance to name temporary upload files. It wraps after passing 100, so the
	 * names run uploadfile0 to uploadfile100 and then repeat: at 100 the name uses 100, the
	 * counter becomes 101 and is reset to 0.
	 */
	private static int fileCounter = 0;

	public boolean paused;

	/**
	 * Selects the queueing and sending behaviour. Value 2 turns on adTag grouping in the add
	 * methods, 3 turns on loading indicators, range updates and the command-specific finish
	 * handling, and 1 selects the download-resume path in finishRequest.
	 */
	public int connectType;

	/**
	 * Taken from dispatcher handler 3 when the instance is built; it is the source of the session
	 * ids that nextRequestId hands out.
	 */
	public ConnectManager2 transport;

	/**
	 * Static, so every instance shares it. The static block sets the 15000 ms connection timeout
	 * once, and each constructor sets the HTTP 1.1 version on this same object again.
	 */
	public static HttpParams httpParams = new BasicHttpParams();

	static {
		HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
	}

	/**
	 * Holds HttpRequestInfo entries in queue order. Adds, removes and clears go through the lock,
	 * while scans such as the ones in sendRequests and handleEvent read the list directly.
	 */
	public ArrayList requestList;

	/**
	 * Handed to every HttpRequest that sendRequests creates. release shuts down its connection
	 * manager and sets it to null.
	 */
	protected DefaultHttpClient httpClient = null;

	HttpRequestInfo pendingRequest = null;

	/**
	 * Created lazily by the first sendRequests call that finds an unsent entry. Each message it
	 * receives has what 2 and carries one HttpRequestInfo.
	 */
	public LooperThread workerThread;

	/**
	 * Static, so a pending command 12 request in any instance blocks the sending phase of all
	 * instances. It is set in sendRequests and cleared by list clears in handleEvent and
	 * finishRequest.
	 */
	public static boolean hasPendingUpload = false;

	public Context context;

	/**
	 * An empty array used only as the monitor for changes to requestList.
	 */
	public Object[] lock = new Object[] {};

	/**
	 * Builds the list, sets the version on the shared params, creates the client over them and
	 * looks up the sequence source from dispatcher handler 3. The null check always passes,
	 * because the field has no initializer.
	 */
	public ConnectManager(int _connectType) {
		super();
		if (requestList == null) {
			requestList = new ArrayList();
		}
		connectType = _connectType;
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		httpClient = new DefaultHttpClient(httpParams);
		connectType = _connectType;
		transport = (ConnectManager2) EventDispatcher.getInstance().getHandler(3);
	}

	/**
	 * Writes the whole body to a temp file under data/tmp and wraps it as a multipart/form-data
	 * entity. The file is named after the formsubmitid header when present, otherwise after the
	 * rotating counter. When the Range header parses to more than zero, the body is copied to a
	 * second temp file starting at that offset. For example, with Range 4096 and a 10000-byte
	 * body, the entity holds the last 5904 bytes.
	 */
	public static FileEntity createFileEntity(HttpRequestInfo request,
	        Context context) {
		String fileName = "";
		if (request.formHeaders != null) {
			fileName = request.formHeaders.get("formsubmitid");
		}
		if (fileName != null && fileName.length() > 0) {
			fileName = GlobalConfig.getFileRootPath() + "data/tmp/" + fileName;
		} else {
			fileName = GlobalConfig.getFileRootPath() + "data/tmp/uploadfile"
			        + (fileCounter++);
			if (fileCounter > 100) {
				fileCounter = 0;
			}
		}
		File file = FileUtil.createFile(fileName);
		FileOutputStream fos = null;
		// Any failure while writing is swallowed, so the file may be partly written or empty and
		// is still wrapped and sent.
		try {
			fos = new FileOutputStream(file);
			writeRequestBody(fos, request, context);
		} catch (Exception e) {
		}

		if (fos != null) {
			try {
				fos.close();
			} catch (IOException e) {

			}
		}

		FileEntity entity = null;
		String rangeNum = "";
		if (request.formHeaders != null) {
			rangeNum = request.formHeaders.get("Range");
		}
		long count = AppUtils.parseLong(rangeNum, 0);
		Log2.logInfo("devuser@@@###!!~~~======range====" + count);
		File filerange = null;
		if (count > 0) {
			// the body is copied again without the part already sent
			String fileName1 = GlobalConfig.getFileRootPath()
			        + "data/tmp/uploadfile" + (fileCounter++);
			if (fileCounter > 100) {
				fileCounter = 0;
			}

			// The trimmed copy always takes a counter-based name, even when the full body used the
			// formsubmitid name.
			filerange = FileUtil.createFile(fileName1);
			FileOutputStream fos1 = null;
			try {
				fos1 = new FileOutputStream(filerange);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}

			InputStream stream = null;
			// Reads the full body back from the file just written. openInputStream is given the
			// application context rather than the method's context argument.
			stream = FileUtil.openInputStream(fileName,
			        GaeaMain.getAppContext());
			if (stream != null) {

				try {
					// InputStream.skip may skip fewer bytes than asked. The count it returns is
					// only logged, so the copy starts wherever the skip stopped.
					long bytecount = stream.skip(count);
					Log2.logInfo("devuser@@@@===skip===byteconut===" + bytecount);
					byte[] cs = new byte[4096];
					int readcount = 0;
					while ((readcount = stream.read(cs)) > 0) {
						fos1.write(cs, 0, readcount);
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}

			} else {
				// When the body file cannot be reopened, the trimmed file gets a single zero byte
				// instead of body data.
				try {
					fos1.write((byte) 0);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			if (fos1 != null) {
				try {
					fos1.close();
				} catch (IOException e) {

				}
			}

			entity = new FileEntity(filerange, "multipart/form-data");
		} else {
			entity = new FileEntity(file, "multipart/form-data");
		}
		return entity;
	}

	/**
	 * A non-negative order inserts at that index and shifts later entries back; a negative order
	 * appends. An index past the end makes ArrayList throw, and the catch only logs, so that
	 * request is dropped.
	 */
	private void addRequest(HttpRequestInfo req, int order) {
		synchronized (lock) {
			try {
				if (order >= 0) {
					requestList.add(order, req);
				} else {
					requestList.add(req);
				}
			} catch (Exception e) {
				Log2.logInfo("ConnectManager setReqInfo(): " + e.getMessage());
			}
		}
	}

	// Writes the request body as name:value pairs, each ended by a NUL byte
	private static void writeRequestBody(OutputStream os,
	        HttpRequestInfo request, Context context) {
		try {
			// For command 8 the raw payload comes first in the stream, followed by one NUL, ahead
			// of every record.
			if (request.requestPayload != null && request.command == 8) {
				os.write(request.requestPayload);
				os.write(0);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// The url and the optional param records collect here and are written to the stream only
		// at the end of the block. Any extras records are written to the stream directly, so in
		// the output they come before the url record.
		StringBuffer sb = new StringBuffer();
		try {
			// Commands 15, 26, 27 and 9 carry the url record and whichever optional fields are
			// non-empty, then the extra fields and files, or without extras method, charset and
			// filename. Other commands write no records here.
			if (request.command == 15 || request.command == 26
			        || request.command == 27 || request.command == 9) {
				// The url record is always added. A missing url appends the text null, because
				// StringBuffer writes null references that way. A null params map throws here, and
				// the outer catch then writes the still-empty buffer.
				String value = request.params.get("url");
				sb.append("url");
				sb.append(":").append(value).append('\0');

				value = request.params.get("pagenum");
				if (value != null && value.length() > 0) {
					sb.append("pagenum");
					sb.append(":").append(value).append('\0');
				}
				value = request.params.get("md5");
				if (value != null && value.length() > 0) {
					sb.append("md5");
					sb.append(":").append(value).append('\0');
				}
				value = request.params.get("type");
				if (value != null && value.length() > 0) {
					sb.append("type");
					sb.append(":").append(value).append('\0');
				}
				value = request.params.get("path");
				if (value != null && value.length() > 0) {
					sb.append("path");
					sb.append(":").append(value).append('\0');
				}

				value = request.params.get("datatype");
				if (value != null && value.length() > 0) {
					sb.append("datatype");
					sb.append(":").append(value).append('\0');
				}
				value = request.params.get("srcfilemd5");
				if (value != null && value.length() > 0) {
					sb.append("srcfilemd5");
					sb.append(":").append(value).append('\0');
				}
				value = request.params.get("srcfileurl");
				if (value != null && value.length() > 0) {
					sb.append("srcfileurl");
					sb.append(":").append(value).append('\0');
				}

				if (request.extras != null) {
					if (request.extras.params != null
					        && request.extras.params.size() > 0) {
						int fcount = request.extras.params.size();
						for (int n = 0; n < fcount; n++) {
							String header = request.extras.params.keyAt(n);
							// Dollar is escaped before colon so the two escapes cannot be
							// confused. The name a:b becomes a$colonb, while a literal a$colonb
							// becomes a$dollarcolonb.
							header = header.replace("$", "$dollar");
							header = header.replace(":", "$colon");
							try {
								try {
									os.write(header.getBytes("UTF-8"));
								} catch (Exception e) {
									os.write(header.getBytes());
								}
								os.write(':');
								try {
									value = request.extras.params.valueAt(n)
									        .trim();
									// appid values are lowercased unless they equal the one fixed
									// value compared here, ignoring case.
									if (header.equals("appid") && value != null) {
										if (!value
										        .equalsIgnoreCase("home_exmobi@welmerex")) {
											value = value.toLowerCase();
										}
									}
									os.write(value.getBytes("UTF-8"));
								} catch (Exception e) {
									// The fallback reads formParams at the same index as
									// extras.params. This assumes both collections line up.
									os.write(request.formParams.valueAt(n)
									        .getBytes());
								}
								os.write('\0');
							} catch (IOException e) {
								// A write failure returns from the whole method, so the file
								// records, the buffered records and formParams are all left out.
								return;
							}
						}
					}

					// && binds tighter than ||. The block runs when extras.params is non-empty, or
					// when command 27 has non-empty cookies.
					if (request.extras.params != null
					        && request.extras.params.size() > 0
					        || (request.command == 27 && request.extras.cookies != null && request.extras.cookies
					                .size() > 0)) {
						int fcount = request.extras.cookies.size();
						String bname = "";
						for (int n = 0; n < fcount; n++) {
							String header = request.extras.cookies.keyAt(n);
							// Only names containing ".filename" after the first character start a
							// file group. Each one is followed by the next ".data" entry with the
							// same base name, which carries that file's bytes.
							if (header == null
							        || header.indexOf(".filename") <= 0) {
								continue;
							}
							try {
								header = header.replace("$", "$dollar");
								header = header.replace(":", "$colon");

								// The base name pairs the entries. photo.filename gives photo,
								// which matches a later photo.data.
								bname = header.substring(0,
								        header.indexOf(".filename"));
								try {
									os.write(header.getBytes("UTF-8"));
								} catch (Exception e) {
									os.write(header.getBytes());
								}
								os.write(':');
								try {
									os.write(request.extras.cookies.valueAt(n)
									        .getBytes("UTF-8"));
								} catch (Exception e) {
									os.write(request.extras.cookies.valueAt(n)
									        .getBytes());
								}
								os.write('\0');

								// The inner loop looks on from this entry and stops at the first
								// matching ".data" entry, so each file goes once, after its name.
								for (int j = n + 1; j < fcount; j++) {
									// Later keys get the same escaping before they are compared,
									// so the base names match in their escaped form.
									header = request.extras.cookies.keyAt(j)
									        .replace("$", "$dollar");
									header = header.replace(":", "$colon");

									if (header != null
									        && header.toString().indexOf(
									                ".data") <= 0) {
										continue;
									}
									if (!bname.equals(header.toString()
									        .substring(
									                0,
									                header.toString().indexOf(
									                        ".data")))) {
										continue;
									}

									try {
										os.write(header.toString().getBytes(
										        "UTF-8"));
									} catch (Exception e) {
										os.write(header.toString().getBytes());
									}
									os.write(':');

									// With a null .data value, only the name and colon are written
									// and no NUL follows them.
									if (request.extras.cookies.valueAt(j) != null) {
										InputStream fis = null;
										fis = FileUtil.openInputStream(
										        request.extras.cookies
										                .valueAt(j).toString(),
										        GaeaMain.getAppContext());
										if (fis != null) {
											// The file is copied in 1024-byte reads and ended with
											// a NUL. A path that cannot be opened still ends the
											// record, with an empty value.
											int nRead = 1024;
											byte[] data = new byte[nRead];
											int index = 0;
											while ((index = fis.read(data)) > 0) {
												os.write(data, 0, index);
											}
											os.write('\0');
										} else {
											os.write('\0');
										}
									}
									break;
								}
							} catch (UnsupportedEncodingException e1) {
								return;
							} catch (IOException e) {
								return;
							}
						}
					}

				} else {
					// Without extras, method defaults to 1 and charset to GB2312 when they are
					// missing or empty.
					value = request.params.get("method");
					if (value != null && value.length() > 0) {
						sb.append("method");
						sb.append(":").append(value).append('\0');
					} else {
						sb.append("method");
						sb.append(":").append(1).append('\0');
					}
					value = request.params.get("charset");
					if (value != null && value.length() > 0) {
						sb.append("charset");
						sb.append(":").append(value).append('\0');
					} else {
						sb.append("charset");
						sb.append(":").append("GB2312").append('\0');
					}
					value = request.params.get("filename");
					if (value != null && value.length() > 0) {
						sb.append("filename");
						sb.append(":").append(value).append('\0');
					}
				}
				// On an exception anywhere in the block, the catch writes the buffered records in
				// the platform default charset instead.
				os.write(sb.toString().getBytes("UTF-8"));
			}

		} catch (Exception e) {
			try {
				os.write(sb.toString().getBytes());
			} catch (Exception e2) {
			}
		}

		// formParams are written for every command, including those that write no records above.
		// They use the same escaping and the same appid lowercasing.
		if (request.formParams != null && request.formParams.size() > 0) {
			int fcount = request.formParams.size();
			for (int n = 0; n < fcount; n++) {
				String header = request.formParams.keyAt(n);
				header = header.replace("$", "$dollar");
				header = header.replace(":", "$colon");
				try {
					try {
						os.write(header.getBytes("UTF-8"));
					} catch (Exception e) {
						os.write(header.getBytes());
					}
					os.write(':');
					try {
						String value = request.formParams.valueAt(n).trim();
						if (header.equals("appid") && value != null) {
							if (!value.equalsIgnoreCase("home_exmobi@welmerex")) {
								value = value.toLowerCase();
							}
						}
						os.write(value.getBytes("UTF-8"));
					} catch (Exception e) {
						// The fallback reads extras.params at the same index as formParams.
						os.write(request.extras.params.valueAt(n).getBytes());
					}
					os.write('\0');
				} catch (IOException e) {
					return;
				}
			}
		}

		// File records need non-empty formParams and a command other than 24. A request with
		// formData but no formParams writes no file records.
		if (request.formParams != null && request.formParams.size() > 0
		        && request.command != 24) {
			String value;
			int fcount = request.formData != null ? request.formData.size() : 0;
			String bname = "";
			for (int n = 0; n < fcount; n++) {
				String header = request.formData.keyAt(n);
				header = header.replace("$", "$dollar");
				header = header.replace(":", "$colon");
				// The base name comes from the first suffix found, checked in the order .filename,
				// .description, .data.
				if (header.indexOf(".filename") >= 0) {
					bname = header.substring(0, header.indexOf(".filename"));
				} else if (header.indexOf(".description") >= 0) {
					bname = header.substring(0,
					        header.indexOf(".description"));
				} else if (header.indexOf(".data") >= 0) {
					bname = header.toString().substring(0,
					        header.toString().indexOf(".data"));
				}
				try {
					value = request.formData.valueAt(n);
					// .filename and .description entries go out as plain text records. A suffix at
					// index 0 is skipped, as above.
					if (header != null
					        && (header.indexOf(".filename") > 0 || header
					                .indexOf(".description") > 0)) {
						try {
							os.write(header.getBytes("UTF-8"));
						} catch (Exception e) {
							os.write(header.getBytes());
						}
						os.write(':');
						try {
							os.write(value.getBytes("UTF-8"));
						} catch (Exception e) {
							os.write(value.getBytes());
						}
						os.write('\0');
					}

					// For a key such as photo.data whose value is a file path, writes photo.data,
					// a colon, the file bytes in 1024-byte reads and a NUL. A path that cannot be
					// opened gives an empty value.
					if (header != null && header.indexOf(".data") > 0) {
						String tmp = request.formData.keyAt(n);
						tmp = tmp.replace("$", "$dollar");
						tmp = tmp.replace(":", "$colon");
						if (tmp != null && tmp.toString().indexOf(".data") <= 0) {
							continue;
						}
						String tmpname = tmp.toString().substring(0,
						        tmp.toString().indexOf(".data"));
						String tmpvalue = request.formData.valueAt(n);
						if (bname.equals(tmpname) && tmpvalue != null
						        && tmpvalue.contains(value)) { // 只将文件出现的下标对应的.data提交
							try {
								os.write(tmp.toString().getBytes("UTF-8"));
							} catch (Exception e) {
								try {
									os.write(tmp.toString().getBytes());
								} catch (IOException e1) {
									e1.printStackTrace();
								}
							}
							os.write(':');
							InputStream fis = null;
							try {
								fis = FileUtil.openInputStream(tmpvalue,
								        context);
							} catch (Exception e) {

							}
							if (fis != null) {
								int nRead = 1024;
								byte[] data = new byte[nRead];
								int index = 0;
								while ((index = fis.read(data)) != -1) {
									os.write(data, 0, index);
								}
								os.write('\0');
							} else {
								os.write('\0');
							}
						}
					}
				} catch (UnsupportedEncodingException e1) {
					return;
				} catch (IOException e) {
					return;
				}

			}
		}

	}

	/**
	 * Builds the body in memory. It returns null when nothing was written, for example for command
	 * 4 with no payload and no formParams, so such a request is sent with a null entity.
	 */
	public static ByteArrayEntity createByteEntity(HttpRequestInfo request,
	        Context context) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		writeRequestBody(os, request, context);
		ByteArrayEntity entity = null;
		if (os != null && os.size() > 0) {
			entity = new ByteArrayEntity(os.toByteArray());
			try {
				os.close();
			} catch (IOException e) {

			}
		}
		return entity;
	}

	/**
	 * Runs in two phases and always returns 0. The first phase scans from the end: unstarted
	 * finished entries are removed and their connections cancelled and reset, and other unstarted
	 * ones are skipped. The first started entry found is re-sent as a type 9 RequestEvent, then
	 * removed, which ends the scan. Removing index reqSize and then counting down leaves the lower
	 * indices unchanged, so the backward scan stays valid.
	 */
	public int sendRequests(Context context) {
		this.context = context;
		int reqSize = requestList.size() - 1;
		while (reqSize >= 0) {
			HttpRequestInfo request = (HttpRequestInfo) requestList
			        .get(reqSize);
			if (!request.started) {
				if (request.isFinished()) {
					synchronized (lock) {
						requestList.remove(reqSize);
					}
					if (request.streamConn != null) {
						request.streamConn.cancel();
						request.streamConn.reset();
					}
				}
				reqSize--;
				continue;
			}
			RequestEvent event = new RequestEvent(request.appId, 9);
			String url = request.params.get("url");
			String charset = request.params.get("charset");
			String filename = request.params.get("filename");

			event.headers.put("appid", request.appId);
			event.headers.put("url", url);
			if (filename != null && filename.length() > 0) {
				event.contentType = filename;
			}
			if (charset != null && charset.length() > 0) {
				event.headers.put("charset", charset);
			}
			event.posX = 0;
			// A request with listening set has its web view reset before the event goes out.
			if (request.listening) {
				request.webView.reset();
			}
			EventDispatcher.getInstance().dispatch(3, event, context);
			synchronized (lock) {
				requestList.remove(reqSize);
			}
			if (request.streamConn != null) {
				request.streamConn.cancel();
				request.streamConn.reset();
			}
			break;
		}
		// While an upload is pending, no new request is started, but the first phase above still
		// runs.
		if (hasPendingUpload) {
			return 0;
		}
		int reqs = requestList.size();
		if (reqs <= 0) {
			return 0;
		}
		for (int i = 0; i < reqs; i++) {
			HttpRequestInfo request = (HttpRequestInfo) requestList.get(i);
			// The flag is set for every command 12 entry passed in the scan, including entries
			// that already have a connection.
			if (request.command == 12) {
				hasPendingUpload = true;
			}
			HttpRequest httpRequest = new HttpRequest();
			httpRequest.setHttpClient(httpClient);
			// Attaching a connection is what marks an entry as sent, so later calls skip it here.
			// Only the first entry with no connection that is not finished is started per call.
			if (request.streamConn == null && !request.isFinished()) {
				int count = 0;
				// A non-empty formData, outside command 24, sends the body through a temp file.
				// Otherwise it is built in memory. Multipart requests (command 7) with files go by
				// file, and data requests (command 24) always go in memory.
				if (request.formData != null && request.command != 24) {
					count = request.formData.size();
				}
				if (count > 0) {
					httpRequest.setEntity(createFileEntity(request,
					        GaeaMain.getAppContext()));
				} else {
					httpRequest.setEntity(createByteEntity(request,
					        GaeaMain.getAppContext()));
				}
				request.setStreamConn(httpRequest);
				request.prepareHeaders();

				// Command 8 uses its own timeout in seconds, so 30 gives 30000 ms. All other
				// commands use 45000 ms.
				if (request.command == 8) {
					request.streamConn
					        .setSocketTimeout(request.timeoutSeconds * 1000);
				} else {
					request.streamConn.setSocketTimeout(45000);
				}

				// Loading indicators appear only for connectType 3. The flag passed depends on the
				// command; command 12 shows one only when ignoreError is set, and command 5 only
				// when downloadMode is not 1.
				if (connectType == 3) {
					switch (request.command) {
					case 4:
					case 9:
					case 7:
						request.showLoading(false);
						break;
					case 8:
						request.showLoading(true);
						break;
					case 101:
					case 102:
					case 10:
					case 24:
					case 6:
						request.showLoading(true);
						break;
					case 12:
						if (request.ignoreError) {
							request.showLoading(true);
						}
						break;
					case 5:
						if (request.downloadMode != 1) {
							request.showLoading(false);
						}
						break;
					default:
						break;
					}
				}

				// The worker is started on first use. Later calls reuse it until release kills it.
				if (workerThread != null) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = request;
					workerThread.sendMessage(msg);
				} else {
					workerThread = new LooperThread(this);
					workerThread.start();
					Message msg = new Message();
					msg.what = 2;
					msg.obj = request;
					workerThread.sendMessage(msg);
				}
				break;
			}
		}
		return 0;
	}

	/**
	 * Cancels every entry's connection, then empties the list under the lock. Both connectType
	 * branches do the same work.
	 */
	public void cancelRequests() {
		if (connectType == 1) {
			for (int i = 0; i < requestList.size(); i++) {
				HttpRequestInfo request = (HttpRequestInfo) requestList.get(i);
				if (request.streamConn != null) {
					request.streamConn.cancel();
				}
			}
		} else {
			for (int i = 0; i < requestList.size(); i++) {
				HttpRequestInfo request = (HttpRequestInfo) requestList.get(i);
				if (request.streamConn != null) {
					request.streamConn.cancel();
				}
			}
		}

		if (requestList != null) {
			synchronized (lock) {
				requestList.clear();
			}
		}
	}

	/**
	 * Finds the first request whose sessionId equals event.from. State 17 finishes it; state 9
	 * finishes it and shows an info alert through dispatcher handler 0; state 18 marks it started,
	 * so the next sendRequests re-sends it as a type 9 event; states 19 and 20 finish it unless
	 * connectType is 1. The first three states return once a match is found; the others go on to
	 * the checks below.
	 */
	public void handleEvent(PageIndexMessage event, Context context) {
		int i = 0;
		if (event.state == 17) {
			HttpRequestInfo request;
			for (int n = 0; n < requestList.size(); n++) {
				request = (HttpRequestInfo) requestList.get(n);
				if (request.sessionId == event.from) {
					request.setFinished(true);
					return;
				}
			}
		} else if (event.state == 9) {
			HttpRequestInfo request;
			for (int n = 0; n < requestList.size(); n++) {
				request = (HttpRequestInfo) requestList.get(n);
				if (request.sessionId == event.from) {
					request.setFinished(true);
					JsCallMessage call = new JsCallMessage(
					        AlertType.ALERT_INFO,
					        ThemeManager.localizeText("EXMOBI_RES_MSG_TIP",
					                context),
					        ThemeManager.localizeText("EXMOBI_RES_WMM_NOSUPPORT",
					                context), "", "", null);
					EventDispatcher.getInstance().dispatch(0, call, context);
					return;

				}
			}
		} else if (event.state == 18) {
			HttpRequestInfo request;
			for (int n = 0; n < requestList.size(); n++) {
				request = (HttpRequestInfo) requestList.get(n);
				if (request.sessionId == event.from) {
					request.started = true;
					return;
				}
			}
		} else if (event.state == 19 || event.state == 20) {
			HttpRequestInfo request;
			for (int n = 0; n < requestList.size(); n++) {
				request = (HttpRequestInfo) requestList.get(n);
				if (request.sessionId == event.from) {
					if (connectType == 1) {
						break;
					}
					request.setFinished(true);
					break;
				}
			}
		}
		if (connectType == 1 && event.state == 19) {
			for (; i < requestList.size()
			        && ((HttpRequestInfo) requestList.get(i)).sessionId != event.from; i++) {
			}
		} else if (connectType == 3
		        && (event.state == 19 || event.state == 23 || event.state == 10)) {
			// For resumable downloads of this session that have a positive rangeStart, rangeStart
			// is moved to the current file length. A 52428-byte partial file gives 52428, so the
			// next range request continues from there.
			for (int n = 0; n < requestList.size(); n++) {
				HttpRequestInfo request = (HttpRequestInfo) requestList.get(n);
				if (request.sessionId == event.from && request.command == 5
				        && request.downloadMode == 2 && request.rangeStart > 0) {
					File file = new File(request.filePath);
					if (file.exists()) {
						request.rangeStart = (int) file.length();
					}
				} else if (request.sessionId == event.from && request.command == 4
				        && request.rangeStart > 0) {
					File file = new File(request.filePath);
					if (file.exists()) {
						request.rangeStart = (int) file.length();
					}
				} else if (request.sessionId == event.from && request.command == 9
				        && request.operation == 2 && request.rangeStart > 0) {
					File file = new File(request.filePath);
					if (file.exists()) {
						request.rangeStart = (int) file.length();
					}
				} else if (request.command == 12 && requestList.size() > 0) {
					synchronized (lock) {
						requestList.clear();
					}
					hasPendingUpload = false;
				}
			}
		} else if (connectType == 2 && event.to == 12
		        && (event.state == 19 || event.state == 23 || event.state == 10)
		        && requestList.size() > 0) {
			synchronized (lock) {
				requestList.clear();
			}
			hasPendingUpload = false;
		}
	}

	/**
	 * Cancels the connections of the given app and removes that app's requests from the list.
	 * Errors are only logged.
	 */
	public void cancelAppRequests(String appId, Context context) {
		try {
			HttpRequestInfo request;
			// Walks the live list without the lock. A concurrent change throws
			// ConcurrentModificationException, which the outer catch only logs.
			for (Object item : requestList) {
				request = (HttpRequestInfo) item;
				if (request.appId == null || !request.appId.equalsIgnoreCase(appId)) {
					// Not a request by this application
					continue;
				}
				if (request.streamConn != null) {
					// Only connectType values 1, 2 and 3 cancel; any other value leaves the
					// connection running.
					switch (connectType) {
					case 1:
						request.streamConn.cancel();
						break;
					case 2:
					case 3:
						request.streamConn.cancel();
						break;
					}
				}
			}

			synchronized (lock) {
				Iterator it = requestList.iterator();
				while (it.hasNext()) {
					HttpRequestInfo item = (HttpRequestInfo) it.next();
					// Matching ignores case, and entries with a null appId are kept.
					if (item.appId != null && item.appId.equalsIgnoreCase(appId)) {
						it.remove();
					}
				}
			}
		} catch (Exception e) {
			Log2.logInfo("exit application error!");
		}
	}

	/**
	 * Copies a JsonDocMessage into a new request. complete sets both secure and skipNotify. With
	 * connectType 2 the new entry joins the leading run of its adTag. With tags [A, A, B], a new A
	 * lands at index 2, giving [A, A, new, B]; a new C goes to the front; and when every entry is
	 * A it is appended. When the first entry's tag or the new path is null, it goes to the front
	 * and the method returns false.
	 */
	public boolean addSimpleRequest(BaseEvent event) {
		boolean result = true;
		JsonDocMessage requestEvent = (JsonDocMessage) event;
		HttpRequestInfo request = new HttpRequestInfo();
		request.sessionId = nextRequestId();
		request.jsonBody = requestEvent.json;
		request.serviceId = requestEvent.type;
		request.command = requestEvent.length;
		request.responseBytes = requestEvent.chunk;
		request.resultType = requestEvent.posX;
		request.params = requestEvent.header;
		request.appId = requestEvent.name;
		request.adTag = requestEvent.path;
		request.requestPayload = requestEvent.data;
		request.requestType = connectType;
		request.secure = requestEvent.complete;
		request.skipNotify = requestEvent.complete;
		request.appKey = requestEvent.mimeType;
		request.serverUrl = requestEvent.fragment;
		request.appName = requestEvent.scheme;
		if (connectType == 2) {
			if (requestList.size() <= 0) {
				addRequest(request, -1);
			} else {
				HttpRequestInfo firstreq = (HttpRequestInfo) requestList
				        .get(0);
				if (firstreq != null && firstreq.adTag != null
				        && requestEvent.path != null) {
					if (firstreq.adTag.equalsIgnoreCase(requestEvent.path)) {
						int loc = -1;
						for (int i = 0; i < requestList.size(); i++) {
							HttpRequestInfo req = (HttpRequestInfo) requestList
							        .get(i);

							// A request in the list with a null adTag counts as a different tag.
							if (req.adTag == null || !req.adTag
							        .equalsIgnoreCase(requestEvent.path)) {
								loc = i;
								break;
							}
						}
						if (loc != -1) {
							addRequest(request, loc);
						} else {
							addRequest(request, -1);
						}
					} else {
						addRequest(request, 0);
					}
				} else {
					addRequest(request, 0);
					result = false;
				}
			}
		} else {
			addRequest(request, -1);
		}
		return result;
	}

	/**
	 * Looks up the request whose sessionId equals the toggle value, scanning a copy of the list so
	 * entries can be collected for removal. A matched request is marked cancelled and the method
	 * returns true. Only connectType 1 and 3 go on to finish it and remove it from the list.
	 */
	public boolean finishRequest(BaseEvent event, Context context) {
		boolean result = false;
		ToggleMessage leaveEvent = (ToggleMessage) event;
		int uilID = leaveEvent.value;
		ArrayList<HttpRequestInfo> removelist = new ArrayList<HttpRequestInfo>();
		Iterator iterator = new ArrayList(requestList).iterator();
		while (iterator.hasNext()) {
			HttpRequestInfo request = null;
			try {
				request = (HttpRequestInfo) iterator.next();
			} catch (Exception e) {
				continue;
			}
			if (request.sessionId == uilID) {
				request.cancelled = true;
				switch (connectType) {
				case 1: {
					if (request.streamConn != null) {
						request.streamConn.cancel();
					}

					// Outside commands 15 and 18, the download record for appKey decides the
					// resume. If the file exists, progress is set to its length and the download
					// resumed; otherwise it restarts. With no record, a non-empty file is
					// registered with rangeEnd as its total and then resumed.
					if (request.command != 15 && request.command != 18) {
						// resume download
						DownloadRecord record;
						String appKey = request.appKey;
						String appFileType = new String(
						        ClientManager.DOWNLOAD_TYPE_FILE);
						record = ClientManager.getInstance(null).getRecord(
						        appKey, appFileType);
						if (record != null) {
							File file = new File(record.filePath);
							if (file.exists()) {
								int pos = (int) file.length();
								ClientManager.getInstance(null)
								        .updateProgress(request.appKey,
								                pos, record.totalLength);
								ClientManager.getInstance(null).resumeDownload(
								        uilID, context);

							} else {
								ClientManager.getInstance(null)
								        .restartDownload(uilID, context);
							}
						} else {
							File file = new File(request.filePath);
							if (file.exists() && file.length() > 0) {
								String fileType = ClientManager.DOWNLOAD_TYPE_FILE;
								ClientManager.getInstance(null).addDownload(
								        request.sessionId, request.appKey,
								        fileType, "",
								        request.rangeEnd);
								ClientManager.getInstance(null).resumeDownload(
								        uilID, context);
							} else {
								ClientManager.getInstance(null)
								        .restartDownload(uilID, context);
							}
						}
					} else {
						if (request.listening) {
							if (request.webView != null) {
								request.webView.reset();
							}
						}
					}
					request.setFinished(true);
					removelist.add(request);
					result = true;
					break;
				}
				case 3:
					if (request.streamConn != null) {
						request.streamConn.cancel();
					}
					// Command 9 keeps resume state keyed by url. When there is no record, an
					// existing non-empty file is registered and an empty or missing one is
					// deleted.
					if (request.command == 9) {
						String url = request.params.get("url");
						// resume download
						DownloadRecord record;
						String urlFileType = new String(ClientManager.DOWNLOAD_TYPE_OPEN);
						record = ClientManager.getInstance(null).getRecord(url,
						        urlFileType);
						if (record != null) {
							File file = new File(request.filePath);
							if (file.exists()) {
								int pos = (int) file.length();
								ClientManager.getInstance(null).updateProgress(
								        url, pos, record.totalLength);
							}
						} else {
							File file = new File(request.filePath);
							if (file.exists() && file.length() > 0) {
								String urlType = ClientManager.DOWNLOAD_TYPE_OPEN;
								ClientManager.getInstance(null).addDownload(
								        request.sessionId, url, urlType,
								        request.filePath, request.rangeEnd);
							} else {
								file.delete();
							}
						}
					} else if (request.command == 12 && request.queryLatest) {
						while (iterator.hasNext()) {
							HttpRequestInfo req = null;
							try {
								req = (HttpRequestInfo) iterator.next();
							} catch (Exception e) {
								continue;
							}
							uilID = req.sessionId;
							request.setFinished(true);
						}
					} else if (request.command == 5
					        && request.downloadMode == 2) {
						String version = request.params.get("version");
						String appId = request.params.get("appid");
						String isnative = request.params.get("native");
						String appFileType = new String(
						        ClientManager.DOWNLOAD_TYPE_APP);
						PageStack pageStack = (PageStack) EventDispatcher
						        .getInstance().getHandler(0);

						// The exit confirm is shown only when no native flag is given and a page
						// is showing.
						if ((isnative == null || isnative.length() <= 0)
						        && pageStack != null
						        && pageStack.currentPage() != null) {
							pageStack.currentPage().showExitConfirm(context,
							        version);
						}

						// The key joins serverUrl, an underscore, port, appid, an underscore and
						// version. Server host, port 8080, appid x and version 2 give
						// host_8080x_2.
						StringBuffer bid = new StringBuffer();
						AppConfig appConfig = GlobalConfig.getSetting();
						bid.append(appConfig.serverUrl).append('_')
						        .append(appConfig.port).append(appId)
						        .append('_');
						bid.append(version);
						String appKey = bid.toString();
						// resume download
						DownloadRecord record;
						record = ClientManager.getInstance(null).getRecord(
						        appKey, appFileType);
						if (record != null) {
							File file = new File(request.filePath);
							if (file.exists()) {
								int pos = (int) file.length();
								ClientManager.getInstance(null)
								        .updateProgress(appKey, pos,
								                record.totalLength);
							}
						} else {
							File file = new File(request.filePath);
							if (file.exists() && file.length() > 0) {
								String packageType = ClientManager.DOWNLOAD_TYPE_APP;
								ClientManager.getInstance(null).addDownload(
								        request.sessionId, bid.toString(),
								        packageType, request.filePath,
								        request.rangeEnd);
							} else {
								file.delete();
							}
						}
					} else if (request.command == 4) {
						String version = request.params.get("version");
						String appFileType = new String(
						        ClientManager.DOWNLOAD_TYPE_CLIENT);
						StringBuffer bid = new StringBuffer();
						AppConfig appConfig = GlobalConfig.getSetting();
						// Client downloads use the same pattern with a fixed segment in place of
						// appid. Afterwards the configured home app is launched when its name is
						// set.
						bid.append(appConfig.serverUrl).append('_')
						        .append(appConfig.port)
						        .append("gaeaclientdownload").append('_');
						bid.append(version);
						String appKey = bid.toString();
						// resume download
						DownloadRecord record;
						record = ClientManager.getInstance(null).getRecord(
						        appKey, appFileType);
						if (record != null) {
							File file = new File(request.filePath);
							if (file.exists()) {
								int pos = (int) file.length();
								ClientManager.getInstance(null)
								        .updateProgress(appKey, pos,
								                record.totalLength);
							}
						} else {
							File file = new File(request.filePath);
							if (file.exists() && file.length() > 0) {
								String clientType = ClientManager.DOWNLOAD_TYPE_CLIENT;
								ClientManager.getInstance(null).addDownload(
								        request.sessionId, bid.toString(),
								        clientType, request.filePath,
								        request.rangeEnd);
							} else {
								file.delete();
							}
						}
						if (GlobalConfig.getInstance().homeAppName.length() > 0) {
							AppUtils.launchApp(
							        GlobalConfig.getInstance().homeAppName,
							        context);
						}
					}
					request.setFinished(true);
					removelist.add(request);
					result = true;
					break;

				}
				result = true;
			}
		}
		// The pending flag is reset whenever the list is non-empty, even if nothing matched.
		// Errors during removal are ignored.
		try {
			if (requestList.size() > 0) {
				synchronized (lock) {
					requestList.removeAll(removelist);
				}
				hasPendingUpload = false;
			}
		} catch (ConcurrentModificationException exc) {
		} catch (Exception e) {

		}
		for (int i = 0; i < requestList.size(); i++) {
		}
		// With connectType 1, resumeDownload runs for uilID on every call, whether or not a
		// request matched.
		if (this.connectType == 1) {
			ClientManager.getInstance(null).resumeDownload(uilID, context);
		}
		return result;
	}

	/**
	 * Stopping only cancels and clears the queued requests; the worker and client stay alive until
	 * release.
	 */
	public void stop() {
		cancelRequests();
	}

	/**
	 * Copies a RequestEvent into a new request. Its charset becomes adTag, so connectType 2 groups
	 * these requests by charset, using the same placement rules as addSimpleRequest.
	 */
	public boolean addHttpRequest(BaseEvent event) {
		boolean result = true;
		RequestEvent requestEvent = (RequestEvent) event;
		HttpRequestInfo request = new HttpRequestInfo();
		request.sessionId = nextRequestId();
		request.serviceId = requestEvent.requestId;
		request.extraHeaders = requestEvent.extras;
		request.command = requestEvent.type;
		request.responseBytes = requestEvent.data;
		request.resultType = requestEvent.posX;
		request.params = requestEvent.headers;
		request.formParams = requestEvent.params;
		request.appId = requestEvent.pageUrl;
		request.pendingObject = requestEvent.tag;
		request.useAppMessage = requestEvent.hasBody;
		request.pushMode = requestEvent.ready;
		request.silent = requestEvent.secure;
		request.fileName = requestEvent.contentType;
		// A null charset leaves adTag null.
		request.adTag = requestEvent.charset != null ? new String(requestEvent.charset) : null;
		request.requestPayload = requestEvent.bodyBytes;
		request.requestType = connectType;
		request.secure = requestEvent.showProcess;
		request.operation = requestEvent.retryCount;
		request.localPath = requestEvent.urlText;
		request.notifyUi = requestEvent.enabled;
		request.scriptName = requestEvent.baseUrl;
		request.successCallback = requestEvent.successFunction;
		request.failCallback = requestEvent.failFunction;
		request.responseInfo = requestEvent.responseInfo;
		request.formView = requestEvent.view;
		request.jsContext = requestEvent.page;
		request.sendType = requestEvent.sendType;
		request.appKey = requestEvent.sourceUrl;
		request.httpMethod = requestEvent.method;
		request.cacheName = requestEvent.referer;
		request.queryLatest = requestEvent.autoRetry;
		request.retryCount = requestEvent.statusCode;
		request.viewState = requestEvent.cacheEntry;
		request.callback = requestEvent.handler;
		request.useCache = requestEvent.closeOnFinish;
		request.cookie = requestEvent.tokenText;
		request.session = requestEvent.dialog;
		request.jsonBody = requestEvent.jsonParams;
		request.background = requestEvent.flagQ;
		request.ignoreError = requestEvent.ignoreError;
		request.showErrorTip = requestEvent.visible;
		request.tag = requestEvent.label;
		request.timeoutSeconds = requestEvent.timeoutSeconds;

		// The extras move to the request, and the event's reference is cleared so the event no
		// longer holds them.
		if (requestEvent.callback != null) {
			request.extras = requestEvent.callback;
			requestEvent.callback = null;
		}

		if (connectType == 2) {
			if (requestList.size() <= 0) {
				addRequest(request, -1);
			} else {
				HttpRequestInfo firstreq = (HttpRequestInfo) requestList
				        .get(0);
				if (firstreq != null && firstreq.adTag != null
				        && requestEvent.charset != null) {
					if (firstreq.adTag
					        .equalsIgnoreCase(requestEvent.charset)) {
						int loc = -1;
						for (int i = 0; i < requestList.size(); i++) {
							HttpRequestInfo req = (HttpRequestInfo) requestList
							        .get(i);

							if (req.adTag == null || !req.adTag
							        .equalsIgnoreCase(requestEvent.charset)) {
								loc = i;
								break;
							}
						}
						if (loc != -1) {
							addRequest(request, loc);
						} else {
							addRequest(request, -1);
						}
					} else {
						addRequest(request, 0);
					}
				} else {
					addRequest(request, 0);
					result = false;
				}
			}
		} else {
			addRequest(request, -1);
		}
		return result;
	}

	/**
	 * Cancels and clears the queue, stops the worker, then drops the proxy setting and shuts down
	 * the client's connections. Any error is only printed.
	 */
	public void release() {
		try {
			cancelRequests();
			if (workerThread != null) {
				workerThread.kill();
				workerThread = null;
			}
			if (httpClient != null) {
				httpClient.getParams().removeParameter(
				        ConnRoutePNames.DEFAULT_PROXY);
				httpClient.getConnectionManager().shutdown();
				httpClient = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a command 7 form request and always appends it. Its formData comes from the event's
	 * cookies, so a non-empty set makes sendRequests send the body through a temp file.
	 */
	public boolean addMultipartRequest(BaseEvent event) {
		FormRequest formEvent = (FormRequest) event;
		HttpRequestInfo request = new HttpRequestInfo();
		request.command = 7;
		request.appId = formEvent.contentType;
		request.resultType = formEvent.posX;
		request.serviceId = formEvent.encoding;
		request.sessionId = nextRequestId();
		request.formParams = formEvent.params;
		request.formData = formEvent.cookies;
		request.formHeaders = formEvent.headers;
		request.requestType = connectType;
		request.formResponse = formEvent.formResponse;
		request.failed = formEvent.retried;

		synchronized (lock) {
			try {
				requestList.add(request);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Session ids come from the transport's sequence. They are matched against
	 * PageIndexMessage.from and the ToggleMessage value.
	 */
	public int nextRequestId() {
		return transport.nextSequence();
	}

	/**
	 * Builds a command 24 request, which is always sent from memory and never writes file records.
	 * The event's received map must be non-null, since appid is read from it.
	 */
	public boolean addDataRequest(BaseEvent event) {
		FormMessage formEvent = (FormMessage) event;
		HttpRequestInfo request = new HttpRequestInfo();
		request.command = 24;
		request.resultType = formEvent.posX;
		request.serviceId = -1;
		request.sessionId = nextRequestId();
		request.formParams = formEvent.pending;
		request.formData = formEvent.sent;
		request.formHeaders = formEvent.received;
		request.failed = formEvent.timedOut;
		request.requestType = connectType;
		request.formResponse = formEvent.formResponse;
		request.appId = formEvent.received.get("appid");

		synchronized (lock) {
			try {
				requestList.add(request);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return true;
	}

	/**
	 * The JSON is copied by reparsing its text, so later changes to the event's object do not
	 * reach the request. A parse failure leaves jsonBody unset. The event's json must be non-null.
	 * Placement follows the same path-based grouping as addSimpleRequest.
	 */
	public boolean addJsonRequest(BaseEvent event) {
		boolean result = true;
		FileDownloadMessage requestEvent = (FileDownloadMessage) event;
		HttpRequestInfo request = new HttpRequestInfo();
		request.sessionId = nextRequestId();
		try {
			request.jsonBody = new JSONObject(requestEvent.json.toString());
		} catch (JSONException e2) {
		}
		request.serviceId = requestEvent.type;
		request.command = requestEvent.length;
		request.responseBytes = requestEvent.chunk;
		request.resultType = requestEvent.posX;
		request.params = requestEvent.header;
		request.appId = requestEvent.name;
		request.adTag = requestEvent.path != null ? new String(requestEvent.path) : null;
		request.requestPayload = requestEvent.data;
		request.requestType = connectType;
		request.secure = requestEvent.complete;
		request.skipNotify = requestEvent.complete;
		request.appKey = requestEvent.mimeType;
		request.appName = requestEvent.url;
		request.serverUrl = requestEvent.password;
		if (connectType == 2) {
			if (requestList.size() <= 0) {
				addRequest(request, -1);
			} else {
				HttpRequestInfo firstreq = (HttpRequestInfo) requestList
				        .get(0);
				if (firstreq != null && firstreq.adTag != null
				        && requestEvent.path != null) {
					if (firstreq.adTag
					        .equalsIgnoreCase(requestEvent.path)) {
						int loc = -1;
						for (int i = 0; i < requestList.size(); i++) {
							HttpRequestInfo req = (HttpRequestInfo) requestList
							        .get(i);

							if (req.adTag == null || !req.adTag
							        .equalsIgnoreCase(requestEvent.path)) {
								loc = i;
								break;
							}
						}
						if (loc != -1) {
							addRequest(request, loc);
						} else {
							addRequest(request, -1);
						}
					} else {
						addRequest(request, 0);
					}
				} else {
					addRequest(request, 0);
					result = false;
				}
			}
		} else {
			addRequest(request, -1);
		}
		return result;
	}
}
