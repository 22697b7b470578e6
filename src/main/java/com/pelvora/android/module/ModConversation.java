/*
 * Shows one module's message board as an expandable list: each group is a posted message and its
 * children are the comments on it. Creating the view starts a background fetch. The JSON reply is
 * read by position into a login uid, messages, comments, and author names with icons, and these
 * fill ConvAdapter. The uid decides whether the command button reads Post or Login. New messages
 * and comments go through postMessageInBackground, which sends the text and the shared temp image
 * file, deletes that file and fetches again. Registering goes through a dialog that posts the form
 * and the same image file.
 */
package com.pelvora.android.module;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.pelvora.android.AppGlobals;
import com.pelvora.android.R;
import com.pelvora.android.main;
import com.pelvora.android.utility.Animations;
import com.pelvora.android.utility.Base64;
import com.pelvora.android.utility.ClientHttpRequest;
import com.pelvora.android.utility.FetchURL;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//
//  ModConversation - show a list of messages in a threaded view with comments.
//
public class ModConversation extends ModClassF{
	
	/**
	 * Request codes for the image picker; the post picker uses TAKE_PHOTO_CODE and the
	 * registration dialogs use REGISTER_PHOTO_CODE, but both write the same temp file from
	 * getTempFile.
	 */
	private final static int TAKE_PHOTO_CODE = 1;
	private final static int REGISTER_PHOTO_CODE = 2;
	/**
	 * m_adapter holds both levels of the list, with messages as groups and comments as children;
	 * each fetch resets and refills it.
	 */
	private ConvAdapter m_adapter,c_adapter; // adapters for group and child views
	/**
	 * Device id read in onCreate and sent as the "dv" field with every request; it stays empty
	 * until onCreate runs.
	 */
	String dv="";

	ViewFlipper flipper;
	/**
	 * Set true when the fetched uid is positive or a registration succeeds; nothing in this class
	 * sets it back to false. getGroupView reads it to show or hide the add-comment button.
	 */
	boolean isLoggedIn = false;
	/**
	 * Login uid from reply section 1; it is 0 when that section has no parsable uid.
	 */
	int uid=0;
	ImageView backbutton = null;
	Button commandButton = null;
	/**
	 * Target of the next post: null makes the post button send postMessage, and a message makes it
	 * send postComment with that message's mnum.
	 */
	messageStore activeMessageStore = null;
	/**
	 * lastRead is loaded from preferences in onCreate; currentRead is the time stamped in onStop
	 * and saved under the same key.
	 */
	long lastRead=0;
	long currentRead=0;
	/**
	 * Created in onCreate, which runs before onCreateView installs the click listeners that slide
	 * panels with it.
	 */
	Animations anim = null;

	//
	//  Create a new fragment for the given module id
	//
	public static ModConversation newInstance(int m, String showItems) {
		ModConversation fragment = new ModConversation();
		// mid is kept as a string: m=7 gives "7", which later names the preferences file "MOD7"
		// and is parsed back with new Integer(mid) to find the module.
		fragment.mid = "" + m;
		fragment.showitems = showItems;
		return fragment;
	}
	//
	//
	//
	@Override 
	public void onResume(){
		super.onResume();
		Log.i("** ModConversation **", "onResume, mid="+mid);
	}	
	public void draw(){
		Log.i(TAG,"draw, mid=" + mid);
		// mid must parse as an integer and name an entry in the application's module map, or the
		// title lookup below throws.
		AppGlobals appState = ((AppGlobals)(getActivity().getApplicationContext()));
		HashMap<Integer, Module> hm = appState.getModules(); 
		Module mod = hm.get(new Integer(mid));
		TextView tv = (TextView) v.findViewById(R.id.pagetitle);
		tv.setText(mod.getTitle());
		//
		//  Setup optional text heading for description, check the config settings
		//
		TextView cd = (TextView) v.findViewById(R.id.convdescription);
		// optString gives "" when the config has no description; any exception, for example a
		// missing config, is swallowed and the view keeps its layout text.
		try{cd.setText(config.optString("description",""));}
		catch(Exception e){/*don't sweat if it fails*/}
	}
	//
	//
	// onCreateView, inflate the app, set the values from the config file
	//
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, 
			Bundle savedInstanceState) {
		Log.e(TAG,"onCreateView: started");
		Log.i("** ModConversation **", "onCreate, mid="+mid);
		// The inflated root is stored in v, and every listener below finds its views through this
		// field rather than through its own argument.
		v = inflater.inflate(R.layout.modconversation, container, false);
		//
		//  Setup ListView
		//
		ExpandableListView ev = (ExpandableListView) v.findViewById(R.id.convlistview);
		ev.setCacheColorHint(R.color.black);
		// A null indicator removes the expand arrow, so rows show only the row layout.
		ev.setGroupIndicator(null);
		
		((LinearLayout)v.findViewById(R.id.mainpage)).setOrientation(LinearLayout.VERTICAL);
		m_adapter = new ConvAdapter(getActivity(), R.layout.modconversationrow);
		ev.setAdapter(m_adapter);
		
		//
		//  Setup menu button
		//
		backbutton = (ImageView) v.findViewById(R.id.backbutton);
		// Goes back to the module's menu only when getMenu() is positive; a value of 0 or less
		// makes the tap do nothing.
		backbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
    			AppGlobals appState = ((AppGlobals)(getActivity().getApplicationContext()));
    			HashMap<Integer, Module> hm = appState.getModules(); 
    			Module thisModule = hm.get(new Integer(mid));
    			if(thisModule.getMenu() > 0){
    				final int newmid = thisModule.getMenu();
    				// The cast requires the host activity to be main, which performs the module
    				// switch.
    				getActivity().runOnUiThread(new Runnable() {public void run() {
						((main) getActivity()).gotoMid(newmid);
					}});
    			}
			}
		});
		
		//
		// Setup the 'command' button - logs in first or posts, depending on the state of isLoggedIn
		//
		commandButton = (Button) v.findViewById(R.id.command);
		commandButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View butview) {
				// The button's text is its state: "Post" opens the panel for a new message,
				// "Login" opens registration, and "Cancel" closes panels.
				// fetchMessagesInBackground sets Post or Login, and opening a panel sets Cancel.
				String txt = (String)commandButton.getText();
				if(txt.equals("Post")){
					((TextView) v.findViewById(R.id.posttitle)).setText("Post a New Message");
					LinearLayout ll = (LinearLayout) v.findViewById(R.id.llpostarea);
		        	anim.slideDown(ll, getActivity());
		        	// Clearing the target here makes the post button send postMessage even after a
		        	// comment was started earlier.
		        	activeMessageStore = null;	// No comment active
		        	commandButton.setText("Cancel");
				}
				else if(txt.equals("Login")){
					//  LOGIN
					LoginDialog dialog = new LoginDialog(getActivity());
					dialog.show();
				}
				else if(txt.equals("Cancel")){
					// ToDo: see if we need to delete a comment image
					LinearLayout tv = (LinearLayout) v.findViewById(R.id.llpostarea);
					if(tv.getVisibility()==View.VISIBLE) anim.slideUp(tv, getActivity());
					tv = (LinearLayout) v.findViewById(R.id.llcommentarea);
					if(tv.getVisibility()==View.VISIBLE) anim.slideUp(tv, getActivity());
					// The keyboard is hidden using the comment area's window token; both panels
					// belong to the same window.
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(tv.getWindowToken(), 0);
		        	commandButton.setText("Post");						
				}
			}
		});
		//
		// Setup post button
		//
		Button postButton = (Button) v.findViewById(R.id.post);
		postButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View butview) {
				EditText edittext = (EditText) v.findViewById(R.id.postform);               
				String posted = edittext.getText().toString();
				int mnum = 0;
				String cmd;
				// Example: with no active message this sends ("postMessage","0",text); after the
				// add-comment button on a message with post_id 42 it sends
				// ("postComment","42",text). postMessageInBackground reads the three values by
				// position in that order.
				if(activeMessageStore == null){
					cmd = "postMessage";
				}else{
					cmd = "postComment";
					mnum = activeMessageStore.getMnum();
				}
				Log.i("**ModConversation**","Posting cmd="+cmd+" mnum="+mnum+" text"+posted);
				new postMessageInBackground().execute(cmd,""+mnum,posted);
				// The text was already copied into posted, so clearing the field does not affect
				// the task just started.
				edittext.setText("");
				
				// Hide the thumbnail, close 'keyboard', slide panel up, update button
				((ImageView)v.findViewById(R.id.thumbnail)).setVisibility(android.view.View.INVISIBLE);
				InputMethodManager imm = (InputMethodManager) (getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
				imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);				
				LinearLayout tv = (LinearLayout) v.findViewById(R.id.llpostarea);
				anim.slideUp(tv, getActivity());
	        	commandButton.setText("Post");						
				
			}
		});
		//
		// 'addpicture' select & resize an image to attach to the post
		//
		Button addPicture = (Button)v.findViewById(R.id.addpicture);
		addPicture.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Asks an image picker for a JPEG cropped and scaled to 300 wide and written
					// to the temp file; postMessageInBackground later attaches that file as
					// pictures[].
					final Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
					intent.setType("image/*");
					//on returned picture, resize
					intent.putExtra("crop", "true");
					intent.putExtra("outputX", 300);
					intent.putExtra("scale", true);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile(getActivity())));
					intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
					// The result comes back to onActivityResult with TAKE_PHOTO_CODE.
					startActivityForResult(intent, TAKE_PHOTO_CODE);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getActivity(), "Could Not Find camera software",Toast.LENGTH_LONG).show();
				}
			}
		});		

		//
	    //  Read live messages into list
	    //
		new fetchMessagesInBackground().execute();	
		
		return(v);	
	}
	//
	//  On Create
	//
	public void onCreate(Bundle savedInstanceState) {
		Log.e(TAG,"onCreate: started");
		super.onCreate(savedInstanceState);
		anim = new Animations();
		// Load last read time from cache
		SharedPreferences settings = getActivity().getSharedPreferences("MOD"+mid, Context.MODE_PRIVATE);
		lastRead = settings.getLong("lastRead", 0);
		dv = Settings.System.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	//
	// activity result, onActivityResult method receives the results
	//
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("**Mod Conversation**","In activity result");
		final Activity activity = getActivity();
		// Cancelled picks are ignored. Both request codes read back the same temp file, and a
		// missing or unreadable file is only logged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case TAKE_PHOTO_CODE:
				final File file_tp = getTempFile(getActivity());
				try {
					MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.fromFile(file_tp) );
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case REGISTER_PHOTO_CODE:
				final File file_rp = getTempFile(getActivity());
				try {
					MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.fromFile(file_rp) );
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
				
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	//  Temp image file, shared by posting and registering
	private File getTempFile(Context context) {
		// it will return <external storage>/<package name>/image.jpg
		final String fileName = "image.jpg";
		File path = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
		if (!path.exists()) {
			path.mkdir();
		}
		return new File(path, fileName);
	}
	//
	//  Toggle readcomments - reveals the comments pane & shifts to a cancel button
	//		this function gets the group index from the view's tag
	//
	public void readComments(View v) {
		// The tag is the group position set in getGroupView on the comment-count label, which is
		// tagged only when the message has comments. The label's message becomes the active target
		// and the comment area slides open.
		int position = (Integer)v.getTag();
		activeMessageStore = m_adapter.getGroup(position);
		Log.i("readComments", " position(from tag) "+position);
		LinearLayout ll = (LinearLayout) this.v.findViewById(R.id.llcommentarea);
        anim.slideDown(ll, getActivity());
        commandButton.setText("Cancel");						
		
	}
	//
	//  Show comment handler - show the comment box
	//
	protected Handler showCommentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			((TextView) v.findViewById(R.id.posttitle)).setText("Post a Comment");
			LinearLayout ll = (LinearLayout) v.findViewById(R.id.llpostarea);
        	anim.slideDown(ll, getActivity());
        	commandButton.setText("Cancel");						
		}
	};	
	//
	//  onStop
	//
	public void onStop(){
		super.onStop();
		Log.e(TAG,"onStop: started");		
		// Save the last read time, reloaded in onCreate
		SharedPreferences settings = getActivity().getSharedPreferences("MOD"+mid, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		currentRead = System.currentTimeMillis();
		editor.putLong("lastRead", currentRead);
		Log.i("ModClass2", "onStop, mid="+mid+", currentRead = " + currentRead);
		editor.commit();
	}
	
	//
	//  MessageStore class for conversation message
	//
	private class messageStore
	{
		private int post_id = 0;
		private int id = 0;
		private int mnum = 0;
		private int numComments = 0;
		private long createtime = 0;
		private String message = "";
		private String name = "";
		private String icon = "";
		private String image = "";
		//
		// Default constructor
		//
		public messageStore(){ /* do nothing*/ }
		//
		//  Functions for message and creation
		//
		public String getMessage() {
			return message;
		}
		public void setMessage(String message) {
			this.message = message;
		}
		public void setCreateTime(long c){
			createtime = c;
		}
		public long getCreateTime(){
			return createtime;
		}
		public void setCommentCount(int c){
			numComments = c;
		}
		public int getCommentCount(){
			return numComments;
		}
		public void setMnum(int c){
			mnum = c;
		}
		public int getMnum(){
			return mnum;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getIcon() {
			return icon;
		}
		public void setIcon(String icon) {
			this.icon = icon;
		}
		public String getImage() {
			return image;
		}
		public void setImage(String image) {
			this.image = image;
		}
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
	}	
	//
	//  Create custom expandable view.
	//
	private class ConvAdapter extends BaseExpandableListAdapter {
		ArrayList<messageStore> items;
		private ArrayList<ArrayList<messageStore>> children;
		messageStore ms = null;
		
	    public ConvAdapter(Context context, int textViewResourceId) {
	        items = new ArrayList<messageStore>();
	        this.children = new ArrayList<ArrayList<messageStore>>();
	    }	
	    public void reset(){
	    	// reset does not notify the list itself; the addItem calls that follow a fetch do so.
	    	this.items = new ArrayList<messageStore>();
	    	this.children = new ArrayList<ArrayList<messageStore>>();
	    }
	    //
	    //  Add a group, with an empty comment list if it has none yet
	    //
	    public void addItem(messageStore item){
	    	 this.items.add(item);
	    	 int count = this.items.size();
	         // Gives each new group an empty comment list, so getChildrenCount and addComment can
	         // index any group without a null check.
	         if(children.size() < count){
	         	children.add(new ArrayList<messageStore>());
	         }
	         notifyDataSetChanged();
	    }
	    //
	    //  Add a comment to the given group
	    //
	    public void addComment(int group, messageStore item){
	    	ms = getGroup(group);	// right now not used
	    	// group must be an existing index, or get throws IndexOutOfBoundsException.
	    	this.children.get(group).add(item);
	    	notifyDataSetChanged();
	    }
		//
		// Child view stuff
		//
		public Object getChild(int groupPosition, int childPosition) {
			messageStore ms = this.children.get(groupPosition).get(childPosition);
			return ms;
		}
		/**
		 * Ids are always 0 and hasStableIds returns false, so the list relies on positions only.
		 */
		public long getChildId(int groupPosition, int childPosition) {
			// Not Used
			return 0;
		}
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			// A recycled row is refilled in place; only a missing row is inflated.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.modconversationcommentrow, null);
			}
			ms = (messageStore) this.getChild(groupPosition, childPosition);
			
			TextView tt = (TextView) v.findViewById(R.id.toptext);
			if (tt != null) {
				tt.setText(ms.getMessage());
			}
			TextView tt1 = (TextView) v.findViewById(R.id.nametext);
			if (tt1 != null) {
				tt1.setText(ms.getName());
			}
			ImageView iv = (ImageView) v.findViewById(R.id.icon);
			Bitmap bm;
			try {
				// The icon and the image arrive as Base64 text. If decoding throws IOException it
				// is only logged, and a recycled row keeps the bitmap it showed before.
				byte[] myByteArray = Base64.decode(ms.getIcon());
				bm = BitmapFactory.decodeByteArray(myByteArray, 0,  myByteArray.length);
				iv.setImageBitmap(bm);
			} catch (IOException e) {
				e.printStackTrace();
			}
			ImageView iv1 = (ImageView) v.findViewById(R.id.optionalimage);
			try {
				byte[] myByteArray = Base64.decode(ms.getImage());
				bm = BitmapFactory.decodeByteArray(myByteArray, 0,  myByteArray.length);
				iv1.setImageBitmap(bm);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return v;
		}
		//
		//  Get Children Count
		//
		public int getChildrenCount(int groupPosition) {
			return this.children.get(groupPosition).size();
		}
		//
		//  Get Group
		//
		public messageStore getGroup(int groupPosition) {
			return items.get(groupPosition);
		}
		//
		//  Get Group Count
		//
		public int getGroupCount() {
			return items.size();
		}
		//
		//  Get Group ID
		//
		public long getGroupId(int groupPosition) {
			return 0;			
		}
		//
		//  Group View 
		//
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.modconversationrow, null);
			}		
			ms=items.get(groupPosition);
			//  Top Text
			TextView tt = (TextView) v.findViewById(R.id.toptext);
			if(tt!=null){
				tt.setText(ms.getMessage());
			}
			//  Show time
			Context c = getActivity().getApplicationContext();			
			// createtime was converted from seconds to milliseconds during the fetch; times up to
			// a week old print as relative text with abbreviations, and older ones print as a
			// date.
			String s = (String) DateUtils.getRelativeDateTimeString(c, ms.getCreateTime(), DateUtils.SECOND_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
			TextView tt1 = (TextView) v.findViewById(R.id.datetext);
			if(tt1!=null){
				tt1.setText(s);
			}
			TextView tt2 = (TextView) v.findViewById(R.id.nametext);
			if(tt2!=null){
				tt2.setText(ms.getName());
			}
			TextView commentTV = (TextView) v.findViewById(R.id.numbercomments);
			// The label is shown and tagged with the group position only when there are comments,
			// which is what readComments reads back.
			if(ms.getCommentCount() > 0){
				commentTV.setVisibility(View.VISIBLE);
				commentTV.setTag(groupPosition);
				commentTV.setText("Comments: "+ms.getCommentCount());
			}
			else
				commentTV.setVisibility(View.GONE);
			ImageView bv = (ImageView) v.findViewById(R.id.bcomment);
			// The add-comment button appears only after login; its tag carries the group position
			// to the click handler below.
			if(isLoggedIn){
				bv.setImageResource(android.R.drawable.ic_menu_add);
				bv.setTag(groupPosition);
				bv.setVisibility(View.VISIBLE);				
			}else{
				bv.setVisibility(View.GONE);
				}
			// Each bind installs a new listener, so a recycled button always acts on the group it
			// now shows.
			bv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View vb) {
					//  Get the action controlled by button described as by tag
					int position = (Integer)vb.getTag();
					activeMessageStore = m_adapter.getGroup(position);
					Log.i("onClick addComment", " position(from tag) "+position);
					// The panel is opened through showCommentHandler instead of directly, after
					// the target message has been chosen.
					Message.obtain(showCommentHandler, 1,0,0).sendToTarget();
				}
			});
			ImageView iv = (ImageView) v.findViewById(R.id.icon);
			Bitmap bm;
			try {
				byte[] myByteArray = Base64.decode(ms.getIcon());
				bm = BitmapFactory.decodeByteArray(myByteArray, 0,  myByteArray.length);
				iv.setImageBitmap(bm);
			} catch (IOException e) {
				e.printStackTrace();
			}
			ImageView iv1 = (ImageView) v.findViewById(R.id.optionalimage);
			try {
				byte[] myByteArray = Base64.decode(ms.getImage());
				bm = BitmapFactory.decodeByteArray(myByteArray, 0,  myByteArray.length);
				iv1.setImageBitmap(bm);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return v;
		}
		
		public boolean hasStableIds() {
			//Not Used
			return false;
		}
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			//Not used
			return false;
		}
	}	
	//
	//  Convert a stream to a string, used for net connections
	//
	String convertStreamToString(InputStream is) 		{
		String s = ""; 
		if(is == null)
			Log.e(TAG,"input stream null");
		else{
			Scanner sc = new Scanner(is);
			try{
				// The delimiter "\\A" matches only the start of input, so next() returns the whole
				// stream as one token; an empty stream throws NoSuchElementException and the
				// result stays "". A null stream also gives "".
				s = sc.useDelimiter("\\A").next();
			}
			catch (NoSuchElementException e)
			{ /* ignore */ }
			finally { sc.close(); }
		}
		return s;
	}	
	//
	//  Fetch the messages from the server and load into datastore arrays.
	//
	private class fetchMessagesInBackground extends AsyncTask<Void, Void, String> {
		
		String result; 

		@Override
		protected void onPreExecute()  {}

		@Override
		protected String doInBackground(Void... unused) {
			// Get the messages for this module
			String url = "http://app-server.example/iphone/conversation.php?mid="+mid+"&cmd=getMessages&dv="+dv;
			Log.i("ModConversation","URL = "+url);
			String result = FetchURL.get(url);
			return(result);
		}
		protected void onProgressUpdate(Integer...progress) {}
		
		
		@Override
		protected void onPostExecute(String result) {
			JSONObject u1,u2,m1,m2;
			JSONObject m2a;
			Log.e("ModConversation","result = "+result);
			// Resetting first makes each fetch, including the one after a post, replace the list
			// instead of appending to it.
			m_adapter.reset();
			try {
				// Wrapping the reply as {"res": ...} lets a top-level JSON array be read through
				// JSONObject. Index 0 is not read; 1 holds the login uid, 2 the messages, 3 the
				// comments and 4 the users. A JSONException at any step stops parsing, but entries
				// already added stay.
				JSONObject appJSON = new JSONObject("{\"res\":"+result+"}");
				JSONArray ja = appJSON.getJSONArray("res");
				u1 = ja.getJSONObject(1);
				try{
					u2 = u1.getJSONObject("fql_result_set");
					// A missing section or uid makes the inner catch set uid 0, so the button
					// reads Login and parsing goes on to the messages.
					uid = Integer.parseInt(u2.getString("uid"));
				}catch(JSONException e1){
					uid = 0;
					Log.e("**ModConversation**","JSONException "+e1);
				}
				if(uid > 0){
					isLoggedIn = true;
					commandButton.setText("Post");
				}
				else{
					commandButton.setText("Login");
				}
				m1 = ja.getJSONObject(2);
				JSONArray jm = m1.getJSONArray("fql_result_set");				
				for(int x=0;x<jm.length();x++)
				{
					// actor_id and comments.count are read with getX, so a message lacking them
					// throws and ends all parsing; the optX fields default instead. created_time
					// is in seconds, so 1300000000 becomes 1300000000000 ms.
					m2 = jm.getJSONObject(x);
					m2a = m2.getJSONObject("comments");
					messageStore ms=new messageStore();
					ms.setMessage(m2.optString("message"));
					ms.setMnum(m2.optInt("post_id"));
					ms.setId(m2.getInt("actor_id"));
					ms.setImage(m2.optString("image"));
					ms.setCommentCount(m2a.getInt("count"));
					ms.setCreateTime(1000*m2.optLong("created_time"));
					m_adapter.addItem(ms);
				}
				// Now load comments into data store
				m1 = ja.getJSONObject(3);
				jm = m1.getJSONArray("fql_result_set");				
				// Each comment goes under every group whose mnum equals its post_id; a comment
				// whose post_id matches no message is dropped, and a missing post_id gives 0.
				for(int x=0;x<jm.length();x++)
				{
					m2 = jm.getJSONObject(x);
					messageStore ms=new messageStore();
					ms.setMessage(m2.optString("text"));
					int post_id = m2.optInt("post_id");
					ms.setMnum(post_id);
					ms.setId(m2.getInt("fromid"));
					ms.setImage(m2.optString("image"));
					ms.setCommentCount(0);
					// Find pointer to group via post_id to this comment message
					for(int y=0; y<m_adapter.getGroupCount(); y++){
						if(m_adapter.getGroup(y).getMnum() == post_id)
							m_adapter.addComment(y, ms);
					}
				}
				// Now get names & icons
				m1 = ja.getJSONObject(4);
				jm = m1.getJSONArray("fql_result_set");				
				// For each user row, name and icon are copied onto every message and comment with
				// that author id; the user's "image" field becomes the icon, and the cost grows
				// with users times entries.
				for(int x=0;x<jm.length();x++)
				{
					m2 = jm.getJSONObject(x);
					// Copy into the datastore
					int i = m2.getInt("uid");
					for(int y=0; y<m_adapter.getGroupCount(); y++){
						messageStore ms = m_adapter.getGroup(y);
						if(ms.getId() == i){
							ms.setName(m2.getString("name"));
							ms.setIcon(m2.getString("image"));
						}
						for(int z = 0; z<m_adapter.getChildrenCount(y); z++){
							ms = (messageStore)m_adapter.getChild(y, z);
							if(ms.getId() == i){
								ms.setName(m2.getString("name"));
								ms.setIcon(m2.getString("image"));
								}
						}
					}
				}
			} catch (JSONException e){
				e.printStackTrace();
			}
		}		
	 }	 
	//
	//  Post a message in the background
	//
	private class postMessageInBackground extends AsyncTask<String, Void, String> {
	
		InputStream serverInput;
		
		@Override
		protected void onPreExecute()  {
			Log.d("** postMessageInBackground**","onPreExecute");
		}
	
		@Override
		protected String doInBackground(String ... params) {
			Log.d("** postMessageInBackground**","doInBackground");
			String cmd,mnum,posted;
			cmd = params[0];
			mnum = params[1];
			posted = params[2];
			serverInput = null;
			try {
				URL url = new URL("http://app-server.example/iphone/conversation.php");
				// Sends a multipart POST with mid, cmd, mnum, text and device id, and attaches the
				// temp file as pictures[] on every post.
				serverInput = ClientHttpRequest.post(url, new Object[] {"mid", mid, "cmd", cmd, "mnum", mnum, "text", posted, "dv", dv, "pictures[]", getTempFile(getActivity()) });
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// If the post threw, serverInput is still null and the result is "".
			return convertStreamToString(serverInput);
		}
		protected void onProgressUpdate(Integer...progress) {}
	
		protected void onPostExecute(String result) {
			// A refused or failed post is told to the user
			String status = "ERROR";
			String message = "The message could not be posted";
			try {
				// An empty or non-JSON reply keeps status ERROR and the default message; a JSON
				// reply without "result" also counts as ERROR, and its "error" text, if present,
				// replaces the message.
				JSONObject appJSON = new JSONObject(result);
				status = appJSON.optString("result","ERROR");
				message = appJSON.optString("error",message);
			} catch (JSONException e) {
				/* no answer: the message above stays */
			}
			if (status.equals("ERROR"))
				Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
			// Now cleanup the temp files, once they are sent
			getTempFile(getActivity()).delete();
			new fetchMessagesInBackground().execute();
			    	
		}
	 }
	//
	//***********
	//  Dialogs to register before posting
	//***********
	//
	// Login Dialog Class (login to post)
	public class LoginDialog extends Dialog {
		private String name=""; 
		private String password="";
		private String email="";

		public LoginDialog(Context context) {
			super(context);
		}
		
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.login);
			setTitle("Register to Post");
			Button buttonOK = (Button) findViewById(R.id.loginok);
			buttonOK.setOnClickListener(new OKListener());
			Button buttonCancel = (Button) findViewById(R.id.logincancel);
			buttonCancel.setOnClickListener(new CancelListener());
			Button buttonImage = (Button) findViewById(R.id.loginimage);
			buttonImage.setOnClickListener(new AddImageListener());
		}

		//
		//  Listener Classes
		//
		private class AddImageListener implements android.view.View.OnClickListener {
			public void onClick(View v) {
				//
				//  Pick an image, cropped and saved to the temp file
				//
				getTempFile(getActivity()).delete();
				try {
					final Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
					intent.setType("image/*");
					// on returned picture, resize
					intent.putExtra("crop", "true");
					intent.putExtra("outputX", 300);
					intent.putExtra("scale", true);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile(getActivity())));
					intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
					// Dialog has no startActivityForResult, so this is the fragment's method, and
					// the result returns to its onActivityResult with REGISTER_PHOTO_CODE.
					startActivityForResult(intent, REGISTER_PHOTO_CODE);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getActivity(), "Could Not Find camera software",	Toast.LENGTH_LONG).show();
				}

			}
		}
		private class CancelListener implements android.view.View.OnClickListener {
			public void onClick(View v) {
				dismiss();	
			}
		}
		private class OKListener implements View.OnClickListener {
			public void onClick(View vb) {
				EditText edittext = (EditText) findViewById(R.id.username_edit);               
				name = edittext.getText().toString();
				EditText edittext1 = (EditText) findViewById(R.id.password_edit);               
				password = edittext1.getText().toString();
				EditText edittext2 = (EditText) findViewById(R.id.email_edit);               
				email = edittext2.getText().toString();
				getTempFile(getActivity());
				//
				//  Post the login & name & photo
				//
				new loginInBackground().execute(email,password,name);
			}
		}
		//
		//  This is the async class that does the work to register
		//
		private class loginInBackground extends AsyncTask<String, Void, String> {
		
			InputStream serverInput;
			
			@Override
			protected void onPreExecute()  {
				Log.d("** postMessageInBackground**","onPreExecute");
			}
		
			@Override
			protected String doInBackground(String ... params) {
				Log.d("** postMessageInBackground**","doInBackground");
				String email,password,name;
				email = params[0];
				password = params[1];
				name = params[2];
				serverInput = null;
				try {
					// Here cmd=register rides in the query string, while mid, the form fields,
					// device id and photo go in the multipart body.
					URL url = new URL("http://app-server.example/iphone/conversation.php?cmd=register");
					serverInput = ClientHttpRequest.post(url, new Object[] {"mid", mid, "email", email, "pass", password, "name", name, "dv", dv, "pictures[]", getTempFile(getActivity()) });
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				String result = convertStreamToString(serverInput);
				Log.i("**connectEmailInBackground**","result="+result);
				return (result);
			}
			protected void onProgressUpdate(Integer...progress) {}
		
			protected void onPostExecute(String result) {
				Log.i("**MODConversation**","result="+result);
				String status = "ERROR";
				String message="";
				try {  
					JSONObject appJSON = new JSONObject(result);
					status = appJSON.optString("result","ERROR");
					// A reply without "error" shows "none"; an unparsable reply keeps status ERROR
					// with an empty message.
					message = appJSON.optString("error","none");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (status.equals("ERROR")) {
					// This findViewById is the dialog's, so the status line is the one in the
					// login layout.
					TextView tv = (TextView) findViewById(R.id.status);
					tv.setText(message);
				} else {
					// Only a non-ERROR result reaches here, so a failed registration leaves the
					// dialog open for another try.
					isLoggedIn = true;
					commandButton.setText("Post");
					// Now cleanup the temp files
					getTempFile(getActivity()).delete();
					
					dismiss();
				}				
			}
		 }
		
	}
	// Post Dialog Class (register to post)
	public class PostDialog extends Dialog {
		private String name=""; 
		private String password="";
		private String email="";

		public PostDialog(Context context) {
			super(context);
		}
		
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.login);
			setTitle("Register to Post");
			Button buttonOK = (Button) findViewById(R.id.loginok);
			buttonOK.setOnClickListener(new OKListener());
			Button buttonCancel = (Button) findViewById(R.id.logincancel);
			buttonCancel.setOnClickListener(new CancelListener());
			Button buttonImage = (Button) findViewById(R.id.loginimage);
			buttonImage.setOnClickListener(new AddImageListener());
		}

		//
		//  Listener Classes
		//
		private class AddImageListener implements android.view.View.OnClickListener {
			public void onClick(View v) {
				//
				//  Pick an image, cropped and saved to the temp file
				//
				getTempFile(getActivity()).delete();
				try {
					final Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
					intent.setType("image/*");
					// on returned picture, resize
					intent.putExtra("crop", "true");
					intent.putExtra("outputX", 300);
					intent.putExtra("scale", true);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile(getActivity())));
					intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
					startActivityForResult(intent, REGISTER_PHOTO_CODE);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getActivity(), "Could Not Find camera software",	Toast.LENGTH_LONG).show();
				}

			}
		}
		private class CancelListener implements android.view.View.OnClickListener {
			public void onClick(View v) {
				dismiss();	
			}
		}
		private class OKListener implements View.OnClickListener {
			public void onClick(View vb) {
				EditText edittext = (EditText) findViewById(R.id.username_edit);               
				name = edittext.getText().toString();
				EditText edittext1 = (EditText) findViewById(R.id.password_edit);               
				password = edittext1.getText().toString();
				EditText edittext2 = (EditText) findViewById(R.id.email_edit);               
				email = edittext2.getText().toString();
				getTempFile(getActivity());
				//
				//  Post the login & name & photo
				//
				new loginInBackground().execute(email,password,name);
			}
		}
		//
		//  This is the async class that does the work to register
		//
		private class loginInBackground extends AsyncTask<String, Void, String> {
		
			InputStream serverInput;
			
			@Override
			protected void onPreExecute()  {
				Log.d("** postMessageInBackground**","onPreExecute");
			}
		
			@Override
			protected String doInBackground(String ... params) {
				Log.d("** postMessageInBackground**","doInBackground");
				String email,password,name;
				email = params[0];
				password = params[1];
				name = params[2];
				serverInput = null;
				try {
					URL url = new URL("http://app-server.example/iphone/conversation.php?cmd=register");
					serverInput = ClientHttpRequest.post(url, new Object[] {"mid", mid, "email", email, "pass", password, "name", name, "dv", dv, "pictures[]", getTempFile(getActivity()) });
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				String result = convertStreamToString(serverInput);
				Log.i("**connectEmailInBackground**","result="+result);
				return (result);
			}
			protected void onProgressUpdate(Integer...progress) {}
		
			protected void onPostExecute(String result) {
				Log.i("**MODConversation**","result="+result);
				String status = "ERROR";
				String message="";
				try {  
					JSONObject appJSON = new JSONObject(result);
					status = appJSON.optString("result","ERROR");
					// Defaults match LoginDialog: a reply without "error" shows "none", and a
					// reply that fails to parse keeps ERROR with an empty message.
					message = appJSON.optString("error","none");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (status.equals("ERROR")) {
					TextView tv = (TextView) findViewById(R.id.status);
					tv.setText(message);
				} else {
					// On success the fragment's login state and command button change, not just
					// this dialog's.
					isLoggedIn = true;
					commandButton.setText("Post");
					// Now cleanup the temp files
					getTempFile(getActivity()).delete();
					dismiss();
				}				
			}
		 }
		
	}
}
