/*
 * Sends a model check for an unknown model through the app's Retrofit client and a SimpleObserver,
 * recording which of the success, failure and error callbacks runs. The test expects the failure
 * branch, carrying the server's message.
 */
package com.xiaomi.mihomemanager.network;

import static org.junit.Assert.assertEquals;

import com.xiaomi.mihomelib.network.NetworkService;
import com.xiaomi.mihomelib.network.model.BaseResult;
import com.xiaomi.mihomemanager.AppRunner;
import com.xiaomi.mihomemanager.AppTestRunner;
import com.xiaomi.mihomemanager.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Collections;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SimpleObserverTest {

    @Test
    public void serverErrorCodeReachesTheCallersFailureBranch() throws Exception {
        AppRunner.startApp("M2101K9G", "Showcase Phone A", "us", true);
        // A one-element array, so the anonymous observer can write an outcome that the test then
        // reads.
        String[] outcome = new String[1];
        NetworkService.getInstance().getRetrofit().create(MiShowApi.class)
                .getShowVersion(Constant.OVERSEAS_MISHOW_BASE_NEW_API + Constant.MODEL_CHECK,
                        Collections.singletonMap("model", "NO-SUCH-MODEL"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<BaseResult<String>, String>(Constant.MODEL_CHECK) {
                    @Override
                    public void onSuccess(String data) {
                        outcome[0] = "success " + data;
                    }

                    @Override
                    public void onFailure(String msg) {
                        outcome[0] = "failure " + msg;
                    }

                    @Override
                    public void onError(String msg) {
                        outcome[0] = "error " + msg;
                    }
                });
        // The wait's result is not asserted, because a timeout leaves null, which the equality
        // check below reports.
        AppRunner.waitFor(() -> outcome[0] != null, 10000);
        // Each callback prefixes its branch name, so this also shows which branch ran.
        assertEquals("failure unknown model NO-SUCH-MODEL", outcome[0]);
    }
}
