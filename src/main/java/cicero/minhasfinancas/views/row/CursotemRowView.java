/*
 * Row that shows one CursoItem and opens CursoRendaFixaInfoActivity_ for it when tapped. bindItem
 * fills the image, title and HTML description and routes both the details button and the whole row
 * to openDetails, which tries a shared-element transition from the row image and falls back to a
 * plain launch.
 */
package cicero.minhasfinancas.views.row;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import cicero.minhasfinancas.activity.cursos_renda_fixa.CursoRendaFixaInfoActivity_;
import cicero.minhasfinancas.entity.system.CursoItem;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class CursotemRowView extends RowView<CursoItem> {

    @ViewById
    TextView titleView, descriptionView;
    @ViewById
    ImageView imageView;
    @ViewById
    View detailsButton;

    private OnCursoItemListener onLojaItemListener;

    public CursotemRowView(Context context) {
        super(context);
    }

    public interface OnCursoItemListener {
    }

    @Override
    public void bindItem(CursoItem item, int position) {
        super.bindItem(item, position);

        // getCount() is passed as a drawable resource id, and getCode() becomes the title text.
        imageView.setImageResource(item.getCount());
        titleView.setText(item.getCode());

        descriptionView.setText(Html.fromHtml((item.getTitle())));

        // Each bind replaces both click listeners, so they always capture the latest item.
        View.OnClickListener openDetails = view -> openDetails(item, view);

        detailsButton.setOnClickListener(openDetails);
        setOnClickListener(openDetails);
    }

    private void openDetails(CursoItem item, View view) {

        try {
            // The cast throws when the view's context is not an Activity; the catch then starts
            // the same screen without the animation.
            Activity activity = (Activity) getContext();

            // The image is shared under the transition name "ilustracao", which the target screen
            // must also use for the animation to match.
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                    imageView, "ilustracao");

            Bundle optionsBundle = options.toBundle();

            ContextCompat.startActivity(getContext(),
                    CursoRendaFixaInfoActivity_.intentBuilder(getContext())
                            .setItem(item)
                            .get(),
                    optionsBundle);

        } catch (Exception e) {
            CursoRendaFixaInfoActivity_.intentBuilder(getContext())
                    .setItem(item)
                    .start();
        }

    }

    public OnCursoItemListener getOnLojaItemListener() {
        return onLojaItemListener;
    }

    public void setOnLojaItemListener(OnCursoItemListener onLojaItemListener) {
        this.onLojaItemListener = onLojaItemListener;
    }

}
