/*
 * Keeps three message rows on screen up to date from push events and a local SQLite table. While
 * the fragment is attached, three listeners receive PushEnum events (RECHARGE_TIPS, CONSUME_TIPS
 * and BALANCE_CHANGE_TIPS). Each listener posts work to mHandler that stores the message with type
 * code "1", "2" or "3", writes its time into the matching row label and shows that row's dot.
 * After each insert the oldest row is deleted once the table holds more than ten, and when the
 * activity is created the labels are filled from the stored rows. Tapping a row hides its dot and
 * opens MessageListActivity for that type code.
 */
package cn.drarara.city.client.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.drarara.city.client.AppContext;
import cn.drarara.city.client.R;
import cn.drarara.city.client.activity.MessageListActivity;
import cn.drarara.city.client.activity.base.BaseFragment;
import cn.drarara.city.client.entity.AppUserDto;
import cn.drarara.city.client.event.APPEvent;
import cn.drarara.city.client.event.IAPPEventListener;
import cn.drarara.city.client.event.PushEnum;
import cn.drarara.city.client.event.PushManage;
import cn.drarara.city.client.event.PushMsg;
import cn.drarara.city.client.icallback.ICursorCallback;
import cn.drarara.city.client.utils.ANSI99MacUtils;
import cn.drarara.city.client.utils.SqliteData;
import cn.drarara.city.client.utils.date.DateStyle;
import cn.drarara.city.client.utils.date.DateUtil;
import cn.drarara.city.client.view.BorderRelativeLayout;

import java.util.Date;

public class NewsFragment extends BaseFragment {
	private View mView;
	/**
	 * Created with the fragment, so posted runnables run on the looper of the thread that
	 * constructed it; the listeners do all their database and view work through it rather than
	 * inside doEvent.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Labels for the latest time of type codes "1", "2" and "3" respectively; they are bound in
	 * init and written by the setters and setTimes.
	 */
	private TextView cz_time;
	private TextView xf_time;
	private TextView ye_time;
	BorderRelativeLayout cz;
	BorderRelativeLayout xf;
	BorderRelativeLayout ye;
    /**
     * Unread dots, shown when a push of that type arrives and hidden when its row is tapped. They
     * are null-checked because the listeners are registered in onAttach, which runs before any
     * view exists.
     */
    private View dotYe;
    private View dotCz;
    private View dotXf;
	@Override
	public View getRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates only once; later calls return the same view, so labels and dots keep their
		// state when the fragment's view is rebuilt.
		if (mView == null) {
			mView = inflater.inflate(R.layout.message, container, false);
		}
		return mView;
	}

	/**
	 * Handles BALANCE_CHANGE_TIPS; the event source must be a PushMsg or the cast throws. Messages
	 * are stored as type "3" and shown on ye_time.
	 */
	private IAPPEventListener balanceChangeListener = new IAPPEventListener() {
		@Override
		public void doEvent(final APPEvent ae) {
			final PushMsg pushMsg = (PushMsg) ae.getSource();
			mHandler.post(new Runnable() {

				@Override
				public void run() {

					insertMessage(pushMsg, "3");
					setYe_time(DateUtil.DateToString(new Date(pushMsg.getTime()), DateStyle.YYYY_MM_DD_HH_MM_SS));
					if (dotYe != null)
					    dotYe.setVisibility(View.VISIBLE);
				}
			});
		}
	};

	/**
	 * Handles RECHARGE_TIPS as type "1", shown on cz_time.
	 */
	private IAPPEventListener rechargeListener = new IAPPEventListener() {

		@Override
		public void doEvent(final APPEvent ae) {
			final PushMsg pushMsg = (PushMsg) ae.getSource();
			mHandler.post(new Runnable() {

				@Override
				public void run() {

					insertMessage(pushMsg, "1");
					setCz_time(DateUtil.DateToString(new Date(pushMsg.getTime()), DateStyle.YYYY_MM_DD_HH_MM_SS));
					if (dotCz != null)
					    dotCz.setVisibility(View.VISIBLE);
				}
			});
		}
	};

	/**
	 * Handles CONSUME_TIPS as type "2", shown on xf_time.
	 */
	private IAPPEventListener consumeListener = new IAPPEventListener() {

		@Override
		public void doEvent(final APPEvent ae) {
			
			final PushMsg pushMsg = (PushMsg) ae.getSource();
			mHandler.post(new Runnable() {

				@Override
				public void run() {

					insertMessage(pushMsg, "2");
					// The label gets the push time formatted for display, while insertMessage
					// stores its own formatted copy in the table.
					setXf_time(DateUtil.DateToString(new Date(pushMsg.getTime()), DateStyle.YYYY_MM_DD_HH_MM_SS));
					if (dotXf != null)
					    dotXf.setVisibility(View.VISIBLE);
				}
			});
		}
	};

	@Override
	public void init(View rootView) {
		// Views must be bound before messageClick() runs, since it sets listeners on cz, xf and
		// ye.
		cz_time = (TextView) rootView.findViewById(R.id.cz_time);
		xf_time = (TextView) rootView.findViewById(R.id.xf_time);
		ye_time = (TextView) rootView.findViewById(R.id.ye_time);
        cz = (BorderRelativeLayout) rootView.findViewById(R.id.cz_message);
		xf = (BorderRelativeLayout) rootView.findViewById(R.id.xf_message);
		ye = (BorderRelativeLayout) rootView.findViewById(R.id.ye_message);
		dotCz = rootView.findViewById(R.id.v_dot_cz);
		dotXf = rootView.findViewById(R.id.v_dot_xf);
		dotYe = rootView.findViewById(R.id.v_dot_ye);
		TextView title = (TextView) rootView.findViewById(R.id.tv_title_name);
		rootView.findViewById(R.id.show_actionbar_home).setVisibility(View.GONE);
		title.setText(R.string.activity_title_message);
		messageClick();
	}

	private void messageClick() {

        // Each row passes its own type code to messageClick(String) and clears only its own dot.
        cz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				messageClick("1");
				if (dotCz != null)
                	dotCz.setVisibility(View.GONE);
			}
		});
        xf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				messageClick("2");
				if (dotXf != null)
                	dotXf.setVisibility(View.GONE);
			}
		});
        ye.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				messageClick("3");
				if (dotYe != null)
                	dotYe.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * These setters write to labels bound in init, so they depend on init having run first.
	 */
	private void setCz_time(String cz_time) {
		this.cz_time.setText(cz_time);
	}
	
	private void setXf_time(String xf_time) {
		this.xf_time.setText(xf_time);
	}
	
	private void setYe_time(String ye_time) {
		this.ye_time.setText(ye_time);
	}
	
	@Override
    public void onAttach(Context activity) {

        super.onAttach(activity);

        // The same listener instances are removed in onDetach; removal matches by instance, so
        // these fields must not be reassigned.
        PushManage.getInstance().addListener(PushEnum.BALANCE_CHANGE_TIPS, balanceChangeListener);

        PushManage.getInstance().addListener(PushEnum.RECHARGE_TIPS, rechargeListener);

        PushManage.getInstance().addListener(PushEnum.CONSUME_TIPS, consumeListener);
    }

    @Override
    public void onDetach() {

        super.onDetach();

        PushManage.getInstance().removeListener(PushEnum.BALANCE_CHANGE_TIPS, balanceChangeListener);

        PushManage.getInstance().removeListener(PushEnum.RECHARGE_TIPS, rechargeListener);

        PushManage.getInstance().removeListener(PushEnum.CONSUME_TIPS, consumeListener);
    }

	// Doubles single quotes so the value can be placed inside a SQL string literal
	private static String escapeSql(Object value) {
		return String.valueOf(value).replace("'", "''");
	}
	
	private void insertMessage(PushMsg pushMsg, String messagetype) {
		// Creates the table on first use. Because id is the primary key, each row needs a fresh
		// createWorkKey() value.
		boolean tableCheck = SqliteData.isTableExist("app_message_info");
		if (!tableCheck) {
			String creat_table = "create table app_message_info(" + "id varchar(36) primary key, "
					+ "onlineno varchar(200)," + "code varchar(50)," + "title varchar(50)," + "message varchar(255),"
					+ "time varchar(50)," + "messagetype varchar(50)"
					+ ");";
			SqliteData.doSql(creat_table);
		}
		// Without a logged-in user, the row is stored with an empty onlineno.
		String onlineno = "";
		AppUserDto appUserDto = AppContext.getInstance().getAppUserDto();
		if(appUserDto != null){
			onlineno = appUserDto.getCityOnlineInfo().getOnlineno();
		}
		// Text values are quoted through escapeSql. The time is stored as yyyy-MM-dd HH:mm:ss,
		// which is fixed-width with the most significant part first, so ordering the text column
		// sorts rows by time.
		String insert = "insert into app_message_info(" + "id, " + "onlineno," + "code," + "title," + "message,"
				+ "time," + "messagetype) values('" + ANSI99MacUtils.createWorkKey() + "','" + escapeSql(onlineno)
				+ "','" + escapeSql(pushMsg.getCode()) + "','" + escapeSql(pushMsg.getTitle()) + "','"
				+ escapeSql(pushMsg.getMessage()) + "','"
				+ DateUtil.DateToString(new Date(pushMsg.getTime()), "yyyy-MM-dd HH:mm:ss") + "','" + messagetype
				+ "')";
		SqliteData.doSql(insert);
		// Trims right after each insert, so each new message can push out the oldest stored one.
		readMessage("2");
	}

	/**
	 * Flag "1" replays every stored row into the labels. Flag "2" looks for the oldest row when
	 * there are more than ten and deletes it. Example: with 11 rows ordered newest first, the last
	 * row's column 0 (id, the first column created) is returned and removed, leaving 10. With 10
	 * or fewer rows, nothing is deleted.
	 */
	private void readMessage(final String flag) {
		String sql = "select * from app_message_info order by time desc";
		String delId = SqliteData.query("app_message_info", sql, new ICursorCallback<String>() {

			@Override
			public String callback(Cursor cursor) throws Exception {
				int count = cursor.getCount();
				if ("1".equals(flag)) {
					// Oldest first, so each label ends with the newest time of its type.
					if (cursor != null && cursor.moveToLast()) {
						do {
							setTimes(cursor);
						} while (cursor.moveToPrevious());
					}
				} else if ("2".equals(flag)) {
					if (count > 10) {
						if (cursor.moveToLast()) {
							String delId = cursor.getString(0);
							return delId;
						}
					}
				}
				return null;
			}
		});
		// The delete runs after query has returned, outside the cursor callback.
		if ("2".equals(flag)) {
			if (delId != null) {
				SqliteData.deleteDate("app_message_info", "id", delId);
			}
		}
	}

	/**
	 * Rows whose type code is not "1", "2" or "3" are ignored.
	 */
	private void setTimes(Cursor cursor) {
		String time = cursor.getString(cursor.getColumnIndex("time"));
		String messagetype = cursor.getString(cursor.getColumnIndex("messagetype"));
		if ("1".equals(messagetype)) {
			setCz_time(time);
		} else if ("2".equals(messagetype)) {
			setXf_time(time);
		} else if ("3".equals(messagetype)) {
			setYe_time(time);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fills the labels from stored rows each time the activity is created. Dots are not
		// restored here, so they start as the layout sets them.
		readMessage("1");
	}

	private void messageClick(String messagetype) {
		// MessageListActivity receives the tapped row's code under the extra key "messagetype".
		Intent intent = new Intent(getActivity(), MessageListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("messagetype",messagetype);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
