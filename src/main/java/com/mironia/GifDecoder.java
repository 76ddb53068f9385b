/*
 * Decodes every frame of a GIF file once with Glide's StandardGifDecoder, reading the whole file
 * into memory first. getFrame is then a plain array lookup. The BitmapProvider gives out fresh
 * bitmaps and arrays, and its release methods keep nothing.
 */
package com.mironia;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The frames of a GIF file, decoded once into separate bitmaps; GifView draws them behind the
 * items.
 */
public class GifDecoder {
	public int frameCount;
	private final Bitmap[] frames;

	/**
	 * Throws IOException when the file cannot be read or holds no decodable frame.
	 */
	public GifDecoder(String path) throws IOException {
		StandardGifDecoder decoder = new StandardGifDecoder(new com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider() {
			@Override
			public Bitmap obtain(int width, int height, Bitmap.Config config) {
				return Bitmap.createBitmap(width, height, config);
			}

			@Override
			public void release(Bitmap bitmap) {
			}

			@Override
			public byte[] obtainByteArray(int size) {
				return new byte[size];
			}

			@Override
			public void release(byte[] bytes) {
			}

			@Override
			public int[] obtainIntArray(int size) {
				return new int[size];
			}

			@Override
			public void release(int[] array) {
			}
		});
		if (decoder.read(Files.readAllBytes(new File(path).toPath())) != StandardGifDecoder.STATUS_OK || decoder.getFrameCount() == 0)
			throw new IOException("cannot decode " + path);
		frameCount = decoder.getFrameCount();
		frames = new Bitmap[frameCount];
		for (int i = 0; i < frameCount; i++) {
			// The decoder starts before the first frame, so it must advance before each
			// getNextFrame. The first advance lands on frame 0.
			decoder.advance();
			frames[i] = decoder.getNextFrame();
			if (frames[i] == null)
				throw new IOException("cannot decode frame " + i + " of " + path);
		}
	}

	public Bitmap getFrame(int index) {
		// The index must be in [0, frameCount); nothing wraps here.
		return frames[index];
	}
}
