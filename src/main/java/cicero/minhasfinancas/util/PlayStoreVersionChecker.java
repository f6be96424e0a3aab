/*
 * Fetches a Play Store listing over HTTP and pulls the version string out of the raw HTML by plain
 * text search, without parsing the markup.
 */
package cicero.minhasfinancas.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class PlayStoreVersionChecker {

    public static String fetchPackageVersion(String packageName) {
        String version = null;
        String output;

        try {
            URL url = new URL("https://play.google.com/store/apps/details?id=" + packageName);
            HttpURLConnection conn = (HttpURLConnection) url
                    .openConnection();

            if (conn == null) {
                return null;
            }

            conn.setConnectTimeout(5000);
            conn.setUseCaches(false);
            // No output, so the request stays a GET (setDoOutput(true) would switch it to POST).
            conn.setDoOutput(false);

            // Any non-200 response leaves output empty, so the search finds nothing and null comes
            // back.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader bufReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                String line;
                output = "";
                // Lines are joined without separators, so the search works on one continuous
                // string.
                while ((line = bufReader.readLine()) != null) {
                    output += line;
                }

                bufReader.close();
            } else {
                output = "";
            }

            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        String charVersionStart = "softwareVersion\">";
        String charVersionEnd = "<";
        int startInt = output.indexOf(charVersionStart);
        if (startInt != -1) {
            // 17 is the length of the marker softwareVersion"> so startInt lands on the first
            // character of the version text.
            startInt += 17;
            // A window of 100 characters is taken, then cut at the first "<" and trimmed.
            version = output.substring(startInt, startInt + 100);
            version = version.substring(0, version.indexOf(charVersionEnd)).trim();
        }
        return version;
    }
}
