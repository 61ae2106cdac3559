/*
 * Lists the videos of a picture-to-video model as image tiles that alternate between a left and a
 * right layout and share the screen height between them. Each tile loads the pic_list entry at its
 * position into a Fresco view with a placeholder. Tapping a tile wraps the video_list entry at the
 * same position in a PageModel and starts VideoActivity with it. The row count comes from
 * video_list, so pic_list needs at least as many entries.
 */
package com.xiaomi.mihomemanager.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.ContentInfo;
import com.xiaomi.mihomemanager.model.PageModel;
import com.xiaomi.mihomemanager.ui.VideoActivity;
import com.xiaomi.mihomemanager.ui.screensaver.ScreenSaverActivity;

public class VideoListAdapter extends BaseAdapter {
    private Context context;

    ContentInfo.PicToVideoModel tmp_pic_play_video;

    DisplayMetrics dm = new DisplayMetrics();
    int screenHeight;

    public VideoListAdapter(Context cxt, ContentInfo.PicToVideoModel tmp_pic_play_video) {
        this.context = cxt;
        this.tmp_pic_play_video = tmp_pic_play_video;

        // Screen height is read once from the application context when the adapter is built.
        dm = MiHomeApp.getContext().getResources().getDisplayMetrics();
        screenHeight = dm.heightPixels;
    }

    class ViewHolder {
        TextView tvName;
    }

    @Override
    public int getCount() {
        if (tmp_pic_play_video == null || tmp_pic_play_video.video_list == null) {
            return 0;
        }

        return tmp_pic_play_video.video_list.size();
    }

    @Override
    public Object getItem(int i) {
        // No item objects are exposed. Rows are resolved only by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View v;
        // Even positions, 0 included, use left_video and odd positions use right_video. A fresh
        // view is inflated on every call, so convertView is not reused.
        if (position == 0 || position % 2 == 0) {
            ViewHolder holder = new ViewHolder();
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.left_video, parent, false);
        } else {
            ViewHolder holder = new ViewHolder();
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.right_video, parent, false);
        }

        SimpleDraweeView videoIv = (SimpleDraweeView) v.findViewById(R.id.iv_video);
        if (tmp_pic_play_video != null) {

            // A new hierarchy with the large default placeholder is set on each bind, and it shows
            // until the image at the URI loads.
            GenericDraweeHierarchy hierachy = new GenericDraweeHierarchyBuilder(context.getResources())
                    .setPlaceholderImage(ContextCompat.getDrawable(context, R.drawable.default_pic_large)).build();
            videoIv.setHierarchy(hierachy);

            // Image and video share one index: pic_list[position] goes with video_list[position].
            videoIv.setImageURI(tmp_pic_play_video.pic_list.get(position));
        }

        videoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen URL is handed to VideoActivity as the video of a page model, the extra
                // it plays when no button comes with it. video_back keeps the list open on return.
                PageModel pageModel = new PageModel();
                pageModel.video = tmp_pic_play_video.video_list.get(position);
                ScreenSaverActivity.video_back = true;

                Intent intent = new Intent(MiHomeApp.getContext(), VideoActivity.class);
                // NEW_TASK lets startActivity run even when context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("extra_menu_page_info", pageModel);
                context.startActivity(intent);
            }
        });

        // Each row is screenHeight divided by the row count, with the remainder dropped. For
        // example, 1920 px over 4 videos gives 480 px rows.
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight / getCount()));

        return v;
    }
}
