/*
 * Migration step that removes the given table with a plain DROP TABLE.
 */
package at.draverel.esl.persistence.maintenance.migration;

public class DropTableMigrationTask extends SimpleDatabaseMigrationTask {

	public DropTableMigrationTask(String table) {
		super(String.format("DROP TABLE %s", table));
	}

}
