package unnamed;

public class SimpleItem implements Item {
    private float size;
    private int index;
    private String label;
    private boolean selected;

    public SimpleItem(float size, String label, boolean selected) {
        this.size = size;
        this.label = label;
        this.selected = selected;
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
        //Do nothing
    }

    @Override
    public float getChange() {
        return size;
    }

    @Override
    public float getRatio() {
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

    public boolean isSelected() {
        return selected;
    }
}
