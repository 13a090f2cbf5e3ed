/*
 * A backend reply as the comment requests hand it back: the same status, desc and data as an
 * ApiResult, with the data narrowed to the request's own.
 */
package unnamed;

public class ApiResponse extends ApiResult {

    /** Until a reply is read, the response counts as failed. */
    public ApiResponse() {
        setStatus("1");
    }
}
