/*
 * Imports transactions from an OFX document in the background and splits them into a pair of
 * lists: the first holds the entries kept, the second the entries set aside. An IOException is
 * logged and yields two empty lists.
 */
package cicero.minhasfinancas.loaders;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.documentfile.provider.DocumentFile;

import cicero.minhasfinancas.util.array.ArrayList;
import cicero.minhasfinancas.util.ofx.OFXImport;
import cicero.minhasfinancas.util.ofx.Transacao;

import java.io.IOException;
import java.util.List;

public class TransacoesOFXLoader extends BaseIonAsyncTaskLoader<Pair<List<Transacao>,List<Transacao>>> {

    private final DocumentFile file;
    private final boolean showAll;

    public TransacoesOFXLoader(@NonNull Context context, @NonNull DocumentFile file, boolean showAll) {
        super(context);
        this.file = file;
        this.showAll = showAll;
    }

    @Override
    public Pair<List<Transacao>,List<Transacao>> loadInBackground() {
        List<Transacao> transacoes = null;
        try {
            transacoes = OFXImport.importFile(file);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(),e.getCause());
        }
        List<Transacao> transacoesInclude = new ArrayList<>();
        List<Transacao> transacoesExclude = new ArrayList<>();
        if (transacoes!=null){
            for (int i = 0; i < transacoes.size(); i++) {
                // With showAll false, income entries go unchanged to the second list. Every other
                // entry, and with showAll true every entry, is marked as not income and added to
                // the first list. Example: [income A, expense B] gives ([B], [A]) when showAll is
                // false, and ([A, B], []) with A's income flag cleared when it is true.
                if (!showAll && transacoes.get(i).getIncome()){
                    transacoesExclude.add(transacoes.get(i));
                }else{
                    transacoes.get(i).setIncome(false);
                    transacoesInclude.add(transacoes.get(i));
                }
            }
        }

        return  Pair.create(transacoesInclude,transacoesExclude);
    }

}
