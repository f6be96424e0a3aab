/*
 * Models an income entry on top of the shared main-transaction base, typed with income categories
 * and subcategories. The totals, repeat, expanded and change fields are plain state set from
 * outside. The int-based setAlterada and setSincronizada turn 0/1 flags into the base sync state,
 * and the considerar-conta pair inverts the base's "do not count" flag.
 */
package cicero.minhasfinancas.entity;

import cicero.minhasfinancas.entity.base.TransacaoPrincipal;
import java.util.Date;

public class Receita extends TransacaoPrincipal<CategoriaReceita, SubcategoriaReceita> {
    @Override
    public String getPreferenciaAntecedencia() {
        // Key of the preference that holds how far in advance income reminders fire.
        return "ANTECEDENCIA_DEPOSITOS";
    }

    private double totalRecebido;
    private double totalPendente;
    /**
     * Repeating defaults to true; expandida defaults to false.
     */
    private boolean repetir = true;
    private boolean expandida;
    private Date dataAlteracao;
    private String idRecorrencia;

    public double getTotalRecebido() {
        return totalRecebido;
    }

    public void setTotalRecebido(double totalRecebido) {
        this.totalRecebido = totalRecebido;
    }

    public double getTotalPendente() {
        return totalPendente;
    }

    public void setTotalPendente(double totalPendente) {
        this.totalPendente = totalPendente;
    }

    public boolean isRepetir() {
        return repetir;
    }

    public void setRepetir(boolean repetir) {
        this.repetir = repetir;
    }

    public boolean isExpandida() {
        return expandida;
    }

    public void setExpandida(boolean expandida) {
        this.expandida = expandida;
    }

    public Date getDataAlteracao() {
        return dataAlteracao;
    }

    public void setDataAlteracao(Date dataAlteracao) {
        this.dataAlteracao = dataAlteracao;
    }

    /**
     * 1 marks the copy as changed, so it is not taken as synchronized any more.
     */
    public void setAlterada(int alterada) {
        // Only the value 1 has an effect: it clears sync. 0 or any other value leaves the sync
        // state as it was.
        if (alterada == 1) {
            setSync(false);
        }
    }

    public void setSincronizada(int sincronizada) {
        // Exactly 1 means synchronized; 0 and any other value mean not synchronized.
        setSync(sincronizada == 1);
    }

    public String getIdRecorrencia() {
        return idRecorrencia;
    }

    public void setIdRecorrencia(String idRecorrencia) {
        this.idRecorrencia = idRecorrencia;
    }

    public boolean isAgendada() {
        // Scheduled means set to effectuate automatically and not yet effectuated; once
        // effectuated it is no longer scheduled.
        return isEfetivarAutomaticamente() && !isEfetivada();
    }

    public boolean isConsiderarConta() {
        // Inverse view of the base's naoConsiderar flag; the setter below writes through the same
        // flag.
        return !isNaoConsiderar();
    }

    public void setConsiderarConta(boolean considerarConta) {
        setNaoConsiderar(!considerarConta);
    }
}
