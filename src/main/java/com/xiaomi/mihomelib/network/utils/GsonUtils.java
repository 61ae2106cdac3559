package com.xiaomi.mihomelib.network.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.xiaomi.mihomelib.network.model.BaseResult;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 自己需要工具方法，方便自己使用
 * 配置 Gson
 */

public class GsonUtils {

    /**
     * Built once in the static block and never reassigned, so the helpers' null checks always see
     * it set.
     */
    private static Gson gson;

    static {
        GsonBuilder builder = new GsonBuilder();

        // 针对特定对象的反序列化策略
        JsonDeserializer<BaseResult> baseResultJsonDeserializer = new JsonDeserializer<BaseResult>() {
            @Override
            public BaseResult deserialize(JsonElement json, Type typeOfT,
                    JsonDeserializationContext context) throws JsonParseException {
                //可以根据需要自定义
                BaseResult result = new BaseResult();
                JsonObject jsonObject = json.getAsJsonObject();
                //特殊处理 code
                JsonElement code = jsonObject.get("code");
                if (code != null && !code.isJsonNull()) {
                    // A non-numeric code throws NumberFormatException here. The Integer adapter
                    // below is not consulted for this direct call.
                    result.code = code.getAsInt();
                }
                //特殊处理 message
                JsonElement msg = jsonObject.get("msg");
                if (msg != null && !msg.isJsonNull()) {
                    result.msg = msg.getAsString();
                }
                //特殊处理 data
                if (result.code != 200 && result.code != 0) {
                    //出错时不解析 data
                    return result;
                }

                // Only codes 200 and 0 reach this point. Any other code returns with data left
                // null.
                JsonElement data = jsonObject.get("data");
                // T, when typeOfT carries it; null for a raw BaseResult.
                Type dataType = typeOfT instanceof ParameterizedType
                        ? ((ParameterizedType) typeOfT).getActualTypeArguments()[0] : null;
                // If data is missing or JSON null, it becomes the empty string for a String T or a
                // raw BaseResult, and stays null for any other T.
                if (data != null && !data.isJsonNull()) {
                    // A primitive data value (number, boolean or string) is parsed as T, so a
                    // String T gets its string form; a raw BaseResult keeps the string form. An
                    // empty string leaves data null.
                    if (data.isJsonPrimitive()) {
                        JsonPrimitive jsonPrimitive = data.getAsJsonPrimitive();
                        //不为空可以进行解析
                        if (!TextUtils.isEmpty(jsonPrimitive.getAsString())) {
                            result.data = dataType != null ? context.deserialize(data, dataType) : jsonPrimitive.getAsString();
                        }
                    } else {
                        // Objects and non-empty arrays are parsed as T only when typeOfT carries a
                        // type argument. A raw BaseResult or an empty array leaves data null.
                        if (data.isJsonObject() || (data.isJsonArray() && ((JsonArray) data).size() > 0)) {
                            if (typeOfT instanceof ParameterizedType) {
                                Type[] actualTypeArguments = ((ParameterizedType) typeOfT).getActualTypeArguments();
                                if (actualTypeArguments.length > 0) {
                                    // E.g. for BaseResult<List<User>>, this type is List<User>.
                                    Type type = ((ParameterizedType) typeOfT).getActualTypeArguments()[0];
                                    result.data = context.deserialize(data, type);
                                }

                            }
                        }
                    }
                } else if (dataType == null || dataType == String.class) {
                    //没有data值或 "data": null 时取空字串
                    result.data = "";
                }
                return result;
            }
        };

        // 针对特定对象的反序列化策略
        JsonDeserializer<Integer> intJsonDeserializer = new JsonDeserializer<Integer>() {
            @Override
            public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                    throws JsonParseException {
                // Unparsable numbers become 0 instead of failing. It is registered for
                // Integer.class only, so primitive int fields do not use it.
                try {
                    return json.getAsInt();
                } catch (NumberFormatException ex) {
                    //如果遇到错误的数据，则取默认值
                    return 0;
                }
            }
        };

        // Null fields are written as JSON null instead of being omitted.
        builder.serializeNulls();
        builder.registerTypeAdapter(Integer.class, intJsonDeserializer);
        // Registered on the raw class, so it covers every BaseResult<T>. The generic type arrives
        // in typeOfT.
        builder.registerTypeAdapter(BaseResult.class, baseResultJsonDeserializer);
        gson = builder.create();
    }

    public static Gson getInstance() {
        return gson;
    }

    private GsonUtils() {
    }

    /**
     * 将 BEAN 转化为 json字符串
     * 不等于 toString
     *
     * @param o 对象
     * @return json 字符串
     */

    public static String GsonString(Object o) {

        return (gson != null) ? gson.toJson(o) : null;
    }

    /**
     * json字符串转化为对象
     *
     * @param json json 字符串
     * @param cls 对象
     * @param <T> 对象类型
     * @return class
     */

    public static <T> T GsonToBean(String json, Class<T> cls) {
        return (gson != null) ? gson.fromJson(json, cls) : null;
    }

    /**
     * 服务器返回List<T>
     *
     * @param json json
     * @param cls 对象的 class
     * @param <T> 具体对象
     * @return T
     */
    public static <T> List<T> GsonToList(String json, Class<T> cls) {
        List<T> list = null;
        if (gson != null) {
            // Stands for List<cls> so the element type survives erasure. E.g. GsonToList(json,
            // User.class) yields User elements rather than maps.
            Type type = new ParameterizedTypeImpl(cls);
            list = gson.fromJson(json, type);
        }
        return list;
    }

    public static <T> List<T> jsonToList(JsonArray json, Class<T> cls) {
        List<T> jsonList = null;
        if (gson != null) {
            Type type = new ParameterizedTypeImpl(cls);
            jsonList = gson.fromJson(json, type);
        }
        return jsonList;
    }

    /**
     * 转成 listMap
     *
     * @param gsonString gsonString
     * @param <T> class <T>
     * @return list<Map>
     */
    public static <T> List<Map<String, T>> GsonToListMaps(String gsonString) {
        List<Map<String, T>> list = null;
        if (gson != null) {
            // T is erased here, so values come back as Gson's defaults for Object: numbers as
            // Double and objects as maps, not as T.
            list = gson.fromJson(gsonString, new TypeToken<List<Map<String, T>>>() {
            }.getType());
        }
        return list;
    }

    /**
     * 转成 map
     *
     * @param gsonString gsonString
     * @param <T> class <T>
     * @return Map
     */
    public static <T> Map<String, T> GsonToMaps(String gsonString) {
        Map<String, T> map = null;
        if (gson != null) {
            map = gson.fromJson(gsonString, new TypeToken<Map<String, T>>() {
            }.getType());
        }
        return map;
    }

    /**
     * 从json解析为List<T>时保留泛型类型
     */
    private static class ParameterizedTypeImpl implements ParameterizedType {

        Class clazz;

        public ParameterizedTypeImpl(Class clz) {
            clazz = clz;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{clazz};
        }

        @Override
        public Type getRawType() {
            return List.class;
        }

        @Override
        public Type getOwnerType() {
            // List is a top-level type, so there is no owner type.
            return null;
        }

    }
}
