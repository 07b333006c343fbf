package params;

/**
 * A name with its value, as sent in a request's parameters.
 */
public class NameValue {
    public final String name;
    public final String value;

    public NameValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

}
