/*
 * Stores and edits the pieces of a workflow (priorities, statuses, Mstatus entries with their
 * resolutions and transitions, and Mprstatus access entries) through Hibernate. Every
 * database-touching method opens its own session, begins a transaction, loads or saves entities,
 * commits and closes the session in a finally block. Failures roll back and are wrapped in
 * GranException, while the delete methods raise named "can't delete" exceptions that reach the
 * caller unwrapped. Several methods invalidate the task or Mprstatus caches after a successful
 * commit. copyWorkflowImpl and updateTransitionImpl call back through AdapterManager, so part of
 * their work runs in separate sessions.
 */
package gran.app.adapter.external.workflow;

import gran.app.Config;
import gran.app.I18n;
import gran.app.adapter.AdapterManager;
import gran.app.adapter.external.SecuredWorkflowAdapter;
import gran.app.session.SessionContext;
import gran.app.session.SessionManager;
import gran.cache.Action;
import gran.cache.MprstatusCacheManager;
import gran.cache.TaskCacheItem;
import gran.cache.TaskCacheManager;
import gran.exception.CantDeleteMessageTypeException;
import gran.exception.CantDeletePriorityException;
import gran.exception.CantDeleteResolutionException;
import gran.exception.CantDeleteStateException;
import gran.exception.CantDeleteTransitionException;
import gran.exception.CantDeleteWorkflowException;
import gran.exception.GranException;
import gran.exception.UserException;
import gran.model.Mprstatus;
import gran.model.Mstatus;
import gran.model.Priority;
import gran.model.Prstatus;
import gran.model.Resolution;
import gran.model.Status;
import gran.model.Task;
import gran.model.Transition;
import gran.model.Workflow;
import gran.secured.SecuredMstatusBean;
import gran.secured.SecuredPriorityBean;
import gran.secured.SecuredResolutionBean;
import gran.secured.SecuredStatusBean;
import gran.secured.SecuredWorkflowBean;
import gran.secured.SecuredWorkflowUDFBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;
import net.sf.hibernate.id.UUIDHexGenerator;

/**
 *  Base Workflow Adapter.
 */
public class BaseSecuredWorkflowAdapter implements SecuredWorkflowAdapter {
	
	/**
	 * Reports successful initialization unconditionally; the adapter keeps no state that needs
	 * preparing.
	 */
	public boolean init() {
		return true;
	}


	public String getDescription() {
		return "Base Workflow Kernel Adapter";
	}


	/**
	 * Saves a priority only when the session context allows createPriority on the workflow's task,
	 * the ACL allows that task, and the name is non-empty. Otherwise nothing is saved, the empty
	 * transaction still commits, and the method returns normally.
	 */
	public void createPriorityImpl(String sessionId, String priority_name, String priority_description, String priority_order, boolean isdefault, String workflow) throws GranException {
		SessionContext sc = SessionManager.getInstance().getSessionContext(sessionId);

		SecuredWorkflowBean wf = AdapterManager.getInstance().getSecuredFindAdapterManager().findWorkflowById(sessionId, workflow);
		try {
			Session sess = Config.getInstance().getSessionFactory().openSession();
			Transaction trans = sess.beginTransaction();
			try {
				// The workflow bean is fetched before the session opens. Any exception from this
				// check, such as a missing workflow, lands in the catch below and is rolled back.
				if (sc.canAction(Action.createPriority, wf.getTaskId()) && sc.allowedByACL(wf.getTaskId()) && priority_name.length() > 0) {
					Integer priorityOrder = null;
					// An order that cannot be parsed falls back to 1, so "abc" or "" both store
					// order 1, unlike updatePriorityImpl, which rejects such text.
					try {
						priorityOrder = new Integer(priority_order);
					} catch (Exception er) {
						priorityOrder = new Integer(1);
					}//catch

					// Generates a UUID-based hex string key for the new row, without needing a
					// session or entity.
					String priorityId = (String) new UUIDHexGenerator().generate(null, null);

					// The default flag is stored as an Integer, 1 for default and 0 otherwise.
					Integer defaultValue = isdefault ? new Integer(1) : new Integer(0);
					// sess.load gives a reference to the workflow by id and may return an
					// uninitialized proxy, so the priority is linked without reading the workflow
					// first.
					sess.save(new Priority(priorityId, priority_name, priority_description, priorityOrder, defaultValue, (Workflow) sess.load(Workflow.class, workflow)));
				}
				// Flushing before commit sends the insert now, so constraint errors surface inside
				// this try and trigger the rollback.
				sess.flush();
				trans.commit();
			} catch (Exception ex) {
				trans.rollback();
				throw new GranException(ex);
			} finally {
				sess.close();
			}
		} catch (Exception e) {
			// The inner GranException is wrapped a second time here with this fixed message, so
			// callers see two layers of GranException.
			throw new GranException(e, "Priorities update faild");
		}
	}


	/**
	 * Always overwrites the name and description, and always sets or clears the default flag. The
	 * order changes only when the text is non-empty and differs from the current value's string
	 * form. For example, with current order 3, "3" and "" leave it alone, "5" stores 5, and "x"
	 * raises "Invalid order number", which rolls back every change.
	 */
	public void updatePriorityImpl(String sessionId, String priorityid, String priority_name, String priority_description, String priority_order, boolean defaultPriority, String workflowId) throws GranException {
		try {
			Session sess = Config.getInstance().getSessionFactory().openSession();
			Transaction trans = sess.beginTransaction();
			try {
				Priority priority = (Priority) sess.load(Priority.class, priorityid);
				priority.setName(priority_name);
				priority.setDescription(priority_description);

				if ((priority_order.length() > 0) && (!(priority_order.equals(priority.getOrder().toString())))) {
					Integer priorityOrder = null;
					try {
						priorityOrder = new Integer(priority_order);
					} catch (Exception er) {
						throw new GranException("Invalid order number");
					}
					priority.setOrder(priorityOrder);
				}

				if (defaultPriority) {
					priority.setDefault();
				} else {
					priority.unsetDefault();
				}

				sess.flush();
				trans.commit();
			} catch (Exception ex) {
				trans.rollback();
				throw new GranException(ex);
			} finally {
				sess.close();
			}
		} catch (Exception e) {
			throw new GranException(e, "Priorities update faild");
		}
	}

	/**
	 * The delete is flushed inside the inner try, so database refusals such as foreign-key
	 * violations become CantDeletePriorityException carrying the priority's name. A UserException
	 * passes through unchanged; any other exception becomes a GranException holding only its
	 * message text. A failing load sits outside the inner try and takes that second path.
	 */
	public void deletePriorityImpl(String sessionId, String id) throws GranException {
		try {
			Session sess = Config.getInstance().getSessionFactory().openSession();
			try {
				Transaction trans = sess.beginTransaction();
				Priority priority = null;
				priority = (Priority) sess.load(Priority.class, id);
				try {
					sess.delete(priority);
					sess.flush();
				} catch (Exception ex) {
					trans.rollback();
					throw new CantDeletePriorityException(ex, priority.getName());
				}
				trans.commit();
			} finally {
				sess.close();
			}
		} catch (UserException de) {
			throw de;
		} catch (Exception e) {
			throw new GranException(e.getMessage());
		}
	}


	/**
	 * No explicit flush is made here because Hibernate's Transaction.commit flushes the dirty
	 * workflow name. The task cache is invalidated only after a successful commit, since an
	 * exception skips that call.
	 */
	public void setWorkflowNameImpl(String sessionId, String workflowid, String name) throws GranException {
		try {
			Session sess = Config.getInstance().getSessionFactory().openSession();
			Transaction tr = sess.beginTransaction();
			try {
				Workflow wf = (Workflow) sess.load(Workflow.class, workflowid);
				wf.setName(name);
				tr.commit();
			} catch (Exception ex) {
				tr.rollback();
				throw new GranException(ex);
			} finally {
				sess.close();
			}

			TaskCacheManager.getInstance().invalidateWhenChangeWorkflow();
		} catch (Exception e) {
			throw new GranException(e);
		}
	}


	/**
	 * Returns the resolutions whose mstatus has the given id, using Hibernate's query cache. Each
	 * resolution, its mstatus and that mstatus's workflow are initialized while the session is
	 * open, so the SecuredResolutionBean can read them after the session closes. No match yields
	 * an empty list.
	 */
	public ArrayList getAvailableResolutionListImpl(String sessionId, String mstatusid, ArrayList result) throws GranException {
		SessionContext sc = SessionManager.getInstance().getSessionContext(sessionId);
		try {
			ArrayList list = new ArrayList();
			Session sess = Config.getInstance().getSessionFactory().openSession();
			try {
				List tlist = sess.createQuery("from r in class gran.model.Resolution where r.mstatus=?").setString(0, mstatusid).setCacheable(true).list();
				Iterator it = tlist.iterator();
				while (it.hasNext()) {
					Resolution r = (Resolution) it.next();
					Hibernate.initialize(r); // this can be @#$%... lazy
					Hibernate.initialize(r.getMstatus());
					Hibernate.initialize(r.getMstatus().getWorkflow());
					list.add(new SecuredResolutionBean(r, sc));
				}
				return list;
			} catch (Exception ex) {
				throw new GranException(ex);
			} finally {
				sess.close();
			}
		} catch (Exception e) {
			throw new GranException(e);
		}
	}


	/**
	 * Same pattern as the resolution list: statuses of one workflow, with each status and its
	 * workflow initialized before the session closes, wrapped in SecuredStatusBean for the
	 * caller's session context.
	 */
	public ArrayList getAvailableStatusListImpl(String sessionId, String workflowid, ArrayList result) throws GranException {
		SessionContext sc = SessionManager.getInstance().getSessionContext(sessionId);
		try {
			ArrayList list = new ArrayList();
			Session sess = Config.getInstance().getSessionFactory().openSession();
			try {
				List tmplist = sess.createQuery("from s in class gran.model.Status where s.workflow=? ").setString(0, workflowid).setCacheable(true).list();
				Iterator it = tmplist.iterator();
				while (it.hasNext()) {
					Status s = (Status) it.next();
					Hibernate.initialize(s);
					Hibernate.initialize(s.getWorkflow());
					list.add(new SecuredStatusBean(s, sc));
				}
				return list;
			} catch (Exception ex) {
				throw new GranException(ex);
			} finally {
				sess.close();
			}
		} catch (Exception e) {
			throw new GranException(e);
		}
	}


	/**
	 * Stores the start and finish flags as 1 or 0 and passes the colour through checkColor, so an
	 * invalid colour becomes "#ffffff". It returns the generated id only after the commit
	 * succeeds.
	 */
	public String createStatusImpl(String sessionId, String name, boolean start, boolean finish, String workflowid, String color, String result) throws GranException {
		try {
			Session sess = Config.getInstance().getSessionFactory().openSession();
			Transaction t = sess.beginTransaction();
			String statid = null;
			try {
				Workflow flow = (Workflow) sess.load(Workflow.class, workflowid);
				statid = (String) new UUIDHexGenerator().generate(null, null);
				sess.save(new Status(statid, name, start ? new Integer(1) : new Integer(0), finish ? new Integer(1) : new Integer(0), flow, checkColor(color)));
				t.commit();
			} catch (Exception ex) {
				t.rollback();
				throw new GranException(ex);
			} finally {
				sess.close();
			}
			return statid;
		} catch (Exception e) {
			throw new GranException(e);
		}
	}


	/**
	 * The load sits inside the inner try, so s may still be null when the catch runs. In that case
	 * the exception carries an empty name instead of calling getName on null.
	 */
	public void deleteStatusImpl(String sessionId, String id) throws GranException {
		try {
			Session sess = Config.getInstance().getSessionFactory().openSession();
			try {
				Transaction tr = sess.beginTransaction();
				Status s = null;
				try {
					s = (Status) sess.load(Status.class, id);
					sess.delete(s);
					sess.flush();
				} catch (Exception ex) {
					tr.rollback();
					throw new CantDeleteStateException(ex, s != null ? s.getName() : "");
				}
				tr.commit();
			} finally {
				sess.close();
			}
		} catch (UserException de) {
			throw de;
		} catch (Exception e) {
			throw new GranException(e.getMessage());
		}
	}


	/**
	 * Only the value 1 sets a flag. A null flag, 0, 2 or any other value clears it, so a caller
	 * must send 1 explicitly to keep a status as start or finish.
	 */
	public void editStatusImpl(String sessionId, String id, String name, Integer start, Integer finish, String color) throws GranException {
		try {
			Session sess = Config.getInstance().getSessionFactory().openSession();
			Transaction tr = sess.beginTransaction();
			try {
				Status state = (Status) sess.load(Status.class, id);
				if (start != null && start.intValue() == 1) {
					state.makeStart();
				} else {
					state.resetStart();
				}
				if (finish != null && finish.intValue() == 1) {
					state.makeFinish();
				} else {
					state.resetFinish();
				}
				state.setName(name);
				// The colour is re-normalized on every edit, so a malformed value replaces the
				// stored colour with "#ffffff".
				state.setColor(checkColor(color));
				sess.flush();
				tr.commit();
			} catch (Exception ex) {
				tr.rollback();
				throw new GranException(ex);
			} finally {
				sess.close();
			}
		} catch (Exception e) {
			throw new GranException(e);
		}
	}


	/**
	 * isdefault is parsed before any session opens, so null or non-numeric text such as "yes"
	 * throws NumberFormatException into the outer catch with nothing to roll back.
	 */
	public String createMstatusImpl(String sessionId, String workflowid, String name, String description, String isdefault, String result) throws GranException {
		try {
			Integer isdef = new Integer(isdefault);
			Session sess = Config.getInstance().getSessionFactory().openSession();
			Transaction tr = sess.beginTransaction();
			String mstatid = null;
			try {
				Workflow w = (Workflow) sess.load(Workflow.class, workflowid);
				mstatid = (String) new UUIDHexGenerator().generate(null, null);
				Mstatus mstat = new Mstatus(mstatid, name, description, w, isdef);
				sess.save(mstat);
				tr.commit();
			} catch (Exception ex) {
				tr.rollback();
				throw new GranException(ex);
			} finally {
				sess.close();
			}
			return mstatid;
		} catch (Exception e) {
			throw new GranException(e);
		}
	}


	/**
	 * The Mprstatus cache and the task message cache are cleared only after a successful delete.
	 * Both exception paths skip these calls.
	 */
	public void deleteMstatusImpl(String sessionId, String id) throws GranException {
		try {
			Session sess = Config.getInstance().getSessionFactory().openSession();
			try {
				Transaction tr = sess.beginTransaction();
				Mstatus m = null;
				try {
					m = (Mstatus) sess.load(Mstatus.class, id);
					sess.delete(m);
					sess.flush();
				} catch (Exception ex) {
					tr.rollback();
					throw new CantDeleteMessageTypeException(ex, m != null ? m.getName() : "");
				}
				tr.commit();
			} finally {
				sess.close();
			}
			MprstatusCacheManager.getInstance().invalidate();
			TaskCacheManager.getInstance().invalidateMessageWhenChangeWorkflow();
		} catch (UserException de) {
			throw de;
		} catch (Exception e) {
			throw new GranException(e.getMessage());
		}
	}


	/**
	 * Finds the Mprstatus entries for one prstatus whose type is in the given list. It matches the
	 * given mstatus, or entries with no mstatus when mstatusid is null. Each entry is deleted only
	 * if the caller may editTransition on the task owning the entry's workflow and either the ACL
	 * allows that task or allowedByUser passes for the prstatus owner. Entries that fail the check
	 * are kept without any error.
	 */
	private final void revoke(String sessionId, String mstatusid, String prstatusid, String[] types) throws GranException {
		SessionContext sc = SessionManager.getInstance().getSessionContext(sessionId);
		try {
			Session sess = Config.getInstance().getSessionFactory().openSession();
			Transaction tr = sess.beginTransaction();
			try {
				List list = null;
				if (mstatusid == null) {
					list = sess.createQuery("from m in class gran.model.Mprstatus where m.prstatus=:prstatus and m.mstatus is null and m.type in (:types)").setString("prstatus", prstatusid).setParameterList("types", types).setCacheable(true).list();
				} else {
					list = sess.createQuery("from m in class gran.model.Mprstatus where m.prstatus=:prstatus and m.mstatus=:mstatus and m.type in (:types)").setString("prstatus", prstatusid).setString("mstatus", mstatusid).setParameterList("types", types).setCacheable(true).list();
				}
				if (list != null && list.size() > 0) {
					Iterator it = list.iterator();
					while (it.hasNext()) {
						Mprstatus m = (Mprstatus) it.next();
						if (sc.canAction(Action.editTransition, m.getMstatus().getWorkflow().getTask().getId()) && (sc.allowedByACL(m.getMstatus().getWorkflow().getTask().getId()) || sc.allowedByUser(m.getPrstatus().getUser().getId()))) {
							sess.delete(m);
						}
					}
				}

				tr.commit();
			} catch (Exception ex) {
				tr.rollback();
				throw new GranException(ex);
			} finally {
				sess.close();
			}
			// The shared Mprstatus cache is cleared after the commit so later reads see the
			// removed entries.
			MprstatusCacheManager.getInstance().invalidate();
		} catch (Exception e) {
			throw new GranException(e);
		}
	}

	/**
	 * Does nothing when mstatusid is null or access is null or empty. When it runs, it applies the
	 * same permission test as revoke and saves one new Mprstatus whose type is the access string.
	 * An empty access therefore turns the grantXImpl methods into a pure revoke.
	 */
	private final void grant(String sessionId, String access, String prstatusid, String mstatusid) throws GranException {
		SessionContext sc = SessionManager.getInstance().getSessionContext(sessionId);
		try {
			if (mstatusid != null && access != null && !access.equals("")) {
				Session sess = Config.getInstance().getSessionFactory().openSession();
				Transaction tr = sess.beginTransaction();
				try {
					Prstatus prstatus = (Prstatus) sess.load(Prstatus.class, prstatusid);
					Mstatus m = (Mstatus) sess.load(Mstatus.class, mstatusid);

					if (sc.canAction(Action.editTransition, m.getWorkflow().getTask().getId()) && (sc.allowedByACL(m.getWorkflow().getTask().getId()) || sc.allowedByUser(prstatus.getUser().getId()))) {
						sess.save(new Mprstatus((String) new UUIDHexGenerator().generate(null, null), access, m, prstatus));
					}//if
					tr.commit();
				} catch (Exception ex) {
					tr.rollback();
					throw new GranException(ex);
				} finally {
					sess.close();
				}
				MprstatusCacheManager.getInstance().invalidate();
			}
		} catch (Exception e) {
			throw new GranException(e);
		}
	}

	/**
	 * Revoking all four view types first makes the new access replace, rather than add to, any
	 * view entry for this prstatus and mstatus. revoke and grant commit in separate transactions.
	 * For example, access "" removes existing view entries and creates none.
	 */
	public void grantViewImpl(String sessionId, String access, String prstatusid, String mstatusid) throws GranException {
		revoke(sessionId, mstatusid, prstatusid, new String[]{"V", "VIEW_HANDLER", "VIEW_SUBMITTER", "VIEW_SH"});
		grant(sessionId, access, prstatusid, mstatusid);
	}

	/**
	 * Same replace pattern as grantViewImpl, for the four process types.
	 */
	public void grantProcessImpl(String sessionId, String access, String prstatusid, String mstatusid) throws GranException {
		revoke(sessionId, mstatusid, prstatusid, new String[]{"A", "PROCESS_HANDLER", "PROCESS_SUBMITTER", "PROCESS_SH"});
		grant(sessionId, access, prstatusid, mstatusid);
	}

	/**
	 * Same replace pattern as grantViewImpl, for the four mail types.
	 */
	public void grantMailImpl(String sessionId, String access, String prstatusid, String mstatusid) throws GranException {
		revoke(sessionId, mstatusid, prstatusid, new String[]{"M", "MAIL_HANDLER", "MAIL_SUBMITTER", "MAIL_SH"});
		grant(sessionId, access, prstatusid, mstatusid);
	}


	/**
	 * Same delete pattern as deleteStatusImpl, followed on success by clearing the task message
	 * cache.
	 */
	public void deleteResolutionImpl(String sessionId, String id) throws GranException {
		try {
			Session sess = Config.getInstance().getSessionFactory().openSession();
			try {
				Transaction tr = sess.beginTransaction();
				Resolution r = null;
				try {
					r = (Resolution) sess.load(Resolution.class, id);
					sess.delete(r);
					sess.flush();
				} catch (Exception ex) {
					tr.rollback();
					throw new CantDeleteResolutionException(ex, r != null ? r.getName() : "");
				}
				tr.commit();
			} finally {
				sess.close();
			}
			TaskCacheManager.getInstance().invalidateMessageWhenChangeWorkflow();
		} catch (UserException de) {
			throw de;
		} catch (Exception e) {
			throw new GranException(e.getMessage());
		}
	}


	/**
	 * Uses the first transition that matches the mstatus and start status. If none exists,
	 * creation goes through the adapter manager's createTransition instead of this session.
	 * Otherwise only the finish status is redirected. For example, with no row for start A, a
	 * transition from A to finish is added. An existing A→B becomes A→finish.
	 */
	public void updateTransitionImpl(String sessionId, String mstatusid, String start, String finish) throws GranException {
		try {
			Session sess = Config.getInstance().getSessionFactory().openSession();
			Transaction trans = sess.beginTransaction();
			try {
				List tmpList = sess.createQuery("from t in class gran.model.Transition where t.mstatus=:mstatus and t.start=:start").setString("mstatus", mstatusid).setString("start", start).setCacheable(true).list();

				if (tmpList == null || tmpList.isEmpty()) {
					AdapterManager.getInstance().getSecuredWorkflowAdapterManager().createTransition(sessionId, mstatusid, start, finish);
				} else {
					Transition transition = (Transition) tmpList.get(0);
					transition.setFinish((Status) sess.load(Status.class, finish));
				}
				sess.flush();
				trans.commit();
			} catch (Exception ex) {
				trans.rollback();
				throw new GranException(ex);
			} finally {
				sess.close();
			}
		} catch (Exception e) {
			throw new GranException(e, "Transitions update failed");
		}
	}

	/**
	 * A null or empty name keeps the old name. The description is always overwritten, even with
	 * null. An empty or null isdefault stores 0, and non-numeric text throws and rolls back.
	 */
	public void updateMstatusImpl(String sessionId, String mstatusid, String mstatus_name, String mstatus_description, String mstatus_isdefault) throws GranException {
		try {
			Session sess = Config.getInstance().getSessionFactory().openSession();
			Transaction tr = sess.beginTransaction();
			try {
				Mstatus mstatus = (Mstatus) sess.load(Mstatus.class, mstatusid);

				if ((mstatus_name != null) && (!mstatus_name.equals(""))) {
					mstatus.setName(mstatus_name);
				}
				mstatus.setDescription(mstatus_description);

				if (mstatus_isdefault != null && mstatus_isdefault.length() > 0) {
					mstatus.setIsdefault(new Integer(mstatus_isdefault));
				} else {
					mstatus.setIsdefault(new Integer(0));
				}

				sess.flush();
				tr.commit();
			} catch (Exception ex) {
				tr.rollback();
				throw new GranException(ex);
			} finally {
				sess.close();
			}
			TaskCacheManager.getInstance().invalidateMessageWhenChangeWorkflow();
		} catch (Exception e) {
			throw new GranException(e, "Mstatus update faild");
		}
	}


	/**
	 * Delegates to the workflow adapter manager using only the workflow id.
	 */
	public String getStartStatusIdImpl(String sessionId, String workflowId, String result) throws GranException {
		return AdapterManager.getInstance().getWorkflowAdapterManager().getStartStatusId(workflowId);
	}


	/**
	 * Takes the task's cache item and runs one query for each id in its task id chain. The
	 * workflows are collected in chain order, and each workflow and its task are initialized
	 * before wrapping. A task missing from the cache fails inside the try and is wrapped as
	 * GranException.
	 */
	public ArrayList getAvailableWorkflowListImpl(String sessionId, String taskid, ArrayList result) throws GranException {
		SessionContext sc = SessionManager.getInstance().getSessionContext(sessionId);
		try {
			ArrayList tmplist = new ArrayList();
			ArrayList list = new ArrayList();
			TaskCacheItem tci = TaskCacheManager.getInstance().find(taskid);

			Session sess = Config.getInstance().getSessionFactory().openSession();
			try {
				Iterator it = tci.getTaskIdChain(null).iterator();
				while (it.hasNext()) {
					tmplist.addAll(sess.createQuery("from w in class gran.model.Workflow where w.task=?").setString(0, (String) it.next()).setCacheable(true).list());
				}
				Iterator i = tmplist.iterator();
				while (i.hasNext()) {
					Workflow w = (Workflow) i.next();
					Hibernate.initialize(w); // this can be @#$%... lazy
					Hibernate.initialize(w.getTask());
					list.add(new SecuredWorkflowBean(w, sc));
				}
				return list;
			} catch (Exception ex) {
				throw new GranException(ex);
			} finally {
				sess.close();
			}
		} catch (Exception e) {
			throw new GranException(e);
		}
	}


	/**
	 * The owning task comes from TaskCacheManager rather than being loaded in this session. The
	 * new workflow id is returned after commit.
	 */
	public String createWorkflowImpl(String sessionId, String taskid, String name, String result) throws GranException {
		try {
			Session sess = Config.getInstance().getSessionFactory().openSession();
			Transaction tr = sess.beginTransaction();
			String wfid = null;
			try {
				wfid = (String) new UUIDHexGenerator().generate(null, null);
				sess.save(new Workflow(wfid, name, TaskCacheManager.getInstance().find(taskid).getTask()));
				tr.commit();
			} catch (Exception ex) {
				tr.rollback();
				throw new GranException(ex);
			} finally {
				sess.close();
			}
			return wfid;
		} catch (Exception e) {
			throw new GranException(e);
		}
	}


	/**
	 * Copies a workflow under a new id into the given task. Priorities, statuses, Mstatus entries
	 * with their resolutions, transitions and Mprstatus entries, and workflow UDFs with their list
	 * values are recreated mostly through adapter-manager calls, so the new rows reference the
	 * copy.
	 */
	public String copyWorkflowImpl(String sessionId, String id, String taskId) throws GranException {
		SessionContext sc = SessionManager.getInstance().getSessionContext(sessionId);
		try {
			Session sess = Config.getInstance().getSessionFactory().openSession();
			Transaction tr = sess.beginTransaction();
			String wfid = null;

			try {
				wfid = (String) new UUIDHexGenerator().generate(null, null);
				Workflow wf = (Workflow) sess.load(Workflow.class, id);
				Hibernate.initialize(wf);

				// The bean is built while the session is open. Its UDF list is read near the end
				// of this try, before the session closes.
				SecuredWorkflowBean flow = new SecuredWorkflowBean(wf, sc);
				String name = wf.getName();
				// Appends a space and the localized COPY word unless the name already ends with
				// that suffix, so copying a copy does not stack suffixes. "Name" becomes "Name" +
				// " " + word, and "Name word" stays as it is.
				String copyName = name.endsWith(" " + I18n.getString(sc.getLocale(), "BaseWorkflowAdapter.java.COPY")) ? name : (name + " " + I18n.getString(sc.getLocale(), "BaseWorkflowAdapter.java.COPY"));
				Workflow wfCopy = new Workflow(wfid, copyName, (Task) sess.load(Task.class, taskId));
				sess.save(wfCopy);

				// The copied workflow is committed here, before any child rows are created, so the
				// later calls running in other sessions can reference it. A failure after this
				// point leaves the workflow copy stored.
				tr.commit();

				List priorityes = sess.createQuery("select priority from gran.model.Priority as priority where priority.workflow = :workflow").setString("workflow", id).setCacheable(true).list();
				Iterator priorityIt = priorityes.iterator();
				while (priorityIt.hasNext()) {
					Priority p = (Priority) priorityIt.next();
					// The order travels as text, and a null order becomes the string "null".
					AdapterManager.getInstance().getSecuredWorkflowAdapterManager().createPriority(sessionId, p.getName(), p.getDescription(), "" + p.getOrder(), p.isDefault(), wfid);
				}

				List statuses = sess.createQuery("select status from gran.model.Status as status where status.workflow = :workflow").setString("workflow", id).setCacheable(true).list();
				// Maps each old status id to its new id so that transitions can later be rebuilt
				// between the copied statuses.
				Map newStatusId = new HashMap();
				Iterator statusIt = statuses.iterator();
				while (statusIt.hasNext()) {
					Status oldStatus = (Status) statusIt.next();
					newStatusId.put(oldStatus.getId(), AdapterManager.getInstance().getSecuredWorkflowAdapterManager().createStatus(sessionId, oldStatus.getName(), oldStatus.isStart(), oldStatus.isFinish(), wfid, oldStatus.getColor()));
				}

				List mstatuses = sess.createQuery("select mstatus from gran.model.Mstatus as mstatus where mstatus.workflow = :workflow").setString("workflow", id).setCacheable(true).list();
				Iterator mstatusIt = mstatuses.iterator();
				while (mstatusIt.hasNext()) {
					Mstatus m  = (Mstatus) mstatusIt.next();
					String mstatusId = m.getId();
					String  mID = AdapterManager.getInstance().getSecuredWorkflowAdapterManager().createMstatus(sessionId, wfid, m.getName(), m.getDescription(), m.isDefault() ? "1" : "0");

					List resolutions = sess.createQuery("select resolution from gran.model.Resolution as resolution where resolution.mstatus = :mstatus").setString("mstatus", mstatusId).setCacheable(true).list();
					Iterator resolutionIt = resolutions.iterator();
					while (resolutionIt.hasNext()) {
						Resolution r = (Resolution) resolutionIt.next();
						AdapterManager.getInstance().getSecuredWorkflowAdapterManager().createResolution(sessionId, mID, r.getName(), r.isDefault() ? "1" : "0");
					}

					List transitions = sess.createQuery("select transition from gran.model.Transition as transition where transition.mstatus = :mstatus").setString("mstatus", mstatusId).setCacheable(true).list();
					Iterator transitionIt = transitions.iterator();
					while (transitionIt.hasNext()) {
						Transition t = (Transition) transitionIt.next();
						// Both ends of each transition are translated through the status map.
						// updateTransition creates the transition because the new Mstatus has none
						// yet.
						AdapterManager.getInstance().getSecuredWorkflowAdapterManager().updateTransition(sessionId, mID, (String) newStatusId.get(t.getStart().getId()), (String) newStatusId.get(t.getFinish().getId()));
					}

					List mprstatuses = sess.createQuery("select mprstatus from gran.model.Mprstatus as mprstatus where mprstatus.mstatus = :mstatus").setString("mstatus", mstatusId).setCacheable(true).list();
					Iterator mprstatusIt = mprstatuses.iterator();
					while (mprstatusIt.hasNext()) {
						Mprstatus mps = (Mprstatus) mprstatusIt.next();
						// Entries are recreated through grant, so each one is subject to the
						// caller's editTransition and ACL or user check. Entries the caller may
						// not edit are silently left out of the copy.
						grant(sessionId, mps.getType(), mps.getPrstatus().getId(), mID);
					}
				}
				ArrayList udfs = flow.getWorkflowUDFs();
				Iterator udfIt = udfs.iterator();
				while (udfIt.hasNext()) {
					SecuredWorkflowUDFBean udf = (SecuredWorkflowUDFBean) udfIt.next();
					// Order and flags are passed as text, with "1" or "0" for required, visible
					// and mail. The script id is passed only when the UDF has a script.
					String udfId = AdapterManager.getInstance().getSecuredUDFAdapterManager().createWorkflowUdf(sessionId, wfid, udf.getCaption(), "" + udf.getOrder(), udf.getDefault(), null, udf.required() ? "1" : "0", udf.getType(), udf.visible() ? "1" : "0", udf.mail() ? "1" : "0", udf.getScript() != null ? udf.getScriptId() : null);
					HashMap udfUl = udf.getUL();
					// Only the list values are copied; the old list keys are used solely to fetch
					// each value, and the new list entries are created by addWorkflowUdflist.
					if (udfUl != null) {
						Iterator ulIt = udfUl.keySet().iterator();
						while (ulIt.hasNext()) {
							String ulid = ulIt.next().toString();
							String value = (String) udfUl.get(ulid);
							AdapterManager.getInstance().getSecuredUDFAdapterManager().addWorkflowUdflist(sessionId, wfid, udfId, value);
						}
					}
				}
			} catch (Exception ex) {
				tr.rollback();
				throw new GranException(ex);
			} finally {
				sess.close();
			}
			// Reached only when every step succeeded, after the session has closed.
			TaskCacheManager.getInstance().invalidateWhenChangeWorkflow();
			return wfid;
		} catch (Exception e) {
			throw new GranException(e);
		}
	}

	/**
	 * Same delete pattern as deleteStatusImpl, for a whole workflow. Database refusals become
	 * CantDeleteWorkflowException carrying the name.
	 */
	public void deleteWorkflowImpl(String sessionId, String id) throws GranException {
		try {
			Session sess = Config.getInstance().getSessionFactory().openSession();
			try {
				Transaction tr = sess.beginTransaction();
				Workflow w = null;
				try {
					w = (Workflow) sess.load(Workflow.class, id);
					sess.delete(w);
					sess.flush();
				} catch (Exception ex) {
					tr.rollback();
					throw new CantDeleteWorkflowException(ex, w != null ? w.getName() : "");
				}
				tr.commit();

			} finally {
				sess.close();
			}
		} catch (UserException de) {
			throw de;
		} catch (Exception e) {
			throw new GranException(e.getMessage());
		}
		// Sits outside the try, so the task cache is invalidated only when the delete succeeded;
		// both catch blocks rethrow before this line.
		TaskCacheManager.getInstance().invalidateWhenChangeWorkflow();
	}


	/**
	 * The key is generated before the session opens. The mstatus and both statuses are referenced
	 * by id through load and linked into one new Transition.
	 */
	public void createTransitionImpl(String sessionId, String mstatusid, String start, String finish) throws GranException {
		try {
			String pk = (String) new UUIDHexGenerator().generate(null, null);
			Session sess = Config.getInstance().getSessionFactory().openSession();
			Transaction tr = sess.beginTransaction();
			try {
				Mstatus m = (Mstatus) sess.load(Mstatus.class, mstatusid);
				Status s = (Status) sess.load(Status.class, start);
				Status f = (Status) sess.load(Status.class, finish);
				sess.save(new Transition(pk, s, f, m));
				tr.commit();
			} catch (Exception ex) {
				tr.rollback();
				throw new GranException(ex);
			} finally {
				sess.close();
			}
		} catch (Exception e) {
			throw new GranException(e);
		}
	}


	/**
	 * Deletes only the first transition matching the mstatus and start status. Finding no match
	 * still commits and counts as success. Any failure is rolled back and reported as
	 * CantDeleteTransitionException.
	 */
	public void deleteTransitionImpl(String sessionId, String mstatusid, String startid) throws GranException {
		try {
			Session sess = Config.getInstance().getSessionFactory().openSession();
			Transaction tr = sess.beginTransaction();
			try {
				List tmpList = sess.createQuery("from t in class gran.model.Transition where t.mstatus=:mstatus and t.start=:start").setString("mstatus", mstatusid).setString("start", startid).setCacheable(true).list();
				if (tmpList != null && !tmpList.isEmpty()) {
					sess.delete(tmpList.get(0));
				}//if
				tr.commit();
			} catch (Exception ex) {
				tr.rollback();
				throw new CantDeleteTransitionException(ex);
			} finally {
				sess.close();
			}
		} catch (UserException de) {
			throw de;
		} catch (Exception e) {
			throw new GranException(e);
		}
	}

	/**
	 * isdefault is parsed inside the transaction, so null or non-numeric text rolls back and no
	 * resolution is stored.
	 */
	public void createResolutionImpl(String sessionId, String mstatusid, String name, String isdefault) throws GranException {
		try {
			Session sess = Config.getInstance().getSessionFactory().openSession();
			Transaction tr = sess.beginTransaction();
			String resid = null;
			try {
				resid = (String) new UUIDHexGenerator().generate(null, null);
				Integer isdef = new Integer(isdefault);
				Resolution res = new Resolution(resid, name, (Mstatus) sess.load(Mstatus.class, mstatusid), isdef);
				sess.save(res);
				tr.commit();
			} catch (Exception ex) {
				tr.rollback();
				throw new GranException(ex);
			} finally {
				sess.close();
			}
		} catch (Exception e) {
			throw new GranException(e);
		}
	}


	/**
	 * Overwrites both the name and the default flag. A non-numeric isdefault rolls back the rename
	 * too. The task message cache is cleared only after success.
	 */
	public void updateResolutionImpl(String sessionId, String resolutionid, String name, String isdefault) throws GranException {
		try {
			Session sess = Config.getInstance().getSessionFactory().openSession();

			Transaction tr = sess.beginTransaction();
			try {
				Resolution res = (Resolution) sess.load(Resolution.class, resolutionid);
				res.setName(name);
				res.setIsdefault(new Integer(isdefault));
				sess.flush();
				tr.commit();
			} catch (Exception ex) {
				tr.rollback();
				throw new GranException(ex);
			} finally {
				sess.close();
			}

			TaskCacheManager.getInstance().invalidateMessageWhenChangeWorkflow();
		} catch (Exception e) {
			throw new GranException(e);
		}
	}


	/**
	 * Returns the Mstatus entries of one workflow. Each entry and its workflow are initialized
	 * before the session closes so the SecuredMstatusBean can use them.
	 */
	public ArrayList getMstatusListImpl(String sessionId, String workflowid, ArrayList result) throws GranException {
		SessionContext sc = SessionManager.getInstance().getSessionContext(sessionId);
		ArrayList col = new ArrayList();
		try {
			Session sess = Config.getInstance().getSessionFactory().openSession();
			try {
				List tlist = sess.createQuery("from m in class gran.model.Mstatus where m.workflow=?").setString(0, workflowid).setCacheable(true).list();
				Iterator it = tlist.iterator();
				while (it.hasNext()) {
					Mstatus r = (Mstatus) it.next();
					Hibernate.initialize(r); // this can be @#$%... lazy
					Hibernate.initialize(r.getWorkflow());
					col.add(new SecuredMstatusBean(r, sc));
				}
				return col;
			} catch (Exception ex) {
				throw new GranException(ex);
			} finally {
				sess.close();
			}
		} catch (Exception e) {
			throw new GranException(e);
		}
	}


	/**
	 * Returns the workflow's priorities sorted by ascending order, each initialized with its
	 * workflow and wrapped for the caller's session context.
	 */
	public ArrayList getPriorityListImpl(String sessionId, String workflowid, ArrayList result) throws GranException {
		SessionContext sc = SessionManager.getInstance().getSessionContext(sessionId);
		ArrayList col = new ArrayList();
		try {
			Session sess = Config.getInstance().getSessionFactory().openSession();
			try {
				List tmpcol = sess.createQuery("from p in class gran.model.Priority where p.workflow=? order by p.order asc").setString(0, workflowid).setCacheable(true).list();
				Iterator it = tmpcol.iterator();
				while (it.hasNext()) {
					Priority pri = (Priority) it.next();
					Hibernate.initialize(pri); // this can be @#$%... lazy
					Hibernate.initialize(pri.getWorkflow());

					col.add(new SecuredPriorityBean(pri, sc));
				}
				return col;
			} catch (Exception ex) {
				throw new GranException(ex);
			} finally {
				sess.close();
			}
		} catch (Exception e) {
			throw new GranException(e);
		}
	}


	/**
	 * Normalizes a colour to "#" plus six lowercase hex digits, or returns "#ffffff". The length-4
	 * check runs before the "#" is removed. So "#A1B2C3" gives "#a1b2c3" and "a1b2c3" gives
	 * "#a1b2c3". "#fff" shrinks to three characters and gives "#ffffff", as do "abc", null and
	 * "#12345g".
	 */
	private final static String checkColor(String color) {
		if (color != null && color.length() >= 4) {
			if (color.charAt(0) == '#') {
				color = color.substring(1, color.length());
			}//if
			if (color.length() != 6) {
				return "#ffffff";
			}
			String goodChars = "0123456789abcdef";
			color = color.toLowerCase();
			for (int i = 0; i < color.length(); i++) {
				if (goodChars.indexOf(color.charAt(i)) == -1) {
					return "#ffffff";
				}
			}//for
			return new StringBuffer("#").append(color).toString();
		} else {
			return "#ffffff";
		}//if
	}

}//BaseSecuredWorkflowAdapter
