/*
 * Wraps a Retrofit GsonConverterFactory built from the caller's Gson and passes both converter
 * lookups straight to it, so replies and @Body parameters go through the same Gson and its
 * registered adapters.
 */
package com.xiaomi.mihomelib.converter;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gson converter that uses the given Gson (with the BaseResult deserializer of GsonUtils) for
 * replies and for @Body requests.
 */
public class CustomGsonConverterFactory extends Converter.Factory {

    private final GsonConverterFactory mFactory;

    /**
     * The only way to get an instance, since the constructor is private.
     */
    public static CustomGsonConverterFactory create(Gson gson) {
        return new CustomGsonConverterFactory(gson);
    }

    private CustomGsonConverterFactory(Gson gson) {
        mFactory = GsonConverterFactory.create(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The wrapped factory offers a converter for every type, so a converter factory added
        // after this one in the Retrofit builder is never asked.
        return mFactory.responseBodyConverter(type, annotations, retrofit);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
            Annotation[] methodAnnotations, Retrofit retrofit) {
        return mFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
