// Stand-in for FML's list of the mods present.
package net.neoforged.fml.loading;

import java.util.LinkedHashMap;
import java.util.Map;


import net.neoforged.fml.loading.moddiscovery.ModFileInfo;

public final class LoadingModList {
    private static final LoadingModList INSTANCE = new LoadingModList();

    private final Map<String, ModFileInfo> mods = new LinkedHashMap<>();

    public static LoadingModList get() {
        return INSTANCE;
    }

    /** Stand-in only: reports a mod as present, or absent with a null version. */
    public void setModLoaded(String modId, String version) {
        if (version == null) {
            mods.remove(modId);
        } else {
            mods.put(modId, new ModFileInfo(modId, version));
        }
    }

    public ModFileInfo getModFileById(String modId) {
        return mods.get(modId);
    }
}
