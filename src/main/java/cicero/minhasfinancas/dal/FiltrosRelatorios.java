/*
 * Stores saved report filters in the filtros table, and their chosen accounts, cards and
 * category/subcategory pairs in three link tables keyed by id_filtro. Saving writes the header row
 * first, under an id taken from getNextId, and then the links. Loading a filter's links goes
 * through the account, card and subcategory DAL classes. Save, edit and delete by id post EventBus
 * events afterwards. A profile's existing temporary filter is reused rather than duplicated.
 * createTable and createLinkTables build the schema and copy single-link columns into the link
 * tables.
 */
package cicero.minhasfinancas.dal;

import android.util.Log;

import cicero.minhasfinancas.dal.base.DataAccessLayerBase;
import cicero.minhasfinancas.data.DataReader;
import cicero.minhasfinancas.data.DbCommand;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.SubcategoriaBase;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.filtro.FiltroCartaoCredito;
import cicero.minhasfinancas.entity.filtro.FiltroConta;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.entity.filtro.FiltroReceita;
import cicero.minhasfinancas.entity.filtro.FiltroRelatorio;
import cicero.minhasfinancas.util.date.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FiltrosRelatorios extends DataAccessLayerBase
{
  /**
   * Carries no data: the argument is dropped, so subscribers learn only that a filter was saved or
   * edited.
   */
  public static class FiltroRelatorioSavedEvent
  {
    public FiltroRelatorioSavedEvent(FiltroRelatorio opcao)
    {
    }
  }

  /**
   * Likewise drops the deleted id.
   */
  public static class FiltroRelatorioDeletedEvent
  {
    public FiltroRelatorioDeletedEvent( long id )
    {
    }
  }

  public FiltrosRelatorios()
  {
    super("filtros");
  }

  /**
   * Only description and notes change, matched by report id, through the Editar script; dates,
   * type and links stay as stored.
   */
  public void updateReport( FiltroRelatorio filtro )
  {
    String sql = loadSql("Editar");
    DbCommand cmd = createCommand(false, sql);

    cmd.setStringParameter("descricao", filtro.getDescription());
    cmd.setStringParameter("obs", filtro.getObservation());
    cmd.setLongParameter("id", filtro.getReportId());
    cmd.execute();

    EventBus.getDefault().post(new FiltroRelatorioSavedEvent(filtro));
  }

  /**
   * Removes the filtros row only; no statement here touches the link tables.
   */
  public void deleteById(long idOpcao)
  {
    String sql = "DELETE FROM filtros WHERE id = :id_filtro;";
    DbCommand cmd = createCommand(true, sql);

    cmd.setLongParameter("id_filtro", idOpcao);
    cmd.execute();

    EventBus.getDefault().post(new FiltroRelatorioDeletedEvent(idOpcao));
  }

  /**
   * Null clears every filter of every profile. The link tables go first because their subqueries
   * find ids in filtros; deleting filtros first would leave those subqueries empty and the link
   * rows behind.
   */
  public void deleteByProfile(Integer profile_id)
  {
    DbCommand cmd;

    cmd = getCommand(false);
    if ( profile_id != null )
    {
      cmd.setSql("delete from filtros_cartoes where id_filtro in (select id from filtros where profile_id = :profile_id)");
      cmd.setIntegerParameter(":profile_id", profile_id);
    }
    else
    {
      cmd.setSql("delete from filtros_cartoes");
    }
    cmd.execute();

    cmd = getCommand(false);
    if ( profile_id != null )
    {
      cmd.setSql("delete from filtros_categorias where id_filtro in (select id from filtros where profile_id = :profile_id)");
      cmd.setIntegerParameter(":profile_id", profile_id);
    }
    else
    {
      cmd.setSql("delete from filtros_categorias");
    }
    cmd.execute();

    cmd = getCommand(false);
    if ( profile_id != null )
    {
      cmd.setSql("delete from filtros_contas where id_filtro in (select id from filtros where profile_id = :profile_id)");
      cmd.setIntegerParameter(":profile_id", profile_id);
    }
    else
    {
      cmd.setSql("delete from filtros_contas");
    }
    cmd.execute();

    cmd = getCommand(false);
    if ( profile_id != null )
    {
      cmd.setSql("delete from filtros where profile_id = :profile_id");
      cmd.setIntegerParameter(":profile_id", profile_id);
    }
    else
    {
      cmd.setSql("delete from filtros");
    }

    cmd.execute();
  }

  /**
   * Fills the filter's subcategories, cards and accounts from the other DAL classes. Each one gets
   * the report id through setAccountId plus the profile id and is disposed after its call. The raw
   * ArrayList casts require those calls to return ArrayList instances, or a ClassCastException
   * follows.
   */
  public FiltroRelatorio loadReportLinks( FiltroRelatorio filtro )
  {
    // A report type (tab) of 0 is an expense filter, the only kind linked to cards; any other
    // value is loaded as income. Accounts are loaded for both.
    if (filtro.getReportType() == 0)
    {
      SubcategoriasDespesas dal = new SubcategoriasDespesas();
      FiltroDespesa fso = new FiltroDespesa();
      fso.setAccountId(filtro.getReportId());
      fso.setProfileId(filtro.getProfileId());
      filtro.setSubcategories(( ArrayList) dal.listSimples(fso));
      dal.dispose();

      CartoesCredito daoCc = new CartoesCredito();
      FiltroCartaoCredito fcco = new FiltroCartaoCredito();
      fcco.setAccountId(filtro.getReportId());
      fcco.setProfileId(filtro.getProfileId());
      filtro.setCards(( ArrayList) daoCc.listSimples(fcco));
      daoCc.dispose();
    }
    else
    {
      SubcategoriasReceitas dal = new SubcategoriasReceitas();
      FiltroReceita fso = new FiltroReceita();
      fso.setAccountId(filtro.getReportId());
      fso.setProfileId(filtro.getProfileId());
      filtro.setSubcategories(( ArrayList) dal.listSimplificadas(fso));
      dal.dispose();
    }

    FiltroConta fco = new FiltroConta();
    fco.setAccountId(filtro.getReportId());
    fco.setProfileId(filtro.getProfileId());

    Contas daoC = new Contas();
    filtro.setAccounts(( ArrayList) daoC.listarContasSimples(fco));
    daoC.dispose();

    return( filtro );
  }

  /**
   * Temporary filters (temp 'S') are excluded; results sort by description and are built by
   * readReport.
   */
  public List<FiltroRelatorio> listByTypeAndProfile(int profile_id, int type)
  {
    DbCommand cmd = createCommand(true, "SELECT * FROM filtros WHERE temp = 'N' AND tipo = :tipo AND profile_id = :profile_id ORDER BY descricao");
    cmd.setIntegerParameter("tipo", type);
    cmd.setIntegerParameter("profile_id", profile_id);

    DataReader dr = cmd.openReader();
    List<FiltroRelatorio> result = new ArrayList<>();

    while(dr.read())
    {
      result.add( readReport(dr) );
    }

    dr.close();
    return result;
  }

  public void saveReport( FiltroRelatorio filtro )
  {
    // A profile id of zero or below aborts before any id is taken or any row is written.
    if (filtro.getProfileId() <= 0)
    {
      throw new RuntimeException("Profile ID is required");
    }

    // Assigned before the insert so insertReportLinks can key every link row with it.
    filtro.setReportId(getNextId());

    DbCommand cmd = createCommand(false, loadSql("Salvar"));

    cmd.setStringParameter("descricao", filtro.getDescription());
    cmd.setStringParameter("obs", filtro.getObservation());
    cmd.setStringParameter("hashtag", filtro.getHashtag());
    cmd.setStringParameter("recorrencia", filtro.getRecurrence());
    cmd.setStringParameter("status", filtro.getStatusFilter());
    cmd.setStringParameter("order_index", filtro.getSortKey());
    cmd.setStringParameter("tipo_data", filtro.getReferenceDate().name());
    cmd.setIntegerParameter("tipo", filtro.getReportType());
    cmd.setLocalDateTimeParameter("data_inicio", filtro.getStartDate());
    cmd.setLocalDateTimeParameter("data_fim", filtro.getEndDate());
    cmd.setBooleanParameter("temp", filtro.isTemporary());
    cmd.setIntegerParameter("profile_id", filtro.getProfileId());

    cmd.execute();

    // Salva contas, cartões e categorias vinculados
    insertReportLinks(filtro);
    EventBus.getDefault().post(new FiltroRelatorioSavedEvent(filtro));
  }

  /**
   * Builds one script with an insert per account, card and subcategory and runs it in a single
   * executeScript call. VALUES are positional in column order: filter id, then linked id, with
   * categories adding the category id before the subcategory id. With no links the builder stays
   * empty and nothing is executed.
   */
  private void insertReportLinks( FiltroRelatorio report )
  {
    StringBuilder sql = new StringBuilder();

    for (final Conta conta : report.getAccounts())
    {
      sql.append("insert into filtros_contas values(").append(report.getReportId()).append(", ").append(conta.getId()).append("); ");
    }

    // Salva os cartões selecionados
    for (final CartaoCredito cartao : report.getCards())
    {
      sql.append("insert into filtros_cartoes values(").append(report.getReportId()).append(", ").append(cartao.getId()).append("); ");
    }

    // Salva as categorias e subcategorias selecionadas.
    for (final SubcategoriaBase item : report.getSubcategories())
    {
      sql.append("insert into filtros_categorias values(").append(report.getReportId()).append(", ").append(item.getIdCategoria()).append(", ").append(item.getId()).append("); ");
    }

    if (sql.length() > 0)
    {
      DbCommand cmd = getCommand(false);
      cmd.setSql(sql.toString());
      cmd.executeScript();
    }
  }

  /**
   * Looks up the profile's temporary filter. Without one, the record is saved as a new filter and
   * its event is posted. With one, only its three link tables are cleared and refilled through
   * insertReportLinks; the filtros columns are left unchanged and no event is posted.
   */
  public void saveTemporaryReport(FiltroRelatorio record)
  {
    Long recordId = executeLongQuery(true, "SELECT ID FROM FILTROS WHERE temp = 'S' AND profile_id = " + record.getProfileId());
    if ( recordId == null )
    {
      saveReport(record);
      return;
    }

    executeCommand(false, "DELETE FROM filtros_contas WHERE id_filtro = " + recordId);
    executeCommand(false, "DELETE FROM filtros_cartoes WHERE id_filtro = " + recordId);
    executeCommand(false, "DELETE FROM filtros_categorias WHERE id_filtro = " + recordId);

    record.setId(recordId);
    insertReportLinks(record);
  }

  /**
   * Maps a row into a report: optional columns use getNullableString, temp is not read, and an
   * unknown tipo_data name makes valueOf throw IllegalArgumentException.
   */
  private FiltroRelatorio readReport(DataReader dr)
  {
    FiltroRelatorio report = new FiltroRelatorio();

    report.setReportId(dr.getLong("id"));
    report.setDescription(dr.getString("descricao"));
    report.setObservation(dr.getNullableString("obs"));
    report.setSortKey(dr.getNullableString("order_index"));
    report.setStatusFilter(dr.getNullableString("status"));
    report.setHashtag(dr.getNullableString("hashtag"));
    report.setRecurrence(dr.getNullableString("recorrencia"));
    report.setDateReference(Filtro.DataReferencia.valueOf( dr.getString("tipo_data")));
    report.setReportType(dr.getInt("tipo"));
    report.setProfileId(dr.getInt("profile_id"));

    report.setStartDate(DateUtils.toLocalDate(dr.getDate("data_inicio")));
    report.setEndDate(DateUtils.toLocalDate(dr.getDate("data_fim")));

    return report;
  }

  public void createTable()
  {
    try
    {
      DbCommand cmd = getCommand(false);

      // Only the base columns are created here; temp is added by createLinkTables.
      cmd.setSql("create table if not exists filtros (" +
        "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
        "descricao TEXT, " +
        "data_inicio DATETIME, " +
        "data_fim DATETIME, " +
        "recorrencia TEXT, " +
        "tipo_data TEXT, " +
        "tipo INTEGER, " +
        "obs TEXT, " +
        "hashtag TEXT" +
      ")");

      cmd.execute();
    }
    catch (Exception e )
    {
      // Any exception, whatever its cause, is logged under this message and swallowed.
      Log.e("FiltrosRelatorios", "Tabela filtros já existe");
    }
  }

  /**
   * All steps share one try block: if a table already exists, the first create throws and every
   * later step is skipped with only a log entry, including the data copy, the temp column and the
   * trigger.
   */
  public void createLinkTables()
  {
    try
    {
      executeCommand(false, "create table filtros_contas (id_filtro NUMBER, id_conta NUMBER)");
      executeCommand(false, "create table filtros_cartoes (id_filtro NUMBER, id_cartao NUMBER)");
      executeCommand(false, "create table filtros_categorias (id_filtro NUMBER, id_categoria INTEGER, id_subcategoria NUMBER)");
      createIndexOn("filtros_cartoes", "id_filtro", "id_cartao");
      createIndexOn("filtros_contas", "id_filtro", "id_conta");
      createIndexOn("filtros_categorias", "id_filtro", "id_categoria", "id_subcategoria");

      // When filtros still has the single-link columns id_conta, id_cartao, id_cat and id_subcat,
      // their values are copied into the link tables; -1, or an empty card, means no link.
      if ( hasColumn("id_conta") )
      {
        executeCommand(false, "insert into filtros_contas select id, id_conta from filtros where id_conta != -1");
        executeCommand(false, "insert into filtros_cartoes select id, id_cartao from filtros where coalesce(id_cartao, '') != ''");
        executeCommand(false, "insert into filtros_categorias select id, id_cat, id_subcat from filtros where id_cat != -1 and id_subcat != -1");
        // id_subcat -1 stands for the whole category: it expands into one row per subcategory,
        // from subcat_despesas for tipo 0 and subcat_receitas for tipo 1.
        executeCommand(false, "insert into filtros_categorias select f.id, id_cat, sd.id from filtros f inner join subcat_despesas sd on f.id_cat = sd.idcategoria where f.id_subcat = -1 and f.tipo = 0");
        executeCommand(false, "insert into filtros_categorias select f.id, id_cat, sr.id from filtros f inner join subcat_receitas sr on f.id_cat = sr.idcategoria where f.id_subcat = -1 and f.tipo = 1");
      }

      addTextColumn("temp");
      // Marks every existing filter as permanent, so listByTypeAndProfile, which keeps only temp =
      // 'N', still lists them.
      executeCommand(false, "update filtros set temp = 'N'");
      executeTrigger("tg_delete_filtro_relatorios.sql");
    }
    catch (Exception e)
    {
      Log.e("FiltrosRelatorios", "Tabela relactionamentos de filtros já existe");
    }
  }

  @Override
  public String getSqlRootPath() {
    return ("FiltrosRelatorios");
  }
}
