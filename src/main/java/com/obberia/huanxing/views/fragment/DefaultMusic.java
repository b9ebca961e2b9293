/*
 * Builds the voice screen as one full-width page inside a horizontal scroll container. The page
 * holds a list of five voice names through DefaultMusicAdapter and a switch that writes its state
 * to SharedPre whenever it changes. The VIP check runs in two places: once during view creation,
 * to reveal an extra panel, and on every resume, where non-VIP users trigger a fresh ad request.
 * The ad-listener callbacks then replace the previous ad view with the first one returned. Pausing
 * the fragment forwards the pause to the adapter, and destroying it destroys the current ad view.
 */
package com.obberia.huanxing.views.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import com.obberia.huanxing.R;
import com.obberia.huanxing.adapter.DefaultMusicAdapter;
import com.obberia.huanxing.model.SharedPre;
import com.obberia.huanxing.model.SpeechInfo;
import com.obberia.huanxing.views.myview.HorizontalScrollViewEx;
import com.obberia.huanxing.views.myview.MyUtils;
import com.obberia.huanxing.views.myview.SwitchButton;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;
import java.util.Random;

/**
 * Shows the voice options list and a speech toggle stored under "isspeech". For non-VIP users it
 * also shows one native express ad in adContainer.
 */
public class DefaultMusic extends Fragment implements NativeExpressAD.NativeExpressADListener {

    private HorizontalScrollViewEx mListContainer;
    ListView listView;
    DefaultMusicAdapter defaultMusicAdapter;
    public static int ViewWidth;
    public static int ViewHeight;
    private ViewGroup adContainer;
    SpeechInfo speechInfo;
    private NativeExpressAD nativeExpressAD;
    private NativeExpressADView nativeExpressADView;
    private int adWidth;
    private int adHeight;
    /**
     * When both flags are true, getMyADSize returns FULL_WIDTH by AUTO_HEIGHT. adWidth and
     * adHeight only take effect if one of these flags is set to false.
     */
    private boolean isAdFullWidth = true;
    private boolean isAdAutoHeight = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_default, container,
                false);
        // The handler is a field initializer, so it is already set when it is passed here.
        speechInfo = new SpeechInfo(getActivity(),handler);
        initView(view);
        Log.e("jian","onCreateView");
        return view;
    }
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        }
    };


    private void initView(View view) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        mListContainer = (HorizontalScrollViewEx) view
                .findViewById(R.id.online_container);

        // The ad container comes from the fragment's root view, not from the inflated page, and
        // every ad callback below works on it.
        adContainer = (ViewGroup) view.findViewById(R.id.container);
        final int screenWidth = MyUtils.getScreenMetrics(getActivity()).widthPixels;
        final int screenHeight = MyUtils.getScreenMetrics(getActivity()).heightPixels;
            ViewGroup layout2 = (ViewGroup) inflater.inflate(
                    R.layout.content_layout2, mListContainer,
                    false);
            layout2.getLayoutParams().width = screenWidth;

        // Only VIP users change this panel's visibility. For everyone else it keeps whatever
        // visibility the layout declares.
        if(SharedPre.getInstance().isVIP()){
            layout2.findViewById(R.id.relative).setVisibility(View.VISIBLE);
        }


        SwitchButton checkBox = (SwitchButton)layout2.findViewById(R.id.isspeech);
        // With no stored value, the switch starts checked because the default is true.
        checkBox.setChecked(SharedPre.getInstance().getBoolean("isspeech",true));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle is saved immediately, so no separate save step is needed.
                SharedPre.getInstance().putBoolean("isspeech",isChecked);
            }
        });
            // The adapter must be created here because onPause calls it. onCreateView always
            // precedes onPause, so it is set by then.
            createList(layout2);
            mListContainer.addView(layout2);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to the foreground sends a new ad request.
        // onADLoaded then swaps in the result.
        if(!SharedPre.getInstance().isVIP()){

            refreshAd();

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        defaultMusicAdapter.onpause();
    }

    private void createList(ViewGroup layout) {

        listView = (ListView) layout
                .findViewById(R.id.list2);
        Animation mAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.anim_item);
        LayoutAnimationController controller = new LayoutAnimationController(
                mAnimation);
        controller.setDelay(0.5f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        listView.setLayoutAnimation(controller);


        // The list shows these voices in this order, by position.
        String[] voices = {"美女","萝莉","男神","大叔","大神"};
        defaultMusicAdapter = new DefaultMusicAdapter(getActivity(),voices);
        listView.setAdapter(defaultMusicAdapter);
    }

    @Override
    public void onNoAD(AdError adError) {

    }

    private void refreshAd() {
        try {
            adWidth =340;
            adHeight =320;
            String posId = "YOUR_POS_ID";
            // nextInt(3) yields 0, 1 or 2. Values 0 and 1 reassign posId, and 2 keeps the value
            // from the declaration.
            Random random = new Random();
            int p = random.nextInt(3);
            if(p==0){
                posId ="YOUR_POS_ID";
            }else if(p==1){
                posId = "YOUR_POS_ID";
            }
            // Passing this registers the fragment as the listener, so the load result arrives in
            // onADLoaded or onNoAD below.
            nativeExpressAD = new NativeExpressAD(getActivity(), getMyADSize(), "YOUR_APP_ID", posId, this);
            nativeExpressAD.setVideoOption(new VideoOption.Builder().setAutoPlayPolicy(0).setAutoPlayMuted(true).build());
            // Only one ad is requested, which matches onADLoaded reading only index 0.
            nativeExpressAD.loadAD(1);

        } catch (NumberFormatException e) {
            Toast.makeText(getActivity(), "请输入合法的宽高数值", Toast.LENGTH_SHORT).show();
        }
    }

    private ADSize getMyADSize() {
        return new ADSize(isAdFullWidth ? ADSize.FULL_WIDTH : adWidth, isAdAutoHeight ? ADSize.AUTO_HEIGHT : adHeight);
    }
    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        // A resume can deliver a new ad while an old one is still shown. The old view is destroyed
        // before its reference is overwritten.
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
        }
        // onADClosed may have hidden the container, so a new ad makes it visible again.
        if (adContainer.getVisibility() != View.VISIBLE) {
            adContainer.setVisibility(View.VISIBLE);
        }
        if (adContainer.getChildCount() > 0) {
            adContainer.removeAllViews();
        }
        // One ad was requested, so only the first entry is taken and attached.
        nativeExpressADView = adList.get(0);
        adContainer.addView(nativeExpressADView);
        // Rendering is requested after the view is attached to the container.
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
        // The container stays hidden until the next onADLoaded shows it again.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field stays null for VIP users or when no ad ever loaded, so the null check is
        // required.
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
        }
    }
}
