/*
 * Shows each entry of a ResultDataSource as one text row of the rowlayout layout, keyed by the id
 * the source gives for that position. With null lines the row says the query is running; with no
 * lines it shows the title; otherwise the lines are joined and tinted.
 */
package com.jalraria.mobiledetective.activity;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalraria.mobiledetective.R;
import com.jalraria.mobiledetective.data.ResultDataSource;
import com.jalraria.mobiledetective.data.ResultLine;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class provides the text for each line of the results display, with one or more fields per
 * line. See the rowlayout view.
 * 
 */
public final class ResultListAdapter extends BaseAdapter {

	final MainActivity activity;

	private final LayoutInflater inflater;
	private final ResultDataSource dataSource;

	public ResultListAdapter(MainActivity activity, Context context, ResultDataSource dataSource) {
		this.activity = activity;
		inflater = LayoutInflater.from(context);
		this.dataSource = dataSource;
	}

	public final int getCount() {
		return dataSource.getCount();
	}

	public final Object getItem(int position) {
		// Returns the position itself; row content is looked up by id through the data source.
		return Integer.valueOf(position);
	}

	public final long getItemId(int position) {
		return dataSource.getId(position);
	}

	public final View getView(int position, View view, ViewGroup parent) {
		ResultRowHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.rowlayout, parent, false);
			holder = new ResultRowHolder();
			holder.label = view.findViewById(R.id.text);
			view.setTag(holder);
		} else {
			holder = (ResultRowHolder) view.getTag();
		}
		Long time = getItemId(position);
		ArrayList<ResultLine> lines = dataSource.getLines(time);
		// Reset each time, because a recycled row may still carry an earlier item's color.
		holder.label.setTextColor(Color.WHITE);
		if (lines == null) {
			holder.label.setText(String.format("%s %s \u2026",
							activity.getString(R.string.RunningQuery), dataSource.getTitle(time)));
			holder.label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F);
		} else if (lines.size() == 0) {
			holder.label.setText(dataSource.getTitle(time));
			holder.label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F);
		} else {
			StringBuilder text = new StringBuilder();
			String color = null;
			Iterator<ResultLine> iterator = lines.iterator();
			while (iterator.hasNext()) {
				ResultLine line = iterator.next();
				// Each line ends in a newline, so the whole text ends with one too.
				text.append(line.getText()).append("\n");
				// The first non-null color wins: colors null, "#FF0000", "#00FF00" tint the whole
				// row red.
				if (line.getColor() != null && color == null)
					color = line.getColor();
			}
			holder.label.setText(text.toString());
			holder.label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F);
			if (color != null)
				holder.label.setTextColor(Color.parseColor(color));
		}
		return view;
	}
}
