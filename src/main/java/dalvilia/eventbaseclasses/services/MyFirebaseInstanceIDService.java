/*
 * Registers a refreshed Firebase instance token with the app's server by posting it, with the app
 * id, sender id and language, as a form-encoded body. The reply is searched for a <value>…</value>
 * element whose text is parsed as a boolean. Any other result, including a network error or
 * missing tags, starts a retry: a new thread deletes the instance id, waits RETRY_DELAY and sends
 * a fresh SendToServer with the token issued afterwards. Because each retry repeats this same
 * check, attempts go on until the server replies true.
 */
package dalvilia.eventbaseclasses.services;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import dalvilia.eventbaseclasses.settings.Settings;
import dalvilia.eventbaseclasses.settings.Website;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFBInstanceIDService";
    /**
     * Milliseconds between a failed registration and its retry.
     */
    private static final int RETRY_DELAY = 5000;

    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Sends the token to the app server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        // THREAD_POOL_EXECUTOR lets the request run alongside other AsyncTasks instead of waiting
        // in the default serial queue.
        new SendToServer(token).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class SendToServer extends AsyncTask<Void, Void, Boolean> {
        private final String mToken;

        SendToServer(final String token) {
            mToken = token;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Stays false unless a reply is parsed as true, so exceptions and malformed replies
            // both count as failure and lead to a retry.
            Boolean retour = false;
            // HashMap iteration order is unspecified, so the parameters may appear in the body in
            // any order.
            Map<String, String> post_params = new HashMap<>();

            post_params.put("token", mToken);
            post_params.put("googleapid", Website.getAppId());
            post_params.put("senderid", Website.getSenderId());
            post_params.put("lang", Settings.getLanguage());

            InputStream inputStream = null;
            OutputStream outputStream = null;
            HttpURLConnection httpconn = null;

            try {
                httpconn = (HttpURLConnection) Website.getFirebaseUrl().openConnection();

                httpconn.setConnectTimeout(Settings.getConnectTimeout());
                httpconn.setReadTimeout(Settings.getReadTimeout());

                httpconn.setDoOutput(true);
                httpconn.setDoInput(true);
                httpconn.setAllowUserInteraction(false);
                httpconn.setRequestMethod("POST");
                httpconn.setUseCaches(false);
                httpconn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                // Construct the query String and write it to the output stream.
                final Uri.Builder builder = new Uri.Builder();

                for (Map.Entry<String, String> pair : post_params.entrySet()) {
                    builder.appendQueryParameter(pair.getKey(), pair.getValue());
                }

                // getEncodedQuery returns the percent-encoded "key=value&key=value" text without a
                // leading '?', matching the form-urlencoded content type.
                String postParams = builder.build().getEncodedQuery();

                outputStream = httpconn.getOutputStream();

                final Writer writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(postParams);
                // The flush pushes the buffered body into the connection before getInputStream
                // sends the request and waits for the reply.
                writer.flush();

                // Read the response as String
                inputStream = httpconn.getInputStream();

                final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                final StringBuilder sb = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    // A newline is appended after every line, so a value split across lines would
                    // include "\n" and not parse as true.
                    sb.append(line).append("\n");
                }

                // Get the value between the <value> and </value> tag.
                // If the tags are missing, the registration counts as failed.
                final int posTVB = sb.indexOf("<value>");
                final int posTVE = sb.indexOf("</value>");
                if (posTVB != -1 && posTVE != -1) {
                    // Example: for "<value>true</value>" posTVB is 0 and posTVE is 11, so
                    // substring(7, 11) is "true"; 7 is the length of "<value>", and parseBoolean
                    // ignores case and returns false for any other text.
                    retour = Boolean.parseBoolean(sb.substring(posTVB + 7, posTVE));
                } else {
                    Log.e(TAG, "Unable to find value in :\n" + sb.toString());
                }
            } catch (IOException e) {
                // The exception is only printed; retour stays false, so onPostExecute schedules a
                // retry.
                e.printStackTrace();
            } finally {
                // Each stream is closed in its own try so a failure closing one still lets the
                // others close and the connection disconnect.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (httpconn != null) {
                    httpconn.disconnect();
                }
            }

            return retour;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Runs on the main thread; aBoolean is never null because doInBackground always
            // returns retour.
            super.onPostExecute(aBoolean);

            // On failure, reset the instance id and try again with the token issued after it.
            if (!aBoolean) {
                final Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // deleteInstanceId blocks on network I/O, so it runs on its own thread,
                        // which also waits RETRY_DELAY before resending.
                        try {
                            FirebaseInstanceId.getInstance().deleteInstanceId();
                            Thread.sleep(RETRY_DELAY);
                        } catch (IOException | InterruptedException e1) {
                            e1.printStackTrace();
                        }

                        // Runs even when the delete or sleep threw, so an interruption only
                        // shortens the wait before the retry.
                        new SendToServer(FirebaseInstanceId.getInstance().getToken()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });

                t.start();
            }
        }
    }
}
