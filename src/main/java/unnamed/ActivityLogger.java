/*
 * Writes app events as single info lines to the Android log under one tag, through one shared
 * instance. Each public method names an event and passes its values to log, which joins them with
 * spaces, so every line is the event name followed by its values in argument order. logPurchase
 * also sends its joined text to the server through RestClient, and logs the reply code or the
 * failure message when that asynchronous call completes.
 */
package unnamed;

import android.app.Application;
import android.util.Log;

import com.drabeza.tvexplorer.rest.RestClient;
import com.drabeza.tvexplorer.rest.entity.RequestResult;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Writes one log line for each user action, file opened and error of the app.
 */
public class ActivityLogger {
    private static final String TAG = "ActivityLogger";
    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static ActivityLogger instance;

    public static ActivityLogger getInstance() {
        if (instance == null) {
            instance = new ActivityLogger();
        }
        return instance;
    }

    /**
     * Only the package name is logged; the application object is not kept.
     */
    public void attach(Application application) {
        log("attach", application.getPackageName());
    }

    /**
     * Each value goes through StringBuilder.append(Object), so null prints as "null" and a File
     * prints as its path. For example, log("zip_info", file, 3, 1024L) writes "zip_info
     * /sdcard/a.zip 3 1024".
     */
    private void log(String event, Object... values) {
        StringBuilder line = new StringBuilder(event);
        for (Object value : values) {
            line.append(' ').append(value);
        }
        Log.i(TAG, line.toString());
    }

    public void logEvent(String name, boolean granted) { log("event", name, granted); }

    public void logMenuClick(int menuId) { log("menu_click", menuId); }

    public void logFileOpen(File file) { log("file_open", file); }

    public void logSearch(String query) { log("search", query); }

    public void logOpen(String url) { log("open", url); }

    public void logError(String url) { log("error", url); }

    public void logCacheHit(boolean hit) { log("cache_hit", hit); }

    public void logUnhandledFile(File file, String mimeType, String extension) {
        log("unhandled_file", file, mimeType, extension);
    }

    public void logFileClosed(File file) { log("file_closed", file); }

    public void logExtractCancelled(File file) { log("extract_cancelled", file); }

    public void logZipInfo(File file, int entries, long totalSize) { log("zip_info", file, entries, totalSize); }

    public void logExtractSuccess(File file) { log("extract_success", file); }

    public void logExtractFailure(File file) { log("extract_failure", file); }

    public void logTextOpened(File file) { log("text_opened", file); }

    public void logFileViewed(File file) { log("file_viewed", file); }

    public void logThemeChanged(String theme) { log("theme_changed", theme); }

    public void logPdfOpened(File file, int page, int backgroundColor) { log("pdf_opened", file, page, backgroundColor); }

    public void logPdfBackgroundChanged(int color) { log("pdf_background_changed", color); }

    public void logPhotoOpened(File file, int count) { log("photo_opened", file, count); }

    public void logFileOpened(File file) { log("file_opened", file); }

    public void logSettingChanged(String key, String value) { log("setting_changed", key, value); }

    public void logMediaOpened(File file, long position, boolean audioOnly) { log("media_opened", file, position, audioOnly); }

    public void logResumeChoice(boolean resume, File file, long position, boolean audioOnly) {
        log("resume_choice", resume, file, position, audioOnly);
    }

    public void logPlaybackCompleted(File file, boolean audioOnly) { log("playback_completed", file, audioOnly); }

    public void logAction(String action) { log("action", action); }

    public void logChoice(String choice) { log("choice", choice); }

    public void logServerState(boolean running, int port) { log("server_state", running, port); }

    public void logPeakRates(String download, String upload) { log("peak_rates", download, upload); }

    public void logPermissionDecision(String permission, boolean granted) { log("permission", permission, granted); }

    /**
     * Logs a purchase and reports it to the server's purchase log.
     */
    public void logPurchase(ol purchase, String licenseToken, boolean matched) {
        // Joins the values of a() and c(), the token and the match flag with "|". With a null
        // purchase the text starts with "|", as in "|tok|true", and a null token prints as "null".
        String plog = (purchase == null ? "" : purchase.a() + "|" + purchase.c()) + "|" + licenseToken + "|" + matched;
        log("purchase", plog);
        // The request runs asynchronously. onResponse logs the HTTP code of any reply, error codes
        // included, and onFailure logs the throwable's message.
        RestClient.getInstance().logPurchase(plog, new Callback<RequestResult>() {
            @Override
            public void onResponse(Call<RequestResult> call, Response<RequestResult> response) {
                log("purchase_logged", response.code());
            }

            @Override
            public void onFailure(Call<RequestResult> call, Throwable t) {
                log("purchase_log_failed", t.getMessage());
            }
        });
    }
}
