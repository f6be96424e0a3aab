package cicero.minhasfinancas.util.array;

/**
 * Tipos de Eventos Possiveis em um ArrayList
 */
public enum ArrayListChangedEventType {
	/**
	 * Um novo item foi adicionado no Vetor
	 */
	ADD,
	/**
	 * Um item foi Removido
	 */
	REMOVE,
	/**
	 * Varios itens foram Alterados
	 */
	REPLACE
}
