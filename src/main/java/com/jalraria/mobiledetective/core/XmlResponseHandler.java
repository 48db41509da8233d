package com.jalraria.mobiledetective.core;

import com.jalraria.mobiledetective.data.ResultLine;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a query answer: each line element becomes a ResultLine with its color attribute, and
 * alert="true" on any line raises the alert.
 */
public final class XmlResponseHandler extends DefaultHandler {

    private final List<ResultLine> lines = new ArrayList<>();
    private final StringBuilder text = new StringBuilder();
    private String color;
    private boolean alert;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (qName.equals("line")) {
            text.setLength(0);
            color = attributes.getValue("color");
            if ("true".equals(attributes.getValue("alert")))
                alert = true;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (qName.equals("line"))
            lines.add(new ResultLine(text.toString().trim(), color));
    }

    public List<ResultLine> getLines() {
        return lines;
    }

    public boolean hasAlert() {
        return alert;
    }
}
