/*
 * Immutable holder of three user strings: an encoded form of the user, a username and an id. All
 * are set once in the constructor, with no checks, and read through getters.
 */
package dalvilia.eventbaseclasses.data;

/**
 * Class storing read-only user informations.
 */
public class UserInformations {
    private final String userEncoded;
    private final String username;
    private final String userId;

    public UserInformations(String userEncoded, String username, String userId) {
        this.userEncoded = userEncoded;
        this.username = username;
        this.userId = userId;
    }

    public String getUserEncoded() {
        return userEncoded;
    }

    public String getUsername() {
        return username;
    }

    public String getUserId() {
        return userId;
    }
}
