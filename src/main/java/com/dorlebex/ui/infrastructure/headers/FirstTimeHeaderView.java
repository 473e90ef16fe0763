/*
 * Header for the first-run screen, with an action button and a language spinner that both report
 * to one listener. The spinner is filled from dual_language_array. On each selection the inner
 * listener swaps the shown label for the matching entry of language_array. It then maps the
 * original label to a locale code through language_index_array and passes that code on.
 * reloadLayout re-reads the change-language string so a caller can refresh it after switching
 * language.
 */
package com.dorlebex.ui.infrastructure.headers;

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

public class FirstTimeHeaderView extends LinearLayout {
	private Context _context;
	private TextView _changeLanguageTextView;
	private Spinner _languageSpinner;

	private IOnFirstTimeHeaderButtonsClickListener _onFirstTimeHeaderButtonsClickListener;

	public void setOnFirstTimeHeaderButtonsClickListener(IOnFirstTimeHeaderButtonsClickListener onFirstTimeHeaderButtonsClickListener) {
		_onFirstTimeHeaderButtonsClickListener = onFirstTimeHeaderButtonsClickListener;
	}

	public FirstTimeHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		_context = context;

		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.first_time_screen_header, this);

		_changeLanguageTextView = (TextView) v.findViewById(R.id.first_time_header_change_language_text_view);

		v.findViewById(R.id.first_time_header_action_image_view).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (_onFirstTimeHeaderButtonsClickListener != null) {
					_onFirstTimeHeaderButtonsClickListener.onActionButtonClick();
				}

			}
		});

		_languageSpinner = (Spinner) findViewById(R.id.first_time_header_language_spinner);

		if (_languageSpinner != null) {
			// The adapter items are the dual labels, which onItemSelected later uses as lookup
			// keys. This array and the two arrays read there must therefore keep the same order
			// and length.
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(_context, R.array.dual_language_array, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			_languageSpinner.setAdapter(adapter);

			// A Spinner also reports its initial selection after layout, so the listener can
			// receive a locale before the user touches it.
			_languageSpinner.setOnItemSelectedListener(new IOnSpinnerItemSelectedListener());
		}


	}

	/**
	 * Re-fetches the text from resources, so it reflects whatever locale is current when called.
	 */
	public void reloadLayout() {

		if (_changeLanguageTextView != null)
			_changeLanguageTextView.setText(R.string.change_language);
	}

	@SuppressWarnings("rawtypes")
	public class IOnSpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {

		/**
		 * Holds the last code that resolved successfully; it starts at "en" and is kept if a later
		 * lookup fails.
		 */
		String locale = "en";

		@SuppressWarnings("unused")
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

			// Any failure below, such as a missing resource or a failed cast, jumps to the toast
			// and leaves locale at its previous value.
			try {

				((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);

				String[] dualLanguages = getResources().getStringArray(R.array.dual_language_array);
				String[] languages = getResources().getStringArray(R.array.language_array);
				String[] languagesIndex = getResources().getStringArray(R.array.language_index_array);

				List<String> languagesArrayList = Arrays.asList(dualLanguages);

				// Read before the setText on the next line, because the lookup needs the dual
				// label, not its replacement.
				String language = ((TextView) view).getText().toString();
				((TextView) view).setText(languages[pos]);

				// Update font size
				try {
					// A nested try, so a missing dimension only skips resizing and never blocks
					// the locale lookup.
					float testSize = getResources().getDimension(R.dimen.first_time_footer_select_language_test_size);

					if (testSize > 0)
						((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, testSize);
				} catch (Exception e) {
				}

				// Example: if the selected label is the third item of dual_language_array, indexOf
				// gives 2 and locale becomes languagesIndex[2]. A label that is not found gives
				// -1, which throws and lands in the catch.
				locale = languagesIndex[languagesArrayList.indexOf(language)];

			} catch (Exception e) {
				Toast.makeText(_context, "Locale is not changed!", Toast.LENGTH_LONG).show();
			}

			// Runs even after a caught failure, so the listener always receives a code, possibly
			// the unchanged one.
			if (_onFirstTimeHeaderButtonsClickListener != null) {
				_onFirstTimeHeaderButtonsClickListener.onLanguageChange(locale);
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
}
