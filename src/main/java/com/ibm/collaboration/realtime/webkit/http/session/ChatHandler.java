package com.ibm.collaboration.realtime.webkit.http.session;

/**
 * Handles /chat requests.
 */
public abstract class ChatHandler extends RequestHandler {
}
