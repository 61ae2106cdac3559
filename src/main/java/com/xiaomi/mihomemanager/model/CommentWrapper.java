/*
 * Pairs a comment list with its tag summary so both travel as one object.
 */
package com.xiaomi.mihomemanager.model;

public class CommentWrapper {
    public CommentListData commentInfo;
    public CommentTagListData commentTags;
}
