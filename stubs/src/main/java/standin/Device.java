/*
 * Stand-in for a device on the local network, which cannot be had here. It has its own settings
 * (physical id, major and sub domain ids, AES key, the Wi-Fi networks it sees) and answers what
 * the SDK's local classes send, on 127.0.0.1 only:
 * - AP mode, UDP 6689: code 2 carries the SSID and password to join (answered with its status
 *   byte: 1 when it sees that network, else 0); code 1 asks for the networks it sees.
 * - local control, TCP 9689: a frame encrypted with its AES key, answered with a frame of the same
 *   code and payload, encrypted with its key. A frame it cannot decrypt gets no answer.
 * - announcements: the 64-byte datagram for device activation (to port 8689) and the code-31
 *   datagram of local discovery (to a port it is given).
 *
 * Run: java standin.Device <physical id, 16 chars> <major domain id> <sub domain id> <aes key, 16 chars>
 *      [find-port] [ssid:signal ...]; it announces itself every two seconds.
 */
package standin;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Device {
    public static final int AP_PORT = 6689, CONTROL_PORT = 9689, ACTIVATION_PORT = 8689;

    private final String physicalId;
    private final long majorDomainId, subDomainId;
    private final byte[] aesKey;
    private final Map<String, Integer> networks = new LinkedHashMap<>();
    private final String bindCode = "BIND" + Long.toHexString(System.nanoTime());
    private volatile String ssid, password;
    private DatagramSocket ap;
    private ServerSocket control;

    public Device(String physicalId, long majorDomainId, long subDomainId, String aesKey) {
        this.physicalId = physicalId;
        this.majorDomainId = majorDomainId;
        this.subDomainId = subDomainId;
        this.aesKey = aesKey.getBytes(StandardCharsets.UTF_8);
    }

    public Device sees(String ssid, int signal) {
        networks.put(ssid, signal);
        return this;
    }

    /** The network that AP mode told it to join, as "ssid/password", or null. */
    public String joined() {
        return ssid == null ? null : ssid + "/" + password;
    }

    public void start() throws Exception {
        ap = new DatagramSocket(new InetSocketAddress("127.0.0.1", AP_PORT));
        control = new ServerSocket();
        control.setReuseAddress(true);
        control.bind(new InetSocketAddress("127.0.0.1", CONTROL_PORT));
        daemon(this::serveAp);
        daemon(this::serveControl);
    }

    public void stop() throws Exception {
        ap.close();
        control.close();
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    // ---- frames: 4-byte security head, then the 8-byte message head and the payload ----

    static int crc16(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            for (int bit = 0x80; bit != 0; bit >>= 1) {
                crc <<= 1;
                if ((crc & 0x10000) != 0) {
                    crc ^= 0x11021;
                }
                if ((b & bit) != 0) {
                    crc ^= 0x1021;
                }
            }
        }
        return crc & 0xFFFF;
    }

    static byte[] message(int version, int code, byte[] payload) {
        return ByteBuffer.allocate(8 + payload.length).put((byte) version).put((byte) 0).put((byte) code).put((byte) 0)
                .putShort((short) payload.length).putShort((short) crc16(payload)).put(payload).array();
    }

    private byte[] aes(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(aesKey));
        return cipher.doFinal(data);
    }

    private static byte[] frame(byte secType, byte[] body) {
        return ByteBuffer.allocate(4 + body.length).putShort((short) body.length).put(secType).put((byte) 0).put(body).array();
    }

    // ---- AP mode ----

    private void serveAp() {
        byte[] buf = new byte[600];
        while (!ap.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                ap.receive(packet);
                ByteBuffer in = ByteBuffer.wrap(buf, 0, packet.getLength());
                int length = in.getShort() & 0xFFFF;
                in.getShort();
                byte[] message = new byte[length];
                in.get(message);
                int code = message[2] & 0xFF;
                byte[] payload = Arrays.copyOfRange(message, 8, message.length);
                byte[] answer;
                if (code == 2) {
                    ssid = new String(payload, 0, 32, StandardCharsets.UTF_8).trim();
                    password = new String(payload, 32, payload.length - 32, StandardCharsets.UTF_8).trim();
                    answer = new byte[]{(byte) (networks.containsKey(ssid) ? 1 : 0), 0, 0, 0};
                } else if (code == 1) {
                    ByteBuffer list = ByteBuffer.allocate(512).put((byte) networks.size());
                    for (Map.Entry<String, Integer> n : networks.entrySet()) {
                        byte[] name = n.getKey().getBytes(StandardCharsets.UTF_8);
                        list.put((byte) name.length).put((byte) (int) n.getValue()).put(name);
                    }
                    answer = Arrays.copyOf(list.array(), list.position());
                } else {
                    continue;
                }
                byte[] reply = frame((byte) 0, message(0, code, answer));
                ap.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            } catch (Exception e) {
                // closed, or a datagram it does not read
            }
        }
    }

    // ---- local control ----

    private void serveControl() {
        while (!control.isClosed()) {
            try (Socket s = control.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                int length = in.readUnsignedShort();
                byte secType = in.readByte();
                in.readByte();
                byte[] body = new byte[length];
                in.readFully(body);
                byte[] message;
                try {
                    message = aes(Cipher.DECRYPT_MODE, body);
                } catch (Exception wrongKey) {
                    continue;
                }
                byte[] payload = Arrays.copyOfRange(message, 8, message.length);
                OutputStream out = s.getOutputStream();
                out.write(frame(secType, aes(Cipher.ENCRYPT_MODE, message(message[0], message[2] & 0xFF, payload))));
                out.flush();
                Thread.sleep(200);
            } catch (Exception e) {
                // closed
            }
        }
    }

    // ---- announcements ----

    private byte[] domains() {
        return ByteBuffer.allocate(8).putShort((short) (majorDomainId >> 32)).putInt((int) majorDomainId).putShort((short) subDomainId).array();
    }

    private static byte[] fixed(String text, int size) {
        return Arrays.copyOf(text.getBytes(StandardCharsets.UTF_8), size);
    }

    private static void send(byte[] data, int port) throws Exception {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), port));
        }
    }

    /** The 64-byte datagram that a device sends once it is on the network: head, domain ids, physical id, bind code. */
    public void announceActivation() throws Exception {
        byte[] rest = ByteBuffer.allocate(56).put(domains()).put(fixed(physicalId, 16)).put(fixed(bindCode, 32)).array();
        send(message(0, 3, rest), ACTIVATION_PORT);
    }

    /** The code-31 datagram of local discovery: its ip, physical id and domain ids. */
    public void announceLocal(int port) throws Exception {
        byte[] payload = ByteBuffer.allocate(28).put(new byte[]{127, 0, 0, 1}).put(fixed(physicalId, 16)).put(domains()).array();
        send(message(1, 31, payload), port);
    }

    public static void main(String[] args) throws Exception {
        Device device = new Device(args[0], Long.parseLong(args[1]), Long.parseLong(args[2]), args[3]);
        int findPort = args.length > 4 ? Integer.parseInt(args[4]) : 0;
        for (int i = 5; i < args.length; i++) {
            device.sees(args[i].split(":")[0], Integer.parseInt(args[i].split(":")[1]));
        }
        device.start();
        System.out.println("device stand-in " + args[0] + " on 127.0.0.1");
        while (true) {
            device.announceActivation();
            if (findPort > 0) {
                device.announceLocal(findPort);
            }
            Thread.sleep(2000);
        }
    }
}
