/*
 * Decides whether the release notes should be shown, and builds them as HTML. The constructor
 * reads the last version code saved in the default preferences and the installed code, and
 * isFirstRun compares the two. getLog turns the raw changelog into headings, lists and paragraphs.
 * The dialog's OK button saves the installed code, so the notes are not shown again. The short
 * dialog takes only sections newer than the saved code; the full one takes all of them.
 */
package cicero.minhasfinancas.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.Html;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import cicero.minhasfinancas.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Mostra as novidades da versão (arquivo res/raw/changelog). No arquivo, "$ N" começa as notas da
 * versão de código N, "% texto" é um título, "* texto" um item e as demais linhas são texto.
 * A última versão vista fica nas preferências.
 */
public class ChangeLog {

    private static final String VERSION_KEY = "PREFS_VERSION_KEY";

    private final Context context;
    private final int lastVersion;
    private int thisVersion;

    public ChangeLog(Context context) {
        this.context = context;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        this.lastVersion = sp.getInt(VERSION_KEY, -1);
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The long version code is cast to int; if the package info cannot be read the
            // installed code is -1, so isFirstRun is false.
            this.thisVersion = (int) androidx.core.content.pm.PackageInfoCompat.getLongVersionCode(info);
        } catch (PackageManager.NameNotFoundException e) {
            this.thisVersion = -1;
        }
    }

    public int getLastVersionCode() {
        return lastVersion;
    }

    /** A versão instalada ainda não teve as novidades mostradas. */
    public boolean isFirstRun() {
        // Also true on first install, because the saved code is then -1.
        return lastVersion < thisVersion;
    }

    /** Primeira execução do app neste aparelho. */
    public boolean isFirstRunEver() {
        return lastVersion == -1;
    }

    public void updateVersionInPreferences() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(VERSION_KEY, thisVersion).apply();
    }

    public AlertDialog getLogDialog() {
        return getDialog(false);
    }

    public AlertDialog getFullLogDialog() {
        return getDialog(true);
    }

    private AlertDialog getDialog(boolean full) {
        WebView webView = new WebView(context);
        webView.loadDataWithBaseURL(null, getLog(full), "text/html", "UTF-8", null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.app_name)
                .setView(webView)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> updateVersionInPreferences());
        return builder.create();
    }

    private String getLog(boolean full) {
        StringBuilder html = new StringBuilder();
        boolean mostrar = true;
        boolean emLista = false;
        try (InputStream in = context.getResources().openRawResource(R.raw.changelog);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) continue;
                char marker = line.charAt(0);
                // Plain lines below use the whole line, first character included, since they carry
                // no marker.
                String text = line.substring(1).trim();
                if (marker == '$') {
                    if (emLista) { html.append("</ul>"); emLista = false; }
                    int version;
                    try {
                        version = Integer.parseInt(text);
                    } catch (NumberFormatException e) {
                        // A version that is not a number counts as newest, so its section is
                        // always shown.
                        version = Integer.MAX_VALUE;
                    }
                    // With a saved code of 5, a "$ 6" section is shown and a "$ 5" section is
                    // skipped in the short dialog.
                    mostrar = full || version > lastVersion;
                    continue;
                }
                if (!mostrar) continue;
                if (marker == '*') {
                    // Consecutive "*" lines share one ul, closed by the next non-item line, the
                    // next version or the end of the file.
                    if (!emLista) { html.append("<ul>"); emLista = true; }
                    html.append("<li>").append(Html.escapeHtml(text)).append("</li>");
                } else {
                    if (emLista) { html.append("</ul>"); emLista = false; }
                    if (marker == '%') html.append("<h3>").append(Html.escapeHtml(text)).append("</h3>");
                    else html.append("<p>").append(Html.escapeHtml(line)).append("</p>");
                }
            }
        } catch (Exception ignored) {
        }
        if (emLista) html.append("</ul>");
        return html.toString();
    }
}
