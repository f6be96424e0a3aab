/*
 * Prints the screen a new install settles on: freshInstall wipes state, launch follows the splash
 * to that screen, and describe() renders it; the test asserts nothing.
 */
package cicero.minhasfinancas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app from its launcher (SplashActivity_) as on a new install, follows the activities
 * it opens until the screen settles, and prints that screen: its class, title, the texts shown and
 * the drawer's items.
 *
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dtest.redirect=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AppStarter.freshInstall();
        AppStarter app = new AppStarter();
        app.launch();
        System.out.println(app.describe());
    }
}
