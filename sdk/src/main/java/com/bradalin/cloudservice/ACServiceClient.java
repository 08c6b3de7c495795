/*
 * Sends one ACMsg request to a cloud service as an HTTPS POST on an AsyncTask background thread,
 * then hands the parsed reply or an ACException to an ACMsgListener on the UI thread.
 * doInBackground runs postData, which builds the URL, prepares the body according to the payload
 * format, adds context headers and executes the request. A 200 reply goes through parseClientResp,
 * and any other outcome is stored in the error field. onPostExecute reads the returned message and
 * that field, so together they carry the outcome from the background thread to the UI thread.
 */
package com.bradalin.cloudservice;

import android.os.AsyncTask;

import com.bradalin.common.ACConfiguration;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.utils.ACUtils;
import com.bradalin.utils.LogUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * An instance can run only once, since AsyncTask allows one execute per object; the error field is
 * written on the background thread and read in onPostExecute.
 */
public class ACServiceClient extends AsyncTask<Void, Void, ACMsg> {
	private ACMsg req;
	private ACMsgListener listener;
	/**
	 * Stays null on success, and every path in postData that returns null sets it first, so
	 * exactly one listener method fires for each request.
	 */
	private ACException error = null;
	private String serviceName;
	private int serviceVersion;
	private String routerAddr;
	private static final String TAG = "ACServiceClient";

	public ACServiceClient(String serviceName, int serviceVersion,
			String routerAddr, ACMsg req, ACMsgListener l) {
		this.req = req;
		this.listener = l;
		this.serviceName = serviceName;
		this.serviceVersion = serviceVersion;
		this.routerAddr = routerAddr;
	}

	private String getFullUrl(String serviceName, int serviceVersion,
			String routerAddr) {
		return "https://" + routerAddr + "/" + serviceName + "/"
				+ "v" + serviceVersion + "/" + req.getName();
	}

	@Override
	protected ACMsg doInBackground(Void... params) {
		return postData();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(ACMsg resp) {
		// Runs on the UI thread; postData never leaves both resp and error set, nor both unset, so
		// the listener gets exactly one call.
		if (resp != null)
			this.listener.finish(resp);
		if (error != null)
			this.listener.error(error);
	}

	/**
	 * Also callable directly, in which case it blocks the calling thread; it returns the reply
	 * message, or null after setting error.
	 */
	public ACMsg postData() {
		// 获取请求链接
		String urlStr = getFullUrl(serviceName, serviceVersion, routerAddr);
		// 获取payload的格式
		String payloadFormat = req.getPayloadFormat();
		LogUtil.d(TAG, payloadFormat);
		int payloadSize = req.getPayloadSize();
		byte[] payload = req.getPayload();
		// A request with no payload format is marshalled as a whole object, and the resulting
		// bytes and format are written back into req so that later reads see them.
		if (payloadFormat == null) {
			try {
				payload = ACObjectMarshaller.marshal(req);
			} catch (Exception e) {
				error = new ACException(ACException.MARSHAL_ERROR, e.getMessage());
				return null;
			}
			payloadFormat = "application/x-zc-object";
			payloadSize = payload.length;
			req.setPayload(payload, payloadFormat);
		}
		//检查请求格式
		if (payloadFormat == null || (!payloadFormat.equals("application/octet-stream")
				&& !payloadFormat.equals("application/x-zc-object") && !payloadFormat
				.equals("text/json"))) {
			// Only octet-stream, x-zc-object and text/json are accepted, and they are compared
			// exactly, so a value with extra parameters such as a charset is rejected here.
			error = new ACException(ACException.WRONG_PAYLOAD_FORMAT, "wrong request payload format");
			return null;
		}
		
		// Octet-stream bodies carry raw bytes, so the message's key/value pairs travel in the
		// query string instead.
		if (payloadFormat.equals("application/octet-stream")) {
			// A stream payload is drained into memory and closed before sending; with neither
			// bytes nor a stream, the POST goes out with no body.
			if (payload == null) {
				InputStream payloadStream = req.getStreamPayload();
				if (payloadStream != null) {
					try {
						payload = ACUtils.inToBytes(payloadStream);
						req.closeStreamPayload();
					} catch (Exception e) {
						error = new ACException(ACException.INTERNAL_ERROR, e.toString());
						return null;
					}
				}
			}
			Set<String> keys = req.getKeys();
			if (!keys.isEmpty()) {
				// Keys deviceId=5 and name "a b" yield ?deviceId=5&name=a+b, in the set's
				// iteration order; URLEncoder turns the space into +, and the last pair gets no
				// trailing &.
				urlStr += "?";
				Iterator<String> iter = keys.iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					String value = req.get(key).toString();
					try{
						// UTF-8 is a charset every Java platform supports, so this catch is not
						// expected to run.
						value = URLEncoder.encode(value, "utf-8");
					} catch (UnsupportedEncodingException e) {}
					if (iter.hasNext())
						urlStr += key + "=" + value + "&";
					else
						urlStr += key + "=" + value;
				}
			}
		}

		HttpPost httpRequest = null;
		LogUtil.d(TAG, urlStr);
		if (req.getKeys().size() > 0){
			LogUtil.d(TAG, req.toString());
		}
		
		HttpClient client = new DefaultHttpClient();
		// Set only after a 200 reply that carries a stream payload; the finally block reads it to
		// decide whether to release the connection.
		boolean streaming = false;
		
		// 超时设置
		HttpConnectionParams.setConnectionTimeout(client.getParams(), ACConfiguration.CONNECT_TIMEOUT * 1000);
		// ACConfiguration holds seconds and HttpConnectionParams expects milliseconds, so a value
		// of 10 becomes 10000.
		HttpConnectionParams.setSoTimeout(client.getParams(), ACConfiguration.SOCKET_TIMEOUT * 1000);
		
		// 连接服务器
		httpRequest = new HttpPost(urlStr);
		HttpResponse httpResponse;
		try {
			// An empty byte array is treated like no payload, so no entity is attached.
			if (payload != null && payload.length > 0) {
				httpRequest.setEntity(new ByteArrayEntity(payload));
			}

			httpRequest.setHeader("Content-Type", payloadFormat);
			// Carries payloadSize, which after marshalling is the byte count but otherwise is the
			// size req reported before any stream was read.
			httpRequest.setHeader("X-Zc-Content-Length",
					String.valueOf(payloadSize));
			// Each context field becomes an X-Zc header only when it is non-null, so absent fields
			// are left out rather than sent empty.
			if (this.req.getContext() != null) {
				if (req.getContext().getMajorDomain() != null) {
					httpRequest.setHeader("X-Zc-Major-Domain", req.getContext()
							.getMajorDomain());
					LogUtil.d("ACHeader", "X-Zc-Major-Domain:" + req.getContext()
							.getMajorDomain());
				}
				if (req.getContext().getMajorDomainId() != null) {
					httpRequest.setHeader("X-Zc-Major-Domain-Id", String
							.valueOf(req.getContext().getMajorDomainId()));
					LogUtil.d("ACHeader", "X-Zc-Major-Domain-Id:" + req.getContext()
							.getMajorDomainId());
				}
				if (req.getContext().getSubDomain() != null) {
					httpRequest.setHeader("X-Zc-Sub-Domain", req.getContext()
							.getSubDomain());
					LogUtil.d("ACHeader", "X-Zc-Sub-Domain:" + req.getContext()
							.getSubDomain());
				}
				if (req.getContext().getTraceId() != null) {
					httpRequest.setHeader("X-Zc-Trace-Id", req.getContext()
							.getTraceId());
					LogUtil.d("ACHeader", "X-Zc-Trace-Id:" + req.getContext()
							.getTraceId());
				}
				if (req.getContext().getTraceStartTime() != null) {
					httpRequest.setHeader("X-Zc-Trace-Start-Time", req
							.getContext().getTraceStartTime());
					LogUtil.d("ACHeader", "X-Zc-Trace-Start-Time:" + req
							.getContext().getTraceStartTime());
				}
				if (req.getContext().getTimestamp() != null) {
					httpRequest.setHeader("X-Zc-Timestamp", req.getContext()
							.getTimestamp());
					LogUtil.d("ACHeader", "X-Zc-Timestamp:" + req.getContext()
							.getTimestamp());
				}
				if (req.getContext().getTimeout() != null) {
					httpRequest.setHeader("X-Zc-Timeout", req.getContext()
							.getTimeout());
					LogUtil.d("ACHeader", "X-Zc-Timeout:" + req.getContext()
							.getTimeout());
				}
				if (req.getContext().getNonce() != null) {
					httpRequest.setHeader("X-Zc-Nonce", req.getContext()
							.getNonce());
					LogUtil.d("ACHeader", "X-Zc-Nonce:" + req.getContext()
							.getNonce());
				}
				if (req.getContext().getUserId() != null) {
					httpRequest.setHeader("X-Zc-User-Id", req.getContext()
							.getUserId());
					LogUtil.d("ACHeader", "X-Zc-User-Id:" + req.getContext()
							.getUserId());
				}
				if (req.getContext().getSignature() != null) {
					httpRequest.setHeader("X-Zc-User-Signature", req.getContext()
							.getSignature());
					// the signature authenticates the request, so its value is not logged
					LogUtil.d("ACHeader", "X-Zc-User-Signature:***");
				}
				if (req.getContext().getOs() != null) {
					httpRequest
							.setHeader("X-Zc-Device-OS", req.getContext().getOs());
					LogUtil.d("ACHeader", "X-Zc-Device-OS:" + req.getContext().getOs());
				}
				if (req.getContext().getVersion() != null) {
					httpRequest.setHeader("X-Zc-Device-Version", req.getContext()
							.getVersion());
					LogUtil.d("ACHeader", "X-Zc-Device-Version:" + req.getContext()
							.getVersion());
				}
				if (req.getContext().getAppName() != null) {
					httpRequest.setHeader("X-Zc-Device-Name", req.getContext()
							.getAppName());
					LogUtil.d("ACHeader", "X-Zc-Device-Name:" + req.getContext()
							.getAppName());
				}
				if (req.getContext().getDeviceID() != null) {
					httpRequest.setHeader("X-Zc-Device-ID", req.getContext()
							.getDeviceID());
					LogUtil.d("ACHeader", "X-Zc-Device-ID:" + req.getContext()
							.getDeviceID());
				}
			}
			
			//发送最终的请求
			httpResponse = client.execute(httpRequest);
			// 处理响应
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 获取服务器响应返回的数据
				ACMsg resp = parseClientResp(httpResponse);
				// The caller reads a stream payload later from the still-open connection, so it
				// must not be shut down in finally.
				streaming = resp.getStreamPayload() != null;
				return resp;
			} else {
				int errorCode = httpResponse.getStatusLine().getStatusCode();
				String errorMessage;
				// For status 500 the body is not read and a fixed message is used; other codes use
				// the body, decoded with the platform default charset, as the message.
				if (errorCode == 500) {
					errorMessage = "Internal Error";
				} else {
					byte[] b = ACUtils.inToBytes(httpResponse.getEntity().getContent());
					errorMessage = new String(b);
				}
				LogUtil.d(TAG, "errorCode:"+httpResponse.getStatusLine().getStatusCode() + "  errorMessage:"+errorMessage);
				// The HTTP status code becomes the ACException code.
				error = new ACException(errorCode, errorMessage);
			}
		} catch (ConnectTimeoutException e1) {
			// Connect and read timeouts both map to TIMEOUT and differ only by message; other
			// socket failures map to INTERNET_ERROR, and anything else, including parse failures
			// thrown by parseClientResp, maps to INTERNAL_ERROR.
			error = new ACException(ACException.TIMEOUT, "connect timeout");
		} catch (SocketTimeoutException e2) {
			error = new ACException(ACException.TIMEOUT, "request timeout");
		} catch (SocketException e3) {
			error = new ACException(ACException.INTERNET_ERROR, "internet error");
		} catch (Exception e4) {
			error = new ACException(ACException.INTERNAL_ERROR, e4.toString());
		} finally {
			// The connection stays open only for a reply whose payload the caller reads as a stream.
			if (!streaming) {
				client.getConnectionManager().shutdown();
			}
		}
		// Reached only after a non-200 reply or a caught exception, with error already set.
		return null;
	}

	/**
	 * Builds the reply from headers and body: x-zc-msg-name gives the message name and each
	 * x-zc-msg-attr_ header becomes an attribute; any failure throws, and postData turns it into
	 * INTERNAL_ERROR.
	 */
	private ACMsg parseClientResp(HttpResponse httpResp) throws Exception {
		ACMsg resp = new ACMsg();
		String msgName = null;
		Header[] headers = httpResp.getAllHeaders();
		for (int i = 0; i < headers.length; i++) {
			if (headers[i].getName().toLowerCase().equals("x-zc-msg-name")) {
				msgName = headers[i].getValue();
			} else {
				if (headers[i].getName().toLowerCase().startsWith("x-zc-msg-attr_")) {
					// Header names are lowercased before the 14-character prefix is cut, so
					// X-Zc-Msg-Attr_DeviceId is stored under deviceid.
					resp.put(headers[i].getName().toLowerCase().substring(new String("x-zc-msg-attr_").length()), headers[i].getValue());
				}
			}
			LogUtil.d(TAG, "header:[name:"+headers[i].getName()+"---value:"+headers[i].getValue()+"]");
		}
		LogUtil.d(TAG, "msgName:"+msgName);
		// A reply without a message name is rejected even when its status is 200.
		if (msgName == null || msgName.equals("")) {
			throw new Exception("no msg name");
		}
		resp.setName(msgName);
		
		String payloadFormat = httpResp.getEntity().getContentType().getValue();
		if (payloadFormat == null || (!payloadFormat.equals("application/octet-stream")
				&& !payloadFormat.equals("application/x-zc-object")
				&& !payloadFormat.equals("text/json")))
			throw new Exception("invalid payloadFormat");
		LogUtil.d(TAG, "payloadFormat:"+payloadFormat);
		// Content length is -1 when unknown, which takes the same branch as 0, so such a body is
		// never read.
		long payloadSize = httpResp.getEntity().getContentLength();
		if (payloadSize > 0) {
			InputStream payloadStream = httpResp.getEntity().getContent();
			if (payloadStream == null)
				throw new Exception("invalid payload");
			// Octet-stream bodies over 10 MiB (10485760 bytes) are handed over unread as a stream
			// instead of being buffered, with the size narrowed to int.
			if ((payloadSize > 1024 * 1024 * 10)
					&& (payloadFormat.equals("application/octet-stream"))) {
				resp.setStreamPayload(payloadStream, (int) payloadSize);
			} else {
				byte[] payload = ACUtils.inToBytes(payloadStream);
				if (payload == null || payload.length == 0){
					throw new Exception("invalid payload");
				}
				LogUtil.d(TAG, "payload:"+new String(payload));
				LogUtil.d(TAG, "setPayload");
				resp.setPayload(payload, payloadFormat);
				// Object-format bodies are also unmarshalled into resp's attributes, alongside the
				// raw bytes already set.
				if (payloadFormat.equals("application/x-zc-object")){
					LogUtil.d(TAG, "start-unmarshal");
					ACObjectMarshaller.unmarshal(resp, payload);
				}
				// Ensures an error reply has a non-empty error string for callers that build an
				// ACException from it.
				if (resp.isErr()) {
					String err = (String) resp.get("error");
					if (err == null || err.length() == 0)
						resp.put("error", "internal error:no errorMsg");
				}
			}
		} else {
			LogUtil.d(TAG, "content length:"+0);
			// An empty octet-stream reply still gets an explicit stream payload of size 0.
			if (payloadFormat.equals("application/octet-stream"))
				resp.setStreamPayload(null, 0);
		}
		return resp;
	}
}
