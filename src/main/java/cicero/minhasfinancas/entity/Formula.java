/*
 * Defines the items a user can pick to build a formula: named balance, income, expense and
 * transfer totals, plus parentheses and the four arithmetic symbols. Each item carries a display
 * label, a color resource and a token string. For value items the token is a camel-case
 * identifier. For symbols it is the ASCII character, so multiplication and division show × and ÷
 * but use * and / as tokens. isOperador is what separates the symbols from the value items.
 */
package cicero.minhasfinancas.entity;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.base.EntityBase;

public class Formula extends EntityBase {

    /**
     * Items fall into five groups: balances, income, expense and transfer totals, and symbols.
     * Within each money group there are three states, pending, effectuated and forecast, and each
     * has a "não somadas" twin, so a group has six items.
     */
    public enum Item {
        //SALDOS
        SALDO_INICIAL ("Saldo inicial", R.color.colorPrimary, "saldoInicial"),
        /**
         * Balance items share the primary color. Each money group likewise shares one color
         * resource, which is how the UI tells groups apart.
         */
        SALDO_ATUAL("Saldo atual", R.color.colorPrimary, "saldoAtual"),
        SALDO_PREVISTO ("Saldo previsto", R.color.colorPrimary, "saldoPrevisto"),

        //RECEITAS
        RECEITAS_PENDENTES ("Receitas pendentes", R.color.receitaColor, "receitasPendentes"),
        RECEITAS_EFETIVADAS ("Receitas efetivadas", R.color.receitaColor, "receitasEfetivadas"),
        RECEITAS_PREVISTO ("Receitas previsto", R.color.receitaColor, "receitasPrevisto"),
        RECEITAS_PENDENTES_NAO_SOMADAS ("Rec. pend. não somadas", R.color.receitaColor, "receitasPendentesNaoSomadas"),
        RECEITAS_EFETIVADAS_NAO_SOMADAS ("Rec. efet. não somadas", R.color.receitaColor, "receitasEfetivadasNaoSomadas"),
        RECEITAS_PREVISTO_NAO_SOMADAS ("Rec. prev. não somadas", R.color.receitaColor, "receitasPrevistoNaoSomadas"),

        //DESPESAS
        DESPESAS_PENDENTES ("Despesas pendentes", R.color.gastosColor, "despesasPendentes"),
        DESPESAS_EFETIVADAS ("Despesas efetivadas", R.color.gastosColor, "despesasEfetivadas"),
        DESPESAS_PREVISTO ("Despesas previsto", R.color.gastosColor, "despesasPrevisto"),
        DESPESAS_PENDENTES_NAO_SOMADAS ("Desp. pend. não somadas", R.color.gastosColor, "despesasPendentesNaoSomadas"),
        DESPESAS_EFETIVADAS_NAO_SOMADAS ("Desp. efet. não somadas", R.color.gastosColor, "despesasEfetivadasNaoSomadas"),
        DESPESAS_PREVISTO_NAO_SOMADAS ("Desp. prev. não somadas", R.color.gastosColor, "despesasPrevistoNaoSomadas"),

        //TRANSFERENCIA
        TRANSF_PENDENTES ("Transferências pendentes", R.color.transferenciaPrimary, "transfPendentes"),
        TRANSF_EFETIVADAS ("Transferências efetivadas", R.color.transferenciaPrimary, "transfEfetivadas"),
        TRANSF_PREVISTO ("Transferências previsto", R.color.transferenciaPrimary, "transfPrevisto"),
        TRANSF_PENDENTES_NAO_SOMADAS ("Transf. pend. não somadas", R.color.transferenciaPrimary, "transfPendentesNaoSomadas"),
        TRANSF_EFETIVADAS_NAO_SOMADAS ("Transf. efet. não somadas", R.color.transferenciaPrimary, "transfEfetivadasNaoSomadas"),
        TRANSF_PREVISTO_NAO_SOMADAS ("Transf. prev. não somadas", R.color.transferenciaPrimary, "transfPrevistoNaoSomadas"),

        /**
         * Both parentheses use the same neutral color as the operators, and isOperador counts them
         * as operators.
         */
        PARENTESES_ESQUERDA("(", R.color.blue_grey_600, "("),
        PARENTESES_DIRETA(")", R.color.blue_grey_600, ")"),
        ADICAO("+", R.color.blue_grey_600, "+"),
        SUBTRACAO("-", R.color.blue_grey_600, "-"),
        /**
         * The label is the Unicode multiplication sign, while the token stays "*". Code that
         * builds or parses expressions must read getVariavel, not getDescricao.
         */
        MULTIPLICACAO("\u00D7", R.color.blue_grey_600, "*"),
        DIVISAO("\u00F7", R.color.blue_grey_600, "/");

        private String descricao;
        private String variavel;
        private int color;

        /**
         * The constructor takes its parameters in the order label, color, token, which differs
         * from the order the fields are declared in. New constants must follow this argument
         * order.
         */
        Item(String descricao, int color, String variavel) {
            this.descricao = descricao;
            this.variavel = variavel;
            this.color = color;
        }

        public int getColor() {
            return color;
        }

        public String getDescricao() {
            return descricao;
        }

        public String getVariavel() {
            return variavel;
        }

        /**
         * Returns true only for the six symbol items (the four arithmetic operators and both
         * parentheses). Every balance, income, expense and transfer item falls through to false.
         */
        public boolean isOperador() {
            switch (this) {
                case ADICAO:
                case DIVISAO:
                case SUBTRACAO:
                case MULTIPLICACAO:
                case PARENTESES_DIRETA:
                case PARENTESES_ESQUERDA:
                    return true;
            }
            return false;
        }

    }

}
