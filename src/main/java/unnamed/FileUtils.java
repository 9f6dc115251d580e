package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Date;

/**
 * Simple functions to handle common file operations.
 *
 */

public class FileUtils {

    /**
     * Each type has a label and a comma-separated list of lowercase extensions. FOLDER and FILE
     * have no list, so they never match by extension.
     */
    public enum FileType {
        //Base Types
        FOLDER("Folder", null),
        FILE("File", null),

        //Multimedia File Types
        IMAGE("Image", "jpg,jpeg,bmp,png,tiff,gif,ico,svg"),
        PDF("PDF", "pdf"),
        VIDEO("Video", "mp4,avi,mpeg,webm,flv,vob,mov,mkv,wmv,rm,m4p,mpg,3gp"),
        AUDIO("Audio", "aa,aax,dvf,flac,mmf,msv,ogg,mp3,wav,wv"),

        //Executables
        EXECUTABLE("Executable", "exe"),

        //Office documents and apps
        PRESENTATION("Presentation", "gslides,odp,otp,pot,pps,ppt,pptx,show"),
        EXCEL("Excel", "xls,xlt,xlm,xlsx,xlsm,ooxml,xlw"),
        ANDROID("Android APK", "apk"),

        //Developer files
        CONFIG("Config", "ini,inf,json,cnf,conf,config,cfg,cf,sys,prop,property"),
        MARKUP("Markup", "html,xml,js,css,less"),

        //Common file types
        DOCUMENT("Document", "doc,dot,wbk,docx,docm,dotx,dotm,docb"),
        EPUB("Epub", "epub"),
        TORRENT("Torrent", "torrent"),
        COMPRESSED("Compressed", "ar,bz2,cbz,cpio,ear,lzma,lzo,lz,xz,iso,tar,gz,z,7z,jar,rar,war,zip,zipx"),

        /**
         * TEXT is checked after every type declared above it, so an extension also listed earlier
         * resolves to the earlier type.
         */
        TEXT("Text", "1c,abnf,accesslog,ada,armasm,arm,avrasm,actionscript,as,apache,apacheconf," +
                "applescript,osascript,asciidoc,adoc,aspectj,autohotkey,autoit,awk,mawk,nawk,gawk," +
                "axapta,zsh,bnf,brainfuck,bf,csharp,c++,h++,hpp,cal,cos,cls,cmake,cmake.in," +
                "coq,csp,capnproto,capnp,clojure,coffeescript,cson,iced,crmsh,crm,pcmk,crystal,cr,d," +
                "dns,zone,bind,dos,bat,cmd,delphi,dpr,dfm,pas,freepascal,lazarus,lpr,lfm," +
                "diff,patch,django,jinja,dockerfile,docker,dsconfig," +
                "dts,dust,dst,ebnf,elixir,elm,excel,fsharp,fix,fortran,f90,f95,gcode,nc,gams,gms," +
                "gauss,gss,gherkin,golang,golo,gololang,gradle,groovy,xhtml,rss,atom,xjb,xsd,xsl,plist," +
                "http,https,haml,handlebars,hbs,html.hbs,html.handlebars,haskell,haxe,hx,hy,hylang,inform7,i7," +
                "irpf90,jsp,jsx,leaf,lasso,lassoscript,ldif,livecodeserver,livescript,ls,makefile,mk,mak,mkdown,mkd," +
                "mathematica,mma,maxima,mel,mercury,mizar,mojolicious,monkey,Moonscript ,moonscript,moon,n1ql," +
                "nsis,nginx,nginxconf,nimrod,nim,nix,ocaml,objectivec,mm,objc,obj-c,glsl,openscad,scad," +
                "ruleslanguage,oxygene,pf,pf.conf,php3,php4,php5,php6,parser3,pony,powershell,ps,processing," +
                "prolog,protobuf,puppet,pp,gyp,profile,q,k,kdb,qml,rib,rsl,graph,instances,gemspec,podspec," +
                "thor,irb,scss,p21,step,stp,scheme,scilab,sci,shell,console,smali,smalltalk,st,stan,stata,stylus,styl," +
                "subunit,tap,tk,thrift,tp,twig,craftcms,typescript,ts,vbnet,vbscript,vala," +
                "verilog,v,vim,x86asm,xl,tao,xpath,zephir,zep,log,srt,asc,php,h,swift,csv,1st," +
                "602,ans,apt,ascii,dsc,me,sms,strings,text,unx,utxt,txt,c,cc,cpp,cxx,cyc,m,cs,java,bash,bsh,csh,sh,cv," +
                "py,python,perl,pl,pm,rb,ruby,javascript,coffee,rc,rs,rust,apollo,agc,aea,basic,cbm,clj,dart,erlang,erl," +
                "go,hs,cl,el,lisp,lsp,scm,ss,rkt,llvm,ll,lua,matlab,fs,ml,mumps,n,nemerle,pascal,r," +
                "s,splus,rd,scala,sql,latex,tex,vb,vbs,vhdl,vhd,tcl,meta,xq,xquery,yaml,yml,md,markdown," +
                "result,proto,regex");

        private String label;
        private String extensions;

        FileType(String label, String extensions) {
            this.label = label;
            this.extensions = extensions;
        }

        public String getLabel() {
            return label;
        }

        /**
         * The input must already be lowercase; getFileType lowercases before calling.
         */
        public boolean hasExtension(String extension) {
            if (extensions == null)
                return false;
            // Match whole entries of the comma separated list only.
            return ("," + extensions + ",").contains("," + extension + ",");
        }
    }

    /**
     * Tries to read a file from the intent used to start an Activity.
     *
     * @param intent Activity's intent.
     * @return null if no file was found.
     */
    public static File getFileFromIntent(Intent intent) {

        if (intent != null) {
            // Only the Uri's path is used and the scheme is ignored, so the returned File may not
            // exist.
            if (intent.getData() != null && intent.getData().getPath() != null && !TextUtils.isEmpty(intent.getData().getPath())) {
                return new File(intent.getData().getPath());
            }
        }

        return null;
    }


    public static void openFile(final Context context, File file) {

        String extension = null;

        //If no apps found to support unknown file types.
        String toast = "No Apps found to open this file!";

        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        Intent newIntent = new Intent(Intent.ACTION_VIEW);

        extension = FileUtils.getExtension(file);

        // With no extension, the whole file name is looked up as an extension, so a file named
        // "pdf" still gets application/pdf.
        if (TextUtils.isEmpty(extension))
            extension = file.getName();

        String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension.toLowerCase());

        // Falls back to the literal type "Unknown". If no activity accepts it, startActivity
        // throws and the catch below shows the toast.
        if (TextUtils.isEmpty(mimeType))
            mimeType = "Unknown";

        FileType fileType = FileUtils.getFileType(file);

        // Source, config and markup files are forced to text/plain so plain text viewers can open
        // them, whatever MimeTypeMap returned.
        switch (fileType) {

            case TEXT:
            case CONFIG:
            case MARKUP:
                mimeType = "text/plain";
                break;
        }

        newIntent.setDataAndType(Uri.fromFile(file), mimeType);
        // NEW_TASK is required because context may not be an Activity.
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            context.startActivity(newIntent);
        } catch (Exception e) {

            // Any failure to start lands here, including a file-Uri exposure error if the
            // reflection above failed.
            ActivityLogger
                    .getInstance()
                    .logUnhandledFile(file, mimeType, extension);

            Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies a file or a directory and its contents to a location.
     *
     * @param source      Source file/directory to copy.
     * @param destination Parent directory to copy a directory into, or the target file for a file.
     * @throws IOException
     */
    public static void copyRecursively(File source, File destination) throws IOException {

        // A directory is recreated as destination/<source name>, so copying /a/b into /c yields
        // /c/b.
        if (source.isDirectory()) {

            if (!destination.exists()) {
                destination.mkdirs();
            }

            File child = new File(destination.getAbsolutePath() + "/" + source.getName());

            if (!child.exists()) {
                child.mkdirs();
            }

            // list() returns null on an I/O error; such a directory stays empty in the copy.
            String files[] = source.list();

            if (files != null) {

                for (int i = 0; i < files.length; i++) {
                    File srcFile = new File(source, files[i]);
                    File destFile = new File(child, files[i]);
                    // Directories take their parent, files take their target.
                    copyRecursively(srcFile, srcFile.isDirectory() ? child : destFile);
                }
            }

        } else {

            //Files
            copyFile(source, destination);
        }

    }

    /**
     * Reads a file in background and return its contents as a String to the callback.
     *
     * @param callback Callback interface used to get result.
     * @param file     File to read
     * @param progress Optional progress dialog. It may already show an indeterminate progress dialog
     *                 before calling this method to indicate that reading is in progress, otherwise
     *                 passing it here allows you to show and dismiss it automatically.
     */
    public static void readFileAsync(ReadCallback callback, File file, ProgressDialog progress) {

        // Each call starts a new task. The callback runs on the main thread.
        new ReadFileTask(callback, file, progress).execute();
    }

    /**
     * Deletes the file or directory and all its content.
     */
    public static boolean deleteRecursively(File file) {

        if (file == null)
            return false;

        // Children go first because File.delete fails on a non-empty directory. The result
        // reflects only the delete of the top-level file.
        if (file.exists() && file.isDirectory()) {
            File children[] = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }

        }

        return file.delete();
    }

    public static boolean renameFile(File file, String newName) {

        // The file stays in its parent directory; newName is only the new last path segment.
        return file.renameTo(new File(file.getParent(), newName));
    }

    /**
     * Checks if the file can be handled by a certain category.
     */
    public static FileType getFileType(File file) {
        if (file.isDirectory())
            return FileType.FOLDER;

        //Categories are checked in declaration order; the first match wins.

        String extension = getExtension(file);

        if (TextUtils.isEmpty(extension))
            return FileType.FILE;

        // Lowercased so that "PHOTO.JPG" still resolves to IMAGE.
        String ext = extension.toLowerCase();

        for (FileType t : FileType.values()) {
            if (t.hasExtension(ext))
                return t;
        }

        return FileType.FILE;
    }


    /**
     * Returns null for directories, names ending in a dot and names without a dot. Otherwise
     * returns the text after the last dot: "a.tar.gz" -> "gz", ".hidden" -> "hidden".
     */
    public static String getExtension(File f) {

        if (f.isDirectory() || f.getName().endsWith("."))
            return null;

        int pos = f.getName().lastIndexOf(".");

        if (pos == -1)
            return null;
        else
            return f.getName().substring(pos + 1);

    }

    public static String getBaseName(File file) {

        String name = file.getName();

        String ext = getExtension(file);

        // getName() is empty for paths such as "/".
        if (TextUtils.isEmpty(name)) {

            //Just in case we get an invalid path we create the folder with
            //the date and time as name.

            //Uses the format Extracted_yyyy_MM_dd_hh_mm_ss_a
            CharSequence date = DateFormat.format("yyyy_MM_dd_hh_mm_ss_a",
                    (new Date()).getTime());

            return "Extracted_" + date;
        }

        if (TextUtils.isEmpty(ext) || name.contentEquals(ext)) {
            return name;
        }

        // Strips the final ".<ext>" only: "archive.zip" -> "archive", "a.zip.zip" -> "a.zip".
        return name.substring(0, name.length() - ext.length() - 1);

    }

    /**
     * Creates a sibling folder named after the base name: /sd/a.zip -> /sd/a. An existing folder
     * of that name is reused.
     */
    public static File createExtractDir(File zipFile) {

        //Creates a folder with the zip name to extract.

        String folderName = getBaseName(zipFile);

        File newDir = new File(zipFile.getParentFile(), folderName);

        newDir.mkdirs();

        return newDir;

    }

    /**
     * FileOutputStream truncates out if it exists, so a file is never copied onto itself, as a
     * folder copied into its own parent would do. Content is copied in 1024-byte chunks until
     * read returns -1.
     */
    private static void copyFile(File in, File out) throws IOException {
        InputStream inStream = null;
        OutputStream outStream = null;

        if (in.getCanonicalFile().equals(out.getCanonicalFile())) {
            throw new IOException("Cannot copy a file onto itself: " + in);
        }

        try {

            inStream = new FileInputStream(in);
            outStream = new FileOutputStream(out);

            byte[] buffer = new byte[1024];

            int length;
            //copy the file content in bytes
            while ((length = inStream.read(buffer)) > 0) {

                outStream.write(buffer, 0, length);

            }

            inStream.close();
            outStream.close();

        } catch (IOException e) {
            throw e;
        } finally {
            if (inStream != null) inStream.close();
            if (outStream != null) outStream.close();
        }

    }

    /**
     * Reads the whole file into memory in the platform default charset. Every line, the last one
     * included, gets "\n", so line endings become \n and a final newline is always present.
     */
    static class ReadFileTask extends AsyncTask<Void, Void, String> {

        private final ReadCallback callback;
        private final File file;
        private final ProgressDialog dialog;

        private ReadFileTask(ReadCallback callback, File file, ProgressDialog progress) {
            this.callback = callback;
            this.file = file;
            this.dialog = progress;
        }

        @Override
        protected String doInBackground(Void... voids) {

            try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(new FileInputStream(file)))) {

                StringBuilder builder = new StringBuilder();

                String line = null;

                while ((line = reader.readLine()) != null) {
                    builder.append(line).append("\n");
                }

                return builder.toString();

            } catch (IOException e) {
                e.printStackTrace();
                // null means failure; onReadComplete then reports success as false.
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            // Cancellation reports failure with no content.
            callback.onReadResult(false, null);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (dialog != null) {
                dialog.show();
            }
        }

        /**
         * The dialog is dismissed before the callback on every completed read, successful or not.
         */
        protected void onReadComplete(String result) {

            if (dialog != null) {
                dialog.dismiss();
            }
            callback.onReadResult(result != null, result);
        }

        @Override
        protected void onPostExecute(String item) {
            onReadComplete(item);
        }
    }

    /**
     * Callback for file operations.
     */
    public interface ReadCallback {
        void onReadResult(boolean success, String result);
    }


}
