/*
 * Fetches the remote wallpaper list as JSON through AQuery and passes it to a listener. Each entry
 * of the picture_list array becomes a WallpaperItem with a url and a thumbnail url. The listener
 * gets null when no JSON object arrives, an empty list when the array or any field is missing, and
 * the full list otherwise. JVM proxy settings are passed on to each request.
 */
package com.dravibex.lockscreen.wallpaper;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperRepository {
    /**
     * Lazily created single instance; the context of the first caller is kept for all later calls.
     */
    private static WallpaperRepository instance;

    private Context context;

    private AQuery client;

    public static WallpaperRepository getInstance(Context context) {
        if (instance == null) {
            instance = new WallpaperRepository(context);
        }
        return instance;
    }

    public WallpaperRepository(Context context) {
        this.context = context;
        client = new AQuery(context);
    }

    public void loadRemoteWallpapers(final OnWallpapersLoaded listener) {
        // The request runs asynchronously, and results reach the listener only through the
        // callback below.
        client.ajax("http://locker.cmcm.com/cgi/list/31021584",
                JSONObject.class, withJvmProxy(new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String requestUrl, JSONObject jsonObject, AjaxStatus status) {
                        // With no JSON object, the listener receives null, which callers can tell
                        // apart from an empty list.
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
                                        // getString throws if either key is missing, which
                                        // discards the whole list and falls through to the empty
                                        // result below.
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
                }));
    }

    /** AQuery's HTTP client doesn't read the JVM's proxy settings (http.proxyHost, http.proxyPort): they are handed on. */
    private static <T> AjaxCallback<T> withJvmProxy(AjaxCallback<T> callback) {
        // A proxy is set only when http.proxyHost is non-empty; if no port is given, 80 is used.
        String proxyHost = System.getProperty("http.proxyHost");
        if (proxyHost != null && proxyHost.length() > 0) {
            callback.proxy(proxyHost, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
        }
        return callback;
    }

    public interface OnWallpapersLoaded {
        void onLoaded(List<WallpaperItem> wallpapers);
    }
}
