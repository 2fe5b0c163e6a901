/*
 * Holds the message text returned after a comment is posted.
 */
package com.obneza.news.data.modle;

/**
 * 发表评论的结果
 */
public class CommentResult {

    public String msg;
}
