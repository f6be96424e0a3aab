/*
 * Reads and writes income categories in the tipos_ganho table, and seeds a starter set of
 * categories with matching zero-value income entries. Most queries load a SQL template through
 * Resources.GetSQL and splice clauses into placeholders such as {PARAMS}, {REPLACE} or
 * {WHERE_TOTAIS}. They then bind named parameters on a DataCommand and map each row through
 * getTipoGanho. Salvar clears the default flag on every row before saving a category marked as
 * default. salvarTiposPadrao relies on getProxIDTipo being called just before each Salvar, so the
 * ids it links to income entries match the rows being saved. Table creation and column additions
 * swallow their failures.
 */
package cicero.minhasfinancas.dal;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.data.DataCommand;
import cicero.minhasfinancas.data.DataParameter;
import cicero.minhasfinancas.data.DataParameter.DataType;
import cicero.minhasfinancas.data.DataReader;
import cicero.minhasfinancas.entity.Filtro;
import cicero.minhasfinancas.entity.Ganho;
import cicero.minhasfinancas.entity.TipoGanho;
import cicero.minhasfinancas.util.Resources;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class TiposGanho extends DataAccessLayerBase {

    public TiposGanho() {
    }

    /**
     * Saves four categories, with only the salary one marked as default. It then uses the ids
     * predicted for savings, current account and wallet as the idTipo of three monthly ("M")
     * entries worth zero, each dated the first day of the current month.
     */
    public void salvarTiposPadrao(Context context) {

        TipoGanho oTipoGanho = new TipoGanho();
        oTipoGanho.setNome(context.getString(R.string.tipo_salario));
        oTipoGanho.setPadrao(true);
        oTipoGanho.setColor(Color.parseColor("#2ecc71"));
        Salvar(oTipoGanho);

        oTipoGanho = new TipoGanho();
        oTipoGanho.setNome(context.getString(R.string.tipo_poupanca));
        oTipoGanho.setColor(Color.parseColor("#2c3e50"));
        // The id is read before the row is saved, so it predicts the id the new row will receive
        // rather than reading back an existing one.
        long idPoupanca = getProxIDTipo();
        Salvar(oTipoGanho);

        oTipoGanho = new TipoGanho();
        oTipoGanho.setNome(context.getString(R.string.tipo_conta_corrente));
        oTipoGanho.setColor(Color.parseColor("#9b59b6"));
        long idContaCorrente = getProxIDTipo();
        Salvar(oTipoGanho);

        oTipoGanho = new TipoGanho();
        oTipoGanho.setNome(context.getString(R.string.tipo_carteira));
        oTipoGanho.setColor(Color.parseColor("#d35400"));
        long idCarteira = getProxIDTipo();
        Salvar(oTipoGanho);

        // Dispose is called once all four categories are saved, before a separate Ganhos accessor
        // writes the entries.
        Dispose();

        LocalDateTime agora = LocalDateTime.now();
        // Keeps the current year and month but fixes day 1 at midnight. For example, running on
        // the 15th at 10:30 gives the 1st at 00:00, which is used as both the launch date and the
        // due date.
        LocalDateTime inicioMes = new LocalDateTime(agora.getYear(), agora.getMonthOfYear(), 1, 0, 0, 0);
        Date dataGanho = inicioMes.toDate();

        Ganhos ganhos = new Ganhos();

        Ganho oGanho = new Ganho();
        oGanho.setContaBancaria(true);
        oGanho.setDataLancamento(dataGanho);
        oGanho.setDescricao("Minha Conta Corrente");
        oGanho.setManterSaldo(true);
        oGanho.setRecorrenciaKey("M");
        oGanho.setIdTipo(idContaCorrente);
        oGanho.setTipoGanho(oTipoGanho);
        // Only the current-account entry sets padraoDescontar.
        oGanho.setPadraoDescontar(true);
        oGanho.setDataVencReceb(dataGanho);
        oGanho.setValor(0);
        oGanho.setSomarTotal(true);
        oGanho.setNumParcelas(0);
        // The origin id is the id the entry is expected to receive, read just before it is saved,
        // the same way getProxIDTipo is used for categories.
        oGanho.setIdOrigem(ganhos.getProxIDGanho());
        ganhos.Salvar(oGanho);

        oGanho = new Ganho();
        oGanho.setContaBancaria(true);
        oGanho.setDataLancamento(dataGanho);
        oGanho.setDescricao("Minha Poupança");
        oGanho.setManterSaldo(true);
        oGanho.setRecorrenciaKey("M");
        oGanho.setIdTipo(idPoupanca);
        oGanho.setTipoGanho(oTipoGanho);
        oGanho.setDataVencReceb(dataGanho);
        oGanho.setValor(0);
        // The savings entry is the only one saved with somarTotal false, so Listar drops it when
        // the filter asks for summed entries only.
        oGanho.setSomarTotal(false);
        oGanho.setNumParcelas(0);
        oGanho.setIdOrigem(ganhos.getProxIDGanho());
        ganhos.Salvar(oGanho);

        // The wallet entry does not call setContaBancaria, so it keeps whatever the Ganho default
        // is.
        oGanho = new Ganho();
        oGanho.setDataLancamento(dataGanho);
        oGanho.setDescricao("Minha Carteira");
        oGanho.setManterSaldo(true);
        oGanho.setRecorrenciaKey("M");
        oGanho.setIdTipo(idCarteira);
        oGanho.setTipoGanho(oTipoGanho);
        oGanho.setDataVencReceb(dataGanho);
        oGanho.setValor(0);
        oGanho.setSomarTotal(true);
        oGanho.setNumParcelas(0);
        oGanho.setIdOrigem(ganhos.getProxIDGanho());
        ganhos.Salvar(oGanho);

        ganhos.Dispose();
    }

	public void Salvar(TipoGanho oTipoGanho){

        // The update touches every row, so a newly saved default replaces any previous one.
        if(oTipoGanho.isPadrao()) {
            setAllToDefaultFalse();
        }
        // Quotes are stripped on the caller's object itself, so the caller sees the stored form of
        // the name afterwards.
        oTipoGanho.setNome(DataParameter.stripQuotes(oTipoGanho.getNome()));

		DataCommand DbCommand = DBManager().GetCommand();
		
		String vSQL = Resources.GetSQL(new String[] {"TiposGanho"}, "Salvar.sql");
		
		DbCommand.setCommandText(vSQL);
				
		DbCommand.Parameters.add(":descricao", DataType.STRING, oTipoGanho.getNome());
		DbCommand.Parameters.add(":cor", DataType.NUMBER, oTipoGanho.getColor());
		// Booleans are stored as 'S' or 'N' text, the same encoding getTipoGanho reads back.
		DbCommand.Parameters.add(":padrao", DataType.STRING, oTipoGanho.isPadrao() ? "S" : "N");

		DbCommand.ExecuteNonQuery();		

	}
	
	private void setAllToDefaultFalse() {
		DataCommand DbCommand = DBManager().GetCommand();

		DbCommand.setCommandText("UPDATE tipos_ganho set padrao = 'N'");
		DbCommand.ExecuteNonQuery();
	}
	
    /**
     * Filters the Listar.sql output on desctipo. It returns only the first matching row, or null
     * when nothing matches.
     */
    public TipoGanho Carregar(String name){

    	DataCommand DbCommand = DBManager().GetCommand();
		
		String vSQL = Resources.GetSQL(new String[] {"TiposGanho"}, "Listar.sql");
		vSQL = vSQL.replace("{PARAMS}", " WHERE desctipo = :nome");
		
		DbCommand.setCommandText(vSQL);

		DbCommand.Parameters.add(":nome", DataType.STRING, name);
				
		DataReader DbReader = DBManager().getDbReader(DbCommand);
		
		TipoGanho oTipoGanho = null;
		
		if (DbReader.Read()) {
			oTipoGanho = getTipoGanho(DbReader);
		}
		
		DbReader.close();
		
		return oTipoGanho;
    }

    public TipoGanho Carregar(long id){

        DataCommand DbCommand = DBManager().GetCommand();

        String vSQL = Resources.GetSQL(new String[] {"TiposGanho"}, "Listar.sql");
        // The id is spliced into the text as a numeric literal instead of being bound as a
        // parameter.
        vSQL = vSQL.replace("{PARAMS}", " WHERE tipo_id = " + id);

        DbCommand.setCommandText(vSQL);

        DataReader DbReader = DBManager().getDbReader(DbCommand);

        TipoGanho oTipoGanho = null;

        if (DbReader.Read()) {
            oTipoGanho = getTipoGanho(DbReader);
        }

        DbReader.close();

        return oTipoGanho;
    }

    /**
     * Returns true once the table holds at least one row; existemTipos reaches the same answer by
     * reading a single row.
     */
    public boolean possuiTipos(){

        DataCommand DbCommand = DBManager().GetCommand();

        DbCommand.setCommandText("select count(*) from tipos_ganho");
        return (DbCommand.ExecuteScalarInteger() > 0);
    }

	public synchronized List<TipoGanho> Listar(){
		
		DataCommand DbCommand = DBManager().GetCommand();
		
		String vSQL = Resources.GetSQL(new String[] {"TiposGanho"}, "Listar.sql");
		vSQL = vSQL.replace("{PARAMS}", "");
		
		DbCommand.setCommandText(vSQL);
		
		DataReader DbReader = DBManager().getDbReader(DbCommand);		
				
		List<TipoGanho> tipoGanhoList = new ArrayList<TipoGanho>();

        while(DbReader.Read())
        {
            tipoGanhoList.add(getTipoGanho(DbReader));            
        }
        
        DbReader.close();
        
        return tipoGanhoList;
	}
	
	/**
	 * Lists categories with their totals up to the end of the filter's month. The filter flags add
	 * extra conditions, choose the ordering and can limit the result to the top five.
	 */
	public synchronized List<TipoGanho> Listar(Filtro filtro){
		
		DataCommand DbCommand = DBManager().GetCommand();
		
		String vSQL = Resources.GetSQL(new String[] {"TiposGanho"}, "ListarComTotal.sql");
		
    	LocalDate hoje = LocalDate.now();
    	LocalDate dataSearch = new LocalDate(filtro.getInicio());
    	
    	// Compares only month and year, so any day inside the current month counts as the current
    	// month.
    	boolean isMesAtual = hoje.getMonthOfYear() == dataSearch.getMonthOfYear()
    					  && hoje.getYear() == dataSearch.getYear();
	    	
		String params = "";
		
		// In the current month the cutoff is the end of today; otherwise it is the last second of
		// the filter's month. For example, a start in February of a past year goes to 1 February,
		// then 1 March, then the last day of February at 23:59:59.
		if(isMesAtual) {
			params += "datetime(strftime('%Y-%m-%d 23:59:59',date('now'))) ";	
		} else {
			params += "datetime(:data,'start of month','+1 month','-1 day','23:59:59') ";
		}

        if(filtro.isNaoListarExcluidos()) {
            params += " AND ifnull(ganho_mensal.excluido_mes,'N') = 'N' ";
        }

        if(filtro.isOnlySomarTotal()) {
            params += " AND ganho.somarTotal = 'S' ";
        }
		
		vSQL = vSQL.replace("{REPLACE}", params);

		// The preference defaults to true. When it is on, bank-account incomes only count with
		// status 'pg', while other incomes only need a non-null status.
		if(Preferencias.getBooleanPreference("CHK_DESC_CC_PAGOS_APENAS", true)) {
			vSQL = vSQL.replace("{WHERE_TOTAIS}", "CASE WHEN  ifnull(ganho.conta_bancaria,'N') = 'S' THEN st = 'pg' ELSE st is not null END AND");	
		} else {
			vSQL = vSQL.replace("{WHERE_TOTAIS}", "");	
		}
		
		// The totals tab keeps only positive totals and takes the five largest. Other views are
		// sorted by name.
		if(filtro.isAbaTotais()) {
			vSQL += " and totaltipo > 0 ";	
		}
		
		if(filtro.isAbaTotais()) {
			vSQL += " order by totaltipo desc limit 5";
		} else {
			vSQL += " order by desctipo";
		}
		
		DbCommand.setCommandText(vSQL);
				
		// :data is always bound, even when the current-month branch left no :data placeholder in
		// the text.
		DbCommand.Parameters.add(":data", DataType.DATETIME, filtro.getInicio());
		
		DataReader DbReader = DBManager().getDbReader(DbCommand);		
				
		List<TipoGanho> tipoGanhoList = new ArrayList<TipoGanho>();

        while(DbReader.Read())
        {
            tipoGanhoList.add(getTipoGanho(DbReader));
        }
        
        DbReader.close();
        
        return tipoGanhoList;
	}
		
	public TipoGanho CarregarPadrao(){
		
		DataCommand DbCommand = DBManager().GetCommand();
		
		String vSQL = Resources.GetSQL(new String[] {"TiposGanho"}, "Listar.sql");
		vSQL = vSQL.replace("{PARAMS}", " WHERE padraotipo = 'S' ");
		
		DbCommand.setCommandText(vSQL);
				
		DataReader DbReader = DBManager().getDbReader(DbCommand);
		
		TipoGanho oTipoGanho = null;
		
		if (DbReader.Read()) {
			oTipoGanho = getTipoGanho(DbReader);
		}
		
		DbReader.close();
		
		return oTipoGanho;
	}

	/**
	 * Expects the columns desctipo, cortipo, totaltipo, padraotipo and tipo_id in every query that
	 * uses it. A category counts as default only when padraotipo is exactly "S".
	 */
	private synchronized TipoGanho getTipoGanho(DataReader dataReader) {
		
		TipoGanho oTipoGanho = new TipoGanho();
		oTipoGanho.setNome(dataReader.getString("desctipo"));
		oTipoGanho.setColor(dataReader.getInt("cortipo"));
		oTipoGanho.setTotal(dataReader.getDouble("totaltipo"));
		oTipoGanho.setPadrao(dataReader.getString("padraotipo").equals("S"));
		oTipoGanho.setId(dataReader.getLong("tipo_id"));
		return oTipoGanho;
	}	
		
	/**
	 * Sums one category for the month of the given date, using the same end-of-period rule as
	 * Listar with a filter.
	 */
	public double getTotalOfMonth(long idTipo, Date data) {
			
		DataCommand DbCommand = DBManager().GetCommand();
		
		String vSQL = Resources.GetSQL(new String[] {"TiposGanho"}, "TotalOfMonth.sql");
		
    	LocalDate hoje = LocalDate.now();
    	LocalDate dataSearch = new LocalDate(data);
    	
    	boolean isMesAtual = hoje.getMonthOfYear() == dataSearch.getMonthOfYear()
    					  && hoje.getYear() == dataSearch.getYear();
	    	
		String params = "";
		
		if(isMesAtual) {
			params += "datetime(strftime('%Y-%m-%d 23:59:59',date('now'))) ";	
		} else {
			params += "datetime(:data,'start of month','+1 month','-1 day','23:59:59') ";
		}

		vSQL = vSQL.replace("{REPLACE}", params);
		
		DbCommand.setCommandText(vSQL);
				
		DbCommand.Parameters.add(":data", DataType.DATETIME, data);
		DbCommand.Parameters.add(":id", DataType.NUMBER, idTipo);
		
		return DbCommand.ExecuteScalarDouble();
	}	
	
	public boolean NameExists(String name) {

		// Strips quotes the same way Salvar does, so the lookup compares against names in the form
		// they were stored.
		name = DataParameter.stripQuotes(name);
		
		DataCommand DbCommand = DBManager().GetCommand();

		// Uses an exact, case-sensitive match on descricao through the = operator.
		DbCommand.setCommandText("SELECT descricao FROM tipos_ganho WHERE descricao = :nome");
		DbCommand.Parameters.add(":nome", DataType.STRING, name);
		DataReader DbReader = DBManager().getDbReader(DbCommand);
		boolean result = DbReader.Read();
		DbReader.close();
				
		return result;				
	}
	
	public void Deletar(long id) {
		
		DataCommand DbCommand = DBManager().GetCommand();
		
		String vSQL = Resources.GetSQL(new String[] {"TiposGanho"}, "Delete.sql");

		DbCommand.setCommandText(vSQL);
		
		DbCommand.Parameters.add(":id", DataType.NUMBER, id);

		DbCommand.ExecuteNonQuery();
	}
	
	/**
	 * Unlike Salvar, this leaves the padrao flags of other rows untouched.
	 */
	public void Atualizar(TipoGanho oCategoriasGanho) {
		
		DataCommand DbCommand = DBManager().GetCommand();
		
		String vSQL = Resources.GetSQL(new String[] {"TiposGanho"}, "Atualizar.sql");

		DbCommand.setCommandText(vSQL);
		
		DbCommand.Parameters.add(":descricao", DataType.STRING, oCategoriasGanho.getNome());
		DbCommand.Parameters.add(":cor", DataType.NUMBER, oCategoriasGanho.getColor());
		DbCommand.Parameters.add(":padrao", DataType.STRING, oCategoriasGanho.isPadrao() ? "S" : "N");
		
		DbCommand.Parameters.add(":id", DataType.NUMBER, oCategoriasGanho.getId());
		
		DbCommand.ExecuteNonQuery();
	}
	
    /**
     * Takes the larger of the stored sequence plus one and the largest id plus one, each falling
     * back to 1 when no row is read. For example, with a sequence of 4 after deletions and a
     * largest id of 3, it returns 5. That matches AUTOINCREMENT, which never reuses an id.
     */
    public long getProxIDTipo(){
        
        DataCommand DbCommand = DBManager().GetCommand();
        
        DbCommand.setCommandText("SELECT (ifnull(seq,0) + 1) as id FROM sqlite_sequence where name = 'tipos_ganho'");
        
        DataReader DbReader = DBManager().getDbReader(DbCommand);
        
        long idFromSeq = 1;
        
        while(DbReader.Read())
        {
            idFromSeq = DbReader.getLong("id");
        }
        
        DbReader.close();
        
        DbCommand.setCommandText("SELECT (ifnull(max(id),0) + 1) as id FROM tipos_ganho");
        
        DbReader = DBManager().getDbReader(DbCommand);
        
        long idFromTable = 1;
        
        while(DbReader.Read())
        {
           idFromTable = DbReader.getLong("id");
        }
        
        DbReader.close();
        
        return Math.max(idFromSeq, idFromTable);    	
   }
		
	public boolean existemTipos(){
		
		boolean result;
		
		DataCommand DbCommand = DBManager().GetCommand();
		
    	String SQL = "SELECT * FROM tipos_ganho";

    	DbCommand.setCommandText(SQL);
    	
    	DataReader DbReader = DBManager().getDbReader(DbCommand);

        result = DbReader.Read();

        DbReader.close();
        
        return result;
	}	
	
	public void CriarTabelaTiposGanhos(){

		// The table is declared with AUTOINCREMENT, which gives the sqlite_sequence row that
		// getProxIDTipo reads.
		String SQL = "CREATE TABLE tipos_ganho (id INTEGER PRIMARY KEY AUTOINCREMENT, descricao TEXT,cor NUMBER, padrao TEXT)";
	  	String Trigger1 = Resources.GetSQL(new String[] {"Triggers"}, "tg_delete_tipos_ganho.sql");

		// Any failure, such as the table already existing, is logged at info level and ignored. If
		// creating the table fails, the trigger is not attempted.
		try{
			
	    	DataCommand DbCommand = DBManager().GetCommand();

	    	DbCommand.setCommandText(SQL);
	    	DbCommand.ExecuteNonQuery();		    					
	    	
	      	DbCommand = DBManager().GetCommand();
	    	DbCommand.setCommandText(Trigger1);
	    	DbCommand.ExecuteNonQuery();
	    	
		}catch(Exception e) {
			Log.i("Minhas Finanças", "Tabela tipos_ganho já existente!");
		}
	}

	/**
	 * Maps DATETIME to DATETIME, NUMBER to NUMERIC and any other type to TEXT, adding the size in
	 * parentheses when one is given: STRING with "50" becomes TEXT(50). It returns false on any
	 * failure, such as a column that already exists.
	 */
	@Override
	public boolean CriarColuna(String nome, DataType tipo, String tamanho) {

        String tipoCampo;
        if(tipo == DataType.DATETIME)
            tipoCampo = "DATETIME";
        else if( tipo == DataType.NUMBER)
            tipoCampo = "NUMERIC";
        else
            tipoCampo = "TEXT";

        if(tamanho != null)
            tipoCampo += "(" + tamanho + ")";

        try{

            DataCommand DbCommand = DBManager().GetCommand();
            DbCommand.setCommandText("ALTER TABLE tipos_ganho ADD " + nome + " " + tipoCampo);
            DbCommand.ExecuteNonQuery();

            return true;

        }catch(Exception e) {
        }

        return false;
	}
}
