/*
 * Reads and writes credit cards and their per-month rows in the cartao_credito and
 * cartao_credito_mes tables, using the base class's commands and SQL templates loaded by name.
 * Reads go through listWithTotals, which appends filter clauses into the {params} marker, maps
 * each row with readCard and sums a TotalCartoes; the find* helpers build a one-month filter and
 * take the first card that listar returns. Writes keep the two tables in step: save and update
 * write the card row, then saveMonthly writes the month row. update also re-dates and re-accounts
 * the card's expenses and resyncs account balances when the due day or the account changes.
 * Without full access, listings keep only the lowest-id card not excluded, and restore and the
 * delete methods broadcast changes through BroadcastManager.
 */
package cicero.minhasfinancas.dal;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.base.DataAccessLayerBase;
import cicero.minhasfinancas.data.DataParameter;
import cicero.minhasfinancas.data.DataReader;
import cicero.minhasfinancas.data.DbCommand;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.filtro.FiltroCartaoCredito;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.entity.system.TotalCartoes;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.util.FiltroUtil;
import cicero.minhasfinancas.util.Math;
import cicero.minhasfinancas.util.Objects;
import cicero.minhasfinancas.util.array.ArrayList;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.finances.CartoesCreditoUtil;
import cicero.minhasfinancas.util.security.FeaturesAccess;

import com.pixplicity.easyprefs.library.Prefs;

import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Each instance works on the cartao_credito table named in the constructor. Most methods open
 * their own command or reader and close readers before returning. update and deleteCard also
 * create other data-access objects and dispose them when done.
 */
public class CartoesCredito extends DataAccessLayerBase {

    public CartoesCredito() {
        super("cartao_credito");
    }

    @Override
    public String getSqlRootPath() {
        return "CartaoCredito";
    }

    /**
     * Maps the current reader row to a card. With df true only the card's own columns are read, as
     * listSimples does. With df false the joined account name and the per-month sums are read too,
     * as listWithTotals does. startDate goes to CartoesCreditoUtil.atualizarDatas once the day
     * fields are set. The current invoice date that is read from the item afterwards feeds
     * getTotalAberto.
     */
    private CartaoCredito readCard(DataReader dReader, boolean df, LocalDate startDate) {
        CartaoCredito item = new CartaoCredito();
        item.setId(dReader.getInt("card_id"));
        item.setFileName(dReader.getNullableString("attach_path"));
        item.setMimeType(dReader.getNullableString("attach_drive_id"));
        item.setNumCartao(dReader.getString("num_cartao"));
        item.setIdConta(dReader.getLong("id_conta"));
        item.setCor(dReader.getInt("cor"));
        item.setDiaVencimentoFatura(dReader.getInt("dia_venc"));
        item.setDiaFechamentoFatura(dReader.getInt("dia_fecha"));
        // The start day comes from the same dia_fecha column as the closing day; saveMes writes
        // getDiaInicio back as dia_fecha only when resetMes is true.
        item.setDiaInicio(dReader.getInt("dia_fecha"));
        item.setSequence(dReader.getInt("sequence"));
        item.setLimite(dReader.getDouble("limite"));
        // The open amount comes from the fatura column, rounded to two decimals by the project's
        // Math helper.
        item.setValorEmAberto(Math.round(dReader.getDouble("fatura") + 0.0, 2));
        item.setDataFechamento(dReader.getDate("data_ex"));
        item.setContaVinculada(dReader.getBoolean("has_conta_vinculada"));
        item.setPadrao(dReader.getBoolean("padrao"));
        item.setConsiderarTextoAlternativo(dReader.getBoolean("text_alternativo"));
        item.setVencimentoDiasUteis(dReader.getBoolean("fechamento_dias_uteis"));
        item.setProfileId(dReader.getInt("profile_id"));
        item.setDiasFechamento(dReader.getInt("dias_fechamento"));
        CartoesCreditoUtil.atualizarDatas(item, startDate);

        item.setNome(dReader.getString("nome"));
        item.setTipo(CartaoCredito.Tipo.valueOf(dReader.getString("tipo")));
        item.setBandeira(dReader.getInt("img_id"));

        if (!df) {
            // A Conta is attached only when the joined account name is non-empty, and it carries
            // the card's id_conta as its id.
            String nomeContaV = dReader.getString("conta_name");
            if (!TextUtils.isEmpty(nomeContaV)) {
                Conta c = new Conta();
                c.setDescricao(nomeContaV);
                c.setId(item.getIdConta());
                item.setConta(c);
            }

            // Each per-month sum is rounded to two decimals and stored on the card through the
            // setter paired with its column here.
            item.setValorDevido(Math.round(dReader.getDouble("total"), 2));
            item.setValorUtilizado(Math.round(dReader.getDouble("faturas_abertas"), 2));
            item.setValorAcumulado(Math.round(dReader.getDouble("adiantamentos"), 2));
            item.setValorFatura(Math.round(dReader.getDouble("estornos"), 2));
            item.setValorPago(Math.round(dReader.getDouble("pendentes"), 2));
            item.ignoreDouble(Math.round(dReader.getDouble("efetivadas"), 2));
            // Adds the open fixed amounts from getTotalAberto, for the current invoice date, to
            // the used value. For example, faturas_abertas 120.40 plus 30.10 gives 150.50, rounded
            // again to two decimals. This runs one extra query for each card read.
            item.setValorUtilizado(Math.round(item.getValorUtilizado() + getTotalAberto(item.getLocalDataFaturaAtual().toDate(), item.getEntityId()), 2));

            // When the open amount is zero but the owed total is positive, the owed total is used
            // as the open amount. For example, fatura 0 and total 80 give valorEmAberto 80, while
            // a negative total leaves it at 0.
            if (item.getValorEmAberto() == 0)
                if (item.getValorDevido() > 0) item.setValorEmAberto(item.getValorDevido());
        }
        // Runs in both modes. The Conta attached above is dropped when the card is not linked to
        // an account, has an id_conta and isFaturaNaoPaga is false.
        if (!item.isContaVinculada() && item.getIdConta() != null && !item.isFaturaNaoPaga()) item.setConta(null);

        return item;
    }

    /**
     * Resets padrao to 'N' on every card of the profile. save and update call it before writing a
     * card flagged as default, so the card written next is the one left with the flag.
     */
    private void clearDefaultCard(int profileId) {
        executeCommand(false, "UPDATE cartao_credito set padrao = 'N' WHERE profile_id = " + profileId);
    }

    /**
     * A null profileId deletes the cards of all profiles. Month rows go first because their delete
     * selects card ids from cartao_credito. Deleting the cards first would leave that subquery
     * empty and the month rows behind.
     */
    public void deleteByProfile(Integer profileId) {
        final DbCommand command = getCommand(false);
        if (profileId != null) {
            command.setSql("delete from cartao_credito_mes where id_cartao in (select id from cartao_credito where profile_id = :profile_id)");
            command.setIntegerParameter(":profile_id", profileId);
        } else {
            command.setSql("delete from cartao_credito_mes");
        }
        command.execute();

        final DbCommand command2 = getCommand(false);
        if (profileId != null) {
            command2.setSql("delete from cartao_credito where profile_id = :profile_id");
            command2.setIntegerParameter(":profile_id", profileId);
        } else {
            command2.setSql("delete from cartao_credito");
        }
        command2.execute();
    }

    /**
     * True when at least one row has the id; save uses it to decide whether a fresh id is needed.
     */
    public boolean existsById(final int id) {
        return executeIntQuery(true, "select ifnull(count(0),0) from cartao_credito where id = " + id) > 0;
    }

    /**
     * Reads the due day from the DiaVencimento query for the card and the instalment date; when
     * the query yields null, defaultDay is returned.
     */
    public int getDueDay(final long id, final Date parcDate, int defaultDay) {
        final DbCommand command = getCommand(true);
        command.setSql(loadSql("DiaVencimento.sql"));
        command.setLongParameter(":idcartao", id);
        command.setDateTimeParameter(":datainicio", parcDate);
        Integer day = command.getInteger();
        return day == null ? defaultDay : day;
    }

    /**
     * Reads the total from the TotalAbertoFixos query for the card and date, and returns 0 when no
     * row comes back.
     */
    public double getTotalAberto(Date date, long idcartao) {
        double value = 0;
        final DbCommand command = createCommand(true, loadSql("TotalAbertoFixos"));
        command.setDateTimeParameter(":datainicio", date);
        command.setLongParameter(":idcartao", idcartao);
        final DataReader reader = command.openReader();
        if (reader.read()) {
            value = reader.getDouble("total");
        }
        reader.close();
        return value;
    }

    /**
     * Fills {params} in the TotaisCartoes query with the resolved profile and the optional active
     * clause. The single result row is then copied into a TotalCartoes dated at the filter's start
     * date, which must be set. With no row, the totals stay as a new TotalCartoes holds them.
     */
    public TotalCartoes getTotais(FiltroCartaoCredito filter) {
        String sql = loadSql("TotaisCartoes");
        String params = " and cartao_credito.profile_id = " + FiltroUtil.resolveProfileId(filter);
        // onlyActive true keeps cards whose closing day, with the monthly override first, falls
        // before the due day; false keeps those where it falls after. Cards whose two days are
        // equal match neither, and a null onlyActive adds no clause.
        if (filter.getOnlyActive() != null) {
            if (filter.getOnlyActive())
                params += " and ifnull(cartao_mes.dia_fecha, cartao_credito.dia_fecha) < " +
                        " ifnull(cartao_mes.dia_venc, cartao_credito.dia_venc) ";
            else params += " and ifnull(cartao_mes.dia_fecha, cartao_credito.dia_fecha) > " +
                    " ifnull(cartao_mes.dia_venc, cartao_credito.dia_venc) ";
        }
        sql = sql.replace("{params}", params);
        final DbCommand command = createCommand(true, sql);
        command.setDateTimeParameter(":datainicio", filter.getStartDate());
        command.setBooleanParameter(":graficos", filter.isShowPaid());
        // grafico_anual is true only for a year filter other than null and -1; :id receives the
        // year filter value as is.
        command.setBooleanParameter(":grafico_anual", filter.getYearFilter() != null && filter.getYearFilter() != -1);
        command.setIntegerParameter(":id", filter.getYearFilter());
        final DataReader reader = command.openReader();
        TotalCartoes total = new TotalCartoes();
        total.setDate(LocalDate.fromDateFields(filter.getStartDate()));
        if (reader.read()) {
            // Column names and TotalCartoes setters pair as written here. listWithTotals sums
            // per-card values into the same six setters.
            total.setPayments(reader.getDouble("tot_valor_aberto"));
            total.setCharges(reader.getDouble("tot_limit"));
            total.setPurchases(reader.getDouble("tot_fatura"));
            total.setAdjustments(reader.getDouble("tot_despesas_mes"));
            total.setFees(reader.getDouble("tot_estornos"));
            total.setInterest(reader.getDouble("tot_adiantamentos"));
        }
        reader.close();
        return total;
    }

    /**
     * Lists the card months returned by the ListCartoesPendentesSyncImagens query, each carrying
     * only the card id, the attachment path and the month as a date.
     */
    public List<CartaoCredito> listPendingSyncImages() {
        final DbCommand command = getCommand(true);
        command.setSql(loadSql("ListCartoesPendentesSyncImagens"));
        final DataReader dReader = command.openReader();
        final List<CartaoCredito> cartoes = new ArrayList<>();
        while (dReader.read()) {
            CartaoCredito item = new CartaoCredito();
            item.setId(dReader.getInt("id_cartao"));
            item.setFileName(dReader.getString("attach_path"));
            // The day is pinned to 1 before the month and year are set, so the date is the first
            // of the stored month and year whatever today's day is.
            item.setDataUltimaFatura(LocalDate
                    .now()
                    .withDayOfMonth(1)
                    .withMonthOfYear(dReader.getInt("mes"))
                    .withYear(dReader.getInt("ano")).toDate());
            cartoes.add(item);
        }
        dReader.close();
        return cartoes;
    }

    /**
     * Forces paid to false on the caller's filter and keeps only the list from listWithTotals;
     * every find* helper below goes through here.
     */
    public List<CartaoCredito> listar(FiltroCartaoCredito filter) {
        filter.setPaid(false);
        return listWithTotals(filter).first;

    }

    /**
     * Builds the Listar query by appending AND clauses to {params}, reads each row with readCard
     * in full mode and sums six totals over the cards kept. The caller's filter is changed: a
     * missing start date is set to the app's reference date.
     */
    public Pair<List<CartaoCredito>, TotalCartoes> listWithTotals(FiltroCartaoCredito filter) {
        String sql = loadSql("Listar");
        if (filter.getStartDate() == null) filter.setStartDate(App.getInstance().getReferenceDate().toDate());
        List<CartaoCredito> cartoes = new ArrayList<>();

        String params;
        // A card id replaces the profile clause, so a lookup by id is not limited to a profile;
        // findById(int, String, Date) checks the profile afterwards.
        if (filter.getCardId() != null)
            params = " and card_id = " + filter.getCardId();
        else params = " and cartao_credito.profile_id = " + FiltroUtil.resolveProfileId(filter);
        // Single quotes are doubled before the value goes into the SQL. The three tests match a
        // number ending in the text, a number ending in the text without dots and commas, or a
        // number contained in the text. For example, '1.234' tries '%1.234' and '%1234'.
        if (!TextUtils.isEmpty(filter.getCardFilter())) {
            String cardFilter = filter.getCardFilter().replace("'", "''");
            params += " and (num_cartao LIKE '%" + cardFilter + "' ";
            params += " OR  num_cartao LIKE '%" + cardFilter.replace(".", "").replace(",", "") + "' ";
            params += " OR '" + cardFilter + "' LIKE '%' || num_cartao || '%' )";
        }

        // A case-insensitive contains match on the name. When it is set, LIMIT 1 is appended to
        // the whole statement further down, so at most one card comes back.
        if (!TextUtils.isEmpty(filter.getCardLabel())) {
            params += " and lower(nome) LIKE lower('%" + filter.getCardLabel().replace("'", "''") + "%') ";
        }

        if (filter.isShowAvailable()) {
            params += " and num_cartao is not null and num_cartao != '' ";
        }

        // The due-day filter is checked in SQL against the monthly closing day, falling back to
        // the card's own. It is checked again in Java against getDiaFechamentoFatura after
        // readCard.
        if (filter.getDueDay() != null)
            params += " and ifnull(cartao_mes.dia_fecha, cartao_credito.dia_fecha) = " + filter.getDueDay();

        if (filter.getCardType() != null)
            params += " and  ifnull(cartao_credito.tipo, 'NONE') = '" + filter.getCardType().name() + "' ";

        // showClosed keeps only cards whose padrao flag is 'S'; findActive relies on this.
        if (filter.isShowClosed())
            params += " and ifnull(cartao_credito.padrao, 'N') = 'S' ";

        // Quotes are stripped and the text is upper-cased. A card matches when that text contains
        // its number and its text_alt flag is 'S'.
        if (filter.getBankName() != null && !filter.getBankName().isEmpty()) {
            params += " and '" + DataParameter.stripQuotes(filter.getBankName()).toUpperCase() + "' LIKE '%' || upper(num_cartao) || '%'";
            params += " and ifnull(text_alt, 'N') = 'S' ";
        }

        // Same active clause as in getTotais: true keeps a closing day before the due day, false
        // keeps it after, and equal days match neither.
        if (filter.getOnlyActive() != null) {
            if (filter.getOnlyActive())
                params += " and ifnull(cartao_mes.dia_fecha, cartao_credito.dia_fecha) < " +
                        " ifnull(cartao_mes.dia_venc, cartao_credito.dia_venc) ";
            else params += " and ifnull(cartao_mes.dia_fecha, cartao_credito.dia_fecha) > " +
                    " ifnull(cartao_mes.dia_venc, cartao_credito.dia_venc) ";
        }

        // showOwned keeps only cards whose fatura value is above zero.
        if (filter.isShowOwned()) params += " AND fatura > 0";
        sql = sql.replace("{params}", params);
        // Appended after the template is filled, so it limits the full statement.
        if (!TextUtils.isEmpty(filter.getCardLabel())) sql += " LIMIT 1";
        final DbCommand command = createCommand(true, sql);
        command.setDateTimeParameter(":datainicio", filter.getStartDate());
        command.setBooleanParameter(":graficos", filter.isShowPaid());
        final DataReader reader = command.openReader();
        TotalCartoes total = new TotalCartoes();
        LocalDate startDate = DateUtils.toLocalDate(filter.getStartDate());
        // Tracks the smallest id (getEntityId) among cards not excluded as of the first day of the
        // current month.
        int minCard = Integer.MAX_VALUE;
        // Exclusion is tested against the first day of the current month, not the filter's start
        // date.
        Date lastMonth = LocalDate.now().withDayOfMonth(1).toDate();
        while (reader.read()) {
            CartaoCredito cartaoCredito = readCard(reader, false, startDate);
            // Rows whose closing day, as computed by readCard, differs from the requested due day
            // are skipped and left out of the totals.
            if (filter.getDueDay() != null && filter.getDueDay() != cartaoCredito.getDiaFechamentoFatura()) continue;
            cartoes.add(cartaoCredito);

            // Totals are summed here for every card kept, before the access rule below, so they
            // still count cards that this rule flags or drops.
            total.setPayments(total.getPayments() + cartaoCredito.getValorUtilizado());
            total.setCharges(total.getCharges() + cartaoCredito.getLimite());
            total.setPurchases(total.getPurchases() + cartaoCredito.getValorEmAberto());

            total.setFees(total.getFees() + cartaoCredito.getValorFatura());
            total.setAdjustments(total.getAdjustments() + cartaoCredito.getValorDevido());
            total.setInterest(total.getInterest() + cartaoCredito.getValorAcumulado());

            // Cards excluded as of that date never become minCard. If every card is excluded,
            // minCard stays Integer.MAX_VALUE.
            if (!cartaoCredito.isExcluido(lastMonth))
                if (cartaoCredito.getEntityId() < minCard) minCard = cartaoCredito.getEntityId();
        }

        reader.close();
        // Without full access only the card with the lowest id stays usable
        if (!FeaturesAccess.hasFullAccess() && cartoes.size() > 1) {
            List<CartaoCredito> results = new ArrayList<>();
            for (CartaoCredito cred : cartoes) {
                // Every card other than minCard gets setFaturaFechada(true). When all cards are
                // excluded, none equals minCard, so all are flagged and results is empty.
                cred.setFaturaFechada(cred.getEntityId() != minCard);
                if (cred.getEntityId() == minCard) results.add(cred);
            }
            // The list is narrowed to that one card only when showClosed or showExpired is set;
            // otherwise the flagged cards stay in the list.
            if (filter.isShowClosed() || filter.isShowExpired()) cartoes = results;
        }
        return Pair.create(cartoes, total);
    }

    /**
     * For each card of the profile, finds the invoice month to show and returns those cards with
     * summed totals. The caller's filter is reset to the current month with paid false. Its
     * showOwned is read into viaUso and then cleared.
     */
    public Pair<List<CartaoCredito>, TotalCartoes> listNextFaturas(FiltroCartaoCredito filter, boolean getNext) {
        filter.setStartDate(LocalDate.now().withDayOfMonth(1).toDate());
        filter.setEndDate(DateUtils.lastDayOfMonthDate(filter.getStartDate()).toDate());
        filter.setPaid(false);
        boolean viaUso = filter.isShowOwned();
        filter.setShowOwned(false);
        // listSimples gives the cards without per-month sums; each card is then reloaded by
        // findById for the chosen month, and each findById runs listWithTotals.
        List<CartaoCredito> cartoes = listSimples(filter);
        List<CartaoCredito> finalCartoes = new java.util.ArrayList<>();
        TotalCartoes total = new TotalCartoes();
        for (CartaoCredito cartao : cartoes) {
            LocalDate localDate = LocalDate.now();
            CartaoCredito finalCartao;
            CartoesCreditoUtil.atualizarDatas(cartao, localDate);
            // With getNext, months are tried from today, and the loop stops at the first month
            // whose reloaded card is not flagged unpaid and has a positive open amount. Otherwise
            // the date moves one month and the reloaded card's dates move with it. The loop
            // repeats only while that card reports isFaturaNaoPaga.
            if (getNext) {
                do {
                    finalCartao = findById(cartao.getEntityId(), localDate.toDate());
                    boolean dentroLimite = !finalCartao.isFaturaNaoPaga() && finalCartao.getValorEmAberto() > 0;
                    if (dentroLimite) break;
                    localDate = localDate.plusMonths(1);
                    CartoesCreditoUtil.atualizarDatas(finalCartao, localDate);
                } while (finalCartao.isFaturaNaoPaga());
            } else {
                // Without getNext, the card's dates are moved one month at a time while its period
                // reports closed. The card is then reloaded for its resulting last invoice date.
                while (cartao.isPeriodoFechado()) {
                    localDate = localDate.plusMonths(1);
                    CartoesCreditoUtil.atualizarDatas(cartao, localDate);
                }
                finalCartao = findById(cartao.getEntityId(), cartao.getDataUltimaFatura());
            }

            // Cards that could not be reloaded are skipped. When showOwned was set, cards with an
            // open amount of zero are skipped too.
            if (finalCartao != null && (!viaUso || finalCartao.getValorEmAberto() != 0)) {
                // The balance is the open amount of the invoice one month after the card's last
                // invoice date, read with one more findById.
                finalCartao.setSaldo(findById(finalCartao.getEntityId(), finalCartao.getLocalDataUltimaFatura().plusMonths(1).toDate()).getValorEmAberto());
                total.setPayments(total.getPayments() + finalCartao.getValorUtilizado());
                total.setCharges(total.getCharges() + finalCartao.getLimite());
                total.setPurchases(total.getPurchases() + finalCartao.getValorEmAberto());

                total.setFees(total.getFees() + finalCartao.getValorFatura());
                total.setAdjustments(total.getAdjustments() + finalCartao.getValorDevido());
                total.setInterest(total.getInterest() + finalCartao.getValorAcumulado());
                finalCartoes.add(finalCartao);
            }
        }
        return Pair.create(finalCartoes, total);
    }

    /**
     * Lists the profile's cards from ListarSimples for the current month. Each row is read with
     * readCard in light mode, so no per-month sums or linked account name are loaded.
     */
    public List<CartaoCredito> listSimples(FiltroCartaoCredito filter) {
        List<CartaoCredito> lstak = new ArrayList<>();
        final DbCommand command = getCommand(true);
        String sql = loadSql("ListarSimples");
        String innerJoin = "";
        String params = "";
        // With no filter, the current profile from ProfileManager is used instead of the filter's
        // profile.
        if (filter != null) {
            // An account id on the filter is bound as :idfiltro and joins filtros_cartoes, keeping
            // only the cards listed under that id.
            if (filter.getAccountId() != null) {
                command.setLongParameter(":idfiltro", filter.getAccountId());
                innerJoin = " inner join filtros_cartoes fc on fc.id_filtro = :idfiltro " +
                        "AND fc.id_cartao = card_id ";
            }
            params += " and cartao_credito.profile_id = " + FiltroUtil.resolveProfileId(filter);
        } else params += " and cartao_credito.profile_id = " + ProfileManager.getInstance().getProfileId();
        sql = sql.replace("/**{INNER_JOIN}**/", innerJoin);
        sql = sql.replace("{params}", params);
        command.setSql(sql);
        // The first day of the current month serves both as the query's start date and as the
        // exclusion date.
        LocalDate referenciaLocal = DateUtils.withDay(LocalDate.now(), 1);
        Date date = referenciaLocal.toDate();
        command.setLocalDateTimeParameter(":datainicio", referenciaLocal);
        final DataReader reader = command.openReader();
        int minCard = Integer.MAX_VALUE;
        while (reader.read()) {
            CartaoCredito cartaoCredito = readCard(reader, true, referenciaLocal);
            lstak.add(cartaoCredito);
            if (!cartaoCredito.isExcluido(date))
                if (cartaoCredito.getEntityId() < minCard) minCard = cartaoCredito.getEntityId();
        }
        reader.close();
        // Without full access only the card with the lowest id is returned
        if (!FeaturesAccess.hasFullAccess() && lstak.size() > 1) {
            List<CartaoCredito> result = new ArrayList<>();
            // Stops at the first card with minCard's id. If every card is excluded, minCard stays
            // Integer.MAX_VALUE and an empty list is returned.
            for (CartaoCredito cred : lstak)
                if (cred.getEntityId() == minCard) {
                    result.add(cred);
                    break;
                }
            lstak = result;
        }
        return lstak;
    }

    /**
     * Undoes the dated delete of deleteCard by clearing data_exclusao, then broadcasts the change.
     */
    public void restore(CartaoCredito cartaoCredito) {
        final DbCommand command = createCommand(false, "update cartao_credito set " +
                "data_exclusao = null where id = :id_cartao_credito");
        command.setIntegerParameter(":id_cartao_credito", cartaoCredito.getEntityId());
        command.execute();
        BroadcastManager.getInstance().notifyChanged(cartaoCredito);
    }

    /**
     * Inserts a card, then its month row for the current month, and requires a positive profile
     * id. A null id, or one already in the table, gets a fresh id from getNextId written back to
     * the object, so an existing row is not overwritten here.
     */
    public void save(CartaoCredito cartaoCredito) {
        if (cartaoCredito.getProfileId() <= 0) throw new RuntimeException("Profile ID is required");
        if (cartaoCredito.getEntityId() == null || existsById(cartaoCredito.getEntityId()))
            cartaoCredito.setId((int) getNextId());
        if (cartaoCredito.isPadrao()) clearDefaultCard(cartaoCredito.getProfileId());
        final DbCommand command = createCommand(false, loadSql("Salvar"));
        command.setIntegerParameter(":id", cartaoCredito.getEntityId());
        command.setStringParameter(":nome", cartaoCredito.getNome());
        command.setIntegerParameter(":cor", cartaoCredito.getCor());
        command.setIntegerParameter(":img_id", cartaoCredito.getBrandCode());
        command.setStringParameter(":num_cartao", cartaoCredito.getNumCartao());
        // The card row is saved with no account and not linked; the card's own id_conta and link
        // flag go to the month row through saveMonthly.
        command.setNullNumberParameter(":id_conta");
        command.setDoubleParameter(":limite", cartaoCredito.getLimite());
        command.setIntegerParameter(":dia_venc", cartaoCredito.getDiaVencimentoFatura());
        command.setIntegerParameter(":dia_fecha", cartaoCredito.getDiaFechamentoFatura());
        command.setBooleanParameter(":conta_vinculada", false);
        command.setBooleanParameter(":fechamento_dias_uteis", cartaoCredito.isVencimentoDiasUteis());
        command.setBooleanParameter(":padrao", cartaoCredito.isPadrao());
        command.setStringParameter(":tipo", cartaoCredito.getTipo().name());
        command.setIntegerParameter(":dias_fechamento", cartaoCredito.getDiasFechamento());
        command.setBooleanParameter(":text_alt", cartaoCredito.isConsiderarTextoAlternativo());
        command.setIntegerParameter(":profile_id", cartaoCredito.getProfileId());
        command.execute();
        // deleteNext is false, so month rows after the current month are kept.
        saveMonthly(cartaoCredito, LocalDate.now(), false);
    }

    /**
     * Rewrites the card row and replaces its month rows from localDate onward. When the due day or
     * the account differs from antigoCard, it also re-dates and re-accounts the card's expenses
     * and resyncs both accounts' balances. Limit, due day and closing day are not among the
     * Atualizar bindings; they reach the database through the month row.
     */
    public void update(CartaoCredito antigoCard, CartaoCredito cartaoCredito, LocalDate localDate) {
        if (cartaoCredito.isPadrao()) {
            clearDefaultCard(cartaoCredito.getProfileId());
        }

        final DbCommand command = createCommand(false, loadSql("Atualizar"));
        command.setIntegerParameter(":id", cartaoCredito.getEntityId());
        command.setStringParameter(":nome", cartaoCredito.getNome());
        command.setIntegerParameter(":cor", cartaoCredito.getCor());
        command.setIntegerParameter(":img_id", cartaoCredito.getBrandCode());
        command.setStringParameter(":num_cartao", cartaoCredito.getNumCartao());
        command.setBooleanParameter(":conta_vinculada", false);
        command.setNullNumberParameter(":id_conta");
        command.setBooleanParameter(":padrao", cartaoCredito.isPadrao());
        command.setStringParameter(":tipo", cartaoCredito.getTipo().name());
        command.setBooleanParameter(":fechamento_dias_uteis", cartaoCredito.isVencimentoDiasUteis());
        command.setIntegerParameter(":dias_fechamento", cartaoCredito.getDiasFechamento());
        command.setBooleanParameter(":text_alt", cartaoCredito.isConsiderarTextoAlternativo());
        command.execute();

        // deleteNext is true: the row for localDate's month and every later month row are deleted
        // before the new month row is written.
        saveMonthly(cartaoCredito, localDate, true);

        boolean diaVencMudou = antigoCard.getDiaVencimentoFatura() != cartaoCredito.getDiaVencimentoFatura();
        // The account counts as changed when both cards have accounts that are not equal, or when
        // only one of them has an account.
        boolean contaMudou = (antigoCard.getConta() != null && cartaoCredito.getConta() != null &&
                !antigoCard.getConta().equals(cartaoCredito.getConta()))
                || (!antigoCard.hasConta() && cartaoCredito.hasConta()) || (antigoCard.hasConta() && !cartaoCredito.hasConta());
        if (diaVencMudou || contaMudou) {
            long novoId = -1;
            // novoId stays -1 when the new card has no account.
            if (cartaoCredito.getConta() != null) novoId = cartaoCredito.getConta().getId();
            String spl1 = loadSql("UpdateDespesasCartao.sql");

            String params = "";
            if (contaMudou)
                if (novoId == -1)
                    params += ", idganhodescontar = (case when status = 'pd' then -1 else idganhodescontar end)";
                else params += ", idganhodescontar = " + novoId;

            spl1 = spl1.replace("/*{conta}*/", params);

            // The new due date is built by DateUtils.withDay from today's month and the new due
            // day, whatever localDate is.
            Date nextDue = DateUtils.withDay(LocalDate.now(), cartaoCredito.getDiaVencimentoFatura())
                    .toDate();
            final DbCommand command2 = createCommand(false, spl1);
            command2.setDateTimeParameter(":data_venc", nextDue);
            command2.setLocalDateTimeParameter(":data_ref", localDate);
            command2.setIntegerParameter(":idcartao", antigoCard.getEntityId());
            command2.execute();

            // Lists the month's expenses with recurrence 'F', passing the card id through the
            // filter's year field. Each one is then updated through updateDespesa with a copy of
            // its old state.
            FiltroDespesa filter = new FiltroDespesa();
            filter.setStartDate(localDate.toDate());
            filter.setEndDate(DateUtils.lastDayOfMonthDate(localDate.toDate()).toDate());
            filter.setRecorrencia("F");
            filter.setYearFilter(cartaoCredito.getEntityId());
            Despesas despesasDAL = new Despesas();
            List<Despesa> despesas = despesasDAL.listFiltered(filter);
            // The app is marked inactive while the expenses are updated and active again
            // afterwards.
            App.getInstance().setActive(false);
            for (Despesa despesa : despesas) {
                Despesa antiga = (Despesa) despesa.copiar();
                despesa.setDataVencimento(nextDue);
                // The expense's account changes only when the card's account changed. With a new
                // account it changes for every expense; with the account removed, only for
                // expenses whose isNaoEfetivada is true.
                if (contaMudou) if(novoId != -1 || despesa.isNaoEfetivada()){
                    despesa.setIdConta(novoId);
                }
                despesasDAL.updateDespesa(antiga, despesa, null, false, localDate.toDate());
            }
            App.getInstance().setActive(true);
            despesasDAL.dispose();

            // Balances are resynced only when localDate is not in the future, for the old account
            // and for the new one, each when present.
            if(DateUtils.isNotFuture(localDate) && (antigoCard.getConta() != null || cartaoCredito.getConta() != null)){
                ContaSaldoV2 contaSaldoV2 = new ContaSaldoV2();
                if(antigoCard.getConta() != null)
                    contaSaldoV2.syncAccountBalance(antigoCard.getConta(), localDate, false);
                if(cartaoCredito.getConta() != null)
                    contaSaldoV2.syncAccountBalance(cartaoCredito.getConta(), localDate, false);
                contaSaldoV2.dispose();
            }
        }
    }

    /**
     * Sets tipo to the first constant on cards whose img_id is 15 or whose name matches the
     * pattern, and to NONE on cards matching neither test.
     */
    public void updateNubankTipo() {
        executeCommand(false, "update cartao_credito set tipo = 'NUBANK' where img_id = 15 " +
                "OR nome like '%nubank%'");

        executeCommand(false, "update cartao_credito set tipo = 'NONE' where img_id != 15 " +
                "AND nome not like '%nubank%'");
    }

    /**
     * Writes the month row without resetMes, so the due and closing days come from
     * getDiaVencimentoFatura and getDiaFechamentoFatura.
     */
    public void saveMonthly(CartaoCredito cartao, LocalDate localDate, boolean deleteNext) {
        saveMes(cartao, localDate, deleteNext, false);
    }

    /**
     * Replaces the card's row for the month of localDate, which is first moved to day 1 so month
     * and year are all that matter.
     */
    public void saveMes(CartaoCredito cartao, LocalDate localDate, boolean deleteNext, boolean resetMes) {
        if (localDate.getDayOfMonth() != 1) localDate = localDate.withDayOfMonth(1);

        final DbCommand command2 = createCommand(false, loadSql("DeleteMes"));
        command2.setIntegerParameter(":id_cartao", cartao.getEntityId());
        command2.setIntegerParameter(":mes", localDate.getMonthOfYear());
        command2.setIntegerParameter(":ano", localDate.getYear());
        command2.execute();

        if (deleteNext) {
            // The stored month and year are turned into a date for comparison. substr('00'||mes,
            // -2, 2) pads the month, so month 3 gives '003' and then '03', and month 11 gives
            // '0011' and then '11'.
            final DbCommand command4 = createCommand(false, "delete from cartao_credito_mes where " +
                    "date(cartao_credito_mes.ano || '-' || substr('00'||cartao_credito_mes.mes, -2, 2) || '-01') >= :data and " +
                    "id_cartao = :id_cartao");
            command4.setLocalDateTimeParameter(":data", localDate);
            command4.setIntegerParameter(":id_cartao", cartao.getEntityId());
            command4.execute();
        }

        final DbCommand command3 = createCommand(false, loadSql("SalvarMes"));
        command3.setIntegerParameter(":id_cartao", cartao.getEntityId());
        command3.setBooleanParameter(":conta_vinculada", cartao.isContaVinculada());
        command3.setLongParameter(":id_conta", cartao.getIdConta());
        command3.setIntegerParameter(":mes", localDate.getMonthOfYear());
        command3.setIntegerParameter(":ano", localDate.getYear());
        command3.setDoubleParameter(":limite", cartao.getLimite());
        // With resetMes, the due and closing days come from getDiaFim and getDiaInicio instead.
        command3.setIntegerParameter(":dia_venc", resetMes ? cartao.getDiaFim() : cartao.getDiaVencimentoFatura());
        command3.setIntegerParameter(":dia_fecha", resetMes ? cartao.getDiaInicio() : cartao.getDiaFechamentoFatura());
        command3.setBooleanParameter(":fatura_paga", cartao.isFaturaNaoPaga());
        // attach_path receives getDriveId; updateAttachPath writes the same value into an existing
        // month row.
        command3.setStringParameter(":attach_path", cartao.getDriveId());
        command3.execute();
    }

    /**
     * Returns the profile's first card of the given type for the month of date, or null.
     */
    public CartaoCredito findByTipo(int profileId, Date date, CartaoCredito.Tipo tipo) {
        FiltroCartaoCredito filter = new FiltroCartaoCredito();
        filter.setStartDate(DateUtils.toLocalDate(date).withDayOfMonth(1).toDate());
        filter.setEndDate(DateUtils.lastDayOfMonthDate(filter.getStartDate()).toDate());
        filter.setCardType(tipo);
        filter.setProfileId(profileId);
        List<CartaoCredito> cartaoCreditos = listar(filter);
        if (!cartaoCreditos.isEmpty()) return cartaoCreditos.get(0);
        return null;
    }

    /**
     * Loads one card by id for the month of date through listar. No profile clause is applied, so
     * a card of any profile is found; returns null when none matches.
     */
    public CartaoCredito findById(long index, Date date) {
        FiltroCartaoCredito filter = new FiltroCartaoCredito();
        filter.setStartDate(DateUtils.toLocalDate(date).withDayOfMonth(1).toDate());
        filter.setEndDate(DateUtils.lastDayOfMonthDate(filter.getStartDate()).toDate());
        filter.setCardId(index);
        List<CartaoCredito> cartaoCreditos = listar(filter);
        if (!cartaoCreditos.isEmpty()) return cartaoCreditos.get(0);
        return null;
    }

    /**
     * The card id comes from the modo_viagem_cartao preference; -1, the default, means none is set
     * and null is returned.
     */
    public CartaoCredito findModoViagem(Date data) {
        int value = Prefs.getInt("modo_viagem_cartao", -1);
        if (value == -1) return null;
        return findById(value, data);
    }

    /**
     * Sets attach_drive_id on the card's month row for the month and year of mesCartao; readCard
     * maps that column to the mime type.
     */
    public void updateAttachDriveId(int id, String attachDriveId, LocalDate mesCartao) {
        final DbCommand command = createCommand(false, loadSql("UpdateAttachDriveId"));
        command.setIntegerParameter(":id_cartao", id);
        command.setStringParameter(":attach_drive_id", attachDriveId);
        command.setIntegerParameter(":mes", mesCartao.getMonthOfYear());
        command.setIntegerParameter(":ano", mesCartao.getYear());
        command.execute();
    }

    /**
     * Numbers the cards in list order, running one UPDATE per card.
     */
    public void updateSequence(@NonNull List<CartaoCredito> cards) {
        int index = 0;
        for (CartaoCredito card : cards) {
            card.setSequence(index++);
            executeCommand(false, "UPDATE cartao_credito SET sequence = " + index + " " +
                    "WHERE id = " + card.getEntityId());
        }
    }

    /**
     * Returns the profile's first card flagged as default, since showClosed adds padrao = 'S', for
     * the month of date, or null.
     */
    public CartaoCredito findActive(int profileId, Date date) {
        FiltroCartaoCredito filter = new FiltroCartaoCredito();
        filter.setStartDate(DateUtils.toLocalDate(date).withDayOfMonth(1).toDate());
        filter.setEndDate(DateUtils.lastDayOfMonthDate(filter.getStartDate()).toDate());
        filter.setShowClosed(true);
        filter.setProfileId(profileId);
        List<CartaoCredito> cartaoCreditos = listar(filter);
        if (!cartaoCreditos.isEmpty()) return cartaoCreditos.get(0);
        return null;
    }

    /**
     * Writes the card's drive id into attach_path of the month row for its last invoice month; no
     * row is added when that month has none.
     */
    public void updateAttachPath(CartaoCredito cartaoCredito) {
        DbCommand command = getCommand(false);
        command.setSql("update cartao_credito_mes set attach_path = :attach_path where id_cartao = :id_cartao and mes = :mes and ano = :ano");
        command.setStringParameter(":attach_path", cartaoCredito.getDriveId());
        command.setIntegerParameter(":id_cartao", cartaoCredito.getEntityId());
        command.setIntegerParameter(":mes", cartaoCredito.getLocalDataUltimaFatura().getMonthOfYear());
        command.setIntegerParameter(":ano", cartaoCredito.getLocalDataUltimaFatura().getYear());
        command.execute();
    }

    /**
     * Returns null at once for empty text; otherwise returns the first card whose number matches
     * the text by the three tests in listWithTotals.
     */
    public CartaoCredito findByCard(int profileId, String cardFilter, Date date) {
        if (TextUtils.isEmpty(cardFilter)) return null;
        FiltroCartaoCredito filter = new FiltroCartaoCredito();
        filter.setStartDate(DateUtils.toLocalDate(date).withDayOfMonth(1).toDate());
        filter.setEndDate(DateUtils.lastDayOfMonthDate(filter.getStartDate()).toDate());
        filter.setCardFilter(cardFilter);
        filter.setProfileId(profileId);
        List<CartaoCredito> cartaoCreditos = listar(filter);
        if (!cartaoCreditos.isEmpty()) return cartaoCreditos.get(0);
        return null;
    }

    /**
     * Matches by name, not by number, since the digits go to cardLabel; the query then carries
     * LIMIT 1.
     */
    public CartaoCredito findByNumber(int profileId, String finalDigits) {
        FiltroCartaoCredito filter = new FiltroCartaoCredito();
        filter.setStartDate(LocalDate.now().withDayOfMonth(1).toDate());
        filter.setEndDate(DateUtils.lastDayOfMonthDate(filter.getStartDate()).toDate());
        filter.setCardLabel(finalDigits);
        filter.setProfileId(profileId);
        List<CartaoCredito> cartaoCreditos = listar(filter);
        if (!cartaoCreditos.isEmpty()) return cartaoCreditos.get(0);
        return null;
    }

    /**
     * Colons are removed from the id. A null id becomes empty text, which adds no bank clause, so
     * the profile's first listed card is returned.
     */
    public CartaoCredito findByExternalId(int profileId, String externalId) {
        FiltroCartaoCredito filter = new FiltroCartaoCredito();
        filter.setStartDate(LocalDate.now().withDayOfMonth(1).toDate());
        filter.setEndDate(DateUtils.lastDayOfMonthDate(filter.getStartDate()).toDate());
        filter.setBankName(Objects.firstNonNull(externalId, "").replace(":", ""));
        filter.setProfileId(profileId);
        List<CartaoCredito> cartaoCreditos = listar(filter);
        if (!cartaoCreditos.isEmpty()) return cartaoCreditos.get(0);
        return null;
    }

    /**
     * Counts the profile's cards through the Count query for the current month; a null result
     * gives 0.
     */
    public int countCards(int profileId) {
        final DbCommand command = createCommand(false, loadSql("Count"));
        command.setLocalDateTimeParameter(":datainicio", LocalDate.now().withDayOfMonth(1));
        command.setIntegerParameter(":profile_id", profileId);
        return Objects.firstNonNull(command.getInteger(), 0);
    }

    /**
     * Returns the result of the base class's addColumn for the cartao_credito_mes table.
     */
    public boolean existsMes(String column, DataParameter.DbType type) {
        return super.addColumn("cartao_credito_mes", column, type);
    }

    /**
     * Passes the columns to the base class's createIndexOn for the cartao_credito_mes table.
     */
    public void deleteMes(String... columns) {
        super.createIndexOn("cartao_credito_mes", columns);
    }

    /**
     * Deletes the card outright, then broadcasts the deletion; deleteCard has already broadcast a
     * change.
     */
    public void delete(CartaoCredito cartao) {
        deleteCard(cartao, null);
        BroadcastManager.getInstance().notifyDeleted(cartao);
    }

    /**
     * With a date, marks the card excluded from that date; without one, removes the card and its
     * month rows for good. A dated delete is refused with the localized message while the card's
     * used value is above zero.
     */
    public void deleteCard(CartaoCredito cartao, Date date) {
        if (date != null && cartao.getValorUtilizado() > 0) {
            throw new RuntimeException(App.getInstance().getString(R.string.voce_deve_pagar_faturas_abertas));
        }

        if (date == null) {
            // Expenses in gasto and gsf are unlinked by setting their card id to -1 before the
            // card row is deleted.
            final DbCommand command = createCommand(false, "update gasto set id_cartao_credito = -1 "
                    + "where id_cartao_credito = :id_cartao_credito");
            command.setIntegerParameter(":id_cartao_credito", cartao.getEntityId());
            command.execute();

            final DbCommand command2 = createCommand(false, "update gsf set id_cartao_credito = "
                    + "-1 where id_cartao_credito = :id_cartao_credito");
            command2.setIntegerParameter(":id_cartao_credito", cartao.getEntityId());
            command2.execute();

            final DbCommand command3 = createCommand(false, "delete from cartao_credito where id" +
                    " = :id_cartao_credito");
            command3.setIntegerParameter(":id_cartao_credito", cartao.getEntityId());
            command3.execute();

            final DbCommand command5 = createCommand(false, "delete from cartao_credito_mes where id_cartao" +
                    " = :id_cartao_credito");
            command5.setIntegerParameter(":id_cartao_credito", cartao.getEntityId());
            command5.execute();

            // When the card has no account, the profile's default account is written to every
            // gasto and gsf row whose idganhodescontar is -1 or null. These two statements are not
            // limited to this card or to the profile.
            if (cartao.getConta() == null) {
                Contas contasDal = new Contas();
                Conta padrao = contasDal.findContaPadrao(cartao.getProfileId(), new Date());
                contasDal.dispose();
                if (padrao != null) {
                    final DbCommand command6 = createCommand(false, "update gasto set " +
                            "idganhodescontar = :idganhodescontar where idganhodescontar = -1 " +
                            "OR idganhodescontar is null");
                    command6.setLongParameter(":idganhodescontar", padrao.getId());
                    command6.execute();

                    final DbCommand command7 = createCommand(false, "update gsf set idganhodescontar" +
                            " = :idganhodescontar where idganhodescontar = -1 " +
                            "OR idganhodescontar is null");
                    command7.setLongParameter(":idganhodescontar", padrao.getId());
                    command7.execute();
                }
            }
        } else {
            // The row is kept with data_exclusao set; restore clears it again.
            final DbCommand command4 = createCommand(false, "update cartao_credito set " +
                    "data_exclusao = :data_exclusao where id = :id_cartao_credito");
            command4.setIntegerParameter(":id_cartao_credito", cartao.getEntityId());
            command4.setDateTimeParameter(":data_exclusao", date);
            command4.execute();
        }
        // Both branches broadcast a change.
        BroadcastManager.getInstance().notifyChanged(cartao);
    }

    /** The profile's card with the given id (written as text), for the month of date. */
    public CartaoCredito findById(int profileId, String id, Date date) {
        // Long.parseLong throws NumberFormatException for text that is not a number. findById is
        // not limited to a profile, so the profile is compared here, and a card of another profile
        // gives null.
        CartaoCredito cartao = findById(Long.parseLong(id), date);
        return cartao != null && cartao.getProfileId() == profileId ? cartao : null;
    }
}
