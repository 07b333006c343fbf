package image;

import com.mobile.myeye.entity.ImageConfig;
import com.taba.cctvpro.R;

import app.ui.callback.ChannelCallback;
import app.ui.callback.ChannelView;
import devconfig.ConfigParam;

/**
 * Image settings of the current channel (Camera.Param): the picture flip. initConfig registers
 * the config with the view, onConfigLoaded shows what the device sent, and copyInputsToConfig
 * writes the flip switch into the config before it is saved. A changed flip also toggles the mirror.
 */
public class ImagePresenterImpl implements ChannelCallback {
    public static final String CONFIG_NAME = "Camera.Param";
    public ChannelView view;
    public ImageConfig imageConfig;
    public int lastFlip;

    public ImagePresenterImpl(ChannelView view) {
        this.view = view;
    }

    @Override
    public void initConfig() {
        imageConfig = new ImageConfig(CONFIG_NAME);
        view.onAddConfig(new ConfigParam<>(CONFIG_NAME, imageConfig));
    }

    /**
     * @param json the config the device sent
     * @param name its config name; other configs are ignored
     */
    @Override
    public void onConfigLoaded(String json, String name) {
        if (!CONFIG_NAME.equals(name)) {
            return;
        }
        if (imageConfig.onParse(json) == 100) {
            view.setReversalVisible(true);
            view.setViewValue(R.id.iv_dev_image_filp, imageConfig.getPictureFlip());
            lastFlip = imageConfig.getPictureFlip();
        } else {
            view.setEmptyVisible(true);
        }
    }

    @Override
    public void copyInputsToConfig() {
        imageConfig.setPictureFlip(view.getViewValue(R.id.iv_dev_image_filp));
        if (imageConfig.getPictureFlip() != lastFlip) {
            imageConfig.setPicureMirror(imageConfig.getPicureMirror() == 0 ? 1 : 0);
        }
    }
}
