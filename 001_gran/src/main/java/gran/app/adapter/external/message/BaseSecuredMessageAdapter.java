/*
 * Creates, deletes and lists the messages of a task. Creation checks permissions, fills in a
 * missing mstatus with the workflow default, runs the workflow step, stores long text separately,
 * saves the message together with any task changes, recalculates the task's actual budget and
 * sends notifications. Deletion removes the message in its own transaction and then recalculates
 * the budget. actualizeActualBudget is shared by both paths: it invalidates the task cache, sums
 * the message hours, writes the total to the task and invalidates the cache again. Listing
 * resolves a filter into an FValue and applies it through MessageList.
 */
package gran.app.adapter.external.message;

import gran.app.Config;
import gran.app.adapter.AdapterManager;
import gran.app.adapter.external.SecuredMessageAdapter;
import gran.app.filter.FValue;
import gran.app.filter.MessageList;
import gran.app.session.SessionContext;
import gran.app.session.SessionManager;
import gran.cache.Action;
import gran.cache.UserCacheManager;
import gran.exception.AccessDeniedException;
import gran.exception.GranException;
import gran.exception.UserException;
import gran.model.Longtext;
import gran.model.Message;
import gran.model.Mstatus;
import gran.model.Priority;
import gran.model.Resolution;
import gran.model.Task;
import gran.model.User;
import gran.secured.SecuredTaskBean;
import gran.tools.formatter.HourFormatter;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;
import net.sf.hibernate.id.UUIDHexGenerator;

/**
 * Default Message adapter.
 * This adapter / method is basic
 */
public class BaseSecuredMessageAdapter implements SecuredMessageAdapter {
    //<editor-fold defaultstate="collapsed" desc="constructor">

    public BaseSecuredMessageAdapter() {
    }

    @Override
    public boolean init() {
        return true;
    }

    @Override
    public String getDescription() {
        return "Base Message Kernel Adapter";
    }
    //</editor-fold>

    /**
     * Creates a message for the task. If no mstatus is given,
     * the default mstatus of the task's workflow is used.
     * Performs the workflow step, applies budget, deadline and
     * priority changes when allowed, updates the actual budget
     * and sends notifications.
     */
    public String createMessageImpl(String sessionid, String taskId, String mstatus, String text, String hrs, String mns, String handler,
                                    String resolution, String priority, String deadline, String budgetHrs,
                                    String budgetMns,
                                    String result) throws GranException {
        SessionContext sc = SessionManager.getInstance().getSessionContext(sessionid);
        // The permission check runs before any database work, so a user who may not create
        // messages on the task gets AccessDeniedException at once.
        if (!sc.canAction(Action.createMessage, taskId)) {
            throw new AccessDeniedException(this.getClass(), "createMessageImpl", sc);
        }
        Message m;
        try {
            m = null;

            // When the ACL rejects the task, this whole block is skipped and m stays null, which
            // ends in the AccessDeniedException further down.
            if (sc.allowedByACL(taskId)) {
                //<editor-fold defaultstate="collapsed" desc="mstatus == null">
                if (mstatus == null || mstatus.length() == 0) {
                    Session sess = Config.getInstance().getSessionFactory().openSession();
                    Transaction trans = sess.beginTransaction();

                    try {
                        // The query joins each mstatus to the task through the workflow of the
                        // task's category; the first status marked as default is used.
                        List mstatuses = sess.createQuery("select mstatus from " + Mstatus.class.getName() + " as mstatus, " + Task.class.getName() + " as task where task.id = :taskid and mstatus.workflow = task.category.workflow")
                                .setString("taskid", taskId).setCacheable(true).list();

                        for (Iterator i = mstatuses.iterator(); i.hasNext();) {
                            Mstatus ms = (Mstatus) i.next();

                            if (ms.isDefault()) {
                                mstatus = ms.getId();
                                break;
                            }
                        }
                    } catch (Exception ex) {
                        trans.rollback();
                        throw new gran.exception.GranException(ex);
                    } finally {
                        sess.close();
                    }

                }
                //</editor-fold>

                if (mstatus == null || mstatus.equals("")) {
                    throw new GranException("mstatus = null, but default message type not available");
                }

                AdapterManager.getInstance().getSecuredFilterAdapterManager().setCurrentFilter(sessionid, taskId, sc.getUserId(), AdapterManager.getInstance().getSecuredFilterAdapterManager().getCurrentFilterId(sessionid, taskId, sc.getUserId()));

                // The step runs through the step adapter before the session below is opened, so it
                // lies outside the transaction that saves the message.
                AdapterManager.getInstance().getSecuredStepAdapterManager().step(sessionid, mstatus, taskId, sc.getUserId(), handler, resolution);

                String newLongtext = null;

                // Text longer than 2000 characters is stored first as a separate Longtext record,
                // and the message refers to it. For example, 2001 characters go to a Longtext,
                // while 2000 characters stay in the description. A null text fails here and is
                // wrapped as "Can't create message."
                if (text.length() > 2000) {
                    newLongtext = AdapterManager.getInstance().getLongtextAdapterManager().createLongtext(text);
                }

                Session sess = Config.getInstance().getSessionFactory().openSession();
                Transaction trans = sess.beginTransaction();

                try {
                    Double hrsmns = (new HourFormatter(hrs, mns)).DoubleValue();
                    // Zero hours are stored as null, so a message with no time spent carries no
                    // hours value.
                    hrsmns = (hrsmns.equals(new Double(0))) ? null : hrsmns;

                    Task task = (Task) sess.load(Task.class, taskId);
                    // The task's current budget, deadline and priority are the defaults, so the
                    // message records them even when the caller may not change them.
                    Double budgetObj = task.getBudget();
                    Timestamp deadlineObj = task.getDeadline();
                    Priority priorityObj = task.getPriority();
                    User handlerObj = null;

                    if (handler != null && !handler.equals("")) {
                        handlerObj = UserCacheManager.getInstance().find(handler).getUser();
                    }

                    Resolution resolutionObj = null;

                    if (resolution != null) {
                        resolutionObj = (Resolution) sess.load(Resolution.class, resolution);
                    }

                    Mstatus mstatusObj = (Mstatus) sess.load(Mstatus.class, mstatus);

                    // With budget permission the form values are used, but a zero result becomes
                    // null. For example, budget "0" hours and "0" minutes keep the task's old
                    // budget while the message records a null budget.
                    if (sc.canAction(Action.editMessageBudget, taskId)) {
                        budgetObj = (new HourFormatter(budgetHrs, budgetMns)).DoubleValue();
                        budgetObj = (budgetObj.equals(new Double(0))) ? null : budgetObj;

                      if (budgetObj != null) {
                         task.setBudget(budgetObj);
                      }
                    }

                    // A null deadline leaves the task unchanged, an empty string clears it, and
                    // any other value is parsed with the user's date formatter; a parse error
                    // rolls back the transaction.
                    if (sc.canAction(Action.editMessageDeadline, taskId) && deadline != null) {
                        if (deadline.length() != 0) {
                            deadlineObj = sc.getUser().getDateFormatter().parse(deadline);
                        } else {
                            deadlineObj = null;
                        }
                       task.setDeadline(deadlineObj);
                    }

                    // A null priority keeps the task's priority; otherwise the loaded priority is
                    // set on both the task and the message.
                    if (sc.canAction(Action.editMessagePriority, taskId) && priority != null) {
                      priorityObj = (Priority) sess.load(Priority.class, priority);
                      task.setPriority(priorityObj);
                    }
                    String msgid = (String) new UUIDHexGenerator().generate(null, null);

                    m = new Message(msgid,
                            task,
                            (User) sess.load(User.class, sc.getUserId()),
                            new Timestamp(System.currentTimeMillis()),
                            mstatusObj,
                            hrsmns,
                            handlerObj,
                            resolutionObj,
                            priorityObj,
                            deadlineObj,
                            budgetObj);

                    if (newLongtext != null) {
                       m.setLongtext((Longtext) sess.load(Longtext.class, newLongtext));
                    } else {
                       m.setDescription(text);
                    }

                    // The flush writes the task changes before the message is saved, and the
                    // commit then persists the message.
                    sess.flush();
                    sess.save(m);

                    trans.commit();
                } catch (Exception ex) {
                    trans.rollback();
                    throw new gran.exception.GranException(ex);
                } finally {
                    sess.close();
                }
            }

                // The recalculation also runs when the ACL block was skipped, before the null
                // check below.
                actualizeActualBudget(taskId);

            //send messages
            if ((gran.app.Config.getInstance()).isSendMail() && m != null) {
                java.util.ArrayList recepients = AdapterManager.getInstance().getSecuredStepAdapterManager().getAllowedMsgRecepientList(sessionid, taskId, mstatus);

                if (recepients != null) {
                    for (Iterator i = recepients.iterator(); i.hasNext();) {
                          AdapterManager.getInstance().getFilterNotifyAdapterManager().sendNotification(m.getId(), taskId, sc.getUserId(), ((gran.secured.SecuredUserBean) i.next()).getId() ,true);
                  }
                }
            }

           if (m == null) throw new AccessDeniedException(this.getClass(), "createMessageImpl", sc);
           return m.getId();

        } catch (GranException e) {
            throw e;
        } catch (Exception e) {
            throw new GranException(e, "Can't create message.");
        }
    }


   /**
    * The message's task id is recorded before the delete, because the budget is recalculated only
    * after the commit and the session close, so that the removed hours are no longer counted.
    */
   public void deleteMessageImpl(String sessionid, String id) throws GranException {
        try {
            Session sess = Config.getInstance().getSessionFactory().openSession();
            java.util.ArrayList taskList = new java.util.ArrayList();

            try {
                Transaction tr = sess.beginTransaction();
                Message m = null;

                try {
                    m = (Message) sess.load(Message.class, id);
                    taskList.add(m.getTask().getId());
                    sess.delete(m);
                    sess.flush();
                } catch (Exception ex) {
                    tr.rollback();
                    // The failure identifies the message by its time, or by an empty string when
                    // loading the message failed.
                    throw new gran.exception.CantDeleteMessageException(ex, m != null ? m.getTime().toString() : "");
                }

                tr.commit();
            } finally {
                sess.close();
            }

            String task_id;

            for (java.util.Iterator i = taskList.iterator(); i.hasNext();) {
                task_id = (String) i.next();
                actualizeActualBudget(task_id);
            }

        } catch (UserException de) {
            throw de;
        } catch (Exception e) {
            throw new GranException(e);
        }
    }



    /**
     * The cache is invalidated first so that the message list reflects recent changes. The hours
     * of all messages are summed with null hours skipped; for example, 1.5, null and 2.0 give 3.5,
     * which is stored as the task's abudget.
     */
    private final void actualizeActualBudget(String taskid) throws GranException {
        try {
            gran.cache.TaskCacheManager.getInstance().invalidateWhenChangeMessages(taskid);
            gran.cache.TaskCacheItem tci = gran.cache.TaskCacheManager.getInstance().find(taskid);

            java.util.Iterator it = tci.getMessages().iterator();
            double sum = 0;

            while (it.hasNext()) {
                gran.cache.MessageCacheItem msg = (gran.cache.MessageCacheItem) it.next();

                if (msg.getMessage().getHrs() != null) {
                    sum += msg.getMessage().getHrs().doubleValue();
                }
            }

            Session sess = Config.getInstance().getSessionFactory().openSession();
            Transaction tr = sess.beginTransaction();

            try {

                Task t = (Task) sess.load(Task.class, taskid);
                t.setAbudget(new Double(sum));

                sess.flush();
                tr.commit();
            } catch (Exception ex) {
                tr.rollback();
                throw new gran.exception.GranException(ex);
            } finally {
                sess.close();
            }
        } catch (Exception e) {
            throw new GranException(e);
        }

        // A second invalidation makes the cached task pick up the new abudget written above.
        gran.cache.TaskCacheManager.getInstance().invalidateWhenUpdate(taskid);
    }

  /**
   * A SecuredTaskBean is built for this session, the filter id is resolved into an FValue through
   * the filter adapter, and MessageList applies it; the result argument is not read.
   */
  public java.util.ArrayList getMessageListImpl(String sessionid, String taskid, String filter, java.util.ArrayList result) throws GranException {
     SessionContext sc = SessionManager.getInstance().getSessionContext(sessionid);
     SecuredTaskBean task = new SecuredTaskBean(taskid, sc);

     MessageList msgList = new MessageList(task);
     FValue fv = AdapterManager.getInstance().getSecuredFilterAdapterManager().getFValue(sessionid, filter).getFValue();
     return msgList.getMessageList(sessionid, fv);
  }

}
