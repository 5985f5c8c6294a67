// Stand-in for the car's Bluetooth unit that the app's Bluetooth screen controls (engine lock,
// central lock, find car). It is configured with the vehicle's account and password, reads the
// app's frames from an InputStream and answers on an OutputStream; it keeps what it was told.
//
// Frame from the app (BluetoothHandler what 2), 25 bytes:
//   7E 5E | 01 | t0 t1 t2 t3               BluetoothHeader: command 01, timestamp in seconds, little-endian
//   01 | 0D | s0 .. s12 | x | 7F 5E       AsciiPacket: command 01, length 13, body, x = XOR s0..s12
// The 13 body bytes before scrambling: the account key as 12 ASCII bytes (last 6 lower-case hex
// digits of sha256(account) + last 6 of sha256(password), texts as GB2312 bytes), then the type:
// 1 engine lock, 2 engine unlock, 3 central lock, 4 central unlock, 5 find car.
// Scrambling (GeoUtils.scramble, an LCG XOR): t = timestamp (1 if 0); for each byte
// t = (4069648394 * (t mod 2431777510) + 1928915330) & 0xFFFFFFFF, byte ^= (t >> 20) & 0xFF.
// XOR with the same stream again undoes it.
// Answer, 14 bytes, as ReadThread cuts it and BluetoothMessageHandler reads it:
//   7E 5E | 81 | t0 t1 t2 t3 | 81 | 02 | type result | x | 7F 5E
// result 0 done, 1 refused (wrong key or unknown type).
// The app's code leaves open what command byte 01 means and the answer's bytes 2 to 7 and its checksum;
// this takes the plainest reading: 01 is the control command, the answer carries 81 (reply to 01)
// in both command places and echoes the command's timestamp, and x is the XOR of the payload bytes
// as in the app's frame. A frame with a wrong checksum, length or end marker gets no answer.
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.concurrent.atomic.AtomicInteger;

public final class BluetoothDeviceStandIn {
    private final String key;
    private volatile boolean engineLocked, doorsLocked;
    private final AtomicInteger finds = new AtomicInteger(), answers = new AtomicInteger(), links = new AtomicInteger();
    private volatile Thread link;

    public BluetoothDeviceStandIn(String account, String password) {
        key = last6(account) + last6(password);
    }

    private static String last6(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(Charset.forName("GB2312")));
            return HexFormat.of().formatHex(hash).substring(58);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean engineLocked() { return engineLocked; }
    public boolean doorsLocked() { return doorsLocked; }
    public int finds() { return finds.get(); }
    /** Answers sent, done or refused. */
    public int answers() { return answers.get(); }
    /** Connections served so far. */
    public int links() { return links.get(); }

    /** Serves one connection on its own thread until the stream ends or drop() is called. */
    public synchronized void attach(InputStream fromApp, OutputStream toApp) {
        Thread t = new Thread(() -> {
            try {
                serve(fromApp, toApp);
            } catch (IOException e) {
                // link gone
            }
        }, "bluetooth-device-standin");
        t.setDaemon(true);
        link = t;
        links.incrementAndGet();
        t.start();
    }

    /**
     * Ends the current connection as a car leaving the phone's range: its thread stops. Over
     * Robolectric's piped socket the app's read then fails, as a real socket's does, once this link
     * has sent the app something (a pipe knows its writer only from the first write).
     */
    public void drop() throws InterruptedException {
        Thread t = link;
        t.interrupt();
        t.join();
    }

    /** Reads frames from in and answers each valid one on out. */
    public void serve(InputStream in, OutputStream out) throws IOException {
        DataInputStream d = new DataInputStream(in);
        while (true) {
            if (d.readUnsignedByte() != 0x7E || d.readUnsignedByte() != 0x5E) {
                continue;
            }
            byte[] head = new byte[7]; // command, timestamp (4), command, length
            d.readFully(head);
            byte[] body = new byte[head[6] & 0xFF];
            d.readFully(body);
            byte[] tail = new byte[3];
            d.readFully(tail);
            byte x = 0;
            for (byte b : body) {
                x ^= b;
            }
            if (body.length != 13 || tail[0] != x || tail[1] != 0x7F || tail[2] != 0x5E) {
                continue;
            }
            long t = (head[1] & 0xFF) | (head[2] & 0xFF) << 8 | (head[3] & 0xFF) << 16 | (long) (head[4] & 0xFF) << 24;
            unscramble(t, body);
            byte type = body[12];
            int result = key.equals(new String(body, 0, 12, StandardCharsets.US_ASCII)) && obey(type) ? 0 : 1;
            out.write(new byte[] { 0x7E, 0x5E, (byte) 0x81, head[1], head[2], head[3], head[4], (byte) 0x81, 2,
                    type, (byte) result, (byte) (type ^ result), 0x7F, 0x5E });
            out.flush();
            answers.incrementAndGet();
        }
    }

    private static void unscramble(long t, byte[] body) {
        if (t == 0) {
            t = 1;
        }
        for (int i = 0; i < body.length; i++) {
            t = (4069648394L * (t % 2431777510L) + 1928915330L) & 0xFFFFFFFFL;
            body[i] ^= (byte) ((t >> 20) & 0xFF);
        }
    }

    private boolean obey(byte type) {
        switch (type) {
        case 1: engineLocked = true; return true;
        case 2: engineLocked = false; return true;
        case 3: doorsLocked = true; return true;
        case 4: doorsLocked = false; return true;
        case 5: finds.incrementAndGet(); return true;
        default: return false;
        }
    }
}
