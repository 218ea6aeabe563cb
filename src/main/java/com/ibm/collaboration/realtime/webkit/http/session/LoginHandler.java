package com.ibm.collaboration.realtime.webkit.http.session;

/**
 * Handles /login requests.
 */
public abstract class LoginHandler extends RequestHandler {
}
