/*
 * Wraps an Android Dialog whose content view is inflated from one layout, and keeps its title row,
 * scrolling and framed content areas, two buttons, two prompt images and divider in a ViewHolder.
 * The constructor runs initDialog and then the onInit hook, so every other method relies on
 * dialog, rootView and viewHolder already being set. Clicks on the buttons and images, and long
 * clicks on the scrolling content, all arrive at this object and are passed on to the single
 * clickListener or longClickListener the caller supplied. show, dismiss and isShowing act only
 * while the owner activity passes DensityUtil.isContextValid.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lib.MsgContent;
import com.taba.cctvpro.R;
import util.DensityUtil;

public class ConfirmDialog extends BaseDialog implements View.OnLongClickListener {
    
    public static final String TAG = ConfirmDialog.class.getSimpleName();
    /**
     * Activity the dialog was built for: the validity checks use it, showIfSameActivity compares
     * against it, and setContentText uses it as the context for new TextViews.
     */
    public Activity ownerActivity;
    public Dialog dialog;
    /**
     * Caller's listener. The dismiss listener installed in initDialog runs it first; null means
     * there is nothing to call.
     */
    public DialogInterface.OnDismissListener dismissListener;
    /**
     * One listener receives clicks from leftButton, rightButton, promptBack and promptClose alike,
     * so it must tell them apart by the View passed to onClick.
     */
    public View.OnClickListener clickListener;
    /**
     * Has no setter in this class; onLongClick reads it when the scrolling content is
     * long-pressed.
     */
    public View.OnLongClickListener longClickListener;

    public ViewHolder viewHolder;
    
    public View rootView;

    /**
     * Filled by initDialog from the inflated rootView; each field holds whatever findViewById
     * returned for its id.
     */
    public class ViewHolder {
        public RelativeLayout titleLayout;
        public TextView titleText;
        public ScrollView contentScroll;
        public FrameLayout contentFrame;
        public Button leftButton;
        public Button rightButton;
        public ImageView promptBack;
        public ImageView promptClose;
        
        /**
         * line type TextView
         */
        public TextView lineView;
        public TextView titleBar;
    }

    
    /**
     * Order matters: initDialog must build the views before onInit runs, because a subclass
     * override of onInit may adjust them.
     */
    public ConfirmDialog(Activity activity)
    {
        ownerActivity = activity;
        initDialog(activity);
        onInit();
    }

    
    /**
     * Static accessors that let the anonymous dismiss listener in initDialog reach the outer
     * instance's fields.
     */
    public static DialogInterface.OnDismissListener getDismissListener(ConfirmDialog dialog)
    {
        return dialog.dismissListener;
    }


    public static Dialog getDialog(ConfirmDialog dialog)
    {
        return dialog.dialog;
    }
    
    
    /**
     * Adds the view to whichever content container is visible, preferring the ScrollView (a
     * visibility of 0 is View.VISIBLE). When neither container is visible, the view is dropped
     * with no error. A ScrollView accepts only one direct child, so a second call while it is
     * visible throws.
     */
    public void addContentView(View view)
    {
        if ( viewHolder.contentScroll.getVisibility() == 0 )
        {
            viewHolder.contentScroll.addView(view);
        }
        else
        {
            if ( viewHolder.contentFrame.getVisibility() == 0 )
            {
                viewHolder.contentFrame.addView(view);
            }
        }
    }
    
        /**
         * Returns false when the owner activity fails the validity check, without asking the
         * dialog.
         */
        public boolean isShowing() {
            if (DensityUtil.isContextValid(ownerActivity)) {
                return this.dialog.isShowing();
            }
            return false;
        }

        public void setClickListener(View.OnClickListener clickListener) 
        {
            this.clickListener = clickListener;
        }

        public void setCloseable(boolean cln) 
        {
        }

        public void setCancelable(boolean cln) 
        {
            dialog.setCancelable(cln);
        }

        public void setCanceledOnTouchOutside(boolean outsideTouch) 
        {
            dialog.setCanceledOnTouchOutside(outsideTouch);
        }

        public void setDismissListener(DialogInterface.OnDismissListener dismissListener) 
        {
            this.dismissListener = dismissListener;
        }

        public void dismiss() {
            if (DensityUtil.isContextValid(ownerActivity)) {
                dialog.dismiss();
            }
        }

        public void show() 
        {
            if (DensityUtil.isContextValid(ownerActivity)) {
                dialog.show();
            }
        }

        /**
         * Skips the validity check and shows only when the passed activity is the very same
         * instance as the owner (reference equality).
         */
        public void showIfSameActivity(Activity activity) 
        {
            if (ownerActivity == activity) {
                dialog.show();
            }
        }

        public void setTitle(CharSequence title) 
        {
            viewHolder.titleText.setText(title);
        }

        /** Shows or hides the title row. */
        public void setShowTitle(boolean show)
        {
            viewHolder.titleLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        /** Puts the text into the content area as a plain TextView (see addContentView). */
        public void setContentText(String text)
        {
            // Each call creates a new TextView and leaves earlier content in place.
            TextView textView = new TextView(ownerActivity);
            textView.setText(text);
            addContentView(textView);
        }

        /**
         * The divider and the right button are GONE, so they take up no space.
         */
        public void showLeftButtonOnly() 
        {
            viewHolder.leftButton.setVisibility(View.VISIBLE);
            viewHolder.lineView.setVisibility(View.GONE);
            viewHolder.rightButton.setVisibility(View.GONE);
        }

        public void showAllButtons() 
        {
            viewHolder.leftButton.setVisibility(View.VISIBLE);
            viewHolder.lineView.setVisibility(View.VISIBLE);
            viewHolder.rightButton.setVisibility(View.VISIBLE);
        }

        /**
         * Returns 0 both when the id is missing and when the text was set, and returns -1 only
         * when the view exists but is not a text view. EditText and Button both extend TextView,
         * so the cast below holds for all three checks.
         */
        public int setTextValue(int resId, String val) 
        {
            View viewById = this.rootView.findViewById(resId);
            if (viewById == null) {
                return 0;
            }
            if ((viewById instanceof TextView) || (viewById instanceof EditText) || (viewById instanceof Button)) {
                ((TextView) viewById).setText(val);
                return 0;
            }
            System.err.println("SetIntValue:" + resId);
            return -1;
        }

        /**
         * Accepts pixel sizes or LayoutParams constants such as MATCH_PARENT (-1) and WRAP_CONTENT
         * (-2). The attributes are read, changed and written back so that the window applies the
         * new size.
         */
        public void setWindowSize(int width, int height) 
        {
            android.view.WindowManager.LayoutParams attributes = this.dialog.getWindow().getAttributes();
            attributes.height = height;
            attributes.width = width;
            this.dialog.getWindow().setAttributes(attributes);
        }

        @Override
        public void onClick(View v) {
            if (this.clickListener != null) {
                this.clickListener.onClick(v);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long click unconsumed, so the view's normal long-press
            // handling still runs after the forwarded call.
            if (this.longClickListener != null) {
                this.longClickListener.onLongClick(v);
            }
            return false;
        }

        /**
         * Inflates with a null parent because setContentView makes the dialog window the parent.
         * Each findViewById result is used without a null check, so the layout must contain every
         * id looked up here, or the setOnClickListener calls throw.
         */
        public void initDialog(Activity act) {
            this.dialog = new Dialog(act, R.style.XMDialogStyle);
            this.viewHolder = new ViewHolder();
            this.rootView = LayoutInflater.from(act).inflate(R.layout.xmfamily_layout, null);
            this.viewHolder.titleLayout = (RelativeLayout) this.rootView.findViewById(R.id.title_rl);
            this.viewHolder.contentScroll = (ScrollView) this.rootView.findViewById(R.id.content);
            // Only the scrolling content gets a long-click listener; contentFrame gets none.
            this.viewHolder.contentScroll.setOnLongClickListener(this);
            this.viewHolder.contentFrame = (FrameLayout) this.rootView.findViewById(R.id.content_fl);
            this.viewHolder.titleText = (TextView) this.rootView.findViewById(R.id.title);
            this.viewHolder.leftButton = (Button) this.rootView.findViewById(R.id.left_btn);
            this.viewHolder.leftButton.setOnClickListener(this);
            this.viewHolder.rightButton = (Button) this.rootView.findViewById(R.id.right_btn);
            this.viewHolder.rightButton.setOnClickListener(this);
            this.viewHolder.promptBack = (ImageView) this.rootView.findViewById(R.id.prompt_back);
            this.viewHolder.promptBack.setOnClickListener(this);
            this.viewHolder.promptClose = (ImageView) this.rootView.findViewById(R.id.prompt_close);
            this.viewHolder.promptClose.setOnClickListener(this);
            this.viewHolder.lineView = (TextView) this.rootView.findViewById(R.id.line);
            this.viewHolder.titleBar = (TextView) this.rootView.findViewById(R.id.title_bar);
            this.dialog.setContentView(this.rootView);
            // The caller's dismissListener runs before dismiss is called on the wrapped dialog.
            this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (ConfirmDialog.getDismissListener(ConfirmDialog.this) != null) {
                        ConfirmDialog.getDismissListener(ConfirmDialog.this).onDismiss(dialog);
                    }
                    ConfirmDialog.getDialog(ConfirmDialog.this).dismiss();
                }
            });
        }

        /**
         * Empty hook, called once at the end of construction.
         */
        public void onInit() {
        }

        /**
         * Always returns 0 and handles no message.
         */
        @Override
        public int OnFunSDKResult(Message msg, MsgContent msgContent) {
            return 0;
        }

}
