/*
 * Base class for one key kept under a single alias in a KeyStore whose provider name must match a
 * fixed value, checked in the constructor. Subclasses decide how an entry and its protection
 * parameter are built, which entry class is expected, how a Key is taken from an entry and how a
 * cipher is initialised with it. getKey checks that the entry exists, loads it, extracts the key
 * and test-initialises a cipher, while reset overwrites the alias with a freshly built entry.
 * Failures surface as ServiceException codes: -7772 general, -7773 algorithm or padding
 * unavailable, -7778 missing entry, -7779 permanently invalidated key.
 */
package app.integrity;

import android.os.Build;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.UserNotAuthenticatedException;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.util.Date;

import javax.crypto.NoSuchPaddingException;

public abstract class KeyEntry implements KeyProvider {

    // мета-данные ключа
    public static class KeyParams {
        public final String alias;
        public final String padding;

        public KeyParams(String alias, String padding) {
            this.alias = alias;
            this.padding = padding;
        }

        public String getPadding() {
            return padding;
        }

        public String getAlias() {
            return alias;
        }
    }

    // контейнер безопасности
    public static final String androidKeyStoreProvider = StringCodec.decode("A975CA1415763FE45DA9E57C8D802E");

    // ссылка на хранилище ключей
    public final KeyStore keyStore;

    // описание ключа
    public final KeyParams keyInfo;

    public KeyEntry(KeyParams keyInfo, KeyStore keyStore) {
        this.keyInfo = keyInfo;
        // Rejects a store from another provider before the keyStore field is set, so a constructed
        // instance only ever holds a store that passed isValidProvider.
        if (!isValidProvider(keyStore)) {
            throw new IllegalArgumentException(StringCodec.decode("B87ADD151F7B7BDA56A3C378929D39CA04ECDDADBEBC0990D15E5A"));
        }
        this.keyStore = keyStore;
    }

    @Override
    public void deleteKey() throws ServiceException {
        try {
            deleteEntry();
        } catch (KeyStoreException ex) {
            throw wrapError(StringCodec.decode("AD69DC09083F34CC5BA5C47A87966BC909E191A3FBB71F89D15A5612A41F223A9C7A8E000870368F53B5CF7B969D39DB"), ex);
        }
    }

    @Override
    public void reset() throws ServiceException {
        // One timestamp is shared by the entry and its protection parameter, so both factories see
        // the same instant.
        Date now = new Date();
        saveEntry(createEntry(now), createProtectionParameter(now));
    }

    public final ServiceException wrapError(String message, Exception ex) {
        // -7772 is the catch-all code for store access failures and unexpected key errors.
        return new ServiceException(-7772, message, ex);
    }

    public abstract Key extractKey(KeyStore.Entry entry);

    @Override
    public Key getKey() throws ServiceException {
        // A missing alias and an entry of the wrong class both end in wrapGenericError, code
        // -7778, with no cause.
        if (keyExists()) {
            KeyStore.Entry entry = loadEntry();
            Key key = extractKey(entry);
            // Initialising a cipher here makes an unusable key fail at retrieval rather than at
            // first use. A key that only awaits user authentication still passes.
            initializeKey(key);
            return key;
        }
        throw wrapGenericError(null);
    }

    @Override
    public boolean isValid() throws ServiceException {
        // Only checks presence and entry class and never tries the cipher, so a key that would
        // fail initializeKey can still report true here.
        return keyExists();
    }

    public abstract KeyStore.Entry createEntry(Date now);

    public final void initializeKey(Key key) throws ServiceException {
        try {
            initCipher(key);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw wrapRecoveryError(e);
        } catch (InvalidKeyException e) {
            // ключ, ожидающий аутентификации пользователя, считается пригодным
            if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && e instanceof UserNotAuthenticatedException)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && e instanceof KeyPermanentlyInvalidatedException) {
                    // Carries neither message nor cause; its code alone identifies this case.
                    throw wrapInvalidatedError();
                }
                throw wrapError(StringCodec.decode("AD69DC09083F34CC5BA5C47A87966BC909E191A3FBB31B88D7485E08AA51217B8C7ADA075A7934DD55F0DD6D9B813FD113ED"), e);
            }
        }
    }

    public abstract void initCipher(Key key) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException;

    public final void saveEntry(KeyStore.Entry entry, KeyStore.ProtectionParameter param) throws ServiceException {
        try {
            // setEntry replaces any existing entry under the same alias.
            keyStore.setEntry(keyInfo.getAlias(), entry, param);
        } catch (KeyStoreException e) {
            throw wrapError(StringCodec.decode("AD69DC09083F34CC5BA5C47A87966BC909E191A3FBB60E8BCC45511BE35B272F893BDA095A743ED64BA4D97A87"), e);
        }
    }

    public final boolean keyExists() throws ServiceException {
        try {
            return checkEntryExists();
        } catch (KeyStoreException e) {
            throw wrapError(StringCodec.decode("AD69DC09083F34CC5BA5C47A87966BC909E191A3FBB71F90CC455A0AAA51217B8C7ADA075A7929C055F0DD6D9B813FD113ED"), e);
        }
    }

    public final boolean isValidProvider(KeyStore keyStore) {
        // Compares against the same encoded string as androidKeyStoreProvider; a store from any
        // other provider fails.
        return StringCodec.decode("A975CA1415763FE45DA9E57C8D802E").equals(keyStore.getProvider().getName());
    }

    public boolean checkEntryExists() throws KeyStoreException {
        // Both lookups run even when the alias is absent. entryInstanceOf then reports false, so
        // the result is false either way.
        boolean exists = keyStore.containsAlias(keyInfo.getAlias());
        boolean matchesType = keyStore.entryInstanceOf(keyInfo.getAlias(), getEntryClass());
        return exists && matchesType;
    }

    public ServiceException wrapGenericError(Exception ex) {
        return new ServiceException(-7778, StringCodec.decode("AD69DC09083F34CC5BA5C47A87966BC909E191A3FBB71F90CC455A0AAA51217B8C7ADA075A7929C055F0DD6D9B813FD113ED"), ex);
    }

    public ServiceException wrapInvalidatedError() {
        return new ServiceException(-7779, null);
    }

    public ServiceException wrapRecoveryError(Exception ex) {
        return new ServiceException(-7773, StringCodec.decode("AD69DC09083F34CC5BA5C47A87966BC909E191A3FBB71F90CC455A0AAA51217B837ED74613713DC018B6C4678FD220DB18FB89A9A9A0"), ex);
    }

    public abstract Class<? extends KeyStore.Entry> getEntryClass();

    public KeyStore.Entry loadEntry() throws ServiceException  {
        try {
            return fetchEntry();
        } catch (NoSuchAlgorithmException | KeyStoreException | UnrecoverableEntryException | UnsupportedOperationException e) {
            throw wrapError(StringCodec.decode("AD69DC09083F34CC5BA5C47A87966BC909E191A3FBB71F90CC455A0AAA51217B8C7ADA075A7929C055F0DD6D9B813FD113ED"), e);
        }
    }

    public KeyStore.Entry fetchEntry() throws ServiceException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException {
        // A null protection parameter reads the entry without a password.
        KeyStore.Entry entry = keyStore.getEntry(keyInfo.getAlias(), null);
        if (entry == null) {
            throw wrapGenericError(null);
        }
        return entry;
    }

    public final void deleteEntry() throws KeyStoreException {
        keyStore.deleteEntry(keyInfo.getAlias());
    }

    public abstract KeyStore.ProtectionParameter createProtectionParameter(Date now);
}
