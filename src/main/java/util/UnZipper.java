/*
 * Extracts every file entry of a zip stream into one flat folder. Directory entries are skipped,
 * and only the last path segment of each name is kept after the prefix. So with prefix p_, both
 * a/x.txt and c/x.txt land on p_x.txt and the later one overwrites the earlier. The zip stream is
 * closed at the end, also when a read or write fails.
 */
package util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip archive into a folder, naming each file prefix + its name in the archive.
 */
public class UnZipper {
    public static void extract(String folder, InputStream zip, String prefix) throws IOException {
        File dir = new File(folder);
        dir.mkdirs();
        ZipInputStream in = new ZipInputStream(zip);
        try {
            ZipEntry entry;
            byte[] buf = new byte[4096];
            while ((entry = in.getNextEntry()) != null) {
                if (entry.isDirectory())
                    continue;
                File target = new File(dir, prefix + new File(entry.getName()).getName());
                OutputStream out = new FileOutputStream(target);
                try {
                    int len;
                    // read returns -1 at the end of the current entry, so this loop copies exactly
                    // one entry before getNextEntry moves on.
                    while ((len = in.read(buf)) > 0)
                        out.write(buf, 0, len);
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }
}
