/*
 * Login screen that checks enrollment, runs a FIPS self-test on a background thread, validates the
 * server, user and password fields and then starts login on a worker thread. onCreate sends
 * unenrolled devices to enrollment setup and skips ahead when a login is already active.
 * attemptLogin writes the inputs into SharedPreferences, Session and the crypto singletons in a
 * fixed order before starting LoginRunnable. The final helper methods post runnables onto the
 * shared handler, so they can be called from any thread while the posted work runs on the
 * handler's thread.
 */
package com.jalraria.mobiledetective.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalraria.mobiledetective.R;
import com.jalraria.mobiledetective.activity.setup.EnrollSetupBasics;
import com.jalraria.mobiledetective.util.AppUtils;
import com.jalraria.mobiledetective.util.DeviceNavigation;
import com.jalraria.mobiledetective.util.NetworkCheck;
import com.jalraria.mobiledetective.util.PasswordMask;
import com.jalraria.mobiledetective.util.Session;
import com.jalraria.mobiledetective.crypto.CryptoException;
import com.jalraria.mobiledetective.crypto.KeyStoreHelper;
import com.jalraria.mobiledetective.crypto.OpenSSLFIPS;
import com.jalraria.mobiledetective.crypto.SecureApiClient;

public class Login extends Activity implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Package-private, like the other view fields here, so classes in this package can reach it;
     * assigned only when a login attempt passes validation.
     */
    ProgressDialog progressDialog;

    EditText userNameField;

    EditText passwordField;

    TextView messageView;

    ProgressBar progressBar;

    Button loginButton;

    private EditText serverNameField;

    /**
     * Read from preferences in onCreate and later given to SecureApiClient as the user id, instead
     * of the typed user name.
     */
    private String nickName;

    /**
     * Created on the thread that constructs the activity, normally the main thread; every posting
     * helper below queues onto it.
     */
    final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.login);
        findViewById(R.id.cancel).setOnClickListener(this);
        final SharedPreferences preferences = getSharedPreferences("JalraRiaMobileDetective", MODE_PRIVATE);
        nickName = preferences.getString("NickName", null);
        // A missing nickname or an unenrolled key store opens enrollment setup and closes this
        // screen; otherwise an existing login goes straight to device navigation.
        if ((nickName == null) || !KeyStoreHelper.isEnrolled(this)) {
            startActivity(new Intent(this, EnrollSetupBasics.class));
            finish();
        } else {
            if (AppUtils.isLoggedIn(this))
                DeviceNavigation.navigate(this);
        }
        loginButton = findViewById(R.id.login);
        loginButton.setOnClickListener(this);
        // The login button starts hidden, and the message and indeterminate progress bar show the
        // self-test text before the self-test thread starts.
        loginButton.setVisibility(View.INVISIBLE);
        messageView = findViewById(R.id.message);
        progressBar = findViewById(R.id.progress);
        messageView.setText(getString(R.string.FIPS140SelfTest));
        progressBar.setIndeterminate(true);
        new Thread(new FipsSelfTestRunnable(this)).start();
        serverNameField = findViewById(R.id.login_server_name);
        userNameField = findViewById(R.id.login_user_name);
        passwordField = findViewById(R.id.login_password);
        String serverName = preferences.getString("ServerName", null);
        if (serverName != null)
            serverNameField.setText(serverName);
        String userName = preferences.getString("UserName", null);
        // With a saved user name only the password is left to type, so focus moves there.
        if (userName != null) {
            userNameField.setText(userName);
            passwordField.requestFocus();
        }
        ((TextView) findViewById(R.id.login_info)).setText(AppUtils.getLoginInfo(getApplicationContext()));
        ((TextView) findViewById(R.id.eula)).setText(R.string.EULA);
        // Password display goes through PasswordMask, and the keyboard's Done action is routed to
        // onEditorAction.
        passwordField.setTransformationMethod(new PasswordMask());
        passwordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordField.setOnEditorActionListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.loginmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        switch (menuitem.getItemId()) {
            // The wipe item opens a non-cancellable confirmation: yes goes to
            // CancelDialogListener, no to LoginRetryListener. Every item, including unknown ones,
            // is reported as handled.
            case R.id.wipe: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.wipe_keys_message))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.yes), new CancelDialogListener(this))
                        .setNegativeButton(getString(R.string.no), new LoginRetryListener(this));
                builder.create().show();
                break;
            }
        }
        return true;
    }

    @Override
    public boolean onEditorAction(TextView textview, int actionId, KeyEvent keyevent) {
        // Only the Done action starts login and is consumed; other actions return false so default
        // handling still applies.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            attemptLogin();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login:
                attemptLogin();
                break;
            case R.id.cancel:
                finish();
                break;
        }
    }

    /**
     * Checks inputs in order and stops at the first failure, setting an error on that field:
     * server name, then user name (must be non-empty and contain '@', so "admin" fails), then
     * password. Nothing visible happens when NetworkCheck reports no network. An already active
     * login skips all of this and navigates directly.
     */
    void attemptLogin() {
        if (AppUtils.isLoggedIn(this)) {
            DeviceNavigation.navigate(this);
        } else {
            try {
                if (NetworkCheck.isAvailable(this)) {
                    String serverName = serverNameField.getText().toString().trim();
                    if (serverName.length() == 0)
                        serverNameField.setError(getString(R.string.missing_servername));
                    else {
                        // The server name is saved to preferences and AppUtils before the user
                        // fields are checked, so it is kept even when a later check fails.
                        SharedPreferences.Editor editor = getSharedPreferences("JalraRiaMobileDetective", MODE_PRIVATE).edit();
                        editor.putString("ServerName", serverName);
                        editor.apply();
                        AppUtils.setServerName(serverName);
                        // Session.userName is assigned, trimmed, before it is validated, so a
                        // rejected value still remains in Session.
                        Session.userName = userNameField.getText().toString().trim();
                        if (Session.userName.length() == 0)
                            userNameField.setError(getString(R.string.missing_username));
                        else if (!Session.userName.contains("@"))
                            userNameField.setError(getString(R.string.missing_at));
                        else {
                            // The password is not trimmed, so leading or trailing spaces count as
                            // part of it.
                            Session.password = passwordField.getText().toString();
                            if (Session.password.length() == 0)
                                passwordField.setError(getString(R.string.missing_password));
                            else {
                                // The progress dialog is shown before the key-derived password is
                                // built; if building returns null, showError is posted.
                                progressDialog = ProgressDialog.show(this, getString(R.string.ProgressLoggingInTitle), getString(R.string.ProgressLoggingInText), true);
                                byte[] buf = KeyStoreHelper.buildPassword(getApplicationContext(), false);
                                if (buf == null) {
                                    showError(getString(R.string.build_password_failed));
                                } else {
                                    // NO_WRAP keeps the Base64 text on one line, without newlines,
                                    // before it becomes the OpenSSLFIPS password.
                                    OpenSSLFIPS.getInstance().setPassword(Base64.encodeToString(buf, Base64.NO_WRAP));
                                    // Session reset, storage init and user id setup run here on
                                    // the calling thread, in this order, before LoginRunnable
                                    // starts on its own thread.
                                    AppUtils.resetSession(getApplicationContext());
                                    AppUtils.initStorage(getApplicationContext());
                                    SecureApiClient.getInstance().setUserId(nickName);
                                    new Thread(new LoginRunnable(this)).start();
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // The message is the UnableToLogin1 text, a blank line, then the exception's
                // toString.
                showError(String.format("%s\n\n%s", getString(R.string.UnableToLogin1), ex.toString()));
            } catch (CryptoException cryptoException) {
                // CryptoException is handled apart from Exception and only printed; the user sees
                // no message.
                cryptoException.printStackTrace();
            }
        }
    }

    /**
     * Wraps the message in a PasswordChangeDialogRunnable and posts it onto handler; like the
     * helpers below, it can be called from any thread.
     */
    final void showError(String message) {
        handler.post(new PasswordChangeDialogRunnable(this, message));
    }

    final void postStatus(String message) {
        handler.post(new ShowErrorStateRunnable(this, message));
    }

    final void postFailure(String message) {
        handler.post(new ErrorDialogRunnable(this, message));
    }

    /**
     * Runs at once on the caller's thread instead of being posted: completes the login through
     * AppUtils, then closes this screen.
     */
    final void finishLogin() {
        AppUtils.completeLogin(this);
        finish();
    }

    final void openMain() {
        handler.post(new LoginToMainRunnable(this));
    }

    final void postSslError() {
        handler.post(new LoginErrorDialogRunnable(this));
    }

    final void dismissProgress() {
        handler.post(new DismissDialogRunnable(this));
    }
}
