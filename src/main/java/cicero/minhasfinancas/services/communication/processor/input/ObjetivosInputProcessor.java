/*
 * Applies inbound objective and deposit commands to the local Sonhos store. onStartProcess opens a
 * Sonhos instance, sets the App inactive and clears the change flag. onPost then handles one
 * command at a time: it deserializes the payload, copies the envelope's document id onto the
 * entity, sets the sync and supressFirestore flags, and calls the matching Sonhos method.
 * onFinishProcess disposes the Sonhos access, sets the App active again and sends one
 * dream-changed broadcast if any command wrote data. The sonhos and changes fields are shared
 * across these calls, so onPost only works between a start and a finish.
 */
package cicero.minhasfinancas.services.communication.processor.input;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.bll.Sonhos;
import cicero.minhasfinancas.entity.FirestoreData;
import cicero.minhasfinancas.entity.Sonho;
import cicero.minhasfinancas.entity.SonhoDeposito;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.services.communication.processor.FirestoreProcessor;

public class ObjetivosInputProcessor extends FirestoreProcessor
{
    private static  ObjetivosInputProcessor _instance;

    /**
     * Creates the shared processor on the first call and otherwise returns the stored one.
     */
    public static ObjetivosInputProcessor getInstance()
    {
        if (_instance == null)
            synchronized (ObjetivosInputProcessor.class)
            {
                _instance = new ObjetivosInputProcessor();
            }

        return _instance;
    }

    /**
     * Reset in onStartProcess and set by each onPost branch that reaches a Sonhos write; read once
     * in onFinishProcess to decide whether to broadcast.
     */
    private boolean         changes;
    /**
     * Opened in onStartProcess and disposed and nulled in onFinishProcess; onPost dereferences it
     * without a null check.
     */
    private Sonhos          sonhos;

    private ObjetivosInputProcessor()
    {
        // The six command names registered here match the six cases handled in onPost.
        super("ObjetivosInputProcessor", FirestoreData.CommandType.IN, new String[]{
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
        super.onFinishProcess();

        // A finish without a prior onStartProcess would throw a NullPointerException here, because
        // sonhos is null outside a run.
        sonhos.disposeDataAccess();
        sonhos = null;

        // Restores the active state cleared in onStartProcess, whether or not any command changed
        // data.
        App.getInstance().setActive(true);

        // One broadcast per run rather than one per command; a run where every command was skipped
        // or threw sends none.
        if (this.changes)
            BroadcastManager.getInstance().sendDreamChanged(null);
    }

    @Override
    protected void onPost(FirestoreData firestoreData)
        throws Exception
    {
        Sonho       sonho;
        SonhoDeposito deposito;

        switch (firestoreData.getCommand())
        {
            case INSERT_OBJETIVO:
                sonho = (Sonho)firestoreData.getDadosComoObjeto(Sonho.class);
                sonho.setDocumentId(firestoreData.getDocumentId());
                sonho.setSync(true);
                sonho.setSupressFirestore(true);

                this.sonhos.insertSonho(sonho);
                this.changes = true;
                break;

            case UPDATE_OBJETIVO:
                sonho = (Sonho)firestoreData.getDadosComoObjeto(Sonho.class);
                sonho.setDocumentId(firestoreData.getDocumentId());
                sonho.setSync(true);
                sonho.setSupressFirestore(true);

                this.sonhos.updateSonho(sonho);
                this.changes = true;
                break;

            case DELETE_OBJETIVO:
                // When this check fails, the case ends without a write and leaves changes as it
                // was.
                if (!this.sonhos.hasSonhoWithName(firestoreData.getDocumentId()))
                    break;

                sonho = (Sonho)firestoreData.getDadosComoObjeto(Sonho.class);
                sonho.setDocumentId(firestoreData.getDocumentId());
                sonho.setSync(true);
                sonho.setSupressFirestore(true);

                this.sonhos.deleteSonho(sonho);
                this.changes = true;
                break;

            case INSERT_OBJETIVO_DEPOSITO:
                deposito = (SonhoDeposito)firestoreData.getDadosComoObjeto(SonhoDeposito.class);
                deposito.setSync(true);
                deposito.setSupressFirestore(true);
                deposito.setDocumentId(firestoreData.getDocumentId());

                // The parent objective is found through the deposit's own sonhoDocumentId, not
                // through the envelope's document id.
                sonho = this.sonhos.findSonhoByDocumentId(deposito.getSonhoDocumentId());

                // A missing parent throws, so this command is not applied and does not set
                // changes.
                if (sonho == null)
                    throw new Exception("Objetivo para o documentId " + deposito.getSonhoDocumentId() + " não foi encontrado");

                // The parent is flagged too because it is passed into addDepositoToSonho along
                // with the deposit.
                sonho.setSupressFirestore(true);

                // Links the deposit to the parent's getIdVinculado value rather than to the
                // parent's document id.
                deposito.setIdSonho(sonho.getIdVinculado());

                this.sonhos.addDepositoToSonho(sonho, deposito);
                this.changes = true;
                break;

            case UPDATE_OBJETIVO_DEPOSITO:
                deposito = (SonhoDeposito)firestoreData.getDadosComoObjeto(SonhoDeposito.class);
                deposito.setDocumentId(firestoreData.getDocumentId());
                deposito.setSupressFirestore(true);

                SonhoDeposito oldDep = this.sonhos.findDepositoByDocumentId(deposito.getDocumentId());

                // Unlike the insert case, a missing stored deposit or missing parent skips the
                // command silently instead of throwing.
                if (oldDep == null)
                    break;

                sonho= this.sonhos.findSonhoByDocumentId(deposito.getSonhoDocumentId());

                if (sonho == null)
                    break;

                sonho.setSupressFirestore(true);

                deposito.setIdSonho(sonho.getIdVinculado());
                // Takes idOrigem from the stored deposit and replaces whatever the payload
                // carried.
                deposito.setIdOrigem(oldDep.getIdOrigem());

                // Hands withdrawFromSonho the stored deposit's previous valor together with the
                // new deposit.
                this.sonhos.withdrawFromSonho(sonho, deposito, oldDep.getValor());
                this.changes = true;
                break;

            case DELETE_OBJETIVO_DEPOSITO:
                if (!this.sonhos.hasSonhoWithDocumentId(firestoreData.getDocumentId()))
                    break;

                deposito = (SonhoDeposito)firestoreData.getDadosComoObjeto(SonhoDeposito.class);
                deposito.setDocumentId(firestoreData.getDocumentId());
                deposito.setSync(true);
                deposito.setSupressFirestore(true);

                sonho = this.sonhos.findSonhoByDocumentId(deposito.getSonhoDocumentId());

                // When no parent is found, deleteDeposito still runs, with a null sonho and no
                // idSonho set on the deposit.
                if (sonho != null)
                {
                    sonho.setSupressFirestore(true);

                    deposito.setIdSonho(sonho.getIdVinculado());
                }

                this.sonhos.deleteDeposito(sonho, deposito);
                this.changes = true;
                break;
        }
    }

    @Override
    protected void onStartProcess()
    {
        super.onStartProcess();

        // A fresh Sonhos is created for every run, and the App stays inactive until
        // onFinishProcess.
        this.sonhos = new Sonhos();
        App.getInstance().setActive(false);
        this.changes = false;
    }
}
