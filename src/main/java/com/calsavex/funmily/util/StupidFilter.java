/*
 * An InputFilter that strips a trailing run of characters other than ASCII letters, digits,
 * underscore and CJK U+4E00–U+9FA5 from inserted text. It returns null to keep the text as typed
 * and "" when nothing is left.
 */
package com.calsavex.funmily.util;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

public class StupidFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {

		CharSequence out = replaceEmoji(source);

		int end2 = out.toString().length();

		if (end2 == 0) {
			// If all the char are Emoji
			return "";
		} else if (!source.toString().equals(out.toString())) {
			char[] v = new char[end2 - start];
			TextUtils.getChars(out, start, end2, v, 0);
			String s = new String(v);

			if (out instanceof Spanned) {
				SpannableString sp = new SpannableString(s);
				TextUtils.copySpansFrom((Spanned) out, start, end2, null, sp, 0);
				return sp;
			} else {
				return s;
			}
		} else {
			return null;
		}

	}

	private String replaceEmoji(CharSequence source) {
		// The $ anchor limits removal to the end of the text: "ab!!" becomes "ab", while "a!b"
		// matches nothing and is kept.
		String pattern = "[^a-zA-Z0-9_\\u4e00-\\u9fa5]+$";
		return source.toString().replaceAll(pattern, "");
	}
}
