/*
 * Tests the product detail screen that the splash opens when a bound device's SKU is stored.
 * startWithSku writes the SKU, device id and model to preferences before launching. A known SKU
 * shows the product, its two introduce tabs and its reviews; it also opens a QR screen for
 * ordering and sends a view intent to the smart home app whose address carries the stored model
 * and device id. An unknown SKU shows the no-data block and leads to the settings choice screen,
 * which lists the stored SKU.
 */
package com.xiaomi.mihomemanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.xiaomi.mihomemanager.AppRunner;
import com.xiaomi.mihomemanager.AppTestRunner;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.utils.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProductDetailActivityTest {

    /** Starts the app as a device with a bound device's SKU stored, and returns the screen it opens. */
    static Activity startWithSku(String sku) throws Exception {
        MiHomeApp app = AppRunner.startApp("M2101K9G", "Phone 11T", "us", true);
        RuntimeEnvironment.setQualifiers("w411dp-h891dp-port-xhdpi");
        // All three values are written before the launch, so they are already stored when the
        // splash starts.
        Preference.setStringPref(app, "pref_show_mj_device_sku", sku);
        Preference.setStringPref(app, "pref_show_mj_device_did", "100001");
        Preference.setStringPref(app, "pref_show_mj_device_model", "lamp.demo.v1");
        AppRunner.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Allows 5 s for the splash to start its next screen.
        return AppRunner.waitForNext(5000);
    }

    /** The visible view showing exactly this text. */
    static View visibleText(Activity activity, String text) {
        // Only touchable views are searched, so plain labels never match. isShown also rejects
        // views with a hidden ancestor, and contentEquals compares the CharSequence without
        // converting it to a String.
        for (View view : activity.getWindow().getDecorView().getTouchables()) {
            if (view instanceof android.widget.TextView && view.isShown()
                    && text.contentEquals(((android.widget.TextView) view).getText())) {
                return view;
            }
        }
        // The error lists the screen's texts, to show what was there instead.
        throw new AssertionError(text + " not shown in\n" + AppRunner.texts(activity));
    }

    @Test
    public void storedSkuOpensTheDetailWithItsTabsOrderQrAndTheDeviceInTheSmartHomeApp() throws Exception {
        Activity detail = startWithSku("SKU10001");
        assertEquals(ProductDetailActivity.class, detail.getClass());
        // Waits for a late detail block before reading all the texts in one go.
        PadShop.waitForText(detail, "Low power");
        String texts = AppRunner.texts(detail);
        for (String shown : new String[]{"Desk Lamp", "Colour", "White", "Green", "¥39", "¥59", "Standard", "Pro",
                "Free shipping", "Quiet", "Overview", "Specs", "Under 40 dB", "Try the device", "Buy now"}) {
            assertTrue(shown + " in\n" + texts, texts.contains(shown));
        }

        // the second introduce tab swaps the detail blocks
        visibleText(detail, "Specs").performClick();
        PadShop.waitForText(detail, "10 W");
        // The first tab's noise figure disappears once the Specs block shows.
        assertFalse(AppRunner.texts(detail).contains("Under 40 dB"));
        // the reviews at the end of the list: satisfaction, tags and the first comments
        RecyclerView list = detail.findViewById(R.id.rv_product);
        // Scrolling to the last row lays out the review rows, so their texts become readable.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        PadShop.waitForText(detail, "Satisfaction: 69%\nBright\nGood value\nEasy to set up\nUser 1");

        detail.findViewById(R.id.fl_to_order).performClick();
        Activity qr = AppRunner.launchNext();
        assertEquals(GoQrcodeActivity.class, qr.getClass());
        assertTrue(AppRunner.texts(qr).contains("Desk Lamp\nDesk Lamp for every home"));
        // The QR bitmap is decoded the same way as PadShopTest's decodeQr does it.
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        // The decoded order address ends in 10001, the same number that appears in the stored SKU.
        assertEquals("http://store-backend.example/order/10001", content);
        qr.findViewById(R.id.tv_check_detail).performClick();
        assertTrue(qr.isFinishing());

        detail.findViewById(R.id.fl_to_experience).performClick();
        // getNextStartedActivity takes the intent from the queue instead of starting it, so no
        // other app is needed.
        Intent experience = shadowOf(detail.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, experience.getAction());
        assertEquals("com.xiaomi.smarthome", experience.getPackage());
        // The stored model becomes a path segment and the stored device id the did parameter.
        assertEquals("https://home.mi.com/device/lamp.demo.v1/?did=100001", experience.getDataString());
    }

    @Test
    public void skuWithoutProductShowsNoDataAndLeadsToTheSettingsChoice() throws Exception {
        Activity detail = startWithSku("SKU99999");
        // Allows 10 s for the unknown SKU's lookup to end with the no-data block shown.
        assertTrue(AppRunner.waitFor(() -> detail.findViewById(R.id.ll_no_data).isShown(), 10000));
        assertFalse(detail.findViewById(R.id.ll_data_container).isShown());

        detail.findViewById(R.id.tv_to_bind_device).performClick();
        // The detail screen finishes itself as it opens the settings choice.
        assertTrue(detail.isFinishing());
        Activity select = AppRunner.launchNext();
        assertEquals(SettingSelectActvity.class, select.getClass());
        String texts = AppRunner.texts(select);
        assertTrue(texts, texts.contains("Current phone\nPhone 11T\nDisplayed device\nPhone 11T"));
        // The choice screen shows the SKU stored by startWithSku.
        assertTrue(texts, texts.contains("Bound device\nNo device is bound\nDevice SKU\nSKU99999"));
    }
}
