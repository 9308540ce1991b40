/*
 * Shows the wallpaper picker screen: a view pager with two pages for recommended and local
 * wallpapers, a tab strip bound to that pager, and an ad banner.
 */
package com.dravibex.lockscreen.wallpaper;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;

import com.dravibex.apps.patternlock.R;
import com.dravibex.util.ads.AdBannerHelper;
import com.dravibex.lockscreen.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.TabPageIndicator;

public class WallpaperActivity extends AppCompatActivity {

    WallpaperPagerAdapter adapter;

    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wallpaper);

        // Sets up the shared image loader if needed before any wallpaper image on this screen is
        // displayed.
        if (!ImageLoader.getInstance().isInited()) {
            MyApplication.initImageLoader(getApplicationContext());
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new WallpaperPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        TabPageIndicator tabs = (TabPageIndicator)findViewById(R.id.sliding_tabs);
        // The indicator builds its tabs from the pager's adapter, so it is bound only after
        // setAdapter.
        tabs.setViewPager(viewPager);

        AdBannerHelper.showBanner(this, (RelativeLayout)findViewById(R.id.adParent));
    }
}
