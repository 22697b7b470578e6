/*
 * Checks for a stored session and a page path and falls back to "login" or to a message when
 * either is missing. It then shows a loading note and fetches the path from the Graph on a new
 * thread. render turns the JSON answer into escaped HTML, and showHtml moves each result onto the
 * UI thread.
 */
package com.pelvora.android.facebook;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the page's posts from the Graph on a thread and shows them as HTML.
 */
public class StreamHandler extends Handler {

	@Override
	public void run() {
		final Session session = Session.restore(getActivity());
		// A missing or expired session hands control to "login", which comes back here after a
		// successful sign-in.
		if (session == null) {
			dispatcher.runHandler("login");
			return;
		}
		final String page = dispatcher.getPage();
		if (page == null) {
			showHtml("<p>No Facebook page is set for this module.</p>");
			return;
		}
		showHtml("<p>Loading...</p>");
		new Thread() {
			@Override
			public void run() {
				String body;
				try {
					// The request runs off the UI thread. Any failure, including a JSON error
					// thrown by render, becomes an error paragraph.
					body = render(session.getFb().request(page));
				} catch (Exception e) {
					Log.e("StreamHandler", "reading " + page, e);
					body = "<p>Could not read the page: " + escape(String.valueOf(e.getMessage())) + "</p>";
				}
				showHtml(body);
			}
		}.start();
	}

	/** One div per post: name, time, message and the picture when there is one. */
	static String render(String graphAnswer) throws Exception {
		JSONObject answer = new JSONObject(graphAnswer);
		JSONArray data = answer.optJSONArray("data");
		// An answer with no data array is taken as a Graph error: its message is shown, or "No
		// posts" when it has none.
		if (data == null) {
			JSONObject error = answer.optJSONObject("error");
			return "<p>" + escape(error != null ? error.optString("message", "No posts") : "No posts") + "</p>";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length(); i++) {
			JSONObject post = data.getJSONObject(i);
			JSONObject from = post.optJSONObject("from");
			sb.append("<div class=\"post\"><b>").append(escape(from != null ? from.optString("name", "") : ""))
					.append("</b> <span class=\"time\">").append(escape(post.optString("created_time", "")))
					.append("</span><p>").append(escape(post.optString("message", "")).replace("\n", "<br/>"))
					.append("</p>");
			String picture = post.optString("picture", "");
			if (picture.length() > 0)
				sb.append("<img src=\"").append(escape(picture)).append("\"/>");
			sb.append("</div>");
		}
		// An empty array gives only this note, for example {"data":[]} renders "<p>No posts.</p>".
		if (data.length() == 0)
			sb.append("<p>No posts.</p>");
		return sb.toString();
	}
}
