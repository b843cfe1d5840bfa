/*
 * Wraps a KeyManagerFactory initialised with a key store and its password, so callers can obtain
 * key managers for TLS. The no-argument constructor uses the shared ESLKeyStore and the
 * javax.net.ssl.keyStorePassword system property.
 */
package at.draverel.esl.certificate;

import at.draverel.toolkit.InitializationException;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

public class ESLKeyManagerFactory {

    private final KeyManagerFactory keyManagerFactory;

    public ESLKeyManagerFactory() throws InitializationException {
        this(ESLKeyStore.getInstance().getKeyStore(), System.getProperty("javax.net.ssl.keyStorePassword"));
    }

    public ESLKeyManagerFactory(KeyStore keyStore, String keyStorePassword) throws InitializationException {
        try {
            this.keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // The password must unlock the private keys. A wrong one surfaces as
            // UnrecoverableKeyException, while a null password throws NullPointerException from
            // toCharArray, which is not wrapped.
            this.keyManagerFactory.init(keyStore, keyStorePassword.toCharArray());
        } catch (NoSuchAlgorithmException exc) {
            throw new InitializationException(exc);
        } catch (UnrecoverableKeyException exc) {
            throw new InitializationException(exc);
        } catch (KeyStoreException exc) {
            throw new InitializationException(exc);
        }
    }

    public KeyManagerFactory getKeyManagerFactory() {
        return keyManagerFactory;
    }

    public KeyManager[] getKeyManagers() {
        return keyManagerFactory.getKeyManagers();
    }
}
