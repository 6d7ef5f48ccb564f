/*
 * Stand-in for the Appnext ad SDK, which no package registry serves. It shows no ad:
 * it only keeps whether its bubble is showing, so that detalle can show and hide it.
 */
package com.appnext.appnextsdk;

import android.content.Context;

public class Appnext {
	private boolean bubble;

	public Appnext(Context context) {}

	public void setAppID(String id) {}

	public void showBubble() { bubble = true; }

	public boolean isBubbleVisible() { return bubble; }

	public void hideBubble() { bubble = false; }
}
