package gran.app.adapter.external;

import gran.exception.GranException;
import java.util.ArrayList;

/**
 * ACL rows: who holds which role on a task.
 * Its manager calls each adapter in turn; a method with a result argument receives the previous
 * adapter's answer there.
 */
public interface SecuredAclAdapter {

    /**
     * False when the adapter cannot work and is to be left out.
     */
    public boolean init();

    public String getDescription();

    public ArrayList getAclListImpl(String sessionid, String taskid, ArrayList aclist) throws GranException;

    public boolean isAllowedImpl(String sessionid, String taskid, String userid, boolean allowed) throws GranException;

    public ArrayList getAllowedUserListImpl(String sessionid, String taskid, ArrayList al) throws GranException;

    public ArrayList getViewableUserListImpl(String sessionid, String taskid, boolean active, ArrayList al) throws GranException;

    public void deleteAclImpl(String sessionid, String id) throws GranException;

    public String createAclImpl(String sessionId, String taskId, String userId) throws GranException;

    public void updateAclImpl(String sessionid, String aclid, String prstatusid, Integer override) throws GranException;

    public ArrayList getAllowedPrstatusListImpl(String sessionid, String task, String user, ArrayList al) throws GranException;
}
