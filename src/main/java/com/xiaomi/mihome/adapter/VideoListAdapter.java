/*
 * Shows video tiles that alternate between a left and a right layout; each tile is a picture that
 * starts VideoActivity for the matching video when tapped. The row count comes from video_list
 * while pictures come from pic_list at the same position. Each row gets the screen height divided
 * by the row count, so together the rows fill one screen height. The chosen video URL is handed
 * over through the static MiHomeManagerService.sInfo rather than the intent.
 */
package com.xiaomi.mihome.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.xiaomi.mihome.background.MiHomeManagerService;
import com.xiaomi.mihome.model.MihomeInfo;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.VideoActivity;

public class VideoListAdapter extends BaseAdapter  {

    class ViewHolder {
        TextView tvName;
    }
    MihomeInfo.PicToVideoModel tmp_pic_play_video;

    private Context context;
    DisplayMetrics dm = new DisplayMetrics();
    int screenHeight;
    public VideoListAdapter(Context context,MihomeInfo.PicToVideoModel tmp_pic_play_video) {
        this.context = context;
        this.tmp_pic_play_video = tmp_pic_play_video;
        dm = MiHomeApp.getContext().getResources()
                .getDisplayMetrics();

        screenHeight = dm.heightPixels;

    }

    @Override
    public int getCount() {
        // A null model or a null video list gives zero rows, so getView is not asked for any row.
        return tmp_pic_play_video !=null && tmp_pic_play_video.video_list!=null ? tmp_pic_play_video.video_list.size():0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view ;
        // Even positions (0, 2, 4) use the left layout and odd ones the right; position 0 already
        // satisfies position % 2 == 0. No view is reused, since each call inflates a fresh one.
        if (position == 0 || position % 2 == 0) {
            final ViewHolder holder = new ViewHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.left_video, parent, false);
        } else {
            final ViewHolder holder = new ViewHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.right_video, parent, false);
        }
        final ImageView iv_left_video = (ImageView) view.findViewById(R.id.iv_video);
        if (null !=tmp_pic_play_video) {
            Picasso.with(MiHomeApp.getContext()).load(tmp_pic_play_video.pic_list.get(position).toString()).placeholder(R.drawable.default_pic_large).into(iv_left_video);
        }
        iv_left_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // VideoActivity reads the URL from shared static state, so it is set before the
                // launch; FLAG_ACTIVITY_NEW_TASK allows the start from a context that need not be
                // an Activity.
                MiHomeManagerService.sInfo.vedio_url = tmp_pic_play_video.video_list.get(position);
                Intent intent = new Intent(MiHomeApp.getContext(), VideoActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        // Integer division: with a 1920-pixel screen and 4 videos each row is 480 pixels tall, and
        // with 3 videos each is 640.
        LinearLayout.LayoutParams sp_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (screenHeight/getCount()));
        view.setLayoutParams(sp_params);

        return view;
    }
}
