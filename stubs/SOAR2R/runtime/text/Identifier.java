package SOAR2R.runtime.text;

/**
 * Stand-in for the SOAR2R runtime identifier, an outside library that cannot be had: a name
 * whose text is given at creation.
 */
public final class Identifier {
	private final String text;

	public Identifier(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
