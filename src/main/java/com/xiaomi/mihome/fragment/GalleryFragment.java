/*
 * Shows a price picture and, when the service holds a QR string, a QR thumbnail that opens a
 * larger dialog, plus a button into the smart-home app's package. The picture URL and the QR
 * string both come from the static MiHomeManagerService.sInfo. A background thread writes the QR
 * image once to QR.jpg in the service folder, and the dialog rereads it from disk. While its view
 * exists the fragment is registered on EventBus, so product-change events rerun productRefresh, as
 * each resume does, to redraw the smart-control row from the stored product name.
 */
package com.xiaomi.mihome.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.xiaomi.mihome.background.MiHomeManagerService;
import com.xiaomi.mihome.model.GalleryFragmentEvent;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.ScreenSaverActivity;
import com.xiaomi.mihomemanager.SettingsActivity;
import com.xiaomi.utils.DensityUtil;
import com.xiaomi.utils.FileUtils;
import com.xiaomi.utils.Preference;
import com.xiaomi.utils.QRCodeUtil;
import com.xiaomi.utils.ToastUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GalleryFragment extends Fragment {

    /**
     * Folder where downloaded pictures are looked up by file name; built once, when the class
     * loads, from ScreenSaverActivity.PATH.
     */
    private static String imgPath = ScreenSaverActivity.PATH + "/Download/";
    private ImageView mImgView;
    ImageView qr_iamge;
    /**
     * Created for each view in onCreateView and dismissed in onPause, so the QR dialog does not
     * stay open while the fragment is paused.
     */
    private AlertDialog myDialog = null;
    private static Bitmap qr_bitmap;

    private LinearLayout mSmartContainer;
    private Button mGotoSmartHome;
    public static GalleryFragment newInstance() {
        GalleryFragment fragment = new GalleryFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_fragment, container, false);
        // Balanced by unregister in onDestroyView; EventBus rejects registering one subscriber
        // twice, so the pair must stay matched when the view is recreated.
        EventBus.getDefault().register(this);
        mImgView = (ImageView)view.findViewById(R.id.gallery);
        qr_iamge = (ImageView)view.findViewById(R.id.qr_image);
        myDialog = new AlertDialog.Builder(getActivity()).create();
        // The thumbnail is made visible and wired up only when the service has a non-empty QR
        // string.
        if(MiHomeManagerService.sInfo != null && MiHomeManagerService.sInfo.qr_code != null && !TextUtils.isEmpty(MiHomeManagerService.sInfo.qr_code)) {
            qr_iamge.setVisibility(View.VISIBLE);
            qr_iamge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs before QR.jpg is checked or written in the service folder.
                    MiHomeManagerService.checkFolderExist();
                    if (FileUtils.isFileExist(MiHomeManagerService.folderPath + "QR.jpg")
                            || !QRCodeUtil.createQRImage(MiHomeManagerService.sInfo.qr_code, DensityUtil.dip2px(200), DensityUtil.dip2px(200),
                                BitmapFactory.decodeResource(getResources(), R.drawable.xiaomi_avatar),
                                MiHomeManagerService.folderPath + "QR.jpg")) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog must be shown before its window takes the custom
                                // layout, and the big image is decoded from QR.jpg on every tap
                                // rather than kept in memory.
                                myDialog.show();
                                myDialog.getWindow().setContentView(R.layout.qrcode_fragment);
                                ImageView qr_image_big = (ImageView)myDialog.getWindow().findViewById(R.id.qr_big_img);
                                qr_image_big.setImageBitmap(BitmapFactory.decodeFile(MiHomeManagerService.folderPath + "QR.jpg"));
                            }
                        });
                    }
                }
            });

            // Pre-generates QR.jpg off the main thread as a 200 dp square with the avatar bitmap
            // passed in, and skips the work when the file is already on disk.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (MiHomeManagerService.sInfo.qr_code != null && !FileUtils.isFileExist(MiHomeManagerService.folderPath + "QR.jpg")) {
                        QRCodeUtil.createQRImage(MiHomeManagerService.sInfo.qr_code, DensityUtil.dip2px(200), DensityUtil.dip2px(200),
                                BitmapFactory.decodeResource(getResources(), R.drawable.xiaomi_avatar),
                                MiHomeManagerService.folderPath + "QR.jpg");
                    }
                }
            }).start();
        }
        if (MiHomeManagerService.sInfo != null) {
        // The local file name is the URL's last path segment, so a URL ending in /pics/price.jpg
        // maps to imgPath + price.jpg.
        String splashFile = MiHomeManagerService.sInfo.price_pic_url.substring(MiHomeManagerService.sInfo.price_pic_url.lastIndexOf("/")+1);
        if (! FileUtils.isFileExist(imgPath + splashFile)){
            // Not on disk yet: the placeholder shows while Picasso loads from the network, and the
            // service is asked to download the file for next time.
            Picasso.with(getActivity()).load(MiHomeManagerService.sInfo.price_pic_url).placeholder(R.drawable.default_pic_large).into(mImgView);
            MiHomeManagerService.downFailedFile(MiHomeManagerService.sInfo.price_pic_url, 0);
        }else{
            // NO_CACHE and NO_STORE make Picasso skip its memory cache, so the file's current
            // contents are read from disk each time.
            Picasso.with(getActivity()).load(new File(imgPath + splashFile)).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(mImgView);
        }
        }

        mSmartContainer = (LinearLayout)view.findViewById(R.id.smart_control_container);
        mGotoSmartHome = (Button)view.findViewById(R.id.goto_smarthome);
        return view;
    }


    @Override
    public void onResume() {
        // Refreshing on every resume picks up a product name changed elsewhere while this fragment
        // was hidden.
        productRefresh();
        super.onResume();
    }

    @Override
    public void onPause() {
        myDialog.dismiss();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();

    }

    /**
     * Hides the smart-control row when no product name is stored or the name equals the mi_phone
     * string; otherwise it labels the button with the name and sets its click handling. It uses
     * views found in onCreateView, so it must run after the view exists.
     */
    public void productRefresh() {
        String productName = Preference.getStringPref(MiHomeApp.getContext(), SettingsActivity.SMART_PRODUCT_NAME,"");
        if (TextUtils.isEmpty(productName) || TextUtils.equals(productName, getActivity().getString(R.string.mi_phone))) {
            mSmartContainer.setVisibility(View.GONE);
        } else {
            mSmartContainer.setVisibility(View.VISIBLE);
            mGotoSmartHome.setText(MiHomeApp.getContext().getString(R.string.goto_smarthome_button_text,productName));
            mGotoSmartHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String did = Preference.getStringPref(getActivity(), "smarthome_device_id", "");
                    String model = Preference.getStringPref(getActivity(), "smarthome_device_model", "");
                    // Without both a stored device id and model there is no device page to open,
                    // so it launches the package's main screen instead, or shows a toast if that
                    // package is not installed.
                    if (TextUtils.isEmpty(did) || TextUtils.isEmpty(model)) {
                        Intent it = getActivity().getPackageManager().getLaunchIntentForPackage("com.xiaomi.smarthome");
                        if (it != null) {
                            startActivity(it);
                            getActivity().finish();
                        } else {
                            ToastUtils.show(getActivity(), getString(R.string.no_smart_home));
                        }
                    } else {
                        // With both values, a VIEW intent limited to that package opens a device
                        // page whose path holds the model and whose query holds the id; the host
                        // activity finishes after either launch.
                        Intent intent = new Intent();
                        intent.setPackage("com.xiaomi.smarthome");
                        intent.setData(Uri.parse("http://home.mi.com/device/" + model + "/?did=" + did));
                        intent.setAction("android.intent.action.VIEW");
                        startActivity(intent);
                        getActivity().finish();
                    }
                }
            });
        }
    }

    @Subscribe
    public void onEvent(GalleryFragmentEvent event){
        // Only the product_change message triggers a refresh; any other message is ignored.
        if ("product_change".equals(event.getMsg())) {
            productRefresh();
        }
    }
}
