/*
 * Masks password input by showing each character as an asterisk. The field's text stays as typed;
 * only the displayed sequence is replaced.
 */
package com.dorlebex.ui.custom_views;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * Password transformation that shows every typed character as an asterisk instead of a dot.
 */
public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod
{
	@Override
	public CharSequence getTransformation(CharSequence source, View view)
	{
		// Wraps the source without copying it, so the masked length always matches the typed
		// length.
		return new AsteriskCharSequence(source);
	}

	private static class AsteriskCharSequence implements CharSequence
	{
		private final CharSequence mSource;

		AsteriskCharSequence(CharSequence source)
		{
			mSource = source;
		}

		@Override
		public int length()
		{
			return mSource.length();
		}

		@Override
		public char charAt(int index)
		{
			return '*';
		}

		@Override
		public CharSequence subSequence(int start, int end)
		{
			// Sub-sequences are masked as well, so any slice the text layout takes shows asterisks
			// only.
			return new AsteriskCharSequence(mSource.subSequence(start, end));
		}

		@Override
		public String toString()
		{
			StringBuilder builder = new StringBuilder();
			// Builds one asterisk per source character; for example, "abc" gives "***".
			for (int i = 0; i < length(); i++)
			{
				builder.append('*');
			}
			return builder.toString();
		}
	}
}
