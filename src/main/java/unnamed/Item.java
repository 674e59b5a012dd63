package unnamed;

public interface Item extends Sized {
    void setIndex(int index);
    void setSelected(boolean selected);

    float getChange();
    float getRatio();
    String getLabel();
    int getIndex();
}
