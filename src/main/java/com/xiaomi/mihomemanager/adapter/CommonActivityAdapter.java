/*
 * RecyclerView adapter that shows a list of DataItem images and reports taps. setDatas replaces
 * the adapter's own list and refreshes every row; each bound row loads data.source through Fresco,
 * resizes its view to the loaded image and forwards clicks to the callback given to
 * setOnItemClickCallback, which has FoldImageAdapter's callback type.
 */
package com.xiaomi.mihomemanager.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.model3.DataItem;

import java.util.ArrayList;
import java.util.List;

public class CommonActivityAdapter extends RecyclerView.Adapter<CommonActivityAdapter.ViewHolder> {
    /**
     * setDatas copies entries into this list, so later changes to the caller's list are not seen.
     */
    private List<DataItem> datas = new ArrayList<>();
    private Context context;

    private FoldImageAdapter.OnItemClickCallback mCallback;

    public CommonActivityAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list is ignored and keeps the current rows; an empty list clears them.
     */
    public void setDatas(List<DataItem> list) {
        if (list == null)
            return;
        datas.clear();
        datas.addAll(list);
        notifyDataSetChanged();
    }

    @androidx.annotation.NonNull
    @Override
    public ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.j18_image, viewGroup, false);
        return new ViewHolder(view);
    }

    public interface OnItemClickCallback {
        void onItemClick(DataItem item, View view);
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull ViewHolder viewHolder, final int position) {
        final DataItem data = datas.get(position);

        // Passing the old controller of the reused view lets Fresco reuse it instead of building a
        // fresh one.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(data.source).setOldController(viewHolder.menu.getController()).setControllerListener(new ControllerListener<ImageInfo>() {
            @Override
            public void onSubmit(String id, Object callerContext) {

            }

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                // Sets the view to the decoded image size in pixels, so a 300x120 image gives a
                // 300x120 px view.
                ViewGroup.LayoutParams params = viewHolder.menu.getLayoutParams();
                params.width = imageInfo.getWidth();
                params.height = imageInfo.getHeight();
                viewHolder.menu.setLayoutParams(params);
            }

            @Override
            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

            }

            @Override
            public void onIntermediateImageFailed(String id, Throwable throwable) {

            }

            @Override
            public void onFailure(String id, Throwable throwable) {

            }

            @Override
            public void onRelease(String id) {

            }
        }).build();
        viewHolder.menu.setController(controller);
        // The listener keeps the position and item from this bind; with no callback set, taps do
        // nothing.
        viewHolder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallback != null) {
                    mCallback.onItemClick(position, data, viewHolder.itemView);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public void setOnItemClickCallback(FoldImageAdapter.OnItemClickCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Holds the SimpleDraweeView with id menu_btn from the j18_image row layout.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView menu;

        ViewHolder(View itemView) {
            super(itemView);
            menu = itemView.findViewById(R.id.menu_btn);
        }
    }

}
