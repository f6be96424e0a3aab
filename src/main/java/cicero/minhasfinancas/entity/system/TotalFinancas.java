/*
 * Running totals for a list of transactions. They are split by status, by whether a transaction is
 * summed into the total, by monthly savings, by recurrence and by the weekday of the due date.
 * Callers keep one instance in a Holder and pass each transaction to accumulate, which adds its
 * principal value into several buckets and then rounds them; merge adds one instance into another
 * field by field. The derived getters and the alias getters at the end combine or rename these
 * buckets, so changing which bucket accumulate fills changes what those names return.
 */
package cicero.minhasfinancas.entity.system;

import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.base.TransacaoPrincipal;
import cicero.minhasfinancas.util.Holder;
import cicero.minhasfinancas.util.Math;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTimeConstants;

public class TotalFinancas implements Serializable, Total {
    private double wednesday;
    private double thursday;
    private double friday;
    private double saturday;
    private double adjustments;
    private double subtotal;
    private double credits;
    private double discounts;
    private double expectedTotal;
    private double accrued;
    private double pendingTotal;
    private double total;
    private boolean hasInstallments;
    private double reserve;
    private double balance;
    private double savings;
    private double investments;
    private double debts;
    private double cashflow;
    private double loans;
    private double deposits;
    private double bills;
    private double expenses;
    private double transfers;
    private double payments;
    private int countFixed;
    private int countVariable;
    private int countOther;
    private double rent;
    private double taxes;
    private double sunday; 
    private double monday; 
    private double tuesday; 
    /**
     * Raised by one per transaction, except for card expenses, where accumulate adds the card's
     * getDiasAtraso value instead.
     */
    private int count = 0;
    /**
     * Account image codes of pending transactions, added by accumulate without duplicates; the
     * getters hand out this same list, so callers that add to it change this instance.
     */
    private List<Integer> categoryIds = new ArrayList<>();
    
    public double getSubtotal() {
    	return subtotal;
    }
    
    public double getPayments() {
    	return payments;
    }
    
    /**
     * Adds every value of the second total into the first one.
     * @param novoTotal
     * @param total2
     * @return the first total, updated
     */
    public static TotalFinancas merge(TotalFinancas novoTotal, TotalFinancas total2) {
        // Changes and returns the first argument and only reads the second; a null for either
        // throws NullPointerException. Example: counts 3 and 2 give 5, and subtotals 10.5 and 4.25
        // give 14.75.
        novoTotal.setCount(novoTotal.getCount() + total2.getCount());
        novoTotal.setCountFixed(novoTotal.getCountFixed() + total2.getCountFixed());
        novoTotal.setCountVariable(novoTotal.getCountVariable() + total2.getCountVariable());
        novoTotal.setCountOther(novoTotal.getCountOther() + total2.getCountOther());
        novoTotal.setCredits(novoTotal.getCredits() + total2.getCredits());
        novoTotal.setAdjustments(novoTotal.getAdjustments() + total2.getAdjustments());
        novoTotal.setDiscounts(novoTotal.getDiscounts() + total2.getDiscounts());
        novoTotal.setSubtotal(novoTotal.getSubtotal() + total2.getSubtotal());
        novoTotal.setExpectedTotal(novoTotal.getExpectedTotal() + total2.getExpectedTotal());
        novoTotal.setAccrued(novoTotal.getAccrued() + total2.getAccrued());
        novoTotal.setPendingTotal(novoTotal.getPendingTotal() + total2.getPendingTotal());
        novoTotal.setPayments(novoTotal.getPayments() + total2.getPayments());
        novoTotal.setTransfers(novoTotal.getTransfers() + total2.getTransfers());
        novoTotal.setExpenses(novoTotal.getExpenses() + total2.getExpenses());
        novoTotal.setBills(novoTotal.getBills() + total2.getBills());
        novoTotal.setRent(novoTotal.getRent() + total2.getRent());
        novoTotal.setTaxes(novoTotal.getTaxes() + total2.getTaxes());
        novoTotal.setTotal(novoTotal.getTotal() + total2.getTotal());
        novoTotal.setSunday(novoTotal.getSunday() + total2.getSunday());
        novoTotal.setMonday(novoTotal.getMonday() + total2.getMonday());
        novoTotal.setTuesday(novoTotal.getTuesday() + total2.getTuesday());
        novoTotal.setWednesday(novoTotal.getWednesday() + total2.getWednesday());
        novoTotal.setThursday(novoTotal.getThursday() + total2.getThursday());
        novoTotal.setFriday(novoTotal.getFriday() + total2.getFriday());
        novoTotal.setSaturday(novoTotal.getSaturday() + total2.getSaturday());
        novoTotal.setReserve(novoTotal.getReserve() + total2.getReserve());
        novoTotal.setDebts(novoTotal.getDebts() + total2.getDebts());
        novoTotal.setSavings(novoTotal.getSavings() + total2.getSavings());
        novoTotal.setLoans(novoTotal.getLoans() + total2.getLoans());
        novoTotal.setBalance(novoTotal.getBalance() + total2.getBalance());
        novoTotal.setCashflow(novoTotal.getCashflow() + total2.getCashflow());
        novoTotal.setInvestments(novoTotal.getInvestments() + total2.getInvestments());
        novoTotal.setDeposits(novoTotal.getDeposits() + total2.getDeposits());
        // categoryIds and hasInstallments are not merged, so the result keeps the first argument's
        // list and flag; the summed values are not rounded here.
        return novoTotal;
    }
    
    /**
     * Adds a transaction to the totals held by the holder, then rounds the amounts to two decimals.
     * @param transacao
     * @param holder
     */
    public static void accumulate(TransacaoPrincipal transacao, Holder<TotalFinancas> holder) {
        // Card expenses add their principal to total and the card's getDiasAtraso value to count;
        // every other transaction adds one to count. Example: a card expense of 50.00 on a card
        // whose getDiasAtraso is 2 raises total by 50.00 and count by 2.
        if (transacao instanceof Despesa && ((Despesa)transacao).getCartaoCredito() != null) {
        	holder.value.setTotal(holder.value.getTotal() + transacao.getValorPrincipal());
            holder.value.setCount(holder.value.getCount() + ((Despesa)transacao).getCartaoCredito().getDiasAtraso());
        } else {
            holder.value.setCount(holder.value.getCount() + 1);
        }
        
        // The status checks are ordered: upcoming wins over overdue, and overdue over not
        // effected. Each transaction therefore lands in at most one of the three counts, and one
        // that is effected but neither upcoming nor overdue is counted in none. getCountTotal sums
        // these three.
        if (transacao.isProximo()) {
        	holder.value.setCountFixed(holder.value.getCountFixed() + 1);
        } else if (transacao.isVencida()) {
        	holder.value.setCountVariable(holder.value.getCountVariable() + 1);
        } else if (!transacao.isEfetivada()) {
        	holder.value.setCountOther(holder.value.getCountOther() + 1);
        }
        
        // Only pending transactions with an account record its image code, and the contains check
        // keeps the list free of duplicates at the cost of a linear scan on each call.
        if (!transacao.isEfetivada() && transacao.getConta() != null && !holder.value.getCategoryIds().contains(transacao.getConta().getImagem().getCode())) {
        	holder.value.getCategoryIds().add(transacao.getConta().getImagem().getCode());
        }
        
        // Not-summed transactions fill one set of buckets and summed ones a parallel set, so the
        // two groups can be shown apart. Payments, taxes and expenses mirror transfers, rent and
        // bills; credits and discounts mirror adjustments and subtotal; savings, investments,
        // loans and deposits mirror reserve, balance, debts and cashflow.
        if (!transacao.isSomarTotal()) {
            if (transacao.isProximo()) {
            	holder.value.setPayments(holder.value.getPayments() + transacao.getValorPrincipal());
            } else if (transacao.isVencida()) {
            	holder.value.setTaxes(holder.value.getTaxes() + transacao.getValorPrincipal());
            } else if (!transacao.isEfetivada()) {
            	holder.value.setExpenses(holder.value.getExpenses() + transacao.getValorPrincipal());
            }
            
            // Unlike the status chain above, this split is two-way: each not-summed value goes to
            // credits when effected and to discounts otherwise.
            if (transacao.isEfetivada()) {
            	holder.value.setCredits(holder.value.getCredits() + transacao.getValorPrincipal());
            } else {
            	holder.value.setDiscounts(holder.value.getDiscounts() + transacao.getValorPrincipal());
            }
            
            // Monthly-savings transactions go to savings or investments by status and all others
            // to loans or deposits, so each not-summed value lands in exactly one of these four.
            if (transacao.isEconomiaMensal()) {
                if (transacao.isEfetivada()) {
                	holder.value.setSavings(holder.value.getSavings() + transacao.getValorPrincipal());
                } else {
                	holder.value.setInvestments(holder.value.getInvestments() + transacao.getValorPrincipal());
                }
            } else {
                if (transacao.isEfetivada()) {
                	holder.value.setLoans(holder.value.getLoans() + transacao.getValorPrincipal());
                } else {
                	holder.value.setDeposits(holder.value.getDeposits() + transacao.getValorPrincipal());
                }
            }
        } else {
            // Same status chain as the not-summed branch, feeding transfers, rent and bills
            // instead of payments, taxes and expenses.
            if (transacao.isProximo()) {
            	holder.value.setTransfers(holder.value.getTransfers() + transacao.getValorPrincipal());
            } else if (transacao.isVencida()) {
            	holder.value.setRent(holder.value.getRent() + transacao.getValorPrincipal());
            } else if (!transacao.isEfetivada()) {
            	holder.value.setBills(holder.value.getBills() + transacao.getValorPrincipal());
            }
            
            if (transacao.isEfetivada()) {
            	holder.value.setAdjustments(holder.value.getAdjustments() + transacao.getValorPrincipal());
            } else {
            	holder.value.setSubtotal(holder.value.getSubtotal() + transacao.getValorPrincipal());
            }
            
            // Monthly-savings amounts go to reserve when effected and to balance when pending; the
            // balance-named getters further down read these two.
            if (transacao.isEconomiaMensal()) {
                if (transacao.isEfetivada()) {
                	holder.value.setReserve(holder.value.getReserve() + transacao.getValorPrincipal());
                } else {
                	holder.value.setBalance(holder.value.getBalance() + transacao.getValorPrincipal());
                }
            } else {
                if (transacao.isEfetivada()) {
                	holder.value.setDebts(holder.value.getDebts() + transacao.getValorPrincipal());
                } else {
                	holder.value.setCashflow(holder.value.getCashflow() + transacao.getValorPrincipal());
                }
            }
            
            // Only summed transactions are spread by the weekday of their due date; the empty
            // default adds nothing for a value outside the seven constants.
            switch (transacao.getDataVencimentoDT().getDayOfWeek()) {
                case DateTimeConstants.MONDAY:
                	holder.value.setMonday(holder.value.getMonday() + transacao.getValorPrincipal());
                    break;
                case DateTimeConstants.TUESDAY:
                	holder.value.setTuesday(holder.value.getTuesday() + transacao.getValorPrincipal());
                    break;
                case DateTimeConstants.WEDNESDAY:
                	holder.value.setWednesday(holder.value.getWednesday() + transacao.getValorPrincipal());
                    break;
                case DateTimeConstants.THURSDAY:
                	holder.value.setThursday(holder.value.getThursday() + transacao.getValorPrincipal());
                    break;
                case DateTimeConstants.FRIDAY:
                	holder.value.setFriday(holder.value.getFriday() + transacao.getValorPrincipal());
                    break;
                case DateTimeConstants.SATURDAY:
                	holder.value.setSaturday(holder.value.getSaturday() + transacao.getValorPrincipal());
                    break;
                case DateTimeConstants.SUNDAY:
                	holder.value.setSunday(holder.value.getSunday() + transacao.getValorPrincipal());
                    break;
                default:
                	
            }
            
            // Fixed recurrence is checked before installment recurrence, and anything with neither
            // goes to pendingTotal. Example: a summed, pending, non-savings, fixed-recurrence bill
            // of 10.00 that is neither upcoming nor overdue and falls due on a Monday adds 10.00
            // to bills, subtotal, cashflow, monday and expectedTotal, and 1 to count and
            // countOther.
            if (transacao.isRecorrenciaFixa()) {
            	holder.value.setExpectedTotal(holder.value.getExpectedTotal() + transacao.getValorPrincipal());
            } else if (transacao.isRecorrenciaParcelada()) {
            	holder.value.setAccrued(holder.value.getAccrued() + transacao.getValorPrincipal());
            } else {
            	holder.value.setPendingTotal(holder.value.getPendingTotal() + transacao.getValorPrincipal());
            }
        }
        
        // Rounding runs at the end of every call, so the rounded buckets never carry more than two
        // decimals from one call to the next. Adding 0.0d turns a rounded -0.0 into 0.0. Payments,
        // transfers, bills and total are not rounded here.
        holder.value.setExpenses(Math.round(holder.value.getExpenses(), 2) + 0.0d);
        holder.value.setSunday(Math.round(holder.value.getSunday(), 2) + 0.0d);
        holder.value.setMonday(Math.round(holder.value.getMonday(), 2) + 0.0d);
        holder.value.setTuesday(Math.round(holder.value.getTuesday(), 2) + 0.0d);
        holder.value.setWednesday(Math.round(holder.value.getWednesday(), 2) + 0.0d);
        holder.value.setThursday(Math.round(holder.value.getThursday(), 2) + 0.0d);
        holder.value.setFriday(Math.round(holder.value.getFriday(), 2) + 0.0d);
        holder.value.setSaturday(Math.round(holder.value.getSaturday(), 2) + 0.0d);
        holder.value.setRent(Math.round(holder.value.getRent(), 2) + 0.0d);
        holder.value.setTaxes(Math.round(holder.value.getTaxes(), 2) + 0.0d);
        holder.value.setPendingTotal(Math.round(holder.value.getPendingTotal(), 2) + 0.0d);
        holder.value.setExpectedTotal(Math.round(holder.value.getExpectedTotal(), 2) + 0.0d);
        holder.value.setAccrued(Math.round(holder.value.getAccrued(), 2) + 0.0d);
        holder.value.setAdjustments(Math.round(holder.value.getAdjustments(), 2) + 0.0d);
        holder.value.setCredits(Math.round(holder.value.getCredits(), 2) + 0.0d);
        holder.value.setSubtotal(Math.round(holder.value.getSubtotal(), 2) + 0.0d);
        holder.value.setDiscounts(Math.round(holder.value.getDiscounts(), 2) + 0.0d);
        holder.value.setCashflow(Math.round(holder.value.getCashflow(), 2) + 0.0d);
        holder.value.setBalance(Math.round(holder.value.getBalance(), 2) + 0.0d);
        holder.value.setReserve(Math.round(holder.value.getReserve(), 2) + 0.0d);
        holder.value.setDebts(Math.round(holder.value.getDebts(), 2) + 0.0d);
        holder.value.setSavings(Math.round(holder.value.getSavings(), 2) + 0.0d);
        holder.value.setLoans(Math.round(holder.value.getLoans(), 2) + 0.0d);
        holder.value.setDeposits(Math.round(holder.value.getDeposits(), 2) + 0.0d);
    }

	public void setReserve(double reserve) {
		this.reserve = reserve;
	}
	
	public void setDebts(double debts) {
		this.debts = debts;
	}
	
	public void setSavings(double savings) {
		this.savings = savings;
	}
	
	public void setLoans(double loans) {
		this.loans = loans;
	}
	
	public void setInvestments(double investments) {
		this.investments = investments;
	}
	
	public void setDeposits(double deposits) {
		this.deposits = deposits;
	}
	
	public void setBalance(double balance) {
		this.balance = balance;
	}
	
	public void setCashflow(double cashflow) {
		this.cashflow = cashflow;
	}
	
	public void setPendingTotal(double pendingTotal) {
		this.pendingTotal = pendingTotal;
	}
	
	/**
	 * @return credits plus discounts when only those are set, otherwise the sum of all weekdays
	 */
	public double getNetBalance() {
        // Example: adjustments 0, subtotal 0, credits 5 and discounts 3 give 8. Once the summed
        // group is non-zero, the result is the sum of all seven weekday buckets, which accumulate
        // fills only from summed transactions.
        return hasOnlyCredits() ? getCreditsAndDiscounts() : getWeekdayTotal() + getWeekendTotal();
    }
	
	public double getTransfers() {
        return transfers;
    }
	
	public double getWednesday() {
		return wednesday;
	}
	
	public double getThursday() {
		return thursday;
	}
	
	public double getSaturday() {
		return saturday;
	}
	
	public double getMonday() {
		return monday;
	}
	
	public double getFriday() {
		return friday;
	}
	
	public double getTuesday() {
		return tuesday;
	}
	
	public void setTaxes(double taxes) {
		this.taxes = taxes;
	}
	
	public void setRent(double rent) {
		this.rent = rent;
	}
	
	public double getReserve() {
		return reserve;
	}
	
	public double getDebts() {
		return debts;
	}
	
	public double getSavings() {
		return savings;
	}
	
	public double getLoans() {
		return loans;
	}
	
	public double getInvestments() {
		return investments;
	}
	
	public double getDeposits() {
		return deposits;
	}
	
	public double getBalance() {
		return balance;
	}
	
	public double getCashflow() {
		return cashflow;
	}
	
	/**
	 * Effected amounts of both groups, summed and not summed; getTotalConsolidated exposes it.
	 */
	public double getAdjustmentsAndCredits() {
        return getAdjustments() + getCredits();
    }
	
	/**
	 * Pending amounts of both groups; getTotalProjected exposes it.
	 */
	public double getSubtotalWithDiscounts() {
        return getSubtotal() + getDiscounts();
    }
	
	/**
	 * Summed group only, effected plus pending; hasOnlyCredits tests this sum for zero.
	 */
	public double getAdjustedSubtotal() {
        return getAdjustments() + getSubtotal();
    }
	
	public double getPendingTotal() {
        return pendingTotal;
    }
	
	public double getTaxes() {
		return taxes;
	}
	
	public double getRent() {
		return rent;
	}
	
	/**
	 * Changed only through setHasInstallments; accumulate and merge leave it as it is.
	 */
	public boolean hasInstallments() {
		return hasInstallments;
	}
	
    public List<Integer> getCategoryIds() {
        return categoryIds;
    }
	
	/**
	 * @return whether adjustments and subtotal are zero while credits and discounts are not
	 */
	public boolean hasOnlyCredits() {
		// Uses exact == comparisons on doubles. A summed group whose effected and pending amounts
		// cancel, such as 5 and -5, also counts as zero.
		return getAdjustedSubtotal() == 0d && getCreditsAndDiscounts() != 0d;
	}	
	
	/**
	 * @return the total
	 */
	public double getTotal() {
		return total;
	}
	
	/**
	 * @param total the total to set
	 */
	public void setTotal(double total) {
		this.total = total;
	}
	
	/**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}
	
	/**
	 * @param count the count to set
	 */
	public void setCount(int count) {
		this.count = count;
	}
	
	/**
	 * @return the countOther
	 */
	public int getCountOther() {
		return countOther;
	}
	
	/**
	 * @param countOther the countOther to set
	 */
	public void setCountOther(int countOther) {
		this.countOther = countOther;
	}
	
    public int getCountTotal() {
        // Counts only the three status buckets, unlike count, which grows for every transaction
        // and by getDiasAtraso values for card expenses.
        return this.countFixed + this.countVariable + this.countOther;
    }
	
	/**
	 * @param countFixed the countFixed to set
	 */
	public void setCountFixed(int countFixed) {
		this.countFixed = countFixed;
	}
	
	/**
	 * @return the countFixed
	 */
	public int getCountFixed() {
		return countFixed;
	}
	
	/**
	 * @param countVariable the countVariable to set
	 */
	public void setCountVariable(int countVariable) {
		this.countVariable = countVariable;
	}
	
	/**
	 * @return the countVariable
	 */
	public int getCountVariable() {
		return countVariable;
	}
	
	/**
	 * @param expenses the expenses to set
	 */
	public void setExpenses(double expenses) {
		this.expenses = expenses;
	}
	
	/**
	 * @param bills the bills to set
	 */
	public void setBills(double bills) {
		this.bills = bills;
	}
	
	/**
	 * @param sunday the sunday to set
	 */
	public void setSunday(double sunday) {
		this.sunday = sunday;
	}
	
	/**
	 * @param credits the credits to set
	 */
	public void setCredits(double credits) {
		this.credits = credits;
	}
	
	/**
	 * @param adjustments the adjustments to set
	 */
	public void setAdjustments(double adjustments) {
		this.adjustments = adjustments;
	}
	
	/**
	 * @param expectedTotal the expectedTotal to set
	 */
	public void setExpectedTotal(double expectedTotal) {
		this.expectedTotal = expectedTotal;
	}
	
	/**
	 * @param accrued the accrued to set
	 */
	public void setAccrued(double accrued) {
		this.accrued = accrued;
	}
	
	/**
	 * @param discounts the discounts to set
	 */
	public void setDiscounts(double discounts) {
		this.discounts = discounts;
	}
	
	/**
	 * @param subtotal the subtotal to set
	 */
	public void setSubtotal(double subtotal) {
		this.subtotal = subtotal;
	}
	
	/**
	 * @param hasInstallments the hasInstallments to set
	 */
	public void setHasInstallments(boolean hasInstallments) {
		this.hasInstallments = hasInstallments;
	}
	
	/**
	 * @param payments the payments to set
	 */
	public void setPayments(double payments) {
		this.payments = payments;
	}
	
	/**
	 * @param transfers the transfers to set
	 */
	public void setTransfers(double transfers) {
		this.transfers = transfers;
	}
	
	/**
	 * @param wednesday the wednesday to set
	 */
	public void setWednesday(double wednesday) {
		this.wednesday = wednesday;
	}
	
	public void setThursday(double thursday) {
		this.thursday = thursday;
	}
	
	public void setSaturday(double saturday) {
		this.saturday = saturday;
	}
	
	public void setMonday(double monday) {
		this.monday = monday;
	}
	
	public void setFriday(double friday) {
		this.friday = friday;
	}
	
	public void setTuesday(double tuesday) {
		this.tuesday = tuesday;
	}
	
	public double getAccrued() {
		return accrued;
	}
	
	/**
	 * @return the expenses
	 */
	public double getExpenses() {
		return expenses;
	}
	
	/**
	 * @return the bills
	 */
	public double getBills() {
		return bills;
	}
	
	/**
	 * @return the sunday
	 */
	public double getSunday() {
		return sunday;
	}
	
	
	/**
	 * @return the credits
	 */
	public double getCredits() {
		return credits;
	}
	
	/**
	 * @return the adjustments
	 */
	public double getAdjustments() {
		return adjustments;
	}

	
	/**
	 * @return the expectedTotal
	 */
	public double getExpectedTotal() {
		return expectedTotal;
	}
	
	/**
	 * @return the discounts
	 */
	public double getDiscounts() {
		return discounts;
	}

	
	/**
	 * @return the weekdayTotal
	 */
	public double getWeekdayTotal() {
        // Monday to Friday only; the weekend buckets are summed by getWeekendTotal.
        return getMonday() + getTuesday() + getWednesday() + getThursday() + getFriday();
    }
	
	/**
	 * @return the weekdayAverage
	 */
	public double getWeekdayAverage() {
        // Always divides by 5, whether or not each weekday had transactions. Example: 100 on
        // Monday alone averages 20.
        return getWeekdayTotal() / 5;
    }
	
	/**
	 * @return the weekendTotal
	 */
	public double getWeekendTotal() {
        return getSaturday() + getSunday();
    }
	
	/**
	 * @return the weekendAverage
	 */
	public double getWeekendAverage() {
        // Always divides by 2. Example: 30 on Saturday alone averages 15.
        return getWeekendTotal() / 2;
    }
	
	/**
	 * @return the creditsAndDiscounts
	 */
	public double getCreditsAndDiscounts() {
        // Reads the fields directly and gives the not-summed group's effected plus pending amount;
        // getTotalNaoSomado and getNetBalance reuse it.
        return credits + discounts;
    }

    // Names the overview card, the balance dialog and the alert card read: effected and pending
    // amounts of the summed group (adjustments, subtotal) and of the not-summed group (credits,
    // discounts), as accumulate fills them.

    public double getTotalConsolidated() {
        return getAdjustmentsAndCredits();
    }

    public double getConsolidatedNotSummed() {
        return getCredits();
    }

    public double getTotalProjected() {
        return getSubtotalWithDiscounts();
    }

    public double getProjectedNotSummed() {
        return getDiscounts();
    }

    // The balance names read the monthly-savings amounts (isEconomiaMensal), as the monthly
    // savings card does: reserve and balance for the summed group, savings and investments for
    // the not-summed one.

    public double getBalanceConsolidated() {
        return getReserve();
    }

    public double getBalanceProjected() {
        return getBalance();
    }

    public double getBalanceNotSummed() {
        return getSavings();
    }

    public double getProjectedBalanceNotSummed() {
        return getInvestments();
    }

    /**
     * Pending amount of the summed group alone, without the not-summed discounts.
     */
    public double getTotalPendente() {
        return getSubtotal();
    }

    public double getTotalNaoSomado() {
        return getCreditsAndDiscounts();
    }

    /**
     * True when the summed group is zero and the not-summed group is not, the same test
     * getNetBalance uses to pick its result.
     */
    public boolean isIgnorarNaoSomadas() {
        return hasOnlyCredits();
    }

    /** Pending transactions (upcoming, overdue and other). */
    public int getQuantity() {
        return getCountTotal();
    }

    /** The account icons of the pending transactions. */
    public java.util.List<Integer> getIconIds() {
        // Returns the same list object as getCategoryIds, so both names see the same codes.
        return getCategoryIds();
    }
}
