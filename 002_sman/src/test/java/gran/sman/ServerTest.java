/*
 * Checks that Server settings saved by updateConfig are read back by a new JettyServer, including
 * ports taken from the site URLs. It also checks that startServer launches a web server process
 * that answers on the configured port. Both tests rewrite the settings file, so its bytes are read
 * before each test and written back after it.
 */
package gran.sman;

import static org.junit.Assert.*;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The settings file and the web server process. The shipped etc/vallalio.properties is put back
 * after each test.
 */
public class ServerTest {

    private final File config = new File(Server.CONFIG_FILE);
    private byte[] shipped;

    @Before
    public void keepShippedSettings() throws Exception {
        // Raw bytes, so the restore is byte for byte what was there.
        shipped = Files.readAllBytes(config.toPath());
    }

    @After
    public void restoreShippedSettings() throws Exception {
        Files.write(config.toPath(), shipped);
    }

    @Test
    public void settingsAreSavedAndReloaded() {
        // A new JettyServer reads the settings file, so this first value is the one in the shipped
        // file.
        Server srv = new JettyServer();
        assertEquals("jdbc:postgresql://localhost:5432/vallalio", srv.getDatabaseUrl());
        srv.setSiteUrl("https://desk.example:8443");
        srv.setHTTPSiteUrl("http://desk.example:8888");
        srv.setHTTPSSiteUrl("https://desk.example:8443");
        srv.setSmtpPassword("p=ss");
        srv.setUseNotification(true);
        srv.setUseLDAP(false);
        // Nothing reaches the file until updateConfig writes all the settings at once.
        srv.updateConfig();

        Server reloaded = new JettyServer();
        assertEquals("https://desk.example:8443", reloaded.getSiteUrl());
        assertEquals("p=ss", reloaded.getSmtpPassword());
        assertTrue(reloaded.isUseNotification());
        assertFalse(reloaded.isUseLDAP());
        // The ports come from the site URLs: the HTTP site URL with :8888 gives 8888.
        assertEquals("8888", reloaded.getHTTPPort());
        assertEquals("8443", reloaded.getHTTPSPort());
        assertEquals(srv.getDatabaseUrl(), reloaded.getDatabaseUrl());

        reloaded.setHTTPSSiteUrl("https://desk.example/");
        // An HTTPS site URL with no port gives defaultSSLPort.
        assertEquals(SMNaming.defaultSSLPort, reloaded.getHTTPSPort());
    }

    @Test
    public void startServerRunsTheWebServerOnTheConfiguredPort() throws Exception {
        int port;
        // The free port is released before the web server is started on it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Server srv = new JettyServer();
        srv.setServerPort("" + port);
        srv.updateConfig();

        Process web = srv.startServer();
        try {
            URL url = new URL("http://127.0.0.1:" + port + SMNaming.applicationLabel);
            String status = null;
            // Polls up to 60 times, 500 ms apart, about 30 seconds in all; an IOException means
            // the server is not listening yet.
            for (int i = 0; i < 60 && status == null; i++) {
                try {
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.getResponseCode();
                    // Header field 0 is the HTTP status line.
                    status = conn.getHeaderField(0);
                } catch (java.io.IOException notYet) {
                    Thread.sleep(500);
                }
            }
            assertNotNull("the web server did not answer", status);
            assertEquals("HTTP/1.1 200 OK", status);
        } finally {
            // The child process is stopped and awaited even when the assertions fail, so no web
            // server outlives the test.
            web.destroy();
            web.waitFor();
        }
    }
}
