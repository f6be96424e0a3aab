/*
 * Builds and shows a message toast for an activity: the constructor inflates a layout and captures
 * its message view, the setters store either a string resource id or a literal text, and show()
 * picks one and posts it as a standard Toast with the constructor's duration. The most recent
 * toast is kept in a static field shared by all instances.
 */
package cicero.minhasfinancas.util.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cicero.minhasfinancas.R;

public class MFToast {

    public static int toastDuration;
    private static Toast lastToast;
    /**
     * -1 marks that no resource id was set; show() tests against it.
     */
    private int messageResId = -1;
    private String message = "";
    int duration = 0;
    private Context context;
    private View view;
    private TextView txtMessage;

    public MFToast(Activity activity, int duration) {
        // Only the application context is kept, not the activity itself.
        this.context = activity.getApplicationContext();
        this.duration = duration;
        LayoutInflater inflater = activity.getLayoutInflater();
        view = inflater.inflate(R.layout.view_toast, (ViewGroup) activity.findViewById(R.id.linearToast));

        ImageView imageView = (ImageView) view.findViewById(R.id.img);
        txtMessage = (TextView) view.findViewById(R.id.txtMessage);

        LinearLayout linearToast = (LinearLayout) view.findViewById(R.id.linearToast);
        LinearLayout linearComponents = (LinearLayout) view.findViewById(R.id.linearComponents);
    }

    public void setMessageResId(int messageResId) {
        this.messageResId = messageResId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void show() {
        String messageToShow = "";

        // A resource id is used only when no literal text was set, and literal text only when no
        // id was set; if both or neither are set, the message view is hidden and the toast text
        // stays empty.
        if (messageResId != -1 && message.equals("")) {
            messageToShow = context.getString(messageResId);
        } else if (messageResId == -1 && !message.equals("")) {
            messageToShow = message;
        } else {
            txtMessage.setVisibility(View.GONE);
        }

        lastToast = Toast.makeText(context, messageToShow, duration);
        lastToast.show();
    }

    @Deprecated
    public void setDuration(int duration) {
    }

    public interface OnActionToadListener {
    }

    public static final int SHORT = Toast.LENGTH_SHORT;
    public static final int LONG = Toast.LENGTH_LONG;
    /** Tipos da mensagem. */
    public static final int SUCCESS = 0;
    public static final int ALERT = 1;

    private int typeToast = SUCCESS;

    public void setIdTextMessage(int messageResId) {
        setMessageResId(messageResId);
    }

    public void setTextMessage(String message) {
        setMessage(message);
    }

    public void setTypeToast(int typeToast) {
        this.typeToast = typeToast;
    }

    public int getTypeToast() {
        return typeToast;
    }
}
