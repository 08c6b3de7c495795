/*
 * Runs the SDK's device set-up and local-control classes under Robolectric against Device objects
 * that answer over loopback UDP and TCP. setUp shapes the shadowed Wi-Fi state: connected SSID
 * home, one WPA2 scan result, a DHCP gateway and one saved network with id 0. ACDeviceActivator
 * reports through callbacks. ACDeviceApLink, ACDeviceApWifi, ACDeviceLocalFind and
 * ACDeviceLocalControl run on their own threads and post results to handler, which copies each
 * Message into last[0]. handled() waits for that copy, so a test clears last[0] before starting
 * each new runnable, and the static broadcast address set in setUp is restored in tearDown.
 */
package com.bradalin.cloudservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bradalin.common.ACConfiguration;
import com.bradalin.common.ACConstant;
import com.bradalin.service.ACDeviceBind;
import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMessage;
import com.bradalin.service.ACMessageHead;
import com.bradalin.service.ACSecHead;
import com.bradalin.service.ACWifiInfo;
import com.integrity_project.smartconfiglib.SmartConfig;
import com.integrity_project.smartconfiglib.SmartConfigListener;
import com.pelrovia.api.Sniffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.Device;
import yhq.jad.easysdk.EasySdk;

/** Device set-up and local control against the device stand-in. */
@RunWith(Sdk.Runner.class)
public class DeviceSetupTest {
    /**
     * Device with domain 7, matching AC.init below, and subdomain 3; it reports the two networks
     * it sees, with signals -40 and -70, to AP-mode scans, and its key is the one control() must
     * use.
     */
    private final Device device = new Device("DEV0000000000001", 7, 3, "0123456789abcdef").sees("home", -40).sees("cafe", -70);
    /**
     * One-element array so the anonymous handler can store into it; tests reset it to null before
     * each run.
     */
    private final Message[] last = new Message[1];
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Copies the message, since the looper recycles the original once handleMessage
            // returns and the test reads it later.
            last[0] = Message.obtain(msg);
        }
    };

    @Before
    public void setUp() {
        // Domain id 7 is what activation and local find compare against, so devices built with 8
        // must be ignored.
        AC.init(RuntimeEnvironment.getApplication(), "test-domain", 7);
        // Points the SDK's broadcasts at loopback for these tests; tearDown puts back the
        // all-hosts value.
        ACConfiguration.BROADCAST_ADDR = "127.0.0.1";
        WifiManager wifi = (WifiManager) AC.context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // This connected SSID is what getSSID returns in the activation test.
        shadowOf(info).setSSID("home");
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(wifi).setConnectionInfo(info);
        ScanResult home = new ScanResult();
        home.SSID = "home";
        home.capabilities = "[WPA2-PSK-CCMP]";
        shadowOf(wifi).setScanResults(Collections.singletonList(home));
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 192 | 168 << 8 | 7 << 16 | 1 << 24;
        shadowOf(wifi).setDhcpInfo(dhcp);
        WifiConfiguration saved = new WifiConfiguration();
        // WifiConfiguration keeps SSIDs in quotes; as the first network added it gets id 0, which
        // type 6 later enables.
        saved.SSID = "\"home\"";
        assertEquals(0, wifi.addNetwork(saved));
    }

    /** Keeps the gateway that type 8 hands to the SmartConfig library. */
    @Implements(SmartConfig.class)
    public static class ShadowSmartConfig {
        /**
         * Static because Robolectric makes a shadow per instance, and the test reads the value
         * after all nine types have run.
         */
        static String gateway;

        @Implementation
        protected void __constructor__(SmartConfigListener listener, byte[] freeData, String password, byte[] key,
                String gateway, String ssid, byte options, String deviceName) {
            ShadowSmartConfig.gateway = gateway;
        }
    }

    /** Keeps the bytes that type 7 hands to the EasySdk library. */
    @Implements(EasySdk.class)
    public static class ShadowEasySdk {
        static byte[] data;

        @Implementation
        protected void Start(byte[] data, int length) {
            ShadowEasySdk.data = data;
        }
    }

    @After
    public void tearDown() {
        ACConfiguration.BROADCAST_ADDR = "255.255.255.255";
    }

    /**
     * Blocks in Sdk.await until the handler has stored a message, then fails the test with a
     * message if none arrived.
     */
    private Message handled() throws Exception {
        Sdk.await(() -> last[0] != null);
        assertNotNull("no message", last[0]);
        return last[0];
    }

    @Test
    @Config(shadows = {ShadowSmartConfig.class, ShadowEasySdk.class})
    public void everyVendorTypeActivatesTheAnnouncingDevice() throws Exception {
        // The stranger differs only in physical id and otherDomain only in domain; both announce
        // before the real device each round, so a callback for the wrong one would fail the id
        // checks.
        Device stranger = new Device("DEV0000000000002", 7, 3, "0123456789abcdef");
        Device otherDomain = new Device("DEV0000000000001", 8, 3, "0123456789abcdef");
        // Types 0 through 8, each with a new activator on the same shadowed Wi-Fi state.
        for (int type = 0; type <= 8; type++) {
            ACDeviceActivator activator = new ACDeviceActivator(type);
            assertEquals("home", activator.getSSID());
            Sdk.Result<ACDeviceBind> result = new Sdk.Result<>();
            activator.startAbleLink("home", "sécret", "DEV0000000000001", 3000, result);
            // Up to 100 rounds of announcements with a wait of 30 each, stopping once the callback
            // has landed, so the moment the activator starts listening does not matter.
            for (int i = 0; i < 100 && !result.done; i++) {
                stranger.announceActivation();
                otherDomain.announceActivation();
                device.announceActivation();
                Sdk.await(() -> result.done, 30);
            }
            assertTrue("type " + type, result.value != null);
            assertEquals("DEV0000000000001", result.value.getPhysicalDeviceId());
            assertEquals(3, result.value.getSubDomainId());
            // A successful run leaves the activator no longer linking.
            assertTrue(!activator.isAbleLink());
            if (type == 3) {
                // The password has six characters, one of them two bytes in UTF-8, so passLen is
                // 7; the SSID home gives ssidLen 4.
                assertEquals(7, activator.xmitter.passLen);
                assertEquals(4, activator.xmitter.ssidLen);
            }
        }
        // The shadows keep the last values handed to the libraries: the dotted gateway from setUp
        // and, for type 7, the password bytes, a NUL, then the SSID.
        assertEquals("192.168.7.1", ShadowSmartConfig.gateway);
        assertEquals("sécret\0home", new String(ShadowEasySdk.data, "UTF-8"));
        // type 6 enables the saved network of that name, id 0
        WifiManager wifi = (WifiManager) AC.context.getSystemService(Context.WIFI_SERVICE);
        assertEquals(0, (int) shadowOf(wifi).getLastEnabledNetwork().first);
    }

    @Test
    public void activationListsEveryDeviceOfTheDomain() throws Exception {
        Device second = new Device("DEV0000000000002", 7, 4, "0123456789abcdef");
        Device otherDomain = new Device("DEV0000000000003", 8, 3, "0123456789abcdef");
        ACDeviceActivator activator = new ACDeviceActivator(1);
        List<List<ACDeviceBind>> lists = new ArrayList<>();
        // Without a physical id the callback takes a list; each call's list is copied so later
        // changes to it cannot alter what was recorded.
        activator.startAbleLink("home", "secret", 3000, new PayloadCallback<List<ACDeviceBind>>() {
            public void success(List<ACDeviceBind> devices) {
                lists.add(new ArrayList<>(devices));
            }

            public void error(ACException e) {
            }
        });
        // Sdk.await with a condition that never holds acts as a pause of 30 between announcement
        // rounds.
        for (int i = 0; i < 20; i++) {
            device.announceActivation();
            second.announceActivation();
            otherDomain.announceActivation();
            Sdk.await(() -> false, 30);
        }
        activator.stopAbleLink();
        // Twenty rounds give exactly two callbacks even though each device announced twenty times,
        // and the second list holds the second device at index 1.
        assertEquals(2, lists.size());
        assertEquals("DEV0000000000002", lists.get(1).get(1).getPhysicalDeviceId());
        // a later run that finds nothing times out
        assertEquals(ACException.TIMEOUT, Sdk.fails(r -> activator.startAbleLink("home", "secret", 300, r)));
    }

    @Test
    public void activationTimesOutWithNoDeviceAndFailsWithTheAnnouncementPortTaken() throws Exception {
        ACDeviceActivator activator = new ACDeviceActivator(0);
        activator.getSSID();
        // With no device announcing this id, a timeout of 300 ends in TIMEOUT.
        assertEquals(ACException.TIMEOUT, Sdk.fails(r -> activator.startAbleLink("home", "secret", "DEV0000000000009", 300, r)));
        // Holding UDP port 8689 makes the same start fail with INTERNAL_ERROR rather than time
        // out; try-with-resources frees the port again.
        try (DatagramSocket taken = new DatagramSocket(8689)) {
            assertEquals(ACException.INTERNAL_ERROR, Sdk.fails(r -> activator.startAbleLink("home", "secret", "DEV0000000000009", 300, r)));
        }
    }

    @Test
    public void snifferHandsItsMagicDatagramsToTheListener() throws Exception {
        Sniffer sniffer = Sniffer.getInstance();
        List<String> online = new ArrayList<>();
        // The listener collects the strings the sniffer hands over.
        sniffer.listener = online::add;
        sniffer.startSniffer("home", "secret");
        try (DatagramSocket socket = new DatagramSocket()) {
            // Sends two datagrams, one led by byte 1 and one led by sniffer.magic; only the second
            // may reach the listener.
            for (byte first : new byte[]{1, sniffer.magic}) {
                socket.send(new DatagramPacket(new byte[]{first, 9}, 2, InetAddress.getByName("127.0.0.1"), sniffer.port));
            }
        }
        Sdk.await(() -> !online.isEmpty(), 2000);
        // An extra pause of 100 after the first delivery gives a wrongly accepted datagram time to
        // show up before the count is checked.
        Sdk.await(() -> false, 100);
        sniffer.stopSniffer();
        assertEquals(1, online.size());
        // The reported string carries the sender's loopback address.
        assertTrue(online.get(0).contains("127.0.0.1"));
    }

    @Test
    public void apModeGivesTheNetworkAndListsWhatTheDeviceSees() throws Exception {
        // Device.start brings up the device's service; finally stops it so the last run can check
        // the timeout.
        device.start();
        try {
            new Thread(new ACDeviceApLink(2000, "home", "secret", handler)).start();
            Message link = handled();
            // ApLink posts what 3 with the byte 1 as obj, and the device records the SSID and
            // password joined by a slash.
            assertEquals(3, link.what);
            assertEquals((byte) 1, link.obj);
            assertEquals("home/secret", device.joined());
            // a password longer than 32 bytes reaches the device whole
            last[0] = null;
            new Thread(new ACDeviceApLink(2000, "home", "a-passphrase-of-forty-bytes-for-the-lan", handler)).start();
            assertEquals(3, handled().what);
            assertEquals("home/a-passphrase-of-forty-bytes-for-the-lan", device.joined());

            last[0] = null;
            new Thread(new ACDeviceApWifi(2000, handler)).start();
            // ApWifi posts the networks the device sees in the order given to sees, so index 1 is
            // the one at -70.
            List<ACWifiInfo> networks = (List<ACWifiInfo>) handled().obj;
            assertEquals("home", networks.get(0).ssid);
            assertEquals(-70, networks.get(1).signal);
        } finally {
            device.stop();
        }
        last[0] = null;
        // With the device stopped, a scan of 300 posts an ACException whose code is TIMEOUT.
        new Thread(new ACDeviceApWifi(300, handler)).start();
        assertEquals(ACException.TIMEOUT, ((ACException) handled().obj).getErrorCode());
    }

    @Test
    public void localFindListsEachDeviceOnceAndSkipsOtherDomains() throws Exception {
        // Bound to loopback on a free port, which the devices announce to; the receive timeout
        // keeps each blocking receive from waiting longer than 100.
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
        socket.setSoTimeout(100);
        new Thread(new ACDeviceLocalFind(socket, 1000, handler)).start();
        Device otherDomain = new Device("DEV0000000000004", 8, 3, "0123456789abcdef");
        // Three announcements from each device still yield one entry, so repeats are merged and
        // the domain 8 device is left out.
        for (int i = 0; i < 3; i++) {
            device.announceLocal(socket.getLocalPort());
            otherDomain.announceLocal(socket.getLocalPort());
        }
        Message found = handled();
        socket.close();
        assertEquals(1, found.what);
        List<ACDeviceFind> finds = (List<ACDeviceFind>) found.obj;
        assertEquals(1, finds.size());
        assertEquals("DEV0000000000001", finds.get(0).getPhysicalDeviceId());
        assertEquals("127.0.0.1", finds.get(0).getIp());
        // The find result is also stored in ACConstant.deviceFinds, the list the local online
        // checks read.
        assertEquals(finds, ACConstant.deviceFinds);
    }

    /**
     * Builds a security type 2 message with code 65 and the payload length in its head, clears
     * last[0], and runs ACDeviceLocalControl to loopback on its own thread with the given key and
     * timeout.
     */
    private void control(String key, int timeout) {
        byte[] payload = "turn on".getBytes();
        ACSecHead sec = new ACSecHead();
        sec.setSecType((byte) 2);
        ACMessage message = new ACMessage(sec, new ACMessageHead((short) 0, (short) 1, (short) 65, (short) 0, payload.length, 0), null, payload);
        last[0] = null;
        new Thread(new ACDeviceLocalControl(key, "127.0.0.1", message, timeout, handler)).start();
    }

    @Test
    public void localControlSendsAnAesFrameAndReadsTheAnswer() throws Exception {
        device.start();
        try {
            // The matching key gets an answer echoing code 65 and the payload; the wrong key gets
            // no answer and ends in TIMEOUT after 500.
            control("0123456789abcdef", 2000);
            ACMessage answer = (ACMessage) handled().obj;
            assertEquals(65, answer.getMessageHead().getMsgCode());
            assertEquals("turn on", new String(answer.getMsgPayload()));

            control("fedcba9876543210", 500);
            assertEquals(ACException.TIMEOUT, ((ACException) handled().obj).getErrorCode());
        } finally {
            device.stop();
        }
        // Once the device is stopped, the same call reports LOCAL_DEVICE_OFFLINE instead of a
        // timeout.
        control("0123456789abcdef", 500);
        assertEquals(ACException.LOCAL_DEVICE_OFFLINE, ((ACException) handled().obj).getErrorCode());

        // a reply that arrives in two pieces is read whole
        byte[] payload = "on".getBytes();
        // Reply with code 66, encrypted with the device key, whose TCP frame is written in two
        // parts below.
        ACMessage reply = new ACMessage(new ACSecHead(), new ACMessageHead((short) 0, (short) 1, (short) 66, (short) 0, payload.length, 0), null, payload);
        reply.setAesKey("0123456789abcdef".getBytes());
        byte[] frame = reply.getTCPBytes();
        // This socket takes the device's place on port 9689 of loopback, where control() connects.
        try (ServerSocket slowDevice = new ServerSocket(9689, 1, InetAddress.getByName("127.0.0.1"))) {
            control("0123456789abcdef", 2000);
            try (Socket s = slowDevice.accept()) {
                // Writes the first 6 bytes, then the rest after 300, so the reader must keep
                // reading until the frame is complete.
                s.getOutputStream().write(frame, 0, 6);
                s.getOutputStream().flush();
                Thread.sleep(300);
                s.getOutputStream().write(frame, 6, frame.length - 6);
                ACMessage answer = (ACMessage) handled().obj;
                assertEquals(66, answer.getMessageHead().getMsgCode());
                assertEquals("on", new String(answer.getMsgPayload()));
            }
        }
    }
}
