package com.pelvora.android.views;

import android.view.View;

/**
 * Callback for clicks on links inside text. It receives the clicked link's text.
 */
public interface TextLinkClickListener {
	/**
     * This will be called when the user clicks on a
     * link.
     *
     * @param v the view this was called from.
     * @param clickedString the text of the clicked link.
     */
    public void onTextLinkClick(View v, String clickedString);
}
