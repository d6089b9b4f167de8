/*
 * Runs the ModelTest checks on a database built for PGSQL.
 */
package gran.model;

public class PostgresModelTest extends ModelTest {
    String sgenName() {
        return "PGSQL";
    }
}
