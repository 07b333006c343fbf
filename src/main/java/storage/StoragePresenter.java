package storage;

import com.lib.bean.DEV_GeneralBoth_JSON;
import com.lib.bean.DEV_StorageInfo_JSON;

import java.util.List;

/**
 * Device storage page: the storage list (StorageInfo, read only) and the general config whose
 * overwrite mode the page edits (General.General).
 */
public interface StoragePresenter {
    /** Registers General.General (read and saved) with the view. */
    void init();

    /** Registers StorageInfo (read only) with the view. */
    void loadStorage();

    /** "OverWrite" or "StopRecord", saved with General.General. */
    void setOverWriteMode(String mode);

    void setStorageInfos(List<DEV_StorageInfo_JSON> storageInfos);

    List<DEV_StorageInfo_JSON> getStorageInfos();

    void setGeneralInfo(DEV_GeneralBoth_JSON generalInfo);

    DEV_GeneralBoth_JSON getGeneralInfo();
}
