/*
 * Shows the detail screen for one product SKU. init reads the SKU from the launching intent and
 * the device did and model from preferences, initView wires the collapsing app bar and the product
 * list, and getData fetches product detail, comment tags and comments in parallel and zips them
 * into one ProductInfoWrapper. processData then runs on the main thread: it groups goods by their
 * color property into banner entries, feeds brief, introduce and comment items to ProductAdapter,
 * and only then builds the banner pager and nav tabs, which read adapter positions. offsetArray,
 * scrollByTabClick and navTabTitleArray are shared by the scroll listener, the introduce tab
 * callbacks and the nav tab clicks to keep list position and highlighted tab in step.
 */
package com.xiaomi.mihomemanager.ui;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.JsonSyntaxException;
import com.xiaomi.mihomelib.network.NetworkService;
import com.xiaomi.mihomelib.network.model.BaseResult;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.adapter.CommonPagerAdapter;
import com.xiaomi.mihomemanager.adapter.ProductAdapter;
import com.xiaomi.mihomemanager.adapter.ProductAdapter.OnTabSelectedListener;
import com.xiaomi.mihomemanager.model.CommentListData;
import com.xiaomi.mihomemanager.model.CommentTagListData;
import com.xiaomi.mihomemanager.model.CommentWrapper;
import com.xiaomi.mihomemanager.model.ProductDetail;
import com.xiaomi.mihomemanager.model.ProductDetail.BuyOption;
import com.xiaomi.mihomemanager.model.ProductDetail.GalleryInfo;
import com.xiaomi.mihomemanager.model.ProductDetail.GoodInfo;
import com.xiaomi.mihomemanager.model.ProductDetail.GoodPropertyDesc;
import com.xiaomi.mihomemanager.model.ProductDetail.GoodPropertyId;
import com.xiaomi.mihomemanager.model.ProductDetail.GoodSimpleInfoListWrapper;
import com.xiaomi.mihomemanager.model.ProductDetail.GoodSimpleInfoWrapper;
import com.xiaomi.mihomemanager.model.ProductDetail.ProductAdapterItemWrapper;
import com.xiaomi.mihomemanager.model.ProductDetail.ProductBriefWrapper;
import com.xiaomi.mihomemanager.model.ProductDetail.TabInfo;
import com.xiaomi.mihomemanager.model.ProductDetail.ViewInfo;
import com.xiaomi.mihomemanager.model.ProductInfoWrapper;
import com.xiaomi.mihomemanager.network.MiShowApi;
import com.xiaomi.mihomemanager.ui.adapter.ProductPropAdapter;
import com.xiaomi.mihomemanager.utils.Device;
import com.xiaomi.mihomemanager.utils.DensityUtil;
import com.xiaomi.mihomemanager.utils.FrescoUtil;
import com.xiaomi.mihomemanager.utils.Preference;
import com.xiaomi.mihomemanager.utils.StringUtils;
import com.xiaomi.mihomemanager.utils.ToastUtils;
import com.xiaomi.mihomemanager.widget.RecyclerDividerDecoration;
import com.xiaomi.mihomemanager.widget.slider.Tricks.FixedSpeedScroller;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class ProductDetailActivity extends BaseActivity implements View.OnClickListener{
  /**
   * Base of the link opened by the experience button; onClick appends the model, a slash and a did
   * query parameter.
   */
  public static final String MJ_HOST = "https://home.mi.com/device/";
  /**
   * The experience intent is restricted to this package, so it only resolves against that app.
   */
  public static final String MJ_PACKAGE_NAME = "com.xiaomi.smarthome";

  /**
   * Holds the zipped network subscription so onDestroy can dispose it and no result reaches
   * processData after the screen is gone.
   */
  private Disposable disposable;
  private String sku;
  private String did;
  private String model;
  /**
   * Filled in processData from the product detail; when empty the order button stays hidden,
   * otherwise it is passed to GoQrcodeActivity.
   */
  private String goQrcode;
  private String productName;
  private String productDesc;

  private AppBarLayout appBarLayout;
  private MagicIndicator productIntroduceTab;
  private List<GoodSimpleInfoListWrapper> bannerList;
  private ProductAdapter productAdapter;
  private LinearLayoutManager layoutManager;
  /**
   * Keyed by introduce tab index; each value is {app bar top and bottom offset, first visible
   * adapter position, top pixel of that first child}, saved in beforeTabSelect and read when a tab
   * is selected.
   */
  private SparseArray<int[]> offsetArray = new SparseArray<>();
  private Toolbar toolbar;
  private MagicIndicator navTab;
  /**
   * Maps nav tab index to title, packed densely in the order brief, detail, comment, so only
   * sections present in the adapter get a tab and the indexes stay contiguous.
   */
  private SparseArray<String> navTabTitleArray;
  /**
   * True while a nav tab click drives the scroll, so onScrolled does not re-highlight tabs from
   * the first visible item; any touch on the list clears it.
   */
  private boolean scrollByTabClick;
  /**
   * processData fades this view's alpha from 0 to 1, and the error path sets alpha to 1 directly
   * so the no-data view becomes visible.
   */
  private View contentContainer;

  @Override
  protected View setCustomContentView() {
    getContentLayout().setBackgroundResource(R.color.white);
    contentContainer = LayoutInflater
        .from(this).inflate(R.layout.activity_product_detail, getContentLayout(), false);
    return contentContainer;
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setBackViewVisible(View.GONE);
    init();
  }

  private void init() {
    Intent intent = getIntent();
    // The SKU comes from the intent, while did and model come from preferences with an empty
    // default; an empty did later keeps the experience button hidden.
    sku = intent.getStringExtra("pref_show_mj_device_sku");
    did = Preference.getStringPref(MiHomeApp.getContext(), "pref_show_mj_device_did", "");
    model = Preference.getStringPref(MiHomeApp.getContext(), "pref_show_mj_device_model", "");
    StringUtils.isEmpty(sku);
    // initView must run before getData so productAdapter and layoutManager exist when processData
    // fills them.
    initView();
    getData();
  }

  @SuppressLint("ClickableViewAccessibility")
  private void initView() {
    appBarLayout = findViewById(R.id.app_bar_layout);
    // A null outline provider removes the app bar's elevation shadow.
    appBarLayout.setOutlineProvider(null);
    FrameLayout productBriefWrapper = findViewById(R.id.fl_product_brief);
    toolbar = findViewById(R.id.toolbar);
    appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
      // verticalOffset is 0 when expanded and negative when collapsing, so dividing by the
      // collapsible height gives 0 to 1. Example: brief 600px and toolbar 150px give 450px; an
      // offset of -225 gives 0.5 and alpha 0.25. Squaring keeps the toolbar faint until near full
      // collapse.
      float offsetRatio = Math
          .abs((float) verticalOffset / (productBriefWrapper.getHeight() - toolbar.getHeight()));
      toolbar.setAlpha(offsetRatio * offsetRatio);
    });

    layoutManager = new LinearLayoutManager(this);
    RecyclerView recyclerView = findViewById(R.id.rv_product);
    recyclerView.setLayoutManager(layoutManager);
    // Turning off change animations stops cross-fades when adapter items are re-bound, such as
    // after the selected good changes.
    if (recyclerView.getItemAnimator() instanceof DefaultItemAnimator) {
      ((DefaultItemAnimator) recyclerView.getItemAnimator())
          .setSupportsChangeAnimations(false);
    }
    productAdapter = new ProductAdapter(this, new ArrayList<>(), sku);
    // A blank 72dp footer adds empty space after the last list item.
    View footer = new View(this);
    footer.setLayoutParams(
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(72)));
    productAdapter.addFooterView(footer);

    ImageView ivTop = findViewById(R.id.iv_to_top);
    ivTop.setOnClickListener(v -> {
      // The app bar and the list scroll separately inside the coordinator, so returning to the top
      // needs both the expand and the scroll.
      appBarLayout.setExpanded(true, true);
      layoutManager.scrollToPositionWithOffset(0, 0);
    });

    productAdapter.setOnTabSelectedListener(new OnTabSelectedListener() {
      @Override
      public void beforeTabSelect(int oldPos) {
        // Called with the introduce tab being left. If oldPos already has a saved entry and the
        // behavior is present, the app bar and list are first moved to that entry; then the values
        // read before the move are stored under oldPos, replacing it.
        int[] scrollPos = offsetArray.get(oldPos);

        AppBarLayout.Behavior behavior = null;
        CoordinatorLayout.Behavior appBarBehavior = ((CoordinatorLayout.LayoutParams) appBarLayout
            .getLayoutParams())
            .getBehavior();
        int appBarTopAndBottomOffset = 0;
        // Only AppBarLayout.Behavior exposes the offset; with any other behavior the saved offset
        // is 0 and no restore happens.
        if (appBarBehavior instanceof AppBarLayout.Behavior) {
          behavior = (AppBarLayout.Behavior) appBarBehavior;
          appBarTopAndBottomOffset = behavior.getTopAndBottomOffset();
        }

        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int firstVisibleChildOffset = 0;
        // findFirstVisibleItemPosition returns -1 when nothing is laid out, so the position is
        // clamped to 0 to keep the snapshot valid.
        if (firstVisibleItemPosition >= 0) {
          // The first child's top is negative when partly scrolled off; passing it back to
          // scrollToPositionWithOffset puts the list at the same pixel position.
          View firstVisibleItem = layoutManager.getChildAt(0);
          if (firstVisibleItem != null) {
            firstVisibleChildOffset = firstVisibleItem.getTop();
          }
        } else {
          firstVisibleItemPosition = 0;
        }

        if (scrollPos != null && behavior != null) {
          behavior.setTopAndBottomOffset(scrollPos[0]);
          layoutManager.scrollToPositionWithOffset(scrollPos[1], scrollPos[2]);
        }

        int[] pos = new int[3];
        pos[0] = appBarTopAndBottomOffset;
        pos[1] = firstVisibleItemPosition;
        pos[2] = firstVisibleChildOffset;
        offsetArray.put(oldPos, pos);
      }

      @Override
      public void onTabSelected(int newPos) {
        // The app bar collapses without animation, then the list returns to where newPos was left
        // but never above the introduce tab title. Example: title at position 1 and a saved first
        // position of 0 pins the title to the top instead. With no saved entry it jumps to the
        // title when the adapter has one.
        appBarLayout.setExpanded(false, false);
        int tabTitlePos = productAdapter.getIntroduceTabPos();
        int[] scrollPos = offsetArray.get(newPos);
        if (scrollPos != null) {
          if (scrollPos[1] < tabTitlePos) {
            layoutManager.scrollToPositionWithOffset(tabTitlePos, 0);
          } else {
            layoutManager.scrollToPositionWithOffset(scrollPos[1], scrollPos[2]);
          }
        } else {
          if (productAdapter.getIntroduceTabPos() >= 0) {
            layoutManager.scrollToPositionWithOffset(productAdapter.getIntroduceTabPos(), 0);
          }
        }
      }
    });
    // The pool for view type 2 keeps up to 10 spare views, so scrolling through many such items
    // re-binds rather than inflates.
    recyclerView.getRecycledViewPool().setMaxRecycledViews(2, 10);
    recyclerView.setAdapter(productAdapter);
    // Returning false lets the list still handle the touch; the handler only hands tab
    // highlighting back to the scroll listener.
    recyclerView.setOnTouchListener((v, event) -> {
      scrollByTabClick = false;
      return false;
    });
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

      }

      @Override
      public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

        // Derives the highlighted nav tab and the floating controls from the first visible item on
        // every scroll step.
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

        if (firstVisibleItemPosition < 0) {
          return;
        }

        ProductAdapterItemWrapper firstVisibleItem = productAdapter
            .getItemOrNull(firstVisibleItemPosition);
        if (firstVisibleItem == null) {
          return;
        }

        // item types: 0 brief, 1 introduce tab title, 2 detail, 3 comment
        if (!scrollByTabClick) {
          // When the introduce tab title row is first, none of these branches match and the
          // highlighted tab is left unchanged.
          if (firstVisibleItem.getItemType() == ProductAdapterItemWrapper.TYPE_BRIEF) {
            int pos = navTabTitleArray
                .indexOfValue(getString(R.string.product_nav_tab_brief));
            // Calling onPageSelected and onPageScrolled with zero offset updates both the title
            // state and the line indicator, since no ViewPager is attached to navTab.
            navTab.onPageSelected(pos);
            navTab.onPageScrolled(pos, 0, 0);
          } else if (firstVisibleItem.getItemType() == ProductAdapterItemWrapper.TYPE_INTRODUCE_CONTENT) {
            int pos = navTabTitleArray
                .indexOfValue(getString(R.string.product_nav_tab_detail));
            navTab.onPageSelected(pos);
            navTab.onPageScrolled(pos, 0, 0);
          } else if (firstVisibleItem.getItemType() == ProductAdapterItemWrapper.TYPE_COMMENT) {
            int pos = navTabTitleArray
                .indexOfValue(getString(R.string.product_nav_tab_comment));
            navTab.onPageSelected(pos);
            navTab.onPageScrolled(pos, 0, 0);
          }
        }
        // The top button and the floating introduce tab appear only once the brief item (TYPE_BRIEF)
        // has scrolled out of first place.
        if (firstVisibleItem.getItemType() == ProductAdapterItemWrapper.TYPE_INTRODUCE_CONTENT
            || firstVisibleItem.getItemType() == ProductAdapterItemWrapper.TYPE_INTRODUCE_TAB
            || firstVisibleItem.getItemType() == ProductAdapterItemWrapper.TYPE_COMMENT) {
          ivTop.setVisibility(View.VISIBLE);
          productIntroduceTab.setVisibility(View.VISIBLE);
        } else {
          ivTop.setVisibility(View.GONE);
          productIntroduceTab.setVisibility(View.GONE);
        }
      }
    });

    // The activity handles both action buttons itself, choosing by view id in onClick.
    findViewById(R.id.fl_to_order).setOnClickListener(this);
    findViewById(R.id.fl_to_experience).setOnClickListener(this);

  }

  /**
   * Builds the looping banner pager from bannerList and, for real goods, a horizontal property
   * label list kept in sync with it in both directions. It must run after processData fills
   * bannerList; an empty list leaves the pager without an adapter.
   */
  private void initBannerAndProperty() {

    if (bannerList.isEmpty()) {
      return;
    }

    ViewPager bannerPager = findViewById(R.id.banner_pager);
    ScaleTransformer scaleTransformer = new ScaleTransformer(DensityUtil.dip2px(30));
    bannerPager.setPageTransformer(false, scaleTransformer);

    CommonPagerAdapter bannerAdapter = new CommonPagerAdapter<GoodSimpleInfoListWrapper>(
        bannerList, true) {
      @Override
      public void renderItemView(@NonNull View itemView, int realPosition) {
        itemView.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final SimpleDraweeView ivBanner = itemView.findViewById(R.id.iv_banner);
        // The drawee's width is only known after layout, so a one-shot layout listener sets the
        // image height from its URL and width, then removes itself so it does not run on every
        // later pass.
        ivBanner.getViewTreeObserver()
            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
              @Override
              public void onGlobalLayout() {
                FrescoUtil.setSimpleDraweeViewHeight(ivBanner, ivBanner,
                    getBindItemData(realPosition).img_url, ivBanner.getWidth());
                ivBanner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
              }
            });
      }

      @NonNull
      @Override
      public View getPageItemView(@NonNull ViewGroup parent, int position) {
        View itemView = LayoutInflater
            .from(ProductDetailActivity.this)
            .inflate(R.layout.item_product_banner, parent, false);
        // Pages with a background get a shadow shaped like it at 30% alpha, shifted 20px up; pages
        // without one get a fully transparent rectangle, so no shadow shows.
        itemView.setOutlineProvider(new ViewOutlineProvider() {
          @Override
          public void getOutline(View view, Outline outline) {
            Drawable background = view.getBackground();
            if (background != null) {
              background.getOutline(outline);
              outline.setAlpha(0.3f);
              outline.offset(0, -20);
            } else {
              outline.setRect(0, 0, view.getWidth(), view.getHeight());
              outline.setAlpha(0);
            }
          }
        });
        return itemView;
      }
    };
    bannerPager.setPageMargin(DensityUtil.dip2px(10));
    bannerPager.setAdapter(bannerAdapter);
    // Starting at size times 50 puts the pager deep in its virtual range at real index 0, so the
    // user can swipe both ways from the first entry. Example: 4 entries start at item 200, and 200
    // % 4 is 0.
    bannerPager.setCurrentItem(bannerList.size() * 50);
    bannerPager.setOffscreenPageLimit(3);
    try {
      // Reflection replaces ViewPager's private mScroller with a FixedSpeedScroller of 400 and a
      // linear interpolator; if that fails, the trace is printed and the default scroller stays.
      Field field = ViewPager.class.getDeclaredField("mScroller");
      field.setAccessible(true);
      FixedSpeedScroller fixedSpeedScroller = new FixedSpeedScroller(bannerPager.getContext(),
          new LinearInterpolator(), 400);
      field.set(bannerPager, fixedSpeedScroller);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // bannerList holds either only color groups or only gallery defaults, so the first entry
    // decides for the whole list.
    GoodSimpleInfoListWrapper defaultWrapper = bannerList.get(0);
    if (defaultWrapper.isDefault()) {
      // 默认图库商品不显示属性标签
      return;
    }

    findViewById(R.id.ll_property).setVisibility(View.VISIBLE);
    RecyclerView propRecycler = findViewById(R.id.rv_prop_label);
    propRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    ProductPropAdapter propAdapter = new ProductPropAdapter(bannerList);
    // A label click updates the adapter's good, then moves the pager by the gap between the
    // clicked index and the current real index, staying in the current loop. Example: 4 entries,
    // current item 201 (index 1), clicking index 3 goes to 203. The page change then re-selects
    // the label through onPageSelected.
    propAdapter.setOnItemClickListener((adapter1, view, position) -> {
      GoodSimpleInfoListWrapper goodItem = (GoodSimpleInfoListWrapper) bannerAdapter.getBindItemData(position);
      productAdapter.setGoodSimpleInfoListWrapper(goodItem);
      int n = bannerPager.getCurrentItem() % bannerAdapter.getRealCount();
      bannerPager.setCurrentItem(bannerPager.getCurrentItem() + position - n, true);
    });
    propRecycler.setAdapter(propAdapter);
    propRecycler.setVisibility(View.VISIBLE);
    RecyclerDividerDecoration recyclerDividerDecoration = new RecyclerDividerDecoration(0, DensityUtil.dip2px(16));
    propRecycler.addItemDecoration(recyclerDividerDecoration);
    // Index 0 matches the pager's start position set above.
    propAdapter.setSelectedItem(0);

    bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }

      @Override
      public void onPageSelected(int position) {
        // Reduces the virtual position to a list index, e.g. 203 with 4 entries gives 3, then
        // selects that label and hands that entry to the adapter.
        int n = position % bannerAdapter.getRealCount();
        propAdapter.setSelectedItem(n);
        productAdapter.setGoodSimpleInfoListWrapper(
            (GoodSimpleInfoListWrapper) bannerAdapter.getBindItemData(n));
      }
    });
  }

  /**
   * Runs after refreshData so the adapter positions are final. A tab is added only for a section
   * whose position is 0 or more, e.g. without comments the tabs are brief at 0 and detail at 1.
   */
  private void initTab() {
    navTabTitleArray = new SparseArray<>();
    if (productAdapter.getBriefItemPos() >= 0) {
      navTabTitleArray.put(navTabTitleArray.size(),
          getString(R.string.product_nav_tab_brief));
    }
    if (productAdapter.getIntroduceTabPos() >= 0) {
      navTabTitleArray.put(navTabTitleArray.size(),
          getString(R.string.product_nav_tab_detail));
    }
    if (productAdapter.getCommentItemPos() >= 0) {
      navTabTitleArray.put(navTabTitleArray.size(),
          getString(R.string.product_nav_tab_comment));
    }

    initNavTab();

    productIntroduceTab = findViewById(R.id.product_introduce_tab);
    // The floating introduce tab is shifted down 54dp before the adapter receives it through
    // registerOuterIntroduceTab.
    productIntroduceTab.setTranslationY(DensityUtil.dip2px(54));
    productAdapter.registerOuterIntroduceTab(productIntroduceTab);
  }

  private void initNavTab() {
    navTab = findViewById(R.id.nav_tab);
    CommonNavigator commonNavigator = new CommonNavigator(this);
    // Adjust mode spreads the titles evenly across the navigator's width.
    commonNavigator.setAdjustMode(true);
    commonNavigator.setAdapter(new CommonNavigatorAdapter() {
      @Override
      public int getCount() {
        return navTabTitleArray.size();
      }

      @Override
      public IPagerTitleView getTitleView(Context context, int index) {
        SimplePagerTitleView clipPagerTitleView = new SimplePagerTitleView(context) {
          @Override
          public void onSelected(int index, int totalCount) {
            // Normal and selected colors are the same, so bold weight and the indicator line are
            // the only marks of the selected title.
            super.onSelected(index, totalCount);
            setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
          }

          @Override
          public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
            super.onLeave(index, totalCount, leavePercent, leftToRight);
            setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
          }
        };
        clipPagerTitleView.setNormalColor(Color.parseColor("#323233"));
        clipPagerTitleView.setSelectedColor(Color.parseColor("#323233"));
        clipPagerTitleView.setText(navTabTitleArray.get(index));
        clipPagerTitleView.setOnClickListener(view -> {
          // Clicks are ignored while toolbar alpha is below 0.3; with the squared ratio that is
          // any collapse below about 55%, when the toolbar is nearly invisible.
          if (toolbar.getAlpha() < 0.3) {
            return;
          }
          navTab.onPageSelected(index);
          navTab.onPageScrolled(index, 0, 0);
          appBarLayout.setExpanded(false, false);
          int pos;
          // The index is read through its title, since only existing sections have nav tabs.
          String title = navTabTitleArray.get(index);
          if (getString(R.string.product_nav_tab_brief).equals(title)) {
            pos = productAdapter.getBriefItemPos();
          } else if (getString(R.string.product_nav_tab_detail).equals(title)) {
            pos = productAdapter.getIntroduceTabPos();
          } else {
            pos = productAdapter.getCommentItemPos();
          }
          // A section the adapter lacks falls back to position 0.
          if (pos < 0) {
            pos = 0;
          }
          scrollByTabClick = true;
          // Only the comment tab with a position above 0 and a not yet rendered comment item takes
          // two steps: scroll to the item before it, then 50ms later pin the comment item to the
          // top. finalPos copies pos because the lambda needs an effectively final value.
          if (getString(R.string.product_nav_tab_comment).equals(title) && pos > 0
              && !productAdapter.isCommentRendered()) {
            layoutManager.scrollToPosition(pos - 1);
            int finalPos = pos;
            new Handler().postDelayed(() -> {
              layoutManager.scrollToPositionWithOffset(finalPos, 0);
            }, 50);
          } else {
            layoutManager.scrollToPositionWithOffset(pos, 0);
          }
        });
        return clipPagerTitleView;
      }

      @Override
      public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
        // The indicator is an exact 15dp by 3dp line with rounded ends, raised 30px from the
        // bottom.
        linePagerIndicator.setLineHeight(DensityUtil.dip2px(3));
        linePagerIndicator.setLineWidth(DensityUtil.dip2px(15));
        linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        linePagerIndicator.setColors(Color.parseColor("#FE4001"));
        linePagerIndicator.setRoundRadius(DensityUtil.dip2px(2));
        linePagerIndicator.setYOffset(30);
        return linePagerIndicator;
      }
    });
    navTab.setNavigator(commonNavigator);
  }

  private void getData() {

    // The local IP is sent with the detail request, as an empty string when none is found.
    String ip = Device.getLocalIpAddress();
    ip = StringUtils.isEmpty(ip) ? "" : ip;

    Observable<BaseResult<ProductDetail>> gObservable = NetworkService.getInstance()
        .getRetrofit()
        .create(MiShowApi.class)
        .getProductDetail(sku, ip);

    Map<String, String> param = new HashMap<>();
    param.put("sku", sku);
    param.put("top_tags", "10");
    Observable<BaseResult<CommentTagListData>> tObservable = NetworkService.getInstance()
        .getRetrofit()
        .create(MiShowApi.class)
        .getCommentsTags(param);

    // A copy of param, so the comment query adds pageSize and showimg without changing the map
    // given to the tag query; both still share the sku.
    Map<String, String> commentParam = new HashMap<>(param);
    commentParam.put("pageSize", "3");
    commentParam.put("showimg", "1");
    Observable<BaseResult<CommentListData>> cObservable = NetworkService.getInstance()
        .getRetrofit()
        .create(MiShowApi.class)
        .getComments(commentParam);

    // zip waits for one result from each request; an error in any of them fails the whole zip and
    // goes to the error consumer, which picks the toast text by exception type.
    this.disposable = Observable
        .zip(gObservable, tObservable, cObservable,
            (gResult, tResult, cResult) -> {

              ProductInfoWrapper info = new ProductInfoWrapper();

              // The zip function runs on an io thread, so the no-data view is set up through post.
              // The returned info has a null productDetail, which processData ignores. The bind
              // link opens SettingSelectActvity and finishes this screen.
              if (gResult.code != 200) {
                contentContainer.post(() -> {
                  contentContainer.findViewById(R.id.ll_data_container).setVisibility(View.GONE);
                  contentContainer.setAlpha(1);
                  contentContainer.findViewById(R.id.ll_no_data).setVisibility(View.VISIBLE);
                  contentContainer.findViewById(R.id.tv_to_bind_device).setOnClickListener(view -> {
                    Intent intent = new Intent(this, SettingSelectActvity.class);
                    startActivity(intent);
                    finish();
                  });
                });
                return info;
              }

              ProductDetail gData = gResult.data;
              info.productDetail = gData;

              CommentWrapper wrapper = new CommentWrapper();

              // Tag and comment failures only toast; their data is stored anyway, possibly null,
              // and the comment section is still added because the wrapper itself is non-null.
              if (tResult.code != 200) {
                runOnUiThread(() -> ToastUtils.show(ProductDetailActivity.this, tResult.msg));
              }
              CommentTagListData tData = tResult.data;
              wrapper.commentTags = tData;

              CommentListData cData = cResult.data;
              wrapper.commentInfo = cData;
              if (cResult.code != 200) {
                runOnUiThread(() -> ToastUtils.show(ProductDetailActivity.this, cResult.msg));
              }

              info.commentWrapper = wrapper;

              return info;
            })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::processData, throwable -> {
          throwable.printStackTrace();
          ToastUtils
              .show(this, throwable instanceof JsonSyntaxException ? getString(R.string.analysis_error)
                  : throwable instanceof SocketTimeoutException ? getString(R.string.network_outtime)
                      : getString(R.string.network_error));
        });
  }

  private void processData(ProductInfoWrapper productInfoWrapper) {

    // A late result after the screen closes, or the detail-failure result, stops here before any
    // view is touched.
    if (isFinishing() || isDestroyed()) {
      return;
    }

    if (productInfoWrapper == null || productInfoWrapper.productDetail == null) {
      return;
    }

    ProductDetail data = productInfoWrapper.productDetail;

    goQrcode = data.qrcode;
    productName = data.product_info.name;
    productDesc = data.product_info.product_desc;

    TextView productNameView = findViewById(R.id.tv_product_name);
    productNameView.setText(productName);
    // The button row shows when either value is present, and each button is hidden on its own when
    // its value is empty.
    if (!StringUtils.isEmpty(did) || !StringUtils.isEmpty(goQrcode)) {
      findViewById(R.id.ll_action_btn).setVisibility(View.VISIBLE);
      findViewById(R.id.fl_to_order).setVisibility(StringUtils.isEmpty(goQrcode)? View.GONE: View.VISIBLE);
      findViewById(R.id.fl_to_experience).setVisibility(StringUtils.isEmpty(did)? View.GONE: View.VISIBLE);
    }

    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(contentContainer, "alpha", 0f, 1f).setDuration(1000);
    objectAnimator.setInterpolator(new LinearInterpolator());
    objectAnimator.start();

    List<GoodInfo> goodInfo = data.goods_info;
    List<BuyOption> buyOptions = data.buy_option;
    String propName = null;

    // Keys are prop_cfg_id and prop_value_id joined by an underscore; the TreeMap orders banners
    // by key string, not server order, so "12_3" sorts before "12_30" and "2_1" sorts after both.
    Map<String, GoodSimpleInfoListWrapper> goodSimpleInfoListWrapperMap = new TreeMap<>();

    if (goodInfo != null && buyOptions != null) {
      // For each good, its color property picks or creates its group and copies that color
      // option's name and icon onto it; every other property appends its matching option name to
      // the good's sub_prop_desc. propName ends as the color buy option's name.
      for (GoodInfo info : goodInfo) {
        GoodSimpleInfoWrapper wrapper = new GoodSimpleInfoWrapper(info.img_url, info.price, info.market_price);
        List<GoodPropertyId> goodPropertyIds = info.prop_list;
        if (goodPropertyIds == null || goodPropertyIds.isEmpty()) {
          continue;
        }
        GoodSimpleInfoListWrapper goodSimpleInfoListWrapper = null;
        for (GoodPropertyId goodPropertyId : goodPropertyIds) {
          if (goodPropertyId.isColorProperty()) {
            wrapper.has_main_prop = true;
            String key = goodPropertyId.prop_cfg_id + "_" + goodPropertyId.prop_value_id;
            goodSimpleInfoListWrapper = goodSimpleInfoListWrapperMap.get(key);
            if (goodSimpleInfoListWrapper == null) {
              goodSimpleInfoListWrapper = new GoodSimpleInfoListWrapper(
                  goodPropertyId.prop_cfg_id, goodPropertyId.prop_value_id,
                  info.img_url);
              goodSimpleInfoListWrapperMap.put(key, goodSimpleInfoListWrapper);
            }
            // Only the first color buy option is searched; the outer break ends the loop after it
            // whether or not a value matched.
            for (BuyOption buyOption : buyOptions) {
              if (buyOption.isColorProperty()) {
                propName = buyOption.name;
                for (GoodPropertyDesc propertyDesc : buyOption.list) {
                  if (goodPropertyId.prop_value_id.equals(propertyDesc.prop_value_id)) {
                    goodSimpleInfoListWrapper.main_prop_value_name = propertyDesc.name;
                    goodSimpleInfoListWrapper.prop_icon_img = propertyDesc.icon_img;
                    goodSimpleInfoListWrapper.prop_icon_color = propertyDesc.icon_img;
                    break;
                  }
                }
                break;
              }
            }
          } else {
            for (BuyOption buyOption : buyOptions) {
              if (buyOption.isColorProperty()) {
                continue;
              }
              if (goodPropertyId.prop_cfg_id.equals(buyOption.prop_cfg_id)) {
                for (GoodPropertyDesc propertyDesc : buyOption.list) {
                  if (goodPropertyId.prop_value_id.equals(propertyDesc.prop_value_id)) {
                    wrapper.sub_prop_desc.add(propertyDesc.name);
                    break;
                  }
                }
                break;
              }
            }
          }
        }
        // A good without a color property is dropped. If a good lists two color properties, it
        // joins the group of the last one.
        if (wrapper.has_main_prop && goodSimpleInfoListWrapper != null) {
          goodSimpleInfoListWrapper.goodList.add(wrapper);
        }
      }
    }

    bannerList = new ArrayList<>(goodSimpleInfoListWrapperMap.values());
    // The fallback turns each gallery image into a default group holding one good at the product
    // price with an empty market price.
    if (bannerList.isEmpty() && data.gallery_view != null) {
      for (GalleryInfo galleryInfo : data.gallery_view) {
        if (galleryInfo.isImg()) {
          GoodSimpleInfoListWrapper wrapper = GoodSimpleInfoListWrapper
              .createDefault(galleryInfo.img_url);
          GoodSimpleInfoWrapper goodSimpleInfoWrapper = new GoodSimpleInfoWrapper(
              galleryInfo.img_url, data.product_info.price, "");
          wrapper.goodList.add(goodSimpleInfoWrapper);
          bannerList.add(wrapper);
        }
      }
    }

    if (!bannerList.isEmpty()) {
      // The first group is the initial selection, matching the pager's start and label 0.
      GoodSimpleInfoListWrapper goodItem = bannerList.get(0);
      productAdapter.setGoodSimpleInfoListWrapper(goodItem);
      if (!goodItem.isDefault()) {
        ((TextView) findViewById(R.id.tv_property)).setText(propName);
      }
    }

    productAdapter.setBriefData(new ProductAdapterItemWrapper(ProductAdapterItemWrapper.TYPE_BRIEF,
        new ProductBriefWrapper(data.product_info.sell_point_desc, data.activities)));

    // Each description tab becomes one title and one list of introduce content items, passed in
    // the same index order.
    if (data.view_content != null && data.view_content.desc_tabs_view
        != null && data.view_content.desc_tabs_view.size() > 0) {
      List<String> titles = new ArrayList<>();
      List<List<ProductAdapterItemWrapper>> itemContentList = new ArrayList<>();
      for (TabInfo tabInfo : data.view_content.desc_tabs_view) {
        titles.add(tabInfo.name);
        List<ProductAdapterItemWrapper> wrapperList = new ArrayList<>();
        for (ViewInfo viewInfo : tabInfo.tab_content) {
          ProductAdapterItemWrapper wrapper = new ProductAdapterItemWrapper(
              ProductAdapterItemWrapper.TYPE_INTRODUCE_CONTENT, viewInfo);
          wrapperList.add(wrapper);
        }
        itemContentList.add(wrapperList);
      }
      productAdapter.setIntroduceTabContentList(itemContentList);
      productAdapter.setTabTitleData(new ProductAdapterItemWrapper(ProductAdapterItemWrapper.TYPE_INTRODUCE_TAB, titles));
    }

    if (productInfoWrapper.commentWrapper != null) {
      productAdapter.setCommentData(new ProductAdapterItemWrapper(ProductAdapterItemWrapper.TYPE_COMMENT, productInfoWrapper.commentWrapper));
    }

    // initBannerAndProperty needs bannerList, and refreshData must come before initTab because
    // initTab reads section positions from the adapter.
    initBannerAndProperty();
    productAdapter.refreshData();
    initTab();

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Disposing stops the pending requests so no callback runs against a destroyed activity.
    if (disposable != null && !disposable.isDisposed()) {
      disposable.dispose();
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    switch (id) {
      case R.id.fl_to_order:
        // Name and description go with the qrcode so the next screen can show them.
        Intent intent = new Intent(this, GoQrcodeActivity.class);
        intent.putExtra("go_qrcode", goQrcode);
        intent.putExtra("product_name", productName);
        intent.putExtra("product_desc", productDesc);
        startActivity(intent);
        break;
      case R.id.fl_to_experience:

        Intent jump = new Intent();
        jump.setPackage(MJ_PACKAGE_NAME);
        // appendQueryParameter encodes did; the path is the model followed by a slash, and the
        // intent is a view action restricted to MJ_PACKAGE_NAME.
        Uri.Builder urlBuilder = Uri.parse(MJ_HOST + model + '/').buildUpon();
        urlBuilder.appendQueryParameter("did", did);
        jump.setData(urlBuilder.build());
        jump.setAction(Intent.ACTION_VIEW);
        startActivity(jump);
        break;
      default:
        break;
    }
  }
}
