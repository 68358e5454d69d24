/*
 * Moves files between the device and the portal server, and starts the Bluetooth device search
 * used for shake-to-share. Downloads and copies stream through writeTo, which closes the output it
 * is given. Every upload builds a field map that starts with the pair from account(), adds a file
 * map, and hands both to post, which writes one multipart body and reads the first line of the
 * answer. syncResource runs on its own thread: it asks WebServiceUtil.backResource which pending
 * resources the server lacks, uploads those through uploadBackup, and marks them in
 * IndividualResourcesTable; then it sends the reading metadata of every resource of the type.
 */
package com.mobile.chopstick.portal.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.data.BackupInfo;
import com.mobile.chopstick.portal.database.IndividualResourcesTable;
import com.mobile.chopstick.portal.database.SharedPreference;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Files on the device and on the portal server: downloads of resources and pictures, uploads of
 * the portrait (R.string.uploadHead), of resources and shared resources (R.string.uploadSource)
 * and of backups, and the shake-to-share Bluetooth client. Uploads are multipart/form-data posts
 * carrying the user's mailId and token; the server answers "0" when it kept the file.
 */
public class FileHelper {
    /**
     * The Content-Type header and every part delimiter that post writes must use this same value,
     * or the server cannot split the body.
     */
    private static final String BOUNDARY = "chopstick-upload-boundary";

    /** The app's folder on external storage, made if missing. */
    public static String getBasePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "chopstick");
        dir.mkdirs();
        // The path ends with "/", so callers append a file name directly; the result of mkdirs is
        // not checked.
        return dir.getAbsolutePath() + "/";
    }

    /** Downloads url to destPath; false (and no file left) when the download failed. */
    public static boolean downLoadFile(String destPath, String url) {
        File dest = new File(destPath);
        // HttpUtil returns null when the URL cannot be parsed or opened, so a bad URL gives false
        // without any exception.
        HttpURLConnection conn = HttpUtil.getHttpURLConnection(url, HttpUtil.defaultTimeout);
        if (conn == null) {
            return false;
        }
        try {
            // Only a 200 answer is written to disk; any other code returns before a file is
            // created.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            if (dest.getParentFile() != null) {
                // Creates the missing folders so that FileOutputStream does not fail on a new
                // directory.
                dest.getParentFile().mkdirs();
            }
            InputStream in = conn.getInputStream();
            try {
                // writeTo closes the FileOutputStream; this finally block closes only the network
                // stream.
                writeTo(in, new FileOutputStream(dest));
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            DebugLog.e("FileHelper: download of " + url + " failed: " + e);
            // Removes what was partly written, so a later existence check does not take a broken
            // download as complete.
            dest.delete();
            return false;
        } finally {
            // Runs on every path, the early false returns included.
            conn.disconnect();
        }
    }

    /**
     * Errors are logged and not returned, so the caller cannot tell a failed copy from a good one.
     */
    public static void copy(String from, String to) {
        try {
            File dest = new File(to);
            if (dest.getParentFile() != null) {
                dest.getParentFile().mkdirs();
            }
            InputStream in = new FileInputStream(from);
            try {
                writeTo(in, new FileOutputStream(dest));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            DebugLog.e("FileHelper: copy of " + from + " failed: " + e);
        }
    }

    /**
     * Takes ownership of out and closes it even when a read or write throws; in stays open for the
     * caller to close.
     */
    private static void writeTo(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }

    /** Uploads the user's new portrait; the server makes it the user's headUrl. */
    public static void uploadHeadImage(Context context, File file) {
        // A LinkedHashMap keeps the order in which entries are put, and post writes the parts in
        // that order.
        Map<String, File> files = new LinkedHashMap<String, File>();
        files.put("file", file);
        // The answer of post is ignored here.
        post(context.getString(R.string.uploadHead), account(context), files);
    }

    /**
     * Uploads the file of a resource the server asked for after uploadEndorse; result is that
     * answer, the URL to upload to (R.string.uploadSource when it is not a URL).
     */
    public static void uploadResource(Context context, String uuid, String result) {
        String mailId = SharedPreference.getMail(context);
        Map<String, String> info = new IndividualResourcesTable().getResourceInfo(context, uuid, mailId);
        // An empty map means this user has no row for the uuid, and then nothing is sent.
        if (info.isEmpty()) {
            return;
        }
        String url = result != null && result.startsWith("http") ? result : context.getString(R.string.uploadSource);
        Map<String, String> fields = account(context);
        fields.put("resourceId", uuid);
        fields.put("resourceName", info.get(IndividualResourcesTable.FIELD_RESOURCE_NAME));
        // The flag is read from the "resourceType" column of the row.
        fields.put("resourceFlag", info.get("resourceType"));
        Map<String, File> files = new LinkedHashMap<String, File>();
        files.put("file", new File(info.get(IndividualResourcesTable.FIELD_PATH)));
        post(url, fields, files);
    }

    /** Shares a resource file (with its cover) to the portal, for the fans in shareMails ("^"-joined). */
    public static void uploadShareResource(Context context, String uuid, String resourceName, String author,
            String resourceFlag, String shareMails, File resourceFile, File coverFile) {
        Map<String, String> fields = account(context);
        fields.put("resourceId", uuid);
        fields.put("resourceName", resourceName);
        fields.put("resourceFlag", resourceFlag);
        fields.put("resourceAuthor", author);
        fields.put("share", "1");
        fields.put("mails", shareMails);
        Map<String, File> files = new LinkedHashMap<String, File>();
        files.put("file", resourceFile);
        // The cover is optional; when its file is missing, the resource is still uploaded without
        // a cover part.
        if (coverFile != null && coverFile.exists()) {
            files.put("cover", coverFile);
        }
        post(context.getString(R.string.uploadSource), fields, files);
    }

    /**
     * Backs up, on its own thread, the user's resources of this type ("1" e-book, "0" mobile news)
     * not uploaded yet: asks the server which it lacks (backResource), uploads those to the URL it
     * gives and marks them uploaded; then sends the reading metadata of every resource of the type.
     */
    public static void syncResource(final Context context, final String resourceFlag) {
        // A new thread runs the network calls, so the caller returns at once and gets no result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String mailId = SharedPreference.getMail(context);
                String token = SharedPreference.getUserToken(context);
                IndividualResourcesTable table = new IndividualResourcesTable();
                List<String> ids = table.getNOBackupResourceId(context, mailId, resourceFlag);
                if (!ids.isEmpty()) {
                    // Only "1" selects backupEBooks; any other flag is sent as backupMobileNews.
                    String operation = "1".equals(resourceFlag) ? "backupEBooks" : "backupMobileNews";
                    BackupInfo info = WebServiceUtil.backResource(context, mailId, token, join(ids), operation);
                    // A missing answer ends the whole run, so the metadata step below is skipped
                    // too.
                    if (info == null || info.getResourceIdList() == null) {
                        return;
                    }
                    for (String uuid : ids) {
                        // Short-circuit trace: with ids [a, b] and a server list of [b], a is
                        // marked uploaded without any upload. b is uploaded to the server's URL
                        // and is marked only when post returns true, so a failed b stays pending
                        // for the next sync.
                        if (!info.getResourceIdList().contains(uuid) || uploadBackup(context, info.getUploadUrl(), uuid)) {
                            table.setUpload(context, mailId, uuid);
                        }
                    }
                }
                // This loop runs even when no resource was pending, and it covers all of the
                // user's resources of the type.
                for (String uuid : table.getUUIDList(context, mailId, resourceFlag)) {
                    Map<String, String> meta = table.getReadMetaData(context, uuid, mailId);
                    // An empty map means there is no row for the uuid, and nothing is sent for it.
                    if (!meta.isEmpty()) {
                        WebServiceUtil.writeReadMetaData(context, mailId, token, uuid,
                                meta.get(IndividualResourcesTable.FIELD_UPLOADPROGRESS),
                                meta.get(IndividualResourcesTable.FIELD_FIRSTREADER),
                                meta.get(IndividualResourcesTable.FIELD_LASTREADER));
                    }
                }
            }
        }).start();
    }

    /**
     * Builds the same fields as uploadResource, but the URL comes from the server, and it reports
     * whether the server kept the file.
     */
    private static boolean uploadBackup(Context context, String url, String uuid) {
        String mailId = SharedPreference.getMail(context);
        Map<String, String> info = new IndividualResourcesTable().getResourceInfo(context, uuid, mailId);
        if (info.isEmpty()) {
            return false;
        }
        Map<String, String> fields = account(context);
        fields.put("resourceId", uuid);
        fields.put("resourceName", info.get(IndividualResourcesTable.FIELD_RESOURCE_NAME));
        fields.put("resourceFlag", info.get("resourceType"));
        Map<String, File> files = new LinkedHashMap<String, File>();
        files.put("file", new File(info.get(IndividualResourcesTable.FIELD_PATH)));
        return post(url, fields, files);
    }

    /**
     * Gives "^"-joined ids with no leading or trailing separator, for example [a, b, c] to
     * "a^b^c"; an empty list gives "".
     */
    private static String join(List<String> ids) {
        StringBuilder b = new StringBuilder();
        for (String id : ids) {
            b.append(b.length() == 0 ? "" : "^").append(id);
        }
        return b.toString();
    }

    private static Map<String, String> account(Context context) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("mailId", SharedPreference.getMail(context));
        // The field named "password" carries the stored user token; inserting these two first puts
        // them at the head of every upload body.
        fields.put("password", SharedPreference.getUserToken(context));
        return fields;
    }

    /** A multipart/form-data POST; true when the server answered "0". */
    private static boolean post(String url, Map<String, String> fields, Map<String, File> files) {
        HttpURLConnection conn = HttpUtil.getHttpURLConnection(url, HttpUtil.defaultTimeout);
        if (conn == null) {
            return false;
        }
        try {
            // setDoOutput must be called before the output stream is opened.
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // Chunked streaming sends the body as it is written, so a large file is not held whole
            // in memory and no Content-Length is needed.
            conn.setChunkedStreamingMode(8192);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            for (Map.Entry<String, String> field : fields.entrySet()) {
                // writeBytes keeps only the low byte of each char, so field names must be ASCII;
                // values are written as UTF-8 on the next line, and a null value is sent as empty.
                out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n");
                out.write((field.getValue() == null ? "" : field.getValue()).getBytes("UTF-8"));
                out.writeBytes("\r\n");
            }
            for (Map.Entry<String, File> file : files.entrySet()) {
                // The filename sent is the part name plus the local extension, for example
                // "file.epub", not the name of the local file.
                out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                        + "\"; filename=\"" + file.getKey() + extension(file.getValue()) + "\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n");
                InputStream in = new FileInputStream(file.getValue());
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                out.writeBytes("\r\n");
            }
            // The trailing "--" marks the end of the multipart body.
            out.writeBytes("--" + BOUNDARY + "--\r\n");
            // Closing the stream finishes the chunked body before the response code is read.
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String answer = reader.readLine();
            reader.close();
            // Only the first line is compared: "0" gives true, while "1", any other text or an
            // empty body gives false.
            return "0".equals(answer);
        } catch (IOException e) {
            DebugLog.e("FileHelper: upload to " + url + " failed: " + e);
            return false;
        } finally {
            conn.disconnect();
        }
    }

    private static String extension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // "book.epub" gives ".epub", "README" gives "", and ".nomedia" gives ".nomedia" whole.
        return dot < 0 ? "" : name.substring(dot);
    }

    /** Shake to share: switches Bluetooth on (asking the user) or starts looking for devices nearby. */
    public static void openBlueToothClient(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth, and the method does nothing.
        if (adapter == null) {
            return;
        }
        if (!adapter.isEnabled()) {
            Intent enable = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // NEW_TASK lets a context that is not an Activity start the request; discovery is not
            // started in this branch, so a later call is needed once Bluetooth is on.
            enable.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(enable);
        } else if (!adapter.isDiscovering()) {
            adapter.startDiscovery();
        }
    }

    /** Stops the device search the shake started. */
    public static void closeBlueTooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The isDiscovering check means a call with no search running does nothing.
        if (adapter != null && adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
    }
}
