/*
 * Lists transactions parsed from the device's SMS provider through a loader-backed base adapter.
 * queryItems reads the messages whose address equals the digits of the filter's search value and
 * runs each body through SmsHandler. It keeps only results that have a description. getItemView
 * then binds each result to an SmsRowView, reusing a recycled row when one is given.
 */
package cicero.minhasfinancas.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Build;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.system.SmsTransaction;
import cicero.minhasfinancas.entity.system.Transaction;
import cicero.minhasfinancas.util.sms.SmsHandler;
import cicero.minhasfinancas.views.row.RowView;
import cicero.minhasfinancas.views.row.SmsRowView;
import cicero.minhasfinancas.views.row.SmsRowView_;

import java.util.ArrayList;
import java.util.List;

public class SmsAdapter extends BaseLoaderAdapter<SmsTransaction, Filtro> {

    public SmsAdapter(@NonNull Activity activity, @NonNull LoaderManager manager, int loaderType) {
        super(activity, manager, loaderType, new ArrayList<>());
    }

    @Override
    protected List<SmsTransaction> queryItems(Filtro filtro) {
        // Telephony.Sms exists only from KitKat (API 19), so older devices get an empty list.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return new ArrayList<>();
        }

        List smsList = new ArrayList<>();
        // A missing search value becomes an empty string on the filter itself, so replaceAll below
        // never runs on null.
        if (filtro.getSearchValue() == null) {
            filtro.setSearchValue("");
        }

        ContentResolver cr = getContext().getContentResolver();
        // Every non-digit is stripped, so "(12) 345" queries address "12345". The selection is
        // exact equality, so a stored address carrying a + or other symbols will not match the
        // bare digits.
        Cursor cursor = cr.query(Telephony.Sms.CONTENT_URI, null, "address = ?", new String[]{ filtro.getSearchValue().replaceAll("[^0-9]", "") }, null);
        if (cursor != null) {
            final int totalSMS = cursor.getCount();
            if (cursor.moveToFirst()) {
                SmsHandler smsHandler = new SmsHandler();
                // The loop starts at the first row, runs getCount times and advances once per
                // pass, so it visits each message once.
                for (int counter = 0; counter < totalSMS; counter++) {
                    String body = cursor.getString(cursor.getColumnIndexOrThrow("body"));
                    Transaction transaction = smsHandler.parseSms(body);
                    // Messages SmsHandler cannot turn into a transaction, or whose description is
                    // empty, are skipped.
                    if (transaction != null && !TextUtils.isEmpty(transaction.getDescription())) {
                        smsList.add(transaction);
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return smsList;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, SmsTransaction item) {
        SmsRowView rowView;
        if (convertView == null) {
            rowView = SmsRowView_.build(getContext());
        }
        else {
            rowView = (SmsRowView) RowView.fromView(convertView);
        }
        rowView.bind(item, position);
        return rowView;
    }
}
