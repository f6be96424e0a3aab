/*
 * Locates the app's SQLite file under the package data folder and, when it is missing, installs it
 * by copying the bundled asset of the same name, logging each step as a Crashlytics breadcrumb.
 * createDatabaseIfMissing is the entry point: it copies under a class-wide lock and, on failure,
 * deletes the partial file and records the exception instead of throwing. clearAppData deletes the
 * app's private folder except lib and clears shared preferences.
 */
package cicero.minhasfinancas.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import cicero.minhasfinancas.App;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper {
	public Context context;
	/**
	 * Built at class load from the package name App reports, so App must be initialized before
	 * this class is first touched.
	 */
	@SuppressLint({}) public static String databaseDir = "/data/data/" + App.getInstance().getAppPackageName() + "/databases/";
	public static String databaseFileName = "MinhasFinancas.s3db";
	/**
	 * Computed once from the two fields above; reassigning them later does not update it.
	 */
	public static String databasePath = databaseDir + databaseFileName;

	public DatabaseHelper(Context context)
	{
		this.context = context;
	}
	private boolean isDatabaseInstalled()
	{
		// Only existence is checked, so an empty or partial file counts as installed.
		String dbPath = context.getDatabasePath(databasePath).toString();
		return new File(dbPath).exists();
	}

	/**
	 * The cache folder's parent is the app data folder. Each child except lib is deleted
	 * recursively, then both preference stores are cleared with apply, which writes in the
	 * background.
	 */
	public static void clearAppData(Context context) {
		File cache = context.getCacheDir();
		File appDir = new File(cache.getParent());
		if (appDir.exists()) {
			String[] children = appDir.list();
			for (String s : children) {
				if (!s.equals("lib")) {
					deleteRecursively(new File(appDir, s));
					Log.i("ResourcesUtil", String.format("**************** File /data/data/APP_PACKAGE/%s DELETED *******************", s));
				}
			}
		}
		PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply();
		context.getSharedPreferences("MFPrefs", Context.MODE_MULTI_PROCESS).edit().clear().apply();
	}

	/**
	 * Creates the folder and an empty target file, then streams the asset over it in 1 KB chunks.
	 * A missing asset or write error propagates as IOException.
	 */
	private void copyDatabaseFromAssets() throws IOException
    {
		FirebaseCrashlytics.getInstance().log("Preparando para copiar o arquivo...");
        File dir = new File(databaseDir);
		String outFileName = databaseDir + databaseFileName;

		File file2 = new File(dir.getAbsolutePath());
        if (file2.exists())
            FirebaseCrashlytics.getInstance().log("Pastas já existia!");
           
        else
        {
            boolean result = dir.mkdirs();
            if (result)
                FirebaseCrashlytics.getInstance().log("Pastas criada com sucesso!");
               
            else
                FirebaseCrashlytics.getInstance().log("Pastas não criada! Bost...");
        }
        

		FirebaseCrashlytics.getInstance().log("Criando arquivo...");
		File file = new File(outFileName);


		if (file.exists())
		{
			FirebaseCrashlytics.getInstance().log("Arquivo já existe!");
		}
		else
		{
			boolean result = file.createNewFile();
			if (result)
				FirebaseCrashlytics.getInstance().log("Arquivo criado com sucesso!");
			else
				FirebaseCrashlytics.getInstance().log("Arquivo não criado! Bost...");
		}


		FirebaseCrashlytics.getInstance().log("Obtendo banco do assets");
        InputStream inputStream = context.getAssets().open(databaseFileName);

		FirebaseCrashlytics.getInstance().log("Preparando output stream");
        OutputStream myOutput = new FileOutputStream(outFileName);

		FirebaseCrashlytics.getInstance().log("Obtendo buffer de dados.");
        byte[] buffer = new byte[1024];

        int length;
        while ((length = inputStream.read(buffer)) > 0)
            myOutput.write(buffer, 0, length);

        inputStream.close();

		FirebaseCrashlytics.getInstance().log("Finalalizando operação.");
        myOutput.flush();
        myOutput.close();
    }


    /**
     * Depth-first: children go before their folder, the first failure stops and returns false, and
     * null returns false.
     */
    public static boolean deleteRecursively(File file) {
        if (file != null && file.isDirectory())
            for (String s : file.list()) {
                boolean success = deleteRecursively(new File(file, s));
                if (!success)
                    return false;
            }
        return file != null && file.delete();
    }
	public void createDatabaseIfMissing()
	{
		// One copy at a time: the copy creates the file empty first, and a second caller that saw it
		// then would open a database without tables.
		synchronized (DatabaseHelper.class) {
		try {
			if (!isDatabaseInstalled())
			{
				try {


					FirebaseCrashlytics.getInstance().log("Copiando banco do asstes");
					copyDatabaseFromAssets();
					FirebaseCrashlytics.getInstance().log("Banco criado com sucesso");
					// Runs only after a fresh copy succeeds.
					App.getInstance().setAdsShown(true);
				}

				catch (Exception ex)
				{
					FirebaseCrashlytics.getInstance().log("Não foi possível copiar o arquivo");
					// Same path as the copy target, so the next call finds it missing and copies
					// again.
					new File(databasePath).delete();
					FirebaseCrashlytics.getInstance().recordException(ex);
				}
			}
		} catch (Exception ex) {
			FirebaseCrashlytics.getInstance().log("Foi retornado um banco vazio.");
			FirebaseCrashlytics.getInstance().recordException(ex);
		}
		}
	}
}
