package SOAR2R.runtime.lang;

/**
 * Stand-in for the SOAR2R runtime string value, an outside library that cannot be had: an
 * immutable text whose equal texts give equal values.
 */
public final class StringValue {
	private final String text;

	public StringValue(String text) {
		this.text = text;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof StringValue && ((StringValue) other).text.equals(text);
	}

	@Override
	public int hashCode() {
		return text.hashCode();
	}

	@Override
	public String toString() {
		return text;
	}
}
