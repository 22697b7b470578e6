package com.pelvora.android.module;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFCore;
import com.artifex.mupdf.MuPDFPageAdapter;
import com.artifex.mupdf.MuPDFPageView;
import com.artifex.mupdf.OutlineActivityData;
import com.artifex.mupdf.PageView;
import com.artifex.mupdf.ReaderView;
import com.bugsense.trace.BugSenseHandler;
import com.pelvora.android.AppGlobals;
import com.pelvora.android.R;
import com.pelvora.android.main;
import com.pelvora.android.utility.ClientHttpRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.json.JSONException;

/**
 * Fragment module that downloads the PDF named by the config "url" into the app cache directory
 * and shows it in a MuPDF ReaderView. A download is started each time the fragment becomes visible
 * to the user.
 */
public class ModPDF extends ModClassF {

    protected static final String TAG = "ModPDF";
    private final int TAP_PAGE_MARGIN;

    String html = "Hello World";
    /**
     * The module id is kept as a string in mid. onCreate later parses it back with new Integer, so
     * it must stay a plain decimal number.
     */
    public static ModPDF newInstance(int position, int i, String showitems) {

        ModPDF fragment = new ModPDF();
        Log.d(TAG, "newInstance: ModPDF fragment created, position="+position );

        fragment.position = position;
        fragment.mid = ""+i;
        fragment.showitems = showitems;

        return fragment;
    }


    private MuPDFCore core;
    private String mFileName;
    private ReaderView mDocView;
    private LinkState mLinkState;
    private enum LinkState {DEFAULT, HIGHLIGHT, INHIBIT};

    public ModPDF() {
        TAP_PAGE_MARGIN = 5;
        mLinkState = LinkState.DEFAULT;
    }

    String pdfFileLocation = null;

    /**
     * Keeps the last path segment in mFileName, for example "/cache/a/b.pdf" gives "b.pdf", and a
     * path with no '/' is kept whole. Returns null when MuPDF throws, and placePDF assigns that
     * null to core and shows nothing.
     */
    private MuPDFCore openFile(String path)
    {
        int lastSlashPos = path.lastIndexOf('/');
        mFileName = lastSlashPos == -1
                ? path
                : path.substring(lastSlashPos+1);

        System.out.println("Trying to open "+path);
        try
        {
            core = new MuPDFCore(path);
            if (core==null)
            {
                Log.e(TAG+":"+mid, "Just tried to open MuPDFCore with path="+path);
            }
            // New file: drop the old outline data
            OutlineActivityData.set(null);
        }
        catch (Exception e)
        {
            System.out.println(e);
            return null;
        }
        return core;
    }



    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG+":"+mid, "onCreateView: started");
        // Dropping the old viewer makes the next placePDF build a new one inside the freshly
        // inflated layout, instead of refreshing a viewer attached to a discarded view.
        mDocView = null;

        TextView text = new TextView(getActivity());
        text.setGravity(Gravity.CENTER);
        text.setText(TAG);
        text.setTextSize(20 * getResources().getDisplayMetrics().density);
        text.setPadding(20, 20, 20, 20);
        LinearLayout layout1 = new LinearLayout(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layout1.setLayoutParams(lp);

        layout1.setGravity(Gravity.CENTER);
        layout1.addView(text);

        v = inflater.inflate(
                R.layout.modpdf, container, false);

        return v;
    }


    /**
     * The download starts only when the fragment is already visible and becomes visible to the
     * user. A hint that arrives while the fragment is not visible is only logged here; draw then
     * fetches for a page that is already shown when it is built.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {   
        super.setUserVisibleHint(isVisibleToUser);
        if (this.isVisible()) {
            // we check that the fragment is becoming visible
            if (!isVisibleToUser) {
                Log.d(TAG+":"+mid, "PDF Not visible anymore.");
            } else {
                Log.d(TAG+":"+mid, "PDF Now visible");
                // Each call starts a new task, so every time the page is shown the server is
                // contacted again unless the cache file already exists.
                new fetchPDFInBackground().execute();
            }
        } else {
            Log.d(TAG+":"+mid, "PDF isVisible is false.");
        }
    }   


    String convertStreamToString(InputStream is) {
        // Reads the whole stream at once by using the start-of-input delimiter
        String result;
        if (is == null) {
            Log.e(TAG+":"+mid, "input stream null");
            return "";
        } else {
            try {
                // "\A" matches only at the start of input, so next() returns the whole stream as
                // one token. An empty stream throws NoSuchElementException, which is mapped to "".
                result = new Scanner(is).useDelimiter("\\A").next();
            } catch (NoSuchElementException e) {
                result = "";
            }
        }
        return result;
    }

    /**
     * Turns the config url into a local file path. It returns the cached file if one exists;
     * otherwise it posts to the url, streams the response into that file and returns its path. It
     * returns null when the request, the cache file or the write fails, reporting request and write
     * failures to BugSense with the url attached; a part-written file is deleted.
     */
    private class fetchPDFInBackground extends AsyncTask<Void, Void, String> {

        String url="";
        String result;

        InputStream serverInput;

        @Override
        protected void onPreExecute() {
            try {
                // Runs on the UI thread before doInBackground. If "url" is missing, url stays ""
                // and the background steps fail on it.
                url = config.getString("url");
            } catch (JSONException e) {
                e.printStackTrace();
            }           
        }


        @Override
        protected String doInBackground(Void... params) {
            serverInput = null;

            URL u = null;
            File cacheFile = null;
            try {
                u = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            try {                               

                // Get the cache directory
                int slashIndex = url.lastIndexOf('/');
                // The cache name is only the text after the last '/', for example
                // ".../docs/manual.pdf" gives "manual.pdf". Two urls ending in the same name
                // therefore share one cache file, and any query string becomes part of the name.
                String filename = url.substring(slashIndex + 1);
                cacheFile = new File(getActivity().getCacheDir(), filename);

                // If the cache exists, dont download again!
                if (cacheFile.exists()) {
                    Log.d(TAG+":"+mid,"Cachfile exists, so skipping the download");
                    return cacheFile.getAbsolutePath();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // Create an input stream from the server
            try {
                // The document is requested with a POST, not a GET.
                ClientHttpRequest cr = new ClientHttpRequest(u);             
                serverInput = cr.post();  
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException ex) {
                BugSenseHandler.addCrashExtraData("url", url);
                BugSenseHandler.sendException(ex); 
                return null;
            }

            Log.e(TAG+":"+mid, "url = " +url);

            // Save to the cache by writing the input stream to a file
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(cacheFile);
                // The response is copied in 16 KB chunks. read returns -1 at the end of the
                // stream.
                byte[] buf = new byte[16384];
                int len;
                while (true) {
                    len = serverInput.read(buf);
                    if (len == -1) break;

                    out.write(buf, 0, len);             
                }

                if (out != null) out.close();
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                return null;
            } catch (Exception ex) {
                BugSenseHandler.addCrashExtraData("url", url);
                BugSenseHandler.sendException(ex); 
                // A cut-off download must not be served from the cache later
                cacheFile.delete();
                return null;
            } finally {
                try {
                    if (out != null) out.close();
                    if (serverInput != null) serverInput.close();
                } catch (IOException e2) {
                    /* ignore */
                }
            }

            Log.e(TAG+":"+mid, "+cacheFile.getAbsolutePath"+cacheFile.getAbsolutePath());
            Log.e(TAG+":"+mid, "+cacheFile.getName"+cacheFile.getName());

            return cacheFile.getAbsolutePath();

        }


        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {

            // null means the fetch failed. pdfFileLocation keeps its previous value and no redraw
            // is posted.
            if (result!=null) {
                Log.e(TAG+":"+mid,"result (pdfFileLocation) = "+result+" for module "+label);

                pdfFileLocation = result;
                Message.obtain(refreshHandler, 1, 0, 0).sendToTarget();              
            }

        } 
    }


    /**
     * Every message, whatever its what and arg values, leads to one placePDF call while the page
     * is still in the pager (saving its state on the way out starts a fetch too).
     */
    protected Handler refreshHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {         
            if (isAdded()) placePDF();
        }
    };



    public void draw() {
        Log.i(TAG+":"+mid, "draw, mid="+mid);

        if(v==null) {
            Log.e(TAG+":"+mid, "draw, v=null");
        }      

        String url="";
        try {
            url = config.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A page built while already shown (a jump past the pager's kept pages) had its hint before it was added
        if (getUserVisibleHint()) new fetchPDFInBackground().execute();
    }

    public void placePDF() {

        try {
            Log.d(TAG+":"+mid,"placePDF getCurrentItem="+((main)getActivity()).getCurrentItem()+" position this mod = "+position);
            // Only the module at the pager's current position builds or refreshes the viewer; an
            // off-screen module waits for its next visibility change. If this check throws, the
            // error is printed and drawing goes ahead anyway.
            if (((main)getActivity()).getCurrentItem()!=position) {
                Log.d(TAG+":"+mid, ">> placePDF position offscreen, so not drawing!");
                return;
            }
        } catch (Exception e4) {
            e4.printStackTrace();
        }

        Log.i(TAG+":"+mid, "placePDF="+pdfFileLocation);

        if (pdfFileLocation==null) {
            Log.e(TAG+":"+mid, "placePDF pdfFileLocation=null");
        } else {
            if (core==null) {
                // Decoding turns any %-escapes in the stored location back into plain characters
                // before MuPDF opens the path.
                Uri uri = Uri.parse(pdfFileLocation);
                core = openFile(Uri.decode(uri.getEncodedPath()));
                // Not a PDF MuPDF can open: nothing to show, and the cache does not keep it
                if (core==null) {
                    new File(Uri.decode(uri.getEncodedPath())).delete();
                    return;
                }
            } else {
                try {
                    core.open(pdfFileLocation);
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }

            int currentPage = 0;
            if (mDocView!=null) currentPage = mDocView.getDisplayedViewIndex();

            // This is the index of the last page, for example 10 pages give 9.
            int pages = core.countPages()-1;

            boolean leftSwipeAllowed = currentPage>0;
            boolean rightSwipeAllowed = currentPage<pages;

            Log.v("ModPDF", "PDF currentPage="+currentPage);
            Log.v("ModPDF", "PDF page count = "+core.countPages());

            ((main)getActivity()).setSwipingEnabled(!rightSwipeAllowed,!leftSwipeAllowed);
            if (mDocView!=null) {
                Log.i(TAG+":"+mid, "placePDF mDocView != null");

                ((BaseAdapter)mDocView.getAdapter()).notifyDataSetChanged();

            } else {
                Log.i(TAG+":"+mid, "placePDF mDocView == null so building a new readerview");

                mDocView = new ReaderView(getActivity()) {
                    private boolean showButtonsDisabled;

                    public boolean onSingleTapUp(MotionEvent e) {


                        // Taps on the outer fifths turn pages. With a width of 1000, x below 200
                        // goes back and x above 800 goes forward. Middle taps fall through to link
                        // handling unless a pinch has started since the last touch down.
                        if (e.getX() < super.getWidth()/5) {
                            super.moveToPrevious();
                        } else if (e.getX() > super.getWidth()*4/5) {
                            super.moveToNext();
                        } else if (!showButtonsDisabled) {
                            int linkPage = -1;
                            if (mLinkState != LinkState.INHIBIT) {
                                MuPDFPageView pageView = (MuPDFPageView) mDocView.getDisplayedView();
                            }
                            if (linkPage != -1)
                                mDocView.setDisplayedViewIndex(linkPage);
                        }
                        return super.onSingleTapUp(e);
                    }

                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        return super.onScroll(e1, e2, distanceX, distanceY);
                    }

                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector d) {
                        // Disabled showing the buttons until next touch.
                        showButtonsDisabled = true;
                        return super.onScaleBegin(d);
                    }

                    @Override
                    public boolean onTouchEvent(MotionEvent event) {
                        // Each new touch re-enables the middle-tap handling that onScaleBegin
                        // turned off.
                        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                            showButtonsDisabled = false;
                        return super.onTouchEvent(event);
                    }

                    @Override
                    protected void onChildSetup(int i, View v) {
                        // Highlighting follows mLinkState, which the constructor sets to DEFAULT,
                        // so it starts off.
                        if (mLinkState == LinkState.HIGHLIGHT)
                            ((PageView)v).setLinkHighlighting(true);
                        else
                            ((PageView)v).setLinkHighlighting(false);
                    }

                    @Override
                    protected void onMoveToChild(int i) {
                        if (core == null) {
                            return;
                        }
                        Log.v("muPDF:ReaderView", "PDF onMoveToChild="+i);

                    };

                    protected void onSettle(View v) {
                        // This repeats the edge-swipe rule after every settle, so the outer pager
                        // follows the page reached by a fling or a tap.
                        int currentPage = getDisplayedViewIndex();
                        int pages = core.countPages()-1;
                        boolean leftSwipeAllowed = currentPage>0;
                        boolean rightSwipeAllowed = currentPage<pages;
                        Log.v("muPDF:ReaderView", "PDF onSettle currentPage="+currentPage);
                        ((main)getActivity()).setSwipingEnabled(!rightSwipeAllowed,!leftSwipeAllowed);




                        // When the layout has settled ask the page to render
                        // in HQ
                        ((PageView)v).addHq();
                    }

                    protected void onUnsettle(View v) {
                        // When something changes making the previous settled view
                        // no longer appropriate, tell the page to remove HQ

                        ((PageView)v).removeHq();
                    }

                    @Override
                    protected void onNotInUse(View v) {
                        ((PageView)v).releaseResources();
                    }
                };
                mDocView.setAdapter(new MuPDFPageAdapter(getActivity(), core));
                // A newly built viewer always starts at page 0.
                mDocView.setDisplayedViewIndex(0);
                RelativeLayout layoutp = new RelativeLayout(getActivity());
                layoutp.addView(mDocView);
                layoutp.setBackgroundResource(R.drawable.tiled_background);

                // v must already have been inflated from R.layout.modpdf by onCreateView.
                LinearLayout ll = (LinearLayout) v.findViewById(R.id.pdfviewholder);

                ll.addView(layoutp);

            }
        }
    }



    public void onResume() {
        super.onResume();
        Log.i(TAG+":"+mid, "onResume, mid="+mid);
    }

    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        Log.i("** ModPDF **", "onCreate, should call droid mid="+mid);
        // mid must hold the numeric id set by newInstance; any other text makes new Integer throw
        // NumberFormatException.
        init(new Integer(mid), (AppGlobals)getActivity().getApplicationContext());
    }
}
