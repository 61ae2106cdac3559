/*
 * A shorter comment summary with a total count, satisfaction text and CommentTagData list, each
 * bound by Gson to the key of the same name.
 */
package com.xiaomi.mihomemanager.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CommentTagListData {
    @SerializedName("comments_total")
    public int comments_total;
    @SerializedName("satisfy_per")
    public String satisfy_per;
    @SerializedName("comment_tags")
    public ArrayList<CommentTagData> comment_tags;
}
