// Stand-in for androidx.renderscript's ScriptIntrinsicBlur (see RenderScript.java): blurs the
// input into the output with a box blur of the given radius, run across then down.
package androidx.renderscript;

public class ScriptIntrinsicBlur {

    private Allocation input;
    private int radius = 5;

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) {
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = Math.round(radius);
    }

    public void setInput(Allocation ain) {
        input = ain;
    }

    public void forEach(Allocation aout) {
        int w = input.type.x;
        int h = input.type.y;
        int[] across = new int[w * h];
        blur(input.pixels, across, w, h, 1, w);
        blur(across, aout.pixels, h, w, w, 1);
    }

    /** Averages each pixel with `radius` pixels either side along one direction. */
    private void blur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = in[base + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    public void destroy() {
    }
}
