/*
 * The signed-in user, under the name the parts from other versions use: the account that
 * AccountInfo reads from the app's settings.
 */
package unnamed;

public class UserSession extends AccountInfo {

    private static final UserSession instance = new UserSession();

    public static UserSession getInstance() {
        return instance;
    }
}
