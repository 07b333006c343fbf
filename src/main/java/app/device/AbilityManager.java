/*
 * Answers whether a device, or one of its channels, supports a named ability. It caches
 * SystemFunction beans per devId_sn and ChannelSystemFunction results per devId. On a cache miss,
 * checkAbility sends an asynchronous FunSDK request whose seq is the hash of devId_sn, records
 * that hash in temp and queues the ability key. OnFunSDKResult maps the reply's seq back through
 * temp, fills the cache, drains the queued keys and reports each key to every AbilityListener.
 * isSupport only reads the caches and never sends a request.
 */
package app.device;

import android.os.Message;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.bean.ChannelSystemFunction;
import com.lib.bean.HandleConfigData;
import com.lib.bean.SystemFunctionBean;

import util.StringUtils2;

import config.ByteConverter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 统一ability判断管理
 */
public class AbilityManager implements IFunSDKResult {
	public static AbilityManager instance;
	public int sdkId;
	/**
	 * 存储系统信息词条,key:devId_channel(单设备为-1)
	 */
	public HashMap<String, SystemFunctionBean> systemFunctionBeans = new HashMap<>();
	/**
	 * 存储高级系统信息,key:devId
	 */
	public HashMap<String, ChannelSystemFunction> channelFunctions = new HashMap<>();
	/**
	 * Ability keys waiting for a SystemFunction reply, keyed by devId_sn; checkAbility fills this
	 * map and takePendingSystemKeys drains it.
	 */
	public HashMap<String, List<String>> pendingSystemKeys = new HashMap<>();
	public HashMap<String, List<String>> pendingChannelKeys = new HashMap<>();
	/**
	 * Keyed by devId_sn followed by the reply's config name; an entry is dropped when that reply
	 * arrives.
	 */
	public HashMap<String, Boolean> requestingKeys = new HashMap<>();
	/**
	 * Maps a request's seq, which is the hashCode of devId_sn, back to that string so the reply
	 * can be routed; each request writes an entry, and a reply reads it without removing it.
	 */
	public HashMap<Integer, String> temp = new HashMap<>();
	/**
	 * 可动态添加的监听器
	 */
	public HashMap<Integer, AbilityListener> listeners = new HashMap<>();

	public interface AbilityListener {
		boolean onAbilityResult(String devId, int sn, String key, boolean isSupport);
	}

	public static synchronized AbilityManager getInstance() {
		if (instance == null)
			instance = new AbilityManager();
		return instance;
	}

	public AbilityManager() {
		// Registers this object as the receiver of FunSDK results; each request passes sdkId so
		// that its reply comes back to OnFunSDKResult.
		sdkId = FunSDK.GetId(sdkId, this);
	}

	public void addListener(AbilityListener listener) {
		synchronized (listeners) {
			// Listeners are keyed by hashCode, so adding the same listener twice keeps only one
			// entry.
			listeners.put(listener.hashCode(), listener);
		}
	}

	public void removeListener(AbilityListener listener) {
		synchronized (listeners) {
			listeners.remove(listener.hashCode());
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		switch (msg.what) {
			case 5128: {// 获取JSON配置结果
				if (StringUtils2.isEqual(msgContent.str, "SystemFunction")) {// 系统能力词条判断
					try {
						// The key is split at '_' into devId and channel, so this parse expects a
						// devId with no underscore.
						String key = temp.get(msgContent.seq);
						String[] names = key.split("_");
						String devId = names[0];
						int sn = Integer.parseInt(names[1]);
						// Taking the keys empties the queue, so a second reply for the same id
						// notifies nothing.
						List<String> keys = takePendingSystemKeys(key);
						// 本地ability获取后清除标记
						String finalId = devId + "_" + sn;
						if (requestingKeys.containsKey(finalId + msgContent.str)) {
							requestingKeys.remove(finalId + msgContent.str);
						}
						if (msg.arg1 < 0) {
							if (keys != null) {
								for (String item : keys) {
									notifyAbilityListeners(devId, sn, item, false);
								}
							}

						} else {
							HandleConfigData msgData = new HandleConfigData();
							if (msgData.getDataObj(ByteConverter.bytesToString(msgContent.pData), SystemFunctionBean.class)) {
								SystemFunctionBean bean = (SystemFunctionBean) msgData.getObj();
								if (bean != null) {
									// Cached under devId_sn so that later checkAbility calls for
									// this channel answer without a request.
									systemFunctionBeans.put(key, bean);
									if (keys != null) {
										for (String item : keys) {
											boolean isSupport = isSupportField(bean, item);
											notifyAbilityListeners(devId, sn, item, isSupport);
										}
									}
								} else {
									if (keys != null) {
										for (String item : keys) {
											notifyAbilityListeners(devId, sn, item, false);
										}
									}
								}
							} else {
								if (keys != null) {
									for (String item : keys) {
										notifyAbilityListeners(devId, sn, item, false);
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
			case 5131: {// 通用命令结果
				String key = temp.get(msgContent.seq);
				String[] names = key.split("_");
				String devId = names[0];
				int sn = Integer.parseInt(names[1]);

				// Replies here come either from the channel request or from a by-pass
				// SystemFunction request; msgContent.str decides which branch below parses them.
				List<String> keys = takePendingChannelKeys(key);
				// 本地ability获取后清除标记
				String finalId = devId + "_" + sn;
				if (requestingKeys.containsKey(finalId + msgContent.str)) {
					requestingKeys.remove(finalId + msgContent.str);
				}
				boolean handled = false;
				if (msg.arg1 >= 0) {
					if (msgContent.pData != null && msgContent.pData.length > 0) {
						if(StringUtils2.isEqual("ChannelSystemFunction", msgContent.str)){
							ChannelSystemFunction channelOne = new ChannelSystemFunction();
							if(channelOne.parseJson(ByteConverter.bytesToString(msgContent.pData))){
								channelFunctions.put(devId, channelOne);
								handled = true;
								if (keys != null) {
									for (String item : keys) {
										boolean isSupport = channelOne.isSupport(item,sn);
										notifyAbilityListeners(devId, sn, item, isSupport);
									}
								}
							}
						} else if(StringUtils2.isEqual(SystemFunctionBean.getByPassJsonName(sn), msgContent.str)){
							HandleConfigData msgData = new HandleConfigData();
							if (msgData.getDataObj(ByteConverter.bytesToString(msgContent.pData), SystemFunctionBean.class)) {
								SystemFunctionBean bean = (SystemFunctionBean) msgData.getObj();
								if (bean != null) {
									systemFunctionBeans.put(finalId, bean);
									handled = true;
									if (keys != null) {
										for (String item : keys) {
											boolean isSupport = isSupportField(bean, item);
											notifyAbilityListeners(devId, sn, item, isSupport);
										}
									}
								}
							}
						}
					}
				} else{
					if (keys != null) {
						for (String item : keys) {
							// On failure each queued key is reported unsupported, except
							// NotSupportEncodeConfig, which is reported true.
							if("NotSupportEncodeConfig".equals(item)){
								notifyAbilityListeners(devId, sn, item, true);
							} else{
								notifyAbilityListeners(devId, sn, item, false);
							}
						}
					}
				}
				// A successful reply that matched neither name, or failed to parse, still answers
				// each queued key with false, so each key gets exactly one result per reply.
				if (!handled && msg.arg1 >= 0 && keys != null) {
					for (String item : keys) {
						notifyAbilityListeners(devId, sn, item, false);
					}
				}
				break;
			}
		}
		return 0;
	}

	/**
	 * Returns a copy of the queued keys and clears the stored list, or returns null when nothing
	 * is queued; with the copy, listeners are notified outside the lock.
	 */
	public final synchronized List<String> takePendingSystemKeys(String key) {
		List<String> keys = pendingSystemKeys.get(key);
		if (keys != null && keys.size() > 0) {
			List<String> dup = new ArrayList<>();
			dup.addAll(keys);
			keys.clear();
			return dup;
		}
		return null;
	}

	public final synchronized List<String> takePendingChannelKeys(String key) {
		List<String> keys = pendingChannelKeys.get(key);
		if (keys != null && keys.size() > 0) {
			List<String> dup = new ArrayList<>();
			dup.addAll(keys);
			keys.clear();
			return dup;
		}
		return null;
	}

	public final synchronized void addPendingSystemKey(String key, String abilityKey) {
		List<String> keys = pendingSystemKeys.get(key);
		if (keys == null) {
			keys = new ArrayList<>();
			pendingSystemKeys.put(key, keys);
		}
		keys.add(abilityKey);
	}

	public final synchronized void addPendingChannelKey(String key, String abilityKey) {
		List<String> keys = pendingChannelKeys.get(key);
		if (keys == null) {
			keys = new ArrayList<>();
			pendingChannelKeys.put(key, keys);
		}
		keys.add(abilityKey);
	}

	/**
	 * Keys accepted by ChannelSystemFunction.isContainAbilityKey go to the per-device channel
	 * table, and all other keys go to the devId_sn bean; any miss returns false.
	 */
	public boolean isSupport(String devId, int sn, String abilityKey) {
		String finalId = devId + "_" + sn;
		if(ChannelSystemFunction.isContainAbilityKey(abilityKey)){
			if(channelFunctions != null && channelFunctions.containsKey(devId)){
				ChannelSystemFunction channelOne = channelFunctions.get(devId);
				if(channelOne != null){
					return channelOne.isSupport(abilityKey,sn);
				}
			}
		} else{
			if (systemFunctionBeans != null && systemFunctionBeans.containsKey(finalId)) {
				SystemFunctionBean bean = systemFunctionBeans.get(finalId);
				if (bean != null) {
					return isSupportField(bean, abilityKey);
				}
			}
		}
		return false;
	}

	/**
	 * On a hit it notifies listeners and returns the cached answer. On a miss it sends a request
	 * with a 5 second timeout, queues abilityKey and returns false, and the real answer arrives
	 * later through the listeners. Each miss sends a new request, even while one is outstanding
	 * for the same id.
	 */
	public boolean checkAbility(String devId, int sn, String abilityKey, boolean isSupportAdvanceFunction) {
		System.out.println("dealWithAbilityListener:\u5224\u65ad1" + devId + " " + sn + " " + abilityKey);
		String finalId = devId + "_" + sn;
		boolean isSettingSystemFunction = true;
		if(!isSupportAdvanceFunction){
			if (systemFunctionBeans.containsKey(finalId)) {
				SystemFunctionBean bean = systemFunctionBeans.get(finalId);
				if (bean != null) {
					// 如果没有这个字段，直接返回不支持，并通知监听器
					boolean isSupport = isSupportField(bean, abilityKey);
					notifyAbilityListeners(devId, sn, abilityKey, isSupport);
					return isSupport;
				}
			}
			FunSDK.DevGetConfigByJson(sdkId, devId, "SystemFunction", 1024, sn, 5 * 1000, finalId.hashCode());
		} else{
			if(channelFunctions.containsKey(devId)){
				ChannelSystemFunction channelOne = channelFunctions.get(devId);
				if(channelOne != null){
					notifyAbilityListeners(devId, sn, abilityKey, channelOne.isSupport(abilityKey, sn));
					return channelOne.isSupport(abilityKey, sn);
				}
			}

			// Routes the key to the channel queue, because its reply arrives in the 5131 branch.
			isSettingSystemFunction = false;
			FunSDK.DevCmdGeneral(sdkId, devId, 1362, "ChannelSystemFunction", 0, 5 * 1000, null, -1, finalId.hashCode());
		}
		temp.put(finalId.hashCode(), finalId);
		if(isSettingSystemFunction){
			addPendingSystemKey(finalId, abilityKey);
		} else{
			addPendingChannelKey(finalId, abilityKey);
		}
		return false;
	}

	/**
	 * Resolves a key of the form outer/inner: it finds the bean's declared field named outer, then
	 * a public field named inner on that field's value, and returns it as a boolean. For "A/B" it
	 * returns bean.A.B. A key with no slash, a null outer value or a non-boolean inner field
	 * throws inside the try, and the method returns false.
	 */
	public final boolean isSupportField(SystemFunctionBean bean, String name) {
		try {
			Field[] fields = bean.getClass().getDeclaredFields();
			String[] key = name.split("/");
			for (Field item : fields) {
				if (item != null && StringUtils2.isEqual(key[0], item.getName())) {
					Object fieldObj = item.get(bean);
					Field[] inner = fieldObj.getClass().getFields();
					for (Field entry : inner) {
						if (entry != null) {
							if (StringUtils2.isEqual(key[1], entry.getName())) {
								return ((boolean) entry.get(fieldObj));
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public final void notifyAbilityListeners(String devId, int sn, String key, boolean isSupport) {
		System.out.println("dealWithAbilityListener:" + devId + " " + sn + " " + key + " " + isSupport);
		// Iterates over a clone so that a listener may add or remove listeners during its
		// callback; the return value of onAbilityResult is ignored.
		HashMap<Integer, AbilityListener> listenerCopy = (HashMap<Integer, AbilityListener>) listeners.clone();
		for (Map.Entry<Integer, AbilityListener> listenerEntry : listenerCopy.entrySet()) {
			if (listenerEntry != null) {
				AbilityListener listener = listenerEntry.getValue();
				if (listener != null) {
					listener.onAbilityResult(devId, sn, key, isSupport);
				}
			}
		}
	}
}
