/*
 * The content of a TYPE_180 message: a failed call.
 */
package unnamed;

public class Content180 extends CallFailedContent {
}
