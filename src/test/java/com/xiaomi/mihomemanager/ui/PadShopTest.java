/*
 * Robolectric tests of the pad shop from its home to a submitted order. They cover the series list
 * with each series' suits, and the cart's quantities, selection and totals. They also cover the
 * purchase limit, the required customer form, and the success screen whose QR code holds the cart
 * id. Every test resets through PadShop.newProcess, starts with PadShop.startPad, and then
 * compares what the screen shows with the server's copy read through PadShop.serverCart. The
 * private helpers at the end click inside cart rows, gather a dialog's texts, find its buttons by
 * label and decode QR images with ZXing.
 */
package com.xiaomi.mihomemanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.xiaomi.mihomemanager.AppRunner;
import com.xiaomi.mihomemanager.AppTestRunner;
import com.xiaomi.mihomemanager.ChannelApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.CartData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = ChannelApp.class)
public class PadShopTest {

    @Before
    public void setUp() {
        PadShop.newProcess();
    }

    @Test
    public void shopHomeListsTheSeriesAndEachSeriesItsSuits() throws Exception {
        PadShop.startPad(null);
        Activity home = PadShop.launch();
        assertEquals(PadShopMainActivity.class, home.getClass());
        RecyclerView series = PadShop.rows(home, R.id.series_list, 2);
        // The two series names appear in screen order, each ended by a newline.
        assertEquals("Pad 5 series\nAccessories\n", AppRunner.texts(home));

        // Row 1 is the second series, Accessories.
        Activity suits = PadShop.open(series, 1);
        assertEquals(PadShopSeriesActivity.class, suits.getClass());
        PadShop.rows(suits, R.id.series_detail_list, 2);
        assertEquals("Accessories\nSmart Pen\nKeyboard\nChoose another series\n", AppRunner.texts(suits));
    }

    @Test
    public void cartIsCreatedOnTheFirstAddAndShowsEachChangeWithItsTotals() throws Exception {
        PadShop.startPad(null);
        // the pad with its pen: one cart, two rows
        ShoppingCartActivity cart = PadShop.addSuit(PadShop.launch(), 0, 1, 2, 2);
        // sCartId is static on the cart screen, so the id created by the first add can be read
        // here and matched against the server's cart.
        String cartId = ShoppingCartActivity.sCartId;
        assertEquals(cartId, PadShop.serverCart().mCartInfo.cartId);
        RecyclerView rows = PadShop.rows(cart, R.id.shoppingcart_recyclerview, 2);
        // One pad at 349.00 plus one pen at 79.00 gives the 428.00 total for two selected
        // products.
        assertTrue(AppRunner.texts(cart).startsWith("Pad 5 series\nPad 5 with pen\n"
                + "Showcase Pad 5 6GB+128GB\n¥349.00\n−\n1\n+\n¥349.00\n"
                + "Smart Pen\n¥79.00\n−\n1\n+\n¥79.00\n"
                + "Select all\n2 products selected\n¥428.00\n"));
        CheckBox all = cart.findViewById(R.id.shoppingcart_allselect_cb);
        assertTrue(all.isChecked());

        // a second pad
        click(rows, 0, R.id.product_add_btn);
        // Two pads make 2 × 349.00 = 698.00, and the pen brings the total to 777.00 over three
        // products.
        PadShop.waitForText(cart, "3 products selected\n¥777.00\n");
        assertTrue(AppRunner.texts(cart).contains("¥349.00\n−\n2\n+\n¥698.00\n"));
        // the pen left out of the order
        click(rows, 1, R.id.shoppingcart_item_cb);
        // Leaving out the pen keeps only the two pads at 698.00, and the select-all box clears
        // itself.
        PadShop.waitForText(cart, "2 products selected\n¥698.00\n");
        assertFalse(all.isChecked());
        // all selected again
        all.performClick();
        PadShop.waitForText(cart, "3 products selected\n¥777.00\n");
        assertTrue(all.isChecked());
        // back to one pad
        click(rows, 0, R.id.product_remove_btn);
        // One pad and the pen again: 349.00 + 79.00 = 428.00.
        PadShop.waitForText(cart, "2 products selected\n¥428.00\n");
        // the pen at one asks before it goes
        click(rows, 1, R.id.product_remove_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Decreasing a row whose quantity is already one asks for confirmation before the row is
        // removed.
        assertTrue(dialogTexts(dialog).startsWith("Remove this product from the cart?\nCancel\nOK\n"));
        button(dialog, "OK").performClick();
        PadShop.waitForText(cart, "1 products selected\n¥349.00\n");
        assertEquals(1, rows.getAdapter().getItemCount());

        CartData server = PadShop.serverCart();
        assertEquals(cartId, server.mCartInfo.cartId);
        // The server holds the same single product and total, which shows each change was sent and
        // not only drawn.
        assertEquals(1, server.mCartInfo.cartProductMap.size());
        assertEquals("349.00", server.mCartInfo.totalPrice);
    }

    @Test
    public void orderIsSubmittedWithTheCustomerAndEmployeeAndItsCartShownAsQr() throws Exception {
        PadShop.startPad("20210001");
        // the shop home opens at once, and again once the account has signed in
        assertEquals(PadShopMainActivity.class, PadShop.launch().getClass());
        Activity home = AppRunner.waitForNext(5000);
        assertEquals(PadShopMainActivity.class, home.getClass());
        ShoppingCartActivity cart = PadShop.addSuit(home, 0, 1, 2, 2);
        String cartId = ShoppingCartActivity.sCartId;
        cart.findViewById(R.id.shoppingcart_submit_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialogTexts(dialog).startsWith("Customer details\n"));
        ((EditText) dialog.findViewById(R.id.customer_name_et)).setText("Li Lei");
        EditText tel = dialog.findViewById(R.id.customer_tel_et);
        // Appending one digit at a time mirrors typing, so the 3-4-4 spacing is applied as the
        // text grows.
        for (char digit : "13812345678".toCharArray()) {
            tel.append(String.valueOf(digit));
        }
        // typed in groups of 3-4-4
        assertEquals("138 1234 5678", tel.getText().toString());
        button(dialog, "OK").performClick();

        // Allows up to 10 s for the submission to reach the success screen.
        Activity success = AppRunner.waitForNext(10000);
        assertEquals(SubmitSuccessActivity.class, success.getClass());
        assertFalse(dialog.isShowing());
        assertTrue(cart.isFinishing());
        // Submitting resets the static cart id to the empty string.
        assertEquals("", ShoppingCartActivity.sCartId);
        assertEquals(cartId, success.getIntent().getStringExtra("extra_pad_cart_id"));
        // The success screen's QR image decodes back to the submitted cart's id.
        assertEquals(cartId, decodeQr(((ImageView) success.findViewById(R.id.submit_scan_code_img))));
        assertTrue(AppRunner.texts(success).startsWith("Order submitted\nScan"));

        CartData server = PadShop.serverCart();
        assertEquals(cartId, server.mCartInfo.cartId);
        assertEquals("Li Lei", server.mCustomerInfo.name);
        // The server keeps the phone number without the spaces shown in the field.
        assertEquals("13812345678", server.mCustomerInfo.tel);
        // The order's employee is the account id passed to startPad.
        assertEquals("20210001", server.mOrderInfo.employeeId);
        assertEquals("MI0102", server.mOrderInfo.orgId);

        // the countdown returns to the shop home
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(89));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(PadShopMainActivity.class, AppRunner.launchNext().getClass());
    }

    @Test
    public void cartKeepsTheLimitsAndTheFormNeedsEveryField() throws Exception {
        PadShop.startPad(null);
        // the pad alone, limited to three
        ShoppingCartActivity cart = PadShop.addSuit(PadShop.launch(), 0, 0, 2, 2);
        RecyclerView rows = PadShop.rows(cart, R.id.shoppingcart_recyclerview, 1);
        click(rows, 0, R.id.product_add_btn);
        // Each add is awaited so that the next click sees the updated quantity.
        PadShop.waitForText(cart, "2 products selected");
        click(rows, 0, R.id.product_add_btn);
        PadShop.waitForText(cart, "3 products selected");
        click(rows, 0, R.id.product_add_btn);
        // A fourth add is refused with a toast.
        assertEquals("Purchase limit reached. Maximum quantity: 3", ShadowToast.getTextOfLatestToast());
        AppRunner.waitFor(() -> false, 500);
        // The 500 ms wait gives any late request time to reach the server, which must still hold
        // exactly three.
        assertEquals(3, PadShop.serverCart().mCartInfo.totalQuantity);

        // nothing selected: no form
        click(rows, 0, R.id.shoppingcart_item_cb);
        PadShop.waitForText(cart, "0 products selected");
        cart.findViewById(R.id.shoppingcart_submit_tv).performClick();
        assertEquals("No product is selected", ShadowToast.getTextOfLatestToast());
        // No dialog was shown earlier in this test, so none is the latest.
        assertNull(ShadowDialog.getLatestDialog());

        // an empty field keeps the form open and sends nothing
        click(rows, 0, R.id.shoppingcart_item_cb);
        PadShop.waitForText(cart, "3 products selected");
        cart.findViewById(R.id.shoppingcart_submit_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.customer_name_et)).setText("Li Lei");
        button(dialog, "OK").performClick();
        assertEquals("Please fill in all customer details", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        AppRunner.waitFor(() -> false, 500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // The customer info is still null on the server, so the form sent nothing.
        assertNull(PadShop.serverCart().mCustomerInfo);

        // left alone for 90 s, the cart returns to the shop home
        button(dialog, "Cancel").performClick();
        // 91 s of main-looper time passes the 90 s idle timeout of the cart screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        assertEquals(PadShopMainActivity.class, AppRunner.launchNext().getClass());
    }

    /**
     * The row at position must already be laid out; otherwise findViewHolderForAdapterPosition
     * returns null and the click throws.
     */
    private static void click(RecyclerView rows, int position, int viewId) {
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
    }

    /**
     * Walks the dialog's decor view depth first and returns its visible, non-empty labels in
     * layout order, each ended by a newline.
     */
    private static String dialogTexts(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is left out so that typed input never mixes with the dialog's labels.
        if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * findViewsWithText matches any view whose text contains the label, ignoring case, so the loop
     * keeps only an exact match; an AssertionError is thrown if there is none.
     */
    private static TextView button(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(text)) {
                return (TextView) view;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * Reads the image's bitmap as ARGB pixels and decodes it with ZXing's QR reader; the cast
     * throws for a drawable that is not a BitmapDrawable, and the decode throws for an unreadable
     * code.
     */
    private static String decodeQr(ImageView image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
