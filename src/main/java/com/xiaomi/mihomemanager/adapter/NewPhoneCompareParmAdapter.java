/*
 * Holds one ParmListData reference and inflates new_compare_parm_item, the same parameter row
 * layout that NewPhoneCompareAdapter uses for its type 1 rows. Each holder looks up the row's
 * title text view and nested parameter list once, when it is constructed. setDatas ignores null;
 * otherwise it stores the reference as given and asks the list to redraw.
 */
package com.xiaomi.mihomemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.model3.NewPhoneCompareData;

public class NewPhoneCompareParmAdapter extends RecyclerView.Adapter<NewPhoneCompareParmAdapter.ViewHolder> {

    private Context context;
    private NewPhoneCompareData.ParmListData datas;

    public NewPhoneCompareParmAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(NewPhoneCompareData.ParmListData data) {
        if (data == null) return;
        this.datas = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.new_compare_parm_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView titleTv;
        RecyclerView parmRv;

        ViewHolder(View view) {
            super(view);
            titleTv = view.findViewById(R.id.parm_item_title_tv);
            parmRv = view.findViewById(R.id.parm_rv);
        }
    }

    private NewPhoneCompareData.ParmData getRightData(String title) {
        return null;
    }
}
