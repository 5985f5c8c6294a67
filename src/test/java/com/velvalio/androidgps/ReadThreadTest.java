/*
 * Feeds bytes into a shadowed Bluetooth socket's input to check how BluetoothChatService's reader
 * cuts the incoming stream into frames. Each frame it posts as MESSAGE_READ on the main-looper
 * handler is recorded as uppercase hex. The input covers a good frame, leading garbage and stray
 * start bytes, a frame with a wrong end marker, and a frame split across two reads. The last
 * assertion checks the order of the frames and that nothing else was passed on.
 */
package com.velvalio.androidgps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class ReadThreadTest {
    /**
     * Uppercase output lets the recorded frames compare equal to the uppercase literals.
     */
    static final HexFormat HEX = HexFormat.of().withUpperCase();

    /** The device sends bytes; flush wakes the app's reading end as a real link does at once. */
    static void send(OutputStream in, String hex) throws IOException {
        in.write(HEX.parseHex(hex));
        in.flush();
    }

    @Test
    public void cutsFramesFromGoodAndBrokenInput() throws Exception {
        List<String> frames = new ArrayList<>();
        BluetoothChatService service = new BluetoothChatService(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == BluetoothChatService.MESSAGE_READ) {
                    frames.add(HEX.formatHex((byte[]) msg.obj));
                }
            }
        });
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // Handing the socket to the service starts its reading of the socket's input.
        service.connected(socket, device);
        OutputStream in = shadowOf(socket).getInputStreamFeeder();
        // Each frame is 12 bytes starting 7E 5E, followed by the end marker 7F 5E.
        String lock = "7E5E81665544338102010001" + "7F5E", find = "7E5E81665544338102050005" + "7F5E";

        send(in, lock); // a good frame
        Host.waitFor(() -> frames.size() == 1);
        // Neither 00 FF nor a 7E followed by 01 or by another 7E starts a frame. Only the 7E 5E
        // that opens find does.
        send(in, "00FF7E017E" + find); // garbage, a lone start byte, then a frame
        Host.waitFor(() -> frames.size() == 2);
        // The frame ending 7F 00 is discarded, and the lock right after it must still be
        // recognised.
        send(in, "7E5E81665544338102030003" + "7F00" + lock); // a wrong end marker: that frame is dropped
        Host.waitFor(() -> frames.size() == 3);
        // 24 hex digits are the 12 bytes before the end marker. Waiting for all 12 in
        // receiveBuffer makes the second write a separate read.
        send(in, find.substring(0, 24)); // a frame in two reads, its head in the first
        Host.waitFor(() -> service.receiveBuffer.size() == 12);
        send(in, find.substring(24));
        Host.waitFor(() -> frames.size() == 4);
        assertEquals(List.of(lock, find, lock, find), frames);
    }
}
