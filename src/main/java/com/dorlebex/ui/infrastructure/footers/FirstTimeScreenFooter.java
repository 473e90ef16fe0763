/*
 * Footer for the first-run screen that lets the user pick a language from a spinner and reports
 * the chosen locale code to an IOnFirstTimeFooterButtonsClickListener. The spinner is filled from
 * dual_language_array. On each selection, the inner listener maps the selected text to a code
 * through language_index_array and relabels the row from language_array. reloadLayout re-reads the
 * label text so it can follow a new locale.
 */
package com.dorlebex.ui.infrastructure.footers;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlebex.R;

import java.util.Arrays;
import java.util.List;

public class FirstTimeScreenFooter extends LinearLayout {

	private Context _context;
	private IOnFirstTimeFooterButtonsClickListener _onFirstTimeFooterButtonsClickListener;
	private Spinner _languageSpinner;
	private TextView _changeLanguageTextView;

	public FirstTimeScreenFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.first_time_screen_footer, this);
		_changeLanguageTextView = (TextView) v
				.findViewById(R.id.first_time_footer_change_language_text_view);
		_languageSpinner = (Spinner) findViewById(R.id.first_time_footer_language_spinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				_context, R.array.dual_language_array,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_languageSpinner.setAdapter(adapter);
		_languageSpinner
				.setOnItemSelectedListener(new IOnSpinnerItemSelectedListener());
	}

	public void setOnFirstTimeFooterButtonsClickListener(
			IOnFirstTimeFooterButtonsClickListener onFirstTimeFooterButtonsClickListener) {
		_onFirstTimeFooterButtonsClickListener = onFirstTimeFooterButtonsClickListener;
	}

	public void reloadLayout() {
		if (_changeLanguageTextView != null) {
			_changeLanguageTextView.setText(R.string.change_language);
		}
	}
	
	/**
	 * One instance serves the spinner for its whole lifetime, so locale starts at en and keeps the
	 * last code that was mapped successfully.
	 */
	public class IOnSpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {
		// default locale
		String locale = "en";

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			try {
				((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
				String[] dualLanguages = getResources().getStringArray(
						R.array.dual_language_array);
				String[] languages = getResources().getStringArray(
						R.array.language_array);
				String[] languagesIndex = getResources().getStringArray(
						R.array.language_index_array);
				// dual_language_array, language_array and language_index_array must line up by
				// index. For example, if the selected row reads the second dual entry, indexOf
				// gives 1 and locale becomes language_index_array[1].
				List<String> languagesArrayList = Arrays.asList(dualLanguages);
				String language = ((TextView) view).getText().toString();
				((TextView) view).setText(languages[pos]);
				try {
					float testSize = getResources()
							.getDimension(
									R.dimen.first_time_footer_select_language_test_size);
					// The dimension is applied only when it is positive; any failure reading it
					// leaves the text size unchanged.
					if (testSize > 0) {
						((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, testSize);
					}
				} catch (Exception e) {
					
				}
				// Text not found in dual_language_array gives an index of -1, which throws. The
				// catch below then shows a toast, and the previous locale is still reported.
				locale = languagesIndex[languagesArrayList.indexOf(language)];


			} catch (Exception e) {
				Toast.makeText(_context, "Locale is not changed!",
						Toast.LENGTH_LONG).show();
			}
			if (_onFirstTimeFooterButtonsClickListener != null) {
				_onFirstTimeFooterButtonsClickListener.onLanguageChange(locale);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

}
