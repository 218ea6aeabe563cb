package com.ibm.collaboration.realtime.webkit.http.server.session;

import com.ibm.collaboration.realtime.webkit.http.servlets.CommandResponse;
import com.ibm.collaboration.realtime.webkit.http.servlets.ErrorResponse;
import com.ibm.collaboration.realtime.webkit.http.servlets.ResponseWriter;
import com.ibm.collaboration.realtime.webkit.http.session.UnsupportedMethodException;
import com.ibm.collaboration.realtime.webkit.http.session.internal.AuthImpl;
import com.ibm.collaboration.realtime.webkit.message.ImConnectedMessage;
import com.ibm.collaboration.realtime.webkit.people.Person;
import com.ibm.collaboration.realtime.webkit.server.message.ImConnectedMessageImpl;
import com.ibm.collaboration.realtime.webkit.server.people.PersonUtil;
import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.community.LoginEvent;
import com.lotus.sametime.community.LoginListener;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STUserInstance;
import com.lotus.sametime.core.util.connection.Connection;
import com.lotus.sametime.core.util.connection.DirectSocketConnection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * LoginHandler. This class is responsible for logging a user into
 * Sametime with the credentials from the request.
 * 
 * The flow looks like this:
 *
 *          Browser                              Server
 *    ---------------------     -------------------------------------
 *    (1.) HTTP/LOGIN    -->     Extract userid and password         
 *                               from HTTP Request                    
 *                               Create AuthImpl using userid+password
 *                               Put auth in HTTP session                 
 *                               Attempt Sametime Login               
 *                               Return success (200)      
 *           
 *                               On login:
 *                               Set authenticated flag = true      
 *                               Attach ImConnectedMessage to auth      
 *
 */
public class LoginHandler extends com.ibm.collaboration.realtime.webkit.http.session.LoginHandler
	implements LoginListener {

	/** For debug prints */
	private static final Logger logger = Logger.getLogger(LoginHandler.class.getName());
	
	/** HTTP session */
	private HttpSession httpSession;
		
	static int CONNECTION_TIMEOUT_SHORT = 5000;
	
	static int CONNECTION_TIMEOUT_LONG = 15000;
	
	public LoginHandler() {
		super();
	}

	/**
	 * @param request
	 * @param response
	 *
	 * @throws ServletException
	 * @throws IOException
	 * @throws UnsupportedMethodException
	 */
	public void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException,
			IOException, UnsupportedMethodException {
		if (logger.isLoggable(Level.FINER))
			logger.entering(LoginHandler.class.getName(), "doGet(request, response) Session = " + session); //$NON-NLS-1$
		
		doLogin(request, response);
		
		if (logger.isLoggable(Level.FINER))
			logger.exiting(LoginHandler.class.getName(), "doGet(request, response) Session = " + session); //$NON-NLS-1$
	}

	/**
	 * @param request
	 * @param response
	 *
	 * @throws ServletException
	 * @throws IOException
	 * @throws UnsupportedMethodException
	 */
	public void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException,
			IOException, UnsupportedMethodException {
		if (logger.isLoggable(Level.FINER))
			logger.entering(LoginHandler.class.getName(), "doPost(request, response) Session = " + session); //$NON-NLS-1$
		
		doLogin(request, response);
		
		if (logger.isLoggable(Level.FINER))
			logger.exiting(LoginHandler.class.getName(), "doPost(request, response) Session = " + session); //$NON-NLS-1$
	}

	/**
	 *   <ul>
	 *      <li>If the HTTP session holds no AuthImpl, it is created from the
	 *          user credentials supplied in the request.</li>
	 *      <li>If the AuthImpl exists and the request names the same user,
	 *          or no user, with no password or token, the stored AuthImpl
	 *          is used.</li>
	 *      <li>Otherwise the AuthImpl from the request replaces the stored
	 *          one.</li>
	 * 	</ul>
	 * 
	 * @param request
	 * @param response
	 */
	private void doLogin(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		if (logger.isLoggable(Level.FINER))
			logger.entering(LoginHandler.class.getName(), "doLogin(request, response) Session = " + session); //$NON-NLS-1$

		String userid = request.getParameter("userid"); //$NON-NLS-1$
		String passwd = request.getParameter("password"); //$NON-NLS-1$
		String token = request.getParameter("token"); //$NON-NLS-1$
		String host = request.getParameter("host"); //$NON-NLS-1$
		String port = request.getParameter("port"); //$NON-NLS-1$
				
		httpSession = request.getSession(false);
		
		AuthImpl auth = (AuthImpl) httpSession.getAttribute("auth"); //$NON-NLS-1$
		
		// Can't proceed without user id, password or token, and host
		if (auth == null) {
			if ((userid == null) || userid.equals("") || (((passwd == null || passwd.equals("")) && ((token == null) || token.equals("")))) //$NON-NLS-1$ //$NON-NLS-2$
					|| ((host == null) || host.equals(""))) { //$NON-NLS-1$
	    		ResponseWriter.write(request, response,
	    				new ErrorResponse(HttpServletResponse.SC_FORBIDDEN,
	    				"User id, password and host name must be specified")); //$NON-NLS-1$
	    		return;
	    	}
			
			auth = createAuth(userid, passwd, token, host, port);
			httpSession.setAttribute("auth", auth); //$NON-NLS-1$
			authenticate(request, auth);
		}

		// An auth already exists: reuse it for the same user, or no user, without
		// new credentials, otherwise replace it with the request's credentials
		else {
			AuthImpl tempAuth = createAuth(userid, passwd, token, host, port);
			if ((tempAuth.getUserName() == null || tempAuth.getUserName().equals(auth.getUserName())) &&
					(tempAuth.getPassword() == null || tempAuth.getPassword().equals("")) && //$NON-NLS-1$
					(tempAuth.getToken() == null || tempAuth.getToken().equals(""))) { //$NON-NLS-1$
				authenticate(request, auth);
			}
			else {
				httpSession.setAttribute("auth", tempAuth); //$NON-NLS-1$
				authenticate(request, tempAuth);
			}
		}
		
		// Okay, good so far, we'll tell the page to proceed with logging in
		ResponseWriter.write(request, response, new CommandResponse(HttpServletResponse.SC_OK,
				null));
		
		if (logger.isLoggable(Level.FINER))
			logger.exiting(LoginHandler.class.getName(), "doLogin(request, response) Session = " + session); //$NON-NLS-1$
	}
	
	/**
	 * Authenticates with Sametime.
	 * 
	 * @param request
	 * @param auth
	 */
	private void authenticate(HttpServletRequest request, AuthImpl auth) {
		STSession stSession = SessionUtil.getSTSession(session);
        CommunityService commService = (CommunityService)
            stSession.getCompApi("com.lotus.sametime.community.STBase"); //$NON-NLS-1$

        if (auth.getPort() != null) {
            commService.setConnectivity(new Connection[] {
            		new DirectSocketConnection(auth.getPort(), CONNECTION_TIMEOUT_LONG) });
        }

        // Set the auth instance on the session for lookup in
        // the loggedIn method.
        session.setAuth(auth);
        
        commService.addLoginListener(this);

        if (logger.isLoggable(Level.INFO))
			logger.info("Logging in user = " + auth.getUserName()  //$NON-NLS-1$
					+ " to host = " + auth.getHost() + " for session = "  //$NON-NLS-1$ //$NON-NLS-2$
					+ session);

        InetAddress inetAddress = null;
        try {
            inetAddress = InetAddress.getByName(request.getRemoteAddr());
        } catch (UnknownHostException e) {
            if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, "Unable to resolve IP address", e); //$NON-NLS-1$
        }

        if (auth.getPassword() != null && !auth.getPassword().equals("")) { //$NON-NLS-1$
                commService.loginByPassword(auth.getHost(),
                		auth.getUserName(), auth.getPassword(),
                		null,
                    	inetAddress, 
                    	null);
        }
        else {
            commService.loginByToken(auth.getHost(),
            		auth.getUserName(), auth.getToken(),
                    null,
                	inetAddress, 
                	null);
        }
	}

	private AuthImpl createAuth(String userid, String passwd, String token, 
			String host, String port) {
        AuthImpl auth = new AuthImpl(userid, passwd, token, host, null);

        if (port != null) {
				try {
	                auth.setPort(Integer.valueOf(port));
				} catch (NumberFormatException e) {
					if (logger.isLoggable(Level.SEVERE))
						logger.log(Level.SEVERE, "Invalid port number specified", e); //$NON-NLS-1$
				}
        }
        return auth;
	}
    
	/**
	 * Informs page that user has logged in
	 * 
	 * @param evt
	 * 
	 */
	public void loggedIn(LoginEvent evt) {
		if (logger.isLoggable(Level.FINER))
			logger.entering(LoginHandler.class.getName(), 
					"loggedIn(evt) Session = " + session, evt.getLogin()); //$NON-NLS-1$
	
		// Set the AuthImpl instance on the session
		if (httpSession != null) {
			STUserInstance myUserInstance = evt.getLogin().getMyUserInstance();

			Person localPerson = PersonUtil.getPerson(session.getPersonCache(), 
					myUserInstance, "st1750482576"); //$NON-NLS-1$
			
			if (logger.isLoggable(Level.INFO))
				logger.info(localPerson.getId() + " successfully logged in with session = " + session); //$NON-NLS-1$

	
			ImConnectedMessage msg = 
				new ImConnectedMessageImpl("st1750482576", localPerson); //$NON-NLS-1$
			
			if (logger.isLoggable(Level.FINEST))
				logger.finest("Setting AUTH_ATTR on the HTTP Session"); //$NON-NLS-1$
			
			AuthImpl auth = session.getAuth();
			
			// Mark auth as authenticated.
			auth.setAuthenticated(true);
			auth.setImConnectedMessage(msg);
 		
			synchronized(httpSession) {
				httpSession.setAttribute("auth", auth); //$NON-NLS-1$
		    }
		}		
		if (logger.isLoggable(Level.FINER))
			logger.exiting(LoginHandler.class.getName(), 
					"loggedIn(evt) Session = " + session, evt.getLogin()); //$NON-NLS-1$
	}

	/**
	 * @param event
	 * 
	 * @see com.lotus.sametime.community.LoginListener#loggedOut(com.lotus.sametime.community.LoginEvent)
	 */
	public void loggedOut(LoginEvent event) {
	}
}
