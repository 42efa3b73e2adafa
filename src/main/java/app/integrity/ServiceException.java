/*
 * Exception type whose constructors pass a numeric category, a detail message and optionally a
 * cause straight to StatusException.
 */
package app.integrity;

@SuppressWarnings({"BooleanMethodIsAlwaysInverted", "unused", "FieldCanBeLocal"})
public class ServiceException extends StatusException
{
    public ServiceException(int category, String detail)
    {
        super(category, detail);
    }

    public ServiceException(int category, String detail, Throwable cause)
    {
        super(category, detail, cause);
    }
}
