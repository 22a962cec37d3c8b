/*
 * Tests ProxySettings as an FTP session against a local anonymous FTP server. It covers connect
 * and login, directory listing and its entry accessors, path resolution, directory and file
 * management, transfer and passive modes, and connecting through HTTP-tunnel and SOCKS4 proxies.
 * Each test that needs files makes a fresh world-writable directory under the server's pub folder
 * and records it in made, and removeMade deletes them all after the class. Proxy use is confirmed
 * by reading the lines each proxy appended to its log.
 */
package SelriRex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Vector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** Needs vsftpd (anonymous, root /tmp/selrirex-servers/ftp), tinyproxy on 8888 and danted (SOCKS4) on 1080, as .ci/servers starts them. */
class ProxySettingsTest {

    static final String FTP_ROOT = "/tmp/selrirex-servers/ftp";
    /**
     * Shared across tests so that the AfterAll hook can delete every directory that remoteDir
     * created.
     */
    static final Vector<Path> made = new Vector<>();

    @AfterAll
    static void removeMade() throws Exception {
        for (Path dir : made)
            Tools.run("rm", "-rf", dir.toString());
    }

    /**
     * Records each callback as a short string, so tests can check which replies, codes, lines and
     * listing ends arrived.
     */
    static class Events implements SessionListener {
        Vector<String> seen = new Vector<>();

        public void onReply(String protocol, int code, String reply) { seen.add("reply " + protocol + " " + reply); }
        public void onTransfer(String l, String r, boolean d, long s, String m) { seen.add("transfer"); }
        public void onCode(int code) { seen.add("code " + code); }
        public void onStatus(int pct, String message) { seen.add("status"); }
        public void onLine(int len, String line) { seen.add("line " + line); }
        public void onEnd(int count) { seen.add("end " + count); }
        public void onData(int b, long t, int e, byte[] d) { seen.add("data"); }
    }

    static Path remoteDir() throws Exception {
        // The umask reduces the permission attribute given at creation, so the permissions are set
        // again explicitly. The anonymous FTP user must be able to create and delete entries
        // inside.
        Path dir = Files.createTempDirectory(Path.of(FTP_ROOT, "pub"), "t", PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rwxrwxrwx")));
        Files.setPosixFilePermissions(dir, PosixFilePermissions.fromString("rwxrwxrwx"));
        // a.txt holds five bytes, which getEntrySize must report.
        Files.writeString(dir.resolve("a.txt"), "hello");
        Files.setPosixFilePermissions(Files.createDirectory(dir.resolve("sub")), PosixFilePermissions.fromString("rwxrwxrwx"));
        made.add(dir);
        return dir;
    }

    static ProxySettings session(SessionListener listener) {
        ProxySettings s = new ProxySettings(listener);
        s.setHost("127.0.0.1");
        s.setUsername("anonymous");
        return s;
    }

    @Test
    void connectBrowseAndManage() throws Exception {
        Path dir = remoteDir();
        String remote = "/pub/" + dir.getFileName();
        Events events = new Events();
        ProxySettings s = session(events);
        s.connect();
        s.login();
        assertTrue(s.isConnected());
        assertTrue(s.getSystemType().startsWith("UNIX"));
        s.changeDirectory(remote);
        assertEquals(remote, s.getWorkingDirectory());
        s.refresh();
        assertEquals(2, s.getEntryCount());
        // The listing order is not fixed, so the index of a.txt is found first and sub is the
        // other entry.
        int file = s.getEntryName(0).equals("a.txt") ? 0 : 1;
        assertEquals("a.txt", s.getEntryName(file));
        assertEquals(5, s.getEntrySize(file));
        assertEquals("FILE", s.getEntryType(file));
        assertFalse(s.isEntryDirectory(file));
        assertTrue(s.getEntryValue(file).endsWith(" a.txt"));
        assertEquals("sub", s.getEntryName(1 - file));
        assertTrue(s.isEntryDirectory(1 - file));
        // Relative names resolve against the working directory, with ".." removed.
        assertEquals(remote + "/a.txt", s.resolveName("sub/../a.txt"));

        s.makeDirectory("made");
        assertTrue(new File(dir.toFile(), "made").isDirectory());
        s.removeDirectory("made");
        assertFalse(new File(dir.toFile(), "made").exists());
        s.deleteEntry("a.txt");
        assertFalse(new File(dir.toFile(), "a.txt").exists());
        // Deleting the same file again fails, and the server's 550 reply becomes the message.
        UncheckedSessionException e = assertThrows(UncheckedSessionException.class, () -> s.deleteEntry("a.txt"));
        assertTrue(e.getMessage().startsWith("550"), e.getMessage());

        s.logout();
        s.disconnect();
        assertFalse(s.isConnected());
        // Code 230 arrives after login, the 250 reply after the directory change, and "end 2"
        // after the two-entry listing.
        assertTrue(events.seen.contains("code 230"), events.seen.toString());
        assertTrue(events.seen.contains("reply FTP 250 Directory successfully changed."), events.seen.toString());
        assertTrue(events.seen.contains("end 2"));
        assertTrue(events.seen.stream().anyMatch(x -> x.startsWith("line ") && x.endsWith(" sub")));
    }

    @Test
    void connectAndLoginErrors() {
        ProxySettings s = session(null);
        s.setHost("127.0.0.2");
        assertThrows(UncheckedSessionException.class, s::connect);
        assertFalse(s.isConnected());

        ProxySettings t = session(null);
        t.setUsername("bob");
        t.connect();
        UncheckedSessionException e = assertThrows(UncheckedSessionException.class, t::login);
        // The server refuses a non-anonymous user with 530.
        assertTrue(e.getMessage().startsWith("530"), e.getMessage());
        t.closeSession();
        // After closeSession, commands that need the connection fail with "Not connected.".
        assertEquals("Not connected.", assertThrows(UncheckedSessionException.class, t::refresh).getMessage());
    }

    @Test
    void sessionControl() {
        ProxySettings s = session(null);
        // Mode names ignore case and are stored uppercase, with binary as mode 2. Unknown names
        // and numbers are rejected.
        s.setModeName("binary");
        assertEquals(2, s.getMode());
        assertEquals("BINARY", s.getModeName());
        assertThrows(UncheckedSessionException.class, () -> s.setModeName("EBCDIC"));
        assertThrows(UncheckedSessionException.class, () -> s.setMode(3));
        s.setRetryCount(2);
        assertEquals(2, s.getRetryCount());
        // The timeout is held as a string of seconds, so 60 seconds is 60000 ms.
        assertEquals("60", s.getTimeout());
        assertEquals(60000, s.getTimeoutMillis());

        s.connect();
        s.login();
        s.enterPassiveMode();
        assertTrue(s.isPassive());
        s.changeDirectory("/pub");
        s.refresh();
        int count = s.getEntryCount();
        s.leavePassiveMode();
        assertFalse(s.isPassive());
        s.refresh();
        // Active and passive listings of /pub must give the same entry count.
        assertEquals(count, s.getEntryCount());
        s.setMode(1);
        s.setKeepAlive(false);
        assertFalse(s.isKeepAlive());
        s.sendKeepAlive();
        s.abort();
        // reset drops the connection and clears the listing. closeSession is different:
        // listThroughProxy still reads the entry count after calling it.
        s.reset();
        assertFalse(s.isConnected());
        assertEquals(0, s.getEntryCount());
    }

    @Test
    void proxySettingsAndTunnel() throws Exception {
        ProxySettings s = session(null);
        assertFalse(s.isProxyEnabled());
        s.setProxyTypeName("socks5");
        // SOCKS5 is type 3, while "http", null and type 4 are rejected.
        assertEquals(3, s.getProxyType());
        assertEquals("SOCKS5", s.getProxyTypeName());
        assertThrows(UncheckedSessionException.class, () -> s.setProxyTypeName("http"));
        assertThrows(UncheckedSessionException.class, () -> s.setProxyTypeName(null));
        assertThrows(UncheckedSessionException.class, () -> s.setProxyType(4));

        s.setProxyTypeName("Tunnel");
        s.setProxyHost("127.0.0.1");
        s.setProxyPort(8889);
        assertTrue(s.isProxyEnabled());
        // Nothing listens on 8889, so connecting through the tunnel fails.
        assertThrows(UncheckedSessionException.class, s::connect);

        s.setProxyPort(8888);
        s.setSecure(true);
        // With secure set, connecting even through the working tunnel fails and leaves the session
        // disconnected.
        assertThrows(UncheckedSessionException.class, s::connect);
        assertFalse(s.isConnected());
        s.setSecure(false);
        // the default (active) mode: the tunnel's data connections are passive
        assertEquals(2, listThroughProxy(s, "/tmp/selrirex-servers/tinyproxy.log", "CONNECT"));

        s.setProxyTypeName("SOCKS4");
        s.setProxyPort(1080);
        assertEquals(2, listThroughProxy(s, "/tmp/selrirex-servers/danted.log", "pass(1): tcp/connect"));
    }

    /** Lists a new remote directory through the session's proxy; the proxy's log must show it. */
    static int listThroughProxy(ProxySettings s, String proxyLog, String logged) throws Exception {
        Path log = Path.of(proxyLog);
        // Remembers the log size, so only the text the proxy appends during this listing is
        // searched.
        long before = Files.size(log);
        Path dir = remoteDir();
        s.connect();
        s.login();
        s.changeDirectory("/pub/" + dir.getFileName());
        s.refresh();
        s.closeSession();
        assertTrue(Files.readString(log).substring((int) before).contains(logged));
        // Returns the count read after closeSession, which keeps the listing.
        return s.getEntryCount();
    }
}
