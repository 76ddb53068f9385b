package com.mironia;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Writes an endlessly looping GIF89a animation. The palette is built once by MedianCutQuant from
 * the first frame and written as the global colour table; every frame is mapped to it.
 */
public class GifEncoder {
	private static final int MIN_CODE_SIZE = 8;
	private static final int CLEAR_CODE = 1 << MIN_CODE_SIZE;
	private static final int END_CODE = CLEAR_CODE + 1;
	private static final int MAX_CODE = 4096;

	private OutputStream out;
	private int delay = 0; // in hundredths of a second
	private MedianCutQuant quantizer;

	// LZW bit packing into data sub-blocks of at most 255 bytes
	private final byte[] block = new byte[255];
	private int blockLength;
	private int bitBuffer;
	private int bitCount;

	public void start(OutputStream out) {
		this.out = out;
		quantizer = null;
	}

	public void setDelay(int ms) {
		delay = Math.round(ms / 10.0f);
	}

	public void addFrame(Bitmap frame) throws IOException {
		int width = frame.getWidth();
		int height = frame.getHeight();
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		if (quantizer == null) {
			quantizer = new MedianCutQuant(pixels);
			byte[] palette = quantizer.process();
			out.write("GIF89a".getBytes("US-ASCII"));
			writeShort(width);
			writeShort(height);
			out.write(0xF7); // global colour table of 256 entries, 8 bits per primary colour
			out.write(0); // background colour index
			out.write(0); // no pixel aspect ratio
			out.write(palette);
			// NETSCAPE2.0 application extension: loop forever
			out.write(new byte[]{0x21, (byte) 0xFF, 11});
			out.write("NETSCAPE2.0".getBytes("US-ASCII"));
			out.write(new byte[]{3, 1, 0, 0, 0});
		}
		// graphic control extension: no transparency, the frame delay
		out.write(new byte[]{0x21, (byte) 0xF9, 4, 0});
		writeShort(delay);
		out.write(new byte[]{0, 0});
		// image descriptor: the whole screen, no local colour table
		out.write(0x2C);
		writeShort(0);
		writeShort(0);
		writeShort(width);
		writeShort(height);
		out.write(0);
		out.write(MIN_CODE_SIZE);
		compress(pixels);
		out.write(0); // block terminator
	}

	public void finish() throws IOException {
		out.write(0x3B); // trailer
		out.flush();
		out.close();
	}

	private void compress(int[] pixels) throws IOException {
		HashMap<Integer, Integer> table = new HashMap<Integer, Integer>();
		int codeSize = MIN_CODE_SIZE + 1;
		int nextCode = END_CODE + 1;
		blockLength = 0;
		bitBuffer = 0;
		bitCount = 0;
		writeCode(CLEAR_CODE, codeSize);
		int prefix = quantizer.map(pixels[0]);
		for (int i = 1; i < pixels.length; i++) {
			int index = quantizer.map(pixels[i]);
			int key = (prefix << 8) | index;
			Integer code = table.get(key);
			if (code != null) {
				prefix = code;
				continue;
			}
			writeCode(prefix, codeSize);
			if (nextCode < MAX_CODE) {
				table.put(key, nextCode++);
				// The decoder adds its entries one code later, so the size grows once the
				// entry 2^codeSize has been added.
				if (nextCode > (1 << codeSize) && codeSize < 12)
					codeSize++;
			} else {
				writeCode(CLEAR_CODE, codeSize);
				table.clear();
				nextCode = END_CODE + 1;
				codeSize = MIN_CODE_SIZE + 1;
			}
			prefix = index;
		}
		writeCode(prefix, codeSize);
		writeCode(END_CODE, codeSize);
		if (bitCount > 0)
			writeByte(bitBuffer & 0xFF);
		if (blockLength > 0)
			flushBlock();
	}

	private void writeCode(int code, int codeSize) throws IOException {
		bitBuffer |= code << bitCount;
		bitCount += codeSize;
		while (bitCount >= 8) {
			writeByte(bitBuffer & 0xFF);
			bitBuffer >>>= 8;
			bitCount -= 8;
		}
	}

	private void writeByte(int b) throws IOException {
		block[blockLength++] = (byte) b;
		if (blockLength == block.length)
			flushBlock();
	}

	private void flushBlock() throws IOException {
		out.write(blockLength);
		out.write(block, 0, blockLength);
		blockLength = 0;
	}

	private void writeShort(int value) throws IOException {
		out.write(value & 0xFF);
		out.write((value >> 8) & 0xFF);
	}
}
