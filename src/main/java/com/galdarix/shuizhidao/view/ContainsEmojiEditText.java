package com.galdarix.shuizhidao.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

/**
 * EditText that drops emoji from any text put into it and says so. The filter is appended, so a
 * maxLength set in XML still applies.
 */
public class ContainsEmojiEditText extends EditText {

	public ContainsEmojiEditText(Context context) {
		super(context);
		init();
	}

	public ContainsEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		InputFilter[] old = getFilters();
		InputFilter[] filters = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, filters, 0, old.length);
		filters[old.length] = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuilder sb = new StringBuilder();
				for (int i = start; i < end; i++) {
					char c = source.charAt(i);
					if (!isEmoji(c)) {
						sb.append(c);
					}
				}
				if (sb.length() == end - start) {
					return null;
				}
				Toast.makeText(getContext(), "不支持输入表情", Toast.LENGTH_SHORT).show();
				return sb.toString();
			}
		};
		setFilters(filters);
	}

	/**
	 * Surrogates (everything above the BMP), the symbol blocks U+2300-23FF, U+2600-27BF,
	 * U+2B00-2BFF, the emoji variation selector and the zero width joiner.
	 */
	private static boolean isEmoji(char c) {
		return (c >= 0xD800 && c <= 0xDFFF)
				|| (c >= 0x2300 && c <= 0x23FF)
				|| (c >= 0x2600 && c <= 0x27BF)
				|| (c >= 0x2B00 && c <= 0x2BFF)
				|| c == 0xFE0F || c == 0x200D;
	}
}
