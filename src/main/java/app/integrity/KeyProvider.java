package app.integrity;

import java.security.Key;

public interface KeyProvider {
    Key getKey() throws ServiceException;

    boolean isValid() throws ServiceException;

    void deleteKey() throws ServiceException;

    void reset() throws ServiceException;
}
