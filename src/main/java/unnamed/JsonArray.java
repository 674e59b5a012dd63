package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A class representing an array type in Json. An array is a list of  {@link JsonElement}s each
 * of which can be of a different type. This is an ordered list, meaning that the order in which
 * elements are added is preserved.
 *
 * <p>{@code add(null)} is interpreted to mean {@code add(JsonNull.INSTANCE)}.</p>
 *
 *
 * @see JsonElement
 */
public final class JsonArray extends JsonElement implements Iterable<JsonElement> {
    
  /**
   * Never holds null, because add swaps null for JsonNull.INSTANCE.
   */
  private final List<JsonElement> elements;

  /**
   * Creates an empty JsonArray.
   */
  public JsonArray() {
    // Starts empty; the list keeps insertion order.
    elements = new ArrayList<JsonElement>();
  }

  /**
   * Returns an iterator to navigate the elements of the array. Since the array is an ordered list,
   * the iterator navigates the elements in the order they were inserted.
   *
   * @return an iterator to navigate the elements of the array.
   */
  @Override
  public Iterator<JsonElement> iterator() {
    // Returns the backing list's iterator, so remove() through it changes this array.
    return elements.iterator();
  }

  /**
   * Adds the specified element to self.
   * @param element the element that needs to be added to the array.
   */
  public void add(JsonElement element) {
    if (element == null) {
      // Storing JsonNull keeps every element non-null, so the getAs methods and equals never meet
      // a null entry.
      element = JsonNull.INSTANCE;
    }
    elements.add(element);
  }


  /**
   * Convenience method to get this array as a {@link Number} if it contains a single element.
   * This method calls {@link JsonElement#getAsNumber()} on the element.
   *
   * @throws IllegalStateException if the array does not have exactly one element.
   */
  @Override public Number getAsNumber() {
    // Exactly one element is required; an empty array or one with two or more throws. For example,
    // [5] gives 5 but [5, 6] throws.
    if (elements.size() == 1) {
      return elements.get(0).getAsNumber();
    }
    throw new IllegalStateException();
  }

  /**
   * Convenience method to get this array as a {@link String} if it contains a single element.
   * This method calls {@link JsonElement#getAsString()} on the element.
   *
   * @throws IllegalStateException if the array does not have exactly one element.
   */
  @Override public String getAsString() {
    if (elements.size() == 1) {
      return elements.get(0).getAsString();
    }
    throw new IllegalStateException();
  }

  /**
   * Convenience method to get this array as a double if it contains a single element.
   * This method calls {@link JsonElement#getAsDouble()} on the element.
   *
   * @throws IllegalStateException if the array does not have exactly one element.
   */
  @Override public double getAsDouble() {
    if (elements.size() == 1) {
      return elements.get(0).getAsDouble();
    }
    throw new IllegalStateException();
  }

  /**
   * Convenience method to get this array as a long if it contains a single element.
   * This method calls {@link JsonElement#getAsLong()} on the element.
   *
   * @throws IllegalStateException if the array does not have exactly one element.
   */
  @Override public long getAsLong() {
    if (elements.size() == 1) {
      return elements.get(0).getAsLong();
    }
    throw new IllegalStateException();
  }

  /**
   * Convenience method to get this array as an integer if it contains a single element.
   * This method calls {@link JsonElement#getAsInt()} on the element.
   *
   * @throws IllegalStateException if the array does not have exactly one element.
   */
  @Override public int getAsInt() {
    if (elements.size() == 1) {
      return elements.get(0).getAsInt();
    }
    throw new IllegalStateException();
  }

  /**
   * Convenience method to get this array as a boolean if it contains a single element.
   * This method calls {@link JsonElement#getAsBoolean()} on the element.
   *
   * @throws IllegalStateException if the array does not have exactly one element.
   */
  @Override public boolean getAsBoolean() {
    if (elements.size() == 1) {
      return elements.get(0).getAsBoolean();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object o) {
    // Equal only to another JsonArray with equal elements in the same order, so [1, 2] differs
    // from [2, 1].
    return (o == this) || (o instanceof JsonArray
        && ((JsonArray) o).elements.equals(elements));
  }

  @Override
  public int hashCode() {
    // Hashes the same list that equals compares, so equal arrays hash alike.
    return elements.hashCode();
  }
}
