package com.dravibex.lockscreen.wallpaper;

import android.content.Context;

import com.a.a_2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperRepository {
    private static WallpaperRepository instance;

    private Context context;

    private a_2 client;

    public static WallpaperRepository getInstance(Context context) {
        if (instance == null) {
            instance = new WallpaperRepository(context);
        }
        return instance;
    }

    public WallpaperRepository(Context context) {
        this.context = context;
        client = new a_2(context);
    }

    public void loadRemoteWallpapers(final OnWallpapersLoaded listener) {
        client.a("http://locker.cmcm.com/cgi/list/31021584",
                JSONObject.class, new com.a.b.b<JSONObject>() {
                    @Override
                    public void a(String requestUrl, JSONObject jsonObject, com.a.b.c status) {
                        if (jsonObject != null) {
                            try {
                                JSONArray arr = jsonObject.getJSONArray(
                                        "picture_list");
                                if (arr != null) {
                                    List<WallpaperItem> wallpapers = new ArrayList<WallpaperItem>();

                                    for (int i = 0; i < arr.length(); ++i) {
                                        JSONObject obj = arr.getJSONObject(i);
                                        WallpaperItem wallpaperItem = new WallpaperItem();
                                        wallpaperItem.url = obj.getString("url");
                                        wallpaperItem.thumbnailUrl = obj.getString("thumbnail_url");
                                        wallpapers.add(wallpaperItem);
                                    }
                                    listener.onLoaded(wallpapers);
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // malformed response: report an empty list
                            listener.onLoaded(new ArrayList<WallpaperItem>());
                        } else {
                            listener.onLoaded(null);
                        }
                    }
                });
    }

    public interface OnWallpapersLoaded {
        void onLoaded(List<WallpaperItem> wallpapers);
    }
}
