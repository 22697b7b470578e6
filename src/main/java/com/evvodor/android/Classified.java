/*
 * Models one classified ad: fields mapped from JSON, runs keyed by csp, messages, and detail
 * fields that are filled in later. fetch() requests the ad's detail JSON by anum and copies its
 * fields into this object. It then resets and refills up to four picture ids and calls createHtml,
 * which builds a self-contained HTML page and stores it in html. The run checks compare each Run's
 * csp and end time against the current clock in seconds.
 */
package com.evvodor.android;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.pelvora.android.datamodel.Run;
import com.pelvora.android.utility.ClassifiedMessage;
import com.pelvora.android.utility.FetchURL;

import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Classified {
	@JsonProperty("liner")
	private String liner = null;
	private String moreinfo = null;
	@JsonProperty("starttime")
	private long starttime;
	private String sitelink = null;
	private String html = null;
	@JsonProperty("path")
	private String path;

	private String thumbsource = "";
	@JsonProperty("thumbpic")
	private int thumbpic = 0;
	/**
	 * Four fixed slots of picture ids, where 0 marks an empty slot; createHtml only emits images
	 * for slots above 0.
	 */
	private int[] pics = new int[4];
	@JsonProperty("price")
	private String price = "";
	private String userid = "";
	private String location = "";
	private String buyurl = "";

	
	@JsonProperty("anum")
	private int anum;
	
	private String refnum;
	private String cltype;
	private int clcat;
	private long clAnum;
	

	
	@JsonProperty("csp")
	private int csp;
	
	private long endtime;

	private int clDuration;
	@JsonProperty("msgcnt")
	private int msgcnt;
	/**
	 * isRunning, getRun and insertRun use this list without a null check, whereas deleteRun
	 * returns false when it is null.
	 */
	@JsonProperty("run")
	public List<Run> _runs;
	
	@JsonProperty("messages")
	public List<ClassifiedMessage> _messages;	
	
	public List<Run> getRun() {
		return _runs;
	}

	public void setRun(List<Run> s) {
		this._runs=s;
	}
	
	public List<ClassifiedMessage> getMessages() {
		return _messages;
	}

	public void setMessages(List<ClassifiedMessage> s) {
		this._messages=s;
	}
	
	public String getLiner() {
		return liner;
	}

	public void setLiner(String liner) {
		this.liner = liner;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	private String status = "";
	private boolean wasFetched = false;
	private boolean isDeluxe = false;
	private String deluxetype = "";

	public boolean isWasFetched() {
		return wasFetched;
	}

	public void setWasFetched(boolean wasFetched) {
		this.wasFetched = wasFetched;
	}

	private Drawable icon;
	@JsonProperty("cspname")
	private String cspname = "";

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getSitelink() {
		return sitelink;
	}

	public void setSitelink(String sitelink) {
		this.sitelink = sitelink;
	}

	public String getThumbsource() {
		return thumbsource;
	}

	public void setThumbsource(String thumbsource) {
		this.thumbsource = thumbsource;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public long getStarttime() {
		return starttime;
	}

	public void setStarttime(long createTime) {
		this.starttime = createTime;
	}

	public int getAnum() {
		return anum;
	}

	public void setAnum(int anum) {
		this.anum = anum;
	}

	public boolean isDeluxe() {
		return isDeluxe;
	}

	public void setDeluxe(boolean isDeluxe) {
		this.isDeluxe = isDeluxe;
	}
	
	

	/**
	 * Only runs with a matching csp are considered, and each match overwrites ret, so the last
	 * matching run in the list decides. A run that ends exactly now still counts as running,
	 * because only an endtime strictly before now gives false. With no match the result is false.
	 */
	public boolean isRunning(int csp) {
		boolean ret = false;
		Date d = new Date();
		// Milliseconds divided by 1000, so the end times are compared in whole seconds.
		long now = d.getTime() / 1000;
	
        for (int x=0;x<this._runs.size();x++)
	       {
	    	if (_runs.get(x).getRuncsp()==csp) {
	                if (_runs.get(x).getEndtime() < now) {
	    					ret = false;
	                } else {
	                	ret=true;
	    				}
	    	}
	    }
	
      return ret;
	}
	
	public boolean isRunning() {
			boolean ret = false;
			Date d = new Date();
			long now = d.getTime() / 1000;
		
	        for (int x=0;x<this._runs.size();x++)
		      {
		    		 // True once any run, for any csp, has an endtime at or after now; an empty
		    		 // list gives false.
		    		 if (_runs.get(x).getEndtime() >= now) {
		    			 ret=true;
		    		 }
		    	
		       }
		
	      return ret;
		}
	
	/**
	 * Returns the last run in list order whose csp matches, or null when none does.
	 */
	public Run getRun(int csp) {
		Run run = null;
        for (int x=0;x<this._runs.size();x++)
	    {
    		if (_runs.get(x).getRuncsp()==csp) {
    			run=_runs.get(x);
    			}
    	}
        return run;
	}
	
	/**
	 * Removes only the last matching run, so earlier runs with the same csp stay. The result is
	 * whatever List.remove reports, or false when there is no list or no match.
	 */
	public boolean deleteRun(int csp) {
		Run run = null;
		if (this._runs==null) {
			return false;
		}
        for (int x=0;x<this._runs.size();x++)
	    {
    		if (_runs.get(x).getRuncsp()==csp) {
    			run=_runs.get(x);
    			}
    	}
        if (run != null) {
        	return _runs.remove(run);
        }
        else
        {
        	return false;
        }
	}

	
	/**
	 * Appends a new run with only csp and reference set and replaces no existing run, so getRun
	 * for that csp returns this new one as the last match.
	 */
	public void insertRun(int runcsp, String ref) {
		Run run = new Run();
		run.setRuncsp(runcsp);
		run.setReference(ref);
		_runs.add(run);
		
	}
	
	
	
	public void fetch() {
		
		String url = "http://classifieds.example/ads/uba.php?cmd=viewad&json=1&anum=";
		url = url + this.getAnum()+"&csp=502&latitude=0.0&longitude=0.0&city=Sampletown&state=California&cc=US&dv=YOUR_DEVICE_ID";
		
	    String result = "";
		result = FetchURL.get(url);
		JSONObject appJSON;
		try {
			appJSON = new JSONObject(result);
			// Each optString or optInt call falls back to an empty string or 0 when its key is
			// missing, so a successful parse leaves none of these fields null.
			this.setMoreinfo(appJSON.optString("moreinfo", ""));
			this.setUserid(appJSON.optString("userid", ""));
			this.setLocation(appJSON.optString("location", ""));
			this.setBuyurl(appJSON.optString("buyurl", ""));
			this.setThumbpic(appJSON.optInt("thumbpic", 0));
			this.setClPostPath(appJSON.optString("clposturl", ""));
			this.setRefnum(appJSON.optString("refnum", ""));
			// Clearing first keeps picture ids from an earlier fetch from surviving when the new
			// response lists fewer pictures or none.
			this.clearPics();
			try {
			// A missing or malformed pictures array is swallowed here so the rest of the ad is
			// still rendered. Entries past the fourth are ignored, and an entry without pic stores
			// 0.
			JSONArray ja = appJSON.getJSONArray("pictures");
	            for (int x=0;x<ja.length() && x<4;x++) {
			     this.setPics(x, ja.getJSONObject(x).optInt("pic",0));
	            }
			} catch (JSONException e){
				
			}
	 		createHtml();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	private void createHtml() {
		StringBuffer sb = new StringBuffer();
        sb.append("<html><head><meta name='viewport' content='width=device-width,initial-scale=1.0,maximum-scale=2.0,user-scalable=1'>"
                +"<style>body{background-color:white;color:black;font-family:sans-serif;}</style></head><body>");
        if (this.getThumbpic() > 0) {
            sb.append("<img style=\'float:left;margin-right:4px\' src=\'http://classifieds.example/ads/viewpic.php?type=T&pic="
                    + this.getThumbpic() + "\'>");
        }
        sb.append("<b>" + encodeText(this.getLiner()) + "</b>");
        // The length thresholds skip empty and very short values, so price, user and location need
        // at least three characters. All text passes through encodeText, so markup in ad data is
        // escaped.
        if (this.getPrice().length() > 2)
            sb.append("<br>Price: " + encodeText(this.getPrice()));
        if (this.getUserid().length() > 2)
            sb.append("<br>User: " + encodeText(this.getUserid()));
        if (this.getLocation().length() > 2)
            sb.append("<br>Location: " + encodeText(this.getLocation()));
        // Requires an http or https scheme. The URL is first escaped for a JavaScript
        // single-quoted string and then HTML-encoded for the attribute. This order matters because
        // the browser decodes the attribute before it runs the script; for example, a'b becomes
        // a\'b and then a\&#39;b.
        if (this.getBuyurl().length() > 6 && isWebUrl(this.getBuyurl()))
            sb.append("<br><Button onClick=\"window.location.href=\'"
                    + TextUtils.htmlEncode(this.getBuyurl().replace("\\", "\\\\").replace("'", "\\'"))
                    + "\'\"> Buy </Button>");
        sb.append("<br><hr><br>");
        sb.append(encodeText(this.getMoreinfo()));
        // Appends full-size images for the non-zero slots in slot order, each capped at 300 pixels
        // wide.
        for (int x = 0; x < 4; x++) {
            if (this.getPics(x) > 0) {
                sb.append("<img style='max-width:300px' src=\'http://classifieds.example/ads/viewpic.php?pic="
                        + this.getPics(x) + "\'><br><br>");
            }
        }
        sb.append("</body></html>");
        this.setHtml(sb.toString());
	}

	private static String encodeText(String text) {
		// A null value renders as the literal text null; any other value is HTML-escaped.
		return text == null ? "null" : TextUtils.htmlEncode(text);
	}

	private static boolean isWebUrl(String url) {
		String scheme = Uri.parse(url).getScheme();
		// The scheme match ignores case, and strings without a scheme give null and are rejected.
		return scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"));
	}
	
	public void Log() {
		Log.i("Classified "+anum+"====","liner="+liner);
		Log.i("Classified "+anum,"sitelink="+sitelink);
		Log.i("Classified "+anum,"buyurl="+buyurl);
		Log.i("Classified "+anum,"thumbsource="+thumbsource);
		Log.i("Classified "+anum,"html="+html);
		Log.i("Classified "+anum,"price="+price);
	}

	public String getMoreinfo() {
		return moreinfo;
	}

	public void setMoreinfo(String moreinfo) {
		this.moreinfo = moreinfo;
	}

	public int getThumbpic() {
		return thumbpic;
	}

	public void setThumbpic(int thumbpic) {
		this.thumbpic = thumbpic;
		// The thumbnail source is derived only for positive ids, so setting 0 keeps whatever
		// thumbsource held before.
		if (thumbpic > 0) {
			this.setThumbsource("http://classifieds.example/ads/viewpic.php?type=T&pic="+thumbpic);
		}
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getBuyurl() {
		return buyurl;
	}

	public void setBuyurl(String buyurl) {
		this.buyurl = buyurl;
	}

	public int getPics(int x) {
		// x must be 0 to 3, and setPics has the same range; any other index throws
		// ArrayIndexOutOfBoundsException.
		return pics[x];
	}

	public void setPics(int x,int pic) {
		pics[x] = pic;
	}

	public void clearPics() {
		pics[0] = 0;
		pics[1] = 0;
		pics[2] = 0;
		pics[3] = 0;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	@JsonProperty("clposturl")
	private String clPostPath;
	public String getClPostPath() {
		return clPostPath;
	}

	public int getClDuration() {
		return clDuration;
	}

	public void setClDuration(int clDuration) {
		this.clDuration = clDuration;
	}

	public long getClAnum() {
		return clAnum;
	}

	public void setClAnum(Long clAnum) {
		this.clAnum = clAnum;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRefnum() {
		return refnum;
	}

	public void setRefnum(String refnum) {
		this.refnum = refnum;
	}

	public String getCltype() {
		return cltype;
	}

	public void setCltype(String cltype) {
		this.cltype = cltype;
	}

	public int getClcat() {
		return clcat;
	}

	public void setClcat(int clcat) {
		this.clcat = clcat;
	}

	private long clEndtime;
	public long getClEndtime() {
		return clEndtime;
	}

	public void setClEndtime(long clEndtime) {
		this.clEndtime = clEndtime;
	}

	public long getEndtime() {
		return endtime;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

	public String getDeluxetype() {
		return deluxetype;
	}

	public void setDeluxetype(String deluxetype) {
		this.deluxetype = deluxetype;
	}

	public int getCsp() {
		return csp;
	}

	public void setCsp(int csp) {
		this.csp = csp;
	}

	public String getCspname() {
		return cspname;
	}

	public void setCspname(String cspname) {
		this.cspname = cspname;
	}

	public void setClPostPath(String clPostPath) {
		this.clPostPath = clPostPath;
	}

	public int getMsgcnt() {
		return msgcnt;
	}

	public void setMsgcnt(int msgcnt) {
		this.msgcnt = msgcnt;
	}
}
