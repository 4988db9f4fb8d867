/*
 * Two language values, ZH and EN, plus a Kotlin EnumEntries list built from values().
 */
package app.font;

public enum FontLanguage {
	ZH,
	EN;

	private static final kotlin.enums.EnumEntries<FontLanguage> valueLookup = kotlin.enums.EnumEntriesKt.enumEntries(values());

	private FontLanguage() {
	}
}
