/*
 * Shows the installed-app list and lets the user switch apps on or off, saving each choice at
 * once. Each tap on a selectable row flips the item in AppListAdapter and writes the new state
 * under the package name in the selected-apps preferences. It then updates the row's switch. The
 * options menu adds a search view and a sort action.
 */
package com.dravibex.lockscreen;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.dravibex.apps.patternlock.R;
import com.dravibex.appselect.AppItem;
import com.dravibex.appselect.AppListAdapter;
import com.dravibex.appselect.AppListAdapter.SelectionListener;
import com.dravibex.appselect.AppPrefs;
import com.dravibex.appselect.SwitchCompatFix;

public class AppSelectionActivity extends AppCompatActivity 
		implements OnItemClickListener, SelectionListener {
    	    	
	private AppListAdapter listAdapter;

	private Menu optionsMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_applist);
		
		final ListView listView = (ListView)findViewById(R.id.lvAppList);
		
		listAdapter = new AppListAdapter(this);
		listAdapter.setSelectionListener(this);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);
		
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		AppItem app = (AppItem) listAdapter.getItem(position);
		// Rows reported as not selectable ignore taps, so neither the adapter nor the stored
		// preferences change.
		if (!app.isSelectable())
			return;
		
		listAdapter.toggleItem(app);
		// app.selected is read after toggleItem, so the value saved is the new state; a package
		// that was never tapped has no key in the store.
		applyItemChoice(app.selected, app.packageName);
		
		// The switch on the tapped row is set directly so it shows the change without waiting for
		// the list to refresh.
		final SwitchCompatFix switchAppSelected = (SwitchCompatFix) view.findViewById(R.id.applist_item_image);
		switchAppSelected.setChecked(app.selected);
	}	
	
	private void applyItemChoice(boolean checked, String packageName) {
		AppPrefs.save(AppPrefs.getSelectedAppsPrefs(this).edit().putBoolean(packageName, checked));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.apps, menu);
		optionsMenu = menu;

		// Associate searchable configuration with the SearchView
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView)MenuItemCompat.getActionView(menu.findItem(R.id.apps_menu_search));
		// The searchable configuration is looked up for this activity's own component.
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
	        case R.id.apps_menu_sort:
	        	// Sorting is left entirely to the adapter, which reorders its items.
	        	listAdapter.sortItems();
		        break;
   									
	    }
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onDataLoaded() {
		
	}
	
	@Override
	public void onSortChanged(boolean isSortAscending) {
		
	}
		
}
