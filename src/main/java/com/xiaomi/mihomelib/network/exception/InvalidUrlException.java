/*
 * Unchecked exception whose message carries the offending URL, or a fixed placeholder when that
 * URL is null or empty.
 */
package com.xiaomi.mihomelib.network.exception;

import android.text.TextUtils;

public class InvalidUrlException extends RuntimeException{

    public InvalidUrlException(String url){
        super("You've configured an invalid url : " + (TextUtils.isEmpty(url)?"EMPTY_OR_NULL_URL":url) );
    }
}
