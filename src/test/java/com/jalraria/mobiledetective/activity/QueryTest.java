/*
 * Robolectric tests of querying from the main screen: picking a query form through QueryList and
 * XMLQueryActivity with results passed back by hand, typed queries and how each kind of answer is
 * shown, the pick list, logout, TLS suites other than AES, the cached query list, and the form's
 * field rules. Results appear as list rows, with the newest query at position 0.
 */
package com.jalraria.mobiledetective.activity;

import static com.jalraria.mobiledetective.AppTestSupport.click;
import static com.jalraria.mobiledetective.AppTestSupport.press;
import static com.jalraria.mobiledetective.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalraria.mobiledetective.AppTestSupport;
import com.jalraria.mobiledetective.R;
import com.jalraria.mobiledetective.util.AppUtils;
import com.jalraria.mobiledetective.util.Session;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import stubserver.QueryServer;

@RunWith(RobolectricTestRunner.class)
public class QueryTest {

    /**
     * A null convertView makes the adapter build a fresh row, so the text read is the row's
     * current content.
     */
    private static TextView row(MainActivity main, int position) {
        return (TextView) main.getListAdapter().getView(position, null, main.getListView());
    }

    private static void typeQuery(MainActivity main, String query) {
        main.queryInput.setText(query);
        // The Done action is what sends the query; the field is emptied afterwards.
        main.onEditorAction(main.queryInput, EditorInfo.IME_ACTION_DONE, null);
    }

    private static <T extends android.app.Activity> T started(android.app.Activity from, IntentForResult[] holder, Class<T> type) {
        // Keeps the request intent so receiveResult can later return the child's result to the
        // activity that asked for it.
        holder[0] = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), holder[0].intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, holder[0].intent).setup().get();
    }

    private static XMLQueryActivity form(String id) throws Exception {
        // Uses the stub server's own query list, so the forms match what it answers.
        return form(Files.readString(Path.of("stubs/server/data/queries.xml")), id);
    }

    private static XMLQueryActivity form(String xml, String id) {
        Intent intent = new Intent().putExtra("xmlQueryList", xml).putExtra("xmlQueryListID", id);
        // Each form opens from the XML list and the id of the query to show.
        return Robolectric.buildActivity(XMLQueryActivity.class, intent).setup().get();
    }

    @Test
    public void formQueryRoundTrip() throws Exception {
        MainActivity main = AppTestSupport.logIn();
        // The latest dialog after login is the welcome message with the user name.
        assertEquals("Welcome, officer@example.org.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf(main).clickMenuItem(R.id.queries);
        IntentForResult[] toList = new IntentForResult[1], toForm = new IntentForResult[1];
        QueryList list = started(main, toList, QueryList.class);
        // The list loads on a worker thread; it holds two queries and is saved to list.xml for
        // later use.
        waitFor(() -> list.getListAdapter().getCount() == 2);
        assertEquals("Person", ((TextView) list.adapter.getView(0, null, list.getListView())).getText().toString());
        assertTrue(list.getFileStreamPath("list.xml").exists());
        shadowOf(list.getListView()).performItemClick(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        XMLQueryActivity form = started(list, toForm, XMLQueryActivity.class);
        LinearLayout fields = (LinearLayout) form.findViewById(R.id.linear);
        ((EditText) fields.getChildAt(1)).setText("abc123");
        click(form, R.id.run);
        // Results go back by hand: the form's result goes to the list, which then finishes, and
        // the list's result goes on to the main screen.
        shadowOf(list).receiveResult(toForm[0].intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertTrue(list.isFinishing());
        shadowOf(main).receiveResult(toList[0].intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // Until the answer arrives, the row shows the running text followed by the query's
        // summary.
        assertTrue(row(main, 0).getText().toString().startsWith(main.getString(R.string.RunningQuery) + " Vehicle Plate"));
        // getLines stays null until the answer for the newest query id has been filled in.
        waitFor(() -> main.results.getLines(main.results.getId(0)) != null);
        assertEquals("STOLEN VEHICLE - ABC123 - 2004 BLUE SEDAN\n", row(main, 0).getText().toString());
        // A stolen vehicle shows red and vibrates for 250 ms; the clear plate below shows green
        // with no vibration.
        assertEquals(Color.RED, row(main, 0).getCurrentTextColor());
        assertEquals(250L, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void typedQueriesAndAnswerKinds() throws Exception {
        MainActivity main = AppTestSupport.logIn();
        typeQuery(main, "XYZ789");
        assertEquals("", main.queryInput.getText().toString());
        waitFor(() -> main.results.getLines(main.results.getId(0)) != null);
        assertEquals(Color.GREEN, row(main, 0).getCurrentTextColor());
        assertTrue(shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds() == 0L);
        typeQuery(main, "MULLER");
        waitFor(() -> main.results.getLines(main.results.getId(0)) != null);
        // Umlauts in the answer survive the trip.
        assertEquals("PERSON M\u00dcLLER, J\u00d6RG - NO ACTIVE WARRANTS\n", row(main, 0).getText().toString());
        typeQuery(main, "{}");
        waitFor(() -> main.results.getLines(main.results.getId(0)) != null);
        // The {} query is expected to give the generic response text in white.
        assertEquals(main.getString(R.string.GenericResponseText) + "\n", row(main, 0).getText().toString());
        assertEquals(Color.WHITE, row(main, 0).getCurrentTextColor());
        main.results.addQuery(1L, "broken");
        // Truncated XML, posted directly for a query added by hand, gives the generic error text;
        // that row sits at position 3.
        main.postResponse("<?xml version=\"1.0\"?><response><line>", 1L);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.GenericErrorText) + "\n", row(main, 3).getText().toString());
        // A query whose new login cannot reach the server still ends its running row.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(8));
        AppUtils.setServerName("localhost:1");
        typeQuery(main, "ABC123");
        waitFor(() -> main.results.getLines(main.results.getId(0)) != null);
        assertEquals(main.getString(R.string.GenericResponseText) + "\n", row(main, 0).getText().toString());
    }

    @Test
    public void pickListHandsALineToTheQueryField() throws Exception {
        MainActivity main = AppTestSupport.logIn();
        // Two names give a multi-line answer; clicking its row opens a pick dialog, where choosing
        // a line toasts it and OK copies it into the query field.
        typeQuery(main, "ABC123 JONES");
        waitFor(() -> main.results.getLines(main.results.getId(0)) != null);
        shadowOf(main.getListView()).performItemClick(0);
        AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(pick).clickOnItem(1);
        assertEquals("PERSON JONES, SAM - NO ACTIVE WARRANTS", ShadowToast.getTextOfLatestToast());
        press(pick, DialogInterface.BUTTON_POSITIVE);
        assertEquals("PERSON JONES, SAM - NO ACTIVE WARRANTS", main.queryInput.getText().toString());
        // Closed without OK, the pick is not handed on.
        shadowOf(main.getListView()).performItemClick(0);
        pick = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(pick).clickOnItem(0);
        press(pick, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("PERSON JONES, SAM - NO ACTIVE WARRANTS", main.queryInput.getText().toString());
    }

    @Test
    public void logoutAsksThenClosesAndEndsTheSession() throws Exception {
        MainActivity main = AppTestSupport.logIn();
        shadowOf(main).clickMenuItem(R.id.logout);
        // Logout asks first: No keeps the screen, while Yes finishes it, expires the session and
        // clears the user name.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        shadowOf(main).clickMenuItem(R.id.logout);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        assertTrue(Session.isExpired());
        assertNull(Session.userName);
    }

    @Test
    public void nonAesServerShowsTheSslDialogOnQueryAndList() throws Exception {
        MainActivity main = AppTestSupport.logIn();
        // Pointing the app at a stub that uses ChaCha20 gives the suspicious-SSL dialog on a
        // query, and OK closes the main screen.
        QueryServer chacha = QueryServer.start(0, "TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256");
        try {
            AppUtils.setServerName("localhost:" + chacha.port());
            // Cleared so that answerDialog waits for a dialog from this request, not the welcome
            // dialog.
            ShadowAlertDialog.reset();
            typeQuery(main, "ABC123");
            AlertDialog dialog = AppTestSupport.answerDialog();
            assertEquals(main.getString(R.string.suspicious_ssl_error), shadowOf(dialog).getMessage().toString());
            press(dialog, DialogInterface.BUTTON_POSITIVE);
            assertTrue(main.isFinishing());
            ShadowAlertDialog.reset();
            // Loading the query list from the same server shows the same dialog.
            QueryList list = Robolectric.buildActivity(QueryList.class).setup().get();
            dialog = AppTestSupport.answerDialog();
            assertEquals(list.getString(R.string.suspicious_ssl_error), shadowOf(dialog).getMessage().toString());
        } finally {
            chacha.stop();
        }
    }

    @Test
    public void queryListReadsAFreshCache() throws Exception {
        QueryList first = Robolectric.buildActivity(QueryList.class).setup().get();
        // Writes the list file and a refresh stamp of now, so the next QueryList reads the cache
        // and shows no progress dialog.
        first.openFileOutput("list.xml", 0).write(Files.readAllBytes(Path.of("stubs/server/data/queries.xml")));
        first.getSharedPreferences("JalraRiaMobileDetective", 0).edit().putLong("QueryListRefresh", System.currentTimeMillis()).apply();
        QueryList cached = Robolectric.buildActivity(QueryList.class).setup().get();
        assertEquals(2, cached.getListAdapter().getCount());
        assertNull(cached.progressDialog);
    }

    @Test
    public void formRules() throws Exception {
        // Forms need a fresh session; without one they log out.
        Session.onLoginSucceeded();
        XMLQueryActivity plate = form("plate");
        LinearLayout fields = (LinearLayout) plate.findViewById(R.id.linear);
        assertEquals("Plate (required):", ((TextView) fields.getChildAt(0)).getText().toString());
        EditText plateField = (EditText) fields.getChildAt(1);
        assertEquals("e.g. ABC123", plateField.getHint().toString());
        plateField.setText("abcdefghijk");
        // Eleven letters are cut to eight and turned upper case.
        assertEquals("ABCDEFGH", plateField.getText().toString());
        Spinner states = (Spinner) fields.getChildAt(3);
        assertEquals("Arizona", states.getItemAtPosition(0).toString());
        // Child 3 is the state list and child 5 the year, which starts at the current year and
        // refuses the appended 1a.
        EditText year = (EditText) fields.getChildAt(5);
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), year.getText().toString());
        year.getText().append("1a");
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), year.getText().toString());
        click(plate, R.id.clear);
        assertEquals("", year.getText().toString());
        // Clear has emptied the required plate, so the run is refused with an error and the form
        // stays open.
        click(plate, R.id.run);
        assertEquals("This field is required.", plateField.getError().toString());
        assertFalse(plate.isFinishing());
        plateField.setText("xyz789");
        // Position 1 of the state list is California, which is sent as its code CA.
        states.setSelection(1);
        click(plate, R.id.run);
        // The result carries the parameters as JSON keyed by replacement name, plus the query id
        // and its summary.
        JSONObject parameters = new JSONObject(shadowOf(plate).getResultIntent().getStringExtra("lookupParameters"));
        assertEquals("XYZ789", parameters.getString("plate"));
        assertEquals("CA", parameters.getString("state"));
        assertEquals("plate", parameters.getString("id"));
        assertEquals("Vehicle Plate", shadowOf(plate).getResultIntent().getStringExtra("lookupSummary"));
        // The last choice is remembered for the next form of the same query.
        Spinner again = (Spinner) ((LinearLayout) form("plate").findViewById(R.id.linear)).getChildAt(3);
        assertEquals("California", again.getSelectedItem().toString());
        // The person form starts its year fields at 1980 and at next year.
        LinearLayout person = (LinearLayout) form("person").findViewById(R.id.linear);
        assertEquals("1980", ((EditText) person.getChildAt(3)).getText().toString());
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1), ((EditText) person.getChildAt(5)).getText().toString());
        // A listbox whose list has no items is left out of the parameters.
        XMLQueryActivity empty = form("<queries><query id=\"q\" shortName=\"Q\"><fields><listbox replacement=\"state\" "
                + "shortName=\"State\" listName=\"none\"/></fields></query><list id=\"none\"/></queries>", "q");
        click(empty, R.id.run);
        assertFalse(new JSONObject(shadowOf(empty).getResultIntent().getStringExtra("lookupParameters")).has("state"));
    }
}
