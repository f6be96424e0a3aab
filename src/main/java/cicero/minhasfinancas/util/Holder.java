/*
 * Wraps one mutable value so that a called method can hand a result back through it.
 */
package cicero.minhasfinancas.util;

/**
 * Guarda um valor que os métodos chamados podem ler e alterar.
 */
public class Holder<T> {

    public T value;

    public Holder() {
    }

    public Holder(T value) {
        this.value = value;
    }
}
