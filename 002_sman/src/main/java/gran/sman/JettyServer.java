package gran.sman;

import java.io.File;
import java.io.IOException;

import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web server. startServer runs main in a child java process with the manager's classpath and
 * working directory; main loads etc/vallalio.properties into the System properties and serves the
 * web application directory at SMNaming.applicationLabel on jetty.port.
 */
public class JettyServer extends Server {

    /**
     * The web application directory, relative to the working directory (002_sman).
     */
    public static final String WEBAPP_DIR = "../001_gran/src/main/webapp";

    public Process startServer() {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        try {
            return new ProcessBuilder(java, "--add-opens", "java.base/java.lang=ALL-UNNAMED",
                    "-classpath", System.getProperty("java.class.path"), JettyServer.class.getName())
                    .directory(new File(".")).start();
        } catch (IOException e) {
            ServerManager.log.println(SMNaming.serverStartupFailed);
            ServerManager.log.println(e + "");
            return null;
        }
    }

    public static void main(String[] args) throws Exception {
        JettyServer settings = new JettyServer();
        System.getProperties().putAll(settings.props);
        serve(Integer.parseInt(settings.getServerPort().trim())).join();
    }

    /**
     * Starts serving the web application directory at SMNaming.applicationLabel on the port, with
     * the System properties as they stand.
     */
    public static org.eclipse.jetty.server.Server serve(int port) throws Exception {
        org.eclipse.jetty.server.Server jetty = new org.eclipse.jetty.server.Server(port);
        // Without the web application directory no context is served, and every path answers 404.
        if (new File(WEBAPP_DIR).isDirectory()) {
            jetty.setHandler(new WebAppContext(WEBAPP_DIR, SMNaming.applicationLabel));
        }
        jetty.setStopAtShutdown(true);
        jetty.start();
        return jetty;
    }
}
