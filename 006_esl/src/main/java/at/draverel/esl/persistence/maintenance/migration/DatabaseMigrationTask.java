/*
 * Contract for one schema migration step run through a Hibernate SessionFactory.
 */
package at.draverel.esl.persistence.maintenance.migration;

import org.hibernate.SessionFactory;

public interface DatabaseMigrationTask {

	void makeMigration(SessionFactory sessionFactory);

}
