/*
 * Hosts the list of local wallpapers and carries out the actions the adapter reports. Deselecting
 * and deleting update WallpaperPrefs, and the add tile launches a system image picker whose result
 * opens WallpaperPreviewActivity. The list is loaded from WallpaperPrefs when the view is built.
 * It is reloaded whenever a local "ACTION_CHANGE_WALLPAPER" broadcast arrives, including the one
 * this fragment sends after a delete. The receiver is registered in onCreateView and unregistered
 * in onDestroyView, so reloads happen only while the view exists.
 */
package com.dravibex.lockscreen.wallpaper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.dravibex.apps.patternlock.R;
import com.dravibex.util.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalWallpaperFragment extends Fragment {

    LocalWallpaperAdapter adapter;

    public LocalWallpaperFragment() {
        // Required empty public constructor
    }

    WallpaperPrefs store;
    ChangeReceiver changeReceiver = new ChangeReceiver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The store and adapter are created once per fragment, so they outlive view recreation and
        // are reattached in onCreateView.
        store = new WallpaperPrefs(getActivity());

        adapter = new LocalWallpaperAdapter(getActivity());
        adapter.setListener(new LocalWallpaperAdapter.WallpaperActionListener() {
            @Override
            public void onItemDeselected(WallpaperItem item) {
                // The adapter calls this when an item's checkbox is clicked.
                store.removeSelected(item.imagePath);
            }

            @Override
            public void onItemDeleteRequested(WallpaperItem item) {
                // The selection is removed by imagePath but the stored entry is removed by url, so
                // both fields of the item must be filled for a full delete.
                store.removeSelected(item.imagePath);
                store.removePath(item.url);

                File file = new File(item.imagePath.substring("file://".length()));
                if (file.exists())
                    file.delete();

                // This broadcast reaches this fragment's own ChangeReceiver, which reloads the
                // list from storage.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("ACTION_CHANGE_WALLPAPER"));
            }

            @Override
            public void onAddRequested() {

                // The picker result comes back to onActivityResult under request code 22.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");

                // 22: request code for picking an image
                startActivityForResult(intent, 22);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the picker's request code with RESULT_OK gets through, so cancelled picks do
        // nothing. The chosen content Uri is handed to the preview as a Parcelable extra.
        if (requestCode == 22 && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(getActivity(), WallpaperPreviewActivity.class);
            intent.putExtra("EXTRA_LOCAL_WALLPAPER", data.getData());
            startActivity(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wall_local, container, false);

        ExpandableListView listView = (ExpandableListView) view.findViewById(R.id.listview);
        listView.setAdapter(adapter);

        // toGroups always returns exactly one group, even for an empty list, so expandGroup(0)
        // always has a group to open.
        List<WallpaperItem> items = store.loadWallpaperItems();
        adapter.setGroups(toGroups(items));
        listView.expandGroup(0);

        // The registration is paired with unregisterReceiver in onDestroyView. Each new view
        // registers the receiver again.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(changeReceiver, new IntentFilter("ACTION_CHANGE_WALLPAPER"));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLog.log("DESTROU VIDE");
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(changeReceiver);
    }

    /**
     * Copies the items into a new list wrapped in a single group, so later changes to the passed
     * list do not reach the adapter.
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

    private class ChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.log("VAO KO");
            // Reloads every item from storage rather than patching one, so any stored change,
            // whatever its source, is picked up.
            List<WallpaperItem> items = store.loadWallpaperItems();
            adapter.setGroups(toGroups(items));
        }
    }

}
