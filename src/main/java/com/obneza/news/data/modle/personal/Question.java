/*
 * Plain data holder for a submitted question, with the asking user and the addressed expert as
 * nested objects and no methods of its own.
 */
package com.obneza.news.data.modle.personal;

public class Question {

    public int id;
    public int cid;
    public String content;
    public String content_url;
    public String reason;
    public int create_uid;
    public UserBean user;
    public String create_time;
    public ExpertsBean experts;

    public static class UserBean {

        public int id;
        public String nickname;
    }

    public static class ExpertsBean {

        public int id;
        public String name;
    }
}
