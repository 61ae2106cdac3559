/*
 * Lists the comments for one product sku, filtered by comment tag, loading pages of 10 as the user
 * scrolls. Startup and swipe-refresh first fetch up to 10 tags and put an extra tag with id 0 in
 * front. They then select the tag matching tag_id and fetch page 1, and a tag tap also fetches
 * page 1 for that tag. After each comment result, stopRefreshAni sets the spinner, load-more state
 * and end-of-list state from page_current and page_total. Reaching the end of the list while idle
 * requests the next page, guarded by loadingMore, and tapping a comment image opens
 * EvaluateImageActivity at that image.
 */
package com.xiaomi.mihomemanager.ui.evaluation;

import android.content.Intent;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.AbsListView;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.xiaomi.mihomelib.network.NetworkService;
import com.xiaomi.mihomelib.network.model.BaseResult;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.CommentListData;
import com.xiaomi.mihomemanager.model.CommentTagData;
import com.xiaomi.mihomemanager.model.CommentTagListData;
import com.xiaomi.mihomemanager.network.MiShowApi;
import com.xiaomi.mihomemanager.network.SimpleObserver;
import com.xiaomi.mihomemanager.utils.StringUtils;
import com.xiaomi.mihomemanager.widget.refreshview.XListView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EvaluateActivity extends AppCompatActivity {
    public static final String SKU = "sku";
    public static final String TAG_ID = "tag_id";
    private String sku;
    /**
     * Holds the selected tag. It is 0 when the intent has none, which matches the tag added in
     * front of the fetched tags.
     */
    private int tag_id;
    private XListView listView;
    private SwipeRefreshLayout refreshLayout;
    private CommentTagListData tagListData;
    /**
     * Holds the latest page result. It stays null until the first comment request succeeds, and
     * code reading its page fields waits for that.
     */
    private CommentListData commentListData;
    private EvaluateListHeader listHeader;
    private EvaluateListAdapter adapter;
    private View empty_tip;
    /** True from a next-page request until its result, so that page is requested once. */
    private boolean loadingMore;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //浅色背景
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_evaluate);
        // The outline, and so the elevation shadow, is the background's outline moved up by 20
        // pixels. Without a background, the full view bounds are used.
        findViewById(R.id.title_con).setOutlineProvider(new ViewOutlineProvider() {
            @Override public void getOutline(View view, Outline outline) {
                Drawable background = view.getBackground();
                if (background != null) {
                    background.getOutline(outline);
                    outline.offset(0, -20);
                } else {
                    outline.setRect(0, 0, view.getWidth(), view.getHeight());
                }
            }
        });
        initListView();
        empty_tip = findViewById(R.id.empty_tip);
        ImageView iv = findViewById(R.id.back_tv);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        sku = getIntent().getStringExtra(SKU);
        tag_id = getIntent().getIntExtra(TAG_ID, 0);
        StringUtils.isEmpty(sku);
        // Only tags are fetched here; comments follow once tags arrive, through initCommentTags.
        getCommentsTags(sku, 10);
    }

    private void initListView() {
        listHeader = new EvaluateListHeader(this);
        listHeader.setOnTagClickCallback(new EvaluateListHeader.OnTagClickCallback() {
            @Override public void onTagClick(int position) {
                tag_id = tagListData.comment_tags.get(position).tag_id;
                getComments(sku, 1, 10, tag_id, false);
            }
        });
        adapter = new EvaluateListAdapter(this, null);
        listView = findViewById(R.id.list_view);
        listView.setAutoLoadEnable(true);
        listView.setPullRefreshEnable(false);
        // Added as a non-selectable header, so it counts in the list's positions and in getCount.
        listView.addHeaderView(listHeader, null, false);
        listView.setAdapter(adapter);
        // Load-more starts disabled and is only enabled in stopRefreshAni, after a comment page
        // exists. This keeps the scroll check from reading commentListData while it is null.
        listView.setPullLoadEnable(false);
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                // Turned off so that scrolling to the end cannot request a next page while tags
                // and page 1 are reloaded.
                listView.setPullLoadEnable(false);
                getCommentsTags(sku, 10);
            }
        });
        listView.setOnScrollListener(new XListView.OnXScrollListener() {
            @Override public void onXScrolling(View view) {

            }

            @Override public void onScrollStateChanged(AbsListView absListView, int i) {
                // Fires once scrolling stops with the last list position visible; that position
                // count includes the header row.
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && absListView.getLastVisiblePosition() == absListView.getCount()
                        - 1) {//加载更多
                    // The state is checked again after 400 ms, so a request in flight or reaching
                    // the last page suppresses the load. For example, page_current 2 of page_total
                    // 3 requests page 3, while 3 of 3 does nothing.
                    refreshLayout.postDelayed(() -> {
                        if (!loadingMore && listView.isEnablePullLoad()
                                && commentListData.page_current < commentListData.page_total) {
                            loadingMore = true;
                            getComments(sku, commentListData.page_current + 1, 10, tag_id, true);
                        }
                    }, 400);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        adapter.setOnItemClickCallback(new CommentImageAdapter.OnItemClickCallback() {
            @Override public void onItemClick(int position, List<String> images, View view) {
                Intent intent = new Intent(EvaluateActivity.this, EvaluateImageActivity.class);
                intent.putExtra("currentIndex", position);
                // The cast holds because the list comes from CommentImageAdapter, which stores its
                // images in an ArrayList. The extra keys match what EvaluateImageActivity reads,
                // and "grid3" names the shared element for the transition.
                intent.putStringArrayListExtra("extra_demo_images", (ArrayList) images);
                ActivityOptionsCompat options =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(EvaluateActivity.this,
                                view, "grid3");
                EvaluateActivity.this.startActivity(intent, options.toBundle());
            }
        });
    }

    private void initCommentTags() {
        listHeader.clearTags();
        // Falls back to index 0, the tag added in front, when tag_id is not in the list.
        int selectTagIndex = 0;
        for (int i = 0; i < tagListData.comment_tags.size(); i++) {
            if (tagListData.comment_tags.get(i).tag_id == tag_id) {
                selectTagIndex = i;
                break;
            }
        }
        listHeader.setData(tagListData, selectTagIndex);
        // Fetches page 1 with the current tag_id even when that id was not found among the tags.
        getComments(sku, 1, 10, tag_id, false);
    }

    private void initCommentList(boolean isLoadMore) {
        stopRefreshAni();
        adapter.updateData(commentListData.comments, isLoadMore);
        // The empty tip and list visibility change only for page 1 results, based on total_count;
        // later pages never change them.
        if (!isLoadMore) {
            empty_tip.setVisibility(commentListData.total_count == 0 ? View.VISIBLE : View.GONE);
            refreshLayout.setVisibility(
                    commentListData.total_count == 0 ? View.GONE : View.VISIBLE);
        }
    }

    private void stopRefreshAni() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        refreshLayout.setEnabled(true);
        // A page_total of 0 means there are no pages, so load-more stays off. Otherwise ShowAll
        // gets true only on the last page, for example page 3 of 3.
        if (commentListData.page_total == 0) {
            listView.setPullLoadEnable(false);
            listView.ShowAll(false);
        } else {
            listView.setPullLoadEnable(true);
            listView.ShowAll(commentListData.page_current == commentListData.page_total);
        }
    }

    /**
     * Every failure path of both requests ends here. stopRefreshAni reads commentListData fields,
     * so before any page has loaded only the refresh spinner is stopped.
     */
    private void stopLoadingAfterFailure() {
        listView.stopLoadMore();
        if (commentListData != null) {
            stopRefreshAni();
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    private void getCommentsTags(String sku, int top_tags) {
        Map<String, String> tags = new HashMap<>();
        tags.put("sku", sku);
        // All request values are sent as strings.
        tags.put("top_tags", top_tags + "");
        NetworkService.getInstance()
                .getRetrofit()
                .create(MiShowApi.class)
                .getCommentsTags(tags)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<BaseResult<CommentTagListData>, CommentTagListData>(
                        "miot/commenttags") {
                    @Override public void onSuccess(CommentTagListData data) {
                        tagListData = data;
                        // A null result leaves the tags and comments as they were and fetches
                        // nothing more.
                        if (tagListData != null) {
                            CommentTagData tab = new CommentTagData();
                            tab.tag_name = "全部";
                            tab.tag_id = 0;
                            // Inserted at index 0 with id 0, so it becomes the first tag and the
                            // default selection. This requires the fetched list to be mutable.
                            tagListData.comment_tags.add(0, tab);
                            initCommentTags();
                        }
                    }

                    @Override public void onFailure(String message) {
                        Log.d("fzg", "getCommentsTags onFailure " + message);
                        stopLoadingAfterFailure();
                    }

                    @Override public void onError(String message) {
                        Log.d("fzg", "getCommentsTags onError " + message);
                        stopLoadingAfterFailure();
                    }
                });
    }

    /**
     * The tag_id parameter shadows the field; callers pass the field's current value.
     */
    private void getComments(String sku, int page, int pageSize, int tag_id, boolean isLoadMore) {
        Map<String, String> params = new HashMap<>();
        params.put("sku", sku);
        params.put("page", page + "");
        params.put("pageSize", pageSize + "");
        params.put("tag_id", tag_id + "");
        NetworkService.getInstance()
                .getRetrofit()
                .create(MiShowApi.class)
                .getComments(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<BaseResult<CommentListData>, CommentListData>(
                        "miot/comments") {
                    @Override public void onSuccess(CommentListData data) {
                        // loadingMore is only set for next-page requests, so only those requests
                        // clear it, on success and on both failure paths.
                        if (isLoadMore) {
                            loadingMore = false;
                        }
                        commentListData = data;
                        listView.stopLoadMore();
                        if (commentListData != null) {
                            initCommentList(isLoadMore);
                        }
                    }

                    @Override public void onFailure(String message) {
                        Log.d("fzg", "getComments onFailure " + message);
                        if (isLoadMore) {
                            loadingMore = false;
                        }
                        stopLoadingAfterFailure();
                    }

                    @Override public void onError(String message) {
                        Log.d("fzg", "getComments onError " + message);
                        if (isLoadMore) {
                            loadingMore = false;
                        }
                        stopLoadingAfterFailure();
                    }
                });
    }
}
