package unnamed;

public class StockItem implements Item {
    private float size;
    private float extra;
    private float change;
    private float ratio;
    private String label;
    private int index;
    private boolean selected;

    public StockItem(float size, float extra, float change, float ratio, String label) {
        this.size = size;
        this.extra = extra;
        this.change = change;
        this.ratio = ratio;
        this.label = label;
    }

    @Override
    public float getSize() {
        return size;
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
    public float getChange() {
        return change;
    }

    @Override
    public float getRatio() {
        return ratio;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getIndex() {
        return index;
    }

    public float getExtra() {
        return extra;
    }

    public boolean isSelected() {
        return selected;
    }
}
