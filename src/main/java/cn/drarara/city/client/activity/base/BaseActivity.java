/*
 * Gives screens built on it a shared header bar and a body slot. When isTemplate is true, onCreate
 * installs the core_template layout, and initViews binds the title, back, register and save views
 * plus the mainBody container. A subclass's later setContentView call then inflates its own layout
 * into mainBody instead of replacing the window content, and each such call ends by running the
 * subclass's init(). The activity is registered with AppContext on creation and handed back to it
 * on destroy, and the screen size in pixels is cached for subclasses.
 */
package cn.drarara.city.client.activity.base;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drarara.city.client.AppContext;
import cn.drarara.city.client.R;
import cn.drarara.city.client.activity.RegisterActivity;
import cn.drarara.city.client.view.TipInfoLayout;

/**
 * activity 基类
 *
 * 配置可配置的 actionbar 标题 去除返回按钮等
 *
 */

public abstract class BaseActivity extends FragmentActivity {
    /**
     * 标题部分可配置控件: 标题名称, 是否显示返回按钮,是否显示注册
     */

    private TextView titleName;// 标题名称
    private LinearLayout backButton;// 是否显示返回按钮
    private TextView tvRegist; // 通用标题栏-注册
    private TextView tvSave; // 通用标题栏-保存
    /**
     * Read once in onCreate before any layout is set, so a subclass that wants its own full layout
     * must set it to false in a field initializer or before calling super.onCreate; when false,
     * the header fields and mainBody stay null.
     */
    protected boolean isTemplate = true;// 是否使用模版布局,根据子类反对进行修改
    /**
     * Non-null only after initViews has run, which is what setContentView tests to choose between
     * filling it and the plain framework path.
     */
    protected LinearLayout mainBody;  //content
    protected TipInfoLayout tipInfoLayout;     /*模板view*/
    protected int screenWidth;
    protected int screenHeight;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isTemplate) {
            setContentView(R.layout.core_template);
            initViews();
        }
        AppContext.getInstance().addActivity(this);

        // Taken after the template is set but still inside a subclass's super.onCreate call, so
        // code after that call, including init() reached through setContentView, sees the pixel
        // sizes.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

    }

    /**
     *
     * 重写setContentView方法 //替换模板view​，这样xml在初始化控件的时候就能直接找到了
     */
    @Override
    public void setContentView(int layoutResID) {
        if (layoutResID == R.layout.core_template) {
            super.setContentView(layoutResID);
        } else {

            if (mainBody != null) { //不为空 就只删除和添加 (不为空且执行了 initViews()方法)
                mainBody.removeAllViews();

                // Inflating with a null parent drops the root element's own layout attributes from
                // the XML, so the child is given MATCH_PARENT in both directions here;
                // removeAllViews first means a second call swaps the body instead of stacking
                // layouts.
                mainBody.addView(getLayoutInflater().inflate(layoutResID, null),
                        new WindowManager.LayoutParams(
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.MATCH_PARENT));
            } else {  //为空过,直接走父类. 让子类按正常写法写(一般都是false)
                super.setContentView(layoutResID);
            }
            // Runs on both branches, so each non-template setContentView call triggers init() once
            // more.
            init();
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate.
        AppContext.getInstance().finishActivity(this);
    }

    /**
     * 初始化
     */
    protected abstract void init();

    /**
     * findViewById
     *
     * @param id
     * @param <T>
     * @return
     */
    protected <T extends View> T findView(@IdRes int id) {
        // Unchecked cast: a wrong target type shows up as a ClassCastException where the result is
        // assigned, not here.
        return (T) findViewById(id);
    }

    /**
     * 初始化默认的actionbar
     */
    @CallSuper
    protected void initViews() {
        titleName = findView(R.id.tv_title_name);
        backButton = findView(R.id.show_actionbar_home);
        tvRegist = findView(R.id.tv_regist);
        tvSave = findView(R.id.tv_save);
        // Assumes core_template contains all these ids, since the listener setup just below uses
        // the views directly.
        mainBody = (LinearLayout) findViewById(R.id.view_mainBody_id);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skinRegist();
            }
        });

        tipInfoLayout = (TipInfoLayout) findViewById(R.id.fl_panent_id);
        tipInfoLayout.setNoTip();
    }

    /**
     * 注册
     */
    private void skinRegist() {
        startActivity(new Intent(this, RegisterActivity.class));
    }

    /**
     * set title
     *
     * @param title 标题内容
     */
    public final void setToolBarTitle(String title) {
        // Null when isTemplate was false, which turns these header setters into no-ops.
        if (titleName != null) {
            titleName.setText(title);
        }
    }

    /**
     * set title
     *
     * @param strResId 标题的string res id
     */
    public final void setToolBarTitle(@StringRes int strResId) {
        if (titleName != null) {
            titleName.setText(getString(strResId));
        }
    }

    /**
     * 标题名字颜色
     *
     * @param color
     */
    protected final void setToolBarTitleColor(int color) {
        if (titleName != null) {
            // The argument is a color resource id resolved here, not an ARGB value.
            titleName.setTextColor(getResources().getColor(color));
        }
    }

    /**
     * 返回键显示
     *
     * @param visibility 是否显示
     */
    protected final void setTitleHomeVisibility(int visibility) {
        if (backButton != null) {
            backButton.setVisibility(visibility);
        }
    }

    /**
     * 注册显示
     *
     * @param visibility 是否显示
     */
    protected final void setRegistVisibility(int visibility) {
        if (tvRegist != null) {
            tvRegist.setVisibility(visibility);
        }
    }

    /**
     * 给textView设置左侧图片
     *
     * @param left
     */
    protected void setDrawableLeft(TextView view,@DrawableRes int resId, int left,int top, int right, int bottom) {
        Drawable shareDrawable = getResources().getDrawable(resId);
        // Bounds are pixel coordinates, e.g. 0,0,40,40 draws the image 40 by 40 px;
        // setCompoundDrawables needs them set and also clears any top, right and bottom drawables.
        shareDrawable.setBounds(left,top, right, bottom);
        view.setCompoundDrawables(shareDrawable, null, null, null);
    }

    /**
     * 保存显示
     *
     * @param visibility 是否显示
     */
    protected final void setSaveVisibility(int visibility) {
        if (tvSave != null) {
            tvSave.setVisibility(visibility);
        }
    }
}
