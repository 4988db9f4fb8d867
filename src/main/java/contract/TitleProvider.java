/*
 * Single-method contract for anything that can supply a title string.
 */
package contract;

public interface TitleProvider {
    String getTitle();
}
