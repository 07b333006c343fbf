/*
 * Month calendar dialog that lets the user pick a day that has recordings or alarms. A ViewPager
 * centred on a virtual middle page shows one CalendarPageView per month. createPage builds each
 * page, stores it in pageViews under its month offset and, depending on queryType, sends a month
 * search to the device, the cloud directory or MpsClient. OnFunSDKResult receives the answers,
 * marks days in fileDays and refreshes the matching page. Tapping a day reports queryType and the
 * date to the listener and dismisses the dialog.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.bean.CloudMediaDatesBean;
import com.lib.bean.OPSCalendarMonth;
import com.lib.cloud.CloudDirectory;
import com.lib.cloud.MediaDates;
import com.mobile.myeye.setting.faceremoteplay.PlayBackActivity;
import com.mobile.myeye.widget.CalendarPageView;
import com.mobile.myeye.widget.DaySelectListener;
import androidx.viewpager.widget.ViewPager;
import com.taba.cctvpro.R;

import adapters.CalendarPagerAdapter;
import app.base.BaseActivity;
import callback.PageProvider;
import util.StringUtils2;
import config.ByteConverter;
import app.device2.DeviceManager;
import ui.ErrorReporter;
import util.DensityUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class CalendarDialog extends ConfirmDialog implements PageProvider, ViewPager.OnPageChangeListener{
	public String deviceId;
	public int currentOffset;//当前页相对初始月份的偏移
	public Activity activity;
	public CalendarPagerAdapter pagerAdapter;
	@SuppressLint("UseSparseArrays")
	public HashMap<Integer, CalendarPageView> pageViews;
	public String fileType = "h264";
	public boolean allowSelect = true;
	public Calendar initCalendar;
	public View contentView;
	public ViewPager pager;
	public TextView dateText;
	public ImageView leftArrow, rightArrow;
	public OnDateSelectListener listener;
	public int queryType;
	public interface OnDateSelectListener {
		void onDaySelected(int type, Date date);
	}
	
	@SuppressLint("InflateParams")
	public CalendarDialog(Activity activity, Calendar initCalendar, String fileType, int queryType,int selectMode ) {
		super(activity);
		this.activity = activity;
		// A null calendar falls back to the current time, so later code can clone it without a
		// check.
		this.initCalendar = initCalendar == null ? Calendar.getInstance() : initCalendar;
		this.fileType = fileType;
		this.queryType = queryType;
		contentView = LayoutInflater.from(activity).inflate(R.layout.dlg_calendar, null);
		BaseActivity.translateViews(findRootGroup(contentView));
		noTextView = (TextView) contentView.findViewById(R.id.no_tv);
		haveTextView = (TextView) contentView.findViewById(R.id.have_tv);
		this.selectMode=selectMode;//选中模式
		// initViews must run first, because initData sets the adapter on the pager that initViews
		// looks up.
		initViews();
		initData();
	}

	public TextView haveTextView,noTextView;
	public boolean autoRefresh = true;
	public int selectMode;
	public int regId;
	public OPSCalendarMonth monthQuery;

	/**
	 * Same map object as monthQuery's record map at init; entries set to true mark days that have
	 * media.
	 */
	public HashMap<Object, Boolean> fileDays;

	public final void initData() {
		pagerAdapter = new CalendarPagerAdapter(this);
		pager.setAdapter(pagerAdapter);
		// Starts in the middle of the int range so the user can page far back and forward;
		// onPageSelected subtracts this same value to get the offset.
		pager.setCurrentItem(Integer.MAX_VALUE / 2);
		// Registers this object as a FunSDK result receiver; regId is the handle every month
		// search passes so that the answers reach OnFunSDKResult.
		regId = FunSDK.RegUser(this);
		this.deviceId = DeviceManager.getInstance().currentDevId;
		pageViews = new HashMap<Integer, CalendarPageView>();
		monthQuery = new OPSCalendarMonth();
		monthQuery.setEvent("*");
		monthQuery.setFileType(fileType);
		monthQuery.setRev("");
		fileDays = monthQuery.getRecordMap();
	}
	
	public final void initViews() {
		pager = (ViewPager) contentView.findViewById(R.id.dlg_calendar_viewpager);
		pager.setOnPageChangeListener(this);
		dateText = (TextView) contentView.findViewById(R.id.dlg_calendar_date_tv);
		leftArrow = (ImageView) contentView.findViewById(R.id.dlg_calendar_left_tv);
		leftArrow.setOnClickListener(this);
		rightArrow = (ImageView) contentView.findViewById(R.id.dlg_calendar_right_tv);
		rightArrow.setOnClickListener(this);

		setTitle(FunSDK.TS("SELECT_DATE"));
		// Reuses the ConfirmDialog frame: only the left button stays, relabelled cancel, and the
		// title bar is hidden while the calendar goes into the content frame.
		viewHolder.leftButton.setVisibility(View.VISIBLE);
		viewHolder.rightButton.setVisibility(View.GONE);
		viewHolder.promptClose.setVisibility(View.GONE);
		viewHolder.lineView.setVisibility(View.GONE);
		viewHolder.leftButton.setText(FunSDK.TS("cancel"));
		viewHolder.contentFrame.setVisibility(View.VISIBLE);
		viewHolder.titleBar.setVisibility(View.GONE);
		viewHolder.contentFrame.addView(contentView);
		setClickListener(this);
	}

	public void setListener(OnDateSelectListener listener) {
		this.listener = listener;
	}
	
	@Override
	public int OnFunSDKResult(Message msgParam, MsgContent msgContent) {
		// A negative arg1 is a failure: it is reported and no page is touched.
		if (msgParam.arg1 < 0) {
			// 获取数据失败
			ErrorReporter.getInstance().report(msgParam.what, msgParam.arg1, msgContent.str, false);
			return 0;
		}
		
		switch (msgParam.what) {
			case 5131: {
				if (msgContent.pData != null) {
					String json = ByteConverter.toText(msgContent.pData, "UTF-8");
					if (!StringUtils2.isEmpty(json)) {
						// Locks monthQuery because createPage also sets its month and year under
						// the same lock before sending a request.
						synchronized (monthQuery) {
							Calendar c = initCalendar == null ? Calendar.getInstance() : (Calendar) initCalendar.clone();
							// seq is read as a month offset from initCalendar, the same role
							// createPage gives position. MONTH is zero-based, so March gives 2 and
							// is stored as 3.
							c.add(Calendar.MONTH, msgContent.seq);
							monthQuery.setMonth(c.get(Calendar.MONTH) + 1);
							monthQuery.setYear(c.get(Calendar.YEAR));
							
							if ( monthQuery.onParse(json) )
							{
								// Only the page for that offset is refreshed, and only when
								// parsing succeeded.
								CalendarPageView calendarPageView = pageViews.get(msgContent.seq);
								if ( calendarPageView != null )
								{
									calendarPageView.setFileCalendars(fileDays);
								}
							}
						}
						
					}
				} 
				break;
			}
			case 6201:
				if ( msgContent.pData != null )
				{
					MediaDates media = new MediaDates();
					ByteConverter.readInto(media, msgContent.pData);
					
					// Marks each of the st_3_nItemCount returned dates, then refreshes the page
					// currently shown rather than one chosen by seq.
					for ( int i = 0; i < media.st_3_nItemCount; i++)
					{
						fileDays.put(media.st_4_date[i].getDate(), true);
					}
					
					CalendarPageView calendarPageView = pageViews.get(currentOffset);
					if ( calendarPageView != null )
					{
						calendarPageView.setFileCalendars(fileDays);
					}
				}
				break;
			case 6202:
				// Replaces the query's record map with the parsed cloud answer, then refreshes the
				// page shown at currentOffset.
				monthQuery.setRecordMap(new CloudMediaDatesBean().parseJson(msgContent.str));
				CalendarPageView calendarPageView = pageViews.get(currentOffset);
				if ( calendarPageView != null )
				{
					calendarPageView.setFileCalendars(fileDays);
				}
				break;
			case 6014:
				monthQuery.setRecordMap(new CloudMediaDatesBean().parseJson(msgContent.str));
				CalendarPageView calendarPageView2 = pageViews.get(currentOffset);
				if ( calendarPageView2 != null )
				{
					calendarPageView2.setFileCalendars(fileDays);
				}
				break;
		}
		
		return 0;
	}

	@Override
	public void onPageScrolled(int i, float v, int i1) {

	}

	@Override
	public void onPageSelected(int i) {
		// Example: item Integer.MAX_VALUE / 2 - 1 gives offset -1, and the header shows the month
		// before initCalendar as yyyy/MM.
		currentOffset = i - Integer.MAX_VALUE / 2;
		Calendar currentMonth = initCalendar == null ? Calendar.getInstance() : (Calendar) initCalendar.clone();
		currentMonth.add(Calendar.MONTH, currentOffset);
		dateText.setText(DensityUtil.formatDate("yyyy/MM", currentMonth.getTime()));
		// Rebinds the day listener, months and marked days on a page already built for this
		// offset, if one is stored.
		if (pageViews != null && currentOffset < pageViews.size()) {
			CalendarPageView calendarPageView = pageViews.get(currentOffset);
			if(calendarPageView!=null) {
				calendarPageView.setOnDaySelectListener(new DaySelectListener() {
					@Override
					public void onDayClick(Calendar date) {
						if (listener != null) {
							listener.onDaySelected(queryType, date.getTime());
						}
						CalendarDialog.this.dismiss();
					}

					@Override
					public void onDayLongClick(View view, final Calendar date) {
					}
				});
				calendarPageView.setInitCalendar(initCalendar);
				calendarPageView.setCurrentMonth(currentMonth);
				calendarPageView.setFileCalendars(fileDays);
			}
			
		}
	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}

	@Override
	public View createPage(int position) {
		// No page is built while the dialog is hidden, so month requests go out only once it is
		// showing.
		if ( !isShowing() )
		{
			return null;
		}
		
		Calendar currentMonth = initCalendar == null ? Calendar.getInstance() : (Calendar) initCalendar.clone();
		CalendarPageView calendarPageView = new CalendarPageView(activity);
		calendarPageView.setOnDaySelectListener(new DaySelectListener() {
			
			@Override
			public void onDayLongClick(View view, final Calendar date) {
			}
			
			@Override
			public void onDayClick(Calendar date) {
				if (listener != null) {
					listener.onDaySelected(queryType, date.getTime());
				}
				CalendarDialog.this.dismiss();
			}
		});
		currentMonth.add(Calendar.MONTH, position);
		calendarPageView.setInitCalendar(initCalendar);
		calendarPageView.setCurrentMonth(currentMonth);
		calendarPageView.setFileCalendars(fileDays);
		// Stored before the request is sent so that the result for this offset can find the page.
		pageViews.put(position, calendarPageView);
		
		// queryType picks the source: 0 asks the device, 1 searches the cloud directory and 2
		// searches alarms through MpsClient. Any other value builds the page without a request.
		if ( queryType == 0 )
		{
			synchronized (monthQuery) {
				monthQuery.setMonth(currentMonth.get(Calendar.MONTH) + 1);
				monthQuery.setYear(currentMonth.get(Calendar.YEAR));
				FunSDK.DevCmdGeneral(regId, deviceId, 1446, "OPSCalendar", -1, 10000, monthQuery.getSendMsg().getBytes(), -1, position);
			}
		}
		else if ( queryType == 1 )
		{
			synchronized (monthQuery) {
				monthQuery.setMonth(currentMonth.get(Calendar.MONTH) + 1);
				monthQuery.setYear(currentMonth.get(Calendar.YEAR));
				// Builds a FunSDK time from the year, the one-based month and currentMonth's day,
				// at 00:00:00.
				int time = FunSDK.ToTimeType(new int[]{currentMonth.get(Calendar.YEAR), currentMonth.get(Calendar.MONTH) + 1, currentMonth.get(Calendar.DATE), 0, 0, 0});
				CloudDirectory.SearchMediaByMoth(regId, deviceId, 0, "Main", time, position);
			}
		}
		else if ( queryType == 2 )
		{
			synchronized (monthQuery) {
				monthQuery.setMonth(currentMonth.get(Calendar.MONTH) + 1);
				monthQuery.setYear(currentMonth.get(Calendar.YEAR));
				int time = FunSDK.ToTimeType(new int[]{currentMonth.get(Calendar.YEAR), currentMonth.get(Calendar.MONTH) + 1, currentMonth.get(Calendar.DATE), 0, 0, 0});
				MpsClient.SearchAlarmByMoth(regId, deviceId, 0, "Main", time, position);
			}
		}
		
		return calendarPageView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dlg_calendar_left_tv:
				// The arrows step one page back or forward with animation; onPageSelected then
				// updates the offset and the header.
				pager.setCurrentItem(pager.getCurrentItem() - 1,true);
				break;
			case R.id.dlg_calendar_right_tv:
				pager.setCurrentItem(pager.getCurrentItem() + 1,true);
				break;
			case R.id.left_btn:
				CalendarDialog.this.dismiss();
				// Cancel also resumes playback in PlayBackActivity when its wasPlaying flag is
				// set.
				if ( activity instanceof PlayBackActivity )
				{
					if ( ((PlayBackActivity) activity).wasPlaying )
					{
						((PlayBackActivity) activity).resumePlayback();
					}
				}
				break;
			default:
				break;
		}
	}
}
