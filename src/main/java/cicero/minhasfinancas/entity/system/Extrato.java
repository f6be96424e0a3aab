/*
 * Represents one row of a statement list. A row is either an entry, with its amount, dates,
 * category names and payment flags, or a row the screens build themselves: a day header (mode 1),
 * a balance or a per-day subtotal. The kind of a built row is derived from flags rather than
 * stored: reconciled marks a built row, fixed or pending makes it a balance, and otherwise its
 * operation tells the credit total from the debit total. Dates are held as java.util.Date and
 * turned into Joda LocalDate on demand. Two of these conversions are cached, and the date and
 * selection setters clear the caches.
 */
package cicero.minhasfinancas.entity.system;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.util.StringUtils;
import cicero.minhasfinancas.util.date.DateUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.LocalDate;

@SuppressWarnings("ALL")
public class Extrato implements Serializable {

    /**
     * Text shown for the row; entries have a description, while header and total rows built with
     * the two-argument constructor carry only a name.
     */
    private String description, name, categoryName, subcategoryName;
    private Date startDate, endDate, paymentDate;
    private boolean fixed, active = true, exported, pending, reconciled, transfer, hidden, paid;
    private long sourceId, timestamp;
    private double amount;

    /**
     * Statement queries fill these; period drives isMultiPeriod, and the others are stored and
     * returned unchanged.
     */
    private int period, recurrence, dueDay, installment, totalInstallments, sequence, statusCode;
    private Tipo type;
    private Operacao operation;
    /**
     * Lazily filled copies of the start and effective dates as LocalDate; each stays null until
     * its getter runs and is cleared again by the setters it depends on.
     */
    private LocalDate localStartDate, localEffectiveDate;
    /**
     * Public and mutable; mode 0 makes toString prefix the start date and mode 1 marks a day
     * header, and index -1 falls to the generic card icon.
     */
    public int mode = 0, position, weight, index = -1;
    private boolean selected = false;

    public enum Tipo {
        Despesa,
        Transferencia,
        Receita,
        Unknown
    }

    /**
     * Used for rows built by the screens, which have a name and a mode but no entry data.
     */
    public Extrato(int mode, String name) {
        this.mode = mode;
        this.name = name;
    }

    public Extrato() {
    }

    public double getAmount() {
        return amount;
    }

    public enum Operacao {Debito, Credito}

    public boolean isPaid() {
        return paid;
    }

    /**
     * True only when categoryName is non-null and StringUtils.containsAny matches any of the three
     * words; a null name gives false without calling it.
     */
    public boolean isCategoryOther() {
        return categoryName != null && StringUtils.containsAny(categoryName, "Outros", "Others", "Otros");
    }

    public boolean isTransfer() {
        return transfer;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setPlaceholderSelected(boolean selected) {
    }

    /**
     * Strictly greater than one: a period of 2 gives true, and 1 or the default 0 give false.
     */
    public boolean isMultiPeriod() {
        return getPeriod() > 1;
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isFixed() {
        return fixed;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isReconciled() {
        return reconciled;
    }

    public boolean isSubcategoryOther() {
        return subcategoryName != null && StringUtils.containsAny(subcategoryName, "Outros", "Others", "Otros");
    }

    public boolean isExported() {
        return exported;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setInstallment(int installment) {
        this.installment = installment;
    }

    public void setDueDay(int dueDay) {
        this.dueDay = dueDay;
    }

    /**
     * Clears both caches, because the start date feeds the local start date and, when the row is
     * not selected, the effective date too.
     */
    public void setStartDate(Date startDate) {
        this.localStartDate = this.localEffectiveDate = null;
        this.startDate = startDate;
    }

    /**
     * Clears only the effective-date cache, since the local start date does not depend on the end
     * date.
     */
    public void setEndDate(Date endDate) {
        this.localEffectiveDate = null;
        this.endDate = endDate;
    }

    public void setPaymentDate(Date paymentDate) {
        this.paymentDate = paymentDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public void setTotalInstallments(int totalInstallments) {
        this.totalInstallments = totalInstallments;
    }

    public String getDescription() {
        return description;
    }

    public int getInstallment() {
        return installment;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getDueDay() {
        return dueDay;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setRecurrence(int recurrence) {
        this.recurrence = recurrence;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * Converts once and reuses the result; with no start date it returns null and tries again on
     * the next call.
     */
    public LocalDate getLocalStartDate() {
        if (this.localStartDate == null && getStartDate() != null) {
            this.localStartDate = DateUtils.toLocalDate(getStartDate());
        }
        return this.localStartDate;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Clears the effective-date cache, because selection switches the effective date between the
     * end date and the start date.
     */
    public void setSelected(boolean selected) {
        this.localEffectiveDate = null;
        this.selected = selected;
    }

    /**
     * For example, a selected row with an end date returns that end date, and an unselected row
     * returns its start date, even when an end date exists.
     */
    public Date getEffectiveDate() {
        return isSelected() ? getEndDate() : getStartDate();
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * Cached on first call; cleared when the dates or the selection change.
     */
    public LocalDate getLocalEffectiveDate() {
        if (this.localEffectiveDate == null && getEffectiveDate() != null) {
            this.localEffectiveDate = DateUtils.toLocalDate(getEffectiveDate());
        }
        return this.localEffectiveDate;
    }

    public void setSubcategoryName(String subcategoryName) {
        this.subcategoryName = subcategoryName;
    }

    public Date getPaymentDate() {
        return paymentDate;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public String getName() {
        return name;
    }

    public void setOperation(Operacao operation) {
        this.operation = operation;
    }

    /**
     * Only the exact code "cred" gives Credito, and any other text gives Debito; a null code
     * throws NullPointerException, because equals is called on it.
     */
    public void setOperationByCode(String operation) {
        if (operation.equals("cred")) {
            setOperation(Operacao.Credito);
        } else {
            setOperation(Operacao.Debito);
        }
    }

    public int getTotalInstallments() {
        return totalInstallments;
    }

    public int getSequence() {
        return sequence;
    }

    public void setPlaceholderIndex(int index) {
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public int getRecurrence() {
        return recurrence;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public long getSourceId() {
        return sourceId;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setReconciled(boolean reconciled) {
        this.reconciled = reconciled;
    }

    /**
     * Maps index 1 to 18 to a card brand drawable; 0, negative values such as the default -1, and
     * numbers above 18 get the generic card icon.
     */
    public int getIconResource() {
        switch (getIndex()) {
            case 1:
                return R.drawable.ic_credit_card_visa;
            case 2:
                return R.drawable.ic_master_card;
            case 3:
                return R.drawable.ic_credit_amex;
            case 4:
                return R.drawable.ic_card_diners_club;
            case 5:
                return R.drawable.ic_card_discover;
            case 6:
                return R.drawable.ic_credit_card_bitcoin;
            case 7:
                return R.drawable.ic_credit_card_paypal;
            case 8:
                return R.drawable.ic_credit_card_wallet;
            case 9:
                return R.drawable.ic_credit_card_western_union;
            case 10:
                return R.drawable.ic_credit_card_skrill;
            case 11:
                return R.drawable.ic_credit_card_two_co;
            case 12:
                return R.drawable.ic_credit_card_world_pay;
            case 13:
                return R.drawable.ic_card_hipercard;
            case 14:
                return R.drawable.ic_card_elo;
            case 15:
                return R.drawable.ic_card_nubank;
            case 16:
                return R.drawable.ic_card_digio;
            case 17:
                return R.drawable.ic_card_neon;
            case 18:
                return R.drawable.ic_card_way;
            default:
                return R.drawable.ic_credit_card;
        }
    }

    public void setType(Tipo type) {
        this.type = type;
    }

    /**
     * A switch on a String throws NullPointerException for null; besides the three listed codes,
     * every other text falls to Despesa.
     */
    public void setTypeByCode(String type) {
        switch (type) {
            case "unknown":
                setType(Tipo.Unknown);
                break;
            case "t":
                setType(Tipo.Transferencia);
                break;
            case "d":
                setType(Tipo.Receita);
                break;
            default:
                setType(Tipo.Despesa);
                break;
        }
    }

    public void setExported(boolean exported) {
        this.exported = exported;
    }

    /**
     * A new SimpleDateFormat is built on each call, in the default locale; in mode 0 a start date
     * of 5 March gives "05/03 - " followed by the name, so startDate must be set there.
     */
    @Override
    public String toString() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM");

        return mode == 0 ?
                sdf.format(getStartDate()) + " - " + getName() :
                getName();
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getPeriod() {
        return period;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public Operacao getOperation() {
        return operation;
    }

    public Tipo getType() {
        return type;
    }

    public int getMode() {
        return mode;
    }

    // Fields the statement queries fill under these names.

    private int profileId;

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int value) {
        this.profileId = value;
    }

    private int categoriaId;

    public int getCategoriaId() {
        return categoriaId;
    }

    public void setCategoriaId(int value) {
        this.categoriaId = value;
    }

    private int subcategoriaId;

    public int getSubcategoriaId() {
        return subcategoriaId;
    }

    public void setSubcategoriaId(int value) {
        this.subcategoriaId = value;
    }

    private int categoriaCor;

    public int getCategoriaCor() {
        return categoriaCor;
    }

    public void setCategoriaCor(int value) {
        this.categoriaCor = value;
    }

    private int categoriaIcone;

    public int getCategoriaIcone() {
        return categoriaIcone;
    }

    public void setCategoriaIcone(int value) {
        this.categoriaIcone = value;
    }

    private int subcategoriaCor;

    public int getSubcategoriaCor() {
        return subcategoriaCor;
    }

    public void setSubcategoriaCor(int value) {
        this.subcategoriaCor = value;
    }

    private int subcategoriaIcone;

    public int getSubcategoriaIcone() {
        return subcategoriaIcone;
    }

    public void setSubcategoriaIcone(int value) {
        this.subcategoriaIcone = value;
    }

    private int numCategorias;

    public int getNumCategorias() {
        return numCategorias;
    }

    public void setNumCategorias(int value) {
        this.numCategorias = value;
    }

    /**
     * Starts at -1, matching the default index; setCardImage copies the value into index, so
     * getIconResource follows it.
     */
    private int cardImage = -1;

    public int getCardImage() {
        return cardImage;
    }

    public void setCardImage(int value) {
        this.cardImage = value;
        setIndex(value);
    }

    private boolean adiantamentoFatura;

    public boolean isAdiantamentoFatura() {
        return adiantamentoFatura;
    }

    /**
     * A null argument is stored as false.
     */
    public void setAdiantamentoFatura(Boolean value) {
        this.adiantamentoFatura = value != null ? value : false;
    }

    /**
     * Null and false both leave the row unpaid; only Boolean.TRUE marks it paid.
     */
    public void setEfetivado(Boolean efetivado) {
        setPaid(efetivado != null && efetivado);
    }

    // Names the statement row (ExtratoRowView), the statement screens and the charts read.

    private boolean subItem;

    /** Entries show their description; header and total rows, which have none, their name. */
    public String getTitulo() {
        // Falls back to the name only when the description is null; an empty description is
        // returned as it is.
        return getDescription() != null ? getDescription() : getName();
    }

    /** The category (and subcategory) of the entry, empty when it has none. */
    public String getSubtitulo() {
        if (categoryName == null) {
            return null;
        }
        // For example, category "Food" with subcategory "Market" gives "Food • Market", while a
        // subcategory that isSubcategoryOther matches shows only "Food".
        return subcategoryName != null && !isSubcategoryOther() ? categoryName + " \u2022 " + subcategoryName : categoryName;
    }

    /** The date the statement groups the row by: its due date, or its date when it has none. */
    public LocalDate getLocalDate() {
        // Not cached, unlike getLocalEffectiveDate; it prefers the end date whether or not the row
        // is selected, and gives null when neither date is set.
        Date date = getEndDate() != null ? getEndDate() : getStartDate();
        return date != null ? DateUtils.toLocalDate(date) : null;
    }

    /** Day header rows (mode 1). */
    public boolean isCabecalho() {
        return mode == 1;
    }

    /** Balance rows the screens add: the opening balance (fixed) and the running balance / invoice rows (pending). */
    public boolean isSaldo() {
        // For example, a reconciled row with fixed set is a balance, and a reconciled row with
        // neither fixed nor pending is a subtotal.
        return isReconciled() && (isFixed() || isPending());
    }

    /** The per-day credit and debit totals. */
    public boolean isSubtotal() {
        return isReconciled() && !isSaldo();
    }

    public boolean isTotalReceitas() {
        // A subtotal whose operation is null is neither the income total nor the expense total.
        return isSubtotal() && getOperation() == Operacao.Credito;
    }

    public boolean isTotalDespesas() {
        return isSubtotal() && getOperation() == Operacao.Debito;
    }

    /** Rows built by the screen (headers, totals, balances) have no entry to open. */
    public boolean isSemDetalhes() {
        // Any reconciled row counts here, whether balance or subtotal, together with mode-1
        // headers.
        return isCabecalho() || isReconciled();
    }

    public boolean isSubItem() {
        return subItem;
    }

    public void setSubItem(boolean subItem) {
        this.subItem = subItem;
    }

    public boolean hasSubcategoria() {
        // Ids set from null are stored as 0, so those rows report no subcategory.
        return getSubcategoriaId() > 0;
    }

    public boolean isMultiCategorias() {
        return getNumCategorias() > 1;
    }

    /**
     * Boxes the stored int, so it never returns null; a missing category reads as 0.
     */
    public Integer getIdCategoria() {
        return getCategoriaId();
    }

    public void setIdCategoria(Integer id) {
        setCategoriaId(id != null ? id : 0);
    }

    public Integer getIdSubcategoria() {
        return getSubcategoriaId();
    }

    public void setIdSubcategoria(Integer id) {
        setSubcategoriaId(id != null ? id : 0);
    }
}
