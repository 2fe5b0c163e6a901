/*
 * Holds a total count plus a list of comments that starts empty rather than null.
 */
package com.obneza.news.data.modle.comment;

import java.util.ArrayList;
import java.util.List;

public class CommentList {
    public long total;

    public List<Comment> data = new ArrayList<>();
}
