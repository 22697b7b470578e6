/*
 * Holds one classified listing, filled by Jackson through the annotated fields or by the setters,
 * together with the runs and messages attached to it. Runs are kept in a list keyed by an int csp:
 * isRunning checks end times against the current Unix time in seconds, and getRun, deleteRun and
 * insertRun look up, remove and add entries. createHtml builds a self-contained HTML page from the
 * listing fields and stores it through setHtml for getHtml to return. The later block of fields
 * holds per-listing status data with plain getters and setters.
 */
package com.pelvora.android.utility;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.pelvora.android.datamodel.Run;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class Classified {

	@JsonProperty(value="liner")
	private String liner = null;

	private String moreinfo = null;

	private String sitelink = null;
	private String html = null;
	/**
	 * Filled only by setThumbsource or by setThumbpic with a positive number; it stays ""
	 * otherwise.
	 */
	private String thumbsource = "";

	// picture number on the picture server; setThumbpic builds the
	// thumbnail URL from it
	@JsonProperty(value="thumbpic")
	private int thumbpic = 0;

	/**
	 * Four picture slots, indexed 0 to 3 by getPics, setPics, clearPics and the createHtml loop;
	 * any other index throws ArrayIndexOutOfBoundsException.
	 */
	private int pics[] = new int[4];
	private String userid = "";
	private String location = "";
	private String buyurl = "";

	// was the data fetched from the server, is it valid
	private boolean wasFetched = false;

	@JsonProperty(value="price")
	private String price = "";
	
	@JsonProperty(value="starttime")
	private long starttime;

	@JsonProperty(value="anum")
	private int anum;

	private boolean isDeluxe = false;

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

	public boolean isWasFetched() {
		return wasFetched;
	}

	public void setWasFetched(boolean wasFetched) {
		this.wasFetched = wasFetched;
	}

	private Drawable icon;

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

	@JsonProperty(value="run")
	public List<Run> _runs = new ArrayList<Run>();

	public List<Run> getRun() {
		return _runs;
	}

	public void setRun(List<Run> s) {
		this._runs = s;
	}
	
	@JsonProperty(value="messages")
	public List<ClassifiedMessage> _messages;

	public List<ClassifiedMessage> getMessages() {
		return _messages;
	}

	public void setMessages(List<ClassifiedMessage> s) {
		this._messages = s;
	}
	
	/**
	 * Times are compared in whole seconds. A matching run whose end time equals now still counts
	 * as running, because only an end time strictly below now gives false. Example: with now =
	 * 1000 and matching runs ending at 1200 and then 900, the result is false. With no matching
	 * run the result is false.
	 */
	public boolean isRunning(int csp) {
		boolean ret = false;

		Date d = new Date();
		long now = d.getTime() / 1000;

		// the last run with this csp decides the result
		for (int x = 0; x < _runs.size(); x++) {
			if (_runs.get(x).getRuncsp() == csp)
				if (_runs.get(x).getEndtime() < now)
					ret = false;
				else
					ret = true;
		}

		return ret;
	}

	/**
	 * True when any run, of any csp, ends at or after the current second; an empty list gives
	 * false.
	 */
	public boolean isRunning() {
		boolean ret = false;

		Date d = new Date();
		long now = d.getTime() / 1000;

		for (int x = 0; x < _runs.size(); x++) {
			if (_runs.get(x).getEndtime() >= now)
				ret = true;
		}

		// if at least one is running, it returns true.
		return ret;
	}

	/**
	 * Only the last run with this csp is removed, so duplicates that come earlier stay in the
	 * list. Returns false when no run matches or the list is null.
	 */
	public boolean deleteRun(int csp) {
		Run run = null;
		if (_runs != null) {
			for (int x = 0; x < _runs.size(); x++) {
				if (_runs.get(x).getRuncsp() == csp)
					run = _runs.get(x);
			}
			if (run != null) {
				return _runs.remove(run);
			}
		}
		return false;
	}

	/**
	 * The new Run gets only its csp and reference here and goes at the end of the list. getRun and
	 * isRunning(csp) pick the last match, so this entry wins over older ones with the same csp.
	 */
	public void insertRun(int runcsp, String ref) {
		Run run = new Run();
		run.setRuncsp(runcsp);
		run.setReference(ref);
		_runs.add(run);
	}

	/**
	 * Returns the last run whose csp matches, or null when none does.
	 */
	public Run getRun(int csp) {
		Run run = null;
		for (int x = 0; x < _runs.size(); x++) {
			if (_runs.get(x).getRuncsp() == csp)
				run = _runs.get(x);
		}
		return run;
	}

	/**
	 * Each text field is HTML-encoded before it goes into the page. liner and moreinfo pass
	 * through String.valueOf, so a null value appears as the text "null" and does not throw.
	 */
	public void createHtml() {
		StringBuffer sb = new StringBuffer();
		sb.append("<html><head><meta name='viewport' content='width=device-width,initial-scale=1.0,maximum-scale=2.0,user-scalable=1'>");
		sb.append("<style>body{background-color:white;color:black;font-family:sans-serif;}</style></head><body>");

		if (getThumbpic() > 0) {
			sb.append("<img style='float:left;margin-right:4px' src='http://pics.example/ads/viewpic.php?type=T&pic="
					+ getThumbpic() + "'>");
		}
		sb.append("<b>" + TextUtils.htmlEncode(String.valueOf(getLiner())) + "</b>");

		// Fields of two characters or fewer are left out: a price of "$5" is skipped, "$50" is
		// shown.
		if (getPrice().length() > 2) {
			sb.append("<br>Price: " + TextUtils.htmlEncode(getPrice()));
		}

		if (getUserid().length() > 2) {
			sb.append("<br>User: " + TextUtils.htmlEncode(getUserid()));
		}

		if (getLocation().length() > 2) {
			sb.append("<br>Location: " + TextUtils.htmlEncode(getLocation()));
		}

		if (getBuyurl().length() > 6 && isWebUrl(getBuyurl())) {
			sb.append("<br><Button onClick=\"window.location.href='"
					+ TextUtils.htmlEncode(escapeJsString(getBuyurl())) + "'\"> Buy </Button>");
			
		}

		sb.append("<br><hr><br>");
		sb.append(TextUtils.htmlEncode(String.valueOf(getMoreinfo())));

		// Slots holding 0 or a negative number are skipped, so empty slots add no image.
		for (int x = 0; x < 4; x++) {
			if (getPics(x) > 0) {
				sb.append("<img style='max-width:300px' src='http://pics.example/ads/viewpic.php?pic="
						+ getPics(x) + "'><br><br>");
			}
		}

		sb.append("</body></html>");
		setHtml(sb.toString());

	}

	/**
	 * Lowercasing uses Locale.US so the scheme check does not depend on the device language's case
	 * rules. Surrounding whitespace is ignored only for the test; the stored URL is not changed.
	 */
	private static boolean isWebUrl(String url) {
		String lower = url.trim().toLowerCase(java.util.Locale.US);
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	/**
	 * Backslashes are doubled first; if that came later it would also double the backslashes added
	 * for quotes and line breaks.
	 */
	private static String escapeJsString(String s) {
		return s.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\r", "\\r").replace("\n", "\\n");
	}

	/**
	 * Writes the main text fields to the info log, tagging each line with the listing's anum.
	 */
	public void Log() {
		Log.i("Classified " + anum + "====", "liner=" + liner);
		Log.i("Classified " + anum, "sitelink=" + sitelink);
		Log.i("Classified " + anum, "buyurl=" + buyurl);
		Log.i("Classified " + anum, "thumbsource=" + thumbsource);
		Log.i("Classified " + anum, "html=" + html);
		Log.i("Classified " + anum, "price=" + price);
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

	/**
	 * A number of 0 or less is stored but leaves the thumbnail URL as it was, so an earlier URL
	 * can remain.
	 */
	public void setThumbpic(int thumbpic) {
		this.thumbpic = thumbpic;
		if (thumbpic > 0) {
			setThumbsource("http://pics.example/ads/viewpic.php?type=T&pic="
					+ thumbpic);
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
		return pics[x];
	}

	public void setPics(int x, int pic) {
		pics[x] = pic;
	}
	
	/**
	 * Sets all four slots to 0 so createHtml adds no picture images.
	 */
	public void clearPics() {
		pics[0] = 0;
		pics[1] = 0;
		pics[2] = 0;
		pics[3] = 0;
	}

	// classifiedcenter fields

	
	@JsonProperty(value="path")
	private String path;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Jackson maps the JSON key "clposturl" to this field, so the JSON name differs from the
	 * getter name.
	 */
	@JsonProperty(value="clposturl")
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

	/**
	 * Takes a boxed Long and unboxes it into the long field.
	 */
	public void setClAnum(Long clAnum) {
		this.clAnum = clAnum;
	}

	private String status = "";
	private String refnum;
	private String cltype;

	private int clcat;

	private long clEndtime;

	private long endtime;

	private String deluxetype = "";

	@JsonProperty(value="csp")
	private int csp;

	@JsonProperty(value="cspname")
	private String cspname = "";

	private long clAnum;
	private int clDuration;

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
	
	// classified message count fields
	
	@JsonProperty(value="msgcnt")
	private int msgcnt;
	
	public int getMsgcnt() {
		return msgcnt;
	}

	public void setMsgcnt(int msgcnt) {
		this.msgcnt = msgcnt;
	}

}
