/*
 * Connects the chat listeners registered here to a Sametime one-to-one Im or a meeting Place, in
 * both directions. Outgoing text and byte messages go through the Im until setPlace sets
 * isSessionBased, and through the Place after that. Typing notices travel as Im data of
 * RESPONSE_DATA_TYPE, or in a Place as attribute 8 set on or removed from the local member.
 * Incoming Im events, own-member events and attribute events from members registered in
 * usersEntered become ChatEvents, which are passed to a snapshot of the listener lists. setIm or
 * setPlace must run before any send, because sendData and sendMessage dereference im or place
 * without checks.
 */
package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

import com.ibm.collaboration.realtime.webkit.http.session.SametimeSession;
import com.ibm.collaboration.realtime.webkit.people.Person;
import com.ibm.collaboration.realtime.webkit.server.people.PersonUtil;
import com.lotus.sametime.core.types.STExtendedAttribute;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserInstance;
import com.lotus.sametime.im.ImEvent;
import com.lotus.sametime.im.ImListener;
import com.lotus.sametime.places.MyMsgListener;
import com.lotus.sametime.places.PlaceListener;
import com.lotus.sametime.places.PlaceMemberEvent;
import com.lotus.sametime.places.Section;
import com.lotus.sametime.places.SectionEvent;
import com.lotus.sametime.places.SectionListener;
import com.lotus.sametime.places.UserInPlaceListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sametime implementation of the IBM Collaboration Framework ChatTool
 */
public class STChatTool extends CollaborationTool implements ChatTool, ImListener, MyMsgListener, PlaceListener, SectionListener, UserInPlaceListener
{
    private static final Logger logger = Logger.getLogger(STChatTool.class.getName());

  /**
   * Im to use for marshalling typing notification when not in a real-time meeting
   */
  protected com.lotus.sametime.im.Im im;
  
  /**
   * Place to use for marshalling typing notification when in a real-time meeting
   */
  protected com.lotus.sametime.places.Place place;
  
  /**
   * Indicates whether notification must send to the IM or a Place: typing notifications travel
   * through the Im while it is false, and through the Place once setPlace has run; nothing sets it
   * back to false.
   */
  protected boolean isSessionBased = false;

  /**
   * Collection of typing listeners on this tool
   */
  protected ArrayList<ChatTypingListener> myTypingListeners;

  /**
   * Collection of message listeners on this tool
   */
  protected ArrayList<ChatMessageListener> myMsgListeners;

  /* Constants used with marshalling and receiving chat data */

  /**
   * Message Broker type ID
   */
  public static final int MSG_BA_TYPE = 0x6a37;
  
  /**
   * Message Broker sub type ID
   */
  public static final int MSG_BA_SUB_TYPE = 0x0000;

  /**
   * Message Broker data type to use for typing notifications
   */
  public static final int RESPONSE_DATA_TYPE = 0x0001;

  /**
   * Message Broker data type to use when the chat tool is closed
   */
  public static final int CLOSE_DATA_TYPE = 0x0002;

  /**
   * Message Broker data sub type to use for 'started typing' typing notifications
   */
  public static final int RESPONSE_STARTED_DATA_SUB_TYPE = 0x0000;

  /**
   * Message Broker data sub type to use for 'stopped typing' typing notifications
   */
  public static final int RESPONSE_CANCELED_DATA_SUB_TYPE = 0x0001;

  /**
   * Constructor for STChatTool
   * @param session
   *        Sametime session this tool was created under.
   */
  public STChatTool(Meeting meeting, SametimeSession session)
  {
  super(meeting, session);

if(logger.isLoggable(Level.FINER))
  logger.entering(STChatTool.class.getName(), "STChatTool()");

    // Each list starts empty and is never mutated in place; the add and remove methods swap in a
    // modified copy.
    myTypingListeners = new ArrayList<ChatTypingListener>(1);
    myMsgListeners = new ArrayList<ChatMessageListener>(1);
  
if(logger.isLoggable(Level.FINER))
  logger.exiting(STChatTool.class.getName(), "STChatTool()");
  }
  
  /**
   * Sets the Im to use for this chat tool
   * @param im
   *        The Im to use for chatting
   */
  protected void setIm(com.lotus.sametime.im.Im im)
  {
    this.im = im;
    // Registering here routes the Im's dataReceived and textReceived callbacks (the ImEvent
    // overloads) into this tool.
    this.im.addImListener(this);
  }

  /**
   * Sets the Place to use for this chat tool
   * @param place
   *        The place to use for chatting
   */
  protected void setPlace(com.lotus.sametime.places.Place place)
  {
    // The flag is set before any listener is attached, so every send after this call goes through
    // the place, even if the place has not been entered yet.
    isSessionBased = true;
    this.place = place;
    place.addPlaceListener(this);
    // If the place is already entered, the member and section listeners are attached now;
    // otherwise entered() attaches the own-member listener when entry completes.
    if (place.isInPlace())
        {
        if (place.getMyselfInPlace() != null)
                {
                place.getMyselfInPlace().addMyMsgListener(this);
                }
            if (place.getMySection() != null)
                {
                place.getMySection().addSectionListener(this);
                }
        }
  }

  /**
   * Sends data through the currently configured broadcast medium
   * @param type
   *        the Message Broker category
   * @param subtype
   *        the Message Broker sub-category
   * @param data
   *        the data to send 
   */
  private void sendData(int type, int subtype, byte[] data)
  {
  if (!isSessionBased)
  {
  im.sendData(true, type, subtype, data);
  }
  else
  {
    // Inside a place, typing state is not sent as data: the local member's attribute 8 is set for
    // started and removed for stopped, and other members see this through attributeChanged and
    // attributeRemoved. A RESPONSE_DATA_TYPE notice with any other subtype sends nothing.
    if (type == RESPONSE_DATA_TYPE)
    {
    if (subtype == RESPONSE_STARTED_DATA_SUB_TYPE)
        {
        STExtendedAttribute attr = new STExtendedAttribute(8);
        place.getMyselfInPlace().changeAttribute(attr);
        }
    else if (subtype == RESPONSE_CANCELED_DATA_SUB_TYPE)
        {
        place.getMyselfInPlace().removeAttribute(8);
        }
    }
    else
    {
    // Section.sendData carries only the type, so the subtype is dropped here; the place-side
    // dataReceived checks only the type for this reason.
    place.getMySection().sendData(type, data);
    }
  }
  }

  /**
   * Handles chat messages that have been received as raw byte arrays
   * @param rawData 
   *        the raw data received
   */
  public void byteArrayReceived(byte[] rawData, STUser stSender)
  {
if(logger.isLoggable(Level.FINER))
  logger.entering(STChatTool.class.getName(), "byteArrayReceived(rawData, stSender)", stSender);

  // The sender is resolved through the session's person cache before parsing, so every ChatEvent
  // from this path carries a framework Person.
  Person sender = PersonUtil.getPerson(session.getPersonCache(), stSender, "st1750482576");
  ByteArrayInputStream bais = new ByteArrayInputStream(rawData);
  DataInputStream dataStream = new DataInputStream(bais);
  try
  {
    // The frame matches sendMessage(type, subType, bytes): two writeUTF strings, each a two-byte
    // length followed by its bytes, then the raw payload. For example, type "a", subtype "b" and a
    // 3-byte payload give 2+1+2+1+3 = 9 bytes, and available() then reports 3.
    String msgType = dataStream.readUTF();
    String msgSubtype = dataStream.readUTF();
    byte[] msgBytes = new byte[dataStream.available()];
    // For a ByteArrayInputStream, available() is the count of bytes left, so the array is sized to
    // hold the rest of the frame.
    dataStream.read(msgBytes);
    messageReceived(new ChatEvent(this, msgType, msgSubtype, msgBytes, sender));
  }
  catch (IOException e)
  {
    // A truncated or malformed frame ends here with a log entry, and no listener is notified.
    if(logger.isLoggable(Level.SEVERE))
    logger.log(Level.SEVERE, "Unable to receive data", e);
  }
  }

  public synchronized void addChatMessageListener(ChatMessageListener listener)
  {
if(logger.isLoggable(Level.FINER))
  logger.entering(STChatTool.class.getName(), "addChatMessageListener(listener)", listener);

    // Copy-on-write: synchronized adders and removers build a new list and swap the reference.
    // Dispatch clones whatever list is current without locking, so a listener added during
    // dispatch first hears the next event. Adding the same listener twice makes it receive each
    // event twice.
    ArrayList<ChatMessageListener> temp = (ArrayList<ChatMessageListener>)myMsgListeners.clone();
    temp.add(listener);
    myMsgListeners = temp;

if(logger.isLoggable(Level.FINER))
  logger.exiting(STChatTool.class.getName(), "addChatMessageListener(listener)", listener);
  }

  public synchronized void addChatTypingListener(ChatTypingListener listener)
  {
if(logger.isLoggable(Level.FINER))
  logger.entering(STChatTool.class.getName(), "addChatTypingListener(listener)", listener);

    ArrayList<ChatTypingListener> temp = (ArrayList<ChatTypingListener>)myTypingListeners.clone();
    temp.add(listener);
    myTypingListeners = temp;

if(logger.isLoggable(Level.FINER))
  logger.exiting(STChatTool.class.getName(), "addChatTypingListener(listener)", listener);
  }

  public synchronized void removeChatMessageListener(ChatMessageListener listener)
  {
if(logger.isLoggable(Level.FINER))
  logger.entering(STChatTool.class.getName(), "removeChatMessageListener(listener)");

    ArrayList<ChatMessageListener> temp = (ArrayList<ChatMessageListener>)myMsgListeners.clone();
    // ArrayList.remove drops only the first equal entry, so a listener added twice needs two
    // removals; removing an absent listener leaves the list unchanged.
    temp.remove(listener);
    myMsgListeners = temp;

if(logger.isLoggable(Level.FINER))
  logger.exiting(STChatTool.class.getName(), "removeChatMessageListener(listener)");
  }

  public synchronized void removeChatTypingListener(ChatTypingListener listener)
  {
if(logger.isLoggable(Level.FINER))
  logger.entering(STChatTool.class.getName(), "removeChatTypingListener(listener)", listener);

    ArrayList<ChatTypingListener> temp = (ArrayList<ChatTypingListener>)myTypingListeners.clone();
    temp.remove(listener);
    myTypingListeners = temp;

if(logger.isLoggable(Level.FINER))
  logger.exiting(STChatTool.class.getName(), "removeChatTypingListener(listener)", listener);
  }

  public void sendMessage(String text)
  {
if(logger.isLoggable(Level.FINER))
  logger.entering(STChatTool.class.getName(), "sendMessage(text)", text);

  // Plain text uses the Im until setPlace has run, and the local member's section after that.
  if (!isSessionBased)
  {
  im.sendText(true, text);
  }
  else
  {
  place.getMySection().sendText(text);
  }

if(logger.isLoggable(Level.FINER))
  logger.exiting(STChatTool.class.getName(), "sendMessage(text)", text);
  }

  public void sendMessage(String type, String subType, byte[] msgBytes)
  {
if(logger.isLoggable(Level.FINER))
  logger.entering(STChatTool.class.getName(), "sendMessage(type, subtype, bytes)", new Object[]{type, subType});
  
  // The frame here is the one byteArrayReceived parses: type and subtype as UTF strings, then
  // msgBytes unchanged.
  ByteArrayOutputStream baos = new ByteArrayOutputStream();
  DataOutputStream dataStream = new DataOutputStream(baos);
  try
  {
  dataStream.writeUTF(type);
  dataStream.writeUTF(subType);
  dataStream.write(msgBytes);
  }
  catch (IOException e)
  {
    if(logger.isLoggable(Level.SEVERE))
    logger.log(Level.SEVERE, "IO Exception sending message bytes", e);
    // Returning here means no partial frame is sent.
    return;
  }
  // Every framed message goes out as MSG_BA_TYPE and MSG_BA_SUB_TYPE, and the receiving
  // dataReceived overloads route it to byteArrayReceived on that basis.
  sendData(MSG_BA_TYPE, MSG_BA_SUB_TYPE, baos.toByteArray());

if(logger.isLoggable(Level.FINER))
  logger.exiting(STChatTool.class.getName(), "sendMessage(type, subtype, bytes)", new Object[]{type, subType});
  }


  public void startTyping()
  {
if(logger.isLoggable(Level.FINER))
  logger.entering(STChatTool.class.getName(), "startTyping()");

  // The Im path sends an empty payload. The place path changes an attribute instead of sending
  // data, so the null is never read there.
  byte[] bytes = isSessionBased?null:new byte[0];
  sendData(RESPONSE_DATA_TYPE, RESPONSE_STARTED_DATA_SUB_TYPE, bytes);

if(logger.isLoggable(Level.FINER))
  logger.exiting(STChatTool.class.getName(), "startTyping()");
  }

  public void stopTyping()
  {
if(logger.isLoggable(Level.FINER))
  logger.entering(STChatTool.class.getName(), "stopTyping()");
	  
  byte[] bytes = isSessionBased?null:new byte[0];  
  sendData(RESPONSE_DATA_TYPE, RESPONSE_CANCELED_DATA_SUB_TYPE, bytes);

if(logger.isLoggable(Level.FINER))
  logger.exiting(STChatTool.class.getName(), "stopTyping()");
  }

  /* Im Listener methods */
  
  public void dataReceived(ImEvent evt)
  {
if(logger.isLoggable(Level.FINER))
  logger.entering(STChatTool.class.getName(), "dataReceived(evt)", evt);
	  
	  // The Im partner is taken as the sender of both framed messages and typing notices.
	  STUser stSender = evt.getIm().getPartner();
    // A framed message must match both type and subtype. For typing data, the subtype picks
    // started or stopped. Any other data type, or an unknown typing subtype, is ignored.
    if (evt.getDataType() == MSG_BA_TYPE && evt.getDataSubType() == MSG_BA_SUB_TYPE)
    {
    byteArrayReceived(evt.getData(), stSender);
    }
    else if (evt.getDataType() == RESPONSE_DATA_TYPE)
    {
    	Person sender = PersonUtil.getPerson(session.getPersonCache(), stSender, "st1750482576");
        if (evt.getDataSubType() == RESPONSE_STARTED_DATA_SUB_TYPE)
        {
        ArrayList<ChatTypingListener> a = (ArrayList<ChatTypingListener>)myTypingListeners.clone();
        Iterator<ChatTypingListener> iter = a.iterator();
        while (iter.hasNext())
            {
            iter.next().startedTyping(new ChatEvent(this, sender));
            }
        }
        else if (evt.getDataSubType() == RESPONSE_CANCELED_DATA_SUB_TYPE)
        {
        ArrayList<ChatTypingListener> a = (ArrayList<ChatTypingListener>)myTypingListeners.clone();
        Iterator<ChatTypingListener> iter = a.iterator();
        while (iter.hasNext())
            {
            iter.next().stoppedTyping(new ChatEvent(this, sender));
            }
        }
    }

if(logger.isLoggable(Level.FINER))
  logger.exiting(STChatTool.class.getName(), "dataReceived(evt)", evt);
  }

  public void imClosed(ImEvent evt)
  {
  }

  public void imOpened(ImEvent evt)
  {
  }

  public void openImFailed(ImEvent evt)
  {
  }

  public void textReceived(ImEvent evt)
  {
  if(logger.isLoggable(Level.FINER))
	  logger.entering(STChatTool.class.getName(), "textReceived(evt)", evt.getId());

  // Text uses the partner details, an STUserInstance, rather than the STUser that dataReceived
  // uses.
  STUserInstance user = evt.getIm().getPartnerDetails();
  Person sender = PersonUtil.getPerson(session.getPersonCache(), user, "st1750482576");
  messageReceived(new ChatEvent(this, evt.getText(), sender, 0));

if(logger.isLoggable(Level.FINER))
  logger.exiting(STChatTool.class.getName(), "textReceived(evt)", evt.getId());  
  }	  
  
  /* MyMsgListener methods */
  
  public void dataReceived(com.lotus.sametime.places.MyselfEvent evt)
  {
if(logger.isLoggable(Level.FINER))
	  logger.entering(STChatTool.class.getName(), "dataReceived(evt)", evt.getId());
	  
  // Only the type is checked, because section data sent through sendData carries no subtype.
  if (evt.getDataType() != MSG_BA_TYPE) return;
  
  byteArrayReceived(evt.getData(), evt.getSender());
  
if(logger.isLoggable(Level.FINER))
  logger.exiting(STChatTool.class.getName(), "dataReceived(evt)", evt.getId());  
  }
  
  public void textReceived(com.lotus.sametime.places.MyselfEvent evt)
  {
  if(logger.isLoggable(Level.FINER))
	  logger.entering(STChatTool.class.getName(), "textReceived(evt)", evt.getId());
	  
  // The sender is cast to UserInPlace before the person lookup, so a sender of any other type
  // throws ClassCastException here.
  com.lotus.sametime.places.UserInPlace user = (com.lotus.sametime.places.UserInPlace)evt.getSender();
  Person sender = PersonUtil.getPerson(session.getPersonCache(), user, "st1750482576");
  messageReceived(new ChatEvent(this, evt.getText(), sender, 0));
  
if(logger.isLoggable(Level.FINER))
  logger.exiting(STChatTool.class.getName(), "textReceived(evt)", evt.getId());
  }
  
  /* PlaceListener Methods */
  
  public void activityAdded(com.lotus.sametime.places.PlaceEvent evt)
  {
  }

  public void activityRemoved(com.lotus.sametime.places.PlaceEvent evt)
  {
  }

  public void addActivityFailed(com.lotus.sametime.places.PlaceEvent evt)
  {
  }
  
  public void addAllowedUsersFailed(com.lotus.sametime.places.PlaceEvent evt)
  {
  }

  public void enterFailed(com.lotus.sametime.places.PlaceEvent evt)
  {
  }
  
  public void entered(com.lotus.sametime.places.PlaceEvent evt)
  {
  if(logger.isLoggable(Level.FINER))
	  logger.entering(STChatTool.class.getName(), "entered(evt)", evt.getId());
	  
  // This covers a tool whose setPlace ran before entry finished. Only the own-member message
  // listener is attached at this point.
  place.getMyselfInPlace().addMyMsgListener(this);

if(logger.isLoggable(Level.FINER))
  logger.exiting(STChatTool.class.getName(), "entered(evt)", evt.getId());
  }
  
  public void invite15UserFailed(com.lotus.sametime.places.PlaceEvent evt)
  {
  }

  public void left(com.lotus.sametime.places.PlaceEvent evt)
  {
  }

  public void removeAllowedUsersFailed(com.lotus.sametime.places.PlaceEvent evt)
  {
  }

  public void sectionAdded(com.lotus.sametime.places.PlaceEvent evt)
  {
if(logger.isLoggable(Level.FINER))
  logger.entering(STChatTool.class.getName(), "sectionAdded(evt)", evt.getId());
	  
  Section newSection = evt.getSection();
  // Only stage sections get this listener, so usersEntered, and with it the typing attribute
  // tracking, applies to users in stage sections and in the section registered by setPlace.
  if (newSection.isStage())
      {
      newSection.addSectionListener(this);
      }
  
if(logger.isLoggable(Level.FINER))
  logger.exiting(STChatTool.class.getName(), "sectionAdded(evt)", evt.getId());  
  }

  public void sectionRemoved(com.lotus.sametime.places.PlaceEvent evt)
  {
  }

  /* PlaceMemberListener Methods */
  
  public void attributeChanged(PlaceMemberEvent evt)
  {
if(logger.isLoggable(Level.FINER))
  logger.entering(STChatTool.class.getName(), "attributeChanged(evt)", evt.getId());
	  
  // Key 8 is the attribute that sendData sets on started typing, so a change to it is reported as
  // started typing; other keys are ignored.
  if (evt.getAttributeKey() != 8) return;

  com.lotus.sametime.places.UserInPlace user = (com.lotus.sametime.places.UserInPlace)evt.getPlaceMember();
  Person sender = PersonUtil.getPerson(session.getPersonCache(), user, "st1750482576");
  ArrayList<ChatTypingListener> a = (ArrayList<ChatTypingListener>)myTypingListeners.clone();
  Iterator<ChatTypingListener> iter = a.iterator();
  while (iter.hasNext())
    {
    iter.next().startedTyping(new ChatEvent(this, sender));
    }
  
if(logger.isLoggable(Level.FINER))
  logger.exiting(STChatTool.class.getName(), "attributeChanged(evt)", evt.getId());
  }

  public void attributeRemoved(PlaceMemberEvent evt)
  {
  if(logger.isLoggable(Level.FINER))
	  logger.entering(STChatTool.class.getName(), "attributeRemoved(evt)", evt.getId());
	  
  // sendData removes key 8 on stopped typing, so removing it is reported as stopped typing.
  if (evt.getAttributeKey() != 8) return;

  com.lotus.sametime.places.UserInPlace user = (com.lotus.sametime.places.UserInPlace)evt.getPlaceMember();
  Person sender = PersonUtil.getPerson(session.getPersonCache(), user, "st1750482576");
  ArrayList<ChatTypingListener> a = (ArrayList<ChatTypingListener>)myTypingListeners.clone();
  Iterator<ChatTypingListener> iter = a.iterator();
  while (iter.hasNext())
      {
      iter.next().stoppedTyping(new ChatEvent(this, sender));
      }

if(logger.isLoggable(Level.FINER))
  logger.exiting(STChatTool.class.getName(), "attributeRemoved(evt)", evt.getId());
  }

  public void changeAttributeFailed(PlaceMemberEvent evt)
  {
  }
  
  public void queryAttrContentFailed(PlaceMemberEvent evt)
  {
  }
  
  public void removeAttributeFailed(PlaceMemberEvent evt)
  {
  }
  
  public void sendFailed(PlaceMemberEvent evt)
  {
  }

  /* SectionListener Methods */
  
  public void addAllowedUsersFailed(SectionEvent evt)
  {
  }

  public void removeAllowedUsersFailed(SectionEvent evt)
  {
  }
  
  public void userLeft(SectionEvent evt)
  {
  }
  
  public void usersEntered(SectionEvent evt)
  {
  if(logger.isLoggable(Level.FINER))
	  logger.entering(STChatTool.class.getName(), "usersEntered(evt)", evt.getId());
	  
  // Each user entering a listened section gets this tool as a UserInPlaceListener, so their
  // attribute 8 changes reach attributeChanged and attributeRemoved.
  com.lotus.sametime.places.UserInPlace[] users = evt.getUsers();
  for (int i = 0; i < users.length; i++)
      {
    users[i].addUserInPlaceListener(this);
  }
if(logger.isLoggable(Level.FINER))
  logger.exiting(STChatTool.class.getName(), "usersEntered(evt)", evt.getId());
  }
  
  private void messageReceived(ChatEvent evt)
  {
if(logger.isLoggable(Level.FINER))
  logger.entering(STChatTool.class.getName(), "messageReceived(evt)", evt);
	  
  // Iterating over a clone lets listeners add or remove listeners during dispatch without a
  // ConcurrentModificationException. Every listener receives the same event object.
  ArrayList<ChatMessageListener> a = (ArrayList<ChatMessageListener>)myMsgListeners.clone();
  Iterator<ChatMessageListener> iter = a.iterator();
  while (iter.hasNext())
        {
      iter.next().messageReceived(evt);
        }
  
if(logger.isLoggable(Level.FINER))
  logger.exiting(STChatTool.class.getName(), "messageReceived(evt)", evt);
  }
}
