package com.ibm.collaboration.realtime.webkit.http.session;

/**
 * Handles /directoryInfo requests.
 */
public abstract class DirectoryInfoHandler extends RequestHandler {
}
