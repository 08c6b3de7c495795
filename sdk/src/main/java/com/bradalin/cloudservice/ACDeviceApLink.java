/*
 * Sends one Wi-Fi network name and password to a device by UDP broadcast on port 6689, then
 * reports the device's answer through a Handler. run builds an unencrypted message with code 2
 * whose payload holds the two strings and sends it. It then loops on receive until a reply arrives
 * with code 2 and at least 4 payload bytes, and posts what 3 with the reply's first payload byte.
 * A receive timeout posts what 2 with a TIMEOUT exception, and any other failure posts what 2 with
 * INTERNAL_ERROR. closeSocket, called from another thread, closes the socket so that a blocked
 * receive fails, and the isClose flag stops that failure from being reported.
 */
package com.bradalin.cloudservice;

import android.os.Handler;
import android.os.Message;

import com.bradalin.common.ACConfiguration;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMessage;
import com.bradalin.service.ACMessageHead;
import com.bradalin.service.ACSecHead;
import com.bradalin.utils.Crc16Util;
import com.bradalin.utils.LogUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * 通过AP配置设备网络，绑定设备时将一组SSID、密码发送给设备
 *
 */
public class ACDeviceApLink implements Runnable {

	public final String SERVERIP = ACConfiguration.BROADCAST_ADDR;
	private int SERVERPORT = 6689;

	/**
	 * Milliseconds, passed to setSoTimeout. It bounds each receive call, not the whole exchange,
	 * and a value of zero lets receive wait without limit.
	 */
	private int TimeOut;

	private String SSID;
	private String Password;
	private static final String TAG = ACDeviceApLink.class.getSimpleName();

	private Handler handler;
	/**
	 * run creates this socket only when it is still null, so a socket assigned beforehand is
	 * reused. closeSocket closes whichever socket is held.
	 */
	DatagramSocket datagramSocket = null;

	private boolean isClose = false; // 是否调用closeSocket

	public ACDeviceApLink(int TimeOut, String SSID, String Password,
			Handler handler) {

		this.TimeOut = TimeOut;

		this.SSID = SSID;
		this.Password = Password;
		this.handler = handler;
	}

	public void run() {
		try {
			LogUtil.d(TAG, "C: Connecting...");
			if (datagramSocket == null) {
				datagramSocket = new DatagramSocket();
			}
			// 收包超时时间
			datagramSocket.setSoTimeout(TimeOut);
			ACSecHead zSecHead = new ACSecHead();
			zSecHead.setResver((byte) 0);
			zSecHead.setSecType(SecuritySession.SECURITY_TYPE_NONE);

			// 64-byte payload: the SSID bytes start at offset 0 and the password bytes at offset
			// 32. A password over 32 bytes makes it longer. Unused bytes stay zero.
			byte[] payload = new byte[32 + Math.max(32, Password.getBytes().length)];
			byte[] bSSID = SSID.getBytes();
			byte[] bPwd = Password.getBytes();
			System.arraycopy(bSSID, 0, payload, 0, bSSID.length);
			System.arraycopy(bPwd, 0, payload, 32, bPwd.length);

			// Message code 2 is also the code a reply must carry to be accepted. The CRC covers
			// the whole payload, zero padding included.
			ACMessageHead zMessageHead = new ACMessageHead((short) 0,
					(short) 0, (short) 2, (short) 0, payload.length,
					Crc16Util.GetCrc16(payload, payload.length));
			ACMessage zMessage = new ACMessage(zSecHead, zMessageHead, null,
					payload);
			byte[] buf = zMessage.getTCPBytes();
			InetAddress serverAddr = InetAddress.getByName(SERVERIP);
			DatagramPacket packet = new DatagramPacket(buf, buf.length,
					serverAddr, SERVERPORT);
			datagramSocket.send(packet);
			while (true) {
				LogUtil.d(TAG, "C: Receiving...");
				// The reply is read into buf, the array that held the sent message, so the sent
				// bytes are overwritten and the reply can use only as many bytes as that array
				// holds.
				datagramSocket.receive(packet);
				ACMessage message = zMessage.getTCPZMessage(buf);
				// Datagrams that do not parse as a message are skipped, and each new receive
				// starts a fresh TimeOut wait.
				if(message==null){
					continue;
				}
				ACMessageHead msgHead = message.getMessageHead();
				LogUtil.d(TAG, "C: Received:\n" + msgHead.toString());
				if (msgHead.getPayloadLen() < 4
						|| msgHead.getMsgCode() != (short) 2) {
					continue;
				}
				// 成功
				Message msg = handler.obtainMessage();
				msg.what = 3;
				// Only the first payload byte is passed on, boxed as a Byte.
				msg.obj = message.getMsgPayload()[0];
				handler.sendMessage(msg);
				break;
			}
		} catch (SocketTimeoutException e) {
			LogUtil.d(TAG, "C: Timeout");
			Message msg = handler.obtainMessage();
			msg.what = 2;
			msg.obj = new ACException(ACException.TIMEOUT, "time out");
			handler.sendMessage(msg);
		} catch (Exception e) {
			LogUtil.d(TAG, "C: Error:" + e.toString());
			// closeSocket makes the pending receive fail with a socket exception, and this check
			// turns that deliberate close into a silent exit.
			if (!isClose) {
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.obj = new ACException(ACException.INTERNAL_ERROR,
						e.toString());
				handler.sendMessage(msg);
			}
		}
	}

	public void closeSocket() {
		isClose = true;
		if (datagramSocket != null) {
			LogUtil.d(TAG, "C: Socket close.");
			datagramSocket.close();
		}
	}
}
