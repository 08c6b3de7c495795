/*
 * Asks devices on the local broadcast address, UDP port 6689, for the Wi-Fi networks they can see,
 * and hands the parsed list to a Handler. run sends an unencrypted message with code 1 and no
 * payload. It then receives until a reply arrives with code 1 and a non-empty payload, decodes the
 * entries into ACWifiInfo objects and posts what 1 with the list. Timeouts post what 0 with
 * TIMEOUT, and other failures post what 0 with INTERNAL_ERROR. The exception is a failure caused
 * by closeSocket, whose close of the socket ends a blocked receive without a report.
 */
package com.bradalin.cloudservice;

import android.os.Handler;
import android.os.Message;

import com.bradalin.common.ACConfiguration;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMessage;
import com.bradalin.service.ACMessageHead;
import com.bradalin.service.ACSecHead;
import com.bradalin.service.ACWifiInfo;
import com.bradalin.utils.LogUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description: 通过主动搜索Device获取wifi列表</p>
 */
public class ACDeviceApWifi implements Runnable {

	public final String SERVERIP = ACConfiguration.BROADCAST_ADDR;
	private int SERVERPORT = 6689;

	private int TimeOut;
	
	private static final String TAG = ACDeviceApWifi.class.getSimpleName();

	private Handler handler;
	DatagramSocket datagramSocket = null;

	private boolean isClose = false; // 是否调用closeSocket

	public ACDeviceApWifi(int TimeOut,
			Handler handler) {

		this.TimeOut = TimeOut;
		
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
			
			ACMessageHead zMessageHead = new ACMessageHead((short) 0,
					(short) 0, (short) 1, (short) 0, 0, 0);
			ACMessage zMessage = new ACMessage(zSecHead,
					zMessageHead, null, null);
			// One 600-byte buffer serves both send and receive. The message is copied in, and
			// setLength limits the send to the message's own bytes.
			byte[] buf = new byte[600];
			byte[] bytes =zMessage.getTCPBytes();
			System.arraycopy(bytes, 0, buf, 0, bytes.length);
			InetAddress serverAddr = InetAddress.getByName(SERVERIP);
			DatagramPacket packet = new DatagramPacket(buf,buf.length,serverAddr, SERVERPORT);
			packet.setLength(bytes.length);
			datagramSocket.send(packet);
			LogUtil.d(TAG, "C: Send...");
			while (true) {
				// receive shrinks the packet length to the size of the datagram it got, so the
				// length is reset to 600 before each wait. Without this, a later and longer reply
				// would be cut to the earlier size.
				packet.setLength(600);
				LogUtil.d(TAG, "C: Receiving...");
				datagramSocket.receive(packet);
				ACMessage message = zMessage.getTCPZMessage(buf);
				if(message==null){
					continue;
				}
				ACMessageHead msgHead = message.getMessageHead();
				LogUtil.d(TAG, "C: Received:\n" + msgHead.toString());
				if (msgHead.getPayloadLen() < 1
						|| msgHead.getMsgCode() != (short) 1) {
					continue;
				}
				// 成功
				byte[] payload = message.getMsgPayload();
				ByteBuffer buff = ByteBuffer.wrap(payload);

				// The payload holds one count byte, then for each network a length byte, a signal
				// byte and that many SSID bytes. Bytes are read signed, so a count of 0x80 or
				// above becomes negative and yields an empty list. A payload shorter than its
				// entries claim throws BufferUnderflowException, which is reported as
				// INTERNAL_ERROR.
				int count = buff.get();
				List<ACWifiInfo> wifiInfos= new ArrayList<ACWifiInfo>(); 
				for (int i = 0; i < count; i++) {
					// ssid
					int ssidLength = buff.get();
					//信号强度
					int  signal = buff.get();
					byte[] bSsid =new byte[ssidLength];
					buff.get(bSsid);
					// The bytes are decoded with the default charset. trim then drops leading and
					// trailing characters at or below a space, which includes zero padding.
					String ssid =new String(bSsid).trim();
					ACWifiInfo wifi =new ACWifiInfo(ssid, signal);
					wifiInfos.add(wifi);
				}
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = wifiInfos;
				handler.sendMessage(msg);
				break;
			}
		} catch (SocketTimeoutException e) {
			LogUtil.d(TAG, "C: Timeout");
			Message msg = handler.obtainMessage();
			msg.what = 0;
			msg.obj = new ACException(ACException.TIMEOUT, "time out");
			handler.sendMessage(msg);
		} catch (Exception e) {
			LogUtil.d(TAG, "C: Error:" + e.toString());
			if (!isClose) {
				Message msg = handler.obtainMessage();
				msg.what = 0;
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
