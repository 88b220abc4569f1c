/*
 * A FrameLayout that inflates one tip view over its content on the first network-error call and
 * afterwards only toggles that view's visibility.
 */
package cn.drarara.city.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.drarara.city.client.R;

/**
 * 模板的内容容器：需要时在内容之上盖一层提示（如网络异常）。
 */
public class TipInfoLayout extends FrameLayout {
    /**
     * Null until setNetworkError first runs, so setNoTip does nothing before then.
     */
    private View tipView;

    public TipInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 不显示提示 */
    public void setNoTip() {
        if (tipView != null) {
            tipView.setVisibility(View.GONE);
        }
    }

    /** 显示网络异常提示，盖住内容 */
    public void setNetworkError() {
        if (tipView == null) {
            tipView = LayoutInflater.from(getContext()).inflate(R.layout.core_tip_info_layout, this, false);
            // Added as the last child, so the tip is drawn above the content children.
            addView(tipView);
        }
        tipView.setVisibility(View.VISIBLE);
    }
}
