/*
 * Builds the two config entries of the storage page and hands them to the view: init registers
 * General.General for reading and saving, and loadStorage registers StorageInfo for reading only.
 * setOverWriteMode edits generalInfo in place, which is the same object init passed to
 * generalConfig unless setGeneralInfo has replaced it since.
 */
package storageimpl;

import com.lib.bean.DEV_GeneralBoth_JSON;
import com.lib.bean.DEV_StorageInfo_JSON;

import java.util.ArrayList;
import java.util.List;

import devconfig.ConfigParam;
import storage.StoragePresenter;
import storage.StorageView;

/**
 * Both configs are device-wide, so they are requested with channel -1.
 */
public class StoragePresenterImpl implements StoragePresenter {
    public StorageView view;
    public DEV_StorageInfo_JSON storageInfo = new DEV_StorageInfo_JSON();
    public List<DEV_StorageInfo_JSON> storageInfos = new ArrayList<>();
    public DEV_GeneralBoth_JSON generalInfo = new DEV_GeneralBoth_JSON();
    public ConfigParam storageInfoConfig, generalConfig;

    public StoragePresenterImpl(StorageView view) {
        this.view = view;
    }

    @Override
    public void init() {
        generalConfig = new ConfigParam("General.General", generalInfo, null);
        generalConfig.channel = -1;
        view.onAddConfig(generalConfig);
    }

    @Override
    public void loadStorage() {
        storageInfoConfig = new ConfigParam("StorageInfo", storageInfo, storageInfos);
        storageInfoConfig.channel = -1;
        view.onAddGetConfig(storageInfoConfig);
    }

    @Override
    public void setOverWriteMode(String mode) {
        generalInfo.setOverWrite(mode);
    }

    @Override
    public void setStorageInfos(List<DEV_StorageInfo_JSON> storageInfos) {
        // The list passed into storageInfoConfig is whatever this field held when loadStorage ran,
        // so replacing the field afterwards does not change what that config was built with.
        this.storageInfos = storageInfos;
    }

    @Override
    public List<DEV_StorageInfo_JSON> getStorageInfos() {
        return storageInfos;
    }

    @Override
    public void setGeneralInfo(DEV_GeneralBoth_JSON generalInfo) {
        // If this runs after init, setOverWriteMode edits the new object, not the one that was
        // passed to generalConfig.
        this.generalInfo = generalInfo;
    }

    @Override
    public DEV_GeneralBoth_JSON getGeneralInfo() {
        return generalInfo;
    }
}
