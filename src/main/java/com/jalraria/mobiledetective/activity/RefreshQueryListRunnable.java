/*
 * Fetches the query list XML through SecureApiClient, parses it into the QueryList, saves it as
 * the private file list.xml and records the refresh time. A session error goes to
 * handleSessionError, other failures are dropped, and finishRefresh runs on every path.
 */
package com.jalraria.mobiledetective.activity;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalraria.mobiledetective.crypto.CryptoException;
import com.jalraria.mobiledetective.crypto.CryptoSessionException;
import com.jalraria.mobiledetective.crypto.SecureApiClient;

import java.io.FileOutputStream;

/**
 * Fetch the list of query names from the web site and then cache it.
 * 
 */
final class RefreshQueryListRunnable implements Runnable {

	final QueryList list;

	RefreshQueryListRunnable(QueryList querylist) {
		list = querylist;
	}

	public final void run() {
		try {
			synchronized (list.lock) {
				list.queryListXml = SecureApiClient.getInstance().fetchList();
			}
			QueryList.parseQueryList(list, list.queryListXml);
			synchronized (list.lock) {
				// Overwrites any earlier list.xml, and closes the stream even if the write throws.
				try (FileOutputStream fileoutputstream = list.openFileOutput("list.xml", Context.MODE_PRIVATE)) {
					fileoutputstream.write(list.queryListXml.getBytes());
				}
			}
			SharedPreferences.Editor editor = list.getSharedPreferences(
							"JalraRiaMobileDetective", Context.MODE_PRIVATE).edit();
			// Reached only when the fetch, parse and save all succeed, since any exception skips
			// it.
			editor.putLong("QueryListRefresh", System.currentTimeMillis());
			editor.apply();
		} catch (CryptoException cryptoexception) {
		} catch (CryptoSessionException cryptosessionexception) {
			QueryList.handleSessionError(list);
		} catch (Exception exception) {
		} finally {
			QueryList.finishRefresh(list);
		}
	}
}
