/*
 * Base for data-access classes, each holding its own DataManager that is created on construction
 * and released by Dispose.
 */
package cicero.minhasfinancas.dal;

import android.util.Log;

import cicero.minhasfinancas.data.DataManager;
import cicero.minhasfinancas.data.DataParameter;

import java.util.Date;

public abstract class DataAccessLayerBase {
    private int oConnCount;
    private DataManager oDBManager;

    // Construtor
    public DataAccessLayerBase() {
        // Assegura que a instancia DataManager estará disponível
        if (oDBManager == null)
            oDBManager = new DataManager();
        // Incrementa o contador de conexões
        oConnCount += 1;
    }

    // Libera o DataManager
    public void Dispose() {
        // Releases the manager only once; a second call finds the field null and does nothing.
        if (oDBManager != null) {
            oDBManager.Dispose();
            oDBManager = null;
            Log.i("Minhas Financas", "DBManager Dispose!");

        }
    }

    /**
     * Recreates the manager after Dispose, so subclasses that go through DBManager() keep working
     * after a release.
     */
    public DataManager DBManager() {
        if (oDBManager == null)
            oDBManager = new DataManager();
        return oDBManager;
    }

    /**
     * Criação de coluna não implementada; sempre retorna false.
     **/
    public boolean CriarColuna(String nome, DataParameter.DataType tipo, String tamanho) {
        return false;
    }

    public Date GetActualServerTime() {
        // Reads the field directly rather than through DBManager(), so it needs a manager that has
        // not been disposed.
        return oDBManager.GetDateTime();
    }
}
