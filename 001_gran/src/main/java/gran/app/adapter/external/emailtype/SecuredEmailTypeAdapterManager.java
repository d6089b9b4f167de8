/*
 * Offers the public email type operations and hands each one to a list of adapters. Each method
 * looks up the session context, throws InvalidParameterException for the first null argument, then
 * calls the matching Impl method on every adapter in list order. Value-returning calls pass the
 * previous adapter's result to the next one and return the last adapter's result, so an empty list
 * gives null. Update, delete and setTemplate first load the email type through the secured find
 * adapter and check that the session may act for its owner, throwing AccessDeniedException if not.
 * Create, copy and the read methods make no such owner check here.
 */
package gran.app.adapter.external.emailtype;

import gran.app.adapter.AdapterManager;
import gran.app.adapter.external.SecuredEmailTypeAdapter;
import gran.app.session.SessionContext;
import gran.app.session.SessionManager;
import gran.exception.AccessDeniedException;
import gran.exception.GranException;
import gran.exception.InvalidParameterException;
import gran.secured.SecuredEmailTypeBean;
import gran.tools.Logger;

import java.util.ArrayList;
import java.util.Iterator;

public class SecuredEmailTypeAdapterManager
{
	private static transient Logger logger = new Logger( "SecuredEmailTypeAdapterManager" );
	
	public String createEmailType( String sessionId, String name, String type ) throws GranException
	{
		logger.call( "createEmailType" );
		
		// The context is looked up before the null checks because each InvalidParameterException
		// is given it.
		SessionContext sc = SessionManager.getInstance().getSessionContext(sessionId);
		
		if ( sessionId == null )
			throw new InvalidParameterException( getClass(), "createEmailType", "sessionId", sc );
		if ( name == null )
			throw new InvalidParameterException( getClass(), "createEmailType", "name", sc );
		if ( type == null )
	    	throw new InvalidParameterException( getClass(), "createEmailType", "type", sc );
		
		String result = null;
		// Chaining example: with adapters A then B, B receives A's id as result, and B's return
		// value is what the caller gets.
		Iterator iter = adapters.iterator();
		while ( iter.hasNext() )
		{
			SecuredEmailTypeAdapter adp = (SecuredEmailTypeAdapter) iter.next();
			result = adp.createEmailTypeImpl( sessionId, name, type, result );
		}
		return result;
	}
	
	public String copyEmailType( String sessionId, String emailTypeId ) throws GranException
    {
	    logger.call( "copyEmailType" );
		
		SessionContext sc = SessionManager.getInstance().getSessionContext(sessionId);
		
		if ( sessionId == null )
			throw new InvalidParameterException( getClass(), "copyEmailType", "sessionId", sc );
		if ( emailTypeId == null )
			throw new InvalidParameterException( getClass(), "copyEmailType", "emailTypeId", sc );
		
		String result = null;
		Iterator iter = adapters.iterator();
		while ( iter.hasNext() )
		{
			SecuredEmailTypeAdapter adp = (SecuredEmailTypeAdapter) iter.next();
			// copyEmailTypeImpl takes no previous result, so every adapter makes its own copy and
			// only the last copy's id is returned.
			result = adp.copyEmailTypeImpl( sessionId, emailTypeId );
		}
		return result;
	}
	
	public void updateEmailType( String sessionId, String emailTypeId, String name, String type ) throws GranException
	{
		logger.call("updateEmailType");
		
		SessionContext sc = SessionManager.getInstance().getSessionContext( sessionId );
		
		if ( sessionId == null )
			throw new InvalidParameterException(getClass(), "updateEmailType", "sessionId", sc);
		if ( emailTypeId == null )
			throw new InvalidParameterException(getClass(), "updateEmailType", "emailTypeId", sc);
		if ( name == null )
			throw new InvalidParameterException( getClass(), "updateEmailType", "name", sc );
		if ( type == null )
	    	throw new InvalidParameterException( getClass(), "updateEmailType", "type", sc );
		
		// Ownership is checked against the stored owner of the type, not against the caller's
		// arguments. Adapters run only if the check passes.
		SecuredEmailTypeBean bean = AdapterManager.getInstance().getSecuredFindAdapterManager().findEmailTypeById( sessionId, emailTypeId );
		
		if ( ! sc.allowedByUser( bean.getUserId() ) )
		    throw new AccessDeniedException( getClass(), "updateEmailType", sc );
		
		Iterator iter = adapters.iterator();
		while ( iter.hasNext() ) {
			SecuredEmailTypeAdapter adp = (SecuredEmailTypeAdapter) iter.next();
			adp.updateEmailTypeImpl( sessionId, emailTypeId, name, type );
		}
	}
	
	public void deleteEmailType( String sessionId, String emailTypeId ) throws GranException
	{
	    logger.call( "deleteEmailType" );
		
	    SessionContext sc = SessionManager.getInstance().getSessionContext(sessionId);
		
	    if ( sessionId == null )
		    throw new InvalidParameterException( getClass(), "deleteEmailType", "sessionId", sc );
		if ( emailTypeId == null )
			throw new InvalidParameterException( getClass(), "deleteEmailType", "emailTypeId", sc );
		
		// Same owner check as update. A failure here stops the delete before any adapter is
		// called.
		SecuredEmailTypeBean bean = AdapterManager.getInstance().getSecuredFindAdapterManager().findEmailTypeById( sessionId, emailTypeId );
		
		if ( ! sc.allowedByUser( bean.getUserId() ) )
		    throw new AccessDeniedException( getClass(), "deleteEmailType", sc );
		
		Iterator iter = adapters.iterator();
		while ( iter.hasNext() )
		{
			SecuredEmailTypeAdapter adp = (SecuredEmailTypeAdapter) iter.next();
			adp.deleteEmailTypeImpl( sessionId, emailTypeId );
		}
	}
	
	public ArrayList getAvailableEmailTypeList( String sessionId, String userId ) throws GranException
	{
		logger.call( "getAvailableEmailTypeList" );
		
		SessionContext sc = SessionManager.getInstance().getSessionContext( sessionId );
		
		if ( sessionId == null )
			throw new InvalidParameterException( getClass(), "getAvailableEmailTypeList", "sessionId", sc );
		if ( userId == null )
			throw new InvalidParameterException( getClass(), "getAvailableEmailTypeList", "userId", sc );
		
		ArrayList result = null;
		Iterator iter = adapters.iterator();
		while ( iter.hasNext() )
		{
			SecuredEmailTypeAdapter adp = (SecuredEmailTypeAdapter) iter.next();
			// Starts from null, so the first adapter builds its list from nothing, and each later
			// adapter gets the list returned so far.
			result = adp.getAvailableEmailTypeListImpl( sessionId, userId, result );
		}
		return result;
	}
	
	public ArrayList getContentTypeList( String sessionId ) throws GranException
	{
	    logger.call( "getContentTypeList" );
		
		SessionContext sc = SessionManager.getInstance().getSessionContext( sessionId );
		
		if ( sessionId == null )
			throw new InvalidParameterException( getClass(), "getContentTypeList", "sessionId", sc );
		
		ArrayList result = null;
		Iterator iter = adapters.iterator();
		while ( iter.hasNext() )
		{
			SecuredEmailTypeAdapter adp = (SecuredEmailTypeAdapter) iter.next();
			// Same chaining as getAvailableEmailTypeList. The result is whatever the last adapter
			// returns.
			result = adp.getContentTypeListImpl( sessionId, result );
		}
		return result;
	}
	
	public String getTemplate( String sessionId, String emailTypeId ) throws GranException
	{
		logger.call( "getTemplate" );
		
		SessionContext sc = SessionManager.getInstance().getSessionContext(sessionId);
		
		if ( sessionId == null )
			throw new InvalidParameterException( getClass(), "getTemplate", "sessionId", sc );
		
		if ( emailTypeId == null )
			throw new InvalidParameterException( getClass(), "getTemplate", "emailTypeId", sc );
		
		String result = null;
		Iterator iter = adapters.iterator();
		while ( iter.hasNext() )
		{
			SecuredEmailTypeAdapter adp = (SecuredEmailTypeAdapter) iter.next();
			// The first adapter receives null as the previous template text.
			result = adp.getTemplateImpl( sessionId, emailTypeId, result );
		}
		return result;
	}
	
	public void setTemplate( String sessionId, String emailTypeId, String text ) throws GranException
	{
		logger.call("setTemplate");
		
		SessionContext sc = SessionManager.getInstance().getSessionContext(sessionId);
		
		if ( sessionId == null )
			throw new InvalidParameterException(getClass(), "setTemplate", "sessionId", sc);
		if ( emailTypeId == null )
			throw new InvalidParameterException(getClass(), "setTemplate", "emailTypeId", sc);
		// A null text is rejected here, although setTemplateImpl would simply ignore it.
		if ( text == null )
			throw new InvalidParameterException(getClass(), "setTemplate", "text", sc);
		
		SecuredEmailTypeBean bean = AdapterManager.getInstance().getSecuredFindAdapterManager().findEmailTypeById( sessionId, emailTypeId );
		
		if ( ! sc.allowedByUser( bean.getUserId() ) )
		    throw new AccessDeniedException( getClass(), "setTemplate", sc );
		
		Iterator iter = adapters.iterator();
		while ( iter.hasNext() )
		{
			SecuredEmailTypeAdapter adp = (SecuredEmailTypeAdapter) iter.next();
			adp.setTemplateImpl( sessionId, emailTypeId, text );
		}
	}
	
	/**
	 * Order matters, because results are chained through the adapters in this order. The list is
	 * stored as passed, not copied.
	 */
	private ArrayList adapters;
	
	private final void resetFields()
	{
		adapters = null;
	}
	
	public SecuredEmailTypeAdapterManager( ArrayList adapters )
	{
		// Clears the field before the constructor assigns it.
		resetFields();
		this.adapters = adapters;
	}

}
