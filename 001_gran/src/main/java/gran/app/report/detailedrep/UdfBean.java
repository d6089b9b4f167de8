package gran.app.report.detailedrep;

/**
 * One UDF of a task as the UDF sub-report shows it: its caption and its value as text.
 */
public class UdfBean {
    private final String caption;
    private final String value;

    public UdfBean(String caption, String value) {
        this.caption = caption;
        this.value = value;
    }

    public String getCaption() {
        return caption;
    }

    public String getValue() {
        return value;
    }
}
