/*
 * Price item that holds close, open, high and low values plus a label. It also carries an index
 * assigned later through setIndex and a selection flag.
 */
package unnamed;

public class StockItem implements Item {
    private float close;
    private float open;
    private float high;
    private float low;
    private String label;
    /**
     * Stays 0 until setIndex is called.
     */
    private int index;
    private boolean selected;

    public StockItem(float close, float open, float high, float low, String label) {
        this.close = close;
        this.open = open;
        this.high = high;
        this.low = low;
        this.label = label;
    }

    /**
     * The close value doubles as the size, so code that works on Sized sees the closing price.
     */
    @Override
    public float getSize() {
        return close;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public float getHigh() {
        return high;
    }

    @Override
    public float getLow() {
        return low;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getIndex() {
        return index;
    }

    public float getOpen() {
        return open;
    }

    public boolean isSelected() {
        return selected;
    }
}
