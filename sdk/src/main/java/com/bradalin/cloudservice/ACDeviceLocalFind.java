/*
 * Collects the devices that announce themselves on a given UDP socket during TimeOut milliseconds
 * and hands the list to a Handler. run receives repeatedly into an 84-byte buffer and keeps only
 * messages with code 31. Each kept payload is decoded into an IPv4 address, a physical device id
 * and domain ids. Devices from a different nonzero major domain are dropped, and the rest are
 * added unless an equal entry is already listed. When the time is up, run stores the list in
 * ACConstant.deviceFinds and posts what 1 with it; any other exception posts what 0 with
 * INTERNAL_ERROR. The socket comes from the caller, and run never closes it.
 */
package com.bradalin.cloudservice;

import android.os.Handler;
import android.os.Message;

import com.bradalin.common.ACConstant;
import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMessage;
import com.bradalin.service.ACMessageHead;
import com.bradalin.utils.LogUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class ACDeviceLocalFind implements Runnable{
	
	private int TimeOut;
    public static final String TAG = "ACDeviceLocalFind";
    
	DatagramSocket socket;
	Handler handler;
	
	List<ACDeviceFind> deviceFinds;
	
	public ACDeviceLocalFind(DatagramSocket socket, int TimeOut, Handler handler){
		this.socket=socket;
		this.TimeOut=TimeOut;
		this.handler= handler;
		deviceFinds = new ArrayList<ACDeviceFind>();
	}
	
	public void run(){
		// Marks the start of the collection window. The deadline is checked at the top of every
		// pass through the loop.
		long timeS = System.currentTimeMillis(), timeE;
		try{
			byte[] buf = new byte[84];
		    DatagramPacket packet = new DatagramPacket(buf, buf.length);
			LogUtil.d(TAG, "C: Receiving Server...");
			while (true) {
				timeE = System.currentTimeMillis();
			    if(timeE-timeS>TimeOut){
                   throw new SocketTimeoutException();
				}
			    // The socket's own receive timeout is swallowed so that the loop can recheck the
			    // overall deadline. buf then still holds the last datagram, which is parsed again.
			    try{
			    	socket.receive(packet);
			    }catch (SocketTimeoutException  e) {
				}
				// check is a zmessage
				ACMessage message = ACMessage.getUDPZMessage(buf);
				if(message==null){
					continue;
				}
				ACMessageHead msgHead = message.getMessageHead();
				if (msgHead.getMsgCode()== 31) {
					if(msgHead.getPayloadLen()<20){
						continue;
					}
					byte[] payload=message.getMsgPayload(); 
					LogUtil.d(TAG, msgHead.toString());
					int payloadIndex=0;
					String devIp="";
					// Bytes are signed, so 256 is added to negative values. C0 A8 01 05 reads as
					// -64, -88, 1, 5 and becomes 192.168.1.5.
					for(payloadIndex=0;payloadIndex<4;payloadIndex++){
						int ipIndex=0;
						ipIndex = payload[payloadIndex];
						if(ipIndex<0) ipIndex +=256;
						if(payloadIndex!=3)devIp= devIp+""+ipIndex+".";
						else devIp= devIp+""+ipIndex;
						}
					LogUtil.d(TAG, "C: ip:"+devIp);
					// physicalDeviceId
					String physicalDeviceId =null;
					byte[] bDomainId=new byte[8];
					// Version 1 puts a 16-byte id at offsets 4 to 19 and the 8 domain bytes at 20
					// to 27, which is why 28 bytes are required. Other versions put the domain
					// bytes first, at 4 to 11, and the id in the rest of the payload, which is at
					// least 8 bytes given the check of 20 above.
					if(msgHead.getVersion()==1){
			    		if(msgHead.getPayloadLen()<28)continue;
						physicalDeviceId= new String(payload, 4, 16);
						System.arraycopy(payload, 20, bDomainId, 0, 8);
					}else{
						System.arraycopy(payload, 4, bDomainId, 0, 8);
						physicalDeviceId= new String(payload, 12, msgHead.getPayloadLen()-12);
					}
					LogUtil.d(TAG, "C: physicalDeviceId:"+physicalDeviceId);
					
					//domainId
					long majorDomainId = 0, subDomainId=0;
					// The first six bytes form a big-endian 48-bit major id, and the last two form
					// the sub id. For example, 00 00 00 00 01 02 00 03 gives major 258 and sub 3.
					majorDomainId = ((long) (bDomainId[0] & 0xff) << 40) + ((long) (bDomainId[1] & 0xff) << 32)
				            + ((long) (bDomainId[2] & 0xff) << 24) + ((bDomainId[3] & 0xff) << 16)
				            + ((bDomainId[4] & 0xff) << 8) + (bDomainId[5] & 0xff);
					subDomainId = ((bDomainId[6] & 0xff) << 8) + (bDomainId[7] & 0xff);
					LogUtil.d(TAG, "C: majorDomainId:"+majorDomainId+"   subDomainId:"+subDomainId);
					// check majorDomainId
					if(majorDomainId !=0 && majorDomainId != AC.majorDomainId){
						continue;
					}
					// device
					ACDeviceFind find = new ACDeviceFind(subDomainId, devIp, physicalDeviceId);
					boolean isNew = true;
					// A device heard more than once is added again unless ACDeviceFind.equals
					// matches it to an existing entry.
					for (ACDeviceFind deviceFind : deviceFinds) {
						if (deviceFind.equals(find)) {
							isNew = false;
							break;
						}
					}
					if (isNew) {
						deviceFinds.add(find);
					}
				} else {
					continue;
				}
			}
		}catch(SocketTimeoutException  e){
			LogUtil.d(TAG, "C: Timeout");
			ACConstant.deviceFinds = deviceFinds;
			Message msg = new Message();
			msg.what = 1;
			msg.obj = deviceFinds;
			handler.sendMessage(msg);
		}catch (Exception e) {
			LogUtil.d(TAG, "C: Error:" + e.toString());
			Message msg = handler.obtainMessage();
			msg.what = 0;
			msg.obj = new ACException(ACException.INTERNAL_ERROR,
					e.toString());
			handler.sendMessage(msg);

		}
	}
}
