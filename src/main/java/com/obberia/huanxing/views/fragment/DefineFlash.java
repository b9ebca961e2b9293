/*
 * Lets the user pick custom on and off durations for a flash pattern, then either run it through
 * FlashService or store it through SharedPre. Two seek bars, each offset by 300, give durations
 * from 300 to 2000 ms. Their labels update while dragging, but the start and stop fields change
 * only when a touch ends. The start button puts start, stop and a count of 3 as extras on a single
 * reused intent and starts the service, which is stopped again on pause. The save button stores
 * start, stop, 10 and the marker "define". Non-VIP users get a fixed-width native ad on each
 * resume.
 */
package com.obberia.huanxing.views.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obberia.huanxing.R;
import com.obberia.huanxing.model.SharedPre;
import com.obberia.huanxing.presenters.service.FlashService;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;
import java.util.Random;

public class DefineFlash extends Fragment implements SeekBar.OnSeekBarChangeListener,View.OnClickListener, NativeExpressAD.NativeExpressADListener {
    Button startButton, saveButton;
    private  TextView text1,text2;
    private SeekBar seek1,seek2;
    private Intent intent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_defineflash, container,
                false);

        adContainer = (ViewGroup) view.findViewById(R.id.container);
        seek1 = (SeekBar)view.findViewById(R.id.seekBar1);
        seek2 = (SeekBar)view.findViewById(R.id.seekBar2);
        text1 = (TextView)view.findViewById(R.id.text1);
        text2 = (TextView)view.findViewById(R.id.text2);
        startButton = (Button)view.findViewById(R.id.login);
        saveButton = (Button)view.findViewById(R.id.register);
        saveButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        seek1.setOnSeekBarChangeListener(this);
        // A max of 1700 plus the 300 offset applied below gives a range of 300 to 2000 ms.
        seek1.setMax(1700);
        seek2.setOnSeekBarChangeListener(this);
        seek2.setMax(1700);
        intent = new Intent(getActivity(),FlashService.class);
        return view;
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        switch (seekBar.getId()){
            case R.id.seekBar1:
                // The offset keeps the shown value at least 300. For example, progress 700
                // displays 1000 ms.
                progress+=300;
                text1.setText("开"+progress+"毫秒");
                break;
                case R.id.seekBar2:

                    progress+=300;
                text2.setText("关"+progress+"毫秒");
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The values are committed only when a drag ends. A progress change made in code updates
        // the label but leaves start and stop unchanged.
        start = seek1.getProgress() + 300;
        stop = seek2.getProgress() + 300;
    }
    /**
     * Both defaults are 1000 ms, the same as progress 700 after the offset. The buttons use these
     * values until the user first releases a seek bar.
     */
    int start =1000;
    int  stop = 1000;

    /**
     * The parameters are shadowed: the body reads only the start and stop fields. When either
     * field is 0, both are reset to 300 and no extras are written, so the intent keeps any extras
     * from an earlier press.
     */
    private void startService(int start, int stop,int num){
        if(this.start==0||this.stop==0){
            this.start = 300;
            this.stop = 300;
        }else {
            // The intent object is reused for every press. Each putExtra replaces the value stored
            // under the same key.
            intent.putExtra("start",this.start);
            intent.putExtra("stop",this.stop);
            intent.putExtra("num",num);
            intent.putExtra("s",true);
        }
    }
    private void saveFlash(int start,int stop,int num){
        // Slot layout: index 0 is the on time, 1 the off time, 2 the count, and 3 the marker that
        // onClick checks through Get_flash()[3].
        String[] strings = new String[4];
        strings[0] = String.valueOf(start);
        strings[1] = String.valueOf(stop);
        strings[2] = String.valueOf(num);
        strings[3] = "define";
        SharedPre.getInstance().Set_flash(strings);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.login:
                // The start button passes a count of 3, while the save button stores 10.
                startService(start,stop,3);
                getActivity().startService(intent);
                break;
            case R.id.register:
                // The toast differs depending on whether the stored slot 3 already contains
                // "define". The save below runs in both cases and overwrites the earlier values.
                if (SharedPre.getInstance().Get_flash()[3].contains("define")){
                    Toast.makeText(getActivity(),"已设置",Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(getActivity(),"设置成功",Toast.LENGTH_SHORT).show();
                }
                saveFlash(start,stop,10);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // This stops whichever run the start button began once the fragment leaves the foreground.
        getActivity().stopService(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!SharedPre.getInstance().isVIP()){

            refreshAd();

        }
    }

    private ViewGroup adContainer;
    private NativeExpressAD nativeExpressAD;
    private NativeExpressADView nativeExpressADView;
    private int adWidth;
    private int adHeight;
    /**
     * Unlike DefaultMusic, the width flag is false here, so getMyADSize returns 340 pixels wide by
     * AUTO_HEIGHT. adHeight is not used while isAdAutoHeight stays true.
     */
    private boolean isAdFullWidth = false;
    private boolean isAdAutoHeight = true;

    private void refreshAd() {
        try {
            adWidth =340;
            adHeight =320;
            String posId;
            Random random = new Random();
            // Each of the three branches assigns posId, so it is definitely set before use.
            int p = random.nextInt(3);
            if(p==0){
                posId = "YOUR_POS_ID";
            }else if(p==1){
                posId = "YOUR_POS_ID";
            }else {
                posId = "YOUR_POS_ID";
            }
            // The fragment is the listener, so results reach onADLoaded or onNoAD below. One ad is
            // requested.
            nativeExpressAD = new NativeExpressAD(getActivity(), getMyADSize(), "YOUR_APP_ID", posId, this);
            nativeExpressAD.setVideoOption(new VideoOption.Builder().setAutoPlayPolicy(0).setAutoPlayMuted(true).build());
            nativeExpressAD.loadAD(1);

        } catch (NumberFormatException e) {
            Toast.makeText(getActivity(), "请输入合法的宽高数值", Toast.LENGTH_SHORT).show();
        }
    }

    private ADSize getMyADSize() {
        return new ADSize(isAdFullWidth ? ADSize.FULL_WIDTH : adWidth, isAdAutoHeight ? ADSize.AUTO_HEIGHT : adHeight);
    }

    public Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 1)
            {

            }

        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is null when no ad has loaded, for example for VIP users.
        if (nativeExpressADView != null)
            nativeExpressADView.destroy();
    }

    @Override
    public void onNoAD(AdError adError) {

    }

    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        // Each resume can load a new ad, so the previous view is destroyed before being replaced.
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
        }
        // The container is shown again in case onADClosed hid it.
        if (adContainer.getVisibility() != View.VISIBLE) {
            adContainer.setVisibility(View.VISIBLE);
        }
        if (adContainer.getChildCount() > 0) {
            adContainer.removeAllViews();
        }
        // One ad was requested, so the first entry is the one used.
        nativeExpressADView = adList.get(0);

        adContainer.addView(nativeExpressADView);
        nativeExpressADView.render();
    }

    @Override
    public void onRenderFail(NativeExpressADView adView) {

    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {

    }

    @Override
    public void onADExposure(NativeExpressADView adView) {

    }

    @Override
    public void onADClicked(NativeExpressADView adView) {

    }

    @Override
    public void onADClosed(NativeExpressADView adView) {
        // The container stays gone until another ad loads after a later resume.
        adContainer.setVisibility(View.GONE);
    }

    @Override
    public void onADLeftApplication(NativeExpressADView adView) {

    }

    @Override
    public void onADOpenOverlay(NativeExpressADView adView) {

    }

    @Override
    public void onADCloseOverlay(NativeExpressADView adView) {

    }
}
