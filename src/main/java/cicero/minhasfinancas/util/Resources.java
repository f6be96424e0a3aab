/*
 * Static helpers for hashing, capitalizing, clipboard access and reading text from streams or
 * assets. The clipboard, asset and font helpers get their Context from App.getInstance(). The
 * other methods (MD5Pwd, copyToClipboard, GetSQL, readAssetLatin1) just pass their arguments on to
 * md5, copyText and readAsset.
 */
package cicero.minhasfinancas.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import cicero.minhasfinancas.App;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Scanner;

public class Resources {

    /**
     * Hashes the string's bytes in the platform default charset and prints the digest as a
     * positive BigInteger in hex; leading zero digits are dropped, so the result can be shorter
     * than 32 characters.
     */
    public static String md5(String toHash) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        BigInteger hash = new BigInteger(1, md.digest(toHash.getBytes()));
        return hash.toString(16);
    }

    /**
     * Expects at least one character: an empty string makes substring(0, 1) throw.
     */
    public static String capitalize(String doc) {
        return doc.substring(0, 1).toUpperCase() + doc.substring(1);
    }

    public static void copyText(Context context, String label, String text) {
        copyTextToClipboard(context, label, text, true);
    }

    /**
     * If the system has no clipboard service, it returns before copying, and no toast is shown.
     */
    public static void copyTextToClipboard(Context context, String label, String text, boolean toastable) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null)
            return;

        ClipData clip = ClipData.newPlainText(label, text);
        clipboard.setPrimaryClip(clip);

        if (toastable) {
            // The toast is posted to the handler from App rather than shown directly, so it runs
            // on that handler's thread whatever thread called this.
            App.getInstance().getHandler().post(() ->
                Toast.makeText(context, "Copiado para área de transferência", Toast.LENGTH_SHORT).show());
        }
    }

    public static String getClipboardText() {
        // This casts to the older android.text.ClipboardManager, which the content
        // ClipboardManager extends; an empty clipboard gives "" instead of null.
        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        CharSequence text = clipboard.getText();
        return (text == null ? "" : text).toString();
    }

    public static String readStream(InputStream inputStream) {
        // The "\A" delimiter matches only the start of input, so one next() returns the whole
        // stream as a single token.
        final Scanner scanner = new Scanner(inputStream).useDelimiter("\\A");
        // Checa por possíveis fluxos vazios.
        return scanner.hasNext() ? scanner.next() : "";
    }

    /**
     * Builds the path from the folder names: folders {"sql", "v2"} and "init.sql" give
     * "sql/v2/init.sql"; null or no folders read from the assets root.
     */
    public static String readAsset(String fileName, Charset charset, String... folders) {
        StringBuilder assetPath = new StringBuilder();
        if (folders != null ) {
            for (String folder : folders) {
                assetPath.append(folder).append("/");
            }
        }
        assetPath.append(fileName);

        try {
            InputStream is = App.getInstance().getAssets().open(assetPath.toString());
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, charset));
            StringBuilder sb = new StringBuilder();

            String line;

            while ((line = reader.readLine()) != null) {
                // Each line, including the last, ends with "\r\n", whatever line ending the asset
                // had.
                sb.append(line).append("\r\n");
            }

            reader.close();

            is.close();

            return sb.toString();
        } catch (IOException e) {
            // An IOException, such as a missing asset, becomes an unchecked RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads an asset file, on assets/{folders...}/{fileName} with ISO-8859-1 encoding.
     * @param fileName    The file name (and extension)
     * @param folders The folders (optional)
     * @return The file content
     */
    public static String readAssetLatin1(String fileName, String... folders) {
        return readAsset(fileName, StandardCharsets.ISO_8859_1, folders);
    }

    /** SQL guardado nos assets, em {folders...}/{fileName}. */
    public static String GetSQL(String[] folders, String fileName) {
        return readAssetLatin1(fileName, folders);
    }

    public static String MD5Pwd(String pwd) {
        return md5(pwd);
    }

    public static void copyToClipboard(Context context, String label, String text) {
        copyText(context, label, text);
    }

    public static android.graphics.Typeface getTypeFaceRoboto() {
        return FontUtils.getRegularFont(App.getInstance());
    }
}
