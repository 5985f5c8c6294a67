// Stand-in for the app's SOAP 1.1 web service (MobileService.asmx: login, vehicle lists, version,
// password, recharge, coordinate conversion, address lookup) and the update download, on 127.0.0.1.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

public final class WebServiceStandIn {
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body>";
    private static final String TAIL = "</soap:Body></soap:Envelope>";

    private final FleetData data;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "web-standin"); t.setDaemon(true); return t;
    });
    private volatile int udpPort;
    private volatile int latestVersion;
    private volatile String failing;

    private WebServiceStandIn(FleetData data, int port, int udpPort) throws IOException {
        this.data = data;
        this.udpPort = udpPort;
        this.latestVersion = data.version();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::exchange);
        server.setExecutor(pool);
    }

    /** Starts on 127.0.0.1:port (0 = any free port); GetServerInfo names 127.0.0.1:udpPort. */
    public static WebServiceStandIn start(FleetData data, int port, int udpPort) throws IOException {
        WebServiceStandIn w = new WebServiceStandIn(data, port, udpPort);
        w.server.start();
        return w;
    }
    public int port() { return server.getAddress().getPort(); }
    public void stop() { server.stop(0); pool.shutdownNow(); }
    public void setLatestVersion(int version) { latestVersion = version; }
    public int latestVersion() { return latestVersion; }
    public void setUdpPort(int port) { udpPort = port; }
    /** Answers the named web method with a SOAP fault, as a failing service does (null: none). */
    public void setFailing(String method) { failing = method; }

    private void exchange(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            if (path.equalsIgnoreCase("/MobileService.asmx") && method.equals("POST")) {
                soap(ex);
            } else if (path.equalsIgnoreCase("/CQGPS.apk") && (method.equals("GET") || method.equals("HEAD"))) {
                send(ex, 200, "application/vnd.android.package-archive", apk());
            } else {
                send(ex, path.equalsIgnoreCase("/MobileService.asmx") ? 405 : 404, "text/plain; charset=utf-8",
                        (method + " " + path + ": not served by the stand-in\n").getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void soap(HttpExchange ex) throws IOException {
        String method, ns;
        Map<String, String> params = new LinkedHashMap<>();
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = f.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler()); // report parse errors by exception only, not on stderr
            NodeList bodies = builder.parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()))
                    .getElementsByTagNameNS(SOAP_NS, "Body");
            Element call = bodies.getLength() == 0 ? null : firstElement(bodies.item(0).getFirstChild());
            if (call == null) throw new IllegalArgumentException("no method element in soap:Body");
            method = call.getLocalName();
            ns = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
            for (Element p = firstElement(call.getFirstChild()); p != null; p = firstElement(p.getNextSibling()))
                params.put(p.getLocalName(), p.getTextContent());
        } catch (Exception e) {
            fault(ex, "soap:Client", "unreadable SOAP request: " + e.getMessage());
            return;
        }
        String result;
        if (method.equals(failing)) { fault(ex, "soap:Server", method + " failed"); return; }
        try {
            result = call(method, params);
        } catch (RuntimeException e) {
            fault(ex, "soap:Server", method + " failed: " + e);
            return;
        }
        if (result == null) { fault(ex, "soap:Client", "unknown method " + method); return; }
        String xml = HEAD + "<" + method + "Response xmlns=\"" + esc(ns) + "\"><" + method + "Result>" + esc(result)
                + "</" + method + "Result></" + method + "Response>" + TAIL;
        send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** The answer text of one web method, or null if the method is unknown. */
    private String call(String method, Map<String, String> p) {
        switch (method) {
            case "GetServerInfo": {
                FleetData.User u = data.userByName(p.getOrDefault("UserName", ""));
                if (u == null) return "Err|unknown user name";
                return "OK|127.0.0.1:" + udpPort + "|http://gpscenter.example|0|" + latestVersion;
            }
            case "CheckUserLogin": {
                FleetData.User u = data.userByName(p.getOrDefault("UserName", ""));
                if (u == null || !data.checkLogin(u.name, p.getOrDefault("UserPwd", ""))) return "Err|wrong user name or password";
                FleetData.Node company = data.node(u.companyId);
                return String.join("|", "OK", u.id, u.name, u.password, u.companyId, company == null ? "" : company.name,
                        u.isZUser, u.isAllBus, p.getOrDefault("MobileType", ""), "0",
                        Integer.toString(data.vehiclesOf(u).size()), u.rights);
            }
            case "GetCompanyAndCatalogListString_Lite": {
                FleetData.User u = data.userById(p.getOrDefault("UID", ""));
                if (u == null) return "Err|unknown user";
                List<String> lines = new ArrayList<>();
                for (FleetData.Node n : data.tree(u.companyId))
                    lines.add(n.id + "|" + n.name + "|" + n.parent + "|" + (n.group ? "1" : "0"));
                return String.join("\n", lines);
            }
            case "GetCompanyBusListString_Lite": {
                FleetData.User u = data.userById(p.getOrDefault("UID", ""));
                if (u == null) return "Err|unknown user";
                List<String> lines = new ArrayList<>();
                for (FleetData.Vehicle v : data.vehiclesOf(u))
                    lines.add(String.join("|", v.id, v.name, v.companyId, v.groupId, v.sim, Integer.toString(v.status),
                            v.expiry + " 00:00:00", v.terminalType));
                return String.join("\n", lines);
            }
            case "GetGPSCenterVersionAndAlertMsgByString":
                return "OK|" + latestVersion + "|" + String.join("$", data.notices());
            case "GetGPSCenterUpdateURL":
                return "http://127.0.0.1:" + port() + "/CQGPS.apk";
            case "ModifyPassword": {
                String why = data.changePassword(p.get("UID"), p.get("OldPassword"), p.get("NewPassword"));
                return why == null ? "OK|password changed" : "Err|" + why;
            }
            case "CZ":
                return data.recharge(p.get("MemberID"), p.get("CardID"), p.get("CardPwd"), p.get("BusID"));
            case "GetMapLonLat": {
                double[] ll = lonLat(p);
                if (ll == null) return "Err|bad Lon/Lat";
                double[] g = FleetData.wgsToGcj(ll[0], ll[1]);
                return String.format(Locale.ROOT, "OK|%.6f,%.6f", g[0], g[1]);
            }
            case "GetAddressByMapLonLat": {
                double[] ll = lonLat(p);
                if (ll == null) return "Err|bad Lon/Lat";
                FleetData.Place pl = data.nearestPlace(ll[0], ll[1], true);
                if (pl == null) return "OK|||||";
                return String.join("|", "OK", pl.province, pl.city, pl.district, pl.road, pl.building);
            }
            default:
                return null;
        }
    }

    private static double[] lonLat(Map<String, String> p) {
        try {
            return new double[] { Double.parseDouble(p.get("Lon").strip()), Double.parseDouble(p.get("Lat").strip()) };
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A small real zip (an .apk is one) naming the latest version. */
    private byte[] apk() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            // The zip holds only this text entry, with no AndroidManifest.xml or compiled code, so
            // unlike a real update, Android's package installer rejects it.
            z.putNextEntry(new ZipEntry("META-INF/STANDIN.txt"));
            z.write(("stand-in update package for com.velvalio.androidgps\nversionCode=" + latestVersion + "\n")
                    .getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return b.toByteArray();
    }

    private static Element firstElement(Node n) {
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) n = n.getNextSibling();
        return (Element) n;
    }

    private static void fault(HttpExchange ex, String code, String text) throws IOException {
        String xml = HEAD + "<soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + esc(text)
                + "</faultstring></soap:Fault>" + TAIL;
        send(ex, 500, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
