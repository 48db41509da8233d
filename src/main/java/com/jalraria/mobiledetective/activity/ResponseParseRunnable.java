/*
 * Turns one raw server reply into result lines on the main screen and stores them together with
 * the reply and its time, then refreshes the view and gives focus back to the query input.
 */
package com.jalraria.mobiledetective.activity;

import android.content.Context;
import android.os.Vibrator;

import com.jalraria.mobiledetective.R;
import com.jalraria.mobiledetective.data.ResultLine;
import com.jalraria.mobiledetective.core.XmlResponseHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

final class ResponseParseRunnable implements Runnable {
	final String response;

	final Long time;

	final MainActivity activity;

	ResponseParseRunnable(final MainActivity caller, final String response, final Long time) {
		this.activity = caller;
		this.response = response;
		this.time = time;
	}

	public final void run() {
		// Only text starting with an XML declaration is parsed; anything else, including the empty
		// string that ServerResponseRunnable posts on CryptoException, becomes a single generic
		// response line.
		if(!this.response.startsWith("<?xml")) {
			List<ResultLine> lines = new ArrayList<>();
			lines.add(new ResultLine(this.activity.getString(R.string.GenericResponseText)));
			this.activity.results.addResponse(this.response, lines, this.time);
		} else {
			try {
				SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
				XmlResponseHandler handler = new XmlResponseHandler();
				parser.parse(new InputSource(new StringReader(this.response)), handler);
				this.activity.results.addResponse(this.response, handler.getLines(), this.time);
				// XmlResponseHandler collects the lines while the parse runs; when it has seen an
				// alert, the device vibrates for 250 ms.
				if(handler.hasAlert()) {
					((Vibrator)this.activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(250L);
				}
			} catch(Exception e) {
				// A failed parse still records the raw reply, with one generic error line in place
				// of the parsed ones.
				List<ResultLine> lines = new ArrayList<>();
				lines.add(new ResultLine(this.activity.getString(R.string.GenericErrorText)));
				this.activity.results.addResponse(this.response, lines, this.time);
			}
		}

		this.activity.onContentChanged();
		this.activity.queryInput.requestFocus();
	}
}
