/*
 * Provisions a device onto the phone's Wi-Fi network and collects its reply. The constructor picks
 * one transmitter by an integer type. startAbleLink creates a Handler on the calling thread and
 * starts a Receive thread. That thread hands the SSID and password to the transmitter, then
 * listens on UDP port 8689 for 64-byte device replies. Replies whose major domain id equals
 * AC.majorDomainId are posted to the Handler, which invokes the PayloadCallback. stopAbleLink
 * closes the socket and stops the active transmitter; the handler, receive and connection fields
 * are replaced on each start and shared by both threads.
 */
package com.bradalin.cloudservice;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.MARVELL.xmitterTask;
import com.MURATA.UdpCallBackIf;
import com.MURATA.smartConfig;
import com.bradalin.common.ACConstant;
import com.bradalin.service.ACDeviceBind;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMessageHead;
import com.bradalin.utils.LogUtil;
import com.example.smartlinklib.ModuleInfo;
import com.example.smartlinklib.SmartLinkManipulator;
import com.integrity_project.smartconfiglib.SmartConfig;
import com.integrity_project.smartconfiglib.SmartConfigListener;
import com.mxchip.easylink.EasyLinkAPI;
import com.mxchip.easylink.FTCListener;
import com.winnermicro.smartconfig.ConfigType;
import com.winnermicro.smartconfig.ISmartConfig;
import com.winnermicro.smartconfig.SmartConfigFactory;
import com.pelrovia.api.Sniffer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import mediatek.android.IoTManager.IoTManagerNative;

import yhq.jad.easysdk.EasySdk;

public class ACDeviceActivator {

	public static final String TAG = "ACDeviceActivator";
	private IoTManagerNative IoTManager;
	xmitterTask xmitter;
	EasyLinkAPI elapi;
	private WifiManager mWifiManager;
    private String mAuthString;

    private byte mAuthMode;
    /**
     * Auth mode codes passed as the last argument of the type-0 StartSmartConnection call;
     * getAuthMode stores one of them in mAuthMode.
     */
    private byte AuthModeOpen = 0;
    private byte AuthModeShared = 1;
    private byte AuthModeAutoSwitch = 2;
    private byte AuthModeWPA = 3;
    private byte AuthModeWPAPSK = 4;
    private byte AuthModeWPANone = 5;
    private byte AuthModeWPA2 = 6;
    private byte AuthModeWPA2PSK = 7;
    private byte AuthModeWPA1WPA2 = 8;
    private byte AuthModeWPA1PSKWPA2PSK = 9;
	ISmartConfig iSmartConfig;
    
    private String mConnectedSsid;
    Receive receive;
    Sniffer sniffer;
    Thread connection;
    SmartLinkManipulator sm;
    Handler handler;
    EasySdk sdk;
	SmartConfig SmartConfig;

    private int deviceType;
    /**
     * Set true by Receive once a device has been posted in multi-device mode, so a later socket
     * timeout ends the run without an error callback.
     */
    private boolean flag = false;
    private boolean isAbleLink = false;

    /**
     * The type selects the transmitter: 0, 2, 3, 4, 6 and 7 create it here, 1 and 8 build it
     * inside Receive.run, and 5 uses static calls. Any other value creates nothing and only
     * listens for replies.
     */
    public ACDeviceActivator(int type) {
        this.deviceType =type;
        switch (type){
            case 0:
                IoTManager = new IoTManagerNative();
                IoTManager.InitSmartConnection();
                break;
            case 2:
            	elapi = new EasyLinkAPI(AC.context);
            	break;
            case 3:
            	xmitter = new xmitterTask();
            	break;
            case 4:
            	sniffer = Sniffer.getInstance();
                break;
            case 6:
            	SmartConfigFactory factory = new SmartConfigFactory();
				iSmartConfig = factory.createSmartConfig(ConfigType.UDP, AC.context);
            	break;
            case 7:
            	sdk = new EasySdk();
                break;
            default:
                break;
        }
    }

	/**
	 * Caches the WifiManager in mWifiManager, which getAuthMode reads, so this must run before a
	 * type-0 start. Android reports SSIDs in quotes, so "\"home\"" becomes "home". If Wi-Fi is
	 * off, the previously cached SSID is returned (null the first time).
	 */
	public String getSSID(){
        mWifiManager = (WifiManager)AC.context.getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager.isWifiEnabled()){
            WifiInfo WifiInfo = mWifiManager.getConnectionInfo();
            mConnectedSsid = WifiInfo.getSSID();
            int iLen = mConnectedSsid.length();
            if (mConnectedSsid.startsWith("\"") && mConnectedSsid.endsWith("\"")){
                mConnectedSsid = mConnectedSsid.substring(1,iLen-1);
            }
        }
        return mConnectedSsid;
    }
	
	/**
	 * Walks the last scan results for an AP with an equal SSID and classifies its capabilities
	 * string. WEP is tested first, then both PSKs, WPA2-PSK, WPA-PSK, both EAPs, WPA2-EAP and
	 * WPA-EAP. For example, "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" yields 9. If no AP matches, the mode
	 * stored by an earlier call is returned (0 initially).
	 */
	private byte getAuthMode(String SSID) {
        List<ScanResult> ScanResultlist = mWifiManager.getScanResults();
        int len = ScanResultlist.size();
        for (int i = 0; i < len; i++) {
            ScanResult AccessPoint = ScanResultlist.get(i);
            if (AccessPoint.SSID.equals(SSID)) {
                boolean WpaPsk = AccessPoint.capabilities.contains("WPA-PSK");
                boolean Wpa2Psk = AccessPoint.capabilities.contains("WPA2-PSK");
                boolean Wpa = AccessPoint.capabilities.contains("WPA-EAP");
                boolean Wpa2 = AccessPoint.capabilities.contains("WPA2-EAP");

                if(AccessPoint.capabilities.contains("WEP")){
                    mAuthString = "OPEN-WEP";
                    mAuthMode = AuthModeOpen;
                    break;
                }
                else if (WpaPsk && Wpa2Psk){
                    mAuthString = "WPA-PSK WPA2-PSK";
                    mAuthMode = AuthModeWPA1PSKWPA2PSK;
                    break;
                }
                else if (Wpa2Psk){
                    mAuthString = "WPA2-PSK";
                    mAuthMode = AuthModeWPA2PSK;
                    break;
                }
                else if (WpaPsk){
                    mAuthString = "WPA-PSK";
                    mAuthMode = AuthModeWPAPSK;
                    break;
                }
                else if (Wpa && Wpa2){
                    mAuthString = "WPA-EAP WPA2-EAP";
                    mAuthMode = AuthModeWPA1WPA2;
                    break;
                }
                else if (Wpa2){
                    mAuthString = "WPA2-EAP";
                    mAuthMode = AuthModeWPA2;
                    break;
                }
                else if (Wpa){
                    mAuthString = "WPA-EAP";
                    mAuthMode = AuthModeWPA;
                    break;
                } else {
                    mAuthString = "OPEN";
                    mAuthMode = AuthModeOpen;
                }
            }
        }
        return mAuthMode;
    }

    public boolean isAbleLink(){
        return isAbleLink;
    }

	/**
	 * Single-device mode: the listen loop ends at the first reply whose 16-byte device id equals
	 * physicalId. TimeOut is in milliseconds and is handed to setSoTimeout.
	 */
	public void startAbleLink(String SSID, String Password, String physicalId, int TimeOut,
			final PayloadCallback<ACDeviceBind> callback) {

		LogUtil.d(TAG, "Smart connection with : ssid = " + SSID);

		// A Handler built without a Looper binds to the calling thread's Looper, so the caller
		// needs one, and callbacks run on that thread. stopAbleLink runs before either callback,
		// so the transmitter is already stopped when the caller sees the result.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				stopAbleLink();
				switch (msg.what) {
				case ACConstant.LINK_ERROR:
					callback.error((ACException) msg.obj);
					break;
				case ACConstant.LINK_SUC:
					callback.success((ACDeviceBind) msg.obj);
					break;
				}
			}
		};
		receive = new Receive(physicalId, TimeOut, SSID, Password);
		connection = new Thread(receive);
		connection.start();
        isAbleLink = true;
	}

	/**
	 * Multi-device mode: the loop keeps listening and reports the growing list each time a new
	 * device answers. It ends when the socket times out or stopAbleLink closes it.
	 */
	public void startAbleLink(String SSID, String Password, int TimeOut,
			final PayloadCallback<List<ACDeviceBind>> callback) {

		LogUtil.d(TAG, "Smart connection with : ssid = " + SSID);

		final List<ACDeviceBind> deviceList = new ArrayList<ACDeviceBind>();
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ACConstant.LINK_ERROR:
					stopAbleLink();
					callback.error((ACException) msg.obj);
					break;
				case ACConstant.LINK_SUC:
					ACDeviceBind deviceBind = (ACDeviceBind) msg.obj;
					LogUtil.d(TAG, "Receive device:" + deviceBind.toString());
					// A repeated reply with a known physical device id returns here without
					// invoking the callback again.
					for (ACDeviceBind device : deviceList) {
						if (device.getPhysicalDeviceId().equals(deviceBind.getPhysicalDeviceId())) {
							return;
						}
					}
					deviceList.add(deviceBind);
					// The same list instance is passed every time, so earlier entries stay in each
					// later callback.
					callback.success(deviceList);
					break;
				}
			}
		};
		receive = new Receive(TimeOut, SSID, Password);
		connection = new Thread(receive);
		connection.start();
        isAbleLink = true;
	}

	/**
	 * Closing the socket makes the blocked receive in Receive.run throw a SocketException. Because
	 * run then finds the socket closed, it posts no error. Exceptions thrown by the stop calls are
	 * discarded.
	 */
	public void stopAbleLink() {
		LogUtil.d(TAG, "stopAbleLink");
        isAbleLink = false;
		try {
			if (connection != null) {
				receive.closeSocket();
			}
			if (IoTManager != null)
				IoTManager.StopSmartConnection();
			if(deviceType==1&& sm!=null){
            	sm.StopConnection();
            }
			if (sniffer != null)
				sniffer.stopSniffer();
			if(deviceType==5){
            	smartConfig.stopConfig();
            }
            if(deviceType==3){
            	xmitter.cancel(true);
            }
            if(deviceType==2){
            	elapi.stopEasyLink();
            }

			if (iSmartConfig != null)
			{
				iSmartConfig.stopConfig();
			}
			if (sdk != null) {
				sdk.Stop();
			}

			if(deviceType==8){
            	SmartConfig.stopTransmitting();
            }
		} catch (Exception e) {
		}
	}

	/**
	 * Runs on its own thread: it starts the transmitter chosen by deviceType, then blocks on the
	 * UDP socket until a matching reply, a timeout or a close.
	 */
	class Receive implements Runnable {
		private int SERVERPORT = 8689;
		private int TimeOut;
		private String physicalId, SSID, Password;
		/**
		 * True only for the physicalId constructor, which selects single-device matching in run.
		 */
		private boolean ismatching;
		DatagramSocket datagramSocket = null;
		
		public Receive(int TimeOut, String SSID, String Password) {
			super();
			this.TimeOut = TimeOut;
			this.SSID = SSID;
			this.Password = Password;
			ismatching = false;
		}

		public Receive(String physicalId, int TimeOut, String SSID, String Password) {
			super();
			this.TimeOut = TimeOut;
			this.physicalId = physicalId;
			this.SSID = SSID;
			this.Password = Password;
			ismatching = true;
		}

		@Override
		public void run() {
			// Reset on each run, so a timeout is reported unless this session has posted a device.
			flag = false;
			try {
				LogUtil.d(TAG, "startAbleLink...");
				// The type-0 start targets the broadcast MAC and uses getAuthMode, which reads the
				// mWifiManager cached by getSSID.
				if (IoTManager != null)
					IoTManager.StartSmartConnection(SSID, Password, "FF:FF:FF:FF:FF:FF",getAuthMode(SSID));

				if(deviceType==1){
	            	sm = SmartLinkManipulator.getInstence(AC.context);
	            	sm.setConnection(SSID,Password);
	            	sm.Startconnection(new SmartLinkManipulator.ConnectCallBack() {
						@Override
						public void onConnectTimeOut() {
							LogUtil.d(TAG, "C:配置超时");
						}

						@Override
						public void onConnect(ModuleInfo mi) {
							LogUtil.d(TAG, "C: 发现设备-->" + mi.getMid() + "  mac:" + mi.getMac() + "  IP:" + mi.getModuleIP());
						}

						@Override
						public void onConnectOk() {
							LogUtil.d(TAG, "C: 配置完成");
						}
					});
	            } else if(deviceType==5){
	            	smartConfig.startConfig(AC.context,SSID, Password,new UdpCallBackIf(){
	        			@Override
	        			public void udp_appConfigAck(int num) {
	        				if(num>0){
	        					LogUtil.d(TAG, "C: 配置完成");
	        				}else {
	        					LogUtil.d(TAG, "C: 配置超时");
	        				}
	        			}
	        		});
	    	   } else if(deviceType==3){
	    		   	// The password and SSID go to the transmitter as platform-charset bytes, their
	    		   	// lengths and their CRC32 values, each cast to int.
	    		   	CRC32 crc32 = new CRC32();
	    		   	crc32.reset();
	    	    	crc32.update(Password.getBytes());
	    	    	xmitter.passCRC = (int) (crc32.getValue()) & 0xFFFFFFFF;
	    	    	xmitter.passphrase = Password.getBytes();
	    	    	xmitter.passLen = Password.getBytes().length;
	    	    	xmitter.ssid=SSID;
	    	    	xmitter.ssidLen = SSID.getBytes().length;
	    	    	CRC32 crc32_ssid = new CRC32();
	    	    	crc32_ssid.reset();
	    	    	crc32_ssid.update(xmitter.ssid.getBytes());
	    	    	xmitter.ssidCRC = ((int)crc32_ssid.getValue()) & 0xFFFFFFFF;
	    	    	// The MAC is taken from the connected AP's BSSID: "aa:bb:cc:dd:ee:ff" is
	    	    	// parsed as hex into one char per octet, 0xaa through 0xff.
	    	    	xmitter.mac = new char[6];
	    	    	xmitter.preamble = new char[6];
	    	    	xmitter.preamble[0]='E';
	    	    	xmitter.preamble[1]='Z';
	    	    	xmitter.preamble[2]='P';
	    	    	xmitter.preamble[3]='R';
	    	    	xmitter.preamble[4]='2';
	    	    	xmitter.preamble[5]='2';
	    	    	WifiManager wifiMgr = (WifiManager)AC.context.getSystemService(Context.WIFI_SERVICE);
	    	    	WifiInfo wifiInf = wifiMgr.getConnectionInfo();
	    	    	String[] macParts = wifiInf.getBSSID().split(":");
	    	    	LogUtil.d("MRVL",wifiInf.getBSSID());
	    	    		for(int i=0;i<6;i++){
	    	    			xmitter.mac[i]=(char)(Integer.parseInt(macParts[i],16));
	    	    		}
	    	    	// The state machine is reset before execute starts the task asynchronously;
	    	    	// stopAbleLink cancels it with cancel(true).
	    	    	xmitter.resetStateMachine();
	    	    	xmitter.execute("");
	           }
				if (sniffer != null)
					sniffer.startSniffer(SSID, Password);

	           if(deviceType==2){
					elapi.startFTC(SSID, Password, new FTCListener(){
						@Override
						public void onFTCfinished(String IP,String JSONString) {
							LogUtil.d(TAG, IP + " " + JSONString);
						}

						@Override
						public void isSmallMTU(int arg0) {
						}
					});
	    	    }

				// Before type-6 config starts, the saved configuration for this SSID is re-enabled
				// if one exists. Saved SSIDs are stored in quotes, hence the format string.
				if (iSmartConfig != null) {
					   WifiManager wifiManager = (WifiManager)AC.context.getSystemService(Context.WIFI_SERVICE);
					   if (wifiManager.isWifiEnabled() && Password != null) {
						   // re-enable the saved network configuration matching this SSID
						   String ssidFormat = "\"%s\"";
						   String ssidf = String.format(ssidFormat, SSID);
						   int nId = -1;
						   List<WifiConfiguration> netWorks = wifiManager.getConfiguredNetworks();
						   for (WifiConfiguration wifiConf : netWorks) {
							   if (wifiConf.SSID.equals(ssidf)) {
								   nId = wifiConf.networkId;
								   break;
							   }
						   }
						   if (nId >= 0) {
							   wifiManager.enableNetwork(nId, true);

						   }
					   }

					iSmartConfig.startConfig(Password);
				}

				if (sdk != null) {
					// password and SSID separated by a zero byte
					byte[] psk_data = (Password+"0"+SSID).getBytes();
					psk_data[Password.getBytes().length] = (byte)Integer.parseInt("00",16);
					sdk.Start(psk_data,psk_data.length);
				}

				if(deviceType == 8){
					WifiManager wm = (WifiManager)AC.context.getSystemService(Context.WIFI_SERVICE);
					// The gateway int holds the address low byte first, so 0x0101A8C0 becomes
					// 192.168.1.1.
					int i = wm.getDhcpInfo().gateway;
					String gateway = (i & 0xff)+ "."+(i >> 8 & 0xff)+ "."+(i >> 16 & 0xff) + "."+(i >> 24 & 0xff);
					SmartConfig = new SmartConfig(new SmartConfigListener() {
						@Override
						public void onSmartConfigEvent(SmtCfgEvent smtCfgEvent, Exception e) {

						}
					},new byte[3], Password, null, gateway, SSID, (byte) 0, "");
					SmartConfig.transmitSettings();
				}

				LogUtil.d(TAG, "C: Connecting...");
				// Reuse must be set before bind, which is why the socket is created unbound. The
				// socket is created only once per Receive.
				if (datagramSocket == null) { 
					datagramSocket = new DatagramSocket(null);
					datagramSocket.setReuseAddress(true);
					datagramSocket.bind(new InetSocketAddress(SERVERPORT));
				}
				// The timeout applies to each receive call, so in multi-device mode every reply
				// restarts the wait.
				datagramSocket.setSoTimeout(TimeOut);
				
				// Each reply is read into this one 64-byte buffer and parsed in place; bytes
				// beyond 64 are dropped.
				byte[] payload = new byte[64];
				DatagramPacket headPacket = new DatagramPacket(payload, payload.length);

				while (true) {
					LogUtil.d(TAG, "C: Receiving...");
					datagramSocket.receive(headPacket);
					ACMessageHead messageHead = ACMessageHead.getZMessageHead(payload);
					LogUtil.d(TAG, "C: Received:\n" + messageHead.toString());
					// bytes 8..13: major domain id, 14..15: sub domain id, 16..31: device id, 32..63: bind code
					byte[] bDomainId = new byte[8];
					System.arraycopy(payload, 8, bDomainId, 0, 8);
					long majorDomainId = 0;
					long subDomainId = 0;
					// Bytes 8..13 form a 48-bit big-endian major id, so bytes 00 00 00 00 01 02
					// give 258. Bytes 14..15 form the 16-bit sub id.
					majorDomainId += (long) (bDomainId[0] & 0xFF) << 40;
					majorDomainId += ((long) (bDomainId[1] & 0xFF) << 32);
					majorDomainId += ((long) (bDomainId[2] & 0xFF) << 24);
					majorDomainId += ((bDomainId[3] & 0xFF) << 16);
					majorDomainId += ((bDomainId[4] & 0xFF) << 8);
					majorDomainId += (bDomainId[5] & 0xFF);
					subDomainId += ((bDomainId[6] & 0xFF) << 8);
					subDomainId += (bDomainId[7] & 0xFF);
					LogUtil.d(TAG, "C: majorDomainId:" + majorDomainId + "   subDomainId:" + subDomainId);
					byte[] bDeviceId = new byte[16];
					System.arraycopy(payload, 16, bDeviceId, 0, 16);
					// All 16 bytes are decoded with the platform charset, padding included, so the
					// equals check against physicalId compares the full field.
					String physicalDeviceId = new String(bDeviceId);
					LogUtil.d(TAG, "C: physicalDeviceId:" + physicalDeviceId);
					byte[] bBindCode = new byte[32];
					System.arraycopy(payload, 32, bBindCode, 0, 32);
					String bindCode = new String(bBindCode);
					LogUtil.d(TAG, "C: bindCode:" + bindCode);
					Message msg = handler.obtainMessage();
					msg.what = ACConstant.LINK_SUC;
					// In single mode, replies from another domain or device are skipped and the
					// loop continues. In multi mode, every reply from the matching domain is
					// posted and listening continues.
					if (ismatching && majorDomainId == AC.majorDomainId) {
						if (physicalDeviceId.equals(physicalId)) {
							msg.obj = new ACDeviceBind(subDomainId, physicalDeviceId);
							handler.sendMessage(msg);
							break;
						}
					} else {
						if (majorDomainId == AC.majorDomainId) {
							flag = true;
							msg.obj = new ACDeviceBind(subDomainId, physicalDeviceId);
							handler.sendMessage(msg);
						}
					}
				}
			} catch (SocketTimeoutException e) {
				// A timeout after at least one device was posted ends the run quietly; otherwise a
				// TIMEOUT error reaches the callback.
				if (!flag) {
					Message msg = handler.obtainMessage();
					msg.what = ACConstant.LINK_ERROR;
					msg.obj = new ACException(ACException.TIMEOUT, "time out");
					handler.sendMessage(msg);
				}
			} catch (SocketException e) {
				LogUtil.d(TAG, e.toString());
				// A socket closed by stopAbleLink ends the run quietly; any other failure is reported.
				if (datagramSocket == null || !datagramSocket.isClosed()) {
					Message msg = handler.obtainMessage();
					msg.what = ACConstant.LINK_ERROR;
					msg.obj = new ACException(ACException.INTERNAL_ERROR, e.toString());
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				// Any other failure, such as an exception from a transmitter start or from parsing
				// the BSSID, is reported as INTERNAL_ERROR.
				Message msg = handler.obtainMessage();
				msg.what = ACConstant.LINK_ERROR;
				msg.obj = new ACException(ACException.INTERNAL_ERROR, e.toString());
				handler.sendMessage(msg);
			}
		}
		
		/**
		 * Called on the caller's thread by stopAbleLink. It does nothing if run has not yet
		 * created the socket, in which case run still binds and listens afterwards.
		 */
		public void closeSocket(){
			if(datagramSocket!=null){
				LogUtil.d(TAG, "C: Socket close.");
				datagramSocket.close();
			}
		}
	}
}
