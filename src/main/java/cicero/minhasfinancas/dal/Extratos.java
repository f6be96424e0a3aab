/*
 * Reads statement entries (Extrato rows) for a calendar view, a general period listing, a card
 * listing, an income listing and an older month screen, using SQL scripts fetched by loadSql. Each
 * method takes a base script and appends optional AND filters and an ORDER BY. It fills the
 * :datainicio, :datafim and id placeholders, walks a DataReader, maps each row into a new entity
 * and then closes the reader. loadGeneral binds its placeholders as command parameters. The other
 * methods paste quoted date text and ids into the SQL with String.replace, which replaces every
 * occurrence. Because filters are appended with AND, each script must end inside a WHERE clause.
 */
package cicero.minhasfinancas.dal;

import android.text.TextUtils;

import cicero.minhasfinancas.dal.base.DataAccessLayerBase;
import cicero.minhasfinancas.data.DataParameter;
import cicero.minhasfinancas.data.DataReader;
import cicero.minhasfinancas.data.DbCommand;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.filtro.FiltroExtrato;
import cicero.minhasfinancas.entity.system.Extrato;
import cicero.minhasfinancas.util.FiltroUtil;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.finances.CartoesCreditoUtil;
import cicero.minhasfinancas.util.finances.DespesaUtilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;

public class Extratos extends DataAccessLayerBase
{
  public Extratos()
  {
    super(null);
  }

  /**
   * The range starts at ano exactly as given, not at the start of its month, and each row carries
   * only a type code, a date and an amount.
   */
  public List<Extrato> loadCalendar( int profile_id, Date ano, boolean showToday)
  {
    List<Extrato> extratos = new ArrayList<>();
    // With ano on the 10th, showToday ends the range on the 10th itself; otherwise it ends on the
    // date DateUtils.lastDayOfMonthDate gives for ano's month.
    LocalDate dtFim = showToday ? DateUtils.toLocalDate(ano) : DateUtils.lastDayOfMonthDate(ano);
    String sql = loadSql("ExtratoCalendario");

    DbCommand cmd = getCommand(true);
    // Dates go in as quoted text in DateUtils.sqlDateFormat, and the profile id goes in as a bare
    // number.
    cmd.setSql(sql.replace(":datainicio", "'" + DateUtils.sqlDateFormat.format(ano) + "'")
        .replace(":datafim", "'" + DateUtils.sqlDateFormat.format(dtFim.toDate()) + "'")
        .replace(":profile_id", String.valueOf(profile_id)));

    DataReader dr = cmd.openReader();
    while ( dr.read() )
    {
      Extrato extrato = new Extrato();
      extrato.setTypeByCode(dr.getString("tipo"));
      extrato.setStartDate(dr.getDate("dt"));
      extrato.setAmount(dr.getDouble("val"));
      extratos.add(extrato);
    }

    dr.close();
    return extratos;
  }

  // Carrega todos os lançamentos por entidade (tipo)
  public List<Extrato> loadGeneral( FiltroExtrato filtro )
  {
    // Unlike loadCalendar, this uses the filter's end date, status flags, search terms and
    // ordering, and fills every field of the entry, including category colours and icons chosen
    // per operation by DespesaUtilities.
    String sql;
    List<Extrato> extratos = new ArrayList<Extrato>();

    // The grouped variant also returns the card columns (card_dia_venc,
    // card_fechamento_dias_uteis) read further down when isGroupCardExpenses is true.
    sql = loadSql(filtro.isGroupCardExpenses() ? "ExtratoGeralAgrupada" : "ExtratoGeral");

    // Hiding paid rows drops efetivado 'S', and hiding pending rows drops 'N'; when both flags are
    // false only the first exclusion is added, so pending rows still appear.
    if (!filtro.isShowPaidEntries())
    {
      sql += " and efetivado != 'S' ";
    }
    else if (!filtro.isShowPendingEntries())
    {
      sql += " and efetivado != 'N' ";
    }

    // Keeps only rows whose somar column is 'S'.
    if (filtro.isShowRecurringScheduled())
    {
      sql += " and somar = 'S' ";
    }

    // Free text is matched against obs alone.
    if (!TextUtils.isEmpty(filtro.getSearchText()))
    {
      sql += " AND " + DataParameter.buildGlobCondition(filtro.getSearchText(), "obs");
    }

    // A search value is matched case-insensitively as a glob against description, notes and
    // account name, or as a LIKE pattern against the amount.
    if (!TextUtils.isEmpty(filtro.getSearchValue()))
    {
      String term = DataParameter.buildGlobPattern(filtro.getSearchValue());
      String value = DataParameter.buildLikePattern(filtro.getSearchValue());

      sql += " AND (" +
        DataParameter.buildLowerGlob("descr", term) +
        " OR " +
        DataParameter.buildLowerGlob("obs", term) +
        " OR " +
        DataParameter.buildLowerGlob("conta_desc", term) +
        " OR val LIKE " + value + ")";
    }

    // Ordenação
    sql +=  " ORDER BY dt";
    // Date is the primary sort key; alphabetical order only adds descr as a tie-breaker among
    // equal dates.
    sql += (filtro.isDescendingDateOrder() ? " DESC " : " ASC");

    if (filtro.isAlphabeticalOrder())
    {
      sql += " , descr ASC";
    }

    // Placeholders are bound as parameters only after the full text, filters included, has been
    // built.
    DbCommand cmd = createCommand(true, sql);

    cmd.setDateParameter(":datainicio", filtro.getStartDate());
    cmd.setDateParameter(":datafim", filtro.getEndDate());
    cmd.setIntegerParameter(":profile_id", FiltroUtil.getProfileId(filtro));

    DataReader dr = cmd.openReader();

    // Computed once from the filter start, so every grouped card row gets its due date relative to
    // the same reference day.
    LocalDate dataVencimento = LocalDate.fromDateFields(filtro.getStartDate());

    while (dr.read())
    {
      Extrato extrato = new Extrato();
      extrato.setProfileId(dr.getInt("profile_id"));
      extrato.setTypeByCode(dr.getString("tipo"));
      extrato.setOperationByCode(dr.getString("op"));
      extrato.setStartDate(dr.getDate("dt"));

      extrato.setEndDate(dr.getDate("dt_venc"));
      extrato.setPaymentDate(dr.getNullableDate("dt_efet"));

      extrato.setTimestamp(dr.getLong("id"));
      extrato.setSourceId(dr.getLong("idorigem"));
      // Adding 0.0 turns a negative zero read from the column into positive zero, so it cannot
      // show as -0.
      extrato.setAmount(dr.getDouble("val") + 0.0);
      extrato.setDescription(dr.getString("descr"));

      extrato.setName(dr.getString("conta_desc"));
      // Paid comes from comparing the text to 'S', whereas active is read through getBoolean.
      extrato.setPaid(dr.getString("efetivado").equals("S"));
      extrato.setActive(dr.getBoolean("somar"));
      extrato.setCardImage(dr.getInt("card_img"));
      extrato.setCategoriaId(dr.getInt("cat_id"));

      extrato.setNumCategorias(dr.getInt("num_cats"));
      extrato.setCategoryName(dr.getString("cat_nome"));
      extrato.setSubcategoryName(dr.getString("subcat_nome"));
      extrato.setAdiantamentoFatura(dr.getBoolean("adiantamento_fatura"));

      extrato.setCategoriaCor(DespesaUtilities.getCor(extrato.getOperation(), dr.getInt("cat_cor")));
      extrato.setCategoriaIcone(DespesaUtilities.getIcone(extrato.getOperation(), dr.getInt("cat_icon")));

      extrato.setSubcategoriaCor(DespesaUtilities.getCor(extrato.getOperation(), dr.getInt("subcat_cor")));
      extrato.setSubcategoriaIcone(DespesaUtilities.getIcone(extrato.getOperation(), dr.getInt("subcat_icon")));
      extrato.setSubcategoriaId(dr.getInt("subcat_id"));

      // Transfers ignore dt_venc and dt_efet: the due date becomes the entry date, and a paid
      // transfer also takes the entry date as its payment date.
      if (extrato.getType() == Extrato.Tipo.Transferencia)
      {
        extrato.setEndDate(extrato.getStartDate());

        if (extrato.isPaid())
        {
          extrato.setPaymentDate(extrato.getStartDate());
        }
      }

      // Tratar lançamentos do cartão
      if (filtro.isGroupCardExpenses() && extrato.getCardImage() != -1)
      {
        // Only in grouped mode, and only for rows with a card (card_img other than -1): the due
        // date is replaced by the invoice due date that CartoesCreditoUtil calculates from the
        // card's due day and business-day closing flag against dataVencimento.
        CartaoCredito cc = new CartaoCredito();
        cc.setDiaVencimentoFatura(dr.getInt("card_dia_venc"));
        cc.setFechamentoDiasUteis(dr.getBoolean("card_fechamento_dias_uteis"));
        CartoesCreditoUtil.calcularVencimento(cc, dataVencimento);
        extrato.setEndDate(cc.getDataVencimento());
      }

      extratos.add(extrato);
    }

    dr.close();
    return extratos;
  }

  /**
   * Lists card entries from the filter's start date to the end of that month; the filter's end
   * date and paid/pending flags are not used. The :idcartao placeholder takes
   * filtro.getYearFilter(). Rows sort by data_lanc, which becomes the start date, while dt becomes
   * the end date.
   */
  public List<Extrato> loadCard( FiltroExtrato filtro )
  {
    List<Extrato> extrato = new ArrayList<Extrato>();

    LocalDate dtFim = DateUtils.lastDayOfMonthDate(filtro.getStartDate());

    String sql = loadSql("ExtratoCartao");

    if ( !TextUtils.isEmpty(filtro.getSearchText()) )
    {
      sql += " AND " + DataParameter.buildGlobCondition(filtro.getSearchText(), "obs");
    }

    if ( !TextUtils.isEmpty(filtro.getSearchValue()) )
    {
      String term = DataParameter.buildGlobPattern(filtro.getSearchValue());
      String value = DataParameter.buildLikePattern(filtro.getSearchValue());

      sql += " AND (" +
        DataParameter.buildLowerGlob("descr", term) +
        " OR " +
        DataParameter.buildLowerGlob("obs", term) +
        " OR " +
        DataParameter.buildLowerGlob("conta_desc", term) +
        " OR val LIKE " + value + ")";
    }

    // Ordenação
    sql += " ORDER BY data_lanc ";
    sql += (filtro.isDescendingDateOrder() ? " DESC " : " ASC");

    if ( filtro.isAlphabeticalOrder() )
    {
      sql += ", descr asc";
    }

    DbCommand cmd = getCommand(true);

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // Dates are formatted with the time of day and quoted; the id is pasted as plain text.
    sql = sql.replace(":datainicio", "'" + sdf.format(filtro.getStartDate()) + "'")
      .replace(":datafim", "'" + sdf.format(dtFim.toDate()) + "'")
      .replace(":idcartao", filtro.getYearFilter() + "")
    ;

    cmd.setSql(sql);

    DataReader dr = cmd.openReader();
    while ( dr.read() )
    {
      Extrato ex = new Extrato();
      ex.setProfileId(dr.getInt("profile_id"));
      ex.setTypeByCode(dr.getString("tipo"));
      ex.setOperationByCode(dr.getString("op"));

      ex.setStartDate(dr.getDate("data_lanc"));
      ex.setEndDate(dr.getDate("dt"));
      ex.setAmount(dr.getDouble("val"));
      ex.setDescription(dr.getString("descr"));

      ex.setName(dr.getString("conta_desc"));
      // Fixed only when the rec column is exactly 'F'.
      ex.setFixed(dr.getString("rec").equals("F"));
      ex.setEfetivado(dr.getBoolean("efetivado"));
      ex.setTimestamp(dr.getLong("id"));
      ex.setSourceId(dr.getLong("idorigem"));

      ex.setCategoriaId(dr.getInt("cat_id"));
      ex.setCategoryName(dr.getString("cat_nome"));
      ex.setSubcategoryName(dr.getString("subcat_nome"));
      ex.setNumCategorias(dr.getInt("num_cats"));

      ex.setAdiantamentoFatura(dr.getBoolean("adiantamento_fatura"));

      ex.setCategoriaCor(DespesaUtilities.getCor(ex.getOperation(), dr.getInt("cat_cor")));
      ex.setCategoriaIcone(DespesaUtilities.getIcone(ex.getOperation(), dr.getInt("cat_icon")));

      ex.setSubcategoriaCor(DespesaUtilities.getCor(ex.getOperation(), dr.getInt("subcat_cor")));
      ex.setSubcategoriaIcone(DespesaUtilities.getIcone(ex.getOperation(), dr.getInt("subcat_icon")));
      ex.setSubcategoriaId(dr.getInt("subcat_id"));

      extrato.add(ex);
    }

    dr.close();

    return extrato;
  }

  // Carrega os lançamentos de ganhos no período
  public List<Extrato> loadGains( FiltroExtrato filtro )
  {
    // Follows loadGeneral's filter and mapping steps with three differences: there is no somar
    // filter, placeholders are replaced as text (:idganho from filtro.getSelectedId()), and an
    // unpaid grouped card row also moves its start date.
    String sql;
    List<Extrato> extrato = new ArrayList<Extrato>();

    // Carregar extrato com filtro
    sql = loadSql(filtro.isGroupCardExpenses() ? "ExtratoGanhosAgrupada" : "ExtratoGanhos");

    if (!filtro.isShowPaidEntries())
    {
      sql += " and efetivado != 'S' ";
    }
    else if (!filtro.isShowPendingEntries())
    {
      sql += " and efetivado != 'N' ";
    }

    if ( !TextUtils.isEmpty(filtro.getSearchText()) )
    {
      sql += " AND " + DataParameter.buildGlobCondition(filtro.getSearchText(), "obs");
    }

    if (!TextUtils.isEmpty(filtro.getSearchValue()))
    {
      String term = DataParameter.buildGlobPattern(filtro.getSearchValue());
      String value = DataParameter.buildLikePattern(filtro.getSearchValue());

      sql += " AND (" +
        DataParameter.buildLowerGlob("descr", term) +
        " OR " +
        DataParameter.buildLowerGlob("obs", term) +
        " OR " +
        DataParameter.buildLowerGlob("conta_desc", term) +
        " OR val LIKE " + value + ")";
    }

    // Ordenação
    sql += " ORDER BY dt ";
    sql += (filtro.isDescendingDateOrder() ? " DESC " : " ASC");

    if ( filtro.isAlphabeticalOrder() )
    {
      sql += ", descr asc";
    }

    DbCommand cmd = getCommand(true);

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    sql = sql.replace(":datainicio", "'" + sdf.format(filtro.getStartDate()) + "'")
      .replace(":datafim", "'" + sdf.format(filtro.getEndDate()) + "'")
      .replace(":idganho", filtro.getSelectedId() + "")
    ;

    cmd.setSql(sql);

    DataReader dr = cmd.openReader();

    // Shared reference day for every grouped card row, as in loadGeneral.
    LocalDate dataVencimento = LocalDate.fromDateFields(filtro.getStartDate());

    while (dr.read())
    {
      Extrato ex = new Extrato();
      ex.setProfileId(dr.getInt("profile_id"));
      ex.setTypeByCode(dr.getString("tipo"));
      ex.setOperationByCode(dr.getString("op"));

      ex.setName(dr.getString("conta_desc"));
      ex.setTimestamp(dr.getLong("id"));
      ex.setSourceId(dr.getLong("idorigem"));
      ex.setAmount(dr.getDouble("val") + 0.0);
      ex.setDescription(dr.getString("descr"));
      ex.setCategoryName(dr.getString("cat_nome"));
      ex.setSubcategoryName(dr.getString("subcat_nome"));
      ex.setEfetivado(dr.getBoolean("efetivado"));
      ex.setCardImage(dr.getInt("card_img"));
      ex.setCategoriaId(dr.getInt("cat_id"));

      ex.setNumCategorias(dr.getInt("num_cats"));
      ex.setAdiantamentoFatura(dr.getBoolean("adiantamento_fatura"));

      ex.setCategoriaCor(DespesaUtilities.getCor(ex.getOperation(), dr.getInt("cat_cor")));
      ex.setCategoriaIcone(DespesaUtilities.getIcone(ex.getOperation(), dr.getInt("cat_icon")));

      ex.setSubcategoriaCor(DespesaUtilities.getCor(ex.getOperation(), dr.getInt("subcat_cor")));
      ex.setSubcategoriaIcone(DespesaUtilities.getIcone(ex.getOperation(), dr.getInt("subcat_icon")));
      ex.setSubcategoriaId(dr.getInt("subcat_id"));

      ex.setStartDate(dr.getDate("dt"));
      ex.setEndDate(dr.getDate("dt_venc"));
      ex.setPaymentDate(dr.getNullableDate("dt_efet"));

      if (ex.getType() == Extrato.Tipo.Transferencia)
      {
        ex.setEndDate(ex.getStartDate());

        if (ex.isPaid())
        {
          ex.setPaymentDate(ex.getStartDate());
        }
      }

      // Tratar lançamentos do cartão
      if (filtro.isGroupCardExpenses() && ex.getCardImage() != -1)
      {
        CartaoCredito cc = new CartaoCredito();

        cc.setDiaVencimentoFatura(dr.getInt("card_dia_venc"));
        cc.setFechamentoDiasUteis(dr.getBoolean("card_fechamento_dias_uteis"));

        CartoesCreditoUtil.calcularVencimento(cc, dataVencimento);

        ex.setEndDate(cc.getDataVencimento());

        // With no payment date the entry is shown on the invoice due date; a paid one keeps its
        // own start date.
        if (ex.getPaymentDate() == null)
        {
          ex.setStartDate(cc.getDataVencimento());
        }

      }

      extrato.add(ex);
    }

    dr.close();

    return( extrato );
  }

  @Override
  public String getSqlRootPath()
  {
    return ("Extratos");
  }

    /**
     * Capitalised alias that only forwards to dispose().
     */
    public void Dispose() {
        dispose();
    }

  // ---- the old statement screen (ActExtrato): the month of an account ("ganho") or of an expense
  // category ("cartão" in the old version), as old Extrato rows.

  private List<cicero.minhasfinancas.entity.Extrato> listOld(String sql, Date data, boolean ordemAlfabetica)
  {
    // Always covers the whole month containing data: a data of 17 March gives a range from 1 March
    // to the date DateUtils.lastDayOfMonthDate returns for that month. Callers pass SQL with their
    // own ids already substituted, and this adds the dates and the ORDER BY.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    LocalDate inicio = LocalDate.fromDateFields(data).withDayOfMonth(1);
    sql = sql.replace(":datainicio", "'" + sdf.format(inicio.toDate()) + "'")
      .replace(":datafim", "'" + sdf.format(DateUtils.lastDayOfMonthDate(inicio.toDate()).toDate()) + "'");
    // Alphabetical order sorts by description then date; otherwise it sorts by date then
    // description.
    sql += " ORDER BY " + (ordemAlfabetica ? "descr, dt" : "dt, descr");

    DbCommand cmd = getCommand(true);
    cmd.setSql(sql);
    DataReader dr = cmd.openReader();
    List<cicero.minhasfinancas.entity.Extrato> extratos = new ArrayList<>();
    while (dr.read())
    {
      cicero.minhasfinancas.entity.Extrato extrato = new cicero.minhasfinancas.entity.Extrato();
      extrato.setTipoKey(dr.getString("tipo"));
      extrato.setOperacaoKey(dr.getString("op"));
      extrato.setData(dr.getDate("dt"));
      extrato.setValor(dr.getDouble("val") + 0.0);
      extrato.setDescricao(dr.getString("descr"));
      // Constant-first equals, so a null rec reads as not fixed.
      extrato.setGastoFixo("F".equals(dr.getString("rec")));
      extratos.add(extrato);
    }
    dr.close();
    return extratos;
  }

  public List<cicero.minhasfinancas.entity.Extrato> listExtratoParaGanho(long idGanho, Date data, boolean ordemAlfabetica)
  {
    // Income script with the account id substituted; dates and order are added by listOld.
    return listOld(loadSql("ExtratoGanhos").replace(":idganho", String.valueOf(idGanho)), data, ordemAlfabetica);
  }

  public List<cicero.minhasfinancas.entity.Extrato> listExtratoParaCartao(long idCategoria, Date data, boolean ordemAlfabetica)
  {
    // General script for the current ProfileManager profile, narrowed to tipo 'g' rows of the
    // given category; these conditions are appended before listOld adds ORDER BY.
    return listOld(loadSql("ExtratoGeral")
      .replace(":profile_id", String.valueOf(cicero.minhasfinancas.manager.ProfileManager.getInstance().getProfileId()))
      + " AND tipo = 'g' AND cat_id = " + idCategoria, data, ordemAlfabetica);
  }
}
