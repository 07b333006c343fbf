/*
 * Reuses the white light settings page unchanged, except that the intelligent mode radio button is
 * made visible after the base view is built.
 */
package app.whitelight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taba.cctvpro.R;

public class WhiteLightSettingsVariant extends WhiteLightSettings {
    public WhiteLightSettingsVariant(Context context, String devId) {
        super(context, devId);
    }

    @Override
    public View createView(LayoutInflater layoutInflater, ViewGroup container) {
        // The base constructor calls this override, so it runs during construction.
        View view = super.createView(layoutInflater, container);
        view.findViewById(R.id.switch_intelligent_white_light).setVisibility(View.VISIBLE);
        return view;
    }
}
