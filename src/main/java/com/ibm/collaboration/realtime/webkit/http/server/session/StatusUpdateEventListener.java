/*
 * Keeps cached Person objects for a web session up to date with each watched partner's status,
 * status message and location, using Sametime awareness and location events. setSametimeSession
 * gets the awareness and location components, creates a watch list and registers this object as a
 * listener on all three. startListening then reads a JSON configuration that can subscribe to the
 * whole buddy list and add or remove single users and groups. Each newly watched user gets an
 * immediate status lookup and a location subscription, and every later status or location event
 * updates the cached person and queues a partner status update message. stopListening closes the
 * watch list and detaches the listeners, so the next startListening builds them again.
 */
package com.ibm.collaboration.realtime.webkit.http.server.session;

import com.ibm.collaboration.realtime.webkit.SametimeException;
import com.ibm.collaboration.realtime.webkit.commands.BuddyListCommand;
import com.ibm.collaboration.realtime.webkit.commands.MalformedJSONMessageException;
import com.ibm.collaboration.realtime.webkit.commands.ResolveCommand;
import com.ibm.collaboration.realtime.webkit.commands.SametimeError;
import com.ibm.collaboration.realtime.webkit.http.server.service.ServiceFactory;
import com.ibm.collaboration.realtime.webkit.http.server.service.buddylist.BuddyListListener;
import com.ibm.collaboration.realtime.webkit.http.server.service.buddylist.BuddyListService;
import com.ibm.collaboration.realtime.webkit.http.server.service.lookup.Lookup;
import com.ibm.collaboration.realtime.webkit.http.server.service.lookup.LookupEvent;
import com.ibm.collaboration.realtime.webkit.http.server.service.lookup.LookupListener;
import com.ibm.collaboration.realtime.webkit.http.server.service.lookup.LookupService;
import com.ibm.collaboration.realtime.webkit.http.session.SametimeSession;
import com.ibm.collaboration.realtime.webkit.people.BuddyList;
import com.ibm.collaboration.realtime.webkit.people.Group;
import com.ibm.collaboration.realtime.webkit.people.LocationInfo;
import com.ibm.collaboration.realtime.webkit.people.Person;
import com.ibm.collaboration.realtime.webkit.people.PrivateGroup;
import com.ibm.collaboration.realtime.webkit.server.message.PartnerStatusUpdateMessageImpl;
import com.ibm.collaboration.realtime.webkit.server.people.LocationInfoImpl;
import com.ibm.collaboration.realtime.webkit.server.people.PersonImpl;
import com.ibm.collaboration.realtime.webkit.server.people.PersonUtil;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.lotus.sametime.awareness.AwarenessService;
import com.lotus.sametime.awareness.AwarenessServiceEvent;
import com.lotus.sametime.awareness.AwarenessServiceListener;
import com.lotus.sametime.awareness.STWatchedUser;
import com.lotus.sametime.awareness.StatusEvent;
import com.lotus.sametime.awareness.StatusListener;
import com.lotus.sametime.awareness.WatchList;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserStatus;
import com.lotus.sametime.location.Location;
import com.lotus.sametime.location.LocationEvent;
import com.lotus.sametime.location.LocationService;
import com.lotus.sametime.location.LocationServiceListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Acts as the buddy-list, awareness, watch-list status and location listener for one session, so
 * all callbacks land on one object that shares the watch list and service fields below.
 */
public class StatusUpdateEventListener extends AbstractEventListener implements
		BuddyListListener, AwarenessServiceListener, StatusListener,
		LocationServiceListener {
	/**
	 * Buddy list whose members were put on the watch list; set either straight from the buddy list
	 * service or later by the buddyListRetrieved callback.
	 */
	private BuddyList buddyList;
	/**
	 * Guards the buddy list subscription so repeated startListening calls with listenOnBL true
	 * walk the buddy list only once per listening period; stopListening clears it.
	 */
	private boolean listeningOnBL;
	/**
	 * Watch list created by initServices; every watched user is added here so its status changes
	 * arrive through userStatusChanged.
	 */
	private WatchList watchList;
	private LocationService locationService;
	private AwarenessService awarenessService;
	/**
	 * True between initServices and stopListening; startListening checks it to rebuild the
	 * services after a stop.
	 */
	private boolean servicesInitialized;

	/**
	 * Translates the awareness status type code (a short) into the integer status stored on a
	 * Person, e.g. a code of 544 becomes person status 6. The cast makes 0x8000 the negative short
	 * -32768, which maps to -1, while 0x4000 and 0 both map to 0.
	 */
	public static Map<Short, Integer> STUserToPersonStatusMap = new HashMap<Short, Integer>(
			8);
	static {
		STUserToPersonStatusMap.put((short) 32, 1);
		STUserToPersonStatusMap.put((short) 544, 6);
		STUserToPersonStatusMap.put((short) 96, 2);
		STUserToPersonStatusMap.put((short) 608, 7);
		STUserToPersonStatusMap.put((short) 128, 3);
		STUserToPersonStatusMap.put((short) 640, 8);
		STUserToPersonStatusMap.put((short) 8, 5);
		STUserToPersonStatusMap.put((short) 520, 10);
		STUserToPersonStatusMap.put((short) 64, 4);
		STUserToPersonStatusMap.put((short) 0, 0);
		STUserToPersonStatusMap.put((short) 0x8000, -1);
		STUserToPersonStatusMap.put((short) 0x4000, 0);
	}

	/**
	 * Reverse direction, from person status back to the status type code, for the ten codes that
	 * have a non-negative person status. Person status 0 maps back to code 0, so a status that
	 * came from 0x4000 does not round-trip; -1 has no entry and get returns null for it.
	 */
	public static Map<Integer, Short> PersonToSTUserMap = new HashMap<Integer, Short>(
			7);
	static {
		PersonToSTUserMap.put(1, (short) 32);
		PersonToSTUserMap.put(6, (short) 544);
		PersonToSTUserMap.put(2, (short) 96);
		PersonToSTUserMap.put(7, (short) 608);
		PersonToSTUserMap.put(3, (short) 128);
		PersonToSTUserMap.put(8, (short) 640);
		PersonToSTUserMap.put(5, (short) 8);
		PersonToSTUserMap.put(10, (short) 520);
		PersonToSTUserMap.put(4, (short) 64);
		PersonToSTUserMap.put(0, (short) 0);
	}

	private static final Logger logger = Logger
			.getLogger(StatusUpdateEventListener.class.getName());

	/**
	 * Only clears the two flags; the services and watch list stay null until setSametimeSession
	 * runs initServices.
	 */
	public StatusUpdateEventListener() {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(StatusUpdateEventListener.class.getName(),
					"StatusUpdateEventListener()");
		}
		listeningOnBL = false;
		servicesInitialized = false;
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(StatusUpdateEventListener.class.getName(),
					"StatusUpdateEventListener()");
		}
	}

	/**
	 * Expects a JSON object whose listenOnBL Boolean and addUsers and removeUsers arrays are
	 * present; addGroups and removeGroups may be absent. Any other shape, or a value of the wrong
	 * type, ends in MalformedJSONMessageException before any watch-list change is made.
	 */
	public void startListening(JSONArtifact json)
			throws MalformedJSONMessageException, SametimeException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(StatusUpdateEventListener.class.getName(),
					"startListening(json) User = " + session.getLocalPerson(),
					json);
		}
		// Holding the monitor for the whole body serializes configuration changes from concurrent
		// requests on the same listener; the event callbacks below do not take this lock.
		synchronized (this) {
			if (!(json instanceof JSONObject)) {
				throw new MalformedJSONMessageException(
						"Invalid JSON configuration data");
			}
			JSONObject jsonObj = (JSONObject) json;
			Boolean listenOnBL = null;
			JSONArray addUsers = null;
			JSONArray removeUsers = null;
			JSONArray addGroups = null;
			JSONArray removeGroups = null;
			try {
				listenOnBL = (Boolean) jsonObj.get("listenOnBL");
				addUsers = (JSONArray) jsonObj.get("addUsers");
				removeUsers = (JSONArray) jsonObj.get("removeUsers");
				addGroups = (JSONArray) jsonObj.get("addGroups");
				removeGroups = (JSONArray) jsonObj.get("removeGroups");
				if (listenOnBL == null || addUsers == null
						|| removeUsers == null) {
					throw new MalformedJSONMessageException(
							"Invalid JSON configuration data");
				}
			} catch (ClassCastException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE,
							"Invalid JSON configuration data", e);
				}
				throw new MalformedJSONMessageException(
						"Invalid JSON configuration data");
			}
			synchronized (this) {
				// Services are already set up by setSametimeSession; this branch rebuilds them
				// when stopListening has run in between.
				if (!servicesInitialized) {
					initServices();
				}
			}
			if (listenOnBL.booleanValue()) {
				BuddyListService blService = (BuddyListService) SessionUtil
						.getSametimeService(ServiceFactory.BUDDYLIST, session);
				// A buddy list service that already carries an error is reported to the client
				// queue under "statusupdate" instead of subscribing.
				if (blService.getError() != null) {
					session.getQueue().insertError("statusupdate",
							new BuddyListCommand(), blService.getError());
				} else {
					synchronized (this) {
						if (!listeningOnBL) {
							listeningOnBL = true;
							// With the list already loaded the members are watched right away;
							// otherwise the service is asked to fetch it and buddyListRetrieved or
							// buddyListRetrieveFailed finishes the work.
							if (blService.getBuddyList() != null) {
								buddyList = blService.getBuddyList();
								listenOnBuddyList();
							} else {
								blService.getBuddyList(this);
							}
						}
					}
				}
			}
			// Additions run before removals, so a user or group named in both the add and remove
			// arrays of one request ends up removed.
			if (addUsers != null) {
				addUsersToWatchList(addUsers);
			}
			if (removeUsers != null) {
				removeUsersFromWatchList(removeUsers);
			}
			if (addGroups != null) {
				addGroupsToWatchList(addGroups);
			}
			if (removeGroups != null) {
				removeGroupsFromWatchList(removeGroups);
			}
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(StatusUpdateEventListener.class.getName(),
					"startListening(json) User = " + session.getLocalPerson(),
					json);
		}
	}

	/**
	 * Does nothing unless the services are initialized, so calling it twice or before setup is
	 * harmless. Clearing both flags makes the next startListening call initServices again and
	 * re-walk the buddy list.
	 */
	public void stopListening() {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(StatusUpdateEventListener.class.getName(),
					"stopListening()");
		}
		synchronized (this) {
			if (servicesInitialized) {
				servicesInitialized = false;
				listeningOnBL = false;
				// Closing the watch list stops status events for all its users; the location and
				// awareness listeners are removed separately because they were registered on the
				// shared components.
				watchList.close();
				locationService.removeLocationServiceListener(this);
				awarenessService.removeAwarenessServiceListener(this);
			}
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(StatusUpdateEventListener.class.getName(),
					"stopListening()");
		}
	}

	@Override
	public void buddyListRetrieveFailed(SametimeError error) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(StatusUpdateEventListener.class.getName(),
					"buddyListRetrieveFailed(error) User = "
							+ session.getLocalPerson(), error);
		}
		session.getQueue().insertError("statusupdate",
				new BuddyListCommand(), error);
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(StatusUpdateEventListener.class.getName(),
					"buddyListRetrieveFailed(error) User = "
							+ session.getLocalPerson(), error);
		}
	}

	@Override
	public void buddyListRetrieved(BuddyList bl) {
		buddyList = bl;
		listenOnBuddyList();
	}

	/**
	 * Collects every distinct member of every group, adds them to the watch list in one batch,
	 * then looks up each member's current status and subscribes to its location. Requires
	 * buddyList, watchList, awarenessService and locationService to be set.
	 */
	private void listenOnBuddyList() {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(StatusUpdateEventListener.class.getName(),
					"listenOnBuddyList() User = " + session.getLocalPerson());
		}

		// The initial capacity of 300 only sizes the list; larger buddy lists grow it as usual.
		List<STUser> personList = new ArrayList<STUser>(300);

		Group[] groups = buddyList.getGroups();
		for (int i = 0; i < groups.length; i++) {
			Person[] persons = null;
			// A private group reports its members through getAllPersons, every other group through
			// getPersons.
			if (groups[i] instanceof PrivateGroup) {
				persons = ((PrivateGroup) groups[i]).getAllPersons();
			} else {
				persons = groups[i].getPersons();
			}
			for (int j = 0; j < persons.length; j++) {
				PersonImpl person = (PersonImpl) persons[j];
				STUser user = PersonUtil.getSTUser(person);
				// The contains check, based on STUser equality, keeps a person who belongs to
				// several groups from being added and queried more than once.
				if (!personList.contains(user)) {
					personList.add(user);
					if (logger.isLoggable(Level.FINEST)) {
						logger.finest("Adding person = " + person
								+ " to watch list.");
					}
				}
			}
		}
		watchList.addItems(personList.toArray(new STUser[personList.size()]));

		Iterator<STUser> iter = personList.iterator();
		while (iter.hasNext()) {
			STUser user = iter.next();
			findStatusAndAddToLocationService(user);
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.finer("Listening on status changes in the buddy list for User = "
					+ session.getLocalPerson());
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(StatusUpdateEventListener.class.getName(),
					"listenOnBuddyList() User = " + session.getLocalPerson());
		}
	}

	/**
	 * Shared by every path that starts watching a user: pushes the currently known status at once,
	 * then asks the location service to report that user's location changes.
	 */
	private void findStatusAndAddToLocationService(STUser user) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(StatusUpdateEventListener.class.getName(),
					"findStatusAndAddToLocationService(user) User = "
							+ session.getLocalPerson(), user);
		}

		STUserStatus status = awarenessService.findUserStatus(user);
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("User = " + user + " Status = " + status);
		}
		// findUserStatus can return null when no status is known yet; the user is still subscribed
		// for location, and the first StatusEvent supplies the status.
		if (status != null) {
			updateStatus(user, status);
		}
		locationService.addWatchedUser(user);

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(StatusUpdateEventListener.class.getName(),
					"findStatusAndAddToLocationService(user) User = "
							+ session.getLocalPerson(), user);
		}
	}

	/**
	 * Registers this listener with the awareness and location components of the session's
	 * STSession and creates the watch list with this as its status listener. Must run after the
	 * session is set, since it reads the STSession from it.
	 */
	private void initServices() {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(StatusUpdateEventListener.class.getName(),
					"initServices() User = " + session.getLocalPerson());
		}
		STSession stSession = SessionUtil.getSTSession(session);
		awarenessService = (AwarenessService) stSession
				.getCompApi("com.lotus.sametime.awareness.AwarenessComp");
		awarenessService.addAwarenessServiceListener(this);
		watchList = awarenessService.createWatchList();
		locationService = (LocationService) stSession
				.getCompApi("com.lotus.sametime.location.LocationComp");
		locationService.addLocationServiceListener(this);

		watchList.addStatusListener(this);
		servicesInitialized = true;
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(StatusUpdateEventListener.class.getName(),
					"initServices() User = " + session.getLocalPerson());
		}
	}

	/**
	 * Each string element is a partner id; non-string elements are skipped. A cached person is
	 * converted to its STUser, otherwise an STUser is built from the contact id derived from the
	 * given id.
	 */
	private void addUsersToWatchList(JSONArray users) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(StatusUpdateEventListener.class.getName(),
					"addUsersToWatchList(users)", users);
		}
		List<String> toBeResolved = new ArrayList<String>(users.size());
		for (Iterator iterator = users.iterator(); iterator.hasNext();) {
			Object element = iterator.next();
			if (element instanceof String) {
				String partnerId = (String) element;
				Person person = session.getPersonCache().getPerson(partnerId);
				STUser stUser = null;
				if (person != null) {
					stUser = PersonUtil.getSTUser((PersonImpl) person);
				} else {
					// Unknown person: watch the contact id directly
					partnerId = PersonUtil.getContactId(partnerId);
					stUser = new STUser(new STId(partnerId, ""), partnerId, "");
				}
				// Querying the status before addItem means the client gets the current status
				// immediately instead of waiting for the first change event.
				findStatusAndAddToLocationService(stUser);
				watchList.addItem(stUser);

			}
		}
		// Names in toBeResolved go through a user lookup whose listener finishes the watch once
		// each name resolves.
		if (toBeResolved.size() > 0) {
			LookupService lookupService = (LookupService) SessionUtil
					.getSametimeService(ServiceFactory.LOOKUP, session);
			final Lookup lookup = lookupService.createUserLookup(true);
			lookup.addLookupListener(new LookupListener() {

				@Override
				public void handleLookupEvent(LookupEvent event) {
					if (logger.isLoggable(Level.FINER)) {
						logger.entering(
								StatusUpdateEventListener.class.getName(),
								"handleLookupEvent(event)", event.getType());
					}
					// Event type 1 carries a resolved person, and only the first entry of
					// getPersons is watched; type 2 carries the names that failed, and each one
					// produces its own ResolveCommand error on the queue.
					if (event.getType() == 1) {
						Person person = event.getPersons()[0];
						STUser stUser = PersonUtil
								.getSTUser((PersonImpl) person);
						findStatusAndAddToLocationService(stUser);
						if (logger.isLoggable(Level.FINEST)) {
							logger.finest("Adding user = " + person
									+ " to the watch list.");
						}
						watchList.addItem(stUser);

					} else if (event.getType() == 2) {
						String[] failedNames = event.getFailedNames();
						for (int i = 0; i < failedNames.length; i++) {
							session.getQueue().insertError(
									"statusupdate",
									new ResolveCommand(failedNames[i]),
									new SametimeError("Unable to resolve name = "
											+ failedNames[i]));
						}
					}
					if (logger.isLoggable(Level.FINER)) {
						logger.exiting(
								StatusUpdateEventListener.class.getName(),
								"handleLookupEvent(event)", event.getType());
					}
				}
			});
			// The lookup runs asynchronously; its results arrive through the listener above, not
			// as a return value.
			lookup.lookup(toBeResolved.toArray(new String[toBeResolved.size()]));
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(StatusUpdateEventListener.class.getName(),
					"addUsersToWatchList(users)", users);
		}
	}

	/**
	 * Only ids present in the session's person cache can be removed; unknown ids and non-string
	 * elements are skipped without error.
	 */
	private void removeUsersFromWatchList(JSONArray users) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(StatusUpdateEventListener.class.getName(),
					"removeUsersFromWatchList(users)", users);
		}

		for (Iterator iterator = users.iterator(); iterator.hasNext();) {
			Object element = iterator.next();
			if (element instanceof String) {
				String partnerId = (String) element;
				Person person = session.getPersonCache().getPerson(partnerId);
				if (person != null) {

					STUser stUser = PersonUtil.getSTUser((PersonImpl) person);
					// The location subscription is dropped as well as the watch-list entry, so
					// neither status nor location updates arrive for this user afterwards.
					locationService.removeWatchedUser(stUser);
					watchList.removeItem(stUser);
				}
			}
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(StatusUpdateEventListener.class.getName(),
					"removeUsersFromWatchList(users)", users);
		}
	}

	/**
	 * Looks each group id up in the session's group cache and watches every person returned by
	 * getPersons; unknown group ids are skipped.
	 */
	private void addGroupsToWatchList(JSONArray groups) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(StatusUpdateEventListener.class.getName(),
					"addGroupsToWatchList(groups)", groups);
		}
		for (Iterator it = groups.iterator(); it.hasNext();) {
			Object element = it.next();
			if (element instanceof String) {
				String groupId = (String) element;
				Group group = session.getGroupCache().getGroup(groupId);
				if (group != null) {
					Person[] persons = group.getPersons();
					for (int i = 0; i < persons.length; i++) {
						STUser stUser = PersonUtil
								.getSTUser((PersonImpl) persons[i]);
						findStatusAndAddToLocationService(stUser);
						if (logger.isLoggable(Level.FINEST)) {
							logger.finest("Adding user = " + persons[i]
									+ " to the watch list.");
						}
						watchList.addItem(stUser);
					}
				}
			}
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(StatusUpdateEventListener.class.getName(),
					"addGroupsToWatchList(groups)", groups);
		}
	}

	/**
	 * Mirrors addGroupsToWatchList: every person of a cached group is dropped from both the
	 * location service and the watch list. A person who is also watched individually or through
	 * another group is removed too.
	 */
	private void removeGroupsFromWatchList(JSONArray groups) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(StatusUpdateEventListener.class.getName(),
					"removeGroupsFromWatchList(groups)", groups);
		}
		for (Iterator it = groups.iterator(); it.hasNext();) {
			Object element = it.next();
			if (element instanceof String) {
				String groupId = (String) element;
				Group group = session.getGroupCache().getGroup(groupId);
				if (group != null) {
					Person[] persons = group.getPersons();
					for (int i = 0; i < persons.length; i++) {
						STUser stUser = PersonUtil
								.getSTUser((PersonImpl) persons[i]);
						locationService.removeWatchedUser(stUser);
						watchList.removeItem(stUser);
					}
				}
			}
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(StatusUpdateEventListener.class.getName(),
					"removeGroupsFromWatchList(groups)", groups);
		}
	}

	/**
	 * Public entry for watching one already-built STUser; like the JSON paths it queries status
	 * first and needs the services to be initialized.
	 */
	public void addUserToWatchList(STUser user) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(StatusUpdateEventListener.class.getName(),
					"addUserToWatchList(user)", user);
		}
		findStatusAndAddToLocationService(user);
		watchList.addItem(user);
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(StatusUpdateEventListener.class.getName(),
					"addUserToWatchList(user)", user);
		}
	}

	public void removeUserFromWatchList(STUser user) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(StatusUpdateEventListener.class.getName(),
					"removeUserFromWatchList(user)", user);
		}
		locationService.removeWatchedUser(user);
		watchList.removeItem(user);
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(StatusUpdateEventListener.class.getName(),
					"removeUserFromWatchList(user)", user);
		}

	}

	/**
	 * Awareness service availability events are ignored; no re-subscription happens here.
	 */
	public void serviceAvailable(AwarenessServiceEvent evt) {

	}

	public void serviceUnavailable(AwarenessServiceEvent evt) {

	}

	public void groupCleared(StatusEvent evt) {

	}

	/**
	 * Each watched user in the event carries its new status, and each one produces its own person
	 * update and queued message.
	 */
	public void userStatusChanged(StatusEvent evt) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(StatusUpdateEventListener.class.getName(),
					"userStatusChanged(evt) User = " + session.getLocalPerson(),
					evt);
		}
		STWatchedUser[] watchedUsers = evt.getWatchedUsers();
		for (int i = 0; i < watchedUsers.length; i++) {
			STWatchedUser user = watchedUsers[i];
			STUserStatus userStatus = user.getStatus();
			updateStatus(user, userStatus);
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(StatusUpdateEventListener.class.getName(),
					"userStatusChanged(evt) User = " + session.getLocalPerson(),
					evt);
		}
	}

	/**
	 * Copies the status description and the mapped status code onto the session's cached person
	 * for this user, then queues an update. The status type is expected to be one of
	 * STUserToPersonStatusMap's keys, because the lookup result is unboxed without a null check.
	 */
	private void updateStatus(STUser user, STUserStatus userStatus) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(StatusUpdateEventListener.class.getName(),
					"updateStatus(user, userStatus) User = "
							+ session.getLocalPerson(), new Object[] { user,
							userStatus });
		}
		String statusMessage = userStatus.getStatusDescription();
		int status = STUserToPersonStatusMap.get(userStatus.getStatusType())
				.intValue();
		// PersonUtil.getPerson gives the session's cached person, creating it on a miss, so the
		// person is updated and posted.
		PersonImpl person = (PersonImpl) PersonUtil.getPerson(session.getPersonCache(), user, "st1750482576");
		// The null check skips both the update and the message when no person is returned.
		if (person != null) {
			person.setStatus(status);
			person.setStatusMessage(statusMessage);
			if (logger.isLoggable(Level.FINEST)) {
				logger.finest("Status = " + status + " Status message = "
						+ statusMessage + " for person = " + person);
			}
			postUpdateMessage(person);
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(StatusUpdateEventListener.class.getName(),
					"updateStatus(user, userStatus) User = "
							+ session.getLocalPerson(), new Object[] { user,
							userStatus });
		}
	}

	@Override
	public void locationChanged(LocationEvent evt) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(StatusUpdateEventListener.class.getName(),
					"locationChanged(evt) User = " + session.getLocalPerson(),
					evt);
		}

		Location location = evt.getLocation();
		STUser user = evt.getSTUser();
		if (location != null && user != null) {
			PersonImpl person = (PersonImpl) PersonUtil.getPerson(session.getPersonCache(), user, "st1750482576");
			if (person != null) {

				LocationInfo locationInfo = new LocationInfoImpl(location);
				person.setLocationInfo(locationInfo);
				if (logger.isLoggable(Level.FINEST)) {
					logger.finest("User = " + person + " New Location = "
							+ locationInfo);
				}
				postUpdateMessage(person);
			}
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(StatusUpdateEventListener.class.getName(),
					"locationChanged(evt) User = " + session.getLocalPerson(),
					evt);
		}
	}

	/**
	 * Posts an update message to the session message queue.
	 * 
	 * @param person
	 *            - The person of which the status changed
	 */
	private void postUpdateMessage(Person person) {
		// Every status, location or location-removal change goes through here, so the client
		// receives the whole person in a message under the "statusUpdate" key, not a change delta.
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(StatusUpdateEventListener.class.getName(),
					"postUpdateMessage(person) User = "
							+ session.getLocalPerson(), person);
		}
		PartnerStatusUpdateMessageImpl impl = new PartnerStatusUpdateMessageImpl(
				"st1750482576", session.getLocalPerson(), person);
		session.getQueue().insertMessage("statusUpdate", impl);
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(StatusUpdateEventListener.class.getName(),
					"postUpdateMessage(person) User = "
							+ session.getLocalPerson(), person);
		}
	}

	@Override
	public void locationRemoved(LocationEvent evt) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(StatusUpdateEventListener.class.getName(),
					"locationRemoved(evt) User = " + session.getLocalPerson());
		}
		STUser user = evt.getSTUser();
		PersonImpl person = (PersonImpl) PersonUtil.getPerson(session.getPersonCache(), user, "st1750482576");
		if (person != null) {
			person.setLocationInfo(null);
			if (logger.isLoggable(Level.FINEST)) {
				logger.finest("Location removed for user = " + person);
			}
			postUpdateMessage(person);
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(StatusUpdateEventListener.class.getName(),
					"locationRemoved(evt) User = " + session.getLocalPerson());
		}
	}

	/**
	 * Events about the local user's own location produce no partner update and are ignored, as are
	 * the location service availability events below.
	 */
	@Override
	public void myLocationChangeFailed(LocationEvent evt) {

	}

	@Override
	public void myLocationChanged(LocationEvent evt) {

	}

	@Override
	public void myLocationRemoved(LocationEvent evt) {

	}

	@Override
	public void myLocationRemovedFailed(LocationEvent evt) {

	}

	@Override
	public void serviceAvailable(LocationEvent evt) {

	}

	@Override
	public void serviceUnavailable(LocationEvent evt) {

	}

	@Override
	public void setSametimeSession(SametimeSession session) {
		// The superclass call comes first so the session field is set before initServices reads
		// the STSession from it.
		super.setSametimeSession(session);
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(StatusUpdateEventListener.class.getName(),
					"setSametimeSession(session)");
		}
		initServices();
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(StatusUpdateEventListener.class.getName(),
					"setSametimeSession(session)");
		}
	}

}
