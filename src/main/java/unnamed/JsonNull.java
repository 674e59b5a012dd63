package unnamed;

/**
 * The Json null value; there is only one instance.
 */
public final class JsonNull extends JsonElement {
  public static final JsonNull INSTANCE = new JsonNull();

  private JsonNull() {
  }
}
