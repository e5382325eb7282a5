/*
 * An IOException whose message joins an optional text, an Element's position and a cause, and
 * which keeps the cause so that printing shows the cause's stack trace instead of its own.
 */
package unnamed;

/**
 * This {@link Exception} capable of arbitrary cause (nested) exception.
 */
public final class NestedException extends java.io.IOException {

    //~ Instance fields ------------------------------------------------------------------------------------------------

    /**
     * nested{@link Exception}.
     */
    public Throwable nested;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public NestedException(String message, Element location, Throwable cause) {
        // Each part is added only when present, e.g. message "bad", no location and a cause give
        // "bad caused by: " followed by the cause.
        super(
            (message != null ? (message + " ") : "") + (location != null ? ("(position:" + location.getPosition() + ")" + " ") : "") +
            ((cause != null) ? ("caused by: " + cause) : ""));
        this.nested = cause;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    /**
     * Prints the originating stack trace.
     */
    public final void printStackTrace() {
        if (this.nested == null) {
            super.printStackTrace();
        } else {
            synchronized (System.err) {
                System.err.println(super.getMessage() + "; nested exception is:");
                this.nested.printStackTrace();
            }
        }
    }
}
