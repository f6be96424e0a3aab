package cicero.minhasfinancas.dal;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.base.DataAccessLayerCategoriaBase;
import cicero.minhasfinancas.data.DataParameter;
import cicero.minhasfinancas.data.DataReader;
import cicero.minhasfinancas.data.DbCommand;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.FirestoreData;
import cicero.minhasfinancas.entity.Orcamento;
import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.entity.filtro.FiltroReceita;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.manager.firestore.FirestoreManager;
import cicero.minhasfinancas.services.communication.CommunicationService;
import cicero.minhasfinancas.util.FiltroUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;

import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.LocalDate;

public class CategoriasReceita extends DataAccessLayerCategoriaBase {

    /**
     * The base class receives cat_deposito, the same table that every hand-written statement in
     * this class targets.
     */
    public CategoriasReceita() {
        super("cat_deposito");
    }

    // Maps the current row of the reader to a category
    private synchronized CategoriaReceita readRow(final DataReader r) {
        // Each column read here must be present in every template passed through readRow:
        // ListarSimples, Listar, ListarTotal and ListarMaxRate.
        final CategoriaReceita categoria = new CategoriaReceita();
        categoria.setNome(r.getString("descr"));
        categoria.setCor(r.getInteger("cor"));
        categoria.setId(r.getInteger("cat_id"));
        categoria.setProfileId(r.getInteger("profile_id"));
        // efet becomes the secondary value and pend the principal value. listWithTotals sorts on
        // efet and on efet + pend, and its grouped "others" entry fills only the secondary value.
        categoria.setValorSecundario(r.getDouble("efet"));
        categoria.setValorPrincipal(r.getDouble("pend"));
        categoria.ignoreInt(r.getInteger("registros"));
        categoria.setIconId(r.getInteger("icon_id"));
        categoria.setDataExclusao(r.getDate("cat_data_exclusao"));
        categoria.setNaoConsiderarTopCategorias(r.getBoolean("not_dash"));
        categoria.setSync(r.getBoolean("sync"));
        categoria.setDocumentId(r.getString("document_id"));
        return categoria;
    }

    public List<CategoriaReceita> listByProfileId(final int profileId) {
        // Only the profile id is set, so every other flag keeps whatever default FiltroReceita
        // gives it.
        final FiltroReceita filtro = new FiltroReceita();
        filtro.setProfileId(profileId);
        return listFiltered(filtro);
    }

    public List<CategoriaReceita> listFiltered(final FiltroReceita filtro) {

        // Builds one SQL string from ListarSimples. Each fragment starts with AND, so the marker
        // must sit after a condition that already exists in the template.
        final DbCommand cmd = getCommand(true);
        String sql = loadSql("ListarSimples");

        String params = "";
        if (filtro != null) {

            if (filtro.isExcludeBudgeted()) {
                // Drops any category that has a live RECEITA budget at category level. That is a
                // budget whose subcategory is null, empty or 0 and whose data_exclusao is null.
                params += " and cat_id not in (SELECT idcategoria from orcamentos where tipo = 'RECEITA' and (ifnull(idsubcategoria, '') = '' OR ifnull(idsubcategoria, 0) = 0) and idcategoria = cat_id and data_exclusao is null)";
            }

            // onlyActive wins over onlyDeleted. A deletion date later than today still counts as
            // active. With neither flag set, both live and deleted rows are returned.
            if (filtro.isOnlyActive()){
                params += " AND (cat_deposito.data_exclusao IS NULL OR  date('now') < date(cat_deposito.data_exclusao)) ";
            } else if (filtro.isOnlyDeleted()) {
                params += " AND cat_deposito.data_exclusao IS NOT NULL ";
            }

            if (!TextUtils.isEmpty(filtro.getSearchText())) {
                // The search text becomes a glob match on the descr column through DataParameter.
                params += " AND " + DataParameter.buildGlobCondition(filtro.getSearchText(), "descr");
            }

            // A profile condition is appended in both branches. With a null filter the active
            // profile from ProfileManager is used instead.
            params += " AND profile_id = " + FiltroUtil.getProfileId(filtro);

        } else{
            params += " AND profile_id = " + ProfileManager.getInstance().getActiveProfileId();
        }

        // params is reused here to hold the complete statement, not just the fragment.
        params = sql.replace("/**{params}**/", params);
        cmd.setSql(params);

        final DataReader r = cmd.openReader();
        final List<CategoriaReceita> categorias = new ArrayList<>();
        while (r.read()) {
            final CategoriaReceita cat = readRow(r);
            categorias.add(cat);
        }

        // The reader is closed before the synthetic entry is added. That entry never came from the
        // database.
        r.close();

        if (filtro != null && filtro.isIncludeAll()){
            // The "all" entry is placed at index 0 with a null id, so callers must treat a null id
            // as "no specific category".
            CategoriaReceita todas = new CategoriaReceita();
            todas.setId(null);
            todas.setCor(App.getInstance().getResources().getColor(R.color.blue_grey_600));
            todas.setNome(UIUtils.getString(R.string.todos));
            todas.setProfileId(FiltroUtil.getProfileId(filtro));
            categorias.add(0, todas);
        }

        return categorias;
    }

    @Override
    public String getSqlRootPath() {
        return "CategoriaReceita";
    }

    public boolean hasCategoryNamed(int profileId, String nome) {

        // Quotes are removed from the name, not escaped, before it is placed into the literal. The
        // match is case-insensitive and ignores data_exclusao, so deleted categories also count.
        // For example, "vendas" matches a stored "Vendas".
        final String safeValue = DataParameter.stripQuotes(nome);

        final DbCommand cmd = getCommand(true);

        String sql = "SELECT descricao FROM cat_deposito";

        sql += " WHERE lower(descricao) = '" + safeValue.toLowerCase() + "'";

        sql += " AND profile_id = " + profileId;

        cmd.setSql(sql);

        final DataReader c = cmd.openReader();

        // Only whether a first row exists matters here; no columns are read.
        final boolean hasRows = c.read();

        c.close();

        return hasRows;
    }

    public void restore(final int idCategoria) {
        // Clears the soft-delete date set by markDeleted. Budgets that markDeleted stamped at the
        // same time are left alone.
        executeCommand(false, "UPDATE cat_deposito SET data_exclusao = null WHERE id = " + idCategoria);

        if (FirestoreManager.getInstance().isEnabled()) {
            // The category is reloaded after the update so that the queued payload matches the
            // restored row.
            CategoriaReceita categoria = findById(idCategoria);

            FirestoreManager.getInstance().enqueue(FirestoreData.Command.UPDATE_RECEITA_CATEGORIA,
                    FirestoreData.CommandType.OUT,
                    1,
                    categoria,
                    CommunicationService.Threads.CategoriasOutput);
        }
    }

    public void insert(CategoriaReceita categoria) {
        // An id is taken from getNextId only when none is set. The long is narrowed to int.
        if (categoria.getId() == null)
            categoria.setId((int) getNextId());

        // This check runs after the id has already been assigned, so an object that fails it still
        // keeps the new id.
        if (categoria.getProfileId() <= 0) {
            throw new RuntimeException("Profile ID is required");
        }

        // If the name is already used in this profile (case-insensitive, deleted rows included),
        // the method returns without writing a row or queuing anything. The caller gets no signal
        // that this happened.
        final boolean isEmpty = isNameTaken(categoria.getProfileId(), categoria.getNome());
        if (isEmpty) {
            return;
        }

        // Each successful insert gets a new random document id. sync starts as false until
        // updateSync changes it.
        categoria.setDocumentId(UUID.randomUUID().toString());

        final DbCommand cmd = getCommand(false);
        cmd.setSql(loadSql("Salvar"));
        cmd.setStringParameter(":descricao", categoria.getNome());
        cmd.setIntegerParameter(":cor", categoria.getCor());
        cmd.setBooleanParameter(":not_dash", categoria.isNaoConsiderarTopCategorias());
        cmd.setIntegerParameter(":icon_id", categoria.getIconId());
        cmd.setIntegerParameter(":profile_id", categoria.getProfileId());
        cmd.setBooleanParameter(":sync", false);
        cmd.setStringParameter(":document_id", categoria.getDocumentId());
        cmd.execute();

        if (FirestoreManager.getInstance().isEnabled()) {
            // The category is queued for Firestore only after the local insert has run.
            FirestoreManager.getInstance().enqueue(FirestoreData.Command.INSERT_RECEITA_CATEGORIA,
                    FirestoreData.CommandType.OUT,
                    1,
                    categoria,
                    CommunicationService.Threads.CategoriasOutput);
        }
    }

    public void createDefaultCategories(int profileId) {
        // Seeds eight categories for the profile. Each one is guarded by hasCategoryNamed, so
        // running it again inserts only the missing ones. Subcategories are created only inside
        // the branch that has just inserted their parent.
        final SubcategoriasReceitas subcategorias = new SubcategoriasReceitas();

        final String outros = UIUtils.getString(R.string.outros);

        final CategoriaReceita catOutros = new CategoriaReceita();
        catOutros.setCor(UIUtils.getColor(R.color.grey_600));
        catOutros.setNome(outros);
        catOutros.setIconId(667);
        catOutros.setProfileId(profileId);
        // The first category gets no subcategory. Every later one gets an "outros" subcategory,
        // and some get more.
        if (!hasCategoryNamed(profileId, catOutros.getNome())) {
            insert(catOutros);
        }

        final CategoriaReceita catVendas = new CategoriaReceita();
        catVendas.setCor(UIUtils.getColor(R.color.indigo_500));
        catVendas.setNome(App.getInstance().getString(R.string.vendas));
        catVendas.setIconId(473);
        catVendas.setProfileId(profileId);
        if (!hasCategoryNamed(profileId, catVendas.getNome())) {
            insert(catVendas);

            final SubcategoriaReceita subOutros = new SubcategoriaReceita();
            // The subcategory is linked through catVendas.getId(), which insert filled from
            // getNextId when the id was null.
            subOutros.setIdCategoria(catVendas.getId());
            subOutros.setCor(App.getInstance().getResources().getColor(R.color.grey_600));
            subOutros.setNome(outros);
            subOutros.setIconId(667);
            subOutros.setProfileId(profileId);
            subcategorias.insertSubcategoria(subOutros);
        }

        final CategoriaReceita catComissao = new CategoriaReceita();
        catComissao.setCor(UIUtils.getColor(R.color.purple_400));
        catComissao.setNome(App.getInstance().getString(R.string.comissao));
        catComissao.setIconId(683);
        catComissao.setProfileId(profileId);

        if (!hasCategoryNamed(profileId, catComissao.getNome())) {
            insert(catComissao);

            final SubcategoriaReceita subComissaoOutros = new SubcategoriaReceita();
            subComissaoOutros.setIdCategoria(catComissao.getId());
            subComissaoOutros.setIconId(667);
            subComissaoOutros.setCor(App.getInstance().getResources().getColor(R.color.grey_600));
            subComissaoOutros.setNome(outros);
            subComissaoOutros.setProfileId(profileId);
            subcategorias.insertSubcategoria(subComissaoOutros);
        }

        final CategoriaReceita catRecFixa = new CategoriaReceita();
        catRecFixa.setCor(UIUtils.getColor(R.color.blue_500));
        catRecFixa.setNome(App.getInstance().getString(R.string.rec_fixa));
        catRecFixa.setIconId(809);
        catRecFixa.setProfileId(profileId);
        if (!hasCategoryNamed(profileId, catRecFixa.getNome())) {
            insert(catRecFixa);

            final SubcategoriaReceita subRecFixaOutros = new SubcategoriaReceita();
            subRecFixaOutros.setIdCategoria(catRecFixa.getId());
            subRecFixaOutros.setCor(App.getInstance().getResources().getColor(R.color.grey_600));
            subRecFixaOutros.setNome(outros);
            subRecFixaOutros.setIconId(667);
            subRecFixaOutros.setProfileId(profileId);
            subcategorias.insertSubcategoria(subRecFixaOutros);

            // This category is the only one that also receives the tipo_salario subcategory.
            final SubcategoriaReceita subSalario = new SubcategoriaReceita();
            subSalario.setIdCategoria(catRecFixa.getId());
            subSalario.setCor(App.getInstance().getResources().getColor(R.color.green_500));
            subSalario.setNome(App.getInstance().getResources().getString(R.string.tipo_salario));
            subSalario.setIconId(276);
            subSalario.setProfileId(profileId);
            subcategorias.insertSubcategoria(subSalario);
        }

        final CategoriaReceita catServicos = new CategoriaReceita();
        catServicos.setCor(UIUtils.getColor(R.color.yellow_600));
        catServicos.setNome(App.getInstance().getString(R.string.servicos));
        catServicos.setIconId(791);
        catServicos.setProfileId(profileId);
        if (!hasCategoryNamed(profileId, catServicos.getNome())) {
            insert(catServicos);

            final SubcategoriaReceita subServicosOutros = new SubcategoriaReceita();
            subServicosOutros.setIdCategoria(catServicos.getId());
            subServicosOutros.setCor(App.getInstance().getResources().getColor(R.color.grey_600));
            subServicosOutros.setNome(outros);
            subServicosOutros.setIconId(667);
            subServicosOutros.setProfileId(profileId);
            subcategorias.insertSubcategoria(subServicosOutros);
        }

        final CategoriaReceita catRendimentos = new CategoriaReceita();
        catRendimentos.setCor(UIUtils.getColor(R.color.green_500));
        catRendimentos.setNome(App.getInstance().getString(R.string.rendimentos));
        catRendimentos.setIconId(252);
        catRendimentos.setProfileId(profileId);

        if (!hasCategoryNamed(profileId, catRendimentos.getNome())) {
            insert(catRendimentos);

            final SubcategoriaReceita subRendimentosOutros = new SubcategoriaReceita();
            subRendimentosOutros.setIdCategoria(catRendimentos.getId());
            subRendimentosOutros.setCor(App.getInstance().getResources().getColor(R.color.grey_600));
            subRendimentosOutros.setNome(outros);
            subRendimentosOutros.setIconId(667);
            subRendimentosOutros.setProfileId(profileId);
            subcategorias.insertSubcategoria(subRendimentosOutros);
        }

        final CategoriaReceita catPagamentos = new CategoriaReceita();
        catPagamentos.setCor(UIUtils.getColor(R.color.teal_500));
        catPagamentos.setNome(App.getInstance().getString(R.string.pagamentos));
        catPagamentos.setIconId(276);
        catPagamentos.setProfileId(profileId);

        if (!hasCategoryNamed(profileId, catPagamentos.getNome())) {
            insert(catPagamentos);

            final SubcategoriaReceita subPagamentosOutros = new SubcategoriaReceita();
            subPagamentosOutros.setIdCategoria(catPagamentos.getId());
            subPagamentosOutros.setCor(App.getInstance().getResources().getColor(R.color.grey_600));
            subPagamentosOutros.setNome(outros);
            subPagamentosOutros.setIconId(667);
            subPagamentosOutros.setProfileId(profileId);
            subcategorias.insertSubcategoria(subPagamentosOutros);

            // The emprestimos subcategory is the second child of this category, after "outros".
            final SubcategoriaReceita subEmprestimos = new SubcategoriaReceita();
            subEmprestimos.setIdCategoria(catPagamentos.getId());
            subEmprestimos.setCor(App.getInstance().getResources().getColor(R.color.orange_500));
            subEmprestimos.setNome(App.getInstance().getResources().getString(R.string.emprestimos));
            subEmprestimos.setIconId(884);
            subEmprestimos.setProfileId(profileId);
            subcategorias.insertSubcategoria(subEmprestimos);
        }

        final CategoriaReceita catBeneficios = new CategoriaReceita();
        catBeneficios.setCor(UIUtils.getColor(R.color.brown_500));
        catBeneficios.setNome(App.getInstance().getResources().getString(R.string.beneficios));
        catBeneficios.setIconId(451);
        catBeneficios.setProfileId(profileId);
        // This category gets four subcategories: "outros", alimentacao, transporte and refeicao.
        if (!hasCategoryNamed(profileId, catBeneficios.getNome())) {
            insert(catBeneficios);

            final SubcategoriaReceita subBeneficiosOutros = new SubcategoriaReceita();
            subBeneficiosOutros.setIdCategoria(catBeneficios.getId());
            subBeneficiosOutros.setCor(App.getInstance().getResources().getColor(R.color.grey_600));
            subBeneficiosOutros.setNome(outros);
            subBeneficiosOutros.setIconId(667);
            subBeneficiosOutros.setProfileId(profileId);
            subcategorias.insertSubcategoria(subBeneficiosOutros);

            final SubcategoriaReceita subAlimentacao = new SubcategoriaReceita();
            subAlimentacao.setIdCategoria(catBeneficios.getId());
            subAlimentacao.setCor(App.getInstance().getResources().getColor(R.color.cyan_500));
            subAlimentacao.setNome(App.getInstance().getResources().getString(R.string.alimentacao));
            subAlimentacao.setIconId(451);
            subAlimentacao.setProfileId(profileId);
            subcategorias.insertSubcategoria(subAlimentacao);

            final SubcategoriaReceita subTransporte = new SubcategoriaReceita();
            subTransporte.setIdCategoria(catBeneficios.getId());
            subTransporte.setCor(App.getInstance().getResources().getColor(R.color.yellow_600));
            subTransporte.setNome(App.getInstance().getResources().getString(R.string.transporte));
            subTransporte.setIconId(381);
            subTransporte.setProfileId(profileId);
            subcategorias.insertSubcategoria(subTransporte);

            final SubcategoriaReceita subRefeicao = new SubcategoriaReceita();
            subRefeicao.setIdCategoria(catBeneficios.getId());
            subRefeicao.setCor(App.getInstance().getResources().getColor(R.color.green_500));
            subRefeicao.setNome(App.getInstance().getResources().getString(R.string.refeicao));
            subRefeicao.setIconId(431);
            subRefeicao.setProfileId(profileId);
            subcategorias.insertSubcategoria(subRefeicao);
        }

        // Releases the SubcategoriasReceitas instance created at the top, after its last use.
        subcategorias.dispose();
    }

    public CategoriaReceita findOrCreateOthers(int profileId) {
        // Looks for the profile's row with ord = 0. Any such category is returned, whatever its
        // name.
        CategoriaReceita categoria = findFirst(profileId);
        if (categoria == null) {
            // The fallback gets only a name, color and profile, with no icon. insert then assigns
            // its id and document id.
            categoria = new CategoriaReceita();
            categoria.setNome(UIUtils.getString(R.string.outros));
            categoria.setCor(UIUtils.getColor(R.color.grey_600));
            categoria.setProfileId(profileId);
            insert(categoria);
        }
        return categoria;
    }

    // Moves the source category, its subcategories, deposits and budgets into the destination category
    @WorkerThread
    public void mergeInto(@NonNull final CategoriaReceita categoriaOrigem, @NonNull final CategoriaReceita destino) {

        final SubcategoriasReceitas subcategorias = new SubcategoriasReceitas();
        // Finds or creates a subcategory in destino that carries the source's name, color and
        // icon. Anything attached directly to the source category is moved into it.
        SubcategoriaReceita subDestino = subcategorias.findByName(destino.getId(), categoriaOrigem.getNome());

        if (subDestino == null) {
            subDestino = new SubcategoriaReceita();
            subDestino.setNome(categoriaOrigem.getNome());
            subDestino.setIdCategoria(destino.getId());
            subDestino.setCor(categoriaOrigem.getCor());
            subDestino.setIconId(categoriaOrigem.getIconId());
            subDestino.setProfileId(categoriaOrigem.getProfileId());
            subcategorias.insertSubcategoria(subDestino);
        }

        Orcamentos orcamentos = new Orcamentos();

        // Makes sure destino has a RECEITA budget for today. If none is found, one is created with
        // zero amounts.
        Orcamento orcamentoPrincipalDestino = orcamentos.findBudgetByDate(Orcamento.Tipo.RECEITA, destino.getId(), LocalDate.now());

        if (orcamentoPrincipalDestino == null) {
            orcamentos.createIncomeCategoryBudget(destino, 0.0, false, false, true, false, 0.0, LocalDate.now());
        }

        orcamentos.dispose();

        DbCommand cm = getCommand(false);

        // Moves the source's category-level budgets, those with a null or empty subcategory, under
        // destino and subDestino.
        cm.setSql("update orcamentos set idcategoria = :idcategoria_nova, idsubcategoria = :id_subcategoria WHERE tipo = 'RECEITA' and idcategoria = :idcategoria and ifnull(idsubcategoria, '') = '' ");
        cm.setIntegerParameter(":idcategoria", categoriaOrigem.getId());
        cm.setIntegerParameter(":idcategoria_nova", destino.getId());
        cm.setIntegerParameter(":id_subcategoria", subDestino.getId());
        cm.execute();

        List<SubcategoriaReceita> listaSubcategorias;

        FiltroReceita filtro = new FiltroReceita();
        // The source id is passed through setMonthFilter, and the start date is the minimum date.
        // The loop below handles each subcategory returned for that filter.
        filtro.setMonthFilter(categoriaOrigem.getId());
        filtro.setStartDate(DateUtils.getMinDate());
        filtro.setProfileId(destino.getProfileId());

        listaSubcategorias = subcategorias.listSubcategorias(filtro);

        for (SubcategoriaReceita sub : listaSubcategorias) {

            // subNew and sub are the same object, so the old id has to be saved before setId(null)
            // clears it. The statements below still match rows on that old id.
            int idSubAntigo = sub.getId();

            SubcategoriaReceita subNew = sub;
            subNew.setId(null);
            subNew.setIdCategoria(destino.getId());
            subNew.setProfileId(destino.getProfileId());

            // A subcategory of destino with the same name is reused rather than duplicated. For
            // example, if both categories have "Outros", records from the source's "Outros" go
            // into destino's existing one.
            SubcategoriaReceita subNewEnc = subcategorias.findByName(destino.getId(), subNew.getNome());
            if (subNewEnc == null) {
                subcategorias.insertSubcategoria(subNew);
            } else {
                subNew = subNewEnc;
            }

            cm = getCommand(false);
            // Moves the deposits of this single source subcategory to its counterpart in destino.
            cm.setSql("update depositos set id_categoria = :id_cat_new, id_subcategoria = :id_subcategoria WHERE id_categoria  = :id_cat_old and id_subcategoria = :id_subcategoria_old");
            cm.setIntegerParameter(":id_subcategoria", subNew.getId());
            cm.setIntegerParameter(":id_subcategoria_old", idSubAntigo);
            cm.setIntegerParameter(":id_cat_old", categoriaOrigem.getId());
            cm.setIntegerParameter(":id_cat_new", destino.getId());
            cm.execute();

            // The same command object is reused with a new statement, and every parameter the new
            // statement needs is set again.
            cm.setSql("update orcamentos set idcategoria = :idcategoria_new, idsubcategoria = :id_subcategoria WHERE tipo = 'RECEITA' and idcategoria = :idcategoria and idsubcategoria = :id_subcategoria_old ");
            cm.setIntegerParameter(":idcategoria_new", destino.getId());
            cm.setIntegerParameter(":idcategoria", categoriaOrigem.getId());
            cm.setIntegerParameter(":id_subcategoria", subNew.getId());
            cm.setIntegerParameter(":id_subcategoria_old", idSubAntigo);
            cm.execute();

            cm = getCommand(false);
            // The old subcategory row is removed only after its deposits and budgets have been
            // moved.
            cm.setSql("delete from subcat_receitas where id = :id_subcategoria and idcategoria = :idcategoria");
            cm.setIntegerParameter(":idcategoria", categoriaOrigem.getId());
            cm.setIntegerParameter(":id_subcategoria", idSubAntigo);
            cm.execute();

        }
        subcategorias.dispose();

        // Moves the source's deposits that the loop did not move into the new subcategory.
        cm = getCommand(false);
        cm.setSql("update depositos set id_categoria = :id_cat_new, id_subcategoria = :id_subcategoria WHERE id_categoria = :id_cat_old");

        cm.setIntegerParameter(":id_subcategoria", subDestino.getId());
        cm.setIntegerParameter(":id_cat_new", destino.getId());
        cm.setIntegerParameter(":id_cat_old", categoriaOrigem.getId());
        cm.execute();

        cm = getCommand(false);
        // The source category is deleted through the Delete template after all its deposits and
        // budgets point at destino.
        cm.setSql(loadSql("Delete"));
        cm.setIntegerParameter(":id", categoriaOrigem.getId());
        cm.execute();

        // Any source subcategories the loop did not delete are removed last. mergeInto queues
        // nothing for Firestore.
        String sql = "delete from subcat_receitas where idcategoria = " + categoriaOrigem.getId();
        executeCommand(true, sql);
    }

    public void updateSync(long idCategoria, boolean value) {
        final DbCommand cmd = getCommand(false);
        // Changes only the sync flag. Unlike the other writes, it queues nothing.
        cmd.setSql("UPDATE cat_deposito SET sync = :sync WHERE id = :idcategoria");
        cmd.setLongParameter(":idcategoria", idCategoria);
        cmd.setBooleanParameter(":sync", value);
        cmd.execute();
    }

    public void markDeleted(int idCategoria) {
        // A soft delete that stamps today's date on the category and on its category-level RECEITA
        // budgets. Subcategory budgets keep their dates.
        executeCommand(false, "UPDATE cat_deposito SET data_exclusao = date('now') WHERE id = " + idCategoria);
        executeCommand(false, "UPDATE orcamentos SET data_exclusao = date('now') WHERE tipo = 'RECEITA' and idcategoria = " + idCategoria + " and ifnull(idsubcategoria, '') = ''");

        if (FirestoreManager.getInstance().isEnabled()) {
            // The category is reloaded so the queued UPDATE carries the new deletion date. A soft
            // delete is sent as an update, not as DELETE_RECEITA_CATEGORIA.
            CategoriaReceita categoria = findById(idCategoria);

            FirestoreManager.getInstance().enqueue(FirestoreData.Command.UPDATE_RECEITA_CATEGORIA,
                    FirestoreData.CommandType.OUT,
                    1,
                    categoria,
                    CommunicationService.Threads.CategoriasOutput);
        }
    }

    public void update(CategoriaReceita categoria) {
        final DbCommand cmd = getCommand(false);
        // Only name, color, dashboard flag and icon are written, matched by id. profile_id, sync
        // and document_id are left as stored.
        cmd.setSql(loadSql("Atualizar"));
        cmd.setStringParameter(":descricao", categoria.getNome());
        cmd.setIntegerParameter(":cor", categoria.getCor());
        cmd.setBooleanParameter(":not_dash", categoria.isNaoConsiderarTopCategorias());
        cmd.setIntegerParameter(":id", categoria.getId());
        cmd.setIntegerParameter(":icon_id", categoria.getIconId());
        cmd.execute();

        if (FirestoreManager.getInstance().isEnabled()) {
            FirestoreManager.getInstance().enqueue(FirestoreData.Command.UPDATE_RECEITA_CATEGORIA,
                    FirestoreData.CommandType.OUT,
                    1,
                    categoria,
                    CommunicationService.Threads.CategoriasOutput);
        }
    }

    public void updateColor(CategoriaReceita categoria){
        final DbCommand cmd = getCommand(false);
        // Only the color column changes. The Firestore payload, however, is the whole object as
        // the caller holds it.
        cmd.setSql("update cat_deposito set cor = :cor where id = :id");
        cmd.setIntegerParameter(":cor", categoria.getCor());
        cmd.setIntegerParameter(":id", categoria.getId());
        cmd.execute();

        if (FirestoreManager.getInstance().isEnabled()) {
            FirestoreManager.getInstance().enqueue(FirestoreData.Command.UPDATE_RECEITA_CATEGORIA,
                    FirestoreData.CommandType.OUT,
                    1,
                    categoria,
                    CommunicationService.Threads.CategoriasOutput);
        }
    }

    public CategoriaReceita findByName(final int profileId, final String name) {
        final DbCommand cmd = getCommand(true);

        // The Listar template needs :datainicio and :graficos. Here they are set to the first day
        // of the current month and to false.
        String sql = loadSql("Listar");
        sql = sql.replace("/**{params}**/",
                " and lower(descr) = '" + name.toLowerCase().replace("'", "''") + "' and profile_id = " + profileId);
        cmd.setSql(sql);
        cmd.setLocalDateParameter(":datainicio", LocalDate.now().withDayOfMonth(1));
        cmd.setBooleanParameter(":graficos", false);

        final DataReader d = cmd.openReader();
        CategoriaReceita dep = null;
        if (d.read()) {
            dep = readRow(d);
        }
        d.close();
        return dep;
    }

    public CategoriaReceita findById(long idCategoria) {
        final DbCommand cmd = getCommand(true);

        String sql = loadSql("Listar");
        // There is no profile or deletion condition, so any row with this id is returned,
        // including a soft-deleted one.
        sql = sql.replace("/**{params}**/", " and cat_deposito.id = " + idCategoria);
        cmd.setSql(sql);
        cmd.setLocalDateParameter(":datainicio", LocalDate.now().withDayOfMonth(1));
        cmd.setBooleanParameter(":graficos", false);

        final DataReader d = cmd.openReader();
        CategoriaReceita cat = null;
        if (d.read()) {
            cat = readRow(d);
        }
        d.close();
        return cat;
    }

    public CategoriaReceita findMaxRate(int profileId){

        // Returns the first row ListarMaxRate yields for the profile, or null. incrementRate is
        // the method that raises the rate column.
        DbCommand cm = createCommand(true, loadSql("ListarMaxRate"));
        cm.setIntegerParameter(":profile_id", profileId);

        DataReader dr = cm.openReader();
        CategoriaReceita categoria = null;
        if (dr.read()) {
            categoria = readRow(dr);
        }

        dr.close();

        return categoria;
    }

    public CategoriaReceita findFirst(int profileId) {
        // Picks the profile's row with ord = 0 from ListarSimples.
        String sql = loadSql("ListarSimples").replace("/**{params}**/", " AND ord = 0 AND profile_id = " + profileId);
        final DataReader d = executeQuery(sql);
        CategoriaReceita dep = null;
        if (d.read()) {
            // Only id, name, color and profile are filled; the other fields keep their defaults.
            // Callers such as deleteAndReassign use only the id.
            dep = new CategoriaReceita();
            dep.setId(d.getInteger("cat_id"));
            dep.setNome(d.getString("descr"));
            dep.setCor(d.getInteger("cor"));
            dep.setProfileId(d.getInteger("profile_id"));
        }
        d.close();
        return dep;
    }

    public boolean isNameTaken(int profileId, String name) {
        final DbCommand cmd = getCommand(true);
        // Counts rows with this name, case-insensitive and with quotes doubled, deleted ones
        // included. A count above 0 means the name is taken.
        cmd.setSql("SELECT count(descricao) FROM cat_deposito WHERE lower(descricao) = '" + name.toLowerCase().replaceAll("'", "''") + "' AND profile_id = " + profileId);
        return cmd.getInteger() > 0;
    }

    public void deleteAndReassign(int profileId, long idCategoria) {
        // The category is loaded before it is deleted so that the DELETE command queued at the end
        // still has its data.
        CategoriaReceita cat = findById(idCategoria);
        CategoriaBase primeira = findFirst(profileId);
        if (primeira != null) {
            final SubcategoriasReceitas subcategorias = new SubcategoriasReceitas();
            // Deposits of the deleted category move to the default subcategory of the profile's
            // ord = 0 category. If no such category exists, the deposits are left unchanged.
            final CategoriaBase subOutros = subcategorias.findDefaultSubcategoria(primeira.getId());
            subcategorias.dispose();
            executeCommand(false, "update depositos set id_categoria = " + primeira.getId() + ", id_subcategoria = " + subOutros.getId() + " where id_categoria = " + idCategoria);
        }
        DbCommand cm = getCommand(false);
        // This is a hard delete, run after the deposits have been moved. The subcategories follow
        // in the next statement.
        cm.setSql(loadSql("Delete"));
        cm.setLongParameter(":id", idCategoria);
        cm.execute();

        String sql = "delete from subcat_receitas where idcategoria = " + idCategoria;
        executeCommand(true, sql);

        if (FirestoreManager.getInstance().isEnabled()) {
            FirestoreManager.getInstance().enqueue(FirestoreData.Command.DELETE_RECEITA_CATEGORIA,
                    FirestoreData.CommandType.OUT,
                    1,
                    cat,
                    CommunicationService.Threads.CategoriasOutput);
        }
    }

    public void deleteByProfile(Integer profileId) {
        DbCommand cm = getCommand(false);

        if (profileId != null) {
            // With a null profile, every category row of every profile is deleted.
            cm.setSql("delete from cat_deposito where profile_id = :profile_id");
            cm.setIntegerParameter(":profile_id", profileId);
        } else {
            cm.setSql("delete from cat_deposito");
        }

        cm.execute();
    }

    public void incrementRate(long idCategoria){
        // A null rate is treated as 0, so null becomes 1 and 4 becomes 5.
        executeCommand(false, "update cat_deposito set rate = (ifnull(rate,0) + 1) where id = " + idCategoria);
    }

    public boolean isDeletedNamed(int profileId, String nome) {
        final DbCommand cmd = getCommand(true);
        // Any non-null data_exclusao counts as deleted, including a future date. listFiltered's
        // onlyActive would still treat that row as active.
        cmd.setSql("SELECT count(1) FROM cat_deposito WHERE data_exclusao is not null and lower(descricao) = '" + nome.toLowerCase().replaceAll("'", "''") + "' AND profile_id = " + profileId);
        return cmd.getInteger() > 0;
    }

    public List<CategoriaReceita> listWithTotals(final FiltroReceita filtro) {

        // Date filtering is skipped for top categories or when the filter asks for no date filter.
        // That choice feeds :graficos and the ordering below.
        boolean ignorarData = filtro.isTopCategories() || !filtro.isFilterByDate();

        final DbCommand cmd = getCommand(true);
        // Listar is used only when neither totals nor top categories are requested; otherwise
        // ListarTotal is used.
        cmd.setSql(loadSql((!filtro.getShowTotals() && !filtro.isTopCategories()) ? "Listar" : "ListarTotal"));
        cmd.setDateTimeParameter(":datainicio", filtro.getStartDate());
        cmd.setBooleanParameter(":graficos", ignorarData);

        String params = "";

        if (filtro.isTopCategories()) {
            // not_dash is read with ifnull, so a null not_dash counts as 'N' and the category
            // stays in the top list.
            params += " and ifnull(not_dash, 'N') = 'N' ";
        }

        if (filtro.isOnlyActive()){
            params += " AND (cat_deposito.data_exclusao IS NULL OR  date('now') < date(cat_deposito.data_exclusao)) ";
        } else if (filtro.isOnlyDeleted()) {
            params += " AND cat_deposito.data_exclusao IS NOT NULL ";
        }

        params += " AND cat_deposito.profile_id = " + FiltroUtil.getProfileId(filtro);

        cmd.setSql(cmd.getSql().replace("/**{params}**/", params));

        // The first matching rule decides the order. Top categories sort by efet. Undated lists
        // sort by efet + pend. With totals shown, preference "A" sorts by name and "V" by total.
        // Otherwise the order is ord, then name. For example, totals shown with a date filter and
        // preference "V" sorts by efet + pend descending.
        if (filtro.isTopCategories()) {
            cmd.setSql(cmd.getSql() + " ORDER BY efet DESC, descr");
        } else if (ignorarData) {
            cmd.setSql(cmd.getSql() + " ORDER BY (efet + pend) DESC, descr");
        } else if (filtro.getShowTotals() && Prefs.getString("ORDEM_CATEGORIAS", "A").equals("A")) {
            cmd.setSql(cmd.getSql() + " ORDER BY descr");
        } else if (filtro.getShowTotals() && Prefs.getString("ORDEM_CATEGORIAS", "A").equals("V")) {
            cmd.setSql(cmd.getSql() + " ORDER BY (efet + pend) DESC, descr");
        } else {
            cmd.setSql(cmd.getSql() + " ORDER BY ord, descr");
        }

        final DataReader r = cmd.openReader();
        final List<CategoriaReceita> categorias = new ArrayList<>();
        while (r.read()) {
            final CategoriaReceita cat = readRow(r);
            categorias.add(cat);
        }

        r.close();

        if (filtro.isTopCategories()) {
            // Keeps the first four categories and groups the rest into a single entry
            final List<CategoriaReceita> topCategorias = new cicero.minhasfinancas.util.array.ArrayList<>();
            double outros = 0D;

            for (int a = 0; a < categorias.size(); a++) {
                // Indices 0 to 3 are kept. For example, with six categories whose fifth and sixth
                // totals are 50 and 30, the grouped entry gets 80.
                if (a <= 3) {
                    topCategorias.add(categorias.get(a));
                } else {
                    outros += categorias.get(a).getTotal();
                }
            }

            // The grouped entry is added only when the remainder is above zero. It gets id -1 so
            // it cannot be confused with a stored category.
            if (outros > 0) {
                final CategoriaReceita cat = new CategoriaReceita();
                cat.setCor(UIUtils.getColor(R.color.grey_400));
                cat.setNome(UIUtils.getString(R.string.demais));
                cat.setId(-1);
                cat.setValorSecundario(outros);
                topCategorias.add(cat);
            }

            return topCategorias;
        }

        return categorias;
    }
}
