/*
 * Static state set once at start: every page and service URL is built by string concatenation on
 * the stored base, so setWebsiteUrl must run first; before it, page URLs read "null/..." and
 * service getters throw IllegalArgumentException.
 */
package dalvilia.eventbaseclasses.settings;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The event website: its base URL, set by the app at start, and the pages and web services built
 * on it. The Firebase ids are the app's own.
 */
public class Website {
    private static URL websiteUrl;
    private static String appId;
    private static String senderId;

    /**
     * @param url The base URL, without a trailing slash.
     */
    public static void setWebsiteUrl(String url) {
        // A malformed URL throws IllegalArgumentException at once, with the text as its message.
        websiteUrl = toUrl(url);
    }

    public static URL getWebsiteUrl() {
        return websiteUrl;
    }

    public static String getSilentLoginUrl() {
        // Returned as a String, so this URL is never checked by toUrl.
        return websiteUrl + "/msilentlogin.aspx";
    }

    public static String getSilentLoginProfileUrl() {
        return websiteUrl + "/msecured/msilentloginprofile.aspx";
    }

    public static URL getGetIsValidUrl() {
        return service("getisvalid");
    }

    public static URL getUserContactUrl() {
        return service("usercontact");
    }

    public static URL getTokenUserIdUrl() {
        return service("tokenuserid");
    }

    public static URL getScanUserUrl() {
        return service("scanuser");
    }

    public static URL getScanDocumentUrl() {
        return service("scandocument");
    }

    public static URL getPictureUploaderUrl() {
        return service("pictureuploader");
    }

    public static URL getFirebaseUrl() {
        return service("firebase");
    }

    public static URL getAgendaUrl() {
        return service("agenda");
    }

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String appId) {
        Website.appId = appId;
    }

    public static String getSenderId() {
        return senderId;
    }

    public static void setSenderId(String senderId) {
        Website.senderId = senderId;
    }

    private static URL service(String name) {
        return toUrl(websiteUrl + "/ws/" + name);
    }

    private static URL toUrl(String url) {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            // Unchecked, so callers need no try block; the message is the URL that failed.
            throw new IllegalArgumentException(url, e);
        }
    }
}
