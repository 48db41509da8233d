package com.jalraria.mobiledetective.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The queries of this screen, newest first, each under the time it was sent: a title, and its
 * answer's lines once they arrive (null while it runs).
 */
public final class ResultDataSource {

    private final TreeMap<Long, String> titles = new TreeMap<>(Collections.reverseOrder());
    private final Map<Long, ArrayList<ResultLine>> lines = new TreeMap<>();

    public void addQuery(Long time, String title) {
        titles.put(time, title);
    }

    public void addResponse(String response, List<ResultLine> answer, Long time) {
        lines.put(time, new ArrayList<>(answer));
    }

    public int getCount() {
        return titles.size();
    }

    public long getId(int position) {
        return new ArrayList<>(titles.keySet()).get(position);
    }

    public String getTitle(Long time) {
        return titles.get(time);
    }

    public ArrayList<ResultLine> getLines(Long time) {
        return lines.get(time);
    }
}
