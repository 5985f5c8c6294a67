// Starts the stand-ins for the app's two servers (UDP communication server, then SOAP web service)
// on 127.0.0.1, sharing one in-memory FleetData loaded from stubs/fleet.txt.
package standin;

import java.io.IOException;
import java.nio.file.Path;

public final class StandIns implements AutoCloseable {
    public final FleetData data;
    public final UdpServerStandIn udp;
    public final WebServiceStandIn web;

    private StandIns(FleetData data, UdpServerStandIn udp, WebServiceStandIn web) {
        this.data = data; this.udp = udp; this.web = web;
    }

    /** Both servers on free ports. */
    public static StandIns startAll(Path dataFile) throws IOException { return startAll(dataFile, 0, 0); }

    public static StandIns startAll(Path dataFile, int webPort, int udpPort) throws IOException {
        FleetData data = FleetData.load(dataFile);
        UdpServerStandIn udp = UdpServerStandIn.start(data, udpPort);
        try {
            return new StandIns(data, udp, WebServiceStandIn.start(data, webPort, udp.port()));
        } catch (IOException | RuntimeException e) {
            udp.stop();
            throw e;
        }
    }

    /** JVM options that route the app's web service calls to the web stand-in. */
    public String proxyOptions() { return "-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + web.port(); }

    /** Sets http.proxyHost/http.proxyPort in this JVM (for tests running the app in-process). */
    public void useAsHttpProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(web.port()));
    }

    public void stop() { web.stop(); udp.stop(); }
    @Override public void close() { stop(); }

    /** java -cp classes standin.StandIns [stubs/fleet.txt] [webPort] [udpPort] */
    public static void main(String[] args) throws Exception {
        Path file = Path.of(args.length > 0 ? args[0] : "stubs/fleet.txt");
        StandIns s = startAll(file, args.length > 1 ? Integer.parseInt(args[1]) : 0, args.length > 2 ? Integer.parseInt(args[2]) : 0);
        System.out.println("web service stand-in: http://127.0.0.1:" + s.web.port() + "/MobileService.asmx");
        System.out.println("udp server stand-in:  127.0.0.1:" + s.udp.port());
        System.out.println("proxy setting:        " + s.proxyOptions());
        System.out.flush();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }
}
