/*
 * Feeds a pager with pages built from a list of image URLs. Pager position 0 uses a product layout
 * filled from ProductPriceData (name, description, sale point, and one row per version with its
 * price), and every other position uses a plain image layout. In both layouts the image is loaded
 * through Fresco with a postprocessor that keeps the top of the bitmap, cropped to the screen's
 * aspect ratio. With infinite loop on, getCount reports Integer.MAX_VALUE and getPosition wraps
 * pager positions back onto the list with a modulo. View holders are stored as each view's tag,
 * and the tag's type decides which binding runs.
 */
package com.xiaomi.mihomemanager.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.ProductPriceData;
import com.xiaomi.mihomemanager.model.ProductVersion;
import com.xiaomi.mihomemanager.utils.Device;
import com.xiaomi.mihomemanager.utils.FontUtil;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends RecyclingPagerAdapter {
    /**
     * View type codes returned by getItemViewType; getViewTypeCount reports 2 to match.
     */
    private final static int PRODUCT_TYPE = 0;
    private final static int IMAGE_TYPE = 1;

    private Context context;
    private List<String> data = new ArrayList<>();
    /**
     * False by default, so the pager shows exactly one page per URL until setInfiniteLoop(true) is
     * called.
     */
    private boolean isInfiniteLoop;
    /**
     * Null until setPriceData is called; while null, the product page hides its text fields,
     * version list and divider.
     */
    private ProductPriceData productPriceData;

    public GalleryAdapter(Context context) {
        this.context = context;
    }


    public void setData(List<String> data) {
        // A null list leaves the current URLs in place.
        if (data == null) return;
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public void setPriceData(ProductPriceData data) {
        // No refresh is requested here; the new values appear the next time getView binds a
        // product page.
        this.productPriceData = data;
    }

    @Override
    public int getCount() {
        // An empty list gives 0 pages even with looping on, which also keeps getPosition from
        // taking a modulo by zero.
        if (data != null && data.size() != 0) {
            // Infinite loop
            return isInfiniteLoop ? Integer.MAX_VALUE : data.size();
        } else {
            return 0;
        }
    }

    /**
     * Gives the number of URLs regardless of looping, for callers that need the true page count.
     */
    public int getRealCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Maps a pager position to an index in the data list.
     */
    private int getPosition(int position) {
        // Example: with 3 URLs and looping on, pager position 7 maps to 7 % 3 = 1; with looping
        // off, the position is used as is and must be below data.size().
        return isInfiniteLoop ? position % data.size() : position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        View view = null;
        // Views are inflated only when no recycled view is offered; a recycled view already
        // carries its holder in the tag.
        if (convertView == null) {
            switch (getItemViewType(position)) {
                case PRODUCT_TYPE:
                    ProductViewHolder viewHolder = null;
                    view = LayoutInflater.from(context).inflate(R.layout.gallery_product_item, container, false);
                    viewHolder = new ProductViewHolder();
                    viewHolder.image = view.findViewById(R.id.image);
                    viewHolder.productName = view.findViewById(R.id.product_name);
                    viewHolder.productDesc = view.findViewById(R.id.product_desc);
                    viewHolder.productParam = view.findViewById(R.id.product_param);
                    viewHolder.productPriceTip = view.findViewById(R.id.price_tip_tv);
                    viewHolder.divider = view.findViewById(R.id.divider);
                    viewHolder.versionDivider = view.findViewById(R.id.version_divider);
                    viewHolder.versionLayout = view.findViewById(R.id.version_layout);
                    view.setTag(viewHolder);
                    break;
                case IMAGE_TYPE:
                    view = LayoutInflater.from(context).inflate(R.layout.gallery_image_item, container, false);
                    ImageViewHolder imageViewHolder = new ImageViewHolder();
                    imageViewHolder.image = view.findViewById(R.id.image);
                    view.setTag(imageViewHolder);
                    break;
            }
        } else {
            view = convertView;
        }
        // The binding is chosen by the tag's holder class rather than by getItemViewType, so a
        // recycled view is bound according to the layout it was inflated with.
        Object obj = view.getTag();
        if (obj instanceof ProductViewHolder) {
            ProductViewHolder productViewHolder = (ProductViewHolder) obj;
            if (productPriceData != null && !TextUtils.isEmpty(productPriceData.name)) {
                productViewHolder.productName.setVisibility(View.VISIBLE);
                productViewHolder.productName.setText(productPriceData.name);
            } else {
                productViewHolder.productName.setVisibility(View.GONE);
            }

            if (productPriceData != null && !TextUtils.isEmpty(productPriceData.cnadv)) {
                productViewHolder.productDesc.setVisibility(View.VISIBLE);
                productViewHolder.productDesc.setText(productPriceData.cnadv);
            } else {
                productViewHolder.productDesc.setVisibility(View.GONE);
            }

            if (productPriceData != null && !TextUtils.isEmpty(productPriceData.cnSalePoint)) {
                productViewHolder.productParam.setVisibility(View.VISIBLE);
                productViewHolder.productParam.setText(productPriceData.cnSalePoint);
            } else {
                productViewHolder.productParam.setVisibility(View.GONE);
            }

            // Clearing first stops a reused product view from piling up version rows left from
            // earlier binds.
            productViewHolder.versionLayout.removeAllViews();
            if (productPriceData != null && productPriceData.cnVersionDesc != null && productPriceData.cnVersionDesc.size() != 0) {
                for (ProductVersion desc : productPriceData.cnVersionDesc) {
                    View child = LayoutInflater.from(context).inflate(R.layout.product_verison_item, productViewHolder.versionLayout, false);
                    TextView name = child.findViewById(R.id.name);
                    TextView versionDesc = child.findViewById(R.id.desc);
                    versionDesc.setTypeface(FontUtil.getTypeFace(context, "fonts/Oxygen-Light.ttf"));
                    TextView price = child.findViewById(R.id.price);
                    price.setTypeface(FontUtil.getTypeFace(context, "fonts/Oxygen-Light.ttf"));
                    name.setText(desc.name);
                    versionDesc.setText(desc.store);
                    // When the channel is "offline", the price text stays empty and the price tip
                    // keeps whatever visibility it already had.
                    if (!TextUtils.equals("offline", Device.CHANNEL_ID)) {
                        price.setText(desc.price);
                        // The tip is shown only for region "cn" (matched in any case) and is
                        // otherwise set to INVISIBLE, so it still takes up space in the layout.
                        if (Device.getRegion().equalsIgnoreCase("cn")) {
                            productViewHolder.productPriceTip.setVisibility(View.VISIBLE);
                        } else productViewHolder.productPriceTip.setVisibility(View.INVISIBLE);
                    }
                    productViewHolder.versionLayout.addView(child);
                }
                productViewHolder.versionLayout.setVisibility(View.VISIBLE);
                productViewHolder.versionDivider.setVisibility(View.VISIBLE);
            } else {
                productViewHolder.versionLayout.setVisibility(View.GONE);
                productViewHolder.versionDivider.setVisibility(View.GONE);
            }
            // The divider depends only on whether price data exists, not on whether any of its
            // fields are non-empty.
            if (productPriceData == null) {
                productViewHolder.divider.setVisibility(View.GONE);
            } else {
                productViewHolder.divider.setVisibility(View.VISIBLE);
            }

            // The URL index is wrapped by getPosition, so the product page, at position 0, always
            // shows the first URL.
            galleryTransformation(productViewHolder.image, data.get(getPosition(position)));
        } else if (obj instanceof ImageViewHolder) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) obj;
            galleryTransformation(imageViewHolder.image, data.get(getPosition(position)));
        }
        return view;
    }

    static class ImageViewHolder {
        public SimpleDraweeView image;
    }

    static class ProductViewHolder {
        public SimpleDraweeView image;
        public TextView productName;
        public TextView productDesc;
        public TextView productParam;
        public LinearLayout versionLayout;
        public TextView productPriceTip;
        public View divider;
        public View versionDivider;
    }

    public void setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
    }

    private void galleryTransformation(SimpleDraweeView imageView, String url) {
        BasePostprocessor postprocessor = new BasePostprocessor() {
            @Override
            public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
                int cropHeight;

                // The height is scaled so the crop has the display's height-to-width ratio at the
                // bitmap's width. For example, a 1080x2340 display and a 1000-pixel-wide bitmap
                // give 2166; if the bitmap is only 1500 tall, the next check lowers this to 1500.
                cropHeight = (int) (((float) Device.DISPLAY_HEIGHT / (float) Device.DISPLAY_WIDTH) * sourceBitmap.getWidth());
                if (cropHeight > sourceBitmap.getHeight()) {
                    cropHeight = sourceBitmap.getHeight();
                }
                // The crop starts at the top-left corner, so everything below cropHeight is
                // dropped.
                return bitmapFactory.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), cropHeight);
            }
        };
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setPostprocessor(postprocessor)
                .build();
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(imageView.getController())
                .setTapToRetryEnabled(true)
                .build();
        imageView.setController(controller);
    }

    @Override
    public int getItemViewType(int position) {
        // Only pager position 0 is a product page, and because this check uses the raw position,
        // it stays true in looping mode: with 3 URLs, positions 3, 6 and so on use the image
        // layout.
        if (position == 0) {
            return PRODUCT_TYPE;
        } else {
            return IMAGE_TYPE;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
