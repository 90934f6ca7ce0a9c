/*
 * Receives images, either as a pixel ByteBuffer with its size or as a YuvImage with size and
 * rotation.
 */
package com.lorvalio.ysmplayer;

import android.graphics.YuvImage;

import java.nio.ByteBuffer;

public interface IFlySnapshotListener {
	
	public void onImageArrived(
			ByteBuffer pixels, int width, int height);
	
	public void onImageArrived(
			YuvImage image, int width, int height, int rotation);
}
