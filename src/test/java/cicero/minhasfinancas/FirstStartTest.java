package cicero.minhasfinancas;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

import cicero.minhasfinancas.activity.LoginInicialActivity_;

/** A fresh install starts on the first-run screen, which offers the Google login. */
public class FirstStartTest extends AppTestBase {

    @Test
    public void freshInstallOpensTheFirstRunScreen() {
        Activity screen = startApp();

        assertTrue(screen instanceof LoginInicialActivity_);
        withText(screen, "Fazer login agora");
    }
}
