package cicero.minhasfinancas.entity.contracts;

import cicero.minhasfinancas.entity.system.SuggestionCatSub;

import java.util.List;

/**
 * Contract for an entity that brings a collection of category and subcategory suggestions.
 */
public interface SuggestionCollection extends Disposable {

    /** Get the list of suggestion entries. */
    List<SuggestionCatSub> getSuggestions(int profileId, boolean[] forcedStatus);
}
