/*
 * Stores app log messages in a LogDB and shows them in a tabbed pager with one tab per category.
 * The static insertLog overloads check the enable preferences, then write the timestamped message
 * in a runnable passed to Util.tryToRun and broadcast BROADCAST_NEW_LOG with the category. The
 * activity listens for that broadcast while its receiver is registered (from onCreate or onResume
 * until onStop). On each broadcast it reloads the matching tab's fragment, or rebuilds all tabs
 * when the category has no tab yet. Tabs are built by reading the logs on a worker thread and
 * posting the grouping back to the UI thread. A menu clears the database, toggles logging or
 * copies all entries.
 */
package com.fenvolia.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.fenvolia.analytics.Analytics;
import com.fenvolia.common.Ads;
import com.fenvolia.common.Preferences;
import com.fenvolia.common.R;
import com.fenvolia.common.UIHandler;
import com.fenvolia.common.Util;
import com.fenvolia.common.dialogs.Dialog2Choices;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ActivityLogTabs extends FragmentActivity {

	/**
	 * Extra key carrying the category on the new-log broadcast; the receiver reads it to pick the
	 * tab to refresh.
	 */
	private static final String LOG_CATEGORY = "category";

	SectionsPagerAdapter mSectionsPagerAdapter;

	/**
	 * Read in onCreate; when present, its theme is applied before super.onCreate and
	 * setContentView so the layout is inflated with it.
	 */
	public static String EXTRA_THEME = "theme";
	ViewPager mViewPager;
	
	//INTENTRECEIVER
	private Handler mHandler;	
	static public String BROADCAST_NEW_LOG = "broadcastnewlog";	  
	private IntentFilter intentToReceiveFilter;
	private BroadcastReceiver receiver;
	
	ArrayList<String> categories = new ArrayList<String>();
	
	/**
	 * Tracks whether the receiver is currently registered, since onCreate and onResume both call
	 * registerReceiver and onStop must unregister only once.
	 */
	private boolean registered = false;

	public static void enableLogs(Context context, boolean enable) {
		Preferences.setScreenPreference(context, "ENABLE_LOGS", enable);
		
	}
	
	public static boolean areLogsEnabled(Context context){
		// Logging counts as enabled when the preference has never been set.
		return Preferences.getScreenPreferenceBoolean(context, "ENABLE_LOGS", true);
	}
	
	public static void clear(Context context)
	{
		LogDB mLogDB = LogDB.getHelper(context);
		mLogDB.clear();
	}

	 public static void insertLog(Context context, String message, boolean debug, int debugActiveResKey)
	 {
		 insertLog(context,message,debug,debugActiveResKey,"System");
	 }

	public static void insertLogError(Context context, String message)
	{
		insertLog(context,message,false,0,"Error");
	}

	/**
	 * Debug messages are stored only when the preference behind debugActiveResKey is true (default
	 * false); non-debug messages go straight through.
	 */
	public static void insertLog(Context context, String message, boolean debug, int debugActiveResKey, String category)
	{
		if(debug)
		{
			if(!Preferences.getScreenPreferenceBoolean(context, debugActiveResKey, false))
				return;
		}
		
		insertLog(context,message,category);
	}

	public static void insertLog(Context context, String message) {
		// Stores the message with a null category; the activity's receiver finds no tab for null
		// and so rebuilds all tabs.
		insertLog(context,message,null);
	}

	public static boolean isSystemLogsEnabled(Context context) {
		return Preferences.getScreenPreferenceBoolean(context, R.string.config_system_logs, false);
	}

	public static void enableSystemLogs(Context context, boolean enable) {
		Preferences.setScreenPreference(context, R.string.config_system_logs, enable);
	}

	public static void insertLog(final Context context, final String message,final String category)
	 {
		// Every message reaches logcat, even when stored logs are disabled.
		android.util.Log.v("FENVOLIA", category + "-" + message);
		if(!areLogsEnabled(context))
			return;
			
		 try{
	 		// The date is captured before the runnable is scheduled, so the stored time is when
	 		// insertLog was called, not when the write ran.
	 		final Date date = new Date();
			
			Util.tryToRun(new Runnable() {
					@Override
					public void run() {
			 		
							final LogDB mLogDB = LogDB.getHelper(context);
							// Milliseconds are included so entries written within the same second
							// keep distinct times.
							String dateS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date);
							mLogDB.insertLog(dateS, message, category);
							
							Intent intentNewLog = new Intent(BROADCAST_NEW_LOG);
							intentNewLog.putExtra(LOG_CATEGORY, category);
							// Any open log screen with its receiver registered refreshes the tab
							// for this category.
							context.sendBroadcast(intentNewLog);
					}
				},10,1000);
		 }
		 catch(Exception e)
		 {
		 
		 }
	 }

	public static void insertLicenseLog(Context context, String message) {
		insertLog(context,message,true,R.string.config_system_logs,"Licensing");
	}

	Ads ads;
	/**
	 * Unregisters only if registered, keeping the flag in step with the registerReceiver calls in
	 * onCreate and onResume.
	 */
	protected void onStop() {
		super.onStop();
		if (receiver!=null){
            if (registered)
            {
                unregisterReceiver(receiver);
                registered = false;
            }
		}
	};
	  
	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver();
		setLogs();
		// ads is created at the end of onCreate, which runs before onResume and onPause, so it is
		// set by the time these calls use it.
		ads.resume();
	}

	@Override
	protected void onPause() {
		ads.pause();
		super.onPause();
	}

	public void registerReceiver() {
		if (receiver != null && !registered) {
			registered = true;
			// Broadcasts are delivered on mHandler, created in onCreate on the main thread, so
			// onReceive may touch the views.
			registerReceiver(receiver, intentToReceiveFilter, null, mHandler);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent().hasExtra(EXTRA_THEME)){
			setTheme(getIntent().getIntExtra(EXTRA_THEME, android.R.style.Theme_Black));
		}
		super.onCreate(savedInstanceState);
		// Hook for subclasses to run code after the theme and super.onCreate but before the layout
		// is set.
		onBeforeSetContentView();
		setContentView(R.layout.activity_log_tabs);
		receiver = new BroadcastReceiver() {

			@Override
	        public void onReceive(Context context, Intent intent) {
				String category = intent.getStringExtra(LOG_CATEGORY);
				setLogs(category);
	        }
	    };		
		// mHandler must exist before registerReceiver below, which passes it as the delivery
		// handler.
		mHandler = new Handler();
		  
		intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction(BROADCAST_NEW_LOG);
		registerReceiver();

		initTabs();

		boolean isLite = getIntent().getBooleanExtra("EXTRA_IS_LITE",false);
		ads = new Ads(this,isLite,true);
	}
	
	public void initTabs()
	{
		// The database read runs off the UI thread; initTabs(logs) then posts the view work back
		// to the UI thread.
		new Thread(){
			public void run(){
				Logs logs = getLogs();
				initTabs(logs);
			}
		}.start();
	}
		
	protected Logs getLogs()
	{
		LogDB mLogDB = LogDB.getHelper(this);
		return mLogDB.getLogs();
	}
	
	public void setLogs(String category){
		if(mSectionsPagerAdapter!=null)
		{
			// getItem(String) matches by name with equals, so a null or unknown category finds
			// nothing and all tabs are rebuilt from the database.
			DummySectionFragment frag = mSectionsPagerAdapter.getItem(category);
			if(frag!=null)
				frag.setLogs();
			else
				initTabs();
		}
	}
	
	boolean isDestroyed = false;
	private void initTabs(final Logs logs) {
		new UIHandler().post(new Runnable(){
			public void run() {
				// The worker thread can finish after the activity is destroyed; skipping then
				// avoids touching a dead activity's views and fragment manager.
				if(isDestroyed)
					return;
				LogGroups groups = new LogGroups(logs);
				// categories is replaced on each rebuild, so setLogs() always walks the categories
				// of the current tabs.
				categories = new ArrayList<String>();
				for (LogGroup group:groups){
					categories.add(group.getName());
				}
				// A new adapter is made on each rebuild; getItemId and instantiateItem let it
				// reuse fragments the pager already holds.
				mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(),groups);

				// Set up the ViewPager with the sections adapter.
				mViewPager = (ViewPager) findViewById(R.id.pager);
				mViewPager.setAdapter(mSectionsPagerAdapter);
				setLogs();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroyed = true;
	}

	protected void onBeforeSetContentView() {

	}
	
	public void setLogs(){
		// categories stays empty until the first rebuild finishes, so a call before then refreshes
		// nothing.
		for (String category:categories)
			setLogs(category);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.layout.menu_log, menu);
		return true;
	}
	
	public void clear()
	{
		clear(this);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    //noinspection SimplifiableIfStatement
	    if (item.getItemId() == R.id.config_clear) 
	    {
	    	// After clearing, each tab reloads and shows the "No Logs." placeholder.
	    	clear();
	    	setLogs();
	        return true;
	    }else if (item.getItemId() == R.id.config_disable) 
	    {
			// Flips the stored preference; since it defaults to true, the first press disables
			// logging.
			final boolean enable = !ActivityLogTabs.areLogsEnabled(this);

	    	enableLogs(this, enable);
	    	
	    	if(enable)
	    		Util.showToastShort(this, "Logs enabled");
	    	else
	    		Util.showToastShort(this, "Logs disabled");
	        return true;
	    } 
	    else if (item.getItemId() == R.id.config_copy)
	    {	    	
	    	final StringBuilder sb = new StringBuilder();
	    	// The copied text starts with system info, then one "category - date - message" line
	    	// per stored entry, read from the database on the UI thread.
	    	Util.appendSystemInfo(this, sb);
	    	sb.append("\n");
	    	for (Log log:getLogs()){
	    		sb.append(String.format("%s - %s - %s\n", log.getCategory(), log.getDate(), log.getMessage()));
	    	}
	    	// The first runnable handles the "Clipboard" choice, the second "Share", which opens
	    	// an email intent with the activity title as subject.
	    	Dialog2Choices.show(this,"Copy Log", "Copy Log to clipboard or share it?", "Clipboard", "Share", 
	    			new Runnable(){
						@Override
						public void run() {
	                        //noinspection deprecation
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		                	clipboard.setText(sb.toString());
		                	Toast.makeText(ActivityLogTabs.this, "Copied logs to clipboard", Toast.LENGTH_SHORT).show();
		                }
	    			}, 
	    			new Runnable(){
						@Override
						public void run() {
							String subject = getTitle().toString();
							startActivity(Util.generateEmailIntent(ActivityLogTabs.this, subject, sb.toString()));
						}
	    			});
	    	return true;
	    }
	    return false;
	} 
	
	@Override
	protected void onStart() {
		super.onStart();
		Analytics.trackActivity(this);		
	}
	
	protected DummySectionFragment getNewSectionFragment()
	{
		return new DummySectionFragment();
	}
	
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		private LogCategories logCategories = new LogCategories();
		public SectionsPagerAdapter(FragmentManager fm, LogGroups logGroups) {
			super(fm);
			for(LogGroup logGroup:logGroups){
				// Each category gets a fresh fragment from getNewSectionFragment, which subclasses
				// can override to supply their own fragment type.
				logCategories.add(new LogCategory().setName(logGroup.getName()).setFragment(getNewSectionFragment()));
			}
		}

		public DummySectionFragment getItem(String categoryName) {
			for (LogCategory logCategory:logCategories){
				if (logCategory.getName().equals(categoryName))
					return logCategory.getFragment();
			}
			return null;
		}		
				
		@Override
		public Fragment getItem(int position) {
			// Gives the fragment its category name as an argument; DummySectionFragment.setLogs
			// reads it to choose which logs to load.
			LogCategory logCategory = logCategories.get(position);
			DummySectionFragment frag = logCategory.getFragment();
			Bundle args = new Bundle();
			args.putString(DummySectionFragment.ARG_CATEGORYNAME, logCategory.getName());			
			frag.setArguments(args);
			return frag;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After a rebuild the pager hands back the fragment it already holds under this item
			// id, not the one made in the constructor, so the tab keeps the one shown.
			DummySectionFragment frag = (DummySectionFragment) super.instantiateItem(container, position);
			logCategories.get(position).setFragment(frag);
			return frag;
		}

		@Override
		public long getItemId(int position) {
			// Held fragments are found by item id, so a tab only reuses one of its own category.
			return logCategories.get(position).getName().hashCode();
		}

		@Override
		public int getCount() {
			// One tab per category group passed to the constructor.
			return logCategories.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return logCategories.get(position).getName();
		}
	}

	public static class DummySectionFragment extends Fragment {
		View rootView;
		public static final String ARG_CATEGORYNAME = "categoryName";
 
		public DummySectionFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			LogDB mLogDB = LogDB.getHelper(getActivity());
			
			rootView = inflater.inflate(R.layout.fragment_activity_log_tabs_dummy, container, false);

			setLogs();
			
			return rootView;
		}
		
		public void setLogs()
		{
			// Without arguments the fragment has no category and shows nothing.
			Bundle args = getArguments();
			if(args != null)
			{
				String category = args.getString(ARG_CATEGORYNAME);
				Logs logs = getLogsByCategory(category);
				// An empty category gets a single placeholder row with an empty date, so the list
				// is never blank.
				if (logs.size()==0){
					Log log = new Log();
					log.setDate("");
					log.setMessage("No Logs.");
					logs.add(log);
				}

				ListView lv = (ListView) rootView.findViewById(R.id.section_label);
				// A fresh LogAdapter is set on every refresh, so the list always shows the current
				// database contents for this category.
				lv.setAdapter(new LogAdapter(getActivity(), logs, new LogControlFactory(), lv));
			}
			
		}

		protected Logs getLogsByCategory(String category) {
			// Reads the logs of this fragment's category from the same LogDB helper the activity
			// uses.
			LogDB mLogDB = LogDB.getHelper(getActivity());
			return mLogDB.getLogsByCategory(category);
		}
	}



}
