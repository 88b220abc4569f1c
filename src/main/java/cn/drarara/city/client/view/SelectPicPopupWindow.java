/*
 * A bottom menu popup inflated from select_pic_popup, as wide as the parent and as tall as its
 * content. Its three buttons share the caller's listener, which must tell them apart by view id.
 * Nothing here dismisses the popup on a click.
 */
package cn.drarara.city.client.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.drarara.city.client.R;

/**
 * 底部弹出的选图菜单：拍照、从相册选择、取消，三个按钮都交给调用者的监听处理。
 */
public class SelectPicPopupWindow extends PopupWindow {

    public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        // The final true makes the popup focusable, so it receives key events while it is shown.
        super(context.getLayoutInflater().inflate(R.layout.select_pic_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        view.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.btn_cancel).setOnClickListener(itemsOnClick);
        // 有背景时点击外部才会关闭
        setBackgroundDrawable(new ColorDrawable(0x80000000));
    }
}
