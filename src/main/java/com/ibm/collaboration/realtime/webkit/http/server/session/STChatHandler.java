/*
 * Serves chat commands from HTTP requests for one session and turns meeting events back into
 * messages and errors on the session queue. doGet takes the command from the second path token,
 * fetches the meeting service on first use, and sends each command to a handler that finds a
 * MeetingHandler by conversationId in the shared synchronized map; doPost just calls doGet. Each
 * MeetingHandler listens on one Meeting and its chat tool, and turns received text, typing, invite
 * responses, participant changes and its own join or leave status into queue entries. Handlers
 * enter the map when a chat is started here or when an invitation arrives after "init" has
 * registered this object with the meeting service. They leave it through "end" or destroy.
 */
package com.ibm.collaboration.realtime.webkit.http.server.session;

import com.ibm.collaboration.realtime.webkit.commands.ChatTypingCommand;
import com.ibm.collaboration.realtime.webkit.commands.EndChatCommand;
import com.ibm.collaboration.realtime.webkit.commands.JoinChatCommand;
import com.ibm.collaboration.realtime.webkit.commands.SametimeCommand;
import com.ibm.collaboration.realtime.webkit.commands.SametimeError;
import com.ibm.collaboration.realtime.webkit.commands.SendChatCommand;
import com.ibm.collaboration.realtime.webkit.commands.StartChatCommand;
import com.ibm.collaboration.realtime.webkit.http.server.service.ServiceFactory;
import com.ibm.collaboration.realtime.webkit.http.server.service.meeting.ChatEvent;
import com.ibm.collaboration.realtime.webkit.http.server.service.meeting.ChatMessageListener;
import com.ibm.collaboration.realtime.webkit.http.server.service.meeting.ChatTool;
import com.ibm.collaboration.realtime.webkit.http.server.service.meeting.ChatTypingListener;
import com.ibm.collaboration.realtime.webkit.http.server.service.meeting.InvitationEvent;
import com.ibm.collaboration.realtime.webkit.http.server.service.meeting.InvitationHandler;
import com.ibm.collaboration.realtime.webkit.http.server.service.meeting.InviteResponseEvent;
import com.ibm.collaboration.realtime.webkit.http.server.service.meeting.InviteResponseListener;
import com.ibm.collaboration.realtime.webkit.http.server.service.meeting.Meeting;
import com.ibm.collaboration.realtime.webkit.http.server.service.meeting.MeetingService;
import com.ibm.collaboration.realtime.webkit.http.server.service.meeting.MyMeetingStatusEvent;
import com.ibm.collaboration.realtime.webkit.http.server.service.meeting.MyMeetingStatusListener;
import com.ibm.collaboration.realtime.webkit.http.server.service.meeting.ParticipantsEvent;
import com.ibm.collaboration.realtime.webkit.http.server.service.meeting.ParticipantsListener;
import com.ibm.collaboration.realtime.webkit.http.server.service.meeting.STChatTool;
import com.ibm.collaboration.realtime.webkit.http.servlets.ErrorResponse;
import com.ibm.collaboration.realtime.webkit.http.servlets.ResponseWriter;
import com.ibm.collaboration.realtime.webkit.http.servlets.ServletUtil;
import com.ibm.collaboration.realtime.webkit.http.session.ChatHandler;
import com.ibm.collaboration.realtime.webkit.http.session.InvalidEventListenerException;
import com.ibm.collaboration.realtime.webkit.http.session.UnsupportedMethodException;
import com.ibm.collaboration.realtime.webkit.message.ImRichTextMessage;
import com.ibm.collaboration.realtime.webkit.people.Person;
import com.ibm.collaboration.realtime.webkit.server.message.ImRichTextMessageImpl;
import com.ibm.collaboration.realtime.webkit.server.message.ImTextConnectionOpenedMessageImpl;
import com.ibm.collaboration.realtime.webkit.server.message.ImTextReceivedMessageImpl;
import com.ibm.collaboration.realtime.webkit.server.message.ImTextTypingMessageImpl;
import com.ibm.collaboration.realtime.webkit.server.message.ManyToManyInviteAcceptMessageImpl;
import com.ibm.collaboration.realtime.webkit.server.message.ManyToManyInviteMessageImpl;
import com.ibm.collaboration.realtime.webkit.server.message.ManyToManyTextConnectionClosedMessageImpl;
import com.ibm.collaboration.realtime.webkit.server.message.ManyToManyTextReceivedMessageImpl;
import com.ibm.collaboration.realtime.webkit.server.message.ManyToManyUpgradeMessageImpl;
import com.ibm.collaboration.realtime.webkit.server.message.ManyToManyUserEnterExitMessageImpl;
import com.ibm.collaboration.realtime.webkit.server.people.PersonImpl;
import com.ibm.collaboration.realtime.webkit.server.people.PersonUtil;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class STChatHandler extends ChatHandler implements InvitationHandler {
    private static final Logger logger = Logger.getLogger(STChatHandler.class.getName());
    /**
     * Keyed by meeting id, which equals the client's conversationId. The map is wrapped with
     * Collections.synchronizedMap in the constructor, so each get, put and remove is serialized
     * between request threads and meeting callbacks.
     */
    protected Map<String, MeetingHandler> meetings;
    /**
     * Null until the first doGet, which fetches it under a lock on this; later requests reuse it.
     */
    protected MeetingService meetingService;
    /**
     * Set from the "richText" parameter of "init" and false until then. It decides whether
     * incoming plain text is escaped or only filtered of active content, and which single byte
     * sendRichTextMessage sends.
     */
    protected boolean canHandleRichText;
    
        /**
         * Messages of this type carry the byte-coded rich-text and command subtypes that
         * messageReceived decodes.
         */
        private static final String DATA_MESSAGE_TYPE = "data";
        private static final String ASDF_MESSAGE_TYPE = "asdf";
        private static final String COMMAND_MESSAGE_SUBTYPE = "command";
        private static final String RICH_TEXT_MESSAGE_SUBTYPE = "richtext";
        
    public STChatHandler() {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(STChatHandler.class.getName(), "STChatHandler()");
        }

        // The initial capacity of 5 is only a starting size; the map grows as conversations are
        // added.
        meetings = Collections.synchronizedMap(new HashMap<String, MeetingHandler>(5));
        
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(STChatHandler.class.getName(), "STChatHandler()");
        }
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, UnsupportedMethodException {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(STChatHandler.class.getName(), "doGet(request, response)");
        }

        // At least two tokens are required, and the command is the second one.
        String [] pathTokens = ServletUtil.getPathTokens(request);

        if ((pathTokens == null) || (pathTokens.length < 2)) {
            ResponseWriter.write(request, response, new ErrorResponse("Invalid chat command"));
        } else {
            // The null check sits inside the lock, so concurrent first requests fetch the service
            // only once.
            synchronized (this) {
                if (meetingService == null) {
                    meetingService = (MeetingService)SessionUtil.getSametimeService(ServiceFactory.MEETING, session);
                }
            }
            String command = pathTokens[1];

            // "init" needs no conversationId. Every other command below requires a non-empty one.
            if (command.equals("init")) {
                String richTextStr = request.getParameter("richText");
                
                if (richTextStr != null) {
                    // new Boolean(String) is true only for "true", ignoring case; any other value,
                    // such as "yes", gives false.
                    canHandleRichText = new Boolean(richTextStr);
                }

                // From here on, incoming invitations reach invitationReceived, so "init" must come
                // before any invitation can be handled.
                meetingService.registerInvitationHandler(this);
            } else {
                String conversationId = request.getParameter("conversationId");
                
                // Unlike the other errors in this method, a missing or empty id is written
                // straight to the response instead of being queued.
                if ((conversationId == null) || conversationId.equals("")) {
                    ResponseWriter.write(request, response, new ErrorResponse("Invalid chat command"));

                    return;
                }
                
                if (command.equals("start") || command.equals("invite")) {
                    String [] inviteList = request.getParameterValues("inviteList");
                    String inviteTopic = request.getParameter("inviteTopic");
                    
                    // An empty list queues an error only for "start". For "invite" it returns
                    // without any error.
                    if ((inviteList == null) || (inviteList.length == 0)) {
                        if (command.equals("start")) {
                            session.getQueue().insertError(new StartChatCommand(conversationId, new ArrayList<String>()), new SametimeError("Empty chat invite list"));
                        }
                        return;
                    }

                    if (command.equals("start")) {
                        handleStartChat(request, response, conversationId, inviteList, inviteTopic);
                    } else {
                        handleInviteOthers(request, response, conversationId, inviteList, inviteTopic);
                    }
                } else if (command.equals("join")) {
                    handleJoinChat(request, response, conversationId);
                } else if (command.equals("send")) {
                    String text = request.getParameter("text");
                    
                    handleSendChat(request, response, conversationId, text);
                } else if (command.equals("end")) {
                    handleEndChat(request, response, conversationId);
                } else if (command.equals("typing")) {
                    String isTypingString = request.getParameter("isTyping");
                    
                    // A missing or empty isTyping queues an error. Otherwise "true" (any case)
                    // means startTyping and any other value means stopTyping.
                    if ((isTypingString == null) || isTypingString.equals("")) {
                        session.getQueue().insertError(new ChatTypingCommand(conversationId, null), new SametimeError("No typing status specified"));
                        
                        return;
                    }

                    handleChatTyping(request, response, conversationId, new Boolean(isTypingString));
                }
            }            

            if (logger.isLoggable(Level.FINER)) {
                logger.exiting(STChatHandler.class.getName(), "doGet(request, response)");
            }        
        }
    }

    /**
     * Adds people to a conversation that already exists. An unknown conversationId does nothing
     * and queues no error.
     */
    private void handleInviteOthers(HttpServletRequest request, HttpServletResponse response, String conversationId, String [] inviteList, String inviteTopic) {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(STChatHandler.class.getName(), "handleInviteOthers(request, response, conversationId)", conversationId);
        }      
        
        MeetingHandler handler = meetings.get(conversationId);

        if (handler != null) {
            Person [] persons = new Person[inviteList.length];
            
            for (int i = 0; i < persons.length; i++) {
                persons[i] = getPerson(inviteList[i]);
            }
            
            // From now on the handler treats the meeting as many-to-many, so invite responses and
            // participant changes produce the mtm messages.
            handler.is1On1 = false;
            
            handler.getMeeting().inviteParticipants(persons, inviteTopic);
        }
        
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(STChatHandler.class.getName(), "handleInviteOthers(request, response, conversationId)", conversationId);
        }        
    }

    /**
     * Forwards the local typing state to the chat tool. An unknown conversation queues an error
     * against a ChatTypingCommand with no typing value.
     */
    private void handleChatTyping(HttpServletRequest request, HttpServletResponse response, String conversationId, Boolean isTyping) {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(STChatHandler.class.getName(), "handleChatTyping(request, response, conversationId, isTyping)", new Object [] {conversationId, isTyping});
        }      

        MeetingHandler handler = meetings.get(conversationId);
        
        if (handler != null) {
            if (isTyping) {
                handler.getMeeting().getChatTool().startTyping();
            } else {
                handler.getMeeting().getChatTool().stopTyping();
            }
        } else {
            session.getQueue().insertError(new ChatTypingCommand(conversationId, null), new SametimeError("Unable to find Chat Handler"));
        }
        
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(STChatHandler.class.getName(), "handleChatTyping(request, response, conversationId, isTyping)", new Object [] {conversationId, isTyping});
        }
    }

    /**
     * Incoming group invitations are not joined in invitationReceived, so the client's "join"
     * lands here for them. Incoming 1-on-1 invitations are joined there already.
     */
    private void handleJoinChat(HttpServletRequest request, HttpServletResponse response, String conversationId) {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(STChatHandler.class.getName(), "handleJoinChat(request, response, conversationId)", conversationId);
        }

        MeetingHandler handler = meetings.get(conversationId);
        
        if (handler != null) {
            handler.getMeeting().join();
        } else {
            session.getQueue().insertError(new JoinChatCommand(conversationId), new SametimeError("Unable to join chat"));
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(STChatHandler.class.getName(), "handleJoinChat(request, response, conversationId)", conversationId);
        }
    }

    /**
     * A joined meeting is left and one never joined is declined. Either way the map entry is
     * removed right away, so later commands for this id queue "not found" errors.
     */
    private void handleEndChat(HttpServletRequest request, HttpServletResponse response, String conversationId) {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(STChatHandler.class.getName(), "handleEndChat(request, response, conversationId)", conversationId);
        }
        
        MeetingHandler handler = meetings.get(conversationId);
        
        if (handler != null) {
            Meeting meeting = handler.getMeeting();
            
            if (meeting.isJoined()) {
                meeting.leave();
            } else {
                meeting.decline();
            }
            
            meetings.remove(conversationId);
        } else {
            session.getQueue().insertError(new EndChatCommand(conversationId), new SametimeError("Unable to end chat"));
        }
        
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(STChatHandler.class.getName(), "handleEndChat(request, response, conversationId)", conversationId);
        }
    }

    /**
     * Null or empty text is dropped silently and no error is queued. An unknown conversation
     * queues an error that carries the text.
     */
    private void handleSendChat(HttpServletRequest request, HttpServletResponse response, String conversationId, String text) {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(STChatHandler.class.getName(), "handleSendChat(request, response, conversationId, text)", new Object [] {conversationId, text});
        }

        if ((text != null) && !text.equals("")) {
            MeetingHandler handler = meetings.get(conversationId);
            
            if (handler != null) {
                handler.getMeeting().getChatTool().sendMessage(text);
            } else {
                session.getQueue().insertError(new SendChatCommand(conversationId, text), new SametimeError("Unable to send message"));
            }
        }
        
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(STChatHandler.class.getName(), "handleSendChat(request, response, conversationId, text)", new Object [] {conversationId, text});
        }
    }

    /**
     * With an existing handler, the meeting is only rejoined and the partner re-invited when it is
     * a 1-on-1 meeting that is not joined and there is exactly one invitee; every other case does
     * nothing. Without a handler, a new outgoing meeting is built. For example, ["a"] gives a
     * 1-on-1 handler invited with an empty topic, and ["a","b"] gives a group handler invited with
     * the meeting name.
     */
    private void handleStartChat(HttpServletRequest request, HttpServletResponse response, String conversationId, String [] inviteList, String inviteTopic) {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(STChatHandler.class.getName(), "handleStartChat(request, response, conversationId, inviteList)", new Object [] {conversationId, Arrays.asList(inviteList)});
        }

        Meeting meeting = null;
        MeetingHandler handler = meetings.get(conversationId);

        if (handler != null) {
            meeting = handler.getMeeting();
            
            Person [] persons = new Person[inviteList.length];
            
            for (int i = 0; i < persons.length; i++) {
                persons[i] = getPerson(inviteList[i]);
            }

            if (handler.is1On1 && !meeting.isJoined() && persons.length == 1) {
                meeting.join();
                
                meeting.inviteParticipants(persons, inviteTopic);
            }
        } else {
            // With no topic the meeting is named "Chat with " followed by the local contact id.
            meeting = meetingService.createMeeting( (inviteTopic != null) ? inviteTopic : "Chat with " + session.getLocalPerson().getContactId());
            // Using conversationId as the meeting id makes the map key and every queued message's
            // id match what the client sent.
            meeting.setMeetingId(conversationId);
            
            // This must come before the MeetingHandler is built, because its constructor
            // subscribes to the chat tool only when one is already set.
            meeting.setChatTool(new STChatTool(meeting, session));

            // Fewer than two invitees means 1-on-1. false marks the meeting as outgoing, so the
            // handler also listens for invite responses.
            MeetingHandler newHandler = new MeetingHandler(meeting, (inviteList.length < 2), false);
            
            // The handler is stored before join and the invitations, under the id set above.
            meetings.put(meeting.getMeetingId(), newHandler);
            
            meeting.join();
            
            if (inviteList.length == 1) {
                meeting.inviteParticipants(new Person[] {getPerson(inviteList[0])}, "");
            } else {
                List<Person> persons = new ArrayList<Person>(inviteList.length);

                for (int i = 0; i < inviteList.length; i++) {
                    persons.add(getPerson(inviteList[i]));
                }
                
                // N way chat, inviteTopic is the meeting name
                meeting.inviteParticipants(persons.toArray(new Person[inviteList.length]), meeting.getMeetingName());
            }
        }
        
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(STChatHandler.class.getName(), "handleStartChat(request, response, conversationId, inviteList)", new Object [] {conversationId, Arrays.asList(inviteList)});
        }
    }

    /**
     * gets the Person object the person id
     * 
     * @param personId person id
     * 
     * @return Person object
     */
    private Person getPerson(String personId) {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(STChatHandler.class.getName(), "getPerson(personId)", personId);
        }

        // A cache hit is returned as is. On a miss, the id is first normalized with
        // PersonUtil.getContactId, and a Person is built from an STUser whose id and name are both
        // that contact id.
        Person person = session.getPersonCache().getPerson(personId);
        
        if (person == null) {
            personId = PersonUtil.getContactId(personId);
            person = PersonUtil.getPerson(session.getPersonCache(), new STUser(new STId(personId, ""), personId, ""), "st1750482576");
        }

        return person;
    }

    /**
     * POST and GET are handled identically.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, UnsupportedMethodException {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(STChatHandler.class.getName(), "doPost(request, response)");
        }

        doGet(request, response);

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(STChatHandler.class.getName(), "doPost(request, response)");
        }
    }
    
    /**
     * Registers an incoming handler for the invited meeting. A 1-on-1 invitation is joined at
     * once. A group invitation is only announced to the client, which must send "join" to enter. A
     * sender whose status is -1 is first added to the status watch list. The method returns true
     * in every case.
     */
    public boolean invitationReceived(InvitationEvent event) {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(STChatHandler.class.getName(), "invitationReceived(event)", event.getSender());
        }

        Meeting meeting = event.getMeeting();
        Person partner = event.getSender();

        if (partner.getStatus() == -1) {
            addPartnerToWatchList(partner);
        }

        // For an incoming 1-on-1 meeting, this constructor already sends the rich-text byte.
        MeetingHandler handler = new MeetingHandler(meeting, event.is1On1(), true);
        
        meetings.put(meeting.getMeetingId(), handler);

        if (event.is1On1()) {
            meeting.join();
        } else {
            session.getQueue().insertMessage("mtmInviteMessage", new ManyToManyInviteMessageImpl("st1750482576", false, session.getLocalPerson(), partner, meeting.getMeetingId(), false, meeting.getMeetingName()));
        }
        
        return true;
    }
    
    /**
     * Looks up the status listener by name, passing true as the second argument. An
     * InvalidEventListenerException is logged at SEVERE and swallowed, so the invitation or
     * participant handling that called this goes on. A null listener is skipped.
     */
    private void addPartnerToWatchList(Person partner) {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(STChatHandler.class.getName(), "addPartnerToWatchList(partner)");
        }

        StatusUpdateEventListener statusUpdateEventListener = null;
        
        try {
            statusUpdateEventListener = (StatusUpdateEventListener)session.getSametimeEventListenerFactory().getSametimeEventListener("statusupdate.eventlistener", true);
            
            if (statusUpdateEventListener != null) {
                // The cast requires partner to be a PersonImpl.
                statusUpdateEventListener.addUserToWatchList(PersonUtil.getSTUser((PersonImpl)partner));
            }
        } catch (InvalidEventListenerException e) {
            if (logger.isLoggable(Level.SEVERE)) {
                logger.log(Level.SEVERE, "Unable to find StatusUpdateEventListener", e);
            }
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(STChatHandler.class.getName(), "addPartnerToWatchList(partner)");
        }
    }
    
    /**
     * Holds the state of one meeting and relays its events to the session queue. is1On1 can go
     * from true to false (handleInviteOthers, sessionCreated, upgradedToNWay) but nothing here
     * sets it back to true. destroy undoes exactly the listener registrations made in the
     * constructor, so the two must be changed together.
     */
    class MeetingHandler implements ChatMessageListener, ChatTypingListener, InviteResponseListener, ParticipantsListener, MyMeetingStatusListener {
        private Meeting meeting;
        private boolean is1On1;
        private boolean isIncomingMeeting;
        /**
         * Built from an incoming data/richtext message. It is queued at most once, guarded by
         * richTextMsgSent.
         */
        private ImRichTextMessage richTextMsg;
        private boolean richTextMsgSent;
        /**
         * Non-null only between a command byte of -34 and one of -126. While it is set, plain text
         * is appended here instead of being queued.
         */
        private StringBuffer msgBuffer;
        
        /**
         * The chat listeners are added only if the meeting has a chat tool. Invite responses are
         * watched only for outgoing meetings. Participants and own status are always watched.
         */
        public MeetingHandler(Meeting meeting, boolean is1On1, boolean isIncomingMeeting) {
            if (logger.isLoggable(Level.FINER)) {
                logger.entering(MeetingHandler.class.getName(), "MeetingHandler(meeting, is1On1)", new Object [] {meeting, Boolean.valueOf(is1On1)});
            }
            
            this.meeting = meeting;
            this.is1On1 = is1On1;
            this.isIncomingMeeting = isIncomingMeeting;
            
            ChatTool chatTool = meeting.getChatTool();
            
            if (chatTool != null) {
                chatTool.addChatMessageListener(this);
                chatTool.addChatTypingListener(this);
            }

            if (!this.isIncomingMeeting) {
                this.meeting.addInviteResponseListener(this);
            }
            
            this.meeting.addParticipantsListener(this);
            this.meeting.addMyStatusListener(this);
            
            // An incoming 1-on-1 meeting sends the rich-text byte right away. An outgoing 1-on-1
            // meeting sends it later, in participantsJoined, when the partner joins.
            if (this.isIncomingMeeting && this.is1On1) {
                sendRichTextMessage();
            }
            
            if (logger.isLoggable(Level.FINER)) {
                logger.exiting(MeetingHandler.class.getName(), "MeetingHandler(meeting, is1On1)", new Object [] {meeting, Boolean.valueOf(is1On1)});
            }
        }
    
        public void messageReceived(ChatEvent e) {
            if (logger.isLoggable(Level.FINER)) {
                logger.entering(MeetingHandler.class.getName(), "messageReceived(e)", e.getPartner());
            }

            // Messages whose partner equals the local person are dropped in group chats but still
            // relayed in 1-on-1 chats.
            if (e.getPartner().equals(session.getLocalPerson()) && !is1On1) {
                // ignore our own messages except for 1 on 1 chats
                if (logger.isLoggable(Level.FINER)) {
                    logger.exiting(MeetingHandler.class.getName(), "messageReceived(e)", e.getPartner());
                }
                
                return;
            }

            String msgType = e.getMessageType();
            String msgSubType = e.getMessageSubtype();
            
            // Plain text is sanitized first. Without rich-text support it is fully escaped; with
            // support, only active content is filtered out.
            if (msgType.equals("text") && msgSubType.equals("plain")) {
                    String msgText = e.getMessageString();
                    if (!canHandleRichText) {
                        msgText = HTMLUtil.escapeText(msgText);
                    }
                    else {
                        msgText = HTMLUtil.filterActiveContent(msgText);
                    }
                // When not buffering, a 1-on-1 chat queues a "chatReceive" message and a group
                // chat queues an "mtmTextReceivedMessage".
                if (msgBuffer == null) {
                    if (is1On1) {
                        session.getQueue().insertMessage("chatReceive", new ImTextReceivedMessageImpl("st1750482576", session.getLocalPerson(), e.getPartner(), msgText, meeting.getMeetingId()));
                    } else {
                        session.getQueue().insertMessage("mtmTextReceivedMessage", new ManyToManyTextReceivedMessageImpl("st1750482576", false, session.getLocalPerson(), e.getPartner(), meeting.getMeetingId(), false, msgText));
                    }
                } else {
                    msgBuffer.append(msgText);
                }
                
                // In a 1-on-1 chat, the first plain text that arrives after a rich-text message
                // was built also queues that message once. This is how an incoming meeting, which
                // skips queuing in the richtext branch below, gets it sent.
                if (is1On1 && (richTextMsg != null) && !richTextMsgSent) {
                    session.getQueue().insertMessage("richText", richTextMsg);
                    richTextMsgSent = true;
                }
            } else if (msgType.equals(DATA_MESSAGE_TYPE)) {
                byte [] msgBytes = e.getMessageBytes();
                
                // A first byte of -18 gives the rich-text message a true flag and -33 a false one.
                // Any other byte leaves richTextMsg as it was.
                if (msgSubType.equals(RICH_TEXT_MESSAGE_SUBTYPE)) {
                    // create the rich text message
                    
                    if (msgBytes[0] == -18) {
                        this.richTextMsg = new ImRichTextMessageImpl("st1750482576", session.getLocalPerson(), e.getPartner(), meeting.getMeetingId(), true);
                    } else if (msgBytes[0] == -33) {
                        this.richTextMsg = new ImRichTextMessageImpl("st1750482576", session.getLocalPerson(), e.getPartner(), meeting.getMeetingId(), false);
                    }
                    
                    // An outgoing meeting queues the rich-text message as soon as it is built. An
                    // incoming one waits for the first plain text.
                    if ((richTextMsg != null) && !isIncomingMeeting && !richTextMsgSent) {
                        session.getQueue().insertMessage("richText", richTextMsg);
                        richTextMsgSent = true;
                    }
                } else if (msgSubType.equals(COMMAND_MESSAGE_SUBTYPE)) {
                    // Only single-byte commands are recognized. For example, -34, then "ab", then
                    // "cd", then -126 queues one chatReceive carrying "abcd" and clears the
                    // buffer.
                    if (msgBytes.length == 1) {
                        if (msgBytes[0] == -34) {
                            // start aggregating the text
                            msgBuffer = new StringBuffer();
                        } else if (msgBytes[0] == -126) {
                            session.getQueue().insertMessage("chatReceive", new ImTextReceivedMessageImpl("st1750482576", session.getLocalPerson(), e.getPartner(), msgBuffer.toString(), meeting.getMeetingId()));
                            
                            msgBuffer = null;
                        }
                    }
                }
            }

            if (logger.isLoggable(Level.FINER)) {
                logger.exiting(MeetingHandler.class.getName(), "messageReceived(e)", e.getPartner());
            }
        }

        /**
         * Queues the failed text as a SendChatCommand error under this meeting's id.
         */
        public void messageSendFailed(ChatEvent e) {
            if (logger.isLoggable(Level.FINER)) {
                logger.entering(MeetingHandler.class.getName(), "messageSendFailed(e)", e.getPartner());
            }
            
            session.getQueue().insertError(new SendChatCommand(meeting.getMeetingId(), e.getMessageString()), new SametimeError("Unable to send message."));

            if (logger.isLoggable(Level.FINER)) {
                logger.exiting(MeetingHandler.class.getName(), "messageSendFailed(e)", e.getPartner());
            }
        }
    
        /**
         * Does no work beyond trace logging.
         */
        public void messageSent(ChatEvent e) {
            if (logger.isLoggable(Level.FINER)) {
                logger.entering(MeetingHandler.class.getName(), "messageSent(e)", e.getPartner());
            }

            if (logger.isLoggable(Level.FINER)) {
                logger.exiting(MeetingHandler.class.getName(), "messageSent(e)", e.getPartner());
            }
        }

        /**
         * Each typing change is queued as "textTyping" with true here and false in stoppedTyping,
         * whether the chat is 1-on-1 or a group chat.
         */
        public void startedTyping(ChatEvent e) {
            if (logger.isLoggable(Level.FINER)) {
                logger.entering(MeetingHandler.class.getName(), "startedTyping(e)", e.getPartner());
            }

            session.getQueue().insertMessage("textTyping", new ImTextTypingMessageImpl("st1750482576", session.getLocalPerson(), e.getPartner(), meeting.getMeetingId(), true));

            if (logger.isLoggable(Level.FINER)) {
                logger.exiting(MeetingHandler.class.getName(), "startedTyping(e)", e.getPartner());
            }
        }

        public void stoppedTyping(ChatEvent e) {
            if (logger.isLoggable(Level.FINER)) {
                logger.entering(MeetingHandler.class.getName(), "stoppedTyping(e)", e.getPartner());
            }

            session.getQueue().insertMessage("textTyping", new ImTextTypingMessageImpl("st1750482576", session.getLocalPerson(), e.getPartner(), meeting.getMeetingId(), false));

            if (logger.isLoggable(Level.FINER)) {
                logger.exiting(MeetingHandler.class.getName(), "stoppedTyping(e)", e.getPartner());
            }
        }

        public boolean is1On1() {
            return this.is1On1;
        }
        
        public Meeting getMeeting() {
            return this.meeting;
        }
        
        /**
         * Sends one data/richtext message holding one byte: -18 when canHandleRichText is true,
         * -33 when false. messageReceived maps these same two bytes back to the flag.
         */
        private void sendRichTextMessage() {
            if (logger.isLoggable(Level.FINER)) {
                logger.entering(MeetingHandler.class.getName(), "sendRichTextMessage()");
            }

            if (canHandleRichText) {
                meeting.getChatTool().sendMessage(DATA_MESSAGE_TYPE, RICH_TEXT_MESSAGE_SUBTYPE, new byte [] { -18 });
            } else {
                meeting.getChatTool().sendMessage(DATA_MESSAGE_TYPE, RICH_TEXT_MESSAGE_SUBTYPE, new byte [] { -33 });
            }

            if (logger.isLoggable(Level.FINER)) {
                logger.exiting(MeetingHandler.class.getName(), "sendRichTextMessage()");
            }
        }

        /**
         * Only group chats report acceptances; a 1-on-1 acceptance queues nothing here.
         */
        public void invitationAccepted(InviteResponseEvent e) {
            if (logger.isLoggable(Level.FINER)) {
                logger.entering(MeetingHandler.class.getName(), "invitationAccepted(e)", e);
            }
            
            if (!is1On1) {
                session.getQueue().insertMessage("mtmInviteAcceptMessage", new ManyToManyInviteAcceptMessageImpl("st1750482576", false, session.getLocalPerson(), e.getInvitee(), meeting.getMeetingId(), false));
            }

            if (logger.isLoggable(Level.FINER)) {
                logger.exiting(MeetingHandler.class.getName(), "invitationAccepted(e)", e);
            }
        }

        /**
         * As with acceptances, only group chats report declines, under the
         * "mtmInviteDeclineMessage" name.
         */
        public void invitationDeclined(InviteResponseEvent e) {
            if (logger.isLoggable(Level.FINER)) {
                logger.entering(MeetingHandler.class.getName(), "invitationDeclined(e)", e);
            }
            if (!is1On1) {
                session.getQueue().insertMessage("mtmInviteDeclineMessage", new ManyToManyInviteAcceptMessageImpl("st1750482576", false, session.getLocalPerson(), e.getInvitee(), meeting.getMeetingId(), false));
            }

            if (logger.isLoggable(Level.FINER)) {
                logger.exiting(MeetingHandler.class.getName(), "invitationDeclined(e)", e);
            }
        }

        /**
         * Queues a StartChatCommand error naming the failed invitee, with the reason from the
         * event. A 1-on-1 handler is destroyed, which also removes its map entry; a group handler
         * stays for the other invitees.
         */
        public void invitationFailed(InviteResponseEvent e) {
            if (logger.isLoggable(Level.FINER)) {
                logger.entering(MeetingHandler.class.getName(), "invitationFailed(e)", e);
            }

            List<String> inviteList = new ArrayList<String> (1);
            
            inviteList.add(e.getInvitee().getId());
            
            SametimeCommand startChatCommand = new StartChatCommand(meeting.getMeetingId(), inviteList);
    
            session.getQueue().insertError(startChatCommand, new SametimeError("Unable to open im connection", e.getReason()));
    
            if (is1On1) {
                destroy();
            }
            
            if (logger.isLoggable(Level.FINER)) {
                logger.exiting(MeetingHandler.class.getName(), "invitationFailed(e)", e);
            }    
        }

        /**
         * Any participant whose status is -1 is added to the watch list first. The checks below
         * compare participants with the local person by reference.
         */
        public void participantsJoined(ParticipantsEvent e) {
            if (logger.isLoggable(Level.FINER)) {
                logger.entering(MeetingHandler.class.getName(), "participantsJoined(e)", e);
            }
            
            Person [] participants = e.getParticipants();
            
            for (int i = 0; i < participants.length; i++) {
                if (participants[i].getStatus() == -1) {
                    addPartnerToWatchList(participants[i]);
                }
            }
            
            // In a 1-on-1 chat, exactly one joining participant other than the local person opens
            // the connection and triggers the rich-text byte. In a group chat, every non-local
            // participant gets an enter message.
            if (is1On1 && (participants.length == 1) && (participants[0] != session.getLocalPerson())) {
                // someone joined a 1 on 1 chat
                session.getQueue().insertMessage("textConnectionOpened", new ImTextConnectionOpenedMessageImpl("st1750482576", session.getLocalPerson(), participants[0], meeting.getMeetingId()));
                sendRichTextMessage();
            } else if (!is1On1 && (participants.length >= 1)) {
                for (int i = 0; i < participants.length; i++) {
                    if (participants[i] != session.getLocalPerson()) {
                        session.getQueue().insertMessage("mtmUserEnterExitMessage", new ManyToManyUserEnterExitMessageImpl("st1750482576", false, session.getLocalPerson(), participants[i], meeting.getMeetingId(), false, true));
                    }
                }
            }
            
            if (logger.isLoggable(Level.FINER)) {
                logger.exiting(MeetingHandler.class.getName(), "participantsJoined(e)", e);
            }
        }

        public void participantsLeft(ParticipantsEvent e) {
            if (logger.isLoggable(Level.FINER)) {
                logger.entering(MeetingHandler.class.getName(), "participantsLeft(e)", e);
            }

            // In a 1-on-1 chat only the first participant in the event is checked. A group chat
            // sends an exit message for every non-local participant.
            if (is1On1) {
                if (e.getParticipants()[0] != session.getLocalPerson()) {
                    session.getQueue().insertMessage("textConnectionClosed", new ImTextConnectionOpenedMessageImpl("st1750482576", session.getLocalPerson(), e.getParticipants()[0], meeting.getMeetingId()));
                }
            } else {
                Person [] participants = e.getParticipants();
                
                for (int i = 0; i < participants.length; i++) {
                    if (participants[i] != session.getLocalPerson()) {
                        session.getQueue().insertMessage("mtmUserEnterExitMessage", new ManyToManyUserEnterExitMessageImpl("st1750482576", false, session.getLocalPerson(), participants[i], meeting.getMeetingId(), false, false));
                    }
                }
            }

            if (logger.isLoggable(Level.FINER)) {
                logger.exiting(MeetingHandler.class.getName(), "participantsLeft(e)", e);
            }
        }

        /**
         * Queues a JoinChatCommand error and destroys the handler, so the conversation id no
         * longer resolves.
         */
        public void joinFailed(MyMeetingStatusEvent e) {
            if (logger.isLoggable(Level.FINER)) {
                logger.entering(MeetingHandler.class.getName(), "joinFailed(e)", e);
            }

            SametimeCommand cmd = new JoinChatCommand(meeting.getMeetingId());
            
            session.getQueue().insertError(cmd, new SametimeError("Unable to join chat"));
            
            destroy();
            
            if (logger.isLoggable(Level.FINER)) {
                logger.exiting(MeetingHandler.class.getName(), "joinFailed(e)", e);
            }
        }

        /**
         * Only incoming group meetings announce the join: first an enter message for the local
         * person, then one for each partner that is not equal to the local person.
         */
        public void joined(MyMeetingStatusEvent e) {
            if (logger.isLoggable(Level.FINER)) {
                logger.entering(MeetingHandler.class.getName(), "joined(e)", e);
            }

            if (isIncomingMeeting && !is1On1) {
                session.getQueue().insertMessage("mtmUserEnterExitMessage", new ManyToManyUserEnterExitMessageImpl("st1750482576", false, session.getLocalPerson(), session.getLocalPerson(), meeting.getMeetingId(), false, true));
                
                Person [] partners = meeting.getPartners();
                
                for (int i = 0; i < partners.length; i++) {
                    if (!partners[i].equals(session.getLocalPerson())) {
                        session.getQueue().insertMessage("mtmUserEnterExitMessage", new ManyToManyUserEnterExitMessageImpl("st1750482576", false, session.getLocalPerson(), partners[i], meeting.getMeetingId(), false, true));
                    }
                }
            }

            if (logger.isLoggable(Level.FINER)) {
                logger.exiting(MeetingHandler.class.getName(), "joined(e)", e);
            }
        }

        /**
         * Queues a close message for the local person, 1-on-1 or group, then destroys the handler.
         * If handleEndChat already removed the map entry, the removal in destroy finds nothing and
         * has no effect.
         */
        public void left(MyMeetingStatusEvent e) {
            if (logger.isLoggable(Level.FINER)) {
                logger.entering(MeetingHandler.class.getName(), "left(e)", e);
            }

            if (is1On1) {
                session.getQueue().insertMessage("textConnectionClosed", new ImTextConnectionOpenedMessageImpl("st1750482576", session.getLocalPerson(), session.getLocalPerson(), meeting.getMeetingId()));
            } else {
                session.getQueue().insertMessage("mtmTextConnectionClosed", new ManyToManyTextConnectionClosedMessageImpl("st1750482576", false, session.getLocalPerson(), session.getLocalPerson(), meeting.getMeetingId(), false));
            }
            
            destroy();
            
            if (logger.isLoggable(Level.FINER)) {
                logger.exiting(MeetingHandler.class.getName(), "left(e)", e);
            }
        }

        /**
         * Turns the chat into a group chat and tells the client with an upgrade message.
         */
        public void sessionCreated(MyMeetingStatusEvent e) {
            if (logger.isLoggable(Level.FINER)) {
                logger.entering(MeetingHandler.class.getName(), "sessionCreated(e)");
            }
            
            is1On1 = false;

            session.getQueue().insertMessage("mtmUpgradeMessage", new ManyToManyUpgradeMessageImpl("st1750482576", session.getLocalPerson(), session.getLocalPerson(), meeting.getMeetingId(), false));
            
            if (logger.isLoggable(Level.FINER)) {
                logger.exiting(MeetingHandler.class.getName(), "sessionCreated(e)");
            }
        }

        /**
         * Only flips the flag; unlike sessionCreated, it queues no message.
         */
        public void upgradedToNWay(MyMeetingStatusEvent e) {
            if (logger.isLoggable(Level.FINER)) {
                logger.entering(MeetingHandler.class.getName(), "upgradedToNWay(e)", e.getReason());
            }
            
            is1On1 = false;
            
            if (logger.isLoggable(Level.FINER)) {
                logger.exiting(MeetingHandler.class.getName(), "upgradedToNWay(e)", e.getReason());
            }
        }
        
        /**
         * Removes the listeners under the same conditions that added them in the constructor, then
         * drops the map entry under the meeting id.
         */
        private void destroy() {
            if (logger.isLoggable(Level.FINER)) {
                logger.entering(MeetingHandler.class.getName(), "destroy()");
            }
            
            ChatTool chatTool = meeting.getChatTool();
            
            if (chatTool != null) {
                chatTool.removeChatMessageListener(this);
                chatTool.removeChatTypingListener(this);
            }
            
            if (!isIncomingMeeting) {
                meeting.removeInviteResponseListener(this);
            }
            
            meeting.removeMyStatusListener(this);
            meeting.removeParticipantsListener(this);
            
            meetings.remove(meeting.getMeetingId());

            if (logger.isLoggable(Level.FINER)) {
                logger.exiting(MeetingHandler.class.getName(), "destroy()");
            }
        }
    }
}
