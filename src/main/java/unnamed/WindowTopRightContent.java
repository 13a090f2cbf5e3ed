/*
 * The content of a message of the type MessageViewFactory maps to this class; nothing reads more
 * of it than MessageContent gives.
 */
package unnamed;

public class WindowTopRightContent extends MessageContent {
}
