/*
 * Talks to web services over HttpURLConnection, with each connection using the timeouts from
 * Settings. getAgenda downloads the agenda feed from Website and rebuilds the local agenda
 * database from it. The two connectToWebservice methods send parameters to a given URL, as a
 * form-encoded POST or as a multipart body with files, and return the response text. Every method
 * catches its own I/O errors, prints them and signals failure through its return value, false or
 * null, instead of throwing.
 */
package dalvilia.eventbaseclasses.api;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import dalvilia.eventbaseclasses.database.DatabaseManager;
import dalvilia.eventbaseclasses.settings.Settings;
import dalvilia.eventbaseclasses.settings.Website;
import dalvilia.eventbaseclasses.utils.MultipartUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

/**
 * Web requests manager, done using java libs.
 */
public class WebAPI {
    private static final String TAG = "WebAPI";

    /**
     * Downloads the agenda feed and, once it is read, replaces the agenda database with its items,
     * each stored under the day it starts (yyyy-MM-dd). An item with a type and a location is
     * stored as a complex item, any other as a basic one. Returns whether the feed was stored.
     */
    public static boolean getAgenda(Context context) {
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) Website.getAgendaUrl().openConnection();
            connection.setConnectTimeout(Settings.getConnectTimeout());
            connection.setReadTimeout(Settings.getReadTimeout());

            // The whole response is buffered before parsing, with a newline after each line,
            // because JSONArray needs the complete text.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder feed = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                feed.append(line).append("\n");
            }
            reader.close();

            // The feed must be a top-level JSON array, and it is parsed before resetDatabase runs,
            // so a failed download or an unparsable array leaves the stored agenda untouched.
            JSONArray items = new JSONArray(feed.toString());
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            DatabaseManager databaseManager = new DatabaseManager(context);
            databaseManager.resetDatabase();

            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                String start = item.getString(APIStaticFields.BASIC_AGENDA_START_FIELD);
                // The start string is parsed with the feed's full date-time format and then
                // re-formatted without the time, so every item that starts on the same calendar
                // day gets the same key.
                String day = dayFormat.format(APIStaticFields.agendaDateFormat.parse(start));

                // Both keys must be present to take the complex path, so an item with a type but
                // no location title is stored as basic. Title, end, type and location title must
                // exist or getString throws JSONException, while optString turns a missing URL or
                // colour into an empty string.
                if (item.has(APIStaticFields.COMPLEX_AGENDA_TYPE_FIELD) && item.has(APIStaticFields.COMPLEX_AGENDA_LOCATION_TITLE_FIELD)) {
                    databaseManager.insertComplexAgendaItem(day,
                            item.getString(APIStaticFields.COMPLEX_AGENDA_TITLE_FIELD),
                            start,
                            item.getString(APIStaticFields.COMPLEX_AGENDA_END_FIELD),
                            item.optString(APIStaticFields.COMPLEX_AGENDA_URL_FIELD),
                            item.getString(APIStaticFields.COMPLEX_AGENDA_TYPE_FIELD),
                            item.getString(APIStaticFields.COMPLEX_AGENDA_LOCATION_TITLE_FIELD),
                            item.optString(APIStaticFields.COMPLEX_AGENDA_LOCATION_HEXCOLOR_FIELD),
                            item.optString(APIStaticFields.COMPLEX_AGENDA_LOCATION_URL_FIELD));
                } else {
                    databaseManager.insertBasicAgendaItem(day,
                            item.getString(APIStaticFields.BASIC_AGENDA_TITLE_FIELD),
                            start,
                            item.getString(APIStaticFields.BASIC_AGENDA_END_FIELD),
                            item.optString(APIStaticFields.BASIC_AGENDA_URL_FIELD));
                }
            }
            databaseManager.close();

            return true;
        } catch (IOException | JSONException | ParseException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return false;
    }

    // Common connection method
    public static String connectToWebserviceMultipart(URL url, Map<String, String> params, Map<String, byte[]> files) {
        try {
            MultipartUtility multipart = new MultipartUtility(url, "UTF-8");

            for (Map.Entry<String, String> param : params.entrySet()) {
                multipart.addFormField(param.getKey(), param.getValue());
            }

            // All form fields are written before any file, and every file goes in with the same
            // first argument, "FileName", and its map key as the second.
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                multipart.addFileBytes("FileName", file.getKey(), file.getValue());
            }

            // The value from finish is returned as is, and an IOException from any earlier step
            // yields null instead.
            return multipart.finish();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String connectToWebservice(URL url, Map<String, String> params) {

        // A null URL returns null at once, the same result as a failed request, so callers cannot
        // tell the two cases apart.
        if (url == null) {
            return null;
        }

        HttpURLConnection connection = null;
        OutputStream os = null;
        InputStream is = null;
        BufferedReader reader;

        try {
            connection = (HttpURLConnection) url.openConnection();

            connection.setConnectTimeout(Settings.getConnectTimeout());
            connection.setReadTimeout(Settings.getReadTimeout());
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setAllowUserInteraction(false);
            connection.setRequestMethod("POST");

            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.connect();

            Uri.Builder builder = new Uri.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
            // Uri.Builder percent-encodes each key and value, and with an empty map the encoded
            // query is null, which is why an empty string is written in its place.
            String query = builder.build().getEncodedQuery();

            Log.d(TAG, "Connection to : " + url);
            Log.d(TAG, "parameters : " + query);

            // The body is written before the input stream is opened. Opening the input stream
            // completes the request, and an HTTP error status makes it throw IOException, which
            // also ends in null.
            os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(query == null ? "" : query);
            writer.flush();

            is = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));


            // A newline is appended after each response line, so any non-empty result ends in
            // "\n".
            StringBuilder out = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line);
                out.append("\n");
            }

            return out.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so an error while closing one does not skip
            // closing the other or the disconnect.
            if (is != null) try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (os != null) try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }

        }

        return null;
    }
}
