/*
 * Told when the app comes to the foreground or goes to the background (registered with
 * MyApplication under "LISTENER_AppMode").
 */
package unnamed;

public interface AppModeListener {
    void enterForeground();

    void onModeChanged();

    void enterBackground();
}
