/*
 * Supplies the two pages of the wallpaper screen. Position 0 is the recommended-wallpaper fragment
 * with its title, and every other position is the local-wallpaper fragment.
 */
package com.dravibex.lockscreen.wallpaper;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dravibex.apps.patternlock.R;

public class WallpaperPagerAdapter extends FragmentPagerAdapter {
    private Context context;

    public WallpaperPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return context.getString(R.string.recommended);
        } else {
            return context.getString(R.string.local);
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment; FragmentPagerAdapter asks for an item only when its
        // fragment manager holds no fragment for that position.
        if (position == 0) {
            return new RecommendedWallpaperFragment();
        } else {
            return new LocalWallpaperFragment();
        }
    }

    @Override
    public int getCount() {
        return 2;
    }
}
