/*
 * Unpacks the asset PreCache.zip into the directory given by FilesManager.getPrecachePath(),
 * keeping its folder structure. Entries are streamed one after another through a single 8 KB
 * buffer, each file's parent folders are created before it is written, and its modification time
 * is copied when the archive records one. An IOException, including a failed folder creation, is
 * printed and stops the loop, leaving files already written in place. The zip stream is closed on
 * every path.
 */
package dalvilia.eventbaseclasses.utils;

import android.content.Context;

import dalvilia.eventbaseclasses.settings.FilesManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FilesUtils
{
    public static void unzipPreCache(Context context)
    {
        ZipInputStream zipIn = null;

        try
        {
            final File rootDestination = new File(FilesManager.getPrecachePath());
            final String zipFile = "PreCache.zip";

            zipIn = new ZipInputStream(new BufferedInputStream(context.getAssets().open(zipFile)));
            final byte[] buffer = new byte[8192];
            int size;
            for (ZipEntry entry; (entry = zipIn.getNextEntry()) != null; )
            {
                File file = new File(rootDestination, entry.getName());
                // For a file entry the folder to ensure is its parent, e.g. entry "img/a.png"
                // ensures "<root>/img".
                File dir = entry.isDirectory() ? file : file.getParentFile();

                if (!dir.isDirectory() && !dir.mkdirs())
                {
                    throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                }

                if (entry.isDirectory()) continue;

                final FileOutputStream output = new FileOutputStream(file);
                try
                {
                    // read returns -1 at the end of the current entry, not of the whole archive;
                    // only the first size bytes of the buffer are valid.
                    while ((size = zipIn.read(buffer)) != -1)
                        output.write(buffer, 0, size); // don't ignore size value
                }
                finally
                {
                    output.close();
                }
                final long time = entry.getTime();
                // getTime gives -1 when the entry has no time, so only positive times are applied.
                if (time > 0) file.setLastModified(time);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (zipIn != null)
                    zipIn.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}
