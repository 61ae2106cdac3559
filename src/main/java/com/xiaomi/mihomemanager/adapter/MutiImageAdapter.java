/*
 * Supplies the pages of a pager from a list of DataItem entries, choosing one of three layouts by
 * each item's type string. Mask and plain-image pages only load their source URL through Fresco,
 * with GIF sources set to play automatically. Colour pages fill titles and notes, a horizontal
 * strip of colour swatches, an optional background, and a main image that cross-fades to the next
 * picture on each tap. The pictures for those fades are downloaded on a background thread, and a
 * per-bind token on the holder keeps a stale download from enabling a view that has since been
 * rebound to another page.
 */
package com.xiaomi.mihomemanager.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.model3.DataItem;
import com.xiaomi.mihomemanager.utils.DensityUtil;
import com.xiaomi.mihomemanager.utils.DrawableUtil;
import com.xiaomi.mihomemanager.widget.Mask.MaskProgressView;
import com.xiaomi.mihomemanager.widget.OxygenTextView;

import java.util.ArrayList;
import java.util.List;

public class MutiImageAdapter extends RecyclingPagerAdapter {
    private Context context;
    /**
     * Values returned by getItemViewType; UNKNOW_TYPE is returned for any other type string and
     * has no layout in getView.
     */
    private static final int SPECIAL_TYPE = 0;
    private static final int IMAGE_TYPE = 1;
    private static final int COLOR_IMAGE = 2;
    private static final int UNKNOW_TYPE = -1;
    /**
     * Replaced by the constructor's list, so the adapter reads the caller's list itself rather
     * than a copy.
     */
    private List<DataItem> data = new ArrayList();
    /**
     * Tap counter for the colour cross-fade, starting at 1; it lives on the adapter, so every
     * colour page advances the same counter.
     */
    private int count = 1;//记录点击数


    public MutiImageAdapter(Context context,List<DataItem> dataItems){
        this.context = context;
        this.data = dataItems;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        Object holder;
        // A recycled view already carries its holder in its tag, so layouts are inflated and
        // holders built only when no view is passed in.
        if (view == null) {
            int type = getItemViewType(position);
            switch (type){
                case SPECIAL_TYPE:
                    view = LayoutInflater.from(context).inflate(R.layout.special_effect_image_item, container, false);
                    holder = new MaskViewHolder(view);
                    view.setTag(holder);
                    break;
                case IMAGE_TYPE:
                    view = LayoutInflater.from(context).inflate(R.layout.normal_effect_image_item, container, false);
                    holder = new ImageViewHolder(view);
                    view.setTag(holder);
                    break;
                case COLOR_IMAGE:
                    view = LayoutInflater.from(context).inflate(R.layout.layout_color_page_info, container, false);
                    holder = new ColorImageViewHolder(view);
                    view.setTag(holder);
                    break;

            }
        }

        // Reached with a null view only when no view was passed in and the type matched no case,
        // such as UNKNOW_TYPE.
        if (view == null) {
            return null;
        }

        // The holder's class, not the item's current type, picks the binding branch below, so a
        // passed-in view is bound according to the layout it was built for.
        Object holderObj = view.getTag();
        if (holderObj instanceof MaskViewHolder) {
            //蒙板
            DraweeController draweeController = setDraweeController(data.get(getPosition(position)).source);
            ((MaskViewHolder) holderObj).specialImg.setController(draweeController);
        } else if (holderObj instanceof ImageViewHolder) {
            //静态图片
            if (!data.get(getPosition(position)).source.endsWith("gif")) {
                // Non-GIF sources go through an ImageRequest with the same resize limits as
                // setDraweeController; a source ending in gif instead uses a plain URI with
                // automatic animation playback.
                ImageRequest request;
                request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(data.get(getPosition(position)).source)).setResizeOptions(new ResizeOptions(2048, 4096, 4096)).build();
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .build();
                ((ImageViewHolder) holderObj).normalImg.setController(controller);
            } else {
                //GIF
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(data.get(getPosition(position)).source))
                        .setAutoPlayAnimations(true)
                        .build();
                ((ImageViewHolder) holderObj).normalImg.setController(controller);
            }
        } else if (holderObj instanceof ColorImageViewHolder){
            // Collects only pictures with a non-empty picUri; its size drives the fade cycle and
            // the decoration, while the swatch adapter gets the unfiltered pictures list.
            List<String> urls = new ArrayList<>();

            if (data.get(getPosition(position)).pictures != null && data.get(getPosition(position)).pictures.size() > 0) {
                for (DataItem.Picture picture : data.get(getPosition(position)).pictures) {
                    if (!TextUtils.isEmpty(picture.picUri)) {
                        urls.add(picture.picUri);
                    }
                }
            }

            ((ColorImageViewHolder) holderObj).title.setText(data.get(getPosition(position)).title);
            // Fonts are created from assets on every bind; the title gets the bold face, the
            // subtitle and notes the light one.
            Typeface typefaceProBold = Typeface.createFromAsset(context.getAssets(), "fonts/CamphorProForXiaoMi-Bold.otf");
            ((ColorImageViewHolder) holderObj).title.setTypeface(typefaceProBold);
            ((ColorImageViewHolder) holderObj).secondTitle.setText(data.get(getPosition(position)).subTitle);
            Typeface typefaceProLight = Typeface.createFromAsset(context.getAssets(), "fonts/CamphorProForXiaoMi-Light.otf");
            ((ColorImageViewHolder) holderObj).secondTitle.setTypeface(typefaceProLight);
            Typeface typefacecolorNotes = Typeface.createFromAsset(context.getAssets(), "fonts/CamphorProForXiaoMi-Light.otf");
            ((ColorImageViewHolder) holderObj).colorNotes.setText(data.get(getPosition(position)).colorNotes);
            ((ColorImageViewHolder) holderObj).colorNotes.setTypeface(typefacecolorNotes);

            // titleColor is applied only when non-empty; Color.parseColor throws
            // IllegalArgumentException for a string it cannot parse.
            if (!TextUtils.isEmpty(data.get(getPosition(position)).titleColor)) {
                ((ColorImageViewHolder)holderObj).title.setTextColor(Color.parseColor(data.get(getPosition(position)).titleColor));
            }

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context){
                @Override
                public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                    return new RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT, //使子View尺寸和RecyclerView相同
                            RecyclerView.LayoutParams.WRAP_CONTENT
                    );
                }
            };
            // A new horizontal layout manager is set on every bind, replacing the one from the
            // view's previous use; the loop that follows strips earlier decorations so a reused
            // view does not stack their offsets.
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            ((ColorImageViewHolder) holderObj).colorRecyclerView.setLayoutManager(linearLayoutManager);
            //给RecyclerView设置ItemDecoration，否则每个item间无间隔
            while (((ColorImageViewHolder) holderObj).colorRecyclerView.getItemDecorationCount() > 0) {
                ((ColorImageViewHolder) holderObj).colorRecyclerView.removeItemDecorationAt(0);
            }
            ((ColorImageViewHolder) holderObj).colorRecyclerView.addItemDecoration(new RecyclerItemDecoration(
                    DensityUtil.dip2px(10), DensityUtil.dip2px(10),urls.size()));
            // The swatch list is bound to the item's raw pictures list, which may be null; entries
            // with an empty picUri still appear as swatches.
            ColorRecyclerAdapter colorRecyclerAdapter = new ColorRecyclerAdapter(data.get(getPosition(position)).pictures);
            ((ColorImageViewHolder) holderObj).colorRecyclerView.setAdapter(colorRecyclerAdapter);

            // Stored before the thread starts, so a later bind of this holder replaces it and the
            // earlier thread's posted check fails.
            final Object bindToken = new Object();
            ((ColorImageViewHolder) holderObj).bindToken = bindToken;
            // With no usable picture URL, the main image, background and click handler are left as
            // they were for this bind.
            if (urls.size() != 0) {
                //图片渐变
                final int urlCount = urls.size();

                // Shows the first picture through Fresco at once; the tap handler later replaces
                // it with a TransitionDrawable.
                DraweeController controller = setDraweeController(urls.get(0));
                ((ColorImageViewHolder) holderObj).colorImageView.setController(controller);
                // Pair k holds picture k and picture k+1, with the last pair wrapping to picture
                // 0; for three URLs the pairs are (0,1), (1,2), (2,0). They are written on the
                // download thread and read by the tap handler.
                final Drawable[] firstPair =   new Drawable[2];
                final Drawable[] secondPair =  new Drawable[2];
                final Drawable[] thirdPair =   new Drawable[2];
                final Drawable[] fourthPair =  new Drawable[2];
                final Drawable[] fifthPair =   new Drawable[2];
                ((ColorImageViewHolder) holderObj).colorImageView.setEnabled(false);
                // The image view was just disabled, and a disabled view does not run its click
                // listener, so taps wait until this thread has filled the pairs and the post below
                // re-enables it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Only counts 2 to 5 are handled; for 1 or more than 5 URLs no pair is
                        // filled, every tap finds nulls and returns, and the view is still
                        // re-enabled.
                        if (urlCount == 2) {
                            // Each URL is fetched once per pair it belongs to, so every picture is
                            // downloaded twice.
                            firstPair[0] = DrawableUtil.loadImageFromNetwork(urls.get(0));
                            firstPair[1] = DrawableUtil.loadImageFromNetwork(urls.get(1));
                            secondPair[0] = DrawableUtil.loadImageFromNetwork(urls.get(1));
                            secondPair[1] = DrawableUtil.loadImageFromNetwork(urls.get(0));
                        } else if (urlCount == 3) {
                            firstPair[0] = DrawableUtil.loadImageFromNetwork(urls.get(0));
                            firstPair[1] = DrawableUtil.loadImageFromNetwork(urls.get(1));
                            secondPair[0] = DrawableUtil.loadImageFromNetwork(urls.get(1));
                            secondPair[1] = DrawableUtil.loadImageFromNetwork(urls.get(2));
                            thirdPair[0] = DrawableUtil.loadImageFromNetwork(urls.get(2));
                            thirdPair[1] = DrawableUtil.loadImageFromNetwork(urls.get(0));
                        } else if (urlCount == 4) {
                            firstPair[0] = DrawableUtil.loadImageFromNetwork(urls.get(0));
                            firstPair[1] = DrawableUtil.loadImageFromNetwork(urls.get(1));
                            secondPair[0] = DrawableUtil.loadImageFromNetwork(urls.get(1));
                            secondPair[1] = DrawableUtil.loadImageFromNetwork(urls.get(2));
                            thirdPair[0] = DrawableUtil.loadImageFromNetwork(urls.get(2));
                            thirdPair[1] = DrawableUtil.loadImageFromNetwork(urls.get(3));
                            fourthPair[0] = DrawableUtil.loadImageFromNetwork(urls.get(3));
                            fourthPair[1] = DrawableUtil.loadImageFromNetwork(urls.get(0));
                        } else if (urlCount == 5) {
                            firstPair[0] = DrawableUtil.loadImageFromNetwork(urls.get(0));
                            firstPair[1] = DrawableUtil.loadImageFromNetwork(urls.get(1));
                            secondPair[0] = DrawableUtil.loadImageFromNetwork(urls.get(1));
                            secondPair[1] = DrawableUtil.loadImageFromNetwork(urls.get(2));
                            thirdPair[0] = DrawableUtil.loadImageFromNetwork(urls.get(2));
                            thirdPair[1] = DrawableUtil.loadImageFromNetwork(urls.get(3));
                            fourthPair[0] = DrawableUtil.loadImageFromNetwork(urls.get(3));
                            fourthPair[1] = DrawableUtil.loadImageFromNetwork(urls.get(4));
                            fifthPair[0] = DrawableUtil.loadImageFromNetwork(urls.get(4));
                            fifthPair[1] = DrawableUtil.loadImageFromNetwork(urls.get(0));
                        }
                        ((ColorImageViewHolder) holderObj).colorImageView.post(new Runnable() {
                            @Override
                            public void run() {
                                // post moves this check to the UI thread, where bindToken is also
                                // written, so the comparison sees the holder's latest bind.
                                if (((ColorImageViewHolder) holderObj).bindToken == bindToken) {
                                    ((ColorImageViewHolder) holderObj).colorImageView.setEnabled(true);
                                }
                            }
                        });
                    }
                }).start();

                //背景不为空的情况下
                Log.d("testhan",String.valueOf(data.get(getPosition(position)).backgroundUri));
                // The background image is set only for a non-empty backgroundUri, and only on
                // pages that have at least one picture URL.
                if (!TextUtils.isEmpty(data.get(getPosition(position)).backgroundUri)) {
                    ((ColorImageViewHolder)holderObj).pageLayout.setImageURI(data.get(getPosition(position)).backgroundUri);
                }

                ((ColorImageViewHolder) holderObj).colorImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // count % urlCount picks the pair: with 3 URLs and count starting at 1,
                        // taps use the first, second, third, then first pair again, fading 0 to 1,
                        // 1 to 2, 2 to 0. Other URL counts keep the first pair, which is empty
                        // then.
                        Drawable[] array={firstPair[0],firstPair[1]};
                        if (urlCount == 2) {
                            if (count % urlCount == 0) {
                                array[0] = secondPair[0];
                                array[1] = secondPair[1];
                            } else if (count % urlCount == 1) {
                                array[0] = firstPair[0];
                                array[1] = firstPair[1];
                            }
                        } else if (urlCount == 3) {
                            if (count % urlCount == 0) {
                                array[0]=thirdPair[0];
                                array[1]=thirdPair[1];
                            } else if (count % urlCount == 1) {
                                array[0]=firstPair[0];
                                array[1]=firstPair[1];
                            } else if (count % urlCount == 2) {
                                array[0]=secondPair[0];
                                array[1]=secondPair[1];
                            }
                        } else if (urlCount == 4) {
                            if (count % urlCount == 0) {
                                array[0]=fourthPair[0];
                                array[1]=fourthPair[1];
                            } else if (count % urlCount == 1) {
                                array[0]=firstPair[0];
                                array[1]=firstPair[1];
                            } else if (count % urlCount == 2) {
                                array[0]=secondPair[0];
                                array[1]=secondPair[1];
                            } else if (count % urlCount == 3) {
                                array[0]=thirdPair[0];
                                array[1]=thirdPair[1];
                            }
                        } else if (urlCount == 5) {
                            if (count % urlCount == 0) {
                                array[0]=fifthPair[0];
                                array[1]=fifthPair[1];
                            } else if (count % urlCount == 1) {
                                array[0]=firstPair[0];
                                array[1]=firstPair[1];
                            } else if (count % urlCount == 2) {
                                array[0]=secondPair[0];
                                array[1]=secondPair[1];
                            } else if (count % urlCount == 3) {
                                array[0]=thirdPair[0];
                                array[1]=thirdPair[1];
                            } else if (count % urlCount == 4) {
                                array[0]=fourthPair[0];
                                array[1]=fourthPair[1];
                            }
                        }
                        // Stops when either drawable is null, leaving count unchanged so the same
                        // step is tried again on the next tap.
                        if (array[0] == null || array[1] == null) {
                            return;
                        }
                        // Cross-fades from array[0] to array[1] over 600 ms; with cross-fade
                        // enabled the first layer fades out while the second fades in.
                        TransitionDrawable dra = new TransitionDrawable(array);
                        ((ColorImageViewHolder)holderObj).colorImageView.setImageDrawable(dra);
                        dra.setCrossFadeEnabled(true);
                        dra.startTransition(600);
                        // Advanced only after a transition starts, so the next tap moves on to the
                        // following pair.
                        count++;
                    }
                });
            }
        }
        return view;
    }

    @Override
    public int getCount() {
        // Gives the same result as getRealCount: the list size, or 0 for a null or empty list.
        if (data == null || data.size() ==0) {
            return 0;
        }
        return data.size();
    }

    public int getRealCount() {
        if (data == null) {
            return 0;
        }
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type strings "9", "7" and "12" select the mask, image and colour layouts;
        // TextUtils.equals lets a null type fall through to UNKNOW_TYPE.
        if (TextUtils.equals(data.get(position).type, "9")) {
            return SPECIAL_TYPE;
        } else if (TextUtils.equals(data.get(position).type, "7")) {
            return IMAGE_TYPE;
        } else if (TextUtils.equals(data.get(position).type, "12")) {
            return COLOR_IMAGE;
        } else {
            return UNKNOW_TYPE;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Counts the three inflatable types; UNKNOW_TYPE is not among them.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return data.get(position).title;
    }

    /**
     * Returns position unchanged, so every data lookup in getView uses the pager position as the
     * list index.
     */
    private int getPosition(int position) {
        return position;
    }

    /**
     * Holders are kept as view tags, and their fields are filled by ButterKnife.bind from the
     * annotated ids.
     */
    static class MaskViewHolder {
        @BindView(R.id.special_img)
        SimpleDraweeView specialImg;
        @BindView(R.id.mask_view)
        MaskProgressView maskView;

        public MaskViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    static class ImageViewHolder {
        @BindView(R.id.normal_image)
        SimpleDraweeView normalImg;

        public ImageViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    static class ColorImageViewHolder {
        @BindView(R.id.colorTitle)
        OxygenTextView title;
        @BindView(R.id.colorSecondTitle)
        OxygenTextView secondTitle;
        @BindView(R.id.colorImage)
        SimpleDraweeView colorImageView;
        @BindView(R.id.colorList)
        RecyclerView colorRecyclerView;
        @BindView(R.id.pageLayout)
        SimpleDraweeView pageLayout;
        @BindView(R.id.colorNotes)
        OxygenTextView colorNotes;
        // Identifies the latest bind, so only its download thread enables the image.
        Object bindToken;

        public ColorImageViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Builds a controller without automatic animation playback, resizing decoded images to at most
     * 2048 by 4096 pixels with a 4096 maximum bitmap size; used for mask pages and the first
     * colour picture.
     */
    private DraweeController setDraweeController(String url) {
        ImageRequest request;
        request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).setResizeOptions(new ResizeOptions(2048, 4096, 4096)).build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .build();
        return controller;
    }

    //Recycler的图片数据
    private class ColorRecyclerAdapter extends BaseQuickAdapter<DataItem.Picture, BaseViewHolder> {

        /**
         * Every swatch row is inflated from item_colorview.
         */
        private ColorRecyclerAdapter(@Nullable List<DataItem.Picture> data) {
            super(R.layout.item_colorview, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DataItem.Picture item) {
            helper.setText(R.id.itemTitle, item.colorDesc);
            Typeface typefaceProBold = Typeface.createFromAsset(context.getAssets(),"fonts/CamphorProForXiaoMi-Bold.otf");
            ((OxygenTextView)helper.getView(R.id.itemTitle)).setTypeface(typefaceProBold);
            ((SimpleDraweeView)helper.getView(R.id.colorIcon)).setImageURI(item.colorUri);
        }
    }

    /**
     * 自定义RecyclerView分割线，等分宽度
     */
    public class RecyclerItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * itemNum is used as a divisor in getItemOffsets, which applies no offsets when it is 0.
         */
        private int itemSpaceLeft;
        /**
         * Each inner side receives itemSpaceCenter / itemNum, rounded down by integer division.
         */
        private int itemSpaceCenter;
        private int itemNum;

        public RecyclerItemDecoration(int itemSpaceLeft, int itemSpaceCenter,int itemNum) {
            this.itemSpaceLeft = itemSpaceLeft;
            this.itemSpaceCenter = itemSpaceCenter;
            this.itemNum = itemNum;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The screen width, not the RecyclerView's own width, decides the branch below.
            DisplayMetrics displayMetrics = parent.getResources().getDisplayMetrics();
            int screenWidth = displayMetrics.widthPixels;
            // Offsets apply only after the RecyclerView has at least one child attached and
            // itemNum is positive.
            if (parent.getChildCount() > 0 && itemNum > 0) {
                // The branch depends on screenWidth % itemNum, not on the item's position, so
                // every item in the strip gets the same offsets. A 1080 px screen with itemNum 3
                // gives remainder 0, so left = itemSpaceLeft and right = itemSpaceCenter / 3, e.g.
                // 30 / 3 = 10; with itemNum 4 on a 1079 px screen the remainder is 3, which equals
                // itemNum - 1, so the two sides swap.
                if (screenWidth%itemNum == 0) {
                    outRect.left = itemSpaceLeft;
                    outRect.right = itemSpaceCenter/itemNum;
                } else if (screenWidth%itemNum == itemNum-1) {
                    outRect.left = itemSpaceCenter/itemNum;
                    outRect.right = itemSpaceLeft;
                } else {
                    outRect.left = itemSpaceCenter/itemNum;
                    outRect.right = itemSpaceCenter/itemNum;
                }
            }
        }
    }
}
