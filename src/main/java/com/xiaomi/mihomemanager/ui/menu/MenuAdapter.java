/*
 * Binds the menu's PageModel list to grid tiles and forwards tile taps to a single
 * OnMenuItemClickListener. Each tile shows the page image, loaded by URI, and the page title. The
 * adapter keeps its own copy of the list, which setData fills.
 */
package com.xiaomi.mihomemanager.ui.menu;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.PageModel;
import com.xiaomi.mihomemanager.service.MiHomeManagerService;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuHolder> {

    private Context context;
    private List<PageModel> data = new ArrayList<>();

    public MenuAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null is ignored and the current items stay. Otherwise the list is copied, so later changes
     * to the caller's list don't reach the grid until setData runs again.
     */
    public void setData(List<PageModel> data) {
        if (data == null) {
            return;
        }
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.menu_item, parent, false);
        MenuHolder holder = new MenuHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(MenuHolder holder, int position) {
        final PageModel pageModel = data.get(position);
        holder.menuIcon.setImageURI(pageModel.page1Image);
        // Text colour comes first from the page's own colour string, which Color.parseColor
        // expects in a form such as #RRGGBB and rejects with IllegalArgumentException otherwise.
        // If that string is empty, the dark text colour is used when sInfo.pattern is 0. In every
        // other case, including a null sInfo, the text is light grey.
        if (!TextUtils.isEmpty(pageModel.textColor)) {
            holder.menuText.setTextColor(Color.parseColor(pageModel.textColor));
        } else {
            if (MiHomeManagerService.sInfo != null
                    && MiHomeManagerService.sInfo.pattern == 0) {
                holder.menuText.setTextColor(context.getResources().getColor(R.color.dark_text_color));
            } else {
                holder.menuText.setTextColor(Color.parseColor("#c0c0c0"));
            }
        }
        holder.menuText.setText(pageModel.page1Title);
        // The listener field is read at tap time, so a listener set after binding still receives
        // taps, and a null listener makes taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMenuItemClickListener == null) return;
                mOnMenuItemClickListener.onMenuItemClick(pageModel);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class MenuHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView menuIcon;
        TextView menuText;


        MenuHolder(View v) {
            super(v);
            menuIcon = (SimpleDraweeView) v.findViewById(R.id.menu_icon);
            menuText = (TextView) v.findViewById(R.id.menu_text);
        }
    }

    private OnMenuItemClickListener mOnMenuItemClickListener;

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        mOnMenuItemClickListener = onMenuItemClickListener;
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(PageModel pageModel);
    }
}
