/*
 * Ordered list of Sized items, stored together with two independent float values, a last price and
 * a base value, which the list itself never computes.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ItemList<T extends Sized> {
    private List<T> items;
    private float lastPrice;
    private float baseValue;

    public ItemList() {
        items = new ArrayList<T>();
    }

    public int size() {
        return items.size();
    }

    /**
     * Indexes are positions in insertion order; an out-of-range index throws from the underlying
     * ArrayList.
     */
    public T getItem(int index) {
        return items.get(index);
    }

    public float getLastPrice() {
        return lastPrice;
    }

    public void setLastPrice(float lastPrice) {
        this.lastPrice = lastPrice;
    }

    public void add(T item) {
        items.add(item);
    }

    public float getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(float baseValue) {
        this.baseValue = baseValue;
    }

    public boolean isEmpty() {
        return items.size() == 0;
    }

    /**
     * Empties only the items; lastPrice and baseValue keep their values.
     */
    public void clear() {
        items.clear();
    }
}
