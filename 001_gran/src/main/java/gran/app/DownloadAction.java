/*
 * Streams an uploaded task file back to the browser. Each request first makes sure an AppClass is
 * stored in the HTTP session under "App". If it has no session context, the servlet tries to log
 * on from the GRANPM-LGN and GRANPM-PWD cookies, and otherwise redirects to the login page with
 * the requested URL as last_path. Once logged on, the ID parameter is checked against the user's
 * ACL, and only then is the file under the upload directory read into memory and written out. POST
 * is handled the same way as GET.
 */
package gran.app;

import gran.exception.GranException;
import gran.tools.BaseWrapper;
import gran.tools.Logger;
import gran.tools.RequestWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DownloadAction extends HttpServlet {

     public void doGet(HttpServletRequest request,HttpServletResponse response)
          throws ServletException, IOException {
		try {
	          String contextPath = request.getContextPath();
	          Logger log = new Logger("JSP");
	          // These three headers keep browsers and proxies from caching the response.
	          response.setHeader("Cache-Control", "no-cache" );
	          response.setHeader("Pragma", "no-cache" );
	          response.setDateHeader("Expires", 0);
	          AppClass app = (AppClass)request.getSession().getAttribute("App");
	          
	          if (app == null) {
	          	log.debug("app == null, initialize");
	          	app = new AppClass();	    
	          	request.getSession().setAttribute("App", app);
	          }        
	
	    	  if (app.getSessionContext()==null) {
	    	  	log.debug("loggedUser = null, try to login");
	    	  	String login = null, password = null;
	    		if(request.getCookies() != null) {
	    			List list = Arrays.asList( request.getCookies() );
	    			// If a cookie name appears more than once, the last one seen wins.
	    			for (ListIterator iterator = list.listIterator(); iterator.hasNext();)  {
	    				Cookie
	    					c = (Cookie) iterator.next();
	    	
		    			if(c.getName().equals("GRANPM-LGN"))
		    				login = c.getValue();
	    	    		if(c.getName().equals("GRANPM-PWD"))
	    		    		password = c.getValue();
	    			}
	    		}
	    		
	    		try {
	    			// Empty values count as missing. Any failure from logon, including rejected
	    			// credentials, leads to the redirect below.
	    			if (login != null && password != null && login.length() != 0 && password.length() != 0)
	    				app.logon(login, password);
	    			else
	    				throw new GranException("login or password is null");
	    		} catch (Exception e) {
	    			log.debug("invalid cookies, redirect to Login.jsp");
		    		response.sendRedirect(contextPath + "/jsp/login/Login.jsp?last_path=" + URLEncoder.encode(request.getRequestURL()+"?"+request.getQueryString()));
		    		return;
	    		} 
	    	  } 
	    	    	  
	          RequestWrapper
	          	req = new RequestWrapper(request, Config.getInstance().getEncoding());
	
	          // When the ACL check fails, nothing is written and the response stays empty.
	          boolean allowed = app.getSessionContext().allowedByACL(req.getParameter("ID"));
	          log.debug("DownloadAction.jsp");
	          if (allowed) {
		          // keep only the last path component of the task id and file name so the file stays inside the task's upload directory
		          String taskId = req.getParameter("ID");
		          if (taskId != null)
		          	taskId = new File(taskId).getName();
		          // The file name is decoded by BaseWrapper before its directory part is stripped.
		          String dfilename = BaseWrapper.decodeString(req.getParameter("DFILENAME"));
		          if (dfilename != null)
		          	dfilename = new File(dfilename).getName();
		          // For example, ID "42" and DFILENAME "spec.pdf" give uploadDir/42/spec.pdf. A
		          // missing file throws FileNotFoundException, which escapes as an IOException
		          // rather than a ServletException.
		          File 
			           f = new File(Config.getInstance().getUploadDir()+"/"+taskId+"/"+dfilename);
	
			    	FileInputStream 
			            fis = new FileInputStream(f);
	
			    	log.debug("file found");
			    	
		            byte[]
		            	bytes = new byte[(int)f.length()];
		            fis.read(bytes);
		            fis.close();
	
		            // The headers use the raw parameter, not the decoded and stripped name.
		            String fn = request.getParameter("DFILENAME");
		            
		            log.debug("Filename="+fn);                    
		            
		            // Getting MIME for the file ...
		            String MIME = getServletContext().getMimeType(Config.getInstance().getUploadDir()+"/"+req.getParameter("ID")+"/"+req.getParameter("DFILENAME"));		            
		            log.debug("mime="+MIME);
		            // getMimeType goes by the path's extension. A null result, meaning an
		            // extension the container does not map, falls back to
		            // application/octet-stream.
		            response.setContentType((MIME == null ? "application/octet-stream" : MIME) +";name=\"" + fn + "\"");
		            response.setContentLength(bytes.length);
		            
		            log.debug("Length="+bytes.length);                    
		            // Unmapped types get an attachment disposition so browsers save them, while
		            // mapped types carry only the filename.
		            if(MIME==null)
		            	response.setHeader("Content-disposition","attachment; filename=\"" + fn+"\"");
		            else
		            	response.setHeader("Content-disposition","filename=\"" + fn+"\"");		            	
		      	    ServletOutputStream
			      	   ouputStream = response.getOutputStream();
		      	   ouputStream.write(bytes, 0, bytes.length);
		      	   ouputStream.flush();
		      	   ouputStream.close();
	          }
		} catch (GranException e) {
			// Only GranException is wrapped here. IOException from reading or writing propagates
			// as declared.
			throw new ServletException(e);
		}
	 }     
    	
     public void doPost(HttpServletRequest request,HttpServletResponse response)
          throws ServletException, IOException {
          doGet(request,response);
     }

}
