/*
 * Bar-like item whose range runs from zero to its size, with a label and an up flag that are fixed
 * at construction.
 */
package unnamed;

public class SimpleItem implements Item {
    private float size;
    private int index;
    private String label;
    private boolean up;

    public SimpleItem(float size, String label, boolean up) {
        this.size = size;
        this.label = label;
        this.up = up;
    }

    @Override
    public float getSize() {
        return size;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * SimpleItem keeps no selection state, unlike StockItem.
     */
    @Override
    public void setSelected(boolean selected) {
        //Do nothing
    }

    @Override
    public float getHigh() {
        return size;
    }

    /**
     * The low end is always 0, so getHigh() minus getLow() equals the size; for example, size 3.5
     * gives a range from 0 to 3.5.
     */
    @Override
    public float getLow() {
        return 0f;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getIndex() {
        return index;
    }

    public boolean isUp() {
        return up;
    }
}
