/*
 * Turns page, button and data-item models into Android navigation: each startActivity overload
 * reads a type string from its model, switches on it and starts the matching screen or an
 * installed app by package name, or shows a toast when the needed data or app is missing. The
 * PageModel overloads pass the page itself or one button as an extra. The DataItem path serializes
 * the item to JSON under "extra_data_item" in a Bundle that may first be filled with
 * caller-supplied string parameters. Unknown or empty types fall through without starting
 * anything.
 */
package com.xiaomi.mihomemanager.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.mihomelib.network.utils.GsonUtils;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.PageModel;
import com.xiaomi.mihomemanager.model.model3.DataItem;
import com.xiaomi.mihomemanager.ui.DetailExperienceActivity;
import com.xiaomi.mihomemanager.ui.FingerprintInputActivity;
import com.xiaomi.mihomemanager.ui.FoldMutiImageActivity;
import com.xiaomi.mihomemanager.ui.FoldVideoActivity;
import com.xiaomi.mihomemanager.ui.FullScreenImageGalleryActivity;
import com.xiaomi.mihomemanager.ui.GalleryActivity;
import com.xiaomi.mihomemanager.ui.ImageActivity;
import com.xiaomi.mihomemanager.ui.InteractionWebViewActivity;
import com.xiaomi.mihomemanager.ui.MainActivity;
import com.xiaomi.mihomemanager.ui.MoreExperienceActivity;
import com.xiaomi.mihomemanager.ui.MutiImageActivity;
import com.xiaomi.mihomemanager.ui.MutiVideoActivity;
import com.xiaomi.mihomemanager.ui.PageGalleryActivity;
import com.xiaomi.mihomemanager.ui.PhoneCompareActivity;
import com.xiaomi.mihomemanager.ui.VideoActivity;
import com.xiaomi.mihomemanager.ui.menu.MenuUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Router {
    /**
     * String codes matched against the linkType or type field of the models; the switches compare
     * them by string equality, so values must match exactly, e.g. "10" and not "010".
     */
    public static final String FUNCTION_TYPE = "1";
    public static final String PRICE_TYPE = "2";
    public static final String MORE_TYPE = "3";
    public static final String HOME_TYPE = "4";
    public static final String APP_TYPE = "5";
    public static final String VIDEO_TYPE = "6";
    public static final String IMAGE_TYPE = "7";
    public static final String COMPARE_TYPE = "8";
    public static final String IMAGE_EFFECT = "9";
    public static final String ACTIVITY_TYPE = "10";
    public static final String FINGER_PRINT_TYPE = "11";
    public static final String COLOR_CHANGE_IMAGE = "12";
    public static final String IMAGE_TYPE2 = "13";

    /**
     * Same value as FUNCTION_TYPE, so in the button overload a linkType of "1" hits this level
     * case and starts nothing.
     */
    public static final String PAGE_LEVEL_ONE = "1";

    public static final String PAGE_LEVEL_TWO = "2";

    /**
     * Routes a page by its own linkType; a null or empty type, an unknown type, or a video page
     * without a video URL starts nothing.
     */
    public static void startActivity(Context context, PageModel pageModel) {
        String clickType = pageModel.linkType;
        if (TextUtils.isEmpty(clickType)) {
            return;
        }
        switch (clickType) {
            case VIDEO_TYPE:
                if (TextUtils.isEmpty(pageModel.video)) {
                    return;
                }
                Intent intent1 = new Intent(context, VideoActivity.class);
                intent1.putExtra("extra_menu_page_info", pageModel);
                context.startActivity(intent1);
                break;
            case IMAGE_TYPE:
                Intent intent2 = new Intent(context, ImageActivity.class);
                context.startActivity(intent2);
                break;
            case PRICE_TYPE:
                Intent intent3 = new Intent(context, GalleryActivity.class);
                context.startActivity(intent3);
                break;
            case MORE_TYPE:
                // The more page lists the pages of the menu under this page's title.
                Intent intent4 = new Intent(context, MoreExperienceActivity.class);
                intent4.putExtra("extra_home_page_info", pageModel);
                intent4.putParcelableArrayListExtra("extra_more_page_info", (ArrayList<PageModel>) MenuUtil.getMenuList());
                context.startActivity(intent4);
                break;
            case HOME_TYPE:
                Intent intent5 = new Intent(context, MainActivity.class);
                context.startActivity(intent5);
                break;
            case APP_TYPE:
                // The link holds a package name; when the package manager returns no launch intent
                // for it, a toast asks the user to install the app.
                if (TextUtils.isEmpty(pageModel.link)) {
                    return;
                }
                Intent intent6 = context.getPackageManager().getLaunchIntentForPackage(pageModel.link);
                if (intent6 != null) {
                    context.startActivity(intent6);
                } else {
                    Toast.makeText(context, R.string.install_app_tip, Toast.LENGTH_SHORT).show();
                }
                break;
            case FUNCTION_TYPE:
                Intent intent7 = new Intent(context, DetailExperienceActivity.class);
                intent7.putExtra("extra_home_page_info", pageModel);
                context.startActivity(intent7);
                break;
            default:
                break;
        }
    }

    /**
     * Routes the button at position index of the page's buttonList, so index must be a valid
     * position in that list; the video case passes only that button, while the more case passes
     * the whole page.
     */
    public static void startActivity(Context context, PageModel moduleButtonInfo, int index) {
        if (moduleButtonInfo == null) {
            return;
        }
        String clickType = moduleButtonInfo.buttonList.get(index).linkType;
        String link = moduleButtonInfo.buttonList.get(index).link;
        // Only a null type returns here; an empty string reaches the switch and matches no case.
        if (clickType == null) {
            return;
        }
        switch (clickType) {
            case Router.PAGE_LEVEL_ONE:
                break;
            case PRICE_TYPE:
                Intent intent = new Intent(context, GalleryActivity.class);
                context.startActivity(intent);
                break;
            case MORE_TYPE:
                Intent moreIntent = new Intent(context, MoreExperienceActivity.class);
                moreIntent.putExtra("extra_home_page_info", moduleButtonInfo);
                moreIntent.putParcelableArrayListExtra("extra_more_page_info", (ArrayList<PageModel>) MenuUtil.getMenuList());
                context.startActivity(moreIntent);
                break;
            case HOME_TYPE:
                Intent homeIntent = new Intent(context, MainActivity.class);
                context.startActivity(homeIntent);
                break;
            case APP_TYPE:
                if (TextUtils.isEmpty(link)) {
                    return;
                }
                Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(link);
                if (appIntent != null) {
                    context.startActivity(appIntent);
                } else {
                    Toast.makeText(context, R.string.install_app_tip, Toast.LENGTH_SHORT).show();
                }
                break;
            case VIDEO_TYPE:
                if (TextUtils.isEmpty(link)) {
                    return;
                }
                Intent videoIntent = new Intent(context, VideoActivity.class);
                videoIntent.putExtra("extra_video_button_info", moduleButtonInfo.buttonList.get(index));
                context.startActivity(videoIntent);
                // The fade transition needs an Activity; other contexts start the video with the
                // default animation.
                if (context instanceof Activity) {
                    ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                break;
            case IMAGE_TYPE:
                // Sample images are read from the mm_midemo folder under Constant.PATH; when none
                // are found a toast is shown instead of an empty gallery.
                List<String> pathList = FileUtils.getImagePathFromSD(Constant.PATH+"/mm_midemo/");
                if (pathList == null || pathList.size() == 0) {
                    ToastUtils.show(context, R.string.no_sample_images);
                    return;
                }
                Intent imageIntent = new Intent(context, FullScreenImageGalleryActivity.class);
                // The cast requires the returned path list to be an ArrayList, otherwise a
                // ClassCastException is thrown.
                imageIntent.putStringArrayListExtra("extra_demo_images", (ArrayList<String>) pathList);
                context.startActivity(imageIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Convenience form with no extra parameters.
     */
    public static void startActivity(Context context, DataItem dataItem) {
        startActivityWithParams(context, dataItem, null);
    }

    /**
     * Decides the target screen from the item's level and type. A level-one item whose type is
     * empty or "home" opens the page gallery, which needs at least one child item; otherwise a
     * non-null type selects a case below, and a null type with any other level starts nothing.
     */
    public static void startActivityWithParams(Context context, DataItem dataItem, HashMap<String, String> param) {
        if(dataItem==null){
            return;
        }
        Bundle bundle = new Bundle();
        // Caller parameters go in first, so in the cases that add "extra_data_item" a parameter
        // with that key is overwritten by the serialized item.
        if (param != null) {
            withParam(bundle, param);
        }
        String stateId = dataItem.level;
        String type = dataItem.type;
        if ((TextUtils.isEmpty(type) || TextUtils.equals("home",type)) && TextUtils.equals(PAGE_LEVEL_ONE, stateId)) {
            if (dataItem.dataItemList == null || dataItem.dataItemList.size() == 0) {
                ToastUtils.show(context, R.string.data_error);
                return;
            }
            Intent intent = new Intent(context, PageGalleryActivity.class);
            bundle.putString("extra_data_item", GsonUtils.GsonString(dataItem));
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else if (type != null) {
            switch (type) {
                case VIDEO_TYPE:
                    // With no child items nothing is started.
                    if (dataItem.dataItemList != null && dataItem.dataItemList.size() > 0) {
                        Intent intent = null;
                        // One child: its source file name picks the player, e.g.
                        // "media/Dolby_Demo.mp4" gives "dolby_demo.mp4", which contains "dolby"
                        // and opens FoldVideoActivity; a source without "/" gives lastIndexOf -1,
                        // so the whole string is checked. Two or more children open
                        // MutiVideoActivity.
                        if (dataItem.dataItemList.size() <= 1) {
                            String source = dataItem.dataItemList.get(0).source;
                            String realName = source.substring(source.lastIndexOf("/") + 1).toLowerCase();
                            if (realName.contains("dolby")) {
                                intent = new Intent(context, FoldVideoActivity.class);
                            } else {
                                intent = new Intent(context, VideoActivity.class);
                            }
                        } else {
                            intent = new Intent(context, MutiVideoActivity.class);
                        }
                        bundle.putString("extra_data_item", GsonUtils.GsonString(dataItem));
                        bundle.putBoolean("extra_flag_30", true);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                    break;
                case IMAGE_EFFECT:
                case IMAGE_TYPE:
                    // IMAGE_EFFECT falls through to here, so both open the multi-image screen with
                    // the serialized item.
                    Intent intent = new Intent(context, MutiImageActivity.class);
                    bundle.putString("extra_data_item", GsonUtils.GsonString(dataItem));
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                    break;
                case COLOR_CHANGE_IMAGE:
                    // Reuses the intent variable declared in the image case above; switch cases
                    // share one scope, so that case must stay before the ones that reuse it.
                    intent = new Intent(context, MutiImageActivity.class);
                    bundle.putString("extra_data_item", GsonUtils.GsonString(dataItem));
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                    break;
                case IMAGE_TYPE2:
                    intent = new Intent(context, FoldMutiImageActivity.class);
                    bundle.putString("extra_data_item", GsonUtils.GsonString(dataItem));
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                    break;
                case PRICE_TYPE:
                    // The price and compare screens get no bundle, so caller parameters are
                    // dropped for them.
                    Intent intent3 = new Intent(context, GalleryActivity.class);
                    context.startActivity(intent3);
                    break;
                case COMPARE_TYPE:
                    Intent intent5 = new Intent(context, PhoneCompareActivity.class);
                    context.startActivity(intent5);
                    break;
                case ACTIVITY_TYPE:
                    DataItem targetItem = dataItem;
                    // Sends the first child when there is one, otherwise the item itself.
                    if (dataItem.dataItemList!=null && dataItem.dataItemList.size() > 0) {
                        targetItem = dataItem.dataItemList.get(0);
                    }
                    Intent intent6 = new Intent(context, InteractionWebViewActivity.class);
                    bundle.putString("extra_data_item", GsonUtils.GsonString(targetItem));
                    intent6.putExtras(bundle);
                    context.startActivity(intent6);
                    break;
				case APP_TYPE:
					PackageManager pm = context.getPackageManager();
					// The first child's source is used as the package name to launch; an item
					// without children does nothing.
					if (dataItem.dataItemList != null && dataItem.dataItemList.size() > 0) {
						DataItem appDataItem = dataItem.dataItemList.get(0);
						Intent appIntent = pm.getLaunchIntentForPackage(appDataItem.source);
						if (appIntent != null) {
							context.startActivity(appIntent);
						} else {
							Toast.makeText(context, R.string.install_app_tip, Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case FINGER_PRINT_TYPE:
					Intent fingerPrintIntent = new Intent(context, FingerprintInputActivity.class);
					context.startActivity(fingerPrintIntent);
					break;

				default:
					break;
            }
        }
    }

    /**
     * Copies every map entry into the bundle as a string extra; a null or empty map leaves the
     * bundle unchanged.
     */
    private static void withParam(Bundle bundle, HashMap<String, String> param) {
        if (param == null) {
            return;
        }
        if (param.size() <= 0) {
            return;
        }
        Iterator<Map.Entry<String, String>> it = param.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            bundle.putString(entry.getKey(), entry.getValue());
        }
    }

}
