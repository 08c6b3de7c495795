/*
 * Keeps one WebSocket session to the app gateway so the app can watch tables and receive pushed
 * row changes. connect opens the socket, and the open event triggers a signed login whose reply
 * reaches the connect callback. After that, watch and unwatch send signed requests, each tagged
 * with the shared seqId counter, and replies are matched back to their callbacks by that number.
 * Socket events are posted to a Handler, so decoding and all callbacks run on the handler's thread
 * rather than the socket thread. Watched tables are kept in pushTables so that after a reconnect,
 * or a server "rewatch" message, each one is sent again.
 */
package com.bradalin.cloudservice;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.bradalin.common.ACConfiguration;
import com.bradalin.common.ACHelper;
import com.bradalin.common.ACSignature;
import com.bradalin.service.ACException;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACPushMgr;
import com.bradalin.service.ACPushReceive;
import com.bradalin.service.ACPushTable;
import com.bradalin.utils.ACUtils;
import com.bradalin.utils.LogUtil;
import com.bradalin.utils.PreferencesUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;

public class ACPushManager implements ACPushMgr {
    public static final String TAG = ACPushManager.class.getSimpleName();

    /**
     * Keyed by the seqId a watch or rewatch request carried; a reply is routed by comparing its
     * seqId with each key here.
     */
    Map<Integer, VoidCallback> watchCallbacks;
    Map<Integer, VoidCallback> unwatchCallbacks;
    /**
     * Static, so every instance and every request type draws from one counter; each request reads
     * the current value into its header and then increments it, e.g. login takes 0 and the first
     * watch takes 1.
     */
    public static int seqId = 0;

    WebSocketClient client;

    /**
     * isConnect is true only between onOpen and the next onClose or onError, while hasConnect
     * stays true once the first open has happened, which lets callers tell a dropped connection
     * from one never made.
     */
    private boolean isConnect = false;
    private boolean hasConnect = false;
    /**
     * Static, and replaced with an empty list by each constructor; it holds the tables to watch
     * again after a reconnect.
     */
    public static List<ACPushTable> pushTables;
    /**
     * Receives decoded "data" frames; set by onReceive and may still be null when frames arrive.
     */
    PayloadCallback<ACPushReceive> callback;
    /**
     * The most recent callback passed to connect; the login reply in the handler reports to it.
     */
    VoidCallback connectCallback;

    public ACPushManager() {
        watchCallbacks = new HashMap<>();
        unwatchCallbacks = new HashMap<>();
        pushTables = new ArrayList<>();
        // init only builds the client; nothing connects until connect is called.
        init();
    }

    /**
     * Builds a fresh client for the gateway address without connecting it; if the address does not
     * parse, the exception is caught and client keeps its previous value, which is null on the
     * first call.
     */
    public void init() {
        URI uri = null;
        try {
            uri = new URI(ACConfiguration.getAppGatewayAddr());
            client=new WebSocketClient(uri, new Draft_17()) {
                @Override
                public void onOpen(ServerHandshake serverHandshake) {
                    LogUtil.d(TAG, "onOpen");
                    // The login is sent from the handler, on its thread, rather than here on the
                    // socket thread.
                    handler.sendEmptyMessage(0);
                    isConnect = true;
                    hasConnect = true;
                }

                @Override
                public void onMessage(String message) {
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    // Text frames are turned into bytes with the platform default charset so both
                    // frame kinds take the same decoding path as message 1.
                    msg.obj = message.getBytes();
                    handler.sendMessage(msg);
                }

                @Override
                public void onMessage(ByteBuffer byteBuffer) {
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = byteBuffer.array();
                    handler.sendMessage(msg);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    LogUtil.d(TAG, "onClose");
                    isConnect = false;
                    try {
                        // Waits 5 seconds before asking for a reconnect, which blocks the socket
                        // thread for that time. If the sleep is interrupted, no reconnect is
                        // posted. The request names this client, so that the onError and onClose
                        // of one failure reconnect once.
                        Thread.sleep(5000);
                        handler.sendMessage(handler.obtainMessage(2, this));
                    } catch (InterruptedException e) {
                    }
                }

                @Override
                public void onError(Exception e) {
                    LogUtil.d(TAG, "onError");
                    isConnect = false;
                    try {
                        Thread.sleep(5000);
                        handler.sendMessage(handler.obtainMessage(2, this));
                    } catch (InterruptedException ex) {
                    }
                }
            };
        } catch (URISyntaxException e) {
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // connection opened
                    LogUtil.d(TAG, "onConnect");
                    loginWithSign();
                    break;
                case 1:
                    byte[] message = (byte[]) msg.obj;
                    ACObject resp = new ACObject();
                    try {
                        ACObjectMarshaller.unmarshal(resp, message);
                    } catch (IOException e) {
                        // A frame that cannot be decoded has no name to act on.
                        break;
                    }
                    // Reply fields are read from the top level of the decoded object; seqId here
                    // shadows the static counter.
                    String name = resp.getString("name");
                    long errCode = resp.getLong("errCode");
                    String errMsg = resp.getString("errMsg");
                    long seqId = resp.getLong("seqId");
                    // A name matching no case falls through and nothing happens.
                    switch (name) {
                        // for login
                        case "loginWithSign":
                            if (errCode == 0) {
                                LogUtil.d(TAG, seqId + ":loginWithSign success");
                                // connectCallback was stored by connect before this reply could
                                // arrive, since the reply comes only after client.connect()
                                // returned and the socket opened.
                                connectCallback.success();
                            } else {
                                LogUtil.d(TAG, seqId + ":loginWithSign failed[" + errCode + "-->" + errMsg + "]");
                                connectCallback.error(new ACException((int) errCode, errMsg));
                                try {
                                    // Closing after a refused login fires onClose, which after its
                                    // delay posts a reconnect for this client.
                                    client.close();
                                } catch (Exception e) {
                                }
                            }
                            break;

                        // for watch
                        case "watch":
                            if (errCode == 0) {
                                LogUtil.d(TAG, seqId + ":watch success");
                                // The int key is widened to long for the comparison, so a reply
                                // seqId of 3 reaches the callback stored under 3.
                                for (int key : watchCallbacks.keySet()) {
                                    if (seqId == key) {
                                        watchCallbacks.get(key).success();
                                    }
                                }
                            } else {
                                LogUtil.d(TAG, seqId + ":watch failed[" + errCode + "-->" + errMsg + "]");
                                for (int key : watchCallbacks.keySet()) {
                                    if (seqId == key) {
                                        watchCallbacks.get(key).error(new ACException((int) errCode, errMsg));
                                    }
                                }
                            }
                            break;

                        // for unwatch
                        case "unwatch":
                            if (errCode == 0) {
                                LogUtil.d(TAG, seqId + ":unwatch success");
                                for (int key : unwatchCallbacks.keySet()) {
                                    if (seqId == key) {
                                        unwatchCallbacks.get(key).success();
                                    }
                                }
                            } else {
                                LogUtil.d(TAG, seqId + ":unwatch failed[" + errCode + "-->" + errMsg + "]");
                                for (int key : unwatchCallbacks.keySet()) {
                                    if (seqId == key) {
                                        unwatchCallbacks.get(key).error(new ACException((int) errCode, errMsg));
                                    }
                                }
                            }
                            break;
                        // The server asks for every watch to be sent again; each table gets a new
                        // seqId and a callback that only logs.
                        case "rewatch":
                            LogUtil.d(TAG, seqId + ":rewatch");
                            for (ACPushTable table : pushTables) {
                                rewatch(table, new VoidCallback() {
                                    @Override
                                    public void success() {
                                        LogUtil.d(TAG, "rewatch success");
                                    }

                                    @Override
                                    public void error(ACException exception) {
                                        LogUtil.d(TAG, "rewatch failed:" + exception.getErrorCode() +
                                                "-->" + exception.getMessage());
                                    }
                                });
                            }
                            break;
                        case "data":
                            // A data frame nests className, opType and the changed row inside
                            // payload.
                            ACObject payload = resp.getACObject("payload");
                            LogUtil.d(TAG, "receive:\n" + payload.toString());
                            String className = payload.getString("className");
                            long opType = payload.getLong("opType");
                            ACObject data = payload.getACObject("data");
                            // Delivered to the callback set by onReceive, if one is set yet.
                            if (callback != null) {
                                callback.success(new ACPushReceive(className, opType, data));
                            }
                            break;
                    }
                    break;
                case 2:
                    // Only a failure of the current client reconnects.
                    if (msg.obj != client) {
                        break;
                    }
                    LogUtil.d(TAG, "rewatching");
                    // The failed client is replaced first, so later events from the old client
                    // fail the check above and are ignored.
                    init();
                    // If no connection ever succeeded, the caller's own connect callback is
                    // retried so it still hears the outcome; otherwise the reconnect resends every
                    // table in pushTables once login succeeds.
                    if (!hasConnect && connectCallback != null) {
                        connect(connectCallback);
                    } else {
                        connect(new VoidCallback() {
                            @Override
                            public void success() {
                                for (ACPushTable table : pushTables) {
                                    rewatch(table, new VoidCallback() {
                                        @Override
                                        public void success() {
                                            LogUtil.d(TAG, "rewatch success");
                                        }

                                        @Override
                                        public void error(ACException exception) {
                                            LogUtil.d(TAG, "rewatch failed:" + exception.getErrorCode() +
                                                    "-->" + exception.getMessage());
                                        }
                                    });
                                }
                            }

                            @Override
                            public void error(ACException exception) {
                                LogUtil.d(TAG, "connect failed:" + exception.getErrorCode() +
                                        "-->" + exception.getMessage());
                            }
                        });
                    }
                    break;
            }
        }
    };

    @Override
    public void connect(VoidCallback callback) {
        // An account login is required every time, but the network check applies only before the
        // first successful connection.
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        if (!hasConnect && !ACUtils.isNetworkConnected()) {
            callback.error(new ACException(ACException.NO_NETWORK_AVAILABLE, "no network available"));
            return;
        }
        // When not connected, this only starts the connection and the callback is answered later
        // by the login reply; when already connected it succeeds at once, and is still stored as
        // connectCallback.
        if (!isConnect) {
            LogUtil.d(TAG, "connecting");
            client.connect();
        } else {
            callback.success();
        }
        // Stored after the connection starts, which is still before the login reply can be
        // handled, because that reply arrives through the handler.
        connectCallback = callback;
    }

    /**
     * login
     */
    public void loginWithSign() {
        // Logged before the header takes the value, so the logged number matches the one sent.
        LogUtil.d(TAG, seqId + ":loginWithSign");
        ACObject request = new ACObject();
        ACObject header = new ACObject();
        header.put("name", "loginWithSign");
        header.put("type", "json");
        header.put("ver", "1.0.0");
        header.put("seqId", seqId++);
        // verifySign
        ACObject verifySign = new ACObject();
        ACHelper helper = new ACHelper();
        // A new signature is generated for each request; the same verifySign block is built in
        // watch, rewatch and unwatch.
        ACSignature signature = helper.genSignature();
        verifySign.put("domain", AC.majorDomain);
        // The user id comes from preferences and is 0 if none is stored.
        long userId = PreferencesUtils.getLong(AC.context, "ablecloud_private_userId", 0L);
        verifySign.put("userId", userId);
        verifySign.put("timestamp", signature.getTimestamp());
        verifySign.put("timeout", signature.getTimeout());
        verifySign.put("nonce", signature.getNonce());
        verifySign.put("sign", signature.getSignature());
        request.put("header", header);
        request.put("verifySign", verifySign);
        /** send to gateway */
        try {
            // An exception while sending is caught and no callback hears of it; a login result
            // only arrives as a reply frame.
            client.send(ACObjectMarshaller.marshal(request));
        } catch (Exception e) {
        }
    }

    /*
     * 监听表 pushTable是对监听表的封装类 注意case的使用：class名称和columes内字段名称要区分大小写
     */
    @Override
    public void watch(ACPushTable pushTable, VoidCallback callback) {
        // check whether connection exists
        if (!isConnect) {
            // Checks the live connection only, so after a drop this errors until the reconnect
            // completes.
            callback.error(new ACException(ACException.CONNECTED_FIRST, "you should use connect first"));
            return;
        }
        LogUtil.d(TAG, seqId + ":watch");
        // Added before the request is sent, so the table is watched again after a reconnect even
        // if this send fails; watching the same table twice adds it twice.
        pushTables.add(pushTable);
        // Registered under the value the header is about to take, so the reply with that seqId
        // reaches this callback.
        watchCallbacks.put(seqId, callback);
        ACObject request = new ACObject();
        // header
        ACObject header = new ACObject();
        header.put("name", "watch");
        header.put("type", "json");
        header.put("ver", "1.0.0");
        header.put("seqId", seqId++);
        request.put("header", header);
        // payload
        ACObject payload = new ACObject();
        payload.put("className", pushTable.getClassName());
        // A null column array sends no columes entries at all.
        String[] columes = pushTable.getColumes() != null ? pushTable.getColumes() : new String[0];
        for (String colume : columes) {
            // add appends each name to a list under the key "columes" rather than overwriting it.
            payload.add("columes", colume);
        }
        payload.put("primaryKey", pushTable.getPrimaryKey());
        payload.put("opType", pushTable.getOpType());
        request.put("payload", payload);
        // verifySign
        ACObject verifySign = new ACObject();
        ACHelper helper = new ACHelper();
        ACSignature signature = helper.genSignature();
        verifySign.put("domain", AC.majorDomain);
        long userId = PreferencesUtils.getLong(AC.context, "ablecloud_private_userId", 0L);
        verifySign.put("userId", userId);
        verifySign.put("timestamp", signature.getTimestamp());
        verifySign.put("timeout", signature.getTimeout());
        verifySign.put("nonce", signature.getNonce());
        verifySign.put("sign", signature.getSignature());
        request.put("verifySign", verifySign);
        try {
            client.send(ACObjectMarshaller.marshal(request));
        } catch (Exception e) {
            callback.error(new ACException(ACException.INTERNAL_ERROR, e.toString()));
        }
    }

    /*
     * 监听表 用于连接断开后的重新监听
     */
    public void rewatch(ACPushTable pushTable, VoidCallback callback) {
        LogUtil.d(TAG, seqId + ":rewatch");
        watchCallbacks.put(seqId, callback);
        ACObject request = new ACObject();
        // header
        ACObject header = new ACObject();
        header.put("name", "watch");
        header.put("type", "json");
        header.put("ver", "1.0.0");
        header.put("seqId", seqId++);
        request.put("header", header);
        // payload
        ACObject payload = new ACObject();
        payload.put("className", pushTable.getClassName());
        String[] columes = pushTable.getColumes() != null ? pushTable.getColumes() : new String[0];
        for (String colume : columes) {
            payload.add("columes", colume);
        }
        payload.put("primaryKey", pushTable.getPrimaryKey());
        payload.put("opType", pushTable.getOpType());
        request.put("payload", payload);
        // verifySign
        ACObject verifySign = new ACObject();
        ACHelper helper = new ACHelper();
        ACSignature signature = helper.genSignature();
        verifySign.put("domain", AC.majorDomain);
        long userId = PreferencesUtils.getLong(AC.context, "ablecloud_private_userId", 0L);
        verifySign.put("userId", userId);
        verifySign.put("timestamp", signature.getTimestamp());
        verifySign.put("timeout", signature.getTimeout());
        verifySign.put("nonce", signature.getNonce());
        verifySign.put("sign", signature.getSignature());
        request.put("verifySign", verifySign);
        try {
            client.send(ACObjectMarshaller.marshal(request));
        } catch (Exception e) {
            callback.error(new ACException(ACException.INTERNAL_ERROR, e.toString()));
        }
    }

    /*
     * 取消监听 移除pushTables里的pushTable，也就是停止rewatch这个表
     *
     */
    @Override
    public void unwatch(ACPushTable pushTable, VoidCallback callback) {
        // check network
        if (!ACUtils.isNetworkConnected()) {
            callback.error(new ACException(ACException.NO_NETWORK_AVAILABLE, "no network available"));
            return;
        }
        // check connection
        if (!isConnect) {
            // A dropped connection reports an internal error, while one never made reports that
            // watch should come first.
            if (hasConnect) {
                callback.error(new ACException(ACException.INTERNAL_ERROR, "connect error"));
            } else {
                callback.error(new ACException(ACException.CONNECTED_FIRST, "you should use watch first"));
            }
            return;
        }
        // Removes every entry equal to pushTable, by ACPushTable.equals, before the request is
        // sent, so the table is no longer watched again after a reconnect even if the unwatch
        // itself fails.
        Iterator<ACPushTable> iterator = pushTables.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().equals(pushTable)) {
                iterator.remove();
            }
        }
        LogUtil.d(TAG, "seqId:" + seqId);
        // Stored under the seqId the header takes next, so the unwatch reply is matched the same
        // way as a watch reply.
        unwatchCallbacks.put(seqId, callback);
        ACObject request = new ACObject();
        // header
        ACObject header = new ACObject();
        header.put("name", "unwatch");
        header.put("type", "json");
        header.put("ver", "1.0.0");
        header.put("seqId", seqId++);
        request.put("header", header);
        // payload
        ACObject payload = new ACObject();
        // An unwatch carries only className and primaryKey, with no columns or opType.
        payload.put("className", pushTable.getClassName());
        payload.put("primaryKey", pushTable.getPrimaryKey());
        request.put("payload", payload);
        // verifySign
        ACObject verifySign = new ACObject();
        ACHelper helper = new ACHelper();
        ACSignature signature = helper.genSignature();
        verifySign.put("domain", AC.majorDomain);
        long userId = PreferencesUtils.getLong(AC.context, "ablecloud_private_userId", 0L);
        verifySign.put("userId", userId);
        verifySign.put("timestamp", signature.getTimestamp());
        verifySign.put("timeout", signature.getTimeout());
        verifySign.put("nonce", signature.getNonce());
        verifySign.put("sign", signature.getSignature());
        request.put("verifySign", verifySign);
        try {
            client.send(ACObjectMarshaller.marshal(request));
        } catch (Exception e) {
            callback.error(new ACException(ACException.INTERNAL_ERROR, e.toString()));
        }
    }

    @Override
    public void onReceive(PayloadCallback<ACPushReceive> callback) {
        // Replaces any earlier data callback; only one receives pushed data at a time.
        this.callback = callback;
    }
}
