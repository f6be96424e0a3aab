/*
 * Holds one imported transaction record, read through Gson's exposed fields, and turns it into an
 * expense (Despesa), an income (Receita) or a transfer (Transferencia). toDespesa and toReceita go
 * through fillPrincipalTransaction, which attaches one account built from the account name and
 * then calls fillTransaction. toTransferencia calls fillTransaction directly and builds separate
 * source and target accounts. fillTransaction copies dates, description, amount and installment
 * data, and maps the imported recurrence onto the entity's one-letter code. Related objects such
 * as category, subcategory, credit card and account are created fresh and carry only a name, plus
 * id 1 for accounts.
 */
package cicero.minhasfinancas.entity.system;

import android.text.TextUtils;

import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.Receita;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.entity.Transferencia;
import cicero.minhasfinancas.entity.base.Transacao;
import cicero.minhasfinancas.entity.base.TransacaoPrincipal;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Date;

public class TransactionImport implements Serializable {

    @Expose
    private String account;

    @Expose
    private double amount;

    @Expose
    private String category;

    @Expose
    private Date confirmationDate;

    @Expose
    private Date creationDate;

    @Expose
    private String creditCard;

    @Expose
    private boolean defaultAccount;

    @Expose
    private String description;

    @Expose
    private Date dueDate;

    /**
     * Copied into the entity's installment count, but fillTransaction replaces it with 1 whenever
     * the resulting recurrence is not treated as installments.
     */
    @Expose
    private int installmentsCount;

    /**
     * May be null after import; getRecurrence reads null as NONE.
     */
    @Expose
    private TransactionRecurrence recurrence;

    @Expose
    private String sourceAccount;

    @Expose
    private String subcategory;

    @Expose
    private String targetAccount;

    @Expose
    private TransactionType transactionType;

    /**
     * No lookup happens here: every call returns a new account with the fixed id 1 and the given
     * name as its description, so two accounts built from different names still share that id.
     */
    private Conta buildAccount(String description) {
        Conta conta = new Conta();
        conta.setId(1L);
        conta.setDescricao(description);
        return conta;
    }

    /**
     * Copies the fields shared by all transaction kinds and returns the same instance, so callers
     * can assign the result directly. The entity always starts as installment number 1.
     */
    private <T extends Transacao> T fillTransaction(T transaction) {
        transaction.setDataEfetivacao(confirmationDate);
        // The field is read directly, since getConfirmationDate never returns null. A record
        // without a confirmation date stays pending, with no effective date.
        transaction.setEfetivada(confirmationDate != null);
        transaction.setDataLancamento(getCreationDate());
        transaction.setDataVencimento(getDueDate());
        transaction.setDescricao(getDescription());
        transaction.setNumeroParcelas(getInstallmentsCount());
        transaction.setNumeroParcela(1);
        transaction.setValor(getAmount());
        // The codes depend on the entity kind. For a Despesa, INSTALLMENTS becomes M and RECURRING
        // becomes F. For any other kind, INSTALLMENTS becomes P and RECURRING becomes M. NONE
        // becomes N, and so does a null recurrence, through the getter.
        switch (getRecurrence()) {
            case INSTALLMENTS:
                if (transaction instanceof Despesa) {
                    transaction.setRecorrencia("M");
                } else {
                    transaction.setRecorrencia("P");
                }
                break;
            case RECURRING:
                if (transaction instanceof Despesa) {
                    transaction.setRecorrencia("F");
                } else {
                    transaction.setRecorrencia("M");
                }
                break;
            default:
                transaction.setRecorrencia("N");
                break;
        }
        // isRecorrenciaParcelada judges the code set just above. If it counts as installments but
        // the count is missing or at most 1, the entry falls back to a single non-recurring one;
        // for example, INSTALLMENTS with installmentsCount 0 ends as N with 1 installment. Any
        // other recurrence is forced to 1 installment, whatever count was imported.
        if (transaction.isRecorrenciaParcelada() && (transaction.getNumeroParcelas() == null || transaction.getNumeroParcelas() <= 1)) {
            transaction.setRecorrencia("N");
            transaction.setNumeroParcelas(1);
        } else if (!transaction.isRecorrenciaParcelada()) {
            transaction.setNumeroParcelas(1);
        }
        return transaction;
    }

    /**
     * Expenses and incomes carry a single account, which must be set before the common fill
     * returns the entity.
     */
    private <T extends TransacaoPrincipal> T fillPrincipalTransaction(T transaction) {
        transaction.setConta(buildAccount(getAccount()));
        return fillTransaction(transaction);
    }

    public String getAccount() {
        return account;
    }

    public double getAmount() {
        return amount;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Falls back to the current time when no confirmation date was imported. fillTransaction reads
     * the field instead, so this fallback never reaches a converted entity.
     */
    public Date getConfirmationDate() {
        return confirmationDate == null? new Date() : confirmationDate;
    }

    /**
     * A missing creation date becomes the current time, which fillTransaction stores as the entry
     * date.
     */
    public Date getCreationDate() {
        return creationDate == null? new Date() : creationDate;
    }

    public String getCreditCard() {
        return creditCard;
    }

    public String getDescription() {
        return description;
    }

    /**
     * A missing due date also becomes the current time, so converted entities always get a due
     * date.
     */
    public Date getDueDate() {
        return dueDate == null? new Date() : dueDate;
    }

    public int getInstallmentsCount() {
        return installmentsCount;
    }

    /**
     * Mapping null to NONE lets the switch in fillTransaction run without a null check, which
     * would otherwise throw.
     */
    public TransactionRecurrence getRecurrence() {
        return recurrence == null? TransactionRecurrence.NONE : recurrence;
    }

    public String getSourceAccount() {
        return sourceAccount;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public String getTargetAccount() {
        return targetAccount;
    }

    public TransactionType getTransactionType() {
        return transactionType;
    }

    public boolean isDefaultAccount() {
        return defaultAccount;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setConfirmationDate(Date confirmationDate) {
        this.confirmationDate = confirmationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public void setCreditCard(String creditCard) {
        this.creditCard = creditCard;
    }

    public void setDefaultAccount(boolean defaultAccount) {
        this.defaultAccount = defaultAccount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public void setInstallmentsCount(int installmentsCount) {
        this.installmentsCount = installmentsCount;
    }

    public void setRecurrence(TransactionRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    public void setSourceAccount(String sourceAccount) {
        this.sourceAccount = sourceAccount;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }

    public void setTargetAccount(String targetAccount) {
        this.targetAccount = targetAccount;
    }

    public void setTransactionType(TransactionType transactionType) {
        this.transactionType = transactionType;
    }

    /**
     * A credit card is attached only when a non-empty card name was imported. Category and
     * subcategory objects are always created, even when their names are null.
     */
    public Despesa toDespesa() {
        Despesa despesa = fillPrincipalTransaction(new Despesa());
        if(!TextUtils.isEmpty(getCreditCard())) {
            despesa.setCartaoCredito(new CartaoCredito());
            despesa.getCartaoCredito().setNome(getCreditCard());
        }
        despesa.setCategoria(new CategoriaDespesa());
        despesa.getCategoria().setNome(getCategory());
        despesa.setSubcategoria(new SubcategoriaDespesa());
        despesa.getSubcategoria().setNome(getSubcategory());
        return despesa;
    }

    /**
     * Same path as toDespesa minus the credit card; category and subcategory objects are always
     * created.
     */
    public Receita toReceita() {
        Receita receita = fillPrincipalTransaction(new Receita());
        receita.setCategoria(new CategoriaReceita());
        receita.getCategoria().setNome(getCategory());
        receita.setSubcategoria(new SubcategoriaReceita());
        receita.getSubcategoria().setNome(getSubcategory());
        return receita;
    }

    /**
     * Transfers have no single account. The source and target accounts are each built from their
     * own name, both with the fixed id 1.
     */
    public Transferencia toTransferencia() {
        Transferencia transferencia = fillTransaction(new Transferencia());
        transferencia.setContaOrigem(buildAccount(getSourceAccount()));
        transferencia.setContaDestino(buildAccount(getTargetAccount()));
        return transferencia;
    }

    /**
     * The one-letter id here is separate from the recurrence codes that fillTransaction writes to
     * entities.
     */
    public enum TransactionRecurrence implements Serializable {
        NONE("N"),
        INSTALLMENTS("I"),
        RECURRING("R");

        private String recurrenceId;

        TransactionRecurrence(String recurrenceId) {
            this.recurrenceId = recurrenceId;
        }

        public String getRecurrenceId() {
            return recurrenceId;
        }
    }

    /**
     * Kind of imported record, each with a one-letter code returned by getType.
     */
    public enum TransactionType implements Serializable {
        TRANSFER("T"),
        INCOME("I"),
        EXPENSE("E");

        private String type;

        TransactionType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

}
