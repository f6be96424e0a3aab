/*
 * Suggestion that also carries a category and a subcategory, both CategoriaBase, set independently
 * with no check that they match.
 */
package cicero.minhasfinancas.entity.system;

import cicero.minhasfinancas.entity.CategoriaBase;

public class SuggestionCatSub extends Suggestion {
	private CategoriaBase category;
	private CategoriaBase subcategory;
	
	public CategoriaBase getCategory() {
		return category;
	}
	
	public CategoriaBase getSubcategory() {
		return subcategory;
	}
	
	public void setCategory(CategoriaBase category) {
		this.category = category;
	}
	
	public void setSubcategory(CategoriaBase subcategory) {
		this.subcategory = subcategory;
	}
}
