/*
 * Lets the user choose a lock-screen skin, either the app's own package or any installed package
 * whose name starts with the theme prefix, or pick a gallery image as a custom background.
 * loadPacks builds the list on a background thread with the app's own package first, then swaps it
 * into the shared packs list that PackAdapter renders. If the saved skin is not among the listed
 * theme packs, loadPacks resets it to the app's own package. Tapping a row saves
 * KEY_SELECTED_SKIN, while the checkbox and picker save or clear BACKGROUND through
 * onActivityResult. A row shows as checked only while no custom background is on, and thumbnails
 * load on a five-thread pool and are posted back to the UI thread.
 */
package com.dravibex.lockscreen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.etsy.android.grid.StaggeredGridView;
import com.dravibex.apps.patternlock.R;
import com.dravibex.util.StreamUtils;
import com.dravibex.util.AppLog;
import com.dravibex.util.InstalledPacks;
import com.dravibex.internal.ui.RecyclingImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WallpaperPackSelection extends AppCompatActivity {
    /**
     * Read by PackAdapter; its contents are replaced only in onPacksLoaded, which runs on the UI
     * thread, so the adapter never sees a half-built list.
     */
    List<PackInfo> packs = new ArrayList<>();
    StaggeredGridView gridView;
    PackAdapter adapter;
    SharedPreferences prefs;
    CheckBox customBgCheckBox;
    /**
     * Created in onCreate and shut down in onDestroy; runs one ThumbLoader per row bind.
     */
    ExecutorService executor;
    /**
     * Points at the most recent loading dialog so onDestroy can dismiss it.
     */
    ProgressDialog loadingDialog;

    /**
     * Package name of the chosen skin; the app's own package stands for the built-in skin.
     */
    private String selectedSkin;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 is the image pick started by both the custom-background checkbox and the
        // pattern photo button; 13 is the uninstall request from confirmUninstall.
        if (requestCode == 10) {
            AppLog.log("PICK_IMAGE cb");
            if ((resultCode == RESULT_OK) && (data != null) && (data.getData() != null)) {
                // bg_tmp is the file whose path BACKGROUND stores, so the lock screen always reads
                // a complete image.
                File destFile = new File(getFilesDir() + "/bg/", "bg_tmp");
                File parentFolder = new File(getFilesDir() + "/bg/");
                if (!parentFolder.exists()) {
                    // mkdir creates only the last level, which is enough because getFilesDir
                    // already exists.
                    parentFolder.mkdir();
                }
                File newFile = new File(parentFolder, "bg_new");
                try {
                    // A bad or unreadable URI makes openInputStream throw FileNotFoundException,
                    // an IOException, so it lands in the catch below.
                    StreamUtils.copy(getContentResolver().openInputStream(data.getData()),
                            new FileOutputStream(newFile));
                    // The old copy is replaced only once the new one is whole, so a failed copy
                    // leaves it in place.
                    if (destFile.exists()) {
                        destFile.delete();
                    }
                    newFile.renameTo(destFile);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("BACKGROUND", destFile.getPath());
                    // apply writes to disk asynchronously and exists only from API 9; older
                    // devices fall back to the synchronous commit.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                        editor.apply();
                    else editor.commit();
                    customBgCheckBox.setChecked(true);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
                    // After a failed copy, the box stays checked if an earlier background is still
                    // saved, and is cleared only when nothing was saved.
                    if (TextUtils.isEmpty(prefs.getString("BACKGROUND", ""))) {
                        customBgCheckBox.setChecked(false);
                    }
                }
            } else {
                // Tapping the box has already checked it, so a cancelled pick must undo that
                // unless a background was saved before.
                if(TextUtils.isEmpty(prefs.getString("BACKGROUND",""))) {
                    customBgCheckBox.setChecked(false);
                }
            }
            // Row checkboxes depend on customBgCheckBox, so every row is redrawn after it changes.
            adapter.notifyDataSetChanged();
        }else if(requestCode == 13 && resultCode == RESULT_OK) {
            // Reload after the system uninstall screen returns RESULT_OK, so the removed pack
            // disappears and a deleted selection falls back to the default.
            loadPacks();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        executor = Executors.newFixedThreadPool(5);
        setContentView(R.layout.activity_select_wallpaper);
        prefs = getSharedPreferences("SettingPreference", Context.MODE_PRIVATE);
        // With nothing saved, the app's own package, the built-in skin, is selected.
        selectedSkin = prefs.getString("KEY_SELECTED_SKIN", getPackageName());
        AppLog.log("SELECTED " + selectedSkin);

        adapter = new PackAdapter(this);
        gridView = (StaggeredGridView) findViewById(R.id.gridView);

        gridView.setAdapter(adapter);
        findViewById(R.id.btn_more_skin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The market: scheme needs a store app; if starting it throws, the same search
                    // opens as a web URL.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExampleDev"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDev"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
        customBgCheckBox = (CheckBox) findViewById(R.id.enable_custom_bg);

        // The box mirrors whether a non-empty background path is saved.
        if(TextUtils.isEmpty(prefs.getString("BACKGROUND",""))) {
            customBgCheckBox.setChecked(false);
        } else {
            customBgCheckBox.setChecked(true);
        }
        customBgCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already reports the state after this click: checked opens the picker,
                // whose result comes back through onActivityResult with code 10, while unchecked
                // clears BACKGROUND to the empty string.
                if (customBgCheckBox.isChecked()) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), 10);
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("BACKGROUND", "");

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                        editor.apply();
                    else editor.commit();
                }
                // Turning the box off re-checks the selected skin's row, and turning it on
                // unchecks every row.
                adapter.notifyDataSetChanged();
            }
        });
        // Same pick flow as checking the box, but the box is only checked once a copy succeeds.
        findViewById(R.id.btn_set_pattern_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 10);
            }
        });
        loadPacks();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh rebuilds the pack list; true is returned for every item, including ones not
        // handled here.
        if (item.getItemId() == R.id.action_refresh) {
            loadPacks();

        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.wallpaper_selection, menu);
        return true;
    }

    /**
     * One row of the list: the package name identifies the skin, and the label is shown to the
     * user.
     */
    class PackInfo{
        String packageName;
        String label;
    }

    /**
     * Reads the activity's packs list directly; getItem and getItemId are not used, so they return
     * placeholders.
     */
    public class PackAdapter extends BaseAdapter{
        private Context context;
        public PackAdapter(Context context){
            this.context = context;
        }
        /**
         * Created when onCreate builds the adapter, so posted runnables run on the UI thread.
         */
        Handler handler = new Handler();
        @Override
        public int getCount() {
            return packs.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder holder;
            // Recycled rows reuse the views found on first inflation through the holder stored in
            // the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.wallpack_item, null);
                holder = new ViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.package_name);
                holder.thumb = (RecyclingImageView)convertView.findViewById(R.id.package_thumb);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                holder.rateButton = (ImageButton) convertView.findViewById(R.id.btn_rate);
                holder.uninstallButton = (ImageButton) convertView.findViewById(R.id.btn_uninstall);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.label.setText(packs.get(position).label);
            // Example: with a custom background enabled, no row is checked even though
            // selectedSkin still names a pack.
            holder.checkBox.setChecked(
                    !customBgCheckBox.isChecked() &&
                    packs.get(position).packageName.equals(selectedSkin));

            // Listeners are set again on every bind because a recycled row may now stand for a
            // different position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String packageName = packs.get(position).packageName;
                    // Tapping the already-selected row writes nothing. Picking a skin leaves the
                    // custom background on, so the row stays unchecked until the box is cleared.
                    if(!selectedSkin.equals(packageName)) {
                        selectedSkin = packageName;
                        prefs.edit().putString("KEY_SELECTED_SKIN", selectedSkin).commit();
                        notifyDataSetChanged();
                    }
                }
            });
            // The built-in skin has no store page and cannot be uninstalled, so both buttons are
            // hidden. Visibility is set in both branches because recycled rows keep their last
            // state.
            if(packs.get(position).packageName.equals(getPackageName())) {
                holder.rateButton.setVisibility(View.GONE);
                holder.uninstallButton.setVisibility(View.GONE);
            } else {
                holder.rateButton.setVisibility(View.VISIBLE);
                holder.uninstallButton.setVisibility(View.VISIBLE);
                holder.rateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packs.get(position).packageName));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception e) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packs.get(position).packageName));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                });
                holder.uninstallButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmUninstall(position);
                    }
                });
            }
            // Records which package this image view should now show; ThumbLoader checks the tag
            // before setting the drawable.
            holder.thumb.setTag(packs.get(position).packageName);
            // A load is submitted on every bind, including rebinds from notifyDataSetChanged,
            // because nothing caches thumbnails here.
            executor.submit(new ThumbLoader(packs.get(position).packageName, holder.thumb));
            return convertView;
        }

        /**
         * On confirmation, the system uninstall screen opens for the package at that position with
         * request code 13, which onActivityResult uses to reload the list.
         */
        private void confirmUninstall(final int position) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(WallpaperPackSelection.this);
            dialogBuilder.setMessage(getString(R.string.uninstall_pack_message));
            dialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_DELETE,
                            Uri.fromParts("package", packs.get(position).packageName, null));
                    startActivityForResult(intent, 13);
                }
            });
            // Cancel only closes the dialog.
            dialogBuilder.setNegativeButton(getString(com.cmcm.adsdk.R.string.cancel), null);
            dialogBuilder.create().show();
        }

        private class ViewHolder {
            TextView label;
            RecyclingImageView thumb;
            CheckBox checkBox;
            ImageButton rateButton;
            ImageButton uninstallButton;
        }

        // Loads the pack's "wall0" drawable as its thumbnail off the UI thread
        private class ThumbLoader implements Runnable{
            String packageName;
            RecyclingImageView thumb;

            public ThumbLoader(String packageName, RecyclingImageView thumb) {
                this.packageName = packageName;
                this.thumb = thumb;
            }

            @Override
            public void run() {

                try {
                    // Throws NameNotFoundException if the package is gone by the time the loader
                    // runs; the row then keeps whatever image it had.
                    final Resources themeRes = getPackageManager().getResourcesForApplication(packageName);

                    // getIdentifier returns 0 when the pack has no wall0 drawable, in which case
                    // nothing is posted.
                    final int resID = themeRes.getIdentifier("wall0", "drawable", packageName);
                    if(resID!=0){
                        final Drawable drawable = ResourcesCompat.getDrawable(themeRes, resID, null);
                        // The drawable is decoded here, off the UI thread, but the view is only
                        // touched on the UI thread through the handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // a recycled row now showing another pack keeps its own thumbnail
                                if (packageName.equals(thumb.getTag()))
                                    thumb.setImageDrawable(drawable);
                            }
                        });
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }catch(Resources.NotFoundException e){
                }

            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow drops queued loaders and interrupts running ones.
        executor.shutdownNow();
        // A load still running (e.g. on rotation) must not leave its dialog on this window.
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    private void loadPacks() {
        // The task fills its own packs list, not the activity's, and hands it over only in
        // onPostExecute.
        new AsyncTask<Void, Void, String>(){
            ProgressDialog progressDialog;
            List<PackInfo> packs = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                // Kept both locally, to cancel when this load ends, and in the field, so onDestroy
                // can dismiss it.
                progressDialog = loadingDialog = ProgressDialog.show(WallpaperPackSelection.this, "", "Loading");
            }

            @Override
            protected String doInBackground(Void... voids) {

                // The app's own package always comes first, labelled as the default skin.
                PackInfo packInfo = new PackInfo();
                packInfo.packageName = getPackageName();
                packInfo.label = getString(R.string.default_skin);
                packs.add(packInfo);
                PackageManager packageManager = getPackageManager();

                List<ApplicationInfo> applicationInfos = InstalledPacks.getInstalledApplications(WallpaperPackSelection.this, 0);
                boolean hasSelectedTheme = false;
                for (int i =0; i< applicationInfos.size(); i++) {
                    String packageName = applicationInfos.get(i).packageName;
                    // Only packages with the theme prefix are listed; the rest of the installed
                    // applications are skipped.
                    if(packageName.startsWith("com.dravibex.lockscreen.theme")) {
                        packInfo = new PackInfo();
                        packInfo.packageName = packageName;
                        packInfo.label = applicationInfos.get(i).loadLabel(packageManager).toString();
                        packs.add(packInfo);

                        if(packageName.equals(selectedSkin)) {
                            hasSelectedTheme = true;
                        }
                    }
                }
                // Fall back to the built-in skin when the selected pack is no longer installed
                if(!hasSelectedTheme && !selectedSkin.equals(getPackageName())) {
                    selectedSkin = getPackageName();
                    // commit writes synchronously here on the background thread, so the reset is
                    // on disk before the list is shown.
                    prefs.edit().putString("KEY_SELECTED_SKIN", selectedSkin).commit();
                }

                // The result is always null; onPacksLoaded ignores it.
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                onPacksLoaded(s);
            }

            protected void onPacksLoaded(String s){
                // Clearing and refilling in place keeps the same list object the adapter reads.
                WallpaperPackSelection.this.packs.clear();
                WallpaperPackSelection.this.packs.addAll(packs);
                adapter.notifyDataSetChanged();
                // Closes this load's dialog once the new list is on screen.
                if(progressDialog!=null)
                    progressDialog.cancel();
            }
        }.execute();
    }
}
