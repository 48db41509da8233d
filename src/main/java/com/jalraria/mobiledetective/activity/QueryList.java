package com.jalraria.mobiledetective.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.jalraria.mobiledetective.R;
import com.jalraria.mobiledetective.model.QueryOption;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The server's parameterised queries by name. The list is cached in list.xml and fetched again
 * once the cached copy is a day old; a click opens the query's form, whose result goes back to
 * MainActivity.
 */
public class QueryList extends IdleListActivity {

    private static final long REFRESH_MILLIS = 24 * 60 * 60 * 1000L;

    final Object lock = new Object();

    String queryListXml;

    final List<QueryOption> queries = new ArrayList<>();

    QueryListAdapter adapter;

    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        adapter = new QueryListAdapter(this, this, queries);
        long refreshed = getSharedPreferences("JalraRiaMobileDetective", MODE_PRIVATE).getLong("QueryListRefresh", 0L);
        if (System.currentTimeMillis() - refreshed >= REFRESH_MILLIS || !readCache()) {
            progressDialog = ProgressDialog.show(this, getString(R.string.queries), getString(R.string.loading_queries), true);
            new Thread(new RefreshQueryListRunnable(this)).start();
        }
        setListAdapter(adapter);
        getListView().setOnItemClickListener(new QueryListItemClickListener(this));
    }

    private boolean readCache() {
        try {
            InputStream in = openFileInput("list.xml");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; out.write(buffer, 0, n));
            in.close();
            queryListXml = out.toString();
            parseQueryList(this, queryListXml);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Replaces the listed queries with those of the XML, ordered by name.
     */
    static void parseQueryList(QueryList list, String xml) throws Exception {
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes())).getElementsByTagName("query");
        List<QueryOption> parsed = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Element query = (Element) nodes.item(i);
            parsed.add(new QueryOption(query.getAttribute("id"), query.getAttribute("shortName")));
        }
        Collections.sort(parsed);
        synchronized (list.lock) {
            list.queries.clear();
            list.queries.addAll(parsed);
        }
    }

    static void handleSessionError(QueryList list) {
        list.handler.post(new QueryListSslErrorDialogRunnable(list));
    }

    static void finishRefresh(QueryList list) {
        list.handler.post(new QueryListNotifyRunnable(list));
        list.handler.post(new QueryListDismissDialogRunnable(list));
    }

    static void openQuery(QueryList list, String id) {
        list.handler.post(new StartXmlQueryRunnable(list, id));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1236 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
