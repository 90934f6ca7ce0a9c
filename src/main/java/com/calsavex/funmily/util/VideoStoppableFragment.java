/*
 * A one-method contract for anything that can be told to stop its video.
 */
package com.calsavex.funmily.util;

public interface VideoStoppableFragment {
	public void stopVideo();
}
