// Stand-in for the mediation SDK's test suite (com.mitavio.testsuite, its helpers under the package names its screens import):
// a network's test device id.
package widget;

public class TestIdInfo {
}
