/*
 * Counters of new forum items plus one flag, all held as plain public fields.
 */
package com.obneza.news.data.modle.forum;

public class ForumNotice {

    public int newmypost;
    public int newpm;
    public int newprompt;
    public int newpush;
    public boolean uncomplete;
}
