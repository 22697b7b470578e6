/*
 * Compound input widget: a RelativeLayout that inflates an EditText and an ImageButton from a
 * layout resource, and whose button empties the text. Both constructors run the same steps:
 * inflate, look up the two children, then attach the click handler, which needs the button to be
 * found first. Text, tag, hint and focus calls on the widget are passed to the inner EditText, so
 * callers can treat it much like a plain text field.
 */
package com.pelvora.android.utility;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.pelvora.android.R;

public class ClearableEditText extends RelativeLayout {
  public EditText editText;
  private ImageButton button;

  public ClearableEditText(Context context) {
    super(context);
    LayoutInflater li = (LayoutInflater) getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // With attachToRoot true the inflated children become children of this layout, which is what
    // lets the findViewById calls below find them.
    li.inflate(R.layout.clearable_edit_text, this, true);
    editText = (EditText) findViewById(R.id.clearEditText);
    button = (ImageButton) findViewById(R.id.clearButton);
    configButton();
  }

  public ClearableEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater li = (LayoutInflater) getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    li.inflate(R.layout.clearable_edit_text, this, true);
    editText = (EditText) findViewById(R.id.clearEditText);
    button = (ImageButton) findViewById(R.id.clearButton);
    configButton();
  }

  /**
   * Returns the EditText's live Editable, so changes made through it show in the field.
   */
  public Editable getText() {
	  Log.e("getEtext", editText.getText().toString());
	  return editText.getText();
  }
  public void setText(String s) {
	  editText.setText(s);
  }
  /**
   * Tags set or read on the widget live on the inner EditText, so the clear button's reset of the
   * tag affects what getTag returns.
   */
  public void setTag(Object o){editText.setTag(o);};
  public Object getTag(){return editText.getTag();};
  /**
   * Returns false while editText has not been assigned yet.
   */
  public boolean hasFocus(){return (editText==null) ? false : editText.hasFocus();};
  public void setHint(int rid) {editText.setHint(rid);};

  private void configButton() {
    button.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
    	Log.i("clearableedittext","old value was "+editText.getText());
        editText.setText("");
        // Clearing drops any object tagged on the field along with its text.
        editText.setTag(null);
      }
    });
  }

}
