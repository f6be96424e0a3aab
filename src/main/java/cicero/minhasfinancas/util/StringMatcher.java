/*
 * Tests whether a value starts with a keyword after both are decomposed, stripped of combining
 * marks and upper-cased, so "Água" matches "a". A keyword longer than the raw value fails at once.
 */
package cicero.minhasfinancas.util;

import java.text.Normalizer;

/**
 * Compara o início de um texto com a letra (ou número) de uma seção do índice, sem diferenciar
 * maiúsculas e acentos.
 */
public class StringMatcher {

	public static boolean match(String value, String keyword) {
		if (value == null || keyword == null)
			return false;
		if (keyword.length() > value.length())
			return false;
		return normalize(value).startsWith(normalize(keyword));
	}

	private static String normalize(String text) {
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toUpperCase();
	}
}
