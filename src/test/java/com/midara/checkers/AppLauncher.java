package com.midara.checkers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/**
 * Starts the app as Android would, in its host Robolectric, and draws the screen it ends on to
 * target/screen.png. With -Dlaunch.accept=true it then taps the consent screen's accept button, as
 * a person would, and draws target/screen-after-consent.png.
 * Run it with: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        AppHost host = AppHost.launch();
        host.draw(new File("target/screen.png"));
        if (Boolean.getBoolean("launch.accept")) {
            host.click(R.id.consent_accept);
            host.draw(new File("target/screen-after-consent.png"));
        }
    }
}
