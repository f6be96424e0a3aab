/*
 * Adds a subcategory total: the subclass's Total.sql asset is bound with a start date, a category
 * id and a subcategory id, and getDouble receives 0 as its fallback.
 */
package cicero.minhasfinancas.dal.base;

import cicero.minhasfinancas.data.DbCommand;

import org.joda.time.LocalDate;

public abstract class DataAccessLayerSubcategoriaBase extends DataAccessLayerBase {
	public DataAccessLayerSubcategoriaBase(String tableName) {
		super(tableName);
	}

	public double getTotalBySubcategory(long idCategory, long idSubcategory, LocalDate startedAt) {
		DbCommand command = createCommand(true, loadSql("Total"));
		command.setLocalDateTimeParameter(":datainicio", startedAt);
		command.setLongParameter(":idcategoria", idCategory);
		command.setLongParameter(":id_subcategoria", idSubcategory);

		return command.getDouble(0D);
	}
}
