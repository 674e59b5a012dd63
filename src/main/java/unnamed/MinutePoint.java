/*
 * A chart point with a fixed size, reported through Sized, and a position that stays at 0,0 until
 * setPosition is called.
 */
package unnamed;

public class MinutePoint implements Sized {
    private float size;
    private float x;
    private float y;

    public MinutePoint(float size) {
        this.size = size;
    }

    @Override
    public float getSize() {
        return size;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
