package cicero.minhasfinancas.dal;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.base.DataAccessLayerBase;
import cicero.minhasfinancas.data.DataParameter;
import cicero.minhasfinancas.data.DataReader;
import cicero.minhasfinancas.data.DatabaseUpdater;
import cicero.minhasfinancas.data.DbCommand;
import cicero.minhasfinancas.drive.DeleteDriveFileContentsAsyncTask;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.entity.CategoriaConta;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Receita;
import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.entity.contracts.SuggestionCollection;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.filtro.FiltroReceita;
import cicero.minhasfinancas.entity.system.SuggestionCatSub;
import cicero.minhasfinancas.entity.system.TotalFinancas;
import cicero.minhasfinancas.manager.UserManager;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.util.FiltroUtil;
import cicero.minhasfinancas.util.Holder;
import cicero.minhasfinancas.util.Objects;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.finances.AttachmentsUtil;
import cicero.minhasfinancas.util.finances.CategoriasUtils;
import cicero.minhasfinancas.util.finances.TransacaoUtil;

import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * Data-access class for the depositos table. It also supplies entry suggestions through
 * getSuggestions.
 */
public class Receitas extends DataAccessLayerBase
        implements SuggestionCollection {
    /**
     * Hands "depositos" to the base class. That is the same table the hand-written SQL in this
     * class works on.
     */
    public Receitas() {
        super("depositos");
    }

    /**
     * Builds a full Receita from one row of the Listar template, reading its column aliases. It
     * adds a Conta with its CategoriaConta, a CategoriaReceita and a SubcategoriaReceita when the
     * row carries them. Every finder that uses Listar (listarComTotais, buscarComTotais,
     * buscarAtual) depends on this mapping, so a renamed alias in the template must be changed
     * here too.
     */
    private Receita readReceitaCompleta(DataReader reader) {
        Receita r = new Receita();
        r.setId(reader.getLong("iddeposito"));
        r.setIdOrigem(reader.getLong("idori"));
        r.setProfileId(reader.getInt("profile_id"));
        r.setIdOriginouParcial(reader.getLongOrNull("id_orig_parcial"));
        r.setVencimentoOriginouParcial(reader.getDateOrNull("dt_orig_parcial"));
        r.setNumeroParcela(reader.getInt("numpar"));
        r.setNumeroParcelas(reader.getInt("numpars"));
        r.setIntervalo(reader.getInt("intervalo"));
        r.setValor(reader.getDouble("val"));
        r.setDescricao(reader.getString("descr"));
        r.setObs(reader.getString("obs"));
        r.setIdConta(reader.getLong("idgan"));
        r.setRecorrencia(reader.getString("rec"));
        r.setExcluido(reader.getBoolean("excluido"));
        r.setDataReferencia(reader.getDate("dt"));
        r.setDataVencimento(reader.getDate("data_venc"));
        r.setDataEfetivacao(reader.getDateOrNull("data_rec"));
        r.setDataLancamento(reader.getDateOrNull("dtcad"));
        r.setDataOriginal(reader.getDate("dtori"));
        r.setDataExclusao(reader.getDateOrNull("dt_exclusao"));
        r.setSomar(reader.getBoolean("conta_somar"));
        r.setRecebido(reader.getBoolean("recebido"));
        r.setEfetivacaoAutomatica(reader.getBoolean("ef_auto"));
        r.setEfetivarInicioDia(reader.getBoolean("ef_inicio_dia"));
        // The column stores the positive flag ("count in statistics"), while the entity keeps the
        // negated one. Every writer in this class passes !isNaoConsiderarEstatistica() back, so
        // the two stay mirrored.
        r.setNaoConsiderarEstatistica(!reader.getBoolean("considerar_estatistica"));
        r.setEconomiaMensal(reader.getBoolean("economia_mensal"));
        r.setMimeType(reader.getString("drive_img"));
        r.setFileName(reader.getString("path_img"));
        // An installment entry with a stored interval of 0 is given 30. For example, a row with
        // rec marking installments and intervalo 0 comes back with intervalo 30.
        if (r.isRecorrenciaParcelada() && r.getIntervalo() == 0)
            r.setIntervalo(30);
        // setSomar was first filled from conta_somar. When isSomarTotal() reports true, the
        // entry's own somar column replaces that value.
        if (r.isSomarTotal())
            r.setSomar(reader.getBoolean("somar"));
        String contaDescricao = reader.getStringOrNull("conta_desc");
        // The account is built only when the join returned a non-empty description. A null or
        // empty conta_desc leaves getConta() unset, so callers must allow for a missing account.
        if (!TextUtils.isEmpty(contaDescricao)) {
            Conta c = new Conta();
            c.setId(r.getIdConta());
            c.setDescricao(contaDescricao);
            c.setProfileId(r.getProfileId());
            c.setSomar(reader.getBoolean("conta_somar"));
            c.setImageId(reader.getInt("conta_image_id"));
            // Se a conta não é somada, a receita também deixa de ser somada:
            if (!c.isSomar())
                r.setSomarTotal(false);
            CategoriaConta cat = new CategoriaConta();
            cat.setId(reader.getInt("tipo_id"));
            cat.setNome("tipo_desc");
            cat.setCor(reader.getInt("tipo_cor"));
            cat.setIconId(reader.getInt("conta_icon_id"));
            cat.setProfileId(r.getProfileId());
            c.setCategoria(cat);
            r.setConta(c);
        }
        // -1 means "no category". It is the same sentinel every writer in this class stores when
        // getIdCategoria() is null.
        int idCategoria = reader.getInt("id_categoria");
        if (idCategoria != -1) {
            CategoriaReceita cat = new CategoriaReceita();
            cat.setNome(reader.getString("cat_nome"));
            cat.setCor(reader.getInt("cor_cat"));
            cat.setId(idCategoria);
            cat.setProfileId(r.getProfileId());
            r.setCategoria(cat);
        }
        String subcatNome = reader.getStringOrNull("subcat_nome");
        // The subcategory takes its category id from the CategoriaReceita built just above. It is
        // built only when subcat_nome is non-empty.
        if (!TextUtils.isEmpty(subcatNome)) {
            SubcategoriaReceita subcat = new SubcategoriaReceita();
            subcat.setId(reader.getInt("subcat_id"));
            subcat.setCor(reader.getInt("subcat_cor"));
            subcat.setNome(subcatNome);
            subcat.setIdCategoria(r.getCategoria().getId());
            subcat.setProfileId(r.getProfileId());
            r.setSubcategoria(subcat);
        }
        return r;
    }

    /**
     * Lighter mapping used only by buscarTotais for rows of the Totais template. Here the due date
     * is read from the dt column, and only the fields needed for accumulating totals are filled
     * in.
     */
    private Receita readReceitaTotais(DataReader reader) {
        Receita r = new Receita();

        r.setId(reader.getLong("iddeposito"));
        r.setProfileId(reader.getInt("profile_id"));
        r.setValor(reader.getDouble("val"));
        r.setDescricao(reader.getString("descr"));
        r.setIdConta(reader.getLong("idgan"));
        r.setRecorrencia(reader.getString("rec"));
        r.setExcluido(reader.getBoolean("excluido"));
        r.setDataVencimento(reader.getDate("dt"));
        r.setDataEfetivacao(reader.getDateOrNull("data_rec"));
        r.setDataLancamento(reader.getDateOrNull("dtcad"));
        r.setDataExclusao(reader.getDateOrNull("dt_exclusao"));
        r.setSomar(reader.getBoolean("somar"));
        r.setRecebido(reader.getBoolean("recebido"));
        r.setNaoConsiderarEstatistica(!reader.getBoolean("considerar_estatistica"));
        r.setEconomiaMensal(reader.getBoolean("economia_mensal"));

        // This Conta only carries the image id and the conta_somar flag. buscarTotais reads that
        // flag through getConta() to decide whether the entry is summed.
        Conta c = new Conta();

        c.setId(1L);
        c.setProfileId(r.getProfileId());
        c.setImageId(reader.getInt("conta_image_id"));

        r.setConta(c);
        r.getConta().setSomar(reader.getBoolean("conta_somar"));

        return r;
    }

    /**
     * Soma os valores das parcelas de uma mesma origem.
     *
     * @param status 0 para todas, 1 para as recebidas e qualquer outro valor para as pendentes.
     */
    private double somarValorPorStatus(final long idOrigem, final int status) {
        // Runs SUM(valor) over every row of the installment group given by idOrigem. The id is
        // concatenated straight into the SQL text.
        DbCommand command = getCommand(true);

        String sql = "SELECT SUM(valor) as total FROM depositos where idorigem = " + idOrigem;

        // Maps status to an optional recebido condition. For example, buscarComTotais passes 2,
        // which reaches the default branch and sums only the pending ('N') installments.
        switch (status) {
            case 0:
                sql += "";
                break;
            case 1:
                sql += " and recebido = 'S' ";
                break;
            default:
                sql += " and recebido = 'N' ";
                break;
        }

        command.setSql(sql);

        DataReader reader = command.openReader();
        // Starts at 0 so the method returns 0 when the reader yields no row.
        double total = 0;
        // The SUM query returns a single row, so total ends up holding that row's value.
        while (reader.read()) {
            total = reader.getDouble("total");
        }
        reader.close();

        return total;
    }

    /**
     * Pushes the edited fields of one installment to other installments of the same idorigem
     * through the AtualizarParcelasFuturasComValor template. The template receives the current
     * installment number and origin id, and it decides which rows it changes.
     */
    private void atualizarParcelasFuturas(Receita receita) {
        DbCommand command = getCommand(false);

        // {DIA} becomes the due day of the edited installment as two digits. For example, a due
        // date on the 7th is substituted as "07".
        String sql = loadSql("AtualizarParcelasFuturasComValor")
                .replace("{DIA}", String.format(Locale.getDefault(),
                        "%02d", DateUtils.toLocalDate(receita.getDataVencimento()).getDayOfMonth()));

        command.setSql(sql);
        command.setDoubleParameter(":valor", receita.getValor());
        command.setBooleanParameter(":economia_mensal", receita.isEconomiaMensal());
        command.setIntegerParameter(":profile_id", receita.getProfileId());
        command.setStringParameter(":descricao", receita.getDescricao());
        command.setStringParameter(":obs", receita.getObs());
        command.setLongParameter(":idganho", receita.getIdConta());
        command.setIntegerParameter(":numparcela", receita.getNumeroParcela());
        command.setStringParameter(":drive_id_photo", receita.getDriveIdAttachment());
        command.setStringParameter(":path_photo", receita.getDriveId());
        command.setLongParameter(":idorigem", receita.getIdOrigem());
        command.setBooleanParameter(":somar_total", receita.isSomarTotal());
        command.setBooleanParameter(":considerar_estatistica", !receita.isNaoConsiderarEstatistica());
        command.setIntegerParameter(":numparcelas", receita.getNumeroParcelas());
        // A null category or subcategory is stored as -1, the sentinel that readReceitaCompleta
        // checks when reading.
        command.setIntegerParameter(":id_categoria", receita.getIdCategoria() != null ? receita.getIdCategoria() : -1);
        command.setIntegerParameter(":id_subcategoria", receita.getIdSubcategoria() != null ? receita.getIdSubcategoria() : -1);
        command.setBooleanParameter(":ef_auto", receita.isEfetivarAutomaticamente());
        command.setBooleanParameter(":ef_inicio_dia", receita.isEfetivarInicioDia());

        command.execute();
    }

    /**
     * Same kind of group update as atualizarParcelasFuturas, through the AtualizarParcelasPassadas
     * template. It binds no value, account, due day or auto-effectivation fields, so those stay as
     * they are. atualizarReceita calls it only when its mode argument is 2.
     */
    private void atualizarParcelasPassadas(Receita receita) {
        String sql = loadSql("AtualizarParcelasPassadas");

        DbCommand command = getCommand(false);
        command.setSql(sql);

        command.setStringParameter(":descricao", receita.getDescricao());
        command.setBooleanParameter(":economia_mensal", receita.isEconomiaMensal());
        command.setIntegerParameter(":numparcelas", receita.getNumeroParcelas());
        command.setIntegerParameter(":numparcela", receita.getNumeroParcela());
        command.setLongParameter(":idorigem", receita.getIdOrigem());
        command.setBooleanParameter(":somar_total", receita.isSomarTotal());
        command.setStringParameter(":drive_id_photo", receita.getDriveIdAttachment());
        command.setStringParameter(":path_photo", receita.getDriveId());
        command.setIntegerParameter(":profile_id", receita.getProfileId());
        command.setBooleanParameter(":considerar_estatistica", !receita.isNaoConsiderarEstatistica());
        command.setIntegerParameter(":id_categoria", receita.getIdCategoria() != null ? receita.getIdCategoria() : -1);
        command.setIntegerParameter(":id_subcategoria", receita.getIdSubcategoria() != null ? receita.getIdSubcategoria() : -1);

        command.execute();
    }

    /**
     * Core listing. It builds one query from the Listar template and the filter flags, then reads
     * every row into a list. It also accumulates a TotalFinancas over the rows that are not
     * deleted. listarPorPeriodo calls it once per calendar month, so the filter passed in always
     * covers at most one month from there.
     */
    private Pair<TotalFinancas, List<Receita>> listarComTotais(@NonNull FiltroReceita filtro) {
        // With no date reference on the filter, EFETIVACAO is used. Its id is bound as
        // :data_referencia into the DataReferenciaReceitas snippet that replaces
        // {param_data_referencia}.
        Filtro.DataReferencia tipoData =
                filtro.getDateReference() == null ? Filtro.DataReferencia.EFETIVACAO : filtro.getDateReference();

        List<Receita> lista = new ArrayList<>();

        // Changes the caller's filter: a null paid flag becomes TRUE. Totals are therefore
        // accumulated unless the caller explicitly set FALSE, as listarFiltradas does.
        if (filtro.getPaid() == null)
            filtro.setPaid(Boolean.TRUE);

        DbCommand command = getCommand(true);

        String sql = loadSql("Listar")
                .replace("{param_data_referencia}",
                        loadSql("DataReferenciaReceitas.sql"));

        command.setStringParameter(":data_referencia", tipoData.getId());

        if (filtro.isShowExtra()) {
            // Extra mode keeps only entries that are pending, not deleted for the month, and not
            // excluded before the start month.
            sql += " where (ifnull(deposito_mensal.excluido_mes,'N') = 'N' AND " +
                    "ifnull(ifnull(deposito_mensal.recebido, depositos.recebido),'N') = 'N' AND " +
                    "(depositos.data_exclusao IS NULL OR                           date(strftime('%Y-%m-01',:datainicio)) <=                           date(strftime('%Y-%m-01', depositos.data_exclusao)))) ";

            int inicio = 3;

            try {
                // Reads the look-ahead in days from the ANTECEDENCIA_DEPOSITOS preference, stored
                // as text. A value that cannot be parsed leaves the default of 3.
                inicio = Integer.parseInt(Prefs.getString("ANTECEDENCIA_DEPOSITOS", "3"));
            } catch (Exception e) {
                // Mantém a antecedência padrão
            }

            // Extra mode replaces the caller's date range with today through today plus the
            // look-ahead. For example, a setting of "5" on the 10th lists the 10th to the 15th.
            // The filter object keeps these new dates afterwards.
            filtro.setStartDate(LocalDate.now().toDate());
            filtro.setEndDate(LocalDateTime.now().plusDays(inicio).toDate());

        } else {
            // Normal mode hides fixed ('M') entries before their start month. An entry with
            // data_exclusao stays visible only while the queried start month is on or before the
            // month of that exclusion date.
            sql += " where (depositos.recorrencia != 'M' OR date(depositos.data, 'start of month') <= date(dt, 'start of month'))  AND (date(depositos.data_exclusao) IS NULL OR                           date(strftime('%Y-%m-01',:datainicio)) <=                           date(strftime('%Y-%m-01', depositos.data_exclusao))) ";
        }

        // Vamos reforçar que esse filtro não deve trazer resultados de outros perfis:
        sql += " AND depositos.profile_id = " + FiltroUtil.getProfileId(filtro);

        String columnOrderBy = "";

        String joinsReplace = "";
        // Adiciona campos de filtragem como categorias e contas:
        if (filtro.getIdFiltro() != null && filtro.getIdFiltro() > 0) {
            command.setLongParameter(":id_filtro", filtro.getIdFiltro());
            // A saved filter is joined by id. A row passes when the filter has no account or
            // subcategory entry (the left-joined column is NULL) or when that entry matches the
            // row's account, category and subcategory. Category -1 stands for uncategorized rows.
            joinsReplace += " left join filtros_contas fc on fc.id_filtro = :id_filtro " +
                    " left join filtros_categorias fcg on fcg.id_filtro = :id_filtro ";
            sql += " AND (fc.id_conta IS NULL OR fc.id_conta = idgan)";
            sql += " AND (fcg.id_subcategoria IS NULL OR (fcg.id_categoria = " +
                    "ifnull(depositos.id_categoria, -1) AND fcg.id_subcategoria = subcat_id))";
        }

        // Busca nas observações e no local marcado com '#':
        if (!TextUtils.isEmpty(filtro.getSearchText())) {
            // This block opens two parentheses and closes only one. The next block, guarded by the
            // same condition, closes the group. The two must stay together and in this order, or
            // the SQL becomes unbalanced.
            String descricao = DataParameter.buildGlobPattern(filtro.getSearchText());

            sql += " AND ((lower(ifnull(deposito_mensal.obs, depositos.obs)) GLOB " + descricao
                    + " OR lower(('#' || replace(depositos.local, ' ', ''))) GLOB " + descricao + ")";
        }

        // Adiciona os filtros de texto:
        if (!TextUtils.isEmpty(filtro.getSearchText())) {
            // Completes the group opened above. Its branches add more text conditions to the same
            // parenthesised OR, one with the description alone and one with several fields.
            String descricao = DataParameter.buildGlobPattern(filtro.getSearchText());

            if (filtro.isBuscarSomenteDescricao()) {
                // Description-only search adds just one more GLOB and closes the group opened in
                // the previous block.
                sql += " OR lower(depositos.descricao) GLOB " + descricao + ") ";
            } else {
                // The wide search also matches the amount with LIKE, plus notes, place, account
                // description, subcategory name and category name. Each name goes through lower()
                // against the same GLOB pattern.
                sql += " OR (lower(depositos.descricao) GLOB " + descricao
                        + " OR ifnull(deposito_mensal_valor.valor, depositos.valor) LIKE "
                        + DataParameter.buildLikePattern(filtro.getSearchText())
                        + " OR lower(ifnull(deposito_mensal.obs, depositos.obs)) GLOB " + descricao
                        + " OR lower(local) GLOB " + descricao
                        + " OR lower(conta.descricao) GLOB " + descricao
                        + " OR lower(subcat_nome) GLOB " + descricao
                        + " OR lower(cat_nome) GLOB " + descricao + ")) ";
            }
        }

        // Filtragem opcional por categoria e subcategoria:
        if (filtro.getCategoryId() != null) {
            // The ifnull with -1 lets a filter category of -1 select uncategorized rows. The
            // subcategory is checked only inside a category filter.
            sql += " and ifnull(depositos.id_categoria, -1)  = " + filtro.getCategoryId();

            if (filtro.getIdSubcategoria() != null) {
                sql += " AND subcat_id = " + filtro.getIdSubcategoria();
            }
        }

        if (filtro.isSomenteEfetivacaoAutomatica()) {
            sql += " and ifnull(depositos.ef_auto, 'S')  = 'S'";
        }

        if (!TextUtils.isEmpty(filtro.getRecorrencia())) {
            // Restricts the list to a single recurrence code taken from the filter.
            sql += " AND rec = '" + filtro.getRecorrencia() + "'";
        }

        if (filtro.isSomenteEconomiaMensal()) {
            // Keeps only rows flagged for monthly savings.
            sql += " AND economia_mensal = 'S' ";
        }

        // True only when a status type other than "T" is set and status filtering is enabled. It
        // turns off the overdue-inclusion branch below and turns on the received/pending clause.
        boolean isInstallmentFilter = !TextUtils.isEmpty(filtro.getType())
                && !filtro.getType().equals("T")
                && filtro.isFiltrarStatus();

        // The date range applies only when both dates are set and no origin is given. Listing by
        // idOrigem therefore returns every installment of the group whatever the period.
        boolean isVencida = filtro.getEndDate() != null && filtro.getStartDate() != null && filtro.getIdOrigem() <= 0;

        if (isVencida) {
            if (!filtro.isShowExtra() && filtro.isShowOverdue() && !isInstallmentFilter) {
                // Overdue mode swaps in the ColumnVencida SQL, which supplies the vencida column.
                // That column is used here in the WHERE clause and in the ordering.
                sql = sql.replace("/**{columns}**/", loadSql("ColumnVencida"));

                // Sorting by vencida descending puts the overdue rows ahead of the rest of the
                // period.
                columnOrderBy = "vencida desc";

                // Além do período, inclui as receitas vencidas antes do início:
                sql += " AND (date(dt) BETWEEN date(:datainicio) and date(:datatermino) OR " +
                        " (vencida = 1 AND date(:datainicio) >= date(dt)) )";
            } else {
                // Without overdue mode, only rows whose dt falls inside the period are kept.
                sql += " AND date(dt) BETWEEN date(:datainicio) and date(:datatermino) ";
            }
        }

        // Oculta os lançamentos excluídos no mês:
        if (filtro.isOcultarExcluidosMes()) {
            sql += " AND ifnull(deposito_mensal.excluido_mes,'N') = 'N' ";
        }

        // Filtra pela situação de recebimento:
        if (isInstallmentFilter || filtro.isFiltrarRecebido()) {
            // Type "N" or "pd" selects pending rows, and any other type selects received ones. A
            // monthly row's recebido takes precedence over the base row's. getType() is
            // dereferenced here even when this is reached through isFiltrarRecebido() alone, so a
            // type must be set with that flag.
            if (filtro.getType().equals("N") || filtro.getType().equals("pd")) {
                sql += " and ifnull(ifnull(deposito_mensal.recebido, depositos.recebido),'N') = 'N'";
            } else {
                sql += " and ifnull(ifnull(deposito_mensal.recebido, depositos.recebido),'N') = 'S'";
            }
        }

        // Verifica a conta que deve aparecer na consulta:
        if (filtro.getIdConta() != -1) {
            // An account id of -1 means all accounts.
            sql += " and idgan = " + filtro.getIdConta();
        }

        if (filtro.getIdOrigem() > 0) {
            // Origin filter, paired with the installment ordering further down.
            sql += " and idori = " + filtro.getIdOrigem();
        }

        if (filtro.isSomenteNaoSomadas()) {
            // The only-not-summed choice takes precedence. Otherwise the summed-accounts choice is
            // checked before the fully summed one.
            sql += " AND conta_somar = 'S' AND somar = 'N'";
        } else {
            if (filtro.isSomenteContasSomadas()) {
                sql += " AND conta_somar = 'S' ";
            } else if (filtro.isSomenteSomadas()) {
                sql += " AND conta_somar = 'S' AND somar = 'S'";
            }
        }

        // A consulta por esse filtro deve mostrar somente os lançamentos pendentes, independente
        // do filtro padrão informado:
        if (filtro.isSomentePendentes()) {
            sql += " and ifnull(ifnull(deposito_mensal.recebido, depositos.recebido),'N') = 'N'";
        }

        // Parcelas de uma mesma origem são listadas em sequência:
        if (filtro.getIdOrigem() > 0) {
            sql += " ORDER BY numpar asc";
        } else if (tipoData == Filtro.DataReferencia.LANCAMENTO
                && TextUtils.isEmpty(filtro.getOrdem())) {
            // A launch-date reference with no explicit order lists pending rows first ('N' sorts
            // before 'S'), then the newest launch date first.
            sql += " ORDER BY recebido asc, dtcad desc";
        } else {
            if (TextUtils.isEmpty(filtro.getOrdem())) {
                if (filtro.isOrdenarPorData()) {
                    // Sorting by date is chosen by the filter flag and skips the preference-driven
                    // ordering below.
                    sql += " ORDER BY dt asc";
                } else {
                    // The CHK_NAO_EFETIVADAS_FIRST_REC preference (default on) adds pending-first
                    // sorting. In overdue mode the text becomes "vencida desc, recebido asc, "
                    // before it is handed to buildOrderClause.
                    if (Prefs.getBoolean("CHK_NAO_EFETIVADAS_FIRST_REC", true)) {
                        if (!TextUtils.isEmpty(columnOrderBy)) {
                            columnOrderBy += ", recebido asc, ";
                        } else {
                            columnOrderBy += "recebido asc";
                        }
                    }

                    // ORDEM_RECEITAS picks the default order code, "4" when unset.
                    // CHK_ORDERNA_VENC_FUTURO_REC switches it to "1" when the period starts in a
                    // future month.
                    String defaultOrder = Prefs.getString("ORDEM_RECEITAS", "4");

                    if (Prefs.getBoolean("CHK_ORDERNA_VENC_FUTURO_REC", false) &&
                            DateUtils.isFutureMonthDate(filtro.getStartDate())) {
                        defaultOrder = "1";
                    }

                    sql += Filtro.buildOrderClause(columnOrderBy, defaultOrder);
                }
            } else {
                // An explicit order on the filter still goes through buildOrderClause, combined
                // with any vencida or recebido columns gathered above.
                sql += Filtro.buildOrderClause(columnOrderBy,
                        filtro.getOrdem());
            }
        }

        // Appended after ORDER BY, so the single row returned is the first one in the chosen
        // order.
        if (filtro.isSomentePrimeiro())
            sql += " limit 1";

        sql = sql.replace("/**{INNER_JOIN}**/", joinsReplace);

        command.setSql(sql);

        // The dates are bound here, after any change made by extra mode above, so the values bound
        // are the filter's current ones.
        command.setDateTimeParameter(":datainicio", filtro.getStartDate());
        command.setDateTimeParameter(":datatermino", filtro.getEndDate());

        TotalFinancas totais = new TotalFinancas();

        // TotalFinancas.accumulate receives the Holder and updates the totals through
        // holder.value.
        Holder<TotalFinancas> holder = new Holder<>(totais);

        DataReader reader = command.openReader();
        // Every row goes into the list, deleted ones included. Only rows that are not deleted, and
        // only while paid is TRUE, feed the totals.
        while (reader.read()) {
            Receita r = this.readReceitaCompleta(reader);

            lista.add(r);

            // Lançamentos excluídos não entram nos totais:
            if (!r.isExcluido()) {
                if (filtro.getPaid()) {
                    TotalFinancas.accumulate(r, holder);
                }
            }
        }
        reader.close();

        // The count is the list size, so it includes deleted rows that were left out of the sums.
        holder.value.setCount(lista.size());

        return Pair.create(holder.value, lista);
    }

    /**
     * Deletes the installments of a group numbered above the given one. For example, parcelaOrigem
     * 3 in a group of 10 removes installments 4 to 10. The notification carries no entry and is
     * sent only while the app is active.
     */
    public void excluirParcelasPosteriores(int parcelaOrigem, long idOrigem) {
        String sql = loadSql("Excluir") + " where idorigem = :id " +
                "and numparcela > :numparcela";

        DbCommand command = getCommand(false);
        command.setSql(sql);
        command.setLongParameter(":id", idOrigem);
        command.setIntegerParameter(":numparcela", parcelaOrigem);

        command.execute();

        if (App.getInstance().isActive())
            BroadcastManager.getInstance().sendTransactionDeleted(null);
    }

    /**
     * Removes income data for one profile, or from both tables entirely when profileId is null.
     * The monthly rows go first because their subquery finds ids in depositos. Deleting depositos
     * first would leave those monthly rows behind.
     */
    public void excluirTodasDoPerfil(Integer profileId) {
        DbCommand command = getCommand(false);

        if (profileId != null) {
            command.setSql("delete from deposito_mensal where iddep in (select id from depositos where profile_id = :profile_id)");
            command.setIntegerParameter(":profile_id", profileId);
        } else {
            command.setSql("delete from deposito_mensal");
        }

        command.execute();

        command = getCommand(false);

        if (profileId != null) {
            command.setSql("delete from depositos where profile_id = :profile_id");
            command.setIntegerParameter(":profile_id", profileId);
        } else {
            command.setSql("delete from depositos");
        }

        command.execute();
    }

    /**
     * Calcula os totais das receitas conforme o filtro informado.
     */
    public TotalFinancas buscarTotais(@NonNull FiltroReceita filtro) {
        // Always sets paid TRUE on the caller's filter, so totals are always accumulated here.
        filtro.setPaid(Boolean.TRUE);

        DbCommand command = getCommand(true);

        boolean isInstallmentFilter = !TextUtils.isEmpty(filtro.getType())
                && !filtro.getType().equals("T")
                && filtro.isFiltrarStatus();

        String sql = loadSql("Totais");

        // Unlike listarComTotais, this ignores the origin id. Every branch below adds a date
        // condition, so :datainicio and :datatermino are always used.
        boolean isVencida = filtro.getEndDate() != null && filtro.getStartDate() != null;

        if (isVencida) {
            if (!filtro.isShowExtra() && filtro.isShowOverdue() && !isInstallmentFilter) {
                sql = sql.replace("/**{columns}**/", loadSql("ColumnVencida"));

                sql += " AND (date(dt) BETWEEN date(:datainicio) and date(:datatermino) OR  " +
                        "(vencida = 1 AND date(:datainicio) >= date(dt)) )";
            } else {
                sql += " AND date(dt) BETWEEN date(:datainicio) and date(:datatermino) ";
            }
        } else {
            sql += " AND date(dt) BETWEEN date(:datainicio) and date(:datatermino) ";
        }

        // Vamos reforçar que esse filtro não deve trazer resultados de outros perfis:
        sql += " AND depositos.profile_id = " + FiltroUtil.getProfileId(filtro);

        sql = sql.replace("{param_data_referencia}",
                loadSql("DataReferenciaReceitas.sql"));

        // Totals always use the effectivation date reference, whatever reference the filter holds.
        command.setStringParameter(":data_referencia", Filtro.DataReferencia.EFETIVACAO.getId());

        command.setDateTimeParameter(":datainicio", filtro.getStartDate());
        command.setDateTimeParameter(":datatermino", filtro.getEndDate());

        // -1 again means all accounts. The account clause is appended after the profile clause and
        // before setSql.
        if (filtro.getIdConta() != -1) {
            sql += " and idgan = " + filtro.getIdConta();
        }

        command.setSql(sql);

        DataReader reader = command.openReader();

        int count = 0;

        Holder<TotalFinancas> holder = new Holder<>(new TotalFinancas());

        while (reader.read()) {
            Receita r = this.readReceitaTotais(reader);

            // hasInstallments is set when an entry's account is summed but the entry itself is
            // not.
            if (r.getConta().isSomar() && !r.isSomarTotal()) {
                holder.value.setHasInstallments(true);
            }

            // The result is the account flag AND the entry flag. For example, account summed with
            // entry not summed gives false, and account not summed gives false whatever the entry
            // says.
            boolean somarOriginal = r.isSomarTotal();

            // A receita segue a conta, mas mantém a própria marcação quando esta é somada:
            r.setSomarTotal(r.getConta().isSomar());

            if (r.isSomarTotal())
                r.setSomarTotal(somarOriginal);

            // Counts every row read, deleted ones included.
            count++;

            // Lançamentos excluídos não entram nos totais:
            if (!r.isExcluido()) {
                if (filtro.getPaid()) {
                    TotalFinancas.accumulate(r, holder);
                }
            }
        }

        reader.close();

        holder.value.setCount(count);

        return holder.value;
    }

    /**
     * Sums the income of a profile between two days through the TotalDiaEspecifico template. It
     * can narrow the sum to statistic-counted entries, a category and, inside it, a subcategory.
     */
    public double totalDiaEspecifico(int profileId, Date dataInicio, Date dataTermino,
                                     boolean considerarEstatistica,
                                     CategoriaReceita categoria,
                                     SubcategoriaReceita subcategoria) {
        // Widens the range to whole days: the start at 00:00:00.000 and the end at 23:59:59 plus
        // 59 milliseconds, so all times on the last day fall inside.
        LocalDateTime inicio = LocalDateTime.fromDateFields(dataInicio)
                .withTime(0, 0, 0, 0);

        LocalDateTime termino = LocalDateTime.fromDateFields(dataTermino)
                .withTime(23, 59, 59, 59);

        DbCommand command = getCommand(true);
        command.setSql(loadSql("TotalDiaEspecifico"));

        command.setIntegerParameter(":profile_id", profileId);
        command.setDateTimeParameter(":datainicio", inicio.toDate());
        command.setDateTimeParameter(":datatermino", termino.toDate());

        String params = "";

        if (considerarEstatistica) {
            params += " and ifnull(depositos.considerar_estatistica, 'S') = 'S' ";
        }

        if (categoria != null) {
            params += " and ifnull(depositos.id_categoria, -1)  = :idcategoria";
            command.setIntegerParameter(":idcategoria", categoria.getId());

            // The subcategory is checked only when a category is also given, matching the nesting
            // in listarComTotais.
            if (subcategoria != null) {
                params += " and ifnull(depositos.id_subcategoria, -1)  = :idsubcategoria";
                command.setIntegerParameter(":idsubcategoria", subcategoria.getId());
            }
        }

        command.setSql(command.getSql().replace("/**{params}**/", params));

        DataReader reader = command.openReader();

        double total = 0;

        // No row leaves the total at 0.
        if (reader.read()) {
            total = reader.getDouble("total");
        }

        reader.close();

        return total;
    }

    /**
     * Monthly total from the TotalMes template. All filtering lives in the template; this only
     * binds the profile, the month start and the two flags.
     */
    public double totalMes(int profileId, LocalDate inicioMes,
                           boolean obedecerEstatistcas, boolean considerarNaoSomadas) {

        DbCommand command = createCommand(true, loadSql("TotalMes"));
        command.setIntegerParameter(":profile_id", profileId);
        command.setLocalDateTimeParameter(":datainicio", inicioMes);
        command.setBooleanParameter(":obedecer_estatistcas", obedecerEstatistcas);
        command.setBooleanParameter(":considerar_nao_somadas", considerarNaoSomadas);

        return command.getDouble(0D);
    }

    /**
     * Lista o histórico de valores das receitas por data.
     *
     * @param limite                Quantidade máxima de registros (padrão 5).
     * @param filtrarApenasDespesas Retorna somente receitas com recorrência 'N'.
     * @param referencia            Data de referência da consulta (padrão lançamento).
     * @param obedecerEstatisticas  Considera somente receitas marcadas para as estatísticas.
     * @param considerarNaoSomadas  Inclui as receitas que não são somadas.
     */
    public List<Pair<Date, Double>> listarHistorico(int profileId,
                                                    Integer limite,
                                                    Long contaSelecionada,
                                                    LocalDate fimAno,
                                                    boolean filtrarApenasDespesas,
                                                    Filtro.DataReferencia referencia,
                                                    boolean obedecerEstatisticas,
                                                    boolean considerarNaoSomadas) {
        // Null limit defaults to 5 and null reference to LANCAMENTO. The limit is used both for
        // LIMIT and for the day span of :data_end.
        limite = Objects.firstNonNull(limite, 5);

        referencia = Objects.firstNonNull(referencia, Filtro.DataReferencia.LANCAMENTO);

        String sql = " AND depositos.profile_id = " + profileId;

        if (contaSelecionada != null) {
            // Matches the account of the monthly override when one exists, and otherwise the
            // account of the base row.
            sql += " AND ifnull(deposito_mensal_valor.id_conta, depositos.idganho) = " + contaSelecionada;
        }

        if (filtrarApenasDespesas)
            sql += " AND recorrencia = 'N'";

        if (obedecerEstatisticas)
            sql += " and ifnull(depositos.considerar_estatistica, 'S') = 'S'";

        if (!considerarNaoSomadas) {
            sql += " and somar = 'S' ";
        }

        // The clauses replace {params} in the History template, and LIMIT is appended after the
        // whole template text.
        DbCommand command = createCommand(true,
                loadSql("History")
                        .replace("{params}", sql) + " LIMIT " + limite);

        // :datainicio is the first of fimAno's month and :data_end is fimAno plus limite days. For
        // example, fimAno on the 20th with the default limit gives the 1st and the 25th.
        LocalDate inicio = fimAno.withDayOfMonth(1);

        command.setLocalDateTimeParameter(":datainicio", inicio);
        command.setLocalDateTimeParameter(":data", fimAno);
        command.setLocalDateTimeParameter(":data_end", fimAno.plusDays(limite));
        command.setStringParameter(":data_referencia", referencia.getId());

        DataReader reader = command.openReader();

        List<Pair<Date, Double>> resultados = new cicero.minhasfinancas.util.array.ArrayList<>();

        while (reader.read()) {
            Date dt = reader.getDate("dt");
            double val = reader.getDouble("val");
            resultados.add(Pair.create(dt, val));
        }

        reader.close();

        return resultados;
    }

    /**
     * Lists entries whose images still need syncing, as chosen by the
     * ListarRecPendentesSyncImagens template. It fills only the attachment fields, id, due date
     * and a recurrence of 'M' or 'N' taken from the fixo column.
     */
    public List<Receita> listarPendentesSyncImagens() {
        DbCommand command = getCommand(true);
        command.setSql(loadSql("ListarRecPendentesSyncImagens.sql"));

        List<Receita> depositos = new cicero.minhasfinancas.util.array.ArrayList<>();

        DataReader reader = command.openReader();
        while (reader.read()) {
            Receita d = new Receita();

            d.setMimeType(reader.getString("drive_id_photo"));
            d.setFileName(reader.getString("path_photo"));
            d.setId(reader.getLong("iddep"));
            d.setRecorrencia(reader.getBoolean("fixo") ? "M" : "N");
            d.setDataVencimento(reader.getDateOrNull("data"));

            depositos.add(d);
        }

        reader.close();

        return depositos;
    }

    /**
     * Lista as últimas receitas do perfil.
     */
    public List<Receita> listarUltimas(int profileId, int quantidade) {
        // Shortcut with no account, today as reference and no recurrence or statistics filter. It
        // passes a null porLancamento, so no date clause or grouping is added.
        return listarUltimasComFiltro(profileId, quantidade,
                null, LocalDate.now(), false,
                null, false, false);
    }

    /**
     * Lists recent entries through the ListarLast template. The base clause keeps non-installment
     * entries and only the first installment of each group, so a 12-installment entry appears
     * once.
     */
    public List<Receita> listarUltimasComFiltro(int profileId, Integer qtdeDisplay, Long contaId,
                                                LocalDate dataReferencia, boolean fixo,
                                                Boolean porLancamento, boolean groupByData,
                                                boolean considerarNaoContado) {

        String sql = " WHERE (numparcela = 1 OR recorrencia != 'P')  AND depositos.profile_id = "
                + profileId;

        if (contaId != null) {
            sql += " AND idgan = " + contaId;
        }

        if (fixo) {
            // The flag named fixo keeps only recurrence 'N' rows.
            sql += " AND recorrencia = 'N'";
        }

        if (considerarNaoContado) {
            // The flag named considerarNaoContado keeps only rows counted in statistics.
            sql += " and ifnull(depositos.considerar_estatistica, 'S') = 'S' ";
        }

        // A date clause is added only when porLancamento is not null. False compares data_ref, and
        // true compares the launch date, falling back to data.
        if (porLancamento != null) {
            if (!porLancamento) {
                sql += " AND data_ref >= :data";
            } else {
                sql += " AND ifnull(depositos.data_lanc, depositos.data) >= :data";
            }

            // Grouping only happens inside the date clause, and each grouped day with a zero total
            // is dropped by HAVING val > 0.
            if (groupByData) {
                if (porLancamento) {
                    sql += " GROUP BY ifnull(depositos.data_lanc, depositos.data) HAVING val > 0 "
                            + "ORDER BY ifnull(depositos.data_lanc, depositos.data)";
                } else {
                    sql += " GROUP BY date(data_ref) HAVING val > 0 ORDER BY data_ref";
                }
            }
        }

        sql = loadSql("ListarLast")
                .replace("{params}", sql);

        // With a display count and no grouping, the newest launch dates come first and the list is
        // cut to that count. For example, 10 gives "ORDER BY ... DESC LIMIT 10". Grouped queries
        // keep their own ORDER BY and have no limit.
        DbCommand command = createCommand(true, qtdeDisplay != null && !groupByData ?
                sql + " ORDER BY ifnull(depositos.data_lanc, depositos.data) DESC LIMIT " + qtdeDisplay
                : sql);

        // :datainicio is the first day of the reference month and :data is the reference day
        // itself.
        LocalDate dataInicial = dataReferencia.withDayOfMonth(1);

        command.setLocalDateTimeParameter(":datainicio", dataInicial);
        command.setLocalDateTimeParameter(":data", dataReferencia);

        DataReader reader = command.openReader();

        List<Receita> lista = new ArrayList<>();

        while (reader.read()) {
            Receita d = new Receita();

            d.setId(reader.getLong("iddeposito"));
            d.setProfileId(reader.getInt("profile_id"));
            d.setDescricao(reader.getString("descr"));
            d.setValor(reader.getDouble("val"));
            d.setRecebido(reader.getBoolean("recebido"));
            d.setSomar(reader.getBoolean("somar"));
            d.setDataVencimento(reader.getDate("data_ref"));
            d.setDataLancamento(reader.getDate("datacadastro"));
            d.setObs(reader.getStringOrNull("obs"));
            d.setRecorrencia(reader.getString("recorrencia"));
            d.setNumeroParcela(reader.getInt("numparcela"));
            d.setNumeroParcelas(reader.getInt("numparcelas"));

            String categoria = reader.getStringOrNull("cat_nome");

            // Category and subcategory objects are always attached here, even when their names are
            // null. readReceitaCompleta, by contrast, builds them only when present.
            CategoriaReceita cat = new CategoriaReceita();

            cat.setNome(categoria);
            cat.setId(reader.getInt("cat_id"));
            cat.setCor(reader.getInt("cat_cor"));
            cat.setIconId(reader.getInt("cat_icon"));

            d.setCategoria(cat);

            String sub = reader.getStringOrNull("subcat_nome");

            SubcategoriaReceita scat = new SubcategoriaReceita();

            scat.setNome(sub);
            scat.setId(reader.getInt("subcat_id"));
            scat.setCor(reader.getInt("subcat_cor"));
            scat.setIconId(reader.getInt("subcat_icon"));

            d.setSubcategoria(scat);

            String contaNome = reader.getStringOrNull("conta_desc");

            if (!TextUtils.isEmpty(contaNome)) {
                Conta conta = new Conta();

                conta.setDescricao(contaNome);
                conta.setId(reader.getLong("idgan"));
                conta.setSomar(reader.getBoolean("conta_somar"));

                CategoriaConta ctg = new CategoriaConta();

                ctg.setId(reader.getInt("tipo_id"));
                ctg.setNome("tipo_desc");
                ctg.setCor(reader.getInt("tipo_cor"));

                conta.setCategoria(ctg);
                d.setConta(conta);

                // An entry on an account that is not summed is marked as not summed in total.
                if (!conta.isSomar())
                    d.setSomarTotal(false);
            }

            lista.add(d);
        }

        reader.close();

        return lista;
    }

    /**
     * Changes category and subcategory on every row sharing the item's idorigem, that is, on the
     * whole installment group. The item's own id is not used.
     */
    public void atualizarCategoria(Receita item, int novaCatId, int novaSubId) {
        DbCommand command = getCommand(false);

        String sql = "UPDATE depositos SET id_categoria = :idcat, id_subcategoria = :idsubcat " +
                "WHERE idorigem = :id";

        command.setSql(sql);
        command.setLongParameter(":id", item.getIdOrigem());
        command.setIntegerParameter(":idcat", novaCatId);
        command.setIntegerParameter(":idsubcat", novaSubId);

        command.execute();
    }

    /**
     * Lista as receitas do período do filtro, sem acumular os totais.
     */
    public List<Receita> listarFiltradas(@NonNull FiltroReceita filtro) {
        // Setting paid FALSE makes listarComTotais skip all accumulation. Going through
        // listarPorPeriodo keeps the month-by-month split, which also changes the filter's dates.
        filtro.setPaid(Boolean.FALSE);
        return listarPorPeriodo(filtro).second;
    }

    /**
     * Marks the entry as excluded from a date on, without deleting it. The listing clause in
     * listarComTotais keeps showing it in months up to that date. restaurarExclusao clears the
     * mark.
     */
    public void definirDataExclusao(Date dt, long id) {
        String sql = "UPDATE depositos SET data_exclusao = :data WHERE id = :id";

        DbCommand command = getCommand(false);
        command.setSql(sql);

        command.setDateTimeParameter(":data", dt);
        command.setLongParameter(":id", id);

        command.execute();

        BroadcastManager.getInstance().sendTransactionSaved(null);
    }

    /**
     * Lista as receitas e os totais do período do filtro. Quando o período abrange mais de um mês,
     * a consulta é feita mês a mês e os resultados são somados.
     */
    public Pair<TotalFinancas, List<Receita>> listarPorPeriodo(@NonNull FiltroReceita filtro) {
        // Splits the range into calendar months and calls listarComTotais for each, newest first,
        // merging totals into the first result and appending lists in that order. The caller's
        // filter ends with the original start date and the last day of the start month as end
        // date.
        LocalDate inicio = DateUtils.toLocalDate(filtro.getStartDate());
        LocalDate fim = DateUtils.toLocalDate(filtro.getEndDate());

        // A range inside one month takes a single query with the filter as given.
        if (inicio.withDayOfMonth(1).isEqual(fim.withDayOfMonth(1))) {
            return listarComTotais(filtro);
        }

        // First query: from the first of the end month to the end date. For example, the 15th of
        // one month to the 10th two months later runs the 1st–10th of the last month first.
        filtro.setStartDate(fim.withDayOfMonth(1).toDate());
        filtro.setEndDate(fim.toDate());

        Pair<TotalFinancas, List<Receita>> acum = listarComTotais(filtro);
        TotalFinancas total = acum.first;
        List<Receita> depositos = acum.second;

        // Steps back one month. The loop then covers every full month strictly between the start
        // month and the end month, from the first to the last day of each.
        fim = fim.withDayOfMonth(1).minusMonths(1);

        while (fim.isAfter(inicio.withDayOfMonth(1))) {
            filtro.setStartDate(fim.toDate());
            filtro.setEndDate(fim.dayOfMonth().withMaximumValue().toDate());

            Pair<TotalFinancas, List<Receita>> totalInternoPair = listarComTotais(filtro);

            if (depositos != null && total != null && totalInternoPair.first != null && totalInternoPair.second != null) {
                TotalFinancas soma = totalInternoPair.first;
                List<Receita> depositosInternos = totalInternoPair.second;

                TotalFinancas.merge(total, soma);

                depositos.addAll(depositosInternos);
            }

            fim = fim.minusMonths(1);
        }

        // Last query: the start month, from the original start day to the month's last day. This
        // completes the example's 15th-to-month-end piece.
        filtro.setStartDate(inicio.toDate());
        filtro.setEndDate(inicio.dayOfMonth().withMaximumValue().toDate());

        Pair<TotalFinancas, List<Receita>> totalInternoPair = listarComTotais(filtro);
        TotalFinancas soma = totalInternoPair.first;
        List<Receita> depositosInternos = totalInternoPair.second;

        if (depositos != null && total != null && soma != null && depositosInternos != null) {
            TotalFinancas.merge(total, soma);

            depositos.addAll(depositosInternos);
        }

        return Pair.create(total, depositos);
    }

    @Override
    public String getSqlRootPath() {
        return "Receitas";
    }

    @Override
    public List<SuggestionCatSub> getSuggestions(int profileId, boolean[] options) {
        String sql = loadSql("ListarSuggestions");

        // A quarta opção agrupa as sugestões também por conta:
        sql = sql.replace("{group}",
                options[3] ?
                        "GROUP BY descr " + ", conta.id " :
                        "GROUP BY descr ");

        DbCommand command = createCommand(true, sql);

        command.setLocalDateTimeParameter(":datainicio", LocalDate.now().withDayOfMonth(1));
        command.setIntegerParameter(":profile_id", profileId);

        DataReader reader = command.openReader();

        List<SuggestionCatSub> sugestoes = new cicero.minhasfinancas.util.array.ArrayList<>();

        while (reader.read()) {
            SuggestionCatSub sugestao = new SuggestionCatSub();

            sugestao.setDescription(reader.getString("descr"));
            sugestao.setAmount(reader.getDouble("val"));
            sugestao.setKind('R');
            sugestao.setProfileId(reader.getInt("profile_id"));

            String contaNome = reader.getStringOrNull("conta_desc");

            if (!TextUtils.isEmpty(contaNome)) {
                Conta conta = new Conta();
                conta.setDescricao(contaNome);
                conta.setId(reader.getLong("idgan"));
                conta.setSomar(reader.getBoolean("conta_somar"));

                CategoriaConta ctg = new CategoriaConta();
                ctg.setId(reader.getInt("tipo_id"));
                ctg.setNome("tipo_desc");
                ctg.setCor(reader.getInt("tipo_cor"));

                conta.setCategoria(ctg);
                sugestao.setAccount(conta);
            }

            String categoria = reader.getStringOrNull("cat_nome");

            if (!TextUtils.isEmpty(categoria)) {
                CategoriaBase cat = new CategoriaReceita();

                cat.setNome(categoria);
                cat.setId(reader.getInt("cat_id"));
                cat.setCor(reader.getInt("cat_cor"));
                cat.setIconId(reader.getInt("cat_icon"));

                sugestao.setCategory(cat);
            }

            String subcategoria = reader.getStringOrNull("subcat_nome");

            if (!TextUtils.isEmpty(subcategoria)) {
                CategoriaBase sub_cat = new SubcategoriaReceita();

                sub_cat.setNome(subcategoria);
                sub_cat.setId(reader.getInt("subcat_id"));
                sub_cat.setCor(reader.getInt("subcat_cor"));
                sub_cat.setIconId(reader.getInt("subcat_icon"));

                sugestao.setSubcategory(sub_cat);
            }

            sugestoes.add(sugestao);
        }

        reader.close();

        return sugestoes;
    }

    /**
     * Atualiza os dados da receita.
     *
     * @param receita                Receita como estava antes da alteração.
     * @param novaReceita            Receita com os novos dados.
     * @param aplicarParcelasFuturas 1 para atualizar também as parcelas futuras, 2 para as futuras e as
     *                               passadas; zero ou nulo atualiza somente a receita informada.
     * @param updateTime             Data da atualização.
     */
    public void atualizarReceita(
            Receita receita,
            Receita novaReceita,
            Integer aplicarParcelasFuturas,
            Date updateTime) {
        // When a user is signed in and the edit cleared the Drive attachment id, the remote file
        // contents are deleted in the background. fileExists is called with the local path and its
        // result is not used.
        if (UserManager.getInstance().getUser() != null &&
                !TextUtils.isEmpty(receita.getDriveIdAttachment()) &&
                TextUtils.isEmpty(novaReceita.getDriveIdAttachment())) {
            new DeleteDriveFileContentsAsyncTask(App.getInstance(), receita.getDriveIdAttachment()).execute();

            AttachmentsUtil.fileExists(App.getInstance(), receita.getDriveId());
        }

        // A fixed entry keeps the month of its old due date and takes the day of the new one
        // through DateUtils.clampDayOfMonth.
        if (receita.isRecorrenciaFixa()) {
            novaReceita.setDataVencimento(DateUtils.clampDayOfMonth(
                    receita.getDataVencimentoDT(),
                    novaReceita.getDataVencimentoDT().getDayOfMonth()).toDate());
        }

        // A category without a subcategory gets the category's "other" subcategory, created if
        // needed. Both the subcategory and the category ids are read below, as -1 when absent.
        if (novaReceita.getCategoria() != null && novaReceita.getSubcategoria() == null) {
            SubcategoriasReceitas subcategorias = new SubcategoriasReceitas();

            novaReceita.setSubcategoria(
                    CategoriasUtils.getOrCreateOutrosReceitaSubcategory(
                            App.getInstance(),
                            receita.getProfileId(),
                            novaReceita.getIdCategoria(),
                            subcategorias));

            // Releases the helper created only for the subcategory lookup.
            subcategorias.dispose();
        }

        DbCommand command = getCommand(false);

        command.setSql(loadSql("Atualizar"));

        command.setStringParameter(":descricao", novaReceita.getDescricao());
        command.setBooleanParameter(":economia_mensal", novaReceita.isEconomiaMensal());
        command.setIntegerParameter(":profile_id", novaReceita.getProfileId());
        // Receitas fixas não salvam dados de foto aqui:
        command.setStringParameter(":drive_id_photo", novaReceita.isRecorrenciaFixa() ? "" : novaReceita.getDriveIdAttachment());
        command.setStringParameter(":path_photo", novaReceita.isRecorrenciaFixa() ? "" : novaReceita.getDriveId());
        // Receitas fixas mantêm a data original:
        command.setDateTimeParameter(":data", receita.isRecorrenciaFixa() ?
                novaReceita.getDataOriginal() : novaReceita.getDataVencimento());
        command.setDateTimeParameter(":data_efet",
                TransacaoUtil.resolveEffectiveDate(novaReceita, false));
        // O recebimento de receitas fixas não é atualizado aqui:
        command.setBooleanParameter(":recebido",
                !novaReceita.isRecorrenciaFixa() && novaReceita.isEfetivada());
        // For fixed entries the base row keeps its old value and account. The new value reaches
        // the monthly row through the efetivar call below, which writes novaReceita's value.
        command.setDoubleParameter(":valor", receita.isRecorrenciaFixa() ?
                receita.getValor() : novaReceita.getValor());
        // Fixed entries store empty notes in the base row. Their notes are written to the monthly
        // row by efetivar.
        command.setStringParameter(":obs", !receita.isRecorrenciaFixa() ? novaReceita.getObs() : "");
        // Receitas fixas não mudam de conta:
        command.setLongParameter(":idganho", receita.isRecorrenciaFixa() ?
                receita.getIdConta() : novaReceita.getIdConta());
        command.setStringParameter(":recorrencia", novaReceita.getRecorrencia());
        command.setIntegerParameter(":numparcela", novaReceita.getNumeroParcela());
        command.setDateTimeParameter(":data_lanc", novaReceita.getDataLancamento());
        command.setDateTimeParameter(":data_update", updateTime);
        command.setIntegerParameter(":numparcelas", novaReceita.getNumeroParcelas());
        command.setIntegerParameter(":id_categoria", novaReceita.getIdCategoria() != null ? novaReceita.getIdCategoria() : -1);
        command.setIntegerParameter(":id_subcategoria", novaReceita.getIdSubcategoria() != null ? novaReceita.getIdSubcategoria() : -1);
        command.setBooleanParameter(":ef_auto", novaReceita.isEfetivarAutomaticamente());
        command.setBooleanParameter(":ef_inicio_dia", novaReceita.isEfetivarInicioDia());
        command.setBooleanParameter(":somar_total", novaReceita.isSomarTotal());
        command.setIntegerParameter(":intervalo", novaReceita.getIntervalo());
        // Indica se a receita deve ser considerada nas estatísticas:
        command.setBooleanParameter(":considerar_estatistica", !novaReceita.isNaoConsiderarEstatistica());

        // The row updated is chosen by novaReceita's id.
        command.setLongParameter(":id", novaReceita.getId());

        command.execute();

        // Fixed entries get their month row written and a notification sent through efetivar.
        // Installment entries propagate to the group only when the mode is 1 or 2, and mode 2 also
        // updates the past installments.
        if (novaReceita.isRecorrenciaFixa()) {
            efetivar(novaReceita, novaReceita.getDataVencimento(), false);
        } else {
            if (novaReceita.isRecorrenciaParcelada() && aplicarParcelasFuturas != null && aplicarParcelasFuturas > 0) {
                atualizarParcelasFuturas(novaReceita);

                if (aplicarParcelasFuturas == 2) {
                    atualizarParcelasPassadas(novaReceita);
                }
            }
        }

        // Atualiza os saldos das contas:
        ContaSaldoV2 contaSaldoInstance = new ContaSaldoV2();

        LocalDate dataCandidataAntiga = null;

        // Each candidate date is the earlier of the effectivation and due dates for a received
        // entry, or the due date otherwise. For example, due on the 10th and received on the 5th
        // gives the 5th.
        if (receita.isEfetivada() && receita.getDataEfetivacao() != null) {
            dataCandidataAntiga = receita.getDataEfetivacaoDT().isAfter(receita.getDataVencimentoDT())
                    ? receita.getDataVencimentoDT() : receita.getDataEfetivacaoDT();
        } else {
            dataCandidataAntiga = receita.getDataVencimentoDT();
        }

        LocalDate dataCandidataNova = null;

        if (novaReceita.isEfetivada() && novaReceita.getDataEfetivacao() != null) {
            dataCandidataNova = novaReceita.getDataEfetivacaoDT().isAfter(novaReceita.getDataVencimentoDT())
                    ? novaReceita.getDataVencimentoDT() : novaReceita.getDataEfetivacaoDT();
        } else {
            dataCandidataNova = novaReceita.getDataVencimentoDT();
        }

        // Balances are refreshed from the earlier of the old and new candidates. For example, old
        // 5th and new 12th refresh from the 5th, so the removed effect on the old day is
        // recomputed too.
        LocalDate dataInicialAtualizacao = dataCandidataNova.isBefore(dataCandidataAntiga) ?
                dataCandidataNova : dataCandidataAntiga;

        // The first refresh is for the old account.
        contaSaldoInstance.refreshAccountBalances(
                dataInicialAtualizacao,
                receita.getIdConta(),
                null,
                ContaSaldoV2.Atualizacao.Receitas);

        if (receita.getIdConta() != novaReceita.getIdConta()) {
            // Se a conta foi alterada, vamos aplicar a atualização no saldo da nova conta também:
            contaSaldoInstance.refreshAccountBalances(
                    novaReceita.getDataReferenciaDT(),
                    novaReceita.getIdConta(),
                    null,
                    ContaSaldoV2.Atualizacao.Receitas);
        }

        // Releases the balance helper after both refreshes.
        contaSaldoInstance.dispose();

        BroadcastManager.getInstance().sendTransactionSaved(novaReceita);
    }

    /**
     * Salva a efetivação da receita e notifica a alteração.
     *
     * @param receita      Receita a ser efetivada.
     * @param dateParaSave Data da atualização.
     * @param salvarTudo   Em receitas parceladas, aplica a efetivação a todas as parcelas da origem.
     */
    public synchronized void efetivar(Receita receita,
                                      Date dateParaSave,
                                      boolean salvarTudo) {
        // Always notifies. salvar calls salvarEfetivacao directly with notification off.
        salvarEfetivacao(receita, dateParaSave, salvarTudo, true);
    }

    /**
     * Writes the received state of one entry. Non-fixed entries are updated in depositos, for one
     * row or for the whole installment group. Fixed entries get their month row written through
     * SalvarDadosDepositoMensal. The method is synchronized, so calls on the same instance run one
     * at a time.
     */
    public synchronized void salvarEfetivacao(Receita receita,
                                              Date dateParaSave,
                                              boolean salvarTudo,
                                              boolean notificarTransacao) {
        String atrasoReceita = App.getInstance().getString(R.string.atraso_recebimento);

        String obs = receita.getObs();

        // getObs() must not be null here. For an entry that is not received, everything from the
        // late-payment marker on is cut and the rest is trimmed.
        if (!receita.isEfetivada() && obs.contains(atrasoReceita)) {
            // Remove a marcação de atraso das observações de receitas não recebidas:
            receita.setObs(obs.substring(0, obs.indexOf(atrasoReceita)).trim());
        }

        DbCommand command = getCommand(false);

        if (!receita.isRecorrenciaFixa()) {
            // With salvarTudo on an installment entry, the WHERE clause uses idorigem and the id
            // bound below is the origin. Otherwise both use the entry's own id. Both forms also
            // clear data_recebimento.
            if (salvarTudo && receita.isRecorrenciaParcelada()) {
                command.setSql("UPDATE depositos set data_update = :data_update, " +
                        "recebido = :recebido, data_efetivacao = :data_efet, " +
                        "data_recebimento = null, obs = :obs WHERE idorigem = :id");
            } else {
                command.setSql("UPDATE depositos set data_update = :data_update, " +
                        "recebido = :recebido, data_efetivacao = :data_efet, " +
                        "data_recebimento = null, obs = :obs WHERE id = :id");
            }

            command.setStringParameter(":obs", receita.getObs());
            command.setLongParameter(":id", (salvarTudo && receita.isRecorrenciaParcelada()) ?
                    receita.getIdOrigem() : receita.getId());
            command.setDateTimeParameter(":data_update", dateParaSave);
            command.setDateTimeParameter(
                    ":data_efet", TransacaoUtil.resolveEffectiveDate(receita, false));
            command.setBooleanParameter(":recebido", receita.isEfetivada());
        } else {
            // The month row receives value, attachment path, due day, notes, account and status.
            // excluido_mes is written as 'N', so saving a month also clears a month deletion.
            // resolveEffectiveDate is called with true for monthly rows.
            command.setSql(loadSql("SalvarDadosDepositoMensal"));
            command.setDoubleParameter(":valor", receita.getValor());
            command.setStringParameter(":path_photo", receita.getDriveId());
            // Sempre o primeiro dia do mês:
            command.setLocalDateTimeParameter(":data", DateUtils.clampDay(dateParaSave, 1));
            command.setIntegerParameter(":dia_venc", DateUtils.getDayOfMonth(receita.getDataVencimento()));
            command.setStringParameter(":obs", receita.getObs());
            command.setLongParameter(":iddep", receita.getId());
            command.setStringParameter(":excluido_mes", "N");
            command.setLongParameter(":id_conta", receita.getIdConta());
            command.setDateTimeParameter(":data_efetivacao",
                    TransacaoUtil.resolveEffectiveDate(receita, true));
            command.setBooleanParameter(":recebido", receita.isEfetivada());
        }

        command.execute();

        // While DatabaseUpdater reports an update in progress, balances and notifications are
        // skipped. The notification also needs an active app and notificarTransacao set.
        if (!DatabaseUpdater.isUpdating()) {
            // Atualiza os saldos para refletir a efetivação do depósito:
            ContaSaldoV2 contaSaldoInstance = new ContaSaldoV2();

            contaSaldoInstance.applyRevenueChange(receita);

            contaSaldoInstance.dispose();

            if (App.getInstance().isActive() && notificarTransacao)
                BroadcastManager.getInstance().sendTransactionSaved(receita);
        }
    }

    /**
     * Marca o registro atual de uma receita como excluido para este mês.
     *
     * @param idReceita ID da receita
     */
    public void marcarExcluidoMes(long idReceita, Date data) {
        DbCommand command = getCommand(false);

        String sql = loadSql("AtualizarExcluidoMes");

        command.setSql(sql);

        command.setLongParameter(":iddep", idReceita);
        command.setDateTimeParameter(":data", data);

        command.execute();

        BroadcastManager.getInstance().sendTransactionSaved(null);
    }

    public void atualizarSubcategoriaPorCategoria(int categoria, int subcategoria) {
        // Both ids are concatenated into the SQL. There is no profile condition, so every row with
        // that category id gets the new subcategory.
        executeCommand(false, "update depositos set id_subcategoria = "
                + subcategoria + " where id_categoria = " + categoria);
    }

    /**
     * Restaura um registro previamente excluido.
     *
     * @param id Id do registro do depósito.
     */
    public void restaurarExclusao(long id) {
        // Clears data_exclusao set by definirDataExclusao, so the entry shows again in all months.
        DbCommand command = getCommand(false);

        String sql = "UPDATE depositos SET data_exclusao = null WHERE id = :id";

        command.setSql(sql);

        command.setLongParameter(":id", id);

        command.execute();

        BroadcastManager.getInstance().sendTransactionSaved(null);
    }

    /**
     * Atualiza somente o valor da receita.
     *
     * @param receita           Receita a ser atualizada.
     * @param novoValor         Novo valor.
     * @param atualizarParcelas Em receitas parceladas, aplica o valor também às parcelas seguintes.
     * @param dividirNoMes      Em receitas fixas, altera só o mês informado; do contrário, também os meses seguintes.
     * @param dataMes           Data do mês alterado.
     */
    public void atualizarValor(Receita receita,
                               double novoValor,
                               boolean atualizarParcelas,
                               boolean dividirNoMes,
                               Date dataMes) {
        // Changes a value in a way that depends on the recurrence. Fixed entries update their
        // month rows, installment entries can update later installments, and non-fixed entries
        // always update their own row. Balances are then adjusted through applyRevenueUpdate.
        DbCommand comando = getCommand(false);

        if (receita.isRecorrenciaFixa()) {
            String sql = loadSql("SalvarDadosDepositoMensal");

            comando.setSql(sql);
            comando.setDoubleParameter(":valor", novoValor);
            comando.setStringParameter(":path_photo", receita.getDriveId());
            // Sempre o primeiro dia do mês:
            comando.setLocalDateTimeParameter(":data", DateUtils.clampDay(dataMes, 1));
            comando.setIntegerParameter(":dia_venc", DateUtils.getDayOfMonth(receita.getDataVencimento()));
            comando.setLongParameter(":iddep", receita.getId());
            comando.setStringParameter(":obs", receita.getObs());
            comando.setStringParameter(":excluido_mes", "N");
            comando.setLongParameter(":id_conta", receita.getIdConta());
            comando.setDateTimeParameter(":data_efetivacao",
                    TransacaoUtil.resolveEffectiveDate(receita, true));
            comando.setBooleanParameter(":recebido", receita.isEfetivada());

            comando.execute();

            // Confining the change to one month writes a row for the next month with the old
            // value, but only when that month has no row yet. The count compares by start of
            // month, and an existing next-month row is left untouched.
            if (dividirNoMes) {
                Date proximoMes = DateUtils.toLocalDate(dataMes)
                        .plusMonths(1).toDate();

                comando = createCommand(false,
                        "SELECT count(iddep) FROM deposito_mensal WHERE iddep = :id AND " +
                                "date(data, 'start of month') = date(:data, 'start of month')");

                comando.setLongParameter(":id", receita.getId());
                comando.setDateTimeParameter(":data", proximoMes);

                // O mês seguinte mantém o valor anterior:
                if (comando.getInteger() == 0) {
                    // The counting command is reused with the SalvarDadosDepositoMensal SQL. The
                    // next month gets an empty photo path, empty notes, no effectivation date and
                    // status 'N'.
                    comando.setSql(sql);
                    comando.setStringParameter(":path_photo", "");
                    comando.setDoubleParameter(":valor", receita.getValor());
                    // Sempre o primeiro dia do mês:
                    comando.setLocalDateTimeParameter(":data", DateUtils.clampDay(proximoMes, 1));
                    comando.setIntegerParameter(":dia_venc", DateUtils.getDayOfMonth(receita.getDataVencimento()));
                    comando.setLongParameter(":iddep", receita.getId());
                    comando.setStringParameter(":obs", "");
                    comando.setStringParameter(":excluido_mes", "N");
                    comando.setLongParameter(":id_conta", receita.getIdConta());
                    comando.setNullDateTimeParameter(":data_efetivacao");
                    comando.setStringParameter(":recebido", "N");

                    comando.execute();
                }
            } else {
                // Without confinement, the new value is copied to every month row after dataMes.
                comando = createCommand(false,
                        "update deposito_mensal set valor = :valor WHERE iddep = :id AND " +
                                "date(data, 'start of month') > :data");

                comando.setDoubleParameter(":valor", novoValor);
                comando.setDateTimeParameter(":data", dataMes);
                comando.setLongParameter(":id", receita.getId());

                comando.execute();
            }
        }

        if (receita.isRecorrenciaParcelada() && atualizarParcelas) {
            comando = getCommand(false);

            // Installments numbered above this one in the same group get the new value. For
            // example, editing installment 2 of 5 changes 3, 4 and 5. The row itself is handled
            // below.
            String sql = "UPDATE depositos SET valor = :valor WHERE numParcela > :numParcela " +
                    "AND idOrigem = :idOrigem";

            comando.setSql(sql);
            comando.setDoubleParameter(":valor", novoValor);
            comando.setLongParameter(":idOrigem", receita.getIdOrigem());
            comando.setIntegerParameter(":numParcela", receita.getNumeroParcela());

            comando.execute();
        }

        if (!receita.isRecorrenciaFixa()) {
            // Every non-fixed entry, installment or not, has its own row updated here.
            String sql = "UPDATE depositos SET valor = :valor WHERE id = :id";

            comando.setSql(sql);
            comando.setDoubleParameter(":valor", novoValor);
            comando.setLongParameter(":id", receita.getId());

            comando.execute();
        }

        ContaSaldoV2 contaSaldoInstance = new ContaSaldoV2();
        contaSaldoInstance.applyRevenueUpdate(receita);

        contaSaldoInstance.dispose();

        BroadcastManager.getInstance().sendTransactionSaved(receita);
    }

    /**
     * Inserts a new entry through the Salvar template. For a fixed entry that started before the
     * current month, it also writes month rows up to the current month. It then drops the matching
     * suggestion, updates balances and notifies.
     */
    public void salvar(Receita receita) {
        if (receita.getProfileId() <= 0)
            throw new RuntimeException("Profile ID is required");

        // An entry without an origin gets getNextId() as both id and origin, so it heads its own
        // group. Entries that already carry an origin keep it and their current id.
        if (receita.getIdOrigem() == null || receita.getIdOrigem() <= 0) {
            receita.setId(getNextId());
            receita.setIdOrigem(receita.getId());
        }

        String sql = loadSql("Salvar");

        DbCommand command = getCommand(false);

        command.setSql(sql);

        command.setBooleanParameter(":economia_mensal", receita.isEconomiaMensal());
        command.setStringParameter(":descricao", receita.getDescricao());
        command.setIntegerParameter(":profile_id", receita.getProfileId());
        command.setStringParameter(":local", receita.getLocal());
        command.setDoubleParameter(":valor", receita.getValor());
        command.setDateTimeParameter(":data", receita.getDataVencimento());
        command.setDateTimeParameter(":data_lanc", receita.getDataLancamento());
        command.setLongParameter(":idganho", receita.getIdConta());
        command.setStringParameter(":recorrencia", receita.getRecorrencia());
        command.setBooleanParameter(":ef_auto", receita.isEfetivarAutomaticamente());
        command.setBooleanParameter(":ef_inicio_dia", receita.isEfetivarInicioDia());
        command.setBooleanParameter(":considerar_estatistica", !receita.isNaoConsiderarEstatistica());
        command.setIntegerParameter(":numparcela", receita.getNumeroParcela());
        command.setIntegerParameter(":numparcelas", receita.getNumeroParcelas());
        command.setLongParameter(":idorigem", receita.getIdOrigem());
        command.setIntegerParameter(":id_categoria", receita.getIdCategoria() != null ? receita.getIdCategoria() : -1);
        command.setIntegerParameter(":id_subcategoria", receita.getIdSubcategoria() != null ? receita.getIdSubcategoria() : -1);
        // Fixed entries store no notes or photo path in the base row, as in atualizarReceita.
        command.setStringParameter(":obs", receita.isRecorrenciaFixa() ?
                "" : receita.getObs());
        // data_update is set to the due date.
        command.setDateTimeParameter(":data_update", receita.getDataVencimento());
        command.setBooleanParameter(":somar_total", receita.isSomarTotal());

        command.setDateTimeParameter(":data_efet",
                TransacaoUtil.resolveEffectiveDate(receita, false));

        // O recebimento de receitas fixas é registrado pela efetivação de cada mês:
        command.setBooleanParameter(":recebido",
                !receita.isRecorrenciaFixa() && receita.isEfetivada());

        command.setIntegerParameter(":intervalo", receita.getIntervalo());

        // Informação não existe em atualizações:
        command.setLongParameter(":id_orig_parcial", receita.getIdOriginouParcial());
        command.setDateTimeParameter(":dt_orig_parcial", receita.getVencimentoOriginouParcial());

        command.setStringParameter(":path_photo", receita.isRecorrenciaFixa() ?
                "" : receita.getDriveId());

        command.execute();

        // The loop below overwrites the due date. It is put back before the balance update so the
        // balance starts from the real first due date.
        Date originalDateTime = receita.getDataVencimento();

        // Receita fixa iniciada em mês anterior: registra a efetivação de cada mês até o atual.
        if (receita.isRecorrenciaFixa() && LocalDate.now().withDayOfMonth(1)
                .isAfter(receita.getDataVencimentoDT().withDayOfMonth(1))) {
            // Walks from the first due month to the current month. Earlier months are marked
            // received, and the current month only when its due day has arrived. For example,
            // started on the 10th three months back with today the 5th: three months received,
            // current pending.
            LocalDate mes = receita.getDataVencimentoDT();
            Date efetivacao = TransacaoUtil.resolveEffectiveDate(receita, true);

            LocalDate dataEfetivacao = efetivacao != null ?
                    DateUtils.toLocalDate(efetivacao) : mes;

            // The effectivation date is moved into the start month and then advances one month per
            // pass, alongside the due date.
            dataEfetivacao = dataEfetivacao.withMonthOfYear(
                    mes.getMonthOfYear());

            LocalDate hoje = LocalDate.now();

            LocalDate mesAtual = receita.getDataVencimentoDT()
                    .withYear(hoje.getYear())
                    .withMonthOfYear(hoje.getMonthOfYear());

            while (mes.isBefore(mesAtual) || mes.isEqual(mesAtual)) {
                receita.setDataVencimento(mes.toDate());
                receita.setDataEfetivacao(dataEfetivacao.toDate());

                // No mês atual, a receita só fica recebida se a data já chegou:
                if (mes.isEqual(mesAtual)) {
                    receita.setEfetivada(mes.isBefore(new LocalDate())
                            || new LocalDate().isEqual(mes));
                } else {
                    receita.setEfetivada(true);
                }

                // Each month row gets the first of its month as update date. Notification is off
                // here and sent once at the end instead.
                salvarEfetivacao(receita, mes.withDayOfMonth(1).toDate(), false, false);

                mes = mes.plusMonths(1);
                dataEfetivacao = dataEfetivacao.plusMonths(1);
            }
        }

        // Removes the stored suggestion with this description and kind 'R' for the profile.
        Suggestions.deleteSuggestion(receita.getProfileId(), receita.getDescricao(), 'R');

        // try-with-resources closes the balance helper after the update.
        try (ContaSaldoV2 contaSaldoInstance = new ContaSaldoV2()) {
            receita.setDataVencimento(originalDateTime);

            contaSaldoInstance.updateRevenueBalance(receita);
        }

        if (App.getInstance().isActive()) {
            BroadcastManager.getInstance().sendTransactionSaved(receita);
        }
    }

    public Receita buscarPorId(long id, Date limiteReferencia) {
        // Plain lookup without the installment totals.
        return buscarComTotais(id, limiteReferencia, false);
    }

    /**
     * Stores the Drive attachment id. For fixed entries the month row is matched by exact equality
     * of data with the due date, and for others the base row by id.
     */
    public void atualizarDriveIdFoto(Receita r) {
        DbCommand command = getCommand(false);

        if (r.isRecorrenciaFixa()) {
            command.setSql("UPDATE deposito_mensal SET drive_id_photo = :drive_id_photo WHERE iddep = :id AND data = :data");
            command.setDateTimeParameter(":data", r.getDataVencimento());
        } else {
            command.setSql("UPDATE depositos SET drive_id_photo = :drive_id_photo WHERE id = :id");
        }

        command.setStringParameter(":drive_id_photo", r.getDriveIdAttachment());
        command.setLongParameter(":id", r.getId());

        command.execute();
    }

    public void atualizarNumParcelas(long idOrigem) {
        DbCommand command = getCommand(false);

        // Sets numParcelas on every row of the group to the number of rows in it. For example,
        // after two of ten installments are deleted, each remaining row holds 8.
        String sql = "update depositos set numParcelas = " +
                "(select count(numParcelas) from depositos where idOrigem= :idOrigem group by idOrigem) " +
                "where idOrigem = :idOrigem";

        command.setSql(sql);
        command.setLongParameter("idOrigem", idOrigem);

        command.execute();
    }

    /**
     * Atualiza o path da foto para receitas mensais ou recorrentes.
     *
     * @param dep Receita com o novo path da foto.
     */
    public void atualizarFoto(Receita dep) {
        // A fixed entry writes its whole month row again with the new path. The value, notes,
        // status and effectivation date are also written, and excluido_mes becomes 'N'. Other
        // entries change only path_photo.
        if (dep.isRecorrenciaFixa()) {
            DbCommand cmd = createCommand(false, loadSql("SalvarDadosDepositoMensal"));
            cmd.setDoubleParameter(":valor", dep.getValor());
            cmd.setStringParameter(":path_photo", dep.getDriveId());
            // Sempre o primeiro dia do mês:
            cmd.setLocalDateTimeParameter(":data", DateUtils.clampDay(dep.getDataVencimento(), 1));
            cmd.setIntegerParameter(":dia_venc", DateUtils.getDayOfMonth(dep.getDataVencimento()));
            cmd.setLongParameter(":iddep", dep.getId());
            cmd.setStringParameter(":obs", dep.getObs());
            cmd.setStringParameter(":excluido_mes", "N");
            cmd.setLongParameter(":id_conta", dep.getIdConta());
            cmd.setDateTimeParameter(":data_efetivacao",
                    TransacaoUtil.resolveEffectiveDate(dep, true));
            cmd.setBooleanParameter(":recebido", dep.isEfetivada());
            cmd.execute();
        } else {
            DbCommand command = createCommand(false, "UPDATE depositos SET path_photo = :path_photo WHERE id = :id");
            command.setStringParameter(":path_photo", dep.getDriveId());
            command.setLongParameter(":id", dep.getId());
            command.execute();
        }
    }

    /**
     * Busca uma receita pelo id.
     *
     * @param id                  Id do depósito.
     * @param dataReferencia      Data usada como início do período da consulta.
     * @param considerarConsultas Em receitas parceladas, calcula também os totais recebido e pendente das parcelas.
     * @return A receita encontrada ou nulo.
     */
    public Receita buscarComTotais(long id, Date dataReferencia, boolean considerarConsultas) {
        DbCommand command = getCommand(true);

        // Reads with the VENCIMENTO reference and binds only :datainicio. The id is concatenated
        // into the WHERE clause.
        String sql = loadSql("Listar") + " WHERE iddeposito = " + id;

        sql = sql.replace("{param_data_referencia}",
                loadSql("DataReferenciaReceitas.sql"));

        command.setStringParameter(":data_referencia", Filtro.DataReferencia.VENCIMENTO.getId());

        command.setDateTimeParameter(":datainicio", dataReferencia);

        command.setSql(sql);

        DataReader reader = command.openReader();

        Receita entrada = null;

        if (reader.read()) {
            entrada = this.readReceitaCompleta(reader);
        }

        reader.close();

        // Installment entries asked for totals run two more SUM queries over their group: status 1
        // for received, 2 for pending.
        if (entrada != null && entrada.isRecorrenciaParcelada() && considerarConsultas) {
            entrada.setTotalRecebido(
                    somarValorPorStatus(entrada.getIdOrigem(), 1));

            entrada.setTotalPendente(
                    somarValorPorStatus(entrada.getIdOrigem(), 2));
        }

        return entrada;
    }

    /**
     * Busca uma receita pelo id considerando o mês atual.
     *
     * @param id Id do depósito.
     * @return A receita encontrada ou nulo.
     */
    public Receita buscarAtual(long id) {
        DbCommand command = getCommand(true);

        // Desconsidera receitas fixas que ainda não começaram no mês de referência:
        String sql = loadSql("Listar") + " where (depositos.recorrencia != 'M' " +
                "OR date(depositos.data, 'start of month') <= date(dt, 'start of month'))  " +
                "and iddeposito = " + id;

        sql = sql.replace("{param_data_referencia}",
                loadSql("DataReferenciaReceitas.sql"));

        command.setStringParameter(":data_referencia", Filtro.DataReferencia.VENCIMENTO.getId());

        // Binds today and the last day of the current month as the query period.
        LocalDate dataReferencia = LocalDate.now();

        command.setSql(sql);
        command.setDateTimeParameter(":datainicio", dataReferencia.toDate());
        command.setDateTimeParameter(":datatermino", DateUtils.lastDayOfMonthDate(dataReferencia.toDate()).toDate());

        DataReader reader = command.openReader();

        Receita entrada = null;

        if (reader.read()) {
            entrada = this.readReceitaCompleta(reader);
        }

        reader.close();

        return entrada;
    }

    public boolean existeNaTabela(String rec_campo_id, DataParameter.DbType dbtype) {
        // Delegates to the base addColumn for the deposito_mensal table and returns its result.
        return super.addColumn("deposito_mensal", rec_campo_id, dbtype);
    }

    /**
     * Deletes an entry. Month-only deletion writes the fixed entry's month row with excluido_mes
     * set and returns without touching balances or notifying. Full deletion removes the row, moves
     * the installment origin when needed, refreshes balances and notifies while the app is active.
     */
    public void excluir(Receita receita, boolean mensal) {
        // A exclusão só do mês vale apenas para receitas fixas:
        if (mensal && !receita.isRecorrenciaFixa()) {
            return;
        }

        // As in atualizarReceita, the Drive contents are deleted in the background only when a
        // user is signed in. The fileExists result is not used.
        if (!TextUtils.isEmpty(receita.getDriveIdAttachment()) && UserManager.getInstance().getUser() != null) {
            new DeleteDriveFileContentsAsyncTask(App.getInstance(), receita.getDriveIdAttachment()).execute();

            AttachmentsUtil.fileExists(App.getInstance(), receita.getDriveId());
        }

        DbCommand command = getCommand(false);
        String sql;

        // Removendo somente do depósito mensal:
        if (mensal) {
            // The month row keeps its value, notes and status and gets excluido_mes true.
            sql = loadSql("SalvarDadosDepositoMensal");

            command.setSql(sql);
            command.setDoubleParameter(":valor", receita.getValor());
            command.setStringParameter(":path_photo", receita.getDriveId());
            // Sempre o primeiro dia do mês:
            command.setLocalDateTimeParameter(":data", DateUtils.clampDay(receita.getDataVencimento(), 1));
            command.setIntegerParameter(":dia_venc", DateUtils.getDayOfMonth(receita.getDataVencimento()));
            command.setStringParameter(":obs", receita.getObs());
            command.setLongParameter(":iddep", receita.getId());
            command.setBooleanParameter(":excluido_mes", true);
            command.setLongParameter(":id_conta", receita.getIdConta());
            command.setDateTimeParameter(":data_efetivacao",
                    TransacaoUtil.resolveEffectiveDate(receita, true));
            command.setBooleanParameter(":recebido", receita.isEfetivada());

            command.execute();

            return;
        }

        command = getCommand(false);

        sql = loadSql("Excluir") + " where id = :id";

        command.setSql(sql);
        command.setLongParameter(":id", receita.getId());

        command.execute();

        // Ao excluir a parcela de origem, a parcela mais antiga restante passa a ser a origem das demais:
        if (receita.isRecorrenciaParcelada() && receita.getId() == receita.getIdOrigem()) {
            command = getCommand(true);
            command.setSql("select id from depositos where idorigem = :idorigem order by data asc limit 1");
            command.setLongParameter(":idorigem", receita.getIdOrigem());

            Integer idNovaOrigem = command.getInteger();

            if (idNovaOrigem != null) {
                command = createCommand(false,
                        "update depositos set idorigem = :id where idorigem = :idorigem");
                command.setIntegerParameter(":id", idNovaOrigem);
                command.setLongParameter(":idorigem", receita.getIdOrigem());
                command.execute();
            }
        }

        try (ContaSaldoV2 contaSaldoInstance = new ContaSaldoV2()) {
            // Receitas fixas atualizam os saldos a partir da data original:
            if (receita.isRecorrenciaFixa()) {
                // For fixed entries balances are refreshed from the original date; other entries
                // go through recalculateRevenueBalance.
                contaSaldoInstance.refreshAccountBalances(
                        LocalDate.fromDateFields(receita.getDataOriginal()),
                        receita.getIdConta(),
                        null,
                        ContaSaldoV2.Atualizacao.Receitas);
            } else {
                contaSaldoInstance.recalculateRevenueBalance(receita);
            }
        }

        if (App.getInstance().isActive())
            BroadcastManager.getInstance().sendTransactionDeleted(receita);
    }

    public void excluirParcelas(int parcelaOrigem, long idOrigem) {
        // Deletes exactly one installment number of a group. Unlike excluir, it neither refreshes
        // balances nor notifies.
        DbCommand command = getCommand(false);

        String sql = loadSql("Excluir") + " WHERE idorigem = " + idOrigem + " " +
                "AND numparcela = " + parcelaOrigem;

        command.setSql(sql);

        command.execute();
    }

    public void excluirPorOrigem(long id) {
        // Deletes the whole installment group. The notification carries no entry and is sent only
        // while the app is active.
        String sql = loadSql("Excluir") + " where idorigem = :id";

        DbCommand command = getCommand(false);
        command.setSql(sql);
        command.setLongParameter(":id", id);

        command.execute();

        if (App.getInstance().isActive())
            BroadcastManager.getInstance().sendTransactionDeleted(null);
    }

    /**
     * Saves the changes made to this receita only.
     */
    public void atualizar(Receita receita) {
        // Passes the same object as old and new, so the fixed-entry branches of atualizarReceita
        // read "old" values from it. With a null mode, nothing is pushed to other installments;
        // the update time is now.
        atualizarReceita(receita, receita, null, new Date());
    }
}
