/*
 * Gives the list's fast scroller a fixed section index: getSections splits mSections into
 * one-character strings, "#" and then A to Z, 27 in all.
 */
package cicero.minhasfinancas.util.array;

import android.content.Context;
import android.widget.SectionIndexer;

import java.util.List;

/**
 * Adapter com índice alfabético ("#" para números e as letras de A a Z).
 */
public class ArrayAdapterMinhasFinancasSection<T> extends ArrayAdapterMinhasFinancas<T> implements SectionIndexer {

	/**
	 * Subclasses can replace this string to change the sections listed.
	 */
	protected String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	public ArrayAdapterMinhasFinancasSection(Context context, int textViewResourceId, List<T> items) {
		super(context, textViewResourceId, items);
	}

	@Override
	public int getPositionForSection(int section) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++)
			sections[i] = String.valueOf(mSections.charAt(i));
		return sections;
	}
}
