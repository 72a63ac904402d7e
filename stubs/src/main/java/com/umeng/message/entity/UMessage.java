/*
 * Stand-in for the umeng push SDK's com.umeng.message.entity.UMessage (umeng is not served by any
 * registry): one push message, with the fields that the handlers read.
 */
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {

    /** Which notification style the message asks for. */
    public int builder_id;
    public String title;
    public String text;
    public String ticker;
    /** The payload of a custom-action message. */
    public String custom;
    /** The extra key/value pairs sent with the message. */
    public Map<String, String> extra;
}
