package com.sollario.reader_sdk.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * A pager of fragments that keeps the fragments it has made, so the one on a page can be
 * reached (getExistingFragment). Only the page on screen is resumed.
 */
public abstract class FragmentPagerAdapter extends FragmentStatePagerAdapter {
    private final SparseArray<Fragment> mFragments = new SparseArray<>();

    public FragmentPagerAdapter(@NonNull FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        mFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /** The fragment shown on that page, null when it isn't made. */
    public Fragment getExistingFragment(int position) {
        return mFragments.get(position);
    }
}
