/*
 * Runs SQL on the database without a table of its own, and checks a table's presence in
 * sqlite_master by counting its name.
 */
package cicero.minhasfinancas.dal;

import cicero.minhasfinancas.dal.base.DataAccessLayerBase;

public class Database extends DataAccessLayerBase {
    public Database() {
        super(null);
    }

    @Override
    public boolean tableExists(String tableName) {
        int count = executeIntQuery(false, "select count(tbl_name) from sqlite_master  where tbl_name = '" + tableName + "' ");
        return count > 0;
    }

    public void executeSql(String sql) {
        executeCommand(false, sql);
    }
}
