/*
 * Supplies the two pages of an activity-hosted ViewPager2: position 0 builds MainPageFirstFragment
 * and position 1 builds MainPageSecondFragment, each through its newInstance factory.
 */
package com.xiaomi.mihomemanager.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.xiaomi.mihomemanager.ui.fragment.MainPageFirstFragment;
import com.xiaomi.mihomemanager.ui.fragment.MainPageSecondFragment;

import org.jetbrains.annotations.NotNull;

public class MainAdapter extends FragmentStateAdapter {


    public MainAdapter(@NonNull @NotNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NotNull
    @Override
    public Fragment createFragment(int position) {
        // FragmentStateAdapter calls this when a page is first needed, and each call returns a new
        // instance.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = MainPageFirstFragment.newInstance();
                break;
            case 1:
                fragment = MainPageSecondFragment.newInstance();
                break;
            default:
                fragment = null;
        }
        return fragment;
    }

    @Override
    public int getItemCount() {
        // This must match the cases in createFragment, since only positions 0 and 1 produce a
        // fragment.
        return 2;
    }


}
