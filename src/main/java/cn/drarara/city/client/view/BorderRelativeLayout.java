package cn.drarara.city.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 带边框的RelativeLayout：左、右、下边总是画出，上边可关闭（相邻的行不重复画线）。
 * 默认边框为浅灰色、1dp 宽。
 */
public class BorderRelativeLayout extends RelativeLayout {
    private final Paint paint = new Paint();
    private float borderStrokeWidth;
    private boolean needTopBorder = true;

    public BorderRelativeLayout(Context context) {
        this(context, null);
    }

    public BorderRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFCACACA);
        borderStrokeWidth = getResources().getDisplayMetrics().density;
    }

    public void setBorderColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** 边框宽度，单位 px */
    public void setBorderStrokeWidth(float width) {
        borderStrokeWidth = width;
        invalidate();
    }

    public void setNeedTopBorder(boolean needTopBorder) {
        this.needTopBorder = needTopBorder;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        float s = borderStrokeWidth;
        if (needTopBorder) {
            canvas.drawRect(0, 0, w, s, paint);
        }
        canvas.drawRect(0, 0, s, h, paint);
        canvas.drawRect(w - s, 0, w, h, paint);
        canvas.drawRect(0, h - s, w, h, paint);
    }
}
