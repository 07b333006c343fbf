/*
 * Base activity that gives every screen shared setup and form helpers. onCreate adjusts
 * orientation handling on Android 8.0 and drops saved fragment state. It may redirect to the
 * welcome screen, then calls initData, attaches listeners across the layout root, runs initViews
 * and passes the title, texts and hints through FunSDK.TS. Form values are read and written by
 * view id, with ImageView toggle states and Spinner value maps kept in each view's tag. Clicks
 * flip any ToggleImage before the id reaches onViewClick, a fast right swipe in onTouch finishes
 * the screen, and onDestroy cancels the task, dismisses the dialog and unregisters the SDK handle.
 */
package app.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.activity.welcome.view.WelcomeActivity;
import com.taba.cctvpro.R;
import com.ui.controls.ListSelectItem;

import app.util.NoopHelper;
import config.ByteConverter;
import app.device2.DeviceManager;
import lifecycle.ActivityLifecycleHelper;
import app.status.DeviceStatusManager;
import util.DensityUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener,
        ViewInitializer, IFunSDKResult, SeekBar.OnSeekBarChangeListener,
        View.OnTouchListener {
	public static final String TAG =  BaseActivity.class.getName();
	public int displayWidth, displayHeight;
	public AsyncTask task;
	/**
	 * SDK callback id: it starts at a fixed seed, allocHandle replaces it with whatever
	 * FunSDK.GetId returns, and onDestroy releases it with FunSDK.UnRegUser.
	 */
	public int handle = 0xff00ff;
	/**
	 * When false, setClickListenersRecursive attaches nothing, so it must be cleared before
	 * onCreate's listener pass to have any effect there.
	 */
	public boolean listenersEnabled = true;
	public VelocityTracker velocityTracker;
	public float touchDownX;
	public float touchX;
	public int dragMode = 0;
	/**
	 * Appends the current channel as an index when one is selected: channel 2 turns "Key" into
	 * "Key.[2]", while any negative channel returns the key unchanged.
	 */
	public static String withIndexSuffix(String paramKey) {
		return DeviceManager.getInstance().currentChannel >= 0
				? paramKey + ".[" + DeviceManager.getInstance().currentChannel + "]" : paramKey;
	}
	/**
	 * Walks the tree depth-first and changes only non-group TextViews, subclasses such as EditText
	 * and Button included. Their text, and their hint when present, is replaced by the FunSDK.TS
	 * translation.
	 */
	public static void translateViews(ViewGroup group) {
		if (null == group) {
			return;
		}
		int count = group.getChildCount();
		for (int i = 0; i < count; ++i) {
			View view = group.getChildAt(i);
			if (view instanceof ViewGroup) {
				translateViews((ViewGroup) view);
			} else if (view instanceof TextView) {
				TextView text = ((TextView) view);
				text.setText(FunSDK.TS(text.getText().toString()));
				if (text.getHint() != null) {
					text.setHint(FunSDK.TS(text.getHint().toString()));
				}
			}
		}
	}
	/**
	 * Asks the platform, through reflection on its internal Window styleable and
	 * ActivityInfo.isTranslucentOrFloating, whether this activity's theme is translucent or
	 * floating. Any reflection failure is printed and yields false.
	 */
	public final boolean isTranslucentWindow() {
		boolean isTranslucentWindow = false;
		try {
			Class<?> styleableClass = Class
					.forName("com.android.internal.R$styleable");
			Field field = styleableClass.getField("Window");
			Object object = field.get(null);
			TypedArray typedArray = obtainStyledAttributes((int[]) object);
			Method isTranslucentOrFloating = ActivityInfo.class.getMethod(
					"isTranslucentOrFloating", TypedArray.class);
			isTranslucentOrFloating.setAccessible(true);
			isTranslucentWindow = (Boolean) isTranslucentOrFloating.invoke(
					null, typedArray);
			typedArray.recycle();
			isTranslucentOrFloating.setAccessible(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isTranslucentWindow;
	}

	/**
	 * Both start helpers launch the given class from this activity, and extras are copied into the
	 * intent only when non-null.
	 */
	public void openActivity(Class<?> activityClass) {
		openActivityWithExtras(activityClass, null);
	}

	public void openActivityWithExtras(Class<?> activityClass, Bundle extras) {
		Intent intent = new Intent(this, activityClass);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
	}
	/**
	 * Requires a tracker obtained through trackVelocity; onTouch calls this on ACTION_UP so the
	 * next gesture obtains a fresh tracker.
	 */
	public final void releaseVelocityTracker() {
		velocityTracker.recycle();
		velocityTracker = null;
	}

	/**
	 * Lazily obtains the tracker, so the first event of a gesture creates it and later events are
	 * added to it.
	 */
	public final void trackVelocity(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	/**
	 * A unit of 1000 gives pixels per second, and the sign is dropped: -320.7 px/s becomes 320, so
	 * fast leftward movement also reports a high value.
	 */
	public final int getXVelocity() {
		velocityTracker.computeCurrentVelocity(1000);
		int xVelocity = (int) velocityTracker.getXVelocity();
		return Math.abs(xVelocity);
	}

	/**
	 * Returns "" for a missing view, so callers cannot tell an absent field from an empty one.
	 */
	public String getEditString(int editTextId) {
		EditText editText = (EditText) findViewById(editTextId);
		if(editText == null) {
			return "";
		}
		return editText.getText().toString();
	}

	/**
	 * Binds the image view as a two-state check box, with checked_no mapped to value 0 and
	 * checked_yes to 1. Returns -1 if there is no such view.
	 */
	public int bindCheckBox(int checkBoxId) {
		return bindToggleImage(checkBoxId, R.drawable.checked_no, 0, R.drawable.checked_yes, 1);
	}

	/**
	 * Two-state image toggle kept as the ImageView's tag: index 0 is off and index 1 is on, and
	 * state selects both the drawable and the value returned to getIntValue.
	 */
	public class ToggleImage {
		public int[] images = new int[2];
		public int[] values = new int[2];
		public int state = 0;
		public ToggleImage(int imageOff, int valueOff, int imageOn, int valueOn) {
			images[0] = imageOff;
			images[1] = imageOn;
			values[0] = valueOff;
			values[1] = valueOn;
		}
		public int getValue() {
			return values[state];
		}
		/**
		 * Any value other than the on value falls back to off: with values {0,1}, setState(image,
		 * 5) shows the off image and returns 0. The view is marked selected when on, so
		 * state-based drawables follow.
		 */
		public int setState(ImageView image, int value) {
			if(value == values[1] ) {
				state = 1;
			} else {
				state = 0;
			}
			image.setImageResource(images[state]);
			image.setSelected(state == 1);
			return values[state];
		}
		/**
		 * Flips state and redraws; onClick calls this before onViewClick, so the subclass reads
		 * the new value.
		 */
		public int toggle(ImageView image) {
			state = state == 0 ? 1 : 0;
			image.setImageResource(images[state]);
			image.setSelected(state == 1);
			return values[state];
		}
	}

	/**
	 * Returns 0 once bound and -1 when the id is not in this layout; the new tag replaces any
	 * earlier tag on the view.
	 */
	public int bindToggleImage(int imageViewId, int imageOff, int valueOff, int imageOn, int valueOn) {
		ImageView imageView = (ImageView) findViewById(imageViewId);
		if(imageView == null) {
			return -1;
		}
		imageView.setTag(new ToggleImage(imageOff, valueOff, imageOn, valueOn));
		return 0;
	}
	/**
	 * Items and values are index-aligned. With null values each position maps to itself, so items
	 * {"A","B","C"} give values {0,1,2}. The array is stored as the spinner's tag for getIntValue
	 * and setIntValue.
	 */
	public int setSpinnerItems(int spinnerId, String[] items, int[] values) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinner = (Spinner) findViewById(spinnerId);
		spinner.setAdapter(adapter);

		if(values == null) {
			values = new int[items.length];
			for(int i=0; i < items.length; i++) {
				values[i] = i;
			}
		}
		spinner.setTag(values);
		return 0;
	}

	/**
	 * Synchronized so concurrent callers see one stored result; the previous handle is passed to
	 * FunSDK.GetId and the returned id replaces it.
	 */
	public synchronized int allocHandle() {
		handle = FunSDK.GetId(handle, this);
		return handle;
	}
	@Override
	public void finish() {
		// Every finish of a subclass plays the push-right transition.
		super.finish();
		this.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	}
	/**
	 * Reads a view as an int by its type: CheckBox gives 1 or 0, SeekBar its progress, EditText
	 * its parsed text, a toggle ImageView its mapped value and a Spinner the value at its selected
	 * position. Missing views, untagged images and out-of-range selections return 0, which looks
	 * the same as a real zero. Unknown types are logged.
	 */
	public int getIntValue(int viewId) {
		View view = findViewById(viewId);
		if(view == null) {
			return 0;
		}
		if(view instanceof EditText) {
			return Integer.valueOf(((EditText) view).getText().toString());
		} else if(view instanceof CheckBox) {
			return ((CheckBox)view).isChecked() ? 1 : 0;
		} else if(view instanceof SeekBar) {
			return ((SeekBar)view).getProgress();
		} else if(view instanceof ImageView) {
			Object tag = view.getTag();
			if(tag instanceof ToggleImage) {
				return ((ToggleImage)tag).getValue();
			}
		} else if(view instanceof Spinner) {
			Spinner spinner = (Spinner) view;
			Object tag = view.getTag();
			if(tag != null && tag instanceof int[]) {
				int[] values = (int[]) tag;
				// Example: a tag of {10,20,30} with position 1 selected returns 20, and position
				// -1 (nothing selected) returns 0.
				int idx = spinner.getSelectedItemPosition();
				if(idx >=0 && idx < values.length) {
					return values[idx];
				}
			}
		} else {
			System.err.println("GetIntValue:" + viewId);
		}
		return 0;
	}

	/**
	 * Only EditText, CheckBox ("1"/"0") and SeekBar are handled; other types, plain TextView
	 * included, are logged and return "".
	 */
	public String getStringValue(int viewId) {
		View view = findViewById(viewId);
		if(view == null) {
			return "";
		}
		if(view instanceof EditText) {
			return ((EditText) view).getText().toString();
		}
		if(view instanceof CheckBox) {
			return ((CheckBox)view).isChecked() ? "1" : "0";
		}
		if(view instanceof SeekBar) {
			return "" + ((SeekBar)view).getProgress();
		}
		System.err.println("GetStringValue:" + viewId);
		return "";
	}

	/**
	 * Ids with no view in this layout are skipped silently.
	 */
	public void setClickListeners(int[] useIds) {
		for(int i=0; i < useIds.length; i++) {
			View view = findViewById(useIds[i]);
			if(view != null) {
				view.setOnClickListener(this);
			}
		}
	}

	/**
	 * Resets the configuration to defaults, font scale included, on every resource lookup, so text
	 * sizes do not follow the system font scale setting.
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	/**
	 * Prefers the view with id layoutRoot. Otherwise it starts from the focused view's parent and
	 * climbs through getParent until that returns null. With neither a layoutRoot nor a focused
	 * view it returns null, and the listener and translation passes in onCreate then do nothing.
	 */
	public ViewGroup getLayoutRoot() {
		ViewGroup root = (ViewGroup) findViewById(R.id.layoutRoot);
		if(root == null) {
			View focused = this.getCurrentFocus();
			if(focused != null) {
				ViewParent vp = focused.getParent();
				root = vp != null ? (ViewGroup) vp : (ViewGroup) focused;
				for(vp = root.getParent(); vp != null; vp = root.getParent()) {
					root = (ViewGroup) vp;
				}
			}
		}
		return root;
	}
	/**
	 * Same search as getLayoutRoot, but layoutRoot is looked up inside the given view, while the
	 * fallback still uses this activity's focused view.
	 */
	public ViewGroup getLayoutRootOf(View parent) {
		ViewGroup root = (ViewGroup) parent.findViewById(R.id.layoutRoot);
		if(root == null) {
			View focused = this.getCurrentFocus();
			if(focused != null) {
				ViewParent vp = focused.getParent();
				root = vp != null ? (ViewGroup) vp : (ViewGroup) focused;
				for(vp = root.getParent(); vp != null; vp =  root.getParent()) {
					root = (ViewGroup) vp;
				}
			}
		}
		return root;
	}
	/**
	 * ListSelectItem groups are neither descended into nor given the listener. SeekBars always get
	 * this activity as their seek-bar listener, whatever listener is passed, and every other leaf
	 * gets the listener.
	 */
	public void setClickListenersRecursive(ViewGroup parent, View.OnClickListener listener) {
		if(parent == null || !listenersEnabled) {
			return;
		}
		int childCount = parent.getChildCount();
		for(int i=0; i < childCount; i++ ) {
			View child = parent.getChildAt(i);
			if(child instanceof ViewGroup) {
				if(!(child instanceof ListSelectItem)) {
					setClickListenersRecursive((ViewGroup)child, listener);
				}
			} else if(child instanceof SeekBar) {
				((SeekBar)child).setOnSeekBarChangeListener(this);
			} else {
				child.setOnClickListener(listener);
			}
		}
	}
	public void setViewVisibility(int viewId,int visibility) {
		View view = findViewById(viewId);
		if(view == null) {
			return;
		}
		view.setVisibility(visibility);
	}
	/**
	 * Default no-op. onCreate calls it after listeners are attached and before views are
	 * translated, so text set here is translated too.
	 */
	public void initViews(){ }

	/**
	 * true writes 1 and false writes 0, so a toggle needs its on value to be 1 to show as on.
	 */
	public int setBoolValue(int viewId, boolean bValue) {
		return this.setIntValue(viewId, bValue ? 1 : 0);
	}
	/**
	 * Returns 0 both after a write and when the view is missing, and -1 only for unsupported view
	 * types. A CheckBox is checked only for exactly 1.
	 */
	public int setIntValue(int viewId, int value) {
		View view = findViewById(viewId);
		if(view == null) {
			return 0;
		}
		if(view instanceof EditText) {
			((EditText)view).setText(String.valueOf(value));
		} else if(view instanceof CheckBox) {
			((CheckBox)view).setChecked(value == 1);
		} else if(view instanceof SeekBar) {
			((SeekBar)view).setProgress(value);
		} else if(view instanceof ImageView) {
			Object tag = view.getTag();
			if(tag instanceof ToggleImage) {
				((ToggleImage)tag).setState((ImageView)view, value);
			}
		} else if(view instanceof Spinner) {
			Spinner spinner = (Spinner) view;
			Object tag = view.getTag();
			if(tag != null && tag instanceof int[]) {
				int[] values = (int[]) tag;
				// Selects the first position holding the value: with a tag of {10,20,30}, value 30
				// selects position 2. If nothing matches, the selection is left as it was.
				for(int i=0; i < values.length; i++) {
					if(value == values[i]) {
						spinner.setSelection(i);
						break;
					}
				}
			}
		} else {
			System.err.println("SetIntValue:" + viewId);
			return -1;
		}
		return 0;
	}

	/**
	 * Any TextView, EditText included, takes the string; a missing view counts as success (0).
	 */
	public int setStringValue(int viewId, String value) {
		View view = findViewById(viewId);
		if(view == null) {
			return 0;
		}
		if(view instanceof TextView || view instanceof EditText) {
			((TextView)view).setText(value);
		} else {
			System.err.println("SetIntValue:" + viewId);
			return -1;
		}
		return 0;
	}

	/**
	 * Bytes become text through ByteConverter.bytesToString, and the return codes follow
	 * setStringValue.
	 */
	public int setBytesValue(int viewId, byte[] value) {
		View view = findViewById(viewId);
		if(view == null) {
			return 0;
		}
		if(view instanceof TextView || view instanceof EditText) {
			((TextView)view).setText(ByteConverter.bytesToString(value));
		} else {
			System.err.println("SetIntValue:" + viewId);
			return -1;
		}
		return 0;
	}

	public void setEnabled(int viewId, boolean enabled) {
		View view = findViewById(viewId);
		if(view == null) {
			return;
		}
		view.setEnabled(enabled);
	}

	public void setImageButtonResource(int viewId, int drawableId) {
		ImageButton iv = (ImageButton) findViewById(viewId);
		if(iv != null) {
			iv.setImageResource(drawableId);
		}
	}

	public void setImageViewResource(int viewId, int drawableId) {
		ImageView iv = (ImageView) findViewById(viewId);
		if(iv != null) {
			iv.setImageResource(drawableId);
		}
	}

	public boolean setEditText(int viewId, String text) {
		EditText et = (EditText) findViewById(viewId);
		if(et == null) {
			return false;
		}
		et.setText(text);
		return true;
	}

	/**
	 * A null transformation means plain text. Returns true when the text is now shown plainly, and
	 * both branches move the caret to the end.
	 */
	public boolean togglePasswordVisibility(int viewId){
		EditText et = (EditText) findViewById(viewId);
		if(et == null) {
			return false;
		}
		if(et.getTransformationMethod()==null) {
			et.setTransformationMethod(new PasswordTransformationMethod());
			et.setSelection(et.getText().toString().length());
			return false;
		} else {
			et.setTransformationMethod(null);
			et.setSelection(et.getText().toString().length());
			return true;
		}
	}
	/**
	 * Unlike togglePasswordVisibility, this requires the view to exist and does not report the new
	 * state.
	 */
	public void togglePassword(int viewId) {
		// 取反
		EditText editText = (EditText)findViewById(viewId);
		if(editText.getTransformationMethod()==null){
			editText.setTransformationMethod(new PasswordTransformationMethod());
		}else{
			editText.setTransformationMethod(null);
		}
		editText.setSelection(editText.getText().toString().length());
	}

	/**
	 * Changes the transformation only when it differs from the requested visibility; the caret
	 * still moves to the end.
	 */
	public void setPasswordVisible(int viewId,boolean visible){
		EditText editText = (EditText)findViewById(viewId);
		if(!visible && editText.getTransformationMethod()==null){
			editText.setTransformationMethod(new PasswordTransformationMethod());
		}else if(visible && editText.getTransformationMethod()!=null){
			editText.setTransformationMethod(null);
		}
		editText.setSelection(editText.getText().toString().length());
	}
	@Override
	public void onClick(View v) {
		if(v instanceof ImageView) {
			Object tag = v.getTag();
			if(tag != null && tag instanceof ToggleImage) {
				((ToggleImage)tag).toggle((ImageView)v);
			}
		}
		// Runs for every click, after any toggle flip.
		onViewClick(v.getId());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Android 8.0 throws when a translucent or floating activity has a fixed orientation, so
		// the orientation is cleared before super.onCreate applies it.
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O) { // android 8.0
			if(isTranslucentWindow()) {
				unlockOrientation();
			}
		}

		// Removing saved fragment state before super.onCreate stops the fragment manager from
		// recreating old fragments on recreation.
		if(savedInstanceState != null) {
			savedInstanceState.remove("android:support:fragments");
		}

		super.onCreate(savedInstanceState);
		// May ask the application to finish other activities and start the welcome screen; the
		// setup below still runs afterwards.
		redirectToWelcome();
		displayWidth = DensityUtil.getDisplayWidth(this);
		displayHeight = DensityUtil.getDisplayHeight(this);
		// initData runs before the listener pass, so a content view set here gets listeners, while
		// one set in initViews is only translated.
		initData(savedInstanceState);
		setClickListenersRecursive(getLayoutRoot(), this);
		initViews();
		setTitle(FunSDK.TS(getTitle().toString()));
		translateViews(getLayoutRoot());
		// Registration is skipped while the application instance is not available.
		if(MyEyeApplication.getInstance() != null) {
			MyEyeApplication.getInstance().registerActivity(this);
		}
	}

	@Override
	public void onDestroy() {
		NoopHelper.noop(TAG, getClass().getSimpleName() + " onDestroy() invoked!!");

		// cancel(false) lets a running background step finish without interruption, and
		// onCancelled then runs instead of onPostExecute.
		if(task != null && !task.isCancelled()) {
			task.cancel(false);
			task = null;
		}
		if(this.dialog != null) {
			this.dialog.dismiss();
			this.dialog = null;
		}

		// Releases the SDK id after the task and dialog are gone and before the platform's own
		// teardown.
		FunSDK.UnRegUser(handle);
		super.onDestroy();
	}

	/**
	 * Dismissed and cleared in onDestroy.
	 */
	public AlertDialog dialog;

	@Override
	public void onPause() {
		NoopHelper.noop(TAG, getClass().getSimpleName() + " onPause() invoked!!");

		super.onPause();
	}

	@Override
	public void onRestart() {
		// Checked before super.onRestart, so a screen returning from the background can hand off
		// to the welcome screen.
		redirectToWelcome();

		NoopHelper.noop(TAG, getClass().getSimpleName() + " onRestart() invoked!!");
		ActivityLifecycleHelper.onActivityVisible(this);
		super.onRestart();
	}

	@Override
	public void onResume() {

		NoopHelper.noop(TAG, getClass().getSimpleName() + " onResume() invoked!!");
		// onStart, onRestart and onResume each notify ActivityLifecycleHelper before the super
		// call.
		ActivityLifecycleHelper.onActivityVisible(this);
		super.onResume();
	}

	@Override
	public void onStart() {

		NoopHelper.noop(TAG, getClass().getSimpleName() + " onStart() invoked!!");
		ActivityLifecycleHelper.onActivityVisible(this);
		super.onStart();
	}

	@Override
	public void onStop() {

		NoopHelper.noop(TAG, getClass().getSimpleName() + " onStop() invoked!!");
		super.onStop();
	}

	/**反射特定的重置屏幕请求方向的方法达到不改变屏幕方向的目的
	 */
	public final boolean unlockOrientation()
	{
		try
		{
			// Writes Activity's private ActivityInfo. -1 is SCREEN_ORIENTATION_UNSPECIFIED, so no
			// fixed orientation remains. Returns true only when the field was read and written.
			Field field = Activity.class.getDeclaredField("mActivityInfo");
			field.setAccessible(true);
			ActivityInfo info = (ActivityInfo) field.get(this);
			info.screenOrientation = -1;
			field.setAccessible(false);
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}


	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// On Android 8.0 translucent screens, orientation requests are dropped entirely, matching
		// the orientation cleared in onCreate.
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O) { // android 8.0
			if(isTranslucentWindow()) {
				return;
			}
		}
		super.setRequestedOrientation(requestedOrientation);
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent event) {

		trackVelocity(event);
		// Every event is tracked and consumed, since this always returns true.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = event.getRawX();
			break;
		case MotionEvent.ACTION_MOVE:
			touchX = event.getRawX();
			int diffX = (int) (touchX - touchDownX);
			int velocity = getXVelocity();
			// A touch down at x=100 followed by a move to x=300 gives diffX 200; at 250 px/s the
			// screen finishes, but a 140 px move or a speed of 180 px/s does not. diffX must be
			// positive, so only rightward swipes close the screen.
			if (diffX > 150 && velocity > 200) {
				finish();
				overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
			}
			break;
		case MotionEvent.ACTION_UP:
			releaseVelocityTracker();
			break;
		}
		return true;
	}

	/**
	 * Delegates to LoadingDialog.getInstance with this activity.
	 */
	public ui.dialog.LoadingDialog getLoadingDialog() {
		return ui.dialog.LoadingDialog.getInstance(this);
	}

	/**
	 * Does nothing until the application instance exists. When DeviceStatusManager.shouldRecycle
	 * is true, it asks the application to finish other activities, keeping WelcomeActivity, and
	 * starts WelcomeActivity; this activity is not finished here.
	 */
	public final void redirectToWelcome(){
		if(MyEyeApplication.getInstance() == null) {
			return;
		}
		if(DeviceStatusManager.getInstance().shouldRecycle(this)) {
			MyEyeApplication.getInstance().finishOtherActivities(WelcomeActivity.class.getName());
			Intent intent = new Intent(this, WelcomeActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Empty seek-bar callbacks; setClickListenersRecursive registers this activity on every
	 * SeekBar it reaches, so subclasses override these to react.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
}
