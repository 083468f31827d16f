// Stand-in for MobTools' FakeActivity (the base of ShareSDK's own pages, which no registry
// serves). Nothing here shows a page, so no context is ever attached and getContext() is null.
package com.mob.tools;

import android.content.Context;

public class FakeActivity {

	public void onCreate() {
	}

	public Context getContext() {
		return null;
	}
}
