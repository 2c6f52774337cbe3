/*
 * Builds the about screen. onCreate fills the shared menuItems list with titled entries and click
 * actions, hands the list to the list view through MenuAdapter, and shows the app name with the
 * package version. The adapter reads menuItems directly, so the list must be complete before
 * populateMenu attaches the adapter.
 */
package com.garretra.cameratimestamp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garretra.middletier.geometry.StringResources;
import com.garretra.middletier.ui.MenuItem;

import java.util.ArrayList;

public class CameraAutoTimestampAboutUsActivity extends AAActivity {
	
	private ListView menuList;
	private TextView versionText;
	
	/**
	 * Filled once in onCreate and read by MenuAdapter; row positions in the list view map one to
	 * one onto indexes here.
	 */
	ArrayList<MenuItem> menuItems;
	
	@Override
	public void setContentView(int layoutResID) {
		LayoutInflater inflater=getLayoutInflater();
		// The layout is inflated with no parent view before it is set as content.
		super.setContentView(inflater.inflate(layoutResID, null));
		
	}
	
	private void populateMenu(){
        MenuAdapter adapter=new MenuAdapter();
        menuList.setAdapter(adapter);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		menuItems=new ArrayList<MenuItem>();
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean alreadyAnswered = prefs.getBoolean("rating_key",false);
		// The rate entry appears only while the rating_key preference is false; once that
		// preference is true the entry drops out and every later entry moves up one position.
		if (!alreadyAnswered){
			MenuItem menuItem=new MenuItem();
			menuItem.setTitle(StringResources.get(R.string.rate));
			menuItem.setOnClickListener(new RateMenuAction(this));
			menuItems.add(menuItem);
		}	
		
		MenuItem menuItem=new MenuItem();
		menuItem.setTitle(StringResources.get(R.string.like));
		menuItem.setOnClickListener(new LikeMenuAction(this));
		menuItems.add(menuItem);
		
		menuItem=new MenuItem();
		menuItem.setTitle(StringResources.get(R.string.contact));
		menuItem.setOnClickListener(new ContactMenuAction(this));
		menuItems.add(menuItem);
		
		menuItem=new MenuItem();
		menuItem.setTitle(StringResources.get(R.string.otherApps));
		menuItem.setOnClickListener(new OtherAppsMenuAction(this));
		menuItems.add(menuItem);
		
		menuItem=new MenuItem();
		menuItem.setTitle("GarreTra.com");
		menuItem.setOnClickListener(new WebsiteMenuAction(this));
		menuItems.add(menuItem);
		
		menuItem=new MenuItem();
		menuItem.setTitle(StringResources.get(R.string.share_app));
		menuItem.setOnClickListener(new ShareMenuAction(this));
		menuItems.add(menuItem);
		
		// The list view is looked up before populateMenu, which uses it when attaching the
		// adapter.
		menuList=(ListView)findViewById(R.id.listViewMenus);	
		
		// Clicks go to MenuItemClickListener, which receives positions in this list.
		menuList.setOnItemClickListener(new MenuItemClickListener(this));
		
		populateMenu();
		
		versionText=(TextView)findViewById(R.id.versionName);
		PackageManager manager;
		PackageInfo info;
		manager=getPackageManager();
		try {
			info = manager.getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES);
			versionText.setText(StringResources.get(R.string.app_name_auto_timestamp)+" "+info.versionName);
			
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public class MenuAdapter extends BaseAdapter {

		private LayoutInflater inflater=(LayoutInflater)CameraAutoTimestampAboutUsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		

		public int getCount() {
			return menuItems.size();
		}

		/**
		 * Returns the position itself, not the MenuItem, so getItem yields an Integer.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and convertView is not reused.
			View itemView=inflater.inflate(R.layout.menu_item, null);
			
			ImageView imageMenu=(ImageView)itemView.findViewById(R.id.imageMenu);
			TextView menuName=(TextView)itemView.findViewById(R.id.textViewName);
			
			MenuItem menuItem=menuItems.get(position);
			menuName.setText(menuItem.getTitle());
			// The icon view is always hidden, so rows show titles only.
			imageMenu.setVisibility(View.GONE);
			
			return itemView;
		}
		
	}
	
}
