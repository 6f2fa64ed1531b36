// Stand-in for androidx.renderscript's ScriptIntrinsicBlur, which no registry here serves: only the members this app calls.
// A Gaussian blur in plain Java: sigma = radius / 2, kernel half-width ceil(radius), a horizontal
// then a vertical pass on each of A, R, G, B, edges clamped.
package androidx.renderscript;

import java.util.Arrays;

public class ScriptIntrinsicBlur {

    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    /** Accepts a radius above 0 and up to 25. */
    public void setRadius(float radius) {
        if (!(radius > 0f && radius <= 25f)) {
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
        int r = (int) Math.ceil(radius);
        float[] kernel = new float[2 * r + 1];
        float total = 0f;
        for (int k = -r; k <= r; k++) {
            kernel[k + r] = (float) Math.exp(-2.0 * k * k / (radius * radius));
            total += kernel[k + r];
        }
        int[] src = input.pixels;
        int[] result = new int[w * h];
        float[] tmp = new float[w * h];
        float[] row = new float[w];
        for (int shift = 0; shift < 32; shift += 8) {
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    float sum = 0f;
                    for (int k = -r; k <= r; k++) {
                        sum += kernel[k + r] * ((src[y * w + clamp(x + k, w)] >>> shift) & 0xff);
                    }
                    tmp[y * w + x] = sum;
                }
            }
            for (int y = 0; y < h; y++) {
                Arrays.fill(row, 0f);
                for (int k = -r; k <= r; k++) {
                    int from = clamp(y + k, h) * w;
                    float f = kernel[k + r];
                    for (int x = 0; x < w; x++) {
                        row[x] += f * tmp[from + x];
                    }
                }
                for (int x = 0; x < w; x++) {
                    int v = Math.round(row[x] / (total * total));
                    result[y * w + x] |= Math.min(255, Math.max(0, v)) << shift;
                }
            }
        }
        System.arraycopy(result, 0, output.pixels, 0, result.length);
    }

    private static int clamp(int i, int n) {
        return i < 0 ? 0 : (i >= n ? n - 1 : i);
    }
}
