/*
 * Serves the external storage over HTTP on the given port. serve maps the request URI to a File,
 * with "/" meaning the storage root and any other URI used as a path as given. It then compares
 * canonical paths, so that only the root or something under it is answered. A folder is answered
 * as its Item tree in JSON with only exposed fields, and a file is streamed with a MIME type taken
 * from its name after a toast event is posted.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import com.drabeza.tvexplorer.R;
import com.drabeza.tvexplorer.apps.wifishare.entity.Item;
import com.drabeza.tvexplorer.events.Event;
import com.drabeza.tvexplorer.events.GlobalBus;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * HTTP server of the shared storage. A folder's URL (its path, "/" for the storage root) answers
 * its Item tree as JSON; a file's URL answers its bytes. Paths outside the storage are not found.
 */
public class FileServer extends NanoHTTPD {
    private final Context context;
    private final File root = Environment.getExternalStorageDirectory();

    public FileServer(Context context, int port) {
        super(port);
        this.context = context;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        File file = "/".equals(uri) ? root : new File(uri);
        try {
            String rootPath = root.getCanonicalPath();
            String path = file.getCanonicalPath();
            // Canonical paths resolve ".." and links. The added separator stops a sibling such as
            // /sdcard2 from matching a root of /sdcard.
            if (!file.exists() || !(path.equals(rootPath) || path.startsWith(rootPath + File.separator)))
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
            if (file.isDirectory()) {
                String json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(new Item(file));
                return newFixedLengthResponse(Response.Status.OK, "application/json", json);
            }
            GlobalBus.getBus().post(new Event.Toast(context.getString(R.string.sending_file, file.getName())));
            return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()),
                    new FileInputStream(file), file.length());
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
        }
    }
}
