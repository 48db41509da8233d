package com.jalraria.mobiledetective.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalraria.mobiledetective.R;
import com.jalraria.mobiledetective.crypto.SecureApiClient;
import com.jalraria.mobiledetective.data.ResultDataSource;
import com.jalraria.mobiledetective.data.ResultLine;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The results screen: queries typed in the query field or run from a form, each shown as a row
 * that reads "running" until its answer arrives.
 */
public class MainActivity extends IdleListActivity implements TextView.OnEditorActionListener {

    final ResultDataSource results = new ResultDataSource();

    EditText queryInput;

    /**
     * The line chosen in the pick list, handed to the query field when the list is closed with OK.
     */
    String pending;

    private AlertDialog pickDialog;

    private long lastTime;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.main);
        setListAdapter(new ResultListAdapter(this, this, results));
        queryInput = (EditText) findViewById(R.id.query);
        queryInput.setOnEditorActionListener(this);
        // The server's message on login is shown once, as a system message.
        JSONObject reply = SecureApiClient.getInstance().getLastResponse();
        if (bundle == null && reply != null && reply.optString("message").length() > 0)
            handler.post(new SystemMessageDialogRunnable(this, reply.optString("message")));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mainmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.queries)
            startActivityForResult(new Intent(this, QueryList.class), 1236);
        else if (item.getItemId() == R.id.logout)
            new AlertDialog.Builder(this).setMessage(getString(R.string.logout_message)).setCancelable(true)
                    .setPositiveButton(getString(R.string.yes), new LogoutConfirmListener(this))
                    .setNegativeButton(getString(R.string.no), new MainCancelListener(this)).show();
        return true;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_DONE)
            return false;
        String query = queryInput.getText().toString().trim();
        if (query.length() > 0) {
            queryInput.setText("");
            sendQuery(query, query);
        }
        return true;
    }

    /**
     * Adds the running row and sends the query off the UI thread; the row's time is its key.
     */
    private void sendQuery(String message, String title) {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        results.addQuery(lastTime, title);
        onContentChanged();
        new Thread(new ServerResponseRunnable(this, message, lastTime)).start();
    }

    final void postResponse(String response, Long time) {
        handler.post(new ResponseParseRunnable(this, response, time));
    }

    final void postSslError() {
        handler.post(new MainSslErrorDialogRunnable(this));
    }

    /**
     * A click on an answered row offers its lines as a pick list.
     */
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        ArrayList<ResultLine> lines = results.getLines(id);
        if (lines == null || lines.isEmpty())
            return;
        CharSequence[] items = new CharSequence[lines.size()];
        for (int i = 0; i < items.length; i++)
            items[i] = lines.get(i).getText();
        pending = null;
        pickDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.pick_title))
                .setSingleChoiceItems(items, -1, new PickItemClickListener(this, items))
                .setPositiveButton(getString(R.string.ErrorAlertDialogOKButton), new MainActionListener(this))
                .setNegativeButton(getString(R.string.cancel), new MainDismissListener(this)).show();
    }

    /**
     * Runs while the pick list still shows, so the pending line is handed on before it closes.
     */
    final void handOnPick() {
        new MainDismissDialogRunnable(this, pickDialog).run();
    }

    static void processPending(MainActivity activity, String line) {
        activity.queryInput.setText(line);
        activity.pending = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null)
            return;
        if (requestCode == 1235)
            pending = data.getCharSequenceExtra("PICK").toString();
        else if (requestCode == 1236 && data.getStringExtra("lookupParameters") != null)
            sendQuery(data.getStringExtra("lookupParameters"), data.getStringExtra("lookupSummary"));
    }
}
