/*
 * Runs the Level3 export for a Level4Interface by passing its Level3 interface to the parent;
 * createEntries returns the parent's entries unchanged.
 */
package at.draverel.esl.custom.export;

import at.draverel.esl.custom.level4.Level4Interface;
import at.draverel.esl.server.data.GenericZipEntry;

import java.util.Collection;

public class Level4Exporter extends Level3Exporter {

    public Level4Exporter(Level4Interface eslInterface) {
        super(eslInterface.getLevel3Interface());
    }

    public Collection<GenericZipEntry<?>> createEntries() throws Exception {
        return super.createEntries();
    }
}
