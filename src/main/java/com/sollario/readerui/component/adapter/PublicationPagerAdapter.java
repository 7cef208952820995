/*
 * Pages through a list of publications, building a new fragment for each position when the pager
 * asks and titling each page with the publication's name. setContents swaps the whole list, and
 * getCount and getPageTitle read it directly, so the list has to be set before the pager builds
 * its pages. A subclass can override makeFragment to show another kind of fragment.
 */
package com.sollario.readerui.component.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.sollario.readerui.component.model.PublicationModel;
import com.sollario.readerui.fragment.SinglePublicationFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per publication, titled with its name, each the publication's newsstand
 * (a SinglePublicationFragment unless makeFragment gives another).
 */
public class PublicationPagerAdapter extends FragmentStatePagerAdapter {
    private List<PublicationModel> mContents = new ArrayList<>();

    public PublicationPagerAdapter(FragmentManager fragmentManager) {
        // With this behaviour only the page on screen is resumed; its neighbours stay merely
        // started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public List<PublicationModel> getContents() {
        return mContents;
    }

    public void setContents(ArrayList<PublicationModel> contents) {
        // A null list becomes an empty one, so getCount gives 0 instead of throwing. The caller's
        // list itself is kept, not copied.
        mContents = contents == null ? new ArrayList<>() : contents;
    }

    /**
     * Override point; position must lie within mContents, or get throws.
     */
    protected Fragment makeFragment(int position) {
        SinglePublicationFragment fragment = new SinglePublicationFragment();
        fragment.setPublicationModel(mContents.get(position));
        return fragment;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return makeFragment(position);
    }

    @Override
    public int getCount() {
        return mContents.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContents.get(position).getPubName();
    }
}
