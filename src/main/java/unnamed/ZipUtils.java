/*
 * Inspects and extracts zip archives on disk. buildSummary reads every entry to produce a text
 * listing of files with their sizes, plus the file count and total uncompressed size, and keeps
 * these in fields for the getters. unzip writes each entry under a target directory, creating
 * folders as needed and rejecting any entry whose canonical path falls outside that directory. The
 * getters return zero or null until buildSummary has succeeded.
 */
package unnamed;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    private int entryCount = 0;
    private long totalSize = 0;

    private void ensureDirectory(String dir, String path) {
        File file = new File(joinPath(dir, path));

        if (!file.isDirectory()) {
            file.mkdirs();
        }
    }

    private String joinPath(String dir, String path) {
        return dir + "/" + path;
    }

    /**
     * Compares canonical paths so that "..", "." and symbolic links are resolved first; with dir
     * /data/out, the name ../x resolves to /data/x, which is neither /data/out nor under
     * /data/out/, so an IOException is thrown. The separator is appended to the prefix so that a
     * sibling such as /data/out2 does not pass the prefix test.
     */
    private File resolveEntry(String dir, String name) throws IOException {
        String basePath = new File(joinPath(dir, "")).getCanonicalPath();
        File target = new File(joinPath(dir, name)).getCanonicalFile();
        String targetPath = target.getPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the target directory: " + name);
        }
        return target;
    }

    public int getEntryCount() {
        return entryCount;
    }

    public void buildSummary(File file) throws IOException {
        StringBuilder summaryBuilder = new StringBuilder();

        ZipInputStream zis = new ZipInputStream(new FileInputStream(file));

        try {
            long size = 0;
            // The fields are cleared before reading and set only after the loop, so if reading
            // throws, the getters report 0 and null rather than partial results.
            totalSize = 0;
            int localEntryCount = 0;
            entryCount = 0;
            summary = null;
            summaryBuilder.append("File:    ").append(file.getName()) .append("\n\n").append("Size:    ").append(Formats.formatSize(file.length(), true)).append("\n\n");
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                // Directory entries are skipped, so the numbering and the totals count files only.
                if (!ze.isDirectory()) {
                    summaryBuilder.append(String.valueOf(++localEntryCount)).append(".    ").append(ze.getName()).append(" (").append(Formats.formatSize(ze.getSize(), true)).append(")\n\n");
                    size += ze.getSize();
                    zis.closeEntry();
                }
            }

            summaryBuilder.append("Total uncompressed size:    ").append(Formats.formatSize(size, true));
            totalSize = size;
            entryCount = localEntryCount;
            summary = summaryBuilder.toString();
        } finally {
            zis.close();
        }
    }

    public void unzip(String zipFile, String path) throws IOException {
        ensureDirectory(path, "");

        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                Log.v("ZipUtils", "Unzipping " + ze.getName());
                // The path is resolved before anything is written, so an entry outside the path
                // aborts the whole extraction with an IOException; files already written stay.
                File target = resolveEntry(path, ze.getName());

                if (ze.isDirectory()) {
                    Log.v("ZipUtils", "creating folder " + joinPath(path, ze.getName()));
                    ensureDirectory(path, ze.getName());
                } else {
                    Log.v("ZipUtils", "creating file " + joinPath(path, ze.getName()));
                    // FileOutputStream needs the parent directory to exist; archives need not list
                    // their folders as entries, so it is made here.
                    target.getParentFile().mkdirs();
                    FileOutputStream fout = new FileOutputStream(target);
                    BufferedOutputStream bufout = new BufferedOutputStream(fout);
                    try {
                        byte[] buffer = new byte[1024];
                        int read = 0;
                        // zis.read returns -1 at the end of the current entry, not the end of the
                        // archive, so each file gets only its own bytes.
                        while ((read = zis.read(buffer)) != -1) {
                            bufout.write(buffer, 0, read);
                        }
                    } finally {
                        bufout.close();
                    }
                    zis.closeEntry();
                    fout.close();
                }
            }
        } finally {
            zis.close();
        }
        Log.d("ZipUtils", "Unzipping complete. path :  "+path);
    }

    public long getTotalSize() {
        return totalSize;
    }

    private String summary;

    public String getSummary() {
        return summary;
    }
}
