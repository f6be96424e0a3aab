/*
 * Lays out a grid of color swatches and reports which one the user taps. Nine row layouts hold the
 * swatches. After inflation every child of every row gets the same click listener. A tap on a
 * CircleButtonColorView reads its color, stores it as the current color and passes it to the
 * registered OnColorSelectedListener. The row fields must be bound before onFinishInflate runs
 * here. ColorPickerView_ does that by inflating the layout and binding the rows before it calls
 * this class's onFinishInflate.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class ColorPickerView extends FrameLayout{

    /**
     * Stays TRANSPARENT until a swatch is tapped while a listener is registered.
     */
    int currentColor = Color.TRANSPARENT;
    /**
     * Bound by ColorPickerView_.onViewChanged. Every loop in onFinishInflate dereferences these,
     * so they must not be null by then.
     */
    @ViewById
    LinearLayout firstRowLayout, secondRowLayout, thirdRowLayout, fourthRowLayout, fifthRowLayout,
                    sixthRowLayout, seventhRowLayout, eighthRowLayout, ninthRowLayout;
    private OnColorSelectedListener onColorSelectedListener;
    /**
     * One shared listener instance serves every swatch, so a click on any row funnels into
     * onSwatchClicked.
     */
    private View.OnClickListener swatchClickListener = v-> onSwatchClicked(v);

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }//OnColorSelectedListener

    /**
     * Children that are not CircleButtonColorView are ignored. With no listener set, a tap changes
     * nothing, not even currentColor.
     */
    private void onSwatchClicked(View view){
        if(view instanceof CircleButtonColorView){
              if(getOnColorSelectedListener() != null){
                  currentColor = ((CircleButtonColorView)view).getColor();
                  getOnColorSelectedListener().onColorSelected(currentColor);
              }
        }//if
    }//onSwatchClicked

    public ColorPickerView(Context context) {
        super(context);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getCurrentColor() {
        return currentColor;
    }//getCurrentColor

    public OnColorSelectedListener getOnColorSelectedListener() {
        return onColorSelectedListener;
    }//getOnColorSelectedListener

    /**
     * Walks the direct children of each of the nine rows, in order, and attaches the shared click
     * listener. Children nested deeper inside a row are not reached.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for(int i=0;i<firstRowLayout.getChildCount();i++ ){
            firstRowLayout.getChildAt(i).setOnClickListener(swatchClickListener);
        }//for

        for(int i=0;i<secondRowLayout.getChildCount();i++ ){
            secondRowLayout.getChildAt(i).setOnClickListener(swatchClickListener);
        }//for

        for(int i=0;i<thirdRowLayout.getChildCount();i++ ){
            thirdRowLayout.getChildAt(i).setOnClickListener(swatchClickListener);
        }//for

        for(int i=0;i<fourthRowLayout.getChildCount();i++ ){
            fourthRowLayout.getChildAt(i).setOnClickListener(swatchClickListener);
        }//for

        for(int i=0;i<fifthRowLayout.getChildCount();i++ ){
            fifthRowLayout.getChildAt(i).setOnClickListener(swatchClickListener);
        }//for

        for(int i=0;i<sixthRowLayout.getChildCount();i++ ){
            sixthRowLayout.getChildAt(i).setOnClickListener(swatchClickListener);
        }//for

        for(int i=0;i<seventhRowLayout.getChildCount();i++ ){
            seventhRowLayout.getChildAt(i).setOnClickListener(swatchClickListener);
        }//for

        for(int i=0;i<eighthRowLayout.getChildCount();i++ ){
            eighthRowLayout.getChildAt(i).setOnClickListener(swatchClickListener);
        }//for

        for(int i=0;i<ninthRowLayout.getChildCount();i++ ){
            ninthRowLayout.getChildAt(i).setOnClickListener(swatchClickListener);
        }//for
    }

    /**
     * A null argument is allowed, but then later taps no longer update currentColor.
     */
    public void setOnColorSelectedListener(OnColorSelectedListener onColorSelectedListener) {
        this.onColorSelectedListener = onColorSelectedListener;
    }//setOnColorSelectedListener
}//ColorPickerView
