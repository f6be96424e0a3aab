/*
 * Reads and writes accounts (rows of the conta table) and their monthly balances, using SQL loaded
 * by name through loadSql or built inline. listarContas turns a FiltroConta into a WHERE fragment
 * and an order clause, puts them into the markers of the loaded query, and maps each row to a
 * Conta that carries a ContaSaldo. For the current month or a later one, each balance is then
 * pushed into the following month through ContaSaldoV2. Saving and updating first clear the
 * profile's default flags, then write the row, then create or adjust the balance, and then
 * broadcast the change. Each ContaSaldoV2 created here is disposed after its last call.
 */
package cicero.minhasfinancas.dal;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import cicero.minhasfinancas.dal.base.DataAccessLayerBase;
import cicero.minhasfinancas.data.DataParameter;
import cicero.minhasfinancas.data.DataReader;
import cicero.minhasfinancas.data.DbCommand;
import cicero.minhasfinancas.entity.CategoriaConta;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.ContaSaldo;
import cicero.minhasfinancas.entity.filtro.FiltroConta;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.util.MeasureTimeUtil;
import cicero.minhasfinancas.util.Objects;
import cicero.minhasfinancas.util.array.ArrayList;
import cicero.minhasfinancas.util.date.DateUtils;

import com.pixplicity.easyprefs.library.Prefs;

import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;

public class Contas extends DataAccessLayerBase {

    public Contas() {
        super("conta");
    }

    @Override
    public String getSqlRootPath() {
        return "Contas";
    }

    /**
     * Maps the reader's current row, which must come from the Listar query, to a Conta with its
     * balance and, if there is one, its category. data is the month being listed and mesAtual is
     * the first day of today's month. contaSaldo is shared by every row of one listing, and the
     * caller disposes of it.
     */
    private synchronized Conta loadContaWithSaldo(DataReader reader, LocalDate data, LocalDate mesAtual, boolean postDelayedCopy, boolean acumularSaldo, ContaSaldoV2 contaSaldo) {
        Conta conta = new Conta();
        conta.setId(reader.getLong("conta_id"));
        conta.setDescricao(reader.getString("conta_desc"));
        conta.setDadosAdicionais(reader.getNullableString("dados"));
        conta.setExibirSaldo(reader.getBoolean("exibir_saldo"));
        conta.setDataLancamento(reader.getDate("conta_data_cad"));
        conta.setPadrao(reader.getBoolean("conta_padrao"));
        conta.setSomar(reader.getBoolean("conta_somar"));
        conta.setIdCategoria(reader.getInt("conta_tipo"));
        conta.setDataExclusao(reader.getNullableDate("conta_data_ex"));
        conta.setExibirTelaResumo(reader.getBoolean("exibir_resumo"));
        conta.setPadraoImportacao(reader.getBoolean("padrao_importacao"));
        conta.setImageId(reader.getInt("image_id"));
        conta.setSequence(reader.getInt("sequence"));
        conta.setProfileId(reader.getInt("profile_id"));

        ContaSaldo saldo = new ContaSaldo();
        saldo.setAno(reader.getInt("saldo_ano"));
        saldo.setMes(reader.getInt("saldo_mes"));
        saldo.setDespesasRealizadas(reader.getDouble("dep_efet"));
        saldo.setReceitasRealizadas(reader.getDouble("dep_pend"));
        saldo.setReceitasPrevistas(reader.getDouble("gast_pg"));
        saldo.setTransferenciasSaida(reader.getDouble("gast_pend"));
        saldo.setSaldoInicial(reader.getDouble("saldo_ini"));
        saldo.setSaldoInicialCustomizado(reader.getBoolean("saldo_ini_custom"));
        // The two reversal columns are negated, so a column value of -50 is stored as 50.
        saldo.setDespesasPrevistas(reader.getDouble("estornos_efet") * -1);
        saldo.setReceitasExtras(reader.getDouble("estornos_pend") * -1);
        saldo.setReceitasFuturas(reader.getDouble("transf_cred_efet"));
        saldo.setReceitasAgendadas(reader.getDouble("transf_cred_pend"));
        saldo.setDespesasFuturas(reader.getDouble("transf_deb_efet"));
        saldo.setDespesasAgendadas(reader.getDouble("transf_deb_pend"));
        saldo.setChequeEspecial(reader.getDouble("cheque_especial"));

        saldo.setIdConta(conta.getId());
        saldo.setObs(reader.getString("observ"));

        //Se é a data de copia e o saldo acumulado está desabilitado, deve ser utilizado 0 como saldo inicial
        if (postDelayedCopy) {
            if (acumularSaldo == false) {
                saldo.setSaldoInicial(0);
            }
        }

        conta.setSaldo(saldo);

        // A category id of -1 means no category: the tipo_* columns are not read and getCategoria
        // stays unset.
        if (conta.getIdCategoria() != -1) {
            CategoriaConta tipo = new CategoriaConta();
            tipo.setId(conta.getIdCategoria());
            tipo.setNome(reader.getString("tipo_desc"));
            tipo.setCor(reader.getInt("tipo_cor"));
            tipo.setIconId(reader.getInt("tipo_icon_id"));
            tipo.setNaoConsiderarBalanco(reader.getBoolean("tipo_not_balance"));
            tipo.setNaoConsiderarResumo(reader.getBoolean("tipo_not_resume"));
            conta.setCategoria(tipo);
        }

        // Only the current month or a later one is carried forward. For example, listing June
        // while today is in May syncs the June balance into July; listing April syncs nothing.
        if (data.isEqual(mesAtual) || data.isAfter(mesAtual)) {
            contaSaldo.syncAccountBalance(conta, data.plusMonths(1), false);
        }

        return conta;
    }


    /**
     * Lighter mapping for ListarSimples rows. It reads no balance and no sequence, and the
     * category gets only its name and colour.
     */
    private synchronized Conta readConta(DataReader reader) {
        Conta conta = new Conta();

        conta.setId(reader.getLong("conta_id"));
        conta.setDescricao(reader.getString("conta_desc"));
        conta.setDadosAdicionais(reader.getNullableString("dados"));
        conta.setExibirSaldo(reader.getBoolean("exibir_saldo"));
        conta.setDataLancamento(reader.getDate("conta_data_cad"));
        conta.setPadrao(reader.getBoolean("conta_padrao"));
        conta.setSomar(reader.getBoolean("conta_somar"));
        conta.setIdCategoria(reader.getInt("conta_tipo"));
        conta.setDataExclusao(reader.getNullableDate("conta_data_ex"));
        conta.setExibirTelaResumo(reader.getBoolean("exibir_resumo"));
        conta.setPadraoImportacao(reader.getBoolean("padrao_importacao"));
        conta.setImageId(reader.getInt("image_id"));
        conta.setProfileId(reader.getInt("profile_id"));

        if (conta.getIdCategoria() != -1) {
            CategoriaConta tipo = new CategoriaConta();
            tipo.setId(conta.getIdCategoria());
            tipo.setNome(reader.getString("tipo_desc"));
            tipo.setCor(reader.getInt("tipo_cor"));
            conta.setCategoria(tipo);
        }

        return conta;
    }

    //Limpa o padrão do banco, definindo como não (N) todos os registros.
    private void clearDefaultForProfile(int profileId) {
        String sql = "UPDATE conta set padrao = 'N' WHERE profile_id = " + profileId;
        executeCommand(false, sql);
    }

    //Limpa o padrão de importação, definindo como não (N) todos os registros.
    private void clearDefaultImportForProfile(int profileId) {
        String sql = "UPDATE conta set padrao_importacao = 'N' WHERE profile_id = " + profileId;
        executeCommand(false, sql);
    }

    //Define a conta como padrão, removendo o padrão das demais do perfil.
    private void setDefaultConta(int profileId, long id) {
        // Clearing has to run before the update below. In the other order, the newly chosen
        // account would lose its flag too whenever it belongs to profileId.
        clearDefaultForProfile(profileId);

        //insere como padrão
        String sql = "UPDATE conta set padrao = 'S' where id = " + id;
        executeCommand(false, sql);
    }

    public void setExibirResumo(long idConta, boolean show) {
        // Flags in this table are stored as the text 'S' or 'N'.
        String sql = "update conta set exibir_resumo = '" + (show ? "S" : "N") + "' WHERE id = " + idConta;
        executeCommand(false, sql);
    }

    /**
     * Returns null when no account of the profile uses imageId. The first query treats a null
     * padrao_importacao as 'S', so such accounts count as import defaults.
     */
    public Long findContaIdByImage(int profileId, int imageId) {
        //Procura a primeira com a opção Padrão Importação
        Long idConta = executeLongQuery(true, "select id from conta where image_id = " + imageId +
                " AND ifnull(padrao_importacao, 'S') = 'S'" +
                " AND profile_id = " + profileId);
        // Falls back to any account of the profile with the same image, whatever its import flag.
        if (idConta == null) {
            //Nenhuma com esta opção se encontra, procura qulquer um que tenha a mesma imagem.
            idConta = executeLongQuery(true, "select id from conta where image_id = " + imageId +
                    " AND profile_id = " + profileId);
        }
        return idConta;
    }

    /**
     * Retorna true se houver contas para resumo
     */
    public boolean hasResumoContas(int profileId) {
        // countResumo counts only rows whose exibir_resumo is 'S', and a null counts as 'N'.
        int count = countResumo(profileId);
        return count > 0;
    }

    public void incrementFav(long idConta) {
        // The count is incremented inside SQL, so no read is needed first. In SQLite a NULL fav
        // stays NULL after adding 1.
        executeCommand(false, "update conta set fav = (fav+1) where id = " + idConta);
    }

    /**
     * Changes filtro in place: a null start date becomes the first day of the current month and is
     * not put back. Returns an empty list when no row matches, and records its time under
     * LISTAR_CONTAS.
     */
    public synchronized List<Conta> listarContas(@NonNull FiltroConta filtro) {
        MeasureTimeUtil.getInstance().start("LISTAR_CONTAS");

        DbCommand cmd = createCommand(true, loadSql("Listar"));
        // When the preference has never been stored, balances are accumulated.
        boolean acumularSaldo = Prefs.getBoolean("ACUMULAR_SALDO_CONTAS", true);

        List<Conta> lst = new ArrayList<>();
        LocalDate mesAtual = DateUtils.clampDayOfMonth(LocalDate.now(), 1);

        if (filtro.getStartDate() == null) {
            filtro.setStartDate(mesAtual.toDate());
        }

        // True only when the requested month comes after the current month.
        boolean postDelayedCopy = DateUtils.clampDayOfMonth(DateUtils.toLocalDate(filtro.getStartDate()), 1).isAfter(mesAtual);

        // A later month opens with the balance copied ahead from the month before it, which is
        // copied only when that month is read: read it first, so a change made since is carried.
        if (postDelayedCopy) {
            Date inicio = filtro.getStartDate();
            filtro.setStartDate(DateUtils.toLocalDate(inicio).minusMonths(1).toDate());
            // Each level of recursion steps back one month until it reaches the current month, so
            // a start three months ahead nests three listings. Their results are thrown away; only
            // the balance syncs they cause matter.
            listarContas(filtro);
            // Restores the requested month, so both the caller's filter and the query below use it
            // again.
            filtro.setStartDate(inicio);
        }

        String where = "";

        //Restrito por conta.
        if (filtro.getCardId() != null) {
            where = " AND conta_id = " + filtro.getCardId() + " ";
        }

        // Keeps only accounts whose exibir_resumo is 'S', counting null as 'N'.
        if (filtro.isShowHidden()) {
            where += " and ifnull(exibir_resumo, 'N') = 'S'";
        }

        // An empty or null search adds no condition. Otherwise one GLOB pattern is tested against
        // the lowercased account description, the additional data and the category description.
        if (filtro.getSearchValue() != null && !filtro.getSearchValue().equals("")) {
            String expression = DataParameter.buildGlobPattern(filtro.getSearchValue());
            where += " AND (lower(conta.descricao) GLOB " + expression +
                    " OR lower(conta.dados_adicionais) GLOB " +  expression +
                    " OR lower(tipos_ganho.descricao) GLOB " + expression+ ") ";
        }

        // Keeps only the account flagged as default. findContaPadrao relies on this for its first
        // pass.
        if (filtro.isShowInactive()) {
            where += " AND conta_padrao = 'S'";
        }

        // Filters on the category column conta_tipo. The value -1 selects accounts with a null
        // category instead.
        if (filtro.getMonthFilter() != null) {
            if (filtro.getMonthFilter() != -1) {
                where += " AND conta_tipo = " + filtro.getMonthFilter();
            } else {
                where += " AND conta_tipo is null ";
            }
        }

        if (filtro.isShowRecurringScheduled()) {
            where += " AND conta_somar = 'S' ";
        }

        // An explicit profile wins. When only a card id is given, no profile condition is added,
        // so findContaByIdAndDate finds the account in any profile. With neither, the active
        // profile is used.
        if (filtro.getProfileId() != null) {
            where += " AND conta.profile_id = " + filtro.getProfileId();
        } else if (filtro.getCardId() == null) {
            where += " AND conta.profile_id = " + ProfileManager.getInstance().getProfileId();
        }

        LocalDate dataInicio = LocalDate.fromDateFields(filtro.getStartDate());

        cmd.setSql(cmd.getSql().replace("/**{params}**/", where));
        String orderBy = " ORDER BY " + filtro.getOrderClause();
        cmd.setSql(cmd.getSql().replace("/**{order_by}**/", orderBy));
        cmd.setDateTimeParameter(":datainicio", dataInicio.toDate());
        // The filter's isShowOpen flag is what binds :APENAS_ARQUIVADAS.
        cmd.setBooleanParameter(":APENAS_ARQUIVADAS", filtro.isShowOpen());

        MeasureTimeUtil.getInstance().start("LISTAR_CONTAS_QUERY");
        DataReader reader = cmd.openReader();
        MeasureTimeUtil.getInstance().stop("LISTAR_CONTAS_QUERY");

        // One balance helper serves every row. It is disposed only after the reader is closed.
        ContaSaldoV2 contaSaldo = new ContaSaldoV2();

        LocalDate inicioMesAtual = LocalDate.now().withDayOfMonth(1);
        //limpa o dia do mes da data atual
        while (reader.moveToNext()) {
            Conta conta = loadContaWithSaldo(reader, dataInicio, inicioMesAtual, postDelayedCopy, acumularSaldo, contaSaldo);
            lst.add(conta);
        }

        reader.close();
        contaSaldo.dispose();
        MeasureTimeUtil.getInstance().stop("LISTAR_CONTAS");

        return lst;
    }


    /**
     * Lists accounts without balances and without any syncing. A null start date becomes the first
     * day of the current month only for this query, and filtro is left unchanged.
     */
    public synchronized List<Conta> listarContasSimples(@NonNull FiltroConta filtro) {
        DbCommand cmd = getCommand(true);

        List<Conta> lst = new ArrayList<Conta>();

        String sql = loadSql("ListarSimples");

        LocalDate dataInicio;
        if (filtro.getStartDate() == null) {
            dataInicio = LocalDate.now().withDayOfMonth(1);
        } else {
            dataInicio = LocalDate.fromDateFields(filtro.getStartDate());
        }

        if (filtro.getAccountId() != null) {
            // Here accountId names a saved filter: only the accounts linked to it in
            // filtros_contas are returned.
            sql = sql.replace("/**{INNER_JOIN}**/", " inner join filtros_contas fc on fc.id_filtro = :idfiltro and fc.id_conta = conta.id");
            cmd.setLongParameter(":idfiltro", filtro.getAccountId());
        }

        if (!TextUtils.isEmpty(filtro.getSearchValue())) {
            // Conditions are appended to the end of the loaded SQL, each one starting with AND.
            sql += " AND " + DataParameter.buildGlobCondition(filtro.getSearchValue(), "conta.descricao").toLowerCase();
        }

        if (filtro.getProfileId() != null) {
            sql += " AND conta.profile_id = " + filtro.getProfileId();
        } else if (filtro.getCardId() == null) {
            sql += " AND conta.profile_id = " + ProfileManager.getInstance().getProfileId();
        }

        // isShowZero switches to the manual order kept in the sequence column.
        if (filtro.isShowZero()) {
            sql += " ORDER BY sequence";
        } else {
            sql += " ORDER BY " + filtro.getOrderClause();
        }

        cmd.setSql(sql);
        cmd.setDateTimeParameter(":datainicio", dataInicio.toDate());

        DataReader reader = cmd.openReader();
        while (reader.moveToNext()) {
            Conta conta = readConta(reader);
            lst.add(conta);
        }
        reader.close();

        return lst;
    }

    /**
     * Throws when the profile id is zero or negative. getSaldo() must not be null, because
     * cheque_especial is read from it. An account without an id gets the next id from the base
     * class before it is written.
     */
    public synchronized void salvarConta(Conta conta) {
        if (conta.getProfileId() <= 0) throw new RuntimeException("Profile ID is required");

        // The flags are cleared before the write, so the saved account ends up as the profile's
        // only default and only import default.
        if (conta.isPadrao()) {
            clearDefaultForProfile(conta.getProfileId());
        }

        if (conta.isPadraoImportacao()) {
            clearDefaultImportForProfile(conta.getProfileId());
        }

        if (conta.getId() == null) {
            conta.setId(getNextId());
        }

        DbCommand cmd = createCommand(false, loadSql("Salvar"));
        cmd.setLongParameter(":id", conta.getId());
        cmd.setStringParameter(":descricao", conta.getDescricao());
        cmd.setStringParameter(":dados_adicionais", conta.getDadosAdicionais());
        cmd.setDateTimeParameter(":dataCadastro", conta.getDataLancamento());
        cmd.setBooleanParameter(":somarTotal", conta.isSomar());
        cmd.setBooleanParameter(":exibir_resumo", conta.isExibirTelaResumo());
        cmd.setBooleanParameter(":padrao_importacao", conta.isPadraoImportacao());
        cmd.setIntegerParameter(":id_tipo", conta.getIdCategoria());
        cmd.setBooleanParameter(":padrao", conta.isPadrao());
        cmd.setDoubleParameter(":cheque_especial", conta.getSaldo().getChequeEspecial());
        cmd.setIntegerParameter(":image_id", conta.getImageId());
        cmd.setIntegerParameter(":profile_id", conta.getProfileId());
        cmd.execute();

        ContaSaldoV2 contaSaldo = new ContaSaldoV2();
        // Creates the balance row for today's month, not for the registration date.
        contaSaldo.createAccountBalance(conta, LocalDate.now());
        contaSaldo.dispose();

        BroadcastManager.getInstance().sendTransactionSaved(conta);
        BroadcastManager.getInstance().sendAccountSaved(conta);
    }

    /**
     * Each account gets its position in the list order, with one UPDATE per account.
     */
    public void updateSequence(@NonNull List<Conta> contas) {
        int sequence = 0;
        for (Conta c : contas) {
            c.setSequence(sequence++);
            executeCommand(false, "UPDATE conta SET sequence = " + sequence + " WHERE id = " + c.getId());
        }
    }

    public void updateExibirSaldo(Conta conta) {
        String sql = "update conta set exibir_saldo = '" + (conta.isExibirSaldo() ? "S" : "N") + "' where id = " + conta.getId();
        executeCommand(false, sql);
    }

    /**
     * Marks the account as deleted without removing it, storing the first day of dtPivot's month.
     * restaurarConta undoes this. Listeners get a null account.
     */
    public synchronized void marcarExclusao(Date dtPivot, long id) {
        LocalDate localPivot = DateUtils.clampDayOfMonth(DateUtils.toLocalDate(dtPivot), 1);

        DbCommand cmd = createCommand(false, "UPDATE conta SET data_exclusao = date(:data) WHERE id = :id");
        cmd.setDateTimeParameter(":data", localPivot.toDate());
        cmd.setLongParameter(":id", id);
        cmd.execute();

        BroadcastManager.getInstance().sendAccountSaved(null);
    }

    /**
     * getSaldo() and its getData() must not be null. After the row is updated, this decides
     * whether the initial balance was customized, updates or inserts that month's balance, and
     * recalculates all balances from that month on.
     */
    public void atualizarConta(Conta conta) {
        /**
         * if conta.padrao -> remove padrão todo mundo pois somente UMA será padrão
         */
        if (conta.isPadrao()) {
            clearDefaultForProfile(conta.getProfileId());
        }

        if (conta.isPadraoImportacao()) {
            clearDefaultImportForProfile(conta.getProfileId());
        }

        DbCommand cmd = createCommand(false, loadSql("Atualizar"));
        cmd.setStringParameter(":descricao", conta.getDescricao());
        cmd.setStringParameter(":dados_adicionais", conta.getDadosAdicionais());
        cmd.setLongParameter(":id", conta.getId());
        cmd.setBooleanParameter(":somartotal", conta.isSomar());
        cmd.setBooleanParameter(":padrao", conta.isPadrao());
        cmd.setIntegerParameter(":id_tipo", conta.getIdCategoria());
        cmd.setBooleanParameter(":exibir_resumo", conta.isExibirTelaResumo());
        cmd.setBooleanParameter(":padrao_importacao", conta.isPadraoImportacao());
        cmd.setIntegerParameter(":image_id", conta.getImageId());
        cmd.execute();

        boolean customizado = false;

        ContaSaldoV2 contaSaldo = new ContaSaldoV2();

        // The previous month's closing balance is the reference for deciding whether the initial
        // balance was typed in by the user.
        LocalDate periodoAnterior = conta.getSaldo().getData().minusMonths(1);

        /**
         * Verifica se o saldo inicial do saldo atual foi customizado
         */
        Conta contaAnterior = findContaByIdAndDate(conta.getId(), periodoAnterior.toDate());
        // It is customized when no account is found for the previous month or the figures differ
        // exactly. For example, a previous closing of 500 with an initial 450 is customized; with
        // an initial 500 it is not.
        if (contaAnterior == null || conta.getSaldo().getSaldoInicial() != contaAnterior.getSaldo().getSaldoAtual()) {
            customizado = true;
        }

        ContaSaldo periodoAtual = contaSaldo.loadBalance(conta.getId(), conta.getSaldo().getData().getMonthOfYear(), conta.getSaldo().getData().getYear(), true);
        // An existing balance for the month is updated in place. Otherwise a new row is built from
        // the account's balance fields and inserted for that month.
        if (periodoAtual != null) {
            //Já existe um saldo no período atual
            //É atualizado
            conta.getSaldo().setSaldoInicialCustomizado(customizado);
            contaSaldo.updateCustomBalance(conta.getSaldo(), conta.getSaldo().getData());
        } else {
            ContaSaldo saldo = new ContaSaldo();
            saldo.setSaldoInicial(conta.getSaldo().getSaldoInicial());
            saldo.setSaldoInicialCustomizado(customizado);
            saldo.setIdConta(conta.getId());
            saldo.setChequeEspecial(conta.getSaldo().getChequeEspecial());
            saldo.setObs(conta.getSaldo().getObs());
            //É inserido
            contaSaldo.insertBalance(saldo, conta.getSaldo().getData());
        }

        //Atualiza todos os saldos após a alteração da conta.
        contaSaldo.refreshAccountBalances(conta.getSaldo().getData(), conta.getId(), null, ContaSaldoV2.Atualizacao.Todas);
        contaSaldo.dispose();

        BroadcastManager.getInstance().sendTransactionSaved(conta);
        BroadcastManager.getInstance().sendAccountSaved(conta);
    }

    /**
     * Walks month by month from the start month through the current month, syncing each account's
     * balance into the next month. For example, starting on 1 March with today 10 May gives
     * dataFim 1 June, so March, April and May are processed.
     */
    public synchronized void recalcularSaldos(LocalDate dataInicioCopia, Long account_id, ContaSaldoV2.Atualizacao atualizacao) {
        String accountsSql = loadSql("Listar");

        LocalDate dataFim = LocalDate.now().plusMonths(1).withDayOfMonth(1);
        LocalDate dataInicio = dataInicioCopia.withDayOfMonth(1);

        while (dataInicio.isBefore(dataFim)) {
            String sql = accountsSql;
            DbCommand cmd = getCommand(true);
            cmd.setSql(sql);
            if (account_id != null) {
                sql = sql.replace("/**{params}**/", " and conta_id  = " + account_id);
                cmd.setSql(sql);
            }
            cmd.setDateTimeParameter(":datainicio", dataInicio.toDate());
            cmd.setBooleanParameter(":APENAS_ARQUIVADAS", false);
            DataReader reader = cmd.openReader();

            LocalDate dataAtualizacao = dataInicio;

            ContaSaldoV2 contaSaldo = new ContaSaldoV2();
            while (reader.moveToNext()) {
                Conta conta = new Conta();

                conta.setId(reader.getLong("conta_id"));

                ContaSaldo saldo = new ContaSaldo();
                saldo.setAno(reader.getInt("saldo_ano"));
                saldo.setMes(reader.getInt("saldo_mes"));
                saldo.setDespesasRealizadas(reader.getDouble("dep_efet"));
                saldo.setReceitasRealizadas(reader.getDouble("dep_pend"));
                saldo.setReceitasPrevistas(reader.getDouble("gast_pg"));
                saldo.setTransferenciasSaida(reader.getDouble("gast_pend"));
                saldo.setSaldoInicial(reader.getDouble("saldo_ini"));
                saldo.setSaldoInicialCustomizado(reader.getBoolean("saldo_ini_custom"));

                saldo.setDespesasPrevistas(reader.getDouble("estornos_efet") * -1);
                saldo.setReceitasExtras(reader.getDouble("estornos_pend") * -1);
                saldo.setReceitasFuturas(reader.getDouble("transf_cred_efet"));
                saldo.setReceitasAgendadas(reader.getDouble("transf_cred_pend"));
                saldo.setDespesasFuturas(reader.getDouble("transf_deb_efet"));
                saldo.setDespesasAgendadas(reader.getDouble("transf_deb_pend"));

                saldo.setChequeEspecial(reader.getDouble("cheque_especial"));
                saldo.setProfileId(reader.getInt("profile_id"));

                saldo.setIdConta(conta.getId());
                saldo.setObs(reader.getString("observ"));

                conta.setSaldo(saldo);

                // The next month is the month each account's balance is written into.
                dataAtualizacao = dataInicio.plusMonths(1);
                contaSaldo.syncAccountBalance(conta, dataAtualizacao, true);
            }
            reader.close();
            contaSaldo.dispose();

            // Both branches advance exactly one month. When no row was read, dataAtualizacao is
            // still dataInicio; otherwise it already points to the next month.
            if (dataAtualizacao.isEqual(dataInicio)) {
                dataInicio = dataAtualizacao.plusMonths(1);
            } else {
                dataInicio = dataAtualizacao;
            }
        }
    }

    /**
     * Returns null when the account has no row for that month. Because only a card id is set, the
     * profile is not restricted. The call goes through listarContas, so it can sync balances as a
     * side effect.
     */
    public Conta findContaByIdAndDate(long id, Date date) {
        FiltroConta filtro = new FiltroConta();
        filtro.setCardId(id);
        LocalDate localPivot = DateUtils.clampDayOfMonth(DateUtils.toLocalDate(date), 1);
        filtro.setStartDate(localPivot.toDate());
        filtro.setEndDate(DateUtils.lastDayOfMonthDate(date).toDate());
        List<Conta> result = listarContas(filtro);
        Conta c = null;
        if (result.size() > 0) {
            c = result.get(0);
        }
        return c;
    }

    public Conta findContaModoViagem(int profileId, Date data) {
        long id;
        try {
            // The preference may have been stored as an int, which makes getLong throw
            // ClassCastException; in that case it is read as an int.
            id = Prefs.getLong("modo_viagem_conta", -1L);
        } catch (ClassCastException e) {
            id = Prefs.getInt("modo_viagem_conta", -1);
        }

        // -1 means no travel account is set, and then null is returned. If the account is not
        // found, the profile's default account is used instead.
        if (id != -1) {
            Conta c = findContaByIdAndDate(id, data);
            if (c == null) {
                c = findContaPadrao(profileId, data);
            }
            return c;
        } else {
            return null;
        }
    }

    /**
     * First looks for the account flagged as default. Failing that, it picks the first listed
     * account that counts in the total, or else the first one listed, and saves it as the default.
     * Returns null when the profile has no account listed for that month.
     */
    public Conta findContaPadrao(int profileId, Date date) {
        FiltroConta filtro = new FiltroConta();
        filtro.setShowInactive(true);
        filtro.setStartDate(DateUtils.clampDayOfMonth(DateUtils.toLocalDate(date), 1).toDate());
        filtro.setEndDate(DateUtils.lastDayOfMonthDate(date).toDate());
        filtro.setProfileId(profileId);
        List<Conta> result = listarContas(filtro);

        //Se encontrou o padrão, retorna.
        if (result.size() > 0) {
            return result.get(0);
        }

        Conta c = null;

        //Se não encontrar o padrão, procura a primeira conta incluida no resumo
        filtro.setShowInactive(false);
        result = listarContas(filtro);

        if (result.size() > 0) {
            for (Conta c1 : result) {
                //Prefere a primeira conta que soma no total
                if (c1.isSomar()) {
                    c = c1;
                    break;
                }
            }

            if (c == null) {
                c = result.get(0);
            }

            // Storing the choice lets the next call find it in the first pass.
            setDefaultConta(c.getProfileId(), c.getId());
        }

        return c;
    }

    public int countByProfile(int profileId) {
        String sql = "select count(*) from conta where profile_id = " + profileId;
        // Counts every row of the profile, including those marked as deleted.
        return executeIntQuery(true, sql);
    }

    public int countResumo(int profileId) {
        String sql = "select ifnull(count(*), 0) from conta where ifnull(exibir_resumo,'N') = 'S' AND profile_id = " + profileId;
        return executeIntQuery(true, sql);
    }

    public int countRecent(int profileId) {
        DbCommand command = createCommand(false, loadSql("CountRecent.sql"));
        command.setLocalDateTimeParameter(":datainicio", LocalDate.now().withDayOfMonth(1));
        command.setIntegerParameter(":profile_id", profileId);
        // A null result from the query becomes 0.
        Integer value = Objects.firstNonNull(command.getInteger(), 0);
        return value;
    }

    /**
     * Removes the row for good, unlike marcarExclusao, which only dates it. Listeners get both the
     * transaction and the account deletion events.
     */
    public void excluir(Conta conta) {
        String sql = "delete from conta WHERE id = :id";
        DbCommand command = createCommand(false, sql);
        command.setLongParameter(":id", conta.getId());
        command.execute();

        BroadcastManager.getInstance().sendTransactionDeleted(conta);
        BroadcastManager.getInstance().sendAccountDeleted(conta);
    }

    public synchronized void restaurarConta(long id) {
        DbCommand cmd = createCommand(false, "UPDATE conta SET data_exclusao = null WHERE id = :id");
        cmd.setLongParameter(":id", id);
        cmd.execute();

        BroadcastManager.getInstance().sendAccountSaved(null);
    }

    /**
     * Balances are deleted before accounts because their subquery needs the conta rows to still
     * exist. A null profileId empties both tables.
     */
    public void deleteByProfile(Integer profileId) {
        DbCommand cmd = getCommand(false);

        if (profileId != null) {
            cmd.setSql("delete from conta_saldo where id_conta in (select id from conta where profile_id = :profile_id)");
            cmd.setIntegerParameter(":profile_id", profileId);
        } else {
            cmd.setSql("delete from conta_saldo ");
        }
        cmd.execute();

        cmd = getCommand(false);
        if (profileId != null) {
            cmd.setSql("delete from conta where profile_id = :profile_id");
            cmd.setIntegerParameter(":profile_id", profileId);
        } else {
            cmd.setSql("delete from conta");
        }
        cmd.execute();
    }
}
