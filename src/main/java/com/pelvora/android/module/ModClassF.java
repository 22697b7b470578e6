package com.pelvora.android.module;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.MailTo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvora.android.AppGlobals;
import com.pelvora.android.dialogfragment.PopupWebview;
import com.pelvora.android.main;
import com.pelvora.android.utility.FetchURL;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import org.json.myJSONException;
import org.json.myJSONObject;

/*
 * - draw() - draws the content from config into the fragment.
 */
public abstract class ModClassF extends Fragment {
	
	protected String TAG = "ModClassF";
	
	protected JSONObject config;
	
	// Position of the fragment
	protected int position = 0;
	
	// Module id
	protected String mid = "0";
	protected String title = "";
	protected String showitems = "";
	protected boolean hideHeader = false;
	
	String label = "";
	String config2 = "";
	
	// The main view for this class 
	View v;
	Activity _baseActivity;
	
	protected Module mod = null;
	
	// To back in navigation stack
	protected ImageView backbutton = null;
	
	private static final String[] PERMS = {"email", "user_photos", "photo_upload", "publish_stream", "read_stream"};
	
	// For loading screen
	protected static final int CLEARWAIT = 0;
    protected static final int PLEASEWAIT = 1;   
    private ProgressDialog _loadingScreen;
    
    // Long the last read time of the module so that we can tell if someone updated it.
    SharedPreferences settings;  
    long lastRead = 0;
    long currentRead = 0;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		Log.e(TAG+" (ModClassF)", "onCreateView started");
		TextView text = new TextView(getActivity());
		text.setGravity(Gravity.CENTER);
		text.setText("MID");
		text.setTextSize(20 * getResources().getDisplayMetrics().density);
		text.setPadding(20, 20, 20, 20);

		LinearLayout layout = new LinearLayout(getActivity());
		layout.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setGravity(Gravity.CENTER);
		layout.addView(text);

		return layout;
	}

	/*
	 *  If the mid was passed into us through the bundle, we must load it explicitly.
	 * 	Otherwise it is loaded automatically and draw() is called for us. 
	 *  Note that the mid is restored from the Bundle here, and we have
	 *  to add other fields (if any).
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e(TAG+" (ModClassF)", "onCreate started");
		super.onCreate(savedInstanceState);
		TAG = getClass().getSimpleName();
		// If appstate is restored, then we add the mid so we get logs for the right fragment
		if (savedInstanceState != null) {
			mid = savedInstanceState.getString("mid");
			TAG += " " + mid;
			Log.v(TAG+" (ModClassF)", "Bundle savedInstanceState mid=" + mid);		
		} else {
			Log.e(TAG+" (ModClassF)", "no state/savedInstanceState restored");
		}

		// Save when the module load to compare to switching out
		settings = getActivity().getSharedPreferences("MOD" + mid, Context.MODE_PRIVATE);

		lastRead = settings.getLong("lastRead", 0);
		
		_loadingScreen = new ProgressDialog(getActivity());
		_loadingScreen.setCancelable(false);
		_loadingScreen.setMessage("Please Wait...");
		this._baseActivity = this.getActivity();
		
		// Pick up any config field
		try {
			JSONObject j = new JSONObject(showitems);
			String s = j.getString("hideHeader");
			if(s.equals("YES"))
				this.hideHeader = true;
		} catch (JSONException e){
			Log.e(TAG+" (ModClassF)", "No Value for hideHeader");
		}
		
		Log.i(TAG+" (ModClassF)", "onCreate, mid=" + mid + ", lastread = " + lastRead);
	}

	@Override
	public void onStart() {
		super.onStart();

		Log.e(TAG+" (ModClassF)", "  *****  onStart, mid=" + mid);
	}

	@Override
	public void onResume() {
		Log.e(TAG+" (ModClassF)", "  *****  onResume, mid=" + mid);
		super.onResume();

		boolean res = loadConfigFromFile();
		
		if(res == true)
			draw();

		if (res == false) {
			// If we cannot load it from file we try doing an http request
			// At some point we should prompt to re-config the whole app 
			// after a certain number of failed attempts
			Log.v(TAG+" (ModClassF)", "  *****  onResume, could not load from file, so doing background load ");
			new loadConfigInBackground().execute();
		}	
	}

	@Override
	public void onPause() {
		Log.e(TAG+" (ModClassF)", "  *****  onPause, mid=" + mid);
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Save the mid
		Log.e(TAG+" (ModClassF)", "onSaveInstanceState (add mid to the Bundle)");
		savedInstanceState.putString("mid", mid);
		super.onSaveInstanceState(savedInstanceState);
		setUserVisibleHint(true);
	}

	@Override
	public void onStop() {
		Log.e(TAG+" (ModClassF)", "  *****  onStop, mid=" + mid + ", currentRead = "+ currentRead);
		SharedPreferences settings = getActivity().getSharedPreferences("MOD" + mid, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		currentRead = System.currentTimeMillis();
		editor.putLong("lastRead", currentRead);
		editor.commit();
		
		super.onStop();
		
	}

	@Override
	public void onDestroy() {
		Log.e(TAG+" (ModClassF)", "  *****  onDestroy, mid=" + mid);
		super.onDestroy();
	}

	//
	// The init() and preFetch() are intended to be overridden to perform
	// any work (like call a server) before the fragment is added to the screen.
	//
	// A fragment is intended to do its work based on the parent activity constructing 
	// the object, calling init() then adding it to the dynamic view. init()
	// must do any interaction with servers. 
	//
	
	// Picks up the module and its label for the mid.
	public void init(int mid, AppGlobals appState) {
	
		Log.i(TAG+" (ModClassF)", "=====in init "+mid+"<======");
		
		try {
			HashMap<Integer, Module> hm = appState.getModules();
			if (mid > 0) {
				mod = hm.get(mid);
				String title = mod.getJSON("title");
				this.label = mod.getJSON("label");
				Log.i(TAG+" (ModClassF)", "=====in init title "+title+"<======");
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public int preFetch(int mid, AppGlobals appState) {
	
		int count = 0;
		
		Log.i(TAG+" (ModClassF)", "=====in preFetch "+mid+"<======");
		
		return count;
	}
	
	// Called any time the fragment becomes visible or invisible
	// NOTE: This may be called before the fragment has been completely created,
	// so the label is looked up here if it is missing.
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		Log.d(TAG + ":" + mid, "isVisibleToUser = " + isVisibleToUser);
		
		if(label == null) {
			try {
				AppGlobals appState = (AppGlobals) getActivity().getApplicationContext();
				HashMap<Integer, Module> hm = appState.getModules();
				Integer i = Integer.parseInt(mid);
				mod = hm.get(i);
				label = mod.getJSON("label");
			}
			catch (Exception e) {
				label = "unknown";
				Log.e(TAG+":"+mid, "mid = " + mid + ", this.isVisible() = " + this.isVisible() + ", isVisibleToUser = " + isVisibleToUser);
				e.printStackTrace();
			}
			
		}
		
		if (this.isVisible()) {
			if (!isVisibleToUser) {
				Log.d(TAG + ":" + mid, "Not visible anymore. isVisibleToUser=false, this.isVisible()=true");
			} else {
				((main) _baseActivity).setSwipingEnabled(true, true);
			}
			
			
		} else {
			Log.d(TAG + ":" + mid, "isVisible is false.");
			if(isVisibleToUser){
				((main) _baseActivity).setSwipingEnabled(true, true);
			}
		}
	}

	public abstract void draw();
	
	// Load config from file - returns true if loaded from file, false otherwise
	public boolean loadConfigFromFile() {

		boolean returnValue = false;

		//
		// First try to read the file with the config
		//  

		String filename = "mid." + mid + ".json";
		FileInputStream fis;
		StringBuilder contents = new StringBuilder();

		Log.i(TAG+" (ModClassF)", "In loadConfigFromFile " + filename);
		
		try {
			fis  = getActivity().openFileInput(filename);
			char[] buffer = new char[1024];  // Contents could be big?
			InputStreamReader f = new InputStreamReader(fis, "UTF-8");

			int bytesRead;
			while ((bytesRead = f.read(buffer)) != -1) {
				String line = new String(buffer, 0, bytesRead);
				contents.append(line);
			}
			Log.i(TAG+" (ModClassF)", "config buffer size is " + buffer.length);

			f.close();
			fis.close();
			Log.i(TAG+" (ModClassF)", "Loaded module config from saved file (the usual way to run).");
			
			// Note that this is the real data
			String result = contents.toString();
			contents.setLength(0);

			try {
				config = new JSONObject(result);
				returnValue = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			returnValue = false;
		} catch (IOException e) {
			returnValue = false;
		}

		return returnValue;
	}
	
	//
	// Navigation methods, run on the UI thread
	//
	
	public void gotoMid(int t) {
		final int newmid = t;  // runOnUiThread() only pass final values to inner classes?
        getActivity().runOnUiThread(new Runnable() {
             public void run() {
            	 ((main) getActivity()).gotoMid(newmid);
             }
        });
	}
	
	public void gotoAid(int aid) {
		final int newaid = aid;
        getActivity().runOnUiThread(new Runnable() {
             public void run() {
            	 ((main) getActivity()).gotoAid(newaid);
             }
        });
	}
	
	//
	// Executed when the module becomes visible
	//
	
	public void setVisible() {

		Log.v(TAG+" (ModClassF)", "setVisible " + mid);
	}
	
	//
	// Accessors
	//
	
	public String getMid() {
		return mid;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getShowitems() {
		return showitems;
	}

	public void setShowitems(String showitems) {
		this.showitems = showitems;
	}
	
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
	public String getConfig2() {
		return config2;
	}

	public void setConfig2(String config2) {
		this.config2 = config2;
	}
	
	//
	// Loading screen and jsinterface methods
	//
	
	 protected Handler loadingScreenHandler = new Handler()
	    {
	        @Override
			public void handleMessage(Message msg)
	        {
	        	Log.d(TAG+" (ModClassF)","In loadingScreenHandler");
	            
	        	if(_loadingScreen!=null)
	            {
	            	if(msg.arg1==ModClassF.CLEARWAIT)
	            	{
	            		_loadingScreen.dismiss();
	            	}
	            	else
	            	{            	
	            		_loadingScreen.show();
	            	}
	            }        
	        }        
	    };

	    /*
	     * This provides an interface between Javascript and the application.
	     */
		public class AppHandlerClass {
			/** Instantiate the interface and set the context */
			public AppHandlerClass(WebView app) {
				mAppView = app;
			}

			/*
			 * Return our stored config as a string.
			 * Javascript can only work with strings.
			 */ 
			@JavascriptInterface
			public String getConfig() {
				return (config == null) ? null : config.toString();
			}

			@JavascriptInterface
			public String getMid() {
				return mid;
			}

			@JavascriptInterface
			public void andlog(String s) {
				Log.d("andlog-js", "mid=" + mid + " " + s);
			}

			@JavascriptInterface
			public long getLastRead() {
				return lastRead;
			}

			@JavascriptInterface
			public void gotoMid(int t) {
				final int newmid = t; // runOnUiThread() only pass final values to inner classes?

				try {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							((main) getActivity()).gotoMid(newmid);
						}
					});
				} catch (Exception e) {}
			}

			/*
			 * Return the cache file for the mid if there is one, otherwise
			 * call FetchURL with URL and return result to javascript
			 */
			@JavascriptInterface
			public String fetch(String url) {
				String result = "";
				
				// TODO: This is not very safe - not every callback is JSON
				Log.i(TAG+" (ModClassF)", "fetch=" + url);
				myJSONObject js = null;
				final String cacheFileName = mid + ".cache";
				File cfile;
				cfile = new File(getActivity().getCacheDir(),cacheFileName);
				try {
					FileInputStream fis = new FileInputStream(cfile);
					byte[] buffer = new byte[fis.available()];
					BufferedInputStream f = new BufferedInputStream(fis);
					f.read(buffer);
					result = new String(buffer);
					fis.close();
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}		
				if(result.equals("")) {
					result = FetchURL.get(url);
				}
				Log.i(TAG+" (ModClassF)", "===>result=" + result);
				try {
					Log.i(TAG+" (ModClassF)", "===>about to parse...");
					js = XML.toJSONObject(result);
					Log.i("ModClass2", "===>js=" + js);

				} catch (myJSONException e) {
					Log.i(TAG+" (ModClassF)", "===>myJSONException=" + e);
					e.printStackTrace();
				}			
				Log.i(TAG+" (ModClassF)", "===>js=" + js);
				Log.i(TAG+" (ModClassF)", "fetch result length=" + result.length());
				return result;
			}

			private WebView mAppView;
		}
	
	//
	// Shared class for WebViewClient
	//
	
	public class myWebViewClient extends WebViewClient {
		
		String html = "";
		private boolean usePopup = true;
		private static final String YESNODIALOG = "1234";
		
		myWebViewClient() {
			usePopup = true;
		}
		
		myWebViewClient(String html, boolean usePopup) {
			this.html = html;
			this.usePopup = usePopup;
		}

		public void onLoadResource(WebView view, String url) {
			
			if(url.startsWith("default:")) {
				view.loadDataWithBaseURL("http://basesite.example", html, "text/html", "utf-8", "default://");
						
			} else {
				super.onLoadResource(view, url);
			}
		}	
		
		public String convertToString(InputStream inputStream)  {
			
			StringBuffer string = new StringBuffer();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			try {
				while ((line = reader.readLine()) != null) {
					string.append(line + "\n");
				}
			} catch (IOException e) {
			}  
			return string.toString();
		}		
		
		@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String urlorg) {
			
			// Strip off query parameters if they exist for matching
			// Should also make case insensitive
			int z=urlorg.indexOf('?');
			String url = urlorg;
			if(z>0)
				url = urlorg.substring(0,z);
			
			Log.e(TAG+" (ModClassF)", "shouldOverrideUrlLoading clicked=" + urlorg);

			if (url.startsWith("tel:")) {
				
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url)); 
				startActivity(intent); 
				
			} else if (url.startsWith("gap:")) {

				final String ucode = url.substring(url.lastIndexOf("/") + 1);
				new Thread() {
					public void run() {
						String result = FetchURL.get("http://appbuilder.example/php/v2/ucode.php?ucode=" + ucode);	

						Log.i("**gap**", "got " + result);
						JSONObject appJSON;
						int newaid = 0;
						try {
							appJSON = new JSONObject(result);
							newaid = appJSON.getInt("aid");
							Log.i("**gap**", "newaid " + newaid);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (newaid > 0) {
							gotoAid(newaid);
						}
					}
				}.start();
				
			} else if (url.startsWith("geo:")) {

				Intent searchAddress =    new Intent(android.content.Intent.ACTION_VIEW, 
						Uri.parse(urlorg));
						startActivity(searchAddress);  // urlorg is full URL not stripped of parameters
				
			} else if (url.startsWith("uba:")) {
				
				Log.i(TAG+" (ModClassF)","got url to load " + urlorg);
				
				Uri aURL = Uri.parse(urlorg);
				
				Log.i("**uba**", "getScheme = "+aURL.getScheme());
				Log.i("**uba**", "authority = "+aURL.getAuthority());
				Log.i("**uba**", "host = "+aURL.getHost());
				Log.i("**uba**", "path = "+aURL.getPath());
				Log.i("**uba**", "query = "+aURL.getQuery());
				if(aURL.getHost().equals("uba.navigate")) {
					
					String newmid  = aURL.getQueryParameter("mid");
					Log.i("**uba**", "newmid = "+newmid);
					int midtogo = Integer.parseInt(newmid);
					Log.i("**uba**", "midtogo = "+midtogo);
					// Save context if there is one 
					AppGlobals appState = (AppGlobals)getActivity().getApplicationContext();
					appState.setContext(aURL.getQueryParameter("context"));

					if (midtogo > 0) {
						gotoMid(midtogo);
					}   
				}
				
			} else if (url.endsWith(".mp3")) {
				Log.d("### Clicked on mp3", "Playing an MP3");
				Uri tempPath = Uri.parse(url);
				Intent intent;
				try {
					intent = new Intent(Intent.ACTION_VIEW, tempPath);
			        startActivity(intent);
				} catch (ActivityNotFoundException e1) {
					Toast.makeText(getActivity(), "No Application Available for this mp3", Toast.LENGTH_LONG).show();
				}
				
			} else if (url.endsWith(".pdf")) {
				
				Uri tempPath = Uri.parse(url);
				Log.d("### Clicked on pdf", "modclassF: " + tempPath);
				new loadPDFInBackground().execute(url);
						
			} else if (url.endsWith(".epub")) {
				
				Uri tempPath = Uri.parse(url);
				Log.d("### Clicked on epub", "modclassF: " + tempPath);
				
				String state = Environment.getExternalStorageState();
				boolean mExternalStorageWriteable;

				if (Environment.MEDIA_MOUNTED.equals(state)) {
				    // We can read and write the media
					mExternalStorageWriteable = true;
				} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				    // We can only read the media
					mExternalStorageWriteable = false;
				} else {
				    // Something else is wrong. It may be one of many other states, but all we need
				    //  to know is we can neither read nor write
					mExternalStorageWriteable = false;
				}
				
				if (mExternalStorageWriteable) {		
					new AsyncTask<String, Void, Boolean>() {
						protected Boolean doInBackground(String... params) {
							try {
								URL u = new URL(params[0]);
								HttpURLConnection c = (HttpURLConnection) u.openConnection();
								c.setRequestMethod("GET");
								c.connect();

								FileOutputStream f = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "temp.epub"));

								InputStream in = new BufferedInputStream(c.getInputStream());

								byte[] buffer = new byte[1024];
								int len1 = 0;
								while ((len1 = in.read(buffer)) > 0) {
									f.write(buffer, 0, len1);
								}
								f.close();
								in.close();
								c.disconnect();

							} catch (MalformedURLException e1) {
								e1.printStackTrace();
								return false;
							} catch (ProtocolException ex) {
								ex.printStackTrace();
								return false;
							} catch(FileNotFoundException ex) {
								ex.printStackTrace();
								return false;
							} catch (IOException ex) {
								ex.printStackTrace();
								return false;
							}
							return true;
						}

						@Override
						protected void onPostExecute(Boolean downloaded) {
							// a failed download opens nothing, not an earlier file
							if (!downloaded)
								return;
							File file = new File(Environment.getExternalStorageDirectory(),"temp.epub");
							Uri path = Uri.fromFile(file);
							Log.d("### load epub", path+"");

							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(path, "application/epub+zip");
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							try {
								startActivity(intent); 
							}
							catch (ActivityNotFoundException e1) {
								Toast.makeText(getActivity(), "No Application Available to View epub", Toast.LENGTH_SHORT).show();
							}
						}
					}.execute(url);

				} else {
					Toast.makeText(getActivity(), "Need external media storage to read epubs", Toast.LENGTH_LONG).show();
				}		
				
			} else if (url.startsWith("mailto:")) {

				Log.d("### mailto", "mailto " + urlorg);
				MailTo mt = MailTo.parse(urlorg);
				Log.d("### mailto", "mailto  mt=" + mt);

				final Intent i = new Intent(android.content.Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
				i.putExtra(android.content.Intent.EXTRA_SUBJECT, mt.getSubject());
				i.putExtra(android.content.Intent.EXTRA_CC, mt.getCc() == null ? null : new String[]{mt.getCc()});
				i.putExtra(android.content.Intent.EXTRA_TEXT, mt.getBody());

				try {
				    startActivity(i);
				} catch (ActivityNotFoundException e1) {
					Toast.makeText(getActivity(), "No Application Available to send email", Toast.LENGTH_LONG).show();
				}
				
			} else if (url.startsWith("http://m.youtube.com/watch") || url.startsWith("http://www.youtube.com/watch")) {
				
				Uri theuri = Uri.parse(urlorg);
				
				String v = theuri.getQueryParameter("v");
				System.out.println("youtube video v = " + v);
				String url2 = "http://www.youtube.com/watch?v=" + v;
				
				Intent intent;
				try {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url2));
				    startActivity(intent);
				} catch (ActivityNotFoundException e1) {
					Toast.makeText(getActivity(), "No Application Available to View Video", Toast.LENGTH_LONG).show();
				}
				
			} else {

				if (urlorg.startsWith("data:")) { 
					Log.d(TAG+" (ModClassF)","PRO99 got a data URL " + urlorg.length()); 
					try {
						FileOutputStream fos = getActivity().openFileOutput("testpdf.html", Context.MODE_PRIVATE);
						fos.write(urlorg.getBytes());
						fos.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				} else {
					// New behavior is to show a popup dialog
					
					if(usePopup) {
						Log.v(TAG+" "+ mid +" (ModClassF)","About to PopupWebview url=" + url);
						PopupWebview newFragment = PopupWebview.newInstance(urlorg);
						newFragment.show(getActivity().getSupportFragmentManager(), YESNODIALOG);
					} else {
						// Otherwise load the page in this webview
						Log.i(TAG+" "+ mid +" (ModClassF)", "webview loading=" + urlorg);
						
						String userAgent = view.getSettings().getUserAgentString();
						Log.i(TAG+" "+ mid +" (ModClassF)", "webview userAgent=" + userAgent);
						userAgent = userAgent.replace("Android 2.2", "Android 2.1");
						Log.d(TAG+" (ModClassF)", "new useragent = " + userAgent);
						view.getSettings().setUserAgentString(userAgent);
						view.loadUrl(urlorg);
					}
				}
			}

			return true;
		}
		
		@Override
		public void onPageFinished(WebView wv, String url) {
			// Check for a back button if provided
			try {
				boolean hasBack = false;
				AppGlobals appState = (AppGlobals)getActivity().getApplicationContext();
				HashMap<Integer, Module> hm = appState.getModules();
				Module module = hm.get(new Integer(mid));
				if(wv.canGoBack())
					hasBack = true;
				if(backbutton != null)
					if(hasBack)
						backbutton.setVisibility(View.VISIBLE);
					else
						backbutton.setVisibility(View.INVISIBLE);
			} catch(NumberFormatException e) {

			} catch(NullPointerException e) {

			}
		}
	}
	
	//
	// Threads for loading (if needed)
	//
	
	
	private class loadConfigInBackground extends AsyncTask<String, Void, Void> {
		JSONObject appJSON = null;
		String result = null;
		String filename = null;

		@Override
		protected void onPreExecute() {
			
			filename = "mid." + mid + ".json";
		}

		@Override
		protected Void doInBackground(String... urls) {

			result = null;
			//
			// At some point we should check if the file is older than 5 min or so and reload it.
			//
			if (result == null) {
				Log.i(TAG+" (ModClassF)", "http://appbuilder.example/php/v2/module.php?cmd=fetch&mid=" + mid);
				result = FetchURL.get("http://appbuilder.example/php/v2/module.php?cmd=fetch&mid=" + mid);	
				Log.i(TAG+" (ModClassF)", "result=" + result);

				// Write this to file - if we can - for next time
				try {
					FileOutputStream fos = getActivity().openFileOutput(filename, Context.MODE_PRIVATE);
					fos.write(result.getBytes());
					fos.close();
					Log.i(TAG+" (ModClassF)", "Fetched new module config, saved it to file (this should only run first time!).");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			try {
				appJSON = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Log.i(TAG+" (ModClassF)", "CONFIG FILE: " + result);

			try {
				config = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}


			return null;
		}

		protected void onProgressUpdate(Integer... progress) {        
		}

		@Override
		protected void onPostExecute(Void unused) {
			if (appJSON != null)
				draw();
		}
	}
	
	private class loadPDFInBackground extends AsyncTask<String, Void, Void> {
		
		protected String TAG = "ModClassF.loadPDFInBackground";
			protected Void doInBackground(String... params) {    
				String url = params[0];
				
				Log.v(TAG+" (ModClassF)", "url = "+url);
				
				Intent intent;
				
				/* Checking if external storage is available in order to store pdf */
				String state = Environment.getExternalStorageState();
				boolean mExternalStorageWriteable;

				if (Environment.MEDIA_MOUNTED.equals(state)) {
				    // We can read and write the media
					mExternalStorageWriteable = true;
				} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				    // We can only read the media
					mExternalStorageWriteable = false;
				} else {
				    // Something else is wrong. It may be one of many other states, but all we need
				    //  to know is we can neither read nor write
					mExternalStorageWriteable = false;
				}
				
				if (mExternalStorageWriteable) {
					try {
						URL u = new URL(url);
						HttpURLConnection c = (HttpURLConnection) u.openConnection();
						c.setRequestMethod("GET");
						c.connect();

						FileOutputStream f = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "temp.pdf"));

						InputStream in = new BufferedInputStream(c.getInputStream());

						byte[] buffer = new byte[1024];
						int len1 = 0;
						while ((len1 = in.read(buffer)) > 0) {
							f.write(buffer, 0, len1);
						}
						f.close();
						in.close();
						c.disconnect();

					} catch (MalformedURLException e1) {
						e1.printStackTrace();
						return null; // a failed download opens nothing, not an earlier file
					} catch (ProtocolException ex) {
						ex.printStackTrace();
						return null;
					} catch(FileNotFoundException ex) {
						ex.printStackTrace();
						return null;
					} catch (IOException ex) {
						ex.printStackTrace();
						return null;
					}
					File file = new File(Environment.getExternalStorageDirectory(),"temp.pdf");
					Uri path = Uri.fromFile(file);
					Log.d("### load pdf", path+"");

					intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(path, "application/pdf");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					try {
						startActivity(intent); 
					}
					catch (ActivityNotFoundException e1) {
						// Toasts must be shown on the UI thread
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getActivity(), "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
							}
						});
					}
					
				} else {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getActivity(), "Need external media storage to read PDFs", Toast.LENGTH_LONG).show();
						}
					});
				}
				
				return null;
			}

			protected void onProgressUpdate(Integer... progress) {     
			}

			@Override
			protected void onPreExecute() {        
				Message.obtain(loadingScreenHandler, CLEARWAIT,PLEASEWAIT,0).sendToTarget();
			}        

			@Override
			protected void onPostExecute(Void unused) {  
				Message.obtain(loadingScreenHandler, CLEARWAIT,CLEARWAIT,0).sendToTarget();
			}
		}	
	
}
