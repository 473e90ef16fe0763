/*
 * Decodes a whole GIF in one call to read and keeps every frame as a full-canvas ARGB bitmap,
 * together with its delay. The header fixes the canvas size and the global colour table.
 * readContents then walks the blocks. Graphic control extensions set disposal, transparency and
 * delay for the next image only, and readImage clears them after use. Each image is LZW-decoded
 * into colour indexes, drawn onto the shared canvas after the previous frame's disposal is
 * applied, and copied into a bitmap. The loop count comes from the NETSCAPE2.0 application
 * extension.
 */
package com.dorlebex.sdk.api.gif.decoder;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Decodes a GIF (87a/89a) into full frames: LZW image data, global and local colour tables,
 * transparency, interlacing, frame delays, disposal methods and the NETSCAPE loop count.
 */
public class GifDecoder {

    public static final int STATUS_OK = 0;
    public static final int STATUS_FORMAT_ERROR = 1;
    public static final int STATUS_OPEN_ERROR = 2;

    /**
     * 4096 is the size of the 12-bit LZW code table, which limits the prefix, suffix and stack
     * arrays.
     */
    private static final int MAX_STACK_SIZE = 4096;

    private InputStream mIn;
    private int mStatus;
    private int mWidth;
    private int mHeight;
    private int[] mGlobalColorTable;
    private int mBackgroundIndex;
    /**
     * This stays at 1 unless a NETSCAPE2.0 block sets it.
     */
    private int mLoopCount = 1;

    private final ArrayList<Bitmap> mFrames = new ArrayList<>();
    private final ArrayList<Integer> mDelays = new ArrayList<>();
    private int[] mCanvas;

    // graphic control values of the next image
    private int mDisposal;
    /**
     * The disposal method and rectangle of the previous frame are kept so that disposePrevious can
     * clear that area before the next frame is drawn.
     */
    private int mLastDisposal;
    private boolean mTransparency;
    private int mTransIndex;
    private int mDelay;
    private int[] mLastRect;

    /**
     * The largest data sub-block holds 255 bytes, because its size is a single byte.
     */
    private final byte[] mBlock = new byte[256];
    private int mBlockSize;

    /** Reads the whole GIF; returns STATUS_OK or an error status. */
    public int read(InputStream is) {
        // Every piece of state is reset, so the same decoder can read a second GIF without frames
        // or settings left over from the first.
        mFrames.clear();
        mDelays.clear();
        mGlobalColorTable = null;
        mLoopCount = 1;
        mLastDisposal = 0;
        mLastRect = null;
        mDisposal = 0;
        mTransparency = false;
        mDelay = 0;
        mStatus = STATUS_OK;
        if (is == null) {
            return mStatus = STATUS_OPEN_ERROR;
        }
        // The many single-byte reads go through a buffer unless the stream already is one.
        mIn = is instanceof BufferedInputStream ? is : new BufferedInputStream(is);
        try {
            readHeader();
            if (mStatus == STATUS_OK) {
                readContents();
            }
        } catch (Exception e) {
            mStatus = STATUS_FORMAT_ERROR;
        } finally {
            try {
                // The stream passed in is closed on success and on failure alike.
                is.close();
            } catch (IOException ignored) {
            }
        }
        // A file that parses but contains no image counts as a format error.
        if (mFrames.isEmpty() && mStatus == STATUS_OK) {
            mStatus = STATUS_FORMAT_ERROR;
        }
        return mStatus;
    }

    public int getFrameCount() {
        return mFrames.size();
    }

    /** 0 means forever. */
    public int getLoopCount() {
        return mLoopCount;
    }

    public Bitmap getFrame(int index) {
        return index >= 0 && index < mFrames.size() ? mFrames.get(index) : null;
    }

    /** The frame's delay in milliseconds. */
    public int getDelay(int index) {
        return index >= 0 && index < mDelays.size() ? mDelays.get(index) : 0;
    }

    private void readHeader() throws IOException {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            id.append((char) read());
        }
        // Only the "GIF" prefix is checked. The version characters that follow it are accepted
        // whatever they are.
        if (!id.toString().startsWith("GIF")) {
            mStatus = STATUS_FORMAT_ERROR;
            return;
        }
        mWidth = readShort();
        mHeight = readShort();
        int packed = read();
        boolean hasGlobalTable = (packed & 0x80) != 0;
        // The low three bits n give 2^(n+1) entries. Example: n = 7 gives 256 colours.
        int globalTableSize = 2 << (packed & 7);
        mBackgroundIndex = read();
        read(); // pixel aspect ratio
        if (hasGlobalTable) {
            mGlobalColorTable = readColorTable(globalTableSize);
        }
        // The canvas holds the composed picture across frames and is indexed y * width + x.
        mCanvas = new int[mWidth * mHeight];
    }

    private void readContents() throws IOException {
        while (mStatus == STATUS_OK) {
            int code = read();
            // 0x2C begins an image descriptor. 0x21 begins an extension, whose next byte is its
            // label: 0xF9 for graphic control, 0xFF for an application block.
            if (code == 0x2C) {
                readImage();
            } else if (code == 0x21) {
                int label = read();
                if (label == 0xF9) {
                    readGraphicControl();
                } else if (label == 0xFF) {
                    readBlock();
                    // The first sub-block holds the eleven-character application name and code,
                    // which decides whether the loop count follows.
                    String app = new String(mBlock, 0, Math.min(11, mBlockSize), "US-ASCII");
                    if (app.equals("NETSCAPE2.0")) {
                        readNetscapeExtension();
                    } else {
                        skip();
                    }
                } else {
                    skip();
                }
            } else if (code == 0x3B || code == -1) {
                return;
            } else if (code != 0) {
                mStatus = STATUS_FORMAT_ERROR;
            }
        }
    }

    private void readGraphicControl() throws IOException {
        read(); // block size
        int packed = read();
        // The disposal method is bits 2 to 4 and transparency is bit 0. Example: packed 0x09 gives
        // disposal 2 with transparency on.
        mDisposal = (packed & 0x1C) >> 2;
        mTransparency = (packed & 1) != 0;
        // GIF delays are in hundredths of a second. Example: 5 becomes 50 ms.
        mDelay = readShort() * 10;
        mTransIndex = read();
        read(); // block terminator
    }

    private void readNetscapeExtension() throws IOException {
        do {
            readBlock();
            if (mBlockSize >= 3 && mBlock[0] == 1) {
                // A sub-block whose id is 1 carries a little-endian loop count. Example: bytes
                // 1,0,0 give 0, which means forever.
                mLoopCount = (mBlock[1] & 0xff) | ((mBlock[2] & 0xff) << 8);
            }
        } while (mBlockSize > 0);
    }

    private void readImage() throws IOException {
        int ix = readShort();
        int iy = readShort();
        int iw = readShort();
        int ih = readShort();
        int packed = read();
        boolean hasLocalTable = (packed & 0x80) != 0;
        boolean interlace = (packed & 0x40) != 0;
        // A local colour table replaces the global one for this image only.
        int[] colorTable = hasLocalTable ? readColorTable(2 << (packed & 7)) : mGlobalColorTable;
        if (colorTable == null) {
            mStatus = STATUS_FORMAT_ERROR;
            return;
        }
        int savedColor = 0;
        // The transparent entry is set to 0 for a moment. Table colours are always opaque (alpha
        // 0xff), so 0 can only mean transparent, and drawPixels skips it. The entry is restored
        // after drawing.
        if (mTransparency && mTransIndex < colorTable.length) {
            savedColor = colorTable[mTransIndex];
            colorTable[mTransIndex] = 0;
        }
        byte[] pixels = decodeImageData(iw * ih);
        skip();

        disposePrevious();
        // Disposal 3 means restore to previous, so the canvas is saved before this image is drawn
        // onto it.
        int[] before = mDisposal == 3 ? mCanvas.clone() : null;
        drawPixels(pixels, colorTable, ix, iy, iw, ih, interlace);
        // The bitmap is a copy of the whole canvas, so later drawing does not change frames
        // already stored.
        mFrames.add(Bitmap.createBitmap(mCanvas, mWidth, mHeight, Bitmap.Config.ARGB_8888));
        mDelays.add(mDelay);
        if (mTransparency && mTransIndex < colorTable.length) {
            colorTable[mTransIndex] = savedColor;
        }
        mLastDisposal = mDisposal;
        mLastRect = new int[]{ix, iy, iw, ih};
        // After restoring, nothing more has to be cleared for the next frame, so its last disposal
        // is reset to 0.
        if (before != null) {
            mCanvas = before;
            mLastDisposal = 0;
        }
        mDisposal = 0;
        mTransparency = false;
        mDelay = 0;
    }

    /** Disposal 2 of the previous frame clears its area to the background. */
    private void disposePrevious() {
        if (mLastDisposal == 2 && mLastRect != null) {
            int color = 0;
            // The area is cleared to the background colour, or to fully transparent when the next
            // image uses transparency or there is no usable background entry.
            if (!mTransparency && mGlobalColorTable != null && mBackgroundIndex < mGlobalColorTable.length) {
                color = mGlobalColorTable[mBackgroundIndex];
            }
            // The loop bounds are clipped to the canvas, so a rectangle that reaches past the edge
            // writes only inside it.
            for (int y = mLastRect[1]; y < Math.min(mHeight, mLastRect[1] + mLastRect[3]); y++) {
                for (int x = mLastRect[0]; x < Math.min(mWidth, mLastRect[0] + mLastRect[2]); x++) {
                    mCanvas[y * mWidth + x] = color;
                }
            }
        }
    }

    private void drawPixels(byte[] pixels, int[] colorTable, int ix, int iy, int iw, int ih, boolean interlace) {
        int pass = 1;
        int inc = 8;
        int iline = 0;
        for (int i = 0; i < ih; i++) {
            int line = i;
            if (interlace) {
                // Interlaced rows are stored in four passes: every 8th row from 0, every 8th from
                // 4, every 4th from 2, and every 2nd from 1. Example: with 10 rows the order is
                // 0,8,4,2,6,1,3,5,7,9.
                if (iline >= ih) {
                    pass++;
                    if (pass == 2) {
                        iline = 4;
                    } else if (pass == 3) {
                        iline = 2;
                        inc = 4;
                    } else if (pass == 4) {
                        iline = 1;
                        inc = 2;
                    }
                }
                line = iline;
                iline += inc;
            }
            int y = iy + line;
            // Rows below the canvas are skipped. The decoded row i is still consumed, so later
            // rows keep their place.
            if (y >= mHeight) {
                continue;
            }
            for (int x = 0; x < iw; x++) {
                int dx = ix + x;
                // Pixels past the right edge are dropped for the rest of this row.
                if (dx >= mWidth) {
                    break;
                }
                int index = pixels[i * iw + x] & 0xff;
                if (index < colorTable.length) {
                    int color = colorTable[index];
                    // A transparent pixel leaves whatever the canvas already shows at that spot.
                    if (color != 0) {
                        mCanvas[y * mWidth + dx] = color;
                    }
                }
            }
        }
    }

    /** LZW decoding of one image's data sub-blocks into colour indexes. */
    private byte[] decodeImageData(int pixelCount) throws IOException {
        byte[] pixels = new byte[pixelCount];
        short[] prefix = new short[MAX_STACK_SIZE];
        byte[] suffix = new byte[MAX_STACK_SIZE];
        byte[] stack = new byte[MAX_STACK_SIZE + 1];

        // The minimum code size. Example: 8 gives clear code 256, end code 257, a first free code
        // of 258 and a starting width of 9 bits.
        int dataSize = read();
        int clear = 1 << dataSize;
        int endOfInformation = clear + 1;
        int available = clear + 2;
        int oldCode = -1;
        int codeSize = dataSize + 1;
        // The mask keeps the low codeSize bits of the bit buffer.
        int codeMask = (1 << codeSize) - 1;
        for (int code = 0; code < clear; code++) {
            prefix[code] = 0;
            suffix[code] = (byte) code;
        }
        int datum = 0;
        int bits = 0;
        int count = 0;
        int first = 0;
        int top = 0;
        int pi = 0;
        int bi = 0;
        while (pi < pixelCount) {
            if (top == 0) {
                if (bits < codeSize) {
                    if (count == 0) {
                        count = readBlock();
                        if (count <= 0) {
                            break;
                        }
                        bi = 0;
                    }
                    // Codes are packed least-significant bit first, so each new byte goes above
                    // the bits still held. A data stream that ends early leaves the remaining
                    // pixels at index 0.
                    datum += (mBlock[bi] & 0xff) << bits;
                    bits += 8;
                    bi++;
                    count--;
                    continue;
                }
                // Takes the next code from the low bits and removes it from the buffer.
                int code = datum & codeMask;
                datum >>= codeSize;
                bits -= codeSize;
                // A code beyond the next free slot cannot be valid, so decoding stops, as it does
                // at the end code.
                if (code > available || code == endOfInformation) {
                    break;
                }
                if (code == clear) {
                    codeSize = dataSize + 1;
                    codeMask = (1 << codeSize) - 1;
                    available = clear + 2;
                    oldCode = -1;
                    continue;
                }
                if (oldCode == -1) {
                    stack[top++] = suffix[code];
                    oldCode = code;
                    first = code;
                    continue;
                }
                int inCode = code;
                // A code equal to the next free slot is the case where the string is the previous
                // string plus its own first character, so that character is pushed first.
                if (code == available) {
                    stack[top++] = (byte) first;
                    code = oldCode;
                }
                // Walks the prefix chain back to a root code, pushing suffixes. The string
                // therefore comes off the stack in forward order.
                while (code > clear) {
                    stack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xff;
                // Once the table is full no new entry is added, and decoding of this image stops.
                if (available >= MAX_STACK_SIZE) {
                    break;
                }
                stack[top++] = (byte) first;
                prefix[available] = (short) oldCode;
                suffix[available] = (byte) first;
                available++;
                // The width grows when the next free code reaches a power of two. Example: at 512
                // the mask goes from 511 to 1023, which is 10 bits. Growth stops at 12 bits.
                if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
                    codeSize++;
                    codeMask += available;
                }
                oldCode = inCode;
            }
            // Each pass of the loop emits one pixel from the stack. A new code is read only when
            // the stack is empty.
            top--;
            pixels[pi++] = stack[top];
        }
        return pixels;
    }

    private int[] readColorTable(int size) throws IOException {
        int[] table = new int[size];
        for (int i = 0; i < size; i++) {
            int r = read();
            int g = read();
            int b = read();
            // Each RGB triplet becomes an opaque ARGB value.
            table[i] = 0xff000000 | (r << 16) | (g << 8) | b;
        }
        return table;
    }

    private int read() throws IOException {
        return mIn.read();
    }

    private int readShort() throws IOException {
        // GIF numbers are little-endian: the low byte comes first.
        return read() | (read() << 8);
    }

    /** Reads one data sub-block into mBlock; returns its size (0 at the terminator). */
    private int readBlock() throws IOException {
        mBlockSize = read();
        if (mBlockSize <= 0) {
            mBlockSize = 0;
            return 0;
        }
        int n = 0;
        // A read may return fewer bytes than asked for, so the loop repeats until the whole
        // sub-block is in. End of stream throws, which read turns into a format error.
        while (n < mBlockSize) {
            int count = mIn.read(mBlock, n, mBlockSize - n);
            if (count == -1) {
                throw new IOException("Truncated GIF block");
            }
            n += count;
        }
        return mBlockSize;
    }

    /** Skips data sub-blocks up to the terminator. */
    private void skip() throws IOException {
        do {
            readBlock();
        } while (mBlockSize > 0);
    }
}
