/*
 * Runs the ModelTest checks on a database built for HSQL.
 */
package gran.model;

public class HsqlModelTest extends ModelTest {
    String sgenName() {
        return "HSQL";
    }
}
