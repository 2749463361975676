// Stand-in for the ad library's listener, which no registry serves: only what the project calls.
package com.camocode.android.ads;

public interface EndAdListener {
	/** Called once the end-of-screen ad is closed, or at once when there is none. */
	void onClick();
}
