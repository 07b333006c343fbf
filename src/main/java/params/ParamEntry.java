package params;

/**
 * An entry of a request's parameters; each kind of entry says how it is sent as a name and value.
 */
public abstract class ParamEntry {

    public abstract NameValue toNameValue();
}
