/*
 * Looks up directory information for one person named in the request path and reports the outcome
 * through the session's message queue, not through the HTTP response. doGet reads the person id
 * from the path, fetches the directory info service bound to the session, and passes this handler
 * as the listener. The service then calls back either directoryInfoRetrieved or
 * directoryInfoRetrieveFailed, and each posts its result to the shared session queue for the page
 * to pick up.
 */
package com.ibm.collaboration.realtime.webkit.http.server.session;

import com.ibm.collaboration.realtime.webkit.commands.DirectoryInfoCommand;
import com.ibm.collaboration.realtime.webkit.commands.SametimeError;
import com.ibm.collaboration.realtime.webkit.http.server.service.ServiceFactory;
import com.ibm.collaboration.realtime.webkit.http.server.service.directoryinfo.DirectoryInfoListener;
import com.ibm.collaboration.realtime.webkit.http.server.service.directoryinfo.DirectoryInfoService;
import com.ibm.collaboration.realtime.webkit.http.servlets.ErrorResponse;
import com.ibm.collaboration.realtime.webkit.http.servlets.ResponseWriter;
import com.ibm.collaboration.realtime.webkit.http.servlets.ServletUtil;
import com.ibm.collaboration.realtime.webkit.http.session.UnsupportedMethodException;
import com.ibm.collaboration.realtime.webkit.people.DirectoryInfo;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * DirectoryInfoHandler handles the directoryInfo command
 */
public class DirectoryInfoHandler extends com.ibm.collaboration.realtime.webkit.http.session.DirectoryInfoHandler
		implements DirectoryInfoListener {
	private static final Logger logger = Logger.getLogger(DirectoryInfoHandler.class.getName());

	public DirectoryInfoHandler() {
		super();
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException,
			UnsupportedMethodException {
		// The level check skips building the trace call when FINER logging is off.
		if (logger.isLoggable(Level.FINER))
			logger.entering(DirectoryInfoHandler.class.getName(), "doGet(request, response)");

		String[] pathTokens = ServletUtil.getPathTokens(request);
		// Fewer than two tokens, or none, gets an error response and an early return; without this
		// check a one-token path would make pathTokens[1] throw ArrayIndexOutOfBoundsException.
		if ((pathTokens == null) || (pathTokens.length < 2)) {
			ResponseWriter.write(request, response, new ErrorResponse("Invalid directory info query")); //$NON-NLS-1$
			return;
		}
		// The second token is the person id, so for tokens {a, b, c} the id is b and c is ignored.
		String id = pathTokens[1];

		// The service is looked up from the session on every request; the cast relies on the
		// DIRECTORY_INFO key mapping to a DirectoryInfoService.
		DirectoryInfoService directoryInfoService = (DirectoryInfoService) SessionUtil.getSametimeService(
				ServiceFactory.DIRECTORY_INFO, session);
		// Nothing is written to the response on this path; the answer reaches the page only
		// through one of the listener callbacks below.
		directoryInfoService.getDirectoryInfo(id, this);

		if (logger.isLoggable(Level.FINER))
			logger.exiting(DirectoryInfoHandler.class.getName(), "doGet(request, response)"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.webkit.http.server.service.directoryinfo.DirectoryInfoListener#directoryInfoRetrieveFailed(java.lang.String, com.ibm.collaboration.realtime.webkit.commands.SametimeError)
	 */
	public void directoryInfoRetrieveFailed(String personId, SametimeError error) {
		if (logger.isLoggable(Level.FINER))
			logger.entering(DirectoryInfoHandler.class.getName(), "directoryInfoRetrieveFailed(personId, error)", //$NON-NLS-1$
					new Object[] { personId, error });
		// The error is queued with a new DirectoryInfoCommand for the same personId, so the page
		// can tie the failure to the id it asked about.
		session.getQueue().insertError(new DirectoryInfoCommand(personId), error);
		if (logger.isLoggable(Level.FINER))
			logger.exiting(DirectoryInfoHandler.class.getName(), "directoryInfoRetrieveFailed(personId, error)", //$NON-NLS-1$
					new Object[] { personId, error });
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.webkit.http.server.service.directoryinfo.DirectoryInfoListener#directoryInfoRetrieved(com.ibm.collaboration.realtime.webkit.people.DirectoryInfo)
	 */
	public void directoryInfoRetrieved(DirectoryInfo info) {
		if (logger.isLoggable(Level.FINER))
			logger.entering(DirectoryInfoHandler.class.getName(), "directoryInfoRetrieved(info)", info); //$NON-NLS-1$
		// A success is queued under the message type "directoryInfo" with the retrieved info as
		// its payload.
		session.getQueue().insertMessage("directoryInfo", info); //$NON-NLS-1$
		if (logger.isLoggable(Level.FINER))
			logger.exiting(DirectoryInfoHandler.class.getName(), "directoryInfoRetrieved(info)", info); //$NON-NLS-1$
	}
}
