/*
 * Gson model of a device category with id, name and rank, and a list of subcategories, each
 * holding a name, ptId and rank.
 */
package com.xiaomi.mihomemanager.model.miot;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MiotCategoryModel {

    /**
     * id : 65
     * name : Wi-Fi路由
     * rank : 5
     * subCategory : [{"name":"路由器","ptId":101,"rank":0},{"name":"电池组","ptId":109,"rank":0},{"name":"智能路由器","ptId":626,"rank":0},{"name":"中继器","ptId":659,"rank":0},{"name":"电池充电器","ptId":791,"rank":0}]
     */

    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    @SerializedName("rank")
    public int rank;

    @SerializedName("subCategory")
    public List<SubCategory> subCategory;

    /**
     * Sets only id, name and rank, so subCategory stays null until assigned, and callers must
     * check it before iterating.
     */
    public MiotCategoryModel(int id, String name, int rank) {
        this.id = id;
        this.name = name;
        this.rank = rank;
    }

    public static class SubCategory {
        /**
         * name : 路由器
         * ptId : 101
         * rank : 0
         */

        @SerializedName("name")
        public String name;

        @SerializedName("ptId")
        public int ptId;

        @SerializedName("rank")
        public int rank;

    }
}
