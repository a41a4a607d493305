/*
 * Stand-in for the aircraft's flight controller (a device, not rebuilt here): a TCP server on
 * 127.0.0.1 that speaks the app's frames, so that the link, the handshake and the settings run
 * without the quadcopter. Run it on its own with `java stubs/aircraft/FlightController.java PORT`,
 * or start it from a test with `new FlightController(0)`.
 *
 * Frames both ways: 0xAA, code, 28, 28 payload bytes, one trailing byte (the app adds CR LF).
 * - "GEC\r\n"            -> a 0x50 frame (go to the control screen)
 * - 0x10 / 0x14          -> stores the nine outer / inner PID values
 * - 0x20 / 0x24          -> a 0x20 / 0x24 frame with the stored outer / inner values
 * - 0x11                 -> stores the six posture values
 * - 0x21                 -> a 0x21 frame with them, the acc values less 500
 * - 0xC0 (THR YAW ROL PIT) -> a 0x30 state frame computed from the channels
 */
package aircraft;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlightController implements Runnable {

    private static final int LEN = 28;

    private final ServerSocket server;
    /** The latest frame received for each code, and how many came. */
    private final Map<Integer, byte[]> last = new HashMap<>();
    private final Map<Integer, Integer> count = new HashMap<>();
    /** Stored values: 0x10 outer PID, 0x14 inner PID, 0x11 posture. */
    private final Map<Integer, short[]> stored = new HashMap<>();
    private int handshakes;
    /** The links open now. */
    private final List<Socket> clients = new ArrayList<>();

    public FlightController(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this, "FlightController");
        thread.setDaemon(true);
        thread.start();
    }

    public static void main(String[] args) throws Exception {
        FlightController fc = new FlightController(Integer.parseInt(args[0]));
        System.out.println("flight controller stand-in on 127.0.0.1:" + fc.port());
        Thread.currentThread().join();
    }

    public int port() {
        return server.getLocalPort();
    }

    public synchronized byte[] last(int code) {
        return last.get(code);
    }

    public synchronized int count(int code) {
        return count.getOrDefault(code, 0);
    }

    /** How many "GEC\r\n" handshakes came: one for each link the app opened. */
    public synchronized int handshakes() {
        return handshakes;
    }

    /** Closes every open link, as the aircraft does when it restarts. */
    public synchronized void drop() throws IOException {
        for (Socket s : clients) s.close();
        clients.clear();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                synchronized (this) {
                    clients.add(socket);
                }
                new Thread(() -> serve(socket), "FlightController-client").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
                byte[] data = buf.toByteArray();
                int used = parse(data, out);
                buf.reset();
                buf.write(data, used, data.length - used);
            }
        } catch (IOException e) {
            // the app closed the link
        }
    }

    /** Answers every whole request in data; returns how many bytes it used. */
    private int parse(byte[] data, OutputStream out) throws IOException {
        int i = 0;
        while (i < data.length) {
            if (data[i] == 'G') {
                if (data.length - i < 5) break;
                if (new String(data, i, 5).equals("GEC\r\n")) {
                    synchronized (this) {
                        handshakes++;
                    }
                    out.write(frame(0x50, new short[0]));
                    i += 5;
                    continue;
                }
            } else if (data[i] == (byte) 0xAA) {
                if (data.length - i < 4 || data.length - i < 4 + (data[i + 2] & 0xff)) break;
                int len = data[i + 2] & 0xff;
                short[] values = new short[len / 2];
                for (int k = 0; k < values.length; k++) {
                    values[k] = (short) (((data[i + 3 + 2 * k] & 0xff) << 8) | (data[i + 4 + 2 * k] & 0xff));
                }
                int code = data[i + 1] & 0xff;
                byte[] frame = new byte[4 + len];
                System.arraycopy(data, i, frame, 0, frame.length);
                synchronized (this) {
                    last.put(code, frame);
                    count.merge(code, 1, Integer::sum);
                }
                byte[] answer = answer(code, values);
                if (answer != null) out.write(answer);
                i += 4 + len;
                continue;
            }
            i++; // CR LF after a frame, or noise
        }
        return i;
    }

    private synchronized byte[] answer(int code, short[] v) {
        switch (code) {
            case 0x10:
            case 0x14:
            case 0x11:
                stored.put(code, v);
                return null;
            case 0x20:
            case 0x24:
                return frame(code, stored.getOrDefault(code - 0x10, new short[0]));
            case 0x21: {
                short[] p = stored.getOrDefault(0x11, new short[6]).clone();
                for (int k = 0; k < 3; k++) p[k] -= 500;
                return frame(0x21, p);
            }
            case 0xC0:
                return frame(0x30, state(v[0], v[1], v[2], v[3]));
            default:
                return null;
        }
    }

    /**
     * A state frame from the sticks: each stick's deflection (-500..500 around 1500) tilts the
     * aircraft by up to 30 degrees and turns it at up to 500 units; throttle drains the battery.
     */
    private static short[] state(int thr, int yaw, int rol, int pit) {
        int r = rol - 1500, p = pit - 1500, y = yaw - 1500;
        short[] s = new short[14];
        s[0] = (short) (r * 6);         // roll angle, hundredths of a degree
        s[1] = (short) (p * 6);         // pitch angle
        s[2] = (short) (y * 6);         // yaw angle
        s[3] = (short) r;               // gyro x
        s[4] = (short) p;               // gyro y
        s[5] = (short) y;               // gyro z
        s[6] = (short) rol;             // channels as received
        s[7] = (short) pit;
        s[8] = (short) yaw;
        s[9] = (short) (r * 30 / 500);  // real angles, degrees
        s[10] = (short) (p * 30 / 500);
        s[11] = (short) (y * 30 / 500);
        s[12] = (short) thr;            // accelerograph: follows the throttle
        // payload byte 27 (frame index 30) is the voltage: 2.5 V + byte / 100
        s[13] = (short) (120 - thr / 50);
        return s;
    }

    /** 0xAA, code, 28, the values big-endian (zero-padded to 28 bytes), then 28. */
    private static byte[] frame(int code, short[] values) {
        byte[] f = new byte[4 + LEN];
        f[0] = (byte) 0xAA;
        f[1] = (byte) code;
        f[2] = LEN;
        for (int k = 0; k < values.length && k < LEN / 2; k++) {
            f[3 + 2 * k] = (byte) (values[k] >> 8);
            f[4 + 2 * k] = (byte) values[k];
        }
        f[3 + LEN] = LEN;
        return f;
    }
}
