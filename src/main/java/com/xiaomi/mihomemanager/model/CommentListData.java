/*
 * One page of comments with total count, current page and page total, as parsed by Gson.
 */
package com.xiaomi.mihomemanager.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CommentListData {

    @SerializedName("total_count")
    public int total_count;

    @SerializedName("page_current")
    public int page_current;

    @SerializedName("page_total")
    public int page_total;

    @SerializedName("comments")
    public ArrayList<CommentData> comments;

}
