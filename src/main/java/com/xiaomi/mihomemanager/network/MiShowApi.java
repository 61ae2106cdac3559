/*
 * Declares the Retrofit service for the app's backend. Each method describes one HTTP request and
 * returns an RxJava Observable that emits the decoded reply. Most methods take the full address
 * through @Url and send their parameters as multipart text parts built from a string map, so the
 * caller picks both the endpoint and the fields. The rest use paths relative to the Retrofit base
 * URL, form fields, query parameters, or a request body converted by the configured converter. All
 * methods but sendOaid decode into BaseResult, whose code, data and msg SimpleObserver unwraps;
 * sendOaid yields a bare JsonObject.
 */
package com.xiaomi.mihomemanager.network;

import com.google.gson.JsonObject;
import com.xiaomi.mihomelib.network.model.BaseResult;
import com.xiaomi.mihomemanager.model.ApkInfo;
import com.xiaomi.mihomemanager.model.CartData;
import com.xiaomi.mihomemanager.model.CommentListData;
import com.xiaomi.mihomemanager.model.CommentTagListData;
import com.xiaomi.mihomemanager.model.CompareInfo;
import com.xiaomi.mihomemanager.model.PadHomeModel;
import com.xiaomi.mihomemanager.model.PadViewPriceData;
import com.xiaomi.mihomemanager.model.ProductDetail;
import com.xiaomi.mihomemanager.model.ProductPriceData;
import com.xiaomi.mihomemanager.model.SeriesDetailModel;
import com.xiaomi.mihomemanager.model.SyncInfo;
import com.xiaomi.mihomemanager.model.ViewPriceData;
import com.xiaomi.mihomemanager.model.miot.MiotCategoryModel;
import com.xiaomi.mihomemanager.model.miot.MiotDevice;
import com.xiaomi.mihomemanager.model.miot.MiotProductSimple;
import com.xiaomi.mihomemanager.model.model3.NewPadCompareData;
import com.xiaomi.mihomemanager.model.model3.NewPhoneCompareData;
import com.xiaomi.mihomemanager.model.model4.DepartmentData;
import com.xiaomi.mihomemanager.model.model4.MainPageData;
import com.xiaomi.mihomemanager.model.model4.MiPhoneInfo;
import com.xiaomi.mihomemanager.model.model4.PadMainPageData;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface MiShowApi {
    /**
     * 产品详情接口
     */
    @FormUrlEncoded
    @POST("miot/productinfo")
    Observable<BaseResult<ProductDetail>> getProductDetail(@Field("sku") String sku, @Field("store_ip") String storeIp);

    /**
     * app_show产品详情接口
     */
    @Multipart
    @POST
    Observable<BaseResult<PadViewPriceData>> padDetailData(@Url String url, @PartMap Map<String, String> partMap);

    /**
     * 产品对比接口
     */
    @Multipart
    @POST
    Observable<BaseResult<CompareInfo>> phoneCompareData(@Url String url, @PartMap Map<String, String> postParams);

    /**
     * 获取最新产品对比相关的数据接口
     */
    @Multipart
    @POST
    Observable<BaseResult<NewPhoneCompareData>> newPhoneCompareData(@Url String url, @PartMap Map<String, String> partMap);


    /**
     * app_show产品对比接口
     */
    @Multipart
    @POST
    Observable<BaseResult<NewPadCompareData>> newPadCompareData(@Url String url, @PartMap Map<String, String> postParams);

    /**
     * 产品对比接口
     */
    @GET
    Observable<BaseResult<List<NewPadCompareData.ProductData>>> getPadCompareList(@Url String url);

    @Multipart
    @POST
    Observable<BaseResult<MainPageData>> getMainPageData(@Url String url, @PartMap Map<String, String> partMap);

    /**
     * app pad首页接口(Tablet home page interface)
     */
    @Multipart
    @POST
    Observable<BaseResult<PadMainPageData>> getPadMainPageData(@Url String url, @PartMap Map<String, String> partMap);

    /**
     * 部门列表
     */
    @GET
    Observable<BaseResult<List<DepartmentData.Department>>> getDepartmentList(@Url String url);

    /**
     * app pad是否是预制app
     */
    @Multipart
    @POST
    Observable<BaseResult<String>> getIsPreInstall(@Url String url, @PartMap Map<String, String> partMap);

    /**
     * 上传app行为数据
     */
    @Multipart
    @POST
    Observable<BaseResult<JsonObject>> appBehaviorDataUpload(@Url String url, @PartMap Map<String, String> partMap);

    /**
     * 获取手机参数
     */
    @Multipart
    @POST
    Observable<BaseResult<JsonObject>> getPhoneParam(@Url String url, @PartMap Map<String, String> partMap);

    /**
     * 发送OAID
     */
    @GET
    Observable<JsonObject> sendOaid(@Url String url, @Query("appId") int appId, @Query("signature") String signature, @Query("imei") String imei, @Query("oaid") String oaid, @Query("system_info") String systemInfo, @Query("ua") String ua, @Query("version") String version);

    /**
     * 请求接口以获得所有的在售手机
     */
    @POST
    Observable<BaseResult<JsonObject>> getPhoneList(@Url String url, @Body Map<String, String> headerMap);

    /**
     * 在售配件
     */
    @POST("miot/categorys")
    Observable<BaseResult<List<MiotCategoryModel>>> getMiotCategory();

    /**
     * 获取展示版本
     */
    @Multipart
    @POST
    Observable<BaseResult<String>> getShowVersion(@Url String url, @PartMap Map<String, String> partMap);


    /**
     * 配件简要信息
     */
    @Multipart
    @POST("miot/productsimple")
    Observable<BaseResult<MiotProductSimple>> getMiotProductSimple(@PartMap Map<String, String> partMap);

    /**
     * Uses a relative path, so the request goes to the base URL plus miot/devices, and the reply
     * decodes into a list of devices.
     */
    @Multipart
    @POST(value = "miot/devices")
    Observable<BaseResult<List<MiotDevice>>> getAllMiotDevices(@PartMap Map<String, String> partMap);

    /**
     * Takes the same parameters and returns the same list type as getAllMiotDevices; only the
     * miot/devicelist path differs.
     */
    @Multipart
    @POST(value = "miot/devicelist")
    Observable<BaseResult<List<MiotDevice>>> getMiotDevices(@PartMap Map<String, String> partMap);

    /**
     * Looks up prices at a caller-chosen URL, with the request fields carried as multipart parts.
     */
    @Multipart
    @POST
    Observable<BaseResult<ProductPriceData>> getMobilePrice(@Url String url, @PartMap Map<String, String> partMap);

    /**
     * phone详情接口
     */
    @Multipart
    @POST
    Observable<BaseResult<ViewPriceData>> phoneDetailData(@Url String url, @PartMap Map<String, String> partMap);

    /**
     * 获取评论标签
     */
    @FormUrlEncoded
    @POST("miot/commenttags")
    Observable<BaseResult<CommentTagListData>> getCommentsTags(@FieldMap Map<String, String> partMap);

    /**
     * 获取评论
     */
    @FormUrlEncoded
    @POST("miot/comments")
    Observable<BaseResult<CommentListData>> getComments(@FieldMap Map<String, String> partMap);

    /**
     * AppRequest Time(应用请求时间)
     */
    @Multipart
    @POST
    Observable<BaseResult<JSONObject>> appRequestTime(@Url String url, @PartMap Map<String, String> partMap);

    /**
     * check app update
     */
    @Multipart
    @POST
    Observable<BaseResult<ApkInfo>> checkAppUpdate(@Url String url, @PartMap Map<String, String> partMap);

    /**
     * 同步数据
     */
    @Multipart
    @POST
    Observable<BaseResult<SyncInfo>> getSyncInfo(@Url String url, @PartMap Map<String, String> partMap);

    /**
     * Uses a fixed absolute URL and sends no parameters, so every call fetches the same series
     * list.
     */
    @GET("http://store-backend.example/series/getList")
    Observable<BaseResult<PadHomeModel>> getSeries();

    /**
     * Sends the map as the request body through the configured converter, not as multipart parts.
     */
    @POST("http://store-backend.example/series/getSuitList")
    Observable<BaseResult<SeriesDetailModel>> getSuitSeries(@Body Map<String, String> partMap);

    /**
     * Reads the current cart without sending any parameters of its own.
     */
    @GET("http://store-backend.example/cart/info")
    Observable<BaseResult<CartData>> getCartInfo();

    /**
     * saveCustomer, create and flush decode their reply only as a loose JsonObject, while add,
     * select, update and delete return a full CartData.
     */
    @POST("http://store-backend.example/cart/saveCustomer")
    Observable<BaseResult<JsonObject>> cartSaveCustomer(@Body Map<String, String> map);

    @POST("http://store-backend.example/cart/create")
    Observable<BaseResult<JsonObject>> cartCreate(@Body Map<String, String> map);

    /**
     * Cart changes send the caller's map as the body, and the reply carries a CartData shaped like
     * the one from getCartInfo.
     */
    @POST("http://store-backend.example/cart/add")
    Observable<BaseResult<CartData>> cartAdd(@Body Map<String, String> map);

    @POST("http://store-backend.example/cart/flush")
    Observable<BaseResult<JsonObject>> cartFlush(@Body Map<String, String> map);

    @POST("http://store-backend.example/cart/select")
    Observable<BaseResult<CartData>> cartSelect(@Body Map<String, String> map);

    @POST("http://store-backend.example/cart/update")
    Observable<BaseResult<CartData>> cartUpdate(@Body Map<String, String> map);

    @POST("http://store-backend.example/cart/delete")
    Observable<BaseResult<CartData>> cartDelete(@Body Map<String, String> map);


    /**
     * 通过url与参数获取content,适用于url与参数不一样或url一样但是参数固定
     */
    @Multipart
    @POST
    Observable<BaseResult<JsonObject>> getContent3(@Url String url, @PartMap Map<String, String> partMap);

    /**
     * 通过url与参数获取content,适用于url一样参数不一样
     */
    @GET()
    Observable<BaseResult<JsonObject>> getContent2(@Url String url, @Query("model_name") String modelName);

    /**
     * 对比机型列表
     */
    @Multipart
    @POST
    Observable<BaseResult<List<NewPhoneCompareData.ProductTypeData>>> getCompareList(@Url String url, @PartMap Map<String, String> partMap);

    /**
     * Fetches phone information from the caller's URL and parts and decodes it into MiPhoneInfo.
     */
    @Multipart
    @POST
    Observable<BaseResult<MiPhoneInfo>> getPhoneInfo(@Url String url, @PartMap Map<String, String> partMap);

    /**
     * Leaves the result as a JsonObject, for the caller to read field by field.
     */
    @Multipart
    @POST
    Observable<BaseResult<JsonObject>> getPhoneCompareWith(@Url String url, @PartMap Map<String, String> partMap);
}
