/*
 * KeyStoreEntryCheck variant, used from S onward, that is ready only when the verified key info
 * reports one of three levels: unknown-secure, trusted environment or StrongBox. A software or
 * unknown level returns false. isValid delegates to checkValid.
 */
package app.integrity;

import android.security.keystore.KeyProperties;

import java.security.KeyStore;

public class SecurityLevelPolicy extends KeyStoreEntryCheck {

    public SecurityLevelPolicy(KeyStoreCheck.KeyCheckParams params, KeyStore keyStore) {
        super(params, keyStore);
    }

    @Override
    public boolean isReady() throws ServiceException {
        int level = super.getVerifiedKeyInfo().getSecurityLevel();
        return level == KeyProperties.SECURITY_LEVEL_UNKNOWN_SECURE
                || level == KeyProperties.SECURITY_LEVEL_TRUSTED_ENVIRONMENT
                || level == KeyProperties.SECURITY_LEVEL_STRONGBOX;
    }

    @Override
    public boolean isValid() throws ServiceException {
        return checkValid();
    }
}
