/*
 * Adds, edits and removes the MailImport record tied to a task, using Hibernate. Each method opens
 * its own session from the Config session factory and its own transaction, commits on success,
 * rolls back on any exception inside the work, and closes the session in a finally block. No state
 * is shared between calls, and none of the three methods reads the sessionid parameter.
 */
package gran.app.adapter.external.mailimport;

import gran.app.Config;
import gran.app.adapter.external.SecuredMailImportAdapter;
import gran.exception.CantDeleteMailImportException;
import gran.exception.GranException;
import gran.exception.UserException;
import gran.model.Category;
import gran.model.MailImport;

import java.util.List;

import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;
import net.sf.hibernate.id.UUIDHexGenerator;

/**
 * Default MailImport adapter.
 * This adapter / method is basic
 */
public class BaseSecuredMailImportAdapter implements SecuredMailImportAdapter {
    //<editor-fold defaultstate="collapsed" desc="constructor">

    public BaseSecuredMailImportAdapter() {
    }

    /**
     * There is nothing to prepare, so initialisation always reports success.
     */
    @Override
    public boolean init() {
        return true;
    }

    @Override
    public String getDescription() {
        return "Base MailImport Kernel Adapter";
    }
    //</editor-fold>

    @Override
    public void deleteMailImportImpl(String sessionid, String taskId) throws GranException {
        // A UserException escaping the inner block is rethrown unchanged; any other exception
        // becomes a GranException that keeps only the original message text.
        try {
            Session sess = Config.getInstance().getSessionFactory().openSession();
            Transaction trans = null;

            try {
                trans = sess.beginTransaction();
                MailImport mi = null;

                try {
                    // Only the first MailImport found for the task is deleted; when the task has
                    // none, the transaction still commits and no error is raised.
                    List list = sess.createQuery("from m in class gran.model.MailImport where m.task=?").setString(0, taskId).setCacheable(true).list();
                    if (list.size() > 0) {
                        mi = (MailImport) list.get(0);

                    }

                    if (mi != null) {
                        sess.delete(mi);
                    }

                    sess.flush();
                    trans.commit();
                } catch (Exception ex) {
                    trans.rollback();
                    // The failure is reported with the id of the record being deleted, or an empty
                    // string when the lookup failed before a record was found.
                    throw new CantDeleteMailImportException(ex, (mi != null ? mi.getId() : ""));
                }
            } finally {
                sess.close();
            }
        } catch (UserException de) {
            throw de;
        } catch (Exception e) {
            throw new GranException(e.getMessage());
        }
    }

    @Override
    public void updateMailImportImpl(String sessionid, String id, String keywords, String searchIn, String category) throws GranException {
        try {
            Session sess = Config.getInstance().getSessionFactory().openSession();
            Transaction trans = sess.beginTransaction();

            try {


                // An unknown id, an unknown category id or a non-numeric searchIn such as "abc"
                // all fail inside this block, so the transaction is rolled back and the error is
                // wrapped in a GranException.
                MailImport mi = (MailImport) sess.load(MailImport.class, id);
                mi.setKeywords(keywords);
                mi.setSearchIn(new Integer(searchIn));
                mi.setCategory((Category) sess.load(Category.class, category));
                sess.flush();
                trans.commit();
            } catch (Exception ex) {
                trans.rollback();
                throw new GranException(ex);
            } finally {
                sess.close();
            }
        } catch (Exception e) {
            throw new GranException(e);
        }
    }

    public String createMailImportImpl(String sessionid, String task, String keywords, String searchIn, String category, String result) throws GranException {
        String id;
        try {
            Session sess = Config.getInstance().getSessionFactory().openSession();
            Transaction trans = sess.beginTransaction();
            id = null;

            try {
                // A fresh UUID hex string becomes the record id; it reaches the caller only when
                // the commit succeeds, because every failure is rethrown.
                id = (String) new UUIDHexGenerator().generate(null, null);

                // The category is loaded through the session, but the task comes from the task
                // cache; an unknown task id fails here and rolls back.
                MailImport mailImport = new MailImport(id, keywords, new Integer(searchIn), (Category) sess.load(Category.class, category), gran.cache.TaskCacheManager.getInstance().find(task).getTask());
                sess.save(mailImport);
                trans.commit();
            } catch (Exception ex) {
                trans.rollback();
                throw new GranException(ex);
            } finally {
                sess.close();
            }

        } catch (Exception e) {
            throw new GranException(e);
        }

        return id;
    }

}
