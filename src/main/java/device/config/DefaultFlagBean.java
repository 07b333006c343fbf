package device.config;

/**
 * An item of a list whose current item the ItemListListener is told about. The list and the
 * current item are only passed on, so the item carries nothing of its own.
 */
public class DefaultFlagBean {
}
