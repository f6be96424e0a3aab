/*
 * Tests how CartoesCreditoUtil.atualizarDatas sets a card's invoice dates for a given month, and
 * when a past invoice counts as pending. Each test builds a bare card with cartao(), runs
 * atualizarDatas, and converts the stored dates with d() for comparison. The asserts check the due
 * day against getDataFaturaAtual and the closing day against getDataVencimento.
 */
package cicero.minhasfinancas.contas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.joda.time.LocalDate;
import org.junit.Test;

import cicero.minhasfinancas.AppTestBase;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.util.finances.CartoesCreditoUtil;

/** Closing and due dates of an invoice, as the card list computes them for a month. */
public class FaturaDatasTest extends AppTestBase {

    /**
     * A diasFechamento of -1 leaves the fixed closing day in charge; a positive value replaces it
     * with a count of days before the due date.
     */
    static CartaoCredito cartao(int fechamento, int vencimento, int diasFechamento, boolean diasUteis) {
        CartaoCredito cartao = new CartaoCredito();
        cartao.setDiaFechamentoFatura(fechamento);
        cartao.setDiaVencimentoFatura(vencimento);
        cartao.setDiasFechamento(diasFechamento);
        cartao.setVencimentoDiasUteis(diasUteis);
        return cartao;
    }

    /**
     * Comparing as LocalDate drops the time of day, so only the calendar date is checked.
     */
    static LocalDate d(java.util.Date date) {
        return LocalDate.fromDateFields(date);
    }

    @Test
    public void closingBeforeDueDayClosesInTheSameMonth() {
        CartaoCredito cartao = cartao(3, 10, -1, false);
        CartoesCreditoUtil.atualizarDatas(cartao, new LocalDate(2027, 1, 1));
        assertEquals(new LocalDate(2027, 1, 10), d(cartao.getDataFaturaAtual()));
        assertEquals(new LocalDate(2027, 1, 3), d(cartao.getDataVencimento()));
    }

    @Test
    public void closingAfterDueDayClosesInThePreviousMonthAndShortMonthsClamp() {
        // With closing day 31 and due day 5 for March, closing falls in February, and 2027 is not
        // a leap year, so day 31 becomes 28 February.
        CartaoCredito cartao = cartao(31, 5, -1, false);
        CartoesCreditoUtil.atualizarDatas(cartao, new LocalDate(2027, 3, 1));
        assertEquals(new LocalDate(2027, 3, 5), d(cartao.getDataFaturaAtual()));
        assertEquals(new LocalDate(2027, 2, 28), d(cartao.getDataVencimento()));
    }

    @Test
    public void closingSomeDaysBeforeTheDueDate() {
        // Closing 7 days before the due day 10 gives closing on day 3; the closing-day field of 0
        // plays no part.
        CartaoCredito cartao = cartao(0, 10, 7, false);
        CartoesCreditoUtil.atualizarDatas(cartao, new LocalDate(2027, 1, 1));
        assertEquals(new LocalDate(2027, 1, 3), d(cartao.getDataVencimento()));
    }

    @Test
    public void dueDateOnAWeekendMovesToMondayWithBusinessDays() {
        // 10 April 2027 is a Saturday, 11 April a Sunday
        CartaoCredito sabado = cartao(3, 10, -1, true);
        CartoesCreditoUtil.atualizarDatas(sabado, new LocalDate(2027, 4, 1));
        assertEquals(new LocalDate(2027, 4, 12), d(sabado.getDataFaturaAtual()));
        assertFalse("moving the due date does not pay the invoice", sabado.isFaturaNaoPaga());
        CartaoCredito domingo = cartao(3, 11, -1, true);
        CartoesCreditoUtil.atualizarDatas(domingo, new LocalDate(2027, 4, 1));
        assertEquals(new LocalDate(2027, 4, 12), d(domingo.getDataFaturaAtual()));
        CartaoCredito corrido = cartao(3, 10, -1, false);
        CartoesCreditoUtil.atualizarDatas(corrido, new LocalDate(2027, 4, 1));
        assertEquals(new LocalDate(2027, 4, 10), d(corrido.getDataFaturaAtual()));
    }

    /** A past invoice is overdue while some of it is owed and unpaid: not when nothing is owed, nor once paid. */
    @Test
    public void pastInvoiceIsOverdueOnlyWhileSomethingIsOwedAndUnpaid() {
        CartaoCredito cartao = cartao(3, 10, -1, false);
        // Setting the due date to yesterday makes this a past invoice.
        cartao.setDataFaturaAtual(LocalDate.now().minusDays(1).toDate());
        assertFalse("nothing owed", cartao.isComPendencia());
        cartao.setValorDevido(200);
        cartao.setValorPago(200); // the unpaid rest
        assertTrue(cartao.isComPendencia());
        // An unpaid rest of 0 means the invoice is paid, so nothing is pending.
        cartao.setValorPago(0);
        assertFalse("paid", cartao.isComPendencia());
    }
}
