// Stand-in for androidx.renderscript's Element (see RenderScript.java): the pixel type, always
// four 8-bit channels here.
package androidx.renderscript;

public class Element {

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
