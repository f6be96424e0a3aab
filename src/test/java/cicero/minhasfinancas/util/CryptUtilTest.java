/*
 * Round-trips a small file through CryptUtil. Known bytes are written, encrypted with a key
 * string, and shown to differ once encrypted. They are then decrypted with the same string into a
 * new file and must come back byte for byte. The plain Application in Config keeps the app's own
 * startup out of this test.
 */
package cicero.minhasfinancas.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The backup file is encrypted on the way out and decrypted on restore with the same key. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CryptUtilTest {

    /**
     * The folder and every file in it are deleted after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void encryptedBackupComesBackWhole() throws Exception {
        File backup = tmp.newFile("MinhasFinancas.s3db");
        byte[] data = "SQLite format 3 - despesas e receitas".getBytes("UTF-8");
        Files.write(backup.toPath(), data);

        File encrypted = CryptUtil.encryptFile(backup.getAbsolutePath(), "KEY_PLACEHOLDER_");
        // Only inequality with the plain bytes is asserted, not any cipher or file format.
        assertFalse(Arrays.equals(data, Files.readAllBytes(encrypted.toPath())));

        File restored = new File(tmp.getRoot(), "restored.s3db");
        // The output path is a fresh file, so the equality below cannot come from the original.
        CryptUtil.decryptFile(encrypted.getAbsolutePath(), restored.getAbsolutePath(), "KEY_PLACEHOLDER_");
        assertArrayEquals(data, Files.readAllBytes(restored.toPath()));
    }
}
