/*
 * Page views expose their root through getView, with setup split into initView and initValue.
 */
package com.sybetia.pczylove.view;

import android.view.View;

public interface PublicViewInterface {
	
	public void close();
	public View getView();
	public void initView();
	public void initValue();
	
}
