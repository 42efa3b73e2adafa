package app.integrity;

import java.security.Key;

public interface KeyProvider {
    Key getKey() throws ServiceException;

    boolean isValid() throws ServiceException;

    void init2() throws ServiceException;

    void reset() throws ServiceException;
}
