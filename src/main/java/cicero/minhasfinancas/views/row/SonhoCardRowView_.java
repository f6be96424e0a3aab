/*
 * Builds a goal card row by inflating row_card_sonho into itself and storing its title, value,
 * color, icon and progress bar views in the inherited fields. Each constructor calls init_ to
 * register this instance on its own notifier. When onFinishInflate first runs, it inflates the
 * layout and notifies that notifier, which calls onViewChanged to look up each view by id. build
 * creates a row from code and forces onFinishInflate, because nothing else would inflate it.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SonhoCardRowView_ extends SonhoCardRowView implements HasViews, OnViewChangedListener {

	/**
	 * Makes inflation happen once, even if both build and the framework call onFinishInflate.
	 */
	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public SonhoCardRowView_(Context context) {
		super(context);
		init_();
	}

	public SonhoCardRowView_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	public SonhoCardRowView_(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init_();
	}
	public static SonhoCardRowView build(Context context) {
		SonhoCardRowView_ instance = new SonhoCardRowView_(context);
		// A view created with new is not inflated from XML, so the framework never calls
		// onFinishInflate; without this call the view fields would stay null.
		instance.onFinishInflate();
		return instance;
	}

	private void init_() {
		// The static notifier is swapped so the registration lands on this instance's notifier,
		// then the previous one is restored so other views under construction keep theirs.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		titleTextView = hasViews.internalFindViewById(R.id.textDescricao);
		valueTextView = hasViews.internalFindViewById(R.id.txtMetaAlcancado);
		colorView = hasViews.internalFindViewById(R.id.colorView);
		icon = hasViews.internalFindViewById(R.id.icon);
		progressBar = hasViews.internalFindViewById(R.id.progressBar);
	}

	@Override
	public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			inflate(getContext(), R.layout.row_card_sonho, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	@SuppressWarnings({
		"unchecked",
		"TypeParameterUnusedInFormals"
	})
	@Override
	public <T extends View> T internalFindViewById(int id) {
		// The cast is unchecked: the caller picks T, and a view of another type fails with
		// ClassCastException where the result is assigned.
		return (T) super.findViewById(id);
	}

}
