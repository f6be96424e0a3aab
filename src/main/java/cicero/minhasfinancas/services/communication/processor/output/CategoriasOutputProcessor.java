/*
 * Sends outbound expense and income category and subcategory commands to their Firestore
 * collections. Each insert saves the document and then reads the same payload back as JSON with
 * Gson to get the ids it needs for a local flag update. Updates only call updateDocument. Deletes
 * call softDeleteDocument, and category deletes also remove subcategories by category id. No state
 * is kept between commands: each insert branch creates and disposes its own data access object
 * inside the branch.
 */
package cicero.minhasfinancas.services.communication.processor.output;

import cicero.minhasfinancas.bll.CategoriasDespesa;
import cicero.minhasfinancas.dal.CategoriasReceita;
import cicero.minhasfinancas.dal.SubcategoriasDespesas;
import cicero.minhasfinancas.dal.SubcategoriasReceitas;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.FirestoreData;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.manager.firestore.collections.CategoriasDespesasCollection;
import cicero.minhasfinancas.manager.firestore.collections.CategoriasReceitasCollection;
import cicero.minhasfinancas.manager.firestore.collections.SubcategoriasDespesasCollection;
import cicero.minhasfinancas.manager.firestore.collections.SubcategoriasReceitasCollection;
import cicero.minhasfinancas.services.communication.processor.FirestoreProcessor;
import cicero.minhasfinancas.util.serialization.SerializationUtil;

public class CategoriasOutputProcessor extends FirestoreProcessor
{
    private static CategoriasOutputProcessor _instance;

    /**
     * Creates the shared processor on the first call and otherwise returns the stored one.
     */
    public static CategoriasOutputProcessor getInstance()
    {
        if (_instance == null)
            synchronized (CategoriasOutputProcessor.class)
            {
                _instance = new CategoriasOutputProcessor();
            }

        return _instance;
    }

    private CategoriasOutputProcessor()
    {
        // Twelve names: insert, update and delete for categories and subcategories of both the
        // expense and the income kind, matching the cases in onPost.
        super("CategoriasOutputProcessor", FirestoreData.CommandType.OUT, new String[]{
                FirestoreData.Command.INSERT_DESPESA_CATEGORIA.name(),
                FirestoreData.Command.UPDATE_DESPESA_CATEGORIA.name(),
                FirestoreData.Command.DELETE_DESPESA_CATEGORIA.name(),
                FirestoreData.Command.INSERT_DESPESA_SUBCATEGORIA.name(),
                FirestoreData.Command.UPDATE_DESPESA_SUBCATEGORIA.name(),
                FirestoreData.Command.DELETE_DESPESA_SUBCATEGORIA.name(),
                FirestoreData.Command.INSERT_RECEITA_CATEGORIA.name(),
                FirestoreData.Command.UPDATE_RECEITA_CATEGORIA.name(),
                FirestoreData.Command.DELETE_RECEITA_CATEGORIA.name(),
                FirestoreData.Command.INSERT_RECEITA_SUBCATEGORIA.name(),
                FirestoreData.Command.UPDATE_RECEITA_SUBCATEGORIA.name(),
                FirestoreData.Command.DELETE_RECEITA_SUBCATEGORIA.name()
        });

        setThreadPriority(0);
    }

    @Override
    protected void onPost(FirestoreData firestoreData)
            throws Exception
    {
        // Typed as the shared base so both category kinds can use one variable; only getId is read
        // from it.
        CategoriaBase categoria;
        SubcategoriaReceita subcategoriaReceita;
        SubcategoriaDespesa subcategoriaDespesa;

        switch (firestoreData.getCommand())
        {
            case INSERT_DESPESA_CATEGORIA:
                // The remote save comes before the local change, so if saveDocument throws, onPost
                // exits before the local flag is touched.
                CategoriasDespesasCollection.getInstance().saveDocument(firestoreData.getDocumentId(), firestoreData.getDadosComoMapa());
                // The payload is read twice, as a map for Firestore and as JSON into the entity,
                // only to get the id, which intValue narrows to an int.
                categoria = (CategoriaDespesa)SerializationUtil.getGson().fromJson(firestoreData.getDados(), CategoriaDespesa.class);

                CategoriasDespesa categoriasDespesa = new CategoriasDespesa();
                // The data access object lives only for this command and is disposed straight
                // after the single call.
                categoriasDespesa.setCategoriaArchived(categoria.getId().intValue(), true);
                categoriasDespesa.disposeDataAccess();
                break;

            case UPDATE_DESPESA_CATEGORIA:
                // Updates change only the remote document; no local flag is changed.
                CategoriasDespesasCollection.getInstance().updateDocument(firestoreData.getDocumentId(), firestoreData.getDadosComoMapa());
                break;

            case DELETE_DESPESA_CATEGORIA:
                CategoriasDespesasCollection.getInstance().softDeleteDocument(firestoreData.getDocumentId());
                categoria = (CategoriaDespesa)SerializationUtil.getGson().fromJson(firestoreData.getDados(), CategoriaDespesa.class);
                // Deleting a category cascades remotely to its subcategories, keyed by the
                // category's int id taken from the payload.
                SubcategoriasDespesasCollection.getInstance().deleteByCategoryId(categoria.getId().intValue());
                break;

            case INSERT_DESPESA_SUBCATEGORIA:
                SubcategoriasDespesasCollection.getInstance().saveDocument(firestoreData.getDocumentId(), firestoreData.getDadosComoMapa());
                subcategoriaDespesa = (SubcategoriaDespesa) SerializationUtil.getGson().fromJson(firestoreData.getDados(), SubcategoriaDespesa.class);
                SubcategoriasDespesas subcategoriasDespesas = new SubcategoriasDespesas();
                // The local subcategory is addressed by two keys, the parent category id and its
                // own id, both read from the payload.
                subcategoriasDespesas.updateSync(subcategoriaDespesa.getIdCategoria(), subcategoriaDespesa.getId().intValue(), true);
                subcategoriasDespesas.dispose();
                break;

            case UPDATE_DESPESA_SUBCATEGORIA:
                SubcategoriasDespesasCollection.getInstance().updateDocument(firestoreData.getDocumentId(), firestoreData.getDadosComoMapa());
                break;

            case DELETE_DESPESA_SUBCATEGORIA:
                // A subcategory delete soft-deletes only its own document, with no cascade and no
                // local update.
                SubcategoriasDespesasCollection.getInstance().softDeleteDocument(firestoreData.getDocumentId());
                break;

            case INSERT_RECEITA_CATEGORIA:
                CategoriasReceitasCollection.getInstance().saveDocument(firestoreData.getDocumentId(), firestoreData.getDadosComoMapa());
                categoria = (CategoriaReceita) SerializationUtil.getGson().fromJson(firestoreData.getDados(), CategoriaReceita.class);

                CategoriasReceita categoriasReceita = new CategoriasReceita();
                // Same pattern as the expense insert, but the income category class sets its flag
                // through updateSync and is released with dispose.
                categoriasReceita.updateSync(categoria.getId().intValue(), true);
                categoriasReceita.dispose();
                break;

            case UPDATE_RECEITA_CATEGORIA:
                // Updates change only the remote document; no local flag is changed.
                CategoriasReceitasCollection.getInstance().updateDocument(firestoreData.getDocumentId(), firestoreData.getDadosComoMapa());
                break;

            case DELETE_RECEITA_CATEGORIA:
                CategoriasReceitasCollection.getInstance().softDeleteDocument(firestoreData.getDocumentId());
                categoria = (CategoriaReceita)SerializationUtil.getGson().fromJson(firestoreData.getDados(), CategoriaReceita.class);
                // Cascades to the income subcategories of the deleted category, keyed by the
                // category's int id from the payload.
                SubcategoriasReceitasCollection.getInstance().deleteByCategoryId(categoria.getId().intValue());
                break;

            case INSERT_RECEITA_SUBCATEGORIA:
                SubcategoriasReceitasCollection.getInstance().saveDocument(firestoreData.getDocumentId(), firestoreData.getDadosComoMapa());
                subcategoriaReceita = (SubcategoriaReceita)SerializationUtil.getGson().fromJson(firestoreData.getDados(), SubcategoriaReceita.class);

                SubcategoriasReceitas subcategoriasReceitas = new SubcategoriasReceitas();
                // Like the expense subcategory branch, this needs the parent category id and the
                // subcategory's own id.
                subcategoriasReceitas.updateSyncFlag(subcategoriaReceita.getIdCategoria(), subcategoriaReceita.getId().intValue(), true);
                subcategoriasReceitas.dispose();
                break;

            case UPDATE_RECEITA_SUBCATEGORIA:
                SubcategoriasReceitasCollection.getInstance().updateDocument(firestoreData.getDocumentId(), firestoreData.getDadosComoMapa());
                break;

            case DELETE_RECEITA_SUBCATEGORIA:
                // Soft-deletes only this subcategory document, with no cascade and no local
                // update.
                SubcategoriasReceitasCollection.getInstance().softDeleteDocument(firestoreData.getDocumentId());
                break;
        }
    }
}
