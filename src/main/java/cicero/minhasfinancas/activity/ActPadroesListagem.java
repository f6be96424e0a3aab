/*
 * Lists the stored SMS patterns, loading them off the UI thread with the LoadDados task, which
 * fills padraoSMSes and then creates the list adapter or refills it. The add button opens the
 * pattern registration screen for a result, and an OK result reloads the list. Each row has a
 * popup menu with two actions. One deletes the pattern after a confirmation dialog and reloads the
 * list. The other flips the pattern's enabled state in storage and in the in-memory item, then
 * redraws the row.
 */
package cicero.minhasfinancas.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.crouton.Style;
import cicero.minhasfinancas.dal.PadroesSMS;
import cicero.minhasfinancas.entity.PadraoSMS;
import cicero.minhasfinancas.util.array.ArrayAdapterMinhasFinancas;
import cicero.minhasfinancas.util.dialog.MFDialog;
import cicero.minhasfinancas.views.fab.AddFloatingActionButton;

import java.util.List;

public class ActPadroesListagem extends ActConfiguracoes {
    ListView listView;
    PadroesSMSAdapter adapter;
    AddFloatingActionButton fabAdd;
    /**
     * Request code passed to startActivityForResult and checked in onActivityResult; only this
     * code with RESULT_OK triggers a reload.
     */
    private int REQUEST_ADD_PADRAO = 1;
    /**
     * Reassigned by each load on the background thread and read afterwards in onPostExecute on the
     * UI thread.
     */
    private List<PadraoSMS> padraoSMSes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_padroes_sms);

        Drawable actionBarBackground = getResources().getDrawable(R.drawable.bkg_action_configuracoes);
        getSupportActionBar().setBackgroundDrawable(actionBarBackground);

        //Alterando cor barra de status
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.blue_grey_900));
        }

        final Animation animationIn = AnimationUtils.loadAnimation(this, R.anim.scale_fab_anim_in);
        final Animation animationOut= AnimationUtils.loadAnimation(this,R.anim.scale_fab_anim_out);

        listView = (ListView) findViewById(R.id.listPadroes);
        fabAdd = (AddFloatingActionButton) findViewById(R.id.fabAdd);

        // The button scales in when the screen opens and scales out when tapped; only a successful
        // return from the add screen brings it back with animateIn.
        fabAdd.startAnimation(animationIn); //fabAdd em animacaoIn
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fabAdd.startAnimation(animationOut); //fabAdd em animacaoOut
                Intent intent = new Intent(ActPadroesListagem.this, ActCadastrarPadraoSMS.class);
                startActivityForResult(intent, REQUEST_ADD_PADRAO);
            }
        });

        // First load; adapter is still null at this point, so onPostExecute creates and attaches
        // it.
        new LoadDados().execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled add or any other request code leaves the list as it is.
        if (requestCode == REQUEST_ADD_PADRAO) {
            if (resultCode == RESULT_OK) {
                fabAdd.animateIn();
                new LoadDados().execute();
            }
        }
    }

    /**
     * Called from doInBackground, so the database read runs off the UI thread; the DAO is disposed
     * right after the read.
     */
    private void atualizaListaPadroes() {
        PadroesSMS padroesSMS = new PadroesSMS();
        padraoSMSes = padroesSMS.listar(null, false);
        padroesSMS.Dispose();
    }

    /**
     * Only the first (yes) button gets a listener here, and it does the delete.
     */
    private void excluirPadrao(final PadraoSMS padraoSMS) {
        final MFDialog dialog = new MFDialog(this);

        dialog.setTextButton1(R.string.sim);
        dialog.setTextButton2(R.string.nao);
        dialog.setTextTitle(R.string.excluir);
        dialog.setIdIcon(R.drawable.ic_question);
        dialog.setTextMessage(R.string.excluir_padrao);
        dialog.setOnclickListenerButton1(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PadroesSMS padroesSMS = new PadroesSMS();
                // The finally block closes the confirmation dialog whether the delete worked or
                // threw; on failure a separate error dialog shows the exception message and the
                // list is not reloaded.
                try {
                    padroesSMS.excluir(padraoSMS);
                    padroesSMS.Dispose();

                    App.showAppMsg(ActPadroesListagem.this, getString(R.string.operacao_sucesso), Style.CONFIRM);
                    // Reloads from storage so the deleted row disappears.
                    new LoadDados().execute();
                } catch (Exception e) {
                    MFDialog dialog = new MFDialog(ActPadroesListagem.this);

                    dialog.setTextButton1(R.string.ok);
                    dialog.setTextTitle(R.string.error);
                    dialog.setIdIcon(R.drawable.ic_error);
                    dialog.setTextMessageStr(e.getMessage());
                    dialog.show();
                } finally {
                    padroesSMS.Dispose();
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    /**
     * Shows a progress dialog on the UI thread, reads the patterns in the background, then binds
     * them and hides the dialog; a new instance is created for each load because an AsyncTask can
     * execute only once.
     */
    private class LoadDados extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            App.ProgressDialogShow(ActPadroesListagem.this, getString(R.string.please_wait));
        }

        @Override
        protected Void doInBackground(Void... params) {
            atualizaListaPadroes();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The first run attaches a new adapter; later runs reuse it through cleanAndAddAll, so
            // the ListView keeps the same adapter object.
            if (adapter == null) {
                adapter = new PadroesSMSAdapter(ActPadroesListagem.this, R.layout.row_padroes_sms, padraoSMSes);
                listView.setAdapter(adapter);
            } else {
                adapter.cleanAndAddAll(padraoSMSes);
            }

            App.ProgressDialogDimiss();
        }
    }

    private class PadroesSMSAdapter extends ArrayAdapterMinhasFinancas<PadraoSMS> {

        public PadroesSMSAdapter(Context context, int textViewResourceId, List<PadraoSMS> items) {
            super(context, textViewResourceId, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // Recycled rows are reused, and only a missing view is inflated from the row layout.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.row_padroes_sms, null);
            }

            // items is the list held by ArrayAdapterMinhasFinancas, which is the one handed to the
            // constructor or refilled by cleanAndAddAll.
            final PadraoSMS padraoSMS = items.get(position);

            TextView textViewNumBanco = (TextView) v.findViewById(R.id.textViewNumBanco);
            TextView textViewExemplo = (TextView) v.findViewById(R.id.textViewExemplo);
            TextView textViewEstado = (TextView) v.findViewById(R.id.textViewEstado);

            textViewNumBanco.setText(padraoSMS.getNumeroBanco());
            textViewExemplo.setText(padraoSMS.getExemplo());

            // An enabled pattern shows the "ativado" text in green, and a disabled one shows
            // "desativado" in red.
            textViewEstado.setText(padraoSMS.isEnabled() ? R.string.ativado : R.string.desativado);
            textViewEstado.setTextColor(
                    padraoSMS.isEnabled() ? getResources().getColor(R.color.verde1_flat) : getResources().getColor(R.color.vermelho2_flat)
            );

            ImageView imageButtonMoreInfo = (ImageView) v.findViewById(R.id.imageButtonMoreInfo);
            imageButtonMoreInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final PopupMenu menuParc = new PopupMenu(ActPadroesListagem.this, view);
                    menuParc.inflate(R.menu.file_item);
                    // The toggle item is labelled with the state it will switch to: for an enabled
                    // pattern it reads "desativado", and choosing it disables the pattern.
                    menuParc.getMenu().findItem(R.id.enviar).setTitle(padraoSMS.isEnabled() ? getString(R.string.desativado) : getString(R.string.ativado));

                    menuParc.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.excluir:
                                    excluirPadrao(padraoSMS);
                                    break;
                                case R.id.enviar: {
                                    PadroesSMS padroesSMS = new PadroesSMS();
                                    // The DAO is called before the local flag flips; the row
                                    // object is then inverted by hand so the list shows the new
                                    // state without reading it back from storage.
                                    padroesSMS.alterarEstado(padraoSMS); //Atualiza no banco de dados
                                    padroesSMS.Dispose();

                                    padraoSMS.setEnabled(!padraoSMS.isEnabled()); //Atualiza lista
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                            return false;
                        }
                    });

                    menuParc.show();
                }
            });

            return v;
        }
    }
}
