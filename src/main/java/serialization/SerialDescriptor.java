/*
 * Interface describing a serializable type: its name, kind, nullability, inline flag and
 * annotations, plus its elements, reached by index or name, with optional flags and per-element
 * annotations. Defaults supplies fallbacks: an empty annotation list, and false for nullable and
 * inline.
 */
package serialization;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Describes the structure of a serializable type and its elements.
 */
public interface SerialDescriptor {

    public String getSerialName();

    public LoginPromptItem getKind();

    public int getElementsCount();

    public SerialDescriptor getElementDescriptor(int index);

    public int getElementIndex(String name);

    public String getElementName(int index);

    public boolean isElementOptional(int index);

    public List getElementAnnotations(int index);

    public List getAnnotations();

    public boolean isNullable();

    public boolean isInline();

    /**
     * Each static helper takes the descriptor but ignores it and returns a constant.
     */
    abstract class Defaults {

		public static List getAnnotationsDefault(SerialDescriptor serialDescriptor) {
            return CollectionsKt.emptyList();
        }

		public static boolean isNullableDefault(SerialDescriptor serialDescriptor) {
            return false;
        }

		public static boolean isInlineDefault(SerialDescriptor serialDescriptor) {
            return false;
        }
    }
}
