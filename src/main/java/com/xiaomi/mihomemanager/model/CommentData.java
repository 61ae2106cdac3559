/*
 * Gson model of one comment, with field names matching the JSON keys; images come as a list of
 * strings, grade and up_num as ints, and add_time as raw text.
 */
package com.xiaomi.mihomemanager.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommentData {

    @SerializedName("comment_id")
    public String comment_id;

    @SerializedName("user_avatar")
    public String user_avatar;

    @SerializedName("user_name")
    public String user_name;

    @SerializedName("comment_images")
    public List<String> comment_images;

    @SerializedName("comment_content")
    public String comment_content;

    @SerializedName("comment_grade")
    public int comment_grade;

    @SerializedName("up_num")
    public int up_num;

    @SerializedName("add_time")
    public String add_time;

    @SerializedName("user_id")
    public String user_id;
}
