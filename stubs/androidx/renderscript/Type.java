// Stand-in for androidx.renderscript's Type (see RenderScript.java): an allocation's size.
package androidx.renderscript;

public class Type {

    final int x;
    final int y;

    Type(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
