/*
 * Fragment showing two buttons that open app store listings, plus an options menu that launches
 * the finance screens. onCreateView inflates the layout, routes both buttons to this fragment's
 * onClick and plays a bounce-in animation on two containers. onCreateOptionsMenu replaces the menu
 * with the finance menu, and when App.isHaveResourcesGains() is false it gives the two transfer
 * items a lock icon. onOptionsItemSelected checks the same flag again and shows a dialog for those
 * items instead of opening them. The other items start screens for new expenses, new income,
 * deposits, transfers or the calculator.
 */
package cicero.minhasfinancas.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.ActDepositar;
import cicero.minhasfinancas.activity.ActDepositos;
import cicero.minhasfinancas.activity.ActNovoGanho;
import cicero.minhasfinancas.activity.ActNovoGasto;
import cicero.minhasfinancas.activity.ActTransferencias;
import cicero.minhasfinancas.activity.ActTransferir;
import cicero.minhasfinancas.activity.CalculatorActivity;
import cicero.minhasfinancas.util.dialog.MFDialog;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import org.joda.time.LocalDate;

public class AppsFrament extends FragmentMF implements View.OnClickListener {

    Button buttonCleanWhatsApp;
    Button buttonPlayTaChegando;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // invoked.
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.fragment_more_apps, container, false);

        buttonCleanWhatsApp = (Button) rootView.findViewById(R.id.buttonPlayCleanWhatsApp);
        buttonPlayTaChegando = (Button) rootView.findViewById(R.id.buttonPlayTaChegando);
        // Both buttons share this fragment as their listener, so onClick tells them apart by
        // comparing view references.
        buttonCleanWhatsApp.setOnClickListener(this);
        buttonPlayTaChegando.setOnClickListener(this);

        YoYo.with(Techniques.BounceInUp)
                .playOn(rootView.findViewById(R.id.relativeLayout2));

        YoYo.with(Techniques.BounceInUp)
                .playOn(rootView.findViewById(R.id.relativeLayout3));

        return rootView;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by the host activity or by other fragments, so only
        // this fragment's menu is shown.
        menu.clear();
        // On API level 10 or lower nothing is inflated, so the menu stays empty.
        if (android.os.Build.VERSION.SDK_INT > 10) {
            inflater.inflate(R.menu.financas_outros, menu);

            // Locked items stay in the menu and can still be selected; the block itself is
            // enforced in onOptionsItemSelected.
            if(!App.isHaveResourcesGains()){
                menu.findItem(R.id.transferencias).setIcon(R.drawable.ic_bloq);
                menu.findItem(R.id.transferir).setIcon(R.drawable.ic_bloq);
            }

        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onOptionsItemSelected(MenuItem item) {

        // For the two locked items a dialog is shown and the super result is returned, so the
        // selection does not open the transfer screens.
        if (!App.isHaveResourcesGains()){
            if(item.getItemId() == R.id.transferencias || item.getItemId() == R.id.transferir){

                MFDialog dialog = new MFDialog(getActivity());
                dialog.setIdIcon(R.drawable.ic_pacote_ganhos);
                dialog.setTextTitle(R.string.recursos_ganhos_title);
                dialog.setTextMessage(R.string.nao_possui_recurso);
                dialog.setTextButton1(R.string.ok);

                dialog.show();

                return super.onOptionsItemSelected(item);

            }
        }

        // Each handled case breaks out of the switch and ends with true (consumed); unknown ids
        // are passed to super.
        switch (item.getItemId()) {

            case R.id.calculadora: {
                CalculatorActivity.start(getActivity(),-1,0L);
                break;
            }
            case R.id.add_novo_gasto: {
                Intent it = new Intent(getActivity(), ActNovoGasto.class);
                // The extras mark the screen as a new entry dated today; the expense and income
                // launches both use request code 1.
                it.putExtra("NewGasto", "NewGasto");
                it.putExtra("DataNew", LocalDate.now());
                startActivityForResult(it, 1);
                break;
            }
            case R.id.add_novo_ganho: {
                Intent it = new Intent(getActivity(), ActNovoGanho.class);
                it.putExtra("NewGanho", "NewGanho");
                it.putExtra("DataNew", LocalDate.now());
                startActivityForResult(it, 1);
                break;
            }
            case R.id.transferir: {
                Intent it = new Intent(getActivity(), ActTransferir.class);
                startActivity(it);
                break;
            }
            case R.id.transferencias: {
                Intent it = new Intent(getActivity(), ActTransferencias.class);
                startActivity(it);
                break;
            }
            case R.id.depositar: {
                Intent it = new Intent(getActivity(), ActDepositar.class);
                it.putExtra("deposito", true);
                startActivity(it);
                break;
            }
            case R.id.depositos: {
                Intent it = new Intent(getActivity(), ActDepositos.class);
                startActivity(it);
                break;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // The market: URI is tried first; if no app can handle it, ActivityNotFoundException
        // triggers the web store URL. The fallback call itself is not guarded.
        if (v == buttonPlayTaChegando) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.tachegando")));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.tachegando")));
            }
        }
        if (v == buttonCleanWhatsApp) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.cleanwhatsapp")));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.cleanwhatsapp")));
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean finish() {
        return false;
    }

}
