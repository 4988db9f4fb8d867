package com.sysato.comic.apps;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.sysato.comic.R;
import com.sysato.comic.activity.TitleBarActivity;
import com.sysato.comic.layouts.person.PersonWalletView;
import com.sysato.comic.models.UserSession;
import com.sysato.comic.utils.Utils;
import com.sysato.comic.d.pay.PayLauncher;

/**
 * 我的钱包
 */
public class MyWalletActivity extends TitleBarActivity {
    private PersonWalletView walletView;
    /**
     * 标记是否支付成功未返回
     */
    private boolean paySuccess = false;

    /**
     * 点击事件
     */
    private PersonWalletView.WalletItemClickListener walletItemClickListener = new PersonWalletView.WalletItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // Position 0 is rice purchase, 1 is VIP, 2 is month card and 3 is records. Any other
            // position does nothing.
            switch (position) {
                case 0:
                    PayLauncher.launch(MyWalletActivity.this, "https://manga.comic-app.example/web/ricePurchase?flag=active", R.string.pay_title_text);
                    break;
                case 1:
                    openVipPage();
                    break;
                case 2:
                    PayLauncher.launch(MyWalletActivity.this, "https://manga.comic-app.example/web/monthCardPurchase?flag=active", R.string.pay_month_card_title_text);
                    break;
                case 3:
                    // Records opens for a result; onActivityResult here only reads request 1000
                    // with result 1005.
                    Utils.openActivityForResult(MyWalletActivity.this, RecordActivity.class);
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finishWithPayResult();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.person_my_wallet_text);
        setContentView(R.layout.activity_my_wallet);
        initViews();
    }

    /**
     * 初始化界面
     */
    public void initViews() {
        walletView = (PersonWalletView) findViewById(R.id.person_wallet_view);
        walletView.setItemClickListener(walletItemClickListener);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000) {
            if (resultCode == 1005) {
                // paySuccess changes only while logged in and only when data is present. Data
                // without "pay_success" sets it to false.
                if (!TextUtils.isEmpty(UserSession.getInstance().accessToken)) {
                    if (data != null) {
                        paySuccess = data.getBooleanExtra("pay_success", false);
                    }
                }
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is handled on ACTION_DOWN and consumed, so the caller always gets result 1011 with
        // the pay flag. The ACTION_UP event still reaches super.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finishWithPayResult();
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * 打开VIP页面, 未登录时先登录
     */
    private void openVipPage() {
        // VIP充值
        String accessToken = UserSession.getInstance().accessToken;
        // With no access token, the login screen opens for a result instead of the VIP page.
        if (!TextUtils.isEmpty(accessToken)) {
            String vipPayUrl = "https://manga.comic-app.example/web/vip";
            PayLauncher.launch(this, vipPayUrl, R.string.vip_title);
        } else {
            Utils.openActivityForResult(this, NewLoginActivity.class);
        }
    }

    /**
     * The caller reads my_wallet_is_pay_success from result 1011. The flag is false unless a pay
     * result set it.
     */
    private void finishWithPayResult() {
        Intent intent = new Intent();
        intent.putExtra("my_wallet_is_pay_success", paySuccess);
        setResult(1011, intent);
        exitActivity();
    }

}
