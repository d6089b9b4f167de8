/*
 * Creates, updates and deletes user-defined fields (Udf), their option lists (Udflist) and their
 * stored values (Udfval) through Hibernate, for three owner kinds selected by the codes 1 (task),
 * 2 (user) and 5 (workflow). Each data-changing public method hands its work to one private
 * worker. That worker opens its own Hibernate session and transaction, commits or rolls back, and
 * closes the session. Only after the worker returns does the public method invalidate a cache:
 * TaskCacheManager for task and workflow, UserCacheManager for user. Task and user variants
 * invalidate by one owner id, while workflow variants call the no-argument invalidation. Failures
 * surface as GranException, except that the two delete workers pass UserException through
 * unchanged.
 */
package gran.app.adapter.external.udf;

import gran.app.Config;
import gran.app.I18n;
import gran.app.adapter.AdapterManager;
import gran.app.adapter.external.SecuredUDFAdapter;
import gran.app.session.SessionContext;
import gran.app.session.SessionManager;
import gran.cache.TaskCacheManager;
import gran.cache.UserCacheManager;
import gran.exception.CantDeleteUdfException;
import gran.exception.UserException;
import gran.model.Script;
import gran.model.Udf;
import gran.model.Udflist;
import gran.model.Udfsource;
import gran.model.Udfval;
import gran.tools.Logger;
import gran.tools.formatter.DateFormatter;

import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;
import net.sf.hibernate.id.UUIDHexGenerator;

/**
 * Holds no per-call state besides the shared logger; no session or transaction outlives a single
 * public call.
 */
public class BaseSecuredUDFAdapter implements SecuredUDFAdapter {
	private static Logger logger = new Logger(BaseSecuredUDFAdapter.class);
	
	public boolean init() {
		return true;
	}	

	public String getDescription() {
		return "Base Secured UDF Kernel Adapter";
	}
	
	/**
	 * The task id is turned into its Udfsource id with code 1 before the field is created under
	 * it. The task's UDF cache is dropped only after the insert commits. Returns the new field's
	 * primary key.
	 */
	public String createTaskUdfImpl(String sessionid, String id, String caption, String order, String def, String ul, String required, Integer type, String visible, String mail, String formulaLongtext) throws gran.exception.GranException {
		 String sourceid = AdapterManager.getInstance().getUDFAdapterManager().getUDFSource(id,1);
		 String uid = addUDFImpl(sourceid, caption, order, def, ul,required, type, visible, mail, formulaLongtext);
		 TaskCacheManager.getInstance().invalidateUDFWhenChange(id);
		 return uid;
	 }
	 
	 /**
	  * Uses code 5 for the source lookup and the no-argument invalidation, because no task id is
	  * passed on to the cache here.
	  */
	 public String createWorkflowUdfImpl(String sessionid, String id, String caption, String order, String def, String ul,  String required, Integer type, String visible, String mail, String formulaLongtext) throws gran.exception.GranException {
		 String sourceid = AdapterManager.getInstance().getUDFAdapterManager().getUDFSource(id,5);
		 String uid = addUDFImpl(sourceid, caption, order, def, ul, required, type, visible, mail, formulaLongtext);
		 TaskCacheManager.getInstance().invalidateUDFWhenChange();
		 return uid;
	 }	 

	 /**
	  * The last parameter is passed on as the Script id, as the create workers expect.
	  */
	 public String createUserUdfImpl(String sessionid, String id, String caption, String order, String def, String ul, String required, Integer type, String visible, String mail, String script) throws gran.exception.GranException {
		 String sourceid = AdapterManager.getInstance().getUDFAdapterManager().getUDFSource(id,2);
		 String uid = addUDFImpl(sourceid, caption, order, def, ul, required, type, visible, mail, script);
		 UserCacheManager.getInstance().invalidateUDFWhenChange(id);
		 return uid;
	 }
	 
	 /**
	  * Shared by the three create methods. Defaults are filled before the session opens: an empty
	  * caption becomes the localized NO_CAPTION text, an empty order becomes "1", a null default
	  * becomes "", and an empty script id becomes null.
	  */
	 private final String addUDFImpl(String sourceid, String caption, String order, String def, String ul, String required, Integer type, String visible, String mail, String script) throws gran.exception.GranException {
		 logger.call("addUDFImpl");
		 logger.debug("def: " + def);
		 // The key is generated before the try so the same value is stored and returned.
		 String pk = (String)(new UUIDHexGenerator()).generate(null, null);
		 try{
			 if (caption==null || caption.equals(""))
				 caption = I18n.getString(null,"UDFManager.java.NO_CAPTION"); 
			 if (order==null || order.equals(""))
				 order ="1";
			 if (def==null)
				 def ="";
			 // Turning "" into null means no Script is loaded or attached when no script was
			 // chosen.
			 if (script != null && script.length()==0)
				 script = null;
			 Session sess = Config.getInstance().getSessionFactory().openSession();
			 Transaction tr = sess.beginTransaction();
			 try{
				 // Required, visible and mail get no defaults, so null or non-numeric text throws
				 // NumberFormatException here; that is rolled back and rethrown as GranException.
				 // For example, order "" was set to "1" above and becomes Integer 1.
				 Udf ud = new Udf(pk,
					 caption,
					 new Integer(order),
					 def,
					 new Integer(required),
					 type,
					 new Integer(visible),
					 new Integer(mail),
					 script != null ? (Script)sess.load(Script.class, script) : null,
					 (Udfsource)sess.load(Udfsource.class, sourceid));
				 sess.save(ud);
				 // Only for type 3 does a non-null ul become the field's first Udflist entry,
				 // saved in the same transaction as the field.
				 if (ul!=null && type.intValue()==3){
					 sess.save(new Udflist((String)(new UUIDHexGenerator()).generate(null, null),ul,ud));
				 }
				 tr.commit();
			 }
			 catch(Exception ex){
				 tr.rollback();
				 // Rethrows the original exception so the outer catch wraps it exactly once; a
				 // GranException passes through unwrapped.
				 throw ex;
			 }
			 finally{
				 sess.close();
			 }
		 }
		 catch(gran.exception.GranException e){
			 throw e;
		 }
		 catch(Exception e){
			 throw new gran.exception.GranException(e);
		 }
		 return pk;
	 }
	 
	 public void deleteTaskUdfImpl(String sessionid, String udfid) throws gran.exception.GranException {
		 // The task id comes back from deleteUdf, read before the row was removed; when it is
		 // null, no cache is invalidated.
		 String taskid = deleteUdf(udfid, 1);
		 if (taskid != null)
			 TaskCacheManager.getInstance().invalidateUDFWhenChange(taskid);
	 }
 	 
	 public void deleteWorkflowUdfImpl(String sessionid, String udfid) throws gran.exception.GranException {
		 deleteUdf(udfid, 5);
		 TaskCacheManager.getInstance().invalidateUDFWhenChange();
	 }
	 
	 public void deleteUserUdfImpl(String sessionid, String udfid) throws gran.exception.GranException {
		 String userid = deleteUdf(udfid, 2);
		 if (userid != null)
			 UserCacheManager.getInstance().invalidateUDFWhenChange(userid);
	 }

	 /**
	  * Deletes one field and returns its owner's id for cache invalidation. Mode 1 reads the task
	  * and mode 2 reads the user from the Udfsource; mode 5 or any other code returns null.
	  */
	 private final String deleteUdf(String udfid, int mode) throws gran.exception.GranException {
		 String objectid = null;
		 try{
			 Session sess = Config.getInstance().getSessionFactory().openSession();
			 try{
				 Transaction trans = sess.beginTransaction();
				 Udf u = null;				 
				 try{
					 // The owner must be read here, while the field still exists, because after
					 // the delete it can no longer be navigated.
					 u = (Udf)sess.load(Udf.class, udfid);
					 switch (mode) {
						 case 1 :
							 objectid = u.getUdfsource().getTask().getId();
							 break;
						 case 2 :
							 objectid = u.getUdfsource().getUser().getId();
							 break;
						 case 5 :
							 objectid = null;
							 break;
					 }
					 sess.delete(u);
					 // Flushing inside this try makes database errors from the delete appear here.
					 // They are reported as CantDeleteUdfException carrying the caption, or the
					 // raw id if the load itself failed.
					 sess.flush();
				 }
				 catch(Exception ex){
					 trans.rollback();
					 throw new CantDeleteUdfException(ex, u != null ? u.getCaption() : udfid);
				 }
				 trans.commit();
			 }
			 finally{
				 sess.close();
			 }
			 return objectid;
		 }
		 catch(UserException de){
			 throw de;
		 }
		 catch(Exception e){
			 throw new gran.exception.GranException(e);
		 }
	 }
	 
	 // runs in the caller's transaction, so that a failed change keeps the old value
	 private final void clearUDFValue(Session sess, String udfid, String sourceid) throws gran.exception.GranException{
		 // Only the first matching value row is deleted, even if the query returns more. The flush
		 // sends that delete before the caller saves the replacement row in the same session.
		 try{
			 try{
				 // Matches on both the field id and the Udfsource id, so values of the same field
				 // under other owners are untouched.
				 List tmp = sess.createQuery("from uv in class gran.model.Udfval where uv.udf=:udf and uv.udfsource=:udfsource")
					 .setString("udf",udfid)
					 .setString("udfsource",sourceid)
					 .setCacheable(true)
					 .list();
				 if (tmp.size()>0)
					 sess.delete(tmp.get(0));
				 sess.flush();
			 }
			 catch(Exception ex){
				 throw new gran.exception.GranException(ex);
			 }
		 }
		 catch(Exception e){
			 throw new gran.exception.GranException(e);
		 }
	 }
	 
	 /**
	  * Source is the owner's id; it is mapped to a Udfsource id with code 1, and the cache is
	  * invalidated by the owner's id, not the source id.
	  */
	 public void setTaskUdfValueImpl(String sessionid, String udfid, String source, String value) throws gran.exception.GranException{
		 try{
			 String sourceid = AdapterManager.getInstance().getUDFAdapterManager().getUDFSource(source,1); 
			 setUdfValue(sessionid, udfid,sourceid,value);
			 TaskCacheManager.getInstance().invalidateUDF(source);
		 }
		 catch (Exception e){
			 throw new gran.exception.GranException(e);
		 }
	}
 
	
	
	/**
	 * Replaces the value of one field for one source in a single transaction: the old row is
	 * cleared, then a new Udfval is saved with one column filled according to the field's type. A
	 * type code other than 0 to 5 saves no row, so the old value is removed and nothing replaces
	 * it.
	 */
	private final void setUdfValue(String sessionId, String udfid, String sourceid, String value)
	 throws net.sf.hibernate.HibernateException, gran.exception.GranException {
		logger.call("setUdfValue");
		// The session context supplies the locale for number parsing and the timezone for date
		// parsing.
		SessionContext sc = SessionManager.getInstance().getSessionContext(sessionId);
		Session sess = Config.getInstance().getSessionFactory().openSession();
		Transaction tr = sess.beginTransaction();
		try{
			Udf u = (Udf)sess.load(Udf.class, udfid);
			// Forces the proxy to load, so a missing field fails here before any value is cleared.
			Hibernate.initialize(u); 
			clearUDFValue(sess, udfid,sourceid);
			// A null or blank value still saves a row, with every value column null.
			if (value==null || (value!=null && value.trim().equals("")))	 
			{
				sess.save(
					new Udfval((String)(new UUIDHexGenerator()).generate(null, null),
						null,
						null,
						null,
						null,
						(Udf)sess.load(Udf.class, udfid),
						(Udfsource)sess.load(Udfsource.class, sourceid)));
			}
			else {
				// Types 0 and 5 are stored as text, 1 and 4 as Double, 2 as Timestamp, and 3 as a
				// reference to a Udflist entry.
				int type = u.getType();
				if (type==0 || type==5)
				{
					sess.save(
						new Udfval((String)(new UUIDHexGenerator()).generate(null, null),
							value,
							null,
							null,
							null,
							(Udf)sess.load(Udf.class, udfid),
							(Udfsource)sess.load(Udfsource.class, sourceid)));
				}
				if (type==1){
					// Parsing follows the user's locale: "1,5" gives 1.5 in a locale with a comma
					// decimal separator, while "1,500" gives 1500.0 in an English locale.
					Double dbval = new Double(NumberFormat.getNumberInstance(DateFormatter.toLocale(sc.getLocale())).parse(value).doubleValue());
					sess.save(
						new Udfval((String)(new UUIDHexGenerator()).generate(null, null),
							null,
							dbval,
							null,
							null,
							(Udf)sess.load(Udf.class, udfid),
							(Udfsource)sess.load(Udfsource.class, sourceid)));
				}
				if (type==4)
				{
					// Java's own Double syntax is used regardless of locale, so "1,5" throws and
					// the whole change rolls back.
					sess.save(
						new Udfval((String)(new UUIDHexGenerator()).generate(null, null),
							null,
							new Double(value),
							null,
							null,
							(Udf)sess.load(Udf.class, udfid),
							(Udfsource)sess.load(Udfsource.class, sourceid)));
				}
				if (type==2)
				{
					// The text is read with the session's timezone and locale before it is stored
					// as a Timestamp.
					Timestamp ts = new DateFormatter(sc.getTimezone(),sc.getLocale()).parse(value);
					sess.save(
						new Udfval((String)(new UUIDHexGenerator()).generate(null, null),
							null,
							null,
							ts,
							null,
							(Udf)sess.load(Udf.class, udfid),
							(Udfsource)sess.load(Udfsource.class, sourceid)));
				}
				if (type==3){
					// For this type the value must be the id of an existing Udflist entry.
					sess.save(
						new Udfval((String)(new UUIDHexGenerator()).generate(null, null),
							null,
							null,
							null,
							(Udflist)sess.load(Udflist.class, value),
							(Udf)sess.load(Udf.class, udfid),
							(Udfsource)sess.load(Udfsource.class, sourceid)));
				}
			}
			tr.commit();
		}
		catch(Exception ex){
			tr.rollback();
			// Rollback also undoes the clearing of the previous value.
			throw new gran.exception.GranException(ex);
		}
		finally{
			sess.close();
		}
	}
	
	/**
	 * Same flow as the task variant with source code 2, but invalidates the user's cached UDF
	 * values instead.
	 */
	public void setUserUdfValueImpl(String sessionid, String udfid, String source, String value) throws gran.exception.GranException{
		try{
			String sourceid = AdapterManager.getInstance().getUDFAdapterManager().getUDFSource(source,2); 
			setUdfValue(sessionid, udfid,sourceid,value);
			UserCacheManager.getInstance().invalidateUDFValue(source);
		}
		catch (Exception e){
			throw new gran.exception.GranException(e);
		}
	}
	
	public void updateTaskUdfImpl(String sessionid, String id, String caption, String order, String def, String required, String visible, String mail, String script) throws gran.exception.GranException{
		// The task id is returned by updateUdf from the field's own source, not taken from the
		// caller.
		String taskid = updateUdf(1, id, caption, order, def, required, visible, mail, script);
		if (taskid != null)
			TaskCacheManager.getInstance().invalidateUDFWhenChange(taskid);
	}
	
	public void updateWorkflowUdfImpl(String sessionid, String id, String caption, String order, String def, String required, String visible, String mail, String script) throws gran.exception.GranException{
		updateUdf(5, id, caption, order, def, required, visible, mail, script);
		TaskCacheManager.getInstance().invalidateUDFWhenChange();
	}

	public void updateUserUdfImpl(String sessionid, String id, String caption, String order, String def, String required, String visible, String mail, String script) throws gran.exception.GranException{
		String userid = updateUdf(2, id, caption, order, def, required, visible, mail, script);
		if (userid != null)
			UserCacheManager.getInstance().invalidateUDFWhenChange(userid);
	}
	 
	/**
	 * Applies the same caption, order and default rules as creation. The owner id is resolved by
	 * mode exactly as in deleteUdf.
	 */
	private final String updateUdf(int mode, String id, String caption, String order, String def, String required, String visible, String mail, String script) throws gran.exception.GranException{
		String objectid = null;
		try{
			if (caption==null || caption.equals(""))
				caption = I18n.getString(null,"UDFManager.java.NO_CAPTION");
			if (order==null || order.equals(""))
				order ="1";
			if (def==null)
				def ="";
				
			Session sess = Config.getInstance().getSessionFactory().openSession();
			Transaction tr = sess.beginTransaction();
			try{
				Udf udf = (Udf)sess.load(Udf.class, id);
				switch (mode) {
					case 1:
						objectid = udf.getUdfsource().getTask().getId();
						break;
					case 2:
						objectid = udf.getUdfsource().getUser().getId();
						break;
					case 5:
						objectid = null;
						break;
				}
				udf.setCaption(caption);
				udf.setOrder(new Integer(order));
				// An empty or null script id detaches any script from the field.
				if (script != null && script.length()>0)
					udf.setScript((Script)sess.load(Script.class, script));
				else
					udf.setScript(null);
				// The default is trimmed here, whereas the create path stores it untrimmed.
				udf.setDef(def.trim());
				udf.setRequired(new Integer(required));
				udf.setVisible(new Integer(visible));
				udf.setMail(new Integer(mail));
				// No explicit save is needed: Hibernate writes the changes made to the loaded
				// field at commit.
				tr.commit();
			}
			catch(Exception ex){
				tr.rollback();
				throw new gran.exception.GranException(ex);
			}
			finally{
				sess.close();
			}
		}
		catch (Exception e){
			throw new gran.exception.GranException(e);
		}
		return objectid;
	}

	
	/**
	 * The task id for invalidation comes from the caller and is not checked against the list
	 * entry.
	 */
	public void updateTaskUdflistImpl(String sessionid, String taskid,String id, String value) throws gran.exception.GranException{
		updateUdflist(id,value);
		TaskCacheManager.getInstance().invalidateUDFWhenChange(taskid);
	}

	public void updateUserUdflistImpl(String sessionid, String userid, String id, String value) throws gran.exception.GranException{
		updateUdflist(id,value);
		UserCacheManager.getInstance().invalidateUDFWhenChange(userid);
	}

	/**
	 * The task id parameter is ignored; the no-argument invalidation is used.
	 */
	public void updateWorkflowUdflistImpl(String sessionid, String taskid, String id, String value) throws gran.exception.GranException{
		updateUdflist(id,value);
		TaskCacheManager.getInstance().invalidateUDFWhenChange();
	}

	/**
	 * Changes only the option text; Udfval rows pointing at this entry keep pointing at it.
	 */
	private final void updateUdflist(String id, String value) throws gran.exception.GranException{
		try{
			Session sess = Config.getInstance().getSessionFactory().openSession();
			Transaction tr = sess.beginTransaction();
			try{
				Udflist ulist = (Udflist)sess.load(Udflist.class, id);
				ulist.setVal(value);
				tr.commit();
			}
			catch(Exception ex){
				tr.rollback();
				throw new gran.exception.GranException(ex);
			}
			finally{
				sess.close();
			}
		}
		catch(Exception ex){
			throw new gran.exception.GranException(ex);
		}
	}

	public void deleteTaskUdflistImpl(String sessionid, String taskid, String udflistId) throws gran.exception.GranException{
		deleteUdflist(udflistId);
		TaskCacheManager.getInstance().invalidateUDFWhenChange(taskid);
	}

	public void deleteUserUdflistImpl(String sessionid, String userid, String udflistId) throws gran.exception.GranException{
		deleteUdflist(udflistId);
		UserCacheManager.getInstance().invalidateUDFWhenChange(userid);
	}

	public void deleteWorkflowUdflistImpl(String sessionid, String taskid, String udflistId) throws gran.exception.GranException{
		deleteUdflist(udflistId);
		TaskCacheManager.getInstance().invalidateUDFWhenChange();
	}

	/**
	 * Removes one option. If the field's default holds this option's id, the default is reset to
	 * null first. For example, an entry with id X on a field whose def is X leaves the field with
	 * def null.
	 */
	private final void deleteUdflist(String udflistId) throws gran.exception.GranException{
		try{
			Session sess = Config.getInstance().getSessionFactory().openSession();
			try{
				Transaction trans = sess.beginTransaction();
				Udflist u = null;
				try{					
					u = (Udflist)sess.load(Udflist.class, udflistId);
					if (u.getId().equals(u.getUdf().getDef()))
						u.getUdf().setDef(null);
					// The field is updated whether or not its default changed, then the entry is
					// deleted in the same flush.
					sess.update(u.getUdf());
					sess.delete(u);
					sess.flush();
				}
				catch(Exception ex){
					trans.rollback();
					throw new CantDeleteUdfException(ex);
				}
				trans.commit();
			}
			finally{
				sess.close();
			}
		}
		catch(UserException de){
			throw de;
		}
		catch(Exception e){
			// Only the message of a non-user exception is kept in the new GranException.
			throw new gran.exception.GranException(e.getMessage());
		}
	}
	
	public void addTaskUdflistImpl(String sessionid, String taskid, String udfid, String val) throws gran.exception.GranException{
		addUdflist(udfid,val);
		TaskCacheManager.getInstance().invalidateUDFWhenChange(taskid);
	}
	
	public void addUserUdflistImpl(String sessionid, String userid, String udfid, String val) throws gran.exception.GranException{
		addUdflist(udfid,val);
		UserCacheManager.getInstance().invalidateUDFWhenChange(userid);
	}

	public void addWorkflowUdflistImpl(String sessionid, String taskid, String udfid, String val) throws gran.exception.GranException{
		addUdflist(udfid,val);
		TaskCacheManager.getInstance().invalidateUDFWhenChange();
	}
	
	/**
	 * Appends an option to the field without checking its type or whether the same text already
	 * exists.
	 */
	private final void addUdflist(String udfid, String val) throws gran.exception.GranException{
		try{
			Session sess = Config.getInstance().getSessionFactory().openSession();
			Transaction tr = sess.beginTransaction();
			try{
				Udf ud = (Udf)sess.load(Udf.class, udfid);
				sess.save(new Udflist((String)(new UUIDHexGenerator()).generate(null, null),val,ud));
				tr.commit();
			}
			catch(Exception ex){
				tr.rollback();
				throw new gran.exception.GranException(ex);
			}
			finally{
				sess.close();
			}
		}
		catch(Exception ex){
			throw new gran.exception.GranException(ex);
		}
	}
}
