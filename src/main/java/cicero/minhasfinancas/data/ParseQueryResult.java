/*
 * Pairs the rewritten SQL from DbCommand.buildQuery with its bind arguments, in the same order as
 * the placeholders in the text.
 */
package cicero.minhasfinancas.data;

public class ParseQueryResult
{

	String[] arguments;
	String sql;

	public String[] getArguments()
	{
		return arguments;
	}

	public String getSql()
	{
		return sql;
	}

	public ParseQueryResult(String sql, String[] arguments)
	{
		super();
		this.arguments = arguments;
		this.sql = sql;
	}

}
