/*
 * Decodes a whole GIF held in memory into full-size ARGB frames, each composed on one shared
 * canvas and paired with its delay in milliseconds. read loads the stream, parses the header and
 * the global color table, then walks the blocks. A graphic control extension sets disposal,
 * transparency and delay for the next image. readImage decodes that image's LZW data onto the
 * canvas, snapshots it as a Bitmap, then applies the disposal before the next image. Parsing state
 * lives in fields, so one instance decodes one stream at a time.
 */
package com.telmera.libcgame.resource;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * GIF解码器：读出每一帧的完整图像（已按处置方式合成）与延时
 */
public class GifHelper {

	/** 解码成功 */
	public static final int STATUS_OK = 0;
	/** 格式错误 */
	public static final int STATUS_FORMAT_ERROR = 1;
	/** 读取失败 */
	public static final int STATUS_OPEN_ERROR = 2;

	/**
	 * Largest LZW dictionary size, matching the 12-bit cap on code width.
	 */
	private static final int MAX_CODES = 4096;

	/** 一帧：合成后的整幅图像与显示时间（毫秒） */
	public static class GifFrame {
		public Bitmap image;
		public int delay;

		public GifFrame(Bitmap image, int delay) {
			this.image = image;
			this.delay = delay;
		}
	}

	private byte[] data;
	private int pos;
	private int width;
	private int height;
	private int[] globalTable;
	/**
	 * Composited logical screen, row-major width*height ARGB; it carries over between frames, so
	 * later images draw over earlier ones.
	 */
	private int[] canvas;
	private final ArrayList<GifFrame> frames = new ArrayList<GifFrame>();

	// 图形控制扩展
	private int disposal = 0;
	private boolean transparency = false;
	private int transIndex = 0;
	private int delay = 0;

	/**
	 * 解码GIF
	 *
	 * @return STATUS_OK 为成功
	 */
	public int read(InputStream is) {
		try {
			data = readAll(is);
		} catch (IOException e) {
			return STATUS_OPEN_ERROR;
		}
		frames.clear();
		pos = 0;
		try {
			if (!isGifHeader()) {
				return STATUS_FORMAT_ERROR;
			}
			// Skips the six signature bytes; the logical screen descriptor follows.
			pos = 6;
			width = readShort();
			height = readShort();
			int packed = readByte();
			pos += 2; // 背景色索引、像素宽高比
			if ((packed & 0x80) != 0) {
				// A size field n means 2^(n+1) entries: packed & 7 = 7 gives 2 << 7 = 256 colors.
				globalTable = readColorTable(2 << (packed & 7));
			}
			canvas = new int[width * height];
			boolean done = false;
			while (!done) {
				switch (readByte()) {
				case 0x2C:
					readImage();
					break;
				case 0x21:
					readExtension();
					break;
				case 0x3B:
					done = true;
					break;
				default:
					// 未知块：已有帧时视为结束，否则为格式错误
					if (frames.isEmpty()) {
						return STATUS_FORMAT_ERROR;
					}
					done = true;
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// 文件被截断：保留已完整读出的帧
		}
		// A stream that has a valid header but holds no image still reports a format error.
		return frames.isEmpty() ? STATUS_FORMAT_ERROR : STATUS_OK;
	}

	public GifFrame[] getFrames() {
		return frames.toArray(new GifFrame[frames.size()]);
	}

	/** 判断数据是否以GIF文件头开始 */
	public boolean isGif(InputStream is) {
		try {
			byte[] head = new byte[6];
			int n = 0;
			int r;
			while (n < head.length && (r = is.read(head, n, head.length - n)) > 0) {
				n += r;
			}
			// Points data at the six bytes read so isGifHeader can be reused; this replaces any
			// earlier decoded data and consumes up to six bytes of the stream.
			data = head;
			return n == head.length && isGifHeader();
		} catch (IOException e) {
			return false;
		}
	}

	private boolean isGifHeader() {
		// Only the first three signature bytes are compared, so both version suffixes pass.
		return data.length >= 6 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F';
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = is.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private int readByte() {
		return data[pos++] & 0xff;
	}

	private int readShort() {
		return readByte() | (readByte() << 8);
	}

	private int[] readColorTable(int size) {
		// Always 256 slots, so a pixel index past a short table reads 0, a fully transparent
		// pixel, instead of throwing.
		int[] table = new int[256];
		for (int i = 0; i < size; i++) {
			table[i] = 0xff000000 | (readByte() << 16) | (readByte() << 8) | readByte();
		}
		return table;
	}

	/** 读出连续的数据子块 */
	private byte[] readSubBlocks() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int size;
		// Each sub-block is a length byte followed by that many bytes; a zero length ends the
		// chain.
		while ((size = readByte()) != 0) {
			out.write(data, pos, size);
			pos += size;
		}
		return out.toByteArray();
	}

	private void readExtension() {
		int label = readByte();
		byte[] block = readSubBlocks();
		// Only the graphic control extension (label 0xF9) is used; every other extension is read
		// through and dropped.
		if (label == 0xF9 && block.length >= 4) {
			int packed = block[0] & 0xff;
			disposal = (packed >> 2) & 7;
			transparency = (packed & 1) != 0;
			// The delay is stored in hundredths of a second, low byte first: bytes 10 and 0 give
			// 100 ms.
			delay = ((block[1] & 0xff) | ((block[2] & 0xff) << 8)) * 10;
			transIndex = block[3] & 0xff;
		}
	}

	private void readImage() {
		int ix = readShort();
		int iy = readShort();
		int iw = readShort();
		int ih = readShort();
		int packed = readByte();
		boolean interlace = (packed & 0x40) != 0;
		// A local table applies to this image only and does not replace globalTable.
		int[] table = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : globalTable;
		int minCodeSize = readByte();
		// Returns iw*ih indices in stream order; interlaced rows are mapped to screen rows below.
		byte[] pixels = decodeLzw(readSubBlocks(), minCodeSize, iw * ih);

		// 处置方式3需要在绘制前保存画布
		int[] saved = disposal == 3 ? canvas.clone() : null;
		int row = 0;
		int pass = 0;
		int step = interlace ? 8 : 1;
		// Interlaced rows arrive in four passes: every 8th row from 0, every 8th from 4, every 4th
		// from 2, every 2nd from 1. For ih = 10 the stream rows map to 0, 8, 4, 2, 6, 1, 3, 5, 7,
		// 9.
		for (int i = 0; i < ih; i++) {
			int line = i;
			if (interlace) {
				if (row >= ih) {
					pass++;
					row = pass == 1 ? 4 : pass == 2 ? 2 : 1;
					step = pass == 1 ? 8 : pass == 2 ? 4 : 2;
				}
				line = row;
				row += step;
			}
			int y = iy + line;
			// Parts of the image outside the logical screen are clipped, rows here and columns in
			// the inner loop.
			if (y >= height) {
				continue;
			}
			for (int x = 0; x < iw && ix + x < width; x++) {
				int index = pixels[i * iw + x] & 0xff;
				// Transparent pixels, and images with no color table, leave the canvas as it was,
				// so the earlier frame shows through.
				if (table != null && !(transparency && index == transIndex)) {
					canvas[y * width + ix + x] = table[index];
				}
			}
		}
		// The bitmap copies the canvas at this point, so the disposal steps below do not change
		// this frame.
		frames.add(new GifFrame(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888), delay));

		// 按本帧的处置方式准备下一帧的画布
		if (disposal == 2) {
			// Disposal 2 clears this image's rectangle, clipped to the screen, to transparent.
			for (int y = iy; y < Math.min(iy + ih, height); y++) {
				for (int x = ix; x < Math.min(ix + iw, width); x++) {
					canvas[y * width + x] = 0;
				}
			}
		} else if (saved != null) {
			// Disposal 3 restores the canvas saved before drawing; disposal 0 and 1 leave the
			// drawn image in place.
			canvas = saved;
		}
		// Control-extension values apply to one image only, so they are reset before the next
		// block.
		disposal = 0;
		transparency = false;
		delay = 0;
	}

	/** LZW解码，返回npix个颜色索引，数据不足时其余为0 */
	private static byte[] decodeLzw(byte[] block, int minCodeSize, int npix) {
		byte[] out = new byte[npix];
		short[] prefix = new short[MAX_CODES];
		byte[] suffix = new byte[MAX_CODES];
		byte[] stack = new byte[MAX_CODES + 1];
		// Codes below clear are literal indices, clear resets the dictionary and clear+1 ends the
		// data. For example, minCodeSize 2 gives clear 4, end 5, a first new code of 6 and 3-bit
		// codes.
		int clear = 1 << minCodeSize;
		int end = clear + 1;
		for (int c = 0; c < clear; c++) {
			suffix[c] = (byte) c;
		}
		int available = clear + 2;
		int codeSize = minCodeSize + 1;
		int old = -1;
		int first = 0;
		int bits = 0;
		int datum = 0;
		int bytePos = 0;
		int n = 0;
		while (n < npix) {
			// Codes are packed least-significant bit first, with bytes added above the bits
			// already held. Running out of bytes returns what has been decoded, and the rest stays
			// 0.
			while (bits < codeSize) {
				if (bytePos >= block.length) {
					return out;
				}
				datum |= (block[bytePos++] & 0xff) << bits;
				bits += 8;
			}
			int code = datum & ((1 << codeSize) - 1);
			datum >>>= codeSize;
			bits -= codeSize;
			if (code == clear) {
				codeSize = minCodeSize + 1;
				available = clear + 2;
				old = -1;
				continue;
			}
			// A code beyond the next free slot cannot be decoded, so decoding stops and the
			// remaining pixels stay 0.
			if (code == end || code > available) {
				break;
			}
			// The first code after a clear is a literal and adds no dictionary entry.
			if (old == -1) {
				out[n++] = suffix[code];
				old = code;
				first = code;
				continue;
			}
			int in = code;
			int top = 0;
			// This is the code being defined right now: it stands for the previous string plus
			// that string's own first byte.
			if (code == available) {
				stack[top++] = (byte) first;
				code = old;
			}
			// Walks the prefix chain back to a root, pushing suffixes so the stack holds the
			// string reversed.
			while (code > clear) {
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xff;
			stack[top++] = (byte) first;
			// Once 4096 entries exist the table is frozen, and codes stay 12 bits until the next
			// clear.
			if (available < MAX_CODES) {
				prefix[available] = (short) old;
				suffix[available] = (byte) first;
				available++;
				// Code width grows when the next free code no longer fits: with 3-bit codes,
				// reaching 8 entries switches to 4 bits.
				if (available == (1 << codeSize) && codeSize < 12) {
					codeSize++;
				}
			}
			old = in;
			// Pops the string in forward order and drops any bytes past npix.
			while (top > 0 && n < npix) {
				out[n++] = stack[--top];
			}
		}
		return out;
	}
}
