/*
 * Lets a logged-in user choose a recharge amount, pick a payment channel and start a payment, then
 * shows the result. Tapping one of five preset amount views or typing in the free-amount field
 * writes the shared rechargeMoney field and the txtMoney label; whichever happened last wins.
 * btnRechargeClick turns that amount into cents and hands it to PayUtils.pay with this activity as
 * the IPayCallback. The fail and done callbacks report the outcome, and done resets the form.
 * UnionPay result data that comes back through onActivityResult is forwarded to PayUtils.
 */
package cn.drarara.city.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.drarara.city.client.AppContext;
import cn.drarara.city.client.R;
import cn.drarara.city.client.activity.base.BaseActivity;
import cn.drarara.city.client.entity.AppUserDto;
import cn.drarara.city.client.pay.IPayCallback;
import cn.drarara.city.client.pay.PayUtils;
import cn.drarara.city.client.utils.ToastUtils;
import cn.drarara.city.client.view.DialogUtils;

/**
 * 功能描述：充值
 */
public class RechargeActivity extends BaseActivity implements TextWatcher, View.OnClickListener, IPayCallback {

    TextView txtMoney;
    TextView txtCardno;
    RadioButton rbAlipay;
    RadioButton rbWxpay;
    RadioButton rbUnionpay;
    TextView txtSelect1, txtSelect2, txtSelect3, txtSelect4, txtSelect5;
    EditText txtSelect6;

    /**
     * Amount in yuan. Zero means no valid amount, and btnRechargeClick refuses to pay at zero or
     * below.
     */
    private double rechargeMoney = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge);

        AppUserDto appUser = AppContext.getInstance().getAppUserDto();
        // Without a logged-in user the activity closes itself and opens the login screen, because
        // a recharge needs a user.
        if (appUser == null) {
            ToastUtils.showToast(this, "您尚未登录，请先登录！");
            AppContext.getInstance().finishActivity();
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    protected void init() {
        setToolBarTitle(R.string.activity_title_recharge);

        txtMoney = findView(R.id.txtMoney);
        txtCardno = findView(R.id.txtCardno);
        rbAlipay = findView(R.id.rbAlipay);
        rbWxpay = findView(R.id.rbWxpay);
        rbUnionpay = findView(R.id.rbUnionpay);
        txtSelect1 = findView(R.id.txtSelect1);
        txtSelect2 = findView(R.id.txtSelect2);
        txtSelect3 = findView(R.id.txtSelect3);
        txtSelect4 = findView(R.id.txtSelect4);
        txtSelect5 = findView(R.id.txtSelect5);
        txtSelect6 = findView(R.id.txtSelect6);

        txtSelect1.setOnClickListener(this);
        txtSelect2.setOnClickListener(this);
        txtSelect3.setOnClickListener(this);
        txtSelect4.setOnClickListener(this);
        txtSelect5.setOnClickListener(this);

        txtSelect6.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        TextView txtSelectM = null;

        // Clears the highlight on all five presets first, so only the tapped one stays selected.
        cleanText();

        switch (v.getId()) {
            case R.id.txtSelect1:
                txtSelectM = txtSelect1;
                break;
            case R.id.txtSelect2:
                txtSelectM = txtSelect2;
                break;
            case R.id.txtSelect3:
                txtSelectM = txtSelect3;
                break;
            case R.id.txtSelect4:
                txtSelectM = txtSelect4;
                break;
            case R.id.txtSelect5:
                txtSelectM = txtSelect5;
                break;
        }
        if (txtSelectM != null) {
            txtSelectM.setSelected(true);

            String txt = txtSelectM.getText().toString();
            try {
                // Parses the number before the unit character, so a label of "50元" gives 50.0 and
                // the label shows "50.0元". If that character is missing, indexOf returns -1 and
                // substring throws; the empty catch then keeps the previous amount.
                rechargeMoney = Double.parseDouble(txt.substring(0, txt.indexOf("元")));
                txtMoney.setText(rechargeMoney + "元");
            } catch (Exception e) {

            }
        }
    }

    private void cleanText() {
        txtSelect1.setSelected(false);
        txtSelect2.setSelected(false);
        txtSelect3.setSelected(false);
        txtSelect4.setSelected(false);
        txtSelect5.setSelected(false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Typing drops any preset highlight. Empty or non-numeric text sets the amount to 0, so
        // for example "abc" shows "0.0元".
        cleanText();
        String txt = txtSelect6.getText().toString();
        try {
            rechargeMoney = Double.parseDouble(txt);
        } catch (Exception e) {
            rechargeMoney = 0;
        }
        txtMoney.setText(rechargeMoney + "元");
    }

    public void btnRechargeClick(View view) {
        if (rechargeMoney <= 0) {
            ToastUtils.showToast("请输入充值金额！");
            return;
        }

        // Converts yuan to cents by rounding rather than truncating. 19.99 * 100 is slightly below
        // 1999 in double arithmetic, and a plain cast would give 1998.
        long money = Math.round(rechargeMoney * 100);

        // Alipay is the default if none of the three radio buttons is checked.
        IPayCallback.PayType payType = PayType.ALIPAY;
        if (rbAlipay.isChecked()) {
            payType = PayType.ALIPAY;
        } else if (rbWxpay.isChecked()) {
            payType = PayType.WXPAY;
        } else if (rbUnionpay.isChecked()) {
            payType = PayType.UNIONPAY;
        }

        PayUtils.pay(this, payType, money, this);
    }

    @Override
    public void success(String resultInfo) {

    }

    @Override
    public void fail(PayStatus status, String info, String desc) {
        // An info of "-1" shows only the description; any other failure is prefixed with the
        // status name.
        if ("-1".equals(info)) {
            ToastUtils.showToast(this, desc, Toast.LENGTH_SHORT);
        } else {
            ToastUtils.showToast(this, status.getName() + "：" + desc, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void progress(PayStatus status) {

    }

    @Override
    public void done(PayType payType, boolean hasDone) {
        if (hasDone) {
            DialogUtils.showMessageDialog(this, "充值成功！");
        } else {
            DialogUtils.showMessageDialog(this, "充值失败！");
        }
        // Clearing the field fires afterTextChanged, which sets rechargeMoney to 0 and the label
        // to "0.0元". This also clears the preset highlights before cleanText runs again.
        txtSelect6.setText("");
        cleanText();
        rbAlipay.setChecked(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 处理银联支付控件返回的支付结果
        if (data != null) {
            // Null data, for example after a cancelled result, is ignored.
            PayUtils.unionpayResult(data);
        }
    }
}
