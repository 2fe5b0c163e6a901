// Stand-in for the Umeng push SDK's com.umeng.message.entity.UMessage (no registry serves a version
// with the API this app calls): the push message, with the fields the app reads.
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {

    /** The message's custom content. */
    public String custom;

    /** The notification text. */
    public String text;

    /** Key/value pairs the sender attached. */
    public Map<String, String> extra;
}
