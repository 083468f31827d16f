/*
 * A TextView subclass with only two constructors: one plain, and one taking attributes for XML
 * inflation.
 */
package com.sybetia.pczylove.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class METextView extends TextView {

	public METextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public METextView(Context context) {
		super(context);
	}
}
