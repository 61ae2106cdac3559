/*
 * Reads the whole body of each 200 response into memory and inflates it when GZIPUtils finds gzip
 * headers. It then rebuilds the response with those bytes and the original content type. Other
 * status codes pass through unchanged.
 */
package com.xiaomi.mihomelib.network.interceptor;

import com.xiaomi.mihomelib.network.utils.GZIPUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 处理服务端返回的数据
 **/
public class NetWorkInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        MediaType mime;
        byte[] bodyBuffer;
        if (response.code() == 200) {
            mime = response.body().contentType();
            // bytes() consumes and closes the original body, so the response must get a new body
            // below before it is returned.
            bodyBuffer = response.body().bytes();
            if (GZIPUtils.isGzip(response.headers())) {
                bodyBuffer = GZIPUtils.uncompress(bodyBuffer);
            }
            //原body已被读取，用读取到的数据重建body
            ResponseBody body = ResponseBody.create(mime, bodyBuffer);
            response = response.newBuilder().body(body).build();
        }
        return response;
    }
}
