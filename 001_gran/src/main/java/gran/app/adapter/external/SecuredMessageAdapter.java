package gran.app.adapter.external;

import gran.exception.GranException;
import java.util.ArrayList;

/**
 * Messages on tasks.
 * Its manager calls each adapter in turn; a method with a result argument receives the previous
 * adapter's answer there.
 */
public interface SecuredMessageAdapter {

    /**
     * False when the adapter cannot work and is to be left out.
     */
    public boolean init();

    public String getDescription();

    public String createMessageImpl(String sessionid, String taskId, String mstatus, String text, String hrs, String mns, String handler, String resolution, String priority, String deadline, String budgetHrs, String budgetMns, String result) throws GranException;

    public void deleteMessageImpl(String sessionid, String id) throws GranException;

    public ArrayList getMessageListImpl(String sessionid, String taskid, String filter, ArrayList result) throws GranException;
}
