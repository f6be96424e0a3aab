/*
 * Describes a named, typed SQL parameter and provides static helpers that turn search text into
 * SQLite GLOB or LIKE literals. A leading or trailing * marks an open end, a pattern with no *
 * matches anywhere, and backticks, single quotes and % are dropped. GLOB output is lowercased with
 * each vowel and c widened to a class of accented forms; LIKE output is lowercased with accented
 * letters turned into the _ wildcard.
 */
package cicero.minhasfinancas.data;

import android.text.TextUtils;

public class DataParameter {
	public DataParameter() {
	}

	public static String buildGlobPattern(String pattern) {
		return buildGlobCondition(pattern, null);
	}

	/**
	 * pattern must be non-empty, since the last character is read at length - 1. Trace for "ab"
	 * with field "nome": no * so both ends open, giving lower(nome) GLOB '*[aáãâàAÁÃÂÀ]b*'. For
	 * "ab*" only the end is open. A * in the middle is kept and later escaped as a literal.
	 */
	public static String buildGlobCondition(String pattern, String fieldName) {
		boolean startPart = false;
		boolean endPart = false;
		int i = 0;
		if (pattern.startsWith("*")) {
			startPart = true;
			i = 1;
		}

		if (!pattern.contains("*")) {
			startPart = true;
			endPart = true;
		}

		String result = "";
		for (; i < pattern.length() - 1; i++) {
			if (pattern.charAt(i) != '`' && pattern.charAt(i) != '\'' && pattern.charAt(i) != '%')
				result += pattern.charAt(i);
		}

		if (pattern.endsWith("*"))
			endPart = true;
		else if (pattern.charAt(pattern.length() - 1) != '`' && pattern.charAt(pattern.length() - 1) != '\'' && pattern.charAt(pattern.length() - 1) != '%')
			result += pattern.charAt(pattern.length() - 1);

		String globCondition = "'" + normalizeGlob(result, endPart, startPart) + "'";

		if (!TextUtils.isEmpty(fieldName))
			globCondition = buildLowerGlob(fieldName, globCondition);

		return globCondition;
	}

	/**
	 * Traces: "Ab" gives '%ab%', "*ab" gives '%ab', "ab*" gives 'ab%', and "São" gives '%s_o%'
	 * once the accent becomes _.
	 */
	public static String buildLikePattern(String pattern) {
		boolean endPart = false;

		StringBuilder csb = new StringBuilder();
		csb.append("'");
		int i = 0;
		if (pattern.startsWith("*")) {
			csb.append("%");
			i = 1;
		}

		if (!pattern.contains("*")) {
			endPart = true;
			csb.append("%");
		}

		for (; i < pattern.length() - 1; i++) {
			if (pattern.charAt(i) != '`' && pattern.charAt(i) != '\'' && pattern.charAt(i) != '%')
				csb.append(pattern.charAt(i));
		}

		if (pattern.endsWith("*")) {
			csb.append("%");
		} else if (pattern.charAt(pattern.length() - 1) != '`' && pattern.charAt(pattern.length() - 1) != '\'' && pattern.charAt(pattern.length() - 1) != '%') {
			csb.append(pattern.charAt(pattern.length() - 1));
		}

		if (endPart)
			csb.append("%");

		csb.append("'");

		String result = csb.toString().toLowerCase();
		result = replaceAccents(result);

		return result;
	}

	public static String buildLowerGlob(String fieldName, String globCondition) {
		return "lower(" + fieldName + ") GLOB " + globCondition;
	}

	/**
	 * The escapes run first, so *, ., %, / and ? in the text match literally. The wildcards added
	 * afterwards for startPart and endPart are left unescaped.
	 */
	public static String normalizeGlob(String pattern, boolean endPart, boolean startPart) {

		pattern = pattern.replace("*", "[*]");
		pattern = pattern.replace(".", "[.]");
		pattern = pattern.replace("%", "[%]");
		pattern = pattern.replace("/", "[/]");
		pattern = pattern.replace("?", "[?]");

		pattern = (startPart ? "" + "*" : "") + pattern.toLowerCase().replaceAll("\\.*[aáãâàAÁÃÂÀ]\\.*", "[aáãâàAÁÃÂÀ]").replaceAll("\\.*[eéêEÉÊ]\\.*", "[eéêEÉÊ]").replaceAll("\\.*[iíIÍ]\\.*", "[iíIÍ]").replaceAll("\\.*[oóõôOÓÕÔ]\\.*", "[oóõôOÓÕÔ]").replaceAll("\\.*[uúUÚ]\\.*", "[uúUÚ]").replaceAll("\\.*[cçCÇ]\\.*", "[cçCÇ]");

		return (endPart ? pattern + "*" : pattern);
	}

	/**
	 * Removes every backtick and single quote; null or empty input comes back unchanged.
	 */
	public static String stripQuotes(String source) {
		if (TextUtils.isEmpty(source))
			return source;

		StringBuilder csb = new StringBuilder();
		for (int i = 0; i < source.length(); i++)
			if (source.charAt(i) != '`' && source.charAt(i) != '\'')
				csb.append(source.charAt(i));

		return csb.toString();
	}

	public static String replaceAccents(String stringWithAccents) {
		// Runs after lowercasing in buildLikePattern; & is also turned into _.
		return stringWithAccents.replaceAll("[ãâàáä]", "_").replaceAll("[êèéë&]", "_").replaceAll("[îìíï]", "_").replaceAll("[õôòóö]", "_").replaceAll("[ûúùü]", "_").replaceAll("[ÃÂÀÁÄ]", "_").replaceAll("[ÊÈÉË]", "_").replaceAll("[ÎÌÍÏ]", "_").replaceAll("[ÕÔÒÓÖ]", "_").replaceAll("[ÛÙÚÜ]", "_").replace('ç', '_').replace('Ç', '_').replace('ñ', '_').replace('Ñ', '_');
	}

	private DbType type;
	private String name;
	private Object value;

	public DbType getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public void setType(DbType type) {
		this.type = type;
	}

	/**
	 * name must be non-null; ":DataInicio" and "datainicio" both become ":datainicio".
	 */
	public void setName(String name) {
		if (!name.startsWith(":"))
			this.name = ":" + name.toLowerCase();
		else
			this.name = name.toLowerCase();
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public DataParameter(DbType type, String name) {
		setType(type);
		setName(name);
	}

	public DataParameter(DbType type, String name, Object value) {
		this(type, name);
		setValue(value);
	}

	/**
	 * addColumn uses these names directly as SQLite column types.
	 */
	public enum DbType {
		TEXT, NUMBER, DATETIME, DATE
	}

	/**
	 * Parameter types of the old data layer (DataCommand.Parameters.add), each bound as its DbType.
	 */
	public enum DataType {
		STRING(DbType.TEXT), NUMBER(DbType.NUMBER), DATETIME(DbType.DATETIME);

		private final DbType dbType;

		DataType(DbType dbType) {
			this.dbType = dbType;
		}

		public DbType getDbType() {
			return dbType;
		}
	}
}
