/*
 * Adds a category total: the subclass's Total.sql asset is bound with a start date, a category id
 * and an obey-statistics flag, and getDouble receives 0 as its fallback.
 */
package cicero.minhasfinancas.dal.base;

import cicero.minhasfinancas.data.DbCommand;

import org.joda.time.LocalDate;

public abstract class DataAccessLayerCategoriaBase extends DataAccessLayerBase {
	public DataAccessLayerCategoriaBase(String tableName) {
		super(tableName);
	}

	public double getTotalByCategory(Integer idCategory, LocalDate startedAt, boolean obeyStats) {
		DbCommand command = createCommand(true, loadSql("Total"));
		command.setLocalDateTimeParameter(":datainicio", startedAt);
		command.setIntegerParameter(":idcategoria", idCategory);
		command.setBooleanParameter(":obedecer_estatistcas", obeyStats);

		return command.getDouble(0D);
	}
}
