/*
 * Lists locally stored messages of one type, newest first, building each row in code instead of
 * from a layout file. init reads the messagetype extra, picks the toolbar title, and runs a SQLite
 * query whose cursor callback builds one bordered row per message and appends it to the
 * messageList container. When the query yields no row view, a single centred placeholder text is
 * added instead.
 */
package cn.drarara.city.client.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drarara.city.client.R;
import cn.drarara.city.client.activity.base.BaseActivity;
import cn.drarara.city.client.icallback.ICursorCallback;
import cn.drarara.city.client.utils.SqliteData;
import cn.drarara.city.client.view.BorderRelativeLayout;

public class MessageListActivity extends BaseActivity {

    private LinearLayout mLl_parent;
    private String messagetype;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messagelist);
    }
    @Override
    protected void init() {
        mLl_parent = findView(R.id.messageList);
        Intent intent = getIntent();
        // The starting intent must carry an extras bundle with a messagetype string; "1", "2" and
        // "3" choose a title, and any other value keeps the default title but is still used in the
        // query.
        messagetype = intent.getExtras().getString("messagetype");
        if("1".equals(messagetype)){
            setToolBarTitle(R.string.message_cz);
        }else if("2".equals(messagetype)){
            setToolBarTitle(R.string.message_xf);
        }else if("3".equals(messagetype)){
            setToolBarTitle(R.string.message_ye);
        }

        // readMessage adds the rows itself, so its return value serves only as a has-data flag:
        // the last row's view, or null when the cursor had no rows.
        View view = readMessage(messagetype);
        if(view == null) {
            view = nullDataView();
            mLl_parent.addView(view);
        }
    }
    //查询信息
    private View readMessage(String messagetype) {
        // sqlEscapeString wraps the value in single quotes and escapes any quote inside it, so a
        // type of 2 becomes '2' in the WHERE clause.
        String sql="select * from app_message_info where messagetype = "+DatabaseUtils.sqlEscapeString(String.valueOf(messagetype))+" order by time desc";
        return SqliteData.query("app_message_info", sql,new ICursorCallback<View>() {

            @Override
            public View callback(Cursor cursor) throws Exception {
                View view = null;
                // A null or empty cursor skips the loop and leaves view null, which makes init
                // show the placeholder.
                if(cursor != null && cursor.moveToFirst()) {
                    do{
                        String title=cursor.getString(cursor.getColumnIndex("title"));
                        String message=cursor.getString(cursor.getColumnIndex("message"));
                        String time=cursor.getString(cursor.getColumnIndex("time"));
                        view = messageView(title,time,message);
                        mLl_parent.addView(view);
                    }while(cursor.moveToNext());
                }
                return view;
            }
        });
    }

    /**
     * setText replaces the first layout params and setMargin then replaces those, so the
     * placeholder ends with full width, wrapped height and a 20 px top margin.
     */
    private View nullDataView() {
        ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView textView=new TextView(this);
        textView.setLayoutParams(vlp);
        textView.setText("暂无数据");
        setText(textView,Gravity.CENTER,Color.BLACK,15);
        LinearLayout.LayoutParams lpmargin=setMargin(0, 20, 0, 0);
        textView.setLayoutParams(lpmargin);
        return textView;
    }


    /**
     * The nesting is border layout, then a vertical LinearLayout holding a horizontal title/time
     * row above the message text.
     */
    private View messageView(String title, String time, String message) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        BorderRelativeLayout view=new BorderRelativeLayout(this);
        view.setLayoutParams(lp);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setBorderColor(Color.parseColor("#cacaca"));
        view.setBorderStrokeWidth(3.0f);
        view.setNeedTopBorder(false);

        ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout verticalLinearLayout=new LinearLayout(this);
        verticalLinearLayout.setOrientation(LinearLayout.VERTICAL);
        verticalLinearLayout.setLayoutParams(vlp);

        LinearLayout horizontalLinearLayout=new LinearLayout(this);
        horizontalLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        horizontalLinearLayout.setLayoutParams(vlp);
        horizontalLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1));
        LinearLayout.LayoutParams lpmargin=setMargin(20, 20, 20, 0);
        // Each setLayoutParams call replaces the previous one, so only this last one counts: full
        // width with margins 20, 20, 20, 0.
        horizontalLinearLayout.setLayoutParams(lpmargin);


        ViewGroup.LayoutParams vlp1 = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,R.dimen.margin_100);
        TextView messageTextView=new TextView(this);
        messageTextView.setLayoutParams(vlp1);
        messageTextView.setText(message);
        setText(messageTextView,Gravity.LEFT,Color.GRAY,15);
        LinearLayout.LayoutParams messagemargin=setMargin(20, 20, 20, 20);
        // As with the row, these margins replace the earlier params, giving the message text 20 px
        // on all four sides.
        messageTextView.setLayoutParams(messagemargin);

        view.addView(verticalLinearLayout);
        verticalLinearLayout.addView(horizontalLinearLayout);
        verticalLinearLayout.addView(messageTextView);

        creatComent(horizontalLinearLayout, title, time);
        return view;
    }

    private void creatComent(LinearLayout horizontalLinearLayout,String title,String time){

        // setText gives both text views MATCH_PARENT width with weight 1, replacing these params,
        // so title and time split the row equally.
        ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,R.dimen.margin_50);
        TextView titleTextView=new TextView(this);
        titleTextView.setLayoutParams(vlp);
        titleTextView.setText(title);
        setText(titleTextView,Gravity.LEFT,Color.BLACK,15);

        TextView timeTextView=new TextView(this);
        timeTextView.setLayoutParams(vlp);
        timeTextView.setText(time);
        setText(timeTextView,Gravity.CENTER,Color.GRAY,15);

        horizontalLinearLayout.addView(titleTextView);
        horizontalLinearLayout.addView(timeTextView);

    }

    /**
     * Besides styling, this always resets the layout params to full width with weight 1, so any
     * other params must be set after calling it.
     */
    private void setText(TextView text,int gravity,int color,float textsize){
        text.setGravity(gravity);
        text.setTextColor(color);
        text.setTextSize(textsize);
        text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1));
    }
    /**
     * Returns new params on each call, all full width and wrapped height; the four values go to
     * setMargins in pixels.
     */
    private LinearLayout.LayoutParams setMargin(int left,int top,int right,int bottom){
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(left, top, right, bottom);
        return lp;
    }


}
