// Stand-in for androidx.renderscript's Allocation (see RenderScript.java): a block of ARGB pixels.
package androidx.renderscript;

import android.graphics.Bitmap;

public class Allocation {

    public static final int USAGE_SCRIPT = 0x0001;

    public enum MipmapControl {
        MIPMAP_NONE, MIPMAP_FULL, MIPMAP_ON_SYNC_TO_TEXTURE
    }

    final Type type;
    final int[] pixels;

    private Allocation(Type type) {
        this.type = type;
        this.pixels = new int[type.x * type.y];
    }

    /**
     * Mips and usage are ignored here; RenderScript honours both when it creates the allocation.
     */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap b, MipmapControl mips, int usage) {
        Allocation allocation = new Allocation(new Type(b.getWidth(), b.getHeight()));
        b.getPixels(allocation.pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return allocation;
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public Type getType() {
        return type;
    }

    public void copyTo(Bitmap b) {
        b.setPixels(pixels, 0, type.x, 0, 0, type.x, type.y);
    }

    public void destroy() {
    }
}
