/*
 * A Sized item that also carries an index, selection state, a high-low range and a label.
 */
package unnamed;

public interface Item extends Sized {
    void setIndex(int index);
    void setSelected(boolean selected);

    float getHigh();
    float getLow();
    String getLabel();
    int getIndex();
}
