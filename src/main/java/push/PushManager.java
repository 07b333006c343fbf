/*
 * Keeps a local database of which devices are linked to the push service and sends link and unlink
 * requests through MpsClient. Requests go out under an SDK id from FunSDK, and their replies come
 * back asynchronously through OnFunSDKResult. That method updates or deletes the stored rows by
 * device id, then passes every message on to the optional listener. Bulk unlinks count each
 * request they send in pendingCount and store the caller's callback under its hash code; the reply
 * that brings the count to zero removes and runs that callback. The static database helpers catch
 * their own exceptions, so callers see a null result or no change instead of an error.
 */
package push;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.blankj.utilcode.util.SPUtils;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.MpsClient;
import com.lib.Mps.SMCInitInfo;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.myeye.push.entity.AlarmPushDataBase;
import com.mobile.myeye.push.entity.AlarmPushLinkInfo;
import com.mobile.myeye.push.entity.DaoSession;

import app.device2.DeviceManager;
import app.util.AppUtils;
import util.StringUtils2;

import config.ByteConverter;

import org.greenrobot.greendao.AbstractDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PushManager implements IFunSDKResult {

	/**
	 * Handle that FunSDK delivers replies under; each request method acquires one with GetId first
	 * if it is still zero.
	 */
	public int sdkId;
	public int pushType;
	/**
	 * Token text from the SMC init info; it may hold several tokens joined by "&&", and
	 * unlinkAllDevices sends one batch per token; null when no init info existed.
	 */
	public String token;

	public IFunSDKResult listener;
	public Context context;
	/**
	 * Count of unlink requests sent and not yet answered in the current bulk run; each bulk method
	 * resets it, and every 6001 or 6020 reply decrements it.
	 */
	public AtomicInteger pendingCount;

	/**
	 * Bulk-unlink callbacks keyed by their hashCode, which is passed as the last argument of each
	 * request; replies look them up by seq; created lazily.
	 */
	public HashMap<Integer, UnlinkCallback> unlinkCallbacks;

	public interface UnlinkCallback {
		public void onComplete();
	}

	/**
	 * Registers with FunSDK through RegUser and seeds channel and token from DeviceManager's saved
	 * state; the kept context is what lets replies write to the database.
	 */
	public PushManager(Context context, IFunSDKResult listener) {
		this.listener = listener;
		this.context = context;
		sdkId = FunSDK.RegUser(this);
		pushType = DeviceManager.getInstance().getChannelIndex();
		SMCInitInfo smc = DeviceManager.getInstance().getSmcInitInfo();
		if (smc != null) {
			token = ByteConverter.toText(smc.st_2_token);
		}
		pendingCount = new AtomicInteger();
	}

	/**
	 * Same seeding without a context, so 6000 replies save nothing until a later call such as
	 * removeDevice supplies one.
	 */
	public PushManager(IFunSDKResult listener) {
		this.listener = listener;
		sdkId = FunSDK.GetId(sdkId, this);
		pushType = DeviceManager.getInstance().getChannelIndex();
		SMCInitInfo smc = DeviceManager.getInstance().getSmcInitInfo();
		if (smc != null) {
			token = ByteConverter.toText(smc.st_2_token);
		}
		pendingCount = new AtomicInteger();
	}

	/**
	 * Removes the row only if removeDevice already marked it deleted; any other row for the device
	 * stays.
	 */
	public static void deleteLinkInfo(final Context context, final String devId) {
		try {
			AlarmPushLinkInfo linkInfo = queryLinkInfo(context, devId);
			if (null != linkInfo) {
				// 设备已标记删除，可以直接从数据库中删除
				if (linkInfo.getIsDelete()) {
					AlarmPushDataBase.getDaoSession(context)
							.getAlarmPushLinkInfoDao()
							.deleteByKey(linkInfo.getId());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches on the DEV_ID column and returns the first row; null when no row matches or the
	 * query throws.
	 */
	public static AlarmPushLinkInfo queryLinkInfo(final Context context,
			final String devId) {
		try {
			List<AlarmPushLinkInfo> infos = AlarmPushDataBase
					.getDaoSession(context).getAlarmPushLinkInfoDao()
					.queryRaw("where DEV_ID=?", devId);

			if (null != infos && infos.isEmpty() == false) {
				return infos.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static List<AlarmPushLinkInfo> loadAllLinkInfos(Context context) {
		try {
			DaoSession daoSession = AlarmPushDataBase.getDaoSession(context);
			if (null != daoSession) {
				return daoSession.getAlarmPushLinkInfoDao().loadAll();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void saveLinkInfo(final Context context,
			AlarmPushLinkInfo linkInfo) {
		if (null != linkInfo) {
			try {
				AbstractDao<AlarmPushLinkInfo, Long> linkInfoDao = AlarmPushDataBase
						.getDaoSession(context).getAlarmPushLinkInfoDao();
				AlarmPushLinkInfo oldLinkInfo = queryLinkInfo(context,
						linkInfo.getDevId());
				if (null != oldLinkInfo) {
					// Reusing the stored primary key makes this an update, so saving an already
					// stored device changes its row instead of adding another.
					linkInfo.setId(oldLinkInfo.getId());// 主键相同即执行更新操作
					// A record that is not double push keeps the token id saved by an earlier
					// double-push record for the same device.
					if (!linkInfo.getIsDoublePush()
							&& oldLinkInfo.getIsDoublePush()) {
						linkInfo.setTokenId(oldLinkInfo.getTokenId());
					}
					linkInfoDao.update(linkInfo);
				} else {
					linkInfoDao.insert(linkInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void updateLinkInfo(final Context context,
			AlarmPushLinkInfo linkInfo) {
		if (null != linkInfo) {
			try {
				AlarmPushDataBase.getDaoSession(context)
						.getAlarmPushLinkInfoDao().update(linkInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void markUnlinkFailed(final Context context,
			final String devId) {
		try {
			AlarmPushLinkInfo info = queryLinkInfo(context, devId);

			if (info != null) {
				info.setIsUnLinkFailed(true);
			}

			// A null lookup reaches updateLinkInfo, which ignores null, so an unknown device
			// leaves the database unchanged.
			updateLinkInfo(context, info);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		Log.e("PushDebug", "XMPushManager OnFunSDKResult,msg.what--->" + msg.what
				+ ";msg.arg1:" + msg.arg1 + ";ex.str:" + ex.str);
		switch (msg.what) {
		// 关联回调，保存关联信息
		case 6000:
			if (null != context) {
				// ex.str is used as the device id; the row is saved with the current time and a
				// final flag of true, and only when a context is held.
				AlarmPushLinkInfo linkInfo = new AlarmPushLinkInfo(ex.str, token,
						pushType != 1, pushType, System.currentTimeMillis(), true);
				saveLinkInfo(context, linkInfo);
			}
			break;
		// 解绑回调
		case 6001:
			// 解绑成功则删除，失败则标记为解绑失败
			if (msg.arg1 >= 0) {
				deleteLinkInfo(context, ex.str);
			} else {
				markUnlinkFailed(context, ex.str);
			}

			// Completion fires on the reply that takes the count to zero or below. For example,
			// with three requests pending, the first two replies only decrement and the third runs
			// the callback found under ex.seq.
			if (0 >= pendingCount.decrementAndGet()) {
				if (null != unlinkCallbacks) {
					UnlinkCallback callback = unlinkCallbacks.remove(ex.seq);
					if (null != callback) {
						callback.onComplete();
					}
				}
			}
			break;
		// 批量解绑回调
		case 6020:
			System.out.println("MC_UnLinkDevs_Batch:" + msg.arg1 + " " + ex.str);
			// One success flag applies to every ";"-separated device id in ex.str.
			applyUnlinkResult(ex.str, msg.arg1 >= 0);

			if (0 >= pendingCount.decrementAndGet()) {
				if (null != unlinkCallbacks) {
					UnlinkCallback callback = unlinkCallbacks.remove(ex.seq);
					if (null != callback) {
						callback.onComplete();
					}
				}
			}
			break;
		default:
			break;
		}
		// Forwarding happens after local bookkeeping, for handled and unhandled messages alike.
		if(listener!=null) {
			listener.OnFunSDKResult(msg, ex);
		}
		return 0;
	}

	/**
	 * 处理批量解绑回调
	 * 
	 * @param str 以;分隔的设备序列号
	 * @param bSuccess 是否解绑成功
	 */
	public final void applyUnlinkResult(final String str, final boolean bSuccess) {
		if (!StringUtils2.isEmpty(str)) {
			// The trailing ";" left by batch building adds no empty last id, since String.split
			// drops trailing empty strings.
			List<String> devIdList = Arrays.asList(str.split(";"));
			for (String devId : devIdList) {
				// 解绑成功,删除已标记删除的记录
				if (bSuccess) {
					deleteLinkInfo(context, devId);
				} else {
					markUnlinkFailed(context, devId);
				}
			}
		}
	}

	public void initPush(SMCInitInfo info, int pushType) {
		if (sdkId == 0) {
			sdkId = FunSDK.GetId(sdkId, this);
		}

		// With null info only the handle may be acquired; nothing else is stored or initialised.
		if (null != info) {
			this.pushType = pushType;
			this.token = ByteConverter.toText(info.st_2_token);
			// Saving these in DeviceManager lets later PushManager instances seed pushType and
			// token in their constructors.
			DeviceManager.getInstance().setSmcInitInfo(info);
			DeviceManager.getInstance().setChannelIndex(pushType);

			// 初始化推送库
			MpsClient.Init(sdkId, ByteConverter.toBytes(info), pushType);
			SPUtils.getInstance().put("pushType", pushType);
		}

	}


	/**
	 * Sends a plain unlink tagged with id. When a context is held, it also saves a row for the
	 * device with the current token and a final flag of false, which the 6001 reply then deletes
	 * or marks.
	 */
	public void unlinkDevice(String devId, int id) {
		if (sdkId == 0) {
			sdkId = FunSDK.GetId(sdkId, this);
		}

		MpsClient.UnlinkDev(sdkId, devId,id);

		if (null != context) {
			AlarmPushLinkInfo linkInfo = new AlarmPushLinkInfo(devId, token,
					pushType != 1, pushType, System.currentTimeMillis(), false);
			saveLinkInfo(context, linkInfo);
		}
	}

	public void removeDevice(final Context context, final String devId,int id) {
		if (sdkId == 0) {
			sdkId = FunSDK.GetId(sdkId, this);
		}

		// The given context replaces the stored one, so later replies write through it.
		this.context = context;

		try {
			AlarmPushLinkInfo linkInfo = queryLinkInfo(context, devId);
			// 本地保存过关联信息的设备才执行异常解绑
			if (null != linkInfo) {

				// Only marked here; deleteLinkInfo removes the row once a successful unlink reply
				// for this device arrives.
				linkInfo.setIsDelete(true);// 标记为删除,是否删除成功要等待结果回调，以便删除数据库

				// Tries the abnormal unlink with the token id saved for the device. A negative
				// return falls back to a plain unlink and leaves the link flag unchanged; any
				// other return clears it.
				if (MpsClient.UnlinkDevAbnormal(sdkId, devId,
						linkInfo.getTokenId(),id) < 0) // 出错
				{// 直接执行普通解绑操作
					MpsClient.UnlinkDev(sdkId, devId,id);
				} else {
					linkInfo.setIsLink(false);
				}

				// Persists the delete mark, and the cleared link flag if set, whichever unlink
				// path ran.
				updateLinkInfo(context, linkInfo);

			} else {
				// 找不到注册信息,尝试普通解绑操作,执行失败不作处理
				MpsClient.UnlinkDev(sdkId, devId, id);
			}
		} catch (Exception e) {
			// A failing lookup or update still ends in a plain unlink, so the request goes out
			// even when the database is unusable.
			e.printStackTrace();
			// 数据库操作出现异常执行普通解绑
			MpsClient.UnlinkDev(sdkId, devId,id);
		}
	}


	/**
	 * Devices whose st_0_Devmac text passes AppUtils.isValidKey go into ";"-joined batches of up
	 * to 200, sent once per token; the rest are unlinked one by one. For example, 450 valid
	 * devices with token "a&&b" give batches of 200, 200 and 50, each sent for both tokens: six
	 * requests, pendingCount 6.
	 */
	public void unlinkAllDevices(final Context context,
			final UnlinkCallback callback) {
		// Without a token nothing is sent and the callback completes at once.
		if (null == this.token) {
			if (null != callback) {
				callback.onComplete();
			}
			return; // 如果Token为空，则不解绑
		}

		if (sdkId == 0) {
			sdkId = FunSDK.GetId(sdkId, this);
		}

		this.context = context;

		// Drops any count left from an earlier run, so completion depends only on this run's
		// requests.
		pendingCount.set(0);

		// 获取设备列表
		List<SDBDeviceInfo> devices = DeviceManager.getInstance().getDevices();
		if (null != devices) {

			// 批量解绑,每次最多200个设备
			final int CON_UNLINK_NUM = 200;

			// 生成设备序列
			StringBuffer stringBuffer = new StringBuffer();
			int i = 0;

			if (null == unlinkCallbacks) {
				unlinkCallbacks = new HashMap<Integer, UnlinkCallback>();
			}

			// 保存解绑回调对象
			int callbackId = 0;
			// With no callback, requests carry key 0.
			if (null != callback) {
				callbackId = callback.hashCode();
				unlinkCallbacks.put(callbackId, callback);
			}

			// The batch counter counts every list entry, null and invalid ones included, so a
			// batch can hold fewer than 200 ids.
			for (int j = 0; j < devices.size(); ++j) {
				SDBDeviceInfo device = devices.get(j);
				if(device!=null) {
					if (AppUtils.isValidKey(ByteConverter.toText(device.st_0_Devmac))){
						stringBuffer.append(ByteConverter.toText(device.st_0_Devmac)).append(";");
					} else {
						Log.e("PushDebug", "XMPushManager   unLinkAllAlarm---> UnlinkDev:" + ByteConverter.toText(device.st_0_Devmac));
						// Devices whose key is not valid are unlinked one at a time, each counted
						// in pendingCount.
						pendingCount.incrementAndGet();
						MpsClient.UnlinkDev(sdkId, ByteConverter.toText(device.st_0_Devmac), callbackId);
					}
				}
				// 按CON_UNLINK_NUM设备个数分批处理
				if (++i >= CON_UNLINK_NUM) {

					// 批量解绑TOKEN多个TOKEN的情况
					String[] tokens = this.token.split("&&");
					// split never returns null; a token made only of "&&" gives an empty array,
					// and the else branch sends the batch once without a token.
					if (null != tokens && tokens.length > 0) {
						for (String token : tokens) {
							pendingCount.incrementAndGet();
							MpsClient.UnLinkDevsBatch(sdkId,stringBuffer.toString(), token, 0, callbackId);
							System.out.println("unlink:1" + stringBuffer.toString());
						}
					} else {
						pendingCount.incrementAndGet();
						MpsClient.UnLinkDevsBatch(sdkId,stringBuffer.toString(), "", 0, callbackId);
						System.out.println("unlink:2" + stringBuffer.toString());
					}
					i = 0;
					// A fresh buffer means the block below sends only ids added after the last
					// full batch.
					stringBuffer = new StringBuffer();
				}

			}

			// 不足CON_UNLINK_NUM的也解绑
			if (stringBuffer.length() > 0) {
				String[] tokens = this.token.split("&&");
				if (null != tokens && tokens.length > 0) {
					for (String token : tokens) {
						pendingCount.incrementAndGet();
						MpsClient.UnLinkDevsBatch(sdkId,stringBuffer.toString(), token, 0, callbackId);
						System.out.println("unlink:3" + stringBuffer.toString());
					}
				} else {
					pendingCount.incrementAndGet();
					MpsClient.UnLinkDevsBatch(sdkId,stringBuffer.toString(), "", 0, callbackId);
					System.out.println("unlink:4" + stringBuffer.toString());
				}
			}

		}

		Log.e("PushDebug", "XMPushManager   unLinkAllAlarm--->tokenId:" + token
				+ ";countUnLink:" + pendingCount.get());
		// When nothing was sent, for example because the device list was null or empty, no reply
		// will come, so the callback completes here.
		if (pendingCount.get() == 0 && null != callback) {
			completeWithoutReply(callback.hashCode(), callback);
		}
	}

	/**
	 * Re-sends a plain unlink for each stored row flagged as unlink failed, counting each one
	 * under the callback's key.
	 */
	public void unlinkFailedDevices(final Context context,
			final UnlinkCallback callback) {

		int callbackId = 0;

		if (sdkId == 0) {
			sdkId = FunSDK.GetId(sdkId, this);
		}

		// A null result means nothing is sent and the callback completes below.
		List<AlarmPushLinkInfo> linkInfos = loadAllLinkInfos(context);

		pendingCount.set(0);

		if (null != linkInfos) {

			if (null == unlinkCallbacks) {
				unlinkCallbacks = new HashMap<Integer, UnlinkCallback>();
			}

			if (null != callback) {
				callbackId = callback.hashCode();
				unlinkCallbacks.put(callbackId, callback);
			}

			for (AlarmPushLinkInfo info : linkInfos) {
				if (null != info && info.getIsUnLinkFailed()) {
					unlinkDevice(info.getDevId(), callbackId);
					pendingCount.incrementAndGet();
				}
			}
		}

		if (pendingCount.get() == 0 && null != callback) {
			completeWithoutReply(callbackId, callback);
		}
	}

	/**
	 * For an unlink that sent nothing: no reply will remove the callback stored under id, so it
	 * is removed here and the callback is completed at once.
	 */
	private void completeWithoutReply(int id, UnlinkCallback callback) {
		// The map can still be null when no bulk run created it, for example when the device list
		// or the stored rows were null.
		if (null != unlinkCallbacks) {
			unlinkCallbacks.remove(id);
		}
		callback.onComplete();
	}

}
