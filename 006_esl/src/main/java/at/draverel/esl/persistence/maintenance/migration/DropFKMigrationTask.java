/*
 * Migration step that removes a named constraint from a table with ALTER TABLE.
 */
package at.draverel.esl.persistence.maintenance.migration;

public class DropFKMigrationTask extends SimpleDatabaseMigrationTask {

	public DropFKMigrationTask(String fkName, String table) {
		super(String.format("ALTER TABLE %s DROP CONSTRAINT %s", table, fkName));
	}

}
