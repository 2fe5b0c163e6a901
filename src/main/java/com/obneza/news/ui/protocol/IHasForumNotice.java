/*
 * Lets a holder hand out the ForumNotice it carries through one getter.
 */
package com.obneza.news.ui.protocol;

import com.obneza.news.data.modle.forum.ForumNotice;

public interface IHasForumNotice {

	ForumNotice getForumNotice();
}
