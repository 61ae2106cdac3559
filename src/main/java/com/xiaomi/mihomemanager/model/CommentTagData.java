/*
 * Gson model of one comment tag with its id, name and profile_num.
 */
package com.xiaomi.mihomemanager.model;

import com.google.gson.annotations.SerializedName;

public class CommentTagData {

    @SerializedName("tag_id")
    public int tag_id;

    @SerializedName("tag_name")
    public String tag_name;

    @SerializedName("profile_num")
    public int profile_num;
}
