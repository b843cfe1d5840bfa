package at.draverel.esl.firmware;

import at.draverel.toolkit.InitializationException;

import org.junit.Test;

/**
 * The maker's key /licence/licence.public is not shipped: the loader must stop with its own error.
 */
public class FirmwareLoaderTest {

    @Test(expected = InitializationException.class)
    public void missingKeyStopsTheLoader() throws Exception {
        new FirmwareLoader();
    }
}
