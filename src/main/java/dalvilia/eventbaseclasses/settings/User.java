/*
 * Static accessors over the private "user" preferences file, with one key per value. isSignIn and
 * getToken both read only the encoded-user entry, so storing informations whose encoded value is
 * null signs the user out. The MeCard is kept as its text and rebuilt on read; the sub type is
 * kept as an enum name, normalized when written.
 */
package dalvilia.eventbaseclasses.settings;

import android.content.Context;
import android.content.SharedPreferences;

import dalvilia.eventbaseclasses.data.MeCard;
import dalvilia.eventbaseclasses.data.UserInformations;

import java.util.Locale;

/**
 * The signed-in user, kept in preferences. Settings.clearAllSettings forgets all of it.
 */
public class User {
    /**
     * Package-private so Settings.clearAllSettings can open the same file.
     */
    static final String PREFERENCES = "user";
    private static final String USER_ENCODED_KEY = "user_encoded";
    private static final String USERNAME_KEY = "username";
    private static final String USER_ID_KEY = "user_id";
    private static final String MECARD_KEY = "mecard";
    private static final String USER_TYPE_KEY = "user_type";
    private static final String SHOW_LEADS_KEY = "show_leads";

    public enum UserSubType {
        PARTICIPANT, PARTNER
    }

    /**
     * Never null; its fields are null when unknown.
     */
    public static UserInformations getInformations(Context context) {
        SharedPreferences preferences = preferences(context);
        // Missing keys read as null, so before any sign-in all three fields are null.
        return new UserInformations(preferences.getString(USER_ENCODED_KEY, null),
                preferences.getString(USERNAME_KEY, null), preferences.getString(USER_ID_KEY, null));
    }

    public static void setUserInformations(Context context, UserInformations informations) {
        // One editor writes all three keys together; a null value removes its key rather than
        // storing anything.
        preferences(context).edit()
                .putString(USER_ENCODED_KEY, informations.getUserEncoded())
                .putString(USERNAME_KEY, informations.getUsername())
                .putString(USER_ID_KEY, informations.getUserId())
                .apply();
    }

    public static boolean isSignIn(Context context) {
        return getInformations(context).getUserEncoded() != null;
    }

    /**
     * The bearer token sent to the website: the signed-in user's encoded credentials.
     */
    public static String getToken(Context context) {
        return getInformations(context).getUserEncoded();
    }

    public static void setMecard(Context context, MeCard meCard) {
        // A null card removes the stored text.
        preferences(context).edit().putString(MECARD_KEY, meCard == null ? null : meCard.toString()).apply();
    }

    public static MeCard getMeCard(Context context) {
        String meCard = preferences(context).getString(MECARD_KEY, null);
        // MeCardTest checks that parsing this text and calling toString gives the same text back.
        return meCard == null ? null : new MeCard(meCard);
    }

    public static void setShowLeads(Context context, boolean showLeads) {
        preferences(context).edit().putBoolean(SHOW_LEADS_KEY, showLeads).apply();
    }

    public static boolean getShowLeads(Context context) {
        return preferences(context).getBoolean(SHOW_LEADS_KEY, false);
    }

    /**
     * Stores the sub type the server gave. Returns false, storing nothing, for a null or unknown
     * type.
     */
    public static boolean setUserType(Context context, String userType) {
        if (userType == null) {
            return false;
        }
        try {
            // trim and Locale.US uppercasing turn " partner " into PARTNER whatever the device
            // language; an unknown name such as "guest" makes valueOf throw, and the previously
            // stored type stays.
            UserSubType subType = UserSubType.valueOf(userType.trim().toUpperCase(Locale.US));
            preferences(context).edit().putString(USER_TYPE_KEY, subType.name()).apply();
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static UserSubType getUserSubType(Context context) {
        String userType = preferences(context).getString(USER_TYPE_KEY, null);
        // setUserType stores subType.name(), which valueOf reads back; the result is null when no
        // type was stored or after clearAllSettings.
        return userType == null ? null : UserSubType.valueOf(userType);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
