/*
 * Appends one semicolon-separated line per reported throwable to a file in the app's private files
 * directory and asks a separate service to upload it. addToLog gathers the stack trace, memory,
 * telephony and connectivity state, app version and device data, writes the line through
 * writeToFile and increments the "log_exception_count" preference. It also sets the connectivity
 * flags that sendLog checks before starting the upload service, so sendLog sees the network state
 * from the latest addToLog call. UploadService reads the same file and preference, and resets the
 * counter.
 */
package de.obvovan.tagesschau.logging;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import de.obvovan.tagesschau.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileLogger {

    /**
     * Created lazily by getInstance and kept for the process, together with the Context passed on
     * the first call.
     */
    private static FileLogger m_logger = null;

    public static final String TAG = "tagesschau";
    public static final String LOGFILE_NAME = "logfile.csv";

    private SharedPreferences m_preferences;
    private String m_logfileName;
    private SharedPreferences.Editor m_editor;
    private Context mContext;

    /**
     * Starts true, so sendLog starts the upload before any addToLog has run; each addToLog leaves
     * it true only when the data radio reports connected.
     */
    private boolean m_hasDataAccess = true;
    private boolean m_hasWifiAccess = false;


    public FileLogger(Context _c) {
        mContext = _c;
        Resources res = mContext.getResources();
        // UploadService opens the same preference file name, so both share the exception counter.
        m_preferences = mContext.getSharedPreferences(mContext.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        m_logfileName = LOGFILE_NAME;
        m_editor = m_preferences.edit();
    }

    /**
     * Later calls return the first instance and ignore their argument.
     */
    public static FileLogger getInstance(Context _c) {
        if (m_logger == null) {
            m_logger = new FileLogger(_c);
        }
        return m_logger;
    }

    public void addToLog(Exception _e) {
        addToLog(_e, "Keine weiteren Infos");
    }

    public void addToLog(Throwable _e, String _extra) {

        StringBuilder builder = new StringBuilder();

        Writer result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        _e.printStackTrace(printWriter);

        // The trace is flattened below: "E: m\n\tat a.b(C.java:1)\n" becomes "E: m|at
        // a.b(C.java:1)|", because the newline-tab pair first turns into "||" and then into one
        // bar.
        String stacktrace = result.toString();
        printWriter.close();
        // keep the stack trace on a single line of the log file
        stacktrace = stacktrace.replace('\n', '|').replace('\t', '|').replace("||", "|");

        // memory info
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memory);

        // check data connection status and type
        TelephonyManager tmanager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String dataState = "network unknown";
        // Reset before the switch, so only DATA_CONNECTED sets it true; unknown states keep the
        // label "network unknown".
        m_hasDataAccess = false;
        switch (tmanager.getDataState()) {
            case TelephonyManager.DATA_CONNECTED:
                dataState = "data radio connected";
                m_hasDataAccess = true;
                break;
            case TelephonyManager.DATA_CONNECTING:
                dataState = "data radio connecting";
                break;
            case TelephonyManager.DATA_DISCONNECTED:
                dataState = "data radio disconnected";
                break;
            case TelephonyManager.DATA_SUSPENDED:
                dataState = "data radio suspended";
                break;
            default:
                break;
        }

        // device and OS infos
        String version = Build.FINGERPRINT;
        String devId = "000";

        // network info
        NetworkInfo info = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // info is null when no network is active, so it is null-checked here and again for the
        // type and subtype columns.
        if (info != null && info.getType() == 1 && info.isConnected())
            m_hasWifiAccess = true;

        // app info
        PackageManager pm = mContext.getPackageManager();
        String appVersion = "0.0";
        String packageName = "";
        // On any failure appVersion stays "0.0" and packageName stays empty, so the app-name
        // column then starts with a dot.
        try {
            PackageInfo pInfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            if (pInfo != null) {
                appVersion = pInfo.versionName;
                packageName = pInfo.packageName;
            }
        } catch (Exception ex) {
        }

        // resource strings
        Resources res = mContext.getResources();

        // Gives local time with a numeric zone offset such as +0100; Locale.ENGLISH keeps the
        // digits independent of the device locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);

        // Column order: timestamp, package.appname, version, exception class, cause, trace,
        // message, extra, available memory, threshold, low-memory flag, data state, network type,
        // subtype, fingerprint, device id, model ("sdk" written as "Emulator"), OS release; each
        // ends with ';' and the line with a newline.
        builder.append(dateFormat.format(new Date(System.currentTimeMillis())));
        builder.append(';');
        builder.append(packageName + "." + res.getString(R.string.app_name));
        builder.append(';');
        builder.append(appVersion);
        builder.append(';');
        builder.append(_e.getClass().getName());
        builder.append(';');
        builder.append(_e.getCause());
        builder.append(';');
        builder.append(stacktrace);
        builder.append(';');
        builder.append(_e.getMessage());
        builder.append(';');
        builder.append(_extra);
        builder.append(';');
        // available memory
        builder.append(memory.availMem);
        builder.append(';');
        // threshold
        builder.append(memory.threshold);
        builder.append(';');
        // is low memory ?
        builder.append(memory.lowMemory);
        builder.append(';');
        builder.append(dataState);
        builder.append(';');
        builder.append(info != null ? info.getTypeName() : "no data connection");
        builder.append(';');
        builder.append(info != null ? info.getSubtypeName() : "no sub type");
        builder.append(';');
        if (version != null)
            builder.append(version);
        else
            builder.append("version unknown");
        builder.append(';');
        if (devId != null)
            builder.append(devId);
        else
            builder.append("deviceId unknown");
        builder.append(';');
        builder.append(Build.MODEL.equals("sdk") ? "Emulator" : Build.MODEL);
        builder.append(';');
        builder.append(Build.VERSION.RELEASE);
        builder.append(';');
        builder.append('\n');

        writeToFile(builder.toString());

        // UploadService resets this counter to 0 once it deletes an uploaded log.
        int exceptionCount = m_preferences.getInt("log_exception_count", 0);
        m_editor.putInt("log_exception_count", ++exceptionCount);
        m_editor.commit();
    }

    /**
     * Returns true when the files directory is writable and the log file is absent afterwards,
     * including when it never existed; otherwise returns false.
     */
    public boolean deleteLog() {
        boolean result = false;
        File root = mContext.getFilesDir();
        if (root.canWrite()) {
            File f = new File(root.getAbsolutePath() + "/" + m_logfileName);

            if (f != null) {
                f.delete();
                if (!f.exists())
                    result = true;
            }
        }
        return result;
    }

    public void sendLog(boolean _delete) {

        // Uses the flags from the latest addToLog; when neither is set, nothing is sent and the
        // file stays.
        if (m_hasDataAccess || m_hasWifiAccess) {
            Intent intent = new Intent(IRemoteUploaderService.class.getName());
            // Service intents must name their package (API 21 and later).
            intent.setPackage(mContext.getPackageName());
            // UploadService deletes the file after a 200 response only when this is true.
            intent.putExtra("delete", _delete);
            mContext.startService(intent);
        }
    }

    /**
     * Appends to the log file and creates it when absent; nothing is written if the directory is
     * not writable, and IOExceptions are swallowed so logging never throws to the caller.
     */
    private void writeToFile(String _text) {
        try {
            File root = mContext.getFilesDir();
            if (root.canWrite()) {
                File logFile = new File(root, m_logfileName);
                FileWriter writer = new FileWriter(logFile, true);
                BufferedWriter out = new BufferedWriter(writer);
                try {
                    out.write(_text);
                } finally {
                    out.close();
                }
            }
        } catch (IOException IOex) {
        }
    }
}
