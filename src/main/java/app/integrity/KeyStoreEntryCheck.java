/*
 * Checks that a key store holds an entry under the configured alias and that the stored entry has
 * exactly the class the parent expects. Lookup failures are turned into KeyStoreException.
 */
package app.integrity;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;

@SuppressWarnings({"BooleanMethodIsAlwaysInverted", "unused", "FieldCanBeLocal"})
public class KeyStoreEntryCheck extends KeyStoreCheck {
    public final KeyEntry.KeyParams entry;
    public final KeyStore keyStoreCopy;

    public KeyStoreEntryCheck(KeyStoreCheck.KeyCheckParams params, KeyStore keyStore) {
        super(params, keyStore);
        this.entry = params;
        this.keyStoreCopy = keyStore;
    }

	@Override
    public boolean hasMatchingEntry() throws KeyStoreException
    {
		if (entry == null || keyStoreCopy == null) {
			throw new KeyStoreException(StringDecoder.decode("A37ED7150E7029CA18BFC4288997329E11E98FA7B6B65A8DCD0C5109AF5368"));
		}

		// A missing alias returns false without reading the entry.
		if (!keyStoreCopy.containsAlias(entry.getAlias())) {
			return false;
		}

		try {
			KeyStore.Entry secKey = keyStoreCopy.getEntry(entry.getAlias(), null);
			// The class comparison is exact: an entry whose class is a subclass of getEntryClass()
			// does not count as a match.
			return secKey.getClass() == getEntryClass();
		} catch (NoSuchAlgorithmException | UnrecoverableEntryException | UnsupportedOperationException e) {
			throw new KeyStoreException(StringDecoder.decode("AD69DC09083F34CC5BA5C47A87966BC909E191A3FBA61281DD475612A41F2F3DC870CB1F096B34DD5DF0D5678C862AD70FFBDDA3B5B1089D90"));
		} catch (NullPointerException e) {
			throw new KeyStoreException(StringDecoder.decode("A175DA0308713AC318B9C57B97976BD70FA889AEBEE51181C75F4B13B15A66398175CA03083F3FCA4CB5D57C879665"), e);
		}
	}
}
