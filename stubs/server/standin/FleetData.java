// Stand-in data model shared by the web service and UDP server stand-ins: loads stubs/fleet.txt
// and keeps every change (passwords, expiry, locks, settings, status, alarms) in memory.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FleetData {
    public static final class User { public String id, name, password, companyId, isZUser, isAllBus, rights; }
    /** A company (group == false, parent = parent company or "0") or a group (group == true, parent = its company). */
    public static final class Node { public String id, name, parent; public boolean group; }
    public static final class Place { public String province, city, district, road, building; public double lon, lat; }
    public static final class Card { public String id, password; public int days; public boolean used; }
    public static final class Alarm { public String busId, value, previousValue; public int alarmId; public LocalDateTime time; }
    public static final class Vehicle implements Cloneable {
        public String id, name, companyId, groupId, sim, terminalType;
        public int status, speedKmh, heading, oil, statusBits, lineBits;
        public double lon, lat; // WGS-84
        public LocalDate expiry;
        public LocalDateTime time;
        public List<String> owners;
        public Map<Integer, Integer> settings = new HashMap<>();
        long movedAt;
        Vehicle copy() {
            try { Vehicle v = (Vehicle) clone(); v.settings = new HashMap<>(settings); return v; }
            catch (CloneNotSupportedException e) { throw new AssertionError(e); }
        }
    }

    private int version = 1;
    private final List<String> notices = new ArrayList<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Node> nodes = new LinkedHashMap<>();
    private final Map<String, Vehicle> vehicles = new LinkedHashMap<>();
    private final List<Place> places = new ArrayList<>();
    private final Map<String, Card> cards = new LinkedHashMap<>();
    private final List<Alarm> alarms = new ArrayList<>();

    public static FleetData load(Path file) throws IOException {
        FleetData d = new FleetData();
        String section = "";
        int n = 0;
        for (String raw : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            n++;
            String line = raw.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[")) { section = line.substring(1, line.indexOf(']')); continue; }
            String[] f = line.split("\\|", -1);
            for (int i = 0; i < f.length; i++) f[i] = f[i].strip();
            try {
                d.add(section, f);
            } catch (RuntimeException e) {
                throw new IOException(file + ":" + n + ": bad [" + section + "] line: " + e.getMessage(), e);
            }
        }
        return d;
    }

    private void add(String section, String[] f) {
        switch (section) {
            case "version" -> version = Integer.parseInt(f[0]);
            case "notices" -> notices.add(String.join("|", f));
            case "users" -> {
                User u = new User();
                u.id = f[0]; u.name = f[1]; u.password = f[2]; u.companyId = f[3];
                u.isZUser = f[4]; u.isAllBus = f[5]; u.rights = f[6];
                users.put(u.id, u);
            }
            case "companies", "groups" -> {
                Node c = new Node();
                c.id = f[0]; c.name = f[1]; c.parent = f[2]; c.group = section.equals("groups");
                nodes.put(c.id, c);
            }
            case "vehicles" -> {
                Vehicle v = new Vehicle();
                v.id = f[0]; v.name = f[1]; v.companyId = f[2]; v.groupId = f[3]; v.sim = f[4];
                v.status = Integer.parseInt(f[5]); v.expiry = LocalDate.parse(f[6]); v.terminalType = f[7];
                v.lon = Double.parseDouble(f[8]); v.lat = Double.parseDouble(f[9]);
                v.speedKmh = Integer.parseInt(f[10]); v.heading = Integer.parseInt(f[11]); v.oil = Integer.parseInt(f[12]);
                String flags = f[13];
                v.statusBits = flags.contains("E") ? 4 : 0;
                v.lineBits = (flags.contains("B") ? 1 : 0) | (flags.contains("C") ? 2 : 0) | (flags.contains("D") ? 4 : 0);
                v.owners = Arrays.asList(f[14].split(","));
                v.time = LocalDateTime.now().withNano(0);
                v.movedAt = System.currentTimeMillis();
                vehicles.put(v.id, v);
            }
            case "places" -> {
                Place p = new Place();
                p.province = f[0]; p.city = f[1]; p.district = f[2]; p.road = f[3]; p.building = f[4];
                p.lon = Double.parseDouble(f[5]); p.lat = Double.parseDouble(f[6]);
                places.add(p);
            }
            case "cards" -> {
                Card c = new Card();
                c.id = f[0]; c.password = f[1]; c.days = Integer.parseInt(f[2]);
                cards.put(c.id, c);
            }
            case "alarms" -> addAlarmLocked(f[0], Integer.parseInt(f[1]), f[2], f[3]);
            default -> throw new IllegalArgumentException("unknown section");
        }
    }

    public synchronized int version() { return version; }
    public synchronized List<String> notices() { return new ArrayList<>(notices); }

    /** User by name (case-insensitive), or null. */
    public synchronized User userByName(String name) {
        for (User u : users.values()) if (u.name.equalsIgnoreCase(name)) return u;
        return null;
    }
    public synchronized User userById(String id) { return users.get(id); }
    public synchronized boolean checkLogin(String name, String password) {
        User u = userByName(name);
        return u != null && u.password.equals(password);
    }
    /** Returns null when done, else the reason it was refused. */
    public synchronized String changePassword(String uid, String oldPassword, String newPassword) {
        User u = users.get(uid);
        if (u == null) return "unknown user";
        if (!u.password.equals(oldPassword)) return "old password is wrong";
        if (newPassword == null || newPassword.isEmpty() || newPassword.contains("|")) return "new password is not allowed";
        u.password = newPassword;
        return null;
    }

    public synchronized Node node(String id) { return nodes.get(id); }

    /** The company with this id and everything below it, each parent before its children. */
    public synchronized List<Node> tree(String companyId) {
        List<Node> out = new ArrayList<>();
        Node root = nodes.get(companyId);
        if (root != null) walk(root, out);
        return out;
    }
    private void walk(Node n, List<Node> out) {
        out.add(n);
        if (!n.group) for (Node c : nodes.values()) if (c.parent.equals(n.id)) walk(c, out);
    }

    /** Vehicles the user may see: all of its company tree when IsAllBus is 1, else those naming it as owner. */
    public synchronized List<Vehicle> vehiclesOf(User u) {
        List<Vehicle> out = new ArrayList<>();
        if (u == null) return out;
        List<String> companies = new ArrayList<>();
        for (Node n : tree(u.companyId)) if (!n.group) companies.add(n.id);
        for (Vehicle v : vehicles.values()) {
            boolean mine = "1".equals(u.isAllBus) ? companies.contains(v.companyId) : v.owners.contains(u.name);
            if (mine) out.add(current(v));
        }
        return out;
    }
    public synchronized boolean canSee(User u, String busId) {
        for (Vehicle v : vehiclesOf(u)) if (v.id.equals(busId)) return true;
        return false;
    }
    /** A copy of the vehicle as it is now (a driving one has moved along its heading), or null. */
    public synchronized Vehicle vehicle(String busId) {
        Vehicle v = vehicles.get(busId);
        return v == null ? null : current(v);
    }
    private Vehicle current(Vehicle v) {
        long now = System.currentTimeMillis();
        if (v.status == 82 && now > v.movedAt) {
            double km = v.speedKmh * (now - v.movedAt) / 3_600_000.0, h = Math.toRadians(v.heading);
            v.lat += km * Math.cos(h) / 111.32;
            v.lon += km * Math.sin(h) / (111.32 * Math.cos(Math.toRadians(v.lat)));
            v.time = LocalDateTime.now().withNano(0);
        }
        v.movedAt = now;
        return v.copy();
    }

    /** Returns false when the vehicle is unknown or already has that status. */
    public synchronized boolean setStatus(String busId, int status) {
        Vehicle v = vehicles.get(busId);
        if (v == null || v.status == status) return false;
        current(v);
        v.status = status;
        v.time = LocalDateTime.now().withNano(0);
        return true;
    }

    /** Remote control, type 1..5; returns the result byte: 5 done, 2 vehicle offline, 3 unknown vehicle or type. */
    public synchronized int control(String busId, int type) {
        Vehicle v = vehicles.get(busId);
        if (v == null || type < 1 || type > 5) return 3;
        if (v.status == 84) return 2;
        current(v);
        switch (type) {
            case 1 -> v.statusBits |= 4;
            case 2 -> v.statusBits &= ~4;
            case 3 -> v.lineBits |= 2;
            case 4 -> v.lineBits &= ~2;
            default -> { } // find car: horn and lights, nothing to keep
        }
        return 5;
    }
    /** Remote setting (9 vibration-alarm flashing, 10 lock horn) to 0/1; result as for control. */
    public synchronized int setting(String busId, int type, int value) {
        Vehicle v = vehicles.get(busId);
        if (v == null || (type != 9 && type != 10) || (value != 0 && value != 1)) return 3;
        if (v.status == 84) return 2;
        v.settings.put(type, value);
        return 5;
    }

    /** Recharge: returns "OK|yyyy-MM-dd" (new expiry) or "Err|reason". */
    public synchronized String recharge(String memberId, String cardId, String cardPwd, String busId) {
        Card c = cards.get(cardId);
        if (c == null) return "Err|unknown card";
        if (!c.password.equals(cardPwd)) return "Err|wrong card password";
        if (c.used) return "Err|card already used";
        Vehicle v = vehicles.get(busId);
        if (v == null || !canSee(users.get(memberId), busId)) return "Err|unknown vehicle";
        LocalDate today = LocalDate.now();
        v.expiry = (v.expiry.isAfter(today) ? v.expiry : today).plusDays(c.days);
        c.used = true;
        return "OK|" + v.expiry;
    }

    public synchronized Alarm addAlarm(String busId, int alarmId, String value, String previousValue) {
        if (!vehicles.containsKey(busId)) throw new IllegalArgumentException("unknown vehicle " + busId);
        return addAlarmLocked(busId, alarmId, value, previousValue);
    }
    private Alarm addAlarmLocked(String busId, int alarmId, String value, String previousValue) {
        Alarm a = new Alarm();
        a.busId = busId; a.alarmId = alarmId; a.value = value; a.previousValue = previousValue;
        a.time = LocalDateTime.now().withNano(0);
        alarms.add(a);
        return a;
    }
    public synchronized List<Alarm> alarmsOf(User u) {
        List<Alarm> out = new ArrayList<>();
        for (Alarm a : alarms) if (canSee(u, a.busId)) out.add(a);
        return out;
    }

    /** Nearest named place to a WGS-84 position (map == false) or a GCJ-02 map position (map == true). */
    public synchronized Place nearestPlace(double lon, double lat, boolean map) {
        Place best = null;
        double bestD = Double.MAX_VALUE;
        for (Place p : places) {
            double[] q = map ? wgsToGcj(p.lon, p.lat) : new double[] { p.lon, p.lat };
            double dx = (q[0] - lon) * Math.cos(Math.toRadians(lat)), dy = q[1] - lat, d = dx * dx + dy * dy;
            if (d < bestD) { bestD = d; best = p; }
        }
        return best;
    }

    /** WGS-84 to GCJ-02 (the usual public offset formula); unchanged outside China. */
    public static double[] wgsToGcj(double lon, double lat) {
        if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) return new double[] { lon, lat };
        double a = 6378245.0, ee = 0.00669342162296594323, x = lon - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = Math.toRadians(lat), magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat), sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[] { lon + dLon, lat + dLat };
    }
}
