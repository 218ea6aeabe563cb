package com.ibm.collaboration.realtime.webkit.http.session;

/**
 * Handles /logout requests.
 */
public abstract class LogoutHandler extends RequestHandler {
}
