/*
 * Downloads one URL in the background and saves its body as a file under the cache-copy directory,
 * at the path left once the website's base URL is removed from the URL. The constructor resolves
 * that directory once through FilesManager. doInBackground returns false if the directory is
 * unknown, if it is not given exactly one URL, if external storage permission is missing, or on
 * any IOException. It returns true once the whole stream has been copied.
 */
package dalvilia.eventbaseclasses.workers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import dalvilia.eventbaseclasses.settings.FilesManager;
import dalvilia.eventbaseclasses.settings.Permissions;
import dalvilia.eventbaseclasses.settings.Settings;
import dalvilia.eventbaseclasses.settings.Website;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

public class CreateCacheCopyTask extends AsyncTask<String, Void, Boolean> {
    private static final String TAG                       = "CreateCacheCopyTask";

    /**
     * Null when FilesManager returns no path; doInBackground then returns false before any network
     * access.
     */
    private final File copyCachePath;

    public CreateCacheCopyTask(Context ct) {
        String path = FilesManager.getCacheCopyPath(ct);

        if (path == null)
            copyCachePath = null;
        else
            copyCachePath = new File(path);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        if (copyCachePath == null || params == null || params.length != 1)
            return false;
        if (Permissions.hasExternalPermission() == false)
            return false;

        String url = params[0];

        InputStream reader = null;
        OutputStreamWriter writer = null;

        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(Settings.getConnectTimeout());
            connection.setReadTimeout(Settings.getReadTimeout());
            reader = connection.getInputStream();

            InputStreamReader isr = new InputStreamReader(reader, "Cp1252");

            // Every occurrence of the base URL is removed, so the rest becomes a path relative to
            // the cache directory; e.g. base "B" and url "B/a/b.html" give copyCachePath/a/b.html.
            File file = new File(copyCachePath, url.replace(Website.getWebsiteUrl().toString(), ""));
            // On supprime l'ancien fichier
            if (file.exists())
                file.delete();

            // Creates the intermediate directories so nested paths taken from the URL can be
            // written.
            file.getParentFile().mkdirs();
            file.createNewFile();

            Log.e(TAG, "Creating : " + file);

            writer = new OutputStreamWriter(new FileOutputStream(file), "Cp1252");

            // Copies character by character until read returns -1 at end of stream; both sides use
            // the same Cp1252 charset.
            for (int c = isr.read(); c != -1; c = isr.read())
                writer.write(c);

            return true;
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // The finally block also runs after the return true above. Writer and reader are
            // closed in separate try blocks, so a failure closing one still lets the other close.
            if (writer != null)
                try {
                    writer.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }

            if (reader != null)
                try {
                    reader.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return false;
    }
}
