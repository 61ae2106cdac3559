/*
 * Supplies the two pages of a ViewPager2 hosted by the given activity. The pager reads
 * getItemCount for the page total, then calls createFragment for each position, and each call
 * builds a new fragment through that page class's newInstance factory.
 */
package com.xiaomi.mihomemanager.adapter.pad;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.xiaomi.mihomemanager.ui.fragment.pad.PadMainPageFirstFragment;
import com.xiaomi.mihomemanager.ui.fragment.pad.PadMainPageSecondFragment;

import org.jetbrains.annotations.NotNull;

public class PadMainAdapter extends FragmentStateAdapter {

    public PadMainAdapter(@NonNull @NotNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Position 0 maps to the first page and position 1 to the second. Because getItemCount
        // reports 2, the pager only asks for these two positions.
        switch (position) {
            case 0:
                return PadMainPageFirstFragment.newInstance();
            case 1:
                return PadMainPageSecondFragment.newInstance();
            default:
                return null;
        }
    }

    @Override
    public int getItemCount() {
        return 2;
    }
}
