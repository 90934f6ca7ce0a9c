/*
 * Player variant that initializes the receiver for output and plays while writing to a file. It
 * disables the two-argument start, so callers use the three-argument form after initPlayer.
 */
package com.lorvalio.ysmplayer;

import android.app.Activity;

public class FlySoxPlayerWithOutput extends FlySoxPlayer {

	public FlySoxPlayerWithOutput(Activity parentActivity) {
		super(parentActivity);
	}

	public boolean initPlayer() {
		if (!audioReceiver.initReceiver(true)) {
			return false;
		}
		return true;
	}

	public boolean start(String url, String outputFileName, int playerMode) {
		this.displayOn = true;
		this.playerMode = playerMode;

		// The running flag comes from the receiver's result rather than being set in advance.
		this.playerRunning = this.audioReceiver.startWithOutput(url, outputFileName, playerMode);
		return this.playerRunning;
	}

	// Starting without an output file is not supported here
	public boolean start(String url, int playerMode) {
		return false;
	}
}
