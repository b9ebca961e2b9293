/*
 * Builds a screen that lists 16 numbered flash presets. It inflates one page of content_layout2,
 * sets that page to the full screen width and adds it to a horizontal scroll container. It fills
 * the page's list through DefaultFlashAdapter and staggers the rows with a layout animation. An
 * Intent to FlashService is prepared when the view is created and is used to stop that service
 * whenever the fragment pauses.
 */
package com.obberia.huanxing.views.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ListView;

import com.obberia.huanxing.R;
import com.obberia.huanxing.adapter.DefaultFlashAdapter;
import com.obberia.huanxing.presenters.service.FlashService;
import com.obberia.huanxing.views.myview.HorizontalScrollViewEx;
import com.obberia.huanxing.views.myview.MyUtils;

public class DefaultFlash extends Fragment {


    DefaultFlashAdapter adapter;
    /**
     * Built in onCreateView, which always runs before onPause, so the stopService call in onPause
     * never receives a null intent.
     */
    private Intent intent;

    private HorizontalScrollViewEx mListContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_default, container,
                false);
        intent = new Intent(getActivity(), FlashService.class);
        initView(view);
        return view;
    }




    private void initView(View view) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        mListContainer = (HorizontalScrollViewEx) view
                .findViewById(R.id.online_container);

        // The page gets the screen width so that this single page fills exactly one screen of the
        // horizontal container.
        final int screenWidth = MyUtils.getScreenMetrics(getActivity()).widthPixels;
        final int screenHeight = MyUtils.getScreenMetrics(getActivity()).heightPixels;



            // Passing the container with attachToRoot false gives the page layout params from the
            // container, which the next line needs, without attaching the page yet. addView
            // attaches it once the list is set up.
            ViewGroup layout1 = (ViewGroup) inflater.inflate(
                    R.layout.content_layout2, mListContainer,
                    false);
            layout1.getLayoutParams().width = screenWidth;
            createList(layout1);
            mListContainer.addView(layout1);

    }



    private void createList(ViewGroup layout) {
        ListView alternativelListView;
        alternativelListView = (ListView) layout
                .findViewById(R.id.list2);
        Animation mAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.anim_item);
        LayoutAnimationController controller = new LayoutAnimationController(
                mAnimation);
        // Each row starts half an animation duration after the one before it. If anim_item lasted
        // 400 ms, row index 2 would start at 400 ms.
        controller.setDelay(0.5f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        alternativelListView.setLayoutAnimation(controller);

        // The adapter takes these labels by position, so their order here is the order shown in
        // the list.
        String[] titles = {"1.轻快","2.舒缓","3.水滴","4.QQ","5.提醒",
                "6.浮云","7.宇宙","8.开心","9.鸟鸣","10.神明",
                "11.口哨","12.小精灵","13.阿拉格","14.奥里亚","15.奋斗","16.恐慌"};
        adapter = new DefaultFlashAdapter(getActivity(), titles);
        alternativelListView.setAdapter(adapter);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stopping a service that is not running has no effect, so this call works whether or not
        // a flash is active.
        getActivity().stopService(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
