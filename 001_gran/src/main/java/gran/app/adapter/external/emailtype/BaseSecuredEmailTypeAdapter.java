/*
 * Stores and reads email types through Hibernate. Each method opens its own session, does one unit
 * of work, closes the session in a finally block and wraps any failure in GranException. A
 * template is not held on the email type itself but in a separate longtext record that the type
 * points to by id, and it is read and written through the longtext adapter. Create and copy
 * invalidate the Mprstatus cache, while template changes and updates invalidate the user cache.
 * setTemplate test-renders the new text with FreeMarker first, so text that fails to render is
 * never saved.
 */
package gran.app.adapter.external.emailtype;

import gran.app.I18n;
import gran.app.adapter.AdapterManager;
import gran.app.adapter.external.SecuredEmailTypeAdapter;
import gran.app.filter.FValue;
import gran.app.filter.TaskList;
import gran.app.session.SessionContext;
import gran.app.session.SessionManager;
import gran.cache.MprstatusCacheManager;
import gran.cache.TaskCacheManager;
import gran.cache.UserCacheManager;
import gran.exception.CantDeleteEmailTypeException;
import gran.exception.GranException;
import gran.exception.UserException;
import gran.model.ContentType;
import gran.model.EmailType;
import gran.model.Longtext;
import gran.model.User;
import gran.secured.SecuredContentTypeBean;
import gran.secured.SecuredEmailTypeBean;
import gran.secured.SecuredTaskBean;
import gran.tools.BaseWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;
import net.sf.hibernate.id.UUIDHexGenerator;

public class BaseSecuredEmailTypeAdapter implements SecuredEmailTypeAdapter 
{	
	public boolean init() {
		return true;
	}
	
	public String getDescription() {
		return "Secured EmailType Kernel Adapter";
	}
	
	public String copyEmailTypeImpl( String sessionId, String emailTypeId ) throws GranException
    {
	    SessionContext sc = SessionManager.getInstance().getSessionContext( sessionId );
	    
	    // The id is made before the session opens; it becomes the primary key of the copy and is
	    // what the caller gets back after commit.
	    String copyId = (String) (new UUIDHexGenerator()).generate( null, null );

	    try {
		    Session sess = gran.app.Config.getInstance().getSessionFactory().openSession();
		    
			Transaction tr = sess.beginTransaction();
			
			try
			{
				EmailType emailtype = ( EmailType ) sess.load( EmailType.class, emailTypeId );
				String name = emailtype.getName();
				// The copy is owned by the user of the calling session, not by the owner of the
				// source type.
				User u = (User) sess.load( User.class, sc.getUserId() );
				
				// The localized copy word is appended only when the name does not already end in a
				// space plus that word. If the word is "Copy", copying "Alert Copy" gives "Alert
				// Copy" again rather than "Alert Copy Copy".
				EmailType emailtypeCopy = new EmailType( 
				        copyId, 
				        name.endsWith( " " + I18n.getString( sc.getLocale(), "BasePrstatusAdapter.java.COPY" ) ) ? name : name + " " + I18n.getString( sc.getLocale(), "BasePrstatusAdapter.java.COPY" ), 
				        u );
				        
				emailtypeCopy.setType( emailtype.getType() );

				
				// The template text is duplicated into a new longtext instead of sharing the
				// source's record, because setTemplateImpl removes the old longtext of the type it
				// changes. When the source has no template, an empty longtext is created, so the
				// copy always has one.
				String tmpl = "";
			    if ( emailtype.getTemplate() != null ) {
					tmpl = AdapterManager.getInstance().getLongtextAdapterManager().getLongtext(  emailtype.getTemplate().getId()  );
			    }
				
				String newLongtext = AdapterManager.getInstance().getLongtextAdapterManager().createLongtext(  tmpl  );
				
			    emailtypeCopy.setTemplate( ( Longtext ) sess.load( Longtext.class, newLongtext ) );
				
				sess.save( emailtypeCopy );
				tr.commit();
				
			}
			catch ( Exception e )
			{
				tr.rollback();
				throw new GranException( e );
			}
			finally
			{
			    sess.close();
			}
			
		    // Reached only after a successful commit and close, so a failed copy leaves the cache
		    // as it was.
		    MprstatusCacheManager.getInstance().invalidate();
			return copyId;
			
	    }
	    catch ( Exception e )
	    {
	        throw new GranException( e );
        }
    }
	
	public String createEmailTypeImpl( String sessionId, String name, String type, String result ) throws GranException
	{
		SessionContext sc = SessionManager.getInstance().getSessionContext(sessionId);
		
		try
		{
			Session sess = gran.app.Config.getInstance().getSessionFactory().openSession();
			
			Transaction tr = sess.beginTransaction();
			String emailtypeid = null;
			User user = null;
			
			try
			{
				emailtypeid = (String) (new UUIDHexGenerator()).generate( null, null );
				user = (User) sess.load( User.class, sc.getUserId() );
				EmailType et = new EmailType( emailtypeid, name, user );
				
				// The type argument is a content type id, resolved to its ContentType through the
				// find adapter before the save.
				et.setType( AdapterManager.getInstance().getFindAdapterManager().findContentTypeById( type ) );
				
				sess.save( et );
				
				tr.commit();
			}
			catch ( Exception ex )
			{
				tr.rollback();
				throw new GranException( ex );
			}
			finally
			{
			    sess.close();
			}
			
		    MprstatusCacheManager.getInstance().invalidate();
			return emailtypeid;
		}
		catch ( Exception e )
		{
			throw new GranException( e );
		}
	}
	
	/**
	 * The delete is flushed inside its own try, so the SQL runs there. A database refusal, such as
	 * rows that still refer to this type, is reported as CantDeleteEmailTypeException with the
	 * type's name rather than surfacing later at commit.
	 */
	public void deleteEmailTypeImpl( String sessionId, String id ) throws GranException
	{
		try
		{
			Session sess = gran.app.Config.getInstance().getSessionFactory().openSession();
			
			try
			{
				Transaction tr = sess.beginTransaction();
				EmailType emailtype = ( EmailType ) sess.load( EmailType.class, id );
				try
				{
					sess.delete( emailtype );
					sess.flush();
						
				}
				catch ( Exception ex )
				{
				    tr.rollback();
				    throw new CantDeleteEmailTypeException( ex, emailtype.getName() );
				}
				tr.commit();
			}
			finally
			{
			    sess.close();
			}
		}
		catch ( UserException de )
		{
			throw de;
		}
		catch ( Exception e )
		{
			throw new GranException(e.getMessage());
		}

	}
	
	public ArrayList getAvailableEmailTypeListImpl( String sessionId, String user, ArrayList result ) throws GranException
	{
		SessionContext sc = SessionManager.getInstance().getSessionContext( sessionId );
		
	    ArrayList list = new ArrayList();
	    
		try
		{
			Session sess = gran.app.Config.getInstance().getSessionFactory().openSession();
			
			try
			{
			    // The user argument is expanded into a chain of user ids, and each one is queried
			    // in turn. Results come in chain order, and within each user they are ordered by
			    // name.
			    Iterator it = AdapterManager.getInstance().getUserAdapterManager().getUserIdChain(null, user).iterator();

			    while ( it.hasNext() ) {

			    		ArrayList tmpList = (ArrayList) sess.createQuery( "select t from t in class gran.model.EmailType, u in class gran.model.User where t.user=? and u.id = t.user order by t.name" )
					            .setString( 0,  (String) it.next() )
			    				.setCacheable( true )
					            .list();
					Iterator it2 = tmpList.iterator();
					
					while ( it2.hasNext() )
					{
					    EmailType etype = (EmailType) it2.next();
					    // Forces the entity and its content type to load while the session is
					    // open, because the beans are used after the finally block closes it.
					    Hibernate.initialize(etype);
					    Hibernate.initialize(etype.getType());

					    SecuredEmailTypeBean p = new SecuredEmailTypeBean( etype, sc );
					    // A type reached through more than one user in the chain is added once.
					    // This relies on SecuredEmailTypeBean equality.
					    if ( !list.contains( p ) )
					        	list.add( p );
					}
					
			     }
			     return list;
			}
			catch ( Exception ex )
			{
				throw new GranException( ex );
			}
			finally
			{
			    sess.close();
			}
		}
		catch ( Exception e )
		{
			throw new GranException( e );
		}
	}
	
	public ArrayList getContentTypeListImpl( String sessionId, ArrayList result ) throws GranException
	{
		SessionContext sc = SessionManager.getInstance().getSessionContext(sessionId);

		ArrayList list = new ArrayList();

		try
		{
			Session sess = gran.app.Config.getInstance().getSessionFactory().openSession();

			try
			{
				// Returns every content type ordered by name, each wrapped for the caller's
				// session, with no per-user filtering.
				List tmpList =
					sess.createQuery( "select t from t in class gran.model.ContentType order by t.name" )
			    		.setCacheable(true)
						.list();

				Iterator it2 = tmpList.iterator();

				while ( it2.hasNext() )
				{

					ContentType ctype = ( ContentType ) it2.next();
					Hibernate.initialize(ctype);

						SecuredContentTypeBean p = new SecuredContentTypeBean( ctype, sc );
					    list.add( p );

				}
				return list;
			}
			catch ( Exception ex )
			{
				throw new GranException( ex );
			}
			finally
			{
				sess.close();
			}
		}
		catch ( Exception e )
		{
			throw new GranException( e );
		}
	}
	
	public String getTemplateImpl( String sessionId, String etypeId, String result ) throws GranException
	{
	    try
		{
	        String tmpl = null;
	        Session sess = gran.app.Config.getInstance().getSessionFactory().openSession();
			
			try
			{
			    EmailType etype = ( EmailType ) sess.load( EmailType.class, etypeId );

			    if ( etype.getTemplate() != null )
					tmpl = AdapterManager.getInstance().getLongtextAdapterManager().getLongtext(  etype.getTemplate().getId()  );
					
				// A missing template and a longtext lookup that returns null both come back as an
				// empty string, so callers never get null.
				if ( tmpl == null )
				    	tmpl = "";
			}
			catch ( Exception ex )
			{
				throw new GranException( ex );
			}
			finally
			{
			    sess.close();
			}
			return tmpl;
		}
		catch ( Exception e )
		{
			throw new GranException(e);
		}
		
	}
	
	public void setTemplateImpl( String sessionId, String etypeId, String text ) throws GranException
	{
		// A null text is ignored silently here; the manager rejects null before calling in.
		if ( text == null )
		    return;
		
		SessionContext sc = SessionManager.getInstance().getSessionContext( sessionId );
		freemarker.template.Configuration cfg;
		cfg = freemarker.template.Configuration.getDefaultConfiguration();
	    try {
	        
	        java.io.StringWriter out = new java.io.StringWriter();
	   
	        // The text is decoded for the trial render only. What is stored further down is the
	        // undecoded text. The resolver blocks the ?new built-in from instantiating classes.
	        freemarker.template.Template temp = new freemarker.template.Template( etypeId , new java.io.StringReader(BaseWrapper.decodeString(text)) );
	        temp.setNewBuiltinClassResolver( freemarker.core.TemplateClassResolver.ALLOWS_NOTHING_RESOLVER );
			
			// test-render the template against task "1" so that invalid templates are rejected
	        SecuredTaskBean task = new SecuredTaskBean( TaskCacheManager.getInstance().find( "1" ), sc );
	        FValue fv = AdapterManager.getInstance().getSecuredFilterAdapterManager().getFValue( sessionId, "1" ).getFValue();
			Map data;
			TaskList tli = new TaskList( task );
			ArrayList items = tli.getTaskList2( sessionId, fv, true );
			data = AdapterManager.getInstance().getFilterNotifyAdapterManager().getDataMap( sessionId, task, "", "1", items );
			
			// The output is discarded; only whether processing throws matters, and a throw stops
			// the method before anything is stored.
			temp.process( data, out );
			out.flush();
			
		} catch ( Exception e ) {
			throw new GranException(e);
		}
		
		cfg.clearTemplateCache();
        
		try
		{
		    String oldLongtext = null;
		    // The new longtext is written before the transaction starts. On failure it is removed
		    // again, so a rejected change leaves no stray record.
		    String newLongtext = AdapterManager.getInstance().getLongtextAdapterManager().createLongtext(  text  );

			Session sess = gran.app.Config.getInstance().getSessionFactory().openSession();
			
			Transaction tr = sess.beginTransaction();
			
			try
			{
			    EmailType etype = ( EmailType ) sess.load( EmailType.class, etypeId );

			    if ( etype.getTemplate() != null )
					oldLongtext = etype.getTemplate().getId();
					
			    // The loaded entity is persistent, so commit writes the new reference without an
			    // explicit save.
			    etype.setTemplate( ( Longtext ) sess.load( Longtext.class, newLongtext ) );
				
			    tr.commit();
				
			}
			catch ( Exception ex )
			{
				tr.rollback();
				AdapterManager.getInstance().getLongtextAdapterManager().removeLongtext(  newLongtext  );
				throw new GranException( ex );
			}
			finally
			{
			    sess.close();
			}
			UserCacheManager.getInstance().invalidate();
			
			// The old longtext is removed only after the new reference is committed, so the type
			// never points at a deleted record.
			if ( oldLongtext != null )
			    AdapterManager.getInstance().getLongtextAdapterManager().removeLongtext(  oldLongtext  );
			
		}
		catch ( Exception e )
		{
			throw new GranException(e);
		}
	}
	
	public void updateEmailTypeImpl( String sessionId, String etypeid, String name, String type ) throws GranException
	{
		try {
			Session sess = gran.app.Config.getInstance().getSessionFactory().openSession();
			Transaction tr = sess.beginTransaction();
			try {
			    // Name and content type are both overwritten. The change is flushed at commit
			    // because the loaded entity is persistent.
			    EmailType etype = ( EmailType ) sess.load( EmailType.class, etypeid );
				etype.setName( name );
				etype.setType( AdapterManager.getInstance().getFindAdapterManager().findContentTypeById( type ) );
				tr.commit();
			} catch ( Exception ex ) {
				tr.rollback();
				throw new GranException( ex );
			} finally	{
			    sess.close();
			}
			UserCacheManager.getInstance().invalidate();
		}
		catch ( Exception e) {
			throw new GranException( e );
		}
	}

}
