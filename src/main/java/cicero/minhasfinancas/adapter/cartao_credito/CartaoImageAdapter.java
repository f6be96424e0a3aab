/*
 * Builds a fixed list of card brand choices, each a label string and a drawable id, and shows it
 * in a list or spinner widget. Only buildBrandAdapter creates instances. It fills nineteen maps
 * under the keys "text" and "img" and hands them to SimpleAdapter with the row_image layout.
 * getView and getDropDownView bind the same two views by hand from the map at a position, so the
 * selection and the list look alike. Each entry's index is its position in the widget, so
 * inserting or reordering entries changes what an existing position refers to.
 */
package cicero.minhasfinancas.adapter.cartao_credito;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.util.array.ArrayList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartaoImageAdapter extends SimpleAdapter {

    /**
     * Used only to get a LayoutInflater for new rows.
     */
    private Context context = null;

    /**
     * Private, so callers must go through buildBrandAdapter, which fixes the data, the layout and
     * the key-to-view mapping.
     */
    private CartaoImageAdapter(Context context, List<? extends Map<String, ?>> data,
                               int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.context = context;
    }

    public static CartaoImageAdapter buildBrandAdapter(Context context) {
        // This is the project's own ArrayList type from util.array, not java.util's.
        ArrayList<Map<String, Object>> listaMap = new ArrayList<Map<String, Object>>();

        Map<String, Object> m = null;

        // Each entry is a new HashMap, and the view methods cast items back to HashMap, so entries
        // must stay of that type.
        m = new HashMap<String, Object>();
        // Position 0 pairs R.string.outro with the generic ic_credit_card icon; each later entry
        // uses its own brand drawable.
        m.put("text", context.getString(R.string.outro));
        m.put("img", R.drawable.ic_credit_card);
        listaMap.add(m);

        m = new HashMap<String, Object>();
        m.put("text", context.getString(R.string.visa));
        m.put("img", R.drawable.ic_credit_card_visa);
        listaMap.add(m);

        m = new HashMap<String, Object>();
        m.put("text", context.getString(R.string.master));
        m.put("img", R.drawable.ic_master_card);
        listaMap.add(m);

        m = new HashMap<String, Object>();
        m.put("text", context.getString(R.string.amex));
        m.put("img", R.drawable.ic_credit_amex);
        listaMap.add(m);

        m = new HashMap<String, Object>();
        m.put("text", context.getString(R.string.diners_club));
        m.put("img", R.drawable.ic_card_diners_club);
        listaMap.add(m);

        m = new HashMap<String, Object>();
        m.put("text", context.getString(R.string.discover));
        m.put("img", R.drawable.ic_card_discover);
        listaMap.add(m);

        m = new HashMap<String, Object>();
        m.put("text", context.getString(R.string.bit_coin));
        m.put("img", R.drawable.ic_credit_card_bitcoin);
        listaMap.add(m);

        m = new HashMap<String, Object>();
        m.put("text", context.getString(R.string.pay_pal));
        m.put("img", R.drawable.ic_credit_card_paypal);
        listaMap.add(m);

        m = new HashMap<String, Object>();
        m.put("text", context.getString(R.string.google_wallet));
        m.put("img", R.drawable.ic_credit_card_wallet);
        listaMap.add(m);

        m = new HashMap<String, Object>();
        m.put("text", context.getString(R.string.western_union));
        m.put("img", R.drawable.ic_credit_card_western_union);
        listaMap.add(m);

        m = new HashMap<String, Object>();
        m.put("text", context.getString(R.string.skrill));
        m.put("img", R.drawable.ic_credit_card_skrill);
        listaMap.add(m);

        m = new HashMap<String, Object>();
        m.put("text", context.getString(R.string.two_co));
        m.put("img", R.drawable.ic_credit_card_two_co);
        listaMap.add(m);

        m = new HashMap<String, Object>();
        m.put("text", context.getString(R.string.world_pay));
        m.put("img", R.drawable.ic_credit_card_world_pay);
        listaMap.add(m);

        m = new HashMap<String, Object>();
        m.put("text", context.getString(R.string.hypercard));
        m.put("img", R.drawable.ic_card_hipercard);
        listaMap.add(m);

        m = new HashMap<String, Object>();
        m.put("text", context.getString(R.string.elo));
        m.put("img", R.drawable.ic_card_elo);
        listaMap.add(m);

        m = new HashMap<String, Object>();
        m.put("text", context.getString(R.string.nubank));
        m.put("img", R.drawable.ic_card_nubank);
        listaMap.add(m);

        m = new HashMap<String, Object>();
        m.put("text", context.getString(R.string.digio));
        m.put("img", R.drawable.ic_card_digio);
        listaMap.add(m);

        m = new HashMap<String, Object>();
        m.put("text", context.getString(R.string.neon));
        m.put("img", R.drawable.ic_card_neon);
        listaMap.add(m);

        m = new HashMap<String, Object>();
        m.put("text", context.getString(R.string.santander_way));
        m.put("img", R.drawable.ic_card_way);
        listaMap.add(m);

        // The from and to arrays pair "text" with txtText and "img" with img, matching the keys
        // above; SimpleAdapter's own binding is not used because both view methods are overridden.
        return new CartaoImageAdapter(context, listaMap, R.layout.row_image,
                new String[]{"text", "img"}, new int[]{R.id.txtText, R.id.img});
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Inflated without a parent, so the layout parameters of row_image's root are not applied;
        // recycled views are rebound in place.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_image, null);
        }
        // The item is the map stored at this index, and its "img" Integer is unboxed below, so
        // every entry needs both keys.
        HashMap<String, Object> data = (HashMap<String, Object>) getItem(position);

        // Visibility is reset to VISIBLE on every bind, so a recycled view is shown even if it had
        // been hidden.
        convertView.setVisibility(View.VISIBLE);
        ((TextView) convertView.findViewById(R.id.txtText)).setText((String) data.get("text"));
        ((ImageView) convertView.findViewById(R.id.img)).setImageResource((int) data.get("img"));

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Same binding as getDropDownView, so the collapsed selection shows the chosen entry's
        // label and icon as they appear in the list.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_image, null);
        }
        HashMap<String, Object> data = (HashMap<String, Object>) getItem(position);
        convertView.setVisibility(View.VISIBLE);
        ((TextView) convertView.findViewById(R.id.txtText)).setText((String) data.get("text"));
        ((ImageView) convertView.findViewById(R.id.img)).setImageResource((int) data.get("img"));
        return convertView;

    }

}
