// Stand-in for androidx.renderscript's ScriptIntrinsicBlur, which no registry here serves: only the members this app calls.
// The Gaussian blur itself is JH Labs' GaussianFilter (com.jhlabs:filters), a pass each way on the ARGB pixels,
// edges clamped.
package androidx.renderscript;

import com.jhlabs.image.ConvolveFilter;
import com.jhlabs.image.GaussianFilter;

import java.awt.image.Kernel;

public class ScriptIntrinsicBlur {

    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        // The element is ignored here; androidx.renderscript rejects any element other than U8 or
        // U8_4.
        return new ScriptIntrinsicBlur();
    }

    /** Accepts a radius above 0 and up to 25. */
    public void setRadius(float radius) {
        if (!(radius > 0f && radius <= 25f)) {
            // androidx.renderscript throws RSIllegalArgumentException here instead, which is not
            // an IllegalArgumentException.
            throw new IllegalArgumentException("radius must be in (0, 25]: " + radius);
        }
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /** Blurs the input's pixels into the output, which must have the same size. */
    public void forEach(Allocation output) {
        int w = input.width;
        int h = input.height;
        if (output.width != w || output.height != h) {
            throw new IllegalArgumentException("output size differs from the input's");
        }
        Kernel kernel = GaussianFilter.makeKernel(radius);
        int[] transposed = new int[w * h];
        // Each pass blurs the rows and transposes, so the second pass blurs the columns
        GaussianFilter.convolveAndTranspose(kernel, input.pixels, transposed, w, h, true, true, false,
                ConvolveFilter.CLAMP_EDGES);
        GaussianFilter.convolveAndTranspose(kernel, transposed, output.pixels, h, w, true, false, true,
                ConvolveFilter.CLAMP_EDGES);
    }
}
