/*
 * Simulates month-by-month growth of an amount with a fixed rate of earnings, a tax taken from
 * each month's earnings, and a monthly deposit. The settings are held in fields, and simulate
 * returns one cumulative snapshot per month. It also keeps the last snapshot in result.
 */
package cicero.minhasfinancas.entity.system;

import cicero.minhasfinancas.util.array.ArrayList;

import java.io.Serializable;

@SuppressWarnings("ALL")
public class Investimento implements Serializable {

    private double principal, monthlyContribution, grossRate, taxRate;
    private int years, months;
    /**
     * Before simulate runs this is an all-zero Resultado; afterwards it is the snapshot of the
     * last simulated month.
     */
    private Resultado result = new Resultado();

    public ArrayList<Resultado> simulate() {
        ArrayList<Resultado> results = new ArrayList<>();

        // Each rate is divided by 1000 and applied every month; for example, principal 1000,
        // grossRate 10 and taxRate 150 give 10 gross, 1.5 tax and a balance of 1008.5 after the
        // first month.
        double monthlyRateGross = getGrossRate() / 1000;
        double monthlyRateTax = getTaxRate() / 1000;

        // Número total de meses
        int totalMonths = getTotalMonths();

        // Saldo inicial
        double currentBalance = getPrincipal();

        double totalEarnings = 0;
        double totalTaxes = 0;

        // A total of zero or fewer months returns an empty list and leaves result unchanged.
        for (int month = 0; month < totalMonths; month++) {
            // Rendimento bruto
            double grossEarnings = currentBalance * monthlyRateGross;

            // Imposto sobre rendimento
            double taxes = grossEarnings * monthlyRateTax;
            double netEarnings = grossEarnings - taxes;

            // Atualizar saldo
            currentBalance += netEarnings;

            // Atualizar totais
            totalEarnings += netEarnings;
            totalTaxes += taxes;

            // A new object each month, so earlier entries in the list are not overwritten by later
            // months.
            result = new Resultado();
            result.setTotalTax(totalTaxes);
            result.setTotalGain(totalEarnings);
            result.setBalance(currentBalance);
            results.add(result);

            // Adicionar contribuição mensal
            currentBalance += getMonthlyContribution();
        }

        return results;
    }

    /**
     * Counts only the monthly deposits, never the principal; for example, 100 a month over 27
     * months gives 2700.
     */
    public double getTotalContributed() {
        return getMonthlyContribution() * getTotalMonths();
    }

    public int getYears() {
        return years;
    }

    public int getMonths() {
        return months;
    }

    /**
     * For example, 2 years and 3 months give 27.
     */
    public int getTotalMonths() {
        return months + (12 * years);
    }

    public double getTaxRate() {
        return taxRate;
    }

    public double getGrossRate() {
        return grossRate;
    }

    public Resultado getResult() {
        return result;
    }

    public double getPrincipal() {
        return principal;
    }

    public double getMonthlyContribution() {
        return monthlyContribution;
    }

    public void setYears(int years) {
        this.years = years;
    }

    public void setMonths(int months) {
        this.months = months;
    }

    public void setTaxRate(double annualRateTax) {
        this.taxRate = annualRateTax;
    }

    public void setGrossRate(double annualRateGross) {
        this.grossRate = annualRateGross;
    }

    public void setPrincipal(double principal) {
        this.principal = principal;
    }

    public void setMonthlyContribution(double monthlyContribution) {
        this.monthlyContribution = monthlyContribution;
    }

    public static class Resultado implements Serializable {

        private double balance, totalGain, totalTax;

        public double getTotalTax() {
            return totalTax;
        }

        public double getTotalGain() {
            return totalGain;
        }

        public double getBalance() {
            return balance;
        }

        public void setTotalTax(double totalTax) {
            this.totalTax = totalTax;
        }

        public void setTotalGain(double totalGain) {
            this.totalGain = totalGain;
        }

        public void setBalance(double balance) {
            this.balance = balance;
        }
    }
}
