/*
 * Holds one day's income and expense totals, set only through the three-argument constructor; the
 * no-argument constructor leaves day null and both amounts zero.
 */
package cicero.minhasfinancas.entity.system;

import cicero.minhasfinancas.entity.base.EntityBase;

import java.util.Date;

@SuppressWarnings("ALL")
public class FinancaDia extends EntityBase {

    private Date day;
    private double income, expense;

    public FinancaDia(Date day, double income, double expense) {
        this.day = day;
        this.income = income;
        this.expense = expense;
    }

    public FinancaDia() {
    }

    public Date getDay() {
        return day;
    }

    public double getExpense() {
        return expense;
    }

    public double getIncome() {
        return income;
    }
}
