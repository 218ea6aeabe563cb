/*
 * Logs the user out of Sametime and, once the logout event arrives, tears down the session state.
 * doGet keeps the HTTP session in a field, registers this handler as a login listener on the
 * community service, and then requests a logout. When loggedOut fires, it unloads the Sametime
 * session and clears the stored attributes from the HTTP session. As a result, a later
 * LoginHandler request finds no "auth" and must supply credentials again.
 */
package com.ibm.collaboration.realtime.webkit.http.server.session;

import com.ibm.collaboration.realtime.webkit.http.session.UnsupportedMethodException;
import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.community.LoginEvent;
import com.lotus.sametime.community.LoginListener;
import com.lotus.sametime.core.comparch.STSession;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This is the class used to handle logout requests.
 *	
 */
public class LogoutHandler extends com.ibm.collaboration.realtime.webkit.http.session.LogoutHandler
		implements LoginListener {

	/** For debug prints */
	private static final Logger logger = Logger.getLogger(LogoutHandler.class.getName());

	/** The HTTP Session */
	private HttpSession httpSession;
	
	/** 
	 * Constructor
	 */
	public LogoutHandler() {
		super();
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) 
			throws ServletException, IOException, UnsupportedMethodException {
		if (logger.isLoggable(Level.FINER))
			logger.entering(LogoutHandler.class.getName(), "doGet(request, response)"); //$NON-NLS-1$

		// getSession(false) does not create a session, so the field may be null; loggedOut relies
		// on this field and checks it before use.
		httpSession = request.getSession(false);
		
		STSession stSession = SessionUtil.getSTSession(session);
		CommunityService cs = (CommunityService) 
			stSession.getCompApi("com.lotus.sametime.community.STBase"); //$NON-NLS-1$
		
		// With no community component, no logout is requested and loggedOut never runs, so the
		// session attributes stay in place.
		if (cs != null) {
		    // The listener is added before logout() so the loggedOut event cannot be missed.
		    cs.addLoginListener(this);
			cs.logout();
		}
		
		if (logger.isLoggable(Level.FINER))
			logger.exiting(LogoutHandler.class.getName(), "doGet(request, response)"); //$NON-NLS-1$
	}
	
	/* (non-Javadoc)
	 * @see com.lotus.sametime.community.LoginListener#loggedIn(com.lotus.sametime.community.LoginEvent)
	 */
	public void loggedIn(LoginEvent event) {
		// No-op
	}

	/* (non-Javadoc)
	 * @see com.lotus.sametime.community.LoginListener#loggedOut(com.lotus.sametime.community.LoginEvent)
	 */
	public void loggedOut(LoginEvent event) {
		if (logger.isLoggable(Level.FINER))
			logger.entering(LogoutHandler.class.getName(), "loggedOut(evt) User = " + session.getLocalPerson()); //$NON-NLS-1$

		STSession stSession = SessionUtil.getSTSession(session);
		
		// After this, don't use stSession
		if (stSession != null)
			stSession.unloadSession();
		
		// The field is null when the logout request carried no HTTP session, and then nothing is
		// removed.
		if (httpSession != null) {
			httpSession.removeAttribute("auth"); //$NON-NLS-1$
			httpSession.removeAttribute("stSession"); //$NON-NLS-1$
			httpSession.removeAttribute("commandHandlerFactory"); //$NON-NLS-1$
			httpSession.removeAttribute("eventHandlerFactory"); //$NON-NLS-1$
		}
		
		if (logger.isLoggable(Level.INFO))
			logger.info(session.getLocalPerson() + " logged out. Session terminated."); //$NON-NLS-1$
		
		if (logger.isLoggable(Level.FINER))
			logger.exiting(LogoutHandler.class.getName(), "loggedOut(evt) User = " + session.getLocalPerson()); //$NON-NLS-1$
	}
}
