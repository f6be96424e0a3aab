/*
 * Extends the transaction filter with the fields the transfer queries read: an exclusive flag, a
 * nullable calcularTotais, an account id, an id, two text fields and several boolean switches,
 * each with a plain getter and setter. Its one override makes setRecurring also force the type to
 * "N" after the parent has set recurring and showPaid. A setType call made after setRecurring
 * replaces that "N".
 */
package cicero.minhasfinancas.entity.filtro;

public class FiltroTransferencia extends FiltroTransacoes {

    private boolean exclusive;

    @Override
    public void setRecurring(boolean recurring) {
        super.setRecurring(recurring);

        // Runs after super, so both setRecurring(true) and setRecurring(false) end with type "N".
        setType("N");
    }

    public boolean isExclusive() {
        return exclusive;
    }

    public void setExclusive(boolean exclusive) {
        this.exclusive = exclusive;
    }

    // Fields the callers read and write under these names.

    private Boolean calcularTotais;

    /**
     * The field is boxed, so it can be null as well as true or false, and unboxing a null value
     * throws NullPointerException.
     */
    public Boolean getCalcularTotais() {
        return calcularTotais;
    }

    public void setCalcularTotais(Boolean value) {
        this.calcularTotais = value;
    }

    /**
     * Starts at -1 rather than 0; the int and long overloads of setIdConta both store into this
     * long.
     */
    private long idConta = -1;

    public long getIdConta() {
        return idConta;
    }

    public void setIdConta(int value) {
        this.idConta = value;
    }

    public void setIdConta(long value) {
        this.idConta = value;
    }

    /**
     * Nullable Long, null until setId is called.
     */
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long value) {
        this.id = value;
    }

    private String contabilizada;

    public String getContabilizada() {
        return contabilizada;
    }

    public void setContabilizada(String value) {
        this.contabilizada = value;
    }

    private String obs;

    public String getObs() {
        return obs;
    }

    public void setObs(String value) {
        this.obs = value;
    }

    private boolean apenasPeriodo;

    public boolean isApenasPeriodo() {
        return apenasPeriodo;
    }

    public void setApenasPeriodo(boolean value) {
        this.apenasPeriodo = value;
    }

    private boolean efetivarAuto;

    public boolean isEfetivarAuto() {
        return efetivarAuto;
    }

    public void setEfetivarAuto(boolean value) {
        this.efetivarAuto = value;
    }

    private boolean limitarUm;

    public boolean isLimitarUm() {
        return limitarUm;
    }

    public void setLimitarUm(boolean value) {
        this.limitarUm = value;
    }

    private boolean ocultarExcluidos;

    public boolean isOcultarExcluidos() {
        return ocultarExcluidos;
    }

    public void setOcultarExcluidos(boolean value) {
        this.ocultarExcluidos = value;
    }

    private boolean posicaoConta;

    public boolean isPosicaoConta() {
        return posicaoConta;
    }

    public void setPosicaoConta(boolean value) {
        this.posicaoConta = value;
    }
}
