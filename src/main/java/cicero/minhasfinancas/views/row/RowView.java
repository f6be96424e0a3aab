package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * View base das linhas das listas do app. Cada linha guarda o item que mostra e a sua posição
 * na lista (usada pelos adapters para saber qual item foi clicado). As subclasses geradas
 * ({@code XRowView_}) inflam o layout da linha dentro desta view.
 *
 * @param <T> tipo do item mostrado
 */
public abstract class RowView<T> extends LinearLayout {

    private T item;
    private int position = -1;

    public RowView(Context context) {
        super(context);
        init();
    }

    public RowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
    }

    /**
     * Linha representada pela view (a própria view ou a guardada na tag)
     */
    @SuppressWarnings("unchecked")
    public static <V extends RowView> V fromView(View view) {
        if (view == null) {
            return null;
        }
        if (view instanceof RowView) {
            return (V) view;
        }
        Object tag = view.getTag();
        if (tag instanceof RowView) {
            return (V) tag;
        }
        throw new IllegalArgumentException("A view não é uma linha: " + view.getClass().getName());
    }

    public static <V extends RowView> V from(View view) {
        return fromView(view);
    }

    public static <V extends RowView> V getRowView(View view) {
        return fromView(view);
    }

    protected static <V extends RowView> V fromConvertView(View convertView) {
        return fromView(convertView);
    }

    private void store(T item, int position) {
        this.item = item;
        this.position = position;
    }

    /**
     * Liga a linha ao item na posição informada. As subclasses sobrescrevem para preencher as
     * views e chamam o super.
     */
    public void bind(T item, int position) {
        store(item, position);
    }

    public void bindItem(T item, int position) {
        store(item, position);
    }

    public void bindRow(T item, int position) {
        store(item, position);
    }

    public void setItem(T item, int position) {
        store(item, position);
    }

    public void setModel(T item, int position) {
        store(item, position);
    }

    public void setData(T item, int position) {
        store(item, position);
    }

    public T getItem() {
        return item;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Mostra a view informada crescendo da altura 0 até a sua altura natural
     */
    public static void expand(final View view) {
        view.measure(MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();

        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : Math.max(1, (int) (targetHeight * interpolatedTime));
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(animationDuration(view, targetHeight));
        view.startAnimation(animation);
    }

    /**
     * Esconde a view informada encolhendo a sua altura até 0
     */
    public static void collapse(final View view) {
        final int initialHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                    view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                }
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(animationDuration(view, initialHeight));
        view.startAnimation(animation);
    }

    /**
     * Duração proporcional à altura: 1 ms por dp
     */
    private static long animationDuration(View view, int heightPx) {
        float density = view.getContext().getResources().getDisplayMetrics().density;
        return Math.max(1L, (long) (heightPx / density));
    }
}
