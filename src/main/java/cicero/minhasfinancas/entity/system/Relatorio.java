/*
 * Groups four report sections: the month, a custom month, the last months and a custom range of
 * months. Each section is a plain holder, and none computes its totals or averages, so callers
 * must fill them consistently. The sections are non-static inner classes, so each one is created
 * through an enclosing Relatorio, as in relatorio.new RelatorioMes(). The Portuguese getters
 * (getMes, getMesCustom, getUltMeses, getUltMesesCustom) return the same objects as the English
 * ones, and all four are null until set.
 */
package cicero.minhasfinancas.entity.system;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class Relatorio implements Serializable {

    private RelatorioMes month;
    private RelatorioMesCustom monthCustom;
    private RelatorioUltMeses lastMonths;
    private RelatorioUltMesesCustom lastMonthsCustom;

    /**
     * getDias returns count and getMedia returns average, so the statistics screen reads the same
     * values as the English getters.
     */
    public class RelatorioMes {

        // Names the statistics screen reads.
        public int getDias() {
            return getCount();
        }

        public double getMedia() {
            return getAverage();
        }

        /**
         * Stored exactly as set; for example, total 300 with count 30 does not make average 10
         * unless the caller sets it.
         */
        private double total, average;
        private int count;

        public int getCount() {
            return count;
        }

        public double getAverage() {
            return average;
        }

        public double getTotal() {
            return total;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setAverage(double average) {
            this.average = average;
        }

        public void setTotal(double total) {
            this.total = total;
        }
    }

    /**
     * Same shape as RelatorioMes: getDias returns count, and getMedia returns average.
     */
    public class RelatorioMesCustom {

        public int getDias() {
            return getCount();
        }

        public double getMedia() {
            return getAverage();
        }

        private double total, average;
        private int count;

        public double getTotal() {
            return total;
        }

        public int getCount() {
            return count;
        }

        public double getAverage() {
            return average;
        }

        public void setTotal(double total) {
            this.total = total;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setAverage(double average) {
            this.average = average;
        }

        public void setPlaceholderCount(int count) {

        }
    }

    /**
     * Holds the totals for a run of months, and the Portuguese getters map onto these fields as
     * follows: getDias to monthCount, getTotal to balance, getMesMaisGastei to startLabel,
     * getValorMaisGastei to totalIncome, getMesMenosGastei to endLabel, and getValorMenosGastei to
     * totalExpense.
     */
    public class RelatorioUltMeses {

        private double balance, totalIncome, totalExpense, average;
        private String startLabel, endLabel;
        private int monthCount;
        /**
         * Null until setItems is called.
         */
        private List<Item> items;

        public RelatorioUltMeses() {
            new ArrayList<>();
        }

        /**
         * Inner class of an inner class, so an Item needs a RelatorioUltMeses instance to be
         * created.
         */
        public class Item {
            public double amount;
            public String description;
        }

        public int getDias() {
            return getMonthCount();
        }

        public double getTotal() {
            return getBalance();
        }

        public double getMedia() {
            return getAverage();
        }

        public String getMesMaisGastei() {
            return getStartLabel();
        }

        public double getValorMaisGastei() {
            return getTotalIncome();
        }

        public String getMesMenosGastei() {
            return getEndLabel();
        }

        public double getValorMenosGastei() {
            return getTotalExpense();
        }

        public double getBalance() {
            return balance;
        }

        public String getStartLabel() {
            return startLabel;
        }

        public String getEndLabel() {
            return endLabel;
        }

        public int getMonthCount() {
            return monthCount;
        }

        public double getAverage() {
            return average;
        }

        public double getTotalExpense() {
            return totalExpense;
        }

        public double getTotalIncome() {
            return totalIncome;
        }

        public void setItems(List<Item> items) {
            this.items = items;
        }

        public void setBalance(double balance) {
            this.balance = balance;
        }

        public void setStartLabel(String startLabel) {
            this.startLabel = startLabel;
        }

        public void setEndLabel(String endLabel) {
            this.endLabel = endLabel;
        }

        public void setMonthCount(int monthCount) {
            this.monthCount = monthCount;
        }

        public void setAverage(double average) {
            this.average = average;
        }

        public void setTotalIncome(double totalIncome) {
            this.totalIncome = totalIncome;
        }

        public void setTotalExpense(double totalExpense) {
            this.totalExpense = totalExpense;
        }

        public void setPlaceholderMonths(int months) {

        }
    }

    /**
     * getDias returns months; quantity is a separate field that no other member reads or changes.
     */
    public class RelatorioUltMesesCustom {

        public int getDias() {
            return getMonths();
        }

        public double getMedia() {
            return getAverage();
        }

        private double total, average;
        private int months;

        public double getTotal() {
            return total;
        }

        public int getMonths() {
            return months;
        }

        public double getAverage() {
            return average;
        }

        public void setTotal(double total) {
            this.total = total;
        }

        /**
         * Independent of months: setting one leaves the other unchanged.
         */
        private int quantity;

        public int getQuantity() {
            return quantity;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public void setMonths(int months) {
            this.months = months;
        }

        public void setAverage(double average) {
            this.average = average;
        }

        public void setPlaceholderMonths(int months) {

        }
    }

    public RelatorioMes getMonth() {
        return month;
    }

    public RelatorioMesCustom getMonthCustom() {
        return monthCustom;
    }

    public RelatorioUltMeses getLastMonths() {
        return lastMonths;
    }

    public RelatorioUltMesesCustom getLastMonthsCustom() {
        return lastMonthsCustom;
    }

    public void setMonth(RelatorioMes month) {
        this.month = month;
    }

    public void setMonthCustom(RelatorioMesCustom monthCustom) {
        this.monthCustom = monthCustom;
    }

    public void setLastMonths(RelatorioUltMeses lastMonths) {
        this.lastMonths = lastMonths;
    }

    public void setLastMonthsCustom(RelatorioUltMesesCustom lastMonthsCustom) {
        this.lastMonthsCustom = lastMonthsCustom;
    }

    public RelatorioMes getMes() {
        return getMonth();
    }

    public RelatorioMesCustom getMesCustom() {
        return getMonthCustom();
    }

    public RelatorioUltMeses getUltMeses() {
        return getLastMonths();
    }

    public RelatorioUltMesesCustom getUltMesesCustom() {
        return getLastMonthsCustom();
    }
}
