package gran.app.adapter.external;

import gran.exception.GranException;

/**
 * Mail import rules: which incoming mail becomes a message on which task.
 * Its manager calls each adapter in turn; a method with a result argument receives the previous
 * adapter's answer there.
 */
public interface SecuredMailImportAdapter {

    /**
     * False when the adapter cannot work and is to be left out.
     */
    public boolean init();

    public String getDescription();

    public void deleteMailImportImpl(String sessionid, String taskId) throws GranException;

    public void updateMailImportImpl(String sessionid, String id, String keywords, String searchIn, String category) throws GranException;

    public String createMailImportImpl(String sessionid, String task, String keywords, String searchIn, String category, String result) throws GranException;
}
