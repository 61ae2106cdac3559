/*
 * Bridges RxJava Observer events to three callbacks. onNext unwraps a BaseResult: code 200 or 0
 * passes its data, cast to V, to onSuccess, and any other code passes msg to onFailure. An item
 * that is not a BaseResult goes to onError(String) with a localized format message. Each of these
 * outcomes is also reported to ApiTrackEventUtils under the name given to the constructor. Stream
 * errors become localized messages for JSON parse failures and socket timeouts.
 */
package com.xiaomi.mihomemanager.network;

import com.google.gson.JsonSyntaxException;
import com.xiaomi.mihomelib.network.model.BaseResult;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.utils.ApiTrackEventUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.SocketTimeoutException;

public abstract class SimpleObserver<T, V> implements Observer<T> {
    Disposable disposable;
    //埋点时会使用
    private String apiName;

    public SimpleObserver(String actionName) {
        this.apiName = actionName;
    }

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
    }

    @Override
    public void onNext(T t) {
        if (t instanceof BaseResult) {
            BaseResult baseResult = (BaseResult) t;
            if (baseResult.code == 200 || baseResult.code == 0) {
                // The cast is unchecked, so data whose type doesn't match V only fails once it
                // reaches the subclass's onSuccess.
                onSuccess((V) baseResult.data);
            } else {
                onFailure(baseResult.msg);
            }
            // Tracking runs after the callback, so an exception thrown from onSuccess or onFailure
            // skips it.
            ApiTrackEventUtils.trackEvent(apiName, ((BaseResult<?>) t).code, ((BaseResult<?>) t).data, ((BaseResult<?>) t).msg);
        } else {
            onError(MiHomeApp.getContext().getResources().getString(R.string.interface_data_format_exception));
            ApiTrackEventUtils.trackEvent(apiName, -1, null, "Abnormal format of interface data");
        }
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        if (e instanceof JsonSyntaxException) {
            onError(MiHomeApp.getContext().getResources().getString(R.string.analysis_error));
        } else if (SocketTimeoutException.class.isAssignableFrom((e.getClass()))) {
            onError(MiHomeApp.getContext().getResources().getString(R.string.network_outtime));
        } else {
            // Any other error passes its raw message, which can be null.
            onError(e.getMessage());
        }
    }

    @Override
    public void onComplete() {
        disposable.dispose();
    }

    public abstract void onSuccess(V data);

    public abstract void onFailure(String msg);

    public abstract void onError(String msg);
}
