/*
 * Reuses the Level3 import for a Level4Interface: the constructor hands the parent its Level3
 * interface, and importEntries forwards the clear flag and the entries unchanged.
 */
package at.draverel.esl.custom.export;

import at.draverel.esl.custom.level4.Level4Interface;
import at.draverel.esl.server.data.GenericZipEntry;

import java.util.Collection;

public class Level4Importer extends Level3Importer {

    public Level4Importer(Level4Interface eslInterface) {
        super(eslInterface.getLevel3Interface());
    }


    public void importEntries(boolean clear, Collection<GenericZipEntry<?>> entries) throws Exception {
        super.importEntries(clear, entries);
    }
}
