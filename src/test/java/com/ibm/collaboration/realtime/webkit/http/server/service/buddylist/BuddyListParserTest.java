/*
 * Parses one fixed communities document with BuddyListParser and checks which users it keeps and
 * which groups it builds, of which kinds and in which order. JUnit makes a new instance for each
 * test, so every test gets fresh caches and a fresh parse.
 */
package com.ibm.collaboration.realtime.webkit.http.server.service.buddylist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.collaboration.realtime.webkit.people.Group;
import com.ibm.collaboration.realtime.webkit.people.GroupCache;
import com.ibm.collaboration.realtime.webkit.people.Person;
import com.ibm.collaboration.realtime.webkit.people.PersonCache;
import com.ibm.collaboration.realtime.webkit.people.PrivateGroup;
import com.ibm.collaboration.realtime.webkit.server.people.BuddyListImpl;
import com.ibm.collaboration.realtime.webkit.server.people.PublicGroupImpl;

import java.io.StringReader;

import org.junit.Test;
import org.xml.sax.InputSource;

public class BuddyListParserTest {

   /**
    * Only the second community's host matches the parser's host; the first community's group is
    * still built but gets no users.
    */
   private static final String XML = "<communities>"
         + "<community id='other' host='elsewhere'><contactList>"
         + "<group type='private' name='Other'><user id='zed' communityId='other'/></group>"
         + "</contactList></community>"
         + "<community id='c1' host='LocalHost'><contactList>"
         + "<group type='PRIVATE' name='Friends'>"
         + "<user id='alice' communityId='c1' displayName='Alice A'/>"
         + "<user id='yan' communityId='other'/><user id='xia'/>"
         + "<group type='unknown' name='X'><user id='dave' communityId='c1'/></group>"
         + "<group type='private' name='Close'><user id='bob' communityId='c1'/></group>"
         + "<group type='public' id='pg2' name='Nested'/>"
         + "</group>"
         + "<group type='public' id='pg1' name='Everyone'><user id='carol' communityId='c1'/></group>"
         + "<group type='external' publicGroupId='eg1' name='Partners'/>"
         + "</contactList></community></communities>";

   private final PersonCache personCache = new PersonCache();
   private final GroupCache groupCache = new GroupCache();
   /**
    * The parser's host "localhost" differs in case from the XML's "LocalHost", yet c1's users are
    * kept.
    */
   private final BuddyListImpl buddyList = new BuddyListParser(personCache, groupCache,
         "localhost").parse(new InputSource(new StringReader(XML)));

   private static String[] ids(Person[] persons) {
      String[] ids = new String[persons.length];
      for (int i = 0; i < persons.length; i++) {
         ids[i] = persons[i].getId();
      }
      return ids;
   }

   @Test
   public void keepsOnlyUsersOfTheHostsCommunity() {
      PrivateGroup friends = (PrivateGroup) groupCache.getGroup("Friends");
      // yan belongs to another community and xia names none, so both are skipped; dave, inside the
      // unknown-typed group X, is listed under Friends.
      assertArrayEquals(new String[] { "alice", "dave" }, ids(friends.getPersons()));
      // The displayName attribute becomes the person's display name.
      assertEquals("Alice A", friends.getPersons()[0].getJSONObject().get("displayName"));
      assertNull(personCache.getPerson("zed"));
      assertNull(personCache.getPerson("yan"));
      assertNull(personCache.getPerson("xia"));
      assertEquals(0, groupCache.getGroup("Other").getPersons().length);
   }

   @Test
   public void buildsPrivatePublicAndExternalGroups() {
      Group[] roots = buddyList.getGroups();
      // Roots follow document order; public groups take their id attribute and external groups
      // take publicGroupId.
      assertArrayEquals(new String[] { "Other", "Friends", "pg1", "eg1" },
            new String[] { roots[0].getId(), roots[1].getId(), roots[2].getId(), roots[3].getId() });
      assertEquals(4, roots.length);
      // bob comes from the nested private group Close, after Friends' direct members.
      assertArrayEquals(new String[] { "alice", "dave", "bob" },
            ids(((PrivateGroup) roots[1]).getAllPersons()));
      assertArrayEquals(new String[] { "bob" }, ids(groupCache.getGroup("Close").getPersons()));
      assertTrue(roots[2] instanceof PublicGroupImpl);
      // Everyone lists carol in the XML, but a public group reports no persons.
      assertEquals(0, roots[2].getPersons().length);
      assertTrue(roots[3] instanceof PublicGroupImpl);
   }
}
