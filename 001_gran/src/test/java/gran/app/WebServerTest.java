/*
 * Builds the test database with an extra user n and makes temporary index and upload directories.
 * It then starts the whole web application once for the class on a free port and drives it over
 * HTTP. Three tests run against it: the root page and the Axis services list, SOAP calls that take
 * a session id as their first argument, and the download action under three session states. A
 * session attribute listener writes the id held in sessionForWeb into every attribute added to a
 * web session. Each test therefore chooses the session of its next request by setting that field
 * before sending it.
 */
package gran.app;

import static org.junit.Assert.*;

import gran.app.adapter.AdapterManager;
import gran.app.session.SessionManager;
import gran.model.Task;
import gran.sman.JettyServer;
import gran.sman.SMNaming;
import gran.sman.TestDatabase;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web application served in this JVM as JettyServer serves it, on the en.xml database with
 * the user n, who holds no role on any task. The site's own logon stays behind the licence check:
 * the SOAP calls use sessions from SessionManager.create, and the download's web session gets
 * one when it is made (the test's session listener sets it, as a logon would).
 */
public class WebServerTest {
    private static Server jetty;
    /**
     * site is the base URL including the application label; admin and n are the session ids made
     * in start for users 1 and n.
     */
    private static String site, admin, n;
    /** the session the next web session gets, or none */
    private static String sessionForWeb;

    @BeforeClass
    public static void start() throws Exception {
        TestDatabase.create("PGSQL");
        TestDatabase.sql("insert into gr_user (user_id, user_login, user_name, user_active, user_locale, user_timezone, user_prstatus, user_manager) values ('n', 'n', 'N', 1, 'en', 'GMT', '1', '1')");
        // These properties are set before JettyServer.serve, so the application sees them while it
        // starts; the index directory is later checked to be non-empty.
        System.setProperty("vallalio.indexDir", Files.createTempDirectory("index").toString());
        System.setProperty("vallalio.uploadDir", Files.createTempDirectory("upload").toString());
        System.setProperty("vallalio.encoding", "UTF-8");
        System.setProperty("vallalio.soap", "yes");
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        jetty = JettyServer.serve(port);
        site = "http://127.0.0.1:" + port + SMNaming.applicationLabel;
        ((WebAppContext) jetty.getHandler()).getSessionHandler().addEventListener(new HttpSessionAttributeListener() {
            public void attributeAdded(HttpSessionBindingEvent e) {
                try {
                    Field id = AppClass.class.getDeclaredField("sessionid");
                    id.setAccessible(true);
                    id.set(e.getValue(), sessionForWeb);
                } catch (Exception x) {
                    throw new RuntimeException(x);
                }
            }
            public void attributeRemoved(HttpSessionBindingEvent e) { }
            public void attributeReplaced(HttpSessionBindingEvent e) { }
        });
        // The sessions are made directly through SessionManager, without the site logon, so SOAP
        // calls and downloads can name them.
        admin = SessionManager.getInstance().create("1");
        n = SessionManager.getInstance().create("n");
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
    }

    /**
     * Redirects are not followed, so a test can read a 302 and its Location header itself.
     */
    private static HttpURLConnection get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(site + path).openConnection();
        c.setInstanceFollowRedirects(false);
        return c;
    }

    /**
     * Builds an untyped Axis call to site/services/<service>; the arguments are sent in order,
     * which puts the session id first for the service methods used here.
     */
    private static Object soap(String service, String method, Object... args) throws Exception {
        Call call = (Call) new Service().createCall();
        call.setTargetEndpointAddress(new URL(site + "/services/" + service));
        call.setOperationName(method);
        return call.invoke(args);
    }

    @Test
    public void theSiteStartsAndListsTheServices() throws Exception {
        // A null init exception means startup finished; files in the index directory show that
        // indexing ran while the site started.
        assertNull(TSLoader.getInitException());
        assertTrue("the index is built", new File(System.getProperty("vallalio.indexDir")).list().length > 0);
        HttpURLConnection root = (HttpURLConnection) new URL(site).openConnection();
        assertEquals(200, root.getResponseCode());
        // The services page lists each deployed service as an li item, and each of the four names
        // must start one.
        String list = new String(get("/services").getInputStream().readAllBytes());
        for (String service : new String[] {"Task", "Udf", "User", "Workflow"})
            assertTrue(service, list.contains("<li>" + service));
    }

    @Test
    public void soapCallsRunInTheSessionTheyName() throws Exception {
        // getUserId on the admin session answers 1, the user the session was made for.
        assertEquals("1", soap("User", "getUserId", admin));
        String id = (String) soap("Task", "createTask", admin, "1", "1", "1", "Over HTTP");
        // The id returned over SOAP is looked up in this JVM to confirm that the task was really
        // stored under that name.
        assertEquals("Over HTTP", ((Task) AdapterManager.getInstance().getFindAdapterManager().find(Task.class, id)).getName());
        try {
            // authenticate goes through the site's own logon, which must fail with a fault whose
            // text contains Invalid license.
            soap("User", "authenticate", "admin", "admin");
            fail();
        } catch (AxisFault e) {
            assertTrue(e.getFaultString(), e.getFaultString().contains("Invalid license"));
        }
    }

    @Test
    public void downloadsNeedASessionThatSeesTheTask() throws Exception {
        // ID=1 names task 1, and the file is written to uploadDir/1/notes.txt before any request
        // is sent.
        String query = "/DownloadAction?ID=1&DFILENAME=notes.txt";
        File dir = new File(System.getProperty("vallalio.uploadDir"), "1");
        dir.mkdir();
        Files.writeString(new File(dir, "notes.txt").toPath(), "the notes");

        // With no session id in the web session, the request is redirected to the login page, and
        // the requested path goes in last_path.
        sessionForWeb = null;
        HttpURLConnection none = get(query);
        assertEquals(302, none.getResponseCode());
        assertTrue(none.getHeaderField("Location").contains(SMNaming.applicationLabel + "/jsp/login/Login.jsp?last_path="));

        // The admin session sees task 1, so the file body is returned with a Content-disposition
        // header naming the file.
        sessionForWeb = admin;
        HttpURLConnection sent = get(query);
        assertEquals("the notes", new String(sent.getInputStream().readAllBytes()));
        assertTrue(sent.getHeaderField("Content-disposition").contains("notes.txt"));

        // User n holds no role on task 1: the response still has status 200 but an empty body, not
        // an error code.
        sessionForWeb = n;
        HttpURLConnection refused = get(query);
        assertEquals(200, refused.getResponseCode());
        assertEquals(0, refused.getInputStream().readAllBytes().length);
    }
}
