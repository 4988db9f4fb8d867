// Stand-in for the mediation SDK's test suite (com.mitavio.testsuite, its helpers under the package names its screens import):
// the mark of a screen whose views hand it their clicks.
package widget;

public interface ClickHandler {
}
