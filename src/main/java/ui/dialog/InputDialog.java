/*
 * Builds and at once shows a dialog that holds a title, a text field, a password field with a
 * show/hide toggle, a detail block and up to three buttons. Callers set it up through the setters.
 * In their click listeners they read getResultText and getInputText, then call dismissWithResult
 * so that onDismiss can pass the recorded result to the DismissListener. Text preset through
 * setInputText is shown in a display form, and reading it gives back the raw preset value until
 * the user edits the field.
 */
package ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.FunSDK;
import com.taba.cctvpro.R;
import com.ui.controls.ButtonCheck;

import util.DensityUtil;

/**
 * 输入框对话框
 */
public class InputDialog implements DialogInterface.OnDismissListener {

	public AlertDialog dialog;
	public View contentView;
	public Context context;

	public TextView titleView;

	public Button primaryButton;
	public Button secondaryButton;
	public Button neutralButton;

	public LinearLayout detailContainer;
	public LinearLayout neutralContainer;
	public EditText inputField;

	public EditText passwordField;
	public ButtonCheck passwordToggle;
	public TextView detailTitleView;
	public TextView detailMessageView;
	/**识别文本是否为外部设置的**/
	public boolean textOverridden;
	/**
	 * Raw value passed to setInputText; getResultText returns it while textOverridden is still
	 * set.
	 */
	public String presetText;
	/**
	 * Display form of presetText made by DensityUtil.toDisplayText; the first user edit strips it
	 * out of the field.
	 */
	public String processedText;

	/**
	 * Shared by getInstance and dropped by clearInstance.
	 */
	public static InputDialog sharedInstance;
	/** 为0时使用默认布局 */
	public static int layoutOverride;


	/**
	 * Reuses the shared instance only for the identical context; any other context gets a new
	 * dialog, and the previous one is not dismissed here.
	 */
	public static InputDialog getInstance(Context context){
		if(sharedInstance==null||sharedInstance.context!=context){
			sharedInstance=new InputDialog(context);
		}
		return sharedInstance;
	}

	/**
	 * layoutOverride is read only by the constructor, so a change affects dialogs created
	 * afterwards; a cached instance for the same context keeps its layout.
	 */
	public static synchronized void setLayoutOverride(int layoutOverride) {
		InputDialog.layoutOverride = layoutOverride;
	}

	public InputDialog(Context context) {
		this.context = context;

		dialog = new AlertDialog.Builder(context).create();
		contentView = LayoutInflater.from(context).inflate(R.layout.input_dialog, null);
		dialog.setView(contentView);
		// AlertDialog installs its own content when first shown, so the window content can be
		// replaced only after show(); as a result the dialog is already visible when construction
		// ends.
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);

		Window window = dialog.getWindow();
		window.setContentView(layoutOverride == 0 ? R.layout.input_dialog : layoutOverride);
		window.setBackgroundDrawableResource(R.color.transparent);

		// Views are looked up through dialog.findViewById, that is in the layout just set on the
		// window, so this call must follow setContentView.
		bindViews();
	}

	public final void bindViews() {

		titleView = (TextView) dialog.findViewById(R.id.dialog_title);
		
		primaryButton = (Button) dialog.findViewById(R.id.dialog_ok);
		secondaryButton = (Button) dialog.findViewById(R.id.dialog_cancel);


		passwordField = (EditText) dialog.findViewById(R.id.dialog_password);

		detailTitleView = (TextView) dialog.findViewById(R.id.dialog_detail_title);
		detailContainer = (LinearLayout) dialog.findViewById(R.id.dialog_detail);
		inputField = (EditText) dialog.findViewById(R.id.dialog_input);

		passwordToggle = (ButtonCheck) dialog.findViewById(R.id.dialog_password_toggle);

		detailMessageView = (TextView) dialog.findViewById(R.id.dialog_message);

		neutralButton=dialog.findViewById(R.id.dialog_neutral);
		neutralContainer=dialog.findViewById(R.id.dialog_buttons);
		// The detail block stays hidden until setDetails is called.
		detailContainer.setVisibility(View.GONE);

		passwordField.requestFocus();

		passwordToggle.setNormalBg(R.drawable.pwd_unchecked);
		passwordToggle.setSelectedBg(R.drawable.pwd_checked);
		passwordToggle.setOnButtonClick(new ButtonCheck.OnCheckListener() {
			@Override
			public boolean onButtonClick(ButtonCheck buttonCheck, boolean select) {
				// A selected toggle masks the password and an unselected one reveals it.
				setPasswordVisibility(!select);
				return true;
			}
		});
		passwordField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		inputField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				Log.e("zx","onTextChanged  s:"+s.toString()+" start:"+start+" before:"+before+" count:"+count);
				// 用户开始编辑外部设置的文本时，去掉用于显示的文本
				if(textOverridden&&inputField.hasFocus()){
					textOverridden=false;
					// A pure deletion, such as a backspace, discards the whole preset text instead
					// of leaving part of the display string.
					if(before>0&&count==0){
						inputField.setText("");
					}else{
						if(processedText!=null){
							// Keeps only what the user added: with display text "X1" and a typed
							// "7" at the end, s is "X17" and the result is "7", with the caret
							// moved after it.
							String str=s.toString().replace(processedText,"");
							inputField.setText(str);
							inputField.setSelection(str.length());
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
				Log.e("zx","beforeTextChanged  s:"+s.toString()+" start:"+start+" after:"+after+" count:"+count);
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.e("zx","afterTextChanged s:"+s.toString());
			}
		});

	}

	/**
	 * 设置第三个按钮的点击事件和文本，listener为null时隐藏该按钮所在区域
	 * @param listener
	 * @param text
	 */
	public void setNeutralButton(View.OnClickListener listener,String text){
		// A null listener hides the whole button row container; the text is still set and any
		// earlier listener stays on the button.
		if(listener==null){
			neutralContainer.setVisibility(View.GONE);
			neutralButton.setText(text);
		}else{
			neutralButton.setOnClickListener(listener);
			neutralContainer.setVisibility(View.VISIBLE);
			neutralButton.setText(text);
		}
		
	}

	public void setInputVisible(boolean visible){
		inputField.setVisibility(visible?View.VISIBLE:View.GONE);
	}

	public void setDetails(String summary, String detail){
		detailContainer.setVisibility(View.VISIBLE);
		detailTitleView.setText(summary);
		detailMessageView.setText(detail);
	}

	/**
	 * 清空单例引用
	 */
	public void clearInstance(){
		// Only drops the static reference; this dialog itself stays as it is and is not dismissed.
		if(sharedInstance!=null){
			sharedInstance=null;
		}
	}

	public void setInputText(String text){
		// The call is ignored while the field is hidden, so presetText and the flag keep their old
		// values.
		if(inputField.getVisibility()==View.VISIBLE){
			presetText=text;
			if(!TextUtils.isEmpty(text)){
				textOverridden=true;
				processedText= DensityUtil.toDisplayText(text);
				inputField.setText(processedText);
			}else{
				inputField.setText(null);
				// Empty or null text clears the field and shows a translated hint looked up by key
				// through FunSDK.TS.
				inputField.setHint(FunSDK.TS("TR_Dlg_User_Exit_Title"));
			}

		}
	}

	public void setPasswordText(String text){
		passwordField.setText(text);
	}

	public void focusField(int passwordOrText){
		// 3 focuses the text field; 2 and any other value focus the password field.
		if(passwordOrText==3){
			inputField.requestFocus();
			passwordField.clearFocus();
		}else if(passwordOrText==2){
			passwordField.requestFocus();
			inputField.clearFocus();
		}else{
			inputField.clearFocus();
			passwordField.requestFocus();
		}

	}

	public final void setPasswordVisibility(boolean visible) {
		if (passwordField == null) {
			return;
		}
		// Masks only when no transformation is set, so a request to hide an already masked field
		// changes nothing; after either change the caret goes to the end of the text.
		if (passwordField.getTransformationMethod() == null && !visible) {
			passwordField.setTransformationMethod(new PasswordTransformationMethod());
			passwordField.setSelection(passwordField.getText().toString().length());
		} else if(visible){
			passwordField.setTransformationMethod(null);
			passwordField.setSelection(passwordField.getText().toString().length());
		}
	}

	public void dismissWithResult(boolean result) {
		// Recorded before dismiss() so that onDismiss reports it. A dismissal made another way,
		// such as back when cancelable, reports the last recorded value, which is false at first.
		this.dismissResult = result;
		dialog.dismiss();
	}

	/** 获取输入框中的密码 */
	public String getInputText() {
		// Returns the password field's text, not the text field's; getResultText reads the text
		// field.
		return  passwordField.getText().toString();
	}

	/** 获取最终需要的设置值 */
	public String getResultText() {
		String text=inputField.getText().toString();
		// An untouched preset returns the raw value: setInputText("abc") with no later edit
		// returns "abc", even though the field shows the display form.
		if(textOverridden&&!TextUtils.isEmpty(presetText)){
			return presetText;
		}
		return text;
	}

	public void show() {
		if (!dialog.isShowing())
			dialog.show();
	}

	/** 设置取消显示相关事件监听器 */
	public InputDialog setDismissListener(final DismissListener listener) {
		this.dismissListener = listener;
		// onDismiss runs only once this registers the instance as the dialog's dismiss listener.
		dialog.setOnDismissListener(this);
		return this;
	}

	public InputDialog setPrimaryClickListener(final View.OnClickListener listener) {
		primaryButton.setOnClickListener(listener);
		return this;
	}

	public InputDialog setSecondaryClickListener(final View.OnClickListener listener) {
		secondaryButton.setOnClickListener(listener);
		return this;
	}

	/** 设置是否可以返回取消 显示*/
	public InputDialog setCancelable(boolean conncelable) {
		dialog.setCancelable(conncelable);
		return this;
	}

	public void setPasswordHint(String text){
		if (!TextUtils.isEmpty(text)) {
			passwordField.setText(text);
		}else{
			passwordField.setHint(FunSDK.TS("input_password"));
		}
	}

	public void setPrimaryText(String text) {
		primaryButton.setText(text);
	}

	public void setSecondaryText(String text) {
		secondaryButton.setText(text);
	}

	public void setTitleText(String text) {
		titleView.setText(text);
	}

	public interface DismissListener {
		/**
		 * 取消显示监听
		 * @param confirm
		 *            确认返回true，取消返回false
		 */
		void onDismissed(DialogInterface dialog, boolean confirm);
	}

	public DismissListener dismissListener;
	/** 取消显示回调结果 */
	public boolean dismissResult;

	@Override
	public void onDismiss(DialogInterface dialog) {
		// With no listener set, the dismissal is silent.
		if (dismissListener != null)
			dismissListener.onDismissed(dialog, dismissResult);
	}
}
