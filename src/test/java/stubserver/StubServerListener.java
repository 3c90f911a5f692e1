/*
 * testRunStarted fires once per JUnit run, so StubServer.start is called a single time however
 * many test classes follow.
 */
package stubserver;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Brings up the stand-in server (stubs/stubserver) once before the tests run; registered in the
 * pom's surefire configuration.
 */
public class StubServerListener extends RunListener {
	@Override
	public void testRunStarted(Description description) {
		StubServer.start();
	}
}
