package app.integrity;

/**
 * Checked exception carrying a numeric code with its message.
 */
public class StatusException extends Exception {
    public final int code;

    public StatusException(int code, String message) {
        super(message);
        this.code = code;
    }

    public StatusException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
