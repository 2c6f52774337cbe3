/*
 * Shows the about screen: a version label and a list of action rows such as upgrade, rate, like,
 * contact, other apps, website and share. onCreate builds menuItems in display order, and each
 * entry pairs a title with a click listener. MenuAdapter renders only the titles, and the list's
 * item click listener looks up the same position in menuItems and calls that entry's listener. The
 * upgrade and rate rows are added only under conditions, so positions can shift, but they stay
 * consistent because the adapter and the click handler read the same list.
 */
package com.garretra.cameratimestamp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garretra.cameratimestamp.model.StoragePaths;
import com.garretra.cameratimestamp.trial.R;
import com.garretra.middletier.geometry.StringResources;
import com.garretra.middletier.ui.MenuItem;
import com.garretra.middletier.ui.RatingHelper;
import com.garretra.middletier.utility.ShareHelper;

import java.util.ArrayList;

public class AboutUsActivity extends AAActivity
{
    private TextView versionView;
    private ListView menuList;
    private ArrayList<MenuItem> menuItems;
    /**
     * Adapter over the outer menuItems list. getItem and getItemId both return the position, so
     * callers index menuItems directly.
     */
    public class MenuAdapter extends BaseAdapter{
        private LayoutInflater inflater =    (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call, ignoring convertView, and hides the icon so only
            // the title shows.
            View view = inflater.inflate(R.layout.menu_item,null);
            ImageView imageMenu = (ImageView)view.findViewById(R.id.imageMenu);
            TextView textViewMenuName=(TextView)view.findViewById(R.id.textViewName);
            textViewMenuName.setText(menuItems.get(position).getTitle());
            imageMenu.setVisibility(View.GONE);

            return view;
        }
    }
    /**
     * Inflates the layout with no parent and hands the view to the base setContentView(View)
     * overload. onCreate calls this before any findViewById.
     */
    @Override
    public void setContentView(int layoutResID)
    {
        View contentView = getLayoutInflater().inflate(layoutResID, null);

        super.setContentView(contentView);
    }
    private void bindMenuAdapter() {
        MenuAdapter adapter = new MenuAdapter();
        menuList.setAdapter(adapter);
    }
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getSupportActionBar().hide();
        // Colours the status bar only on API 21 and up, where setStatusBarColor exists. The added
        // flag is needed for the window to draw that colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(0xFF59D9A4);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        menuItems = new ArrayList<>();

        // The upgrade row is added only when StoragePaths.isDebug is true. It opens the store app
        // through a market: URI and falls back to the web store page if no activity handles that
        // scheme.
        if(StoragePaths.isDebug) {
            MenuItem menuItem = new MenuItem();
            menuItem.setTitle(StringResources.get(R.string.upgrade));
            menuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.garretra.cameratimestamp.pro")));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.garretra.cameratimestamp.pro")));
                    }
                }
            });
            menuItems.add(menuItem);
        }

        SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(this);
        // The rate row is shown only while the rating_key preference is false or absent.
        // RatingHelper receives the same key.
        boolean isRated=preferences.getBoolean("rating_key",false);
        if(!isRated) {
            MenuItem menuItem = new MenuItem();
            menuItem.setTitle(StringResources.get(R.string.rate));
            menuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RatingHelper ratingHelper = new RatingHelper(AboutUsActivity.this, getPackageName(), "rating_key");
                    ratingHelper.show();
                }
            });
            menuItems.add(menuItem);
        }


        MenuItem menuItem = new MenuItem();
        menuItem.setTitle(StringResources.get(R.string.like));
        menuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a web page through a plain ACTION_VIEW intent.
                Intent fb = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://www.facebook.com/sampledeveloper"));
                startActivity(fb);
            }
        });
        menuItems.add(menuItem);

        menuItem = new MenuItem();
        menuItem.setTitle(StringResources.get(R.string.contact));
        menuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds an email intent. The message/rfc822 type limits the chooser to apps that
                // handle email.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("message/rfc822");

                final String recipient = "support@mail.example";
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
                try {
                    // The subject is a package id chosen by StoragePaths.isDebug, a space, then
                    // the installed versionName. If the package lookup fails, the intent is sent
                    // without a subject.
                    PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
                    i.putExtra(Intent.EXTRA_SUBJECT, (StoragePaths.isDebug?"com.garretra.cameratimestamp.trial":"com.garretra.cameratimestamp.pro")+" " +
                            info.versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                try {
                    // The chooser is titled with the localized email label followed by "...". If
                    // no app can handle the intent, a short toast is shown instead.
                    startActivity(Intent.createChooser(i, StringResources.get(R.string.email)+"..."));
                } catch (android.content.ActivityNotFoundException e) {
                    Toast.makeText(AboutUsActivity.this, StringResources.get(R.string.email_not_available), Toast.LENGTH_SHORT).show();
                }
            }
        });
        menuItems.add(menuItem);

        menuItem = new MenuItem();
        menuItem.setTitle(StringResources.get(R.string.otherApps));
        menuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Uses the same market:-then-web fallback as the upgrade row, here for a
                    // publisher search.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:SampleDeveloper")));
                }
                catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:SampleDeveloper")));
                }
            }
        });
        menuItems.add(menuItem);

        menuItem = new MenuItem();
        menuItem.setTitle("SampleDeveloper.example");
        menuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browser = new Intent(Intent.ACTION_VIEW).setData( Uri.parse("http://www.sampledeveloper.example"));
                startActivity(browser);
            }
        });
        menuItems.add(menuItem);
        menuItem = new MenuItem();
        menuItem.setTitle(StringResources.get(R.string.share_app));
        menuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes a fixed package id to ShareHelper.
                ShareHelper.shareApp(AboutUsActivity.this,"com.garretra.cameratimestamp.trial");
            }
        });
        menuItems.add(menuItem);

        menuList = (ListView)findViewById(R.id.listViewMenus);
        // Dispatches by position into menuItems. This relies on the adapter showing that list in
        // the same order.
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                menuItems.get(position).getOnClickListener().onClick(view);
            }
        });
        // Bound after every row has been added. The adapter keeps no copy and reads menuItems
        // directly.
        bindMenuAdapter();

        versionView = (TextView)findViewById(R.id.versionName);
        // The label is the app name, a space, then versionName. If the lookup fails, the text from
        // the layout is left as it is.
        try{
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            if(StoragePaths.isDebug) {
                versionView.setText(StringResources.get(R.string.app_name) + " " + info.versionName);
            }else
            {
                versionView.setText(StringResources.get(R.string.app_name)+" "+info.versionName);
            }

        }
        catch(PackageManager.NameNotFoundException ex)
        {
            ex.printStackTrace();
        }

    }
}
