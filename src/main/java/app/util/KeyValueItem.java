/*
 * ParamEntry holding a plain key and value, which toNameValue turns into a NameValue pair.
 */
package app.util;

import params.NameValue;
import params.ParamEntry;

public class KeyValueItem extends ParamEntry {

	public String key = null;
	public String value = null;

	public KeyValueItem(String key, String value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public NameValue toNameValue() {
		return new NameValue(key, value);
	}
}
