package gran.app.adapter.kernel.find;

import gran.app.Config;
import gran.exception.GranException;
import gran.model.ContentType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

/**
 * Reads model objects, and stores the changes of the kernel managers.
 */
public class FindAdapterManager {

    public ContentType findContentTypeById(String id) throws GranException {
        return (ContentType) find(ContentType.class, id);
    }

    /** the results of a query with one positional parameter, or with none for a null value */
    public List query(String hql, String value) throws GranException {
        try {
            Session sess = Config.getInstance().getSessionFactory().openSession();
            try {
                net.sf.hibernate.Query q = sess.createQuery(hql);
                if (value != null) q.setString(0, value);
                return q.list();
            } finally {
                sess.close();
            }
        } catch (Exception e) {
            throw new GranException(e);
        }
    }

    /** the rows, as arrays of column values, of an SQL query with one parameter */
    public List<Object[]> rows(String sql, String value) throws GranException {
        try {
            Session sess = Config.getInstance().getSessionFactory().openSession();
            try {
                PreparedStatement st = sess.connection().prepareStatement(sql);
                st.setString(1, value);
                ResultSet rs = st.executeQuery();
                List<Object[]> l = new ArrayList<Object[]>();
                while (rs.next()) {
                    Object[] row = new Object[rs.getMetaData().getColumnCount()];
                    for (int i = 0; i < row.length; i++) row[i] = rs.getObject(i + 1);
                    l.add(row);
                }
                st.close();
                return l;
            } finally {
                sess.close();
            }
        } catch (Exception e) {
            throw new GranException(e);
        }
    }

    /** the object of the class with the id; a GranException when there is none */
    public Object find(Class c, String id) throws GranException {
        try {
            Session sess = Config.getInstance().getSessionFactory().openSession();
            try {
                return sess.load(c, id);
            } finally {
                sess.close();
            }
        } catch (Exception e) {
            throw new GranException(e);
        }
    }

    /** what a change does in its Hibernate session */
    public interface Change {
        void run(Session sess) throws Exception;
    }

    /** runs an SQL change with the values as its parameters in the session's transaction */
    public static void update(Session sess, String sql, String... values) throws Exception {
        PreparedStatement st = sess.connection().prepareStatement(sql);
        try {
            for (int i = 0; i < values.length; i++) st.setString(i + 1, values[i]);
            st.executeUpdate();
        } finally {
            st.close();
        }
    }

    /** runs the change in a transaction of its own: committed when it returns, rolled back when it throws */
    public void change(Change change) throws GranException {
        try {
            Session sess = Config.getInstance().getSessionFactory().openSession();
            Transaction tr = sess.beginTransaction();
            try {
                change.run(sess);
                tr.commit();
            } catch (Exception e) {
                tr.rollback();
                throw e;
            } finally {
                sess.close();
            }
        } catch (Exception e) {
            throw new GranException(e);
        }
    }
}
