package cicero.minhasfinancas.entity.system;

import java.io.Serializable;

import org.joda.time.LocalDate;

/**
 * Card totals for one date. The amounts start at zero, so a fresh instance reports a zero balance.
 */
public class TotalCartoes implements Serializable, Total {
  private LocalDate date;
  private double purchases = 0;
  private double payments = 0;
  private double charges = 0;
  private double fees = 0;
  private double interest = 0;
  private double adjustments = 0;
  
  public double getInterest() {
    return interest;
  }
  
  public double getAdjustments() {
    return adjustments;
  }
  
  public double getFees() {
    return fees;
  }
  
  public double getPurchases() {
    return purchases;
  }

  public double getPayments() {
    return payments;
  }

  public double getCharges() {
    return charges;
  }

  /**
   * @return charges minus payments
   */
  public double getBalance() {
    // Only charges and payments count toward the balance. Purchases, fees, interest and
    // adjustments do not. Example: charges 500.00 and payments 120.00 give 380.00.
    return charges - payments;
  }
  
  public LocalDate getDate() {
    return date;
  }
  
  public void setInterest(double interest) {
    this.interest = interest;
  }
  
  public void setAdjustments(double adjustments) {
    this.adjustments = adjustments;
  }
  
  public void setFees(double fees) {
    this.fees = fees;
  }
  
  public void setPurchases(double purchases) {
    this.purchases = purchases;
  }

  public void setPayments(double payments) {
    this.payments = payments;
  }

  public void setCharges(double charges) {
    this.charges = charges;
  }
  
  public void setDate(LocalDate date) {
    this.date = date;
  }

  // Names of the card totals dialog and the overview card, over the totals CartoesCredito.getTotais
  // reads: payments = open to pay, charges = limit, purchases = invoices, adjustments = month
  // purchases, fees = refunds, interest = advance payments.

  public double getLimiteTotal() {
    return getCharges();
  }

  public double getLimiteTotalDisponivel() {
    return getBalance();
  }

  public double getTotalFaturas() {
    return getPurchases();
  }

  public double getTotalFaturasPagar() {
    return getPayments();
  }

  public double getTotalDespesasMes() {
    return getAdjustments();
  }

  public double getTotalEstornos() {
    return getFees();
  }

  public double getTotalPagamentoAntecipado() {
    return getInterest();
  }

  /** The invoices of the month. */
  public double getTotal() {
    return getPurchases();
  }

  /** What is still to be paid. */
  public double getProjectedTotal() {
    return getPayments();
  }
}
