package com.jalraria.mobiledetective.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalraria.mobiledetective.R;
import com.jalraria.mobiledetective.data.ListItemAdapter;
import com.jalraria.mobiledetective.model.QueryOption;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class is used to create the dynamic form for a specific parameterized query.
 */
public class XMLQueryActivity extends IdleActivity implements View.OnClickListener, TextView.OnEditorActionListener {

	/**
	 * Holds the labels and inputs in display order. Both clear and submit walk its children, and
	 * the tag of each input is its replacement name.
	 */
	private LinearLayout formLayout;
	/**
	 * Replacement names of textboxes marked required="true". Submit checks these names for empty
	 * values.
	 */
	private final HashSet requiredTags = new HashSet();
	private String queryShortName = "";
	private String queryListId;
	/**
	 * The last EditText added. It gets the Done action so the keyboard can submit from the final
	 * field.
	 */
	private Object lastTextField = null;

	// Remember selected values when form is launched again.
	private static final Map selectedValues = new HashMap();

	/**
	 * Builds the form from the XML in "xmlQueryList" for the query whose id equals
	 * "xmlQueryListID". If no query matches, the form is empty but Run is still shown.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.xmlquery);

		formLayout = (LinearLayout) findViewById(R.id.linear);

		Button btnClear = (Button) findViewById(R.id.clear);
		btnClear.setOnClickListener(this);

		final Button btnRun = (Button) findViewById(R.id.run);
		// Stays hidden unless parsing completes, so a form that failed to build cannot be run.
		btnRun.setVisibility(View.INVISIBLE);

		Intent intent = getIntent();

		String xmlQueryList = intent.getStringExtra("xmlQueryList");
		queryListId = intent.getStringExtra("xmlQueryListID");

		// Load queryList and location of this query in the list.
		InputStream inputStream = null;
		Document doc;

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			dbf.setValidating(false);
			dbf.setExpandEntityReferences(true);
			dbf.setIgnoringComments(false);
			dbf.setNamespaceAware(false);

			// Keep external entities out of the parsed document where the parser supports it.
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
			}

			DocumentBuilder db = dbf.newDocumentBuilder();

			inputStream = new ByteArrayInputStream(xmlQueryList.getBytes());
			doc = db.parse(inputStream);

			// Merges adjacent text nodes before the tree is walked.
			doc.getDocumentElement().normalize();

			NodeList queryMap = doc.getElementsByTagName("query");

			for (int i = 0; i < queryMap.getLength(); i++) {
				Node query = queryMap.item(i);

				if (query.hasAttributes()) {
					// Only the matching query adds fields. The loop keeps scanning, so a repeated
					// id adds its fields again.
					if (query.getAttributes().getNamedItem("id").getNodeValue().equals(queryListId)) {
						queryShortName = query.getAttributes().getNamedItem("shortName").getNodeValue();

						// Only direct children named "fields" are read. Every child of those,
						// including whitespace text nodes, goes to addField, which ignores nodes
						// without attributes.
						NodeList fieldsMap = query.getChildNodes();
						for (int x = 0; x < fieldsMap.getLength(); x++) {
							Node fields = fieldsMap.item(x);

							// Read a list of fields and choose fields to search
							// by.
							if (fields.getNodeName().equals("fields")) {
								NodeList targets = fields.getChildNodes();

								if (targets != null) {

									// Add each field to the form.
									for (int z = 0; z < targets.getLength(); z++) {
										Node target = targets.item(z);

										if (target != null) {
											addField(doc, target);
										}
									}
								}
							}
						}
					}
				}

			}

			// Add a listener for Done button on keyboard.
			if (lastTextField != null) {
				// Only textboxes set lastTextField, so a trailing listbox leaves Done on the last
				// textbox.
				if (lastTextField instanceof TextView) {
					((TextView) lastTextField).setImeOptions(EditorInfo.IME_ACTION_DONE);
					((TextView) lastTextField).setOnEditorActionListener(this);
				}
			}

			btnRun.setOnClickListener(this);
			btnRun.setVisibility(View.VISIBLE);

		} catch (final ParserConfigurationException e) {
		} catch (final SAXException e) {
		} catch (final IOException e) {
		}
	}

	/**
	 * Dynamically add elements to from layout.
	 * 
	 * @param doc
	 *            XML list of queries.
	 * @param target
	 *            Form field to add to layout.
	 */
	private void addField(Document doc, Node target) {
		// Any exception while building a field abandons the rest of that field. Views already
		// added for it stay in the form.
		try {
			if (target.getAttributes() != null) {
				String caption = null;
				String prompt = null;

				if (target.getAttributes().getNamedItem("shortName") != null) {
					caption = target.getAttributes().getNamedItem("shortName").getNodeValue();
				}

				if (target.getAttributes().getNamedItem("promptText") != null) {
					prompt = target.getAttributes().getNamedItem("promptText").getNodeValue();
				}

				// Required on every field. It becomes the view tag and the key in the submitted
				// JSON.
				String replacement = target.getAttributes().getNamedItem("replacement").getNodeValue();

				String tagName = target.getNodeName();
				if (tagName.equals("textbox")) {
					if (target.getAttributes().getNamedItem("required") != null) {
						if (target.getAttributes().getNamedItem("required").getNodeValue().equals("true")) {
							if (caption != null)
								caption = caption + " (required)";
							requiredTags.add(replacement);
						}
					}

					addLabel(caption);

					EditText tb = new EditText(this);

					if (prompt != null) {
						tb.setHint(prompt);
					}

					tb.setTag(replacement);

					// Move on to the next field from the keyboard.
					tb.setImeOptions(EditorInfo.IME_ACTION_NEXT);

					// Plain text by default. A numeric mask replaces this with the number class.
					tb.setInputType(InputType.TYPE_CLASS_TEXT);

					ArrayList listFilter = new ArrayList();

					// Limit how many characters can be entered.
					if (target.getAttributes().getNamedItem("length") != null) {
						// A length that does not parse as an integer is ignored, leaving the field
						// unlimited.
						try {
							listFilter.add(new InputFilter.LengthFilter(Integer.parseInt(target.getAttributes()
											.getNamedItem("length").getNodeValue())));
						} catch (Exception e) {
						}
					}

					if (target.getAttributes().getNamedItem("mask") != null) {
						try {
							String mask = target.getAttributes().getNamedItem("mask").getNodeValue();

							if (mask.equals("uppercase")) {
								listFilter.add(new InputFilter.AllCaps());
							}

							if (mask.equals("numeric")) {
								tb.setInputType(InputType.TYPE_CLASS_NUMBER);
								// Rejects any insert that contains a non-digit.
								listFilter.add(new DigitsOnlyFilter(this));

							}
						} catch (Exception e) {
						}
					}

					// "year" prefills the current year, and "yearplusone" prefills the next year.
					if (target.getAttributes().getNamedItem("type") != null) {
						try {
							String type = target.getAttributes().getNamedItem("type").getNodeValue();

							if (type.equals("yearplusone")) {
								tb.setText(Integer.toString(Calendar.getInstance().get(Calendar.YEAR) + 1));
							}

							if (type.equals("year")) {
								tb.setText(Integer.toString(Calendar.getInstance().get(Calendar.YEAR)));
							}
						} catch (Exception e) {
						}
					}

					// Applied after the year prefill, so a default wins over it.
					if (target.getAttributes().getNamedItem("default") != null) {
						try {
							tb.setText(target.getAttributes().getNamedItem("default").getNodeValue());
						} catch (Exception e) {
						}
					}

					// Filters are set after the prefilled text, so that text is not checked
					// against the length or digit filters.
					if (listFilter.size() > 0) {
						InputFilter[] iFilter = new InputFilter[listFilter.size()];
						listFilter.toArray(iFilter);
						tb.setFilters(iFilter);
					}

					formLayout.addView(tb);
					lastTextField = tb;
				}

				if (tagName.equals("listbox")) {
					String list = target.getAttributes().getNamedItem("listName").getNodeValue();

					// If no list has a matching id, no label or spinner is added and the parameter
					// is missing from the submit.
					ArrayList choices = loadList(doc, list);

					if (choices != null) {
						addLabel(caption);

						Spinner spinner = new Spinner(this);
						ListItemAdapter adapter = new ListItemAdapter(this, choices);

						spinner.setAdapter(adapter);

						spinner.setTag(replacement);

						// The key joins the query ID and the replacement, e.g. "7" + "state" gives
						// "7state". The same replacement in different queries is therefore
						// remembered separately.
						if (selectedValues.containsKey(queryListId + replacement)) {
							String value = (String) selectedValues.get(queryListId + replacement);

							// If the remembered value is no longer offered, the spinner keeps its
							// first choice.
							for (int i = 0; i < choices.size(); i++) {
								if (((QueryOption) choices.get(i)).getValue().equals(value)) {
									spinner.setSelection(i);
									break;
								}
							}
						}

						formLayout.addView(spinner);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Add label for a form element.
	 * 
	 * @param label
	 *            Form label.
	 */
	private void addLabel(String label) {
		// A null label adds nothing, so a field without shortName has no caption.
		if (label != null) {
			TextView caption = new TextView(this);
			caption.setText(label + ":");
			formLayout.addView(caption);
		}
	}

	/**
	 * Load a list of elements for drop-down list.
	 * 
	 * @param doc
	 *            XML list of queries.
	 * @param list
	 *            List ID.
	 * @return List data.
	 */
	private static ArrayList loadList(Document doc, String list) {
		// Returns null when no list has the given id. Only the first matching list is used, and
		// nodes without attributes are skipped.
		NodeList queryLists = doc.getElementsByTagName("list");

		ArrayList choices = null;

		// Get list of selections for lookup.
		for (int i = 0; i < queryLists.getLength(); i++) {
			Node l = queryLists.item(i);

			if (l.hasAttributes()) {
				if (l.getAttributes().getNamedItem("id").getNodeValue().equals(list)) {
					NodeList items = l.getChildNodes();
					choices = new ArrayList();

					for (int x = 0; x < items.getLength(); x++) {
						Node item = items.item(x);

						if (item.hasAttributes()) {
							Node caption = item.getAttributes().getNamedItem("shortName");
							Node value = item.getAttributes().getNamedItem("value");

							if (caption != null && value != null) {
								QueryOption selection = new QueryOption(value.getNodeValue(), caption.getNodeValue());
								choices.add(selection);
							}
						}
					}

					// Choices follow QueryOption's own ordering, not document order. The restore
					// lookup matches by value, so it is unaffected.
					Collections.sort(choices);

					break;
				}
			}
		}

		return choices;
	}

	/**
	 * Clear the form or run the query.
	 */
	public void onClick(View v) {
		// Clear empties only the text fields. Spinners keep their selection, and focus moves to
		// the first text field.
		switch (v.getId()) {
			case R.id.clear: {
				View first = null;

				// Iterate through all fields in form.
				for (int i = 0; i < formLayout.getChildCount(); i++) {
					View v1 = formLayout.getChildAt(i);

					if (v1 instanceof EditText) {
						if (first == null) {
							first = v1;
						}

						((EditText) v1).setText("");
					}
				}

				if (first != null) {
					first.requestFocus();
				}
			}
				break;

			case R.id.run:
				// A JSONException leaves the form open with nothing sent.
				try {
					submit();
				} catch (JSONException e) {
				}

				break;
		}
	}

	/**
	 * Run the query. Required fields are validated. The user is sent back to the main activity.
	 * 
	 * @return Whether a required field was left empty.
	 * @throws JSONException
	 *             Error creating JSON object.
	 */
	private boolean submit() throws JSONException {
		// Stops at the first empty required field and marks it with an error. Spinner values read
		// before that point are still remembered.
		boolean validated = true;
		JSONObject lookupParameters = new JSONObject();

		// put replaces existing keys, so a field whose replacement is "type" or "id" overwrites
		// these values.
		lookupParameters.put("type", "list");
		lookupParameters.put("id", queryListId);

		// Iterate through all fields in form.
		for (int i = 0; i < formLayout.getChildCount(); i++) {
			View v = formLayout.getChildAt(i);

			// A spinner with no choices selects nothing and is left out, like a missing list.
			if (v instanceof Spinner && ((Spinner) v).getSelectedItem() != null) {
				lookupParameters.put((String) v.getTag(),
								((QueryOption) ((Spinner) v).getSelectedItem()).getValue());

				// Remember what the last form values were.
				selectedValues.put(queryListId + v.getTag(),
								((QueryOption) ((Spinner) v).getSelectedItem()).getValue());
			} else if (v instanceof EditText) {
				String tag = (String) v.getTag();

				// Trimmed first, so whitespace alone counts as empty for the required check.
				String value = ((EditText) v).getText().toString().trim();

				// Is required and is empty.
				if (requiredTags.contains(tag) && value.length() == 0) {
					((EditText) v).setError("This field is required.");
					validated = false;
					break;
				}

				lookupParameters.put(tag, value);
			}
		}

		// The result carries the JSON parameters and the query's shortName as the summary.
		if (validated) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("lookupParameters", lookupParameters.toString());
			intent.putExtra("lookupSummary", queryShortName);
			setResult(RESULT_OK, intent);
			finish();
		}

		return !validated;
	}

	/**
	 * Run the query when the keyboard's Done action is sent.
	 */
	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		boolean handled = false;

		// Only Done submits. Other actions return false and get the default handling.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			try {
				submit();
			} catch (JSONException e) {
			}

			// Reported as handled even when validation fails, so the default Done handling does
			// not run.
			handled = true;
		}

		return handled;
	}

}
