package com.jalraria.mobiledetective.activity;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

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

	public ResultListAdapter(MainActivity activity1, Context context, ResultDataSource dataSource1) {
		activity = activity1;
		inflater = LayoutInflater.from(context);
		dataSource = dataSource1;
	}

	public final int getCount() {
		return dataSource.getCount();
	}

	/**
	 * Returns the position itself rather than row data. Rows are looked up by getItemId instead.
	 */
	public final Object getItem(int i) {
		return Integer.valueOf(i);
	}

	public final long getItemId(int i) {
		return dataSource.getId(i);
	}

	/**
	 * A null line list shows the running text with the title, and an empty list shows only the
	 * title. Otherwise each line's text is shown on its own row.
	 */
	public final View getView(int i, View view, ViewGroup viewgroup) {
		ResultRowHolder resultrowholder;
		if (view == null) {
			view = inflater.inflate(R.layout.rowlayout, viewgroup, false);
			resultrowholder = new ResultRowHolder();
			resultrowholder.label = (TextView) view.findViewById(R.id.text);
			view.setTag(resultrowholder);
		} else {
			resultrowholder = (ResultRowHolder) view.getTag();
		}
		Long long1 = getItemId(i);
		ArrayList arraylist = dataSource.getLines(long1);
		// Reset on every bind, because a recycled view keeps the previous row's color.
		resultrowholder.label.setTextColor(Color.WHITE);
		if (arraylist == null) {
			resultrowholder.label.setText(String.format("%s %s \u2026",
							new Object[] { activity.getString(R.string.RunningQuery), dataSource.getTitle(long1) }));
			resultrowholder.label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F);
		} else if (arraylist.size() == 0) {
			resultrowholder.label.setText(dataSource.getTitle(long1));
			resultrowholder.label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F);
		} else {
			StringBuilder stringbuilder = new StringBuilder();
			String s = null;
			Iterator iterator = arraylist.iterator();
			while (iterator.hasNext()) {
				ResultLine resultline = (ResultLine) iterator.next();
				stringbuilder.append(resultline.getText()).append("\n");
				// The first non-null line color colors the whole row. It must be a string
				// Color.parseColor accepts, such as "#RRGGBB".
				if (resultline.getColor() != null && s == null)
					s = resultline.getColor();
			}
			resultrowholder.label.setText(stringbuilder.toString());
			resultrowholder.label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F);
			if (s != null)
				resultrowholder.label.setTextColor(Color.parseColor(s));
		}
		return view;
	}
}
