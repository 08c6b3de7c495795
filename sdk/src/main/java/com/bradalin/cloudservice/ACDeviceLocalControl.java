/*
 * Sends one prepared message over TCP to port 9689 at a given address and returns the device's
 * single reply through a Handler. run sets the AES key on the message when one is given, connects
 * and writes the message bytes. It then polls until reply bytes are buffered, reads the 4-byte
 * security head to learn how many bytes follow, reads them and parses the reply with the same
 * message object. Success posts what 1 with the parsed ACMessage. Each caught failure posts what 0
 * with an ACException whose code depends on the exception type: TIMEOUT, INVALID_PAYLOAD,
 * LOCAL_DEVICE_OFFLINE or INTERNAL_ERROR. The finally block closes the streams and the socket
 * whatever the outcome.
 */
package com.bradalin.cloudservice;

import android.os.Handler;
import android.os.Message;

import com.bradalin.service.ACException;
import com.bradalin.service.ACMessage;
import com.bradalin.service.ACSecHead;
import com.bradalin.utils.LogUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import javax.crypto.IllegalBlockSizeException;

public class ACDeviceLocalControl implements Runnable {
    public static final String TAG = "ACDeviceLocalControl";
    /**
     * Milliseconds. The same value limits the connect, each blocking read, and the overall wait
     * for the reply to start arriving.
     */
    private int TimeOut;
    private Handler handler;
    private String ip;
    private String aesKey;
    private ACMessage zMessage;
    /**
     * Held in fields so the finally block can close whatever was opened before a failure.
     */
    Socket socket = null;
    OutputStream outputStream = null;
    InputStream inputStream = null;

    public ACDeviceLocalControl(String aesKey, String ip, ACMessage zMessage, int TimeOut, Handler handler) {
        this.TimeOut = TimeOut;
        this.handler = handler;
        this.ip = ip;
        this.zMessage = zMessage;
        this.aesKey = aesKey;
    }

    @Override
    public void run() {
        try {
            // The reply deadline counts from this point, so connect time is included. With TimeOut
            // 3000 and a connect that takes 1000 ms, the polling loop gives up about 2000 ms
            // later.
            long start = System.currentTimeMillis();
            if (aesKey != null) {
                // The key is set before getTCPBytes is called, so it is on the message when the
                // message is serialized. The key text becomes bytes through the platform default
                // charset.
                zMessage.setAesKey(aesKey.getBytes());
            }
            LogUtil.d(TAG, "connecting...");
            socket = new Socket();
            // A refused connection raises ConnectException, reported as LOCAL_DEVICE_OFFLINE. A
            // connect that runs past TimeOut raises SocketTimeoutException, reported as TIMEOUT.
            socket.connect(new InetSocketAddress(ip, 9689), TimeOut);
            socket.setSoTimeout(TimeOut);

            LogUtil.d(TAG, "sending...");
            outputStream = socket.getOutputStream();
            LogUtil.d(TAG, ACMessage.byteToHexString(zMessage.getTCPBytes()));
            outputStream.write(zMessage.getTCPBytes());
            outputStream.flush();

            LogUtil.d(TAG, "receiving...");
            while (true) {
                inputStream = socket.getInputStream();
                // available() does not block, so the loop spins until at least 4 bytes are
                // buffered or TimeOut has passed since start. The security head then gives the
                // reply's length, and the rest is read as it arrives.
                int length = inputStream.available();

                if (length >= 4) {
                    LogUtil.d(TAG, "receive length:" + length);
                    byte[] bytes = new byte[4];
                    new DataInputStream(inputStream).readFully(bytes);
                    // The security head's total gives the number of bytes that follow it. A head
                    // reporting 40 grows the array to 44, and the next read fills positions 4
                    // through 43.
                    bytes = Arrays.copyOf(bytes, 4 + ACSecHead.getZSecHead(bytes).getTotalMsg());
                    // readFully blocks under the socket timeout. A stream that ends early raises
                    // EOFException, which is reported as INTERNAL_ERROR.
                    new DataInputStream(inputStream).readFully(bytes, 4, bytes.length - 4);

                    LogUtil.d(TAG, ACMessage.byteToHexString(bytes));

                    // The reply is parsed through the request's message object, the same one that
                    // was given the AES key above.
                    ACMessage zMsg = zMessage.getTCPZMessage(bytes);

                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = zMsg;
                    handler.sendMessage(msg);
                    break;
                } else if ((System.currentTimeMillis() - start) > TimeOut) {
                    throw new SocketTimeoutException();
                }
            }
        } catch (SocketTimeoutException e) {
            LogUtil.d(TAG, "timeout:" + e.toString());
            Message msg = handler.obtainMessage();
            msg.what = 0;
            msg.obj = new ACException(ACException.TIMEOUT, "timeout");
            handler.sendMessage(msg);

        } catch (IllegalBlockSizeException e) {
            LogUtil.d(TAG, "error:" + e.toString());
            Message msg = handler.obtainMessage();
            msg.what = 0;
            msg.obj = new ACException(ACException.INVALID_PAYLOAD,
                    "decrypt exception");
            handler.sendMessage(msg);

        } catch (ConnectException e) {
            LogUtil.d(TAG, "error:" + e.toString());
            Message msg = handler.obtainMessage();
            msg.what = 0;
            msg.obj = new ACException(ACException.LOCAL_DEVICE_OFFLINE, "local device offline");
            handler.sendMessage(msg);

        } catch (Exception e) {
            LogUtil.d(TAG, "error:" + e.toString());
            Message msg = handler.obtainMessage();
            msg.what = 0;
            msg.obj = new ACException(ACException.INTERNAL_ERROR, e.toString());
            handler.sendMessage(msg);

        } finally {
            // Errors while closing are only printed, so they never replace the result that was
            // already posted.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
