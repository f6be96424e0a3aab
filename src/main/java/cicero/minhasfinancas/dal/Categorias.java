/*
 * Reads and writes categories (plain categories and credit cards) in the categoria table, and
 * their links to expenses in categoria_gasto. Each method takes a fresh command from DBManager(),
 * sets SQL that is either inline or loaded with Resources.GetSQL from the Categorias or
 * CategoriaGasto folders, and binds named parameters. It then either executes the command or reads
 * rows into Categoria objects, closing the reader before it returns. The listing queries splice
 * filter fragments into the {PARAMS} and {PARAMS_GASTOS} placeholders of a template before binding
 * :datainicio and :datafim. CriarColuna and AtualizacaoCategorias change the schema;
 * AtualizacaoCategorias creates categoria_gasto, which DeletarFromCG, Listar(long) and ListarIds
 * depend on.
 */
package cicero.minhasfinancas.dal;

import android.text.TextUtils;
import android.util.Log;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.data.DataCommand;
import cicero.minhasfinancas.data.DataParameter;
import cicero.minhasfinancas.data.DataReader;
import cicero.minhasfinancas.entity.Categoria;
import cicero.minhasfinancas.entity.CategoriaGasto;
import cicero.minhasfinancas.entity.Filtro;
import cicero.minhasfinancas.util.Resources;
import cicero.minhasfinancas.util.date.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * Declares no fields, so every method works only through the command and reader objects that
 * DBManager() hands out for that call.
 */
public class Categorias  extends DataAccessLayerBase{

	public Categorias()
	{
		
	}
	
	 // --------------------------------------------------------------------------------------
	
	 public synchronized void  Salvar(Categoria oCategoria)
	 {
		 DataCommand DbCommand;

	     DbCommand=DBManager().GetCommand(); 

	     // The nine parameters are bound by name and must match the placeholders in Salvar.sql; no
	     // :id is bound, unlike Atualizar.
	     String vSQL = Resources.GetSQL(new String[]{"Categorias"}, "Salvar.sql");
	     DbCommand.setCommandText(vSQL);
	
	     DbCommand.Parameters.add(":nome",DataParameter.DataType.STRING,oCategoria.getNome());
	     DbCommand.Parameters.add(":limite",DataParameter.DataType.NUMBER,oCategoria.getLimite());
	     DbCommand.Parameters.add(":cor",DataParameter.DataType.NUMBER,oCategoria.getColor());
	     DbCommand.Parameters.add(":cartao",DataParameter.DataType.STRING,oCategoria.getCartaoCreditoKey());   
	     DbCommand.Parameters.add(":img_id",DataParameter.DataType.NUMBER,oCategoria.getImgIDKey());    
	     DbCommand.Parameters.add(":dia_venc",DataParameter.DataType.NUMBER,oCategoria.getDiaVenciomentoFatura());
	     DbCommand.Parameters.add(":dia_fecha",DataParameter.DataType.NUMBER,oCategoria.getDiaFechamentoFatura());
	     DbCommand.Parameters.add(":num_cartao",DataParameter.DataType.STRING,oCategoria.getNumCartao());
	     DbCommand.Parameters.add(":palavras",DataParameter.DataType.STRING,oCategoria.getPalavras());
	     DbCommand.ExecuteNonQuery();
	 }
	 
	 /**
	  * True as soon as one row carries exactly this nome, so duplicate names still give true; only
	  * the first row is fetched.
	  */
	 public boolean NameExists(String name)
	 {
		 DataCommand DbCommand;
	  	 DbCommand = DBManager().GetCommand();
	  	 DbCommand.setCommandText("SELECT nome FROM categoria WHERE nome = :nome"); 
	  	 DbCommand.Parameters.add(":nome",DataParameter.DataType.STRING,name);
	  	 DataReader DbReader = DBManager().getDbReader(DbCommand);

	  	 boolean result = DbReader.Read();
	  	 
	  	 // The reader is closed before returning on both outcomes, so the result is copied out
	  	 // first.
	  	 DbReader.close();
		 return result;
	 }

	 // --------------------------------------------------------------------------------------
	 
	 public void Deletar(long id)
	 {
		 DataCommand DbCommand;

		 DbCommand=DBManager().GetCommand();
	     String vSQL = Resources.GetSQL(new String[]{"Categorias"}, "Delete.sql");
	     DbCommand.setCommandText(vSQL);	
	     // Only :id is bound; link rows in categoria_gasto are addressed by DeletarFromCG, not by
	     // this method's parameters.
	     DbCommand.Parameters.add(":id",DataParameter.DataType.NUMBER,id);	     
	     DbCommand.ExecuteNonQuery();	    
	 }
	 
	 /**
	  * campo must not be null, since equals is called on it. The exact value "idCategoria" deletes
	  * links by category through Delete.sql with :idCategoria. Any other value, including a
	  * misspelling, falls through to DeleteGastos.sql with :idGasto.
	  */
	 public void DeletarFromCG(long id,String campo)
	 {
		 DataCommand DbCommand;
		 {
			 
			 DbCommand=DBManager().GetCommand();
		     
			 if (campo.equals("idCategoria"))
			 {
				 DbCommand.setCommandText(Resources.GetSQL(new String[]{"CategoriaGasto"}, "Delete.sql")); 
				 DbCommand.Parameters.add(":idCategoria",DataParameter.DataType.NUMBER,id);
			 }
			 else
			 {
				 DbCommand.setCommandText(Resources.GetSQL(new String[]{"CategoriaGasto"}, "DeleteGastos.sql"));
				 DbCommand.Parameters.add(":idGasto",DataParameter.DataType.NUMBER,id);
			 }
		   
		     DbCommand.ExecuteNonQuery();
		 }
	    
	 }
	 
	 // --------------------------------------------------------------------------------------
	 		
	 public synchronized void Atualizar(Categoria oCategoria)
	 {
		 DataCommand DbCommand;

		 DbCommand=DBManager().GetCommand();

	     // Binds everything Salvar binds plus :id, read straight from the getters. The Categoria
	     // should therefore be fully loaded, for example from Carregar(long), or unset fields are
	     // written with their default values.
	     String vSQL = Resources.GetSQL(new String[]{"Categorias"}, "Atualizar.sql");
	     DbCommand.setCommandText(vSQL);
	
	     DbCommand.Parameters.add(":nome",DataParameter.DataType.STRING,oCategoria.getNome());
	     DbCommand.Parameters.add(":limite",DataParameter.DataType.NUMBER,oCategoria.getLimite());
	     DbCommand.Parameters.add(":cor",DataParameter.DataType.NUMBER,oCategoria.getColor());
	     DbCommand.Parameters.add(":cartao",DataParameter.DataType.STRING,oCategoria.getCartaoCreditoKey());
	     DbCommand.Parameters.add(":img_id",DataParameter.DataType.NUMBER,oCategoria.getImgIDKey());
	     DbCommand.Parameters.add(":id",DataParameter.DataType.NUMBER,oCategoria.getId()); 
	     DbCommand.Parameters.add(":dia_venc",DataParameter.DataType.NUMBER,oCategoria.getDiaVenciomentoFatura());
	     DbCommand.Parameters.add(":dia_fecha",DataParameter.DataType.NUMBER,oCategoria.getDiaFechamentoFatura());
	     DbCommand.Parameters.add(":num_cartao",DataParameter.DataType.STRING,oCategoria.getNumCartao());
	     DbCommand.Parameters.add(":palavras",DataParameter.DataType.STRING,oCategoria.getPalavras());
	     DbCommand.ExecuteNonQuery();
	 }
	 
	 public void AtualizarLimite(long pID, double limite) 
	 {
		 DataCommand DbCommand;
		 DbCommand = DBManager().GetCommand();
	
		 // A narrower update than Atualizar: only :limite and :id are bound, so no other field has
		 // to be loaded first.
		 String vSQL = Resources.GetSQL(new String[]{"Categorias"}, "AtualizarLimite.sql");
		 DbCommand.setCommandText(vSQL);
		 DbCommand.Parameters.add(":limite",DataParameter.DataType.NUMBER,limite);  	
		 DbCommand.Parameters.add(":id",DataParameter.DataType.NUMBER,pID); 
		 DbCommand.ExecuteNonQuery();
	 }
		 

	 // --------------------------------------------------------------------------------------
	 
	 public long getProxIDCategoria()
	 {
		 // Default for the case where the sequence query returns no row.
		 long idFromSeq = 1;
		 DataCommand DbCommand;
		 DbCommand=DBManager().GetCommand();
		 // Reads the AUTOINCREMENT counter SQLite keeps for "categoria". If that table has no row
		 // yet, the loop never runs and idFromSeq stays 1.
		 DbCommand.setCommandText("SELECT (ifnull(seq,0) + 1) as id FROM sqlite_sequence where name = 'categoria'");
		 DataReader DbReader = DBManager().getDbReader(DbCommand);
		
		 while(DbReader.Read())
		 {
			 idFromSeq = DbReader.getLong("id");
		 }
		 DbReader.close();
		 
		 // Second estimate taken from the rows themselves; on an empty table ifnull turns the null
		 // max into 0, giving 1.
		 DbCommand.setCommandText("SELECT (ifnull(max(id),0) + 1) as id FROM categoria");
		 DbReader = DBManager().getDbReader(DbCommand);
		
		 long idFromTable = 1;
		 while(DbReader.Read())
		 {
			 idFromTable = DbReader.getLong("id");
		 }
		 DbReader.close();
		 // The larger estimate wins. With seq 7 and max(id) 4 after deletions the result is 8;
		 // with no sequence row and max(id) 4 it is 5.
		 return Math.max(idFromSeq,idFromTable);
	 }
	 // --------------------------------------------------------------------------------------
	 
	
	 public int getQuantidadeCategorias()
	 {
		 int valor = 0;
		 DataCommand DbCommand;
		 DbCommand=DBManager().GetCommand();
		 // COUNT returns exactly one row, so the loop runs once and gives 0 on an empty table;
		 // COUNT(id) skips rows whose id is null.
		 DbCommand.setCommandText("SELECT COUNT(id) as qtde FROM categoria");
		 DataReader DbReader = DBManager().getDbReader(DbCommand);
		
		 while(DbReader.Read())
		 {
			 valor = DbReader.getInt("qtde");
		 }
		 DbReader.close();
		 return valor;
	 }
	 // --------------------------------------------------------------------------------------
	 
	 
	 public Categoria Carregar(String name) 
	 {		 
		 DataCommand DbCommand;
		 DbCommand = DBManager().GetCommand();
		 // A cartao column is never selected, so the card flag stays at its default.
		 DbCommand.setCommandText("SELECT id, nome, ifnull(img_id,-1) as img_id, ifnull(dia_fecha, 25) dia_f, ifnull(cor, 0) as cor, palavras as keys," +
		 		" ifnull(limite,0) limite, num_cartao as numcartao FROM categoria " +
		 		"WHERE nome = :nome"); 
		 DbCommand.Parameters.add(":nome",DataParameter.DataType.STRING,name);
		
		 DataReader DbReader = DBManager().getDbReader(DbCommand);
		
		 // Stays null when no row has this name, so callers must check for null; Carregar(long,
		 // Date) returns an empty Categoria instead.
		 Categoria oCategoria = null;
		
		 // If several rows share the name, only the first row returned is used.
		 if (DbReader.Read())
		 {
			 // The ifnull defaults apply here: a row without dia_fecha yields 25, one without
			 // img_id yields -1 and one without limite yields 0. dia_venc is not selected, so the
			 // due day keeps Categoria's default.
			 oCategoria = new Categoria(DbReader.getLong("id"),DbReader.getString("nome"));
			 oCategoria.setLimite(DbReader.getDouble("limite"));
			 oCategoria.setColor(DbReader.getInt("cor"));
			 oCategoria.setImgIDKey(DbReader.getInt("img_id"));
			 oCategoria.setNumCartao(DbReader.getStringOrNull("numcartao"));
			 oCategoria.setDiaFechamentoFatura(DbReader.getInt("dia_f"));
			 oCategoria.setPalavras(DbReader.getStringOrNull("keys"));
		 }
		 DbReader.close();
		 return oCategoria;
	 }
	 
	
	 /**
	  * Carrega & popula uma lista de Categorias a partir dos ids passados.
	  * @param lisIds Ids das Categorias a carregar.
	  * @return Lista de Categorias encontradas.
	  */
	 public List<Categoria> Carregar(List<Long> lisIds)
	 {		 
		 DataCommand DbCommand;
		 DbCommand=DBManager().GetCommand(); 
		 
		 // Here dia_venc defaults to 5 and cartao to 'N', so the equals("S") check below never
		 // runs on a null.
		 String SQL = "SELECT id, nome,ifnull(img_id,-1) as img_id, ifnull(categoria.dia_venc,5) dia_venc, palavras as keys,  " +
		 		"ifnull(dia_fecha, 25) dia_f,  ifnull(cartao,'N') as cartao,ifnull(cor, 0) as cor, ifnull(limite,0) limite, " +
		 		"num_cartao as numcartao FROM categoria " +
		 		"WHERE ";
		
		 List<Categoria> listCategorias = new ArrayList<>();
		 
		 // Returns before the loop because an empty list would leave the statement ending in
		 // WHERE.
		 if((lisIds == null) || (lisIds.size() == 0))
		 {
			 return listCategorias;
		 }
		 
		 // Builds one OR term per id; [3, 8] gives "WHERE  id = '3' OR  id = '8'". Duplicate ids
		 // add redundant terms, but each row still comes back once, in database order rather than
		 // list order.
		 for (int i = 0; i < lisIds.size();i++)
		 {
			 SQL += " id = '" + String.valueOf(lisIds.get(i)) + "'";
			 if ((i + 1) < lisIds.size())
			 {
				 SQL += " OR ";
			 }
		 }
		 
		 DbCommand.setCommandText(SQL);	

		 DataReader DbReader = DBManager().getDbReader(DbCommand);
		
		 while (DbReader.Read())
		 {
			 	Categoria oCategoria = new Categoria(DbReader.getLong("id"),DbReader.getString("nome"));
	     		oCategoria.setLimite(DbReader.getDouble("limite"));
	     		oCategoria.setColor(DbReader.getInt("cor"));
	     		oCategoria.setCartaoCredito(DbReader.getString("cartao").equals("S"));
	     		oCategoria.setImgIDKey(DbReader.getInt("img_id"));
	     		oCategoria.setDiaVenciomentoFatura(DbReader.getInt("dia_venc"));
	     		oCategoria.setDiaFechamentoFatura(DbReader.getInt("dia_f"));
	     		oCategoria.setNumCartao(DbReader.getStringOrNull("numcartao"));
	     		oCategoria.setPalavras(DbReader.getStringOrNull("keys"));
	     		listCategorias.add(oCategoria);
		 }
		 DbReader.close();
		 return listCategorias;
	 }

	 
	 /**
	  * Verifica se existem Categorias de gastos cadastradas.
	  */
	 public boolean existemCategorias()
	 {		 
		 DataCommand DbCommand;
		 DbCommand = DBManager().GetCommand();
		 String SQL = "SELECT * FROM categoria";
		 
		 DbCommand.setCommandText(SQL);	
		 DataReader DbReader = DBManager().getDbReader(DbCommand);
		
		 // Only the first row is fetched, so this is true once at least one category exists.
		 boolean result = DbReader.Read();
		 DbReader.close();
		 
		 return result;
	 }
	 
	 
	 /**
	  * Retorna uma Categoria especifica.
	  * 
	  * @param id Id da Categoria.
	  */
	 public Categoria Carregar(long id) 
	 {
		 // Delegates with App.getDataInicial() as the base date for the totals and the due date.
		 return Carregar(id, App.getDataInicial());
	 }
	 
	 /**
	  * Retorna uma Categoria especifica.
	  * 
	  * @param id Id da Categoria.
	  * @param data Mês base para os totais.
	  */
	 public Categoria Carregar(long id, Date data)
	 {		
		 // Starts as an empty Categoria, so an id with no matching row returns this default object
		 // rather than null.
		 Categoria oCategoria = new Categoria();	
		
		 DataCommand DbCommand;
		
		 DbCommand = DBManager().GetCommand();

	     String vSQL = Resources.GetSQL(new String[]{"Categorias"}, "ListarComTotal.sql");
	     // ListarComTotal.sql is shared with Listar(Filtro). Here {PARAMS} narrows it to one id,
	     // spliced as a long, and {PARAMS_GASTOS} is emptied so no status filter applies to the
	     // totals.
	     vSQL = vSQL.replace("{PARAMS}", " AND id_cat = " + id);
	     vSQL = vSQL.replace("{PARAMS_GASTOS}","");
	     
	     DbCommand.setCommandText(vSQL);
	     DbCommand.Parameters.add(":datainicio",DataParameter.DataType.DATETIME,data);
	     // data goes in unchanged as :datainicio, unlike getTotalOfMonth, which moves its start to
	     // day 1; :datafim is whatever DateUtils.getEndOfMonth derives from data.
	     DbCommand.Parameters.add(":datafim",DataParameter.DataType.DATETIME,DateUtils.getEndOfMonth(data));
		 
		 DataReader DbReader = DBManager().getDbReader(DbCommand);
		
		 // With a single id, one row is expected; if several came back, the last one would
		 // overwrite the earlier ones.
		 while (DbReader.Read())
		 {
			 oCategoria = new Categoria(DbReader.getLong("id_cat"),DbReader.getString("nome"));
			 oCategoria.setLimite(DbReader.getDouble("limite"));
			 oCategoria.setColor(DbReader.getInt("cor"));
			 oCategoria.setTotal(DbReader.getDouble("total"));
			 oCategoria.setCartaoCredito(DbReader.getString("cartao").equals("S"));
			 oCategoria.setImgIDKey(DbReader.getInt("img_id"));
			 oCategoria.setValorAberto(DbReader.getDouble("valor_aberto"));
			 oCategoria.setValorFechado(DbReader.getDouble("valor_fechado"));
			 oCategoria.setDiaVenciomentoFatura(DbReader.getInt("dia_venc"));
			 oCategoria.setDiaFechamentoFatura(DbReader.getInt("dia_f"));
			 oCategoria.setPalavras(DbReader.getStringOrNull("keys"));
			 // The due date is set only for cards and only when a base date exists:
			 // DateUtils.adaptarData combines the base date with the stored due day.
			 if(oCategoria.isCartaoCredito() && data != null)
			 {
				 LocalDate initial = new LocalDate(data);
				 oCategoria.setDataVencimentoFatura(DateUtils.adaptarData(initial, oCategoria.getDiaVenciomentoFatura()).toDate());
			 }
		 }
		 DbReader.close();
		 return oCategoria;
	 }
	 
	 
	 /**
	  * Retorna o total das despesas de uma categoria/cartao em um mês especifico.
	  * 
	  * @param categoryId Categoria a ser somada.
	  * @param date Mês base para somar as despesas.
	  */
	 public synchronized double getTotalOfMonth(long categoryId, Date date)
	 {
		 LocalDate inicio = new LocalDate(date);
		 // Moves the start to day 1 of the same month, so day 17 and day 1 give the same total.
		 inicio = new LocalDate(inicio.getYear(),inicio.getMonthOfYear(),1);
		 LocalDateTime localDateTime = DateUtils.getEndOfMonth(date);
		
		 DataCommand DbCommand = DBManager().GetCommand();
		
		 String vSQL = Resources.GetSQL(new String[]{"Categorias"}, "TotalOfMonth.sql");
		 // TotalOfMonth.sql uses a {WHERE} placeholder instead of {PARAMS}, and the id is bound as
		 // :id rather than spliced in.
		 vSQL = vSQL.replace("{WHERE}", " where categoria.id = :id ");				                   
		 DbCommand.setCommandText(vSQL);
		 
		 DbCommand.Parameters.add(":id",DataParameter.DataType.NUMBER,categoryId);
		 DbCommand.Parameters.add(":datainicio",DataParameter.DataType.DATETIME,inicio.toDate());
		 DbCommand.Parameters.add(":datafim",DataParameter.DataType.DATETIME,localDateTime.toDate());
		 
		 // Returns one scalar; Listar(Filtro) calls this once per row it keeps, so a long list
		 // costs one extra query per category.
		 return DbCommand.ExecuteScalarDouble();
	 }

	/**
	 * 
	 * @param pFiltro Um filtro opcional da pesquisa.
	 * @return Listar todas as Categorias/Cartões do sistema.
	 */
	public synchronized List<Categoria> Listar(Filtro pFiltro) 
	{
		boolean isComTotal;

		// Because && binds tighter than ||, the stored preference alone turns totals on, even when
		// pFiltro is null.
		if (pFiltro != null && pFiltro.isComTotais() || Preferencias.getBooleanPreference(Preferencias.CHK_LISTAR_CATEGORIAS_GASTO_COM_TOTAIS, false))
			isComTotal = true;
		else
			isComTotal = false;

		// A text search overrides both sources and forces the plain Listar.sql template.
		if (pFiltro != null)
			if(!TextUtils.isEmpty(pFiltro.getDescricao()))
				isComTotal = false;

		List<Categoria> allCategorias = new ArrayList<>();

		DataCommand DbCommand = DBManager().GetCommand();

		String vSQL = Resources.GetSQL(new String[] { "Categorias" }, isComTotal ? "ListarComTotal.sql" : "Listar.sql");
		
		// params goes into {PARAMS} and params_gastos into {PARAMS_GASTOS}. Each fragment starts
		// with AND so that it appends to conditions already in the template.
		String params = "";
		String params_gastos = "";

		LocalDate inicio = null;
		LocalDateTime fim = null;

		if (pFiltro != null) 
		{
			if (pFiltro.getInicio() != null)
				inicio = new LocalDate(pFiltro.getInicio());

			if (pFiltro.getFim() != null)
				fim = new LocalDateTime(pFiltro.getFim());

			if (pFiltro.getId() != null) 
			{
				params += " AND id_cat = :id";
				// The id is bound as a parameter; the text filters below are spliced in with
				// single quotes doubled, so d'agua becomes d''agua.
				DbCommand.Parameters.add(":id",DataParameter.DataType.NUMBER,pFiltro.getId());
			}
			
			if(pFiltro.getNumCartao() != null && !pFiltro.getNumCartao().isEmpty())
			{
				// The wildcard sits only in front, so "1234" matches a card number ending in 1234.
				params += " AND num_cartao LIKE '%" + pFiltro.getNumCartao().replace("'", "''") + "' ";
			}

			if (pFiltro.getStatus() != null && !pFiltro.getStatus().equals("")) 
			{
				// Filters the expense rows that feed the totals, using gsf.status when it is not
				// null and gasto.status otherwise.
				params_gastos += " AND ifnull(gsf.status,gasto.status) = '" + pFiltro.getStatus().replace("'", "''") + "' ";
			}

			if (pFiltro.getDiaFechamentoFatura() != null) 
			{
				params += " and dia_fecha = '" + pFiltro.getDiaFechamentoFatura() + "' ";
			}

			// This Boolean has three states. null adds no condition, true keeps categories whose
			// closing day comes before the due day, and false keeps those closing after it. Equal
			// days match neither.
			if (pFiltro.isFaturaNoMesFechamentoMenorQueVencimento() != null) 
			{
				if (pFiltro.isFaturaNoMesFechamentoMenorQueVencimento())
					params += " and dia_fecha < dia_venc ";
				else
					params += " and dia_fecha > dia_venc ";
			}

			// A card-number filter implies cards only even when isApenasCartao is false;
			// isNaoCartoes is consulted only when neither applies.
			if (pFiltro.isApenasCartao() || !TextUtils.isEmpty(pFiltro.getNumCartao())) 
			{
				params += " and cartao = 'S'";
			} 
			else if (pFiltro.isNaoCartoes())
				params += " and cartao = 'N'";

			if(pFiltro != null && !TextUtils.isEmpty(pFiltro.getDescricao()))
			{
				// Each space-separated word becomes a LIKE term on keys, joined with OR. "mercado
				// feira" gives (keys like '%mercado%' or keys like '%feira%'). A double space
				// creates an empty word whose '%%' term matches every non-null keys value.
				String[] palavras = pFiltro.getDescricao().toLowerCase().split(" ");

				params += " and (";

				for(int i = 0; i < palavras.length;i++)
				{
					params += " keys like '%" + palavras[i].replace("'", "''") + "%'";

					if(i + 1 < palavras.length)
						params += " or ";
				}
			
				params += ") ";
			}
		}

		// With only a start date, the end comes from DateUtils.getEndOfMonth; with neither date,
		// both parameters are bound as null.
		if (fim == null && inicio != null)
			fim = DateUtils.getEndOfMonth(inicio.toDate());

		vSQL = vSQL.replace("{PARAMS}", params);
		vSQL = vSQL.replace("{PARAMS_GASTOS}", params_gastos);

		DbCommand.setCommandText(vSQL);
		DbCommand.Parameters.add(":datainicio",DataParameter.DataType.DATETIME, inicio != null ? inicio.toDate() : null);
		DbCommand.Parameters.add(":datafim",DataParameter.DataType.DATETIME, fim != null ? fim.toDate() : null);

		DataReader DbReader = DBManager().getDbReader(DbCommand);

		// Running sums for the summary item at the end. They are added up before the removal pass
		// below, so rows dropped there still count.
		double total_limite = 0;
		double total_faturas = 0;

		while (DbReader.Read()) 
		{
			Categoria oCategoria = new Categoria(DbReader.getLong("id_cat"), DbReader.getString("nome"));
			oCategoria.setLimite(DbReader.getDouble("limite"));
			oCategoria.setColor(DbReader.getInt("cor"));

			// total is read only from the totals template; otherwise it stays at Categoria's
			// default unless the pass below fills it in.
			if (isComTotal) 
			{
				oCategoria.setTotal(DbReader.getDouble("total"));
			}

			oCategoria.setCartaoCredito(DbReader.getString("cartao").equals("S"));

			oCategoria.setImgIDKey(DbReader.getInt("img_id"));
			oCategoria.setValorAberto(DbReader.getDouble("valor_aberto"));
			oCategoria.setValorFechado(DbReader.getDouble("valor_fechado"));
			oCategoria.setDiaVenciomentoFatura(DbReader.getInt("dia_venc"));
			oCategoria.setDiaFechamentoFatura(DbReader.getInt("dia_f"));
			oCategoria.setNumCartao(DbReader.getStringOrNull("numcartao"));
			oCategoria.setPalavras(DbReader.getStringOrNull("keys"));

			// Cards get a due date only when a start date was given, since adaptarData needs a
			// base date.
			if (oCategoria.isCartaoCredito() && inicio != null)
				oCategoria.setDataVencimentoFatura(DateUtils.adaptarData(inicio, oCategoria.getDiaVenciomentoFatura()).toDate());

			total_faturas += oCategoria.getValorAberto();
			total_limite += oCategoria.getLimite();
			allCategorias.add(oCategoria);
		}
		DbReader.close();

		// The second pass runs when the plain template was used or when the totals tab is shown.
		// Non-card categories whose limit is not positive are skipped, so they get no monthly
		// total and are never removed.
		if (!isComTotal || (pFiltro != null && pFiltro.isAbaTotais())) 
		{
			boolean remove = false;
			for (int i = 0; i < allCategorias.size(); i++) 
			{
				if (!allCategorias.get(i).isCartaoCredito() && allCategorias.get(i).getLimite() <= 0)
					continue;

				// Outside the totals tab, each card or limited category gets its total from
				// getTotalOfMonth for inicio's month.
				if (pFiltro != null && !pFiltro.isAbaTotais() && allCategorias.get(i) != null && inicio != null)
					allCategorias.get(i).setTotal(getTotalOfMonth(allCategorias.get(i).getId(), inicio.toDate()));

				// On the totals tab, entries whose total is zero or negative are dropped; i--
				// makes the loop look again at the index the removal shifted down.
				if (pFiltro != null && pFiltro.isAbaTotais() && allCategorias.get(i) != null && allCategorias.get(i).getTotal() <= 0) 
				{
					allCategorias.remove(i);
					i--;
					remove = true;
				}
			}

			if (remove)
				allCategorias = new ArrayList<>(allCategorias);
		}
		
		// Se existirem Cartões de Crédito listados, adiciona ao final um item de resumo
		// com a soma dos limites e das faturas em aberto de todos os cartões
		// que o usuário possui.
		if (allCategorias.size() > 0 && pFiltro != null && !pFiltro.isAbaTotais() && pFiltro.isApenasCartao()) 
		{ 
			// Built with the no-argument constructor, so it carries only the two sums and the card
			// flag. Two cards with limits 1000 and 500 and open amounts 200 and 0 give limite 1500
			// and valor aberto 200.
			Categoria oCategoria = new Categoria();
			oCategoria.setLimite(total_limite);
			oCategoria.setCartaoCredito(true);
			oCategoria.setValorAberto(total_faturas);
			allCategorias.add(oCategoria);
		}

		return allCategorias;
	}
	
	/**
	 * Retorna a lista de Categorias/Cartões que pertencem a este Gasto.
	 * 
	 * @param idRelacao Registro busca das Categorias/Cartões.
	 * @return Lista de Categorias/Cartões do Gasto.
	 */
	public synchronized List<Categoria> Listar(long idRelacao)
	 {
		List<Categoria> allCategorias = new ArrayList<>();

		 DataCommand DbCommand = DBManager().GetCommand();

		 // Reads through the categoria_gasto link template for one idRelacao. numcartao is not
		 // read here, so card numbers stay unset on these objects.
		 String vSQL = Resources.GetSQL(new String[]{"CategoriaGasto"},"ListarCategorias.sql");
		 DbCommand.setCommandText(vSQL);
		 
		 DbCommand.Parameters.add(":idRelacao",DataParameter.DataType.NUMBER,idRelacao);
		 DataReader DbReader = DBManager().getDbReader(DbCommand);
		 
		 while(DbReader.Read())
		 {
			 Categoria oCategoria = new Categoria(DbReader.getLong("id"),DbReader.getString("nome"));
			 oCategoria.setLimite(DbReader.getDouble("limite"));
			 oCategoria.setColor(DbReader.getInt("cor"));
			 oCategoria.setCartaoCredito(DbReader.getString("cartao").equals("S"));

			 oCategoria.setImgIDKey(DbReader.getInt("img_id"));  
			 oCategoria.setDiaVenciomentoFatura(DbReader.getInt("dia_venc"));
			 oCategoria.setDiaFechamentoFatura(DbReader.getInt("dia_f"));
			 oCategoria.setPalavras(DbReader.getStringOrNull("keys"));
			 allCategorias.add(oCategoria);
		 }
		 DbReader.close();
		 
		 return allCategorias;
	 }
	 
	 public synchronized List<Long> ListarIds(long idRelacao)
	 {
		 List<Long> allCategorias = new ArrayList<>();

		 DataCommand DbCommand = DBManager().GetCommand();

		 // Runs the same query as Listar(long) but keeps only the id column, in the order the rows
		 // come back.
		 String vSQL = Resources.GetSQL(new String[]{"CategoriaGasto"},"ListarCategorias.sql");
		 DbCommand.setCommandText(vSQL);
		 
		 DbCommand.Parameters.add(":idRelacao",DataParameter.DataType.NUMBER,idRelacao);
		 DataReader DbReader = DBManager().getDbReader(DbCommand);
		 
		 while(DbReader.Read())
		 {
			 allCategorias.add(DbReader.getLong("id"));
		 }

		 DbReader.close();
		 
		 return allCategorias;
	 }
	 
	 

	 @Override
	 public boolean CriarColuna(String nome, DataParameter.DataType tipo, String tamanho) 
	 {
		 String tipoCampo;
			// Maps the DataType to a column type: DATETIME and NUMBER have their own, and every
			// other type becomes VARCHAR. STRING with tamanho "50" gives VARCHAR(50).
			if(tipo == DataParameter.DataType.DATETIME)
				tipoCampo = "DATETIME";
			else if(tipo == DataParameter.DataType.NUMBER)
				tipoCampo = "NUMERIC";
			else
				tipoCampo = "VARCHAR";
			   
			if(tamanho != null)
				tipoCampo += "(" + tamanho +")";
			
			boolean result = false;
     	   
 	        // result becomes true only after ALTER TABLE runs without an exception. Any exception,
 	        // for example from a column that already exists, returns false instead of propagating.
 	        try {
				DataCommand DBCommand;
				DBCommand=DBManager().GetCommand();
				DBCommand.setCommandText("ALTER TABLE categoria ADD " + nome + " " + tipoCampo);
				DBCommand.ExecuteNonQuery();
				
				result = true;
 	        }catch(Exception ex)
 	        {
 	        }
     	   
 	        return result;
	}
	 
	 

	/**
	 * Atualização do sistema para utilizar múltiplas Categorias. Este método será executado apenas uma vez para cada usuario do sistema.
	 * 
	 * Irá ser criado uma tabela nova chamada: categoria_gasto
	 * Que irá conter o ID da categoria e o ID do Gasto e irá ser feita a realização da migração dos dados.
	 */
    public synchronized void AtualizacaoCategorias()
    {
    	// Everything sits in one try. If CREATE TABLE fails because categoria_gasto already
    	// exists, the whole migration is skipped and only the log call in the catch runs, which
    	// limits it to a single pass.
    	try
		{ 	   
    		String SQL = "CREATE TABLE categoria_gasto (id INTEGER PRIMARY KEY, idCategoria NUMERIC, idGasto NUMERIC)";
		   
    		DataCommand DbCommand;
			DbCommand = DBManager().GetCommand();
			DbCommand.setCommandText(SQL);	
			DbCommand.ExecuteNonQuery();
				
			// Agora iremos migrar todos os dados para a nova tabela. 
			Gastos oGastosDAO = new Gastos();
			List<CategoriaGasto> oListaCategoriaGasto = new ArrayList<>();

			// Each gasto's idCategoria and id are read by column index 0 and 1 into memory. The
			// reader is closed before any insert runs, so no insert happens while it is open.
			SQL = "SELECT idCategoria,id FROM gasto";
			DbCommand.setCommandText(SQL);	
			DataReader DbReader = DBManager().getDbReader(DbCommand);
			while(DbReader.Read())
			{
				oListaCategoriaGasto.add(new CategoriaGasto(-1L, DbReader.getLong(0),DbReader.getLong(1)));
			}
			DbReader.close();
				
			
			oGastosDAO.Dispose();
			for(int i = 0; i < oListaCategoriaGasto.size();i++)
			{
				// Iremos realizar o registro apenas se o valor não for 0, Ou seja, nulo.
				if(oListaCategoriaGasto.get(i).getIdCategoria() != 0)
				{
					// Each insert gets its own command, so the parameters bound for one pair are
					// not carried into the next.
					DbCommand = DBManager().GetCommand();

				     SQL = Resources.GetSQL(new String[]{"CategoriaGasto"}, "Salvar.sql");
				     DbCommand.setCommandText(SQL);
				
				     DbCommand.Parameters.add(":idCategoria",DataParameter.DataType.NUMBER,oListaCategoriaGasto.get(i).getIdCategoria());
				     DbCommand.Parameters.add(":idGasto",DataParameter.DataType.NUMBER,oListaCategoriaGasto.get(i).getIdGasto());
				     DbCommand.ExecuteNonQuery();
				     DbCommand = null;
				}	
						
			}
			
			DbCommand = DBManager().GetCommand();
			// The first preferencias row's idCategoriaInicial, if present, is also linked, paired
			// with idGasto -1 instead of a real expense id.
			SQL = "SELECT idCategoriaInicial FROM preferencias";
			DbCommand.setCommandText(SQL);	
			DbReader = DBManager().getDbReader(DbCommand);
			String idcat = "";
			if(DbReader.Read())
			{
				idcat = DbReader.getString(0);
			}
			DbReader.close();
			if(!idcat.equals(""))
			{		
				SQL = Resources.GetSQL(new String[]{"CategoriaGasto"}, "Salvar.sql");
			    // Reuses the command created for the preferencias query, now holding the insert
			    // text and its two parameters.
			    DbCommand.setCommandText(SQL);
		
			    DbCommand.Parameters.add(":idCategoria",DataParameter.DataType.NUMBER, idcat);
			    DbCommand.Parameters.add(":idGasto",DataParameter.DataType.NUMBER, -1);
				DbCommand.ExecuteNonQuery();
			}
			
			Log.i("Minhas Financas","Categorias Atualizadas!");
		}catch(Exception ex){Log.i("Minhas Financas","Tabela categoria_gasto j\ufffd existente!");}
		   
	}
}
