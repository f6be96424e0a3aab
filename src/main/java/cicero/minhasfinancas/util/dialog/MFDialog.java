/*
 * Wraps an Android Dialog built from a fixed layout with an icon, a title, a scrollable message
 * and two buttons. The setters only record resource ids or an HTML string. Nothing reaches the
 * views until show() calls build(), which hides each unset part, and hides the whole button row
 * when both buttons are hidden. Both buttons close the dialog by default, and the scroll-view size
 * methods change the layout at once, even before show().
 */
package cicero.minhasfinancas.util.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cicero.minhasfinancas.R;

public class MFDialog {
	
	private Context context;
	private ImageView icon;
	private TextView txtTitle, txtMessage;
	private ScrollView scrollViewMessage;
	private Button Button1, Button2;
	private LinearLayout linearBottoes,linearTitle;
	/**
	 * -1 marks a part as unset so build() hides it; any other value is used as a resource id.
	 */
	private int idIcon = -1, textTitle = -1, textMessage = -1, textButton1 = -1, textButton2 = -1;
	/**
	 * An empty string means no HTML message; build() uses this only when textMessage is -1.
	 */
	private String textMessageStr = "";
	private Dialog dialog;
	
	public MFDialog(Context context)
	{
		setContext(context);
		dialog = new Dialog(context, R.style.RoundedDialogTheme);
		// Android requires window features to be requested before setContentView, so this order
		// must stay.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		dialog.setContentView(R.layout.dialog);

		this.Button1 = (Button) dialog.findViewById(R.id.btnButton1);
		this.Button2 = (Button) dialog.findViewById(R.id.btnButton2);
		
		// Closing is only the default: setOnclickListenerButton1 replaces this listener, so a
		// custom listener must dismiss the dialog itself.
		Button1.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});
		
		Button2.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});

		txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
		txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
		icon = (ImageView) dialog.findViewById(R.id.imgIcon);
		linearBottoes = (LinearLayout) dialog.findViewById(R.id.linearButtons);
		linearTitle = (LinearLayout) dialog.findViewById(R.id.linearTitle);
		scrollViewMessage = (ScrollView) dialog.findViewById(R.id.scrollViewMessage);
	}
	
	public void setCancelable(boolean b)
	{
		dialog.setCancelable(b);
	}
	
	public Context getContext() {
		return context;
	}
	
	public void setContext(Context context) {
		this.context = context;
	}

	public int getIdIcon() {
		return idIcon;
	}

	public void setIdIcon(int idIcon) {
		this.idIcon = idIcon;
	}

	public int getTextMessage() {
		return textMessage;
	}

	public void setTextMessage(int textMessage) {
		this.textMessage = textMessage;
	}
	
	public void setTextMessageStr(String textMessageStr) {
		this.textMessageStr = textMessageStr;
	}
	
	public String getTextMessageStr() {
		return textMessageStr;
	}

	public int getTextTitle() {
		return textTitle;
	}

	public void setTextTitle(int textTitle) {
		this.textTitle = textTitle;
	}

	public int getTextButton2() {
		return textButton2;
	}

	public void setTextButton2(int textButton2) {
		this.textButton2 = textButton2;
	}

	public int getTextButton1() {
		return textButton1;
	}

	public void setTextButton1(int textButton1) {
		this.textButton1 = textButton1;
	}
	

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void show()
	{
		// build() reads the fields at call time and only ever sets views to GONE, never back to
		// VISIBLE, so a part hidden by one show() stays hidden on later calls.
		build();
		dialog.show();
	}
	
	private void build()
	{
		if (idIcon == -1) this.icon.setVisibility(View.GONE);
		else this.icon.setImageResource(idIcon);

		if (textTitle == -1) this.linearTitle.setVisibility(View.GONE);
		else this.txtTitle.setText(textTitle);

		// A resource id with an empty string shows the resource, and an HTML string with id -1
		// shows rendered HTML; both set or neither set hides the message.
		if ((textMessage != -1) && (textMessageStr.equals("")))
		{
			this.txtMessage.setText(textMessage);
		}
		else if (((textMessageStr != null) && (!textMessageStr.equals(""))) && ((textMessage == -1)))
		{
			this.txtMessage.setText(Html.fromHtml(textMessageStr));
		}
		else
		{
			this.txtMessage.setVisibility(View.GONE);
		}

		if (textButton1 == -1) this.Button1.setVisibility(View.GONE);
		else this.Button1.setText(context.getString(this.textButton1).toUpperCase());

		if (textButton2 == -1) this.Button2.setVisibility(View.GONE);
		else this.Button2.setText(context.getString(this.textButton2).toUpperCase());

		if((Button1.getVisibility()== View.GONE) && (Button2.getVisibility()== View.GONE))
		{
			this.linearBottoes.setVisibility(View.GONE);
		}
	}

	public void dismiss() {
		dialog.dismiss();
	}
	
	public void setOnclickListenerButton1(View.OnClickListener onclick)
	{
		this.Button1.setOnClickListener(onclick);
	}

	public void setOnclickListenerButton2(View.OnClickListener onclick)
	{
		this.Button2.setOnClickListener(onclick);
	}
	
	public void markLongMessageForScrollMessage()
	{
		// Fixes the scroll area at 110 pixels high so long messages scroll. The params are rebuilt
		// as LinearLayout.LayoutParams from the base type, which copies only width and height, so
		// earlier margins or weight are dropped.
		ViewGroup.LayoutParams params = this.scrollViewMessage.getLayoutParams();
		params.height = 110;
		this.scrollViewMessage.setLayoutParams(new LinearLayout.LayoutParams(params));
	}
	
	public void setScrollMessageDimens(int width, int height)
	{
		// Values are raw pixels or ViewGroup.LayoutParams constants such as MATCH_PARENT.
		ViewGroup.LayoutParams params = this.scrollViewMessage.getLayoutParams();
		params.width = width;
		params.height = height;
		this.scrollViewMessage.setLayoutParams(new LinearLayout.LayoutParams(params));
	}
	
	public void setScrollMessageHeight(int height)
	{
		ViewGroup.LayoutParams params = this.scrollViewMessage.getLayoutParams();
		params.height = height;
		this.scrollViewMessage.setLayoutParams(new LinearLayout.LayoutParams(params));
	}

	public boolean isShowing()
	{
		return dialog.isShowing();
	}
}
