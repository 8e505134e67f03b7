/*
 * Wraps an Android Canvas, a shared Paint and an off-screen ARGB bitmap buffer into the game's
 * drawing surface. The constructors size the buffer, create an anti-aliased paint and, when a
 * canvas is passed, bind it to the buffer with setBitmap, so later draws through that canvas land
 * in the buffer. Image helpers decode resources into BitmapImage objects, optionally stored in an
 * ImageCache, and draw them with optional alignment, rotation and scale. Text helpers draw
 * anchored strings or wrap text one character at a time. Colour, alpha, style and text size live
 * on the one paint and carry from call to call, and textHeight must be refreshed whenever the text
 * size changes.
 */
package app.game.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.Log;

import java.util.ArrayList;

public class BitmapCanvas extends DrawingBase {
    public static final PorterDuffXfermode darkenMode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
    public static final PorterDuffXfermode lightenMode = new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN);
    public static final PorterDuffXfermode multiplyMode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
    public static final PorterDuffXfermode screenMode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
    public static final PorterDuffXfermode dstInMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    public static final PorterDuffXfermode dstOutMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    public static final PorterDuffXfermode xorMode = new PorterDuffXfermode(PorterDuff.Mode.XOR);
    /**
     * xfermodes, porterDuffModes and modeNames are parallel arrays of 16 entries: one index picks
     * the same Porter-Duff mode in each, from Clear at 0 to Screen at 15, so reordering one means
     * reordering all three.
     */
    public static final Xfermode[] xfermodes = new Xfermode[] { new PorterDuffXfermode(PorterDuff.Mode.CLEAR), new PorterDuffXfermode(PorterDuff.Mode.SRC), new PorterDuffXfermode(PorterDuff.Mode.DST), new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER), new PorterDuffXfermode(PorterDuff.Mode.DST_OVER), new PorterDuffXfermode(PorterDuff.Mode.SRC_IN), new PorterDuffXfermode(PorterDuff.Mode.DST_IN), new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT), new PorterDuffXfermode(PorterDuff.Mode.DST_OUT), new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP), new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP), new PorterDuffXfermode(PorterDuff.Mode.XOR), new PorterDuffXfermode(PorterDuff.Mode.DARKEN), new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN), new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY), new PorterDuffXfermode(PorterDuff.Mode.SCREEN) };
    public static final PorterDuff.Mode[] porterDuffModes = new PorterDuff.Mode[] { PorterDuff.Mode.CLEAR, PorterDuff.Mode.SRC, PorterDuff.Mode.DST, PorterDuff.Mode.SRC_OVER, PorterDuff.Mode.DST_OVER, PorterDuff.Mode.SRC_IN, PorterDuff.Mode.DST_IN, PorterDuff.Mode.SRC_OUT, PorterDuff.Mode.DST_OUT, PorterDuff.Mode.SRC_ATOP, PorterDuff.Mode.DST_ATOP, PorterDuff.Mode.XOR, PorterDuff.Mode.DARKEN, PorterDuff.Mode.LIGHTEN, PorterDuff.Mode.MULTIPLY, PorterDuff.Mode.SCREEN };
    public static final String[] modeNames = new String[] { "Clear", "Src", "Dst", "SrcOver", "DstOver", "SrcIn", "DstIn", "SrcOut", "DstOut", "SrcATop", "DstATop", "Xor", "Darken", "Lighten", "Multiply", "Screen" };
    public Context context;
    public int height;
    Rect bounds;
    public Bitmap buffer;
    public Canvas canvas;
    public int width;
    public int originX;
    public int originY;
    public Paint paint;
    /**
     * Line height in pixels from the paint's ascent to its descent; drawText uses it for vertical
     * anchoring.
     */
    public int textHeight;
    public Matrix transform;

	public Canvas getCanvas() { return this.canvas; }
    
    public void restoreCanvas()
    {
    	try {
    		System.out.println("cnt="+this.canvas.getSaveCount());
    		// Pops every saved state back to the canvas's first level; a failure, such as a
    		// missing canvas, is logged rather than thrown.
    		this.canvas.restoreToCount(1);
    	} catch (Exception e) {
    		Log.e("g init error", "e="+e);
    	}
    }

    public BitmapCanvas() {
    }

    public BitmapCanvas(Canvas canvas, int x, int y, int width, int height) {
        // A null canvas leaves this.canvas unset, so the buffer is created but bound to nothing
        // and the draw methods need a canvas assigned before use.
        if (canvas != null)
            this.canvas = canvas;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.bounds = new Rect(x, y, x + width, y + height);
        this.originX = x;
        this.originY = y;
        this.width = width;
        this.height = height;
        Log.d(toString(), y + " " + this.width + " " + this.height + " " + this.buffer);
        // This constructor always allocates an ARGB_8888 buffer; the other one takes the bitmap
        // config from its caller.
        resetBuffer();
        this.transform = new Matrix();
        updateTextHeight();
    }

    public BitmapCanvas(Canvas canvas, int width, int height, Bitmap.Config config) {
        if (canvas != null)
            this.canvas = canvas;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.bounds = new Rect(0, 0, width, height);
        this.originX = 0;
        this.originY = 0;
        this.width = width;
        this.height = height;
        recreateBuffer(config);
        this.transform = new Matrix();
        updateTextHeight();
    }

    // Maps value in [0, max] proportionally onto [0, range].
    int scaleValue(int value, int max, int range) {
		// Multiplies before dividing so small ratios survive integer division: value 3, max 10,
		// range 40 gives 40 * 3 / 10 = 12; any value above max clamps to range.
		if (value == 0) {
			return 0;
		} else if (value > max) {
			return range;
		} else {
			return range * value / max;
		}
	}

    public BitmapImage createImage(int width, int height) {
        BitmapImage image = new BitmapImage();
		// Any exception from createBitmap, for example for a zero or negative size, yields null
		// instead of an image.
		try {
			image.bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			image.width = width;
			image.height = height;
			return image;
		} catch (Exception e) {
		}
		return null;
    }

    /**
     * Decodes the resource, resizes it to width by height and recycles the decoded original. Any
     * exception, including a null decode failing at getWidth, returns null. With a cache, the
     * result is stored under ID_<resId>_<width>_<height>, and after the try block the image of the
     * last entry in cache.entries is returned.
     */
    public BitmapImage loadScaledImage(int resId, int width,	int height, ImageCache cache) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			Bitmap bitmap = BitmapFactory.decodeResource(this.context.getResources(), resId, options);
			Bitmap scaled;
			// createScaledBitmap may hand back the source itself when the size already matches.
			// Copying keeps scaled separate, so recycling bitmap below cannot invalidate it.
			if ((bitmap.getWidth() == width)
					&& (bitmap.getHeight() == height)) {
				scaled = bitmap.copy(Bitmap.Config.ARGB_8888, false);
			} else {
				scaled = Bitmap.createScaledBitmap(bitmap,width, height, true);
			}
			// Recycled only after scaled exists.
			bitmap.recycle();
			if (cache == null) {
				return new BitmapImage(scaled);
			}else{	
				cache.store(scaled, "ID_" + resId + "_" + width + "_" + height);
			}
		} catch (Exception e) {
			return null;
		}
		ArrayList<ImageCache.CacheEntry> entries = cache.entries;
		return entries.get(entries.size() - 1).image;
	}

    /**
     * Same flow as loadScaledImage without resizing: the cache key is ID_<resId>, and the returned
     * image is again taken from the last entry of cache.entries.
     */
    public BitmapImage loadImage(int resId, ImageCache cache) {
		try { 
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			
			if (cache == null) {
				return new BitmapImage(BitmapFactory.decodeResource(this.context.getResources(), resId, options));
			}else{
				cache.store(BitmapFactory.decodeResource(this.context.getResources(), resId, options),"ID_" + resId);
			}
		} catch (Exception e) {
			return null;
		}
		ArrayList<ImageCache.CacheEntry> entries = cache.entries;
		return entries.get(entries.size() - 1).image;
	}

    public void setTextStyle(float textSize, float textScaleX) {
        this.paint.setTextSize(textSize);
        this.paint.setTextScaleX(textScaleX);
        updateTextHeight();
    }

    public void fillBackground(int color) {
        // Mode SRC replaces every pixel, alpha included, instead of blending the colour over what
        // is already there.
        this.canvas.drawColor(color, PorterDuff.Mode.SRC);
    }

    public void fillRect(int x, int y, int width, int height) {
        this.paint.setStyle(Paint.Style.FILL);
        this.canvas.drawRect(x, y, x + width,	y + height, this.paint);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Recycles the old bitmap before allocating a new one at the current width and height, then
     * rebinds the canvas so later draws reach the new bitmap rather than the recycled one.
     */
    public void recreateBuffer(Bitmap.Config config) {
        if (this.buffer != null) {
            System.out.println("renew graphic buffer");
            this.buffer.recycle();
            this.buffer = null;
            System.gc();
        }
        this.buffer = Bitmap.createBitmap(this.width, this.height, config);
        if (this.canvas != null)
            this.canvas.setBitmap(this.buffer);
    }

    public void drawImageAt(BitmapImage img, int x, int y) {
        // The source is the image's sub-region starting at srcX, srcY; the destination has the
        // same size at (x, y), so the region is drawn unscaled.
        this.canvas.drawBitmap(img.bitmap, new Rect(img.srcX, img.srcY, img.srcX + img.width, img.srcY + img.height), new RectF(x, y, x + img.width, y + img.height), this.paint);
    }

    public void drawImage(BitmapImage img, float x, float y) {
        this.canvas.drawBitmap(img.bitmap, new Rect(img.srcX, img.srcY, img.srcX + img.width, img.srcY + img.height), new RectF(x, y, x + img.width, y + img.height), this.paint);
    }

    // alignFlags: bits 0-1 horizontal (1 = center, 2 = right), bits 2-3 vertical (1 = center, 2 = bottom).
    public void drawImageAligned(BitmapImage img, float x, float y, int alignFlags) {
        // Example: flags 5 (binary 0101) centre both ways, so a 40 by 20 image at (100, 50) is
        // drawn from (80, 40); a field value of 3 leaves that coordinate as given.
        int align = alignFlags & 0x3;
		if (align != 0) {
			if (align == 1) {
				x -= (img.width >> 1);
			} else if (align == 2) {
				x -= img.width;
			}
		}
        align = alignFlags >> 2 & 0x3;
		if (align != 0) {
			if (align == 1) {
				y -= (img.height >> 1);
			} else if (align == 2) {
				y -= img.height;
			}
		}
        this.canvas.drawBitmap(img.bitmap, new Rect(img.srcX, img.srcY, img.srcX + img.width, img.srcY + img.height), new RectF(x, y, x + img.width,  y + img.height), this.paint);
    }

    public void drawImageAnchored(BitmapImage img, int x, int y, int alignFlags) {
        int align = alignFlags & 0x3;
		if (align != 0) {
			if (align == 1) {
				x -= (img.width >> 1);
			} else if (align == 2) {
				x -= img.width;
			}
		}
        align = alignFlags >> 2 & 0x3;
		if (align != 0) {
			if (align == 1) {
				y -= (img.height >> 1);
			} else if (align == 2) {
				y -= img.height;
			}
		}
        this.canvas.drawBitmap(img.bitmap, new Rect(img.srcX, img.srcY, img.srcX + img.width, img.srcY + img.height), new Rect(x, y, x + img.width, y + img.height), this.paint);
    }

    public void drawImageRotatedScaled(BitmapImage img, int x, int y, int alignmentFlags, int pivotX, int pivotY, int rotationDegrees, float scaleFactor) {
        // Alignment uses the scaled size: a 40-wide image at scale 1.5 becomes 60 wide, so right
        // alignment moves x left by 60. Both sizes are truncated to int.
        int scaledWidth = (int)(img.width * scaleFactor);
		int scaledHeight = (int)(scaleFactor * img.height);
        int align = alignmentFlags & 3;
		if (align != 0) {
			if (align == 1) {
				x -= scaledWidth >> 1;
			} else if (align == 2) {
				x -= scaledWidth;
			}
		}
        align = alignmentFlags >> 2 & 3;
		if (align != 0) {
			if (align == 1) {
				y -= scaledHeight >> 1;
			} else if (align == 2) {
				y -= scaledHeight;
			}
		}
        // Brings the angle into 0 to 359 for common inputs: -90 becomes 270 and 450 becomes 90,
        // while the single addition leaves -450 at -90.
        if (rotationDegrees < 0) {
            rotationDegrees += 360;
        } else if (rotationDegrees >= 360) {
            rotationDegrees %= 360;
        }
		// save and restore limit the rotation to this one draw; the pivot is in canvas coordinates
		// and does not follow the alignment shift applied to x and y.
		this.canvas.save();
		this.canvas.rotate(rotationDegrees, pivotX, pivotY);
        this.canvas.drawBitmap(img.bitmap, new Rect(img.srcX, img.srcY, img.srcX + img.width, img.srcY + img.height), new Rect(x, y, x + scaledWidth, y + scaledHeight), this.paint);
        this.canvas.restore();
    }

    public void drawImageInRect(BitmapImage img, RectF dest) {
        this.canvas.drawBitmap(img.bitmap, new Rect(img.srcX, img.srcY, img.srcX + img.width, img.srcY + img.height), dest, this.paint);
    }

    public void drawBuffer(BitmapCanvas source, int x, int y, int width, int height) {
        // Copies a rectangle from source's buffer to the same position on this canvas, so both
        // surfaces share one coordinate space.
        this.canvas.drawBitmap(source.buffer, new Rect(x, y, x + width, y + height), new Rect(x, y, x + width, y + height), this.paint);
    }

    public void drawText(String text, int x, int y, int anchor) {
        if (text == null) {
            return;
        }
        int textWidth = (int)this.paint.measureText(text);
        // y is the top of the text: ascent is negative, so subtracting it moves down to the
        // baseline, e.g. y 10 with ascent -12 gives baseline 22. The anchor bits follow
        // drawImageAligned, with textHeight as the height.
        int baseline = (int)(y - this.paint.ascent());
		if ((anchor & 0x3) != 0) {
			if ((anchor & 0x3) == 1) {
				x -= textWidth >> 1;
			} else if ((anchor & 0x3) == 2) {
				x -= textWidth;
			}
		}
		if ((anchor >> 2 & 0x3) != 0) {
			if ((anchor >> 2 & 0x3) == 1) {
				baseline -= this.textHeight >> 1;
			} else if ((anchor >> 2 & 0x3) == 2) {
				baseline -= this.textHeight;
			}
		}
        this.canvas.drawText(text, x, baseline, this.paint);
    }

    /**
     * Lays text out one character at a time from (x, y) as the top-left corner: a newline, or a
     * glyph that would cross x + width, moves down by lineHeight and back to x, so lines can break
     * inside words.
     */
    public void drawTextWrapped(String text, int x, int y, int width, int color, int lineHeight) {
        if (text == null) {
            return;
        }
        // Colour and text size are written to the shared paint and stay set after the call
        // returns.
        this.paint.setColor(color);
        this.paint.setTextSize(lineHeight);
        updateTextHeight();
        int right = x + width;
        int lineY = y;
		int charX = x;
		for (int index = 0; index < text.length(); index++) {
			if (text.charAt(index) == '\n') {
				lineY += lineHeight;
				charX = x;
			} else {
				int charWidth = (int) this.paint.measureText(text, index, index + 1);
				// A glyph wider than the whole width still wraps once and is then drawn past the
				// right edge.
				if (charX + charWidth > right) {
					lineY += lineHeight;
					charX = x;
				}
				// Anchor 0 puts each glyph's top at lineY, and its measured width places the next
				// one.
				drawText(text.substring(index, index + 1), charX, lineY, 0);
				charX += charWidth;
			}
		}
    }

    /**
     * Lays text out exactly as drawTextWrapped does, with the same colour and size changes to the
     * shared paint.
     */
    public void drawTextWrappedSized(String text, int x, int y, int width, int height, int color, int lineHeight) {
        if (text == null) {
            return;
        }
        this.paint.setColor(color);
        this.paint.setTextSize(lineHeight);
        updateTextHeight();
        int right = x + width;
        int lineY = y;
		int charX = x;
		for (int index = 0; index < text.length(); index++) {
			if (text.charAt(index) == '\n') {
				lineY += lineHeight;
				charX = x;
			} else {
				int charWidth = (int) this.paint.measureText(text, index, index + 1);
				if (charX + charWidth > right) {
					lineY += lineHeight;
					charX = x;
				}
				drawText(text.substring(index, index + 1), charX, lineY, 0);
				charX += charWidth;
			}
		}
    }

    // Draws only the first part of the text, proportional to progress / duration.
    public void drawTextWrappedLimited(String text, int x, int y, int width, int height, int color, int lineHeight, int progress, int duration) {
        if (text == null) {
            return;
        }
        this.paint.setColor(color);
        this.paint.setTextSize(lineHeight);
        updateTextHeight();
        // limit is the number of characters to draw: progress 5 of duration 10 on 30 characters
        // gives 15, progress 0 gives none, and progress past duration draws them all.
        float limit = scaleValue(progress, duration, text.length());
        int right = x + width;
        int lineY = y;
		int charX = x;
		int index = 0;
		while (index < limit) {
			if (text.charAt(index) == '\n') {
				lineY += lineHeight;
				charX = x;
			} else {
				int charWidth = (int) this.paint.measureText(text, index, index + 1);
				if (charX + charWidth > right) {
					lineY += lineHeight;
					charX = x;
				}
				drawText(text.substring(index, index + 1), charX, lineY, 0);
				charX += charWidth;
			}
			index += 1;
		}
    }

    /**
     * Whatever the arguments, bitmap filtering is turned off and anti-aliasing on.
     */
    public void configurePaint(boolean flags, boolean forceAntiAlias) {
        paint.setFilterBitmap(false);
        paint.setAntiAlias(true);
    }

    public void setPaintAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    public void setPaintArgb(int alpha, int red, int green, int blue) {
        this.paint.setARGB(alpha, red, green, blue);
    }

    public void clearCanvas() {
    	// Transparent with SRC sets every pixel to fully transparent; the default blending mode
    	// would leave the pixels unchanged.
    	this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
    }

    public void setPaintColor(int color) {
        this.paint.setColor(color);
    }

    public void resetBuffer() {
        if (this.buffer != null) {
            System.out.println("renew graphic buffer");
            this.buffer.recycle();
            this.buffer = null;
            System.gc();
        }
        this.buffer = Bitmap.createBitmap(this.width, this.height,
                Bitmap.Config.ARGB_8888);
        if (this.canvas != null) {
            this.canvas.setBitmap(this.buffer);
        }
    }

    public void release() {
        // Paint and buffer become null, so drawing or text calls afterwards fail; the canvas
        // reference is left in place.
        this.paint = null;
        this.transform = null;
        if (this.buffer != null) {
            this.buffer.recycle();
        }
        this.buffer = null;
        System.out.println("del graphics");
    }

    public void updateTextHeight() {
        // Descent is positive and ascent negative, so the difference is the full line height:
        // ascent -12 and descent 3 give 15.
        textHeight = (int)(this.paint.descent() - this.paint.ascent());
    }
}
