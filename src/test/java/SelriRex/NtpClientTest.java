/*
 * Tests NtpClient against real local servers for the TIME and NTP protocols. It then uses a port
 * with no listener and a fake UDP server to cover timeouts, overlapping calls, interruption and
 * error reporting to the listener. Each test builds its own client, sets the server, port,
 * protocol and options (the options as config strings), and then fetches.
 */
package SelriRex;

import static org.junit.jupiter.api.Assertions.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/** Needs the TIME (inetd) and NTP (chrony) servers that .ci/servers starts on 127.0.0.1. */
class NtpClientTest {

    static void assertNow(String gmt) throws Exception {
        // Removes fractional seconds such as ".1234 " before parsing, because the pattern has no
        // field for them. The parsed time must then lie within five seconds of the local clock.
        long t = new SimpleDateFormat("d MMM yyyy HH:mm:ss z", Locale.US).parse(gmt.replaceAll("\\.\\d+ ", " ")).getTime();
        assertTrue(Math.abs(t - System.currentTimeMillis()) < 5000, gmt);
    }

    static int freeUdpPort() throws Exception {
        // Binding to port 0 lets the system pick a free port, and closing the socket leaves
        // nothing listening there.
        try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    @Test
    void timeProtocol() throws Exception {
        NtpClient c = new NtpClient(null, null);
        c.setServer("127.0.0.1");
        c.fetchTime();
        assertNow(c.getGmtTime());
        assertTrue(c.getLocalTime().length() > 20);
        assertTrue(c.isIdle());
    }

    @Test
    void ntpWithFraction() throws Exception {
        NtpClient c = new NtpClient(null, null);
        c.setServer("127.0.0.1");
        c.setProtocol(NtpClient.PROTOCOL_NTP);
        assertEquals(123, c.getPort());
        // With ReturnSecondsFraction set, the GMT string carries four fractional digits after the
        // seconds.
        c.config("ReturnSecondsFraction=true");
        assertEquals("true", c.config("ReturnSecondsFraction"));
        c.fetchDate();
        assertTrue(c.getGmtTime().matches("\\d+ \\w+ \\d{4} \\d\\d:\\d\\d:\\d\\d\\.\\d{4} GMT"), c.getGmtTime());
        assertNow(c.getGmtTime());
        // Protocol 2 is rejected with code 202, and an unknown config name also throws.
        assertEquals(202, assertThrows(ControlException.class, () -> c.setProtocol(2)).code);
        assertThrows(ControlException.class, () -> c.config("NoSuchSetting=1"));
    }

    @Test
    void timeoutBusyAndInterrupt() throws Exception {
        NtpClient c = new NtpClient(null, null);
        c.setServer("127.0.0.1");
        c.setPort(freeUdpPort());
        c.config("Timeout=1");
        // A one-second timeout against the silent port fails with code 305.
        assertEquals(305, assertThrows(ControlException.class, c::fetchTime).code);

        c.config("Timeout=30");
        // Vector's synchronized methods let the test thread read the exception added by the
        // background thread.
        Vector<ControlException> failures = new Vector<>();
        Thread waiting = new Thread(() -> {
            try {
                c.fetchTime();
            } catch (ControlException e) {
                failures.add(e);
            }
        });
        waiting.start();
        // Waits until the background fetch has started, so the next call meets a busy client.
        while (c.isIdle())
            Thread.sleep(10);
        // A second fetch while one is running fails at once with code 1000.
        assertEquals(1000, assertThrows(ControlException.class, c::fetchTime).code);
        long start = System.currentTimeMillis();
        // performAction(0) interrupts the waiting fetch. That fetch ends with code 304 well before
        // its 30-second timeout, and the client is idle again afterwards.
        c.performAction(0);
        waiting.join(5000);
        assertTrue(System.currentTimeMillis() - start < 5000);
        assertEquals(304, failures.get(0).code);
        assertTrue(c.isIdle());
    }

    static class Listener implements ControlListener {
        Vector<String> errors = new Vector<>();

        public void onError(int code, String message) {
            errors.add(code + " " + message);
        }
    }

    @Test
    void errorReachesListener() throws Exception {
        Listener listener = new Listener();
        NtpClient c = new NtpClient(listener, null);
        try (DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            Thread reply = new Thread(() -> {
                try {
                    DatagramPacket p = new DatagramPacket(new byte[64], 64);
                    server.receive(p);
                    // Answers with a 2-byte datagram, too short to be a time reply. The client
                    // then throws and also reports code 303 through onError.
                    server.send(new DatagramPacket(new byte[2], 2, p.getSocketAddress()));
                } catch (Exception e) {
                }
            });
            reply.start();
            c.setServer("127.0.0.1");
            c.setPort(server.getLocalPort());
            c.config("Timeout=1");
            assertThrows(ControlException.class, c::fetchTime);
        }
        assertTrue(listener.errors.get(0).startsWith("303 "), listener.errors.toString());
    }
}
