/*
 * An open web view (registered under "LISTENER_WEBVIEW"): told to clear its content when the
 * tenant changes, and to load it again afterwards.
 */
package unnamed;

public interface WebViewListener {
    void onClear();

    void onReload();
}
