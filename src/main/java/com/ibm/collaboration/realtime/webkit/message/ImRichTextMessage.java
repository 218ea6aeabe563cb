package com.ibm.collaboration.realtime.webkit.message;

import com.ibm.collaboration.realtime.webkit.JSONIsable;

/**
 * Tells whether a one-on-one chat partner can handle rich text.
 */
public interface ImRichTextMessage extends JSONIsable {
}
