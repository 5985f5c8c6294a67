// Stand-in for the UDP communication server the app's GPSService talks to (login, heartbeat,
// status/alarm/realtime pushes, remote control and settings), on 127.0.0.1 only.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class UdpServerStandIn {
    private static final class Session {
        final int id; final String user; final SocketAddress address;
        int pushSeq; String watchBus; ScheduledFuture<?> watchTask;
        final Set<Integer> unacked = new HashSet<>();
        Session(int id, String user, SocketAddress address) { this.id = id; this.user = user; this.address = address; }
    }

    private final FleetData data;
    private final DatagramSocket socket;
    private final Map<SocketAddress, Session> sessions = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(0x1001);
    private final AtomicInteger acks = new AtomicInteger();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "udp-standin-push"); t.setDaemon(true); return t;
    });
    private volatile long pushIntervalMillis = 5000;
    private volatile boolean silent;

    private UdpServerStandIn(FleetData data, int port) throws SocketException {
        this.data = data;
        // Bound to the loopback address only, so unlike the real server it cannot be reached from
        // another device.
        this.socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
    }

    /** Binds 127.0.0.1:port (0 = any free port) and starts the receive thread. */
    public static UdpServerStandIn start(FleetData data, int port) throws SocketException {
        UdpServerStandIn s = new UdpServerStandIn(data, port);
        Thread t = new Thread(s::receiveLoop, "udp-standin-receive");
        t.setDaemon(true);
        t.start();
        return s;
    }
    public int port() { return socket.getLocalPort(); }
    public void stop() { timer.shutdownNow(); socket.close(); }
    public void setPushIntervalMillis(long millis) {
        pushIntervalMillis = millis;
        for (Session s : sessions.values()) synchronized (s) { if (s.watchBus != null) watch(s, s.watchBus); }
    }
    /** When silent, every packet is read and dropped and nothing is pushed. */
    public void setSilent(boolean silent) { this.silent = silent; }
    /** Number of 0x82/0x84 acks received so far. */
    public int ackCount() { return acks.get(); }
    /** Pushes (0x82/0x84) sent to all clients and not yet acked. */
    public int unackedCount() {
        int n = 0;
        for (Session s : sessions.values()) synchronized (s) { n += s.unacked.size(); }
        return n;
    }

    /** Stores a new alarm and pushes it (0x84) to every logged-in client that sees the vehicle. */
    public void raiseAlarm(String busId, int alarmId, String value, String previousValue) {
        FleetData.Alarm a = data.addAlarm(busId, alarmId, value, previousValue);
        for (Session s : sessions.values()) if (sees(s, busId)) pushAlarm(s, a);
    }
    /** Changes a vehicle's status and pushes 0x82 to every logged-in client that sees it. */
    public void setStatus(String busId, int statusId) {
        if (!data.setStatus(busId, statusId)) return;
        FleetData.Vehicle v = data.vehicle(busId);
        for (Session s : sessions.values()) if (sees(s, busId)) pushStatus(s, v);
    }

    private boolean sees(Session s, String busId) { return data.canSee(data.userByName(s.user), busId); }

    private void receiveLoop() {
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
                if (!silent) handle(p.getSocketAddress(), java.util.Arrays.copyOf(p.getData(), p.getLength()));
            } catch (IOException e) {
                if (!socket.isClosed()) System.err.println("udp stand-in: " + e);
            } catch (RuntimeException e) {
                System.err.println("udp stand-in: dropped a malformed packet: " + e);
            }
        }
    }

    private void handle(SocketAddress from, byte[] b) throws IOException {
        if (b.length < 14 || (b[0] & 0xFF) != 0x7E || (b[1] & 0xFF) != 0x5E) return;
        int type = b[2] & 0xFF, id = le32(b, 3), seq = le16(b, 8), len = le16(b, 10);
        if (b.length < 12 + len + 2 || b[12 + len] != xor(b, 12, 12 + len)) return; // bad length or checksum
        Reader r = new Reader(b, 12);
        if (type == 0x01) { login(from, seq, r.str(), r.str()); return; }
        Session s = sessions.get(from);
        if (s == null || s.id != id) return; // not logged in
        switch (type) {
            case 0x00 -> send(s.address, reply(0x00, s.id, seq));
            case 0x02 -> {
                send(s.address, reply(0x02, s.id, seq));
                for (FleetData.Vehicle v : data.vehiclesOf(data.userByName(s.user))) pushStatus(s, v);
            }
            case 0x04 -> {
                send(s.address, reply(0x04, s.id, seq));
                for (FleetData.Alarm a : data.alarmsOf(data.userByName(s.user))) pushAlarm(s, a);
            }
            case 0x03 -> realtime(s, seq, r.str());
            case 0x05 -> {
                String bus = r.str();
                int result = sees(s, bus) ? data.control(bus, r.u8()) : 3;
                send(s.address, reply(0x05, s.id, seq).u8(result));
            }
            case 0x06 -> {
                String bus = r.str();
                int setType = r.u8(); r.u8(); // fixed 0x01
                int value = r.u8();
                int result = sees(s, bus) ? data.setting(bus, setType, value) : 3;
                send(s.address, reply(0x06, s.id, seq).u8(result));
            }
            case 0x82, 0x84 -> { synchronized (s) { s.unacked.remove(seq); } acks.incrementAndGet(); }
            default -> { }
        }
    }

    private void login(SocketAddress from, int seq, String user, String password) throws IOException {
        if (!data.checkLogin(user, password)) { send(from, reply(0x01, 0, seq).u8(0)); return; }
        String name = data.userByName(user).name;
        Session old = sessions.get(from), s = old;
        if (old == null || !old.user.equals(name)) {
            if (old != null) synchronized (old) { if (old.watchTask != null) old.watchTask.cancel(false); }
            s = new Session(nextId.getAndIncrement(), name, from);
            sessions.put(from, s);
        }
        send(from, reply(0x01, s.id, seq).u8(1));
    }

    private void realtime(Session s, int seq, String busId) throws IOException {
        FleetData.Vehicle v = sees(s, busId) ? data.vehicle(busId) : null;
        if (v == null) { send(s.address, reply(0x03, s.id, seq).u8(0)); return; }
        Packet p = reply(0x03, s.id, seq).u8(1);
        position(p, v);
        send(s.address, p);
        synchronized (s) { watch(s, busId); }
    }

    /** (Re)starts the 0x83 pushes of one vehicle to one client; caller holds the session lock. */
    private void watch(Session s, String busId) {
        if (s.watchTask != null) s.watchTask.cancel(false);
        s.watchBus = busId;
        long every = Math.max(1, pushIntervalMillis);
        s.watchTask = timer.scheduleAtFixedRate(() -> {
            FleetData.Vehicle v = data.vehicle(busId);
            if (v == null || silent) return;
            Packet p;
            synchronized (s) { p = new Packet(0x83, s.id, ++s.pushSeq & 0xFFFF); }
            position(p, v);
            try { send(s.address, p); } catch (IOException e) { System.err.println("udp stand-in: " + e); }
        }, every, every, TimeUnit.MILLISECONDS);
    }

    private void pushStatus(Session s, FleetData.Vehicle v) {
        Packet p = push(s, 0x82);
        p.str(v.id).u8(v.status).time(v.time);
        trySend(s, p);
    }
    private void pushAlarm(Session s, FleetData.Alarm a) {
        FleetData.Vehicle v = data.vehicle(a.busId);
        Packet p = push(s, 0x84);
        position(p, v);
        p.u8(a.alarmId).str(a.value).str(a.previousValue);
        trySend(s, p);
    }
    private Packet push(Session s, int type) {
        synchronized (s) {
            int seq = ++s.pushSeq & 0xFFFF;
            s.unacked.add(seq);
            return new Packet(type, s.id, seq);
        }
    }
    private void trySend(Session s, Packet p) {
        if (silent) return;
        try { send(s.address, p); } catch (IOException e) { System.err.println("udp stand-in: " + e); }
    }

    /** The position block shared by 0x03, 0x83 and 0x84: busId up to the five address strings. */
    private void position(Packet p, FleetData.Vehicle v) {
        boolean online = v.status != 84, fix = online && v.status != 96;
        p.str(v.id).u8(v.status).time(v.time).u8(v.statusBits).u8(v.lineBits).coord(v.lon).coord(v.lat)
                .u8(v.status == 82 ? v.speedKmh / 2 : 0).u8(v.heading / 2).u8(v.oil)
                .u8(fix ? 8 : 0).u8(fix ? 1 : 0).u8(online ? 25 : 0);
        FleetData.Place pl = data.nearestPlace(v.lon, v.lat, false);
        // province, city, town, building, district: filled so that the app's concatenation reads naturally
        if (pl == null) p.str("").str("").str("").str("").str("");
        else p.str(pl.province).str(pl.city).str(pl.district).str(pl.road).str(pl.building);
    }

    private Packet reply(int type, int id, int seq) { return new Packet(type, id, seq); }
    private void send(SocketAddress to, Packet p) throws IOException {
        byte[] b = p.bytes();
        socket.send(new DatagramPacket(b, b.length, to));
    }

    static int le16(byte[] b, int o) { return (b[o] & 0xFF) | (b[o + 1] & 0xFF) << 8; }
    static int le32(byte[] b, int o) { return le16(b, o) | le16(b, o + 2) << 16; }
    static byte xor(byte[] b, int from, int to) {
        byte x = 0;
        for (int i = from; i < to; i++) x ^= b[i];
        return x;
    }

    /** Reads the request payload: little-endian length-prefixed UTF-16LE strings and bytes. */
    private static final class Reader {
        final byte[] b; int at;
        Reader(byte[] b, int at) { this.b = b; this.at = at; }
        int u8() { return b[at++] & 0xFF; }
        String str() {
            int n = le16(b, at);
            String s = new String(b, at + 2, n, StandardCharsets.UTF_16LE);
            at += 2 + n;
            return s;
        }
    }

    /** One outgoing packet: 8-byte header, sequence, payload length, payload, XOR of payload, 0x7F. */
    static final class Packet {
        private final ByteArrayOutputStream head = new ByteArrayOutputStream(), body = new ByteArrayOutputStream();
        Packet(int type, int id, int seq) {
            head.writeBytes(new byte[] { 0x7E, 0x5E, (byte) type, (byte) id, (byte) (id >> 8), (byte) (id >> 16), (byte) (id >> 24), 3,
                    (byte) seq, (byte) (seq >> 8) });
        }
        Packet u8(int v) { body.write(v); return this; }
        Packet str(String s) {
            byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_16LE);
            body.write(b.length); body.write(b.length >> 8); body.writeBytes(b);
            return this;
        }
        Packet time(LocalDateTime t) {
            return u8(t.getYear() - 2000).u8(t.getMonthValue()).u8(t.getDayOfMonth()).u8(t.getHour()).u8(t.getMinute()).u8(t.getSecond());
        }
        /** Degrees as GeoUtils.parseCoordinate reads them: degrees, minutes, 1/10000 minute big-endian. */
        Packet coord(double deg) {
            long units = Math.round(Math.abs(deg) * 600_000);
            int rest = (int) (units % 10_000);
            return u8((int) (units / 600_000)).u8((int) (units % 600_000 / 10_000)).u8(rest >> 8).u8(rest);
        }
        byte[] bytes() {
            byte[] p = body.toByteArray();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.writeBytes(head.toByteArray());
            out.write(p.length); out.write(p.length >> 8);
            out.writeBytes(p);
            out.write(xor(p, 0, p.length)); out.write(0x7F);
            return out.toByteArray();
        }
    }
}
