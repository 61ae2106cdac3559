/*
 * Lets one request choose its own server. A url_name header supplies a URL whose scheme, host and
 * port replace the request's, while the path and query are kept. The header is removed before
 * sending, and requests without it pass through untouched.
 */
package com.xiaomi.mihomelib.network.interceptor;

import java.io.IOException;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/***
 *多url拦截器，通过请求头中的url来改变BaseUrl
 * 例： @Headers(URL_NAME+":"+"https://api.example")
 *
 **/
public class MutiBaseUrlInterceptor implements Interceptor {

    public static final String URL_NAME = "url_name";

    @Override
    public Response intercept(Chain chain) throws IOException {
        //获取request
        Request request = chain.request();
        //从request中获取原有的HttpUrl实例oldHttpUrl
        HttpUrl oldHttpUrl = request.url();
        //获取request的创建者builder
        Request.Builder builder = request.newBuilder();
        //从request的头中获取要切换的服务器的url
        List<String> urlList = request.headers(URL_NAME);
        // When several url_name headers are present, only the first one is used.
        if (urlList.size() > 0) {
            //如果有就先移除这个header
            builder.removeHeader(URL_NAME);
            //获取要切换的新的HttpUrl实例newUrl
            HttpUrl newUrl = HttpUrl.parse(urlList.get(0));
            //获取修改访问服务器地址的HttpUrl.Builder实例newHttpUrlBuilder
            HttpUrl.Builder newHttpUrlBuilder = oldHttpUrl.newBuilder()
                .scheme(newUrl.scheme())
                .host(newUrl.host())
                .port(newUrl.port());
            HttpUrl newFullUrl = newHttpUrlBuilder.build();
            Request nbRequest = builder.url(newFullUrl).build();
            return chain.proceed(nbRequest);
        }
        return chain.proceed(request);
    }
}
