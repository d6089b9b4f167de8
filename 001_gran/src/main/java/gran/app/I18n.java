package gran.app;

import gran.tools.formatter.DateFormatter;

import java.util.ResourceBundle;

import javax.servlet.ServletContext;

/**
 * The messages of the web application, from the bundle gran/app/messages.properties. Only the
 * English bundle ships, so every locale reads it.
 */
public class I18n {

    private static final String BUNDLE = "gran.app.messages";

    /**
     * Reads the bundle at start-up, so that a missing one stops the start and not a later page.
     */
    public static void loadConfig(ServletContext context) {
        ResourceBundle.getBundle(BUNDLE);
    }

    /**
     * The message under key for the locale ("en", "en_US", ...); a null locale reads the default
     * bundle.
     */
    public static String getString(String locale, String key) {
        return ResourceBundle.getBundle(BUNDLE, DateFormatter.toLocale(locale)).getString(key);
    }
}
