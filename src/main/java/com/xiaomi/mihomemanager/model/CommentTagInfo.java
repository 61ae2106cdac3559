/*
 * Holds a product's comment summary: totals split into good, bad and general, counts for one to
 * five stars, and tag entries each with an id, name and count. No field has an annotation, so the
 * snake_case field names are the keys.
 */
package com.xiaomi.mihomemanager.model;

import java.util.List;

public class CommentTagInfo {

    public String product_id;
    /**
     * Kept as text rather than a number, so any numeric use needs parsing.
     */
    public String satisfy_per;
    public int comments_total;
    public int comments_good;
    public int comments_bad;
    public int comments_general;
    public int default_good;
    public int ask_num;
    public int five_star;
    public int four_star;
    public int three_star;
    public int two_star;
    public int one_star;
    public String trace_kv;
    public List<CommentTagsBean> comment_tags;

    public static class CommentTagsBean {

        public int profile_id;
        public int profile_num;
        public int tag_id;
        public String tag_name;
        public String ext;
    }
}
