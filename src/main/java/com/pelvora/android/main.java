/*
 * Activity that shows an app's modules as swipeable pages, with either a sliding side menu or a
 * button-bar indicator for navigation, all built from a per-app JSON configuration. onCreate sets
 * up the layout, BugSense crash reporting and Google Analytics trackers, and settles the app id
 * (aid) from resources, a launch URI's query or saved preferences. onResume asks
 * loadConfigFromFile for config.<aid>.json in private storage. When that file is missing,
 * loadInBackground downloads and saves it, then posts to loadHandler so doInitMenu runs on the UI
 * thread. doInitMenu turns the "modules" array into pages and menu rows, then starts
 * checkModuleConfigs to drop stale per-module caches, while a file load also starts
 * checkNewConfig3 to fetch a newer config for the next load; appJSON and releasenum are the state
 * these paths share.
 */
package com.pelvora.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.bugsense.trace.BugSenseHandler;
import com.facebook.android.Facebook;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.pelvora.android.facebook.Session;
import com.pelvora.android.module.Module;
import com.pelvora.android.utility.Base64;
import com.pelvora.android.utility.FetchURL;
import com.pelvora.android.viewpagerindicator.ButtonPageIndicator;
import com.pelvora.android.viewpagerindicator.CustomViewPager;
import com.pelvora.android.viewpagerindicator.PageIndicator;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on the sliding-menu library's fragment activity: the content view holds the pager and
 * indicator, and the behind view (menu_frame) holds the module list.
 */
public class main extends SlidingFragmentActivity{
	private static final String TAG = "main";
    /**
     * Passed to setOffscreenPageLimit, so the pager keeps two pages alive on each side of the
     * visible one instead of rebuilding them on every swipe.
     */
    private static final int OFFSCREENPAGELIMIT = 2;
    private static final boolean SWIPING_ENABLED = true;
    private static final int SPLASH_HIDE_DELAY = 4000;
    private static final int MENU_HIDE_DELAY = 2000;
    
	/**
	 * Parsed app configuration, or null when none is loaded. loadConfigFromFile returns early
	 * while it is set, gotoAid clears it to force a reload, and doInitMenu finishes the activity
	 * if it is still null.
	 */
	JSONObject appJSON=null;
	FrameLayout vf = null;
	/**
	 * Default tracking id; onCreate replaces it from resources and again with a separate id in
	 * debuggable builds.
	 */
	String googleUA = "UA-XXXXXXXX-6";
	String clientGoogleUA = "";
	String appname = "";
	AppGlobals appState=null;
	/** to hold indicator from other activities **/
	private View      mCurrentView     = null;

	CustomViewPager   mPager;
	boolean 		  hasMenuBar;
	PageIndicator     mIndicator;
	/**
	 * Adapters keyed by menu number. Only key 0 receives modules and is attached to the pager;
	 * other keys get empty adapters when a module names that menu.
	 */
	HashMap<Integer, ModuleAdapter> mAdapter;
	int releasenum;
	GoogleAnalytics mGaInstance;
    Tracker tracker;
    Tracker clientTracker;
	ImageView splashImageView;
	ImageView menubarHideButton;
	String noButtonBar="no";
	String u="no";
	/**
	 * Height in dp, converted to pixels in onCreate.
	 */
	int heightMenu=49;
	private FrameLayout  mTabContent;
	Object[]       modList;
	SlidingMenuAdapter sma;
	SlidingMenu sm;
	
	/**
	 * Created on the UI thread along with the activity, so handleMessage runs doInitMenu on that
	 * thread even when loadInBackground posts the message from its completion callback.
	 */
	protected Handler loadHandler = new Handler(){
	public void handleMessage(Message msg){
		Log.e("main","loadHandler");
		doInitMenu();
	}
	};
	
	/**
	 * Opens or closes the sliding menu once, three seconds after onCreate posts to it; toggleMenu
	 * does nothing in button-bar mode.
	 */
	protected Handler toggleDelayed = new Handler(){
		public void handleMessage(Message msg){
			Log.e("main","toggleDelayed started");
				toggleMenu();
		}
		};
		
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.e("main"," **** onCreate started");
		super.onCreate(savedInstanceState);
        Resources res = this.getResources();
		mAdapter = new HashMap<Integer,ModuleAdapter>();

		Log.i("main","starting======================================================");
		appState = ((AppGlobals)getApplicationContext());
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// A build-time choice: true shows the button-bar indicator and locks the sliding menu,
		// false uses the sliding menu with its selector button.
		hasMenuBar = res.getBoolean(R.bool.hasMenuBar);
		
		setContentView(R.layout.uba_menu);
		setBehindContentView(R.layout.menu_frame);
		
		// Both BugSense lookups swallow any failure, so a build without these resources runs with
		// the placeholder key and reporting switched off.
		String bugSenseApiKey = "BUGSENSE_API_KEY";
		try {
			bugSenseApiKey = res.getString(R.string.BugSenseApiKey);
		} catch (Exception e) {
			
		}
		boolean bugSenseEnabled = false;
		try {
			bugSenseEnabled = res.getBoolean(R.bool.BugSenseEnabled);
		} catch (Exception e) {
			
		}
		if (bugSenseEnabled) {
			BugSenseHandler.initAndStartSession(this, bugSenseApiKey);
			Log.i("main", "BugSenseHandler init with "+bugSenseApiKey);
		} else {
			Log.i("main", "BugSenseHandler off ");			
		}
		
		sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		// Margin touch mode means the menu can only be dragged open from the screen edge, which
		// leaves horizontal swipes in the middle to the pager.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		sm.setMode(SlidingMenu.RIGHT);
		// In bar mode the selector is hidden and sliding disabled, so the menu can only move
		// through calls that also check hasMenuBar.
		if (hasMenuBar) {
			sm.setSlidingEnabled(false);
			ImageView iv = (ImageView) findViewById(R.id.sliding_menu_selector);
			iv.setVisibility(View.GONE);
			mIndicator     = (ButtonPageIndicator) findViewById(R.id.indicator);
			mIndicator.setVisibility(View.VISIBLE);
		}
		// The listener is attached in both modes, but a click only toggles the menu when there is
		// no bar.
		ImageView iv = (ImageView) findViewById(R.id.sliding_menu_selector);
		iv.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				if (!hasMenuBar) {
					sm.toggle();
				}
			}
		});
			
		Log.i("main","In Main, appState uuid = "+appState.getUuid());    
	    

        final float scale = res.getDisplayMetrics().density;
        // Converts dp to pixels with rounding: at density 1.5 this is 49*1.5+0.5 = 74.0, giving
        // 74, and at density 2.0 it is 98.5, giving 98.
        heightMenu=(int) (heightMenu*scale + 0.5f);
	    	    	   	    
        
		// The resource aid is the starting value; a launch URI or, for aid 300, saved preferences
		// can replace it below, and appState always holds the current one.
		int aid = res.getInteger(R.integer.app_aid);
		appState.setAid(aid);
		// The app id and display name go into every crash report; a missing name resource leaves
		// appname empty and skips the extras.
		try {
			appname = res.getString(R.string.display_name);
			HashMap<String, String> extras = new HashMap<String, String>();
			extras.put("App ID (aid)", ""+aid);
			extras.put("App Name", appname);
			BugSenseHandler.addCrashExtraMap(extras);
		} catch (NotFoundException e) {
			
		}
		try {
			googleUA = res.getString(R.string.analytics);
			clientGoogleUA = res.getString(R.string.client_analytics);
			
		} catch (NotFoundException e) {
			
		}

		Uri myURI;
		String myQueryParameter;
		myURI=getIntent().getData();
		// The aid query parameter is used only if it is all digits: "?aid=412" switches to 412,
		// while "?aid=abc" or no parameter keeps the current aid.
		if (myURI != null ) {
			Log.i("Intent","-->>"+myURI);
			myQueryParameter=myURI.getQueryParameter("aid");
			int newAid = myQueryParameter != null && myQueryParameter.matches("\\d+") ? Integer.parseInt(myQueryParameter) : aid;
			appState.setAid(newAid);
			aid = newAid;
			Log.i("Intent","-->> changing aid to " + aid);
		} 
		// Aid 300 has special handling. On first run it records hasRunBefore and opens a
		// configuration page in the browser. On later runs it restores the "weddingaid" stored by
		// gotoAid, falling back to 300.
		if (aid==300) {
			SharedPreferences shared = getSharedPreferences("config", 0);
			if(shared.getBoolean("hasRunBefore", false)){
				Log.i("weddingbook","hasRunBefore is true");
				aid = shared.getInt("weddingaid", 300);
				appState.setAid(aid);
			}
			else
			{
				Editor editor = shared.edit();
				editor.putBoolean("hasRunBefore", true);
				editor.commit();
				Log.i("weddingbook","hasRunBefore is true");
				String url="http://config-host.example/php/launch.php?mode=config";
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		}

		// Read again outside a try, so this resource must exist; the debug check below may still
		// override it.
		googleUA = res.getString(R.string.analytics);
	       
		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			// FLAG_DEBUGGABLE is set for debuggable builds, which then report to the debug
			// tracking id.
			if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				appState.setDebug(true);
			} else {
				appState.setDebug(false);
			}
	       

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		if (appState.isDebug()) {
			googleUA = "UA-XXXXXXXX-7";
		}
		
        Log.i("pelvoRa2.1", "UA = "+googleUA+", debug mode = "+appState.isDebug());
        
        // Device id sent as the dv parameter when loadInBackground downloads a config; null is
        // replaced by "0" so the query always carries a value.
        appState.setDv(Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID)); 
        if (appState.getDv() == null) {
        	appState.setDv("0");
        }
        Log.i("pelvoRa2.1", "getDv = "+appState.getDv());
             
            
	    mGaInstance = GoogleAnalytics.getInstance(this); 
	    
	    // Each tracker is created only when its id is longer than two characters. The main tracker
	    // also carries the aid as custom dimension 1 and is shared through appState; the client
	    // tracker has no dimension.
	    if (googleUA != null && googleUA.length() > 2) {
	    	tracker = mGaInstance.getTracker(googleUA);
	    	tracker.setCustomDimension( 1, ""+aid ); // Dimension_APP_ID is 1
	    	tracker.setAppName(appname);
	    	appState.setTracker(tracker);
	    }
	    if (clientGoogleUA != null && clientGoogleUA.length() > 2) {
	    	clientTracker = mGaInstance.getTracker(clientGoogleUA);
	    	clientTracker.setAppName(appname);
	    }
	    mGaInstance.setDebug(true);

	    
		
		// The message value 1 is not inspected by the handler; only the delay matters.
		toggleDelayed.sendMessageDelayed(toggleDelayed.obtainMessage(1), 3000);
		Log.e("main"," **** onCreate ended");

}
	@Override
	public void onResume()
	{
		Log.e("main","  *****  onResume started ");
		
      // A true result means the config is in memory or was loaded from file and the UI built. A
      // false result means no usable file, so the config is downloaded and doInitMenu runs when
      // the download completes.
      boolean ret = loadConfigFromFile(appState.getAid());
      if (!ret) {
         new loadInBackground().execute();
      }
      super.onResume();
	  Log.e("main","  *****  onResume ended ");
	  if (sm.isMenuShowing()) {
		  Log.e("main","  *****  onResume  isMenuShowing ");
	  }
	}

	@Override 
	public void onPause() {
	  super.onPause();
	  Log.e("main","  *****  onPause  ");
	}
	
	@Override
	public void onStop() {
	  super.onStop();
	  Log.e("main","  *****  onStop  ");
	}

	@Override
	public void onStart() {
	  super.onStart();
	  // Sends a launch event each time the activity becomes visible, labelled with the app name.
	  tracker.sendEvent("App", "Launch", appname, 1L);
	  Log.e("main","  *****  onStart  ");
	}
    
	@Override
	 public void onActivityResult( int requestCode, int resultCode, Intent data )
	 {
	  Log.e("main","---++++---- onActivityResult, requestCode="+requestCode+"resultCode="+resultCode);
	  super.onActivityResult( requestCode, resultCode, data );
	  // When Session hands back a pending Facebook object, the activity result is forwarded to it
	  // so its authorization flow can complete.
	  Facebook fb=Session.wakeupForAuthCallback();
	  if( fb != null ) {
	  fb.authorizeCallback( requestCode, resultCode, data ); 
	  }
	 }

    /**
     * Returns the installed version name, or null if the package lookup fails.
     */
    public String getAppVersionName() {
        String app_ver = null;
        try {
            app_ver = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (NameNotFoundException e) {

        }
        return app_ver;
    }
    
    /**
     * Animated toggle, ignored in button-bar mode.
     */
    public void toggleMenu(){
    	if (!hasMenuBar) {
    		sm.toggle(true);
    	}
    }
    
    /**
     * Requires appJSON; without it the failure is reported and the activity closes. initMenuBar
     * must run before checkModuleConfigs starts, because the thread iterates the module map that
     * initMenuBar fills.
     */
    public void doInitMenu(){
    	Log.e("main","doInitMenu started");
    	if (appJSON==null){
    		System.out.println("The APP could not be loaded");
    		BugSenseHandler.sendException(new Exception("appJSON == null in doInitMenu"));
    		finish();
    		return;
    	}
    	
    	initMenuBar(); 
    	checkModuleConfigs c = new checkModuleConfigs();
    	c.start();

    	Log.e("main","doInitMenu ended");
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean ret;
    	
	    // The hardware menu key is always consumed, even in bar mode where it does nothing.
	    if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (!hasMenuBar) {
				sm.toggle();
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
	    return ret;
	}

  public void initMenuBar()
	{
      Log.e("main","initMenuBar");
	    // Adapter 0 is created first; it is the one every released module is added to and the one
	    // the pager uses.
	    mAdapter.put(0, new ModuleAdapter (getSupportFragmentManager()));
      
      ListView lv = (ListView) findViewById(R.id.slidingmenulist);
      sma = new SlidingMenuAdapter(getBaseContext(), R.layout.slidingmenurow);
      lv.setAdapter(sma);
      
      // Each row's tag holds its module id. A menu row expands or collapses its group; any other
      // row closes the sliding menu and moves the pager to that module.
      lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			int newmid;
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	
				newmid = (Integer) view.getTag();
				
				Log.d(TAG, "gotoMid " + newmid);
				if (sma.isMenu(newmid)) {
					Log.d(TAG, "isMenu true");
					sma.toggleExpanded(newmid);
				} else {
					Log.d(TAG, "isMenu false");
					if (!hasMenuBar) {
						sm.toggle();
					}
					gotoMid(newmid);
				}
			}
      });
      
       // Global map of modules keyed by mid, also read by checkModuleConfigs.
       HashMap hm = appState.getModules();
       try {
	        JSONArray mods = appJSON.getJSONArray("modules");
	        
	        for(int i=0;i < mods.length(); i++){
	        	com.pelvora.android.module.Module m;
	        	JSONObject jobj = mods.getJSONObject(i);
	        	m= new com.pelvora.android.module.Module();
	        	// Missing fields fall back to defaults; in particular a module with no status
	        	// counts as "released" and is shown.
	        	int mid = jobj.optInt("mid", 0);
	        	m.setMid(mid);
        		m.setLabel(jobj.optString("label",""));
        		m.setShowItems(jobj.optString("showitems",""));
        		m.setStatus(jobj.optString("status","released"));
  	        	String mclass = jobj.optString("mclass","");
	        	m.setMclass(mclass);
        		m.setMtype(jobj.optString("mtype", ""));
        		m.setPosition(jobj.optInt("position",0));
        		m.setTitle(jobj.optString("title", ""));
        		m.setReleaseNum(jobj.optInt("releasenum", 0));
        		m.setMenu(jobj.optInt("menu", 0));
        		
        		// icon
        		String icon64 = jobj.optString("icon64", "");
        		// An icon64 longer than five characters is decoded from Base64 as an image.
        		// Otherwise the "icon" value names a file under assets/icons/, and a missing asset
        		// is only logged, leaving the module without an icon.
        		if (icon64.length() > 5) {
        			try {
        				byte[] myByteArray = Base64.decode(icon64);
        				Bitmap bitmap = BitmapFactory.decodeByteArray(myByteArray, 0, myByteArray.length);
        				BitmapDrawable bmd = new BitmapDrawable(bitmap);
        				m.setIcon(bmd);
        			} catch (IOException e) {
        				e.printStackTrace();
        				BugSenseHandler.sendException(e);
        			}
        		} else {
        			String filename = jobj.optString("icon","");
        			AssetManager assetManager = getAssets();
        			InputStream inputStream;
        			try {
        				inputStream = assetManager.open("icons/"+filename);
        				BufferedInputStream bis = new BufferedInputStream(inputStream);
           			 	Bitmap bitmap = BitmapFactory.decodeStream(bis);
           			 	bis.close();
           			 	BitmapDrawable bmd = new BitmapDrawable(bitmap);
           			 	m.setIcon(bmd);
        			} catch (IOException e) {
        				Log.e("Loading icons: " , e.getMessage());
        			}
        		}
        		
        		m.setJobj(jobj);
        		// Every module, released or not, is recorded in the global map, so
        		// checkModuleConfigs checks caches for all of them.
        		boolean found=true;
        		
        		if (found ||appState.isDebug() ) {
        			hm.put(mid, m);
        		}
        		
        		// A released module becomes a page and a menu row only if a class named
        		// com.pelvora.android.module.<mclass> exists. Class.forName is the test, and an
        		// unknown class is logged and skipped.
        		if (m.getStatus().equals("released")) {
        			Log.i("main", "Adding Button Class "+m.getMclass());
        			try {
        				String pathClass = "com.pelvora.android.module."+m.getMclass();
        				Class.forName(pathClass);
            		    
            		    if (mAdapter.get(m.getMenu())==null){
            		    	mAdapter.put(m.getMenu(),  new ModuleAdapter (getSupportFragmentManager()));
            		    }
            		    // Items always go into adapter 0, whatever menu number the module has.
            		    mAdapter.get(0).addItem(m);  
            		    sma.addItem(m);
                	} catch (ClassNotFoundException e) {
                		Log.e("main","  Class Not Found: "+m.getMclass());
                	}

        		}
	        	
	        }
			sma.setVisible(null, 0);
        	mAdapter.get(0).setVisible(null, 0); 
        	
        	
	   } catch (JSONException e) {
			e.printStackTrace();
	        BugSenseHandler.sendException(e);
	   }
       
      Log.d("main", "  mAdapter.size(): "+mAdapter.size());
	  
	  // Wiring order: the pager gets adapter 0, the indicator is bound to the pager, and page
	  // changes report analytics views through pageInView.
	  mPager = (CustomViewPager) findViewById(R.id.pager);
	  if (mPager==null) {
		  Log.e("main","mPager = null");
	  }
		
	  mPager.setAdapter(mAdapter.get(0));
	  mPager.setOffscreenPageLimit(OFFSCREENPAGELIMIT);
	  setSwipingEnabled(true, true);
	  mIndicator     = (ButtonPageIndicator) findViewById(R.id.indicator);
	  if (mIndicator==null) {
		  Log.e("main","mIndicator = null");
	  }
	  mIndicator.setViewPager(mPager);
	  mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	      
		@Override
		public void onPageScrollStateChanged(int state) {
	      }

	  @Override
	  	public void onPageScrolled(int position,float positionOffset,int positionOffsetPixels) {
	  	      
	      }

	      @Override
	      public void onPageSelected(int position) {
	      	Log.i("main","onPageSelected (should be new page selected)="+position);
	      	// Sends an analytics view for the newly selected page.
	      	pageInView(position);
	      }
	  	});


	}
	// This can be called by the different modules as needed
	public void sendView(String label) {
		// Empty or null labels are ignored; otherwise each tracker that was created receives the
		// view.
		if (label == null || label.length() < 1) return;
		Log.d("main"," Choice 2: sendView(label) = " + label);
	  if (tracker!=null) tracker.sendView(label);
	  if (clientTracker!=null) clientTracker.sendView(label);
	}	
	
	/**
	 * Paging itself is always switched on; left and right control each swipe direction separately.
	 */
	public void setSwipingEnabled(boolean left,boolean right) {
	  	Log.v("main","...............PDF setting setRightEnabled="+right+" setLeftEnabled="+left);
	  	mPager.setPagingEnabled(true);
	  	mPager.setRightEnabled(right);
	  	mPager.setLeftEnabled(left);
	}

	public int getCurrentItem() {
	  	return mPager.getCurrentItem();
	}
	/**
	 * Maps a pager index to the module at that index in adapter 0 and reports that module's label.
	 */
	public void pageInView(int viewpagerindex) {
		Module m =     mAdapter.get(0).getModule(viewpagerindex);
		Log.i("main(pageInView)","  setCurrentItem  viewpagerindex="+viewpagerindex+" mid ="+m.getMid()+" mclass="+m.getMclass());
	    sendView(m.getLabel());
	  }
	
	public boolean hasMenuBar() {
		return this.hasMenuBar;
	}
	public void gotoMid(int mid) {
		
		// A negative position means the mid is not in adapter 0, and the pager stays where it is.
		int position = mAdapter.get(0).getPositionByMid(mid);
		Log.i("main(gotoMid)"," gotoMid="+mid+", position = "+position);
		if(position > -1){
			mPager.setCurrentItem(position);
		}
		

	}
	/**
	 * When the current aid is 300, the chosen aid is saved as "weddingaid" so onCreate reopens it
	 * on the next launch. Clearing appJSON stops loadConfigFromFile from returning early, so the
	 * new aid's file is read, or downloaded if it is absent.
	 */
	public void gotoAid(int aid) {
		if (appState.getAid()==300) {
			SharedPreferences shared = getSharedPreferences("config", 0);
			Editor editor = shared.edit();
			editor.putInt("weddingaid", aid);
			editor.commit();
		}
		appState.setAid(aid);
		appJSON = null;
		if (!loadConfigFromFile(aid)) {
			new loadInBackground().execute();
		}

	}
	
	/**
	 * For each module in the global map, reads its cached mid.<mid>.json from private storage and
	 * deletes it when its "releasenum" differs from the module's release number in the current
	 * config. For example, a cache at 4 with a module at 5 is deleted. savedReleaseNum starts at
	 * -1, so a missing file or unparseable JSON leaves the cache untouched, while a file without
	 * "releasenum" reads as 0.
	 */
	class checkModuleConfigs extends Thread {
	      FileInputStream fis;
	      AppGlobals appState = ((AppGlobals)getApplicationContext());
	      String filename = "";
	      JSONObject appJSONTemp=null;
	      String result=null;
	      StringBuilder contents = new StringBuilder();
	      String line=null;
	      int savedReleaseNum=0;
	      
	      public void run(){
	         Log.i("checkModuleConfigs","starting to check for new module configs");
	         contents = new StringBuilder();
	         HashMap hm = appState.getModules();
	         Collection values = hm.values();
	         Iterator itr = values.iterator();

	         while (itr.hasNext()) {
	            Module mod = (Module) itr.next();
	            filename = "mid."+mod.getMid()+".json";
	            savedReleaseNum=-1;
	            result=null;
	            
	            try {
	                fis = openFileInput(filename);
	                byte[] buffer = new byte[1024];
	                BufferedInputStream bis = new BufferedInputStream(fis);
	                int bytesRead;

	                while ((bytesRead = bis.read(buffer)) != -1) {

	                   line = new String(buffer, 0, bytesRead);
	                      contents.append(line);
	                }
	                bis.close();
	                fis.close();
	                result = contents.toString();
	                // Cleared after each successful read so the next module's text does not follow
	                // this one's.
	                contents.setLength(0);

	            } catch (FileNotFoundException e) {
	            	//this is not necessarily an error
	            } catch (IOException e) {
	                BugSenseHandler.sendException(e);
	            } 

	            if (result != null) {
	                try {
	                   appJSONTemp = new JSONObject(result);
	                   savedReleaseNum = appJSONTemp.optInt("releasenum",0);

	                } catch (JSONException e) {
	                   e.printStackTrace();
	                   BugSenseHandler.sendException(e);
	                }
	             }
	             if ((savedReleaseNum!=-1) && (savedReleaseNum!=mod.getReleaseNum())){
	                //delete this cached module
	                getApplicationContext().deleteFile(filename);
	             }

	         }
	         contents=null;
	      }
	}
	
	/**
	 * Downloads the current aid's config, sending the in-memory releasenum, into a .temp file. It
	 * copies the download over config.<aid>.json only when more than 120 bytes arrived. The
	 * replacement is read on a later load, not applied to the running UI. The aid and file names
	 * are fixed when the thread object is constructed.
	 */
	class checkNewConfig3 extends Thread{
		AppGlobals appState = ((AppGlobals)getApplicationContext());
		int aid = appState.getAid();
		String filename = "config."+aid+".json";
		String tfilename = "config."+aid+".temp";
		JSONObject appJSONTemp=null;
		String status = "OK";

		/**
		 * Copies one private file to another through file channels, replacing any existing
		 * destination.
		 */
		public void copyFile(String src, String dst) throws IOException {
		    FileInputStream inputStream = openFileInput(src);
		    FileOutputStream outputStream = openFileOutput(dst, Context.MODE_PRIVATE);

		    FileChannel inChannel = inputStream.getChannel();
		    FileChannel outChannel = outputStream.getChannel();
		    try
		    {
		        inChannel.transferTo(0, inChannel.size(), outChannel);
		    } 
		    finally
		    {
		        if (inChannel != null)
		            inChannel.close();
		        if (outChannel != null)
		            outChannel.close();
		    }
		}
		public void run() {
			Log.e("checkNewConfig3"," ** checkNewConfig3 STARTING ");

			int amount=0;
			try {
				String path = "http://appserver.example/php/v2/launch.php?cmd=launchLoad&rel="+releasenum+"&mode=app&platform=android&aid="+aid;
				URL url = new URL(path);
				Log.d("checkNewConfig3"," ** path =  "+path);
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				conn.setRequestMethod("GET");
				conn.setDoOutput(true);
				conn.connect();
				// Writing to a separate temp file means a failed or short download never replaces
				// the saved config.
				FileOutputStream fos = main.this.openFileOutput(tfilename, Context.MODE_PRIVATE);
				InputStream in = conn.getInputStream();

				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = in.read(buffer)) > 0) {
					amount += len;
					fos.write(buffer, 0, len);
				}
				fos.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				BugSenseHandler.sendException(e);
			} catch (IOException e) {
				e.printStackTrace();
	            BugSenseHandler.sendException(e);
	            amount = 0; // a broken download is not kept
			} 
			// Responses of 120 bytes or fewer are not copied, so the existing config stays in use.
			if (amount > 120) {
				Log.d("checkNewConfig3","Going to copy the new config over: "+amount);
				// copy over
				try {
					copyFile(tfilename,filename);
				} catch (IOException e) {
					e.printStackTrace();
					BugSenseHandler.sendException(e);
				}
				Log.i("checkNewConfig3","wrote a file size: "+amount);
			} else {
				Log.d("checkNewConfig3","Amount less than 100, or: "+amount);
	         }
		
		
		}
	}
	
	/**
	 * Returns true without rebuilding anything when appJSON is already loaded. Otherwise it reads
	 * config.<aid>.json as UTF-8 and parses it into appJSON and releasenum, and a parse failure
	 * makes the result false. A missing file sends a "New User" event and returns false, so the
	 * caller downloads instead. After a successful read it builds the UI and starts
	 * checkNewConfig3.
	 */
	public boolean loadConfigFromFile(int aid) { 
        Log.d("loadConfigFromFile", "about to load app "+aid);
        FileInputStream fis;
        boolean ret=false;
        StringBuilder contents = new StringBuilder();
        String line=null;
        String result=null;
        int bytesRead=0;
        String filename = "config."+aid+".json";
        if (appJSON != null) {
        	Log.i("main","NOT loading since already in memory");
        	ret = true;
        	return ret;
        }
            
            try {
                fis = openFileInput(filename);

                char[] buffer = new char[1024];

                InputStreamReader bis = new InputStreamReader(fis, "UTF-8");


                while ((bytesRead = bis.read(buffer)) != -1) {

                   line = new String(buffer, 0, bytesRead);
                   contents.append(line);
                }
                Log.i("pelvoRa2.1","config buffer size is "+buffer.length);
                bis.close();
                fis.close();
                Log.i("pelvoRa2.1","Loaded config from saved file (the usual way to run).");
                result = contents.toString();
                contents.setLength(0);
                ret = true;
                Log.i("main", "The config, as loaded from a file: "+result);
            } catch (FileNotFoundException e) {
               tracker.sendEvent("App", "New User", appname, 1L);
               return false;
            } catch (IOException e) {
            	
            	return false;
            }

            if (result != null) {
				try {
					appJSON = new JSONObject(result);
					releasenum = appJSON.getInt("releasenum");
					AppGlobals appState = ((AppGlobals)getApplicationContext());
					appState.setDisplayname(getResources().getString(R.string.display_name));
					Log.i("main", "App " + appState.getDisplayname() + " using releasnum: "+releasenum);
				} catch (JSONException e) {
					e.printStackTrace();
					BugSenseHandler.sendException(e);
					ret = false;
				}
            }
            // The "config" field is itself a JSON string whose "owners" array lists UUIDs added to
            // appState. A missing owners list is silently ignored; a missing or invalid config
            // string is reported.
            if (appJSON != null) {
            	JSONObject cf;
            	String conf;
            	try{
            		conf = appJSON.getString("config");
            		Log.i("main","finding owner: config: "+conf);

            		cf = new JSONObject(conf);
            		try {
            			JSONArray ja = cf.getJSONArray("owners");
            			for (int i=0;i<ja.length();i++) {
            				Log.i("main","Adding Owner: "+ja.getString(i));
            				appState.addOwnerUUID(ja.getString(i));
            			}
            		} catch (Exception e) {

            		}
            	} catch (Exception e) {
            		BugSenseHandler.sendException(e);
            		e.printStackTrace();
                }
            }
            if (ret) {
            	doInitMenu();
            	Log.d("pelvoRa2.1","about to start checkNewConfig3");
                checkNewConfig3 c3 = new checkNewConfig3();
                c3.start();
            }
       
      return ret;
	}
	
	
	/**
	 * Downloads the config when no saved file exists. The network call, file write and JSON parse
	 * run off the UI thread, and onPostExecute hands over to doInitMenu through loadHandler. If
	 * parsing fails, appJSON stays null and doInitMenu closes the activity.
	 */
	private class loadInBackground extends AsyncTask<String, Void, Void> {
		String result;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... urls) {
			int aid = appState.getAid();
			Log.d("loadInBackground", "about to load app "+aid);
			FileOutputStream fos;
			String filename = "config."+aid+".json";
			result=null;

			String mode="app";
			Resources res = getResources();
			// Mode is "zine" only when the build's aid is 300 and another aid is selected: build
			// 300 with aid 412 gives "zine", build 300 with aid 300 gives "app", and any other
			// build always gives "app".
			if ((res.getInteger(R.integer.app_aid) == 300) && (aid !=300)) {
				mode = "zine";
			}
			
            String path = "http://appserver.example/php/v2/launch.php?cmd=launchLoad&rel=0&mode="+mode+"&platform=android&aid="+aid+"&dv="+appState.getDv(); 
            Log.i("pelvoRa2.1", "URL="+path);
            result = FetchURL.get(path);

            // Saved under the aid's config file name, so the next onResume loads it through
            // loadConfigFromFile instead of downloading.
            try {
                     fos = openFileOutput(filename, Context.MODE_PRIVATE);
                     fos.write(result.getBytes());
                     fos.close();
                     Log.i("pelvoRa2.1","Fetched new config, saved it to file (this should only run first time!).");
             } catch (FileNotFoundException e) {
                     e.printStackTrace();
             BugSenseHandler.sendException(e);
             } catch (IOException e) {
                     e.printStackTrace();
             BugSenseHandler.sendException(e);
             }
			try {
				System.out.println("CONFIG FILE: "
								+ result);
				appJSON = new JSONObject(result);
				releasenum = appJSON.getInt("releasenum");
				AppGlobals appState = ((AppGlobals)getApplicationContext());
				appState.setDisplayname(getResources().getString(R.string.display_name));
				Log.i("pelvoRa2.1", "App " + appState.getDisplayname() + " using releasnum: "+releasenum);
			} catch (JSONException e) {
				e.printStackTrace();
            	BugSenseHandler.sendException(e);
			}

			return null;
		}

		protected void onProgressUpdate(Integer... progress) {
		}

		protected void onPostExecute(Void unused) {
			// send a message to the main handler so the UI will actually update
			Log.e("main", "calling loadHandler from background thread");
			// The message fields are not read; loadHandler only calls doInitMenu.
			Message.obtain(loadHandler, 1, 0, 0).sendToTarget();
		}
	}

}
