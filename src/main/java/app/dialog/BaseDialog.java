/*
 * Base for the app's custom dialogs: it supplies empty click and SDK-result handlers for
 * subclasses to override. It also has helpers that find a layout's root group and pass every text,
 * hint and button label under it through FunSDK.TS. Subclasses chain findRootGroup into
 * translateViews right after inflating a layout.
 */
package app.dialog;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.taba.cctvpro.R;

/**
 * 自定义dilaog的抽象基类
 */
public abstract class BaseDialog implements View.OnClickListener, IFunSDKResult {
	/**
	 * Read only by findRootGroup, and only when the layout has no layoutRoot, so it must be set in
	 * that case.
	 */
	public FragmentActivity fragmentActivity;
	public int flags;

	@Override
	public void onClick(View v) {

	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// Every message is ignored with result 0 unless a subclass such as CalendarDialog
		// overrides this.
		return 0;
	}
	
	public ViewGroup findRootGroup(View container)
	{
		ViewGroup group = container.findViewById(R.id.layoutRoot);
		
		// With no layoutRoot, the root falls back to the top of the focused view's parent chain.
		// With nothing focused it stays null, which translateViews ignores.
		if ( group == null )
		{
			// 在当前Activity内容为空的情况下以当前聚焦的父节点，作为翻译的根view
			// 先获取当前聚焦的View
			View currentFocus = fragmentActivity.getCurrentFocus();
			// 如果当前聚焦的View不为空
			if ( currentFocus != null )
			{
				// 获取当前聚焦的父节点view
				ViewParent parent = currentFocus.getParent();
				// 如果存在聚焦的父节点
				if ( parent != null )
				{
					group = (ViewGroup)parent;
					// Climbs until getParent returns null, so group ends as the outermost parent
					// rather than the immediate one.
					while ( (parent = parent.getParent() ) != null )
					{
						group = (ViewGroup)parent;
					}
				}
				// 如果不存在聚焦的父节点，则直接使用聚焦对象作为翻译的根View
				else
				{
					group = (ViewGroup)currentFocus;
				}
			}
		}
		
		return group;
	}
	
	public void translateViews(ViewGroup group)
	{
		if ( group == null ) 
		{
			return;
		}
		
		final int childCount = group.getChildCount();
		
		for ( int i = 0; i < childCount; ++i )
		{
			View child = group.getChildAt(i);
			
			// 这里有特例 如果还有ViewGroup则继续递归
			if ( child instanceof ViewGroup )
			{
				// Groups are recursed into and skip the leaf checks below, so the walk covers all
				// descendants depth-first.
				translateViews((ViewGroup) child);
				continue;
			}
			
			if ( child instanceof TextView )
			{
				TextView tv = (TextView) child;
				tv.setText(FunSDK.TS(tv.getText().toString()));
			}
			
			if ( child instanceof AutoCompleteTextView )
			{
				AutoCompleteTextView tv = (AutoCompleteTextView) child;
				tv.setHint(FunSDK.TS(tv.getHint().toString()));
			}
			
			if ( child instanceof EditText )
			{
				EditText et = (EditText) child;
				et.setHint(FunSDK.TS(et.getHint().toString()));
			}
			
			if ( child instanceof Button )
			{
				Button btn = (Button) child;
				btn.setHint(FunSDK.TS(btn.getText().toString()));
			}
		}
	}
}
