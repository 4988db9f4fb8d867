package app.font;

/**
 * Declaration order sets each constant's ordinal() and the order of values() given to valueLookup.
 */
public enum FontLanguage {
	ZH,
	EN;

	private static final r8.a_2 valueLookup = r8.b_2.a(values());

	private FontLanguage() {
	}
}
