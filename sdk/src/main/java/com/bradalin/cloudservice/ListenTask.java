/*
 * Listens for LocalMessage datagrams on UDP port 8689 in a background thread, handing each
 * decodable one to the listener until timeout_ms elapses or cancel() is called. Each receive waits
 * at most interval_ms, so the loop can recheck the deadline and the volatile cancel flag. After
 * the socket closes, the callback reports success if cancelled, and otherwise a TIMEOUT error.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.bradalin.service.Receiver;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

class ListenTask {
	private final int timeout_ms;
	private final int interval_ms;
	private final Receiver<LocalMessage> listener;
	private volatile boolean cancel;
	
	public ListenTask(int timeout_ms, int interval_ms, Receiver<LocalMessage> listener){
		this.timeout_ms = timeout_ms;
		this.interval_ms = interval_ms;
		this.listener = listener;
	}

	public void execute(final VoidCallback callback){
		new Thread(){
			@Override
			public void run() {
				byte[] bytes = new byte[84];
				DatagramPacket dp = new DatagramPacket(bytes, bytes.length);
				DatagramSocket udpServer = null;
				try {
					udpServer = new DatagramSocket(8689);
					udpServer.setSoTimeout(interval_ms);
					long timestamp = System.currentTimeMillis();
					while(System.currentTimeMillis() - timestamp < timeout_ms & !cancel){
						// Idle intervals and packets that fail fromBytes' length or CRC checks are
						// skipped, so only the deadline or cancel ends the loop.
						try{
							udpServer.receive(dp);
							ByteBuffer buffer = ByteBuffer.allocate(dp.getLength()).put(dp.getData(), 0, dp.getLength());
							LocalMessage wifipackge = LocalMessage.fromBytes(buffer.array());
							listener.onReceive(wifipackge);
						}catch(SocketTimeoutException | ACException e){
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					if(udpServer != null){
						udpServer.close();
					}
				}
				if(cancel){
					callback.success();
				}else{
					callback.error(new ACException(ACException.TIMEOUT, "Listen local message timeout"));
				}
			}
		}.start();
	}
	
	public void cancel(){
		this.cancel = true;
	}
}
