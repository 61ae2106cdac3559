/*
 * Backs a product detail list with four kinds of rows in a fixed order: a brief header with prices
 * and offers, an introduction tab strip, the content rows of the selected tab, and a comment
 * summary. Callers hand over each piece through the setters and then call refreshData, which
 * rebuilds the list and redraws it; convert then binds each row by its type. A tab title click
 * goes through a wrapping listener that stores lastSelectedTabIndex, rebuilds the list with that
 * tab's content and forwards the event. The in-list tab strip and an outer strip registered by the
 * caller are kept on the same index. Configuration chips in the brief row change selectedGoodIndex
 * and rebind only that row, while nested adapters draw each comment and its first three images.
 */
package com.xiaomi.mihomemanager.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.donkingliang.labels.LabelsView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.CommentData;
import com.xiaomi.mihomemanager.model.CommentTagListData;
import com.xiaomi.mihomemanager.model.CommentWrapper;
import com.xiaomi.mihomemanager.model.ProductDetail;
import com.xiaomi.mihomemanager.ui.evaluation.EvaluateActivity;
import com.xiaomi.mihomemanager.utils.DensityUtil;
import com.xiaomi.mihomemanager.utils.FrescoUtil;
import com.xiaomi.mihomemanager.utils.StringUtils;
import com.xiaomi.mihomemanager.widget.GridRecyclerView;
import com.xiaomi.mihomemanager.widget.GridSpacingItemDecoration;
import com.xiaomi.mihomemanager.widget.RecyclerDividerDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * The base adapter owns the live list returned by getData(). The cached wrappers below are the
 * source it is rebuilt from on every refresh, so changing a piece takes a setter call followed by
 * refreshData.
 */
public class ProductAdapter extends BaseMultiItemQuickAdapter<ProductDetail.ProductAdapterItemWrapper, BaseViewHolder> {
    private Context context;
    private String sku;
    /**
     * Cached row pieces; refreshData skips brief, tab title and comment when they are null.
     */
    private ProductDetail.ProductAdapterItemWrapper briefData;
    private ProductDetail.ProductAdapterItemWrapper tabTitleData;
    /**
     * One list of content rows per tab, indexed by tab position; refreshData(pos) appends the list
     * at pos.
     */
    private List<List<ProductDetail.ProductAdapterItemWrapper>> introduceTabContentList;
    private ProductDetail.ProductAdapterItemWrapper commentData;
    private ProductDetail.GoodSimpleInfoListWrapper goodSimpleInfoListWrapper;
    /**
     * Index into goodSimpleInfoListWrapper.goodList. It picks the highlighted chip and the price
     * shown in the offers bar, and is reset to 0 whenever a new good list is set.
     */
    private int selectedGoodIndex;
    /**
     * The "check all" footer, inflated and added only once so that repeated refreshes (one per tab
     * switch) do not stack footers.
     */
    private View checkAllComment;
    /**
     * Indicator inside the tab row, captured at bind time so title clicks can move it.
     */
    private MagicIndicator introduceTab;
    /**
     * Reapplied to both indicators each time the tab row binds, so a recycled row still shows the
     * current selection.
     */
    private int lastSelectedTabIndex;
    /**
     * Set when setTabTitleData receives a different object. The next tab row bind clears it,
     * rebuilds the outer indicator and returns the selection to tab 0.
     */
    private boolean isTabTitleChanged;
    private OnTabSelectedListener onTabSelectedListener;
    /**
     * Indicator outside the list, supplied through registerOuterIntroduceTab. convert moves it
     * without a null check whenever tab titles are non-empty, so it has to be registered before
     * that row binds.
     */
    private MagicIndicator outerIntroduceTab;
    /**
     * Becomes true the first time the comment row binds and is never reset here.
     */
    private boolean isCommentRendered;

    /**
     * Keys 1 to 3 pick the leading icon for the first three selling points; convert stops after
     * three points, so i+1 always lands on one of these keys.
     */
    private static final Map<Integer, Integer> NUMBER_SYMBOL = new HashMap<Integer, Integer>(){{
        put(1, R.mipmap.icon_digit_1);
        put(2, R.mipmap.icon_digit_2);
        put(3, R.mipmap.icon_digit_3);
    }};

    public void setOnTabSelectedListener(OnTabSelectedListener onTabSelectedListener) {
        this.onTabSelectedListener = onTabSelectedListener;
    }

    /**
     * The list passed here becomes getData(); refreshData later clears and refills this same list.
     */
    public ProductAdapter(Context context, List<ProductDetail.ProductAdapterItemWrapper> data, String sku) {
        super(data);

        // These type ids must match the switch in convert and the position lookups below, which
        // search for TYPE_BRIEF, TYPE_INTRODUCE_TAB and TYPE_COMMENT.
        addItemType(ProductDetail.ProductAdapterItemWrapper.TYPE_BRIEF, R.layout.item_product_brief);

        addItemType(ProductDetail.ProductAdapterItemWrapper.TYPE_INTRODUCE_TAB, R.layout.item_product_introduce_tab);

        addItemType(ProductDetail.ProductAdapterItemWrapper.TYPE_INTRODUCE_CONTENT, R.layout.item_product_introduce_content);

        addItemType(ProductDetail.ProductAdapterItemWrapper.TYPE_COMMENT, R.layout.item_product_comment);

        this.context = context;
        this.sku = sku;
    }

    public void setBriefData(@NonNull ProductDetail.ProductAdapterItemWrapper briefData) {
        this.briefData = briefData;
    }

    /**
     * Compares references, so passing the same object again leaves the flag false, while a new
     * object with equal titles still sets it true.
     */
    public void setTabTitleData(@NonNull ProductDetail.ProductAdapterItemWrapper tabTitleData) {
        isTabTitleChanged = tabTitleData != this.tabTitleData;
        this.tabTitleData = tabTitleData;
    }

    public void setIntroduceTabContentList(@NonNull List<List<ProductDetail.ProductAdapterItemWrapper>> introduceTabContentList) {
        this.introduceTabContentList = introduceTabContentList;
    }

    public void setCommentData(@NonNull ProductDetail.ProductAdapterItemWrapper commentData) {
        this.commentData = commentData;
    }

    /**
     * Always rebuilds with the first tab's content rows.
     */
    public void refreshData() {
        refreshData(0);
    }

    /**
     * Rebuild order is brief, tab titles, content rows of tab position, then comment. For example,
     * brief + titles + three rows for tab 1 + comment gives six items at positions 0 to 5.
     * position must index introduceTabContentList whenever that list is non-empty.
     */
    private void refreshData(int position) {
        List<ProductDetail.ProductAdapterItemWrapper> data = getData();

        data.clear();

        if (briefData != null) {
            data.add(briefData);
        }

        if (tabTitleData != null) {
            data.add(tabTitleData);
        }

        // introduceTabContentList has to have been set before a refresh, since it is read without
        // a null check.
        if (!introduceTabContentList.isEmpty()) {
            data.addAll(introduceTabContentList.get(position));
        }

        if (commentData != null) {
            data.add(commentData);

            // The comment row's data is expected to be a CommentWrapper.
            CommentWrapper commentWrapper = (CommentWrapper) commentData.getData();
            // The footer is only added when at least one comment exists; with none, the comment
            // row shows its empty state instead.
            if (commentWrapper.commentInfo != null && commentWrapper.commentInfo.comments != null
                    && commentWrapper.commentInfo.comments.size() > 0) {
                if (checkAllComment == null) {
                    checkAllComment = LayoutInflater.from(context).inflate(R.layout.footer_check_all_comment, null);
                    final TextView tvCheckAll = checkAllComment.findViewById(R.id.tv_check_all);
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    // A 0.5dp grey stroke with a 45dp corner radius turns the label background
                    // into a pill.
                    gradientDrawable.setStroke(DensityUtil.dip2px(0.5f), Color.parseColor("#979797"));
                    gradientDrawable.setCornerRadius(DensityUtil.dip2px(45f));
                    tvCheckAll.setBackground(gradientDrawable);
                    // Opens the evaluation screen for this sku without a tag filter.
                    tvCheckAll.setOnClickListener(view -> {
                        Intent intent = new Intent(context, EvaluateActivity.class);
                        intent.putExtra("sku", sku);
                        context.startActivity(intent);
                    });
                    addFooterView(checkAllComment, 0);
                }
            }
        }
        // A full redraw is needed because the whole list was replaced in place.
        notifyDataSetChanged();
    }

    public void setGoodSimpleInfoListWrapper(ProductDetail.GoodSimpleInfoListWrapper goodSimpleInfoListWrapper) {
        this.goodSimpleInfoListWrapper = goodSimpleInfoListWrapper;
        // Reset to 0 because the old index may not exist in the new list.
        selectedGoodIndex = 0;
        // getBriefItemPos returns Integer.MIN_VALUE when there is no brief row, so only an
        // existing row is rebound.
        if(getBriefItemPos() >= 0) {
            notifyItemChanged(getBriefItemPos());
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, ProductDetail.ProductAdapterItemWrapper item) {
        switch (item.getItemType()) {
            case ProductDetail.ProductAdapterItemWrapper.TYPE_BRIEF:
                ProductDetail.ProductBriefWrapper productBriefWrapper = (ProductDetail.ProductBriefWrapper) item.getData();
                HorizontalScrollView hsActivityContainer = helper.getView(R.id.hl_activity_container);
                LinearLayout llActivitys = helper.getView(R.id.ll_activitys);
                HorizontalScrollView hsMultiCfg = helper.getView(R.id.hs_multi_cfg);

                // The chip strip and offers bar are only built when a good list with at least one
                // entry exists; otherwise the else branch hides both.
                if (goodSimpleInfoListWrapper != null && goodSimpleInfoListWrapper.goodList.size() > 0) {
                    hsMultiCfg.setVisibility(View.VISIBLE);

                    LinearLayout llMultiCfg = helper.getView(R.id.ll_multi_cfg);
                    // Rows are recycled, so the chips are rebuilt from scratch on every bind.
                    llMultiCfg.removeAllViews();

                    for (int i = 0; i < goodSimpleInfoListWrapper.goodList.size(); i++) {
                        ProductDetail.GoodSimpleInfoWrapper gsi = goodSimpleInfoListWrapper.goodList.get(i);

                        View configView = LayoutInflater.from(context).inflate(R.layout.item_product_config, llMultiCfg, false);

                        TextView tvPrice = configView.findViewById(R.id.tv_price);
                        TextView tvMarketPrice = configView.findViewById(R.id.tv_market_price);
                        TextView tvCfgDesc = configView.findViewById(R.id.tv_cfg_desc);

                        // Copied to a final local so the click lambda keeps this chip's own index.
                        final int index = i;

                        Typeface tf;
                        // The selected chip gets the heavier font and the orange price; the others
                        // use the lighter font and grey.
                        if (i == selectedGoodIndex) {
                            tf = Typeface.createFromAsset(context.getAssets(), "fonts/Mitype2018.otf");
                            tvPrice.setTextColor(Color.parseColor("#FF5833"));
                        } else {
                            tf = Typeface.createFromAsset(context.getAssets(), "fonts/Mitype2018-70.otf");
                            tvPrice.setTextColor(Color.parseColor("#565656"));
                        }
                        tvPrice.setTypeface(tf);
                        tvMarketPrice.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Mitype2018-70.otf"));

                        String priceStr = gsi.price;

                        Spannable spStr = new SpannableString(context.getString(R.string.product_price, priceStr));
                        // The span covers only the first character of the formatted price string
                        // (offsets 0 to 1) and sets it to an absolute 17dp size converted to
                        // pixels.
                        spStr.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(17)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvPrice.setText(spStr);
                        // The configuration text replaces the market price only when there is more
                        // than one config and this one has properties; for example ["8GB",
                        // "128GB"] becomes "8GB+128GB". Otherwise a non-empty market price is
                        // shown struck through.
                        if (gsi.sub_prop_desc.size() > 0 && goodSimpleInfoListWrapper.goodList.size() > 1) {
                            StringBuilder stringBuilder = new StringBuilder();
                            for (int j = 0; j < gsi.sub_prop_desc.size(); j++) {
                                stringBuilder.append(gsi.sub_prop_desc.get(j));
                                if (j != gsi.sub_prop_desc.size() - 1) {
                                    stringBuilder.append("+");
                                }
                            }
                            tvCfgDesc.setText(stringBuilder);
                            tvCfgDesc.setVisibility(View.VISIBLE);
                            tvMarketPrice.setVisibility(View.GONE);
                        } else {
                            tvCfgDesc.setVisibility(View.GONE);
                            if (!StringUtils.isEmpty(gsi.market_price)) {
                                tvMarketPrice.setVisibility(View.VISIBLE);
                                tvMarketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                                tvMarketPrice.setText(context.getString(R.string.product_price, gsi.market_price));
                            }
                        }

                        // Stores the tapped index and rebinds the brief row, which rebuilds every
                        // chip with the new highlight.
                        configView.setOnClickListener(view12 -> {
                            selectedGoodIndex = index;
                            notifyItemChanged(getBriefItemPos());
                        });
                        llMultiCfg.addView(configView);

                        // A divider goes between chips but not after the last, so n chips get n-1
                        // dividers, each 0.5dp by 30dp with 20dp margins on both sides.
                        if (i != goodSimpleInfoListWrapper.goodList.size() -1) {
                            ImageView iv = new ImageView(context);
                            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(DensityUtil.dip2px(0.5f),
                                    DensityUtil.dip2px(30));
                            params.leftMargin = DensityUtil.dip2px(20);
                            params.rightMargin = DensityUtil.dip2px(20);
                            iv.setLayoutParams(params);
                            iv.setBackgroundColor(Color.parseColor("#979797"));
                            llMultiCfg.addView(iv);
                        }
                    }

                    // Offers are only read inside the branch with a non-empty good list, because
                    // the offers bar shows the selected good's price.
                    if (productBriefWrapper.activities != null) {
                        llActivitys.removeAllViews();

                        List<String> activityStrs = new ArrayList<>();
                        JsonObject activities = productBriefWrapper.activities;
                        // Keys whose value is not a JSON array are skipped, and the unconditional
                        // break after the inner loop stops at the first array found. From
                        // {"a":5,"b":[{"type_desc":"X"},{"type_desc":""},{"type_desc":"Y"}],"c":[...]}
                        // the result is ["X","Y"] and "c" is never read. break out stops as soon
                        // as three descriptions are collected.
                        out: for (String key : activities.keySet()) {
                            JsonElement jsonElement = activities.get(key);
                            if (!(jsonElement instanceof JsonArray)) {
                                continue;
                            }
                            JsonArray jsonArray = (JsonArray) jsonElement;
                            for (JsonElement ele : jsonArray) {
                                JsonObject jsonObject = (JsonObject) ele;
                                try {
                                    String desc = jsonObject.get("type_desc").getAsString();
                                    if (!StringUtils.isEmpty(desc)) {
                                        activityStrs.add(desc);

                                        if (activityStrs.size() == 3) {
                                            break out;
                                        }
                                    }
                                } catch (Exception e) {
                                    // An element whose type_desc lookup throws is logged and
                                    // skipped, and the scan goes on.
                                    e.printStackTrace();
                                }
                            }
                            // only the first activity array is read
                            break;
                        }

                        if (activityStrs.isEmpty()) {
                            hsActivityContainer.setVisibility(View.GONE);
                        } else {
                            // With a single config, the chip strip is hidden because the offers
                            // bar already shows the same price.
                            if (goodSimpleInfoListWrapper.goodList.size() == 1) {
                                hsMultiCfg.setVisibility(View.GONE);
                            }

                            ProductDetail.GoodSimpleInfoWrapper gsi = goodSimpleInfoListWrapper.goodList.get(selectedGoodIndex);

                            TextView tvPrice = new TextView(context);
                            tvPrice.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Mitype2018.otf"));
                            tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                            tvPrice.setTextColor(Color.WHITE);
                            tvPrice.setPadding(DensityUtil.dip2px(10), 0, 0, 0);

                            // Same first-character 17dp span as the chip prices.
                            Spannable spStr = new SpannableString(context.getString(R.string.product_price, gsi.price));
                            spStr.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(17)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            tvPrice.setText(spStr);
                            llActivitys.addView(tvPrice);

                            // With a market price, it follows the price struck through. Without
                            // one, the price gets 48dp of right padding to keep the offers apart
                            // from it.
                            if (!StringUtils.isEmpty(gsi.market_price)) {
                                TextView tvMarketPrice = new TextView(context);
                                tvMarketPrice.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Mitype2018-70.otf"));
                                tvMarketPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                                tvMarketPrice.setTextColor(Color.parseColor("#BBBBBB"));
                                tvMarketPrice.setPadding(DensityUtil.dip2px(5), 0, DensityUtil.dip2px(5), 0);
                                tvMarketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                                tvMarketPrice.setText(context.getString(R.string.product_price, gsi.market_price));
                                llActivitys.addView(tvMarketPrice);
                            } else {
                                tvPrice.setPadding(DensityUtil.dip2px(10), 0, DensityUtil.dip2px(48), 0);
                            }

                            // Each offer becomes a centered pill label with a 10dp left margin,
                            // placed after the prices.
                            for (String activityStr : activityStrs) {
                                TextView tvActivity = new TextView(context);
                                tvActivity.setPadding(DensityUtil.dip2px(8), DensityUtil.dip2px(3), DensityUtil.dip2px(8), DensityUtil.dip2px(3));
                                tvActivity.setBackgroundResource(R.drawable.bg_activity_item);
                                tvActivity.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                tvActivity.setGravity(Gravity.CENTER);
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                params.leftMargin = DensityUtil.dip2px(10);
                                tvActivity.setLayoutParams(params);
                                tvActivity.setText(activityStr);
                                llActivitys.addView(tvActivity);
                            }
                            hsActivityContainer.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    hsActivityContainer.setVisibility(View.GONE);
                    hsMultiCfg.setVisibility(View.GONE);
                }

                LinearLayout llSellPoint = helper.getView(R.id.ll_sell_point);
                // Cleared on every bind, for the same recycling reason as the chips.
                llSellPoint.removeAllViews();

                List<String> sellDesc = productBriefWrapper.sell_point_desc;
                if (sellDesc != null && !sellDesc.isEmpty()) {
                    for (int i = 0; i < sellDesc.size(); i++) {
                        // Only the first three selling points are shown.
                        if (i >= 3) {
                            break;
                        }

                        TextView textView = new TextView(context);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        textView.setText(sellDesc.get(i));
                        textView.setMaxLines(1);
                        textView.setEllipsize(TextUtils.TruncateAt.END);
                        textView.setTextColor(Color.parseColor("#323233"));
                        Drawable drawable = context.getResources().getDrawable(NUMBER_SYMBOL.get(i+1), null);
                        // setCompoundDrawables uses the drawable's own bounds, so they are set to
                        // 13dp square first.
                        drawable.setBounds(0, 0, DensityUtil.dip2px(13), DensityUtil.dip2px(13));
                        textView.setCompoundDrawables(drawable, null, null, null);
                        textView.setCompoundDrawablePadding(DensityUtil.dip2px(7));
                        textView.setPadding(0, 0, 0, DensityUtil.dip2px(5));

                        llSellPoint.addView(textView);
                    }
                }
                break;
            case ProductDetail.ProductAdapterItemWrapper.TYPE_INTRODUCE_TAB:
                // The tab row's data is the list of tab entries; when it is empty, the strip is
                // hidden and neither indicator is touched.
                List<ProductDetail.ProductAdapterItemWrapper> tabContent = (List<ProductDetail.ProductAdapterItemWrapper>) item.getData();

                introduceTab = helper.getView(R.id.detail_tab);

                if (tabContent.isEmpty()) {
                    introduceTab.setVisibility(View.GONE);
                } else {
                    // Wraps the external listener. onTabSelected records the index and rebuilds
                    // the list with that tab's content before forwarding, while beforeTabSelect is
                    // only forwarded.
                    OnTabSelectedListener listener = new OnTabSelectedListener() {
                        @Override
                        public void beforeTabSelect(int pos) {
                            if (onTabSelectedListener != null) {
                                onTabSelectedListener.beforeTabSelect(pos);
                            }
                        }

                        @Override
                        public void onTabSelected(int pos) {
                            lastSelectedTabIndex = pos;
                            refreshData(pos);
                            if (onTabSelectedListener != null) {
                                onTabSelectedListener.onTabSelected(pos);
                            }
                        }
                    };
                    // The inner navigator is rebuilt on every bind, because the row view may be a
                    // recycled one.
                    initIntroduceTab(introduceTab, listener);

                    // The outer navigator is only rebuilt when the titles object changed;
                    // selection then restarts at tab 0.
                    if (isTabTitleChanged) {
                        isTabTitleChanged = false;
                        lastSelectedTabIndex = 0;
                        initIntroduceTab(outerIntroduceTab, listener);
                    }

                    // Without a ViewPager, onPageSelected followed by onPageScrolled with a zero
                    // offset moves each indicator straight to the stored index.
                    introduceTab.onPageSelected(lastSelectedTabIndex);
                    introduceTab.onPageScrolled(lastSelectedTabIndex, 0f, 0);

                    outerIntroduceTab.onPageSelected(lastSelectedTabIndex);
                    outerIntroduceTab.onPageScrolled(lastSelectedTabIndex, 0f, 0);
                }
                break;
            case ProductDetail.ProductAdapterItemWrapper.TYPE_INTRODUCE_CONTENT:
                // Each content row is either an image with an optional title, or a title and a
                // description, depending on isImgType.
                ProductDetail.ViewInfo viewInfo = (ProductDetail.ViewInfo) item.getData();
                TextView tvTitle = helper.getView(R.id.tv_title);
                TextView tvDesc = helper.getView(R.id.tv_desc);
                SimpleDraweeView iv = helper.getView(R.id.iv_img);

                if (viewInfo.isImgType()) {
                    String title = viewInfo.plain_view.title;
                    if (!StringUtils.isEmpty(title)) {
                        tvTitle.setText(title);
                        tvTitle.setVisibility(View.VISIBLE);
                    } else {
                        tvTitle.setVisibility(View.GONE);
                    }

                    tvDesc.setVisibility(View.GONE);
                    iv.setVisibility(View.VISIBLE);
                    String imgUrl = viewInfo.plain_view.img;

                    if (!StringUtils.isEmpty(imgUrl)) {
                        iv.setVisibility(View.VISIBLE);
                        // Positive w and h are applied directly as the image size. Otherwise
                        // FrescoUtil is given the screen width to size the view.
                        if (viewInfo.plain_view.w > 0 && viewInfo.plain_view.h > 0) {
                            ViewGroup.LayoutParams params = iv.getLayoutParams();
                            if (params != null) {
                                params.width = viewInfo.plain_view.w;
                                params.height = viewInfo.plain_view.h;
                            } else {
                                params = new ViewGroup.MarginLayoutParams(viewInfo.plain_view.w,
                                        viewInfo.plain_view.h);
                            }

                            iv.setLayoutParams(params);
                            iv.setImageURI(imgUrl);
                        } else {
                            FrescoUtil.setSimpleDraweeViewHeight(iv, iv, imgUrl,
                                    DensityUtil.getScreenWidth());
                        }
                    } else {
                        // No image URL hides the image view, while the title keeps its own
                        // visibility.
                        iv.setVisibility(View.GONE);
                    }
                } else {
                    String title = viewInfo.text_view.title;
                    if (!StringUtils.isEmpty(title)) {
                        tvTitle.setText(title);
                        tvTitle.setVisibility(View.VISIBLE);
                    } else {
                        tvTitle.setVisibility(View.GONE);
                    }

                    String desc = viewInfo.text_view.desc;
                    if (!StringUtils.isEmpty(desc)) {
                        tvDesc.setText(desc);
                        tvDesc.setVisibility(View.VISIBLE);
                    } else {
                        tvDesc.setVisibility(View.GONE);
                    }

                    iv.setVisibility(View.GONE);
                }
                break;
            case ProductDetail.ProductAdapterItemWrapper.TYPE_COMMENT:
                // Lets callers tell through isCommentRendered whether the comment row has been
                // bound at least once.
                isCommentRendered = true;
                CommentWrapper commentWrapper = (CommentWrapper) item.getData();
                CommentTagListData rawCommentTags = commentWrapper.commentTags;
                if(rawCommentTags != null) {
                    TextView tvDegree = helper.getView(R.id.tv_degree);
                    // The satisfaction figure satisfy_per is inserted into the satisfaction_degree
                    // string.
                    tvDegree.setText(context.getString(R.string.satisfaction_degree, rawCommentTags.satisfy_per));
                    LabelsView tabLabel = helper.getView(R.id.tab_label);
                    if (rawCommentTags.comment_tags != null && rawCommentTags.comment_tags.size() > 0) {
                        tabLabel.setVisibility(View.VISIBLE);
                        // Each label shows tag_name. A click opens the evaluation screen with the
                        // sku and the tag_id of the clicked position.
                        tabLabel.setLabels(rawCommentTags.comment_tags,
                                (label_view, position, data) -> data.tag_name);
                        tabLabel.setOnLabelClickListener((label_view, data, position) -> {
                            Intent intent = new Intent(context, EvaluateActivity.class);
                            intent.putExtra("sku", sku);
                            intent.putExtra("tag_id", rawCommentTags.comment_tags.get(position).tag_id);
                            context.startActivity(intent);
                        });
                    } else {
                        tabLabel.setVisibility(View.GONE);
                    }
                    helper.getView(R.id.tv_degree).setOnClickListener(view12 -> {
                        Intent intent = new Intent(context, EvaluateActivity.class);
                        intent.putExtra("sku", sku);
                        context.startActivity(intent);
                    });
                }
                RecyclerView llComment = helper.getView(R.id.rv_comment);
                // A missing or empty comment list shows the empty placeholder instead of the list.
                if(commentWrapper.commentInfo == null ||
                        commentWrapper.commentInfo.comments == null ||
                        commentWrapper.commentInfo.comments.isEmpty()) {
                    llComment.setVisibility(View.GONE);
                    helper.getView(R.id.ll_empty).setVisibility(View.VISIBLE);
                } else {
                    llComment.setVisibility(View.VISIBLE);
                    helper.getView(R.id.ll_empty).setVisibility(View.GONE);
                    // The override gives each comment row full width with wrap-content height.
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context) {
                        @Override
                        public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                            return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                        }
                    };
                    linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                    llComment.setLayoutManager(linearLayoutManager);
                    // The divider is added only once, since the row's RecyclerView may be
                    // recycled. The adapter, however, is replaced on every bind.
                    if (llComment.getItemDecorationCount() == 0) {
                        llComment.addItemDecoration(new RecyclerDividerDecoration(1,
                                Color.parseColor("#D5D5D5"), DensityUtil.dip2px(0.5f)));
                    }
                    llComment.setAdapter(new CommentAdapter(commentWrapper.commentInfo.comments));
                }
                break;
        }
    }
    
    /**
     * Binds one comment row: name, avatar, time, text of at most two lines, like count and up to
     * three images.
     */
    private class CommentAdapter extends BaseQuickAdapter<CommentData, BaseViewHolder> {
        
        private CommentAdapter(@Nullable List<CommentData> data) {
            super(R.layout.item_evaluate, data);
        }

        /**
         * Shows comment images as square cells whose side is the itemWh passed in.
         */
        private class CommentImgAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
            private int itemWh;
            
            private CommentImgAdapter(@Nullable List<String> data, int itemWh) {
                super(R.layout.comment_image, data);
                this.itemWh = itemWh;
            }

            @Override
            protected void convert(BaseViewHolder helper, String item) {
                SimpleDraweeView simpleDraweeView = helper.getView(R.id.image_iv);
                ViewGroup.LayoutParams params = simpleDraweeView.getLayoutParams();
                if (params != null) {
                    // Width and height both take itemWh, which makes the cell square.
                    params.width = params.height = itemWh;
                } else {
                    params = new ViewGroup.MarginLayoutParams(itemWh, itemWh);
                }
                simpleDraweeView.setLayoutParams(params);
                simpleDraweeView.setImageURI(item);
            }
        }
    
        @Override
        protected void convert(BaseViewHolder helper, CommentData item) {
            helper.setText(R.id.userNameTv, item.user_name);
            TextView tvContent = helper.getView(R.id.contentTv);
            tvContent.setMaxLines(2);
            tvContent.setText(item.comment_content);
            tvContent.setEllipsize(TextUtils.TruncateAt.END);
            ((SimpleDraweeView) helper.getView(R.id.headIv)).setImageURI(item.user_avatar);
            helper.setText(R.id.timeTv, item.add_time);
            TextView tvPraise = helper.getView(R.id.praiseTv);
            // The like count is shown only when it is positive; zero or a negative count hides the
            // view.
            if (item.up_num > 0) {
                tvPraise.setVisibility(View.VISIBLE);
                tvPraise.setText(String.valueOf(item.up_num));
            } else {
                tvPraise.setVisibility(View.GONE);
            }

            GridRecyclerView recyclerView = helper.getView(R.id.comment_iv);
            if (item.comment_images != null && item.comment_images.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
                int itemDecorationWidth = DensityUtil.dip2px(7);
                // Three columns share the screen width minus 32dp and two 7dp gaps. On a 1080px
                // screen at density 3 that is (1080 - 96 - 42) / 3 = 314px, using integer
                // division.
                final int itemWh = (DensityUtil.getScreenWidth() - DensityUtil.dip2px(32) - itemDecorationWidth * 2) / 3;
                recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, itemDecorationWidth, false));
                // Works on a copy, so trimming to the first three images leaves comment_images
                // unchanged.
                List<String> images = new ArrayList<>(item.comment_images);
                if (images.size() > 3) {
                    images = images.subList(0, 3);
                }
                recyclerView.setAdapter(new CommentImgAdapter(images, itemWh));
            } else {
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Scans positions from the top and returns the first brief row, skipping null items, or
     * Integer.MIN_VALUE when there is none. Callers test the result with >= 0.
     */
    public int getBriefItemPos() {
        int briefPos = Integer.MIN_VALUE;
        for (int i = 0; i < getItemCount(); i++) {
            ProductDetail.ProductAdapterItemWrapper item = getItemOrNull(i);
            if (item != null && item.getItemType() == ProductDetail.ProductAdapterItemWrapper.TYPE_BRIEF) {
                briefPos = i;
                break;
            }
        }
        return briefPos;
    }

    /**
     * Same scan for the tab title row; initIntroduceTab relies on the negative result to skip
     * building a navigator.
     */
    public int getIntroduceTabPos() {
        int pos = Integer.MIN_VALUE;
        for (int i = 0; i < getItemCount(); i++) {
            ProductDetail.ProductAdapterItemWrapper item = getItemOrNull(i);
            if (item != null && item.getItemType() == ProductDetail.ProductAdapterItemWrapper.TYPE_INTRODUCE_TAB) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Same scan for the comment row, returning Integer.MIN_VALUE when there is no comment row.
     */
    public int getCommentItemPos() {
        int pos = Integer.MIN_VALUE;
        for (int i = 0; i < getItemCount(); i++) {
            ProductDetail.ProductAdapterItemWrapper item = getItemOrNull(i);
            if (item != null && item.getItemType() == ProductDetail.ProductAdapterItemWrapper.TYPE_COMMENT) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * 初始化详情介绍的Tab部分
     */
    private void initIntroduceTab(MagicIndicator magicIndicator, final OnTabSelectedListener listener) {
        // Nothing is built without an indicator, without tab titles, or when the tab row is not in
        // the list.
        if (magicIndicator == null) return;
        if (tabTitleData == null) return;

        @SuppressWarnings("unchecked")
        final List<String> tabTitleList = (List<String>) tabTitleData.getData();

        if (getIntroduceTabPos() < 0) {
            return;
        }

        CommonNavigator commonNavigator = new CommonNavigator(context);
        // Adjust mode spreads the titles evenly across the indicator width.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitleList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // The selected title is bold and orange; a title being left goes back to normal
                // weight and grey.
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context) {
                    @Override
                    public void onSelected(int index, int totalCount) {
                        super.onSelected(index, totalCount);
                        setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                        super.onLeave(index, totalCount, leavePercent, leftToRight);
                        setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                };
                simplePagerTitleView.setNormalColor(Color.parseColor("#323233"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#FF6633"));
                simplePagerTitleView.setText(tabTitleList.get(index));
                // beforeTabSelect receives the previous index and onTabSelected the new one, which
                // rebuilds the list. Both indicators are then moved, so the inner and outer strips
                // stay on the same tab whichever one was tapped.
                simplePagerTitleView.setOnClickListener(view -> {

                    if (listener != null) {
                        listener.beforeTabSelect(lastSelectedTabIndex);
                        listener.onTabSelected(index);
                    }

                    if (introduceTab != null) {
                        introduceTab.onPageSelected(index);
                        introduceTab.onPageScrolled(index, 0f, 0);
                    }

                    if (outerIntroduceTab != null) {
                        outerIntroduceTab.onPageSelected(index);
                        outerIntroduceTab.onPageScrolled(index, 0f, 0);
                    }
                });

                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // No underline or other indicator is drawn; only title colour and weight mark the
                // selection.
                return null;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
    }

    /**
     * Registers the indicator outside the list, which is kept on the same tab as the in-list
     * strip.
     */
    public void registerOuterIntroduceTab(MagicIndicator outerIntroduceTab) {
        this.outerIntroduceTab = outerIntroduceTab;
    }

    public boolean isCommentRendered() {
        return isCommentRendered;
    }

    /**
     * Callback for tab switches: beforeTabSelect gets the index being left, and onTabSelected gets
     * the new index after the list has been rebuilt.
     */
    public interface OnTabSelectedListener {
        void beforeTabSelect(int pos);
        void onTabSelected(int pos);
    }
}
