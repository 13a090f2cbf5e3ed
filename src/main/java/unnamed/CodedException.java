package unnamed;

/**
 * Checked exception that carries an integer code alongside the usual message and cause.
 */
public class CodedException extends Exception {
    public static final long serialVersionUID = 1L;
    public int errorCode = -1;

    public CodedException() {

    }
    /**
     * Returns -1 unless one of the constructors that take an errorCode was used.
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Constructs a new {@code Exception} that includes the current stack trace
     * with the specified detail message.
     *
     * @param detailMessage
     *            the detail message for this exception.
     */
    public CodedException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Constructs a new {@code Exception} that includes the current stack trace,
     * the specified detail message and the specified cause.
     *
     * @param detailMessage
     *            the detail message for this exception.
     * @param throwable
     *            the cause of this exception.
     */
    public CodedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }


    /**
     * Constructs a new {@code Exception} that includes the current stack trace
     * with the specified detail message.
     *
     * @param detailMessage
     *            the detail message for this exception.
     */
    public CodedException(String detailMessage, int errorCode) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    /**
     * Constructs a new {@code Exception} that includes the current stack trace,
     * the specified detail message and the specified cause.
     *
     * @param detailMessage
     *            the detail message for this exception.
     * @param throwable
     *            the cause of this exception.
     */
    public CodedException(String detailMessage, Throwable throwable, int errorCode) {
        super(detailMessage, throwable);
        this.errorCode = errorCode;
    }


    /**
     * Constructs a new {@code Exception} that includes the current stack trace
     * with the current stack trace and the specified cause.
     *
     * @param throwable
     *            the cause of this exception.
     */
    public CodedException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Wraps a cause and records a code; the message comes from the cause.
     */
    public CodedException(Throwable throwable, int errorCode) {
        super(throwable);
        this.errorCode = errorCode;
    }
}
