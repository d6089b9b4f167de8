package gran.app.adapter.kernel.udf;

import gran.app.adapter.AdapterManager;
import gran.exception.GranException;
import gran.model.Task;
import gran.model.Udfsource;
import gran.model.User;
import gran.model.Workflow;

import java.util.List;

import net.sf.hibernate.id.UUIDHexGenerator;

/**
 * The UDF sources: a task, a user or a workflow has one source (gr_udfsource), which owns its
 * UDFs and, for a task or a user, their values.
 */
public class UDFAdapterManager {

    /**
     * The id of the owner's source, made on first use. kind: 1 a task, 2 a user, 5 a workflow.
     */
    public synchronized String getUDFSource(String ownerId, int kind) throws GranException {
        String property = kind == 1 ? "task" : kind == 2 ? "user" : kind == 5 ? "workflow" : null;
        if (property == null) throw new GranException("Unknown UDF owner kind " + kind);
        List found = AdapterManager.getInstance().getFindAdapterManager().query("select s.id from s in class gran.model.Udfsource where s." + property + ".id=?", ownerId);
        if (!found.isEmpty()) return (String) found.get(0);
        Udfsource s = new Udfsource();
        s.setId((String) new UUIDHexGenerator().generate(null, null));
        AdapterManager.getInstance().getFindAdapterManager().change(sess -> {
            if (kind == 1) s.setTask((Task) sess.load(Task.class, ownerId));
            else if (kind == 2) s.setUser((User) sess.load(User.class, ownerId));
            else s.setWorkflow((Workflow) sess.load(Workflow.class, ownerId));
            sess.save(s);
        });
        return s.getId();
    }
}
