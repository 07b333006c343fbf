package ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ui.controls.rectloadingview.RectLoadingView;

import app.resources.LayoutIds2;
import app.resources.StringIds;
import app.resources.ViewIds;
import ui.anim.RandomLoadingAnimator;

public class LoadingDialog extends com.ui.controls.dialog.a_2{

	public RectLoadingView loadingView;

	public LoadingDialog(Context cont){
		super(cont);
	}

	@Override
	public void e() {
		// a must be an Activity: the cast below throws ClassCastException for any other Context.
		b = new Dialog(a, StringIds.b);
		c_4 = LayoutInflater.from(a).inflate(LayoutIds2.j, null);
		loadingView=c_4.findViewById(ViewIds.N);
		loadingView.setAnimController(new RandomLoadingAnimator());
		e = (TextView) c_4.findViewById(ViewIds.U);
		b.setContentView(c_4);
		b.setCanceledOnTouchOutside(false);
		Window window = b.getWindow();
		WindowManager.LayoutParams pm = window.getAttributes();
		g = new DisplayMetrics();
		((Activity) a).getWindowManager().getDefaultDisplay().getMetrics(g); // 取得屏幕尺寸
		// Only the width is set, e.g. a 1080 px wide screen gives 432 px.
		pm.width = (int) (g.widthPixels * 0.4);// 窗口的宽度为屏幕宽度的40%
		window.setAttributes(pm);
	}

	@Override
	public void i() {
		// Base behaviour runs first, then loadingView.j().
		super.i();
		loadingView.j();
	}

	@Override
	public void j(String msg){
		// Same extra step as i(), after the base j(msg).
		super.j(msg);
		loadingView.j();
	}

}
