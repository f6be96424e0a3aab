/*
 * Wraps the expense-category data layer: lookups and checks pass straight through, while update,
 * delete, persist and insert first write locally and then, unless the category suppresses it or
 * FirestoreManager is disabled, queue an outgoing Firestore command carrying the category on the
 * categories output thread. The list methods reshape query results for display, folding the tail
 * into a summary entry or prepending an all-categories entry.
 */
package cicero.minhasfinancas.bll;

import android.util.Log;

import androidx.annotation.NonNull;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.FirestoreData;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.manager.firestore.FirestoreManager;
import cicero.minhasfinancas.services.communication.CommunicationService;
import cicero.minhasfinancas.util.FiltroUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.array.ArrayList;

import com.pixplicity.easyprefs.library.Prefs;

import java.util.List;
import java.util.UUID;

/**
 * Interage com objetos da camada {@link cicero.minhasfinancas.dal.CategoriasDespesa}
 */
public class CategoriasDespesa extends BusinessLogicLayer<cicero.minhasfinancas.dal.CategoriasDespesa> {

    /**
     * Each instance builds its own data layer object, which the base class later disposes through
     * close or release.
     */
    public CategoriasDespesa() {
        super(new cicero.minhasfinancas.dal.CategoriasDespesa());
    }

    public void mergeCategoria(@NonNull CategoriaDespesa categoria, @NonNull CategoriaDespesa categoriaDestino) {
        getDataAccess().mergeInto(categoria, categoriaDestino);
    }

    /**
     * Passes the id and flag to the data layer's updateSync; no Firestore command is queued here.
     */
    public void setCategoriaArchived(long idCategoria, boolean driveSync) {
        getDataAccess().updateSync(idCategoria, driveSync);
    }

    /**
     * Sends the category to the data layer's softDelete, then queues UPDATE_DESPESA_CATEGORIA; the
     * suppress flag and the enabled check guard every enqueue in this class.
     */
    public void updateCategoria(CategoriaDespesa categoria) {
        getDataAccess().softDelete(categoria);
        if (!categoria.isSupressFirestore() && FirestoreManager.getInstance().isEnabled()) {
            FirestoreManager.getInstance().enqueue(FirestoreData.Command.UPDATE_DESPESA_CATEGORIA, FirestoreData.CommandType.OUT, 1, categoria, CommunicationService.Threads.CategoriasOutput);
        }
    }

    /**
     * Same flow as updateCategoria, except that the local write goes through updateCategory.
     */
    public void saveCategoriaChanges(CategoriaDespesa categoriaDespesa) {
        getDataAccess().updateCategory(categoriaDespesa);
        if (!categoriaDespesa.isSupressFirestore() && FirestoreManager.getInstance().isEnabled()) {
            FirestoreManager.getInstance().enqueue(FirestoreData.Command.UPDATE_DESPESA_CATEGORIA, FirestoreData.CommandType.OUT, 1, categoriaDespesa, CommunicationService.Threads.CategoriasOutput);
        }
    }

    /**
     * The local write goes through updateColor before the same UPDATE_DESPESA_CATEGORIA command is
     * queued.
     */
    public void refreshCategoria(CategoriaDespesa categoria) {
        getDataAccess().updateColor(categoria);
        if (!categoria.isSupressFirestore() && FirestoreManager.getInstance().isEnabled()) {
            FirestoreManager.getInstance().enqueue(FirestoreData.Command.UPDATE_DESPESA_CATEGORIA, FirestoreData.CommandType.OUT, 1, categoria, CommunicationService.Threads.CategoriasOutput);
        }
    }

    public CategoriaDespesa findCategoriaByName(int profileId, String nome) {
        return getDataAccess().findByName(profileId, nome);
    }

    public CategoriaDespesa findCategoriaById(long id) {
        return getDataAccess().findById(id);
    }

    /**
     * Reads the saved category id from the modo_viagem_cat preference, defaulting to -1 when it is
     * unset. The profileId is used only in the fallback, so a stored id is returned whichever
     * profile it belongs to. When the lookup returns null, the profile's default category is used,
     * and that may also be null.
     */
    public CategoriaDespesa getCategoriaModoViagem(int profileId) {
        long categoriaId = Prefs.getInt("modo_viagem_cat", -1);
        CategoriaDespesa categoriaDespesa = findCategoriaById(categoriaId);
        if (categoriaDespesa == null) {
            categoriaDespesa = findFirstCategoriaByProfile(profileId);
        }
        return categoriaDespesa;
    }

    public CategoriaDespesa findCategoriaByProfile(int profileId) {
        return getDataAccess().findMaxRate(profileId);
    }

    public CategoriaDespesa findFirstCategoriaByProfile(int profileId) {
        return getDataAccess().findDefault(profileId);
    }

    /**
     * Retorna a categoria padrão do perfil. Se não tiver nenhuma, cria a categoria "Outros".
     */
    public CategoriaDespesa getOrCreateOutrosCategoria(int profileId) {
        CategoriaDespesa categoria = findFirstCategoriaByProfile(profileId);
        if (categoria == null) {
            categoria = new CategoriaDespesa();
            categoria.setNome(UIUtils.getString(R.string.outros));
            categoria.setCor(UIUtils.getColor(R.color.grey_600));
            categoria.setProfileId(profileId);
            // If a category with this name already exists, insertCategoria returns without saving,
            // and this unsaved object is still returned.
            insertCategoria(categoria);
        }
        return categoria;
    }

    public boolean categoriaExists(int profileId, String categoria) {
        return getDataAccess().existsByName(profileId, categoria);
    }

    /**
     * The local deleteAndMigrate call comes before the DELETE_DESPESA_CATEGORIA command is queued.
     */
    public void deleteCategoria(CategoriaDespesa categoria) {
        getDataAccess().deleteAndMigrate(categoria);
        if (!categoria.isSupressFirestore() && FirestoreManager.getInstance().isEnabled()) {
            FirestoreManager.getInstance().enqueue(FirestoreData.Command.DELETE_DESPESA_CATEGORIA, FirestoreData.CommandType.OUT, 1, categoria, CommunicationService.Threads.CategoriasOutput);
        }
    }

    /**
     * Removes the profile's categories locally only; nothing is queued for Firestore.
     */
    public void deleteCategoriasByProfile(Integer profileId) {
        getDataAccess().deleteByProfile(profileId);
    }

    public void deleteCategoriaById(long id) {
        getDataAccess().incrementRate(id);
    }

    public boolean hasCategoriasForProfile(int profileId) {
        return getDataAccess().existsDeletedById(profileId);
    }

    public boolean hasCategoriaWithName(int profileId, String categoria) {
        return getDataAccess().existsDeletedByName(profileId, categoria);
    }

    /**
     * Gets per-category totals from listTotals. When the filter shows paid items, the first four
     * rows in the returned order are kept, and the valorTotal of every later row is summed into
     * one grey entry. For example, totals 50, 40, 30, 20, 10 and 5 give four rows plus one entry
     * holding 15. With four or fewer rows, or a tail that sums to zero, no extra entry is added.
     */
    public List<CategoriaDespesa> listTopCategorias(FiltroDespesa filtro) {
        List<CategoriaDespesa> categoriasDespesas = getDataAccess().listTotals(filtro);

        if (filtro.isShowPaid()) {
            List<CategoriaDespesa> categoriasDespesasFiltradas = new ArrayList<>();

            double valorDemais = 0;
            for (int i = 0; i < categoriasDespesas.size(); i++) {
                if (i <= 3) {
                    categoriasDespesasFiltradas.add(categoriasDespesas.get(i));
                } else {
                    valorDemais += categoriasDespesas.get(i).getValorTotal();
                }
            }
            if (valorDemais > 0) {
                CategoriaDespesa demais = new CategoriaDespesa();
                demais.setCor(UIUtils.getColor(R.color.grey_400));
                demais.setNome(UIUtils.getString(R.string.demais));
                // The summary entry gets id -1 and carries its sum in valorSecundario, not in
                // valorTotal like the rows it replaces.
                demais.setId(-1);
                demais.setValorSecundario(valorDemais);
                categoriasDespesasFiltradas.add(demais);
            }
            categoriasDespesas = categoriasDespesasFiltradas;
        }
        // An empty result is only logged at debug level and is still returned.
        if (categoriasDespesas.isEmpty()) {
            Log.d(CategoriasDespesa.class.getSimpleName(), "A consulta não retornou categorias");
        }
        return categoriasDespesas;
    }

    /**
     * listByFilter may receive a null filter; only a non-null filter that shows excluded items
     * gets the extra entry.
     */
    public List<CategoriaDespesa> listCategoriasWithTodos(FiltroDespesa filtro) {
        List<CategoriaDespesa> categorias = getDataAccess().listByFilter(filtro);

        if (filtro != null && filtro.isShowExcluded()) {
            CategoriaDespesa todos = new CategoriaDespesa();
            // The prepended entry has a null id and the profile resolved from the filter, and it
            // sits at index 0, ahead of the stored categories.
            todos.setId(null);
            todos.setCor(App.getInstance().getResources().getColor(R.color.blue_grey_600));
            todos.setNome(UIUtils.getString(R.string.todos));
            todos.setProfileId(FiltroUtil.resolveProfileId(filtro));
            categorias.add(0, todos);
        }
        return categorias;
    }

    /**
     * Sends the category to the data layer's undelete, then queues UPDATE_DESPESA_CATEGORIA.
     */
    public void persistCategoria(CategoriaDespesa categoriaDespesa) {
        getDataAccess().undelete(categoriaDespesa);
        if (!categoriaDespesa.isSupressFirestore() && FirestoreManager.getInstance().isEnabled()) {
            FirestoreManager.getInstance().enqueue(FirestoreData.Command.UPDATE_DESPESA_CATEGORIA, FirestoreData.CommandType.OUT, 1, categoriaDespesa, CommunicationService.Threads.CategoriasOutput);
        }
    }

    /**
     * A missing id is filled from getNextId, narrowed to int, before the profile check runs, so a
     * rejected category may leave with an id set. A profile id of zero or below throws
     * RuntimeException. A name already stored for the profile makes the call return silently, with
     * nothing saved or queued.
     */
    public void insertCategoria(CategoriaDespesa categoria) {
        if (categoria.getId() == null) {
            categoria.setId((int) getDataAccess().getNextId());
        }
        if (categoria.getProfileId() <= 0) {
            throw new RuntimeException("Profile ID is required");
        }
        if (getDataAccess().existsByName(categoria.getProfileId(), categoria.getNome())) {
            return;
        }
        // Every successful insert sets a fresh random document id, replacing any value the object
        // carried, before the row is saved.
        categoria.setDocumentId(UUID.randomUUID().toString());
        getDataAccess().save(categoria);
        // Objects already marked as synced are saved locally but not queued, unlike the update
        // paths, which have no isSync check.
        if (!categoria.isSync() && !categoria.isSupressFirestore() && FirestoreManager.getInstance().isEnabled()) {
            FirestoreManager.getInstance().enqueue(FirestoreData.Command.INSERT_DESPESA_CATEGORIA, FirestoreData.CommandType.OUT, 1, categoria, CommunicationService.Threads.CategoriasOutput);
        }
    }
}
