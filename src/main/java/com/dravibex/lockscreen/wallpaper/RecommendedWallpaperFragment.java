/*
 * Shows the recommended wallpapers fetched by WallpaperRepository, switching between a spinning
 * loading image, the list and a network-unavailable layout. When the view is built, it loads at
 * once if the network is available and otherwise shows the error. A connectivity receiver,
 * registered on the activity while the view exists, retries the load when the network returns and
 * no items are held yet. The items list and the loading flag are shared between the load callback
 * and that receiver, which keeps the receiver from starting a second load while one is pending.
 */
package com.dravibex.lockscreen.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.dravibex.apps.patternlock.R;
import com.dravibex.util.AppLog;
import com.dravibex.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class RecommendedWallpaperFragment extends Fragment {

    RecommendedWallpaperAdapter adapter;
    ExpandableListView listView;
    View networkUnavailableView;
    ImageView loadingView;
    /**
     * As a fragment field, this survives onDestroyView, so items fetched earlier are still present
     * when a new view is built.
     */
    List<WallpaperItem> items = new ArrayList<>();
    ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    /**
     * Set true for the whole time a load is pending; the connectivity receiver checks it before
     * starting another load.
     */
    boolean loading = false;

    public RecommendedWallpaperFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new RecommendedWallpaperAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wall_recommended, container, false);
        listView = (ExpandableListView) view.findViewById(R.id.listview);
        listView.setAdapter(adapter);
        loadingView = (ImageView) view.findViewById(R.id.loading_wallpaper);
        networkUnavailableView = view.findViewById(R.id.network_unavailable_layout);

        // Registered on the activity rather than a local manager; onDestroyView must unregister it
        // from the same activity.
        getActivity().registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        if (NetworkUtils.isNetworkAvailable(getActivity()))
            loadRecommended();
        else
            showNetworkError();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(connectivityReceiver);
    }

    private void loadRecommended() {
        loading = true;
        // The spinner is made visible and its rotation started before the request, and the
        // callback stops it.
        loadingView.setVisibility(View.VISIBLE);
        final Animation animationRotate = AnimationUtils.loadAnimation(getActivity(), R.anim.fast_rotate);
        loadingView.setAnimation(animationRotate);
        loadingView.getAnimation().startNow();

        WallpaperRepository.getInstance(getActivity().getApplicationContext()).loadRemoteWallpapers(new WallpaperRepository.OnWallpapersLoaded() {
            @Override
            public void onLoaded(List<WallpaperItem> itemList) {
                // The spinner is stopped only if it is still visible and animating. If
                // showNetworkError already hid it, this branch only logs the state.
                if (loadingView.getVisibility() == View.VISIBLE && loadingView.getAnimation() != null) {
                    AppLog.log("VAO DAY KO");
                    loadingView.clearAnimation();
                    loadingView.setVisibility(View.GONE);
                } else {
                    AppLog.log("loading.getVisibility() " + loadingView.getVisibility());
                    AppLog.log("loading.getAnimation() " + (loadingView.getAnimation() == null));
                }

                if (itemList != null) {
                    // Results replace items, so a reload for a new view lists each wallpaper once. A
                    // null list means the request failed, and the error layout is shown.
                    items.clear();
                    items.addAll(itemList);
                    adapter.setGroups(toGroups(items));
                } else
                    showNetworkError();


                // The list is shown whenever items are held. After a failed request that follows
                // an earlier success, the list is shown again with the earlier items.
                if (items.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    listView.expandGroup(0);
                }
                // Cleared on success and on failure alike, so a later connectivity change can
                // retry once items is still empty.
                loading = false;
            }

        });
    }

    /**
     * Wraps a copy of the items in one group, so expandGroup(0) always has a group and the adapter
     * is not holding the items field itself.
     */
    private List<WallpaperGroup> toGroups(List<WallpaperItem> items) {
        List<WallpaperGroup> groups = new ArrayList<>();

        WallpaperGroup group;
        List<WallpaperItem> list = new ArrayList<>();
        for (WallpaperItem item : items) {
            list.add(item);
        }

        group = new WallpaperGroup();
        group.items = list;
        groups.add(group);

        return groups;
    }

    /**
     * Hides the spinner and the list and shows only the network-unavailable layout.
     */
    private void showNetworkError() {
        loadingView.setVisibility(View.GONE);
        networkUnavailableView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                networkUnavailableView.setVisibility(View.GONE);

                // Example: after a failed first load, items is empty and loading is false, so
                // regaining the network starts a new load. With items already held, the list is
                // only revealed again.
                if (items.size() == 0 && !loading)
                    loadRecommended();
                else
                    listView.setVisibility(View.VISIBLE);

            } else {
                showNetworkError();
            }
        }
    }

}
