/*
 * Reads and writes transfers between two accounts, kept in the transferencias table, with one row
 * per month in transf_fixa for fixed (monthly) transfers. Writes bind named parameters on a
 * DbCommand, using a script loaded by name or inline SQL. After most of them ContaSaldoV2
 * recomputes account balances and BroadcastManager notifies listeners. Reads extend the Listar
 * script with WHERE clauses, and readTransferencia turns each row into a Transferencia. Most
 * methods branch first on whether the transfer is fixed or parcelada, because the two keep their
 * data in different tables.
 */
package cicero.minhasfinancas.dal;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.dal.base.DataAccessLayerBase;
import cicero.minhasfinancas.data.DataParameter;
import cicero.minhasfinancas.data.DataReader;
import cicero.minhasfinancas.data.DatabaseUpdater;
import cicero.minhasfinancas.data.DbCommand;
import cicero.minhasfinancas.drive.DeleteDriveFileContentsAsyncTask;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Transferencia;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.filtro.FiltroTransferencia;
import cicero.minhasfinancas.entity.system.TotalTransferencias;
import cicero.minhasfinancas.entity.system.TransferenciaSuggestion;
import cicero.minhasfinancas.manager.UserManager;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.util.FiltroUtil;
import cicero.minhasfinancas.util.array.ArrayList;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.finances.AttachmentsUtil;
import cicero.minhasfinancas.util.finances.TransacaoUtil;

import com.pixplicity.easyprefs.library.Prefs;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;

/**
 * Each method opens a fresh command through getCommand or createCommand. The flag is true in the
 * query methods and false in the writes, except the month-count SELECT in updateValor.
 */
public class Transferencias extends DataAccessLayerBase {

    /**
     * Passes the table name transferencias to the base class.
     */
    public Transferencias() {
        super("transferencias");
    }

    /**
     * Binds the month row of a fixed transfer for the SalvarDadosTransfFixa script and returns the
     * same command unexecuted, so callers run execute themselves. The month comes from dtRef set
     * to day 1, and the due day is stored apart in dia_venc. For example, a transfer due on day
     * 17, saved for a reference on day 5 of some month, binds data to day 1 of that month and
     * dia_venc to 17.
     */
    private DbCommand bindSaveFixa(DbCommand command, Transferencia transf, Date dtRef) {
        command.setSql(loadSql("SalvarDadosTransfFixa"));
        command.setDouble(":valor", transf.getValor());
        command.setStringParameter(":path_photo", transf.getDriveId());
        command.setLocalDateParameter(":data", DateUtils.toLocalDateWithDay(dtRef, 1));
        command.setInt(":dia_venc", DateUtils.getDayOfMonth(transf.getDataVencimento()));
        command.setStringParameter(":obs", transf.getObs());
        command.setLong(":idtransf", transf.getId());
        command.setBooleanParameter(":excluido_mes", transf.isExcluidoMes());
        command.setBooleanParameter(":contabilizada", transf.isContabilizada());
        command.setLong(":idganhode", transf.getIdContaOrigem());
        command.setLong(":idganhopara", transf.getIdContaDestino());
        command.setLongParameter(":id_desp_encargos", transf.getIdDespEncargos());
        return command;
    }

    /**
     * Maps the row the reader currently points at, using the column aliases of the Listar script.
     * It does not call read(), so callers must advance the reader first. The origin and
     * destination Conta objects are built from the same row, with id, name, image, somar flag and
     * the transfer's profile. This lets listWithTotals test isSomar without another query.
     */
    private Transferencia readTransferencia(DataReader reader) {
        Transferencia transf = new Transferencia();
        transf.setId(reader.getLong("transf_id"));
        transf.setIdContaOrigem(reader.getLong("de"));
        transf.setIdContaDestino(reader.getLong("para"));
        transf.setDataVencimento(reader.getDate("dt"));
        // Both dates are kept. For fixed transfers updateTransferencia writes getDataOriginal back
        // to the data column, so the start date is not replaced by a month's date.
        transf.setDataOriginal(reader.getDate("dtoriginal"));
        transf.setValor(reader.getDouble("val"));
        transf.setRecorrencia(reader.getString("rec"));
        // Read as a nullable long, so a transfer without encargos keeps null rather than 0.
        transf.setIdDespEncargos(reader.getNullableLong("id_desp_encargos"));
        transf.setNomeGanhoDe(reader.getString("gan_de"));
        transf.setNomeGanhoPara(reader.getString("gan_para"));
        transf.setEncargos(reader.getDouble("encargos"));
        transf.setContabilizada(reader.getBoolean("contada"));
        // The status the base class reads (isEfetivada, isVencida, isVenceHoje) is the settled flag.
        transf.setEfetivada(transf.isContabilizada());
        transf.setObs(reader.getString("transf_obs"));
        transf.setDescricao(reader.getText("descr"));
        transf.setIdOrigem(reader.getLong("idori"));
        transf.setNumeroParcela(reader.getInt("numpar"));
        transf.setNumeroParcelas(reader.getInt("numpars"));
        transf.setIntervalo(reader.getInt("intervalo"));
        transf.setExcluidoMes(reader.getBoolean("excluido"));
        // Null means the transfer has no end. The listing and lookup clauses treat a NULL
        // data_exclusao as always visible.
        transf.setDataExclusao(reader.getNullableDate("dt_exclusao"));
        transf.setEfetivarAuto(reader.getBoolean("efetivar_auto"));
        transf.setEfetivarInicioDia(reader.getBoolean("ef_inicio_dia"));
        // The drive_img and path_img columns fill mimeType and fileName. listPendingImageSync
        // fills the same two fields from drive_id_photo and path_photo.
        transf.setMimeType(reader.getString("drive_img"));
        transf.setFileName(reader.getString("path_img"));
        transf.setProfileId(reader.getInt("profile_id"));

        Conta contaDe = new Conta();
        contaDe.setId(transf.getIdContaOrigem());
        contaDe.setDescricao(transf.getNomeGanhoDe());
        contaDe.setImageId(reader.getInt("conta_de_image_id"));
        contaDe.setSomar(reader.getBoolean("conta_de_somar"));
        contaDe.setProfileId(transf.getProfileId());
        transf.setContaOrigem(contaDe);

        Conta contaPara = new Conta();
        contaPara.setId(transf.getIdContaDestino());
        contaPara.setDescricao(transf.getNomeGanhoPara());
        contaPara.setImageId(reader.getInt("conta_para_image_id"));
        contaPara.setSomar(reader.getBoolean("conta_para_somar"));
        contaPara.setProfileId(transf.getProfileId());
        transf.setContaDestino(contaPara);

        if (transf.isRecorrenciaParcelada() && transf.getIntervalo() == 0) {
            // Parceladas sem intervalo informado usam 30 dias
            transf.setIntervalo(30);
        }

        return transf;
    }

    /**
     * Runs the AtualizarParcelasFuturasComValor script with the edited values of a parcelada
     * transfer, keyed by idorigem and numparcela. updateTransferencia calls it only when tipo is
     * above 0, after the row itself has been written by the Atualizar script.
     */
    private void updateFutureParcelas(Transferencia transf) {
        DbCommand command = getCommand(false);
        // The {DIA} placeholder is replaced in the SQL text, not bound, by the due day padded to
        // two digits; a due date on day 5 inserts 05.
        command.setSql(loadSql("AtualizarParcelasFuturasComValor").replace("{DIA}", String.format(Locale.getDefault(), "%02d", DateUtils.toLocalDate(transf.getDataVencimento()).getDayOfMonth())));
        command.setDouble(":valor", transf.getValor());
        command.setInt(":profile_id", transf.getProfileId());
        command.setStringParameter(":descricao", transf.getDescricao());
        command.setStringParameter(":obs", transf.getObs());
        command.setStringParameter(":drive_id_photo", transf.getDriveIdAttachment());
        command.setStringParameter(":path_photo", transf.getDriveId());
        command.setLong(":idganhode", transf.getIdContaOrigem());
        command.setLong(":idganhopara", transf.getIdContaDestino());
        command.setIntegerParameter(":numparcela", transf.getNumeroParcela());
        command.setIntegerParameter(":numparcelas", transf.getNumeroParcelas());
        command.setLongParameter(":idorigem", transf.getIdOrigem());
        command.setBooleanParameter(":ef_auto", transf.isEfetivarAutomaticamente());
        command.setBooleanParameter(":ef_inicio_dia", transf.isEfetivarInicioDia());
        command.execute();
    }

    /**
     * Same group and numbering binding as updateFutureParcelas, but without value, obs or
     * auto-settle flags. updateTransferencia calls it only when tipo equals 2, right after
     * updateFutureParcelas.
     */
    private void updatePastParcelas(Transferencia transf) {
        String sql = loadSql("AtualizarParcelasPassadas");
        DbCommand command = getCommand(false);
        command.setSql(sql);
        command.setStringParameter(":descricao", transf.getDescricao());
        command.setInt(":profile_id", transf.getProfileId());
        command.setIntegerParameter(":numparcelas", transf.getNumeroParcelas());
        command.setIntegerParameter(":numparcela", transf.getNumeroParcela());
        command.setLong(":idganhode", transf.getIdContaOrigem());
        command.setLong(":idganhopara", transf.getIdContaDestino());
        command.setStringParameter(":drive_id_photo", transf.getDriveIdAttachment());
        command.setStringParameter(":path_photo", transf.getDriveId());
        command.setLongParameter(":idorigem", transf.getIdOrigem());
        command.execute();
    }

    @Override
    public String getSqlRootPath() {
        return "Transferencias";
    }


    /**
     * Atualiza o numParcelas das transferencias de uma origem com a quantidade de parcelas existentes
     *
     */
    public void updateNumParcelas(long idOrigem) {
        // The subquery counts the group's rows whose numParcelas is not null and writes that count
        // into every row of the group. For example, after one installment of a six-row group is
        // deleted, the five left all get numParcelas 5.
        DbCommand command = getCommand(false);
        command.setSql("update transferencias set numParcelas = (select count(numParcelas) from transferencias where idOrigem= :idOrigem group by idOrigem) where idOrigem = :idOrigem");
        command.setLong("idOrigem", idOrigem);
        command.execute();
    }

    /**
     * Exclui Transferencias pelo ID da Origem.
     *
     * @param idOrigem - (long) ID da Origem
     */
    public void deleteByOrigem(long idOrigem) {
        // Appends a WHERE to the Excluir script, so every row sharing this idorigem is removed in
        // one statement. The broadcast carries null because no single transfer is concerned, and
        // is sent only when App has broadcasting enabled.
        DbCommand command = getCommand(false);
        command.setSql(loadSql("Excluir") + " where idorigem = :id");
        command.setLong(":id", idOrigem);
        command.execute();

        if (App.getInstance().isBroadcastEnabled()) {
            BroadcastManager.getInstance().notifyTransferenciasDeleted(null);
        }
    }

    /**
     * Deleta as parcelas de um conjunto de transferencias a partir de uma informada.
     *
     * @param parcelaStart - (int) Numero da parcela
     * @param idOrigem     - (long) IdTransf
     */
    public void deleteFollowingParcelas(int parcelaStart, long idOrigem) {
        // The comparison is strictly greater, so the installment passed in is kept. parcelaStart 3
        // keeps installments 1 to 3 and deletes 4 onward. numParcelas of the remaining rows is
        // left as it was.
        DbCommand command = getCommand(false);
        command.setSql(loadSql("Excluir") + " where idorigem = :id and numparcela > :numparcela");
        command.setLong(":id", idOrigem);
        command.setInt(":numparcela", parcelaStart);
        command.execute();

        if (App.getInstance().isBroadcastEnabled()) {
            BroadcastManager.getInstance().notifyTransferenciasDeleted(null);
        }
    }

    /**
     * tipo 0 sums every row of the group, 1 only settled rows (contabilizada 'S'), and any other
     * value only unsettled rows ('N'). findByIdWithTotals passes 1 and 2. The result stays 0 when
     * the reader returns no row.
     */
    private double getTotalByOrigem(long idOrigem, int tipo) {
        DbCommand command = getCommand(true);

        // idOrigem is concatenated into the SQL text, so this statement has no bound parameters.
        command.setSql("SELECT SUM(valor) as total FROM transferencias where idorigem = " + idOrigem
                + (tipo == 0
                ? ""
                : (tipo == 1)
                ? " and contabilizada = 'S' "
                : " and contabilizada = 'N' "));
        DataReader reader = command.openReader();
        double valor = 0;
        if (reader.read()) {
            valor = reader.getDouble("total");
        }

        reader.close();

        return valor;
    }

    /**
     * Deleta as Transferencias do perfil informado, ou todas se o perfil for nulo.
     */
    public void deleteAllByProfile(Integer profileId) {
        // transf_fixa rows go first because they are found through a subquery on transferencias,
        // which would match nothing once the parent rows were deleted. With a null profile both
        // tables are emptied completely. No balance refresh or broadcast follows.
        DbCommand command = getCommand(false);
        if (profileId != null) {
            command.setSql("delete from transf_fixa where idtransf in (select id from transferencias where profile_id = :profile_id)");
            command.setIntegerParameter(":profile_id", profileId);
        } else
            command.setSql("delete from transf_fixa");
        command.execute();

        // A new command is taken for the second statement instead of reusing the first.
        command = getCommand(false);
        if (profileId != null) {
            command.setSql("delete from transferencias where profile_id = :profile_id");
            command.setIntegerParameter(":profile_id", profileId);
        } else {
            command.setSql("delete from transferencias");
        }

        command.execute();
    }

    /**
     * Without finish, only rows whose data falls on the same calendar day as start are summed. If
     * start is null, ifnull compares data with itself, so every row of the profile matches. With
     * finish, the range is inclusive at both ends by date. The clause and the profile id replace
     * the {PARAMS} placeholder of the TotalDiaEspecifico script.
     */
    public double getTotalForPeriod(int profileId, Date start, Date finish) {
        DbCommand command = getCommand(true);

        String where = finish == null
                ? " WHERE "
                + " strftime('%Y-%m-%d', data) = strftime('%Y-%m-%d',ifnull(:datainicio, data)) "
                : " WHERE "
                + " date(data) between date(:datainicio) and date(:datafim) ";

        command.setSql(loadSql("TotalDiaEspecifico").replace("{PARAMS}", where
                + " and profile_id = " + profileId));

        command.setDateParameter(":datainicio", start);
        if (finish != null)
            command.setDateParameter(":datafim", finish);

        DataReader reader = command.openReader();
        double valor = 0L;

        if (reader.read()) {
            valor = reader.getDouble("total");
        }

        reader.close();

        return valor;
    }

    /**
     * Builds partial Transferencia objects holding only the fields used to sync attachments: id,
     * the two file fields, a recurrence code and the date.
     */
    public List<Transferencia> listPendingImageSync() {
        DbCommand command = getCommand(true);

        command.setSql(loadSql("ListarTransfPendentesSyncImagens.sql"));

        List<Transferencia> list = new ArrayList<>();

        DataReader reader = command.openReader();
        while (reader.read()) {
            Transferencia transf = new Transferencia();

            transf.setMimeType(reader.getString("drive_id_photo"));
            transf.setFileName(reader.getString("path_photo"));

            transf.setId(reader.getLong("idtransf"));
            // The "fixo" flag is mapped onto the recurrence code, 'M' for fixed and 'N' otherwise,
            // so isRecorrenciaFixa() behaves as it does for rows read through readTransferencia.
            transf.setRecorrencia(reader.getBoolean("fixo").booleanValue() ? "M" : "N");
            // For fixed rows this date is what updateDrivePhotoId and updatePathPhoto compare with
            // transf_fixa.data when these objects are written back.
            transf.setDataVencimento(reader.getNullableDate("data"));

            list.add(transf);
        }

        reader.close();

        return list;
    }

    /**
     * :datainicio is the first day of the current month. Kind 'T' is the same code
     * saveTransferencia passes to Suggestions.deleteSuggestion. The account objects carry only id,
     * name and image, not the somar flag.
     */
    public List<TransferenciaSuggestion> listSuggestions(int profileId) {
        DbCommand command = createCommand(true, loadSql("ListarSuggestions"));
        command.setLocalDateParameter(":datainicio", LocalDate.now().withDayOfMonth(1));
        command.setInt(":profile_id", profileId);

        DataReader reader = command.openReader();

        List<TransferenciaSuggestion> list = new ArrayList<>();
        while (reader.read()) {
            TransferenciaSuggestion suggestion = new TransferenciaSuggestion();
            suggestion.setDescription(reader.getString("descricao"));
            suggestion.setAmount(reader.getDouble("val"));
            suggestion.setKind('T');
            suggestion.setProfileId(reader.getInt("profile_id"));

            Conta contaDe = new Conta();
            contaDe.setId(reader.getLong("de"));
            contaDe.setDescricao(reader.getString("gan_de"));
            contaDe.setImageId(reader.getInt("image_id_de"));

            Conta contaPara = new Conta();
            contaPara.setId(reader.getLong("para"));
            contaPara.setDescricao(reader.getString("gan_para"));
            contaPara.setImageId(reader.getInt("image_id_para"));

            suggestion.setAccount(contaDe);
            suggestion.setToAccount(contaPara);

            list.add(suggestion);
        }

        reader.close();

        return list;
    }

    /**
     * Lista transferencias filtradas, sem calcular os totais
     */
    public List<Transferencia> listFiltered(@NonNull FiltroTransferencia filtro) {
        // This changes the caller's filter. Because listWithTotals resets calcularTotais only when
        // it is null, a filter passed here and later reused keeps totals switched off. The totals
        // half of the pair is discarded.
        filtro.setCalcularTotais(Boolean.FALSE);

        return listWithTotals(filtro).second;
    }

    /**
     * Builds one SELECT from the Listar script by appending conditions in a fixed order, reads
     * every row through readTransferencia, and fills a TotalTransferencias in the same pass. A
     * null calcularTotais is taken as TRUE.
     */
    public Pair<TotalTransferencias, List<Transferencia>> listWithTotals(@NonNull FiltroTransferencia filtro) {
        if (filtro.getCalcularTotais() == null)
            filtro.setCalcularTotais(Boolean.TRUE);

        DbCommand command = getCommand(true);

        // StringBuilder is needed because the overdue branch later rebuilds the text with a
        // placeholder replaced.
        StringBuilder sql = new StringBuilder(loadSql("Listar"));
        // A row is listed only if its listed date dt lies in or after the month of the transfer's
        // own data. If the transfer has an exclusion date, the month of :datainicio must not be
        // later than the month of that date.
        sql.append(" where date(transf.data, 'start of month') <= date(dt, 'start of month') "
                + " AND (transf.data_exclusao IS NULL OR "
                + " date(strftime('%Y-%m-01',:datainicio)) <= "
                + " date(strftime('%Y-%m-01', transf.data_exclusao))) ");

        // The obs condition text is built by DataParameter and appended directly.
        if (!TextUtils.isEmpty(filtro.getObs())) {
            String p = DataParameter.buildGlobCondition(filtro.getObs(), "obs");

            sql.append(" AND ")
                    .append(p);
        }

        // The text is matched with GLOB against lower() of the description, both account names and
        // the obs, and with LIKE against the amount, so a number typed in the search can match
        // val.
        if (!TextUtils.isEmpty(filtro.getSearchText())) {
            String like = DataParameter.buildGlobPattern(filtro.getSearchText());
            String likeNum = DataParameter.buildLikePattern(filtro.getSearchText());

            sql.append(" AND (lower(transf.descricao) GLOB ").append(like)
                    .append(" OR val LIKE ").append(likeNum)
                    .append(" OR lower(gan_de) GLOB ").append(like)
                    .append(" OR lower(gan_para) GLOB ").append(like)
                    .append(" OR lower(transf_obs) GLOB ").append(like)
                    .append(") ");
        }

        // -1 means no account filter. Otherwise a row matches when the account is either its
        // origin or its destination.
        if (filtro.getIdConta() != -1) {
            sql.append(" AND (de = ").append(filtro.getIdConta()).append(" OR para = ").append(filtro.getIdConta()).append(") ");
        }

        // ifnull treats rows with no transf_fixa match as not excluded, so non-fixed transfers
        // always pass this condition.
        if (filtro.isOcultarExcluidos()) {
            sql.append(" AND ifnull(transf_fixa.excluido_mes,'N') = 'N' ");
        }

        // Both dates are bound whenever both are set, since the overdue branch below uses them
        // too. The plain period clause is added here only when overdue rows are not wanted.
        if (filtro.getStartDate() != null && filtro.getEndDate() != null) {
            if (filtro.isApenasPeriodo() || !filtro.isShowOverdue())
                sql.append(" AND date(dt) BETWEEN date(:datainicio) AND date(:datatermino) ");

            command.setDateParameter(":datainicio", filtro.getStartDate());
            command.setDateParameter(":datatermino", filtro.getEndDate());
        }

        // The recurrence code is inserted as a quoted literal, while contada below is bound as a
        // parameter.
        if (!TextUtils.isEmpty(filtro.getRecorrencia())) {
            sql.append(" AND rec = '")
                    .append(filtro.getRecorrencia())
                    .append("'");
        }

        if (filtro.isEfetivarAuto()) {
            sql.append(" and efetivar_auto = 'S'");
        }

        if (!TextUtils.isEmpty(filtro.getContabilizada())) {
            sql.append(" and contada = :contada");
            command.setStringParameter(":contada", filtro.getContabilizada());
        }

        // With an id the profile condition is dropped, so that transfer matches whatever its
        // profile.
        if (filtro.getId() != null)
            sql.append(" and transf_id = ").append(filtro.getId());
        else
            sql.append(" and transf.profile_id = ").append(FiltroUtil.getProfileId(filtro));

        // Records whether overdue rows are included, which later puts vencida first in the
        // ordering.
        boolean uncontabilizados = false;
        if (filtro.getEndDate() != null && filtro.getStartDate() != null) {
            if (!filtro.isApenasPeriodo() && filtro.isShowOverdue()) {
                uncontabilizados = true;

                sql = new StringBuilder(sql.toString().replace("/**{columns}**/", loadSql("ColumnVencida")));
                sql.append(" AND (date(dt) BETWEEN date(:datainicio) and date(:datatermino) OR "
                        + " (vencida = 1 AND date(:datainicio) >= date(dt)) )");
            } else
                sql.append(" AND date(dt) BETWEEN date(:datainicio) and date(:datatermino) ");
        }

        // When not ordering by date, the prefix is vencida desc in overdue mode, then contada asc
        // if the CHK_NAO_EFETIVADAS_FIRST_TRANSF preference is on. The ORDEM_TRANSF preference,
        // default "2", goes with it to Filtro.buildOrderClause.
        if (filtro.isOrdenarPorData()) {
            sql.append(" ORDER BY dt asc");
        } else {
            String order = "";

            if (uncontabilizados) {
                order = "vencida desc";
            }

            // Placing contada asc before the chosen order lists unsettled rows first.
            if (Prefs.getBoolean("CHK_NAO_EFETIVADAS_FIRST_TRANSF", false)) {
                if (!TextUtils.isEmpty(order))
                    order += ", contada asc, ";
                else
                    order += "contada asc";
            }

            String orderBy = Prefs.getString("ORDEM_TRANSF", "2");
            sql.append(Filtro.buildOrderClause(order, orderBy));
        }

        // LIMIT is appended after ORDER BY, so the single row returned is the first in the chosen
        // order.
        if (filtro.isLimitarUm())
            sql.append(" limit 1");

        command.setSql(sql.toString());
        DataReader reader = command.openReader();

        List<Transferencia> list = new ArrayList<>();
        TotalTransferencias total = new TotalTransferencias();

        // Every row is added to the list, but totals skip rows excluded for their month and skip
        // all rows when calcularTotais is false.
        while (reader.read()) {
            Transferencia transf = readTransferencia(reader);
            list.add(transf);

            // The three counters are exclusive and tested in order. An unsettled row that is
            // overdue counts only as overdue, and one due today only as due today.
            if (!transf.isExcluidoMes() && filtro.getCalcularTotais()) {
                if (transf.isVencida())
                    total.setQtdVencidas(total.getQtdVencidas() + 1);
                else if (transf.isVenceHoje())
                    total.setQtdVenceHoje(total.getQtdVenceHoje() + 1);
                else if (!transf.isContabilizada())
                    total.setQtdPendentes(total.getQtdPendentes() + 1);

                // Pending rows add their amount to the total, whichever accounts they join.
                if (!transf.isContabilizada())
                    total.setTotal(total.getTotal() + transf.getValor());

                // Total da Conta da Transferencia.
                if (transf.isContabilizada()) {
                    // Settled rows count by somar flags. Origin summed and destination not counts
                    // as outflow; the reverse counts as inflow. When both or neither account is
                    // summed, the row moves money within one side and adds to neither total. A
                    // settled 100 from a summed account to an unsummed one adds 100 to totalSaida.
                    if (transf.getContaOrigem().isSomar() && !transf.getContaDestino().isSomar()) {
                        total.setTotalSaida(total.getTotalSaida() + transf.getValor());
                    } else if (!transf.getContaOrigem().isSomar() && transf.getContaDestino().isSomar()) {
                        total.setTotalEntrada(total.getTotalEntrada() + transf.getValor());
                    }
                } else if (filtro.isPosicaoConta()) {
                    // Posicao da conta: registra os tipos das contas e soma todas as pendentes.
                    if (!total.getCodigosTipoConta().contains(transf.getContaOrigem().getImagem().getCode())) {
                        // The list acts as a set: a code is added only if absent, so an account
                        // type shared by many rows appears once.
                        total.getCodigosTipoConta().add(transf.getContaOrigem().getImagem().getCode());
                    }

                    if (!total.getCodigosTipoConta().contains(transf.getContaDestino().getImagem().getCode())) {
                        total.getCodigosTipoConta().add(transf.getContaDestino().getImagem().getCode());
                    }

                    total.setTotalSaidaPendente(total.getTotalSaidaPendente() + transf.getValor());
                } else if (transf.getContaOrigem().isSomar() && !transf.getContaDestino().isSomar()) {
                    // Outside account-position mode, pending rows follow the same somar rule as
                    // settled ones but go to the pending totals.
                    total.setTotalSaidaPendente(total.getTotalSaidaPendente() + transf.getValor());
                } else if (!transf.getContaOrigem().isSomar() && transf.getContaDestino().isSomar()) {
                    total.setTotalEntradaPendente(total.getTotalEntradaPendente() + transf.getValor());
                }

                // With an account filter, the row's origin account is compared with that account. A match
                // counts as account outflow; anything else counts as account inflow.
                if (filtro.getIdConta() != -1) {
                    // With filter account 7, a transfer 7 to 9 of 100 adds 100 to totalSaidaConta,
                    // and 9 to 7 adds 100 to totalEntradaConta.
                    if (transf.getIdContaOrigem() == filtro.getIdConta())
                        total.setTotalSaidaConta(total.getTotalSaidaConta() + transf.getValor());
                    else
                        total.setTotalEntradaConta(total.getTotalEntradaConta() + transf.getValor());
                }
            }
        }

        reader.close();

        // The pair holds totals first and the list second. The totals stay at their initial values
        // when calcularTotais is false.
        return Pair.create(total, list);
    }

    /**
     * Clearing data_exclusao makes the transfer visible again in every listing month. The change
     * is always broadcast, but balances are not recomputed here.
     */
    public void undeleteById(long id) {
        DbCommand command = getCommand(false);
        command.setSql("UPDATE transferencias SET data_exclusao = null WHERE id = :id");
        command.setLong(":id", id);
        command.execute();

        BroadcastManager.getInstance().notifyTransferenciaChanged(null);
    }

    /**
     * Given the listing clause, the transfer stays visible through the month of data_exclusao and
     * is hidden from later months. An exclusion on day 15 of some month still shows that month but
     * not the next. No broadcast or balance refresh follows.
     */
    public void setDataExclusao(Date data_exclusao, long idTransf) {
        DbCommand command = getCommand(false);
        command.setSql("UPDATE transferencias SET data_exclusao = :data WHERE id = :id");
        command.setDateParameter(":data", data_exclusao);
        command.setLong(":id", idTransf);
        command.execute();
    }

    /**
     * Fixed transfers store the attachment on the transf_fixa row whose data equals the due date
     * exactly. Other transfers store it on their own transferencias row.
     */
    public void updateDrivePhotoId(Transferencia transferencia) {
        DbCommand command = getCommand(false);
        if (transferencia.isRecorrenciaFixa()) {
            command.setSql("UPDATE transf_fixa SET drive_id_photo = :drive_id_photo WHERE idtransf = :id AND data = :data");
            command.setDateParameter(":data", transferencia.getDataVencimento());
        } else
            command.setSql("UPDATE transferencias SET drive_id_photo = :drive_id_photo WHERE id = :id");

        command.setStringParameter(":drive_id_photo", transferencia.getDriveIdAttachment());
        command.setLong(":id", transferencia.getId());
        command.execute();
    }

    /**
     * Marks the month given by data as excluded through the AtualizarExcluidoMes script, then
     * always broadcasts, without recomputing balances.
     */
    public void setExcluidoMes(long idTransf, Date data) {
        DbCommand command = getCommand(false);
        command.setSql(loadSql("AtualizarExcluidoMes"));
        command.setLong(":idtransf", idTransf);
        command.setDateParameter(":data", data);
        command.execute();

        BroadcastManager.getInstance().notifyTransferenciaChanged(null);
    }

    /**
     * A profile id of 0 or less throws before anything is written. An idOrigem of -1 is replaced
     * by getNextId, starting a new installment group. Fixed transfers are stored unsettled with
     * blank obs and photo path on the main row, because those values belong to the month rows.
     */
    public void saveTransferencia(@NonNull Transferencia transf) {
        if (transf.getProfileId() <= 0)
            throw new RuntimeException("Profile ID is required");

        if (transf.getIdOrigem() == -1)
            transf.setIdOrigem(getNextId());

        DbCommand command = createCommand(false, loadSql("Salvar"));
        command.setLong(":idganhode", transf.getIdContaOrigem());
        command.setBooleanParameter(":ef_auto", transf.isEfetivarAutomaticamente());
        command.setBooleanParameter(":ef_inicio_dia", transf.isEfetivarInicioDia());
        command.setStringParameter(":recorrencia", transf.getRecorrencia());
        command.setIntegerParameter(":numparcela", transf.getNumeroParcela());
        command.setIntegerParameter(":numparcelas", transf.getNumeroParcelas());
        command.setLongParameter(":idorigem", transf.getIdOrigem());
        command.setLong(":idganhopara", transf.getIdContaDestino());
        command.setInt(":intervalo", transf.getIntervalo());
        command.setDateParameter(":data_update", transf.getDataVencimento());
        command.setLongParameter(":id_desp_encargos", transf.getIdDespEncargos());
        command.setDateParameter(":data", transf.getDataVencimento());
        command.setDouble(":valor", transf.getValor());
        command.setBooleanParameter(":contabilizada", !transf.isRecorrenciaFixa() && transf.isContabilizada());
        command.setStringParameter(":obs", transf.isRecorrenciaFixa() ? "" : transf.getObs());
        command.setStringParameter(":descricao", transf.getDescricao());
        command.setStringParameter(":path_photo", !transf.isRecorrenciaFixa() ? transf.getDriveId() : "");
        command.setDateParameter(":data_update", transf.getDataVencimento());
        command.setInt(":profile_id", transf.getProfileId());
        command.execute();

        // The backfill loop overwrites the due date on the passed object, so the original is kept
        // here and restored before the balance update.
        Date actualDate = transf.getDataVencimento();
        // Runs only for fixed transfers whose first month is before the current month. It writes
        // one month row per month up to the current one. For a transfer due on day 10 starting two
        // months back, the loop runs three times. The first two months are marked settled, and the
        // current month is settled only if day 10 is today or earlier.
        if (transf.isRecorrenciaFixa() && LocalDate.now().withDayOfMonth(1).isAfter(transf.getDataVencimentoDT().withDayOfMonth(1))) {
            LocalDate ref = transf.getDataVencimentoDT(), startDate = ref;

            // The payment date from TransacaoUtil, when present, sets the day used for the
            // efetivacao date. Without it the due date is used. Its month is then aligned with the
            // first due month.
            Date d = TransacaoUtil.getDataPagamento(transf, true);
            if (d != null)
                startDate = DateUtils.toLocalDate(d);

            LocalDate dataPagamento = startDate.withMonthOfYear(ref.getMonthOfYear());

            // The due day carried into the current year and month, the last month the loop writes.
            LocalDate now = transf.getDataVencimentoDT()
                    .withYear(LocalDate.now().getYear())
                    .withMonthOfYear(LocalDate.now().getMonthOfYear());

            while (ref.isBefore(now) || ref.isEqual(now)) {
                transf.setDataVencimento(ref.toDate());
                transf.setDataEfetivacao(dataPagamento.toDate());
                if (ref.isEqual(now)) {
                    LocalDate hoje = LocalDate.now();
                    transf.setContabilizada(ref.isBefore(hoje) || hoje.isEqual(ref));
                } else
                    transf.setContabilizada(true);

                // atualizar a tabela de transfs e contas!
                updateStatus(transf, ref.withDayOfMonth(1).toDate(), false, false);

                ref = ref.plusMonths(1);
                dataPagamento = dataPagamento.plusMonths(1);
            }
        }

        // Removes any transfer suggestion with the same profile and description.
        Suggestions.deleteSuggestion(transf.getProfileId(), transf.getDescricao(), 'T');

        // try-with-resources closes the ContaSaldoV2 when the block ends, which the other methods
        // do with dispose.
        try (ContaSaldoV2 saldo = new ContaSaldoV2()) {
            transf.setDataVencimento(actualDate);

            saldo.updateTransferBalance(transf);
        }

        if (App.getInstance().isBroadcastEnabled()) {
            BroadcastManager.getInstance().notifyTransferenciaChanged(transf);
        }
    }

    /**
     * Removes the single installment with that number from the group. numParcelas of the other
     * rows, balances and listeners are left as they are.
     */
    public void deleteParcela(int parcela, long idOrigem) {
        DbCommand command = getCommand(false);
        command.setSql(loadSql("Excluir") + " WHERE idorigem = " + idOrigem + " AND numparcela = " + parcela);
        command.execute();
    }

    /**
     * Always broadcasts. It is synchronized like updateStatus, so both lock the same instance.
     */
    public synchronized void updateWithBroadcast(Transferencia transf, Date dataPagamento, boolean updateOrigemPlus) {
        updateStatus(transf, dataPagamento, updateOrigemPlus, true);
    }

    /**
     * For non-fixed transfers it writes data_update, contabilizada and obs to one row. If
     * updateOrigemPlus is set and the transfer is parcelada, it writes them to every row of the
     * group, so all installments get the same status. Fixed transfers write their month row
     * through bindSaveFixa, with dataPagamento as the reference month. While DatabaseUpdater
     * reports an update in progress, the balance change and broadcast are skipped.
     */
    public synchronized void updateStatus(Transferencia transf, Date dataPagamento, boolean updateOrigemPlus, boolean broadcast) {
        DbCommand command = getCommand(false);
        if (!transf.isRecorrenciaFixa()) {
            command = getCommand(false);
            if (updateOrigemPlus && transf.isRecorrenciaParcelada()) {
                command.setSql("UPDATE transferencias set data_update = :data_update, contabilizada = :contabilizada, obs = :obs WHERE idorigem = :id");
            } else {
                command.setSql("UPDATE transferencias set data_update = :data_update, contabilizada = :contabilizada, obs = :obs WHERE id = :id");
            }
            command.setBooleanParameter(":contabilizada", transf.isContabilizada());
            command.setStringParameter(":obs", transf.getObs());
            command.setLong(":id", updateOrigemPlus && transf.isRecorrenciaParcelada() ? transf.getIdOrigem() : transf.getId());
            command.setDateParameter(":data_update", dataPagamento);
        } else {
            bindSaveFixa(command, transf, dataPagamento);
        }

        command.execute();

        if (!DatabaseUpdater.isUpdating()) {
            ContaSaldoV2 saldo = new ContaSaldoV2();
            saldo.applyTransferChange(transf);
            saldo.dispose();

            if (broadcast) {
                BroadcastManager.getInstance().notifyTransferenciaChanged(transf);
            }
        }
    }

    /**
     * Atualiza/Efetiva as transferencias.
     *
     * @param transfOld  - (Transferencia) Transferencia antes da alteracao
     * @param transf     - (Transferencia) Transferencia alterada
     * @param tipo       - (Integer) Acima de 0 atualiza as parcelas futuras; 2 tambem as passadas
     * @param dataUpdate - (Date) Data da atualizacao
     */
    public void updateTransferencia(Transferencia transfOld, Transferencia transf, Integer tipo, Date dataUpdate) {
        // Runs in this order: attachment cleanup, the Atualizar script on the main row,
        // propagation to the month row or other installments, then balance refresh and broadcast.
        // tipo may be null, which skips installment propagation.
        if (UserManager.getInstance().getCurrentUser() != null) {
            // remove o anexo antigo se a transferencia alterada nao tiver mais arquivo
            if (!TextUtils.isEmpty(transfOld.getDriveIdAttachment()) &&
                    TextUtils.isEmpty(transf.getDriveIdAttachment())) {
                new DeleteDriveFileContentsAsyncTask(App.getInstance(), transfOld.getDriveIdAttachment()).execute();
                AttachmentsUtil.deleteFile(App.getInstance(), transfOld.getDriveId());
            }
        }

        // Fixa: mantem o mes da transferencia original com o dia informado
        if (transfOld.isRecorrenciaFixa()) {
            // The stored month of a fixed transfer is kept and only its day changes. If the old
            // due date was on day 10 and the edit picks day 25, the result is day 25 of the old
            // month.
            transf.setDataVencimento(DateUtils.withDayOfMonth(transfOld.getDataVencimentoDT(), transf.getDataVencimentoDT().getDayOfMonth()).toDate());
        }

        DbCommand command = getCommand(false);
        command.setSql(loadSql("Atualizar"));
        command.setStringParameter(":descricao", transf.getDescricao());
        command.setInt(":profile_id", transf.getProfileId());
        // Fixed transfers keep empty attachment fields on the main row. Their files are tracked
        // per month in transf_fixa.
        command.setStringParameter(":drive_id_photo", transf.isRecorrenciaFixa()
                ? ""
                : transf.getDriveIdAttachment());
        command.setStringParameter(":path_photo", transf.isRecorrenciaFixa()
                ? ""
                : transf.getDriveId());
        // caso seja periodico, atualiza apenas a data de origem
        command.setDateParameter(":data", transfOld.isRecorrenciaFixa()
                ? transf.getDataOriginal()
                : transf.getDataVencimento());
        // For fixed transfers the main row keeps the old value, obs and accounts. The edited
        // values reach only the month row written by updateWithBroadcast below.
        command.setDouble(":valor", transfOld.isRecorrenciaFixa()
                ? transfOld.getValor()
                : transf.getValor());
        command.setStringParameter(":obs", transfOld.isRecorrenciaFixa()
                ? ""
                : transf.getObs());
        command.setLong(":idganhode", transfOld.isRecorrenciaFixa()
                ? transfOld.getIdContaOrigem()
                : transf.getIdContaOrigem());
        command.setLong(":idganhopara", transfOld.isRecorrenciaFixa()
                ? transfOld.getIdContaDestino()
                : transf.getIdContaDestino());
        command.setStringParameter(":recorrencia", transf.getRecorrencia());
        command.setIntegerParameter(":numparcela", transf.getNumeroParcela());
        command.setDateParameter(":data_update", dataUpdate);
        command.setIntegerParameter(":numparcelas", transf.getNumeroParcelas());
        command.setBooleanParameter(":contabilizada", !transf.isRecorrenciaFixa() && transf.isContabilizada());
        command.setBooleanParameter(":ef_auto", transf.isEfetivarAutomaticamente());
        command.setBooleanParameter(":ef_inicio_dia", transf.isEfetivarInicioDia());
        command.setInt(":intervalo", transf.getIntervalo());
        command.setLong(":id", transf.getId());
        command.execute();

        // Fixed transfers save their month row dated dataUpdate and broadcast from there.
        // Parcelada transfers propagate to other installments only when tipo asks for it.
        if (transf.isRecorrenciaFixa()) {
            updateWithBroadcast(transf, dataUpdate, false);
        } else if (transf.isRecorrenciaParcelada()) {
            if (tipo != null && tipo > 0) {
                updateFutureParcelas(transf);

                if (tipo == 2) {
                    updatePastParcelas(transf);
                }
            }
        }

        ContaSaldoV2 saldo = new ContaSaldoV2();

        // Balances are rebuilt from the earlier of the old and new due dates. A transfer moved
        // from day 20 to day 5 is refreshed from day 5, so the days in between are recomputed too.
        LocalDate dataAtual = transfOld.getDataVencimentoDT();
        LocalDate dataUpdateFrom = transf.getDataVencimentoDT();
        LocalDate dateParaAtualizar = dataUpdateFrom.isBefore(dataAtual)
                ? dataUpdateFrom
                : dataAtual;

        saldo.refreshAccountBalances(dateParaAtualizar,
                transfOld.getIdContaOrigem(),
                transfOld.getIdContaDestino(),
                ContaSaldoV2.Atualizacao.Transferencias);

        // A changed origin or destination account triggers a second refresh, which covers the new accounts
        // from the transfer's date.
        if (transfOld.getIdContaOrigem() != transf.getIdContaOrigem()
                || transfOld.getIdContaDestino() != transf.getIdContaDestino())
            saldo.refreshAccountBalances(transf.getDataVencimentoDT(),
                    transf.getIdContaOrigem(),
                    transf.getIdContaDestino(),
                    ContaSaldoV2.Atualizacao.Transferencias);

        // The second refresh above runs only when an account changed, and covers the new accounts
        // from the new due date.
        saldo.dispose();

        BroadcastManager.getInstance().notifyTransferenciaChanged(transf);
    }

    /**
     * For fixed transfers it writes the new value into the month row of ref, clearing its excluded
     * flag. With nextMonth it also creates the following month's row if none exists. Otherwise it
     * copies the new value into every month row after ref's month. For parcelada transfers with
     * updateParcela, later installments get the value too. Balances are then updated and the
     * change always broadcast.
     */
    public void updateValor(Transferencia transfAux, double valor, boolean updateParcela, boolean nextMonth, Date ref) {
        DbCommand command = getCommand(false);
        if (transfAux.isRecorrenciaFixa()) {
            String sql = loadSql("SalvarDadosTransfFixa");
            command.setSql(sql);
            command.setDouble(":valor", valor);
            command.setStringParameter(":path_photo", transfAux.getDriveId());
            command.setLocalDateParameter(":data", DateUtils.toLocalDateWithDay(ref, 1));
            command.setInt(":dia_venc", DateUtils.getDayOfMonth(transfAux.getDataVencimento()));
            command.setStringParameter(":obs", transfAux.getObs());
            command.setLong(":idtransf", transfAux.getId());
            command.setBooleanParameter(":excluido_mes", false);
            command.setBooleanParameter(":contabilizada", transfAux.isContabilizada());
            command.setLongParameter(":id_desp_encargos", transfAux.getIdDespEncargos());
            command.setLong(":idganhode", transfAux.getIdContaOrigem());
            command.setLong(":idganhopara", transfAux.getIdContaDestino());
            command.execute();

            if (nextMonth) {
                Date date = DateUtils.toLocalDate(ref).plusMonths(1).toDate();
                // verifica se ja existe registro da transferencia fixa no mes seguinte
                command = createCommand(false, "SELECT count(idtransf) FROM transf_fixa WHERE idtransf = :id AND date(data, 'start of month') = date(:data, 'start of month')");
                command.setLong(":id", transfAux.getId());
                command.setDateParameter(":data", date);

                // Counts rows for the same transfer in the month after ref, compared by month
                // start, so the new row is inserted only once.
                Integer val = command.getInteger();
                if (val == 0) {
                    // The same command is reused with the month-row script. That next-month row
                    // takes the transfer's own value rather than the new one, with blank obs and
                    // path, not excluded and unsettled.
                    command.setSql(sql);
                    command.setDouble(":valor", transfAux.getValor());
                    command.setStringParameter(":path_photo", "");
                    command.setLocalDateParameter(":data", DateUtils.toLocalDateWithDay(date, 1));
                    command.setInt(":dia_venc", DateUtils.getDayOfMonth(transfAux.getDataVencimento()));
                    command.setStringParameter(":obs", "");
                    command.setLong(":idtransf", transfAux.getId());
                    command.setBooleanParameter(":excluido_mes", false);
                    command.setBooleanParameter(":contabilizada", false);
                    command.setLongParameter(":id_desp_encargos", transfAux.getIdDespEncargos());
                    command.setLong(":idganhode", transfAux.getIdContaOrigem());
                    command.setLong(":idganhopara", transfAux.getIdContaDestino());
                    command.execute();
                }
            } else {
                // Compares each row's month start with ref as bound. Rows for ref's own month,
                // already written above, are left alone when ref is the first day of that month.
                command = createCommand(false, "update transf_fixa set valor = :valor WHERE idtransf = :id AND date(data, 'start of month') > :data");
                command.setDouble(":valor", valor);
                command.setDateParameter(":data", ref);
                command.setLong(":id", transfAux.getId());
                command.execute();
            }
        }

        // Only installments numbered after this one in the same group get the new value.
        if (transfAux.isRecorrenciaParcelada() && updateParcela) {
            command = getCommand(false);
            command.setSql("UPDATE transferencias SET valor = :valor WHERE numParcela > :numParcela AND idOrigem = :idOrigem");
            command.setDouble(":valor", valor);
            command.setLongParameter(":idOrigem", transfAux.getIdOrigem());
            command.setIntegerParameter(":numParcela", transfAux.getNumeroParcela());
            command.execute();
        }

        // The row of this transfer itself, for every non-fixed recurrence.
        if (!transfAux.isRecorrenciaFixa()) {
            command.setSql("UPDATE transferencias SET valor = :valor WHERE id = :id");
            command.setDouble(":valor", valor);
            command.setLong(":id", transfAux.getId());
            command.execute();
        }

        ContaSaldoV2 saldo = new ContaSaldoV2();
        saldo.applyTransferUpdate(transfAux);
        saldo.dispose();

        BroadcastManager.getInstance().notifyTransferenciaChanged(transfAux);
    }

    /**
     * Mirrors updateDrivePhotoId for the path_photo column. Fixed transfers match their month row
     * by exact date.
     */
    public void updatePathPhoto(Transferencia transf) {
        DbCommand command = getCommand(false);
        if (transf.isRecorrenciaFixa()) {
            command.setSql("UPDATE transf_fixa SET path_photo = :path_photo WHERE idtransf = :id AND data = :data");
            command.setDateParameter(":data", transf.getDataVencimento());
        } else
            command.setSql("UPDATE transferencias SET path_photo = :path_photo WHERE id = :id");

        command.setStringParameter(":path_photo", transf.getDriveId());
        command.setLong(":id", transf.getId());
        command.execute();
    }

    /**
     * Same lookup without the installment totals.
     */
    public Transferencia findByIdOnDate(long id, Date dataInicial) {
        return findByIdWithTotals(id, dataInicial, false);
    }

    /**
     * Seleciona uma transferencia.
     *
     * @param id       - (long) ID da Transferencia
     * @param date     - (Date) Data
     * @param withDate - (boolean) Calcula os totais das parcelas
     * @return Transferencia
     */
    public Transferencia findByIdWithTotals(long id, Date date, boolean withDate) {
        // Uses the same month and exclusion clause as listWithTotals and keeps the first row for
        // this id. Fixed ('M') rows are also limited to the span from date to the end of its
        // month, so the row for the month of date is picked. Other recurrences are not limited by
        // date.
        DbCommand command = getCommand(true);

        String sql = loadSql("Listar")
                + " where date(transf.data, 'start of month') <= date(dt, 'start of month') "
                + " AND (transf.data_exclusao IS NULL OR "
                + " date(strftime('%Y-%m-01',:datainicio)) <= "
                + " date(strftime('%Y-%m-01', transf.data_exclusao))) "
                + " and transf_id = " + id;

        // For a fixed transfer looked up with a date on day 1 of some month, only the row listed
        // in that month passes.
        sql += " and (rec != 'M' OR date(dt) between date(:datainicio) and date(:datatermino)) ";

        command.setDateParameter(":datainicio", date);
        // The span ends at the last day of the month of date, giving a one-month window for fixed
        // rows.
        command.setLocalDate(":datatermino", DateUtils.getEndOfMonth(date));
        command.setSql(sql);

        DataReader reader = command.openReader();

        Transferencia transf = null;
        if (reader.read()) {
            transf = readTransferencia(reader);
        }

        reader.close();

        if (transf != null && transf.isRecorrenciaParcelada() && withDate) {
            // calcula os totais contabilizado e pendente das parcelas
            transf.setTotalContabilizado(getTotalByOrigem(transf.getIdOrigem(), 1));
            transf.setTotalPendente(getTotalByOrigem(transf.getIdOrigem(), 2));
        }

        return transf;
    }

    /**
     * Unlike findByIdWithTotals, it has no data_exclusao clause and no month limit for fixed rows,
     * so it returns the first row the Listar script yields for this id.
     */
    public Transferencia findByIdCurrent(long id) {
        DbCommand command = getCommand(true);

        String sql = loadSql("Listar")
                + " where date(transf.data, 'start of month') <= date(dt, 'start of month') "
                + " and transf_id = " + id;

        LocalDate ref = LocalDate.now();

        command.setSql(sql);
        // Today and the last day of the current month are bound, although the clause appended here
        // does not use them.
        command.setLocalDateParameter(":datainicio", ref);
        command.setLocalDateParameter(":datatermino", DateUtils.getLastDayOfMonth(ref));

        DataReader reader = command.openReader();

        Transferencia transf = null;
        if (reader.read()) {
            transf = readTransferencia(reader);
        }

        reader.close();

        return transf;
    }

    /**
     * Any exception from creation is caught and logged at info level, so calling this on a
     * database that already has the table does not throw.
     */
    public void createTable() {
        try {
            DbCommand command = getCommand(false);
            command.setSql("CREATE TABLE transferencias (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "idganhode NUMERIC, "
                    + "idganhopara NUMERIC, "
                    + "data DATETIME, "
                    + "valor REAL)");

            command.execute();
        } catch (Exception e) {
            Log.i("Minhas Financas", "Tabela transferencias ja existente!");
        }
    }

    /**
     * After the table, two triggers are read from the Triggers asset folder and created. They run
     * only if the table creation succeeded, because an exception skips straight to the catch.
     */
    public void createTableFixa() {
        try {
            DbCommand command = getCommand(false);
            command.setSql("CREATE TABLE transf_fixa (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "idtransf NUMERIC, "
                    + "data DATETIME, "
                    + "excluido_mes TEXT, "
                    + "valor REAL, "
                    + "dia_venc INTEGER, "
                    + "idganhode INTEGER, "
                    + "idganhopara INTEGER, "
                    + "contabilizada TEXT, "
                    + "id_desp_encargos INTEGER, "
                    + "obs TEXT, "
                    + "drive_id_photo TEXT, "
                    + "path_photo)");

            command.execute();

            String trigger = readAssetSql(new String[]{"Triggers"}, "tg_before_insere_transf_fixa.sql");
            String trigger2 = readAssetSql(new String[]{"Triggers"}, "tg_delete_transf_fixa.sql");

            command = getCommand(false);
            command.setSql(trigger);
            command.execute();

            command = getCommand(false);
            command.setSql(trigger2);
            command.execute();
        } catch (Exception e) {
            Log.i("Minhas Financas", "Tabela transferencias ja existente!");
        }
    }

    /**
     * Deleta uma Transferencia.
     *
     * @param transf           - (Transferencia) Transferencia
     * @param exluirOnlyMoment - (boolean) Exclui somente o mes caso seja fixa
     */
    public void deleteTransferencia(Transferencia transf, boolean exluirOnlyMoment) {
        // A month-only delete of a non-fixed transfer returns before doing anything. A month-only
        // delete of a fixed transfer marks that month excluded through bindSaveFixa and returns
        // without refreshing balances or broadcasting. A full delete removes the row, hands the
        // group origin on when needed, then recomputes balances.
        if (exluirOnlyMoment && !transf.isRecorrenciaFixa())
            return;

        if (transf != null
                && !TextUtils.isEmpty(transf.getDriveIdAttachment())
                && UserManager.getInstance().getCurrentUser() != null) {
            // The attachment is removed from Drive and locally only while a user is signed in, and
            // before the row itself is removed.
            new DeleteDriveFileContentsAsyncTask(App.getInstance(), transf.getDriveIdAttachment()).execute();
            AttachmentsUtil.deleteFile(App.getInstance(), transf.getDriveId());
        }

        DbCommand command = getCommand(false);

        if (exluirOnlyMoment) {
            transf.setExcluidoMes(true);
            command = bindSaveFixa(command, transf, transf.getDataVencimento());
            command.execute();

            return;
        }

        DbCommand s = getCommand(false);
        s.setSql(loadSql("Excluir") + " where id = :id");
        s.setLong(":id", transf.getId());
        s.execute();

        // Caso seja a transferencia de origem de um parcelamento, repassa a origem para a proxima parcela.
        if (transf.isRecorrenciaParcelada() && transf.getId() == transf.getIdOrigem()) {
            s = getCommand(true);
            // The earliest remaining installment by data becomes the new origin. getInteger yields
            // null when none is left, and then the update is skipped.
            s.setSql("select id from transferencias where idorigem = :idorigem order by data asc limit 1");
            s.setLongParameter(":idorigem", transf.getIdOrigem());
            Integer trasnferenciaId = s.getInteger();

            if (trasnferenciaId != null) {
                //Atualiza o IdOrigem das Parcelas Restantes.
                DbCommand updateTransferencias = createCommand(false, "update transferencias set idorigem = :id where idorigem = :idorigem");
                updateTransferencias.setIntegerParameter(":id", trasnferenciaId);
                updateTransferencias.setLongParameter(":idorigem", transf.getIdOrigem());

                //Atualiza no Banco de Dados.
                updateTransferencias.execute();
            }
        }

        // Recalcula os saldos das contas envolvidas.
        try (ContaSaldoV2 saldoV2 = new ContaSaldoV2()) {
            // Fixed transfers are refreshed from their original start date for both accounts.
            // Other transfers go through recalculateTransferBalance.
            if (transf.isRecorrenciaFixa()) {
                saldoV2.refreshAccountBalances(LocalDate.fromDateFields(transf.getDataOriginal()),
                        transf.getIdContaOrigem(),
                        transf.getIdContaDestino(),
                        ContaSaldoV2.Atualizacao.Transferencias);
            } else {
                saldoV2.recalculateTransferBalance(transf);
            }
        }

        if (App.getInstance().isBroadcastEnabled()) {
            BroadcastManager.getInstance().notifyTransferenciasDeleted(null);
        }
    }

    /**
     * Saves the changes made to this transfer only.
     */
    public void atualizar(Transferencia transf) {
        // Passing the same object as old and new means no attachment is deleted and no second
        // account refresh runs. A null tipo means no other installment is touched. The current
        // time is used as dataUpdate.
        updateTransferencia(transf, transf, null, new Date());
    }

    /**
     * Deletes the transfers of every profile.
     */
    public void Delete() {
        // Delegates with a null profile, so both tables are emptied.
        deleteAllByProfile(null);
    }

    /**
     * Old-version listing: the old filter's period, and its id as the account (ganho) whose
     * transfers are listed.
     */
    public List<Transferencia> Listar(cicero.minhasfinancas.entity.Filtro filtro) {
        // listFiltered turns totals off on the new filter. When the old filter's id is null,
        // idConta keeps whatever default FiltroTransferencia gives it.
        FiltroTransferencia filtroTransferencia = new FiltroTransferencia();
        filtroTransferencia.setStartDate(filtro.getInicio());
        filtroTransferencia.setEndDate(filtro.getFim());
        if (filtro.getId() != null) {
            filtroTransferencia.setIdConta(filtro.getId().longValue());
        }
        return listFiltered(filtroTransferencia);
    }

    /**
     * Moves the start of a fixed transfer to the month of dataInicio, keeping its day of the month.
     */
    public void atualizarDataInicioRecorrencia(Date dataInicio, long id) {
        // min() caps the kept day at the last day of the new month. A transfer on day 31 moved
        // into a 30-day month lands on day 30, while day 12 stays 12. substr(data, 11) keeps
        // whatever follows the 10-character date, such as a time part.
        DbCommand command = getCommand(false);
        command.setSql("UPDATE transferencias SET data = min(date(:datainicio, 'start of month', '+' || (CAST(strftime('%d', data) AS INTEGER) - 1) || ' days'), "
                + "date(:datainicio, 'start of month', '+1 month', '-1 day')) || substr(data, 11) WHERE id = :id");
        command.setDateTimeParameter(":datainicio", dataInicio);
        command.setLongParameter(":id", id);
        command.execute();
    }

    /** The date the recurrence of the transfer starts from. */
    public void atualizarDataRecorrencia(long id, Date data) {
        // The value is bound as a date-time, so any time of day is stored with it.
        DbCommand command = getCommand(false);
        command.setSql("UPDATE transferencias SET data = :data WHERE id = :id");
        command.setDateTimeParameter(":data", data);
        command.setLongParameter(":id", id);
        command.execute();
    }

    /** The transfer is no longer recurrent. */
    public void limparRecorrencia(long id) {
        // 'N' is the same code listPendingImageSync assigns to transfers that are not fixed.
        DbCommand command = getCommand(false);
        command.setSql("UPDATE transferencias SET recorrencia = 'N' WHERE id = :id");
        command.setLongParameter(":id", id);
        command.execute();
    }
}
