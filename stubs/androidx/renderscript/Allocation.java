// Stand-in for androidx.renderscript's Allocation, which no registry here serves: only the members this app calls.
// Holds a copy of a bitmap's pixels as ARGB ints.
package androidx.renderscript;

import android.graphics.Bitmap;

public class Allocation {

    public enum MipmapControl {
        MIPMAP_NONE
    }

    private static final Element ELEMENT = new Element();

    final int width;
    final int height;
    final int[] pixels;

    private Allocation(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    }

    /** The mipmap control and usage only tune native memory, so they are ignored. */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap,
            MipmapControl mips, int usage) {
        return new Allocation(bitmap);
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        return new Allocation(bitmap);
    }

    public Element getElement() {
        return ELEMENT;
    }

    /** Writes the pixels into a mutable bitmap at least as large. */
    public void copyTo(Bitmap bitmap) {
        // androidx.renderscript throws when the bitmap's size differs from the allocation's; this
        // stub accepts any bitmap large enough.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
