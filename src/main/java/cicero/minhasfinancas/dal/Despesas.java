package cicero.minhasfinancas.dal;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.base.DataAccessLayerBase;
import cicero.minhasfinancas.data.DataParameter;
import cicero.minhasfinancas.data.DataReader;
import cicero.minhasfinancas.data.DatabaseUpdater;
import cicero.minhasfinancas.data.DbCommand;
import cicero.minhasfinancas.drive.DeleteDriveFileContentsAsyncTask;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.entity.CategoriaConta;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.CategoriaValor;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.User;
import cicero.minhasfinancas.entity.contracts.SuggestionCollection;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.entity.filtro.FiltroEstatisticas;
import cicero.minhasfinancas.entity.system.SuggestionCatSub;
import cicero.minhasfinancas.entity.system.TotalFinancas;
import cicero.minhasfinancas.manager.UserManager;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.util.ArraysUtil;
import cicero.minhasfinancas.util.FiltroUtil;
import cicero.minhasfinancas.util.Holder;
import cicero.minhasfinancas.util.Objects;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.array.ArrayList;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.finances.AttachmentsUtil;
import cicero.minhasfinancas.util.finances.CartoesCreditoUtil;
import cicero.minhasfinancas.util.finances.DespesaUtilities;
import cicero.minhasfinancas.util.finances.TransacaoUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * Classe que faz a leitura de todos os dados relacionados ao registros da tabela de Despesas
 */

public class Despesas extends DataAccessLayerBase implements SuggestionCollection {

    public Despesas() {
        super("gasto");
    }

    /**
     * Lista o ID e a data de todas as parcelas de uma origem
     *
     * @param idOrigem   ID da origem das parcelas
     * @param numParcela Se informado, traz apenas as parcelas posteriores a esse número
     * @return Pares de ID e data
     */
    private List<Pair<Long, Date>> loadInstallmentDates(long idOrigem, Integer numParcela) {
        DbCommand command = createCommand(false, "SELECT id, data from gasto WHERE idorigem = :idorigem" +
                (numParcela != null ? " AND numparcela > :numparcela" : ""));
        command.setLongParameter(":idorigem", idOrigem);
        command.setIntegerParameter(":numparcela", numParcela);

        DataReader reader = command.openReader();
        List<Pair<Long, Date>> items = new ArrayList<>();

        while (reader.next()) {
            items.add(Pair.create(reader.getLong("id"), reader.getDate("data")));
        }

        reader.close();
        return items;
    }

    /**
     * Lista todas as compras de forma agrupada ou não, dentro de um período específico.
     *
     * @param filtro Opções a serem usadas na consulta
     * @return Totais e despesas
     */
    private synchronized Pair<TotalFinancas, List<Despesa>> queryFiltered(@NonNull FiltroDespesa filtro) {
        List<Despesa> despesas = new ArrayList<>();
        // A filter without a date reference is treated as by effective date. Line 336 sets the
        // same parameter again, using "E" when the reference is null.
        Filtro.DataReferencia dataReferencia = filtro.getDateReference() == null ? Filtro.DataReferencia.EFETIVACAO : filtro.getDateReference();
        // A null paid flag is set to true, so totals are accumulated unless the caller has turned
        // them off.
        if (filtro.getPaid() == null) {
            filtro.setPaid(true);
        }

        // Prepara a consulta e atualiza os parâmetros
        DbCommand command = getCommand(true);
        String sql = loadSql(filtro.isShowFixed() ? "ListarAgruparCartoes" : "Listar")
                .replace("{param_data_referencia}", loadSql("DataReferenciaDespesas.sql"));
        command.setStringParameter(":data_referencia", dataReferencia.getId());

        String innerJoin = "";

        StringBuilder sb = new StringBuilder();

        String where;
        if (filtro.isShowFuture()) {
            where = " WHERE (ifnull(gsf_valor.excluido_mes,'N') = 'N' AND st = 'pd' AND (a.data_exclusao IS NULL OR " +
                    "                           date(strftime('%Y-%m-01',:datainicio)) <= " +
                    "                           date(strftime('%Y-%m-01', a.data_exclusao)))) ";

            // Período de hoje até a antecedência configurada
            filtro.setStartDate(LocalDate.now().toDate());
            // In "future" mode the filter's own dates are replaced: the range runs from today to
            // now plus the ANTECEDENCIA_DESPESAS preference in days (default "3"). A non-numeric
            // preference makes parseInt throw.
            filtro.setEndDate(LocalDateTime.now().plusDays(Integer.parseInt(Prefs.getString("ANTECEDENCIA_DESPESAS", "3"))).toDate());
        } else {
            where = "WHERE (a.recorrencia != 'F' OR date(a.data, 'start of month') <= date(dt, 'start of month'))  " +
                    " AND (a.data_exclusao IS NULL OR  date(strftime('%Y-%m-01',:datainicio)) <=  date(strftime('%Y-%m-01', a.data_exclusao))) ";
        }

        where += " AND " + "id_profile = " + FiltroUtil.resolveProfileId(filtro);

        if (filtro.getAccountId() != null && filtro.getAccountId() > 0) {
            command.setLongParameter(":id_filtro", filtro.getAccountId());
            innerJoin = " left join filtros_contas fc on fc.id_filtro = :id_filtro " +
                    " left join filtros_cartoes fct on fct.id_filtro = :id_filtro " +
                    " left join filtros_categorias fcg on fcg.id_filtro = :id_filtro ";

            where += " AND (fc.id_conta IS NULL OR fc.id_conta = idgandesc)";
            where += " AND (fct.id_cartao IS NULL OR fct.id_cartao = card_id)";
            where += " AND (fcg.id_subcategoria IS NULL OR (fcg.id_categoria = catmap.id_categoria AND fcg.id_subcategoria = catmap.id_subcategoria))";

        }

        String groupCartao = "";
        String groupNaoCartao = "";

        // Reversed expenses are dropped by this subquery, and so are rows whose value is zero or
        // negative.
        if (filtro.getOriginIdOrNull())
            where += " AND a.id not in (select estornos.id_despesa_estornada from gasto as estornos where estornos.id_despesa_estornada = a.id) AND val > 0 ";

        // Traz os gastos conforme o texto informado
        if (!TextUtils.isEmpty(filtro.getSearchText())) {
            where += " AND (lower(ifnull(gsf.obs, a.obs)) GLOB " + DataParameter.buildGlobPattern(filtro.getSearchText()) +
                    " OR lower(('#' || replace(a.local, ' ', ''))) GLOB " + DataParameter.buildGlobPattern(filtro.getSearchText()) + ")";
        }

        String having = null;
        // Filtra conforme a busca global
        if (!TextUtils.isEmpty(filtro.getSearchValue())) {
            if (!filtro.isSearchDescriptionOnly()) {
                having = " WHERE (lower(descr) GLOB " + DataParameter.buildGlobPattern(filtro.getSearchValue()) +
                        " OR val LIKE " + DataParameter.buildLikePattern(filtro.getSearchValue()) +
                        " OR lower(obs) GLOB " + DataParameter.buildGlobPattern(filtro.getSearchValue()) +
                        " OR lower(local) GLOB " + DataParameter.buildGlobPattern(filtro.getSearchValue()) +
                        " OR lower(card_nome) GLOB " + DataParameter.buildGlobPattern(filtro.getSearchValue()) +
                        " OR (num_cats = 1 AND lower(cat_nome) GLOB " + DataParameter.buildGlobPattern(filtro.getSearchValue()) + ")" +
                        " OR lower(subcat_nome) GLOB " + DataParameter.buildGlobPattern(filtro.getSearchValue()) +
                        " OR lower(conta_desc) GLOB " + DataParameter.buildGlobPattern(filtro.getSearchValue()) + ") ";
            } else {
                where += " AND lower(a.descricao) GLOB " + DataParameter.buildGlobPattern(filtro.getSearchValue()) + " ";
            }

        }

        // Traz os gastos da categoria selecionada
        if (filtro.getCategoryId() != null) {
            where += " AND catmap.id_categoria = " + filtro.getCategoryId();

            if (filtro.getSubcategoryId() != null) {
                where += " AND catmap.id_subcategoria = " + filtro.getSubcategoryId();
            }
        }

        if (filtro.getYearFilter() != null) {
            where += " AND card_id =  " + filtro.getYearFilter();
        }

        if (filtro.isShowVariable())
            where += " AND card_id > 0 ";

        // Apenas declarações mensais.
        if (filtro.isOnlyEconomiaMensal()) {
            where += " AND economia_mensal = 'S' ";
        }

        // Traz os gastos com a recorrência informada
        if (!TextUtils.isEmpty(filtro.getRecurrence())) {
            String recorrencia = filtro.getRecurrence();
            // The filter codes and the stored codes do not match. Filter "M" is sent to the query
            // as "F", and filter "P" as "M".
            if (recorrencia.equals("M"))
                recorrencia = "F";
            else if (recorrencia.equals("P"))
                recorrencia = "M";

            where += " AND rec = '" + recorrencia + "'";
        }

        // Filtro de status
        boolean filterByStatus = !TextUtils.isEmpty(filtro.getType())
                && !filtro.getType().equals("T") && filtro.isShowTransfers();
        String ordenacao = "";

        // Verifica se as despesas vencidas serão consideradas para o filtro
        if (filtro.getEndDate() != null && filtro.getStartDate() != null && filtro.getOriginId() <= 0) {
            // Overdue rows are included only outside future mode, with showDue on and no status
            // filter. They come from an extra vencida column, and this is why the sort starts with
            // "vencida desc".
            if (!filtro.isShowFuture() && filtro.isShowOverdue() && !filterByStatus) {
                sql = sql.replace("/**{columns}**/", loadSql("ColumnVencida"));
                // In the card-grouped query the card part has no overdue flag, so it is set to 0
                // there.
                sql = sql.replace("/**{columns_card}**/", " 0 as vencida, ");

                ordenacao = "vencida desc";
                // A row passes if its reference date is inside the period, or if it is overdue and
                // dated on or before the start of the period.
                sb.append(" AND (date(dt) BETWEEN date(:datainicio) and date(:datafim) OR  (vencida = 1 AND date(:datainicio) >= date(dt)) )");
            } else {
                sb.append(" AND date(dt) BETWEEN date(:datainicio) and date(:datafim) ");
            }
        }

        if (filtro.isShowPaid()) {
            where += " AND ifnull(gsf.excluido_mes,'N') = 'N' ";
        }

        // Adiciona a situação informada (Paga, Pendente ou Todas)
        if (filterByStatus || filtro.isFilterByStatus()) {
            // The status text goes into the SQL exactly as the filter holds it, for example 'pg'
            // or 'pd'.
            sb.append(" AND ");
            sb.append(" st = '");
            sb.append(filtro.getType());
            sb.append("'");
        }

        // Aparecer os não contabilizados
        if (filtro.isShowNonSummed()) {
            sb.append(" AND conta_somar = 'S' ");
            sb.append(" AND somar = 'N'");
        } else {
            if (filtro.isIncludeFuture()) {
                sb.append(" AND conta_somar = 'S' ");
            } else if (filtro.isShowOverdue()) {
                sb.append(" AND conta_somar = 'S' ");
                sb.append(" AND somar = 'S'");
            }
        }

        if (filtro.isIncludeAll()) {
            sb.append(" and ifnull(a.ef_auto, 'N')  = 'S' AND st = 'pd' ");
        }

        if (filtro.getSelectedId() != -1) {
            sb.append(" AND ");
            sb.append(" idgandesc = ");
            sb.append(filtro.getSelectedId());
        }

        if (filtro.getOriginId() > 0) {
            sb.append(" AND ");
            sb.append(" idori = ");
            sb.append(filtro.getOriginId());
        }

        if (filtro.isShowRecurringExpense()) {
            sb.append(" AND (a.latitude is not null and a.latitude != '' and a.longitude is not null and a.longitude != '') ");
        }

        if (filtro.getPeriod() != null) {
            sb.append(weekdayFilterSql(filtro.getPeriod()));
        }

        where += sb.toString();

        // When fixed grouping is on, card purchases are collapsed into one row per card with a
        // positive total. Rows without a card stay grouped per expense and due date.
        if (filtro.isShowFixed()) {
            groupCartao += " AND ifnull(gsf_valor.excluido_mes, 'N') = 'N' GROUP BY catmap.id_despesa ORDER BY st desc) GROUP BY card_id HAVING val > 0 AND ifnull(card_id,'') != '' AND card_id != -1 AND card_id != 0";
            groupNaoCartao += "GROUP BY catmap.id_despesa, data_venc " +
                    "HAVING (card_id = 0 OR card_id = -1 OR card_id is null OR card_id = '')";
        } else {
            where += " GROUP BY catmap.id_despesa, data_venc ";
        }

        // The placeholders have to be replaced after the WHERE text is complete, because {PARAMS}
        // takes everything built above.
        sql = sql.replace("/**{INNER_JOIN}**/", innerJoin)
                .replace("{PARAMS}", where);
        sql = sql.replace("{GROUP_CARTAO}", groupCartao)
                .replace("{GROUP_NAO_CARTAO}", groupNaoCartao)
                .replace("{param_data_ref}", loadSql("DataReferenciaDespesas.sql"));

        if (filtro.isShowRecurringExpense()) {
            // This text is appended after the ORDER BY is chosen further down, so it lands at the
            // end of the statement built so far.
            sql += " and a.numparcela = 1 ";
        }

        // Ordenação
        if (filtro.getOriginId() > 0) {
            // Installments of one origin are always listed by installment number. This takes
            // precedence over any sort key.
            sql += " ORDER BY numpar asc";
        }

        // Verifica se existe uma ordenação definida pelo usuário a ser usado na query do componente de despesas.
        else if (dataReferencia == Filtro.DataReferencia.LANCAMENTO
                && TextUtils.isEmpty(filtro.getSortKey())) {
            sql += " ORDER BY st asc, dtcad desc";
        } else if (TextUtils.isEmpty(filtro.getSortKey())) {
            if (filtro.isOrderByDate()) {
                sql += " ORDER BY dt asc";
            } else {
                // Coloca as não efetivadas no topo da lista, se configurado
                if (Prefs.getBoolean("CHK_NAO_EFETIVADAS_FIRST_DESP", true)) {
                    if (!TextUtils.isEmpty(ordenacao))
                        ordenacao += ", st asc, ";
                    else
                        ordenacao += "st asc";
                }

                // Ordena usando a configuração definida pelo usuário
                sql += Filtro.buildOrderClause(ordenacao,
                        Prefs.getBoolean("CHK_ORDERNA_VENC_FUTURO_DESP", false) &&
                                DateUtils.isFutureMonthDate(filtro.getStartDate()) ? "1" : Prefs.getString("ORDEM_DESPESAS", "4"));
            }

        } else {
            // Ordena de acordo com o que foi definido no filtro
            sql += Filtro.buildOrderClause(ordenacao, filtro.getSortKey());
        }

        // The global search runs on the outer select. This lets it filter on computed columns such
        // as descr, val and card_nome, which are only available after grouping.
        if (!TextUtils.isEmpty(having))
            sql = "SELECT * FROM (" + sql + ") " + having;

        command.setSql(sql);

        // Coloca os parâmetros
        command.setDateTimeParameter(":datainicio", filtro.getStartDate());

        if (filtro.getEndDate() != null) {
            command.setDateTimeParameter(":datafim", filtro.getEndDate());
        }

        // This assignment replaces the one made at line 109.
        command.setStringParameter(":data_referencia", filtro.getDateReference() == null ? "E" : filtro.getDateReference().getId());

        DataReader reader = command.openReader();

        // The start of the period is the reference that card closing and due dates are computed
        // against for each row.
        LocalDate newLocalDate = DateUtils.toLocalDate(filtro.getStartDate());

        Holder<TotalFinancas> totals = new Holder<>(new TotalFinancas());

        while (reader.next()) {
            Despesa despesa = readDespesa(reader, newLocalDate);

            if (despesa.isConfirmado()) {
                // For a grouped card row, the dias-atraso field is reused to hold how many
                // purchases were grouped into it.
                despesa.getCartaoCredito().setDiasAtraso(reader.getInt("registros"));
            }

            if (despesa.isRecorrenciaFixa() && dataReferencia == Filtro.DataReferencia.LANCAMENTO) {
                // A fixed expense listed by launch date shows its closing date moved to the year
                // of the filter start.
                despesa.setDataVencimento(DateUtils.toLocalDate(despesa.getDataOriginal()).withYear(DateUtils.toLocalDate(filtro.getStartDate()).getYear()).toDate());
            }

            despesas.add(despesa);

            // Rows excluded for the month remain in the list but are never added to the totals.
            if (!despesa.isExcluido() && filtro.getPaid())
                TotalFinancas.accumulate(despesa, totals);
        }

        reader.close();

        return Pair.create(totals.value, despesas);
    }

    /**
     * Atualiza as categorias de uma despesa, com base no que foi atualizado nela.
     *
     * @param atual                  Registro atual
     * @param novo                   Novo registro
     * @param data                   Data da atualização
     * @param atualizarDataPosterior Indica se serão criados registros para as datas posteriores
     */
    private void updateCategoryValues(Despesa atual, Despesa novo, Date data, boolean atualizarDataPosterior) {
        // Category changes for fixed expenses are kept as dated rows. An old category is saved
        // again as active at its date before the new one takes effect, so earlier months keep
        // their original split.
        CategoriasDespesaValores lst = new CategoriasDespesaValores();

        if (!atual.isMultiplasCategorias() && !novo.isMultiplasCategorias()) {
            // Grava uma nova categoria
            if (!atual.getIdCategoria().equals(novo.getIdCategoria()) || !atual.getIdSubcategoria().equals(novo.getIdSubcategoria())) {
                CategoriaValor<CategoriaDespesa, SubcategoriaDespesa> valor = new CategoriaValor<>(atual.getId(),
                        atual.getValor(),
                        atual.getIdCategoria(),
                        atual.getIdSubcategoria(), "", atual.getDataVencimento());

                valor.setAtivo(true);
                lst.save(valor);
            }

            // When later dates are not being rewritten, each special recurring row is marked
            // excluded and recreated with the new category and value on its own date. Then the
            // value of later rows is overwritten.
            if (!atualizarDataPosterior) {
                // Busca todos os registros a partir dessa data
                List<CategoriaValor<CategoriaDespesa, SubcategoriaDespesa>> list = lst.listSpecialRecurring(novo);

                // Atualiza os registros para a nova categoria
                for (CategoriaValor<CategoriaDespesa, SubcategoriaDespesa> categoriasDespesaValor : list) {
                    lst.setExcluded(categoriasDespesaValor.getCodigo(), true);

                    // Cria um novo registro com os dados atualizados
                    CategoriaValor<CategoriaDespesa, SubcategoriaDespesa> cat_db = new CategoriaValor<>(atual.getId(),
                            novo.getValor(),
                            novo.getIdCategoria(),
                            novo.getIdSubcategoria(),
                            "", categoriasDespesaValor.getData());

                    lst.save(cat_db);
                }

                // Atualiza as categorias posteriores para usar o novo valor.
                DbCommand command = createCommand(false, "UPDATE categoria_valor_desp SET valor = :valor WHERE id_despesa = :id_despesa AND id_categoria = :id_categoria AND id_subcategoria = :id_subcategoria AND date(data) > date(:data)");
                command.setLongParameter(":id_despesa", novo.getId());
                command.setDoubleParameter(":valor", novo.getValor());
                command.setDateTimeParameter(":data", novo.getDataVencimento());
                command.setIntegerParameter(":id_categoria", novo.getIdCategoria());
                command.setIntegerParameter(":id_subcategoria", novo.getIdSubcategoria());
                command.execute();
            }
        } else {
            boolean categoriaGravada = false;

            Date dataCategoria;

            // When later dates are updated, the old categories are preserved from the month after
            // the change date. For a change date of 15 March, that is 15 April.
            if (atualizarDataPosterior) {
                dataCategoria = LocalDate.fromDateFields(data).plusMonths(1).toDate();
            } else {
                dataCategoria = null;
            }

            int x = 0;
            while (x < atual.getCategoriasValores().size()) {
                CategoriaValor<CategoriaDespesa, SubcategoriaDespesa> valor = atual.getCategoriasValores().get(x);

                // Verifica se não existe essa categoria na coleção da nova despesa
                if (!novo.getCategoriasValores().contains(valor)) {
                    CategoriaValor<CategoriaDespesa, SubcategoriaDespesa> cat_db = new CategoriaValor<>(atual.getId(),
                            valor.getValor(),
                            valor.getIdCategoria(),
                            valor.getIdSubcategoria(),
                            valor.getDescricao(), data);
                    cat_db.setAtivo(true);
                    lst.save(cat_db);

                    // Preserva a categoria antiga numa data posterior.
                    if (atualizarDataPosterior) {
                        cat_db = new CategoriaValor<>(atual.getId(),
                                valor.getValor(),
                                valor.getIdCategoria(),
                                valor.getIdSubcategoria(),
                                valor.getDescricao(), dataCategoria);
                        lst.save(cat_db);

                        categoriaGravada = true;
                    }
                }

                x++;
            }

            x = 0;
            while (x < novo.getCategoriasValores().size()) {
                CategoriaValor<CategoriaDespesa, SubcategoriaDespesa> valor = novo.getCategoriasValores().get(x);

                // Verifica se a nova não existe na antiga. Se não existir, ela grava
                if (!atual.getCategoriasValores().contains(valor)) {
                    CategoriaValor<CategoriaDespesa, SubcategoriaDespesa> cat_db = new CategoriaValor<>(atual.getId(),
                            valor.getValor(),
                            valor.getIdCategoria(),
                            valor.getIdSubcategoria(),
                            valor.getDescricao(),
                            data);

                    lst.save(cat_db);

                    if (!atualizarDataPosterior) {
                        // Atualiza as categorias posteriores para usar o novo valor.
                        DbCommand command = createCommand(false, "UPDATE categoria_valor_desp SET valor = :valor WHERE id_despesa = :id_despesa AND id_categoria = :id_categoria AND id_subcategoria = :id_subcategoria AND date(data) > date(:data)");
                        command.setLongParameter(":id_despesa", novo.getId());
                        command.setDoubleParameter(":valor", valor.getValor());
                        command.setDateTimeParameter(":data", novo.getDataVencimento());
                        command.setIntegerParameter(":id_categoria", valor.getIdCategoria());
                        command.setIntegerParameter(":id_subcategoria", valor.getIdSubcategoria());
                        command.execute();
                    } else {
                        // If an old category was already preserved at dataCategoria, the new ones
                        // are not also written active at that date.
                        if (!categoriaGravada) {
                            cat_db.setAtivo(true);
                            cat_db.setData(dataCategoria);

                            lst.save(cat_db);
                        }
                    }
                }

                x++;
            }
        }

        lst.dispose();
    }

    /**
     * Lê os dados de uma despesa a partir da posição atual do cursor
     *
     * @param reader         DataReader
     * @param currentDateRef Data de referência usada para as datas do cartão
     * @return Objeto Despesa
     */
    private synchronized Despesa readDespesa(@NonNull DataReader reader, @Nullable LocalDate currentDateRef) {
        // A row from the main list query is mapped here. Most columns use short aliases from the
        // SQL files, so renaming a column there breaks this mapping.
        Despesa despesa = new Despesa();
        String data = reader.getString("dteve");

        // An empty event date is stored as null, and so is one that does not parse as an ISO date.
        if (data.equals(""))
            despesa.setDataEvento(null);
        else {
            try {
                despesa.setDataEvento(DateUtils.getIsoDateFormat().parse(data));
            } catch (ParseException e) {
                despesa.setDataEvento(null);
            }
        }

        despesa.setId(reader.getLong("idgas"));
        despesa.setProfileId(reader.getInt("id_profile"));
        despesa.setIdConta(reader.getLong("idgandesc"));
        despesa.setNumCategorias(reader.getInt("num_cats"));
        despesa.setDescricao(reader.getString("descr"));
        despesa.setCodigoRecorrencia(reader.getStringOrNull("obs_cat_valor"));
        despesa.setIdFatura(reader.getInt("id_cat_valor"));
        // The "+ 0" has no effect on the value.
        despesa.setValor(reader.getDouble("val") + 0);
        despesa.setObs(reader.getString("obs"));
        despesa.setDataLancamento(reader.getDate("dtcad"));
        despesa.setAdiantamentoFatura(reader.getBoolean("adiantamento_fatura"));
        despesa.setRecorrencia(reader.getString("rec"));
        despesa.setEfetivada(reader.getString("st").equals("pg"));
        despesa.setDataVencimento(reader.getDate("data_venc"));
        despesa.setDataReferencia(reader.getDate("dt"));
        despesa.setLocal(reader.getString("local"));
        despesa.setImportadoSMS(reader.getBoolean("sms"));
        despesa.setMimeType(reader.getString("drive_img"));
        despesa.setFileName(reader.getString("path_img"));
        despesa.setIdEvento(reader.getString("ideve"));
        despesa.setIdCalendario(reader.getString("idcal"));
        despesa.setNumeroParcela(reader.getInt("numpar"));
        despesa.setNumeroParcelas(reader.getInt("numpars"));
        despesa.setEncargos(reader.getDouble("juros"));
        despesa.setIdOrigem(reader.getLong("idori"));
        despesa.setIdDespesaEstornada(reader.getLongOrNull("id_estorno"));
        despesa.setDadosFatura(reader.getStringOrNull("dados_fatura"));
        despesa.setIdVinculo(reader.getLong("id_vinculo"));
        despesa.setDataOriginal(reader.getDate("dtoriginal"));
        despesa.setConfirmado(reader.getBoolean("agrupando"));
        despesa.setEfetivarAutomaticamente(reader.getBoolean("ef_auto"));
        despesa.setEfetivarInicioDia(reader.getBoolean("ef_inicio_dia"));
        despesa.setIdOriginouParcial(reader.getLongOrNull("id_orig_parcial"));
        despesa.setVencimentoOriginouParcial(reader.getDateOrNull("dt_orig_parcial"));
        despesa.setIntervalo(reader.getInt("intervalo"));
        despesa.setEconomiaMensal(reader.getBoolean("economia_mensal"));
        despesa.setPlaceId(reader.getStringOrNull("place_id"));
        despesa.setCupomURL(reader.getStringOrNull("cupom_url"));
        despesa.setConsiderarLimiteCartao(reader.getBoolean("limite_cartao"));

        // Para as parceladas que não possuem intervalo, definir para 30 dias.
        if (despesa.isRecorrenciaParcelada()) {
            if (despesa.getIntervalo() == 0) {
                despesa.setIntervalo(30);
            }
        }

        // A value in dt_pg that cannot be read is treated as "not paid yet" (null).
        try {
            despesa.setDataEfetivacao(reader.getDateOrNull("dt_pg"));
        } catch (Exception e) {
            despesa.setDataEfetivacao(null);
        }

        despesa.setExcluido(reader.getBoolean("excluido"));
        despesa.setDataExclusao(reader.getDateOrNull("data_exc"));
        despesa.setNaoConsiderarEstatistica(!reader.getBoolean("cons_est"));

        String lat = reader.getStringOrNull("lat");
        String lng = reader.getStringOrNull("lng");

        if (lat != null && !lat.equals("") && lng != null && !lng.equals("")) {
            try {
                despesa.setLatitude(Double.parseDouble(lat));
                despesa.setLongitude(Double.parseDouble(lng));
            } catch (Exception ignore) {

            }
        }

        String conta_desc = reader.getStringOrNull("conta_desc");
        if (!TextUtils.isEmpty(conta_desc)) {
            Conta conta = new Conta();
            conta.setId(despesa.getIdConta());
            conta.setDescricao(conta_desc);
            conta.setSomar(reader.getBoolean("conta_somar"));
            conta.setImageId(reader.getInt("conta_image_id"));
            conta.setProfileId(despesa.getProfileId());

            // Se a conta não puder ser somada no total, não deve considerar
            if (!conta.isSomar()) {
                despesa.setSomarTotal(false);
            }

            CategoriaConta cat = new CategoriaConta();
            cat.setId(reader.getInt("tipo_id"));
            cat.setNome("tipo_desc");
            cat.setCor(reader.getInt("tipo_cor"));
            cat.setIconId(reader.getInt("conta_icon_id"));
            cat.setProfileId(despesa.getProfileId());

            conta.setCategoria(cat);

            despesa.setConta(conta);
        }

        if (despesa.isSomarTotal()) {
            despesa.setSomarTotal(reader.getBoolean("somar"));
        }

        String catNome = reader.getStringOrNull("cat_nome");
        if (!TextUtils.isEmpty(catNome)) {
            CategoriaDespesa categoria = new CategoriaDespesa();
            categoria.setId(reader.getInt("cat_id"));
            categoria.setCor(DespesaUtilities.getAccentColor(despesa.getNumCategorias(), reader.getInt("cat_cor")));
            categoria.setIconId(DespesaUtilities.getDefaultColorId(despesa.getNumCategorias(), reader.getInt("cat_icon_id")));
            categoria.setNome(catNome);
            categoria.setProfileId(despesa.getProfileId());

            despesa.setCategoria(categoria);
        }

        String subcatNome = reader.getStringOrNull("subcat_nome");
        if (!TextUtils.isEmpty(subcatNome)) {
            SubcategoriaDespesa subcategoria = new SubcategoriaDespesa();
            subcategoria.setId(reader.getInt("subcat_id"));
            subcategoria.setCor(DespesaUtilities.getAccentColor(despesa.getNumCategorias(), reader.getInt("subcat_cor")));
            subcategoria.setIconId(DespesaUtilities.getDefaultColorId(despesa.getNumCategorias(), reader.getInt("subcat_icon_id")));
            subcategoria.setNome(subcatNome);
            // The subcategory's parent id is taken from the category read just above.
            subcategoria.setIdCategoria(despesa.getCategoria().getId());
            subcategoria.setProfileId(despesa.getProfileId());

            despesa.setSubcategoria(subcategoria);
        }

        Integer cardId = reader.getIntegerOrNull("card_id");
        if (cardId != null && cardId > 0) {
            CartaoCredito cartao = new CartaoCredito();
            cartao.setId(cardId);
            cartao.setNome(reader.getString("card_nome"));
            cartao.setTipo(CartaoCredito.Tipo.valueOf(reader.getString("card_tipo")));
            cartao.setNumCartao(reader.getString("num_cartao"));
            cartao.setIdConta(despesa.getIdConta());
            cartao.setBandeira(reader.getInt("card_img"));
            cartao.setCor(reader.getInt("card_cor"));
            cartao.setDiaVencimentoFatura(reader.getInt("card_dia_venc"));
            cartao.setDiaFechamentoFatura(reader.getInt("dia_fecha"));
            cartao.setDiasFechamento(reader.getInt("card_dias_fechamento"));
            cartao.setVencimentoDiasUteis(reader.getBoolean("card_fechamento_dias_uteis"));
            cartao.setProfileId(despesa.getProfileId());

            // Trata as datas
            CartoesCreditoUtil.atualizarDatas(cartao, Objects.firstNonNull(currentDateRef, despesa.getDataVencimentoDT()));

            cartao.setLimite(reader.getDouble("card_limite"));

            despesa.setCartaoCredito(cartao);
        }

        return despesa;
    }

    /**
     * Método usado para atualizar as parcelas a partir de uma parcela específica
     *
     * @param despesa             Parcela usada como base para atualizar as demais
     * @param atualizarTodasDatas Indica se as parcelas anteriores também serão atualizadas
     */
    private void updateInstallments(Despesa despesa, boolean atualizarTodasDatas) {
        // {DIA} is the two-digit day of the due date, for example day 5 becomes "05". The SQL
        // moves the other installments to that day.
        String sql = loadSql("AtualizarParcelas.sql")
                .replace("{DIA}", String.format(Locale.getDefault(), "%02d", DateUtils.toLocalDate(despesa.getDataVencimento()).getDayOfMonth()));

        DbCommand command;
        // atualizarTodasDatas updates every other installment of the origin, before and after.
        // Otherwise only the later ones are updated. The installment passed in is never touched by
        // this statement.
        if (atualizarTodasDatas) {
            sql += " AND (numparcela < :numparcela OR numparcela > :numparcela)";
            command = createCommand(false, sql);
        } else {
            sql += " AND numparcela > :numparcela";
            command = createCommand(false, sql);
        }

        command.setDoubleParameter(":valor", despesa.getValor());
        command.setBooleanParameter(":economia_mensal", despesa.isEconomiaMensal());
        command.setIntegerParameter(":profile_id", despesa.getProfileId());
        command.setStringParameter(":descricao", despesa.getDescricao());
        command.setStringParameter(":obs", despesa.getObs());
        command.setIntegerParameter(":numParcela", despesa.getNumeroParcela());
        command.setLongParameter(":idOrigem", despesa.getIdOrigem());
        command.setIntegerParameter(":numParcelas", despesa.getNumeroParcelas());
        command.setDateTimeParameter(":dataCadastro", despesa.getDataLancamento());
        command.setBooleanParameter(":considerar_estatistica", !despesa.isNaoConsiderarEstatistica());
        command.setBooleanParameter(":ef_auto", despesa.isEfetivarAutomaticamente());
        command.setBooleanParameter(":ef_inicio_dia", despesa.isEfetivarInicioDia());
        command.setIntegerParameter(":id_cartao_credito", despesa.getIdCartaoCredito());
        command.setBooleanParameter(":somar_total", despesa.isSomarTotal());
        command.setLongParameter(":idGanhoDescontar", despesa.getIdConta());

        // Fixed expenses store their photo per month in gsf, so the installment row gets empty
        // photo fields.
        command.setStringParameter(":drive_id_photo", despesa.isRecorrenciaFixa() ? "" : despesa.getDriveIdAttachment());
        command.setStringParameter(":path_photo", !despesa.isRecorrenciaFixa() ? despesa.getDriveId() : "");

        command.setIntegerParameter(":id_cartao_credito", despesa.getIdCartaoCredito());

        // Dados do lugar
        command.setStringParameter(":place_id", despesa.getPlaceId());
        // -1 means "no coordinate" and is written as NULL.
        command.setStringParameter(":latitude", despesa.getLatitude() != -1 ? String.valueOf(despesa.getLatitude()) : null);
        command.setStringParameter(":longitude", despesa.getLongitude() != -1 ? String.valueOf(despesa.getLongitude()) : null);

        command.execute();
    }

    /**
     * Lê os dados de uma despesa a partir da posição atual do cursor.
     * Isso serve apenas para a consulta de
     * <b>Totais</b>
     *
     * @param reader DataReader
     * @return Despesa
     */
    private synchronized Despesa readTotalsRow(DataReader reader) {
        // This is a reduced mapping used only by the totals query. The account id is always 1,
        // because only the account's image and summing flag are needed.
        Despesa despesa = new Despesa();
        despesa.setId(reader.getLong("idgas"));
        despesa.setProfileId(reader.getInt("profile_id"));
        despesa.setDescricao(reader.getString("descr"));
        despesa.setValor(reader.getDouble("val"));
        despesa.setDataVencimento(reader.getDate("dt"));
        despesa.setDataLancamento(reader.getDate("dtcad"));
        despesa.setRecorrencia(reader.getString("rec"));
        despesa.setEfetivada(reader.getString("st").equals("pg"));
        despesa.setIdConta(reader.getLong("idgandesc"));
        despesa.setNumeroParcela(reader.getInt("numpar"));
        despesa.setNumeroParcelas(reader.getInt("numpars"));
        despesa.setEncargos(reader.getDouble("juros"));
        despesa.setIdOrigem(reader.getLong("idori"));
        despesa.setEconomiaMensal(reader.getBoolean("economia_mensal"));

        try {
            despesa.setDataEfetivacao(reader.getDateOrNull("dt_pg"));
        } catch (Exception e) {
            despesa.setDataEfetivacao(null);
        }

        despesa.setExcluido(reader.getBoolean("excluido"));
        despesa.setDataExclusao(reader.getDateOrNull("data_exc"));
        despesa.setNaoConsiderarEstatistica(!reader.getBoolean("cons_est"));
        despesa.setSomarTotal(reader.getBoolean("somar"));

        Conta conta = new Conta();
        conta.setId(1L);
        conta.setProfileId(despesa.getProfileId());
        despesa.setConta(conta);

        despesa.getConta().setImageId(reader.getInt("conta_image_id"));
        despesa.getConta().setSomar(reader.getBoolean("conta_somar"));

        return despesa;
    }

    /**
     * Atualiza os valores das categorias de uma despesa/parcela conforme foi alterado. Isso inclui a atualização do valor nas despesas parceladas.
     *
     * @param atual         Cópia do estado atual da despesa
     * @param nova          Despesa já atualizada
     * @param tipoRepeticao Tipo de atualização que será usado
     */
    private void updateMulticategoryValues(Despesa atual, Despesa nova, int tipoRepeticao) {
        // tipoRepeticao: 0 means this installment only, 1 means this one and the later ones, 2
        // means every installment of the origin.
        CategoriasDespesaValores lst = new CategoriasDespesaValores();

        if (atual.isMultiplasCategorias() || nova.isMultiplasCategorias()) {
            int x = 0;
            // Pesquisa por todas as categorias atuais para verificar se elas existem na lista da nova despesa.
            while (x < atual.getCategoriasValores().size()) {
                CategoriaValor valor = atual.getCategoriasValores().get(x);

                // Matching ignores the value (last argument false), so a category whose value
                // changed is still "the same" category.
                int indice = CategoriaValor.indexOf(nova.getCategoriasValores(), valor, false);

                // Se for -1, então essa categoria não existe mais
                if (indice == -1) {
                    lst.deleteByParcela(nova, valor, tipoRepeticao);
                } else {
                    CategoriaValor<CategoriaDespesa, SubcategoriaDespesa> valorNovo = nova.getCategoriasValores().get(indice);

                    // Verifica se o valor é diferente. Se for atualiza
                    if (valorNovo.getValor() != valor.getValor()) {
                        // With 2, the update by category/origin already covers this installment,
                        // so the direct update is skipped.
                        if (tipoRepeticao != 2) {
                            lst.updateValor(valorNovo.getCodigo(), valorNovo.getValor());
                        }

                        if (tipoRepeticao > 0) {
                            // The installment number limits the update to later installments only
                            // for type 1. With null, the whole origin is updated.
                            lst.updateValorByCategoria(valorNovo, nova.getIdOrigem(), valorNovo.getValor(), tipoRepeticao == 1 ? nova.getNumeroParcela() : null);
                        }
                    }
                }

                x++;
            }

            x = 0;

            // Verifica se existe alguma categoria que não pertence a despesa original
            while (x < nova.getCategoriasValores().size()) {
                CategoriaValor valor = nova.getCategoriasValores().get(x);

                if (CategoriaValor.indexOf(atual.getCategoriasValores(), valor, false) == -1) {
                    // The same CategoriaValor object is saved again for each installment, with
                    // only its record id and date changed on every pass.
                    valor.setIdRegistro(nova.getId());
                    valor.setData(nova.getDataVencimento());
                    lst.save(valor);

                    if (tipoRepeticao > 0) {
                        List<Pair<Long, Date>> items = loadInstallmentDates(nova.getIdOrigem(), tipoRepeticao == 1 ? nova.getNumeroParcela() : null);
                        for (Pair<Long, Date> item : items) {
                            // Pairs with a null id or date cannot be mapped, so they are skipped.
                            if (item == null)
                                continue;

                            if (item.first == null || item.second == null)
                                continue;

                            valor.setIdRegistro(item.first);
                            valor.setData(item.second);
                            lst.save(valor);
                        }
                    }
                }

                x++;
            }
        } else {
            // Despesas de categoria única
            CategoriaValor<CategoriaDespesa, SubcategoriaDespesa> categoria = atual.getCategoriasValores().get(0);
            categoria.setCodigo(atual.getIdFatura());

            CategoriaValor<CategoriaDespesa, SubcategoriaDespesa> novaValor = nova.getCategoriasValores().get(0);

            if (categoria.matches(novaValor, false)) {
                // Se são a mesma categoria, apenas atualiza o valor.
                if (categoria.getValor() != novaValor.getValor()) {
                    if (tipoRepeticao != 2) {
                        lst.updateValor(categoria.getCodigo(), novaValor.getValor());
                    }

                    if (tipoRepeticao > 0) {
                        lst.updateValorByOrigem(nova.getIdOrigem(), novaValor.getValor(), tipoRepeticao == 1 ? nova.getNumeroParcela() : null);
                    }
                }
            } else {
                // Categoria diferente: remove a antiga e cria uma nova com base nessa categoria.
                lst.deleteByParcela(nova, categoria, tipoRepeticao);
                novaValor.setIdRegistro(nova.getId());
                novaValor.setData(nova.getDataVencimento());
                lst.save(novaValor);

                if (tipoRepeticao > 0) {
                    List<Pair<Long, Date>> items = loadInstallmentDates(nova.getIdOrigem(), tipoRepeticao == 1 ? nova.getNumeroParcela() : null);
                    for (Pair<Long, Date> item : items) {
                        if (item == null)
                            continue;

                        if (item.first == null || item.second == null)
                            continue;

                        novaValor.setIdRegistro(item.first);
                        novaValor.setData(item.second);
                        // The installment's existing mapping is removed before the new category is
                        // saved, so each installment ends with a single category.
                        lst.deleteMapping(item.first);
                        lst.save(novaValor);
                    }
                }
            }
        }

        // Se deixou de ser multicategoria, limpa a observação da categoria
        if (atual.isMultiplasCategorias() && !nova.isMultiplasCategorias()) {
            DbCommand command = createCommand(false, "UPDATE categoria_valor_desp SET obs = '' WHERE id = :id");
            command.setLongParameter(":id", nova.getCategoriasValores().get(0).getCodigo());
            command.execute();
        }

        lst.dispose();
    }

    /**
     * Formata o filtro de acordo com o tipo de dia selecionado para comparar com a referência da despesa (dt)
     *
     * @param custom Filtro usado para comparar o dia
     * @return Filtro SQL com base nisso
     */
    private String weekdayFilterSql(FiltroEstatisticas.Custom custom) {
        // strftime('%w') returns 0 for Sunday and 6 for Saturday. A null or unlisted period adds
        // no condition.
        if (custom != null) {
            switch (custom) {
                case FinaisSemana:
                    return " AND (cast (strftime('%w', dt) as integer) = 0 OR cast (strftime('%w', dt) as integer) = 6) ";
                case DiasUteis:
                    return " AND (cast (strftime('%w', dt) as integer) != 0 AND cast (strftime('%w', dt) as integer) != 6) ";
                case Sabados:
                    return " AND (cast (strftime('%w', dt) as integer) = 6) ";
                case Domingos:
                    return " AND (cast (strftime('%w', dt) as integer) = 0) ";
            }
        }

        return " ";
    }

    /**
     * Método usado para simplificar a atualização dos valores de uma despesa. Caso a despesa seja do tipo fixa, é possível decidir se a atualização será feita apenas
     * neste mês ou se será atualizado para as demais datas.
     *
     * @param despesa       Despesa atual
     * @param novoValor     Novo valor da despesa
     * @param repetir       Determina se as parcelas seguintes também serão atualizadas
     * @param todasParcelas Para despesas fixas, indica se deve criar o registro do próximo mês
     * @param data          Data de atualização desse valor
     * @param notificar     Indica se os saldos serão atualizados e o broadcast enviado
     */
    private void applyValueChange(Despesa despesa, double novoValor, boolean repetir, boolean todasParcelas, Date data, boolean notificar) {
        // A single value cannot be spread over several categories, so split expenses are rejected.
        // Their value has to be changed through the full edit.
        if (despesa.isMultiplasCategorias() || (despesa.getCategoriasValores() != null && despesa.getCategoriasValores().size() > 1)) {
            throw new IllegalArgumentException("Essa despesa não pode ter o valor alterado, pois é uma despesa de multicategorias. Seu valor " +
                    "precisa ser alterado na edição normal");
        }

        CategoriasDespesaValores lst = new CategoriasDespesaValores();

        // Atualiza apenas a despesa (variáveis ou parcelas - atual)
        if (!despesa.isRecorrenciaFixa()) {
            DbCommand command = getCommand(false);
            command.setSql("UPDATE gasto SET data_update = :data_update, valor = :valor WHERE id = :id");
            command.setDoubleParameter(":valor", novoValor);
            command.setDateTimeParameter(":data_update", data);
            command.setLongParameter(":id", despesa.getId());
            command.execute();

            // Atualiza o valor nas categorias
            lst.updateValor(despesa.getIdFatura(), novoValor);
        }

        // Caso a despesa seja parcelada
        if (despesa.isRecorrenciaParcelada() && repetir) {
            DbCommand command = getCommand(false);
            command.setSql("UPDATE gasto SET valor = :valor WHERE numParcela > :numParcela AND idOrigem = :idOrigem");
            command.setDoubleParameter(":valor", novoValor);
            command.setLongParameter(":idOrigem", despesa.getIdOrigem());
            command.setIntegerParameter(":numParcela", despesa.getNumeroParcela());
            command.execute();

            // Atualiza o valor nas categorias
            lst.updateValorByOrigem(despesa.getIdOrigem(), novoValor, despesa.getNumeroParcela());
        } else if (despesa.isRecorrenciaFixa()) {
            // Apenas atualiza na tabela de GSF
            String sql = loadSql("SalvarDadosGSF");

            DbCommand command = createCommand(false, sql);
            command.setDoubleParameter(":valor", novoValor);
            command.setStringParameter(":path_photo", despesa.getDriveId());
            command.setBooleanParameter(":contabilizar", despesa.isSomarTotal());
            command.setDoubleParameter(":juros", despesa.getEncargos());
            command.setLongParameter(":idganhodescontar", despesa.getIdConta());
            command.setStringParameter(":obs", despesa.getObs());
            // gsf rows are keyed by the month, with the day clamped to 1. The real due day is
            // stored separately in dia_venc.
            command.setLocalDateTimeParameter(":data", DateUtils.clampDay(despesa.getDataVencimento(), 1));
            command.setIntegerParameter(":dia_venc", DateUtils.getDayOfMonth(despesa.getDataVencimento()));
            command.setLongParameter(":idgasto", despesa.getId());
            command.setDateTimeParameter(":data_efetivacao", TransacaoUtil.resolveEffectiveDate(despesa, true));
            command.setStringParameter(":status", despesa.isEfetivada() ? "pg" : "pd");
            command.setBooleanParameter(":excluido_mes", despesa.isExcluido());
            command.setIntegerParameter(":id_cartao_credito", despesa.getIdCartaoCredito());
            command.execute();

            // Atualiza o valor para este mês
            lst.save(new CategoriaValor<>(despesa.getId(), novoValor, despesa.getIdCategoria(), despesa.getIdSubcategoria(), "", despesa.getDataVencimento()));

            // With todasParcelas, the change applies to this month only. If next month has no gsf
            // row yet, one is written with the old value, so the new value does not spread to
            // later months.
            if (todasParcelas) {
                LocalDate localDate = DateUtils.toLocalDate(data).plusMonths(1);

                DbCommand command14 = createCommand(false, "SELECT count(idgasto) FROM gsf WHERE " +
                        "idgasto = :id " +
                        "AND date(data, 'start of month') = date(:data, 'start of month')");
                command14.setLongParameter(":id", despesa.getId());
                command14.setLocalDateTimeParameter(":data", localDate);

                // count is 0 when no gsf row exists for the month after the change date.
                if (command14.getInteger(0) == 0) {
                    // Não existe nenhum registro GSF no próximo mês, então grava com o valor anterior
                    command14 = createCommand(false, sql);
                    command14.setDoubleParameter(":valor", despesa.getValor());
                    command14.setBooleanParameter(":contabilizar", despesa.isSomarTotal());
                    command14.setStringParameter(":path_photo", "");
                    command14.setIntegerParameter(":juros", 0);
                    command14.setLongParameter(":idganhodescontar", despesa.getIdConta());
                    command14.setStringParameter(":obs", "");
                    command14.setLocalDateTimeParameter(":data", DateUtils.clampDayOfMonth(localDate, 1));
                    command14.setIntegerParameter(":dia_venc", DateUtils.getDayOfMonth(despesa.getDataVencimento()));
                    command14.setLongParameter(":idgasto", despesa.getId());
                    command14.setNullDateTimeParameter(":data_efetivacao");
                    command14.setStringParameter(":status", "pd");
                    command14.setBooleanParameter(":excluido_mes", false);
                    command14.setIntegerParameter(":id_cartao_credito", despesa.getIdCartaoCredito());
                    command14.execute();

                    // Atualiza o valor nas categorias
                    lst.save(new CategoriaValor<>(despesa.getId(), despesa.getValor(), despesa.getIdCategoria(), despesa.getIdSubcategoria(), "", localDate.toDate()));
                }
            } else {
                // Atualiza os registros posteriores a {data}
                DbCommand command14 = createCommand(false, "update gsf set valor = :valor WHERE idgasto = :id AND date(data, 'start of month') > date(:data)");
                command14.setDoubleParameter(":valor", novoValor);
                command14.setDateTimeParameter(":data", data);
                command14.setLongParameter(":id", despesa.getId());
                command14.execute();

                command14 = createCommand(false, "update categoria_valor_desp set valor = :valor WHERE id_despesa = :id AND date(data, 'start of month') > date(:data)");
                command14.setDoubleParameter(":valor", novoValor);
                command14.setDateTimeParameter(":data", data);
                command14.setLongParameter(":id", despesa.getId());
                command14.execute();
            }
        }

        // Atualiza o objeto local
        despesa.setValor(novoValor);

        if (notificar) {
            try (ContaSaldoV2 logic = new ContaSaldoV2()) {
                // Atualiza os saldos
                logic.applyExpenseUpdate(despesa);
            }

            BroadcastManager.getInstance().sendTransactionSaved(despesa);
        }
    }

    /**
     * Busca uma conta existente na data informada
     *
     * @param idConta Identificador da conta
     * @param data    Data a ser verificada
     */
    public synchronized Conta findContaOnDate(long idConta, Date data) {
        try (Contas contas = new Contas()) {
            return contas.findContaByIdAndDate(idConta, data);
        }
    }

    /**
     * Busca uma despesa fixa pelo local informado
     *
     * @param local Local usado para filtrar pelas movimentações
     * @param data  Data a ser pesquisada
     * @return Despesa caso exista
     */
    public synchronized Despesa findByLocal(int profileId, String local, LocalDate data) {
        // An empty place never matches, so the query is not run.
        if (TextUtils.isEmpty(local))
            return null;

        DbCommand command = getCommand(true);

        String sql = loadSql("Listar").replace("{param_data_referencia}", loadSql("DataReferenciaDespesas.sql"));
        command.setStringParameter(":data_referencia", Filtro.DataReferencia.VENCIMENTO.getId());

        String filtro = " WHERE rec = 'F' " +
                "AND local != '' " +
                "AND local = :local";

        filtro += " AND " + "id_profile = " + profileId;

        filtro += " GROUP BY catmap.id_despesa";

        sql = sql.replace("{PARAMS}", filtro);
        command.setSql(sql);
        command.setStringParameter(":local", local);
        command.setDateTimeParameter(":datainicio", data != null ? data.toDate() : null);

        DataReader reader = command.openReader();
        Despesa despesa = reader.next() ? readDespesa(reader, data) : null;
        reader.close();
        return despesa;
    }

    /**
     * Verifica se existem despesas a partir do mês seguinte à data informada que usam a conta informada
     *
     * @param data    Data a ser pesquisada
     * @param idGanho ID da conta
     */
    public synchronized boolean existsFromDate(LocalDate data, long idGanho) {
        DbCommand command = getCommand(true);

        String sql = loadSql("Listar").replace("{param_data_referencia}", loadSql("DataReferenciaDespesas.sql"));
        command.setStringParameter(":data_referencia", Filtro.DataReferencia.VENCIMENTO.getId());

        String filtro = "WHERE a.data is not null and (a.recorrencia != 'F' OR " +
                "date(a.data, 'start of month') <= date(dt, 'start of month')) " +
                "AND (a.data_exclusao IS NULL OR " +
                "                           date(strftime('%Y-%m-01',:datainicio)) <= " +
                "                           date(strftime('%Y-%m-01', a.data_exclusao))) AND date(dt) >= " +
                "date(:datainicio) " +
                " AND idgandesc = " + idGanho;

        filtro += " GROUP BY catmap.id_despesa";

        sql = sql.replace("{PARAMS}", filtro);
        command.setSql(sql);
        // The search starts on the first day of the following month. A date of 20 June searches
        // from 1 July.
        command.setDateTimeParameter(":datainicio", data.withDayOfMonth(1).plusMonths(1).toDate());

        DataReader reader = command.openReader();
        boolean exists = reader.next();
        reader.close();

        return exists;
    }

    /**
     * Busca uma despesa fixa com o valor informado
     *
     * @param valor Valor a ser verificado
     * @param data  Data a ser pesquisada
     * @return Despesa caso exista
     */
    public synchronized Despesa findByValue(int profileId, double valor, LocalDate data) {
        DbCommand command = getCommand(true);
        String sql = loadSql("Listar").replace("{param_data_referencia}", loadSql("DataReferenciaDespesas.sql"));
        command.setStringParameter(":data_referencia", Filtro.DataReferencia.VENCIMENTO.getId());

        String filtro = " WHERE rec = 'F' " +
                " AND " + "id_profile = " + profileId;
        filtro += " GROUP BY catmap.id_despesa HAVING val = :valor";
        sql = sql.replace("{PARAMS}", filtro);
        command.setSql(sql);
        command.setDateTimeParameter(":datainicio", data != null ? data.toDate() : null);
        command.setDoubleParameter(":valor", valor);

        DataReader reader = command.openReader();
        Despesa despesa = reader.next() ? readDespesa(reader, data) : null;
        reader.close();

        return despesa;
    }

    /**
     * Lista o histórico de datas e valores das despesas.
     *
     * @param idGanho ID da conta
     * @param data    A partir da data será considerado
     */
    public List<Pair<Date, Double>> listHistory(Integer profileId,
                                                Integer limit,
                                                Long idGanho,
                                                LocalDate data,
                                                boolean considerarEstatistica,
                                                Filtro.DataReferencia dateRef,
                                                boolean considerarDataLimite,
                                                boolean todosDados) {
        // The default is 5 rows. The same number is also used as the day span for :data_end at
        // line 1185.
        limit = Objects.firstNonNull(limit, 5);
        dateRef = Objects.firstNonNull(dateRef, Filtro.DataReferencia.LANCAMENTO);

        String params = "";

        if (profileId != null) {
            params += " AND " + "a.profile_id = " + profileId;
        }

        if (idGanho != null) {
            params += " AND ifnull(gsf_valor.idganhodescontar, a.idganhodescontar) = " + idGanho;
        }

        if (considerarEstatistica) {
            params += " AND recorrencia = 'N'";
        }

        if (!todosDados) {
            // Não considera as despesas que não serão contabilizadas no total.
            params += " AND somar = 'S' ";
        }

        if (considerarDataLimite) {
            params += " and ifnull(a.considerar_estatistica, 'S') = 'S' ";
        }

        String sql = loadSql("History").replace("{params}", params) + " LIMIT " + limit;

        DbCommand command = createCommand(true, sql);
        // :datainicio is the first day of the month of data. For 20 June that is 1 June, and
        // :data_end is 25 June.
        command.setLocalDateTimeParameter(":datainicio", data.withDayOfMonth(1));
        command.setLocalDateTimeParameter(":data", data);
        command.setLocalDateTimeParameter(":data_end", data.plusDays(limit));
        command.setStringParameter(":data_referencia", dateRef.getId());

        DataReader reader = command.openReader();
        List<Pair<Date, Double>> items = new ArrayList<>();

        while (reader.next()) {
            items.add(Pair.create(reader.getDate("dt"), reader.getDouble("val")));
        }

        reader.close();
        return items;
    }

    /**
     * Lista todas as despesas cujas imagens ainda estão pendentes de sincronização
     *
     * @return Lista de despesas
     */
    public List<Despesa> listPendingImages() {
        DbCommand command = getCommand(true);
        String sql = loadSql("ListarDespPendentesSyncImagens.sql");
        command.setSql(sql);

        List<Despesa> despesas = new ArrayList<>();
        DataReader reader = command.openReader();

        while (reader.next()) {
            Despesa despesa = new Despesa();
            despesa.setMimeType(reader.getString("drive_id_photo"));
            despesa.setFileName(reader.getString("path_photo"));

            despesa.setId(reader.getLong("idgasto"));
            // Pending-image rows carry only a fixed/not-fixed flag, which is mapped to recurrence
            // "F" or "N".
            despesa.setRecorrencia(reader.getBoolean("fixo") ? "F" : "N");
            despesa.setDataVencimento(reader.getDateOrNull("data"));

            despesas.add(despesa);
        }

        reader.close();
        return despesas;
    }

    /**
     * Traz os dados dos últimos gastos realizados
     *
     * @param profileId Identificador do perfil
     * @param limit     Quantidade a ser pesquisada
     */
    public List<Despesa> listForProfile(int profileId, int limit) {
        return listRecent(profileId, limit, null, LocalDate.now(), false, null, false, false);
    }

    /**
     * Retorna o último gasto (ou o mais frequente) com a descrição ou local informado
     *
     * @param profileId    Profile ID
     * @param desc         Descrição da despesa ou do lugar a ser usada como filtro
     * @param antecedencia Data usada como referência da consulta
     * @param porLocal     Indica se a descrição será pesquisada por trecho
     * @param tipo         Define as colunas usadas no filtro e no agrupamento
     */
    public synchronized Pair<Integer, Despesa> findMostUsed(int profileId,
                                                            String desc,
                                                            LocalDate antecedencia,
                                                            boolean porLocal,
                                                            boolean unicoMes,
                                                            int tipo) {
        DbCommand command = getCommand(true);
        String sql = loadSql("Listar").replace("{param_data_referencia}", loadSql("DataReferenciaDespesas.sql"));
        command.setStringParameter(":data_referencia", Filtro.DataReferencia.VENCIMENTO.getId());

        String filtro = " WHERE recorrencia = 'N' AND " + "id_profile = " + profileId;

        // Search by place matches a fragment through LIKE '%text%'. Otherwise the lower-cased text
        // must match exactly.
        String condicao = porLocal ?
                " like :desc " :
                " = :desc ";

        // tipo 0 or 3 groups by place, falling back to the description. tipo 0 or 2 filters on
        // that same column. Any other value uses the description only.
        String coluna = (tipo == 0 || tipo == 3 ? "ifnull(a.local, a.descricao)" : "a.descricao");

        filtro += " AND " + (tipo == 0 || tipo == 2 ? " lower(ifnull(a.local, a.descricao)) " :
                " lower(a.descricao) ") + condicao;

        sql = sql.replace("{PARAMS}", filtro);

        // Verifica se deve agrupar pela descrição
        if (porLocal || unicoMes)
            sql = sql.replace("/**{columns}**/", "count(0) qtde,")
                    + " GROUP BY catmap.id_despesa, " + coluna + "  HAVING num_cats = 1 ORDER BY qtde desc";
        else
            sql = sql + " GROUP BY catmap.id_despesa HAVING num_cats = 1 ORDER BY dtcad desc";

        sql += " limit 1";
        command.setSql(sql);
        command.setStringParameter(":desc", porLocal ? "%" + desc.toLowerCase() + "%" : desc.toLowerCase());
        command.setDateTimeParameter(":datainicio", antecedencia != null ? antecedencia.toDate() : null);

        DataReader reader = command.openReader();
        Despesa despesa = null;

        int total;
        if (reader.next()) {
            despesa = readDespesa(reader, antecedencia);

            // Quantidade de registros agrupados
            if (porLocal || unicoMes)
                total = reader.getInt("qtde");
            else
                total = 1;
        } else {
            // With no match, the pair is (0, null).
            total = 0;
        }

        reader.close();

        return Pair.create(total, despesa);
    }


    /**
     * Traz os dados dos últimos gastos realizados em uma conta
     *
     * @param profileId Identificador do perfil
     * @param limit     Quantidade a ser pesquisada
     */
    public List<Despesa> listLatest(int profileId, int limit, Long idGanho) {
        return listRecent(profileId, limit, idGanho, LocalDate.now(), false, null, false, false);
    }

    /**
     * Lista as últimas compras realizadas, podendo filtrar pela conta
     *
     * @param limit Quantidade máxima de registros
     * @param data  Data usada para limitar a busca
     */
    public List<Despesa> listRecent(int profileId,
                                    Integer limit,
                                    Long idGanho,
                                    LocalDate data,
                                    boolean fixasApenas,
                                    Boolean dataReferenciaLancamento,
                                    boolean todosDados,
                                    boolean unicoMes) {
        // Due date is the reference unless launch date is explicitly requested (TRUE).
        Filtro.DataReferencia ref = dataReferenciaLancamento == null
                || !dataReferenciaLancamento ? Filtro.DataReferencia.VENCIMENTO : Filtro.DataReferencia.LANCAMENTO;

        // Installment series appear only through their first installment, so a purchase in 10
        // parts is listed once.
        String params = " WHERE (a.numparcela = 1 OR a.recorrencia != 'M') AND " +
                "a.profile_id = " + profileId;

        if (idGanho != null)
            params += " AND idgandesc = " + idGanho;

        if (fixasApenas)
            params += " AND recorrencia = 'N'";

        if (unicoMes) {
            params += " and ifnull(a.considerar_estatistica, 'S') = 'S' ";
        }

        String valorDespesa = "(SUM(catmap.valor) + COALESCE(gsf.juros, a.juros, 0)) as val";

        if (dataReferenciaLancamento != null) {
            params += " AND dt >= :data";

            if (todosDados) {
                params += " GROUP BY date(dt) HAVING val > 0 ORDER BY dt";

                valorDespesa = "(SUM(catmap.valor) + SUM(COALESCE(gsf.juros, a.juros, 0))) as val";
            } else {
                params += " GROUP BY catmap.id_despesa";
            }
        } else {
            params += " GROUP BY catmap.id_despesa";

            params += " HAVING val > 0";
        }

        String sql = loadSql("ListarLast").replace("{valor}", valorDespesa).replace("{params}", params);

        if (limit != null && !todosDados) {
            sql += " ORDER BY a.datacadastro DESC LIMIT " + limit;
        }

        DbCommand command = createCommand(true, sql);

        // Datas
        command.setLocalDateTimeParameter(":datainicio", data.withDayOfMonth(1));
        command.setLocalDateTimeParameter(":data", data);
        command.setStringParameter(":data_referencia", ref.getId());

        DataReader reader = command.openReader();
        List<Despesa> despesas = new ArrayList<>();

        while (reader.next()) {
            Despesa despesa = new Despesa();
            despesa.setId(reader.getLong("id_gas"));
            despesa.setProfileId(reader.getInt("profile_id"));
            despesa.setDescricao(reader.getString("descr"));
            despesa.setValor(reader.getDouble("val"));
            despesa.setEfetivada(reader.getString("st").equals("pg"));
            despesa.setSomarTotal(reader.getBoolean("somar"));
            despesa.setImportadoSMS(reader.getBoolean("sms"));
            despesa.setDataVencimento(reader.getDate("data_ref"));
            despesa.setDataLancamento(reader.getDate("datacadastro"));
            despesa.setObs(reader.getStringOrNull("obs"));
            despesa.setRecorrencia(reader.getString("recorrencia"));
            despesa.setNumeroParcela(reader.getInt("numparcela"));
            despesa.setNumeroParcelas(reader.getInt("numparcelas"));
            despesa.setNumCategorias(reader.getInt("num_cats"));
            despesa.setConsiderarLimiteCartao(reader.getBoolean("limite_cartao"));

            String cat_nome = reader.getStringOrNull("cat_nome");
            CategoriaDespesa cat = new CategoriaDespesa();
            cat.setNome(cat_nome);
            cat.setId(reader.getInt("cat_id"));
            cat.setCor(DespesaUtilities.getAccentColor(despesa.getNumCategorias(), reader.getInt("cat_cor")));
            cat.setIconId(DespesaUtilities.getDefaultColorId(despesa.getNumCategorias(), reader.getInt("cat_icon")));
            despesa.setCategoria(cat);

            String subcat_nome = reader.getStringOrNull("subcat_nome");
            SubcategoriaDespesa subcat = new SubcategoriaDespesa();
            subcat.setNome(subcat_nome);
            subcat.setId(reader.getInt("subcat_id"));
            subcat.setCor(DespesaUtilities.getAccentColor(despesa.getNumCategorias(), reader.getInt("subcat_cor")));
            subcat.setIconId(DespesaUtilities.getDefaultColorId(despesa.getNumCategorias(), reader.getInt("subcat_icon")));
            subcat.setIdCategoria(cat.getId());
            despesa.setSubcategoria(subcat);

            String conta_desc = reader.getStringOrNull("conta_desc");
            if (!TextUtils.isEmpty(conta_desc)) {
                Conta conta = new Conta();
                conta.setDescricao(conta_desc);
                conta.setId(reader.getLong("idgandesc"));
                conta.setSomar(reader.getBoolean("conta_somar"));

                CategoriaConta cat_conta = new CategoriaConta();
                cat_conta.setId(reader.getInt("tipo_id"));
                cat_conta.setNome(reader.getString("tipo_desc"));
                cat_conta.setCor(reader.getInt("tipo_cor"));

                conta.setCategoria(cat_conta);
                despesa.setConta(conta);

                // Se não puder ser somada no total, então não deve considerar aqui
                if (!conta.isSomar()) {
                    despesa.setSomarTotal(false);
                }
            }

            despesas.add(despesa);
        }

        reader.close();

        return despesas;
    }

    /**
     * Traz a última parcela de um gasto recorrente.
     *
     * @param idOrigem ID da origem das parcelas recorrentes
     * @return Última parcela incluída
     */
    public Despesa findLastInstallment(long idOrigem) {
        String sql = loadSql("Listar").replace("{PARAMS}", " WHERE idori = :idorigem GROUP BY catmap.id_despesa ORDER BY numpar desc limit 1")
                .replace("{param_data_referencia}", loadSql("DataReferenciaDespesas.sql"));

        // Card dates for the last installment are computed against the first day of the current
        // month.
        LocalDate agora = LocalDate.now().withDayOfMonth(1);

        DbCommand command = getCommand(true);
        command.setSql(sql);
        command.setLongParameter(":idorigem", idOrigem);
        command.setStringParameter(":data_referencia", Filtro.DataReferencia.VENCIMENTO.getId());
        command.setLocalDateTimeParameter(":datainicio", agora);

        DataReader reader = command.openReader();
        Despesa despesa = reader.next() ? readDespesa(reader, agora) : null;
        reader.close();
        return despesa;
    }

    /**
     * Adiciona um campo na tabela de histórico GSF
     *
     * @param name Nome do campo
     * @param type Tipo do campo
     */
    public void updateGsfField(String name, DataParameter.DbType type) {
        super.addColumn("gsf", name, type);
    }

    /**
     * Lista todos os registros de acordo com as opções informadas
     *
     * @param filtro Opções a serem usadas para listar despesas
     */
    public synchronized List<Despesa> listFiltered(@NonNull FiltroDespesa filtro) {
        // Setting paid to false stops queryFiltered from adding rows to the totals, because only
        // the list is returned here.
        filtro.setPaid(false);
        return queryAcrossMonths(filtro).second;
    }

    /**
     * Exclui a origem (ou parcelas) de uma despesa
     *
     * @param idOrigem Identificador da origem
     */
    public void deleteDespesaOrigin(long idOrigem) {
        deleteByOrigin(idOrigem, true);
    }

    /**
     * Executa uma consulta que envolve vários meses e contabiliza o total no final. A consulta é feita mês a mês,
     * do último para o primeiro.
     *
     * @param filtro Opções a serem usadas na consulta
     * @return Totais e dados
     */
    public synchronized Pair<TotalFinancas, List<Despesa>> queryAcrossMonths(@NonNull FiltroDespesa filtro) {
        LocalDate inicio = DateUtils.toLocalDate(filtro.getStartDate());
        LocalDate fim = DateUtils.toLocalDate(filtro.getEndDate());

        // Verifica se está no mesmo mês de inicio ao fim
        if (inicio.withDayOfMonth(1).isEqual(fim.withDayOfMonth(1))) {
            return queryFiltered(filtro);
        }

        filtro.setStartDate(fim.withDayOfMonth(1).toDate());
        filtro.setEndDate(fim.toDate());

        // Último mês
        Pair<TotalFinancas, List<Despesa>> data = queryFiltered(filtro);
        TotalFinancas total = data.first;
        List<Despesa> despesas = data.second;

        LocalDate mes = fim.withDayOfMonth(1).minusMonths(1);
        // Pesquisa os meses intermediários
        while (mes.isAfter(inicio.withDayOfMonth(1))) {
            filtro.setStartDate(mes.toDate());
            filtro.setEndDate(mes.dayOfMonth().withMaximumValue().toDate());

            Pair<TotalFinancas, List<Despesa>> parDataLocal = queryFiltered(filtro);
            // A month's rows are merged only when both sides returned a totals object and a list,
            // so a month that returns null is skipped rather than failing the whole range.
            if (despesas != null && total != null && parDataLocal.first != null
                    && parDataLocal.second != null) {
                TotalFinancas.merge(total, parDataLocal.first);
                despesas.addAll(parDataLocal.second);
            }

            mes = mes.minusMonths(1);
        }

        // Pesquisa o mês inicial
        filtro.setStartDate(inicio.toDate());
        filtro.setEndDate(inicio.dayOfMonth().withMaximumValue().toDate());

        Pair<TotalFinancas, List<Despesa>> parData = queryFiltered(filtro);
        if (despesas != null && total != null && parData.first != null
                && parData.second != null) {
            TotalFinancas.merge(total, parData.first);
            despesas.addAll(parData.second);
        }
        filtro.setEndDate(fim.toDate());

        return Pair.create(total, despesas);
    }

    /**
     * Exclui todas as despesas de uma origem
     *
     * @param idOrigem ID Origem
     * @param isFixa   Indica se os saldos serão atualizados
     */
    public void deleteByOrigin(long idOrigem, boolean isFixa) {
        // The expense has to be loaded before the delete so its photo and account are still known
        // afterward. The lookup uses the origin id as an expense id.
        Despesa despesa = findByIdOnDate(idOrigem, LocalDate.now());
        if (despesa != null && !TextUtils.isEmpty(despesa.getDriveIdAttachment()) && UserManager.getInstance().getUser() != null) {
            new DeleteDriveFileContentsAsyncTask(App.getInstance(), despesa.getDriveIdAttachment()).execute();
            AttachmentsUtil.fileExists(App.getInstance(), despesa.getDriveId());
        }

        DbCommand command = getCommand(false);
        command.setSql(loadSql("Delete").replace("{PARAMS}", " WHERE idOrigem = :idorigem"));
        command.setLongParameter(":idorigem", idOrigem);
        command.execute();

        // Balances are recalculated only when requested and only if the expense was found. Fixed
        // expenses recalculate from the closing date, other expenses through the expense itself.
        if (isFixa && despesa != null) {
            try (ContaSaldoV2 logic = new ContaSaldoV2()) {
                if (despesa.isRecorrenciaFixa()) {
                    logic.refreshAccountBalances(LocalDate.fromDateFields(despesa.getDataOriginal()),
                            despesa.getIdConta(),
                            null,
                            ContaSaldoV2.Atualizacao.Despesas);
                } else {
                    logic.recalculateExpenseBalanceWithAccount(despesa);
                }
            }
        }

        if (App.getInstance().isActive()) {
            // Notifica o ambiente
            BroadcastManager.getInstance().sendTransactionDeleted(null);
        }
    }

    /**
     * Exclui uma despesa. Caso seja fixa, apenas o mês atual é marcado como excluído
     *
     * @param despesa Despesa a ser excluída
     * @param isFixa  Indica se apenas o mês será marcado como excluído
     */
    public void deleteDespesa(Despesa despesa, boolean isFixa) {
        saveDespesaDados(despesa, isFixa, true);
    }

    /**
     * Lista todas as compras de uma fatura
     *
     * @param idFatura Código usado para consultar os dados da fatura
     * @param data     Data de referência usada para carregar os dados
     * @return Despesas da fatura
     */
    public synchronized List<Despesa> listByFatura(long idFatura, @NonNull LocalDate data) {
        LocalDate inicio = data.withDayOfMonth(1);
        // The invoice key is "card,month,year" for the first day of the month. Invoice 7 in March
        // 2024 becomes '7,3,2024'.
        String fatura = "'" + idFatura + "," + inicio.getMonthOfYear() + "," + inicio.getYear() + "'";

        DbCommand command = getCommand(true);
        String sql = loadSql("Listar").replace("{param_data_referencia}", loadSql("DataReferenciaDespesas.sql"));
        command.setStringParameter(":data_referencia", Filtro.DataReferencia.VENCIMENTO.getId());

        // Invoice advance payments are not listed as purchases of the invoice.
        String procurar = " WHERE dados_fatura = " + fatura + " and ifnull(adiantamento_fatura, 'N') = 'N' " +
                " and strftime('%m', dt) = strftime('%m', :datainicio)  " +
                " and strftime('%Y', dt) = strftime('%Y', :datainicio) ";

        sql = sql.replace("{PARAMS}", procurar + " GROUP BY catmap.id_despesa");

        command.setSql(sql);
        command.setDateTimeParameter(":datainicio", inicio.toDate());

        DataReader reader = command.openReader();
        List<Despesa> despesas = new java.util.ArrayList<>();

        while (reader.next()) {
            Despesa despesa = readDespesa(reader, inicio);
            despesas.add(despesa);
        }

        reader.close();

        return despesas;
    }

    /**
     * Marca o mês da despesa fixa como excluído ou, se não for o caso, exclui todas as despesas da origem
     *
     * @param despesa Objeto despesa
     * @param isFixa  Indica se apenas o mês será marcado como excluído. Se for false, exclui pela origem
     * @param send    Indica se os saldos serão atualizados
     */
    public void saveDespesaDados(Despesa despesa, boolean isFixa, boolean send) {
        // Without isFixa, the whole origin is deleted. With isFixa set on a non-fixed expense,
        // nothing is done.
        if (!isFixa) {
            deleteByOrigin(despesa.getIdOrigem(), send);
            return;
        }

        if (!despesa.isRecorrenciaFixa()) {
            return;
        }

        DbCommand command = createCommand(false, loadSql("SalvarDadosGSF"));

        // Grava na tabela de GastosFixos
        command.setDoubleParameter(":valor", despesa.getValor());
        command.setStringParameter(":path_photo", despesa.getDriveId());

        command.setLongParameter(":idganhodescontar", despesa.getIdConta());

        // Campos
        command.setStringParameter(":obs", despesa.getObs());
        command.setLocalDateTimeParameter(":data", DateUtils.clampDay(despesa.getDataVencimento(), 1));
        command.setIntegerParameter(":dia_venc", DateUtils.getDayOfMonth(despesa.getDataVencimento()));
        command.setLongParameter(":idgasto", despesa.getId());
        command.setDoubleParameter(":juros", despesa.getEncargos());
        command.setDateTimeParameter(":data_efetivacao", TransacaoUtil.resolveEffectiveDate(despesa, true));
        command.setStringParameter(":status", despesa.isEfetivada() ? "pg" : "pd");
        command.setIntegerParameter(":id_cartao_credito", despesa.getIdCartaoCredito());
        // The month is marked excluded through its gsf row. The gasto row stays, so the other
        // months are unaffected.
        command.setBooleanParameter(":excluido_mes", true);
        command.setBooleanParameter(":contabilizar", despesa.isSomarTotal());

        command.execute();

        if (send) {
            try (ContaSaldoV2 logic = new ContaSaldoV2()) {
                logic.refreshAccountBalances(despesa.getDataVencimentoDT(), despesa.getIdConta(), null, ContaSaldoV2.Atualizacao.Despesas);
            }
        }

        if (App.getInstance().isActive()) {
            // Notifica que o conteúdo foi marcado como excluído
            BroadcastManager.getInstance().sendTransactionDeleted(despesa);
        }
    }

    /**
     * Carrega as despesas com localização no período do filtro
     *
     * @param filtro Filtro a ser usado
     * @return Dados para montar o mapa
     */
    public List<Despesa> listForMap(@NonNull Filtro filtro) {
        String sql = loadSql("ListarMapa");

        DbCommand command = createCommand(true, sql);
        command.setDateTimeParameter(":datainicio", filtro.getStartDate());
        command.setDateTimeParameter(":datafim", filtro.getEndDate());
        command.setIntegerParameter(":profile_id", FiltroUtil.resolveProfileId(filtro));

        DataReader reader = command.openReader();

        List<Despesa> despesas = new ArrayList<>();

        while (reader.next()) {
            Despesa despesa = new Despesa();
            despesa.setId(reader.getLong("id"));
            despesa.setProfileId(reader.getInt("id_profile"));
            despesa.setDescricao(reader.getString("descricao"));
            despesa.setValor(reader.getDouble("valor"));
            despesa.setDataVencimento(reader.getDate("data"));

            CategoriaDespesa cat_despesa = new CategoriaDespesa();
            cat_despesa.setNome(reader.getString("nome"));
            cat_despesa.setCor(reader.getInt("cor"));

            despesa.setCategoria(cat_despesa);

            String lat = reader.getStringOrNull("latitude");
            String lng = reader.getStringOrNull("longitude");

            // Only rows whose coordinates are present and parse as numbers reach the map.
            if (lat != null && !lat.equals("") && lng != null && !lng.equals("")) {
                // Apenas traz os itens que possuem localização válida
                try {
                    despesa.setLatitude(Double.parseDouble(lat));
                    despesa.setLongitude(Double.parseDouble(lng));

                    despesas.add(despesa);
                } catch (Exception e) {
                }
            }
        }

        reader.close();

        return despesas;
    }

    /**
     * Exclui apenas a parcela informada e notifica a interface
     *
     * @param numParcela Número da parcela
     * @param idOrigem   ID da origem de todas as parcelas
     */
    public void deleteInstallmentAndNotify(int numParcela, long idOrigem) {
        deleteInstallment(numParcela, idOrigem, true);
    }

    /**
     * Exclui os dados de uma parcela
     *
     * @param numParcela Parcela informada para ser usado no critério de exclusão
     * @param idOrigem   Identificador da origem das parcelas
     * @param send       Indica se a interface será notificada
     */
    public void deleteInstallment(int numParcela, long idOrigem, boolean send) {
        DbCommand command = getCommand(false);
        // Only this one installment is deleted. The installment count of the others is not changed
        // here.
        command.setSql(loadSql("Delete").replace("{PARAMS}", " WHERE idOrigem = " + idOrigem + " AND numParcela = " + numParcela));
        command.execute();

        if (send)
            // Notifica a interface
            BroadcastManager.getInstance().sendTransactionDeleted(null);
    }

    /**
     * Atualiza a categoria e a subcategoria de uma despesa
     *
     * @param despesa        Despesa a ser atualizada
     * @param idCategoria    ID da categoria
     * @param idSubcategoria ID da subcategoria
     */
    public void updateCategory(Despesa despesa, int idCategoria, int idSubcategoria) {
        // For a fixed expense, the current category is saved again as active at this due date, and
        // the new one is saved at the same date. Later special recurring rows with a different
        // category are marked excluded and recreated with their own value and date.
        if (despesa.isRecorrenciaFixa()) {
            if (despesa.isMultiplasCategorias())
                throw new IllegalArgumentException("Essa função não pode ser usada para despesas multicategorias");

            CategoriasDespesaValores lst = new CategoriasDespesaValores();
            // Desativa o valor antigo e grava o novo
            CategoriaValor<CategoriaDespesa, SubcategoriaDespesa> cat_atual = new CategoriaValor<>(despesa.getId(),
                    despesa.getValor(),
                    despesa.getIdCategoria(),
                    despesa.getIdSubcategoria(), "", despesa.getDataVencimento());

            cat_atual.setAtivo(true);

            lst.save(cat_atual);

            cat_atual = new CategoriaValor<>(despesa.getId(),
                    despesa.getValor(),
                    idCategoria,
                    idSubcategoria, "", despesa.getDataVencimento());

            // Salva o valor novo
            lst.save(cat_atual);

            // Busca todos os registros a partir dessa data
            List<CategoriaValor<CategoriaDespesa, SubcategoriaDespesa>> list = lst.listSpecialRecurring(despesa);

            for (CategoriaValor<CategoriaDespesa, SubcategoriaDespesa> categoriasDespesaValor : list) {
                // Atualiza os registros para a nova categoria
                if (categoriasDespesaValor.getIdCategoria() != idCategoria || categoriasDespesaValor.getIdSubcategoria() != idSubcategoria) {
                    lst.setExcluded(categoriasDespesaValor.getCodigo(), true);

                    // Cria um novo registro com os dados atualizados
                    CategoriaValor<CategoriaDespesa, SubcategoriaDespesa> cat_db = new CategoriaValor<>(despesa.getId(),
                            categoriasDespesaValor.getValor(),
                            idCategoria,
                            idSubcategoria,
                            "", categoriasDespesaValor.getData());

                    lst.save(cat_db);
                }
            }

            lst.dispose();
        } else if (despesa.isRecorrenciaParcelada()) {
            // Se for parcelada, usa o idOrigem para atualizar as categorias
            DbCommand command = getCommand(false);
            // For installments, every category row of the origin is rewritten at once.
            command.setSql("UPDATE categoria_valor_desp SET " +
                    "id_categoria = :idcat, " +
                    "id_subcategoria = :idsubcat " +
                    "WHERE id_despesa IN (SELECT id FROM gasto WHERE idorigem = :idorigem)");
            command.setIntegerParameter(":idcat", idCategoria);
            command.setIntegerParameter(":idsubcat", idSubcategoria);
            command.setLongParameter(":idorigem", despesa.getIdOrigem());
            command.execute();
        } else {
            // Atualiza apenas para este ID
            DbCommand command = getCommand(false);
            command.setSql("UPDATE categoria_valor_desp SET " +
                    "id_categoria = :idcat, " +
                    "id_subcategoria = :idsubcat " +
                    "WHERE id_despesa = :id_despesa");
            command.setLongParameter(":id_despesa", despesa.getId());
            command.setIntegerParameter(":idcat", idCategoria);
            command.setIntegerParameter(":idsubcat", idSubcategoria);
            command.execute();
        }
    }

    /**
     * Carrega todas as despesas pendentes que vencem de hoje até a antecedência definida pelo usuário em opções
     */
    public synchronized List<Despesa> listUpcoming(int profileId, boolean onlyNotCard) {
        List<Despesa> despesas = new ArrayList<>();

        DbCommand command = getCommand(true);
        String sql = loadSql("Listar").replace("{param_data_referencia}", loadSql("DataReferenciaDespesas.sql"));
        command.setStringParameter(":data_referencia", Filtro.DataReferencia.VENCIMENTO.getId());

        int antecedencia = Integer.parseInt(Prefs.getString("ANTECEDENCIA_DESPESAS", "3"));

        LocalDate agora = LocalDate.now();
        LocalDateTime funturo = LocalDateTime.now().plusDays(antecedencia);

        String params = " WHERE ifnull(gsf.excluido_mes,'N') = 'N' AND " +
                "st = 'pd' AND " +
                "(date(dt) BETWEEN date(:datainicio) and date(:datafim)) " +
                "AND (a.data_exclusao IS NULL OR " +
                " date(strftime('%Y-%m-01',:datainicio)) <= " +
                " date(strftime('%Y-%m-01', a.data_exclusao))) AND id_profile = " + profileId + " GROUP BY catmap.id_despesa";
        // Card purchases are excluded when onlyNotCard is false. When it is true, no card
        // condition is added.
        if (!onlyNotCard) {
            params += " HAVING (card_id = 0 OR card_id = -1 OR card_id is null OR card_id = '')";
        }

        sql = sql.replace("{PARAMS}", params);

        command.setSql(sql);
        command.setDateTimeParameter(":datainicio", agora.toDate());
        command.setDateTimeParameter(":datafim", funturo.toDate());

        DataReader reader = command.openReader();

        while (reader.next()) {
            Despesa despesa = readDespesa(reader, agora);
            despesas.add(despesa);
        }

        reader.close();

        return despesas;
    }

    /**
     * Exclui as parcelas de uma despesa posteriores ao número informado
     *
     * @param numParcela Última parcela a ser mantida no banco
     * @param idOrigem   Identificador da origem das parcelas
     */
    public void deleteInstallmentsAfter(int numParcela, long idOrigem) {
        DbCommand command = getCommand(false);
        command.setSql(loadSql("Delete")
                .replace("{PARAMS}", " where idorigem = :id and numparcela > :numparcela"));
        command.setLongParameter(":id", idOrigem);
        command.setIntegerParameter(":numparcela", numParcela);
        command.execute();

        if (App.getInstance().isActive())
            // Notifica o ambiente
            BroadcastManager.getInstance().sendTransactionDeleted(null);
    }

    public void restoreDespesa(long id_despesa) {
        DbCommand command = getCommand(false);
        command.setSql("UPDATE gasto SET data_exclusao = null WHERE id = :id");
        command.setLongParameter(":id", id_despesa);
        command.execute();

        // Notifica o ambiente
        BroadcastManager.getInstance().sendTransactionSaved(null);
    }

    /**
     * Antecipa as parcelas de uma compra parcelada
     *
     * @param idOrigem          ID de todas as parcelas
     * @param numParcela        Número da parcela atual
     * @param parcelasAntecipar Quantidade de parcelas a antecipar
     * @param data_antecipada   Data das parcelas antecipadas
     */
    public void anticipateInstallments(long idOrigem, int numParcela, int parcelasAntecipar, Date data_antecipada) {
        DbCommand command = getCommand(false);
        // Installments from numParcela+1 up to numParcela+parcelasAntecipar get the anticipated
        // date. Later ones move back by that many months. From installment 3 with 2 anticipated,
        // installments 4 and 5 take the new date and installment 6 moves 2 months earlier.
        command.setSql("update gasto set data = :data where idorigem = :idorigem and numparcela > :numparcela and numparcela <= :parcelas_antecipar");
        command.setDateTimeParameter(":data", data_antecipada);
        command.setLongParameter(":idorigem", idOrigem);
        command.setIntegerParameter(":numparcela", numParcela);
        command.setIntegerParameter(":parcelas_antecipar", parcelasAntecipar + numParcela);
        command.execute();

        command = getCommand(false);
        command.setSql("select id, data from gasto where idorigem = :idorigem and numparcela > :numparcela and numparcela > :parcelas_antecipar");
        command.setLongParameter(":idorigem", idOrigem);
        command.setIntegerParameter(":numparcela", numParcela);
        command.setIntegerParameter(":parcelas_antecipar", parcelasAntecipar + numParcela);

        DataReader reader = command.openReader();
        while (reader.next()) {
            long idCompra = reader.getLong("id");
            LocalDate novaData = LocalDate.fromDateFields(reader.getDate("data")).minusMonths(parcelasAntecipar);

            // Atualiza a data de vencimento nas próximas parcelas.
            DbCommand command2 = getCommand(false);
            command2.setSql("update gasto set data = :data where id = :id");
            command2.setLocalDateTimeParameter(":data", novaData);
            command2.setLongParameter(":id", idCompra);
            command2.execute();
        }

        reader.close();
    }

    /**
     * Remove o place id das despesas da origem
     *
     * @param id ID da origem
     */
    public void clearPlace(long id) {
        DbCommand command = getCommand(false);
        // -1 is the same "no coordinate" marker used when saving.
        command.setSql("UPDATE gasto SET place_id = null, latitude = -1, longitude = -1 WHERE idorigem = :id");
        command.setLongParameter(":id", id);
        command.execute();

        // Notifica a interface
        BroadcastManager.getInstance().sendTransactionSaved(null);
    }

    /**
     * Exclui todos os dados relacionados a um determinado perfil
     *
     * @param profileId Identificador único a ser usado para filtrar
     */
    public void deleteAllForProfile(Integer profileId) {
        DbCommand command = getCommand(false);
        if (profileId != null) {
            // gsf rows are deleted first, because the subquery that selects them reads gasto rows
            // that the second delete removes.
            command.setSql("delete from gsf where idgasto in (" +
                    "select id from gasto where profile_id = :profile_id" +
                    ")");
            command.setIntegerParameter(":profile_id", profileId);
        } else {
            command.setSql("delete from gsf");
        }

        command.execute();

        command = getCommand(false);
        if (profileId != null) {
            command.setSql("delete from gasto where profile_id = :profile_id");
            command.setIntegerParameter(":profile_id", profileId);
        } else {
            command.setSql("delete from gasto");
        }
        command.execute();
    }

    /**
     * Exclui o registro GSF da despesa na data de vencimento
     *
     * @param despesa Despesa a ser excluída
     */
    public void deleteGsf(Despesa despesa) {
        DbCommand command = getCommand(false);
        command.setSql(loadSql("ExcluirGSF"));
        command.setLongParameter(":idgasto", despesa.getId());
        command.setDateTimeParameter(":data", despesa.getDataVencimento());
        command.execute();

        try (ContaSaldoV2 logic = new ContaSaldoV2()) {
            // Atualiza os dados
            logic.refreshAccountBalances(despesa.getDataVencimentoDT(),
                    despesa.getIdConta(),
                    null, ContaSaldoV2.Atualizacao.Despesas);
        }

        // Notifica o ambiente
        BroadcastManager.getInstance().sendTransactionSaved(despesa);
    }

    /**
     * Carrega a lista de descrições conhecidas no banco de dados para que seja inferido automaticamente o valor e categoria.
     *
     * @return Sugestões
     */
    @Override
    public List<SuggestionCatSub> getSuggestions(int profileId, boolean[] aditionalFields) {
        String sql = loadSql("ListarSuggestions");

        // aditionalFields must have at least 5 entries. Index 3 adds the account to the grouping
        // and index 4 adds the card.
        boolean group = aditionalFields[3];

        // Verificar se deve agrupar pelas contas
        String groupBy = " GROUP BY descr";
        if (group) {
            groupBy += ", idgandesc ";
        }

        if (aditionalFields[4]) {
            groupBy += ", card_id ";
        }

        sql = sql.replace("{group}", groupBy);

        DbCommand command = createCommand(true, sql);

        // Formata a data de início
        command.setDateTimeParameter(":datainicio", LocalDate.now().withDayOfMonth(1).toDate());
        command.setIntegerParameter(":profile_id", profileId);

        DataReader reader = command.openReader();
        List<SuggestionCatSub> suggestions = new ArrayList<>();

        while (reader.next()) {
            SuggestionCatSub suggestion = new SuggestionCatSub();

            suggestion.setDescription(reader.getString("descr"));
            suggestion.setAmount(reader.getDouble("val"));
            suggestion.setKind('D');
            suggestion.setProfileId(reader.getInt("profile_id"));

            String conta_desc = reader.getStringOrNull("conta_desc");
            if (!TextUtils.isEmpty(conta_desc)) {
                Conta conta = new Conta();
                conta.setDescricao(conta_desc);
                conta.setId(reader.getLong("idgandesc"));
                conta.setSomar(reader.getBoolean("conta_somar"));

                CategoriaConta cat_conta = new CategoriaConta();
                cat_conta.setId(reader.getInt("tipo_id"));
                cat_conta.setNome("tipo_desc");
                cat_conta.setCor(reader.getInt("tipo_cor"));

                conta.setCategoria(cat_conta);
                suggestion.setAccount(conta);
            }

            String catNome = reader.getStringOrNull("cat_nome");
            if (!TextUtils.isEmpty(catNome)) {
                CategoriaBase cat = new CategoriaDespesa();
                cat.setNome(catNome);
                cat.setId(reader.getInt("cat_id"));
                cat.setCor(reader.getInt("cat_cor"));
                cat.setIconId(reader.getInt("cat_icon"));
                suggestion.setCategory(cat);
            }

            // Traz o nome da subcategoria
            String subcatNome = reader.getStringOrNull("subcat_nome");
            if (!TextUtils.isEmpty(subcatNome)) {
                CategoriaBase subcat = new SubcategoriaDespesa();
                subcat.setNome(subcatNome);
                subcat.setId(reader.getInt("subcat_id"));
                subcat.setCor(reader.getInt("subcat_cor"));
                subcat.setIconId(reader.getInt("subcat_icon"));
                suggestion.setSubcategory(subcat);
            }

            Integer cardId = reader.getIntegerOrNull("card_id");
            if (cardId != null && cardId > 0) {
                CartaoCredito card = new CartaoCredito();
                card.setId(cardId);
                card.setNome(reader.getString("card_nome"));
                card.setBandeira(reader.getInt("card_img"));

                suggestion.setCard(card);
            }

            suggestions.add(suggestion);
        }

        reader.close();

        return suggestions;
    }

    /**
     * Marca uma despesa como excluída
     *
     * @param despesa Despesa a ser excluída
     */
    public void markExcluded(Despesa despesa) {
        DbCommand command = getCommand(false);
        command.setSql("UPDATE gasto SET data_exclusao = :data WHERE id = :id");
        command.setDateTimeParameter(":data", despesa.getDataExclusao());
        command.setLongParameter(":id", despesa.getId());
        command.execute();

        try (ContaSaldoV2 logic = new ContaSaldoV2()) {
            // Atualiza os dados
            logic.refreshAccountBalances(LocalDate.fromDateFields(despesa.getDataExclusao()),
                    despesa.getIdConta(),
                    null, ContaSaldoV2.Atualizacao.Despesas);
        }

        // Notifica a interface
        BroadcastManager.getInstance().sendTransactionSaved(null);
    }

    /**
     * Atualiza a despesa no banco de dados, incluindo as categorias, parcelas e registros GSF conforme o tipo de recorrência
     *
     * @param despesaAtual   Despesa atual a ser utilizada para verificar os dados em seguida
     * @param novaDespesa    Despesa que será salva
     * @param tipoRepeticao  Tipo de repetição que será usado
     * @param atualizarTodas Indica se as datas posteriores também serão atualizadas
     * @param data           Data no qual ocorreu a alteração
     */
    public void updateDespesa(Despesa despesaAtual, Despesa novaDespesa, Integer tipoRepeticao, boolean atualizarTodas, Date data) {
        // The remote photo is deleted only when a user is signed in and the edit removed the
        // photo.
        User user = UserManager.getInstance().getUser();
        // Se a foto anterior existia e agora foi excluída
        if (user != null) {
            if (!TextUtils.isEmpty(despesaAtual.getDriveIdAttachment()) && TextUtils.isEmpty(novaDespesa.getDriveIdAttachment())) {
                new DeleteDriveFileContentsAsyncTask(App.getInstance(), despesaAtual.getDriveIdAttachment()).execute();
                AttachmentsUtil.fileExists(App.getInstance(), despesaAtual.getDriveId());
            }
        }

        // A fixed expense keeps the month of the current record and takes only the day from the
        // edit. Day 31 in a 30-day month is clamped.
        if (novaDespesa.isRecorrenciaFixa()) {
            novaDespesa.setDataVencimento(DateUtils.clampDayOfMonth(despesaAtual.getDataVencimentoDT(),
                    novaDespesa.getDataVencimentoDT().getDayOfMonth())
                    .toDate());
        }

        // Se for multicategoria e as categorias não foram informadas, carrega as categorias do banco
        if ((novaDespesa.isMultiplasCategorias() && novaDespesa.getCategoriasValores() == null) || (despesaAtual.isMultiplasCategorias() && despesaAtual.getCategoriasValores() == null)) {
            CategoriasDespesaValores value = new CategoriasDespesaValores();
            java.util.ArrayList<CategoriaValor<CategoriaDespesa, SubcategoriaDespesa>> list = value.
                    listByDespesa(despesaAtual.getId(), despesaAtual.getDataVencimentoDT());
            value.dispose();

            despesaAtual.setCategoriasValores(list);
            novaDespesa.setCategoriasValores(list);

            double valor = 0;
            for (CategoriaValor<CategoriaDespesa, SubcategoriaDespesa> categoriaValor : list) {
                valor += categoriaValor.getValor();
            }

            if (despesaAtual.getValor() != valor || novaDespesa.getValor() != valor) {
                throw new RuntimeException("O valor das despesas não podem ser editados, já que essa é uma despesa multicategorias " +
                        "e elas não foram informadas");
            }
        }

        if (!despesaAtual.isMultiplasCategorias() && despesaAtual.getCategoriasValores() == null) {
            despesaAtual.setCategoriasValores(new ArrayList<>());
            despesaAtual.getCategoriasValores().add(new CategoriaValor<CategoriaDespesa, SubcategoriaDespesa>(
                    despesaAtual.getCategoria(),
                    despesaAtual.getSubcategoria(), despesaAtual.getValor(), ""));
        }

        if (!novaDespesa.isMultiplasCategorias() && novaDespesa.getCategoriasValores() == null) {
            novaDespesa.setCategoriasValores(new ArrayList<>());
            novaDespesa.getCategoriasValores().add(new CategoriaValor<CategoriaDespesa, SubcategoriaDespesa>(
                    novaDespesa.getCategoria(),
                    novaDespesa.getSubcategoria(), novaDespesa.getValor(), ""));
        }

        String sql = loadSql("Atualizar");

        DbCommand command = getCommand(false);
        command.setSql(sql.replace("{PARAMS}", ", profile_id = :profile_id" +
                " WHERE id = :id"));

        // Campos
        command.setStringParameter(":descricao", novaDespesa.getDescricao());
        command.setIntegerParameter(":profile_id", novaDespesa.getProfileId());
        command.setBooleanParameter(":economia_mensal", novaDespesa.isEconomiaMensal());
        // For fixed expenses gasto keeps the previous value. The monthly value is written through
        // gsf further down.
        command.setDoubleParameter(":valor", novaDespesa.isRecorrenciaFixa() ? despesaAtual.getValor() : novaDespesa.getValor());
        command.setDoubleParameter(":juros", novaDespesa.isEfetivada() && !despesaAtual.isRecorrenciaFixa() ? novaDespesa.getEncargos() : 0);
        command.setStringParameter(":recorrencia", novaDespesa.getRecorrencia());
        command.setStringParameter(":place_id", novaDespesa.getPlaceId());
        command.setStringParameter(":cupom_url", novaDespesa.getCupomURL());
        command.setStringParameter(":latitude", novaDespesa.getLatitude() != -1 ? String.valueOf(novaDespesa.getLatitude()) : null);
        command.setStringParameter(":longitude", novaDespesa.getLongitude() != -1 ? String.valueOf(novaDespesa.getLongitude()) : null);
        // The date stored on gasto for a fixed expense is its closing date.
        command.setDateTimeParameter(":data", despesaAtual.isRecorrenciaFixa() ? novaDespesa.getDataOriginal() : novaDespesa.getDataVencimento());
        command.setDateTimeParameter(":data_update", data);
        command.setStringParameter(":status", !despesaAtual.isRecorrenciaFixa() && novaDespesa.isEfetivada() ? "pg" : "pd");
        command.setStringParameter(":obs", novaDespesa.isRecorrenciaFixa() ? "" : novaDespesa.getObs());
        command.setLongParameter(":idganhodescontar", despesaAtual.isRecorrenciaFixa() ? despesaAtual.getIdConta() : novaDespesa.getIdConta());
        command.setLongParameter(":id", novaDespesa.getId());
        command.setIntegerParameter(":numparcelas", novaDespesa.getNumeroParcelas());
        command.setIntegerParameter(":intervalo", novaDespesa.getIntervalo());

        // Aba Agenda
        command.setStringParameter(":idcalendario",
                novaDespesa.getIdCalendario().equals("") ? UIUtils.getString(R.string.nenhum) : novaDespesa.getIdCalendario());
        command.setStringParameter(":idevento", novaDespesa.getIdEvento());
        command.setDateTimeParameter(":dataevento", novaDespesa.getDataEvento());
        command.setDateTimeParameter(":datacadastro", novaDespesa.getDataLancamento());
        command.setDateTimeParameter(":data_efet", TransacaoUtil.resolveEffectiveDate(novaDespesa, false));
        command.setBooleanParameter(":ef_auto", novaDespesa.isEfetivarAutomaticamente());
        command.setBooleanParameter(":ef_inicio_dia", novaDespesa.isEfetivarInicioDia());
        command.setBooleanParameter(":somar_total", novaDespesa.isSomarTotal());
        command.setBooleanParameter(":considerar_estatistica", !novaDespesa.isNaoConsiderarEstatistica());

        command.setIntegerParameter(":id_cartao_credito", despesaAtual.isRecorrenciaFixa() ? despesaAtual.getIdCartaoCredito() : novaDespesa.getIdCartaoCredito());
        command.setStringParameter(":drive_id_photo", novaDespesa.isRecorrenciaFixa() ? "" : novaDespesa.getDriveIdAttachment());
        command.setStringParameter(":path_photo", !novaDespesa.isRecorrenciaFixa() ? novaDespesa.getDriveId() : "");

        command.setBooleanParameter(":limite_cartao", novaDespesa.isConsiderarLimiteCartao());

        command.execute();

        if (novaDespesa.isRecorrenciaParcelada()) {
            tipoRepeticao = Objects.firstNonNull(tipoRepeticao, 0);

            if (tipoRepeticao > 0)
                updateInstallments(novaDespesa, tipoRepeticao == 2);

            // Atualiza os valores deste novo registro
            updateMulticategoryValues(despesaAtual, novaDespesa, tipoRepeticao);
        } else if (novaDespesa.isRecorrenciaFixa()) {
            updateCategoryValues(despesaAtual, novaDespesa, data, atualizarTodas);

            // Desativa a notificação do broadcast durante a atualização do status
            App.getInstance().setActive(false);
            updateStatusForDate(novaDespesa, data, false);
            App.getInstance().setActive(true);

            // Despesa sem multicategorias: atualiza o valor para as demais datas
            if (atualizarTodas && !novaDespesa.isMultiplasCategorias() && (novaDespesa.getCategoriasValores() == null || novaDespesa.getCategoriasValores().size() == 1)) {
                double novoValor = novaDespesa.getValor();

                // Retorna o valor antigo para permitir atualizar as datas
                novaDespesa.setValor(despesaAtual.getValor());

                applyValueChange(novaDespesa, novoValor, false, true, data, false);
            }
        } else {
            // Despesa não recorrente: regrava as categorias se elas foram alteradas
            if (!ArraysUtil.equalsIgnoreOrder(despesaAtual.getCategoriasValores(), novaDespesa.getCategoriasValores())) {
                CategoriasDespesaValores values = new CategoriasDespesaValores();
                values.deleteMapping(novaDespesa.getId());

                for (CategoriaValor<CategoriaDespesa, SubcategoriaDespesa> valor : novaDespesa.getCategoriasValores()) {
                    valor.setIdRegistro(novaDespesa.getId());
                    valor.setData(data);
                    values.save(valor);
                }

                values.dispose();
            }
        }

        ContaSaldoV2 logic = new ContaSaldoV2();

        // Se a despesa antiga estiver paga, considera a menor data entre efetivação e vencimento
        LocalDate menorDataCompra = despesaAtual.isEfetivada() && despesaAtual.getDataEfetivacao() != null ?
                despesaAtual.getDataEfetivacaoDT().isAfter(despesaAtual.getDataVencimentoDT()) ?
                        despesaAtual.getDataVencimentoDT() :
                        despesaAtual.getDataEfetivacaoDT() :
                despesaAtual.getDataVencimentoDT();

        LocalDate menorData = novaDespesa.isEfetivada() && novaDespesa.getDataEfetivacao() != null ?
                novaDespesa.getDataEfetivacaoDT().isAfter(novaDespesa.getDataVencimentoDT()) ?
                        novaDespesa.getDataVencimentoDT() :
                        novaDespesa.getDataEfetivacaoDT() :
                novaDespesa.getDataVencimentoDT();

        if (menorData.isBefore(menorDataCompra)) {
            menorDataCompra = menorData;
        }
        // Atualiza os saldos
        logic.refreshAccountBalances(menorDataCompra,
                despesaAtual.getIdConta(),
                null,
                ContaSaldoV2.Atualizacao.Despesas);

        // If the account changed, the new account is also recalculated from the new expense's
        // reference date.
        if (despesaAtual.getIdConta() != novaDespesa.getIdConta()) {
            // Se for conta diferente
            logic.refreshAccountBalances(novaDespesa.getDataReferenciaDT(),
                    novaDespesa.getIdConta(),
                    null,
                    ContaSaldoV2.Atualizacao.Despesas);
        }

        logic.dispose();

        if (App.getInstance().isActive()) {
            // Notifica a interface
            BroadcastManager.getInstance().sendTransactionSaved(novaDespesa);
        }
    }

    /**
     * Atualiza o local de uma despesa
     *
     * @param idDespesa ID da despesa
     * @param local     Novo local
     */
    public void updateLocal(long idDespesa, String local) {
        DbCommand command = getCommand(false);
        command.setSql("UPDATE gasto SET local = :local WHERE id = :id");
        command.setLongParameter(":id", idDespesa);
        command.setStringParameter(":local", local);
        command.execute();
    }

    /**
     * Salva uma nova despesa no banco de dados
     *
     * @param despesa Despesa a ser salva
     */
    public synchronized void saveDespesa(Despesa despesa) {
        saveDespesaChecked(despesa, false);
    }

    /**
     * Atualiza a despesa com a data e a conta informadas
     *
     * @param despesa  Despesa a ser atualizada
     * @param conta    Nova conta
     * @param novaData Data de atualização
     */
    public void updateDespesaData(Despesa despesa, Conta conta, Date novaData) {
        // Despesas fixas são atualizadas no GSF
        if (despesa.isRecorrenciaFixa()) {
            updateStatus(despesa, conta, novaData, false, false);
        } else {
            // An account that does not count toward totals forces the expense out of the total.
            // Otherwise the expense's own flag is kept.
            if (conta != null && !conta.isSomar()) {
                despesa.setSomarTotal(conta.isSomar());
            }

            DbCommand command = createCommand(false, loadSql("Atualizar").replace("{PARAMS}", " WHERE id = :id"));

            // Campos
            command.setStringParameter(":descricao", despesa.getDescricao());
            command.setBooleanParameter(":economia_mensal", despesa.isEconomiaMensal());
            command.setDoubleParameter(":valor", despesa.getValor());
            command.setStringParameter(":place_id", despesa.getPlaceId());
            command.setStringParameter(":cupom_url", despesa.getCupomURL());
            command.setStringParameter(":latitude", despesa.getLatitude() != -1 ? String.valueOf(despesa.getLatitude()) : null);
            command.setStringParameter(":longitude", despesa.getLongitude() != -1 ? String.valueOf(despesa.getLongitude()) : null);
            command.setDoubleParameter(":juros", despesa.isEfetivada() ? despesa.getEncargos() : 0);
            command.setStringParameter(":recorrencia", despesa.getRecorrencia());
            command.setIntegerParameter(":idcategoria", despesa.getCategoria().getId());
            command.setIntegerParameter(":id_subcategoria", despesa.getSubcategoria().getId());
            command.setDateTimeParameter(":data", despesa.getDataVencimento());
            command.setDateTimeParameter(":data_update", novaData);
            command.setStringParameter(":obs", despesa.getObs());
            command.setIntegerParameter(":intervalo", despesa.getIntervalo());
            // A null account is written as -1.
            command.setLongParameter(":idganhodescontar", conta != null ? conta.getId() : -1);
            command.setLongParameter(":id", despesa.getId());
            command.setIntegerParameter(":numparcelas", despesa.getNumeroParcelas());

            // Aba Agenda
            command.setStringParameter(":idcalendario",
                    despesa.getIdCalendario().equals("") ? UIUtils.getString(R.string.nenhum) : despesa.getIdCalendario());
            command.setStringParameter(":idevento", despesa.getIdEvento());
            command.setDateTimeParameter(":dataevento", despesa.getDataEvento());
            command.setDateTimeParameter(":datacadastro", despesa.getDataLancamento());
            command.setDateTimeParameter(":data_efet", TransacaoUtil.resolveEffectiveDate(despesa, false));
            command.setStringParameter(":status", despesa.isEfetivada() ? "pg" : "pd");
            command.setBooleanParameter(":ef_auto", despesa.isEfetivarAutomaticamente());
            command.setBooleanParameter(":ef_inicio_dia", despesa.isEfetivarInicioDia());
            command.setBooleanParameter(":somar_total", despesa.isSomarTotal());
            command.setBooleanParameter(":considerar_estatistica", !despesa.isNaoConsiderarEstatistica());

            command.setIntegerParameter(":id_cartao_credito", despesa.getIdCartaoCredito());
            command.setStringParameter(":drive_id_photo", despesa.isRecorrenciaFixa() ? "" : despesa.getDriveIdAttachment());
            command.setStringParameter(":path_photo", !despesa.isRecorrenciaFixa() ? despesa.getDriveId() : "");

            command.setBooleanParameter(":limite_cartao", despesa.isConsiderarLimiteCartao());

            command.execute();
        }
    }

    /**
     * Verifica qual foi a última data em que foi utilizado o local informado
     *
     * @param desc  Texto do local digitado
     * @param valor Valor referente a compra
     */
    public Date findLastDate(int profileId, String desc, double valor) {
        DbCommand command = getCommand(true);
        command.setSql("select datacadastro from gasto " +
                "where profile_id = :profile_id " +
                "AND lower(local) = :desc AND valor = :valor " +
                "order by datacadastro desc limit 1");
        command.setStringParameter(":desc", DataParameter.stripQuotes(desc.toLowerCase()));
        command.setDoubleParameter(":valor", valor);
        command.setIntegerParameter(":profile_id", profileId);

        DataReader reader = command.openReader();
        Date dataCadastro = reader.next() ? reader.getDate("datacadastro") : null;
        reader.close();

        return dataCadastro;
    }

    /**
     * Salva uma despesa no banco de dados, atualizando o saldo
     *
     * @param despesa  Despesa a ser salva
     * @param manterId Indica se o ID e a origem já definidos na despesa serão mantidos
     */
    public synchronized void saveDespesaChecked(Despesa despesa, boolean manterId) {
        saveDespesaInternal(despesa, true, manterId);
    }

    /**
     * @param atualizarSaldo Indica se o saldo da conta será atualizado
     * @param manterId       Indica se o ID e a origem já definidos na despesa serão mantidos
     */
    public synchronized void saveDespesaInternal(Despesa despesa, boolean atualizarSaldo, boolean manterId) {
        FirebaseCrashlytics.getInstance().log("Salvando despesa");

        if (despesa == null) {
            FirebaseCrashlytics.getInstance().log("Despesa está nula");
            throw new RuntimeException("Não foi possível salvar a despesa. Tente novament");
        }

        // A profile is required. Zero or negative ids are rejected.
        if (despesa.getProfileId() <= 0)
            throw new RuntimeException("Profile ID is required");

        // If no category list is given, one is built from the single category and subcategory.
        // Both need a non-zero id.
        if (despesa.getCategoriasValores() == null || despesa.getCategoriasValores().isEmpty()) {
            if (!despesa.isMultiplasCategorias()) {
                // Se não tem um objeto com a lista de categorias
                if (despesa.getCategoria() != null && despesa.getSubcategoria() != null) {
                    FirebaseCrashlytics.getInstance().log("Validando categorias...");

                    if (despesa.getCategoria().getId() == null || despesa.getCategoria().getId() == 0)
                        throw new RuntimeException("Categoria inválida para essa despesa.");

                    if (despesa.getSubcategoria().getId() == null || despesa.getSubcategoria().getId() == 0)
                        throw new RuntimeException("Subcategoria inválida para essa despesa.");

                    FirebaseCrashlytics.getInstance().log("Lista com categoria e subcategoria foi criada.");

                    despesa.setCategoriasValores(new ArrayList<>());
                    despesa.getCategoriasValores().add(new CategoriaValor<CategoriaDespesa, SubcategoriaDespesa>(despesa.getCategoria(),
                            despesa.getSubcategoria(), despesa.getValor(), ""));
                }
            }
        }

        if (despesa.getCategoriasValores() == null || despesa.getCategoriasValores().isEmpty())
            throw new RuntimeException("Nenhuma categoria foi definida para essa despesa.");

        FirebaseCrashlytics.getInstance().log("Validando a lista de categorias: " +
                despesa.getCategoriasValores().size());

        for (CategoriaValor valor : despesa.getCategoriasValores()) {
            FirebaseCrashlytics.getInstance().log("ID Categoria ..... " + valor.getIdCategoria());
            FirebaseCrashlytics.getInstance().log("ID Subcategoria .. " + valor.getIdSubcategoria());
            FirebaseCrashlytics.getInstance().log("Valor ............ " + valor.getValor());
            FirebaseCrashlytics.getInstance().log("Obs .............. " + valor.getDescricao());

            // An id of 0 in any entry is treated as invalid.
            if (valor.getIdCategoria() == 0)
                throw new RuntimeException("Categoria inválida para essa despesa.");

            if (valor.getIdSubcategoria() == 0)
                throw new RuntimeException("Subcategoria inválida para essa despesa.");
        }

        // New expenses start their own origin: origin id = id. With manterId, the caller's id and
        // origin are kept.
        if (!manterId) {
            despesa.setId(getNextId());
            despesa.setIdOrigem(despesa.getId());
        }

        DbCommand command = createCommand(false, loadSql("Salvar"));

        // Conta
        command.setDoubleParameter(":valor", despesa.getValor());
        command.setLongParameter(":idganhodescontar", despesa.getIdConta());
        command.setStringParameter(":descricao", despesa.getDescricao());
        command.setStringParameter(":local", despesa.getLocal());
        command.setStringParameter(":recorrencia", despesa.getRecorrencia());
        command.setDateTimeParameter(":data", despesa.getDataVencimento());
        command.setDateTimeParameter(":datacadastro", despesa.getDataLancamento());
        command.setLongParameter(":idorigem", despesa.getIdOrigem());
        command.setBooleanParameter(":adiantamento_fatura", despesa.isAdiantamentoFatura());
        command.setIntegerParameter(":numparcelas", despesa.getNumeroParcelas());
        command.setIntegerParameter(":parc_inicial", 0);
        command.setIntegerParameter(":numparcela", despesa.getNumeroParcela());
        command.setStringParameter(":idcalendario",
                despesa.getIdCalendario() == null || despesa.getIdCalendario().equals("") ? UIUtils.getString(R.string.nenhum) : despesa.getIdCalendario());
        command.setStringParameter(":idevento", despesa.getIdEvento() == null || despesa.getIdEvento().equals("") ? "-1" : despesa.getIdEvento());
        command.setDateTimeParameter(":dataevento", despesa.getDataEvento());

        // Dados do lugar
        command.setStringParameter(":place_id", despesa.getPlaceId());
        command.setStringParameter(":cupom_url", despesa.getCupomURL());
        command.setStringParameter(":latitude", despesa.getLatitude() != -1 ? String.valueOf(despesa.getLatitude()) : null);
        command.setStringParameter(":longitude", despesa.getLongitude() != -1 ? String.valueOf(despesa.getLongitude()) : null);

        // GSF
        command.setDoubleParameter(":juros", despesa.isRecorrenciaFixa() ? 0 : despesa.getEncargos());
        command.setStringParameter(":obs", despesa.isRecorrenciaFixa() ? "" : despesa.getObs());
        command.setStringParameter(":path_photo", despesa.isRecorrenciaFixa() ? "" : despesa.getDriveId());
        command.setDateTimeParameter(":data_efet", TransacaoUtil.resolveEffectiveDate(despesa, false));
        command.setStringParameter(":status", !despesa.isRecorrenciaFixa() && despesa.isEfetivada() ? "pg" : "pd");
        command.setBooleanParameter(":considerar_estatistica", !despesa.isNaoConsiderarEstatistica());
        command.setLongParameter(":id_despesa_estornada", despesa.getIdDespesaEstornada());
        command.setBooleanParameter(":ef_auto", despesa.isEfetivarAutomaticamente());
        command.setBooleanParameter(":ef_inicio_dia", despesa.isEfetivarInicioDia());
        command.setBooleanParameter(":somar_total", despesa.isSomarTotal());
        command.setBooleanParameter(":sms", despesa.isImportadoSMS());
        command.setIntegerParameter(":id_cartao_credito", despesa.getIdCartaoCredito());
        command.setStringParameter(":dados_fatura", despesa.getDadosFatura());
        command.setBooleanParameter(":automatica", false);
        command.setBooleanParameter(":economia_mensal", despesa.isEconomiaMensal());
        command.setBooleanParameter(":limite_cartao", despesa.isConsiderarLimiteCartao());
        command.setIntegerParameter(":intervalo", despesa.getIntervalo());

        command.setLongParameter(":id_orig_parcial", despesa.getIdOriginouParcial());
        command.setIntegerParameter(":profile_id", despesa.getProfileId());
        command.setDateTimeParameter(":dt_orig_parcial", despesa.getVencimentoOriginouParcial());
        command.setLongParameter(":id_vinculo", despesa.getIdVinculo());

        command.execute();

        // Salva as categorias
        CategoriasDespesaValores lst = new CategoriasDespesaValores();
        for (CategoriaValor<CategoriaDespesa, SubcategoriaDespesa> valor : despesa.getCategoriasValores()) {
            valor.setIdRegistro(despesa.getId());
            valor.setData(despesa.getDataVencimento());
            lst.save(valor);
        }

        lst.dispose();

        Date dataVencimento = despesa.getDataVencimento();

        // Se o mês atual é maior que o mês inicial, então deve atualizar os meses vencidos.
        if (!manterId && despesa.isRecorrenciaFixa() &&
                LocalDate.now().withDayOfMonth(1).isAfter(despesa.getDataVencimentoDT().withDayOfMonth(1))) {

            LocalDate mesAtual = despesa.getDataVencimentoDT();
            Date despesaEfetivacao = TransacaoUtil.resolveEffectiveDate(despesa, true);
            LocalDate mesAtualEfetivacao = despesaEfetivacao != null ? DateUtils.toLocalDate(despesaEfetivacao) :
                    mesAtual;

            // The effective date follows the due month month by month, keeping its own day.
            mesAtualEfetivacao = mesAtualEfetivacao.withMonthOfYear(mesAtual.getMonthOfYear());
            // The end point is the due date moved to the current month and year.
            LocalDate hoje = despesa.getDataVencimentoDT().withYear(LocalDate.now().getYear()).withMonthOfYear(LocalDate.now().getMonthOfYear());

            // Desativa os eventos de alterações
            App.getInstance().setActive(false);

            // Salva as despesas até o mês atual
            while (mesAtual.isBefore(hoje) || mesAtual.isEqual(hoje)) {
                despesa.setDataVencimento(mesAtual.toDate());
                despesa.setDataEfetivacao(mesAtualEfetivacao.toDate());

                if (mesAtual.isEqual(hoje)) {
                    LocalDate agora = LocalDate.now();
                    despesa.setEfetivada(mesAtual.isBefore(agora) || agora.isEqual(mesAtual));
                } else {
                    despesa.setEfetivada(true);
                }

                updateStatusForDate(despesa, mesAtual.withDayOfMonth(1).toDate(), false);

                // Próximo mês
                mesAtual = mesAtual.plusMonths(1);
                mesAtualEfetivacao = mesAtualEfetivacao.plusMonths(1);
            }

            App.getInstance().setActive(true);
        }

        // Atualiza o saldo
        if (despesa.getIdConta() > 0 && atualizarSaldo) {
            try (ContaSaldoV2 logic = new ContaSaldoV2()) {
                // The monthly loop changed the due date, so the original is restored before the
                // balance is recalculated from it.
                despesa.setDataVencimento(dataVencimento);
                logic.recalculateExpenseBalanceFrom(despesa, DateUtils.toLocalDate(dataVencimento));
            }
        }

        if (!manterId) {
            // Once saved, the description no longer needs to be offered as a suggestion.
            Suggestions.deleteSuggestion(despesa.getProfileId(), despesa.getDescricao(), 'D');
        }

        if (App.getInstance().isActive()) {
            // Notifica a interface
            BroadcastManager.getInstance().sendTransactionSaved(despesa);
        }

        FirebaseCrashlytics.getInstance().log("Concluído.");
    }

    /**
     * Atualiza o ID da foto dessa despesa no servidor de arquivos
     *
     * @param despesa Despesa a ser atualizada
     */
    public void updatePhotoDriveId(Despesa despesa) {
        DbCommand command = getCommand(false);

        // For fixed expenses the photo id belongs to the gsf row of that exact date.
        if (despesa.isRecorrenciaFixa()) {
            command.setSql("UPDATE gsf SET drive_id_photo = :drive_id_photo WHERE idgasto = :id AND data = :data");
            command.setDateTimeParameter(":data", despesa.getDataVencimento());
        } else {
            command.setSql("UPDATE gasto SET drive_id_photo = :drive_id_photo WHERE id = :id");
        }

        command.setStringParameter(":drive_id_photo", despesa.getDriveIdAttachment());
        command.setLongParameter(":id", despesa.getId());
        command.execute();
    }

    /**
     * Atualiza o status da despesa. Para despesas fixas, grava o registro GSF do mês informado.
     *
     * @param despesa Despesa a ser alterada
     * @param conta   Nova conta escolhida
     * @param data    Data de atualização
     * @param isFixa  Indica se todas as parcelas da origem serão atualizadas (despesas parceladas)
     * @param send    Indica se o saldo será atualizado
     */
    public synchronized void updateStatus(Despesa despesa,
                                          Conta conta,
                                          Date data,
                                          boolean isFixa,
                                          boolean send) {
        Conta contaGsf = conta;
        String msgJuros = App.getInstance().getString(R.string.pagamento_atrasado);

        String obs = despesa.getObs();
        // When the expense becomes pending again, the automatic late-payment text and everything
        // after it are removed from the note.
        if (!despesa.isEfetivada() && obs.contains(msgJuros)) {
            despesa.setObs(obs.substring(0, obs.indexOf(msgJuros)).trim());
        }

        if (!despesa.isRecorrenciaFixa()) {
            DbCommand command = getCommand(false);

            // Paying "all" installments updates every row of the origin by idorigem.
            if (isFixa && despesa.isRecorrenciaParcelada()) {
                command.setSql("UPDATE " +
                        "gasto set " +
                        "data_update = :data_update, " +
                        "status = :status, " +
                        "obs = :obs, " +
                        "data_efetivacao = :data_efet," +
                        " juros = :juros WHERE idorigem = :id");
            } else {
                command.setSql("UPDATE " +
                        "gasto set " +
                        "data_update = :data_update, " +
                        "status = :status, " +
                        "obs = :obs, " +
                        "data_efetivacao = :data_efet," +
                        " juros = :juros WHERE id = :id");
            }

            command.setStringParameter(":obs", despesa.getObs());
            command.setLongParameter(":id", isFixa && despesa.isRecorrenciaParcelada() ? despesa.getIdOrigem() : despesa.getId());
            command.setDoubleParameter(":juros", !despesa.isEfetivada() ? 0 : despesa.getEncargos());
            command.setDateTimeParameter(":data_update", data);
            command.setDateTimeParameter(":data_efet", TransacaoUtil.resolveEffectiveDate(despesa, false));
            command.setStringParameter(":status", despesa.isEfetivada() ? "pg" : "pd");
            command.execute();
        } else {
            CategoriasDespesaValores lst = new CategoriasDespesaValores();

            if (conta == null) {
                contaGsf = despesa.getConta();
            }

            // gsf rows are keyed by the first day of the month of the update date.
            Date novaData = DateUtils.clampDay(data, 1).toDate();
            DbCommand command = getCommand(false);
            command.setSql(loadSql("SalvarDadosGSF"));

            // Grava na tabela de GastosFixos
            command.setDoubleParameter(":valor", despesa.getValor());
            command.setStringParameter(":path_photo", despesa.getDriveId());
            command.setBooleanParameter(":contabilizar", despesa.isSomarTotal());

            // Juros
            command.setDoubleParameter(":juros", !despesa.isEfetivada() ? 0 : despesa.getEncargos());

            // Se não foi informada uma conta, usa a conta da despesa
            command.setLongParameter(":idganhodescontar", contaGsf != null ? contaGsf.getId() : -1);

            // Campos
            command.setStringParameter(":obs", despesa.getObs());
            command.setDateTimeParameter(":data", novaData);
            command.setIntegerParameter(":dia_venc", DateUtils.getDayOfMonth(despesa.getDataVencimento()));
            command.setLongParameter(":idgasto", despesa.getId());
            command.setDateTimeParameter(":data_efetivacao", TransacaoUtil.resolveEffectiveDate(despesa, true));
            command.setStringParameter(":status", despesa.isEfetivada() ? "pg" : "pd");
            command.setBooleanParameter(":excluido_mes", despesa.isExcluido());
            command.setIntegerParameter(":id_cartao_credito", despesa.getIdCartaoCredito());
            command.execute();

            if (!despesa.isMultiplasCategorias() && despesa.getIdCategoria() != null && despesa.getIdSubcategoria() != null)
                lst.save(new CategoriaValor<>(despesa.getId(),
                        despesa.getValor(),
                        despesa.getIdCategoria(),
                        despesa.getIdSubcategoria(), "", novaData));

            // Se a conta foi alterada, atualiza também o registro do mês seguinte
            if (conta != null && !conta.equals(despesa.getConta())) {
                LocalDate novaData2 = DateUtils.toLocalDate(novaData).plusMonths(1).withDayOfMonth(1);
                Despesa despesa2 = findByIdOnDate(despesa.getId(), novaData2);
                if (despesa2 != null) {
                    command = createCommand(false, loadSql("SalvarDadosGSF"));

                    command.setDoubleParameter(":valor", despesa2.getValor());
                    command.setStringParameter(":path_photo", despesa2.getDriveId());
                    command.setBooleanParameter(":contabilizar", despesa2.isSomarTotal());

                    // Juros
                    command.setDoubleParameter(":juros", despesa2.getEncargos());

                    command.setLongParameter(":idganhodescontar", despesa.getIdConta());

                    // Campos
                    command.setStringParameter(":obs", despesa2.getObs());
                    command.setLocalDateTimeParameter(":data", novaData2);
                    command.setIntegerParameter(":dia_venc", DateUtils.getDayOfMonth(despesa2.getDataVencimento()));
                    command.setLongParameter(":idgasto", despesa2.getId());
                    command.setDateTimeParameter(":data_efetivacao", TransacaoUtil.resolveEffectiveDate(despesa2, true));
                    command.setStringParameter(":status", despesa2.isEfetivada() ? "pg" : "pd");
                    command.setBooleanParameter(":excluido_mes", despesa2.isExcluido());
                    command.setIntegerParameter(":id_cartao_credito", despesa2.getIdCartaoCredito());
                    command.execute();

                    if (!despesa.isMultiplasCategorias())
                        lst.save(new CategoriaValor<>(despesa.getId(),
                                despesa2.getValor(),
                                despesa.getIdCategoria(),
                                despesa.getIdSubcategoria(), "", novaData2.toDate()));

                    lst.dispose();
                }
            }
        }

        if (!DatabaseUpdater.isDatabaseUpdated()) {
            Conta mainConta = despesa.getConta();

            // Coloca temporariamente a despesa na conta informada para que o saldo seja calculado
            if (conta != null) {
                despesa.setConta(conta);
            }

            if (send) {
                try (ContaSaldoV2 logic = new ContaSaldoV2()) {
                    // Atualiza o saldo dessa despesa
                    logic.applyExpenseChange(despesa);
                }
            }

            // Retorna a conta original
            despesa.setConta(mainConta);
        }

        // Os juros e a data de efetivação só são mantidos se a despesa estiver efetivada
        despesa.setEncargos(despesa.isEfetivada() ? despesa.getEncargos() : 0);
        despesa.setDataEfetivacao(!despesa.isEfetivada() ? null : despesa.getDataEfetivacao());

        if (App.getInstance().isActive() && !DatabaseUpdater.isDatabaseUpdated())
            BroadcastManager.getInstance().sendTransactionSaved(despesa);
    }

    /**
     * Traz os totais das despesas de acordo com o filtro informado.
     *
     * @return Totais
     */
    public synchronized TotalFinancas computeTotals(@NonNull FiltroDespesa filtro) {
        // Totals are always accumulated here, whatever the caller set.
        filtro.setPaid(true);
        DbCommand command = getCommand(true);
        command.setIntegerParameter(":profile_id", FiltroUtil.resolveProfileId(filtro));

        int count = 0;

        String sql = loadSql("Totais");
        String whereSql = "";
        sql = sql.replace("{param_data_referencia}", loadSql("DataReferenciaDespesas.sql"));
        command.setStringParameter(":data_referencia", Filtro.DataReferencia.EFETIVACAO.getId());

        StringBuilder sb = new StringBuilder();

        // Filtro de status
        boolean filterByStatus = !TextUtils.isEmpty(filtro.getType())
                && !filtro.getType().equals("T") && filtro.isShowTransfers();

        // Verifica se as despesas vencidas serão consideradas para o filtro
        if (filtro.getEndDate() != null && filtro.getStartDate() != null && filtro.getOriginId() <= 0) {
            if (!filtro.isShowFuture() && filtro.isShowOverdue() && !filterByStatus) {
                sql = sql.replace("/**{columns}**/", loadSql("ColumnVencida"));

                sb.append(" AND (date(dt) BETWEEN date(:datainicio) and date(:datafim) OR " +
                        "(vencida = 1 AND date(:datainicio) >= date(dt) AND COALESCE(card_id, -1) = -1))");
            } else {
                sb.append(" AND date(dt) BETWEEN date(:datainicio) and date(:datafim) ");
            }
        } else {
            sb.append(" AND date(dt) BETWEEN date(:datainicio) and date(:datafim) ");
        }

        if (filtro.isShowPaid()) {
            whereSql += " AND ifnull(gsf.excluido_mes,'N') = 'N' ";
        }

        // Adiciona a situação informada (Paga, Pendente ou Todas)
        if (filterByStatus) {
            sb.append(" AND ");
            sb.append(" st = '");
            sb.append(filtro.getType());
            sb.append("'");
        }

        if (filtro.getSelectedId() != -1) {
            sb.append(" AND ");
            sb.append(" idgandesc = ");
            sb.append(filtro.getSelectedId());
        }

        if (filtro.getPeriod() != null) {
            sb.append(weekdayFilterSql(filtro.getPeriod()));
        }

        sql = sql.replace("{PARAMS}", whereSql + sb.toString());
        command.setSql(sql);
        command.setDateTimeParameter(":datainicio", filtro.getStartDate());
        command.setDateTimeParameter(":datafim", filtro.getEndDate());
        DataReader reader = command.openReader();

        Holder<TotalFinancas> totals = new Holder<>(new TotalFinancas());

        while (reader.next()) {
            Despesa despesa = readTotalsRow(reader);

            // hasInstallments is set when the account counts toward totals but this row does not.
            if (despesa.getConta().isSomar() && !despesa.isSomarTotal()) {
                totals.value.setHasInstallments(true);
            }

            // A row counts only when both its account and its own flag allow it.
            boolean canSum = despesa.isSomarTotal();
            despesa.setSomarTotal(despesa.getConta().isSomar());

            if (despesa.isSomarTotal()) {
                despesa.setSomarTotal(canSum);
            }

            if (!despesa.isExcluido() && filtro.getPaid()) {
                TotalFinancas.accumulate(despesa, totals);
            }

            count++;
        }

        reader.close();

        totals.value.setCount(count);

        return totals.value;
    }

    /**
     * Atualiza a quantidade de parcelas de acordo com a quantidade de registros da origem
     *
     * @param idOrigem ID de origem
     */
    public void updateNumParcelas(long idOrigem) {
        DbCommand command = getCommand(false);
        // Every row of the origin gets the number of rows that share the origin.
        command.setSql("update gasto set numParcelas = (select count(numParcelas) from gasto " +
                "where idOrigem= :idOrigem group by idOrigem) where idOrigem = :idOrigem");
        command.setLongParameter("idOrigem", idOrigem);
        command.execute();
    }

    /**
     * Traz o valor total gasto de acordo com o profile informado
     *
     * @param profileId            Identificador único a ser usado para filtrar
     * @param dtReferencia         Data inicial
     * @param dtEndRef             Data final
     * @param obedecerEstatisticas Indica se as despesas fixas serão consideradas
     * @param unicoMes             Indica se as despesas parceladas serão consideradas
     * @return Soma total
     */
    public double sumTotal(int profileId,
                           Date dtReferencia,
                           Date dtEndRef,
                           boolean obedecerEstatisticas,
                           boolean unicoMes) {
        return sumTotalFiltered(profileId, dtReferencia, dtEndRef, obedecerEstatisticas,
                unicoMes, true, -1, null, null);
    }

    /**
     * Atualiza o caminho da foto da despesa
     *
     * @param despesa Despesa a ser atualizada
     */
    public void updatePhotoPath(Despesa despesa) {
        if (despesa.isRecorrenciaFixa()) {
            DbCommand command = createCommand(false, loadSql("SalvarDadosGSF"));

            // Grava na tabela de GastosFixos
            command.setDoubleParameter(":valor", despesa.getValor());
            command.setStringParameter(":path_photo", despesa.getDriveId());
            command.setBooleanParameter(":contabilizar", despesa.isSomarTotal());

            // Juros
            command.setDoubleParameter(":juros", despesa.getEncargos());

            command.setLongParameter(":idganhodescontar", despesa.getIdConta());

            // Campos
            command.setStringParameter(":obs", despesa.getObs());
            command.setLocalDateTimeParameter(":data", DateUtils.clampDay(despesa.getDataVencimento(), 1));
            command.setIntegerParameter(":dia_venc", DateUtils.getDayOfMonth(despesa.getDataVencimento()));
            command.setLongParameter(":idgasto", despesa.getId());
            command.setDateTimeParameter(":data_efetivacao", TransacaoUtil.resolveEffectiveDate(despesa, true));
            command.setStringParameter(":status", despesa.isEfetivada() ? "pg" : "pd");
            command.setBooleanParameter(":excluido_mes", despesa.isExcluido());
            command.setIntegerParameter(":id_cartao_credito", despesa.getIdCartaoCredito());
            command.execute();

        } else {
            // Atualiza a despesa atual
            DbCommand command = createCommand(false, "update gasto set path_photo = :path_photo where id = :id");

            // Campos
            command.setStringParameter(":path_photo", despesa.getDriveId());
            command.setLongParameter(":id", despesa.getId());
            command.execute();
        }
    }

    /**
     * Traz o valor total gasto de acordo com o profile informado
     *
     * @param profileId                    Identificador único a ser usado para filtrar
     * @param dtReferencia                 Data a ser pesquisada
     * @param dtLimite                     Data final. Se for nula, pesquisa apenas o dia de referência
     * @param obedecerEstatisticas         Indica se as despesas fixas serão consideradas
     * @param unicoMes                     Indica se as despesas parceladas serão consideradas
     * @param considerarEstatisticasGastos Indica se apenas as despesas consideradas nas estatísticas serão somadas
     * @param idGanho                      ID da conta selecionada
     * @return Soma total
     */
    public double sumTotalFiltered(int profileId,
                                   Date dtReferencia,
                                   Date dtLimite,
                                   boolean obedecerEstatisticas,
                                   boolean unicoMes,
                                   boolean considerarEstatisticasGastos,
                                   long idGanho,
                                   CategoriaDespesa categoria,
                                   SubcategoriaDespesa subcategoria) {
        DbCommand command = getCommand(true);
        String sql = loadSql("TotalDiaEspecifico");

        String params = "";

        // With no end date, only the single day of dtReferencia is summed. A fixed expense is
        // included only from its start month onward.
        if (dtLimite == null) {
            params += " and  ( case when a.recorrencia = 'F'  then date(a.data, 'start of month') <= " +
                    "date(dt, 'start of month') else 0 = 0 end  and " +
                    "strftime('%Y-%m-%d',dt) = strftime('%Y-%m-%d',ifnull(:datainicio,dt))) ";
        } else {
            params += " and date(dt) between date(:datainicio) and date(:datafim) ";
        }

        if (!obedecerEstatisticas) {
            params += " and a.recorrencia != 'F' ";
        }

        if (!unicoMes) {
            params += " and a.recorrencia != 'M' ";
        }

        if (idGanho != -1) {
            params += " and a.idganhodescontar = " + idGanho;
        }

        if (considerarEstatisticasGastos) {
            params += " and ifnull(considerar_estatistica, 'S') = 'S' ";
        }

        if (categoria != null) {
            params += " and catmap.id_categoria = " + categoria.getId();

            if (subcategoria != null) {
                params += " and catmap.id_subcategoria = " + subcategoria.getId();
            }
        }

        sql = sql.replace("{PARAMS}", params + " GROUP BY catmap.id_despesa");
        command.setSql(sql);
        command.setIntegerParameter(":profile_id", profileId);
        command.setDateTimeParameter(":datainicio", dtReferencia);

        if (dtLimite != null) {
            command.setDateTimeParameter(":datafim", dtLimite);
        }

        DataReader reader = command.openReader();
        double total = reader.next() ? reader.getDouble("total") : 0;

        reader.close();

        return total;
    }

    /**
     * Atualiza o status de uma despesa e o saldo correspondente
     *
     * @param despesa       Despesa a ser alterada
     * @param data          Data de atualização
     * @param todasParcelas Indica se todas as parcelas da origem serão atualizadas
     */
    public synchronized void updateStatusForDate(Despesa despesa, Date data, boolean todasParcelas) {
        updateStatus(despesa, null, data, todasParcelas, true);
    }

    /**
     * Atualiza o valor de uma despesa, atualizando os saldos e notificando a interface
     *
     * @param despesa       Despesa atual
     * @param novoValor     Novo valor da despesa
     * @param repetir       Determina se as parcelas seguintes também serão atualizadas
     * @param todasParcelas Para despesas fixas, indica se deve criar o registro do próximo mês
     * @param data          Data de atualização desse valor
     */
    public void updateValueAndBroadcast(Despesa despesa, double novoValor, boolean repetir, boolean todasParcelas, Date data) {
        applyValueChange(despesa, novoValor, repetir, todasParcelas, data, true);
    }

    /**
     * Traz o valor total gasto de acordo com o profile e a categoria informados
     *
     * @param profileId            Identificador único a ser usado para filtrar
     * @param dtReferencia         Data a ser pesquisada
     * @param dtLimite             Data final
     * @param obedecerEstatisticas Indica se as despesas fixas serão consideradas
     * @param naoSomarLancamentos  Indica se as despesas parceladas serão consideradas
     * @return Soma total
     */
    public double sumTotalByCategory(int profileId,
                                     Date dtReferencia,
                                     Date dtLimite,
                                     boolean obedecerEstatisticas,
                                     boolean naoSomarLancamentos,
                                     boolean considerarEntreDatas,
                                     CategoriaDespesa categoria,
                                     SubcategoriaDespesa subcategoria) {
        return sumTotalFiltered(profileId, dtReferencia, dtLimite, obedecerEstatisticas, naoSomarLancamentos, considerarEntreDatas, -1, categoria, subcategoria);
    }

    /**
     * Traz o valor total gasto de acordo com o profile e a conta informados
     *
     * @param profileId    Identificador único a ser usado para filtrar
     * @param dtReferencia Data a ser pesquisada
     * @param idGanho      ID da conta
     * @return Soma total
     */
    public double sumTotalByGanho(int profileId,
                                  Date dtReferencia,
                                  Date dtEndRef,
                                  long idGanho) {
        return sumTotalFiltered(profileId, dtReferencia, dtEndRef, true, true, true, idGanho, null, null);
    }

    /**
     * Atualiza o valor de uma categoria da despesa, ajustando o total da despesa.
     *
     * @param despesa             Despesa atual
     * @param categoria           Categoria a ser alterada
     * @param novoValor           Novo valor da categoria
     * @param todasParcelas       Indica se as parcelas seguintes também serão atualizadas
     * @param primeiraAtualizacao Para despesas fixas, indica se deve criar o registro do próximo mês
     * @param dataAtualizacao     Data em que foi feita da atualização
     */
    public void changeCategoryValue(Despesa despesa,
                                    CategoriaValor categoria,
                                    double novoValor,
                                    boolean todasParcelas,
                                    boolean primeiraAtualizacao,
                                    Date dataAtualizacao) {
        // An unchanged value is a no-op: nothing is written and no broadcast is sent.
        if (categoria.getValor() == novoValor)
            return;

        CategoriasDespesaValores lst = new CategoriasDespesaValores();

        // Novo total da despesa com a diferença da categoria
        double totalReal = despesa.getValor() - categoria.getValor() + novoValor;

        // Atualiza apenas a despesa (variáveis ou parcelas - atual)
        if (!despesa.isRecorrenciaFixa()) {
            DbCommand command = getCommand(false);
            command.setSql("UPDATE gasto SET data_update = :data_update, valor = :valor WHERE id = :id");
            command.setDoubleParameter(":valor", totalReal);
            command.setDateTimeParameter(":data_update", dataAtualizacao);
            command.setLongParameter(":id", despesa.getId());
            command.execute();

            lst.updateValor(categoria.getCodigo(), novoValor);
        }

        // Caso a despesa seja parcelada
        if (despesa.isRecorrenciaParcelada() && todasParcelas) {
            DbCommand command = getCommand(false);
            command.setSql("UPDATE gasto SET valor = :valor WHERE numParcela > :numParcela AND idOrigem = :idOrigem");
            command.setDoubleParameter(":valor", totalReal);
            command.setLongParameter(":idOrigem", despesa.getIdOrigem());
            command.setIntegerParameter(":numParcela", despesa.getNumeroParcela());
            command.execute();

            // Atualiza o valor das categorias
            lst.updateValorByCategoria(categoria, despesa.getIdOrigem(), novoValor, despesa.getNumeroParcela());
        } else if (despesa.isRecorrenciaFixa()) {
            // Apenas atualiza na tabela de GSF
            String sql = loadSql("SalvarDadosGSF");

            DbCommand command = createCommand(false, sql);
            command.setDoubleParameter(":valor", totalReal);
            command.setStringParameter(":path_photo", despesa.getDriveId());
            command.setBooleanParameter(":contabilizar", despesa.isSomarTotal());
            command.setDoubleParameter(":juros", despesa.getEncargos());
            command.setLongParameter(":idganhodescontar", despesa.getIdConta());
            command.setStringParameter(":obs", despesa.getObs());
            command.setDateTimeParameter(":data", categoria.getData());
            command.setIntegerParameter(":dia_venc", DateUtils.getDayOfMonth(despesa.getDataVencimento()));
            command.setLongParameter(":idgasto", despesa.getId());
            command.setDateTimeParameter(":data_efetivacao", TransacaoUtil.resolveEffectiveDate(despesa, true));
            command.setStringParameter(":status", despesa.isEfetivada() ? "pg" : "pd");
            command.setBooleanParameter(":excluido_mes", despesa.isExcluido());
            command.setIntegerParameter(":id_cartao_credito", despesa.getIdCartaoCredito());
            command.execute();

            // Atualiza o valor para este mês
            lst.save(new CategoriaValor<>(despesa.getId(), novoValor, categoria.getIdCategoria(), categoria.getIdSubcategoria(),
                    categoria.getDescricao(), categoria.getData()));

            // As in applyValueChange, the first update keeps next month at the old value by
            // creating its gsf row when missing.
            if (primeiraAtualizacao) {
                LocalDate localDate = DateUtils.toLocalDate(dataAtualizacao).plusMonths(1);

                DbCommand command14 = createCommand(false, "SELECT count(idgasto) FROM gsf WHERE " +
                        "idgasto = :id " +
                        "AND date(data, 'start of month') = date(:data, 'start of month')");
                command14.setLongParameter(":id", despesa.getId());
                command14.setLocalDateTimeParameter(":data", localDate);

                if (command14.getInteger(0) == 0) {
                    // Não existe nenhum registro GSF no próximo mês, então grava com o valor anterior
                    command14 = createCommand(false, sql);
                    command14.setDoubleParameter(":valor", despesa.getValor());
                    command14.setBooleanParameter(":contabilizar", despesa.isSomarTotal());
                    command14.setStringParameter(":path_photo", "");
                    command14.setIntegerParameter(":juros", 0);
                    command14.setLongParameter(":idganhodescontar", despesa.getIdConta());
                    command14.setStringParameter(":obs", "");
                    command14.setLocalDateTimeParameter(":data", DateUtils.clampDayOfMonth(localDate, 1));
                    command14.setIntegerParameter(":dia_venc", DateUtils.getDayOfMonth(despesa.getDataVencimento()));
                    command14.setLongParameter(":idgasto", despesa.getId());
                    command14.setStringParameter(":status", "pd");
                    command14.setNullDateTimeParameter(":data_efetivacao");
                    command14.setBooleanParameter(":excluido_mes", false);
                    command14.setIntegerParameter(":id_cartao_credito", despesa.getIdCartaoCredito());
                    command14.execute();

                    // Atualiza o valor nas categorias
                    lst.save(new CategoriaValor<>(despesa.getId(), categoria.getValor(), categoria.getIdCategoria(), categoria.getIdSubcategoria(),
                            categoria.getDescricao(), localDate.toDate()));
                }
            } else {
                DbCommand command14 = createCommand(false, "update gsf set valor = :valor WHERE idgasto = :id AND date(data, 'start of month') > date(:data)");
                command14.setDoubleParameter(":valor", totalReal);
                command14.setDateTimeParameter(":data", dataAtualizacao);
                command14.setLongParameter(":id", despesa.getId());
                command14.execute();

                // Atualiza o valor da categoria nas despesas a partir de uma data
                lst.updateValorAfterDate(categoria, novoValor, dataAtualizacao);
            }
        }

        lst.dispose();

        // The balance logic receives the expense before its value is updated locally at line 3215.
        try (ContaSaldoV2 logic = new ContaSaldoV2()) {
            logic.applyExpenseUpdate(despesa);
        }

        despesa.setValor(totalReal);
        categoria.setValor(novoValor);

        // Notifica o ambiente
        BroadcastManager.getInstance().sendTransactionSaved(despesa);
    }

    /**
     * Retorna o valor total gasto no mês
     *
     * @param data                 Mês a ser considerado
     * @param obedecerEstatisticas Considera as estatísticas
     * @param exibirNaoSomadas     Indica se as despesas não somadas serão consideradas
     * @return Valor total gasto
     */
    public double totalMes(int profileId,
                           LocalDate data,
                           boolean obedecerEstatisticas,
                           boolean exibirNaoSomadas) {
        DbCommand command = createCommand(true, loadSql("TotalMes"));
        command.setIntegerParameter(":profile_id", profileId);
        command.setLocalDateTimeParameter(":datainicio", data);
        command.setBooleanParameter(":obedecer_estatistcas", obedecerEstatisticas);
        command.setBooleanParameter(":considerar_nao_somadas", exibirNaoSomadas);

        return command.getDouble(0d);
    }

    /**
     * Traz uma despesa na data informada
     *
     * @param idDespesa ID da despesa a ser carregada
     * @return Objeto Despesa
     */
    public synchronized Despesa findByIdOnDate(long idDespesa, LocalDate targetDate) {
        return findDespesa(idDespesa, targetDate, false);
    }

    /**
     * Retorna o valor total gasto no mês contabilizando os encargos.
     *
     * @param data                 Mês a ser considerado
     * @param obedecerEstatisticas Considera as estatísticas
     * @return Valor total gasto
     */
    public double totalMesEncargos(int profileId,
                                   LocalDate data,
                                   boolean obedecerEstatisticas) {
        DbCommand command = createCommand(true, loadSql("TotalMesEncargos"));
        command.setIntegerParameter(":profile_id", profileId);
        command.setLocalDateTimeParameter(":datainicio", data);
        command.setBooleanParameter(":obedecer_estatistcas", obedecerEstatisticas);

        return command.getDouble(0d);
    }

    /**
     * Busca o valor total de acordo com a origem e o status
     *
     * @param idOrigem Origem das despesas
     * @param status   0 - Todas, 1 - Efetivada, 2 - Não efetivada
     */
    public double sumValorByOrigin(long idOrigem, int status) {
        DbCommand command = getCommand(true);
        // status 0 sums all rows, 1 only paid rows, 2 only pending rows. Charges are added, with
        // null charges counted as 0.
        command.setSql("SELECT SUM(valor) as valor, ifnull(SUM(juros), 0) as juros FROM gasto WHERE idOrigem = " + idOrigem +
                (status == 0 ? "" : status == 1 ? " and status = 'pg' " : " and status = 'pd' "));

        DataReader reader = command.openReader();
        double valor = reader.next() ? reader.getDouble("valor") + reader.getDouble("juros") : 0;

        reader.close();

        return valor;
    }

    /**
     * Traz uma despesa pelo ID na data informada
     *
     * @param idDespesa   Identificador da despesa
     * @param data        Data a ser verificada
     * @param trazerPagas Para despesas parceladas, carrega os valores pagos e pendentes da origem
     */
    public synchronized Despesa findDespesa(long idDespesa, LocalDate data, boolean trazerPagas) {
        DbCommand command = getCommand(true);
        String sql = loadSql("Listar").replace("{param_data_referencia}", loadSql("DataReferenciaDespesas.sql"));
        command.setStringParameter(":data_referencia", Filtro.DataReferencia.VENCIMENTO.getId());

        String filtro = " WHERE a.id = " + idDespesa +
                " GROUP BY catmap.id_despesa";

        sql = sql.replace("{PARAMS}", filtro);

        command.setSql(sql);
        Despesa despesa = null;
        command.setDateTimeParameter(":datainicio", data != null ? data.toDate() : null);

        DataReader reader = command.openReader();

        if (reader.next()) {
            despesa = readDespesa(reader, data);
        }

        reader.close();

        // For installment expenses, trazerPagas adds the paid and pending sums of the whole
        // origin.
        if (despesa != null && despesa.isRecorrenciaParcelada() && trazerPagas) {
            despesa.setValorPago(sumValorByOrigin(despesa.getIdOrigem(), 1));
            despesa.setValorAcumulado(sumValorByOrigin(despesa.getIdOrigem(), 2));
        }

        return despesa;
    }

    @Override
    public String getSqlRootPath() {
        return "Despesas";
    }

    // ---- links between the entries of an invoice payment (id_vinculo) and the card's expenses of a day,
    // used by CartoesCreditoUtil when an invoice is paid or reopened.

    /** The highest link id in use (0 when none). */
    public long getUltimoIdVinculo() {
        DbCommand command = getCommand(true);
        command.setSql("SELECT ifnull(max(id_vinculo), 0) AS id_vinculo FROM gasto");
        DataReader reader = command.openReader();
        long id = reader.next() ? reader.getLong("id_vinculo") : 0L;
        reader.close();
        return id;
    }

    private List<Despesa> listWhere(String where, LocalDate data) {
        DbCommand command = getCommand(true);
        String sql = loadSql("Listar").replace("{param_data_referencia}", loadSql("DataReferenciaDespesas.sql"));
        command.setStringParameter(":data_referencia", Filtro.DataReferencia.VENCIMENTO.getId());
        command.setSql(sql.replace("{PARAMS}", where + " GROUP BY catmap.id_despesa"));
        command.setDateTimeParameter(":datainicio", data.toDate());

        List<Despesa> despesas = new java.util.ArrayList<>();
        DataReader reader = command.openReader();
        while (reader.next()) {
            despesas.add(readDespesa(reader, data));
        }
        reader.close();
        return despesas;
    }

    /** The (first) expense bound by the given link id, read for the month of data. */
    public Despesa findByIdVinculo(long idVinculo, LocalDate data) {
        List<Despesa> despesas = listWhere(" WHERE a.id_vinculo = " + idVinculo, data);
        return despesas.isEmpty() ? null : despesas.get(0);
    }

    /** The card's expenses due on the given day. */
    public List<Despesa> findByCartaoCreditoIdAndData(int idCartao, LocalDate data) {
        return listWhere(" WHERE a.id_cartao_credito = " + idCartao + " AND date(data_venc) = date('" + data.toString("yyyy-MM-dd") + "')", data);
    }
}
