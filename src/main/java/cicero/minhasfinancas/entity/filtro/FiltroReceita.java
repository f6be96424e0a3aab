/*
 * Holds the income list filter settings on top of FiltroTransacoes. setRecurring is overridden to
 * also set the type code, and a status code from the list is turned into the letter the queries
 * compare. Many Portuguese-named members alias either inherited fields or one another.
 * getIdFiltro, getOrdem, getCategoria and getSubcategoria read the inherited account id, sort key,
 * category and subcategory. setRecurring, setSituacao and setStatus all write the same inherited
 * type, so the last of them called wins.
 */
package cicero.minhasfinancas.entity.filtro;

/**
 * Class with filter settings for incomes entity. It extends Filter class that has some common
 * filter settings for others entities.
 */
public class FiltroReceita extends FiltroTransacoes {

    private boolean showRegular;
    private boolean showExtra;

    /**
     * Runs the inherited behavior, then sets the type to "N" when recurring and to null otherwise.
     * A later setSituacao or setStatus call replaces it.
     */
    @Override
    public void setRecurring(boolean recurring) {
        super.setRecurring(recurring);
        setType(recurring ? "N" : null);
    }

    public boolean isShowRegular() {
        return showRegular;
    }

    public void setShowRegular(boolean showRegular) {
        this.showRegular = showRegular;
    }

    public boolean isShowExtra() {
        return showExtra;
    }

    public void setShowExtra(boolean showExtra) {
        this.showExtra = showExtra;
    }

    // Fields the callers read and write under these names.

    private long idConta = -1;

    /**
     * idConta is a long that uses -1 as its empty value instead of null, and it is a separate
     * field from the inherited account id.
     */
    public long getIdConta() {
        return idConta;
    }

    /**
     * A null account maps to -1, so a caller can clear the account without a null ever reaching
     * the primitive field.
     */
    public void setIdConta(Long value) {
        this.idConta = value != null ? value : -1;
    }

    public void setIdConta(long value) {
        this.idConta = value;
    }

    /**
     * setConta writes the same field as setIdConta, and its Long and long overloads behave alike.
     */
    public void setConta(Long value) {
        this.idConta = value != null ? value : -1;
    }

    public void setConta(long value) {
        this.idConta = value;
    }

    private boolean showTotals;

    public boolean getShowTotals() {
        return showTotals;
    }

    /**
     * Writes showTotals, which is read back through getShowTotals.
     */
    public void setCalcularTotais(boolean value) {
        this.showTotals = value;
    }

    private boolean topCategories;

    public boolean isTopCategories() {
        return topCategories;
    }

    public void setTopCategories(boolean value) {
        this.topCategories = value;
    }

    private boolean excludeBudgeted;

    public boolean isExcludeBudgeted() {
        return excludeBudgeted;
    }

    public void setExcludeBudgeted(boolean value) {
        this.excludeBudgeted = value;
    }

    private boolean filterByDate;

    public boolean isFilterByDate() {
        return filterByDate;
    }

    public void setFilterByDate(boolean value) {
        this.filterByDate = value;
    }

    private boolean filtrarRecebido;

    public boolean isFiltrarRecebido() {
        return filtrarRecebido;
    }

    public void setFiltrarRecebido(boolean value) {
        this.filtrarRecebido = value;
    }

    private boolean ocultarExcluidosMes;

    public boolean isOcultarExcluidosMes() {
        return ocultarExcluidosMes;
    }

    public void setOcultarExcluidosMes(boolean value) {
        this.ocultarExcluidosMes = value;
    }

    private boolean somenteContasSomadas;

    public boolean isSomenteContasSomadas() {
        return somenteContasSomadas;
    }

    public void setSomenteContasSomadas(boolean value) {
        this.somenteContasSomadas = value;
    }

    private boolean somenteEfetivacaoAutomatica;

    public boolean isSomenteEfetivacaoAutomatica() {
        return somenteEfetivacaoAutomatica;
    }

    public void setSomenteEfetivacaoAutomatica(boolean value) {
        this.somenteEfetivacaoAutomatica = value;
    }

    private boolean somenteNaoSomadas;

    public boolean isSomenteNaoSomadas() {
        return somenteNaoSomadas;
    }

    public void setSomenteNaoSomadas(boolean value) {
        this.somenteNaoSomadas = value;
    }

    private boolean somentePendentes;

    public boolean isSomentePendentes() {
        return somentePendentes;
    }

    public void setPendentes(boolean value) {
        this.somentePendentes = value;
    }

    private boolean somentePrimeiro;

    public boolean isSomentePrimeiro() {
        return somentePrimeiro;
    }

    public void setSomentePrimeiro(boolean value) {
        this.somentePrimeiro = value;
    }

    private boolean somenteSomadas;

    public boolean isSomenteSomadas() {
        return somenteSomadas;
    }

    public void setSomenteSomadas(boolean value) {
        this.somenteSomadas = value;
    }

    private boolean filtroAtivo;

    public boolean isFiltroAtivo() {
        return filtroAtivo;
    }

    public void setFiltroAtivo(boolean value) {
        this.filtroAtivo = value;
    }

    /**
     * Shares filtroAtivo with setFiltroAtivo, so isFiltroAtivo returns whichever of the two ran
     * last.
     */
    public void setFiltrarCategoria(boolean value) {
        this.filtroAtivo = value;
    }

    private boolean periodoCustomizado;

    public boolean isPeriodoCustomizado() {
        return periodoCustomizado;
    }

    public void setPeriodoCustomizado(boolean value) {
        this.periodoCustomizado = value;
    }

    /**
     * Writes periodoCustomizado, the same flag as setPeriodoCustomizado.
     */
    public void setLockDateRange(boolean value) {
        this.periodoCustomizado = value;
    }

    private boolean modoResumido;

    public void setModoResumido(boolean value) {
        this.modoResumido = value;
    }

    private boolean pesquisaAmpla;

    public void setPesquisaAmpla(boolean value) {
        this.pesquisaAmpla = value;
    }

    private boolean pesquisaAtiva;

    public void setPesquisaAtiva(boolean value) {
        this.pesquisaAtiva = value;
    }

    /**
     * Shares pesquisaAtiva with setPesquisaAtiva.
     */
    public void setSearchEnabled(boolean value) {
        this.pesquisaAtiva = value;
    }

    private boolean mensal;

    public void setMensal(boolean value) {
        this.mensal = value;
    }

    private boolean modoSelecao;

    public void setModoSelecao(boolean value) {
        this.modoSelecao = value;
    }

    private boolean filtrarPorPeriodo;

    public void setFiltrarPorPeriodo(boolean value) {
        this.filtrarPorPeriodo = value;
    }

    private boolean showCanceled;

    public void setShowCanceled(boolean value) {
        this.showCanceled = value;
    }

    /**
     * Returns the inherited account id, not idConta, so setIdConta and setConta do not change what
     * this returns.
     */
    public Long getIdFiltro() {
        return getAccountId();
    }

    public String getOrdem() {
        return getSortKey();
    }

    public Integer getCategoria() {
        return getCategoryId();
    }

    public void setCategoria(Integer categoria) {
        setCategoryId(categoria);
    }

    public Integer getSubcategoria() {
        return getSubcategoryId();
    }

    public void setSubcategoria(Integer subcategoria) {
        setSubcategoryId(subcategoria);
    }

    /**
     * Status code of the list (0 received, 1 not yet due, 3 overdue, 5 all) as the status the
     * queries compare: "S" received, "N" pending, "T" all.
     */
    private static String toStatus(int codigo) {
        // Only 5 and 0 have their own letters; any other code maps to "N". For example, 1 and 3
        // give "N", and so do unlisted codes such as 2 or -1.
        return codigo == 5 ? "T" : (codigo == 0 ? "S" : "N");
    }

    public void setSituacao(Integer situacao) {
        // A null situation clears the type to null instead of mapping it to a letter.
        setType(situacao != null ? toStatus(situacao) : null);
    }

    public void setStatus(int status) {
        // Always sets a letter, because a primitive code can never be null.
        setType(toStatus(status));
    }

    /** Narrows the list to some days of the week (null for all); the screens set it as the period. */
    public FiltroEstatisticas.Custom getPrimaryCustom() {
        // Delegates to the inherited period. Only the Custom enum type is shared with
        // FiltroEstatisticas; this class does not extend it.
        return getPeriod();
    }

    public void setPrimaryCustom(FiltroEstatisticas.Custom primaryCustom) {
        setPeriod(primaryCustom);
    }
}
