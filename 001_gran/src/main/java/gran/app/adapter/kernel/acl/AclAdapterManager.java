package gran.app.adapter.kernel.acl;

import gran.app.adapter.AdapterManager;
import gran.cache.TaskCacheManager;
import gran.exception.GranException;
import gran.model.Acl;
import gran.model.Task;
import gran.model.User;

import java.util.List;

import net.sf.hibernate.id.UUIDHexGenerator;

/**
 * ACL rows, without a session: the access checks are made by SecuredAclAdapterManager.
 */
public class AclAdapterManager {

    /**
     * Gives the user their own role on the task and the tasks below it, in a row owned by the
     * creating user, and answers the new row's id.
     */
    public String createAcl(String taskId, String userId, String ownerId) throws GranException {
        String id = (String) new UUIDHexGenerator().generate(null, null);
        AdapterManager.getInstance().getFindAdapterManager().change(sess -> {
            Acl acl = new Acl();
            acl.setId(id);
            acl.setTask((Task) sess.load(Task.class, taskId));
            acl.setUser((User) sess.load(User.class, userId));
            acl.setPrstatus(acl.getUser().getPrstatus());
            acl.setOverride(new Integer(0));
            acl.setOwner((User) sess.load(User.class, ownerId));
            sess.save(acl);
        });
        TaskCacheManager.getInstance().invalidateAcl(taskId);
        return id;
    }

    /** the ids of the tasks on which the user has an ACL row of their own */
    public List getDirectAccessList(String userId) throws GranException {
        return AdapterManager.getInstance().getFindAdapterManager().query("select a.task.id from a in class gran.model.Acl where a.user.id=?", userId);
    }
}
