// Stands in for switching the kiosk on: starts the server and serial stand-ins with the default data
// (or -Dcabinet.data=...), launches the app's launcher activity under Robolectric and prints what the
// screen shows as it checks in and for ~15 s after. Not a test (no *Test name); run it with
//   mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
package cabinet.stub;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AppStart {
    private String last = "";

    @Test
    public void run() {
        Harness.startStandIns();
        System.out.println("== stand-ins: server on 127.0.0.1:" + CabinetServer.PORT + " with " + Harness.server.dataFile()
                + ", card reader " + Harness.devices.readerPath() + ", board " + Harness.devices.boardPath()
                + ", ANDROID_ID " + Harness.server.startMachine());
        Activity first = Harness.launchApp();
        print("at start (" + first.getClass().getSimpleName() + ")");
        boolean in = Harness.waitUntil(() -> Harness.server.requests().stream().anyMatch(r -> r.contains("GetMachineInfo")), 10_000);
        Harness.tick(500);
        print(in ? "after check-in" : "no check-in request within 10 s");
        for (int s = 1; s <= 15; s++) {
            Harness.tick(1000);
            print(s + " s later");
        }
        System.out.println("== server saw: " + String.join("\n   ", Harness.server.requests()));
        System.out.println("== board saw: " + Harness.devices.commands());
        Harness.closeAppPorts();
    }

    private void print(String when) {
        String now = Harness.screen();
        if (now.equals(last)) return;
        last = now;
        System.out.println("== screen " + when + ":\n" + now);
    }
}
