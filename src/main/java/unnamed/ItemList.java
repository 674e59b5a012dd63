package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ItemList<T extends Sized> {
    private List<T> items;
    private float width;
    private float height;

    public ItemList() {
        items = new ArrayList<T>();
    }

    public int size() {
        return items.size();
    }

    public T getItem(int index) {
        return items.get(index);
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void add(T item) {
        items.add(item);
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public boolean isEmpty() {
        return items.size() == 0;
    }

    public void clear() {
        items.clear();
    }
}
