/*
 * Shows a login form for a user against a given csp and reports the outcome through optional
 * handlers. Pressing OK copies the username, password and email fields into the shared User and
 * starts an AsyncTask that posts a login command to baseURL. The response is parsed on the UI
 * thread: success marks the user logged in, saves it, dismisses the dialog and messages
 * successHandler, while failure shows the server message and keeps the dialog open. Cancel and the
 * alternate login button each dismiss the dialog and message their own handler. setBaseURL must be
 * called before OK is pressed.
 */
package com.evvodor.android;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvora.android.R;
import com.pelvora.android.datamodel.Csp;
import com.pelvora.android.utility.ClientHttpRequest;
import com.pelvora.android.utility.FetchURL;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassifiedsLoginDialog extends Dialog {
    Context context;
    User user;
    Csp csp;
    Handler successHandler = null;
    Handler failureHandler = null;
    Handler FBLoginHandler = null;
    protected static final String TAG = "ClassifiedsLoginDialog";
    /**
     * Stays empty until setBaseURL is called; an empty or malformed URL makes the request fail
     * with the exception only printed, so no server response is read.
     */
    String baseURL = "";

    public ClassifiedsLoginDialog(Context context, Handler successHandler, Handler failureHandler,
            Handler FBLoginHandler, User user, Csp csp) {
        super(context);
        this.context = context;
        this.successHandler = successHandler;
        this.failureHandler = failureHandler;
        this.FBLoginHandler = FBLoginHandler;
        this.user = user;
        this.csp = csp;
        if (user == null) Log.e("ClassifiedsLoginDialog", "+++++++++++ ClassifiedsLoginDialog user is NULL ");
    }

    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e("ClassifiedsLoginDialog", "+++++++++++ user.getEmail = " + user.getEmail());
        Log.e("ClassifiedsLoginDialog", "+++++++++++ isLoggedIn = " + user.isLoggedIn());

        setContentView(R.layout.login);
        this.setTitle("Login/Register with EvvoDor");
        findViewById(R.id.loginimage).setVisibility(View.GONE);

        Button buttonOK = (Button) findViewById(R.id.loginok);
        buttonOK.setOnClickListener(new OKListener());

        EditText edittext = (EditText) findViewById(R.id.email_edit);
        edittext.setText(user.getEmail());
        // The stored password is filled in and focused only when the stored email has at least two
        // characters.
        if (user.getEmail().length() > 1) {
            EditText edittext1 = (EditText) findViewById(R.id.password_edit);
            edittext1.setText(user.getPassword());
            edittext1.requestFocus();

        }

        Button buttonCancel = (Button) findViewById(R.id.logincancel);
        buttonCancel.setOnClickListener(new CancelListener());

        Button FBLogin = (Button) findViewById(R.id.fblogin);
        // The button is hidden when no handler was given, so its listener, which sends to
        // FBLoginHandler without a null check, can only be reached when that handler exists.
        if (FBLoginHandler == null) FBLogin.setVisibility(View.GONE);
        FBLogin.setOnClickListener(new FBListener());
    }

    private class CancelListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            Log.e("ClassifiedsLoginDialog", "Login was cancelled");
            // Dismisses first, then sends what=1 to failureHandler if one was supplied; with no
            // handler, the caller is never told of the cancel.
            ClassifiedsLoginDialog.this.dismiss();
            if (ClassifiedsLoginDialog.this.failureHandler != null) {
                Message m = Message.obtain(ClassifiedsLoginDialog.this.failureHandler, 1, 0, 0);
                m.sendToTarget();
            }
        }
    }

    private class FBListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            ClassifiedsLoginDialog.this.dismiss();
            // Sends what=0, with both args 0, to FBLoginHandler, and the receiver carries on that
            // login flow.
            Message m = Message.obtain(ClassifiedsLoginDialog.this.FBLoginHandler, 0, 0, 0);
            m.sendToTarget();
        }
    }

    private class OKListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            // All three fields are written into the shared User before the request, so the values
            // stay on it even when login fails.
            EditText edittext = (EditText) findViewById(R.id.username_edit);
            ClassifiedsLoginDialog.this.user.setUsername(edittext.getText().toString());
            edittext = (EditText) findViewById(R.id.password_edit);
            ClassifiedsLoginDialog.this.user.setPassword(edittext.getText().toString());
            edittext = (EditText) findViewById(R.id.email_edit);
            ClassifiedsLoginDialog.this.user.setEmail(edittext.getText().toString());
            // Each click creates a new task instance, because an AsyncTask can only be executed
            // once.
            new fetchUserInBackground().execute();
        }
    }

    private class fetchUserInBackground extends AsyncTask<String, Void, Void> {
        String result;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... urls) {
            Log.d("**  fetchUserInBackground**", "fetchUserInBackground");

            InputStream serverInput = null;
            ClientHttpRequest cr;
            try {
                cr = new ClientHttpRequest(new URL(baseURL));
                Log.i("**fetchUserInBackground**", "baseURL=" + baseURL);
                Log.i("**fetchUserInBackground**", "fetchUserInBackground user.getEmail()=" + user.getEmail());
                Log.i("**fetchUserInBackground**", "fetchUserInBackground csp.getMaster()=" + csp.getMaster());
                Log.i("**fetchUserInBackground**", "fetchUserInBackground csp.getCsp()=" + csp.getCsp());
                // Post parameters are given as alternating name and value pairs; master and csp
                // come from the Csp passed to the constructor.
                serverInput = cr.post(new Object[]{"cmd", "login", "master", csp.getMaster(), "csp",
                        csp.getCsp(), "email", user.getEmail(), "password", user.getPassword(), "dv", "00"});
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // This line runs even when the post threw, in which case serverInput is still null.
            result = FetchURL.convertStreamToString(serverInput);
            Log.i("**fetchUserInBackground**", "result=" + result);
            return null;
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Void unused) {

            String status;
            String message;

            JSONObject appJSON;
            try {
                // Runs on the UI thread, so it can update views. status defaults to ERROR when
                // absent, and a hasError of YES forces ERROR whatever status says; any other
                // status counts as success. The id is copied into user before the status check and
                // defaults to 0.
                appJSON = new JSONObject(result);
                status = appJSON.optString("status", "ERROR");
                message = appJSON.optString("message", "none");
                user.setId(appJSON.optInt("id", 0));
                if (appJSON.optString("hasError", "NO").equals("YES")) {
                    status = "ERROR";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // An unparseable response falls back to a generic message, so the status view
                // always gets text.
                status = "ERROR";
                message = "There was an error";
            }

            if (status.equals("ERROR")) {
                TextView tv = (TextView) findViewById(R.id.status);
                tv.setText(message);
            } else {
                // On success the user takes the csp and master this dialog was opened for and is
                // saved before the dialog closes and successHandler gets what=1.
                ClassifiedsLoginDialog.this.user.setLoggedIn(true);
                ClassifiedsLoginDialog.this.user.setCsp(ClassifiedsLoginDialog.this.csp.getCsp());
                ClassifiedsLoginDialog.this.user.setMaster(ClassifiedsLoginDialog.this.csp.getMaster());
                ClassifiedsLoginDialog.this.user.Save(context);
                ClassifiedsLoginDialog.this.dismiss();
                if (ClassifiedsLoginDialog.this.successHandler != null) {
                    Message m = Message.obtain(ClassifiedsLoginDialog.this.successHandler, 1, 0, 0);
                    m.sendToTarget();
                }
            }
        }
    }

}
