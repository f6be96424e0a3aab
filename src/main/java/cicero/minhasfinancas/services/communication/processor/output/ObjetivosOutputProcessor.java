/*
 * Sends outbound objective and deposit commands to the objectives and deposits Firestore
 * collections. A FirestoreCache entry keyed by collection name and document id is put before each
 * delete and removed before each insert. onStartProcess opens Sonhos and FirestoreCache data
 * access, onPost uses both, and onFinishProcess disposes and nulls both, so onPost only works
 * between a start and a finish. Inserts also set a local flag once the remote save returns.
 */
package cicero.minhasfinancas.services.communication.processor.output;

import cicero.minhasfinancas.bll.FirestoreCache;
import cicero.minhasfinancas.bll.Sonhos;
import cicero.minhasfinancas.entity.FirestoreData;
import cicero.minhasfinancas.entity.Sonho;
import cicero.minhasfinancas.entity.SonhoDeposito;
import cicero.minhasfinancas.manager.firestore.collections.ObjetivoDepositosCollection;
import cicero.minhasfinancas.manager.firestore.collections.ObjetivosCollection;
import cicero.minhasfinancas.services.communication.processor.FirestoreProcessor;
import cicero.minhasfinancas.util.serialization.SerializationUtil;

public class ObjetivosOutputProcessor extends FirestoreProcessor
{
    private static  ObjetivosOutputProcessor _instance;

    /**
     * Creates the shared processor on the first call and otherwise returns the stored one.
     */
    public static ObjetivosOutputProcessor getInstance()
    {
        if (_instance == null)
            synchronized (ObjetivosOutputProcessor.class)
            {
                _instance = new ObjetivosOutputProcessor();
            }

        return _instance;
    }

    private Sonhos          sonhos;
    /**
     * Holds the cache entries that delete branches put and insert branches remove; it is opened
     * and closed with each run.
     */
    private FirestoreCache  firestoreCache;

    private ObjetivosOutputProcessor()
    {
        super("ObjetivosOutputProcessor", FirestoreData.CommandType.OUT, new String[]{
                FirestoreData.Command.INSERT_OBJETIVO.name(),
                FirestoreData.Command.UPDATE_OBJETIVO.name(),
                FirestoreData.Command.DELETE_OBJETIVO.name(),
                FirestoreData.Command.INSERT_OBJETIVO_DEPOSITO.name(),
                FirestoreData.Command.UPDATE_OBJETIVO_DEPOSITO.name(),
                FirestoreData.Command.DELETE_OBJETIVO_DEPOSITO.name()
        });

        setThreadPriority(0);
    }

    @Override
    protected void onFinishProcess()
    {
        // Both data access objects are released and nulled, so the next run needs onStartProcess
        // before any onPost.
        super.onFinishProcess();

        sonhos.disposeDataAccess();
        sonhos = null;

        firestoreCache.disposeDataAccess();
        firestoreCache = null;
    }

    @Override
    protected void onPost(FirestoreData firestoreData)
            throws Exception
    {
        Sonho           sonho;
        SonhoDeposito   deposito;

        switch (firestoreData.getCommand())
        {
            case INSERT_OBJETIVO:
                // Clears any entry that an earlier delete put for this collection and document id,
                // before the document is saved again.
                this.firestoreCache.removeCacheValue(ObjetivosCollection.getInstance().getCollectionName(), firestoreData.getDocumentId());
                ObjetivosCollection.getInstance().saveDocument(firestoreData.getDocumentId(), firestoreData.getDadosComoMapa());
                sonho = SerializationUtil.getGson().fromJson(firestoreData.getDados(), Sonho.class);

                // The local objective is addressed by getIdVinculado from the payload, not by the
                // document id.
                this.sonhos.setSonhoArchived(sonho.getIdVinculado(), true);
                break;

            case UPDATE_OBJETIVO:
                ObjetivosCollection.getInstance().updateDocument(firestoreData.getDocumentId(), firestoreData.getDadosComoMapa());
                break;

            case DELETE_OBJETIVO:
                // The cache entry is written before the soft delete, so it stays in place even if
                // the remote delete throws.
                this.firestoreCache.putCacheValue(ObjetivosCollection.getInstance().getCollectionName(), firestoreData.getDocumentId());
                ObjetivosCollection.getInstance().softDeleteDocument(firestoreData.getDocumentId());
                // Deposits are removed by the objective's document id, whereas the category
                // processor removes subcategories by an int category id.
                ObjetivoDepositosCollection.getInstance().deleteBySonhoId(firestoreData.getDocumentId());
                break;

            case INSERT_OBJETIVO_DEPOSITO:
                this.firestoreCache.removeCacheValue(ObjetivoDepositosCollection.getInstance().getCollectionName(), firestoreData.getDocumentId());
                ObjetivoDepositosCollection.getInstance().saveDocument(firestoreData.getDocumentId(), firestoreData.getDadosComoMapa());
                deposito = SerializationUtil.getGson().fromJson(firestoreData.getDados(), SonhoDeposito.class);

                // The local flag is keyed by the deposit's idOrigem taken from the payload.
                this.sonhos.setSonhoFlag(deposito.getIdOrigem(), true);
                break;

            case UPDATE_OBJETIVO_DEPOSITO:
                ObjetivoDepositosCollection.getInstance().updateDocument(firestoreData.getDocumentId(), firestoreData.getDadosComoMapa());
                break;

            case DELETE_OBJETIVO_DEPOSITO:
                // As with objectives, the cache entry is put before the remote soft delete, and
                // this delete has no cascade.
                this.firestoreCache.putCacheValue(ObjetivoDepositosCollection.getInstance().getCollectionName(), firestoreData.getDocumentId());
                ObjetivoDepositosCollection.getInstance().softDeleteDocument(firestoreData.getDocumentId());
                break;
        }
    }

    @Override
    protected void onStartProcess()
    {
        super.onStartProcess();

        // Fresh data access objects are created for every run and stay in use until
        // onFinishProcess.
        this.sonhos = new Sonhos();
        this.firestoreCache = new FirestoreCache();
    }
}
