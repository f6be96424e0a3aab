/*
 * Applies the rules for dreams and their deposits on top of the dreams data layer. Most writes go
 * to the data layer first; then, when the app is active, a change broadcast is sent. Unless the
 * object suppresses it or FirestoreManager is disabled, an outgoing Firestore command is also
 * queued on the objectives output thread, with 1 passed for dream commands and 2 for deposit
 * commands. Deposit changes recompute the dream's deposit total and achieved status in memory.
 * When that status flips, persistSonho writes and announces the dream; otherwise only the deposit
 * is broadcast.
 */
package cicero.minhasfinancas.bll;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.entity.FirestoreData;
import cicero.minhasfinancas.entity.Sonho;
import cicero.minhasfinancas.entity.SonhoDeposito;
import cicero.minhasfinancas.entity.filtro.FiltroSonhos;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.manager.firestore.FirestoreManager;
import cicero.minhasfinancas.services.communication.CommunicationService;

import java.util.List;

public class Sonhos extends BusinessLogicLayer<cicero.minhasfinancas.dal.Sonhos> {

    /**
     * Each instance creates its own dreams data layer, which the base class holds and disposes.
     */
    public Sonhos() {
        super(new cicero.minhasfinancas.dal.Sonhos());
    }

    public void updateSonho(Sonho sonho) {
        getDataAccess().updateSonho(sonho);
        if (App.getInstance().isActive()) {
            BroadcastManager.getInstance().sendDreamChanged(sonho);
        }
        if (!sonho.isSupressFirestore() && FirestoreManager.getInstance().isEnabled()) {
            FirestoreManager.getInstance().enqueue(FirestoreData.Command.UPDATE_OBJETIVO, FirestoreData.CommandType.OUT, 1, sonho, CommunicationService.Threads.ObjetivosOutput);
        }
    }

    /**
     * Here valor is the deposit's previous amount, and the deposit object already holds the new
     * one, so the dream total changes by their difference. For example, a total of 500 with valor
     * 100 and a deposit now worth 150 becomes 550. The updated deposit is saved and queued before
     * the dream is recalculated.
     */
    public void withdrawFromSonho(Sonho sonho, SonhoDeposito sonhoDeposito, double valor) {
        getDataAccess().updateDeposito(sonhoDeposito);
        if (!sonhoDeposito.isSupressFirestore() && FirestoreManager.getInstance().isEnabled()) {
            FirestoreManager.getInstance().enqueue(FirestoreData.Command.UPDATE_OBJETIVO_DEPOSITO, FirestoreData.CommandType.OUT, 2, sonhoDeposito, CommunicationService.Threads.ObjetivosOutput);
        }

        // precisa mandar broadcast de objetivos realizados
        boolean realizadoOld = sonho.isRealizado();
        sonho.setValorDepositos(sonho.getValorDepositos() - valor);

        // deposito está configurado com o valor depositado
        sonho.setValorDepositos(sonho.getValorDepositos() + sonhoDeposito.getValor());

        // The dream counts as achieved once getValorFaltante is zero or below; the achieved date
        // then takes the deposit's date, and otherwise it is cleared.
        sonho.setRealizado(sonho.getValorFaltante() <= 0);
        if (sonho.isRealizado()) {
            sonho.setDataRealizado(sonhoDeposito.getData());
        } else {
            sonho.setDataRealizado(null);
        }
        // This condition is true exactly when the achieved flag changed. In that case persistSonho
        // stores and broadcasts the dream, so the deposit broadcast is skipped, and the
        // recalculated dream reaches the data layer only on this path.
        if ((realizadoOld && !sonho.isRealizado()) || (!realizadoOld && sonho.isRealizado())) {
            persistSonho(sonho);
        } else if (App.getInstance().isActive()) {
            BroadcastManager.getInstance().sendDreamChanged(sonhoDeposito);
        }
    }

    public Sonho findSonhoById(long idSonho) {
        return getDataAccess().findSonhoById(idSonho);
    }

    public Sonho findSonhoByDocumentId(String documentId) {
        return getDataAccess().findSonhoByDocumentId(documentId);
    }

    public SonhoDeposito findDepositoByDocumentId(String uuid) {
        return getDataAccess().findDepositoByDocumentId(uuid);
    }

    /**
     * The deposit is linked to the dream's document id and given its own document id before
     * saving, so the stored row and the queued INSERT_OBJETIVO_DEPOSITO payload both carry the two
     * ids. Deposits already marked as synced are not queued.
     */
    public void addDepositoToSonho(Sonho sonho, SonhoDeposito deposito) {
        deposito.setSonhoDocumentId(sonho.getDocumentId());
        deposito.defineDocumentIdIfNeeded();
        getDataAccess().saveDeposito(deposito);
        if (!deposito.isSync() && !deposito.isSupressFirestore() && FirestoreManager.getInstance().isEnabled()) {
            FirestoreManager.getInstance().enqueue(FirestoreData.Command.INSERT_OBJETIVO_DEPOSITO, FirestoreData.CommandType.OUT, 2, deposito, CommunicationService.Threads.ObjetivosOutput);
        }

        // precisa mandar broadcast de objetivos realizados
        boolean realizadoOld = sonho.isRealizado();
        // deposito está configurado com o valor depositado
        sonho.setValorDepositos(sonho.getValorDepositos() + deposito.getValor());
        // Same achieved-status recalculation as in withdrawFromSonho, done after the full deposit
        // amount is added to the dream's total.
        sonho.setRealizado(sonho.getValorFaltante() <= 0);
        if (sonho.isRealizado()) {
            sonho.setDataRealizado(deposito.getData());
        } else {
            sonho.setDataRealizado(null);
        }
        if ((realizadoOld && !sonho.isRealizado()) || (!realizadoOld && sonho.isRealizado())) {
            persistSonho(sonho);
        } else if (App.getInstance().isActive()) {
            BroadcastManager.getInstance().sendDreamChanged(deposito);
        }
    }

    /**
     * The dream goes to deleteSonho and DELETE_OBJETIVO is queued before the broadcast, which is
     * the reverse of the order used by updateSonho.
     */
    public void deleteSonho(Sonho sonho) {
        getDataAccess().deleteSonho(sonho);
        if (!sonho.isSupressFirestore() && FirestoreManager.getInstance().isEnabled()) {
            FirestoreManager.getInstance().enqueue(FirestoreData.Command.DELETE_OBJETIVO, FirestoreData.CommandType.OUT, 1, sonho, CommunicationService.Threads.ObjetivosOutput);
        }
        if (App.getInstance().isActive()) {
            BroadcastManager.getInstance().sendDreamChanged(sonho);
        }
    }

    public void deleteDeposito(Sonho sonho, SonhoDeposito deposito) {
        // Without a dream passed, it is read before the delete so its total still counts this
        // deposit, as a passed one does.
        if (sonho == null) {
            sonho = findSonhoById(deposito.getIdSonho());
        }
        getDataAccess().deleteDeposito(deposito);
        if (!deposito.isSupressFirestore() && FirestoreManager.getInstance().isEnabled()) {
            FirestoreManager.getInstance().enqueue(FirestoreData.Command.DELETE_OBJETIVO_DEPOSITO, FirestoreData.CommandType.OUT, 2, deposito, CommunicationService.Threads.ObjetivosOutput);
        }
        // Whether to broadcast is decided from app state before the recalculation. It is switched
        // off if persistSonho runs, since that call already broadcasts the dream.
        boolean sendBroadcast = App.getInstance().isActive();

        // precisa mandar broadcast de objetivos realizados
        boolean realizadoOld = sonho.isRealizado();
        // The deleted deposit's amount is taken off the total; if the dream still counts as
        // achieved, its date becomes the deleted deposit's date.
        sonho.setValorDepositos(sonho.getValorDepositos() - deposito.getValor());
        sonho.setRealizado(sonho.getValorFaltante() <= 0);
        if (sonho.isRealizado()) {
            sonho.setDataRealizado(deposito.getData());
        } else {
            sonho.setDataRealizado(null);
        }
        if ((realizadoOld && !sonho.isRealizado()) || (!realizadoOld && sonho.isRealizado())) {
            persistSonho(sonho);
            sendBroadcast = false;
        }
        if (sendBroadcast) {
            BroadcastManager.getInstance().sendDreamChanged(deposito);
        }
    }

    /**
     * Removes the profile's dreams locally only; no command or broadcast follows.
     */
    public void deleteSonhosByProfile(Integer id) {
        getDataAccess().deleteByProfile(id);
    }

    public boolean hasSonhoWithName(String nomeSonho) {
        return getDataAccess().sonhoExists(nomeSonho);
    }

    /**
     * Delegates the document id to the data layer's depositoExists.
     */
    public boolean hasSonhoWithDocumentId(String sonhoDocumentId) {
        return getDataAccess().depositoExists(sonhoDocumentId);
    }

    public List<Sonho> listSonhos(FiltroSonhos filtroSonhos) {
        return getDataAccess().listSonhos(filtroSonhos);
    }

    public List<SonhoDeposito> listDepositos(FiltroSonhos filtroSonhos) {
        return getDataAccess().listDepositos(filtroSonhos);
    }

    /**
     * A profile id of zero or below throws RuntimeException before anything is written. Otherwise
     * a document id is assigned if it is missing, so the saved row and the queued payload both
     * carry it. Dreams already marked as synced are saved and broadcast but not queued.
     */
    public void insertSonho(Sonho sonho) {
        if (sonho.getProfileId() <= 0) {
            throw new RuntimeException("Profile ID is required");
        }
        sonho.defineDocumentIdIfNeeded();
        getDataAccess().saveSonho(sonho);
        if (App.getInstance().isActive()) {
            BroadcastManager.getInstance().sendDreamChanged(sonho);
        }
        if (!sonho.isSync() && !sonho.isSupressFirestore() && FirestoreManager.getInstance().isEnabled()) {
            FirestoreManager.getInstance().enqueue(FirestoreData.Command.INSERT_OBJETIVO, FirestoreData.CommandType.OUT, 1, sonho, CommunicationService.Threads.ObjetivosOutput);
        }
    }

    /**
     * Writes through markRealizado, then broadcasts and queues UPDATE_OBJETIVO; the deposit
     * methods call this when a dream's achieved status flips.
     */
    public void persistSonho(Sonho sonho) {
        getDataAccess().markRealizado(sonho);
        if (App.getInstance().isActive()) {
            BroadcastManager.getInstance().sendDreamChanged(sonho);
        }
        if (!sonho.isSupressFirestore() && FirestoreManager.getInstance().isEnabled()) {
            FirestoreManager.getInstance().enqueue(FirestoreData.Command.UPDATE_OBJETIVO, FirestoreData.CommandType.OUT, 1, sonho, CommunicationService.Threads.ObjetivosOutput);
        }
    }

    public double sumSonhos(FiltroSonhos filter) {
        return getDataAccess().totalDepositos(filter);
    }

    /**
     * setSonhoArchived passes the id and flag to updateSync, and setSonhoFlag passes them to
     * updateDepositoSync; neither queues a command or broadcasts.
     */
    public void setSonhoArchived(long id, boolean driveSync) {
        getDataAccess().updateSync(id, driveSync);
    }

    public void setSonhoFlag(long id, boolean driveSync) {
        getDataAccess().updateDepositoSync(id, driveSync);
    }
}
