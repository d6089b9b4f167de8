package gran.app;

import gran.exception.GranException;
import gran.sman.GeneralDatabase;
import gran.sman.SMNaming;

/**
 * Checks at start-up that the database the settings name holds this version's schema, as the
 * Server Manager's check finds it; a 2.8 database must be upgraded first.
 */
public class DatabaseValidator {
    private static DatabaseValidator instance;

    public static synchronized DatabaseValidator getInstance() {
        if (instance == null) instance = new DatabaseValidator();
        return instance;
    }

    public void validate() throws GranException {
        String found = new GeneralDatabase(null).isDbInitialized(System.getProperty("hibernate.connection.url"),
                System.getProperty("hibernate.connection.driver_class"), System.getProperty("hibernate.connection.username"),
                System.getProperty("hibernate.connection.password", ""));
        if (!SMNaming.dbOK.equals(found))
            throw new GranException("The database holds no 3.0 schema (" + found + "): create or upgrade it in the Server Manager");
    }
}
