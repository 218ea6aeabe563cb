package com.ibm.collaboration.realtime.webkit.http.server.session;

import com.ibm.collaboration.realtime.webkit.SametimeException;
import com.ibm.collaboration.realtime.webkit.commands.MalformedJSONMessageException;
import com.ibm.collaboration.realtime.webkit.server.message.ImDisconnectedMessageImpl;
import com.ibm.json.java.JSONArtifact;
import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.community.LoginEvent;
import com.lotus.sametime.community.LoginListener;
import com.lotus.sametime.core.comparch.STSession;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * DisconnectEventListener is a listener for the disconnect
 * event after a login (i.e. it listens for a disconnect).
 * It will then queue a disconnect message for the page.
 *
 */
public class DisconnectEventListener extends AbstractEventListener
		implements LoginListener {

	/** For debug prints */
	private static final Logger logger = Logger.getLogger(DisconnectEventListener.class.getName());

	private CommunityService commService;
	
	public DisconnectEventListener() {
		super();
	}

	/**
	 * Start listening for a logout.
	 *
	 * @param json
	 */
	public void startListening(JSONArtifact json)
			throws SametimeException, MalformedJSONMessageException {
		
		if (logger.isLoggable(Level.FINER))
			logger.entering(DisconnectEventListener.class.getName(), "startListening(json) User = " + session.getLocalPerson(), json); //$NON-NLS-1$

		if (!isListening) {
			STSession stSession = SessionUtil.getSTSession(session);

			commService = (CommunityService) stSession.getCompApi(
					"com.lotus.sametime.community.STBase"); //$NON-NLS-1$
			commService.addLoginListener(this);
			isListening = true;
		}

		if (logger.isLoggable(Level.FINER))
			logger.exiting(DisconnectEventListener.class.getName(), "startListening(json) User = " + session.getLocalPerson(), json); //$NON-NLS-1$
	}

	/**
	 * Stop listening for a disconnect.
	 *
	 */
	public void stopListening() {
		
		if (logger.isLoggable(Level.FINER))
			logger.entering(DisconnectEventListener.class.getName(), "stopListening() User = " + session.getLocalPerson()); //$NON-NLS-1$
		
		if (isListening) {
			commService.removeLoginListener(this);
			isListening = false;
		}
		
		if (logger.isLoggable(Level.FINER))
			logger.exiting(DisconnectEventListener.class.getName(), "stopListening() User = " + session.getLocalPerson()); //$NON-NLS-1$
	}

	/**
	 * @see com.lotus.sametime.community.LoginListener#loggedIn(com.lotus.sametime.community.LoginEvent)
	 */
	public void loggedIn(LoginEvent event) {
	}

	/**
	 * @see com.lotus.sametime.community.LoginListener#loggedOut(com.lotus.sametime.community.LoginEvent)
	 */
	public void loggedOut(LoginEvent evt) {
		
		if (logger.isLoggable(Level.FINER))
			logger.entering(DisconnectEventListener.class.getName(), "loggedOut(evt) User = " + session.getLocalPerson(), evt.getLogin()); //$NON-NLS-1$

		if (logger.isLoggable(Level.INFO))
			logger.info(session.getLocalPerson() + " disconnected. Reason = " +  //$NON-NLS-1$
					evt.getReason());

		// Queue a disconnect message for the local person
		ImDisconnectedMessageImpl msg = 
			new ImDisconnectedMessageImpl("st1750482576", //$NON-NLS-1$
						session.getLocalPerson());
		session.getQueue().insertMessage("disconnect", msg);		 //$NON-NLS-1$
		
		if (logger.isLoggable(Level.FINER))
			logger.exiting(DisconnectEventListener.class.getName(), "loggedOut(evt) User = " + //$NON-NLS-1$
					session.getLocalPerson(), evt.getLogin());
	}
}
