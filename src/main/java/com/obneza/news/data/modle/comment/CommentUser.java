/*
 * Serializable user record attached to a comment; getCommentText reads only its name, and counters
 * such as score are held as strings.
 */
package com.obneza.news.data.modle.comment;

import java.io.Serializable;

public class CommentUser implements Serializable {

    public String create_time;
    public String score;
    public String salt;
    public String name;
    public String nickname;
    public String gender;
    public String phone;
    public String image;
    public int id;
    public String pwd;
    public String comment_num;

    public String intro;

    public String stat;

}
