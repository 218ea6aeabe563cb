package com.ibm.collaboration.realtime.webkit.http.server.session;

import com.ibm.collaboration.realtime.webkit.SametimeException;
import com.ibm.collaboration.realtime.webkit.commands.AddListenerCommand;
import com.ibm.collaboration.realtime.webkit.commands.Listener;
import com.ibm.collaboration.realtime.webkit.commands.ListenerCommand;
import com.ibm.collaboration.realtime.webkit.commands.MalformedJSONMessageException;
import com.ibm.collaboration.realtime.webkit.commands.RemoveListenerCommand;
import com.ibm.collaboration.realtime.webkit.commands.SametimeError;
import com.ibm.collaboration.realtime.webkit.http.server.service.SametimeService;
import com.ibm.collaboration.realtime.webkit.http.server.service.ServiceFactory;
import com.ibm.collaboration.realtime.webkit.http.server.service.ServiceFactoryImpl;
import com.ibm.collaboration.realtime.webkit.http.servlets.ErrorResponse;
import com.ibm.collaboration.realtime.webkit.http.servlets.ResponseWriter;
import com.ibm.collaboration.realtime.webkit.http.session.SametimeEventListener;
import com.ibm.collaboration.realtime.webkit.http.session.SametimeEventListenerFactory;
import com.ibm.collaboration.realtime.webkit.http.session.SametimeSession;
import com.ibm.collaboration.realtime.webkit.http.session.UnsupportedMethodException;
import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.core.comparch.STSession;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class contains various utility methods for dealing with the SametimeSession.
 * 
 */
public class SessionUtil {

	private static final Logger logger = Logger.getLogger(SessionUtil.class.getName());
	private static final String LISTENERS = "listeners";

	/**
	 * Private so the class is only used through its static methods.
	 */
	private SessionUtil() {
	
	}
	
	/**
	 * This method gets the STSession associated with a SametimeSession.
	 * 
	 * @return STSession
	 */
	public static STSession getSTSession(SametimeSession sametimeSession) {
		
		// The level check avoids building the log string when FINER is off.
		if (logger.isLoggable(Level.FINER)) {
		
			logger.entering(	SessionUtil.class.getName(),
								"getSTSession(sametimeSession) Session = " + sametimeSession);
		}
		
		return (STSession)sametimeSession.getAttribute("stServerAppSession");
	}

	// Note: this method must be synchronized as we intend to put the ServiceFactory in the SametimeSession for
	// later use.
	public static synchronized SametimeService getSametimeService(final String name, final SametimeSession sametimeSession) {
		
		if (logger.isLoggable(Level.FINER)) {
		
			logger.entering(SessionUtil.class.getName(), "getSametimeService(name, session)", name);
		}
		
		SametimeService returnService = null;
		
		// Check if ServiceFactory has been put in the SametimeSession
		if (sametimeSession.getAttribute("serviceFactory") != null) {
			
			// serviceFactory exists for this session, return the required service from it
			ServiceFactory serviceFactory = (ServiceFactory)sametimeSession.getAttribute("serviceFactory");
			returnService = serviceFactory.getSametimeService(name);
		} else {
		
			// create a new serviceFactory and set it in the session
			ServiceFactory serviceFactory = new ServiceFactoryImpl(sametimeSession);
			// Stored before the service lookup, so later calls for this session reuse this factory
			// instead of creating another.
			sametimeSession.setAttribute("serviceFactory", serviceFactory);
			returnService = serviceFactory.getSametimeService(name);
		}
		return returnService;
	}

	/**
	 * This method gets the mutex object associated with a SametimeSession.
	 * 
	 * @return java.lang.Object - the mutex object
	 */
	public static synchronized Object getChatMutex(SametimeSession session) {
		
		if (logger.isLoggable(Level.FINER)) {
			
			logger.entering(SessionUtil.class.getName(), "getChatMutex() User = " + session.getLocalPerson());
		}
		
		Object mutex = session.getAttribute("chatMutex");
		// The mutex is created on first request and kept in the session for its lifetime.
		if(null == mutex){
			mutex = new Object();
			session.setAttribute("chatMutex", mutex);
		}
		
		return mutex;
	}

	/**
	 * This method when invoked will add/remove a Sametime Event Listener or a listener in the Sametime server depending
	 * on the isAdd parameter.
	 * 
	 * @param request
	 *            The servlet request
	 * @param response
	 *            The servlet response
	 * @param isAdd
	 *            Indicates whether to add or remove a listener. If true it will result in an addListener operation on
	 *            the session. Will result in remove operation otherwise.
	 * @throws ServletException
	 * @throws IOException
	 * @throws UnsupportedMethodException
	 */
	public static void handleAddRemoveListener(
		final HttpServletRequest request,
		final HttpServletResponse response,
		final boolean isAdd,
		final SametimeSession sametimeSession) throws ServletException, IOException, UnsupportedMethodException {
	
		if (logger.isLoggable(Level.FINER)) {
			
			logger
				.entering(	SessionUtil.class.getName(),
							"handleAddRemoveListener(request, response, isAdd, SametimeSession)",
							Boolean.valueOf(isAdd));
		}
		
		String listenersString = request.getParameter(LISTENERS);
		// A missing or empty "listeners" parameter is answered with an error response, and no
		// listener is touched.
		if (null != listenersString && !listenersString.equals("")) {
			
			ListenerCommand listenerCommand = null;
			try {
				
				if (isAdd) {
				
					listenerCommand = new AddListenerCommand(listenersString);
	
				} else {
					
					listenerCommand = new RemoveListenerCommand(listenersString);
				}
				
			} catch (MalformedJSONMessageException e1) {
			
				if (logger.isLoggable(Level.SEVERE)) {
				
					logger.log(Level.SEVERE, e1.getMessage(), e1);
				}
				
				ResponseWriter.write(request, response, new ErrorResponse(e1.getMessage()));
				
				// A malformed listener list writes an error response and returns before any
				// listener is started or stopped.
				return;
			}
			
			// Get the SametimeEventListener factory
			SametimeEventListenerFactory sametimeEventListenerFactory = sametimeSession.getSametimeEventListenerFactory();
			// Loop through the listener array that was specified to determine if add/remove is needed
			Listener[] listenersArray = listenerCommand.getListeners();
			
			for (int i = 0; i < listenersArray.length; i++) {
				Listener listener = listenersArray[i];
				// The factory key is the listener name plus a suffix, e.g. "chat" becomes
				// "chat.eventlistener".
				String listenerName = listener.getName() + ".eventlistener";
	
				SametimeEventListener sametimeEventListener;
				try {
	
					if (isAdd) {
	
						// get the Sametime event listener add 
						sametimeEventListener = sametimeEventListenerFactory.getSametimeEventListener(listenerName, true);
						sametimeEventListener.startListening(listener.getConfiguration());
		
						if (logger.isLoggable(Level.FINER)) {
							
							logger.finer("Event listener = " + listenerName + " started");
						}
					} else {
						
						// get the Sametime event listener remove 
						sametimeEventListener = sametimeEventListenerFactory.getSametimeEventListener(listenerName, false);
						// Removing a listener that was never added is skipped without an error.
						if(sametimeEventListener != null) {
							sametimeEventListener.stopListening();
						
							if (logger.isLoggable(Level.FINER)) {
								
								logger.finer("Event listener = " + listenerName + " stopped.");
							}
						}
					}
					 
				}catch (SametimeException e) {
					
					// Something went wrong in Sametime
					sametimeSession.getQueue().insertError(listenerCommand, new SametimeError(e.getMessage()));
						
					// A Sametime failure goes to the session queue, not the HTTP response.
					// Listeners handled earlier in the loop keep their new state and later ones
					// are not processed.
					return;
				}
			}
			
			// Exit is logged only when every listener was handled.
			if (logger.isLoggable(Level.FINER)) {
					
				logger
					.exiting(SessionUtil.class.getName(),
							"handleAddRemoveListener(request, response, isAdd, SametimeSession)",
							Boolean.valueOf(isAdd));
			}
	
		} else {
			
			ResponseWriter.write(request, response, new ErrorResponse("Listener array must be specified"));
			
			return;
		}
	}
	
	public static void unloadSametimeSession(SametimeSession session) {
        
		if (logger.isLoggable(Level.FINER)) {

			logger.entering(	SessionUtil.class.getName(),
								"unloadSametimeSession(session) User = " + session.getLocalPerson());
                        
		}
		
		STSession stSession = SessionUtil.getSTSession(session);
		// With no STSession stored there is nothing to log out or unload.
		if(stSession != null){
			CommunityService cs = (CommunityService)stSession.getCompApi("com.lotus.sametime.community.STBase");
			// Logout runs before unloadSession, while the community service is still loaded.
			if (cs != null && cs.isLoggedIn()) {
			    cs.logout();
			}
			stSession.unloadSession();
		}

		if (logger.isLoggable(Level.FINER)) {
			
			logger.exiting(SessionUtil.class.getName(), "unloadSametimeSession(session)");
  
		}
    }
}
