/*
 * Logs in to the stub server, opens the demo page and uses its b entry, then checks that an
 * ACTION_VIEW intent for the loopback address was started and that the activity is finishing. A
 * replacement SecurityManager is installed only around that use: it allows every permission check,
 * but records the System.exit status and throws instead, so the test JVM lives on. The previous
 * manager is restored in finally even when the wait fails.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.Device;
import stubs.GameServer;

/**
 * A b: link starts the browser on its address, and the app ends itself. The test JVM must live on,
 * so the final System.exit is refused (and recorded) while the link is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class FormBrowserTest {

    /**
     * volatile so the status written in checkExit is seen by the waiting lambda; -1 means no exit
     * was tried.
     */
    static volatile int exitStatus = -1;

    @Test
    public void browserLinkOpensTheAddressAndEnds() throws Exception {
        final GameServer server = FormSteps.server();
        final Device d = Device.start();
        FormSteps.login(d, "guest", "123456");
        FormSteps.use(d, "send:demo");
        FormSteps.page(d, "控件演示");
        final SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(final Permission p) {
            }

            @Override
            public void checkPermission(final Permission p, final Object context) {
            }

            @Override
            public void checkExit(final int status) {
                exitStatus = status;
                throw new SecurityException("exit refused in the test");
            }
        });
        try {
            FormSteps.use(d, "b");
            d.waitFor(() -> exitStatus == 0, 5000);
        } finally {
            System.setSecurityManager(before);
        }
        // Robolectric records activities started through startActivity, and this returns the next
        // one.
        final Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/", browser.getDataString());
        assertTrue(d.activity.isFinishing());
        server.close();
    }
}
