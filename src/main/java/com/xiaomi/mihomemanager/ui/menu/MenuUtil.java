/*
 * Static helpers for the floating menu. They open and close MenuActivity by intent, save and load
 * the menu's page list as JSON in preferences under the key menu_data, and add or remove a
 * FloatMenuView as a small overlay window. The window sits near the right edge, at the top or
 * bottom depending on sInfo.pattern.
 */
package com.xiaomi.mihomemanager.ui.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.xiaomi.mihomelib.network.utils.GsonUtils;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.model.PageModel;
import com.xiaomi.mihomemanager.service.MiHomeManagerService;
import com.xiaomi.mihomemanager.utils.DensityUtil;
import com.xiaomi.mihomemanager.utils.Device;
import com.xiaomi.mihomemanager.utils.Preference;

import java.util.ArrayList;
import java.util.List;

public class MenuUtil {

    public static void startMenuActivity(Context context) {
        Intent intent = new Intent(context, MenuActivity.class);
        context.startActivity(intent);
    }

    /**
     * Closing goes through startActivity with the extra, which MenuActivity.onNewIntent turns into
     * a finish, or MenuActivity.onCreate when no menu is on top.
     */
    public static void closeMenuActivity(Context context) {
        Intent intent = new Intent(context, MenuActivity.class);
        intent.putExtra(MenuActivity.CLOSE_MENU_ACTIVITY, true);
        context.startActivity(intent);
    }

    /**
     * A null list is ignored, leaving the stored JSON as it was.
     */
    public static void saveMenuList(List<PageModel> pageModelList) {
        if (pageModelList == null) return;
        Preference.setStringPref(MiHomeApp.getContext(), "menu_data",
                GsonUtils.GsonString(pageModelList));
    }

    /**
     * Returns null, not an empty list, when nothing is stored. Otherwise it parses the stored text
     * as a JSON array and converts each element, in order, to a PageModel with the shared Gson
     * instance. A stored value that isn't an array makes getAsJsonArray throw
     * IllegalStateException.
     */
    public static List<PageModel> getMenuList() {
        String data = Preference.getStringPref(MiHomeApp.getContext(),
                "menu_data", "");
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        List<PageModel> pageModelList = new ArrayList<>();
        JsonElement element = new JsonParser().parse(data);
        for (JsonElement menu : element.getAsJsonArray()) {
            PageModel pageModel = GsonUtils.getInstance().fromJson(menu, PageModel.class);
            pageModelList.add(pageModel);
        }
        return pageModelList;
    }

    /**
     * Failures from WindowManager, such as a missing overlay permission or a view that is already
     * added, are printed and swallowed, so callers get no signal.
     */
    public static void showFloatMenu(Context context, FloatMenuView floatMenuView) {
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(floatMenuView, getWindowParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dismissFloatMenu(Context context, FloatMenuView floatMenuView) {
        if (floatMenuView == null) return;
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(floatMenuView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static WindowManager.LayoutParams getWindowParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        params.format = PixelFormat.RGBA_8888;
        // The window never takes focus, and touches outside its bounds pass to the windows behind
        // it.
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.START | Gravity.TOP;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // With START|TOP gravity, x and y are offsets from the top-left corner. x leaves 43.3 dp
        // at the right edge, for example about 950 px on a 1080 px wide screen at density 3.
        params.x = Device.DISPLAY_WIDTH - DensityUtil.dip2px(43.3f);
        if (MiHomeManagerService.sInfo.pattern == 0) {
            params.y = DensityUtil.dip2px(20);
        } else {
            params.y = Device.DISPLAY_HEIGHT - DensityUtil.dip2px(50);
        }
        return params;
    }

}
