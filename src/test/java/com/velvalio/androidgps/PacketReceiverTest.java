/*
 * Drives GPSService's UDP traffic against a loopback socket that the code here plays the server
 * with. It reads the service's packets, skipping heartbeats, and answers with frames built by
 * hand. It then checks the service's headMark, its pending sentPackets map, its monitorId and the
 * broadcasts it sends. receive() must run before send(), because send() replies to the address
 * that receive() records. Tests that need a logged-in service call login() first, which answers
 * the login and the two requests that follow it.
 */
package com.velvalio.androidgps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/** PacketReceiver against a socket the test plays the server with (the web stand-in answers GeoUtils). */
@RunWith(AppTestRunner.class)
public class PacketReceiverTest {
    /**
     * The client id handed out in the login reply. Pushes carrying any other id are neither
     * broadcast nor acknowledged.
     */
    static final int ID = 0x1234;
    StandIns servers;
    DatagramSocket server;
    SocketAddress app;
    GPSService service;

    @Before
    public void start() throws Exception {
        servers = Host.startServers();
        // Port 0 lets the system pick a free port, and the service is pointed at it below.
        server = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // A ten-second timeout makes a packet that never comes fail the test instead of blocking
        // it forever.
        server.setSoTimeout(10000);
        GPSData data = (GPSData) RuntimeEnvironment.getApplication();
        data.setUserInfo(new String[] { "OK", "1", "fleet", "fleet123" });
        data.setServerIp("127.0.0.1");
        data.setPort(server.getLocalPort());
        service = Robolectric.buildService(GPSService.class).create().get();
    }

    @After
    public void stop() {
        // Stops the service's threads before the socket and the servers go away.
        service.onDestroy();
        server.close();
        servers.stop();
    }

    /** The service's next packet other than a heartbeat. */
    byte[] receive() throws Exception {
        DatagramPacket p = new DatagramPacket(new byte[512], 512);
        // Byte 2 is the packet type, and type 0 packets (heartbeats) are skipped however many
        // arrive.
        do {
            server.receive(p);
        } while (p.getData()[2] == 0);
        // Kept so that send() can reply. Calling send() before any receive() would leave the
        // address null.
        app = p.getSocketAddress();
        return Arrays.copyOf(p.getData(), p.getLength());
    }

    /** Sends a packet; body items are bytes (Integer), length-prefixed UTF-16LE strings or raw byte[]. */
    void send(int type, int id, int seq, Object... body) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (Object o : body) {
            // A string becomes UTF-16LE behind a two-byte byte-count prefix, so "10001" is 10
            // bytes preceded by 0A 00. Only lengths under 256 fit the single length byte.
            byte[] s = o instanceof String ? ((String) o).getBytes(StandardCharsets.UTF_16LE) : null;
            if (s != null) b.write(new byte[] { (byte) s.length, 0 });
            // An Integer adds one byte, its low 8 bits. Any other item must be a byte[], or the
            // cast throws.
            if (o instanceof Integer) b.write((Integer) o);
            else b.writeBytes(s != null ? s : (byte[]) o);
        }
        // Header layout is 7E 5E, type, id little-endian, two zero bytes, 3, seq little-endian,
        // body length, then 0. For example, send(1, 0x1234, 7, 1) gives 7E 5E 01 34 12 00 00 03 07
        // 00 01 00, then the body 01, then the tail.
        byte[] head = { 0x7E, 0x5E, (byte) type, (byte) id, (byte) (id >> 8), 0, 0, 3, (byte) seq, (byte) (seq >> 8), (byte) b.size(), 0 };
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        p.writeBytes(head);
        p.writeBytes(b.toByteArray());
        // The tail is a zero checksum byte and the end marker 0x7F.
        p.write(new byte[] { 0, 0x7F });
        server.send(new DatagramPacket(p.toByteArray(), p.size(), app));
    }

    /** The position block of 0x03/0x83/0x84: at 106.5 E, 29.5 N, 2026-01-02 03:04:05. */
    static Object[] position(String bus) {
        // Bus id string, status byte 82, 22 raw bytes and five strings, the first being the
        // address. The date is 26,1,2,3,4,5. The pairs 106,30 and 29,30 give the asserted 106.5
        // and 29.5.
        return new Object[] { bus, 82, new byte[] { 26, 1, 2, 3, 4, 5, 4, 2, 106, 30, 0, 0, 29, 30, 0, 0, 30, 45, 60, 8, 1, 25 },
                "重庆市", "", "", "", "" };
    }

    static Object[] join(Object[] a, Object... b) {
        // List.of throws on null items, so neither array may contain null.
        List<Object> all = new ArrayList<>(List.of(a));
        all.addAll(List.of(b));
        return all.toArray();
    }

    static List<Intent> broadcasts(String action, int msg) {
        List<Intent> out = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // A broadcast without a "msg" extra counts as msg 0.
            if (("com.velvalio.broadcast." + action).equals(i.getAction()) && i.getIntExtra("msg", 0) == msg) out.add(i);
        }
        return out;
    }

    static int seq(byte[] p) {
        // Bytes 8 and 9 hold the sequence little-endian. Masking with 0xFF stops sign extension,
        // so bytes 0xFF 0x00 read as 255, not -1.
        return (p[8] & 0xFF) | (p[9] & 0xFF) << 8;
    }

    /** Answers the login and the status and alarm requests that follow it. */
    void login() throws Exception {
        byte[] login = receive();
        // Result byte 1 accepts the login and carries the client id.
        send(1, ID, seq(login), 1);
        // Waiting until two requests are pending ensures both have been sent before they are read.
        Host.waitFor(() -> service.sentPackets.size() == 2);
        for (int i = 0; i < 2; i++) {
            byte[] request = receive();
            // Each request is answered by echoing its type and sequence with an empty body.
            send(request[2], ID, seq(request));
        }
        // The service has adopted the id and every request has been acknowledged.
        Host.waitFor(() -> service.headMark == ID && service.sentPackets.isEmpty());
    }

    @Test
    public void loginReplies() throws Exception {
        byte[] login = receive();
        assertEquals(1, login[2]);
        // Result 0 with id 0 refuses the login.
        send(1, 0, seq(login), 0);
        assertArrayEquals(login, receive()); // refused: the login goes again
        assertEquals(0, service.headMark);
        send(1, ID, seq(login), 1);
        Host.waitFor(() -> service.sentPackets.size() == 2);
        assertEquals(ID, service.headMark);
        // After acceptance the service asks for statuses (type 2) and then alarms (type 4), both
        // carrying the new id.
        byte[] status = receive(), alarms = receive();
        assertEquals(2, status[2]);
        assertEquals(4, alarms[2]);
        assertEquals(ID, (status[3] & 0xFF) | (status[4] & 0xFF) << 8);
        assertEquals(1, broadcasts("tabs", 3).size());
        send(2, ID, seq(status));
        send(4, ID, seq(alarms));
        // Pending packets are keyed by their sequence as a decimal string. A reply with that
        // sequence removes the entry.
        Host.waitFor(() -> !service.sentPackets.containsKey(Integer.toString(seq(status)))
                && !service.sentPackets.containsKey(Integer.toString(seq(alarms))));
    }

    @Test
    public void pushesAreReadAckedAndOnlyForThisClient() throws Exception {
        login();
        send(0x82, 0x9999, 70, "10001", 84, new byte[] { 26, 1, 2, 3, 4, 5 }); // another client's
        send(0x82, ID, 71, "10001", 82, new byte[] { 26, 11, 12, 13, 14, 15 });
        Host.waitFor(() -> broadcasts("tabs", 5).size() == 1);
        // The first non-heartbeat packet to arrive is the ack for sequence 71, so none came for
        // the other client's push 70.
        byte[] ack = receive();
        assertEquals((byte) 0x82, ack[2]);
        assertEquals(71, seq(ack));
        Bundle status = broadcasts("tabs", 5).get(0).getBundleExtra("Status");
        assertEquals("10001", status.getString("BusId"));
        assertEquals("82", status.getString("StatusId"));
        // Year byte 26 is shown as 2026, and the six date bytes become the Time string.
        assertEquals("2026-11-12 13:14:15", status.getString("Time"));

        // The alarm push is the position block followed by alarm id 35 and two value strings.
        send(0x84, ID, 72, join(position("10002"), 35, "90", "60"));
        Host.waitFor(() -> broadcasts("tabs", 7).size() == 1);
        ack = receive();
        assertEquals((byte) 0x84, ack[2]);
        assertEquals(72, seq(ack));
        Map<?, ?> alarm = (Map<?, ?>) broadcasts("tabs", 7).get(0).getSerializableExtra("Data");
        assertEquals("10002", alarm.get("BusId"));
        assertEquals(35, alarm.get("AlarmId"));
        assertEquals("90", alarm.get("AlarmVal"));
        assertEquals("60", alarm.get("AlarmPreVal"));
        assertEquals("2026-01-02 03:04:05", alarm.get("Time"));
        assertEquals(60, alarm.get("Speed"));
        assertEquals(90, alarm.get("Angle"));
        assertEquals("重庆市", alarm.get("Address"));
        assertEquals(106.5, (Double) alarm.get("Lon"), 1e-9);
        assertEquals(29.5, (Double) alarm.get("Lat"), 1e-9);
    }

    /** Hands the service's handler a request as the app's screens do. */
    void ask(int what, String bus, int type, int value) {
        Bundle b = new Bundle();
        b.putString("BusId", bus);
        b.putByte("type", (byte) type);
        b.putByte("value", (byte) value);
        Message m = service.handler.obtainMessage(what);
        m.setData(b);
        m.sendToTarget();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static Map<?, ?> last(List<Intent> broadcasts) {
        return (Map<?, ?>) broadcasts.get(broadcasts.size() - 1).getSerializableExtra("Data");
    }

    @Test
    public void realtimeRepliesPushesAndCommandResults() throws Exception {
        login();
        // Message 9 makes the service send a type 3 request for that vehicle.
        ask(9, "10001", 0, 0);
        byte[] request = receive();
        assertEquals(3, request[2]);
        // A leading byte 1 precedes the block. With no map position, GLon and GAddress come from
        // the web server's conversion.
        send(3, ID, seq(request), join(new Object[] { 1 }, position("10001"))); // no map position: the web service converts
        Host.waitFor(() -> broadcasts("tabs", 2).size() == 1);
        assertEquals("10001", service.monitorId);
        assertEquals("106.503846", last(broadcasts("tabs", 2)).get("GLon"));
        assertEquals("重庆市重庆市九龙坡区杨家坪正街杨家坪步行街", last(broadcasts("tabs", 2)).get("GAddress"));
        ask(9, "10002", 0, 0);
        request = receive();
        // The trailing eight bytes are a map position: 106,33 gives 106 + 33/60 = 106.55, asserted
        // below.
        send(3, ID, seq(request), join(new Object[] { 1 }, join(position("10002"), new byte[] { 106, 33, 0, 0, 29, 33, 0, 0 })));
        Host.waitFor(() -> broadcasts("tabs", 2).size() == 2);
        assertEquals("10002", service.monitorId);
        assertEquals(106.55, (Double) last(broadcasts("tabs", 2)).get("GLon"), 1e-9);
        // newBus is true because the monitored vehicle changed from 10001 to 10002.
        assertTrue(broadcasts("tabs", 2).get(1).getBooleanExtra("newBus", false));

        // Ignored, so only the next push produces the third broadcast.
        send(0x83, ID, 80, position("10001")); // not the monitored vehicle
        send(0x83, ID, 81, join(position("10002"), new byte[] { 106, 33, 0, 0, 29, 33, 0, 0 }));
        Host.waitFor(() -> broadcasts("tabs", 2).size() == 3);
        assertEquals("10002", last(broadcasts("tabs", 2)).get("BusId"));
        // newBus is false when the push is for the vehicle already monitored.
        assertFalse(broadcasts("tabs", 2).get(2).getBooleanExtra("newBus", true));

        // Message 6 sends a type 5 control request, and message 8 sends a type 6 setting request.
        ask(6, "10002", 5, 0);
        byte[] control = receive();
        ask(8, "10002", 9, 1);
        byte[] setting = receive();
        assertEquals(5, control[2]);
        assertEquals(6, setting[2]);
        send(5, ID, seq(control), 0); // not done yet: stays pending
        // The setting reply's result 5 is broadcast as businfo msg 4 and clears that request.
        send(6, ID, seq(setting), 5);
        Host.waitFor(() -> broadcasts("businfo", 4).size() == 1);
        assertEquals(5, broadcasts("businfo", 4).get(0).getByteExtra("result", (byte) 0));
        assertEquals(0, broadcasts("businfo", 3).size());
        // Only the control request, answered with result 0, is still pending.
        assertEquals(1, service.sentPackets.size());
        // Result 2 completes the control request, so it is broadcast as businfo msg 3 and removed.
        send(5, ID, seq(control), 2);
        Host.waitFor(() -> broadcasts("businfo", 3).size() == 1);
        assertEquals(2, broadcasts("businfo", 3).get(0).getByteExtra("result", (byte) 0));
        assertTrue(service.sentPackets.isEmpty());
    }
}
