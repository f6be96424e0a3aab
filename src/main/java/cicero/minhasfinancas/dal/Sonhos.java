/*
 * Stores and reads goals (table sonhos) and the deposits made toward them (table sonhos_dep)
 * through SQL scripts loaded by name and literal statements. The list methods build a {params}
 * fragment from the FiltroSonhos fields, splice it into the loaded SQL, and map each row with
 * readSonho or readDeposito. The find helpers are built on these list methods and return the first
 * row or null. Save, update, delete and sync methods bind entity fields to named parameters and
 * run one statement each, except deleteByProfile, which runs two in order.
 */
package cicero.minhasfinancas.dal;

import android.util.Log;

import cicero.minhasfinancas.dal.base.DataAccessLayerBase;
import cicero.minhasfinancas.data.DataParameter;
import cicero.minhasfinancas.data.DataReader;
import cicero.minhasfinancas.data.DbCommand;
import cicero.minhasfinancas.entity.Sonho;
import cicero.minhasfinancas.entity.SonhoDeposito;
import cicero.minhasfinancas.entity.filtro.FiltroSonhos;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.array.ArrayList;

import java.util.List;

public class Sonhos extends DataAccessLayerBase {

    public Sonhos() {
        super("sonhos");
    }
	
	/**
	 * Returns the first goal listSonhos gives for a filter whose search value is docId, or null
	 * when none matches.
	 */
	public Sonho findSonhoByDocumentId(String docId) {
		FiltroSonhos filtro = new FiltroSonhos();
		filtro.setSearchValue(docId);
		List<Sonho> list = listSonhos(filtro);
		if (list.isEmpty()) {
			return null;
		}
		return list.get(0);
	}

	public SonhoDeposito findDepositoByDocumentId(String docId) {
		FiltroSonhos filtro = new FiltroSonhos();
		filtro.setSearchValue(docId);
		List<SonhoDeposito> list = listDepositos(filtro);
		if (list.isEmpty()) {
			return null;
		}
		return list.get(0);
	}
	
	@Override
	public String getSqlRootPath() {
		return "Sonhos";
	}
	
	public void addDepositoColumn(String column, DataParameter.DbType type) {
		super.addColumn("sonhos_dep", column, type);
	}
	
	/**
	 * The three statements run in order inside one try. If the first create fails, for example
	 * because the table already exists, the rest are skipped and only a log line remains.
	 */
	public void createTables() {
		try {
			DbCommand cmd = getCommand(false);
			cmd.setSql("create table sonhos (id INTEGER PRIMARY KEY AUTOINCREMENT, descricao TEXT, meta REAL, "
					+ "data_cadastro DATETIME, expec DATETIME, data_realizado DATETIME, si REAL, motivacao TEXT, realizado TEXT)");
			cmd.execute();
			
			cmd = getCommand(false);
			cmd.setSql("create table sonhos_dep (id INTEGER PRIMARY KEY AUTOINCREMENT, id_sonho INTEGER, "
					+ "valor REAL, data DATETIME, mensal TEXT)");
			cmd.execute();
			
			cmd = getCommand(false);
			cmd.setSql(readAssetSql(new String[] { "Triggers" }, "tg_delete_sonho.sql"));
			cmd.execute();
		} catch (Exception e) {
			Log.e("SonhosAdapter", "Tabela sonhos já existe");	
		}
	}
	
    private Sonho readSonho(DataReader dr) {
    	Sonho s = new Sonho();
    	s.setIdVinculado(dr.getLong("id"));
    	s.setDescricao(dr.getString("descricao"));
    	s.setMeta(dr.getDouble("meta"));
    	// The goal's deposited value comes from the alcancado column of the list query.
    	s.setValorDepositos(dr.getDouble("alcancado"));
    	s.setMotivacao(dr.getNullableString("motivacao"));
    	s.setIconId(dr.getInteger("icon_id"));
    	s.setColor(dr.getInteger("color"));
    	s.setExpectativa(dr.getDate("expec"));
    	s.setDataCadastro(dr.getDate("data_cadastro"));
    	s.setSaldoInicial(dr.getDouble("si"));
    	s.setRealizado(dr.getBoolean("realizado"));
    	s.setDataRealizado(dr.getNullableDate("data_realizado"));
		s.setProfileId(dr.getInteger("profile_id"));
		s.setSync(dr.getBoolean("sync"));
		s.setDocumentId(dr.getString("document_id"));
    	return s;
    }
    
    private SonhoDeposito readDeposito(DataReader dr) {
    	SonhoDeposito d = new SonhoDeposito();
    	d.setIdOrigem(dr.getLong("id"));
    	d.setMensal(dr.getBoolean("mensal"));
    	d.setValor(dr.getDouble("valor"));
    	d.setIdSonho(dr.getLong("id_sonho"));
    	d.setData(dr.getDate("data"));
    	d.setObservacao(dr.getNullableString("obs"));
		d.setDocumentId(dr.getString("document_id"));
		d.setSonhoDocumentId(dr.getString("sonho_document_id"));
		d.setSync(dr.getBoolean("sync"));
    	return d;
    }

	/**
	 * Each set filter field adds an AND condition to {params}. The document id and dates are bound
	 * as parameters, while the goal id and day value are concatenated into the text.
	 */
	public List<SonhoDeposito> listDepositos(FiltroSonhos filtro) {

		DbCommand cmd = createCommand(true, loadSql("ListarDepositos"));
		String params = "";
		String join = "";
		
		if (filtro.getGoalValue() != null) {
			params += " AND id_sonho = " + filtro.getGoalValue();
		}

		if (filtro.getDocumentId() != null && !filtro.getDocumentId().isEmpty()) {
			params += " AND sonhos_dep.document_id = :document_id";
			cmd.setStringParameter(":document_id", filtro.getDocumentId());
		}

		if (filtro.getStartDate() != null) {
			// Both :datainicio and :datafim are bound, so a start date needs an end date too; only
			// the date part is compared.
			params += " AND date(data) between date(:datainicio) AND date(:datafim)";
			cmd.setDateTimeParameter(":datainicio", filtro.getStartDate());
			cmd.setDateTimeParameter(":datafim", filtro.getEndDate());
		}
		
		if (filtro.isShowPending()) {
			params += " AND mensal = 'N' ";
		}

		// A non-zero sort index keeps deposits whose day of month equals it and whose goal has
		// realizado = 'N'. That condition reads a sonhos column, so the join to sonhos is added in
		// the same branch.
		if (filtro.getSortIndex() != 0) {
				params += " AND strftime('%d', data) = " + filtro.getSortIndex();
				params += " AND sonhos.realizado = 'N' ";
			join = " inner join sonhos on sonhos.id = id_sonho ";
		}

		// Both placeholders are replaced on the same command text; without a day filter {join}
		// becomes empty.
		cmd.setSql(cmd.getSql().replace("{params}", params));
		cmd.setSql(cmd.getSql().replace("{join}", join));

		List<SonhoDeposito> lista = new ArrayList<SonhoDeposito>();
		DataReader dr = cmd.openReader();
		while (dr.next()) {
			SonhoDeposito d = readDeposito(dr);
			lista.add(d);
		}
		dr.close();
		return lista;
	}
    
    public void saveSonho(Sonho sonho) {
    	DbCommand cmd = createCommand(false, loadSql("Salvar"));
    	cmd.setStringParameter(":descricao", sonho.getDescricao());
    	cmd.setDoubleParameter(":meta", sonho.getMeta());
    	cmd.setDateTimeParameter(":expec", sonho.getExpectativa());
    	cmd.setDoubleParameter(":si", sonho.getSaldoInicial());
    	cmd.setIntegerParameter(":icon_id", sonho.getIconId());
    	cmd.setIntegerParameter(":color", sonho.getColor());
    	cmd.setStringParameter(":motivacao", sonho.getMotivacao());
    	cmd.setBooleanParameter(":realizado", sonho.isRealizado());
    	cmd.setDateTimeParameter(":data_realizado", sonho.getDataRealizado());
    	cmd.setDateTimeParameter(":data_cadastro", sonho.getDataCadastro());
    	cmd.setBooleanParameter(":sync", sonho.isSync());
    	cmd.setStringParameter(":document_id", sonho.getDocumentId());
    	cmd.setIntegerParameter(":profile_id", sonho.getProfileId());
    	cmd.execute();
    }
    
    public void markRealizado(Sonho sonho) {
    	// Changes only the two completion columns, found by local id.
    	DbCommand cmd = createCommand(false, "update sonhos set realizado = :realizado, data_realizado = :data_realizado where id = :id");
    	cmd.setLongParameter(":id", sonho.getIdVinculado());
    	cmd.setBooleanParameter(":realizado", sonho.isRealizado());
    	cmd.setDateTimeParameter(":data_realizado", sonho.getDataRealizado());
    	cmd.execute();
    }
    
    public double totalDepositos(FiltroSonhos filtro) {
    	DbCommand cmd = createCommand(true, loadSql("TotalDepositos"));
    	// The goal id is required here, unlike in listDepositos, where it is optional.
    	cmd.setLongParameter(":id_sonho", filtro.getGoalValue());
    	String params = "";
    	if (filtro.getStartDate() != null) {
    		params += " AND date(data) between date(:datainicio) AND date(:datafim)";
    		cmd.setDateTimeParameter(":datainicio", filtro.getStartDate());
    		cmd.setDateTimeParameter(":datafim", filtro.getEndDate());
    	}
    	cmd.setSql(cmd.getSql().replace("{params}", params));
    	return cmd.getDouble(0D);
    }

	public void updateSync(long id, boolean sync) {
		DbCommand cmd = getCommand(false);
		cmd.setSql("UPDATE sonhos SET sync = :sync WHERE id = :id");
		cmd.setLongParameter(":id", id);
		cmd.setBooleanParameter(":sync", sync);
		cmd.execute();
	}

	public void updateDepositoSync(long id, boolean sync) {
		DbCommand cmd = getCommand(false);
		cmd.setSql("UPDATE sonhos_dep SET sync = :sync WHERE id = :id");
		cmd.setLongParameter(":id", id);
		cmd.setBooleanParameter(":sync", sync);
		cmd.execute();
	}
	
	public Sonho findSonhoById(long id) {
    	FiltroSonhos filtro = new FiltroSonhos();
    	filtro.setCardId(id);
    	List<Sonho> list = listSonhos(filtro);
    	if (list.isEmpty()) {
    		return null;
    	}
    	return list.get(0);
    }
    
    /**
     * Rewrites the editable fields by local id. sync and profile_id are not bound, so those
     * columns are left as they are.
     */
    public void updateSonho(Sonho sonho) {
    	DbCommand cmd = createCommand(false, loadSql("Atualizar"));
    	cmd.setLongParameter(":id", sonho.getIdVinculado());
    	cmd.setStringParameter(":descricao", sonho.getDescricao());
		cmd.setStringParameter(":document_id", sonho.getDocumentId());
    	cmd.setDoubleParameter(":meta", sonho.getMeta());
    	cmd.setDateTimeParameter(":expec", sonho.getExpectativa());
    	cmd.setDoubleParameter(":si", sonho.getSaldoInicial());
    	cmd.setIntegerParameter(":icon_id", sonho.getIconId());
    	cmd.setIntegerParameter(":color", sonho.getColor());
    	cmd.setStringParameter(":motivacao", sonho.getMotivacao());
    	cmd.setBooleanParameter(":realizado", sonho.isRealizado());
    	cmd.setDateTimeParameter(":data_realizado", sonho.getDataRealizado());
    	cmd.setDateTimeParameter(":data_cadastro", sonho.getDataCadastro());
    	cmd.execute();
    }
    
    public void updateDeposito(SonhoDeposito deposito) {
    	DbCommand cmd = createCommand(false, loadSql("AtualizarDeposito"));
    	cmd.setLongParameter(":id", deposito.getIdOrigem());
		cmd.setStringParameter(":document_id", deposito.getDocumentId());
    	cmd.setDoubleParameter(":valor", deposito.getValor());
    	cmd.setBooleanParameter(":mensal", deposito.isMensal());
    	cmd.setDateTimeParameter(":data", deposito.getData());
    	cmd.setStringParameter(":obs", deposito.getObservacao());
    	cmd.execute();
    }
    
    public void saveDeposito(SonhoDeposito deposito) {
    	DbCommand cmd = createCommand(false, loadSql("SalvarDeposito"));
    	cmd.setLongParameter(":id_sonho", deposito.getIdSonho());
    	cmd.setDoubleParameter(":valor", deposito.getValor());
    	cmd.setBooleanParameter(":mensal", deposito.isMensal());
    	cmd.setDateTimeParameter(":data", deposito.getData());
    	cmd.setStringParameter(":obs", deposito.getObservacao());
		cmd.setBooleanParameter(":sync", deposito.isSync());
		cmd.setStringParameter(":sonho_document_id", deposito.getSonhoDocumentId());
		cmd.setStringParameter(":document_id", deposito.getDocumentId());
    	cmd.execute();
    }
    
    public void deleteSonho(Sonho sonho) {
    	DbCommand cmd = getCommand(false);
    	// A row matches either the local id or the document id, so copies with the same document
    	// id are deleted too.
    	cmd.setSql("delete from sonhos where id = " + sonho.getIdVinculado() +
				" OR document_id = :document_id");
    	cmd.setStringParameter(":document_id", sonho.getDocumentId());
    	cmd.execute();
    }
    public void deleteDeposito(SonhoDeposito deposito) {
    	DbCommand cmd = getCommand(false);
    	cmd.setSql("delete from sonhos_dep where id = " + deposito.getIdOrigem() +
				" OR document_id = :document_id");
    	cmd.setStringParameter(":document_id", deposito.getDocumentId());
    	cmd.execute();
    }
    
    /**
     * Deposits go first because their subquery finds goal ids through sonhos rows that the second
     * statement removes. A null profileId empties both tables.
     */
    public void deleteByProfile(Integer profileId) {
    	DbCommand cmd = getCommand(false);
    	if (profileId != null) {
    		cmd.setSql("delete from sonhos_dep where id_sonho in (select id from sonhos where profile_id = :profile_id)");
    		cmd.setIntegerParameter(":profile_id", profileId);
    	} else {
    		cmd.setSql("delete from sonhos_dep");
    	}
    	cmd.execute();
    	
    	cmd = getCommand(false);
    	if (profileId != null) {
    		cmd.setSql("delete from sonhos where profile_id = :profile_id");
    		cmd.setIntegerParameter(":profile_id", profileId);
    	} else {
    		cmd.setSql("delete from sonhos");
    	}
    	cmd.execute();
    }

	public boolean sonhoExists(String documentId) {
		return super.existsByDocumentId("sonhos", documentId);
	}

	public boolean depositoExists(String documentId) {
		return super.existsByDocumentId("sonhos_dep", documentId);
	}
	
    /**
     * Each set filter field adds an AND condition. For the profile, an explicit profile id wins;
     * otherwise, only when no goal id is given, the current ProfileManager profile is used. So a
     * lookup by id, as in findSonhoById, crosses profiles.
     */
    public List<Sonho> listSonhos(FiltroSonhos filtro) {

    	DbCommand cmd = createCommand(true, loadSql("Listar"));
    	String params = "";
    	// When showAchieved is true, only goals with realizado = 'N' are kept.
    	if (filtro.isShowAchieved()) {
    		params += " AND realizado = 'N' ";
    	}

    	if (filtro.getId() != null) {
    		params += " AND sonhos.id = " + filtro.getId();
    	}
		if (filtro.getDocumentId() != null && !filtro.getDocumentId().isEmpty()) {
			params += " AND sonhos.document_id = :document_id";
			cmd.setStringParameter(":document_id", filtro.getDocumentId());
		}
		
		if (filtro.getProfileId() != null) {
			params += " AND sonhos.profile_id = " + filtro.getProfileId();
		} else if (filtro.getId() == null) {
        	params += " AND sonhos.profile_id = " + ProfileManager.getInstance().getProfileId();
        }
		
		cmd.setSql(cmd.getSql().replace("{params}", params));
		
		List<Sonho> lista = new ArrayList<>();
		DataReader dr = cmd.openReader();
		while (dr.next()) {
			Sonho s = readSonho(dr);
			lista.add(s);
		}
		dr.close();
		return lista;
	}
}
