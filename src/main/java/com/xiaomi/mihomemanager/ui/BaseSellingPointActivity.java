/*
 * Base for screens that receive a DataItem as JSON in the "extra_data_item" intent extra and use
 * its parentTitle as the analytics title. A show event is tracked at the end of onCreate and a
 * second one, with time on screen, when finish() runs. Both use the event name "KSP_show" and
 * differ in the tip value and the added duration.
 */
package com.xiaomi.mihomemanager.ui;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.xiaomi.mihomelib.network.utils.GsonUtils;
import com.xiaomi.mihomemanager.model.model3.DataItem;
import com.xiaomi.mihomemanager.onetrack.OneTrackAnalytics;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseSellingPointActivity extends BaseActivity {

    private String title;
    private long spendTime;
    protected DataItem dataItem;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String json = this.getIntent().getExtras().getString("extra_data_item");
        if (!TextUtils.isEmpty(json)) {
            dataItem = GsonUtils.getInstance().fromJson(json, DataItem.class);
            if (dataItem != null) {
                this.title = dataItem.parentTitle;
            }
        }
        recordViewStat();
        spendTime = System.currentTimeMillis();
    }

    @Override
    public void finish() {
        recordViewedStat();
        super.finish();
    }

    public void recordViewStat() {
        Map<String, Object> event = new HashMap<>();
        event.put("title", title);
        event.put("tip", "148.0.0.0.2744");
        OneTrackAnalytics.track("KSP_show", event);
    }

    public void recordViewedStat() {
        Map<String, Object> event = new HashMap<>();
        // Whole seconds by integer division: 4,900 ms on screen gives 4. Nothing is recorded if
        // the activity ends without finish() being called.
        event.put("duration", (System.currentTimeMillis() - spendTime) / 1000);
        event.put("title", title);
        event.put("tip", "148.0.0.0.2745");
        OneTrackAnalytics.track("KSP_show", event);
    }
}
