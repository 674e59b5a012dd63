/*
 * Holds one volume bar's size and whether it is marked up, together with the rectangle most
 * recently passed to setBounds. Sized exposes the size. The four edges stay zero until setBounds
 * is called, and they are stored exactly as given, with no checks.
 */
package unnamed;

public class VolumeBar implements Sized {
    private float size;
    private boolean up;
    private float left;
    private float top;
    private float right;
    private float bottom;

    public VolumeBar(float size, boolean up) {
        this.size = size;
        this.up = up;
    }

    @Override
    public float getSize() {
        return size;
    }

    public boolean isUp() {
        return up;
    }

    public void setBounds(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }
}
