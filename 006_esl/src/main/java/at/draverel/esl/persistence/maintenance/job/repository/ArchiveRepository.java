/*
 * Abstracts where a repository archive comes from, producing a local File.
 */
package at.draverel.esl.persistence.maintenance.job.repository;

import java.io.File;
import java.io.IOException;

public interface ArchiveRepository {

    File loadRepositoryFile() throws IOException;

}
