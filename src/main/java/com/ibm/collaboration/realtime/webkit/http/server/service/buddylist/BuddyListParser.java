/*
 * Builds a buddy list from community XML by serving as its own SAX handler: parse runs the parser
 * with this object as handler, and startElement and endElement build the list as elements arrive.
 * A community element whose host matches the constructor's host fixes the community id, and later
 * users and public groups are kept only if their community id matches it, so that element must
 * come before them. Open groups are tracked in a table keyed by nesting depth, so each user and
 * nested group finds its enclosing group. New groups also go into the shared group cache. Nothing
 * resets this state after construction, so a second parse adds to the same list.
 */
package com.ibm.collaboration.realtime.webkit.http.server.service.buddylist;

import com.ibm.collaboration.realtime.webkit.people.Group;
import com.ibm.collaboration.realtime.webkit.people.GroupCache;
import com.ibm.collaboration.realtime.webkit.people.Person;
import com.ibm.collaboration.realtime.webkit.people.PersonCache;
import com.ibm.collaboration.realtime.webkit.people.PrivateGroup;
import com.ibm.collaboration.realtime.webkit.server.people.BuddyListImpl;
import com.ibm.collaboration.realtime.webkit.server.people.GroupUtil;
import com.ibm.collaboration.realtime.webkit.server.people.PersonImpl;
import com.ibm.collaboration.realtime.webkit.server.people.PersonUtil;
import com.ibm.collaboration.realtime.webkit.server.people.PrivateGroupImpl;
import com.ibm.collaboration.realtime.webkit.server.people.PublicGroupImpl;
import com.lotus.sametime.buddylist.PublicGroup;
import com.lotus.sametime.core.types.STId;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BuddyListParser extends DefaultHandler {
    private static final Logger logger = Logger.getLogger(BuddyListParser.class.getName());
    
    // Community xml
    public static final String COMMUNITIES = "communities";
    public static final String COMMUNITY = "community";
    public static final String ID= "id";
    public static final String HOST = "host";
    public static final String LAST_UPDATED = "lastUpdated";
    public static final String CONTACT_LIST = "contactList";
    public static final String GROUP = "group";
    public static final String USER = "user";
    
    public static final String IS_EXTERNAL = "isExternal";
    public static final String GW_COMMUNITY = "gwComm";
    public static final String TYPE = "type";
    public static final String NAME = "name";
    public static final String DISPLAY_NAME = "displayName";
    public static final String COMMUNITY_ID = "communityId";
    public static final String LAST_CHAT = "lastChat";
    
    private BuddyListImpl buddyList;
    /**
     * Count of group elements currently open. At 0 groupTable holds no entry, so the lookup gives
     * null, and that null marks a root-level group.
     */
    private int groupDepth;
    private PersonCache personCache;
    /**
     * Maps each depth to the group open at that depth, or to the inherited enclosing group. When
     * groups close, deeper entries are overwritten later rather than removed.
     */
    private Map<Integer, Group> groupTable;
    /**
     * Set together with resolvedCommId once a community element's host matches. A later matching
     * community element overwrites the id.
     */
    private boolean isCommunityResolved;
    private String host;
    private String resolvedCommId;
    private GroupCache groupCache;
    
    public BuddyListParser(PersonCache personCache, GroupCache groupCache, String host) {
        super();
        if ( logger.isLoggable(Level.FINER)) {
            logger.entering(BuddyListParser.class.getName(), "BuddyListParser(personCache)");
        }
        this.host = host;
        isCommunityResolved = false;
        
        groupDepth = 0;
        groupTable = new HashMap<Integer, Group>();
        this.personCache = personCache;
        this.groupCache = groupCache;
        
        // The list is created before any parsing, so parse returns a list even when parsing fails.
        buddyList = new BuddyListImpl(this.personCache);
        if ( logger.isLoggable(Level.FINER)) {
            logger.exiting(BuddyListParser.class.getName(), "BuddyListParser(personCache)");
        }
    }
    
    
    /**
     * Returns the list built so far. Any exception is logged and swallowed, so on malformed input
     * the caller gets whatever groups and users were added before the error, possibly none.
     */
    public BuddyListImpl parse(InputSource inputSrc) {
    	
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(BuddyListParser.class.getName(), "parse(inputSrc)", inputSrc);
        }
        
        try {
    		
            SAXParserFactory factory = SAXParserFactory.newInstance();
			// startElement matches on localName, which SAX parsers may leave empty unless
			// namespace processing is on.
			factory.setNamespaceAware(true);
			// Do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			
            SAXParser parser = factory.newSAXParser();
            
            // start is only set when FINE logging is on, and the duration is only computed under
            // that same check, so the 0 value is never used.
            long start = 0;
            
            if ( logger.isLoggable(Level.FINE)) {
            	start = System.currentTimeMillis();
            }
            
            parser.parse(inputSrc, this);
        
	        if ( logger.isLoggable(Level.FINE)) {
	        	long stop = System.currentTimeMillis();
	        	long duration = stop- start;
	        	logger.fine("Time to parse buddy list = " + new Long(duration));
	        }

        }
        catch (Exception e) {
            if ( logger.isLoggable(Level.SEVERE)) {
                logger.log(Level.SEVERE, "Unable to parse buddylist", e);
            }
        }
        finally {
            if ( null == buddyList ) {
                if ( logger.isLoggable(Level.FINE)) {
                    logger.fine("Empty buddy list");
                }
            }
        }
        return buddyList;
    }
    
    
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if ( logger.isLoggable(Level.FINER)) {
            logger.entering(BuddyListParser.class.getName(), "startElement(uri, localName, qName, attributes)");
        }

        // Community elements are used only to resolve the community id. They change no group
        // depth.
        if (COMMUNITY.equals(localName)) {
            evalCommunityInfo(attributes);
        }
        else if (CONTACT_LIST.equals(localName)) {
            // do nothing
            if ( logger.isLoggable(Level.FINEST)) {
                logger.finest("Contact list found in community xml file");
            }
        }
        else if ( GROUP.equals(localName)) {
            // Looks up the group enclosing this one. At depth 0 there is no entry, so the new
            // group becomes a root group.
            Group parentGroup = groupTable.get(groupDepth);
            
            Group group = getGroup(attributes);
            // A null group (unknown type, or a public group of another community) pushes the
            // enclosing group again, so its nested users and groups attach to the enclosing group
            // and its end tag pops only itself.
            if ( group != null ) {
                groupCache.addGroup(group);
                if ( parentGroup == null ) {
                    buddyList.addRootGroup(group);
                }
                else {
                    // Only private subgroups are linked, and only under a private parent. Any other
                    // nested group is cached but not attached to its parent.
                    if (GroupUtil.isPrivateGroup(parentGroup) && GroupUtil.isPrivateGroup(group)) { 
                        ((PrivateGroupImpl)parentGroup).addSubGroup((PrivateGroup) group);
                    } 
                    
                }
            }

            // Depth is raised before the put so that children, which look up groupTable at the
            // current depth, find this group. Example: private A containing private B containing a
            // user. A has no parent and becomes a root group, with table[1]=A. B finds A, becomes
            // its subgroup, and table[2]=B. The user then attaches to B. The two end tags bring
            // the depth back to 0.
            groupDepth++;
            groupTable.put(groupDepth, group != null ? group : parentGroup);
        }
        else if ( USER.equals(localName)) {
        	
            // getPerson returns null when no community was resolved or the user belongs to another
            // community; such users are skipped.
            Person person = getPerson(attributes);
            if ( null != person ) {
                Group parentGroup = groupTable.get(new Integer(groupDepth));
                if ( logger.isLoggable(Level.FINER)) {
                    logger.finer("Adding person = " + person + " to group = " + parentGroup);
                }
                // Persons without a contact id, or whose enclosing group is not private, are not
                // added to any group.
                if ( person.getContactId() != null ) {
                	if ( GroupUtil.isPrivateGroup(parentGroup) ) {
                    	PrivateGroupImpl privGroup = (PrivateGroupImpl) parentGroup;
                    	privGroup.addPerson(person);
                    }
                }
            }
        }
        
        
        if ( logger.isLoggable(Level.FINER)) {
            logger.exiting(BuddyListParser.class.getName(), "startElement(uri, localName, qName, attributes)");
        }

    }
    
    /**
     * Returns null unless a community has been resolved and the element's communityId equals the
     * resolved id; an absent communityId also gives null.
     */
    private Person getPerson(Attributes atts) {
        if ( logger.isLoggable(Level.FINER)) {
            logger.entering(BuddyListParser.class.getName(), "getPerson(atts)", atts);
        }
        PersonImpl person = null;

        String commId = atts.getValue(COMMUNITY_ID);

        if ( isCommunityResolved &&
             commId != null &&
             commId.equals(resolvedCommId)) {

            // A missing id attribute leaves contactId null, and it is passed on as is.
            String contactId = atts.getValue(ID);
            
            try {
                boolean isExternal = false;
                String isExtVal = atts.getValue(IS_EXTERNAL);
                if ( null != isExtVal ) {
                    // Boolean.valueOf yields true only for "true" in any letter case, so any other
                    // value means not external.
                    isExternal = Boolean.valueOf(isExtVal).booleanValue();
                }

                String gwComm = null;

                String gwCommVal = atts.getValue(GW_COMMUNITY);

                // An empty gwComm attribute is treated as absent.
                if ( null != gwCommVal &&
                     gwCommVal.length() > 0 ) {
                    gwComm = gwCommVal;
                }
                person = (PersonImpl) PersonUtil.getPerson(personCache,
                        contactId,
                        "st1750482576",
                        gwComm,
                        isExternal );

                String displayName = atts.getValue(DISPLAY_NAME);
                if ( null != displayName ) {
                    person.setDisplayName(displayName);
                }
            }
            catch (Throwable t) {
                if ( logger.isLoggable(Level.SEVERE) ) {
                    logger.log(Level.SEVERE, "Unable to create person with contact id = " + contactId, t);
                }
                
            }
            
            if ( logger.isLoggable(Level.FINEST)) {
                logger.finest("Created new person = " + person );
            }
        }
        
        
        return person;
    }

    
    /**
     * Type is compared ignoring case. "external" and "public" give a public group only when the
     * community id is absent or matches; "private" gives a private group. An unknown or missing
     * type, or a public group of another community, gives null.
     */
    private Group getGroup(Attributes atts) {
        if ( logger.isLoggable(Level.FINER)) {
            logger.entering(BuddyListParser.class.getName(), "getGroup(atts)");
        }

        Group group = null;
        PublicGroup publicGroup = null;
        
        String name = atts.getValue(NAME);
        String type = atts.getValue(TYPE);
        
        try {
            
            if ( "external".equalsIgnoreCase(type) || 
                    "public".equalsIgnoreCase(type) ) {
    
                String commId = atts.getValue(COMMUNITY_ID);
                // A group with no communityId is accepted even when no community has been
                // resolved, in which case the group is built with a null resolvedCommId.
                if ( commId == null ||
                     commId.equals(resolvedCommId) ) {
    
                    String publicGroupId = atts.getValue(ID);
                    // Falls back to the publicGroupId attribute when id is missing.
                    if ( null == publicGroupId ) {
                        publicGroupId = atts.getValue("publicGroupId");
                    }
                    
                    // External groups are built from the raw name and id. Public groups wrap a
                    // toolkit PublicGroup keyed by an STId.
                    if ("external".equalsIgnoreCase(type) ) {
                        group = new PublicGroupImpl(name, resolvedCommId, publicGroupId);                    
                    }
                    else {
                        publicGroup = new PublicGroup(new STId(publicGroupId, ""), name, "", false);
                        group = new PublicGroupImpl(publicGroup, resolvedCommId);                    
                    }
                }
                
            }
            else if ( "private".equalsIgnoreCase(type) ){
                
                group = new PrivateGroupImpl(personCache, name);
            }
        }
        catch (Exception e) {
            if ( logger.isLoggable(Level.SEVERE)) {
                logger.log(Level.SEVERE, "Unable to create group with name = " + name + " and type = " + type, e);
            }
            
            // Create a private group by default
            group = new PrivateGroupImpl(personCache, name);
        }

        return group;
    }

    
    /**
     * Host is compared ignoring case. A non-matching community, or one without a host, leaves the
     * resolved state unchanged.
     */
    private void evalCommunityInfo(Attributes attr) {
        if ( logger.isLoggable(Level.FINER)) {
            logger.entering(BuddyListParser.class.getName(), "evalCommunityInfo(attr)", attr);
        }

        String host = attr.getValue(HOST);
        if ( host != null &&
        	 host.equalsIgnoreCase(this.host)) {
        	
            isCommunityResolved = true;
            // If the matching community has no id attribute, resolvedCommId stays null. getPerson
            // then rejects every user, because it compares against a non-null communityId.
            resolvedCommId = attr.getValue(ID);
        	
        }
        
        if ( logger.isLoggable(Level.FINER)) {
            logger.exiting(BuddyListParser.class.getName(), "evalCommunityInfo(attr)", attr);
        }
    }
    
    public void endElement(String uri, String localName, String qName)
    throws SAXException {
        super.endElement(uri, localName, qName);
        if ( logger.isLoggable(Level.FINER)) {
            logger.entering(BuddyListParser.class.getName(), "endElement(uri, localName, qName)");
        }

        // Decrements for every group end tag, including groups that getGroup returned as null,
        // because startElement pushes a table entry for each of them. This keeps depth and table
        // in step.
        if ( GROUP.equals( localName)) {
            groupDepth--;
        }
        
        if ( logger.isLoggable(Level.FINER)) {
            logger.exiting(BuddyListParser.class.getName(), "endElement(uri, localName, qName)");
        }
    }
}
