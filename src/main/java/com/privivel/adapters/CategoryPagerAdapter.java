/*
 * Pager adapter that serves fragments from a list filled by addFragment, one page each, in the
 * order they were added. The pager sees the list as it stands when it reads getCount, and
 * addFragment does not notify the pager itself.
 */
package com.privivel.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One page a category, in the order the fragments were added.
 */
public class CategoryPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragmentList = new ArrayList<>();

    public CategoryPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    public void addFragment(Fragment fragment) {
        fragmentList.add(fragment);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Valid positions run from 0 to getCount minus 1; a position past the end makes the list
        // throw.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
