/*
 * Reads and writes account categories in table tipos_ganho, always scoped by profile_id except in
 * the lookup by id and the unfiltered delete. SQL comes either from named scripts fetched with
 * loadSql or from inline strings, and every category-row query is turned into objects by
 * readCategoria. Saving checks for a same-named category in the profile before inserting, then
 * broadcasts the saved category. Seeding a profile creates the catch-all category, three fixed
 * categories and three accounts linked to them through ids predicted with nextId. Listing with a
 * filter builds extra WHERE clauses and an ORDER BY, then may append a grand-total row or fold
 * everything past the top four into one row.
 */
package cicero.minhasfinancas.dal;

import android.content.Context;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.base.DataAccessLayerCategoriaBase;
import cicero.minhasfinancas.data.DataParameter;
import cicero.minhasfinancas.data.DataReader;
import cicero.minhasfinancas.data.DbCommand;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.entity.CategoriaConta;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.filtro.FiltroConta;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.util.FiltroUtil;
import cicero.minhasfinancas.util.UIUtils;

import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class CategoriasConta extends DataAccessLayerCategoriaBase {

    public CategoriasConta() {
        // The string handed to the base class is the same table name that the inline SQL in this
        // class targets.
        super("tipos_ganho");
    }

    @Override
    public String getSqlRootPath() {
        return "CategoriaConta";
    }

    /**
     * Expects the reader to be on a row, so callers call it only after read() returned true;
     * totaltipo lands in valorSecundario, which listFiltered later sums.
     */
    private synchronized CategoriaConta readCategoria(DataReader reader) {
        CategoriaConta categoria = new CategoriaConta();
        categoria.setNome(reader.getString("desctipo"));
        categoria.setCor(reader.getInt("cortipo"));
        categoria.setValorSecundario(reader.getDouble("totaltipo"));
        categoria.setId(reader.getInt("tipo_id"));
        categoria.ignoreInt(reader.getInt("registros"));

        categoria.setNaoConsiderarTopCategorias(reader.getBoolean("not_dash"));
        categoria.setNaoConsiderarResumo(reader.getBoolean("not_resume"));
        categoria.setNaoConsiderarBalanco(reader.getBoolean("not_balance"));

        categoria.setIconId(reader.getInt("icon_id"));
        categoria.setProfileId(reader.getInt("profile_id"));

        return categoria;
    }

    public boolean existsDescricao(int profileId, String descricao) {
        // Quotes are stripped because the value is concatenated into the SQL literal below; the
        // comparison is case-sensitive, unlike existsByName.
        descricao = DataParameter.stripQuotes(descricao);

        DbCommand cmd = getCommand(true);
        cmd.setSql("SELECT descricao FROM tipos_ganho WHERE descricao = '" + descricao + "' AND profile_id = " + profileId);

        DataReader reader = cmd.openReader();
        boolean result = reader.read();
        reader.close();

        return result;
    }

    public void saveCategoria(CategoriaConta categoria) {

        // A null id is filled before the profile check and the duplicate check, so the object
        // keeps that id even when the method throws or returns early.
        if (categoria.getId() == null) {
            categoria.setId((int) getNextId());
        }

        // A missing or non-positive profile stops the save with an unchecked exception, and
        // nothing is written.
        if (categoria.getProfileId() <= 0) {
            throw new RuntimeException("Profile ID is required");
        }

        // Evita Inserir registro que ja exista (Descrição + profile)
        if (existsByName(categoria.getProfileId(), categoria.getNome())) return;

        final DbCommand cmd = getCommand(false);
        final String format = loadSql("Salvar");

        cmd.setSql(format);
        cmd.setStringParameter(":descricao", categoria.getNome());
        cmd.setIntegerParameter(":cor", categoria.getCor());
        // New categories always store padrao as the string "N"; updateCategoria binds it as
        // boolean false instead.
        cmd.setStringParameter(":padrao", "N");
        cmd.setBooleanParameter(":not_dash", categoria.isNaoConsiderarTopCategorias());
        cmd.setBooleanParameter(":not_resume", categoria.isNaoConsiderarResumo());
        cmd.setBooleanParameter(":not_balance", categoria.isNaoConsiderarBalanco());
        cmd.setIntegerParameter(":icon_id", categoria.getIconId());
        cmd.setIntegerParameter(":profile_id", categoria.getProfileId());

        cmd.execute();

        // The broadcast only follows a completed insert; a duplicate name returns earlier, and no
        // event is sent for it.
        BroadcastManager.getInstance().sendAccountCategorySaved(categoria);
    }

    @Override
    public double getTotalByCategory(Integer idTipo, LocalDate de, boolean considerarFiltro) {

        // Two preferences shape the query: this one picks the accumulated or isolated script, and
        // the next decides whether debit fragments are spliced in.
        boolean considerarSaldoInicial = Prefs.getBoolean("chart_contas_considerar_saldo_inicial", false);

        final String sqlFile = considerarSaldoInicial ? "TotalAcumulado" : "TotalIsolado";
        final DbCommand cmd = createCommand(true, loadSql(sqlFile));

        // Considerar débito
        boolean considerarDebitoBalancoFixo = Prefs.getBoolean("chart_contas_considerar_debitos", true);
        // The accumulated script takes debits in two placeholders and the isolated one in a single
        // placeholder, so each branch fills only the ones its script uses.
        if (considerarDebitoBalancoFixo) {
            if (considerarSaldoInicial) {
                cmd.setSql(cmd.getSql().replace("{debito_part1}", loadSql("TotalAcumuladoDebitoPart1")));
                cmd.setSql(cmd.getSql().replace("{debito_part2}", loadSql("TotalAcumuladoDebitoPart2")));
            } else {
                cmd.setSql(cmd.getSql().replace("{debito_part}", loadSql("TotalIsoladoDebitoPart")));
            }
        } else {
            // All three placeholders are blanked here because either script may be loaded;
            // replacing a placeholder that is absent leaves the SQL unchanged.
            cmd.setSql(cmd.getSql().replace("{debito_part}", ""));
            cmd.setSql(cmd.getSql().replace("{debito_part1}", ""));
            cmd.setSql(cmd.getSql().replace("{debito_part2}", ""));
        }

        // The start date is bound as a date-time parameter, and considerarFiltro fills the
        // :obedecer_estatistcas flag.
        cmd.setLocalDateTimeParameter(":datainicio", de);
        cmd.setIntegerParameter(":idcategoria", idTipo);
        cmd.setBooleanParameter(":obedecer_estatistcas", considerarFiltro);

        return cmd.getDouble(0.0);
    }

    public void updateCategoria(CategoriaConta category) {

        final DbCommand cmd = getCommand(false);
        final String format = loadSql("Atualizar");

        cmd.setSql(format);
        cmd.setStringParameter(":descricao", category.getNome());
        cmd.setIntegerParameter(":cor", category.getCor());
        // Every update resets padrao to false and leaves profile_id unbound.
        cmd.setBooleanParameter(":padrao", false);
        cmd.setBooleanParameter(":not_dash", category.isNaoConsiderarTopCategorias());
        cmd.setIntegerParameter(":id", category.getId());
        cmd.setIntegerParameter(":icon_id", category.getIconId());
        cmd.setBooleanParameter(":not_resume", category.isNaoConsiderarResumo());
        cmd.setBooleanParameter(":not_balance", category.isNaoConsiderarBalanco());

        cmd.execute();

        BroadcastManager.getInstance().sendAccountCategorySaved(category);
    }

    public void updateCor(CategoriaConta category) {
        // Only the colour changes, and unlike updateCategoria no broadcast is sent.
        final String sql = "update tipos_ganho set cor = :cor where id = :id";

        final DbCommand cmd = getCommand(false);
        cmd.setSql(sql);

        cmd.setIntegerParameter(":cor", category.getCor());
        cmd.setIntegerParameter(":id", category.getId());

        cmd.execute();
    }

    public CategoriaConta findByTipoId(int tipoId) {

        final DbCommand cmd = getCommand(true);
        // The {PARAMS} slot in the Listar script gets an inline WHERE on tipo_id; only the first
        // row is read, and null comes back when there is none.
        cmd.setSql(loadSql("Listar").replace("{PARAMS}", " WHERE tipo_id = " + tipoId));

        DataReader reader = cmd.openReader();

        CategoriaConta categoria = null;
        if (reader.read()) {
            categoria = readCategoria(reader);
        }

        reader.close();

        return categoria;
    }

    public CategoriaConta findMaxRateByProfile(int profileId) {
        // Returns the first row of ListarMaxRate for the profile, or null; the rate column it
        // relates to is bumped by incrementRate.
        final DbCommand cmd = createCommand(true, loadSql("ListarMaxRate"));

        cmd.setIntegerParameter(":profile_id", profileId);

        DataReader reader = cmd.openReader();

        CategoriaConta categoria = null;
        if (reader.read()) {
            categoria = readCategoria(reader);
        }

        reader.close();

        return categoria;
    }

    public Integer findOutrosId(int profileId) {

        DbCommand cmd = getCommand(true);
        // The catch-all category is found by exact match on any of its three localized names; the
        // first match wins, and null means the profile has none.
        cmd.setSql("SELECT id FROM tipos_ganho WHERE descricao IN ('Outros', 'Others', 'Otros') AND profile_id = " + profileId);

        DataReader reader = cmd.openReader();

        Integer id = null;

        if (reader.read()) {
            id = reader.getInt("id");
        }

        reader.close();

        return id;
    }

    public boolean existsByName(int profileId, String name) {

        // Both sides are lowercased for a case-insensitive match, and single quotes are doubled
        // for the SQL literal, e.g. "Ana's" becomes "ana''s"; a null name throws here.
        name = name.toLowerCase().replaceAll("'", "''");

        DbCommand cmd = getCommand(true);
        cmd.setSql("SELECT count(descricao) FROM tipos_ganho WHERE lower(descricao) = '" + name + "' AND profile_id = " + profileId);

        return cmd.getInteger() > 0;
    }

    public boolean hasOutros(int profileId) {

        DbCommand cmd = getCommand(true);
        // Uses the same three-name match as findOutrosId, but only reports whether a row exists.
        cmd.setSql("SELECT descricao FROM tipos_ganho WHERE descricao IN ('Outros', 'Others', 'Otros') AND profile_id = " + profileId);

        DataReader reader = cmd.openReader();
        boolean result = reader.read();
        reader.close();

        return result;
    }

    public void createDefaultCategorias(Context context, int profileId) {

        // The catch-all category is created only when no localized variant already exists for the
        // profile.
        if (!hasOutros(profileId)) {
            CategoriaConta categoriaOutros = new CategoriaConta();
            categoriaOutros.setNome(UIUtils.getString(R.string.outros));
            categoriaOutros.setCor(App.getInstance().getResources().getColor(R.color.grey_600));
            categoriaOutros.setProfileId(profileId);

            this.saveCategoria(categoriaOutros);
        }

        CategoriaConta poupanca = new CategoriaConta();
        poupanca.setNome(context.getString(R.string.tipo_poupanca));
        poupanca.setIconId(252);
        poupanca.setProfileId(profileId);
        poupanca.setCor(UIUtils.getColor2(R.color.blue_600));
        // nextId runs just before each save so it sees the table after the previous insert; the
        // value is kept to link an account below.
        final int idCategoriaPoupanca = nextId();
        saveCategoria(poupanca);

        CategoriaConta contacorrente = new CategoriaConta();
        contacorrente.setNome(context.getString(R.string.tipo_conta_corrente));
        contacorrente.setIconId(252);
        contacorrente.setProfileId(profileId);
        contacorrente.setCor(UIUtils.getColor2(R.color.green_600));
        final int idCategoriaContaCorrente = nextId(); // Tem que pegar aqui, pois o id sera usado
        saveCategoria(contacorrente);

        CategoriaConta carteira = new CategoriaConta();
        carteira.setNome(context.getString(R.string.tipo_carteira));
        carteira.setIconId(307);
        carteira.setProfileId(profileId);
        carteira.setCor(UIUtils.getColor2(R.color.cyan_500));
        final int idCategoriaCarteira = nextId();
        saveCategoria(carteira);

        this.dispose();

        // Criar Contas já criadas por padrão
        Date now = LocalDateTime.now().toDate();

        Contas contas = new Contas();

        // Each account is tied to its own category through setIdCategoria, using the ids captured
        // above.
        Conta contaCorrente = new Conta();
        contaCorrente.setDataLancamento(now);
        contaCorrente.setDescricao(context.getString(R.string.minha_conta_corrente));
        contaCorrente.setCategoria(carteira);
        contaCorrente.setIdCategoria(idCategoriaContaCorrente);
        // Only the checking account is flagged padrao, and it is counted in sums.
        contaCorrente.setPadrao(true);
        contaCorrente.setExibirTelaResumo(true);
        contaCorrente.setSomar(true);
        contaCorrente.setImageId(0);
        contaCorrente.setProfileId(profileId);

        Conta contaPoupanca = new Conta();
        contaPoupanca.setDataLancamento(now);
        contaPoupanca.setDescricao(context.getString(R.string.minha_poupanca));
        contaPoupanca.setCategoria(carteira);
        contaPoupanca.setIdCategoria(idCategoriaPoupanca);
        // Savings is created with somar false, so filters that leave out non-summed accounts skip
        // it.
        contaPoupanca.setSomar(false);
        contaPoupanca.setExibirTelaResumo(true);
        contaPoupanca.setImageId(1);
        contaPoupanca.setProfileId(profileId);

        Conta contaCarteira = new Conta();
        contaCarteira.setDataLancamento(now);
        contaCarteira.setDescricao(context.getString(R.string.minha_carteira));
        contaCarteira.setCategoria(carteira);
        contaCarteira.setIdCategoria(idCategoriaCarteira);
        contaCarteira.setSomar(true);
        contaCarteira.setExibirTelaResumo(true);
        contaCarteira.setImageId(2);
        contaCarteira.setProfileId(profileId);

        // Accounts are saved only after all three categories, so the predicted category ids exist
        // by then.
        contas.salvarConta(contaCorrente);
        contas.salvarConta(contaPoupanca);
        contas.salvarConta(contaCarteira);

        contas.dispose();
    }

    public void deleteCategoria(int profileId, long categoriaId) {

        // Accounts that point at the deleted category are moved to the catch-all first; with no
        // catch-all they keep the old id. Deleting the catch-all itself makes this update a no-op
        // before the row is removed.
        Integer id = findOutrosId(profileId);

        if (id != null) {
            this.executeCommand(false, "update conta set id_tipo = " + id + " where id_tipo = " + categoriaId);
        }

        // Executar delete
        final DbCommand cmd = getCommand(false);
        cmd.setSql(loadSql("Delete"));
        cmd.setLongParameter(":id", categoriaId);

        cmd.execute();
    }

    public void deleteByProfile(Integer profileId) {

        DbCommand cmd = getCommand(false);
        // A null profile removes every category of every profile.
        if (profileId != null) {
            cmd.setSql("delete from tipos_ganho where profile_id = :profile_id");
            cmd.setIntegerParameter(":profile_id", profileId);

        } else {
            cmd.setSql("delete from tipos_ganho");
        }
        cmd.execute();
    }

    /**
     * Returns the larger of the autoincrement sequence plus one and the max id plus one. For
     * example, seq 10 and max id 12 give 13.
     */
    public int nextId() {

        final DbCommand cmd = getCommand(true);

        cmd.setSql("SELECT (ifnull(seq,0) + 1) as id FROM sqlite_sequence where name = 'tipos_ganho'");
        DataReader reader = cmd.openReader();

        // Defaults to 1 when sqlite_sequence has no row for the table yet; the while loop keeps
        // the last row read.
        int idFromSeq = 1;
        while (reader.read()) {
            idFromSeq = reader.getInt("id");
        }
        reader.close();

        // compare with max id
        cmd.setSql("SELECT (ifnull(max(id),0) + 1) as id FROM tipos_ganho");
        reader = cmd.openReader();

        int idFromTable = 1;
        while (reader.read()) {
            idFromTable = reader.getInt("id");
        }
        reader.close();

        return Math.max(idFromSeq, idFromTable);
    }

    public void incrementRate(int profileId, long idTipo) {
        // A null rate counts as 0; the update needs both the id and the profile to match.
        executeCommand(false, "update tipos_ganho set rate = (ifnull(rate,0) + 1) where id = " + idTipo + " AND profile_id = " + profileId);
    }

    public synchronized List<CategoriaConta> listByProfile(int profileId) {
        final DbCommand cmd = getCommand(true);
        // Same Listar script as findByTipoId, but every matching row is mapped, in the order the
        // script returns them.
        cmd.setSql(loadSql("Listar").replace("{PARAMS}", " WHERE profile_id = " + profileId));

        DataReader reader = cmd.openReader();

        final List<CategoriaConta> result = new ArrayList<CategoriaConta>();
        while (reader.read()) {
            final CategoriaConta categoria = readCategoria(reader);
            result.add(categoria);
        }
        reader.close();

        return result;
    }

    public List<CategoriaConta> listFiltered(FiltroConta filtro) {

        final DbCommand cmd = createCommand(true, loadSql("ListarComTotal"));
        String params = "";

        // Each active option adds one AND clause; the ifnull calls treat an unset flag as 'N', so
        // such categories stay included.
        if (!filtro.isExibirZerados()) {
            params += " and totaltipo != 0 ";
        }

        if (filtro.isTopCategorias()) {
            params += " and ifnull(not_dash, 'N') = 'N' ";
        }

        if (filtro.isResumo()) {
            params += " and ifnull(not_resume, 'N') = 'N' ";
        }

        if (filtro.isBalanco()) {
            params += " and ifnull(not_balance,'N') = 'N' ";
        }

        cmd.setSql(cmd.getSql().replace("/**{params}**/", params));
        cmd.setIntegerParameter(":profile_id", FiltroUtil.resolveProfileId(filtro));

        // Top-categories mode always sorts by total descending and turns off the grand total, so
        // no total row is mixed into the top four below.
        if (filtro.isTopCategorias()) {
            cmd.setSql(cmd.getSql() + " order by totaltipo desc, desctipo");
            filtro.setExibirTotalGeral(false);

        } else if (filtro.isUsarOrdemCategorias() && Prefs.getString("ORDEM_CATEGORIAS", "A").equals("A")) {
            cmd.setSql(cmd.getSql() + " ORDER BY desctipo");

        } else if (filtro.isUsarOrdemCategorias() && Prefs.getString("ORDEM_CATEGORIAS", "A").equals("V")) {
            cmd.setSql(cmd.getSql() + " ORDER BY totaltipo DESC, desctipo");

        } else {
            cmd.setSql(cmd.getSql() + " ORDER BY desctipo");
        }

        cmd.setDateTimeParameter(":datainicio", filtro.getStartDate());
        // :somadas is the negation of the filter's include-non-summed option.
        cmd.setBooleanParameter(":somadas", !filtro.isIncluirNaoSomadas());

        final DataReader reader = cmd.openReader();

        final List<CategoriaBase> categorias = new ArrayList<CategoriaBase>();

        double totalgeral = 0;

        while (reader.read()) {
            final CategoriaBase tipo = readCategoria(reader);

            categorias.add(tipo);

            // Only positive totals go into the grand total; zero and negative rows are listed but
            // not summed.
            if (tipo.getValorSecundario() > 0) {
                totalgeral = totalgeral + tipo.getValorSecundario();
            }
        }

        // The total row has no id, and the filter may hold null here, which is treated as false.
        if (filtro.getExibirTotalGeral() != null && filtro.getExibirTotalGeral()) {
            CategoriaBase tipoTotalGeral = new CategoriaConta();
            tipoTotalGeral.setNome("Total Geral");
            tipoTotalGeral.setValorSecundario(totalgeral);
            categorias.add(tipoTotalGeral);
        }

        reader.close();

        // Filtrar primeiros registros
        if (filtro.isTopCategorias()) {
            final List<CategoriaBase> categoriasResult = new cicero.minhasfinancas.util.array.ArrayList<CategoriaBase>();
            double totalDemais = 0;
            for (int i = 0; i < categorias.size(); i++) {
                // The first four rows, indexes 0 to 3, are kept. For example, totals 50, 30, 10,
                // 5, 3 and 2 keep the first four and fold 3 + 2 = 5 into one extra row.
                if (i <= 3) {
                    categoriasResult.add(categorias.get(i));
                } else {
                    totalDemais = totalDemais + categorias.get(i).getValorSecundario();
                }
            }

            // The folded row gets id -1 and is added only when the rest sums to more than zero.
            if (totalDemais > 0) {
                CategoriaBase tipo = new CategoriaConta();
                tipo.setCor(UIUtils.getColor2(R.color.grey_400));
                tipo.setNome(UIUtils.getString(R.string.demais));
                tipo.setId(-1);
                tipo.setValorSecundario(totalDemais);

                categoriasResult.add(tipo);
            }

            // The raw cast returns the list of CategoriaBase under the declared
            // List<CategoriaConta> type.
            return (List) categoriasResult;
        }

        return (List) categorias;
    }

    /**
     * The profile's catch-all account category, or null.
     */
    public CategoriaConta findDefault(int profileId) {
        // Runs two queries, first the localized-name lookup and then a full row read by id.
        Integer id = findOutrosId(profileId);
        return id != null ? findByTipoId(id) : null;
    }
}
