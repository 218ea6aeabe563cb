/*
 * Retrieves the user's buddy list for a session and shares the single result with every caller.
 * getBuddyList answers at once from a stored result or error; otherwise it queues the listener,
 * and the first such call sends a storage query for key STORAGE_KEY_BL. attrQueried parses the
 * stored XML with BuddyListParser, or on result code 17 asks the buddy list service instead, which
 * completes through blRetrieveSucceeded or blRetrieveFailed. Every path ends in sendSuccess or
 * sendFailure, which notify and then clear the queued listeners. setSametimeSession must run
 * before getBuddyList, since it supplies the storage service and registers this object for its
 * replies.
 */
package com.ibm.collaboration.realtime.webkit.http.server.service.buddylist;

import com.ibm.collaboration.realtime.webkit.commands.SametimeError;
import com.ibm.collaboration.realtime.webkit.http.server.service.AbstractSametimeService;
import com.ibm.collaboration.realtime.webkit.http.server.session.SessionUtil;
import com.ibm.collaboration.realtime.webkit.http.session.SametimeSession;
import com.ibm.collaboration.realtime.webkit.people.BuddyList;
import com.ibm.collaboration.realtime.webkit.server.people.BuddyListImpl;
import com.lotus.sametime.buddylist.BL;
import com.lotus.sametime.buddylist.BLEvent;
import com.lotus.sametime.buddylist.BLService;
import com.lotus.sametime.buddylist.BLServiceListener;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STAttribute;
import com.lotus.sametime.storage.StorageEvent;
import com.lotus.sametime.storage.StorageService;
import com.lotus.sametime.storage.StorageServiceListener;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.InputSource;

public class BuddyListService
	extends AbstractSametimeService
	implements BLServiceListener, StorageServiceListener {
    private static final Logger logger = Logger.getLogger(BuddyListService.class.getName());

    /**
     * Storage attribute key queried for the buddy list XML. It is also used to pick the matching
     * attribute out of the reply.
     */
    public static final int STORAGE_KEY_BL = 0x2001;
    
    private BLService blService;
	private StorageService storageService;
    /**
     * Once set, error is a permanent answer, and getBuddyList checks it before any cached list.
     */
    private SametimeError error;
	private BuddyList buddyList;
	/**
	 * Set by the first request that starts a query. While error and buddyList are both null, later
	 * requests only queue.
	 */
	private boolean isInitializing;
    /**
     * Listeners waiting for the pending request. The list is cleared after each notification, so
     * each listener hears once.
     */
    private List<BuddyListListener> listeners;
    /**
     * Id of the pending storage query. attrQueried handles only the reply carrying it.
     */
    private Integer requestId;
    private STSession session;

	public BuddyListService() {
        if ( logger.isLoggable( Level.FINER )) {
            logger.entering(BuddyListService.class.getName(), "BuddyListService()");
        }
		isInitializing = false;
        listeners = new ArrayList<BuddyListListener>(5);
        
        if ( logger.isLoggable( Level.FINER )) {
            logger.exiting(BuddyListService.class.getName(), "BuddyListService()");
        }
	}
    
    public void setSametimeSession(SametimeSession session) {
        super.setSametimeSession(session);
        if ( logger.isLoggable( Level.FINER )) {
            logger.entering(BuddyListService.class.getName(), "setSametimeSession(session)");
        }

        // The STSession stored here is used later for the buddy list service and the host session
        // property.
        this.session = SessionUtil.getSTSession(sametimeSession);
        storageService = 
            (StorageService) this.session.getCompApi("com.lotus.sametime.storage.StorageComp");
        storageService.addStorageServiceListener(this);

        if ( logger.isLoggable( Level.FINER )) {
            logger.exiting(BuddyListService.class.getName(), "setSametimeSession(session)");
        }
    }

	/**
	 * @param listener
	 */
	public synchronized void getBuddyList(BuddyListListener listener) {
        if ( logger.isLoggable( Level.FINER )) {
            logger.entering(BuddyListService.class.getName(), "getBuddyList(listener)", listener);
        }

		/*
		 * Take action based upon the current state of this service.
		 * Certain state must be performed within a synchronized block to ensure
		 * that there are no race conditions.
		 */
        if ( error != null  ) {  // BuddyList request has failed
            // An error takes precedence over a cached list, so once any retrieval has failed,
            // every later call fails immediately.
            listener.buddyListRetrieveFailed(error);
        }
        else if ( buddyList != null ) {  // BuddyList previously retrieved
            listener.buddyListRetrieved(buddyList);
        }
		else if ( isInitializing ) {  // BuddyList request is in progress
			listeners.add(listener);
		} else {  // BuddyList must be retrieved
			
			// State information
			isInitializing = true;
            listeners.add(listener);
            // The listener is queued before the query goes out. The reply reaches attrQueried
            // because setSametimeSession registered this object with the storage service.
            requestId = storageService.queryAttr(STORAGE_KEY_BL);
		}
		
        if ( logger.isLoggable( Level.FINER )) {
            logger.exiting(BuddyListService.class.getName(), "getBuddyList(listener)", listener);
        }
	}

    public void blOverflowed(BLEvent evt) {
    }

    public synchronized void blRetrieveFailed(BLEvent evt) {
        if ( logger.isLoggable( Level.FINER )) {
            logger.entering(BuddyListService.class.getName(), "blRetrieveFailed(evt)", new Integer(evt.getReason()));
        }

        // The error is kept, so all later getBuddyList calls fail immediately with it.
        this.error = new SametimeError("Unable to retrieve buddy list", evt.getReason());
        sendFailure();
        
        if ( logger.isLoggable( Level.FINER )) {
            logger.exiting(BuddyListService.class.getName(), "blRetrieveFailed(evt)", new Integer(evt.getReason()));
        }
    }

    private synchronized void sendFailure() {
        // Callbacks run while this object's lock is held. Clearing after the loop makes sure each
        // queued listener is told exactly once.
        Iterator<BuddyListListener> it = listeners.iterator();
        while ( it.hasNext() ) {
            BuddyListListener listener = it.next();
            listener.buddyListRetrieveFailed(error);
        }
        listeners.clear();
    }

    public synchronized void blRetrieveSucceeded(BLEvent evt) {
        if ( logger.isLoggable( Level.FINER )) {
            logger.entering(BuddyListService.class.getName(), "blRetrieveSucceeded(evt)", new Integer(evt.getReason()));
        }

        BL bl = evt.getBL();
        
        // A null list from the buddy list service is treated as a failure, with the same message
        // as an empty stored list.
        if ( bl == null ) {
            this.error = new SametimeError("Empty buddy list");
            sendFailure();
        }
        else {
            // Converts the toolkit list using the session's person and group caches, the same
            // caches the XML path fills.
            this.buddyList = new BuddyListImpl(bl,
                    sametimeSession.getPersonCache(),
                    sametimeSession.getGroupCache());
            sendSuccess();
        }
        
        if ( logger.isLoggable( Level.FINER )) {
            logger.exiting(BuddyListService.class.getName(), "blRetrieveSucceeded(evt)", new Integer(evt.getReason()));
        }

    }

    private synchronized void sendSuccess() {
        if ( logger.isLoggable( Level.INFO )) {
            logger.info("Buddy List successfully retrieved");
        }
        
        // Same notify-then-clear pattern as sendFailure, with the now stored buddyList.
        Iterator<BuddyListListener> it = listeners.iterator();
        while ( it.hasNext() ) {
            BuddyListListener listener = it.next();
            listener.buddyListRetrieved(buddyList);
        }
        listeners.clear();
    }

    public void blSetFailed(BLEvent evt) {
    }

    public void blSetSucceeded(BLEvent evt) {
    }

    public void blUpdated(BLEvent evt) {
    }

    public synchronized void serviceAvailable(BLEvent evt) {
        if ( logger.isLoggable( Level.FINER )) {
            logger.entering(BuddyListService.class.getName(), "serviceAvailable(evt)", evt);
        }

        if ( logger.isLoggable( Level.FINER )) {
            logger.exiting(BuddyListService.class.getName(), "serviceAvailable(evt)", evt);
        }
    }

    public void serviceUnavailable(BLEvent evt) {
        if ( logger.isLoggable( Level.SEVERE )) {
            logger.severe("Buddy List service unavailable. Reason = " + evt.getReason());
        }
    }

    /**
     * @return Returns the error.
     */
    public synchronized SametimeError getError() {
        return error;
    }


    /**
     * @return Returns the buddyList.
     */
    public synchronized BuddyList getBuddyList() {
        return buddyList;
    }


    public synchronized void attrQueried(StorageEvent evt) {
        if ( logger.isLoggable( Level.FINER )) {
            logger.entering(BuddyListService.class.getName(), "attrQueried(evt)", new Integer(evt.getId()));
        }
        
        Integer requestId = evt.getRequestId();
        if ( requestId == this.requestId ) {
            // Result 0 with an attribute list means stored data came back. Only the first
            // attribute carrying STORAGE_KEY_BL is used, and the loop breaks after it.
            if ( evt.getRequestResult() ==  0 &&
                    evt.getAttrList() != null ) {
                Iterator it = evt.getAttrList().iterator();

                while ( it.hasNext() ) {
                    STAttribute stAttrib = (STAttribute) it.next();
                    if ( STORAGE_KEY_BL == stAttrib.getKey() ) {
                        byte[] result = stAttrib.getValue();
                        byte[] newResult = null;

                        // Drop a trailing byte that does not close the document. An empty value
                        // is parsed as it is, and gives an empty buddy list.
                        char lastChar = result.length > 0 ? (char) result[result.length -1] : '>';
                        if ( lastChar != '>' ) {
                            newResult = new byte[result.length - 1];
                            System.arraycopy(result, 0, newResult, 0, result.length - 1);
                        }
                        else {
                            newResult = result;
                        }
                        
                        // The session host decides which community in the XML is resolved, and so
                        // which users and public groups are kept.
                        String host = (String) session.getSessionProperty("host"); 
                        BuddyListParser parser = new BuddyListParser(
                                sametimeSession.getPersonCache(),
                                sametimeSession.getGroupCache(),
                                host);
                        InputSource is = new InputSource(new ByteArrayInputStream(newResult));
                        // The parser always returns a list, never null. A list left empty,
                        // including after a parse error with nothing added, is reported below as a
                        // failure.
                        buddyList = parser.parse(is);
                        
                        // Ensure buddy list is not empty
                        if ( ((BuddyListImpl) buddyList).isEmpty() ) {
                            this.error = new SametimeError("Empty buddy list");
                            sendFailure();
                        }
                        else {
                            sendSuccess();
                        }
                        
                        break;
                    }
                }
            }
            else if ( evt.getRequestResult() == 17 ) {
                // On result code 17 the buddy list service is used instead. This object registers
                // as its listener before the request, so the completion arrives in
                // blRetrieveSucceeded or blRetrieveFailed.
                blService = (BLService) session.getCompApi("com.lotus.sametime.buddylist.BLComp");
                blService.addBLServiceListener(this);
                blService.getBuddyList();
            }
            else {
                // Any other result code, or result 0 without an attribute list, fails the request.
                this.error = new SametimeError("Unable to retrieve buddylist");
                sendFailure();
            }
        }

        if ( logger.isLoggable( Level.FINER )) {
            logger.exiting(BuddyListService.class.getName(), "attrQueried(evt)", new Integer(evt.getId()));
        }
    }

    /**
     * Storage writes, updates and availability changes are only logged; only query replies affect
     * the buddy list state.
     */
    public void attrStored(StorageEvent evt) {
        if ( logger.isLoggable( Level.FINER )) {
            logger.entering(BuddyListService.class.getName(), "attrStored(evt)", new Integer(evt.getId()));
        }

        if ( logger.isLoggable( Level.FINER )) {
            logger.exiting(BuddyListService.class.getName(), "attrStored(evt)", new Integer(evt.getId()));
        }
    }

    public void attrUpdated(StorageEvent evt) {
        if ( logger.isLoggable( Level.FINER )) {
            logger.entering(BuddyListService.class.getName(), "attrUpdated(evt)", new Integer(evt.getId()));
        }

        if ( logger.isLoggable( Level.FINER )) {
            logger.exiting(BuddyListService.class.getName(), "attrUpdated(evt)", new Integer(evt.getId()));
        }
    }

    public void serviceAvailable(StorageEvent evt) {
        if ( logger.isLoggable( Level.FINER )) {
            logger.entering(BuddyListService.class.getName(), "serviceAvailable(evt)", new Integer(evt.getId()));
        }

        if ( logger.isLoggable( Level.FINER )) {
            logger.exiting(BuddyListService.class.getName(), "serviceAvailable(evt)", new Integer(evt.getId()));
        }
    }

    public void serviceUnavailable(StorageEvent evt) {
        if ( logger.isLoggable( Level.FINER )) {
            logger.entering(BuddyListService.class.getName(), "serviceUnavailable(evt)", new Integer(evt.getId()));
        }

        if ( logger.isLoggable( Level.FINER )) {
            logger.exiting(BuddyListService.class.getName(), "serviceUnavailable(evt)", new Integer(evt.getId()));
        }
    }

}
