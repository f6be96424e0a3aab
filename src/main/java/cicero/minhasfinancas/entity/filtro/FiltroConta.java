/*
 * Holds the account list filter settings on top of the common Filtro fields. getOrderClause turns
 * the stored account-order preference into an SQL column list. The Portuguese-named members let
 * the account queries read and write some flags under other names; several of them alias inherited
 * fields instead of keeping their own. setApenasAtivas, setSomenteAtivas and setApenasAbertas all
 * write showActive, setNome writes the search value, and setDataReferencia writes the start date.
 */
package cicero.minhasfinancas.entity.filtro;

import com.pixplicity.easyprefs.library.Prefs;

/**
 * Class with filter settings for accounts entity. It extends Filter class that has some common
 * filter settings for others entities.
 */
public class FiltroConta extends Filtro {

    /**
     * showActive2 is a field separate from the inherited showActive; it starts true and is changed
     * only through this pair of methods.
     */
    public void setShowActive2(boolean showActive2) {
        this.showActive2 = showActive2;
    }

    public boolean isShowActive2() {
        return showActive2;
    }

    public void setShowFavorites(boolean showFavorites) {
        this.showFavorites = showFavorites;
    }

    public boolean isShowFavorites() {
        return showFavorites;
    }

    public void setShowArchived(boolean showArchived) {
        this.showArchived = showArchived;
    }

    public boolean isShowArchived() {
        return showArchived;
    }

    public boolean isShowHidden() {
        return showHidden;
    }

    /** @return flag to display the current balance column. */
    public boolean isShowBalance() {
        return showBalance;
    }

    public void setShowZero(boolean showZero) {
        this.showZero = showZero;
    }

    public boolean isShowZero() {
        return showZero;
    }

    /**
     * Writes only this class's showInactive. The inherited showDeactivated flag is a different
     * field and stays unchanged.
     */
    public void setShowInactive(boolean mostrarDesativadas) {
        showInactive = mostrarDesativadas;
    }

    public boolean isShowInactive() {
        return showInactive;
    }

    private boolean showInactive;
    private boolean showFavorites = false;
    private boolean showActive2 = true;
    private boolean showArchived = false;
    private boolean showHidden = false;
    private boolean showBalance = false;
    private boolean showZero = false;

    /**
     * Order clause for the accounts, chosen by the "ORDEM_CONTAS" preference.
     */
    public String getOrderClause() {
        String orderClause;

        // Conforme o número: 0: Padrão 1: Nome 2: Tipo 3: Cadastro 4:
        // Cadastro Inv 5: Somar desc 6- Somar asc 7:
        // Posição
        String order = Prefs.getString("ORDEM_CONTAS", "0");
        // The preference is read on every call, so a changed setting applies to the next query
        // without rebuilding the filter. The result is a bare column list with no ORDER BY
        // keyword. For example, a stored "3" gives "conta_data_cad asc, favorita_count desc,
        // conta_desc", and a stored "7" gives just "sequence".
        switch (order) {
            case "1":
                orderClause = "conta_desc";
                break;
            case "2":
                orderClause = "tipo_desc, favorita_count desc, conta_desc";
                break;
            case "3":
                orderClause = "conta_data_cad asc, favorita_count desc, conta_desc";
                break;
            case "4":
                orderClause = "conta_data_cad desc, favorita_count desc, conta_desc";
                break;
            case "5":
                orderClause = "conta_somar desc, favorita_count desc, conta_desc";
                break;
            case "6":
                orderClause = "conta_somar asc, favorita_count desc, conta_desc";
                break;
            case "7":
                orderClause = "sequence";
                break;
            default:
                // "0", a missing preference and any unlisted value all land here: favorites first
                // by count, then by name.
                orderClause = "favorita_count desc, conta_desc";
                break;
        }
        return orderClause;
    }

    // Fields the account queries read under these names.

    private Boolean exibirTotalGeral;

    /**
     * exibirTotalGeral is a wrapper Boolean that starts null, so this getter returns null until
     * setExibirTotalGeral runs; the setter can only store true or false.
     */
    public Boolean getExibirTotalGeral() {
        return exibirTotalGeral;
    }

    public void setExibirTotalGeral(boolean value) {
        this.exibirTotalGeral = value;
    }

    private boolean balanco;

    public boolean isBalanco() {
        return balanco;
    }

    public void setBalanco(boolean value) {
        this.balanco = value;
    }

    /**
     * Has no field of its own and reads showZero, so setShowZero is the only way to change what it
     * returns.
     */
    public boolean isExibirZerados() {
        return isShowZero();
    }

    private boolean incluirNaoSomadas;

    public boolean isIncluirNaoSomadas() {
        return incluirNaoSomadas;
    }

    /**
     * The setter name differs from the field and getter: the value written here is read back
     * through isIncluirNaoSomadas.
     */
    public void setConsiderarNaoSomadas(boolean value) {
        this.incluirNaoSomadas = value;
    }

    private boolean resumo;

    public boolean isResumo() {
        return resumo;
    }

    public void setResumo(boolean value) {
        this.resumo = value;
    }

    private boolean topCategorias;

    public boolean isTopCategorias() {
        return topCategorias;
    }

    public void setTopCategorias(boolean value) {
        this.topCategorias = value;
    }

    private boolean usarOrdemCategorias;

    public boolean isUsarOrdemCategorias() {
        return usarOrdemCategorias;
    }

    public void setUsarOrdemCategorias(boolean value) {
        this.usarOrdemCategorias = value;
    }

    /**
     * These three setters all write the inherited showActive flag, which starts true. When more
     * than one is called, the last call decides the value.
     */
    public void setApenasAtivas(boolean value) {
        setShowActive(value);
    }

    public void setSomenteAtivas(boolean value) {
        setShowActive(value);
    }

    public void setApenasAbertas(boolean value) {
        setShowActive(value);
    }

    private boolean mensal;

    public void setMensal(boolean value) {
        this.mensal = value;
    }

    private boolean somentePagas;

    public void setSomentePagas(boolean value) {
        this.somentePagas = value;
    }

    private boolean showCanceled;

    public void setShowCanceled(boolean value) {
        this.showCanceled = value;
    }

    /**
     * The name is stored as the inherited search value, not the search text, so it goes through
     * setSearchValue. There a comma-containing value that parses as a number is rewritten: "1,5"
     * becomes "1.5". The result is then passed through DataParameter.stripQuotes.
     */
    public void setNome(String value) {
        setSearchValue(value);
    }

    /** The month the accounts (and their balances) are read for. */
    public void setDataReferencia(java.util.Date data) {
        // Stored as the inherited start date, so getStartDate and hasFutureDate see it; the end
        // date is left as it was.
        setStartDate(data);
    }
}
