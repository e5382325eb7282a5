/*
 * The start command's runner: the app on the phone stand-in (Device), beside the game server's
 * stand-in (GameServer) on this machine, playing a plain script of user actions, one a line:
 *   wait MS | tap X Y | drag X1 Y1 X2 Y2 | key CODE | text WORDS | shot FILE.png
 * Lines starting with # are comments. Run by `mvn -Pstart test -Dscript=FILE`.
 */
package stubs;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public final class DeviceRunner {

    @Test
    public void play() throws Exception {
        final String script = System.getProperty("script");
        final GameServer server = GameServer.start(GameServer.PORT);
        final Device d = Device.start();
        for (final String line : Files.readAllLines(Paths.get(script))) {
            final String[] w = line.trim().split("\\s+", 2);
            if (w[0].isEmpty() || w[0].startsWith("#")) {
                continue;
            }
            System.out.println("script: " + line);
            final String[] a = w.length > 1 ? w[1].split("\\s+") : new String[0];
            switch (w[0]) {
                case "wait":
                    d.pump(Long.parseLong(a[0]));
                    break;
                case "tap":
                    d.tap(Integer.parseInt(a[0]), Integer.parseInt(a[1]));
                    break;
                case "drag":
                    d.drag(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
                    break;
                case "key":
                    d.key(Integer.parseInt(a[0]));
                    break;
                case "text":
                    d.text(w[1]);
                    break;
                case "shot":
                    d.shot(a[0]);
                    break;
                default:
                    throw new IllegalArgumentException("unknown script line: " + line);
            }
        }
        server.close();
    }
}
