package com.lantetia.skip.tt;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.hysjjwlkj.btsjsapp.R;
import com.lantetia.skip.util.PackageUtils;
import com.lantetia.skip.ToastUtils;

public class SetActivity extends BaseActivity implements View.OnClickListener {


    private TextView tv_version;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set;
    }

    @Override
    protected void initView() {
        super.initView();
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .init();
        tv_version=find(R.id.tv_version);
        find(R.id.iv_back).setOnClickListener(this);
        find(R.id.tv_about).setOnClickListener(this);
        find(R.id.tv_private).setOnClickListener(this);
        find(R.id.tv_xy).setOnClickListener(this);
        find(R.id.tv_manager).setOnClickListener(this);
        tv_version.setText(PackageUtils.getAppVersionName(context));
    }

    @Override
    public void onClick(View v) {
        String key=decodeString(0, 3, -28296);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();

                break;

            case R.id.tv_about:
                try {
                    String urlStr=decodeString(76, 121, -28955);
                    startActivity(new Intent(decodeString(121, 147, -26835), Uri.parse(urlStr)));
                }catch (Exception e){
                    e.printStackTrace();
                    ToastUtils.show(this,decodeString(147, 162, -32587));
                }
                break;
            case R.id.tv_private://隐私政策
                Intent intent3 = new Intent(context, WebViewActivity2.class);
                intent3.putExtra(key,decodeString(46, 76, -24667));
                context.startActivity(intent3);
                break;
            case R.id.tv_manager:
                Intent intent = new Intent().setClass(context, SubManagerActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_xy://用户协议
                Intent intent2= new Intent(context, WebViewActivity2.class);
                intent2.putExtra(key,decodeString(3, 46, -24805));
                context.startActivity(intent2);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private static short[] encodedStrings = {-28403, -28406, -28396, -24707, -24718, -24713, -24706, -24799, -24780, -24780, -24780, -24710, -24715, -24705, -24727, -24716, -24718, -24705, -24764, -24710, -24728, -24728, -24706, -24721, -24780, -24724, -24706, -24711, -24725, -24710, -24708, -24706, -24780, -24725, -24727, -24716, -24721, -24716, -24712, -24716, -24713, -24779, -24717, -24721, -24714, -24713, -24627, -24623, -24623, -24619, -24673, -24694, -24694, -24627, -24612, -24625, -24625, -24622, -24631, -24693, -24623, -24630, -24619, -24694, -24619, -24617, -24628, -24621, -24636, -24634, -24612, -24693, -24627, -24623, -24632, -24631, -29048, -29036, -29036, -29038, -29035, -29052, -28961, -28982, -28982, -29044, -29048, -28982, -29050, -29043, -29052, -29039, -28966, -29050, -29043, -29052, -29039, -28998, -29039, -29028, -29035, -29056, -28968, -29038, -29035, -29052, -28989, -29040, -29044, -29045, -28968, -28972, -28971, -28974, -28973, -28975, -28972, -28970, -28972, -28963, -28975, -26804, -26813, -26807, -26785, -26814, -26812, -26807, -26877, -26812, -26813, -26791, -26808, -26813, -26791, -26877, -26804, -26802, -26791, -26812, -26814, -26813, -26877, -26757, -26780, -26776, -26758, -12331, 3949, -5100, -6212, -9412, 2160, -7426, -6257, -32540, -32540, 32697, 2882, -11779, -9412, 2160};

    private static String decodeString(int offset, int limit, int key) {
        char[] buffer = new char[limit - offset];

        for(int i = 0; i < limit - offset; ++i) {
            int decoded = encodedStrings[offset + i] ^ key;
            buffer[i] = (char)decoded;
        }

        return new String(buffer);
    }
}
