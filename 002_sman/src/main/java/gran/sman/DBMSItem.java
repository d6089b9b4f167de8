package gran.sman;

import java.util.Map;

/**
 * One DBMS of etc/dbms.xml: its display name, default login and password, the marker
 * SchemaGenerator selects its script lines by, its Hibernate dialect, and its JDBC drivers (driver
 * class name to URL). Items sort by name.
 */
public class DBMSItem implements Comparable {

    private String name;
    private String login;
    private String password;
    private String sgenName;
    private String dialect;
    private Map drivers;

    public DBMSItem(String name, String login, String password, String sgenName, String dialect, Map drivers) {
        this.name = name;
        this.login = login;
        this.password = password;
        this.sgenName = sgenName;
        this.dialect = dialect;
        this.drivers = drivers;
    }

    public int compareTo(Object o) {
        return name.compareTo(((DBMSItem) o).name);
    }

    public String getName() { return name; }
    public String getLogin() { return login; }
    public void setLogin(String login) { this.login = login; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getSgenName() { return sgenName; }
    public String getDialect() { return dialect; }
    public Map getDrivers() { return drivers; }
    public void setDrivers(Map drivers) { this.drivers = drivers; }
}
