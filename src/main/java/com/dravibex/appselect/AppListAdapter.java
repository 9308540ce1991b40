package com.dravibex.appselect;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravibex.apps.patternlock.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Lists the device's launchable apps, each marked as chosen or not in AppPrefs. When the activity
 * was started by a search, only the apps whose label contains the query are listed.
 */
public class AppListAdapter extends BaseAdapter {

    public interface SelectionListener {
        void onDataLoaded();

        void onSortChanged(boolean isSortAscending);
    }

    private final Context context;
    private final String query;
    private List<AppItem> items = new ArrayList<AppItem>();
    private SelectionListener selectionListener;
    // The list loads in ascending order; each sortItems call flips it.
    private boolean sortAscending = true;

    public AppListAdapter(Context context) {
        this.context = context;
        String searchQuery = null;
        if (context instanceof Activity) {
            Intent intent = ((Activity) context).getIntent();
            if (intent != null && Intent.ACTION_SEARCH.equals(intent.getAction())) {
                searchQuery = intent.getStringExtra(SearchManager.QUERY);
            }
        }
        query = searchQuery == null ? null : searchQuery.toLowerCase(Locale.getDefault());

        new AsyncTask<Void, Void, List<AppItem>>() {
            @Override
            protected List<AppItem> doInBackground(Void... params) {
                return loadApps();
            }

            @Override
            protected void onPostExecute(List<AppItem> result) {
                items = result;
                notifyDataSetChanged();
                if (selectionListener != null) {
                    selectionListener.onDataLoaded();
                }
            }
        }.execute();
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    private List<AppItem> loadApps() {
        PackageManager pm = context.getPackageManager();
        SharedPreferences prefs = AppPrefs.getSelectedAppsPrefs(context);
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> infos = pm.queryIntentActivities(launcherIntent, PackageManager.GET_DISABLED_COMPONENTS);

        List<AppItem> apps = new ArrayList<AppItem>();
        Set<String> seen = new HashSet<String>();
        for (ResolveInfo info : infos) {
            String packageName = info.activityInfo.packageName;
            // An app with several launcher activities is listed once.
            if (!seen.add(packageName)) {
                continue;
            }
            AppItem app = new AppItem();
            app.packageName = packageName;
            app.label = info.activityInfo.applicationInfo.loadLabel(pm).toString();
            if (query != null && !app.label.toLowerCase(Locale.getDefault()).contains(query)) {
                continue;
            }
            app.icon = info.activityInfo.applicationInfo.loadIcon(pm);
            app.enabled = info.activityInfo.applicationInfo.enabled;
            app.selected = prefs.getBoolean(packageName, false);
            apps.add(app);
        }
        Collections.sort(apps, labelComparator(true));
        return apps;
    }

    private static Comparator<AppItem> labelComparator(final boolean ascending) {
        return new Comparator<AppItem>() {
            @Override
            public int compare(AppItem a, AppItem b) {
                int result = a.label.compareToIgnoreCase(b.label);
                return ascending ? result : -result;
            }
        };
    }

    /**
     * Sorts by label, the other way round from the current order.
     */
    public void sortItems() {
        sortAscending = !sortAscending;
        Collections.sort(items, labelComparator(sortAscending));
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSortChanged(sortAscending);
        }
    }

    public void toggleItem(AppItem item) {
        item.selected = !item.selected;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.applist_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.applist_item_icon);
            holder.label = (TextView) convertView.findViewById(R.id.applist_item_label);
            holder.selected = (SwitchCompatFix) convertView.findViewById(R.id.applist_item_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AppItem app = items.get(position);
        holder.icon.setImageDrawable(app.icon);
        holder.label.setText(app.label);
        holder.selected.setChecked(app.selected);
        holder.selected.setEnabled(app.isSelectable());
        // A disabled app is shown dimmed.
        convertView.setAlpha(app.isSelectable() ? 1f : 0.5f);
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView label;
        SwitchCompatFix selected;
    }
}
