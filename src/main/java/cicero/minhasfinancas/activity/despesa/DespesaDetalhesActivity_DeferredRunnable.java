package cicero.minhasfinancas.activity.despesa;

class DespesaDetalhesActivity_DeferredRunnable implements java.lang.Runnable {
	DespesaDetalhesActivity_ activity;

	@Override public void run() {
		// Delegates through the static helper because the base method is reachable only from
		// inside the subclass.
		DespesaDetalhesActivity_.callSuperRunDeferred(activity);
	}
}
