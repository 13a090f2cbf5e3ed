/*
 * Receives the result of a backend request.
 */
package unnamed;

public interface ResultCallback {
    void onResult(ApiResult result);
}
