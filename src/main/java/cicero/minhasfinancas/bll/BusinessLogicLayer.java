package cicero.minhasfinancas.bll;

import cicero.minhasfinancas.dal.base.DataAccessLayerBase;
import cicero.minhasfinancas.data.IDispose;

import java.io.Closeable;
import java.io.IOException;

/**
 * Essa classe é a base para todas execuções de regras de negócio do aplicativo
 * (Business Logic Layer).
 *
 * @param <D> Objetos de acesso a dados na classe {@link cicero.minhasfinancas.dal}.
 */
public abstract class BusinessLogicLayer<D extends DataAccessLayerBase> implements Closeable, IDispose {

    /**
     * Never reassigned; may be null, so every use of it checks for null first or belongs to a
     * subclass that passes a non-null instance.
     */
    private final D dataAccess;

    public BusinessLogicLayer(D dataAccess) {
        this.dataAccess = dataAccess;
    }

    /**
     * Método para liberar recursos da classe {@link cicero.minhasfinancas.dal}.
     */
    public void disposeDataAccess() {
        // Null check lets a layer built without data access be closed without failing.
        if (this.dataAccess != null) {
            dataAccess.dispose();
        }
    }

    protected D getDataAccess() {
        return this.dataAccess;
    }


    @Override
    public void close() throws IOException {
        // Closing only releases the data access, so try-with-resources on any subclass frees it.
        disposeDataAccess();
    }

    public void release() {
        disposeDataAccess();
    }
}
