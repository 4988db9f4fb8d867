// Stand-in for the mediation SDK's test suite (com.mitavio.testsuite, its helpers under the package names its screens import):
// the type of a screen's report upload state.
package widget;

public class ReportHolder {
}
