/*
 * Extends Hibernate's Configuration with two behaviours. Each configure overload lets the
 * superclass load the settings. It then loads the class named by connection.driver_class through
 * the thread's context class loader and registers an ESLDriver built around it with DriverManager.
 * purgeTables sets a flag that makes the drop and create script generators keep only statements
 * naming a fixed set of tables. It then runs SchemaExport, so just those tables are dropped and
 * recreated, while console output from the export is routed to the logger.
 */
package at.draverel.esl.persistence.maintenance;

import at.draverel.esl.server.ESLDriver;
import at.draverel.toolkit.log.ESLLogger;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Collection;

import org.hibernate.HibernateException;
import org.hibernate.cfg.Configuration;
import org.hibernate.dialect.Dialect;
import org.hibernate.tool.hbm2ddl.SchemaExport;

public class ESLDatabaseConfiguration extends Configuration {

	static ESLLogger logger = ESLLogger.getLogger(ESLDatabaseConfiguration.class);

	/**
	 * Matched by substring, so any statement whose text contains one of these names anywhere, such
	 * as an alter statement referencing the table, is kept.
	 */
	private static final String[] AFFECTED_TABLES = { "ESL_LABEL_INFO_HISTORY", "ESL_UPDATE_HISTORY", "ESL_TASK", "ESL_TRANSACTION", "ESL_LABEL_DETAIL", "ESL_UPDATE_IMAGE", "ESL_LABEL_PAGE_CONTENT" };

	/**
	 * Read by both script generators; true only while purgeTables is running, otherwise the full
	 * scripts are returned.
	 */
	private volatile boolean purgePending = false;

	@Override
	public String[] generateDropSchemaScript(final Dialect dialect) throws HibernateException {
		if (purgePending) {
			// Get all drop tables statements
			String[] drop = super.generateDropSchemaScript(dialect);

			// Filter statements for affected tables
			Collection<String> filter = Collections2.filter(Lists.newArrayList(drop), new AffectedTablesFilter());

			return filter.toArray(new String[filter.size()]);
		} else {
			return super.generateDropSchemaScript(dialect);
		}
	}

	@Override
	public String[] generateSchemaCreationScript(final Dialect dialect) throws HibernateException {
		if (purgePending) {
			// Get all create tables statements
			String[] drop = super.generateSchemaCreationScript(dialect);

			// Filter statements for affected tables
			Collection<String> filter = Collections2.filter(Lists.newArrayList(drop), new AffectedTablesFilter());

			return filter.toArray(new String[filter.size()]);
		} else {
			return super.generateSchemaCreationScript(dialect);
		}
	}

	/**
	 * Purges and recreates the affected tables. WARNING: THEIR DATA WILL BE PERMANENTLY LOST!
	 */
	public synchronized void purgeTables() {

		logger.info("Starting database table purging");
		// SchemaExport takes its drop and create scripts from this configuration, so the flag has
		// to be on before the export object is built.
		this.purgePending = true;

		// Backup
		PrintStream out = System.out;
		PrintStream err = System.err;

		// Set new stdout and stderr //
		System.setOut(new TracingPrintStream(out, false));
		// System.out and System.err are process-wide, so for the duration of the purge output
		// printed by any thread goes to the logger.
		System.setErr(new TracingPrintStream(err, true));

		try {
			// Execute DB cleanup
			SchemaExport schema = new SchemaExport(this);
			// Arguments mean script output on, export to the database on, not drop-only and not
			// create-only, so both the drop and the create run.
			schema.execute(true, true, false, false);
		} finally {
			// Reset stdout and stderr //
			System.setOut(out);
			System.setErr(err);

			// Done in finally so a failed export still restores the console streams and returns
			// the generators to full scripts.
			this.purgePending = false;
		}
	}

	private void injectDriver(Configuration config) throws HibernateException {

		String driver = config.getProperty("connection.driver_class");
		try {
			// Get the class instance using the current thread's classloader
			Driver driverClassInstance = (Driver) Thread.currentThread().getContextClassLoader().loadClass(driver).newInstance();
			// Any failure loading, instantiating, casting or registering the driver becomes a
			// HibernateException, so the calling configure fails.
			DriverManager.registerDriver(new ESLDriver(driverClassInstance));
		} catch (Exception exc) {
			// Throw an HibernateException to signal that configuration could not be loaded
			throw new HibernateException(exc);
		}
	}

	@Override
	public Configuration configure(File configFile) throws HibernateException {
		// Driver registration has to follow super.configure, because the driver class name comes
		// from the configuration it has just parsed.
		Configuration config = super.configure(configFile);
		injectDriver(config);
		return config;
	}

	@Override
	public Configuration configure() throws HibernateException {
		Configuration config = super.configure();
		injectDriver(config);
		return config;
	}

	@Override
	public Configuration configure(String resource) throws HibernateException {
		Configuration config = super.configure(resource);
		injectDriver(config);
		return config;
	}

	@Override
	public Configuration configure(URL url) throws HibernateException {
		Configuration config = super.configure(url);
		injectDriver(config);
		return config;
	}

	private class AffectedTablesFilter implements Predicate<String> {

		@Override
		public boolean apply(final String input) {

			for (int index = 0; index < AFFECTED_TABLES.length; index++) {
				if (input.contains(AFFECTED_TABLES[index]))
					return true;
			}

			return false;
		}

	}

	private class TracingPrintStream extends PrintStream {

		/**
		 * True for the stream replacing System.err, which logs at error level; stdout lines go to
		 * debug.
		 */
		private final boolean error;

		public TracingPrintStream(PrintStream original, boolean isStdErr) {
			super(original);
			this.error = isStdErr;
		}

		@Override
		public void println(String x) {
			StackTraceElement[] stack = Thread.currentThread().getStackTrace();
			// 0. Thread
			// 1. Tracing PrintStream
			// 2. Hibernate SchemaExport
			// 3. Message sender function
			StackTraceElement caller = stack[2];

			// Only println(String) is overridden; other print methods write straight through to
			// the wrapped stream.
			if (error)
				logger.error("%s: %s", new Object[]{caller.getClassName(), x});
			else
				logger.debug("%s: %s", new Object[]{caller.getClassName(), x});
		}

	}
}
