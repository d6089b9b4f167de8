package gran.app.adapter.external;

import gran.exception.GranException;
import java.util.ArrayList;

/**
 * Email types: the template and content type each user's notifications are written with.
 * Its manager calls each adapter in turn; a method with a result argument receives the previous
 * adapter's answer there.
 */
public interface SecuredEmailTypeAdapter {

    /**
     * False when the adapter cannot work and is to be left out.
     */
    public boolean init();

    public String getDescription();

    public String copyEmailTypeImpl(String sessionId, String emailTypeId) throws GranException;

    public String createEmailTypeImpl(String sessionId, String name, String type, String result) throws GranException;

    public void deleteEmailTypeImpl(String sessionId, String id) throws GranException;

    public ArrayList getAvailableEmailTypeListImpl(String sessionId, String user, ArrayList result) throws GranException;

    public ArrayList getContentTypeListImpl(String sessionId, ArrayList result) throws GranException;

    public String getTemplateImpl(String sessionId, String etypeId, String result) throws GranException;

    public void setTemplateImpl(String sessionId, String etypeId, String text) throws GranException;

    public void updateEmailTypeImpl(String sessionId, String etypeid, String name, String type) throws GranException;
}
