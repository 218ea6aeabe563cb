package com.ibm.collaboration.realtime.webkit.people;

import com.ibm.collaboration.realtime.webkit.JSONIsable;

/**
 * Where a person is.
 */
public interface LocationInfo extends JSONIsable {
}
